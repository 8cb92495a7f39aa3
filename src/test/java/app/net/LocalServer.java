/*
 * Serves every path on a loopback port that the system picks at start-up, answering each request
 * with status 200. The answer field is volatile, so a test thread can change it between requests
 * that the server's own thread handles. A test reads requests back in arrival order with next, and
 * url builds addresses for the port that was picked.
 */
package app.net;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An HTTP server on this machine that keeps each request as "query|body" and answers {@link #answer}. */
public class LocalServer implements AutoCloseable {
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    public volatile String answer = "{\"code\":0}";
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 asks the system for a free port; url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Read once per request, so a change to answer applies from the next request.
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
            // Queued only after the answer is sent. getRawQuery is null when the URL has no query,
            // which gives entries like "null|{...}".
            requests.add(exchange.getRequestURI().getRawQuery() + "|" + body);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String next() throws InterruptedException {
        // Returns null if no request arrives within ten seconds.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        // Delay 0 closes the server at once.
        server.stop(0);
    }
}
