package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the store's app pages, on this machine: GET /store/apps/details?id=ID answers with
 * ID.html from the folder that its caller writes, and 404 for an unknown id.
 */
public class StoreServer implements AutoCloseable {
    private final HttpServer server;

    public StoreServer(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store/apps/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Everything after id= is taken as the id, so an extra parameter such as &hl=en ends
            // up in the file name, unlike the store, which reads id as one parameter among others.
            Path page = folder.resolve(query.substring(query.indexOf("id=") + 3) + ".html");
            if (Files.isRegularFile(page)) {
                byte[] body = Files.readAllBytes(page);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** The address for AppDetailsFetcher's store.url setting. */
    public String detailsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
