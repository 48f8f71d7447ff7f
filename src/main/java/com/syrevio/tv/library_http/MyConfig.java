package com.syrevio.tv.library_http;

import com.syrevio.tv.library_http.config.IRequestHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public final class MyConfig {

    private static final MyConfig INSTANCE = new MyConfig();

    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private OkHttpClient mClient;
    private String mServer;
    private IRequestHandler mHandler;

    public static MyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @param server base address that each request's api path is resolved against
     */
    public void init(OkHttpClient client, String server, IRequestHandler handler) {
        mClient = client;
        mServer = server;
        mHandler = handler;
    }

    /**
     * Sent with every request; a second call with the same name replaces the value.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public String getServer() {
        return mServer;
    }

    public IRequestHandler getHandler() {
        return mHandler;
    }
}
