package com.syrevio.tv.library_http;

import android.content.Context;

import com.syrevio.tv.library_http.request.DownloadRequest;
import com.syrevio.tv.library_http.request.GetRequest;

public final class MyHttp {

    private MyHttp() {
    }

    public static GetRequest get(Context context) {
        return new GetRequest(context);
    }

    public static DownloadRequest download(Context context) {
        return new DownloadRequest(context);
    }
}
