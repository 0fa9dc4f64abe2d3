/*
 * Maps "METHOD path" keys to handlers and falls back to prefix handlers, tried in the order they
 * were registered, when no exact route matches. Each request rewrites the static base URL from its
 * Host header and calls Store.speak("en") before a Req is built. A thrown Fail becomes an answer
 * with status false and the Fail's code, and any other exception becomes a 500. Any result that is
 * not a Raw is written out as JSON with Gson. Req merges the query, a urlencoded or multipart form
 * and a JSON object body, so each getter sees form values first and JSON values after them.
 */
package com.valrito.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routing and request/answer helpers of the stand-in HR server. An area registers its paths
 * with get/post/prefix; a handler returns a JSON-able object (or a Raw file) and signals errors
 * by throwing Fail, answered as {"status":false,"messages":[...]} with the Fail's HTTP code.
 */
final class Router implements HttpHandler {

    interface Handler { Object handle(Req q) throws Exception; }

    /** A non-JSON answer: a file or page. */
    record Raw(String type, byte[] bytes) { }

    /** An uploaded file part of a multipart request. */
    record Part(String name, String filename, byte[] data) {
        String ext() {
            int i = filename.lastIndexOf('.');
            return i < 0 ? "" : filename.substring(i + 1).toLowerCase();
        }
    }

    /** An error answer with its HTTP code and message. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Scheme, host and port of the request being answered, for absolute file URLs. */
    static String base = "http://127.0.0.1/";

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    Router get(String path, Handler h) { routes.put("GET " + path, h); return this; }
    Router post(String path, Handler h) { routes.put("POST " + path, h); return this; }
    Router prefix(String path, Handler h) { prefixes.put(path, h); return this; }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host == null ? "127.0.0.1" : host) + "/";
        Store.speak("en");
        try {
            Req q = new Req(ex);
            Handler h = routes.get(q.method + " " + q.path);
            for (Map.Entry<String, Handler> p : prefixes.entrySet())
                if (h == null && q.path.startsWith(p.getKey())) h = p.getValue();
            if (h == null) throw new Fail(404, "Not found: " + q.method + " " + q.path);
            body = h.handle(q);
        } catch (Fail f) {
            code = f.code;
            body = answer(false, null, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = answer(false, null, "Internal Server Error");
        }
        Raw raw = body instanceof Raw r ? r
                : new Raw("application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(code, raw.bytes().length);
        try (OutputStream out = ex.getResponseBody()) { out.write(raw.bytes()); }
    }

    // ---- answers ----

    static Map<String, Object> answer(boolean status, Object data, String... messages) {
        Map<String, Object> m = obj("status", status, "messages", Arrays.asList(messages));
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data, String message) { return answer(true, data, message); }

    static Map<String, Object> ok(Object data) { return answer(true, data, "Success"); }

    /** An ordered JSON object from key, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Fail bad(String msg) { return new Fail(400, msg); }

    /** One page of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, Math.min(all.size(), page * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int pages(int n, int size) { return (n + size - 1) / size; }

    // ---- requests ----

    /** A parsed request: query, form, multipart and JSON values in one place. */
    static final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, List<String>> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
            else if (type.startsWith("multipart/")) parseMultipart(body, type);
            else if (type.contains("json") && body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw bad("A JSON object is expected");
                json = e.getAsJsonObject();
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** Every value given for a key (repeated fields and parts, or a JSON array). */
        List<String> all(String key) {
            List<String> l = new ArrayList<>(params.getOrDefault(key, List.of()));
            if (json != null && json.has(key) && !json.get(key).isJsonNull()) {
                JsonElement e = json.get(key);
                if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> l.add(x.getAsString()));
                else l.add(e.getAsString());
            }
            return l;
        }

        /** The first value of a key, or null. */
        String p(String key) {
            List<String> l = all(key);
            return l.isEmpty() ? null : l.get(0);
        }

        /** A value that must be present and not blank. */
        String req(String key) {
            String v = p(key);
            if (v == null || v.isBlank()) throw bad(key + " is required");
            return v.trim();
        }

        int i(String key) {
            try { return Integer.parseInt(req(key)); }
            catch (NumberFormatException e) { throw bad(key + " must be a number"); }
        }

        int i(String key, int def) {
            String v = p(key);
            return v == null || v.isBlank() ? def : i(key);
        }

        List<Integer> ints(String key) {
            List<Integer> l = new ArrayList<>();
            for (String s : all(key)) for (String x : s.split(","))
                if (!x.isBlank()) {
                    try { l.add(Integer.parseInt(x.trim())); }
                    catch (NumberFormatException e) { throw bad(key + " must hold numbers"); }
                }
            return l;
        }

        /** The uploaded file of that part name, or the first file when name is null. */
        Part file(String name) {
            for (Part f : files) if (name == null || f.name().equals(name)) return f;
            return null;
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = dec(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : dec(pair.substring(i + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static String dec(String s) {
            try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
            catch (IllegalArgumentException e) { return s; }
        }

        private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

        private void parseMultipart(byte[] body, String type) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!bm.find()) throw bad("multipart boundary is missing");
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                int headEnd = indexOf(body, crlf2, start);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
                String name = n.find() ? n.group(1) : "";
                if (f.find()) files.add(new Part(name, f.group(1), data));
                else params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
