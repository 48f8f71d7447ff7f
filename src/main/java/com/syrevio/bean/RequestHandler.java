/*
 * Turns OkHttp responses into whatever type a request asks for, maps failures onto the library's
 * exception types, and stores or reads parsed results in Hawk key-value storage. requestSucceed
 * tests the wanted Type against a fixed order of raw forms (Response, Headers, body, bytes,
 * stream, Bitmap, String, JSON) and falls back to Gson. requestFail turns low-level errors into
 * message-bearing exceptions. readCache and writeCache build the same key from the request path
 * plus the request object's JSON, so a cached entry is found only when the parameters match
 * exactly. The Application supplies string resources and the connectivity service.
 */
package com.syrevio.bean;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.hawk.Hawk;
import com.syrevio.translate.R;
import com.syrevio.tv.launcher.library_gson.GsonFactory;
import com.syrevio.tv.library_http.MyLog;
import com.syrevio.tv.library_http.config.IRequestHandler;
import com.syrevio.tv.library_http.exception.CancelException;
import com.syrevio.tv.library_http.exception.DataException;
import com.syrevio.tv.library_http.exception.HttpException;
import com.syrevio.tv.library_http.exception.NetworkException;
import com.syrevio.tv.library_http.exception.ResponseException;
import com.syrevio.tv.library_http.exception.ServerException;
import com.syrevio.tv.library_http.exception.TimeoutException;
import com.syrevio.tv.library_http.exception.TokenException;
import com.syrevio.tv.library_http.request.BaseRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    desc   : 网络请求结果处理类（用于自定义数据处理、异常处理）
 */
public final class RequestHandler implements IRequestHandler {

    /**
     * Kept for the handler's lifetime and used only for localized strings and the connectivity
     * service.
     */
    private final Application mApplication;

    public RequestHandler(Application application) {
        mApplication = application;
    }

    /**
     * 请求成功的回调
     *
     * @param api         请求接口（这个对象中存放当前接口地址、以及接口的请求参数）
     * @param response    okhttp的响应对象（包含了响应码、头、体）
     * @param type        需要解析成的类型
     */
    @Override
    public Object requestSucceed(BaseRequest<?> api, Response response, Type type) throws Exception {
        // This check comes before the success check, so a caller asking for Response also gets
        // error responses such as 404 without an exception.
        if (Response.class.equals(type)) {
            return response;
        }

        // For every other type, any code outside 200–299 fails here, including requests that only
        // want Headers.
        if (!response.isSuccessful()) {
            // 返回带有响应码和响应信息的错误
            throw new ResponseException(mApplication.getString(R.string.app_name) + "，responseCode：" +
                    response.code() + "，message：" + response.message(), response);
        }

        // 如果需要的是响应头
        if (Headers.class.equals(type)) {
            return response.headers();
        }

        // 获取响应体
        ResponseBody body = response.body();
        // A missing body yields null rather than an exception, whatever type was requested.
        if (body == null) {
            return null;
        }

        // The body is returned unread, and the caller is responsible for consuming and closing it.
        if (ResponseBody.class.equals(type)) {
            return body;
        }

        // 如果这是一个字节数组
        if (type instanceof GenericArrayType) {
            // Among array types only byte[] is handled here. Other arrays, such as String[], fall
            // through to text reading and Gson parsing below.
            Type component = ((GenericArrayType) type).getGenericComponentType();
            if (byte.class.equals(component)) {
                return body.bytes();
            }
        }

        // 如果这是一个流
        if (InputStream.class.equals(type)) {
            // The stream reads the live body, so it stays tied to the open response.
            return body.byteStream();
        }

        // 如果这是一张图片
        if (Bitmap.class.equals(type)) {
            // BitmapFactory returns null instead of throwing when the bytes are not a decodable
            // image.
            return BitmapFactory.decodeStream(body.byteStream());
        }

        // 读取服务器返回的结果
        String text;
        try {
            // string() reads the whole body into memory and can only be called once, so every
            // branch below works from this text.
            text = body.string();
        } catch (IOException e) {
            throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
        }

        // 打印这个 Json 或者文本
        MyLog.printJson(api, text);

        // 如果这是字符串类型
        if (String.class.equals(type)) {
            return text;
        }

        // 如果这是 JSONObject 类型
        if (JSONObject.class.equals(type)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new DataException("数据解析异常,请稍后", e);
            }
        }

