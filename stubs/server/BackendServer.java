// Stand-in for the app's backend, which cannot be had here: a small HTTP server on localhost that routes by path, keeps its data in memory (Store) and lets one file per area add routes.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The backend stand-in. Start it with {@link #start(int)}; every start reads data.json afresh.
 * Area files add their routes in a static register(BackendServer) method called from start().
 */
public class BackendServer {

    /** One endpoint: reads the request, works on the store, answers. */
    public interface Route {
        Response handle(Request req) throws Exception;
    }

    private final Store store;
    private final Map<String, Route> exactRoutes = new HashMap<>();
    private final List<String[]> prefixKeys = new ArrayList<>();
    private final List<Route> prefixRoutes = new ArrayList<>();
    private final File uploadDir;
    private int uploadCounter = 0;
    private HttpServer http;
    private ExecutorService executor;

    private BackendServer(Store store, File uploadDir) {
        this.store = store;
        this.uploadDir = uploadDir;
    }

    public static BackendServer start(int port) {
        try {
            File dir = Files.createTempDirectory("backend-uploads").toFile();
            BackendServer server = new BackendServer(Store.load(), dir);
            server.makeSeededMedia();
            // One line per area file.
            AccountRoutes.register(server);
            CarRoutes.register(server);
            FirestoreRoutes.register(server);
            HomeRoutes.register(server);
            PartRoutes.register(server);
            OrderRoutes.register(server);
            ShopRoutes.register(server);
            ServiceRoutes.register(server);
            RoadsideRoutes.register(server);
            RepairRoutes.register(server);
            PaymentRoutes.register(server);
            AdvertRoutes.register(server);

            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.http.createContext("/", server::dispatch);
            server.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.http.setExecutor(server.executor);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] files = uploadDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        uploadDir.delete();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port);
        Thread.currentThread().join();
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---- routing ----

    /** Route for one exact path, e.g. route("POST", "/api/login", AccountRoutes::login). */
    public void route(String method, String path, Route route) {
        exactRoutes.put(method.toUpperCase() + " " + path, route);
    }

