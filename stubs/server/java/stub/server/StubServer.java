/*
 * Stand-in for the app's API server (https://www.api-host.example/api/_cm_/...) and for its S3 store
 * (bucket wellelio-media), which can't be had here. One small in-memory HTTPS server on
 * 127.0.0.1:443 answers both, told apart by the Host header; the app's JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts and trusts it through the trust store made by stubs/tls.sh.
 * The key comes from -Dstub.keystore (PKCS12, password changeit).
 */
package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Set once the server runs in this JVM (the class may be loaded by several class loaders). */
    private static final String STARTED_PROPERTY = "stub.server.started";
    private static final String API_HOST = "www.api-host.example";
    private static final String API_PREFIX = "/api/_cm_";
    private static final String BUCKET = "wellelio-media";
    /** The chat server's domain and host (stubs/hosts points it at this machine). */
    private static final String XMPP_DOMAIN = "chat.wellelio.example";
    /** Sent on every answer; the app refetches the settings when it changes. */
    private static final String SETTINGS_VERSION = "1";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** The legal pages the app opens in its browser (app_*_url_path in strings.xml), titled as the app's label. */
    private static final Map<String, String> PAGES = Map.of("/privacy_policy.html", "Privacy Policy",
            "/service_agreement.html", "Terms of Service");
    private static final String APP_LABEL = "Wellelio";

    /** The API of the server this JVM started. */
    private static Api started;

    private final Gson gson = new Gson();
    private final Api api = new Api(systemSettings());
    private final S3 s3 = new S3(BUCKET);

    public static synchronized void start() {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            StubServer stub = new StubServer();
            started = stub.api;
            ChatServer.start(stub.api, XMPP_DOMAIN);
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so that the server's own thread is a daemon too: it
            // never keeps a test or start JVM alive.
            AtomicReference<RuntimeException> failure = new AtomicReference<>();
            Thread starter = new Thread(() -> {
                try {
                    server.start();
                } catch (RuntimeException e) {
                    failure.set(e);
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure.get() != null) {
                throw failure.get();
            }
            System.setProperty(STARTED_PROPERTY, "true");
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server did not start: " + e, e);
        }
    }

    /** Makes a member gold on the server, as a paid subscription would; for a test's or a run's own call. */
    public static void setGold(long memberId, boolean gold) {
        started.setGold(memberId, gold);
    }

    /** The feedback posts the server got (profileId, content, images, time), oldest first; for a test's own look. */
    public static List<Map<String, Object>> feedback() {
        return started.feedback();
    }

    /** The reports the server got (reporterId, reportedId, reason, time), oldest first; for a test's own look. */
    public static List<Map<String, Object>> reports() {
        return started.reports();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in API server and S3 store on https://127.0.0.1:443, chat server on 127.0.0.1:5222");
        Thread.currentThread().join();
    }

    /** The SystemSettingsBean the app gets: XMPP on this machine, the stand-in bucket. */
    private static Map<String, Object> systemSettings() {
        Map<String, Object> imageServer = new LinkedHashMap<>();
        imageServer.put("bucket", BUCKET);
        imageServer.put("region", "us-east-1");
        imageServer.put("accessKey", "STANDINACCESSKEY");
        imageServer.put("secretKey", "stand-in-secret-key");
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("versionCode", 82);
        settings.put("imageServer", imageServer);
        settings.put("fixedKeywords", "");
        settings.put("isAndroidSignWithGold", 0);
        settings.put("isIosSignWithGold", 0);
        settings.put("xmppServiceDomain", XMPP_DOMAIN);
        settings.put("pushSettings", 1);
        // bit 1: the safe rate prompt, bit 2: the rate-for-free prompts
        settings.put("showRate", 3);
        return settings;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().set("System-Settings-Version", SETTINGS_VERSION);
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            if (API_HOST.equals(host)) {
                handleApi(exchange);
            } else if (S3.isS3Host(host)) {
                s3.handle(exchange, host);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (PAGES.containsKey(path)) {
            byte[] html = ("<!DOCTYPE html><html><head><title>" + APP_LABEL + "</title></head><body><h1>" + PAGES.get(path)
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            return;
        }
        Map<String, Object> resp = null;
        if (path.startsWith(API_PREFIX + "/")) {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
            resp = api.call(path.substring(API_PREFIX.length()), new Api.Req(params, headers));
        }
        if (resp == null) {
            resp = Api.resp(404, "No such endpoint: " + path);
        }
        byte[] json = gson.toJson(resp).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(resp.get("code").equals(404) ? 404 : 200, json.length);
        exchange.getResponseBody().write(json);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(name, value);
        }
    }

    /** Approves a member's photo verification on the server, as a moderator would; for a test's or a run's own call. */
    public static void setVerified(long memberId, boolean verified) {
        started.setVerified(memberId, verified);
    }
}
