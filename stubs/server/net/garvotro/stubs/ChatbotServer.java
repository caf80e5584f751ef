// Stand-in of the chatbot service (the assistant at https://assistant.example/va-1/ that TeneoChatClient calls), for runs and tests; not the real service.
package net.garvotro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

/**
 * An HTTPS server on 127.0.0.1:443 answering the chat client under {@code /va-1/} from
 * {@code stubs/data/chatbot/rules.json} (the {@code chatbot} folder of the directory named by the system
 * property {@code stubs.data}). Its key and self-signed certificate for assistant.example are made with
 * keytool into {@code target/chatbot/assistant.p12} at start when that file is absent. The JVM's settings,
 * not code, send assistant.example to 127.0.0.1 and trust that file (pom.xml: {@code jdk.net.hosts.file},
 * {@code javax.net.ssl.trustStore}); it must be made before that JVM's first TLS use.
 *
 * <p>The session is the JSESSIONID cookie the client sends. {@code command=login} opens a new session
 * (its id in responseSession and Set-Cookie) and greets; {@code command=request&userinput=..} answers with
 * the first rule one of whose keywords the input contains (case ignored), else with the fallback quoting
 * the input; {@code /va-1/endsession} closes the session. A request in a session the server does not
 * know (never opened, or ended) answers numberResult "-1" and opens a session under that id, so the
 * client's retry is answered.
 *
 * <p>A reply is {@code {"responseData":{"answer", "extraData":{"numberResult", "actionType",
 * "searchResult":{"sendInput", "messageItems"}}, "responseSession":{"id"}}}}, URL-encoded as a whole,
 * with the answer URL-encoded once more (spaces as %20): the client decodes the reply, then the answer.
 */
public final class ChatbotServer {
    public static final String HOST = "assistant.example";
    public static final int PORT = 443;
    public static final Path KEY_STORE = Paths.get("target", "chatbot", "assistant.p12");
    public static final String PASSWORD = "assistant-stand-in";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject rules;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ChatbotServer(JsonObject rules) throws IOException, GeneralSecurityException {
        this.rules = rules;
        makeKeyStore();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/va-1/", this::dispatch);
        server.setExecutor(executor);
        server.start();
    }

    /** Makes the key store when absent, reads the rules, and serves on 127.0.0.1:443 (needs root). */
    public static ChatbotServer start() throws IOException {
        Path file = Paths.get(System.getProperty("stubs.data", "stubs/data"), "chatbot", "rules.json");
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new ChatbotServer(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use the key store " + KEY_STORE.toAbsolutePath() + ": " + e, e);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Chatbot stand-in listening on https://" + HOST + "/va-1/ (127.0.0.1:" + PORT + ")");
    }

    private static void makeKeyStore() throws IOException {
        if (Files.exists(KEY_STORE)) return;
        Files.createDirectories(KEY_STORE.getParent());
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "assistant", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST, "-keystore", KEY_STORE.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while making " + KEY_STORE, e);
        }
    }

    // ---- protocol

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> params = PortalServer.parseQuery(exchange.getRequestURI().getRawQuery());
            String session = "";
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) session = kv[1];
                }
            }
            String command = exchange.getRequestURI().getPath().endsWith("/endsession") ? "endsession"
                    : params.getOrDefault("command", "");
            JsonObject reply;
            switch (command) {
                case "login" -> {
                    byte[] bytes = new byte[16];
                    RANDOM.nextBytes(bytes);
                    session = HexFormat.of().withUpperCase().formatHex(bytes);
                    sessions.add(session);
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/va-1/");
                    reply = reply(session, "0", text("greeting"), null, null);
                }
                case "request" -> {
                    if (sessions.add(session)) {
                        reply = reply(session, "-1", "", null, null);
                    } else {
                        reply = answer(session, params.getOrDefault("userinput", ""));
                    }
                }
                case "endsession" -> {
                    sessions.remove(session);
                    reply = reply(session, "0", text("goodbye"), null, null);
                }
                default -> {
                    send(exchange, 400, "Unknown command '" + command + "'");
                    return;
                }
            }
            send(exchange, 200, URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8));
        }
    }

    /** The first rule whose keyword the input contains, else the fallback quoting the input. */
    private JsonObject answer(String session, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        for (JsonElement e : rules.getAsJsonArray("rules")) {
            JsonObject rule = e.getAsJsonObject();
            for (JsonElement keyword : rule.getAsJsonArray("keywords")) {
                if (lower.contains(keyword.getAsString().toLowerCase(Locale.ROOT))) {
                    return reply(session, "0", rule.get("answer").getAsString(),
                            rule.getAsJsonArray("sendInput"), rule.getAsJsonArray("messageItems"));
                }
            }
        }
        return reply(session, "0", String.format(text("fallback"), input), null, null);
    }

    private String text(String key) {
        return rules.get(key).getAsString();
    }

    private static JsonObject reply(String session, String numberResult, String answer, JsonArray sendInput,
            JsonArray messageItems) {
        JsonObject searchResult = new JsonObject();
        searchResult.add("sendInput", sendInput == null ? new JsonArray() : sendInput.deepCopy());
        searchResult.add("messageItems", messageItems == null ? new JsonArray() : messageItems.deepCopy());
        JsonObject extraData = new JsonObject();
        extraData.addProperty("numberResult", numberResult);
        extraData.addProperty("actionType", numberResult.equals("-1") ? "FAILURE" : "ANSWER");
        extraData.add("searchResult", searchResult);
        JsonObject responseSession = new JsonObject();
        responseSession.addProperty("id", session);
        JsonObject data = new JsonObject();
        data.addProperty("answer", URLEncoder.encode(answer, StandardCharsets.UTF_8).replace("+", "%20"));
        data.add("extraData", extraData);
        data.add("responseSession", responseSession);
        JsonObject reply = new JsonObject();
        reply.add("responseData", data);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
