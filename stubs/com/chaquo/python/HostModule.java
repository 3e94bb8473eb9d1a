/*
 * Stand-in for the Python module solmeren.shell.android.host, the app's embedded backend, which is
 * not rebuilt here. start(deviceInfoJson) starts a real HTTP server on 127.0.0.1 at a free port
 * that serves a plain page to callers holding the token, and answers with the JSON the app reads:
 * ok, port, url and token. trim drops what the server keeps in memory.
 * sign_in(resultJson) keeps the cookie of the in-app sign-in and answers signed_in.
 * The owner hold and device messages are kept here as the server is handed them (POST /owner-hold,
 * POST /device, with the token); owner_hold answers the hold, and watch_owner_hold(watch) and
 * watch_devices(watch) block as the backend's watch loops do, calling watch.changed(hold) and
 * watch.message(text) with what arrives.
 */
package com.chaquo.python;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class HostModule implements PyObject.Module {
    static final HostModule INSTANCE = new HostModule();

    private HttpServer server;
    private String token;
    private JSONObject deviceInfo;
    /** Pages already rendered, by path; trim empties it. */
    final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    @Override
    public synchronized Object call(String name, Object[] args) {
        try {
            switch (name) {
                case "start":
                    return start(new JSONObject((String) args[0]));
                case "trim":
                    cache.clear();
                    return null;
                case "sign_in":
                    return signIn(new JSONObject((String) args[0]));
                case "owner_hold":
                    return ownerHold;
                case "watch_owner_hold":
                case "watch_devices":
                    watch(name, args[0]);
                    return null;
                default:
                    throw new PyException("AttributeError: module has no attribute '" + name + "'");
            }
        } catch (IOException | JSONException e) {
            throw new PyException(e.toString());
        }
    }

    /** The YouTube Music cookie from the in-app sign-in; kept in memory only. */
    private String accountCookie;

    /** sign_in(resultJson): takes {"cookie": ...} and answers {"signed_in": bool, "error": text}. */
    private String signIn(JSONObject result) throws JSONException {
        String cookie = result.optString("cookie");
        if (cookie.isEmpty()) {
            return new JSONObject().put("signed_in", false).put("error", "no cookie").toString();
        }
        accountCookie = cookie;
        return new JSONObject().put("signed_in", true).put("error", "").toString();
    }

    /** The hold last posted to the server, and device messages not yet handed to a watcher. */
    private String ownerHold;
    private final java.util.ArrayDeque<String> deviceMessages = new java.util.ArrayDeque<>();

    /** Hands what arrives to the watcher until the thread ends; wait() frees the module meanwhile. */
    private void watch(String name, Object watcher) {
        String delivered = null;
        try {
            for (;;) {
                if (name.equals("watch_devices")) {
                    while (!deviceMessages.isEmpty()) {
                        watcher.getClass().getMethod("message", String.class).invoke(watcher, deviceMessages.poll());
                    }
                } else if (ownerHold != null && !ownerHold.equals(delivered)) {
                    delivered = ownerHold;
                    watcher.getClass().getMethod("changed", String.class).invoke(watcher, delivered);
                }
                wait();
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new PyException(e.toString());
        }
    }

    private void post(HttpExchange exchange) throws IOException {
        if (!authorized(exchange) || !exchange.getRequestMethod().equals("POST")) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            if (exchange.getHttpContext().getPath().equals("/device")) {
                deviceMessages.add(body);
            } else {
                ownerHold = body;
            }
            notifyAll();
        }
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private String start(JSONObject info) throws IOException, JSONException {
        if (server == null) {
            deviceInfo = info;
            token = UUID.randomUUID().toString().replace("-", "");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::page);
            server.createContext("/owner-hold", this::post);
            server.createContext("/device", this::post);
            server.start();
        }
        int port = server.getAddress().getPort();
        return new JSONObject().put("ok", true).put("port", port)
                .put("url", "http://127.0.0.1:" + port + "/?token=" + token).put("token", token).toString();
    }

    private boolean authorized(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return token.equals(exchange.getRequestHeaders().getFirst("X-Solmeren-Key"))
                || (query != null && query.contains("token=" + token));
    }

    private void page(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = cache.computeIfAbsent("/", path -> ("<!doctype html><html><head><title>Solmeren</title></head>"
                + "<body><h1>Solmeren</h1><p>Backend on " + deviceInfo.optString("locale") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "text/html; charset=utf-8", body);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
