/*
 * Stand-in for the servers the app talks to and that can't be had here: the zone package and
 * document server, the upload web service and the licence server. It listens on loopback:
 *   GET /NAME       the file NAME of its folder, as an attachment; 404 when there is none
 *   POST /license   refuses every licence activation (403)
 *   POST other      multipart form with a fileid field and a file part: stores the file in its
 *                   folder as fileid plus the file's lowercased extension (the name the app
 *                   reports for it) and answers 201; 400 without a file
 * Run: java -cp target/classes standin.StandInServer PORT FOLDER
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private final HttpServer server;
    private final File folder;

    public StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/license")) {
                answer(exchange, 403, "text/plain", "activation refused".getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                store(exchange);
            } else {
                serve(exchange, new File(folder, new File(path).getName()));
            }
        } finally {
            exchange.close();
        }
    }

    private void serve(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file.getName());
        answer(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private void store(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        String fileId = null, fileName = null;
        byte[] content = null;
        if (at >= 0) {
            // Latin-1 keeps every byte as one char, so the file part comes back unchanged.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + contentType.substring(at + 9)))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                String value = part.substring(headersEnd + 4, part.length() - 2);
                String partFileName = attribute(headers, "filename");
                if (partFileName != null) {
                    fileName = partFileName;
                    content = value.getBytes(StandardCharsets.ISO_8859_1);
                } else if ("fileid".equals(attribute(headers, "name"))) {
                    fileId = value;
                }
            }
        }
        if (fileId == null || fileName == null) {
            answer(exchange, 400, "text/plain", "a fileid field and a file part are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int dot = fileName.lastIndexOf('.');
        String storedName = new File(fileId + (dot < 0 ? "" : fileName.substring(dot).toLowerCase())).getName();
        Files.write(new File(folder, storedName).toPath(), content);
        answer(exchange, 201, "text/plain", storedName.getBytes(StandardCharsets.UTF_8));
    }

    private static String attribute(String headers, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
