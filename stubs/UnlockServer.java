/*
 * Stand-in for the unlock-status server, which can't be had: it answers every GET on this machine
 * with the unlock level in answer, and that is always 0, a refusal. Only a test may set another.
 * Run: java -cp target/classes UnlockServer [port]   (port 8642 when none is given)
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UnlockServer {

    /** The body of every answer. */
    public static String answer = "0";

    public static HttpServer start(int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("UnlockServer: answering " + answer + " on 127.0.0.1");
    }
}
