package com.syrevio.tv.library_http.exception;

import okhttp3.Response;

public class ResponseException extends HttpException {

    private final Response mResponse;

    public ResponseException(String message, Response response) {
        super(message, null);
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }
}
