package com.example.nagoya.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's HTTP API (utils/ApiUrls), which can't be had here: a small in-memory server on
 * 127.0.0.1 that takes the requests as the app sends them (form fields, query, JSON bodies, multipart uploads,
 * the JSESSIONID cookie) and computes every reply from the request and its stored state, seeded from
 * the JSON files of stubs/server/data (each holds some of the tables). Replies have the beans' shape: {"result":{"code":"200","message":...},"data":...};
 * a refused request gets another code with a message. Endpoints live in the Endpoints classes beside this one.
 *
 * Run: java ... com.example.nagoya.stubserver.StubServer [port] [data folder]; port 0 picks a free one.
 */
public class StubServer {

    /** A refused request: its code and message go back in the result block. */
    public static class Refused extends RuntimeException {
        final String code;

        public Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        JsonElement handle(Request request);
    }

    /** One request as the endpoints read it. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        /** Uploaded files by part name; a repeated name gets "name[1]", "name[2]"... */
        public final Map<String, byte[]> files = new HashMap<>();
        final Map<String, java.util.List<String>> repeated = new HashMap<>();
        public JsonElement json;
        public Session session;
        final StubServer server;

        Request(StubServer server, String path) {
            this.server = server;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** Every value of a repeated field, in order. */
        public java.util.List<String> values(String name) {
            return repeated.getOrDefault(name, java.util.Collections.<String>emptyList());
        }

        void put(String name, String value) {
            params.put(name, value);
            repeated.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(value);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The signed-in account, or a refusal with the code the app reads as "log in again". */
        public JsonObject account() {
            if (session == null || session.accountId == null) {
                throw new Refused("401", "请先登录");
            }
            return server.store.byId("accounts", session.accountId);
        }
    }

    public static class Session {
        public final String id;
        public String accountId;
        public String regionId;

        Session(String id) {
            this.id = id;
        }
    }

    public final Store store;
    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    private final HttpServer http;

    public StubServer(int port, Path dataFolder) throws IOException {
        JsonObject tables = new JsonObject();
        try (java.util.stream.Stream<Path> files = Files.list(dataFolder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> table : new JsonParser().parse(reader).getAsJsonObject().entrySet()) {
                        tables.add(table.getKey(), table.getValue());
                    }
                }
            }
        }
        store = new Store(tables);
        Endpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Session openSession(String accountId) {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""));
        session.accountId = accountId;
        synchronized (sessions) {
            sessions.put(session.id, session);
        }
        return session;
    }

    public void closeSession(Session session) {
        synchronized (sessions) {
            sessions.remove(session.id);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").trim();
        path = path.replaceAll("^[/\\s]+", "");
        Request request = new Request(this, path);
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            readParams(request, exchange.getRequestURI().getRawQuery());
            readBody(request, exchange);
            request.session = session(exchange);
            Handler handler = handlers.get(path);
            if (handler == null) {
                status = 404;
                reply = result("404", "no such endpoint: " + path);
            } else {
                JsonElement data;
                synchronized (store) {
                    data = handler.handle(request);
                }
                if (data != null && data.isJsonObject() && data.getAsJsonObject().has("result")) {
                    reply = data.getAsJsonObject();
                } else {
                    reply = result("200", "成功");
                    if (data != null) {
                        reply.add("data", data);
                    }
                }
            }
        } catch (Refused refused) {
            reply = result(refused.code, refused.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = result("500", String.valueOf(e));
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static JsonObject result(String code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && "JSESSIONID".equals(pair[0])) {
                synchronized (sessions) {
                    Session session = sessions.get(pair[1]);
                    if (session == null) {
                        session = new Session(pair[1]);
                        sessions.put(pair[1], session);
                    }
                    return session;
                }
            }
        }
        return null;
    }

    private static void readParams(Request request, String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void readBody(Request request, HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            readParams(request, new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            readMultipart(request, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json")) {
            request.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static void readMultipart(Request request, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                String key = name.group(1);
                for (int i = 1; request.files.containsKey(key); i++) {
                    key = name.group(1) + "[" + i + "]";
                }
                request.files.put(key, bytes);
            } else {
                request.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("nagoya.server.port", 8090);
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = new StubServer(port, data).start();
        System.out.println("stand-in server on " + server.url());
    }
}
