/*
 * Stand-in for the GGFW helper library's VolleyMultipartRequest (not served by any registry): a
 * Volley request (the served com.android.volley 1.2.1 does the networking) whose body is
 * multipart/form-data built from getParams() (text parts) and getByteData() (file parts).
 */
package com.prineria.ggfw.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The file parts of the body by part name; none unless a subclass gives them. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) for (Map.Entry<String, String> e : params.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
                write(out, (e.getValue() == null ? "" : e.getValue()) + "\r\n");
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) for (Map.Entry<String, DataPart> e : data.entrySet()) {
                DataPart part = e.getValue();
                String name = part.getFileName() == null ? "file" : part.getFileName();
                name = name.substring(name.lastIndexOf('/') + 1);
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + name + "\"\r\nContent-Type: " + (part.getType() == null ? "application/octet-stream" : part.getType()) + "\r\n\r\n");
                out.write(part.getContent() == null ? new byte[0] : part.getContent());
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new AuthFailureError("Cannot build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** A file part: its file name, bytes and MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() { return fileName; }

        public byte[] getContent() { return content; }

        public String getType() { return type; }
    }
}
