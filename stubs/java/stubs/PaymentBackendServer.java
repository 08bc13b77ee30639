/* Stand-in for the company's payment backend, which can't be had here: a small HTTPS server that keeps sessions and receipts in memory. */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * POST /api/sessions creates a session (new id, random token) from the posted purchase data;
 * GET and PUT /api/sessions/{id} answer and update it; POST /provider/notifications/{sessionId}
 * stores a receipt with its session. Unknown sessions answer 404, bodies that are no JSON object
 * 400. Run: java stubs.PaymentBackendServer PORT KEYSTORE.p12 (password changeit).
 */
public class PaymentBackendServer {
    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> sessions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new PaymentBackendServer()::handle);
        server.start();
        System.out.println("[backend] listening on https://localhost:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        JsonObject answer;
        try {
            synchronized (sessions) {
                JsonObject posted = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
                JsonObject session = path.length == 4 && path[3].matches("\\d+") ? sessions.get(Integer.parseInt(path[3])) : null;
                if (method.equals("POST") && path.length == 3 && path[1].equals("api") && path[2].equals("sessions")) {
                    session = posted;
                    session.addProperty("id", sessions.size() + 1);
                    session.addProperty("token", UUID.randomUUID().toString());
                    session.addProperty("status", "created");
                    sessions.put(sessions.size() + 1, session);
                    status = 201;
                } else if (session == null) {
                    status = 404;
                } else if (path[1].equals("api") && path[2].equals("sessions") && method.equals("GET")) {
                    status = 200;
                } else if (path[1].equals("api") && path[2].equals("sessions") && method.equals("PUT")) {
                    posted.remove("id");
                    posted.remove("token");
                    for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
                        session.add(field.getKey(), field.getValue());
                    }
                    status = 200;
                } else if (path[1].equals("provider") && path[2].equals("notifications") && method.equals("POST")) {
                    session.add("receipt", posted);
                    session.addProperty("status", "receipt_received");
                    status = 200;
                } else {
                    status = 404;
                }
                answer = status == 404 ? error("Not found") : session.deepCopy();
            }
        } catch (JsonParseException | ClassCastException e) {
            status = 400;
            answer = error("No JSON object: " + e.getMessage());
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        System.out.println("[backend] " + method + " " + exchange.getRequestURI() + " " + body + " -> " + status + " " + gson.toJson(answer));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
