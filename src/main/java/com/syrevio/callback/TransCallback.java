package com.syrevio.callback;

public interface TransCallback {

    /**
     * Called on the main thread after the push server has stored uploaded files.
     */
    void refreshFileList();
}
