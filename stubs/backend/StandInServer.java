// Stand-in for the app's backend (ApiUrls): the JDK's HTTP server on 127.0.0.1, state in memory, one Area class per part of the app.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StandInServer {

    /** One part of the backend: registers its addresses in {@link #register}. */
    public interface Area {
        void register(StandInServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** The areas; a new server (or {@link #reset}) makes fresh instances, so state starts empty. */
    private static Area[] newAreas() {
        return new Area[]{
                new Sessions(),
                new CoreApi(),
                new AiApi(),
                new AiPortraitApi(),
                new AccountApi(), new PayApi(), new ChatApi(), new WebDavApi(),
        };
    }

    public static final Gson GSON = new Gson();
    private static StandInServer shared;

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final Map<Class<?>, Area> areas = new HashMap<>();
    private volatile CountDownLatch held = new CountDownLatch(0);

    /**
     * The server of this JVM, started on first use, with the system properties that point the app at it
     * ({@code ib.apiUrl}, {@code ib.noteUrl}, {@code ib.imageHost}, {@code ib.qiniuUpHost}). When
     * {@code ib.apiUrl} is already set (e.g. by the build), the server listens on its port. Each Robolectric sandbox loads
     * this class anew; the JVM-wide system properties name the running server, and a sandbox that does not own it stops it
     * and starts its own on the same port.
     */
    public static synchronized StandInServer shared() {
        Object running = System.getProperties().get("ib.standinServer");
        if (shared == null || running != shared.http) {
            if (running instanceof HttpServer) {
                ((HttpServer) running).stop(0);
            }
            String api = System.getProperty("ib.apiUrl");
            int port = api != null && api.startsWith("http://127.0.0.1:") ? Integer.parseInt(api.replaceAll(".*:(\\d+).*", "$1"))
                    : Integer.getInteger("ib.standinPort", 0);
            shared = new StandInServer(port);
            String base = shared.url("");
            System.setProperty("ib.apiUrl", base);
            System.setProperty("ib.noteUrl", base + "/ed/note.php");
            System.setProperty("ib.imageHost", base + "/files/");
            System.setProperty("ib.qiniuUpHost", "127.0.0.1:" + shared.port());
            System.getProperties().put("ib.standinServer", shared.http);
        }
        return shared;
    }

    public StandInServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        reset();
        http.start();
    }

    /** Forgets all state: every area starts again from new (and answers are no longer held). */
    public synchronized void reset() {
        release();
        routes.clear();
        prefixRoutes.clear();
        areas.clear();
        for (Area area : newAreas()) {
            areas.put(area.getClass(), area);
            area.register(this);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Full address of a path on this server, e.g. url("/files/a.png"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** The running instance of an area, for areas that share state (e.g. {@code area(Sessions.class)}). */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Area> T area(Class<T> type) {
        return (T) areas.get(type);
    }

    /** Answers an exact path (any method). */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Answers every path that starts with the prefix (e.g. "/files/"). */
    public void onPrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    /**
     * Holds every answer until {@link #release}, as a slow network would: e.g. so a screen finishes its first
     * layout (under Robolectric, a local answer can otherwise land while the activity is still being set up).
     */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            held.await(60, TimeUnit.SECONDS);
            String path = ex.getRequestURI().getPath();
            Handler handler;
            synchronized (this) {
                handler = routes.get(path);
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (handler == null && path.startsWith(e.getKey())) {
                        handler = e.getValue();
                    }
                }
            }
            reply = handler == null ? Reply.status(404, "no such address: " + path) : handler.handle(new Req(ex));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    /** A request: method, path, headers, query and form fields, files of a multipart body, raw body. */
    public static class Req {
        public final String method;
        public final String path;
        private final HttpExchange exchange;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            try (InputStream in = ex.getRequestBody()) {
                body = readAll(in);
            }
            parseQuery(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        /** A query or form field, or null. */
        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** An answer. The JSON forms follow the app's entities: {"code":..,"message":..,"data":..}. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** {"code":200,"message":"success","data":data}; data may be any object Gson writes, or a String. */
        public static Reply ok(Object data) {
            return code(200, "success", data);
        }

        /** {"code":code,"message":message,"data":data} with HTTP 200, as the backend answers its own errors. */
        public static Reply code(int code, String message, Object data) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("code", code);
            map.put("message", message);
            map.put("data", data);
            return json(map);
        }

        /** Any object as JSON (HTTP 200). */
        public static Reply json(Object object) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        /** A bare HTTP status with a text body. */
        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
