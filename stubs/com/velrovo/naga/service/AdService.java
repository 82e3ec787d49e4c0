// Stand-in for the ad service (the maker's server, not here): it serves the response files of
// stubs/ad-service and verifies rewards, on 127.0.0.1.
package com.velrovo.naga.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdService {
    private final HttpServer server;
    private final Set<String> served = new HashSet<>();
    private final Set<String> rewarded = new HashSet<>();

    public AdService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reward/verify", this::verify);
        server.start();
    }

    /**
     * The response body of an ad request, from stubs/ad-service; the request id is remembered.
     */
    public synchronized String respond(String file, String requestId) throws IOException {
        served.add(requestId);
        return new String(Files.readAllBytes(Paths.get("stubs/ad-service", file)), StandardCharsets.UTF_8);
    }

    public String verifyUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reward/verify";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A reward holds for a request this service answered, once, and only for a positive amount.
     */
    private void verify(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String requestId = query.get("req_id");
        boolean verified;
        synchronized (this) {
            verified = served.contains(requestId) && parseInt(query.get("reward_amount")) > 0
                    && rewarded.add(requestId);
        }
        byte[] body = ("{\"verify\":" + verified + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
