package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the app's servers on this machine: the device-management and collector REST APIs,
 * the CDN pages (survey, coverage map, chat bots, speed test), the IP lookup and an NTP responder,
 * all on 127.0.0.1. Every answer is computed from the request and what earlier requests stored.
 *
 * <pre>
 *   ReplacementServer server = ReplacementServer.start();
 *   ReplacementServer.pointAppAt(server);
 *   ...
 *   server.uploadCount("measurements");
 *   server.stop();
 * </pre>
 *
 * Run alone: {@code java -cp <test-classes>:<gson.jar> stubs.server.ReplacementServer [port]}.
 */
public final class ReplacementServer {

    /** Port kept for the JVM, so URLs the app caches in static fields stay valid across servers. */
    static final String PORT_PROPERTY = "stubs.server.port";
    static final String NTP_PORT_PROPERTY = "stubs.server.ntp.port";
    /** Folder holding data/ and pages/; defaults to stubs/server under the working directory. */
    static final String DIR_PROPERTY = "stubs.server.dir";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final NtpResponder ntp;
    private final ExecutorService executor;
    private final Path dir;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, List<Upload>> uploads = new ConcurrentHashMap<>();

    final Devices devices = new Devices();
    final DeviceApi deviceApi;
    final CollectorApi collectorApi;
    final MarketApi marketApi;
    final SupportGroups support;
    final Pages pages;

    private ReplacementServer(int port, Path dir) throws IOException {
        this.dir = dir;
        this.http = bind(port);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        this.ntp = new NtpResponder(Integer.getInteger(NTP_PORT_PROPERTY, 0));

        deviceApi = new DeviceApi(this);
        collectorApi = new CollectorApi(this);
        marketApi = new MarketApi(this);
        support = new SupportGroups(this);
        pages = new Pages(this);
        deviceApi.register();
        collectorApi.register();
        marketApi.register();
        support.register();
        pages.register();
    }

    private static HttpServer bind(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        if (port == 0) {
            port = Integer.getInteger(PORT_PROPERTY, 0);
        }
        // The port kept from an earlier server in this JVM may take a moment to be released.
        for (int attempt = 0; ; attempt++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 64);
                System.setProperty(PORT_PROPERTY, Integer.toString(server.getAddress().getPort()));
                return server;
            } catch (BindException e) {
                if (attempt >= 20) {
                    return HttpServer.create(new InetSocketAddress(loopback, 0), 64);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    /** Starts a server on 127.0.0.1 with the data files under stubs/server. */
    public static ReplacementServer start() throws IOException {
        return start(0);
    }

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port, findDir());
        server.http.start();
        server.ntp.start();
        System.setProperty(NTP_PORT_PROPERTY, Integer.toString(server.ntp.port()));
        return server;
    }

    public void stop() {
        http.stop(0);
        ntp.stop();
        executor.shutdownNow();
        // settings that still point at this server are put back to the app's defaults
        if (baseUrl().equals(System.getProperty("server.api"))) {
            for (String key : new String[]{"server.api", "server.hub", "server.cdn", "server.cdn.chat",
                    "server.cdn.coverage", "server.speed", "server.ip", "server.ntp", "server.ntp.port", "server.ping"}) {
                System.clearProperty(key);
            }
        }
    }

    /**
     * Sets the app's server settings ({@code selvolix.smartalytics.config.ServerHosts}) to this server:
     * system properties, read by the app each time it builds a URL, whatever class loader it runs in.
     */
    public static void pointAppAt(ReplacementServer server) {
        String base = server.baseUrl();
        System.setProperty("server.api", base);
        System.setProperty("server.hub", server.host());
        System.setProperty("server.cdn", base);
        System.setProperty("server.cdn.chat", base);
        System.setProperty("server.cdn.coverage", base);
        System.setProperty("server.speed", base);
        System.setProperty("server.ip", base + "/ip");
        System.setProperty("server.ntp", server.host());
        System.setProperty("server.ntp.port", Integer.toString(server.ntpPort()));
        // the ping targets, the fixed addresses among them, answer on this machine
        System.setProperty("server.ping", server.host());
    }

    public String host() {
        return http.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int ntpPort() {
        return ntp.port();
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String baseUrl() {
        return "http://" + host() + ":" + port();
    }

    // ---------------------------------------------------------------- read-back for tests

    /** Requests kept under a kind, oldest first: measurements, apps, reports, devicelogs, ... */
    public List<Upload> uploads(String kind) {
        List<Upload> list = uploads.get(kind);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public int uploadCount(String kind) {
        return uploads(kind).size();
    }

    public Upload lastUpload(String kind) {
        List<Upload> list = uploads(kind);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Kinds with at least one kept upload, with their counts. */
    public Map<String, Integer> uploadCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map.Entry<String, List<Upload>> e : uploads.entrySet()) counts.put(e.getKey(), e.getValue().size());
        return counts;
    }

    /** NTP requests answered so far. */
    public int ntpRequests() {
        return ntp.answered();
    }

    Upload keep(String kind, Req req) {
        Upload upload = new Upload(kind, req.method, req.path, req.query, req.headers, req.body);
        uploads.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(upload);
        return upload;
    }

    /** One kept request. */
    public static final class Upload {
        public final String kind, method, path;
        public final Map<String, String> query, headers;
        /** The body as received, gzip already undone. */
        public final byte[] body;
        public final long receivedAt = System.currentTimeMillis();

        Upload(String kind, String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.kind = kind;
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return Req.decode(body);
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toString() {
            return kind + " " + method + " " + path + " (" + body.length + " bytes)";
        }
    }

    // ---------------------------------------------------------------- data files

    Path dir() {
        return dir;
    }

    JsonElement data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("data").resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + dir.resolve("data").resolve(name), e);
        }
    }

