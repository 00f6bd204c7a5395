/*
 * Stand-in for the Galdelia tracking server, the attribution SDK's backend (by default
 * https://track.galdelia.com; the SDK's base-host setting, SDKConfigKeys.GaldeliaConfigKeyBaseHost,
 * points it here). It listens on 127.0.0.1 on a free port, accepts the POSTs HttpConnection sends
 * (form parameters, Authorization header) to /v0/event, /v0/purchase, /v0/conversion-values,
 * /v0/ad_impression, /v0/ad_impressions and /v0/ad_impressions/<network>, and /v0/user (GET too),
 * records each request, and answers 200 {} (/v0/user: the attribution JSON it was given, by
 * default an organic install), or the status it was told to answer.
 */
package com.galdelia.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class TrackingServer implements Closeable {

    /** One request as it arrived: method, path, decoded parameters and headers. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String header(String name) {
            return headers.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final Pattern PATHS = Pattern.compile(
            "/v0/(event|purchase|conversion-values|ad_impression|ad_impressions(/[A-Za-z0-9_-]+)?|user)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private volatile String userResponse = "{\"ad_network\":\"organic\"}";

    public TrackingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The base host to give the SDK, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Status answered from now on to every request (200 by default). */
    public void setStatus(int status) {
        this.status = status;
    }

    /** JSON object answered to /v0/user. */
    public void setUserResponse(String json) {
        this.userResponse = json;
    }

    /** Every request received so far, in order of arrival. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests received so far on one path. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            boolean known = PATHS.matcher(path).matches()
                    && ("POST".equals(method) || ("GET".equals(method) && path.equals("/v0/user")));
            if (!known) {
                respond(exchange, 404, "{}");
                return;
            }

            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), String.join(",", header.getValue()));
            }
            requests.add(new Request(method, path, Collections.unmodifiableMap(params), Collections.unmodifiableMap(headers)));

            int answer = status;
            boolean ok = answer >= 200 && answer < 300;
            respond(exchange, answer, ok && path.equals("/v0/user") ? userResponse : "{}");
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
