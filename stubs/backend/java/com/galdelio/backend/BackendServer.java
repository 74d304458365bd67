// Stands in for the app's REST back end, which can't be had: a small HTTP server on 127.0.0.1
// answering the paths the app's Retrofit interfaces call, from state seeded by data.json.
package com.galdelio.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start: java com.galdelio.backend.BackendServer PORT DATA_FILE (port 0 picks a free one).
 * Tests: new BackendServer(), start(0, file or stream) returns the port, stop() ends it;
 * lastSmsCode(phone) and state() read what the server holds.
 */
public class BackendServer {

    /** One path's work: the reply for a call, or an ApiError. */
    public interface Handler {
        JsonObject handle(Call call) throws ApiError;
    }

    /** A path answered with raw bytes (file upload and download) instead of JSON. */
    public interface RawHandler {
        void handle(HttpExchange ex) throws IOException;
    }

    private record Route(boolean auth, Handler handler) {}

    private final Map<String, Map<String, Route>> routes = new HashMap<>();  // path -> method -> route
    private final Map<String, RawHandler> rawRoutes = new HashMap<>();  // "METHOD path" -> handler
    private HttpServer server;
    private ExecutorService executor;
    private State state;

    public BackendServer() {
        new AppApi().register(this);
        new AccountApi().register(this);
        new MessageApi().register(this);
        new RankingApi().register(this);
        new MapApi().register(this);
        new KpiReportApi().register(this);
        new StoreSearchApi().register(this);
        new TaskApi().register(this);
        new SmartQuestionApi().register(this);
        new UAApi().register(this);
        new OrderApi().register(this);
        new UploadApi().register(this);
        new QrCodeApi().register(this);
    }

    /** Adds a path (no leading slash). auth: the call must carry a valid access_token. */
    public void route(String method, String path, boolean auth, Handler handler) {
        routes.computeIfAbsent(path, p -> new HashMap<>()).put(method, new Route(auth, handler));
    }

    /** Adds a raw path: "" is the root only, a path ending in "/" takes everything under it. */
    public void rawRoute(String method, String path, RawHandler handler) {
        rawRoutes.put(method + " " + path, handler);
    }

    public int start(int port, File dataFile) throws IOException {
        try (InputStream in = Files.newInputStream(dataFile.toPath())) {
            return start(port, in);
        }
    }

    public int start(int port, InputStream data) throws IOException {
        state = new State(new InputStreamReader(data, StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last SMS code sent to a phone number, or null. */
    public String lastSmsCode(String phone) {
        synchronized (this) {
            return state.lastSmsCode(phone);
        }
    }

    /** The live state; hold the server's lock (synchronized on it) while reading or changing it. */
    public State state() {
        return state;
    }

    private void serve(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getPath().replaceAll("^/+", "");
        int slash = rawPath.indexOf('/');
        RawHandler raw = rawRoutes.get(ex.getRequestMethod() + " " + (slash < 0 ? rawPath : rawPath.substring(0, slash + 1)));
        if (raw != null) {
            raw.handle(ex);
            return;
        }
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, Route> byMethod = routes.get(path);
            Route route = byMethod == null ? null : byMethod.get(ex.getRequestMethod());
            if (route == null) {
                status = byMethod == null ? 404 : 405;
                reply = new ApiError(status == 404 ? "not_found" : "method_not_allowed",
                        ex.getRequestMethod() + " /" + path, "").toJson();
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Call call = new Call(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
                reply = handle(route, call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new ApiError("internal_system_error", String.valueOf(e), "系统错误").toJson();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject handle(Route route, Call call) {
        synchronized (this) {
            try {
                if (route.auth()) {
                    String token = call.str("access_token");
                    if (token == null || token.isEmpty()) throw ApiError.undefinedToken();
                    call.user = state.userByToken(token);
                    if (call.user == null) throw ApiError.invalidToken();
                }
                call.state = state;
                return route.handler().handle(call);
            } catch (ApiError e) {
                return e.toJson();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: BackendServer PORT DATA_FILE");
            System.exit(2);
        }
        int port = new BackendServer().start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("[backend] listening on http://127.0.0.1:" + port + "/");
    }
}
