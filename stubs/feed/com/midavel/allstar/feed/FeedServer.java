/*
 * Stand-in for the feed API server, which can't be had here. It serves the sample data in
 * stubs/feed/data over Java's built-in HTTP server:
 *   api/v1/{topstory,news,event,location,photo}/  lists as meta plus objects, from data/NAME.json,
 *       filtered by ?weekday=N (a time slot on that java.util.Calendar weekday, in Houston time)
 *       and ?type=T; api/v1/NAME/{id}/ gives one object, 404 when absent;
 *   redirect/PATH/  a 302 to feed/PATH, the android-legacy video feeds to their plain twins;
 *   feed/PATH  the file data/feed/PATH with .json, .xml or .html added, or as named (images).
 * "{base}" in the data becomes this server's own base URL.
 */
package com.midavel.allstar.feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

public class FeedServer {
    private static final ZoneId HOUSTON = ZoneId.of("America/Chicago");
    private static FeedServer sShared;

    private final File mDataDir;
    private int mPort;
    private HttpServer mServer;

    public FeedServer(File dataDir, int port) {
        mDataDir = dataDir;
        mPort = port;
    }

    /**
     * The one server of this JVM, on a free port of this machine, with the app's allstar.baseUrl
     * setting pointed at it.
     */
    public static synchronized FeedServer shared() throws IOException {
        if (sShared == null) {
            sShared = new FeedServer(new File("stubs/feed/data"), 0);
            sShared.start();
            System.setProperty("allstar.baseUrl", sShared.baseUrl());
        }
        return sShared;
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mPort = mServer.getAddress().getPort();
    }

    public synchronized void stop() {
        mServer.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mPort + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] parts = path.replaceAll("^/|/$", "").split("/");
        try {
            if (path.startsWith("/api/v1/")) {
                JsonArray all = JsonParser.parseString(read(new File(mDataDir, parts[2] + ".json"))).getAsJsonArray();
                if (parts.length > 3) {
                    JsonObject found = null;
                    for (JsonElement e : all) {
                        if (parts[3].equals(e.getAsJsonObject().get("id").getAsString())) {
                            found = e.getAsJsonObject();
                        }
                    }
                    if (found == null) {
                        send(exchange, 404, "text/plain", "Not found");
                    } else {
                        send(exchange, 200, "application/json", found.toString());
                    }
                } else {
                    send(exchange, 200, "application/json", list(all, query).toString());
                }
            } else if (path.startsWith("/redirect/")) {
                exchange.getResponseHeaders().add("Location", baseUrl() + "feed/" + path.substring("/redirect/".length()).replace("androidlegacy", ""));
                send(exchange, 302, "text/plain", "");
            } else if (path.startsWith("/feed/")) {
                String name = path.substring("/feed/".length()).replaceAll("/$", "");
                for (String ext : new String[] { ".json", ".xml", ".html", "" }) {
                    File file = new File(new File(mDataDir, "feed"), name + ext);
                    if (file.isFile() && ext.isEmpty()) {
                        sendBytes(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                        return;
                    } else if (file.isFile()) {
                        send(exchange, 200, ext.equals(".json") ? "application/json" : ext.equals(".xml") ? "text/xml" : "text/html", read(file));
                        return;
                    }
                }
                send(exchange, 404, "text/plain", "Not found");
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static JsonObject list(JsonArray all, Map<String, String> query) {
        JsonArray objects = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (query.containsKey("type") && !query.get("type").equals(o.get("type").getAsString())) {
                continue;
            }
            if (query.containsKey("weekday") && !onWeekday(o, Integer.parseInt(query.get("weekday")))) {
                continue;
            }
            objects.add(o);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", 20);
        meta.addProperty("offset", 0);
        meta.addProperty("total_count", objects.size());
        JsonObject response = new JsonObject();
        response.add("meta", meta);
        response.add("objects", objects);
        return response;
    }

    // java.util.Calendar numbers Sunday 1 to Saturday 7; java.time numbers Monday 1 to Sunday 7.
    private static boolean onWeekday(JsonObject event, int calendarDay) {
        for (JsonElement slot : event.getAsJsonArray("time_slots")) {
            long start = slot.getAsJsonObject().get("start").getAsLong();
            if (Instant.ofEpochSecond(start).atZone(HOUSTON).getDayOfWeek().getValue() % 7 + 1 == calendarDay) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
