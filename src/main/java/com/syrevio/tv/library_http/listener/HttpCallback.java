package com.syrevio.tv.library_http.listener;

/**
 * Passes the result to the listener it wraps; subclasses give their type argument as the type the
 * response is converted to.
 */
public class HttpCallback<T> implements OnHttpListener<T> {

    private final OnHttpListener<Object> mListener;

    public HttpCallback(OnHttpListener<Object> listener) {
        mListener = listener;
    }

    @Override
    public void onSucceed(T result) {
        mListener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        mListener.onFail(e);
    }
}
