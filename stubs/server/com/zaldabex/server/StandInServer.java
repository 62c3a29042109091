package com.zaldabex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which cannot be had here: an HTTP server on a loopback port,
 * routed by path (the host is ignored), that keeps patients, sessions, OTPs, appointments and the
 * patients' lists in memory (Store) and answers in the shapes the app's screens parse. What only
 * the clinic's side creates comes from data.json beside this file.
 */
public class StandInServer {

    /** A JSON endpoint: takes the request, answers the reply envelope. */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** An endpoint that writes its own bytes (feeds, files). */
    public interface RawEndpoint {
        void handle(Request request, HttpExchange exchange) throws Exception;
    }

    /** What a handler needs of a request. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] bytes;
        public final String contentType;

        Request(String method, String path, String query, byte[] bytes, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.bytes = bytes;
            this.contentType = contentType;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as JSON; an empty body is an empty object. */
        public JSONObject json() throws JSONException {
            String text = text().trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    public final Store store;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new HashMap<>();
    private final Map<String, RawEndpoint> prefixEndpoints = new HashMap<>();

    public StandInServer(String dataFile) throws IOException {
        store = new Store(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        ConfigApi.register(this);
        NotesApi.register(this);
        PharmacyApi.register(this);
        FeedApi.register(this);
        ReportsApi.register(this);
        AppointmentsApi.register(this);
        CallsApi.register(this);
        LoginApi.register(this);
        SignUpApi.register(this);
        SettingsApi.register(this);
        HealthRecordsApi.register(this);
        ServicesApi.register(this);
        HomeApi.register(this);
        BookingApi.register(this);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to point the app at, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void routeRaw(String path, RawEndpoint endpoint) {
        rawEndpoints.put(path, endpoint);
    }

    /** A raw endpoint for every path that starts with the prefix (files under a folder). */
    public void routePrefix(String prefix, RawEndpoint endpoint) {
        prefixEndpoints.put(prefix, endpoint);
    }

    /** The reply envelope of every JSON endpoint. */
    public static JSONObject reply(int success, String message, Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", success);
        json.put("message", message);
        json.put("data", data == null ? "" : data);
        return json;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
        try {
            synchronized (store) {
                RawEndpoint raw = rawEndpoints.get(path);
                for (Map.Entry<String, RawEndpoint> prefixed : prefixEndpoints.entrySet()) {
                    if (raw == null && path.startsWith(prefixed.getKey())) raw = prefixed.getValue();
                }
                if (raw != null) {
                    raw.handle(request, exchange);
                    return;
                }
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) {
                    send(exchange, 404, "text/plain", ("No endpoint " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                store.log(path, request.text());
                send(exchange, 200, "application/json", endpoint.handle(request).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
