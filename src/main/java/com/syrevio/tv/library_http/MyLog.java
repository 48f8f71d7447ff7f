package com.syrevio.tv.library_http;

import android.util.Log;

import com.syrevio.tv.library_http.request.BaseRequest;

public final class MyLog {

    private static final String TAG = "MyHttp";

    private MyLog() {
    }

    public static void printJson(BaseRequest<?> api, String json) {
        Log.d(TAG, api.getClass().getSimpleName() + " " + json);
    }

    public static void printLog(BaseRequest<?> api, String log) {
        Log.i(TAG, api.getClass().getSimpleName() + " " + log);
    }
}
