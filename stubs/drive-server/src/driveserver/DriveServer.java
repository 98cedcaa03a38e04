// Stand-in for the Google Drive server (an outside service that can't be had): a small working replacement that keeps
// each signed-in account's app-data files in memory and answers, on plain HTTP on 127.0.0.1, the part of the Drive
// v3 REST API that the Drive client library calls for them: list (GET drive/v3/files), create with content
// (uploadType=multipart, or resumable: POST the metadata, then PUT the content to the session it answers with),
// download (GET drive/v3/files/<id>?alt=media) and delete (DELETE drive/v3/files/<id>). The account is the one that
// the sign-in stand-in's token names ("Bearer signed-in:<account>"); requests without it get 401.
// Start: DriveServer.start(port) (the port of config_url_google_drive); stop().
package driveserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DriveServer {
    /** A file: its metadata as the client sent it (with its id) and its content. */
    private static final class Stored {
        final JSONObject metadata;
        byte[] content = new byte[0];

        Stored(JSONObject metadata) {
            this.metadata = metadata;
        }
    }

    /** Files by account, then by id, in the order they were made. */
    private final Map<String, Map<String, Stored>> files = new ConcurrentHashMap<>();
    /** Resumable uploads waiting for their content: the file they make, by session id. */
    private final Map<String, Stored> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private DriveServer(HttpServer server) {
        this.server = server;
    }

    public static DriveServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DriveServer drive = new DriveServer(http);
        http.createContext("/", drive::handle);
        http.start();
        return drive;
    }

    public void stop() {
        server.stop(0);
    }

    /** The names of the account's files, for a test to look at what the app left there. */
    public synchronized List<String> fileNames(String account) {
        List<String> names = new ArrayList<>();
        for (Stored file : files.getOrDefault(account, Map.of()).values()) names.add(file.metadata.optString("name"));
        return names;
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer signed-in:")) {
                answer(exchange, 401, error(401, "Login Required"));
                return;
            }
            Map<String, Stored> own = files.computeIfAbsent(auth.substring("Bearer signed-in:".length()),
                    k -> new LinkedHashMap<>());
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String method = exchange.getRequestMethod();
            byte[] body = read("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new java.util.zip.GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
            if (path.endsWith("/drive/v3/files") && method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (Stored file : own.values()) {
                    list.put(new JSONObject().put("id", file.metadata.getString("id"))
                            .put("name", file.metadata.optString("name")));
                }
                answer(exchange, 200, new JSONObject().put("files", list).toString());
            } else if (path.endsWith("/upload/drive/v3/files") && method.equals("POST") && query.contains("uploadType=multipart")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String[] parts = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
                Stored file = create(own, new JSONObject(parts[0]));
                file.content = parts[1].getBytes(StandardCharsets.ISO_8859_1);
                answer(exchange, 200, file.metadata.toString());
            } else if (path.endsWith("/upload/drive/v3/files") && method.equals("POST")) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, create(null, new JSONObject(new String(body, StandardCharsets.UTF_8))));
                exchange.getResponseHeaders().add("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + path + "?uploadType=resumable&upload_id=" + session);
                answer(exchange, 200, "");
            } else if (path.endsWith("/upload/drive/v3/files") && method.equals("PUT")) {
                Stored file = sessions.remove(query.substring(query.indexOf("upload_id=") + 10));
                if (file == null) {
                    answer(exchange, 404, error(404, "Upload session not found"));
                    return;
                }
                file.content = body;
                own.put(file.metadata.getString("id"), file);
                answer(exchange, 200, file.metadata.toString());
            } else if (path.contains("/drive/v3/files/")) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                Stored file = own.get(id);
                if (file == null) {
                    answer(exchange, 404, error(404, "File not found: " + id));
                } else if (method.equals("DELETE")) {
                    own.remove(id);
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                } else if (query.contains("alt=media")) {
                    answer(exchange, 200, file.content);
                } else {
                    answer(exchange, 200, file.metadata.toString());
                }
            } else {
                answer(exchange, 404, error(404, "Not found"));
            }
        } catch (Exception e) {
            answer(exchange, 400, error(400, String.valueOf(e)));
        }
    }

    private static Stored create(Map<String, Stored> into, JSONObject metadata) throws Exception {
        Stored file = new Stored(metadata.put("id", UUID.randomUUID().toString().replace("-", "")));
        if (into != null) into.put(metadata.getString("id"), file);
        return file;
    }

    /** The first two parts' bodies of a multipart/related body: the metadata and the content. */
    private static String[] multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
        String[] result = new String[2];
        int found = 0;
        for (String part : parts) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || found == 2) continue;
            String content = part.substring(start + 4);
            result[found++] = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
        }
        return result;
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String json) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        answer(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
