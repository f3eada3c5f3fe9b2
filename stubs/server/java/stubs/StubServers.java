package stubs;

/*
 * Stand-in for the outside servers OnePlay talks to (test/run support, not part of the app):
 *  - the IPTV provider's HTTP API and stream server (Provider, Guide): HTTPS on 8443 for every host name in
 *    stubs/hosts (self-signed certificate from stubs/certs/server.p12) and the same handlers as plain HTTP on 8081;
 *  - the update / app-access (licence) server the code names http://service.example:8080 (UpdateServer), which
 *    always refuses access;
 *  - the P2P tracker named by the provider's tracker discovery (Tracker): a WebSocket relay on ws://127.0.0.1:trackerPort.
 * Run alone:   java -cp gson-2.11.0.jar:<classes> stubs.StubServers [httpsPort httpPort updatePort trackerPort]
 * In a test:   try (StubServers s = StubServers.start(0, 0, 0, 8090)) { ... s.httpsPort() ... }
 * The data file is stubs/server/data/provider.json (or -Dstubs.data=...), the key store stubs/certs/server.p12
 * (or -Dstubs.keystore=...); both are found by walking up from the working directory.
 * The app reaches the names through -Djdk.net.hosts.file=stubs/hosts and trusts the certificate through
 * -Djavax.net.ssl.trustStore=stubs/certs/truststore.p12 -Djavax.net.ssl.trustStorePassword=stubpass.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers implements AutoCloseable {
    /** Test certificate only. */
    public static final String KEYSTORE_PASSWORD = "stubpass";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private final HttpsServer https;
    private final HttpServer http;
    private final HttpServer update;
    private final Tracker tracker;
    private final ExecutorService pool;
    public final Provider provider;

    private StubServers(int httpsPort, int httpPort, int updatePort, int trackerPort) throws Exception {
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        provider = new Provider(Provider.load(find(System.getProperty("stubs.data", "stubs/server/data/provider.json"))));
        InetSocketAddress lo = new InetSocketAddress("127.0.0.1", 0);
        https = HttpsServer.create(new InetSocketAddress(lo.getAddress(), httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http = HttpServer.create(new InetSocketAddress(lo.getAddress(), httpPort), 0);
        update = HttpServer.create(new InetSocketAddress(lo.getAddress(), updatePort), 0);
        for (HttpServer s : new HttpServer[] {https, http}) s.createContext("/", guard(provider));
        update.createContext("/", guard(new UpdateServer(provider.data.update())));
        for (HttpServer s : new HttpServer[] {https, http, update}) { s.setExecutor(pool); s.start(); }
        tracker = new Tracker(trackerPort, pool);
        provider.ports(https.getAddress().getPort(), http.getAddress().getPort(), tracker.port());
    }

    public static StubServers start() throws Exception { return start(8443, 8081, 8080, 8090); }

    /** Ports may be 0 (ephemeral); tracker discovery names the tracker's port. */
    public static StubServers start(int httpsPort, int httpPort, int updatePort, int trackerPort) throws Exception {
        return new StubServers(httpsPort, httpPort, updatePort, trackerPort);
    }

    public int httpsPort() { return https.getAddress().getPort(); }
    public int httpPort() { return http.getAddress().getPort(); }
    public int updatePort() { return update.getAddress().getPort(); }
    public int trackerPort() { return tracker.port(); }

    @Override
    public void close() {
        https.stop(0);
        http.stop(0);
        update.stop(0);
        tracker.close();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int[] p = {8443, 8081, 8080, 8090};
        for (int i = 0; i < Math.min(args.length, 4); i++) p[i] = Integer.parseInt(args[i]);
        StubServers s = start(p[0], p[1], p[2], p[3]);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("provider https://127.0.0.1:" + s.httpsPort() + "  http://127.0.0.1:" + s.httpPort()
                + "  update http://127.0.0.1:" + s.updatePort() + "  tracker ws://127.0.0.1:" + s.trackerPort());
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(find(System.getProperty("stubs.keystore", "stubs/certs/server.p12")))) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** An absolute path as given, else the first match of rel in the working directory or one of its parents. */
    static Path find(String rel) throws IOException {
        Path p = Path.of(rel);
        if (p.isAbsolute()) return p;
        for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent())
            if (Files.exists(dir.resolve(rel))) return dir.resolve(rel);
        throw new IOException("not found from working directory: " + rel);
    }

    // ---- small HTTP helpers shared by the handlers ----

    interface Handler { void handle(HttpExchange ex) throws Exception; }

    static HttpHandler guard(Handler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                try { error(ex, 500, "Internal error: " + e); } catch (IOException ignored) { }
            } finally {
                ex.close();
            }
        };
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** Query or form string to a map; the first value of a name wins, blank values count as absent. */
    static Map<String, String> params(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!v.isBlank()) q.putIfAbsent(k, v.trim());
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod()) || body.length == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }

    static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange ex, int code, String message) throws IOException {
        json(ex, code, m("message", message, "errors", m("message", message, "status_code", code)));
    }

    /** Scheme and authority the client used, so generated links follow the name and port it called. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + host;
    }
}
