/*
 * Service stand-in: a small HTTP server in place of the taxi service, which can't be had here.
 * It serves any file under its folder (the query string ignored), answers 404 otherwise, prints
 * each request it gets, and prints the fields of the error reports that the app POSTs to it.
 *
 *     java stubs/service/ServiceStandIn.java <port> [folder, default stubs/service/www]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * main binds one context at "/", so every request reaches answer. Any POST, whatever its path, is
 * read as a form-encoded report and gets an empty 200. Other methods get the file resolved under
 * the folder, and a path that normalizes outside it gets 404.
 */
public class ServiceStandIn {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/service/www").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        System.out.println("[service] serving " + root + " on http://localhost:" + port);
    }

    private static void answer(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("[service] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent"));
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[service] error report:");
            for (String field : form.split("&")) {
                String[] pair = field.split("=", 2);
                System.out.println("[service]   " + URLDecoder.decode(pair[0], StandardCharsets.UTF_8) + " = "
                        + (pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : ""));
            }
            send(exchange, 200, new byte[0], "text/plain");
            return;
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file), path.endsWith(".json") ? "application/json"
                : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
