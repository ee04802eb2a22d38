// A stand-in for the ad server (the real ad service is not part of this project), for trying the
// SDK on this machine: `java stubs/AdServer.java PORT DIR`. GET /ads/UNIT answers DIR/UNIT.json,
// with "{server}" in it made this server's address (404 for an unknown unit); other GETs serve
// DIR's files; every POST, an impression ping, gets 204. It prints each request, X-Elo-State decoded.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class AdServer {
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String state = exchange.getRequestHeaders().getFirst("X-Elo-State");
            System.out.println(exchange.getRequestMethod() + " " + path
                + (state == null ? "" : "  X-Elo-State: " + new String(Base64.getDecoder().decode(state))));
            boolean ad = path.startsWith("/ads/");
            Path file = dir.resolve(ad ? path.substring(5) + ".json" : path.substring(1));
            if (exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(204, -1);
            } else if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                if (ad) body = new String(body).replace("{server}", "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes();
                exchange.getResponseHeaders().set("Content-Type", ad ? "application/json" : Files.probeContentType(file));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Ad server stand-in on http://127.0.0.1:" + args[0] + "/, ads from " + dir);
    }
}