        // 如果这是 JSONArray 类型
        if (JSONArray.class.equals(type)) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                throw new DataException("数据解析异常,请稍后", e);
            }
        }

        // 以上都不是，将 Json 转换为对应的实体类对象
        try {
            // Any other type, such as UpdateVersionApi.Bean, is parsed by Gson. JSON that does not
            // fit the type throws JsonSyntaxException, which becomes a DataException with the same
            // message as the JSON branches.
            return new GsonBuilder().serializeNulls().create().fromJson(text, type);
        } catch (JsonSyntaxException e) {
            throw new DataException("数据解析异常,请稍后", e);
        }
    }

    /**
     * 请求失败的回调
     *
     * @param api          请求接口（这个对象中存放当前接口地址、以及接口的请求参数）
     * @param e            本次请求的异常对象
     */
    @Override
    public Exception requestFail(BaseRequest<?> api, final Exception e) {
        // HttpException and its subclasses, TokenException included, are already library errors
        // and are returned unchanged.
        if (e instanceof HttpException) {
            if (e instanceof TokenException) {
                // Token 已过期
            }
            return e;
        }

        // This must come before the generic IOException branch. SocketTimeoutException is itself
        // an IOException and would otherwise be reported as a CancelException.
        if (e instanceof SocketTimeoutException) {
            return new TimeoutException("服务器请求超时,请稍后再试", e);
        }

        if (e instanceof UnknownHostException) {
            // getActiveNetworkInfo returns null when no network is active. A failed host lookup
            // while connected points to the server; otherwise the device has no connection.
            ConnectivityManager manager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // 网络已连接，说明是服务器的问题
                return new ServerException("服务器连接异常,请稍后再试", e);
            } else {
                return new NetworkException(mApplication.getString(R.string.http_network_error), e);
            }
        }

        // UnknownHostException is also an IOException, which is why it is tested above this
        // branch.
        if (e instanceof IOException) {
            // 其余 IO 异常视为请求被中断
            return new CancelException("请求被中断，请重试", e);
        }

        // Any other exception is wrapped with its own message, which may be null.
        return new HttpException(e.getMessage(), e);
    }

    /**
     * 读取缓存
     *
     * @param api          请求接口（这个对象中存放当前接口地址、以及接口的请求参数）
     * @param type         本地缓存对应的 Type 对象，用于解析 Json 字符串
     * @param cacheTime    缓存时间
     */
    @Override
    public Object readCache(BaseRequest<?> api, Type type, long cacheTime) {
        // The cache key is the request path followed by the JSON of the request parameters, so
        // each endpoint keeps its own entries.
        String cacheKey = api.getRequestApi().getApi() + GsonFactory.getSingletonGson().toJson(api.getRequestApi());
        // Hawk returns the supplied default, null, when the key has no entry.
        String cacheValue =  Hawk.get(cacheKey,null);
        // An empty string or "{}" counts as a miss, matching what writeCache refuses to store.
        if(cacheValue==null||"".equals(cacheValue)||"{}".equals(cacheValue))return null;

        MyLog.printLog(api,"---------------cacheKey------------------");
        MyLog.printJson(api,cacheKey);
        MyLog.printLog(api,"---------------cachValue--------------------------");
        MyLog.printJson(api,cacheValue);

        // Parsed with the same shared Gson instance that produced the string in writeCache,
        // against the caller's type.
        return GsonFactory.getSingletonGson().fromJson(cacheValue,type);
    }

    /**
     * 写入缓存
     *
     * @param api          请求接口（这个对象中存放当前接口地址、以及接口的请求参数）
     * @param response     okhttp的响应对象（包含了响应码、头、体）
     * @param result       数据对象
     */
    @Override
    public boolean writeCache(BaseRequest<?> api, Response response, Object result) {
        // Must stay identical to the key built in readCache, or stored entries will never be
        // found.
        String cacheKey = api.getRequestApi().getApi() + GsonFactory.getSingletonGson().toJson(api.getRequestApi());
        // The parsed result object is serialized, not the raw body, so the cache holds the
        // object's own JSON form.
        String cacheValue = GsonFactory.getSingletonGson().toJson(result);
        // An empty object such as a Bean with every field null is not written, and false tells the
        // caller nothing was stored.
        if(cacheValue==null||"".equals(cacheValue)||"{}".equals(cacheValue))return false;

        MyLog.printLog(api,"-------cacheKey-------");
        MyLog.printJson(api,cacheKey);
        MyLog.printLog(api,"-------cacheValue-------");
        MyLog.printJson(api,cacheValue);

        // Hawk.put reports whether the write succeeded.
        return Hawk.put(cacheKey,cacheValue);
    }
}
