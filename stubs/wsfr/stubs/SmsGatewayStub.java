// A stand-in, for tests, for the HTTP send APIs of the three SMS gateways (HuyiWuxian, ChuangLan,
// ChuangMing): one JDK HTTP server on 127.0.0.1 that checks each request's account, password and
// fields, keeps and prints the messages it accepted, and answers in each gateway's own reply form.
package wsfr.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.springframework.util.StreamUtils;

public class SmsGatewayStub {
    private final String account;
    private final String password;
    private final HttpServer server;
    private final List<String> accepted = new CopyOnWriteArrayList<>();

    /**
     * Starts the stub on a free port of 127.0.0.1; it accepts only this account and password.
     */
    public SmsGatewayStub(String account, String password) throws IOException {
        this.account = account;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HuyiWuxian: form post, XML reply, code 2 = accepted, 405 = bad account/password, 4030 = missing field.
        route("/webservice/sms.php", "method=Submit", "application/x-www-form-urlencoded", "text/xml", fields -> {
            String code = check("huyiWuxian", fields, "mobile", "content", "2", "405", "4030");
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SubmitResult><code>" + code + "</code><msg>"
                    + ("2".equals(code) ? "ok" : "refused") + "</msg></SubmitResult>";
        });
        // ChuangLan: JSON post, JSON reply, code "0" = accepted, "101" = bad account/password, "103" = missing field.
        route("/msg/send/json", null, "application/json", "application/json", fields ->
                "{\"code\":\"" + check("chuangLan", fields, "phone", "msg", "0", "101", "103") + "\",\"errorMsg\":\"\"}");
        // ChuangMing: form post, JSON reply, code 0 = accepted, 1 = bad account/password, 2 = missing field.
        route("/sms/send", null, "application/x-www-form-urlencoded", "application/json", fields ->
                "{\"code\":" + check("chuangMing", fields, "mobile", "content", "0", "1", "2") + ",\"msg\":\"\"}");
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Host and port, with no scheme, as the mobileMail.*ServerLocation settings take it.
     */
    public String getLocation() {
        return "127.0.0.1:" + getPort();
    }

    /**
     * The accepted messages in arrival order, each as "gateway mobile content".
     */
    public List<String> getAccepted() {
        return accepted;
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, String query, String requestType, String replyType,
                       Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            try {
                if (!path.equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())
                        || (query != null && !query.equals(exchange.getRequestURI().getQuery()))) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
                // A body of the wrong type is read as no fields at all, which the gateway refuses.
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> fields = new HashMap<>();
                if (type != null && type.startsWith(requestType)) {
                    fields = requestType.equals("application/json") ? parseJson(body) : parseForm(body);
                }
                byte[] reply = answer.apply(fields).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", replyType + ";charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            } finally {
                exchange.close();
            }
        });
    }

    private String check(String gateway, Map<String, String> fields, String mobileField, String contentField,
                         String acceptedCode, String badLoginCode, String missingCode) {
        String mobile = fields.get(mobileField);
        String content = fields.get(contentField);
        if (isEmpty(fields.get("account")) || isEmpty(fields.get("password")) || isEmpty(mobile) || isEmpty(content)) {
            return missingCode;
        }
        if (!account.equals(fields.get("account")) || !password.equals(fields.get("password"))) {
            return badLoginCode;
        }
        String message = gateway + " " + mobile + " " + content;
        System.out.println("SmsGatewayStub accepted: " + message);
        accepted.add(message);
        return acceptedCode;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static Map<String, String> parseJson(String body) {
        try {
            Map<String, String> fields = new Gson().fromJson(body, new TypeToken<Map<String, String>>() { }.getType());
            return fields == null ? new HashMap<>() : fields;
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
    }
}
