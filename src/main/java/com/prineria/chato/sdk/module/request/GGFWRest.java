package com.prineria.chato.sdk.module.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NoCache;
import com.prineria.chato.sdk.module.core.ChatoBaseApplication;
import com.prineria.ggfw.utils.VolleyMultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat server's requests through Volley: a GET, and a multipart POST of text and file parts.
 * The answer is read as a JSON object; a failed request, or an answer that is not the JSON the
 * callback reads, goes to onFailure with the server's "message" when it gives one.
 */
public final class GGFWRest {

    private static RequestQueue queue;
    private static Context queueContext;

    private GGFWRest() { }

    private static synchronized RequestQueue queue(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (queue == null || queueContext != app) {
            if (queue != null) queue.stop();
            // Nothing is cached (setShouldCache(false)).
            queue = new RequestQueue(new NoCache(), new UrlNetwork());
            queue.start();
            queueContext = app;
        }
        return queue;
    }

    public static void GET(String url, final RequestInterface.OnGetRequest callback) {
        callback.onPreExecuted();
        Uri.Builder uri = Uri.parse(url).buildUpon();
        Map<String, String> params = callback.requestParam();
        if (params != null) for (Map.Entry<String, String> e : params.entrySet()) uri.appendQueryParameter(e.getKey(), e.getValue());
        StringRequest request = new StringRequest(Request.Method.GET, uri.build().toString(),
                body -> deliver(body, callback), error -> callback.onFailure(message(error))) {
            @Override
            public Map<String, String> getHeaders() {
                return headers(callback);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data, StandardCharsets.UTF_8);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(false);
        queue(ChatoBaseApplication.getInstance()).add(request);
    }

    public static void POSTMultipart(String url, Context context, final RequestInterface.OnMultipartRequest callback) {
        callback.onPreExecuted();
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
                response -> deliver(new String(response.data, StandardCharsets.UTF_8), callback),
                error -> callback.onFailure(message(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = callback.requestParam();
                return params == null ? new HashMap<>() : params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers(callback);
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return callback.requestData();
            }
        };
        request.setShouldCache(false);
        queue(context).add(request);
    }

    private static Map<String, String> headers(RequestInterface.OnGetRequest callback) {
        Map<String, String> headers = callback.requestHeaders();
        return headers == null ? new HashMap<>() : headers;
    }

    private static void deliver(String body, RequestInterface.OnGetRequest callback) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            callback.onFailure("The chat server's answer cannot be read");
            return;
        }
        try {
            callback.onSuccess(json);
        } catch (Exception e) {
            // A Kotlin callback may throw the checked JSONException of a field its answer lacks.
            if (!(e instanceof JSONException)) throw e;
            callback.onFailure(json.optString("message", "The chat server's answer cannot be read"));
        }
    }

    /** The server's "message" of a failed request, else a plain description of the failure. */
    private static String message(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            String body = new String(response.data, StandardCharsets.UTF_8);
            try {
                return new JSONObject(body).getString("message");
            } catch (JSONException e) {
                return "The chat server answered " + response.statusCode;
            }
        }
        if (error instanceof AuthFailureError) return "The chat sign-in has ended";
        return error.getMessage() != null ? error.getMessage() : "No connection to the chat server";
    }

    /**
     * Volley's network step over HttpURLConnection. (Volley's BasicNetwork and HurlStack also
     * carry the org.apache.http classes of its legacy HttpStack, which Android no longer has.)
     */
    private static final class UrlNetwork implements Network {
        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(request.getTimeoutMs());
                connection.setReadTimeout(request.getTimeoutMs());
                for (Map.Entry<String, String> h : request.getHeaders().entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
                if (request.getMethod() == Request.Method.POST) {
                    byte[] body = request.getBody();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = connection.getOutputStream()) {
                        if (body != null) out.write(body);
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (in != null) try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) data.write(buffer, 0, n);
                }
                List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet())
                    if (h.getKey() != null) for (String value : h.getValue()) headers.add(new Header(h.getKey(), value));
                NetworkResponse response = new NetworkResponse(code, data.toByteArray(), false, 0, headers);
                if (code == 401 || code == 403) throw new AuthFailureError(response);
                if (code < 200 || code > 299) throw new ServerError(response);
                return response;
            } catch (IOException e) {
                throw new NoConnectionError(e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
    }
}
