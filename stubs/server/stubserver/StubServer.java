// Stand-in for the app's backend (not the real service): a small HTTP server on 127.0.0.1 that
// answers the app's REST calls from the data set in Data, keeping in memory what the app changes.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    /** One endpoint: reads the request and returns an answer (Ajax, Raw, or any object sent as JSON). */
    public interface Endpoint {
        Object call(Req r) throws Exception;
    }

    /** Answer that is not JSON (audio, images, pages). */
    public record Raw(String type, byte[] body) {
    }

    /** Error that the router turns into an AjaxResult with the given ErrorId. */
    public static final class Fail extends RuntimeException {
        final int id;

        public Fail(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer running;

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Endpoint> prefixes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    public final Data data;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = new Data("http://127.0.0.1:" + http.getAddress().getPort());
        new AccountHandler(data).register(this);
        new StoreHandler(data).register(this);
        new LibraryHandler(data).register(this);
        new MediaHandler(data).register(this);
        new PlayerHandler(data).register(this);
        new SignInHandler(data).register(this);
        new PlaylistEditHandler(data).register(this);
        new RadioHandler(data).register(this);
        new CampaignHandler(data).register(this);
        new ProfileHandler(data).register(this);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the shared server (port 0 = any free port); a running one is stopped first. */
    public static synchronized StubServer start(int port) throws IOException {
        stop();
        running = new StubServer(port);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public static synchronized StubServer get() {
        return running;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return data.base;
    }

    /** Adds an endpoint; the path is matched without regard to case. */
    public void route(String path, Endpoint e) {
        routes.put(path.toLowerCase(Locale.ROOT), e);
    }

    /** Adds an endpoint for every path under the prefix (media files). */
    public void routePrefix(String prefix, Endpoint e) {
        prefixes.put(prefix.toLowerCase(Locale.ROOT), e);
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Req r = new Req(ex);
            Endpoint e = routes.get(r.path);
            for (Map.Entry<String, Endpoint> p : prefixes.entrySet())
                if (e == null && r.path.startsWith(p.getKey()))
                    e = p.getValue();
            answer = e == null ? null : e.call(r);
            if (e == null)
                System.out.println("[stub-server] no endpoint for " + r.method + " " + ex.getRequestURI());
        } catch (Fail f) {
            answer = Ajax.error(f.id, f.getMessage());
        } catch (Exception err) {
            err.printStackTrace();
            answer = Ajax.error(1, String.valueOf(err));
        }
        int status = answer == null ? 404 : 200;
        Raw raw = answer == null ? new Raw("text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                : answer instanceof Raw ? (Raw) answer
                : new Raw("application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        byte[] body = raw.body();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (answer instanceof Raw && range != null && range.matches("bytes=\\d*-\\d*")) {
            String[] se = range.substring(6).split("-", -1);
            int from = se[0].isEmpty() ? 0 : Integer.parseInt(se[0]);
            int to = se[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(se[1]), body.length - 1);
            if (from < body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            }
        }
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A request: lower-case path, query parameters (names without regard to case) and body. */
    public static final class Req {
        public final String path;
        public final String method;
        public final byte[] body;
        public final com.sun.net.httpserver.Headers headers;
        private final Map<String, String> query = new HashMap<>();
        private final Map<String, String> rawQuery = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            String p = ex.getRequestURI().getRawPath().trim().toLowerCase(Locale.ROOT);
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    String k = decode(i < 0 ? kv : kv.substring(0, i)).toLowerCase(Locale.ROOT).trim();
                    String v = i < 0 ? "" : kv.substring(i + 1);
                    rawQuery.put(k, v);
                    query.put(k, decode(v));
                }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** The decoded value, or "" when absent. */
        public String q(String name) {
            String v = query.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v.trim();
        }

        /** The value as sent (no %-decoding), for values the app puts unencoded into the URL. */
        public String raw(String name) {
            String v = rawQuery.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }

        public int i(String name, int dflt) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        public long l(String name, long dflt) {
            try {
                return Long.parseLong(q(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Runs alone: java stubserver.StubServer [port]; stops on Ctrl-C. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend listening on " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}
