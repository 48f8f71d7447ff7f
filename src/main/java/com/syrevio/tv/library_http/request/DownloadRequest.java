package com.syrevio.tv.library_http.request;

import android.content.Context;

import com.syrevio.tv.library_http.MyConfig;
import com.syrevio.tv.library_http.exception.DataException;
import com.syrevio.tv.library_http.exception.ResponseException;
import com.syrevio.tv.library_http.listener.OnDownloadListener;
import com.syrevio.tv.library_http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams a url into a file. The listener hears onStart first, then whole-number percents, then
 * onComplete (after the MD5 check, when one is given) or onError, then onEnd, all on the main thread.
 */
public final class DownloadRequest extends BaseRequest<DownloadRequest> {

    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private String mMd5;
    private OnDownloadListener mListener;

    public DownloadRequest(Context context) {
        super(context);
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest md5(String md5) {
        mMd5 = md5;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        mHandler.post(() -> mListener.onStart(mFile));
        MyConfig.getInstance().getClient().newCall(newRequest(HttpUrl.get(mUrl)).method(mMethod.name(), null).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try (ResponseBody body = response.body()) {
                            if (!response.isSuccessful()) {
                                throw new ResponseException("responseCode：" + response.code() + "，message：" + response.message(), response);
                            }
                            save(body);
                            mHandler.post(() -> {
                                mListener.onComplete(mFile);
                                mListener.onEnd(mFile);
                            });
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        onError(e);
                    }
                });
    }

    private void save(ResponseBody body) throws Exception {
        mFile.getParentFile().mkdirs();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        long total = body.contentLength();
        long done = 0;
        int last = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mFile)) {
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                digest.update(buffer, 0, count);
                done += count;
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    mHandler.post(() -> mListener.onProgress(mFile, percent));
                }
            }
        }
        if (mMd5 != null && !mMd5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())))) {
            throw new DataException("文件MD5校验失败", null);
        }
    }

    private void onError(Exception e) {
        mHandler.post(() -> {
            mListener.onError(mFile, e);
            mListener.onEnd(mFile);
        });
    }
}
