/*
 * Stand-in for the maker's Wi-Fi key-sharing server, which cannot be had: a small HTTP server that
 * stores uploaded records by BSSID and answers queries with the stored ones.
 * POST /upload: lines of "bssid<TAB>ssid<TAB>password"; POST /query: lines of bssids, answered with
 * lines of "bssid<TAB>password" for the ones it has. Fields are URL-encoded.
 * Start: java -cp target/classes com.leo.keyserver.KeyServer PORT
 */
package com.leo.keyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyServer {
    private final HttpServer mServer;
    /**
     * URL-encoded password by URL-encoded BSSID.
     */
    private final Map<String, String> mPasswords = new ConcurrentHashMap<>();

    public KeyServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/upload", exchange -> {
            for (String line : body(exchange)) {
                String[] fields = line.split("\t", -1);
                if (fields.length == 3 && !fields[0].isEmpty()) {
                    mPasswords.put(fields[0], fields[2]);
                }
            }
            answer(exchange, "");
        });
        mServer.createContext("/query", exchange -> {
            StringBuilder out = new StringBuilder();
            for (String bssid : body(exchange)) {
                String password = mPasswords.get(bssid);
                if (password != null) {
                    out.append(bssid).append('\t').append(password).append('\n');
                }
            }
            answer(exchange, out.toString());
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String[] body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        KeyServer server = new KeyServer(Integer.parseInt(args[0]));
        System.out.println("key server on 127.0.0.1:" + server.getPort());
    }
}
