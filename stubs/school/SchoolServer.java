// Stand-in for the school's API server, which can't be had here: a small HTTP server on this machine answering
// the app's three calls (contact details, academic years, login) from a JSON data file such as stubs/school.json.
package school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SchoolServer {

    public static void main(String[] args) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        start(Integer.parseInt(args[0]), JsonParser.parseString(json).getAsJsonObject());
        System.out.println("School server at http://127.0.0.1:" + args[0] + "/");
    }

    /** Serves data until stopped; each good login keeps the device token it was sent on its account. */
    public static HttpServer start(int port, final JsonObject data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/MobileAppLogin/contactDetails", list(data, "contact_details"));
        server.createContext("/MobileAppLogin/academicYearList", list(data, "academic_year_list"));
        server.createContext("/MobileAppLogin/login", exchange -> reply(exchange, login(data, form(exchange))));
        server.start();
        return server;
    }

    private static HttpHandler list(final JsonObject data, final String key) {
        return exchange -> {
            JsonObject answer = answer(true, null);
            answer.add(key, data.get(key));
            reply(exchange, answer);
        };
    }

    private static JsonObject login(JsonObject data, Map<String, String> form) {
        JsonObject account = find(data.getAsJsonArray("accounts"), "username", form.get("username"));
        if (account == null) {
            return answer(false, "Unknown username");
        }
        if (!account.get("password").getAsString().equals(form.get("password"))
                || !account.get("account_type").getAsString().equals(form.get("account_type"))) {
            return answer(false, "Wrong password or login type");
        }
        if (find(data.getAsJsonArray("academic_year_list"), "academic_year_id", form.get("academic_year")) == null) {
            return answer(false, "Unknown academic year");
        }
        JsonArray users = account.getAsJsonArray("users");
        String regiId = form.getOrDefault("regi_id", "");
        JsonObject user = regiId.isEmpty() ? users.get(0).getAsJsonObject() : find(users, "regi_id", regiId);
        if (user == null) {
            return answer(false, "Unknown user");
        }
        account.addProperty("device_token", form.get("device_token"));
        JsonObject answer = answer(true, "Welcome " + user.get("first_name").getAsString());
        answer.addProperty("token", UUID.randomUUID().toString());
        JsonObject userData = new JsonObject();
        userData.add("url", user.get("url"));
        answer.add("user_data", userData);
        answer.add("multiple_user", users.size() > 1 ? users : new JsonArray());
        return answer;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject answer(boolean status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
