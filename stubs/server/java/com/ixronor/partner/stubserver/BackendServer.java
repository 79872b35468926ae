package com.ixronor.partner.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixronor.partner.api.ApiService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's backend, which cannot be had. Every ApiService method is one path;
 * the Base64-encoded JSON request travels as the "data" form field (or multipart part, beside "files" parts).
 * Answers are {"code","msg","data"}; for methods typed BaseBean&lt;String&gt; the data is Base64-encoded JSON.
 * Uploaded files are kept and served back under /files/. Start it alone with {@link #main} (port: the first
 * argument or the "partner.port" property, default 8889).
 */
public class BackendServer {

    /** An endpoint: computes the answer's data from the request and the store. */
    public interface Endpoint {
        Object handle(Call call);
    }

    /** Thrown by an endpoint to answer with another code than "0". */
    public static class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final Store store;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Set<String> encodedAnswers = new HashSet<>();
    /** BaseBean<String> methods whose callers show the data as it comes (HTML), without decoding it. */
    private static final Set<String> PLAIN_ANSWERS = Set.of("getProtocol", "getUmeditorContent");
    /** Paths of outside web APIs stood in for, whose answers are not wrapped in {"code","msg","data"}. */
    private static final Set<String> RAW_ANSWERS = Set.of("sns/userinfo");
    /** Where uploaded and served files are kept. */
    final File fileDir;
    private final Gson gson = new Gson();

    public BackendServer(int port) throws IOException {
        store = Store.seeded();
        fileDir = Files.createTempDirectory("partner-files").toFile();
        for (Method method : ApiService.class.getMethods()) {
            Type type = method.getGenericReturnType();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0].getTypeName()
                    .equals("com.ixronor.partner.base.BaseBean<java.lang.String>") && !PLAIN_ANSWERS.contains(method.getName())) {
                encodedAnswers.add(method.getName());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        Endpoints.registerAll(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("partner.port", "8889"));
        BackendServer server = start(port);
        System.out.println("backend replacement listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                File file = new File(fileDir, path.substring("files/".length()));
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = readCall(exchange);
            if (RAW_ANSWERS.contains(path)) { // WeChat's own web API (stood in for) answers its JSON as it is
                send(exchange, 200, gson.toJson(endpoint.handle(call)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = new JsonObject();
            try {
                Object data = endpoint.handle(call);
                answer.addProperty("code", "0");
                answer.addProperty("msg", "");
                if (data != null && encodedAnswers.contains(path)) {
                    String text = data instanceof String ? (String) data : gson.toJson(data);
                    answer.addProperty("data", encode(text));
                } else if (data != null) {
                    answer.add("data", gson.toJsonTree(data));
                }
            } catch (Refusal refusal) {
                answer.addProperty("code", refusal.code);
                answer.addProperty("msg", refusal.getMessage());
            }
            send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Call readCall(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<>();
        Call call = new Call(this, exchange.getRequestHeaders().getFirst("token"));
        if (contentType.startsWith("multipart/form-data")) {
            Multipart.parse(body, contentType, (name, fileName, content) -> {
                if (fileName == null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    call.files.add(Uploads.keep(this, fileName, content));
                }
            });
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
        }
        String data = fields.get("data");
        if (data != null && !data.isEmpty()) {
            JsonElement parsed = JsonParser.parseString(decode(data));
            call.params = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } else {
            fields.forEach(call.params::addProperty); // a plain query (the outside web APIs stood in for)
        }
        return call;
    }

    private static void parseForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String text) {
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