    byte[] page(String name) throws IOException {
        return Files.readAllBytes(dir.resolve("pages").resolve(name));
    }

    static Path findDir() {
        String configured = System.getProperty(DIR_PROPERTY);
        if (configured != null) return Paths.get(configured);
        Path here = Paths.get("stubs", "server").toAbsolutePath();
        if (Files.isDirectory(here.resolve("data"))) return here;
        // else walk up from the compiled classes (e.g. target/test-classes)
        try {
            Path p = Paths.get(ReplacementServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; p != null; p = p.getParent()) {
                Path candidate = p.resolve("stubs").resolve("server");
                if (Files.isDirectory(candidate.resolve("data"))) return candidate;
            }
        } catch (Exception ignored) {
        }
        return here;
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Reply handle(Req req, Matcher path) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = Req.read(exchange);
            reply = dispatch(req);
        } catch (Throwable t) {
            reply = Reply.text(500, t.toString());
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    Reply dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(req.path);
            if (m.matches()) {
                pathKnown = true;
                if (route.method.equals(req.method) || ("HEAD".equals(req.method) && "GET".equals(route.method))) {
                    return route.handler.handle(req, m);
                }
            }
        }
        return pathKnown ? Reply.text(405, "method " + req.method + " not allowed on " + req.path)
                : Reply.text(404, "no such resource " + req.path);
    }

    /** A request as read off the wire. */
    static final class Req {
        final String method, path, remote;
        final Map<String, String> query, headers;
        final byte[] body;

        Req(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body, String remote) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.remote = remote;
        }

        static Req read(HttpExchange ex) throws IOException {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), String.join(",", h.getValue()));
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            // bodies the app gzips (reports, logs) are kept unzipped
            if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                body = gunzip(body);
            }
            String rawPath = ex.getRequestURI().getRawPath();
            String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
            return new Req(ex.getRequestMethod(), path, parseQuery(ex.getRequestURI().getRawQuery()), headers, body,
                    ex.getRemoteAddress().getAddress().getHostAddress());
        }

        static byte[] gunzip(byte[] body) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // the app's log upload writes one gzip member per file; GZIPInputStream reads them all
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                in.transferTo(out);
            } catch (IOException e) {
                if (out.size() == 0) throw e;
            }
            return out.toByteArray();
        }

        static Map<String, String> parseQuery(String raw) {
            Map<String, String> query = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return query;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    query.put(key, value);
                }
            }
            return query;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The caller's identity: the Authorization header as the app sends it (its token). */
        String auth() {
            String a = header("Authorization");
            return a == null || a.trim().isEmpty() || "null".equals(a.trim()) ? null : a.trim();
        }

        String text() {
            return decode(body);
        }

        /** UTF-8, or UTF-16 when the body starts with a byte-order mark (the AI insight call). */
        static String decode(byte[] body) {
            if (body.length >= 2 && ((body[0] & 0xff) == 0xfe && (body[1] & 0xff) == 0xff
                    || (body[0] & 0xff) == 0xff && (body[1] & 0xff) == 0xfe)) {
                return new String(body, StandardCharsets.UTF_16);
            }
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            return JsonParser.parseString(text());
        }

        String q(String key) {
            return query.get(key);
        }
    }

    /** An answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(String text) {
            return text(200, text);
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            String s = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Reply(status, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        static Reply empty(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** Wraps a handler so it answers 401 without an Authorization header. */
    static Handler authed(Handler handler) {
        return (req, m) -> req.auth() == null ? Reply.text(401, "missing Authorization") : handler.handle(req, m);
    }

    /** Wraps a handler so it answers 400 when the body is not JSON of the given shape. */
    static Handler jsonBody(Function<JsonElement, Boolean> shape, Handler handler) {
        return (req, m) -> {
            JsonElement body;
            try {
                body = req.json();
            } catch (Exception e) {
                return Reply.text(400, "body is not JSON: " + e.getMessage());
            }
            if (body == null || !shape.apply(body)) return Reply.text(400, "unexpected JSON body");
            return handler.handle(req, m);
        };
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("replacement server at " + server.baseUrl() + ", NTP on udp " + server.host() + ":" + server.ntpPort());
        System.out.println("point the app at it with -Dserver.api=" + server.baseUrl() + " -Dserver.hub=" + server.host()
                + " -Dserver.cdn=" + server.baseUrl() + " -Dserver.cdn.chat=" + server.baseUrl()
                + " -Dserver.cdn.coverage=" + server.baseUrl() + " -Dserver.speed=" + server.baseUrl()
                + " -Dserver.ip=" + server.baseUrl() + "/ip -Dserver.ntp=" + server.host()
                + " -Dserver.ntp.port=" + server.ntpPort() + " -Dserver.ping=" + server.host());
        Thread.currentThread().join();
    }
}
