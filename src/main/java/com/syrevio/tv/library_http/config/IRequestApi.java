package com.syrevio.tv.library_http.config;

public interface IRequestApi {

    /**
     * The path of the request, relative to the server address.
     */
    String getApi();
}
