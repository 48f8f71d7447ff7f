/*
 * Robolectric tests of RequestHandler on three paths: turning an HTTP response into the requested
 * Java type, mapping thrown exceptions to the HTTP library's exception types, and writing parsed
 * results to a cache and reading them back. Every call uses one UpdateVersionApi request built
 * from the test application, and all responses are made in memory rather than fetched over the
 * network.
 */
package com.syrevio.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.syrevio.api.UpdateVersionApi;
import com.syrevio.tv.library_http.MyHttp;
import com.syrevio.tv.library_http.exception.CancelException;
import com.syrevio.tv.library_http.exception.DataException;
import com.syrevio.tv.library_http.exception.HttpException;
import com.syrevio.tv.library_http.exception.NetworkException;
import com.syrevio.tv.library_http.exception.ResponseException;
import com.syrevio.tv.library_http.exception.ServerException;
import com.syrevio.tv.library_http.exception.TimeoutException;
import com.syrevio.tv.library_http.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RequestHandler handler = new RequestHandler(app);
    /**
     * The request passed to every handler call; its api class supplies the endpoint that the cache
     * entry belongs to.
     */
    private final BaseRequest<?> api = MyHttp.get(app).api(new UpdateVersionApi());

    /**
     * Every response carries header h: v and a JSON media type; a null body leaves the response
     * with no body at all.
     */
    private static Response response(int code, byte[] body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m").header("h", "v")
                .body(body == null ? null : ResponseBody.create(body, MediaType.get("application/json"))).build();
    }

    private Object convert(String body, Type type) throws Exception {
        return handler.requestSucceed(api, response(200, body.getBytes()), type);
    }

    @Test
    public void convertsEachRequestedType() throws Exception {
        // For a non-2xx status, asking for Response returns it unchanged, while any other type
        // throws a ResponseException that carries the response.
        Response error = response(500, "x".getBytes());
        assertSame(error, handler.requestSucceed(api, error, Response.class));
        try {
            handler.requestSucceed(api, error, String.class);
            throw new AssertionError("no exception");
        } catch (ResponseException e) {
            assertSame(error, e.getResponse());
        }
        // Headers come from the response, not the body, so an empty body still works.
        assertEquals("v", ((Headers) convert("", Headers.class)).get("h"));
        // A missing body gives null rather than an exception.
        assertNull(handler.requestSucceed(api, response(200, null), String.class));
        assertEquals("raw", ((ResponseBody) convert("raw", ResponseBody.class)).string());
        // arrayOf builds a generic array type rather than byte[].class, so this checks that the
        // handler recognises that form of byte[] too.
        assertArrayEquals("ab".getBytes(), (byte[]) convert("ab", $Gson$Types.arrayOf(byte.class)));
        // read() returns the first body byte, 's', as an int.
        assertEquals('s', ((InputStream) convert("s", InputStream.class)).read());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 3x2 PNG, so a returned width of 3 shows the body was decoded as an image.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(3, ((Bitmap) handler.requestSucceed(api, response(200, png.toByteArray()), Bitmap.class)).getWidth());
        assertEquals("text", convert("text", String.class));
        assertEquals(1, ((JSONObject) convert("{\"a\":1}", JSONObject.class)).getInt("a"));
        assertEquals(2, ((JSONArray) convert("[1,2]", JSONArray.class)).length());
        // The generic type is captured through an anonymous TypeToken; the unknown field must be
        // ignored, and the absent isMandatoryUpdate reads as 0.
        Type type = new TypeToken<HttpData<UpdateVersionApi.Bean>>() { }.getType();
        HttpData<UpdateVersionApi.Bean> data = (HttpData<UpdateVersionApi.Bean>) convert(
                "{\"code\":200,\"unknown\":1,\"data\":{\"versionCode\":211}}", type);
        assertEquals(211, data.getData().getVersionCode());
        assertEquals(0, data.getData().getIsMandatoryUpdate());
        // The bean type goes through the same broken input as the two org.json types.
        for (Type bad : new Type[]{JSONObject.class, JSONArray.class, type}) {
            try {
                convert("{oops", bad);
                throw new AssertionError("no exception for " + bad);
            } catch (DataException expected) {
                // malformed JSON is a DataException for every JSON type
            }
        }
    }

    @Test
    public void mapsFailuresToTheLibrarysExceptions() {
        // An exception that is already an HttpException is returned as the same instance.
        HttpException http = new ServerException("s", null);
        assertSame(http, handler.requestFail(api, http));
        assertTrue(handler.requestFail(api, new SocketTimeoutException()) instanceof TimeoutException);
        // UnknownHostException depends on connectivity: with Robolectric's default active network
        // it becomes a ServerException, and once the active network is cleared it becomes a
        // NetworkException.
        assertTrue(handler.requestFail(api, new UnknownHostException()) instanceof ServerException);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(handler.requestFail(api, new UnknownHostException()) instanceof NetworkException);
        // A plain IOException becomes a CancelException.
        assertTrue(handler.requestFail(api, new IOException()) instanceof CancelException);
        // Any other exception is wrapped in a bare HttpException that keeps its message.
        Exception other = handler.requestFail(api, new IllegalStateException("boom"));
        assertEquals(HttpException.class, other.getClass());
        assertEquals("boom", other.getMessage());
    }

    @Test
    public void cacheIsWrittenAndReadThroughHawk() throws Exception {
        Type type = new TypeToken<HttpData<UpdateVersionApi.Bean>>() { }.getType();
        // Nothing has been written for this request yet, so the read gives null.
        assertNull(handler.readCache(api, type, 0));
        // writeCache returns false for a plain Object, and nothing is stored.
        assertFalse(handler.writeCache(api, null, new Object()));
        Object data = convert("{\"code\":200,\"message\":\"ok\",\"data\":{\"versionCode\":211}}", type);
        // A converted HttpData is accepted and reads back with both its message and its nested
        // data intact.
        assertTrue(handler.writeCache(api, null, data));
        HttpData<UpdateVersionApi.Bean> cached = (HttpData<UpdateVersionApi.Bean>) handler.readCache(api, type, 0);
        assertEquals("ok", cached.getMessage());
        assertEquals(211, cached.getData().getVersionCode());
        // Another endpoint whose request holds the same field values has its own entry.
        assertNull(handler.readCache(MyHttp.get(app).api(new OtherApi()), type, 0));
    }

    /**
     * Same request as UpdateVersionApi with only the endpoint path changed, so any difference in
     * caching comes from the path.
     */
    private static final class OtherApi extends UpdateVersionApi {
        @Override
        public String getApi() {
            return "api/v1/other";
        }
    }
}
