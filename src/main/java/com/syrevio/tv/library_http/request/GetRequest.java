package com.syrevio.tv.library_http.request;

import android.content.Context;

import com.syrevio.tv.library_http.MyConfig;
import com.syrevio.tv.library_http.annotation.HttpRename;
import com.syrevio.tv.library_http.config.IRequestHandler;
import com.syrevio.tv.library_http.listener.HttpCallback;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

public final class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(Context context) {
        super(context);
    }

    /**
     * Sends GET server + api path, with the api's non-null fields as query parameters, and converts
     * the response to the callback's type argument through the configured IRequestHandler. On a
     * failure a cached value, when there is one, is delivered in place of the error.
     */
    @SuppressWarnings("unchecked")
    public <D> void request(HttpCallback<D> callback) {
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        IRequestHandler handler = MyConfig.getInstance().getHandler();
        HttpUrl.Builder url = HttpUrl.get(MyConfig.getInstance().getServer() + getRequestApi().getApi()).newBuilder();
        try {
            for (Field field : getRequestApi().getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(getRequestApi());
                HttpRename rename = field.getAnnotation(HttpRename.class);
                if (value != null) {
                    url.addQueryParameter(rename != null ? rename.value() : field.getName(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        MyConfig.getInstance().getClient().newCall(newRequest(url.build()).get().build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Object result = handler.requestSucceed(GetRequest.this, response, type);
                    handler.writeCache(GetRequest.this, response, result);
                    mHandler.post(() -> callback.onSucceed((D) result));
                } catch (Exception e) {
                    fail(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            private void fail(Exception e) {
                Exception error = handler.requestFail(GetRequest.this, e);
                Object cache = handler.readCache(GetRequest.this, type, 0);
                mHandler.post(() -> {
                    if (cache != null) {
                        callback.onSucceed((D) cache);
                    } else {
                        callback.onFail(error);
                    }
                });
            }
        });
    }
}
