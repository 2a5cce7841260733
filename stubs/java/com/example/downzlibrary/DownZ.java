/*
 * Chained setters fill in one request. setCallback then calls onRequest on the caller's thread and
 * fetches on a new thread. It posts onResponse with the parsed JSONObject, or onError for any
 * failure including a non-200 status, to the main looper.
 */
package com.example.downzlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.downzlibrary.ListnerInterface.HttpListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the DownZ HTTP library (not served by any registry here), with the members
 * TweakLoader calls: an HTTP request with the given headers, made off the main thread, its body
 * parsed as a JSONObject, the callbacks delivered on the main thread.
 */
public class DownZ {
    public enum Method {GET}

    private final Map<String, String> headers = new LinkedHashMap<>();
    private Method method;
    private String url;

    public static DownZ from(Context context) {
        return new DownZ();
    }

    public DownZ setHeaderParameter(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public DownZ load(Method method, String url) {
        this.method = method;
        this.url = url;
        return this;
    }

    public DownZ asJsonObject() {
        return this;
    }

    public void setCallback(final HttpListener<JSONObject> listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        listener.onRequest();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = new JSONObject(fetch());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }).start();
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + connection.getResponseCode());
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
                body.write(buffer, 0, read);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
