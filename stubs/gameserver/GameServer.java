/*
 * Stand-in for the game's server (not part of this code): a small HTTP server on this machine that
 * serves the files of the folder it is given (pages, story JSON, resource lists, api/mypage.json).
 * A run writes its own data into that folder. The app reaches it through the site_url string.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer {

    /** The port of site_url. */
    public static final int PORT = 18080;

    private final HttpServer server;
    private final File root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public GameServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request as "PATH push-token-header", in order. */
    public List<String> getRequests() {
        return requests;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path + " " + exchange.getRequestHeaders().getFirst("X-Push-Token"));
        File file = new File(root, path);
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        byte[] body;
        int status;
        if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            body = Files.readAllBytes(file.toPath());
            status = 200;
        } else {
            body = ("not found: " + path).getBytes("UTF-8");
            status = 404;
        }
        String type = path.endsWith(".json") ? "application/json" : "text/html";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Serves the folder given as the first argument until the process is stopped. */
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : ".");
        new GameServer(root, PORT).start();
        System.out.println("game server: serving " + root.getAbsolutePath() + " at http://localhost:" + PORT + "/");
    }
}
