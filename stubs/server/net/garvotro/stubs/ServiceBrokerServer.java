// Stand-in of the maker's service-broker server (the checkAppVersion service the app's update check calls), for runs and tests; not the real server.
package net.garvotro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * A small HTTP server answering POST /semp/rest/checkAppVersion from the apps of {@code apps.json} in
 * {@code stubs/data/} (or the directory named by the system property {@code stubs.data}). The
 * parameters come form-urlencoded in the body. Every reply has the shape
 * {@code {"response":{"message":{"errorCode":..,...}}}}; errorCode "0" is a success.
 */
public final class ServiceBrokerServer {
    private static final String CHECK_PATH = "/semp/rest/checkAppVersion";

    private final JsonArray apps;
    private final HttpServer server;

    private ServiceBrokerServer(int port, JsonArray apps) throws IOException {
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port), reading the apps first. */
    public static ServiceBrokerServer start(int port) throws IOException {
        Path file = Paths.get(System.getProperty("stubs.data", "stubs/data"), "apps.json");
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new ServiceBrokerServer(port, JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("apps"));
        } catch (RuntimeException e) {
            throw new IOException("Bad data file " + file.toAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServiceBrokerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("Service-broker stand-in listening on http://127.0.0.1:" + s.port() + "/"
                + " (run the app with -Dservicebroker.address=127.0.0.1:" + s.port() + ")");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status;
        JsonObject message;
        if (!CHECK_PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
            message = error("404", "No service " + exchange.getRequestURI().getPath());
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            message = error("405", "Use POST");
        } else {
            status = 200;
            message = checkAppVersion(PortalServer.parseQuery(readBody(exchange.getRequestBody())));
        }
        JsonObject response = new JsonObject();
        response.add("message", message);
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** isUpdate "Y" with the application when the stored version is newer than appVersionName, else "N". */
    private JsonObject checkAppVersion(Map<String, String> params) {
        String appId = params.getOrDefault("appId", "");
        JsonObject app = null;
        for (JsonElement e : apps) {
            if (appId.equals(e.getAsJsonObject().get("appId").getAsString())) {
                app = e.getAsJsonObject();
            }
        }
        if (app == null) {
            return error("1", "Unknown app " + appId);
        }
        int[] current = parseVersion(params.getOrDefault("appVersionName", ""));
        if (current == null) {
            return error("2", "Invalid appVersionName");
        }
        JsonObject message = new JsonObject();
        message.addProperty("errorCode", "0");
        if (compare(parseVersion(app.get("appVersion").getAsString()), current) > 0) {
            message.addProperty("isUpdate", "Y");
            JsonObject application = new JsonObject();
            for (String key : new String[] {"appId", "appName", "appVersion", "fileSize", "fileId"}) {
                application.add(key, app.get(key));
            }
            message.add("application", application);
        } else {
            message.addProperty("isUpdate", "N");
        }
        return message;
    }

    private static JsonObject error(String code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("errorCode", code);
        message.addProperty("errorMsg", text);
        return message;
    }

    /** The numbers of a dotted version ("1.10.2"), or null when a part is not a number. */
    private static int[] parseVersion(String version) {
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    /** Compares part by part; a missing part counts as 0, so "1.0" equals "1.0.0". */
    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(i < a.length ? a[i] : 0, i < b.length ? b[i] : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString(StandardCharsets.UTF_8);
    }
}
