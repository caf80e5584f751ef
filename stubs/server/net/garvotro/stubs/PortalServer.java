// Stand-in of the learning portal's server (the *.mob API the app calls), for runs and tests; not the real portal.
package net.garvotro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

/**
 * A small HTTP server answering the portal paths the app requests, from the JSON files in
 * {@code stubs/data/} (or the directory named by the system property {@code stubs.data}).
 * Parameters come form-urlencoded in the body and/or the query string. A success answers 200 with
 * the data object itself; an error answers 404 (unknown path or image) or 400 (missing or invalid
 * parameter, unknown id) with {@code {"errorCode":..,"errorMsg":..}}.
 */
public final class PortalServer {
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String IMAGE_PATH = "/cmm/fms/FileMob/image.mob";
    /** Keys of an activity that the server keeps for other replies and leaves out of actvtList. */
    private static final Set<String> SERVER_ONLY = Set.of("playUrl", "lchStsCd");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A failed request: HTTP status, error code and a readable message. */
    private static final class ApiError extends Exception {
        final int status;
        final String code;
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private interface Handler {
        JsonElement handle(Map<String, String> params, HttpExchange exchange) throws ApiError;
    }

    private final JsonObject data;
    private final Set<String> imageUuids = new HashSet<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> routes = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    private PortalServer(int port, JsonObject data) throws IOException {
        this.data = data;
        collectImageUuids(data);
        routes.put("/cmm/eco/frm/PortalFrame/selectMobileMainMenu.mob", this::mainMenu);
        routes.put("/cms/bcm/ctg/CateMob/selectListTopCate.mob", (p, x) -> topCategories());
        routes.put("/ptl/ctg/lst/CategoryMob/selectListCategoryItem.mob", (p, x) -> categoryItems(p));
        routes.put("/ptl/lms/crs/CourseMob/selectListCourse.mob", (p, x) -> courseList(p));
        routes.put("/ptl/lms/act/Todo/selectCrs.mob", (p, x) -> course(p));
        routes.put("/ptl/lms/act/Todo/selectActvtImpl.mob", (p, x) -> activityImpl(p));
        routes.put("/ptl/lms/act/LiveChannel/selectLchStatus.mob", (p, x) -> liveChannelStatus(p));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port), reading the data first. */
    public static PortalServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new PortalServer(port, loadData(Paths.get(System.getProperty("stubs.data", "stubs/data"))));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Portal stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- data

