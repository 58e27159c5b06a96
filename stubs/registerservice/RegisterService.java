package registerservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for the BrokxGold register web service (apis/users/register), which can't be had
 * here. A small HTTP server on loopback that takes the POST Register.SendUserDetails makes, with
 * the form field json_details, and answers {"status":{"status_code":"<code>"}} when json_details
 * is a JSON object with a non-empty "name", and a JSON object without "status" otherwise.
 *
 * Start: java -cp app/target/classes registerservice.RegisterService [port] [status code]
 * (defaults 8099 and "Y"), then run the app with
 * -Dbrokxgold.web_service_url=http://127.0.0.1:[port]/android/brokxgold/public/
 */
public class RegisterService {

    static final String PATH = "/android/brokxgold/public/apis/users/register";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String statusCode = args.length > 1 ? args[1] : "Y";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> handle(exchange, statusCode));
        server.start();
        System.out.println("Register service on http://127.0.0.1:" + server.getAddress().getPort() + PATH + " answering " + statusCode);
    }

    static void handle(HttpExchange exchange, String statusCode) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            reply(exchange, 404, "{\"error\":\"not found\"}");
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\":\"POST only\"}");
        } else {
            String details = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "json_details");
            String name = details == null ? null : new Json(details).objectName();
            reply(exchange, 200, name != null && !name.isEmpty()
                    ? "{\"status\":{\"status_code\":\"" + statusCode.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}"
                    : "{\"error\":\"json_details must be a JSON object with a non-empty name\"}");
        }
    }

    static String formField(String body, String field) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A minimal JSON reader: checks the text is one JSON object and gives its "name" if a string. */
    static class Json {
        private final String s;
        private int i;
        private String name;

        Json(String s) {
            this.s = s;
        }

        /** The top-level object's "name" string, or null if the text isn't a JSON object or has none. */
        String objectName() {
            try {
                ws();
                if (i >= s.length() || s.charAt(i) != '{') return null;
                value(true);
                ws();
                return i == s.length() ? name : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            ws();
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private Object value(boolean top) {
            ws();
            char c = s.charAt(i);
            if (c == '"') return string();
            if (c == '{' || c == '[') {
                i++;
                ws();
                char close = c == '{' ? '}' : ']';
                if (s.charAt(i) == close) { i++; return null; }
                do {
                    if (c == '{') {
                        ws();
                        String key = string();
                        expect(':');
                        Object v = value(false);
                        if (top && key.equals("name")) name = v instanceof String ? (String) v : null;
                    } else {
                        value(false);
                    }
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != close) throw new IllegalArgumentException("expected " + close);
                return null;
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) i++;
            String word = s.substring(start, i);
            if (!word.matches("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
                throw new IllegalArgumentException("bad value at " + start);
            }
            return null;
        }

        private String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("expected string at " + (i - 1));
            StringBuilder out = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c < 0x20) throw new IllegalArgumentException("control character in string");
                if (c == '\\') {
                    c = s.charAt(i++);
                    int k = "\"\\/bfnrt".indexOf(c);
                    if (c == 'u' && s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) { out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    else if (k >= 0) out.append("\"\\/\b\f\n\r\t".charAt(k));
                    else throw new IllegalArgumentException("bad escape");
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }
}
