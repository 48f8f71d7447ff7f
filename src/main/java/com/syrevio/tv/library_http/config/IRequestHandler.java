package com.syrevio.tv.library_http.config;

import com.syrevio.tv.library_http.request.BaseRequest;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {

    Object requestSucceed(BaseRequest<?> api, Response response, Type type) throws Exception;

    Exception requestFail(BaseRequest<?> api, Exception e);

    Object readCache(BaseRequest<?> api, Type type, long cacheTime);

    boolean writeCache(BaseRequest<?> api, Response response, Object result);
}
