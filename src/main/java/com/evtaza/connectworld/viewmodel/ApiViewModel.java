/*
 * Gives its subclasses one way to call the backend. post encodes name/value pairs as a form body
 * on the caller's thread, then runs request on a single daemon thread, so one view model's calls
 * go out one at a time in submission order. request sends a POST to apiBaseUrl joined with path,
 * reads the success or error stream as JSON, and returns null on any failure. The answer reaches
 * the given LiveData through postValue, and clearing the view model shuts the executor down.
 */
package com.evtaza.connectworld.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evtaza.connectworld.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the REST backend at AppConstants.apiBaseUrl: each request is a form POST made on one
 * background thread, and the answer (or null when the request fails) is posted to a LiveData.
 */
abstract class ApiViewModel extends ViewModel {
    private static final String TAG = "ApiViewModel";
    /**
     * A daemon thread doesn't keep the process alive for a pending call, and the name "api-call"
     * marks it in thread dumps.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "api-call");
        thread.setDaemon(true);
        return thread;
    });

    /** params are name, value pairs; a null value is sent as an empty string. */
    protected void post(String path, MutableLiveData<JSONObject> target, String... params) {
        String body = form(params);
        // postValue is used because the answer arrives off the main thread; several answers posted
        // before the main thread runs can collapse into only the latest.
        executor.execute(() -> target.postValue(request(path, body)));
    }

    static String form(String... params) {
        StringBuilder body = new StringBuilder();
        try {
            // The loop stops at i+1 < length, so an odd trailing name is dropped, e.g. ("a", "1",
            // "b") gives "a=1".
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (body.length() > 0) body.append('&');
                // URLEncoder encodes a space as '+', e.g. "a b" becomes "a+b".
                body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e); // every JVM has UTF-8
        }
        return body.toString();
    }

    /** The server's JSON answer, or null when it can't be reached or answers no JSON. */
    static JSONObject request(String path, String body) {
        HttpURLConnection connection = null;
        try {
            String base = AppConstants.apiBaseUrl;
            connection = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Reads the error stream for 4xx and 5xx codes, so a server's JSON error still reaches
            // the LiveData. If that stream is null, the answer is null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) return null;
            try (InputStream stream = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the whole body in 4 KB chunks until read returns -1.
                for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                // A body that isn't a JSON object raises JSONException, which the catch below
                // turns into null.
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e(TAG, "request " + path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onCleared() {
        // shutdownNow interrupts a running request. Any post after this is rejected by execute
        // with a RejectedExecutionException.
        executor.shutdownNow();
    }
}
