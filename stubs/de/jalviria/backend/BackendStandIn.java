/*
 * Stand-in for the app's backend server (which cannot be had here): a small HTTP server on a loopback
 * port that serves the two endpoints the app posts to, /api/newSupportTicket and
 * /api/subscribeToNewsletter, stores what they receive and lists it again by GET on the same path.
 * Start it on its own with: java -cp <classes and gson> de.jalviria.backend.BackendStandIn [port]
 */
package de.jalviria.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BackendStandIn {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer server;
    private final List<JsonObject> tickets = new ArrayList<>();
    private final List<JsonObject> subscribers = new ArrayList<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given loopback port; 0 takes a free one. */
    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.apiUrl() + " (run the app with -Dkyo.api.url=" + backend.apiUrl() + ")");
    }

    /** The base URL the app's kyo.api.url setting takes. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public synchronized List<JsonObject> tickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized List<JsonObject> subscribers() {
        return new ArrayList<>(subscribers);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<JsonObject> store = "/api/newSupportTicket".equals(path) ? tickets
                : "/api/subscribeToNewsletter".equals(path) ? subscribers : null;
        if (store == null) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            synchronized (this) {
                answer(exchange, 200, new Gson().toJson(store));
            }
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                post(exchange, store, body);
            }
        }
    }

    private void post(HttpExchange exchange, List<JsonObject> store, String body) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"error\":\"not JSON\"}");
            return;
        }
        JsonElement data = request.get("data");
        JsonElement token = request.get("token");
        if (data == null || !data.isJsonObject()) {
            answer(exchange, 400, "{\"error\":\"no data\"}");
            return;
        }
        if (token == null || token.isJsonNull() || token.getAsString().isEmpty()) {
            answer(exchange, 401, "{\"error\":\"no token\"}");
            return;
        }
        JsonObject record = data.getAsJsonObject().deepCopy();
        String email = text(record, "email");
        if (!EMAIL.matcher(email).matches()) {
            answer(exchange, 400, "{\"error\":\"invalid email\"}");
            return;
        }
        if (store == tickets && text(record, "message").trim().isEmpty()) {
            answer(exchange, 400, "{\"error\":\"no message\"}");
            return;
        }
        if (store == subscribers) {
            for (JsonObject subscriber : subscribers) {
                if (email.equals(text(subscriber, "email"))) {
                    answer(exchange, 200, "{\"id\":" + subscriber.get("id") + "}");
                    return;
                }
            }
        }
        record.addProperty("id", store.size() + 1);
        store.add(record);
        answer(exchange, 201, "{\"id\":" + record.get("id") + "}");
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
