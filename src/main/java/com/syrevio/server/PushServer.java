package com.syrevio.server;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.syrevio.callback.TransCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * GET answers the upload page; POST stores the uploaded files in apkFile/ under their own names and
 * tells the callback on the main thread.
 */
class PushServer extends NanoHTTPD {

    private static final String MIME_HTML_UTF8 = "text/html; charset=utf-8";
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>文件推送</title></head><body>"
            + "<h3>推送文件到电视</h3><form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\" multiple> <button type=\"submit\">上传</button></form></body></html>";

    private volatile TransCallback mCallback;

    PushServer(int port, TransCallback callback) {
        super(port);
        mCallback = callback;
    }

    void setCallback(TransCallback callback) {
        mCallback = callback;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST) {
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML_UTF8, PAGE);
        }
        Map<String, String> files = new HashMap<>();
        int saved = 0;
        try {
            session.parseBody(files);
            File dir = new File(Environment.getExternalStorageDirectory(), "apkFile");
            dir.mkdirs();
            // Several files under one field name are kept as name, name2, name3, ... and their
            // file names are listed in that order under the field name.
            for (Map.Entry<String, List<String>> field : session.getParameters().entrySet()) {
                List<String> names = field.getValue();
                for (int i = 0; i < names.size(); i++) {
                    String tmp = files.get(i == 0 ? field.getKey() : field.getKey() + (i + 1));
                    String name = new File(names.get(i)).getName();
                    if (tmp != null && !name.isEmpty()) {
                        Files.copy(new File(tmp).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        saved++;
                    }
                }
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_HTML_UTF8, "上传失败：" + e.getMessage());
        }
        if (saved == 0) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_HTML_UTF8, "没有收到文件");
        }
        TransCallback callback = mCallback;
        new Handler(Looper.getMainLooper()).post(callback::refreshFileList);
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML_UTF8, "<meta charset=\"utf-8\">已收到 " + saved + " 个文件 <a href=\"/\">继续上传</a>");
    }
}
