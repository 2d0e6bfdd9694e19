/*
 * A stand-in for the app's backend API, which can't be had here: it serves the server list, one
 * server's profile and the speed-test download on localhost, from the data file beside it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BackendServer {
    /** The data file, relative to the project root. */
    static final String DATA = "stubs/backend/servers.json";
    static final int SPEED_TEST_BYTES = 1048576;

    /** Starts the server on localhost:port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/servers", BackendServer::servers);
        server.createContext("/speedtest", BackendServer::speedTest);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("backend listening on http://localhost:" + port + "/");
    }

    /** /servers lists all entries without config; /servers/{id} gives one entry with it, or 404. */
    private static void servers(HttpExchange exchange) throws IOException {
        JsonArray entries;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA))) {
            entries = new Gson().fromJson(reader, JsonArray.class);
        }
        String rest = exchange.getRequestURI().getPath().substring("/servers".length());
        JsonObject data = new JsonObject();
        if (rest.isEmpty() || rest.equals("/")) {
            for (JsonElement entry : entries) {
                entry.getAsJsonObject().remove("config");
            }
            data.add("profiles", entries);
        } else {
            for (JsonElement entry : entries) {
                if (("/" + entry.getAsJsonObject().get("id").getAsString()).equals(rest)) {
                    data.add("profile", entry);
                }
            }
            if (data.size() == 0) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", data);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Streams SPEED_TEST_BYTES zero bytes. */
    private static void speedTest(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, SPEED_TEST_BYTES);
        byte[] chunk = new byte[8192];
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < SPEED_TEST_BYTES; sent += chunk.length) {
                out.write(chunk);
            }
        }
    }
}
