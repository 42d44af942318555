/*
 * Runs a JDK HttpServer on a free loopback port, with one root context that handles every path.
 * Each request is first recorded, may then block on a latch set for its path, and is answered from
 * bodies with 200 or else with 404. A Set-Cookie header is added when a cookie is set for the
 * path. Tests fill bodies, cookies and holds before the app calls, then read requests through
 * last() and count(). A cached thread pool lets one held request block without stalling the
 * others.
 */
package ru.mellelia.android.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on this machine that answers the app's requests from a path-to-body map. */
final class LocalService implements AutoCloseable {

    /** One request as the service saw it. */
    static final class Request {
        final String method;
        /**
         * last() and count() compare only the path. The query is kept raw and still
         * percent-encoded.
         */
        final String path;
        final String query;
        final Map<String, List<String>> headers;
        final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            this.body = body;
        }

        String header(String name) {
            List<String> values = headers.get(name);
            // Only the first value of a repeated header is returned, and null if the header is
            // absent.
            return values == null ? null : values.get(0);
        }
    }

    final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    final Map<String, String> cookies = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so a test can iterate over it while handler threads are still
     * appending.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    /** A path whose answer waits until the test counts its latch down. */
    final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    private final HttpServer server;

    LocalService() throws IOException {
        // Port 0 lets the OS choose a free port; url() reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = readAll(exchange);
            // The request is recorded before any hold, so a test can see it arrive while its
            // answer is still held.
            requests.add(new Request(exchange, new String(in, StandardCharsets.UTF_8)));
            CountDownLatch hold = holds.get(exchange.getRequestURI().getPath());
            if (hold != null) {
                try {
                    // Blocks this handler thread until the test counts the latch down. An
                    // interrupt ends the wait and the request is answered anyway.
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            String cookie = cookies.get(exchange.getRequestURI().getPath());
            if (cookie != null) exchange.getResponseHeaders().add("Set-Cookie", cookie);
            // A length of -1 tells HttpServer that no body follows, which is the case for every
            // 404. A 200 sends exactly the stored bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    LocalService serve(String path, String body) {
        // Replaces any earlier body for the path. Bodies are keyed by path alone, so a request to
        // /ok?x=1 is served by /ok.
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    Request last(String path) {
        // Scans backwards so the newest matching request is found first.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) return requests.get(i);
        }
        return null;
    }

    int count(String path) {
        int n = 0;
        for (Request request : requests) if (request.path.equals(path)) n++;
        return n;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads in 4096-byte chunks until read reports end of stream.
        for (int n; (n = exchange.getRequestBody().read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
