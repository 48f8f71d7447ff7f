package com.syrevio.tv.library_http.exception;

public class TokenException extends HttpException {

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
