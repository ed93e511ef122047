// A stand-in for the push server's send API (POST /push/sendPush?payLoadJson=...), for tests.
// new PushServerStub() listens on 127.0.0.1 at a free port; a payload naming no platform,
// registration id or alert gets 400, any other is printed, kept for the test and answered 200.
package wsfr.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import wsfr.core.util.GsonUtil;

public class PushServerStub {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private final List<JsonObject> payloads = new CopyOnWriteArrayList<>();

    /** Starts listening on 127.0.0.1 at a free port; see getPort(). */
    public PushServerStub() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/push/sendPush", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getRequestCount() {
        return requests.get();
    }

    public List<JsonObject> getPayloads() {
        return payloads;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject payload = payload(exchange.getRequestURI().getRawQuery());
            status = hasText(payload, "platform") && hasText(payload, "audience", "registration_id", "0")
                    && hasText(payload, "notification", "alert") ? 200 : 400;
            if (status == 200) {
                System.out.println("Push server stub accepted: " + payload);
                payloads.add(payload);
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    // The payLoadJson query parameter as a JSON object; null when it is missing or not a JSON object.
    private static JsonObject payload(String rawQuery) throws IOException {
        try {
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2 && "payLoadJson".equals(URLDecoder.decode(nameValue[0], "UTF-8"))) {
                    return GsonUtil.getGson().fromJson(URLDecoder.decode(nameValue[1], "UTF-8"), JsonObject.class);
                }
            }
        } catch (RuntimeException e) {
            // JsonParseException (not JSON) or ClassCastException (JSON, but not an object) from Gson.
        }
        return null;
    }

    // Walks the path (member names, or an index into an array) and wants a non-empty value at its end.
    private static boolean hasText(JsonElement element, String... path) {
        for (String step : path) {
            if (element != null && element.isJsonArray()) {
                int index = Integer.parseInt(step);
                element = index < element.getAsJsonArray().size() ? element.getAsJsonArray().get(index) : null;
            } else {
                element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(step) : null;
            }
        }
        return element != null && element.isJsonPrimitive() && !element.getAsString().isEmpty();
    }
}
