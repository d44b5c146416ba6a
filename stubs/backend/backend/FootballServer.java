// Stands in for the app's backend (the real server at server.example:8080 is not available here).
// This file is the HTTP side: it binds 127.0.0.1:8080 under /football/, parses query strings,
// form bodies and multipart uploads, serves stored pictures and files, and writes Store's replies
// as JSON. The rules and the state live in Store.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FootballServer {
    static final String CONTEXT = "/football/";
    /** The address the app uses; every URL this server hands out starts with it. */
    static final String BASE = System.getProperty("backend.base", "http://server.example:8080" + CONTEXT);

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static Store store;

    /**
     * Starts the server once per JVM. The flag lives in the system properties rather than in a
     * static field, because Robolectric loads this class again in every sandbox.
     */
    public static synchronized void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.getProperty("backend.started") != null) return;
            try {
                store = new Store(BASE);
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
                server.createContext(CONTEXT, FootballServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "football-backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            props.setProperty("backend.started", "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("football backend on http://127.0.0.1:8080" + CONTEXT + " (as " + BASE + ")");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type, p, uploads);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }

            byte[] file = store.files.get(path);
            if (file != null) {
                send(ex, HttpURLConnection.HTTP_OK, contentType(path), file);
                return;
            }
            String page = store.page(path, p);
            if (page != null) {
                send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply;
            try {
                reply = store.call(path, p, uploads);
            } catch (Store.Refused r) {
                reply = Store.result(r.code, r.getMessage(), null);
            }
            if (reply == null) json(ex, HttpURLConnection.HTTP_NOT_FOUND, Store.result("0", "接口不存在：" + path, null));
            else json(ex, HttpURLConnection.HTTP_OK, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, Store.result("0", "服务器错误", null));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** a=1&b=2 (query string or application/x-www-form-urlencoded body), decoded as UTF-8. */
    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                p.put(k, v);
            }
        }
    }

    /** multipart/form-data: parts with a filename go to files, the others to p as UTF-8 text. */
    static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                if (head.toLowerCase().contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
