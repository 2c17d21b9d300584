/*
 * Stand-in for the app's upload server, which can't be had here, on the JDK's own HTTP server.
 * POST /api/upload/uplodImage with a multipart part "file" stores the file in memory and answers
 * {"data":{"pic_url":"<url>"}}; a GET of that url returns the stored bytes.
 * Start: java stubs/upload/zenvivio/stub/UploadServer.java [port]   (port 8080 by default)
 */
package zenvivio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadServer {

    /** Starts the server on the port, 0 for a free one: getAddress().getPort() tells which. */
    public static HttpServer start(int port) throws IOException {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/upload/uplodImage", exchange -> {
            byte[] file = "POST".equals(exchange.getRequestMethod()) ? filePart(exchange) : null;
            if (file == null) {
                send(exchange, 400, "{\"msg\":\"no file\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = UUID.randomUUID().toString();
            files.put(name, file);
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name;
            send(exchange, 200, ("{\"data\":{\"pic_url\":\"" + url + "\"}}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
        server.start();
        return server;
    }

    /** The bytes of the multipart part named "file", or null when there is none. */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the part's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"file\"") && part.endsWith("\r\n")) {
                return part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Upload server on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
