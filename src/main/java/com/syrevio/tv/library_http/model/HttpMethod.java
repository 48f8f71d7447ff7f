package com.syrevio.tv.library_http.model;

public enum HttpMethod {
    GET
}
