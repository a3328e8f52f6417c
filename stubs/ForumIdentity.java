/*
 * Stand-in for the forum's browser sign-in service, which is outside this project and not rebuilt.
 * request() serves a page on localhost that shows the request's code and lets the user approve it
 * under a forum name of their choosing, or refuse it; await() returns what was decided there.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

final class ForumIdentity {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextId = 1000;
    private final String name;
    private final int id;

    private ForumIdentity(String name, int id) {
        this.name = name;
        this.id = id;
    }

    String name() {
        return name;
    }

    int id() {
        return id;
    }

    /**
     * The stand-in keeps no session, so signing out has nothing to revoke.
     */
    void signOut() {
    }

    static Request request() throws IOException {
        return new Request();
    }

    static final class Request {
        private final String code = String.format("%04d-%04d", RANDOM.nextInt(10_000), RANDOM.nextInt(10_000));
        private final CompletableFuture<ForumIdentity> decision = new CompletableFuture<>();
        private final HttpServer server;

        private Request() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            // Started from a daemon thread, so its threads are daemons too: a request left behind
            // (the code dialog cancelled, or the browser failing to open) does not keep the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }

        String displayCode() {
            return code;
        }

        URI browserUrl() {
            return URI.create("http://localhost:" + server.getAddress().getPort() + "/");
        }

        /**
         * Blocks until the page approves or refuses the request, for at most ten minutes.
         */
        ForumIdentity await() throws Exception {
            try {
                return decision.get(10, TimeUnit.MINUTES);
            } catch (ExecutionException exception) {
                throw (Exception) exception.getCause();
            } finally {
                server.stop(1);
            }
        }

        private void handle(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            String name = query == null ? "" : field(query, "name");
            String page;
            if (query != null && query.contains("refuse=")) {
                decision.completeExceptionally(new IOException("Sign-in refused"));
                page = "<p>Sign-in refused. You can close this page.</p>";
            } else if (!name.isBlank() && !decision.isDone()) {
                synchronized (ForumIdentity.class) {
                    decision.complete(new ForumIdentity(name.strip(), nextId++));
                }
                page = "<p>Signed in as " + escape(name.strip()) + ". You can return to the launcher.</p>";
            } else {
                page = "<h1>Forum sign-in</h1><p>Code: <b>" + code + "</b></p><form>"
                        + "<label>Forum name <input name=\"name\" maxlength=\"40\"></label> "
                        + "<button>Approve</button> <button name=\"refuse\" value=\"1\">Refuse</button></form>";
            }
            byte[] body = ("<!doctype html><meta charset=\"utf-8\"><title>Forum sign-in</title>" + page)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        }

        private static String field(String query, String key) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
                }
            }
            return "";
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
