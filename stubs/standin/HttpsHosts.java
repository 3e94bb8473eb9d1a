/*
 * Stand-in for the https hosts the app fetches from and that can't be reached here: the release
 * sources of the update check (latest.json and the packages it lists) and the room server's media.
 * serve(folder) starts a real HTTP server on 127.0.0.1 that answers GET with the file at
 * folder/host/path, or 404 when there is none. routeHere() points this JVM's own https handling
 * at it: every https URL opened afterwards goes to that server over plain HTTP, host and path kept,
 * so the app's addresses stay as they are.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class HttpsHosts {
    private static final String PORT = "standin.https.port";

    private HttpsHosts() {
    }

    /** Starts the server for folder and sends https here. */
    public static void serve(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
        routeHere();
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("X-Https-Host");
        File file = new File(new File(folder, host == null ? "" : host), exchange.getRequestURI().getPath());
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JVM takes one handler factory; the port is read at each connection, so later servers work too. */
    private static synchronized void routeHere() {
        if (System.getProperty(PORT + ".routed") != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                URLConnection connection = new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)),
                        url.getFile()).openConnection();
                connection.setRequestProperty("X-Https-Host", url.getHost());
                return connection;
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        });
        System.setProperty(PORT + ".routed", "true");
    }
}
