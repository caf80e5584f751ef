// Stand-in of the maker's closed service-broker client library (not the real one): it sends the
// request an Intent describes to the service-broker server over plain HTTP, unencrypted.
package com.lansabex.mobile.servicebrokerLib;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lansabex.mobile.servicebrokerLib.event.ResponseEvent;
import com.lansabex.mobile.servicebrokerLib.event.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request in the background and answers the listener on the main thread with the
 * reply's body, or an empty result when the server can't be reached. The system property
 * servicebroker.address ("host:port") replaces the server address the intent names.
 */
public class ServiceBrokerLib {
    private static final String TAG = "ServiceBrokerLib";
    private final ResponseListener listener;

    public ServiceBrokerLib(ResponseListener listener) {
        this.listener = listener;
    }

    public void request(Intent intent) {
        String address = System.getProperty("servicebroker.address",
                intent.getStringExtra("ipAddress") + ":" + intent.getStringExtra("portNumber"));
        final String url = intent.getStringExtra("connectionType") + "://" + address + "/"
                + intent.getStringExtra("contextUrl") + "/" + intent.getStringExtra("sType") + "/"
                + intent.getStringExtra("sCode");
        final String body = "userId=" + encode(intent.getStringExtra("userId")) + "&" + intent.getStringExtra("parameter");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseEvent event = new ResponseEvent(post(url, body));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.receive(event);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