    /** Merges the top-level keys of every *.json file in dir; arrays under the same key are joined. */
    private static JsonObject loadData(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            throw new IOException("No data directory " + dir.toAbsolutePath() + " (set -Dstubs.data=<dir>)");
        }
        JsonObject merged = new JsonObject();
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) {
            files = list.filter(f -> f.toString().endsWith(".json")).sorted().toList();
        }
        for (Path file : files) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    JsonElement old = merged.get(e.getKey());
                    if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) {
                        old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                    } else {
                        merged.add(e.getKey(), e.getValue());
                    }
                }
            } catch (RuntimeException e) {
                throw new IOException("Bad data file " + file + ": " + e.getMessage(), e);
            }
        }
        return merged;
    }

    /** The images the server can answer: every uuid that the data names. */
    private void collectImageUuids(JsonElement element) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(this::collectImageUuids);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                String key = e.getKey();
                JsonElement v = e.getValue();
                if ((key.equals("thumbImgUuid") || key.equals("lvBdgImgFileUuid")) && v.isJsonPrimitive()) {
                    imageUuids.add(v.getAsString());
                } else if (key.equals("thumbImgUrl") && v.isJsonPrimitive()) {
                    String uuid = parseQuery(v.getAsString().replaceFirst("^[^?]*\\??", "")).get("fileUuid");
                    if (uuid != null) imageUuids.add(uuid);
                } else {
                    collectImageUuids(v);
                }
            }
        }
    }

    private JsonArray array(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A JSON object from key/value pairs; a value is a JsonElement, a Number or else its text. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement e ? e
                    : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private JsonObject findBy(JsonArray rows, String key, int id) {
        for (JsonElement row : rows) {
            if (intOf(row.getAsJsonObject(), key) == id) return row.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findActivity(int actvtImplNid) {
        for (JsonElement detail : array("courseDetails")) {
            JsonObject found = findBy(detail.getAsJsonObject().getAsJsonArray("actvtList"), "actvtImplNid", actvtImplNid);
            if (found != null) return found;
        }
        return null;
    }

    // ---- handlers

    private JsonElement mainMenu(Map<String, String> params, HttpExchange exchange) throws ApiError {
        String session = null;
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.contains(kv[1])) session = kv[1];
            }
        }
        if (session == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            session = HexFormat.of().withUpperCase().formatHex(bytes);
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        }
        JsonElement user = data.get("user");
        if (user == null) throw new ApiError(500, "E500", "The data has no signed-in user");
        return user.deepCopy();
    }

    private JsonElement topCategories() {
        JsonArray result = new JsonArray();
        for (JsonElement e : array("categories")) {
            result.add(obj("ctgrNid", e.getAsJsonObject().get("ctgrNid"), "ctgrNm", e.getAsJsonObject().get("ctgrNm")));
        }
        return result;
    }

    private JsonElement categoryItems(Map<String, String> p) throws ApiError {
        int ctgrNid = intParam(p, "ctgrNid", null);
        JsonObject category = findBy(array("categories"), "ctgrNid", ctgrNid);
        if (category == null) throw new ApiError(400, "E410", "No category with id " + ctgrNid);
        JsonElement items = category.get("items");
        return items == null ? new JsonArray() : items.deepCopy();
    }

    private JsonElement courseList(Map<String, String> p) throws ApiError {
        int group = intParam(p, "crsGrpNid", 0);
        int rowNum = intParam(p, "rowNum", 0);
        int pageSize = intParam(p, "pageSize", 30);
        if (rowNum < 0 || pageSize <= 0) throw new ApiError(400, "E400", "rowNum must be 0 or more and pageSize more than 0");
        if (group != 0 && findBy(array("courseGroups"), "crsGrpNid", group) == null) {
            throw new ApiError(400, "E410", "No course group with id " + group);
        }
        String name = p.getOrDefault("crsNm", "").trim().toLowerCase(Locale.ROOT);
        JsonArray filtered = new JsonArray();
        for (JsonElement e : array("courses")) {
            JsonObject c = e.getAsJsonObject();
            if ((group == 0 || intOf(c, "crsGrpNid") == group) && str(c, "crsNm").toLowerCase(Locale.ROOT).contains(name)) {
                filtered.add(c);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = rowNum; i < filtered.size() && i < (long) rowNum + pageSize; i++) {
            JsonObject c = filtered.get(i).getAsJsonObject();
            page.add(obj("crsNid", c.get("crsNid"), "crsNm", c.get("crsNm")));
        }
        return obj("totalCnt", filtered.size(), "crsList", page);
    }

    private JsonElement course(Map<String, String> p) throws ApiError {
        int crsNid = intParam(p, "toDoNid", null);
        JsonObject result = new JsonObject();
        JsonArray activities = new JsonArray();
        JsonObject detail = null;
        for (JsonElement d : array("courseDetails")) {
            if (intOf(d.getAsJsonObject().getAsJsonObject("crsInfo"), "crsNid") == crsNid) detail = d.getAsJsonObject();
        }
        if (detail != null) { // a detailed record: its crsInfo, and its activities without the server-only keys
            result.add("crsInfo", detail.get("crsInfo").deepCopy());
            for (JsonElement a : detail.getAsJsonArray("actvtList")) {
                JsonObject copy = a.deepCopy().getAsJsonObject();
                SERVER_ONLY.forEach(copy::remove);
                activities.add(copy);
            }
        } else { // only in the course list: crsInfo from the template and the list entry, no activities
            JsonObject listed = findBy(array("courses"), "crsNid", crsNid);
            if (listed == null) throw new ApiError(400, "E410", "No course with id " + crsNid);
            JsonElement template = data.get("courseTemplate");
            JsonObject info = template == null ? new JsonObject() : template.deepCopy().getAsJsonObject();
            info.add("crsNid", listed.get("crsNid"));
            info.add("crsNm", listed.get("crsNm"));
            if (listed.has("thumbImgUrl")) info.add("thumbImgUrl", listed.get("thumbImgUrl"));
            result.add("crsInfo", info);
        }
        result.add("actvtList", activities);
        return result;
    }

    private JsonElement activityImpl(Map<String, String> p) throws ApiError {
        int nid = intParam(p, "toDoNid", null);
        JsonObject activity = findActivity(nid);
        if (activity == null) throw new ApiError(400, "E410", "No activity with id " + nid);
        String type = p.getOrDefault("toDoTypCd", "");
        if (!type.isEmpty() && !type.equals(str(activity, "actvtTypCd"))) {
            throw new ApiError(400, "E400", "Activity " + nid + " is of type " + str(activity, "actvtTypCd") + ", not " + type);
        }
        return obj("actvtImplInfo", obj("actvtImplNm", str(activity, "actvtImplNm"), "playUrl", str(activity, "playUrl")));
    }

    private JsonElement liveChannelStatus(Map<String, String> p) throws ApiError {
        int nid = intParam(p, "actvtImplNid", null);
        JsonObject activity = findActivity(nid);
        if (activity == null || !activity.has("lchStsCd")) {
            throw new ApiError(400, "E410", "No live channel for activity " + nid);
        }
        return obj("lchStsCd", str(activity, "lchStsCd"), "chatSupYn", activity.has("chatSupYn") ? str(activity, "chatSupYn") : "N");
    }

    /** A small solid-colour PNG whose colour comes from the uuid's hash. */
    private byte[] image(Map<String, String> p) throws ApiError, IOException {
        String uuid = p.get("fileUuid");
        if (uuid == null || uuid.isEmpty()) throw new ApiError(400, "E400", "Parameter fileUuid is required");
        if (!imageUuids.contains(uuid)) throw new ApiError(404, "E404", "No image with id " + uuid);
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((uuid.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- protocol

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            try {
                Map<String, String> params = requestParams(exchange);
                if (path.equals(IMAGE_PATH)) {
                    send(exchange, 200, "image/png", image(params));
                    return;
                }
                Handler handler = routes.get(path);
                if (handler == null) throw new ApiError(404, "E404", "No such service: " + path);
                send(exchange, 200, JSON_TYPE, handler.handle(params, exchange).toString().getBytes(StandardCharsets.UTF_8));
            } catch (ApiError e) {
                sendError(exchange, e.status, e.code, e.getMessage());
            } catch (RuntimeException e) {
                sendError(exchange, 500, "E500", "The server failed: " + e);
            }
        }
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        send(exchange, status, JSON_TYPE, obj("errorCode", code, "errorMsg", message).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query string's parameters, then the form body's (which win). */
    private static Map<String, String> requestParams(HttpExchange exchange) throws IOException, ApiError {
        try {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            params.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            return params;
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "E400", "The parameters are not form-urlencoded: " + e.getMessage());
        }
    }

    /** The parameters of a query string or form body; the other stand-ins read theirs with it too. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** An int parameter; a missing or empty one gives def, or a 400 error when def is null. */
    private static int intParam(Map<String, String> p, String name, Integer def) throws ApiError {
        String value = p.getOrDefault(name, "").trim();
        if (value.isEmpty()) {
            if (def == null) throw new ApiError(400, "E400", "Parameter " + name + " is required");
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "E400", "Parameter " + name + " must be a whole number, not '" + value + "'");
        }
    }
}
