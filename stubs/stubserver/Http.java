/*
 * Part of StubServer: a stand-in for the app's backend REST server, used by the tests and the
 * start command. This file holds the HTTP plumbing: request parsing (query, form-url-encoded,
 * multipart), the route table and JSON helpers.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    private Http() {}

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Thrown by handlers; becomes an ErrorResponse {"errors": true, "message": ...}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    /** A raw (non-JSON) reply, e.g. uploaded file bytes. */
    static final class Raw {
        final int status; final String contentType; final byte[] body;
        Raw(int status, String contentType, byte[] body) { this.status = status; this.contentType = contentType; this.body = body; }
    }

    /** One multipart part. */
    static final class Part {
        final String name, filename, contentType; final byte[] data;
        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.data = data;
        }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    /** A parsed request. Form fields and multipart text parts are both reachable through field(). */
    static final class Req {
        final String method, path;
        final Headers headers;
        final Map<String, String> query, form;
        final List<Part> parts;
        final Map<String, String> params = new HashMap<>();
        Store.Member me; // set by the router for authenticated routes
        String token;

        Req(String method, String path, Headers headers, String rawQuery, byte[] body) {
            this.method = method; this.path = path; this.headers = headers;
            this.query = parseUrlEncoded(rawQuery);
            String ct = headers.getFirst("Content-Type");
            String lct = ct == null ? "" : ct.toLowerCase();
            if (lct.startsWith("application/x-www-form-urlencoded")) {
                form = parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
                parts = new ArrayList<>();
            } else if (lct.startsWith("multipart/")) {
                form = new HashMap<>();
                parts = parseMultipart(body, boundary(ct));
            } else {
                form = new HashMap<>();
                parts = new ArrayList<>();
                if (body.length > 0 && !lct.startsWith("application/json") && !lct.startsWith("text/"))
                    parts.add(new Part("file", "upload", ct, body)); // a bare file body
            }
        }

        String param(String name) { return params.get(name); }
        int intParam(String name) {
            try { return Integer.parseInt(params.get(name)); } catch (NumberFormatException e) { throw new ApiError(404, "Not found"); }
        }
        String q(String name, String def) { String v = query.get(name); return v == null ? def : v; }
        int qInt(String name, int def) {
            try { return Integer.parseInt(query.getOrDefault(name, "").trim()); } catch (NumberFormatException e) { return def; }
        }
        /** A form field or a multipart text part; "" when absent. */
        String field(String name) {
            String v = form.get(name);
            if (v != null) return v.trim();
            for (Part p : parts) if (p.name.equals(name) && p.filename == null) return p.text().trim();
            return "";
        }
        String require(String name) {
            String v = field(name);
            if (v.isEmpty()) throw new ApiError(422, "The " + name.replace('_', ' ') + " field is required.");
            return v;
        }
        /** The first part with a file name (optionally with one of the given names first). */
        Part file(String... preferred) {
            for (String n : preferred) for (Part p : parts) if (p.filename != null && p.name.equals(n) && p.data.length > 0) return p;
            for (Part p : parts) if (p.filename != null && p.data.length > 0) return p;
            return null;
        }
    }

    static final class Route {
        final String method; final Pattern pattern; final List<String> names; final boolean auth; final Handler handler;
        Route(String method, Pattern pattern, List<String> names, boolean auth, Handler handler) {
            this.method = method; this.pattern = pattern; this.names = names; this.auth = auth; this.handler = handler;
        }
    }

    /**
     * The route table: (method, path pattern) -> handler. Patterns are paths without leading or
     * trailing slash; "{name}" matches one segment, "{name*}" the rest of the path.
     * The first matching route wins, so list specific patterns before general ones.
     */
    static final class Router {
        final List<Route> routes = new ArrayList<>();

        Router add(String method, String pattern, boolean auth, Handler h) {
            List<String> names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\w+)(\\*?)}").matcher(pattern);
            StringBuilder rx = new StringBuilder();
            int last = 0;
            while (m.find()) {
                rx.append(Pattern.quote(pattern.substring(last, m.start())));
                rx.append(m.group(2).isEmpty() ? "([^/]+)" : "(.+)");
                names.add(m.group(1));
                last = m.end();
            }
            rx.append(Pattern.quote(pattern.substring(last)));
            routes.add(new Route(method, Pattern.compile(rx.toString()), names, auth, h));
            return this;
        }

        /** Finds the route for method+path and fills req.params; null if none; ApiError 405 if only the method differs. */
        Route find(Req req) {
            boolean pathMatched = false;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(req.path);
                if (!m.matches()) continue;
                pathMatched = true;
                if (!r.method.equals(req.method)) continue;
                for (int i = 0; i < r.names.size(); i++) req.params.put(r.names.get(i), decodePath(m.group(i + 1)));
                return r;
            }
            if (pathMatched) throw new ApiError(405, "Method not allowed");
            return null;
        }
    }

    // ---- JSON helpers ----

    /** An ordered JSON object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> message(String msg) { return obj("errors", false, "message", msg); }

    static byte[] json(Object o) { return GSON.toJson(o).getBytes(StandardCharsets.UTF_8); }

    // ---- parsing ----

    static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static String decodePath(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    static String boundary(String contentType) {
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
        if (!m.find()) throw new ApiError(422, "Multipart boundary missing");
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) return parts;
        pos += delim.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos = skipCrlf(body, pos);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headerEnd < 0) break;
            String name = null, filename = null, type = null;
            for (String line : new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String h = line.substring(0, colon).trim().toLowerCase(), v = line.substring(colon + 1).trim();
                if (h.equals("content-disposition")) {
                    Matcher n = NAME.matcher(v); if (n.find()) name = n.group(1);
                    Matcher f = FILENAME.matcher(v); if (f.find()) filename = f.group(1);
                } else if (h.equals("content-type")) type = v;
            }
            int dataStart = headerEnd + 4;
            int end = indexOf(body, next, dataStart);
            if (end < 0) end = body.length;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, end);
            parts.add(new Part(name == null ? "" : name, filename, type, data));
            pos = end + next.length;
        }
        return parts;
    }

    private static int skipCrlf(byte[] b, int pos) {
        if (pos + 1 < b.length && b[pos] == '\r' && b[pos + 1] == '\n') return pos + 2;
        return pos;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
