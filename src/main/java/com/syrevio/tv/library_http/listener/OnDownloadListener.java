package com.syrevio.tv.library_http.listener;

import java.io.File;

public interface OnDownloadListener {

    void onStart(File file);

    void onProgress(File file, int percent);

    void onEnd(File file);

    void onComplete(File file);

    void onError(File file, Exception e);
}
