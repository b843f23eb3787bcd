/*
 * Stand-in for the game's analytics server, which is not part of this project. It listens on
 * 127.0.0.1 only, prints each request it gets (method, path, the x-client-id and x-sent-timestamp
 * headers, and the JSON body as received) and answers 200.
 *
 * Run: java stubs/AnalyticsServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AnalyticsServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (System.out) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                System.out.println("x-client-id: " + exchange.getRequestHeaders().getFirst("x-client-id"));
                System.out.println("x-sent-timestamp: " + exchange.getRequestHeaders().getFirst("x-sent-timestamp"));
                System.out.println(body);
                System.out.println();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Analytics stand-in listening on http://127.0.0.1:" + port);
    }
}
