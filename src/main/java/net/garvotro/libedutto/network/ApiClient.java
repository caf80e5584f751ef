/*
 * Sends form-encoded POST requests on background threads and reports each result on the main
 * thread through a Callback. request targets the server_url resource plus a path, sends the
 * session cookie kept in SessionInfo, and stores a new one from Set-Cookie. requestWithCookie
 * calls any full URL with a cookie the caller gives and leaves SessionInfo alone. A 200 reply is
 * parsed with JsonUtils or passed on as text; any other status or exception becomes onFailure with
 * a message and code.
 */
package net.garvotro.libedutto.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.scic3.ciw.swrkm.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garvotro.libedutto.api.SessionInfo;
import net.garvotro.libedutto.data.RequestParams;
import net.garvotro.libedutto.util.JsonUtils;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;

/**
 * Calls the portal's API in the background and answers on the main thread. The base address is
 * the string resource server_url; the portal's session cookie is kept in SessionInfo and sent back.
 */
public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * A cached pool starts a thread for each request when none is idle, so slow calls do not hold
     * up the others.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * A reply is parsed into type, or handed on as its raw text when type is null.
     */
    public void request(String path, RequestParams params, Class<?> type, Callback callback) {
        // The cookie is read when the request is made; a cookie saved by a reply still in flight
        // reaches only later requests.
        send(context.getString(R.string.server_url) + path, params, type, callback,
                SessionInfo.getInstance(context).getCookie(), true);
    }

    /**
     * Calls a full URL with the cookie given instead of the portal's; with raw, onSuccess gets the
     * reply's text whatever type says.
     */
    public void requestWithCookie(String url, RequestParams params, Class<?> type, Callback callback, String cookie,
            boolean raw) {
        // keepCookie is false, so a Set-Cookie from this address never replaces the portal
        // session.
        send(url, params, raw ? null : type, callback, cookie, false);
    }

    private void send(final String url, final RequestParams params, final Class<?> type, final Callback callback,
            final String cookie, final boolean keepCookie) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Up to 10 seconds to connect and 20 seconds between reads; a timeout throws
                    // an IOException and becomes onFailure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // An empty or null cookie sends no Cookie header at all.
                    if (!StringUtil.isEmpty(cookie)) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    OutputStream out = connection.getOutputStream();
                    // null params send an empty body.
                    out.write((params == null ? "" : params.toFormBody()).getBytes(StandardCharsets.UTF_8));
                    out.close();

                    int code = connection.getResponseCode();
                    String setCookie = connection.getHeaderField("Set-Cookie");
                    if (keepCookie && setCookie != null) {
                        // Only the part before the first ";" is kept, for example "SID=abc;
                        // Path=/" becomes "SID=abc".
                        SessionInfo.getInstance(context).setCookie(setCookie.split(";")[0]);
                    }
                    // Statuses below 400 have their body on the input stream, the others on the
                    // error stream, which can be null.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = in == null ? "" : read(in);
                    // Only status 200 counts as success; any other status, a 204 included, goes to
                    // onFailure.
                    if (code == HttpURLConnection.HTTP_OK) {
                        success(callback, type == null ? body : JsonUtils.fromJson(body, type), url);
                    } else {
                        // An error body is read as JSON so the server's errorMsg and errorCode can
                        // be shown; a body without errorMsg gets the generic network message
                        // instead.
                        Map<String, Object> error = JsonUtils.toMap(body);
                        if (error != null && error.get("errorMsg") != null) {
                            failure(callback, error.get("errorMsg").toString(),
                                    StringUtil.toStringOrDefault(error.get("errorCode"), String.valueOf(code)));
                        } else {
                            failure(callback, context.getString(R.string.network_error_message_1), String.valueOf(code));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    LogUtil.error(TAG, e);
                    failure(callback, context.getString(R.string.network_error_message_1), "");
                }
            }
        });
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Runs callback on the main thread, so it can touch views; callback must not be null.
     */
    private void success(final Callback callback, final Object payload, final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(payload, url);
            }
        });
    }

    private void failure(final Callback callback, final String errorMsg, final String errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorMsg, errorCode);
            }
        });
    }

    /**
     * Exactly one of the two methods is called for each request, always on the main thread.
     */
    public interface Callback {
        void onSuccess(Object responseObject, String url);

        void onFailure(String errorMsg, String errorCode);
    }
}
