package com.syrevio.tv.library_http.request;

import android.content.Context;
import android.os.Handler;

import com.syrevio.tv.library_http.MyConfig;
import com.syrevio.tv.library_http.config.IRequestApi;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class BaseRequest<T extends BaseRequest<?>> {

    /** Delivers every callback on the main thread. */
    protected final Handler mHandler;
    private IRequestApi mRequestApi;

    protected BaseRequest(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    @SuppressWarnings("unchecked")
    public T api(IRequestApi api) {
        mRequestApi = api;
        return (T) this;
    }

    public IRequestApi getRequestApi() {
        return mRequestApi;
    }

    /**
     * A request to the url that carries the headers set in MyConfig.
     */
    protected Request.Builder newRequest(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : MyConfig.getInstance().getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }
}
