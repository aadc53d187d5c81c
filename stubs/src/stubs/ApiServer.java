package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's data server, which can't be had here. A small JSON-RPC 2.0 server on
 * localhost, at the port that the sync library's "domain" string names: checkVersion answers the
 * data file's version; getCategories, getBanners and getGames answer that file's rows of the same
 * name whose lang is the request's params.lang; any other method answers an error. It also serves
 * the images that the data names (/images/file) and, standing in for the games' own server, a
 * plain page naming each game (/game/slug, GameActivity's game_url). The data file is read again
 * for every request, so a changed version makes the app download again.
 * Start by hand: mvn -q test-compile exec:java -Dexec.mainClass=stubs.ApiServer -Dexec.classpathScope=test
 */
public class ApiServer {

    public static final int PORT = 8765;

    private final HttpServer server;
    private final File data;

    public ApiServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::api);
        server.createContext("/images/", this::image);
        server.createContext("/game/", this::game);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(new File(args.length > 0 ? args[0] : "stubs/data/data.json"));
        System.out.println("ApiServer on http://localhost:" + PORT + "/");
    }

    private JsonObject read() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String method = request.get("method").getAsString();
        JsonElement lang = request.getAsJsonObject("params").get("lang");
        JsonObject all = read();
        // Answers hold only result.data or error.message; JSON-RPC 2.0 requires every response to
        // carry jsonrpc and id members, and every error a code, none of which this stub sends.
        JsonObject answer = new JsonObject();
        JsonObject result = new JsonObject();
        if (method.equals("checkVersion")) {
            JsonObject version = new JsonObject();
            version.add("version", all.get("version"));
            result.add("data", version);
            answer.add("result", result);
        } else if (all.has(method) && all.get(method).isJsonArray()) {
            JsonArray rows = new JsonArray();
            for (JsonElement row : all.getAsJsonArray(method)) {
                if (row.getAsJsonObject().get("lang").equals(lang)) {
                    rows.add(row);
                }
            }
            result.add("data", rows);
            answer.add("result", result);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Unknown method " + method);
            answer.add("error", error);
        }
        send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(data.getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void game(HttpExchange exchange) throws IOException {
        String slug = new File(exchange.getRequestURI().getPath()).getName();
        for (JsonElement row : read().getAsJsonArray("getGames")) {
            JsonObject game = row.getAsJsonObject();
            if (game.get("url").getAsString().equals(slug)) {
                String page = "<html><body><h1>" + game.get("title").getAsString() + "</h1></body></html>";
                send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
