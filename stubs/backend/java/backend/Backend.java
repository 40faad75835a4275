/*
 * Stand-in for the company's backend (cloudapp.cabservice.example), which can't be had here. It
 * serves over HTTPS on 127.0.0.1 port 443, with the certificate that the build makes and the tests'
 * JVM trusts (javax.net.ssl.trustStore), the calls that the app makes, from stubs/backend/data.json: it checks
 * user names, passwords and companies, changes passwords, keeps each driver's push id, area,
 * direction, last location, status and duration, and pages messages. Each start reads the data
 * afresh. It prints one line for each call it serves.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final String HOST = "https://cloudapp.cabservice.example/";
    private static final Pattern TRIP = Pattern.compile("/api/v2/transit_trips/(\\d+)/(main_stops|change_direction)/");
    private static final int PAGE_SIZE = 10;

    private final HttpsServer server;
    private final JsonObject data;

    private Backend(JsonObject data) throws IOException {
        this.data = data;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Reads the data file afresh and serves it. */
    public static Backend start() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8);
        return new Backend(JsonParser.parseString(json).getAsJsonObject());
    }

    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** A driver as the stand-in holds it now, with what it stored. */
    public synchronized JsonObject driver(int id) {
        return find("drivers", id);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        int code = 200;
        JsonElement answer;
        Matcher trip = TRIP.matcher(path);
        if (trip.matches()) {
            JsonObject found = find("trips", Integer.parseInt(trip.group(1)));
            if (found == null) {
                answer = null;
            } else if (trip.group(2).equals("main_stops")) {
                answer = stops(found, exchange.getRequestHeaders().getFirst("Accept-Language"));
            } else {
                found.addProperty("direction_id", Integer.parseInt(form(body).get("direction_id")));
                answer = found;
            }
        } else if (path.equals("/api/v2/driver_messages")) {
            answer = messages(form(exchange.getRequestURI().getRawQuery()));
        } else {
            JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            answer = post(path, request);
            // A refused sign-in is answered 401, with its status and message.
            if (path.endsWith("login/") && answer.getAsJsonObject().get("status").getAsString().equals("fail"))
                code = 401;
        }
        if (answer == null) {
            code = 404;
            answer = detail("Not found.");
        }
        System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (body.isEmpty() ? "" : " " + body) + " -> " + code + " " + answer);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject post(String path, JsonObject request) {
        switch (path) {
            case "/api/check_version/":
                return checkVersion(string(request, "version"));
            case "/api/login/":
                JsonObject company = named("companies", string(request, "company_name"));
                if (company == null)
                    return fail("Unknown company");
                return login(request, company.get("id"));
            case "/api/driver/login/":
                return login(request, JsonNull.INSTANCE);
        }
        JsonObject driver = find("drivers", number(request, path.equals("/api/areas/") ? "driver_id" : "id"));
        if (driver == null)
            return path.matches("/api/(change_pass|track_v1|areas|set_area|reg)/") ? fail("Unknown driver") : null;
        switch (path) {
            case "/api/change_pass/":
                if (!driver.get("password").getAsString().equals(string(request, "oldpassword")))
                    return fail("Wrong old password");
                driver.addProperty("password", string(request, "newpassword"));
                return success("Password changed");
            case "/api/track_v1/":
                JsonObject location = request.deepCopy();
                location.remove("id");
                driver.add("last_location", location);
                for (String key : new String[]{"status", "old_status", "duration"})
                    driver.add(key, request.get(key));
                return success("Location saved");
            case "/api/areas/":
                JsonObject areas = success(null);
                areas.add("areas", data.get("areas"));
                return areas;
            case "/api/set_area/":
                JsonObject area = find("areas", number(request, "area_id"));
                if (area == null)
                    return fail("Unknown area");
                driver.add("area_id", area.get("id"));
                return success("Area saved");
            case "/api/reg/":
                driver.add("push_id", request.get("push_id"));
                return success("Push id saved");
            default:
                return null;
        }
    }

    private JsonObject checkVersion(String version) {
        JsonObject versions = data.getAsJsonObject("versions");
        if (compare(version, versions.get("latest").getAsString()) >= 0)
            return success("your app version is latest version");
        boolean supported = compare(version, versions.get("oldest_supported").getAsString()) >= 0;
        JsonObject answer = supported ? success("A newer version is available") : fail("This version is no longer supported");
        answer.add("upgrade_url", versions.get("upgrade_url"));
        return answer;
    }

    /** Compares dotted version numbers part by part: 1.10 is newer than 1.9. */
    private static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    private JsonObject login(JsonObject request, JsonElement companyId) {
        for (JsonElement element : data.getAsJsonArray("drivers")) {
            JsonObject driver = element.getAsJsonObject();
            if (driver.get("username").getAsString().equals(string(request, "username"))
                    && driver.get("company_id").equals(companyId)
                    && driver.get("password").getAsString().equals(string(request, "password"))) {
                JsonObject answer = success(null);
                for (String key : driver.keySet())
                    if (!key.matches("username|password|last_location|old_status|duration|area_id|push_id"))
                        answer.add(key, driver.get(key));
                answer.addProperty("status", "success");
                return answer;
            }
        }
        return fail("Wrong user name or password");
    }

    private static JsonArray stops(JsonObject trip, String language) {
        JsonObject names = trip.getAsJsonObject("stops");
        JsonArray answer = new JsonArray();
        for (JsonElement name : names.getAsJsonArray(names.has(language) ? language : "en")) {
            JsonObject stop = new JsonObject();
            stop.add("stop_name", name);
            answer.add(stop);
        }
        return answer;
    }

    /** The driver's messages, newest first, PAGE_SIZE a page, dated in GMT from now; null for no such driver. */
    private JsonObject messages(Map<String, String> query) {
        int driverId = Integer.parseInt(query.get("driver_id"));
        if (find("drivers", driverId) == null)
            return null;
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("messages"))
            if (element.getAsJsonObject().get("driver_id").getAsInt() == driverId)
                mine.add(element.getAsJsonObject());
        mine.sort((a, b) -> Long.compare(a.get("seconds_ago").getAsLong(), b.get("seconds_ago").getAsLong()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            JsonObject message = new JsonObject();
            message.add("subid", mine.get(i).get("subid"));
            message.add("message", mine.get(i).get("message"));
            message.addProperty("date", format.format(new Date(System.currentTimeMillis()
                    - mine.get(i).get("seconds_ago").getAsLong() * 1000)));
            results.add(message);
        }
        String url = HOST + "api/v2/driver_messages?driver_id=" + driverId + "&page=";
        JsonObject answer = new JsonObject();
        answer.addProperty("count", mine.size());
        answer.addProperty("next", page * PAGE_SIZE < mine.size() ? url + (page + 1) : null);
        answer.addProperty("previous", page > 1 ? url + (page - 1) : null);
        answer.add("results", results);
        return answer;
    }

    /** A row of the data as the stand-in holds it now, or null. */
    public synchronized JsonObject find(String table, int id) {
        for (JsonElement element : data.getAsJsonArray(table))
            if (element.getAsJsonObject().get("id").getAsInt() == id)
                return element.getAsJsonObject();
        return null;
    }

    private JsonObject named(String table, String name) {
        for (JsonElement element : data.getAsJsonArray(table))
            if (element.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name == null ? "" : name.trim()))
                return element.getAsJsonObject();
        return null;
    }

    private static String string(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : null;
    }

    /** Ids come as numbers or as text; a missing or unreadable one is -1. */
    private static int number(JsonObject request, String key) {
        try {
            return Integer.parseInt(string(request, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject success(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        if (message != null)
            answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject detail(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("detail", text);
        return answer;
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