    /**
     * Route for every path under a prefix, e.g. prefixRoute("GET", "/api/payments/check-status/", ...);
     * the handler reads the rest of the path with req.tail().
     */
    public void prefixRoute(String method, String prefix, Route route) {
        prefixKeys.add(new String[]{method.toUpperCase(), prefix});
        prefixRoutes.add(route);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = readRequest(ex);
            res = answer(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = fail(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Response answer(Request req) throws Exception {
        Route route = exactRoutes.get(req.method + " " + req.path);
        if (route == null) {
            int best = -1;
            for (int i = 0; i < prefixKeys.size(); i++) {
                String[] key = prefixKeys.get(i);
                if (key[0].equals(req.method) && req.path.startsWith(key[1])
                        && (best < 0 || key[1].length() > prefixKeys.get(best)[1].length())) {
                    best = i;
                }
            }
            if (best >= 0) {
                route = prefixRoutes.get(best);
                req.tail = req.path.substring(prefixKeys.get(best)[1].length());
            }
        }
        if (route != null) {
            synchronized (store) {
                return route.handle(req);
            }
        }
        if (req.method.equals("GET")) {
            // Image paths (…/CarSaleImages/<name>, …/AdvertImages/<name>, …/BusinessImages/<name>,
            // …/ServiceIcon/<name>, or any other) end in the name of a stored upload.
            File f = uploadFile(req.path.substring(req.path.lastIndexOf('/') + 1));
            if (f != null) {
                return Response.bytes(200, Files.readAllBytes(f.toPath()), contentTypeOf(f.getName()));
            }
        }
        return fail(404, "No route for " + req.method + " " + req.path);
    }

    // ---- uploads ----

    /** Keeps an uploaded file and returns the name it is stored (and served) under. */
    public synchronized String saveUpload(String originalName, byte[] data) throws IOException {
        String clean = originalName == null ? "file" : originalName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploadCounter++;
        String name = "upload" + uploadCounter + "_" + clean;
        Files.write(new File(uploadDir, name).toPath(), data);
        return name;
    }

    /** The stored upload with this name, or null. */
    public File uploadFile(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(uploadDir, name);
        return f.isFile() ? f : null;
    }

    /**
     * Stores a placeholder for every image and video name of the seed data (a small solid PNG per
     * image, a tiny placeholder MP4) among the uploads under that name, where any image path ending
     * in it serves it.
     */
    private void makeSeededMedia() throws IOException {
        for (String name : store.mediaNames()) {
            byte[] data = name.endsWith(".mp4") ? placeholderVideo() : solidPng(name.hashCode() & 0xFFFFFF);
            Files.write(new File(uploadDir, name).toPath(), data);
        }
    }

    /** A 160x90 PNG of one colour. */
    private static byte[] solidPng(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A tiny placeholder MP4: its file-type box and an empty free box, no frames. */
    private static byte[] placeholderVideo() {
        return "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41\0\0\0\u0008free".getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    // ---- requests ----

    /** One parsed request. Body fields (form or multipart text parts) and query fields share params(). */
    public static class Request {
        public final String method;
        public final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> files = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final BackendServer server;
        String tail = "";

        Request(BackendServer server, String method, String path) {
            this.server = server;
            this.method = method;
            this.path = path;
        }

        public Store store() {
            return server.store;
        }

        public BackendServer server() {
            return server;
        }

        /** The value of a query or body field, or null when it was not sent. */
        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        public Map<String, String> params() {
            return params;
        }

        /** For prefix routes: the rest of the path after the prefix (e.g. the user id). */
        public String tail() {
            return tail;
        }

        /** Stored name of the file uploaded in this multipart field, or null. */
        public String fileName(String field) {
            return files.get(field);
        }

        /** The file uploaded in this multipart field, or null. */
        public File file(String field) {
            String name = files.get(field);
            return name == null ? null : server.uploadFile(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private Request readRequest(HttpExchange ex) throws IOException {
        // The raw target, not URI.getPath(): a path such as "//ServiceIcon/x" would be read as a host.
        String target = ex.getRequestURI().toString();
        String query = null;
        int q = target.indexOf('?');
        if (q >= 0) {
            query = target.substring(q + 1);
            target = target.substring(0, q);
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        String path = URLDecoder.decode(target.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Request req = new Request(this, ex.getRequestMethod().toUpperCase(), path);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(query, req.params);

        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = req.header("Content-Type");
        if (type == null || body.length == 0) {
            return req;
        }
        if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), req);
            }
        }
        return req;
    }

    /** Parses "a=1&b=2" (form-urlencoded or a query string) into the map. */
    public static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Text parts go to params, file parts are stored as uploads and named in files. */
    private void parseMultipart(byte[] body, String boundary, Request req) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, headEnd, start);
            if (headerEnd < 0) {
                break;
            }
            int dataStart = headerEnd + 4;
            int next = indexOf(body, nextDelim, dataStart);
            if (next < 0) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart, next);
            String disposition = "";
            for (String line : partHeaders.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line.substring("content-disposition:".length());
                }
            }
            Matcher name = PART_NAME.matcher(disposition);
            if (name.find()) {
                Matcher fileName = PART_FILENAME.matcher(disposition);
                if (fileName.find()) {
                    req.files.put(name.group(1), saveUpload(fileName.group(1), data));
                } else {
                    req.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- responses ----

    public static class Response {
        final int status;
        final byte[] body;
        final String contentType;

        private Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(int status, JsonElement json) {
            String text = new GsonBuilder().serializeNulls().create().toJson(json);
            return new Response(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Response bytes(int status, byte[] data, String contentType) {
            return new Response(status, data, contentType);
        }
    }

    /** HTTP 200 with this JSON. */
    public static Response ok(JsonElement json) {
        return Response.json(200, json);
    }

    /** {"success": false, "message": message} with this status. */
    public static Response fail(int status, String message) {
        return Response.json(status, obj("success", false, "message", message));
    }

    /**
     * Builds a JsonObject from key/value pairs: obj("success", true, "message", list).
     * Values may be String, Number, Boolean, JsonElement or null.
     */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], toJson(keysAndValues[i + 1]));
        }
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object item : (List<?>) v) {
                a.add(toJson(item));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    // ---- billing hooks for tests (no HTTP path reaches them) ----
    // Payments and subscriptions answer unpaid / not subscribed until a test marks one made.

    /** Records an active subscription for this car (registration number, as the app sends it under car_id). */
    public JsonObject markCarSubscribed(String regNumber) {
        synchronized (store) {
            return store.add("subscriptions", obj("reg_number", regNumber, "created_at", Store.now()));
        }
    }

    /** Records an active subscription for this account (user id, as the app sends it under user_id). */
    public JsonObject markAccountSubscribed(String userId) {
        synchronized (store) {
            return store.add("subscriptions", obj("user_id", userId, "created_at", Store.now()));
        }
    }

    /**
     * Marks this user's latest unpaid payment request paid (or, when there is none, records a paid
     * payment); returns it (its reference is "MCF-PAY-<id>", used false).
     */
    public JsonObject markPaymentMade(String userId) {
        synchronized (store) {
            JsonObject payment = null;
            for (JsonObject p : store.where("payments", "user_id", userId)) {
                if (Store.str(p, "status").equals("unpaid")) {
                    payment = p;
                }
            }
            if (payment == null) {
                payment = store.add("payments", obj("user_id", userId, "used", false, "created_at", Store.now()));
            }
            payment.addProperty("status", "paid");
            payment.addProperty("reference", "MCF-PAY-" + Store.str(payment, "id"));
            return payment;
        }
    }
}
