package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's API server (POST .../ringtone/speed_api.php), which can't be had.
 *
 * <p>A request is multipart/form-data with one field "data" = Base64 (basic, UTF-8) of a JSON
 * object holding method_name, package_name and string fields per method (see
 * RingtoneHelper.buildSongRequest / buildWallpaperRequest). Every answer is
 * {"onlinebell":[...]}, computed from /apiserver/api-data.json (this folder) and the request:
 * paged lists (PAGE_SIZE items, page numbers from 1; past the end an empty array), filters by
 * category, colour, search text and wallpaper type, and view/download counts that go up with
 * songs_new, download, get_wallpaper_single and download_wallpaper. Status elements are
 * {"success":"&lt;code&gt;","msg":"&lt;text&gt;"}, "-1" meaning unauthorised.
 *
 * <p>It also serves the media the data names under /media/: solid-colour PNGs (a "size=WxH"
 * query parameter sets the size) and 1-second WAV tones, all made in code. Media paths in the
 * data are relative ("media/...", or "{base}/media/..." inside app_details text) and come out
 * absolute (http://127.0.0.1:PORT/media/...).
 */
public final class ApiServer {

    /** Items per page of every paged list; the "page" field counts from 1. */
    public static final int PAGE_SIZE = 10;
    static final String API_PATH = "/ringtone/speed_api.php";
    static final String DATA_RESOURCE = "/apiserver/api-data.json";
    /** Appended to thumbnails and category images; RingtoneHelper.resizeImageUrl rewrites it. */
    static final String THUMB_QUERY = "?thumb=1&size=300x300";

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JsonObject appDetails;
    private final List<JsonObject> ringtoneCategories, ringtones, wallpaperCategories, colors, wallpapers;
    /** Media path ("media/...") to how it is drawn: {kind 0=png 1=wav, rgb or tone Hz, width, height}. */
    private final Map<String, int[]> media = new HashMap<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();
    private final List<String> deviceTokens = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private volatile boolean unauthorised;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject data = loadData();
        appDetails = data.getAsJsonObject("app_details");
        ringtoneCategories = objects(data, "ringtone_categories");
        ringtones = objects(data, "ringtones");
        wallpaperCategories = objects(data, "wallpaper_categories");
        colors = objects(data, "colors");
        wallpapers = objects(data, "wallpapers");
        registerMedia();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(API_PATH, ex -> respond(ex, this::handleApi));
        http.createContext("/media/", ex -> respond(ex, this::handleMedia));
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in", e);
        }
    }

    /** For manual runs: starts the server, prints the API address and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    /** The full API address, http://127.0.0.1:PORT/ringtone/speed_api.php. */
    public String url() {
        return base + API_PATH;
    }

    /** http://127.0.0.1:PORT, the prefix of every media URL in the answers. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- hooks for tests ----

    /** While true, every method answers only {"success":"-1","msg":"Unauthorized access"}. */
    public void setUnauthorised(boolean unauthorised) {
        this.unauthorised = unauthorised;
    }

    private volatile java.util.concurrent.CountDownLatch toneGate;

    /**
     * While held, each tone is sent only in part (the headers and its first half); the rest
     * follows once released, as over a slow network.
     */
    public void holdTones(boolean hold) {
        java.util.concurrent.CountDownLatch gate = toneGate;
        toneGate = hold ? new java.util.concurrent.CountDownLatch(1) : null;
        if (gate != null) {
            gate.countDown();
        }
    }

    /** Replaces one app_details field (a String, number, boolean, or a List/Map for ad_type). */
    public synchronized void setAppDetail(String key, Object value) {
        appDetails.add(key, GSON.toJsonTree(value));
    }

    public synchronized int ringtoneViews(String id) {
        return count(ringtones, id, "total_views");
    }

    public synchronized int ringtoneDownloads(String id) {
        return count(ringtones, id, "total_download");
    }

    public synchronized int wallpaperViews(String id) {
        return count(wallpapers, id, "total_views");
    }

    public synchronized int wallpaperDownloads(String id) {
        return count(wallpapers, id, "total_download");
    }

    /** push_token values received by register_device, in order, without repeats. */
    public synchronized List<String> deviceTokens() {
        return new ArrayList<>(deviceTokens);
    }

    /** Every decoded request JSON text, in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- API ----

    private void handleApi(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String data = formField(ex.getRequestHeaders().getFirst("Content-Type"), body, ex.getRequestURI().getRawQuery());
        JsonObject request;
        try {
            byte[] json = Base64.getDecoder().decode(data.trim());
            request = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, "application/json; charset=utf-8", envelope(status("0", "Bad request: no valid data field")));
            return;
        }
        JsonArray answer;
        synchronized (this) {
            requests.add(request.toString());
            answer = answer(request);
        }
        send(ex, 200, "application/json; charset=utf-8", envelope(answer));
    }

    private JsonArray answer(JsonObject rq) {
        String method = str(rq, "method_name");
        if (unauthorised || str(rq, "package_name").isEmpty()) {
            return status("-1", "Unauthorized access");
        }
        switch (method) {
            case "app_details":
                return single(appDetailsOut());
            case "all_songs_new":
                return songs(rq, ringtones, byNumber("id"));
            case "most_viewed_new":
                return songs(rq, ringtones, byNumber("total_views").thenComparing(byNumber("id")));
            case "cat_songs_new":
                return songs(rq, filter(ringtones, r -> str(r, "cat_id").equals(str(rq, "cat_id"))), byNumber("id"));
            case "song_search_new":
                return songs(rq, filter(ringtones, r -> matches(rq, str(r, "title"), categoryOf(ringtoneCategories, str(r, "cat_id")))), byNumber("id"));
            case "songs_new":
                return bump(ringtones, str(rq, "songs_id"), "total_views", this::ringtoneOut);
            case "download":
                return bump(ringtones, str(rq, "download_id"), "total_download", this::ringtoneOut);
            case "cat_list":
                return map(ringtoneCategories, c -> categoryOut(c, null));
            case "get_wallpaper_cat":
                return map(wallpaperCategories, c -> categoryOut(c, rq));
            case "get_wallpaper_latest":
                return walls(rq, wallpapers, byNumber("id"));
            case "get_wallpaper_most_viewed":
                return walls(rq, wallpapers, byNumber("total_views").thenComparing(byNumber("id")));
            case "get_wallpaper_most_rated":
                return walls(rq, wallpapers, byNumber("rate_avg").thenComparing(byNumber("total_rate")).thenComparing(byNumber("id")));
            case "get_wallpaper":
                return walls(rq, filter(wallpapers, w -> str(w, "cid").equals(str(rq, "cat_id"))), byNumber("id"));
            case "get_wallpaper_search":
                return walls(rq, filter(wallpapers, w -> matches(rq, str(w, "tags"), categoryOf(wallpaperCategories, str(w, "cid")))), byNumber("id"));
            case "get_wallpaper_single":
                return bump(wallpapers, str(rq, "wallpaper_id"), "total_views", this::wallpaperOut);
            case "download_wallpaper":
                return bump(wallpapers, str(rq, "wallpaper_id"), "total_download", this::wallpaperOut);
            case "get_wallpaper_color":
                return map(colors, this::colorOut);
            case "get_wallpaper_color_code":
                return map(filter(colors, c -> anyShared(str(c, "color_id"), str(rq, "color_id"))), this::colorOut);
            case "register_device":
                String token = str(rq, "push_token");
                if (token.isEmpty()) {
                    return status("0", "push_token is missing");
                }
                if (!deviceTokens.contains(token)) {
                    deviceTokens.add(token);
                }
                return status("1", "Device registered");
            default:
                return status("0", "Unknown method: " + method);
        }
    }

    /** Ringtone list: sorted (largest first), one page. */
    private JsonArray songs(JsonObject rq, List<JsonObject> items, Comparator<JsonObject> order) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(order.reversed());
        return map(page(rq, sorted), this::ringtoneOut);
    }

    /** Wallpaper list: filtered by type and colours, sorted (largest first), one page (all without "page"); "num" = page count. */
    private JsonArray walls(JsonObject rq, List<JsonObject> items, Comparator<JsonObject> order) {
        List<JsonObject> sorted = filter(items, w -> typeMatches(rq, w)
                && (str(rq, "color_id").isEmpty() || anyShared(str(w, "colors"), str(rq, "color_id"))));
        sorted.sort(order.reversed());
        String pages = String.valueOf((sorted.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<JsonObject> shown = rq.has("page") ? page(rq, sorted) : sorted;
        JsonArray out = map(shown, this::wallpaperOut);
        out.forEach(e -> e.getAsJsonObject().addProperty("num", pages));
        return out;
    }

    private static List<JsonObject> page(JsonObject rq, List<JsonObject> items) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(str(rq, "page").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (page - 1) * PAGE_SIZE;
        return from >= items.size() ? List.of() : items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
    }

    /** Adds one to a counter of the item named by id and answers the item. */
    private JsonArray bump(List<JsonObject> items, String id, String counter, Function<JsonObject, JsonObject> out) {
        JsonObject item = find(items, id, "id");
        if (item == null) {
            return status("0", "No item with id " + id);
        }
        item.addProperty(counter, String.valueOf(Integer.parseInt(str(item, counter)) + 1));
        return single(out.apply(item));
    }

    /** search_text (spaces arrive as %20) found, ignoring case, in any of the texts. */
    private static boolean matches(JsonObject rq, String... texts) {
        String wanted = str(rq, "search_text");
        try {
            wanted = URLDecoder.decode(wanted, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // keep the text as sent
        }
        wanted = wanted.trim().toLowerCase(Locale.ROOT);
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** An empty "type" keeps every wallpaper; otherwise Portrait/Landscape/Square, ignoring case. */
    private static boolean typeMatches(JsonObject rq, JsonObject wallpaper) {
        String type = str(rq, "type").trim();
        return type.isEmpty() || type.equalsIgnoreCase(str(wallpaper, "type"));
    }

    /** True when the two comma lists share a value. */
    private static boolean anyShared(String list, String wanted) {
        List<String> have = Arrays.stream(list.split(",")).map(String::trim).collect(Collectors.toList());
        return Arrays.stream(wanted.split(",")).map(String::trim).anyMatch(v -> !v.isEmpty() && have.contains(v));
    }

    // ---- answer elements ----

    private JsonObject appDetailsOut() {
        JsonObject out = appDetails.deepCopy();
        for (Map.Entry<String, JsonElement> e : appDetails.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                out.addProperty(e.getKey(), e.getValue().getAsString().replace("{base}", base));
            }
        }
        return out;
    }

    private JsonObject ringtoneOut(JsonObject r) {
        JsonObject category = find(ringtoneCategories, str(r, "cat_id"), "cid");
        JsonObject out = r.deepCopy();
        out.addProperty("url", absolute(str(r, "url")));
        out.addProperty("cid", str(r, "cat_id"));
        out.addProperty("category_name", str(category, "category_name"));
        out.addProperty("category_image", absolute(str(category, "image")) + THUMB_QUERY);
        out.addProperty("category_image_thumb", absolute(str(category, "image")) + THUMB_QUERY);
        return out;
    }

    private JsonObject wallpaperOut(JsonObject w) {
        int[] look = media.get(str(w, "image"));
        JsonObject out = new JsonObject();
        out.addProperty("id", str(w, "id"));
        out.addProperty("cid", str(w, "cid"));
        out.addProperty("category_name", categoryOf(wallpaperCategories, str(w, "cid")));
        out.addProperty("wallpaper_image", absolute(str(w, "image")));
        out.addProperty("wallpaper_image_thumb", absolute(str(w, "image")) + THUMB_QUERY);
        out.addProperty("total_views", str(w, "total_views"));
        out.addProperty("total_download", str(w, "total_download"));
        out.addProperty("total_rate", str(w, "total_rate"));
        out.addProperty("rate_avg", str(w, "rate_avg"));
        out.addProperty("wall_tags", str(w, "tags"));
        out.addProperty("wallpaper_type", str(w, "type"));
        out.addProperty("wall_colors", str(w, "colors"));
        out.addProperty("is_favorite", false);
        out.addProperty("resolution", look[2] + "x" + look[3]);
        int bytes = mediaBytes(str(w, "image"), look[2], look[3]).length;
        out.addProperty("size", String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0));
        return out;
    }

    /** A category; with a request (wallpapers) it also carries category_total_wall for the request's type. */
    private JsonObject categoryOut(JsonObject c, JsonObject rq) {
        JsonObject out = new JsonObject();
        out.addProperty("cid", str(c, "cid"));
        out.addProperty("category_name", str(c, "category_name"));
        out.addProperty("category_image", absolute(str(c, "image")) + THUMB_QUERY);
        out.addProperty("category_image_thumb", absolute(str(c, "image")) + THUMB_QUERY);
        if (rq != null) {
            long total = wallpapers.stream().filter(w -> str(w, "cid").equals(str(c, "cid")) && typeMatches(rq, w)).count();
            out.addProperty("category_total_wall", String.valueOf(total));
        }
        return out;
    }

    private JsonObject colorOut(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.addProperty("color_image", absolute(str(c, "color_image")));
        return out;
    }

    private String absolute(String path) {
        return path.isEmpty() ? "" : base + "/" + path;
    }

    // ---- media ----

    private void registerMedia() {
        for (JsonObject c : ringtoneCategories) {
            media.put(str(c, "image"), new int[]{0, rgb(str(c, "color")), 300, 300});
        }
        for (JsonObject c : wallpaperCategories) {
            media.put(str(c, "image"), new int[]{0, rgb(str(c, "color")), 300, 300});
        }
        for (JsonObject c : colors) {
            media.put(str(c, "color_image"), new int[]{0, rgb(str(c, "color_code")), 100, 100});
        }
        for (JsonObject w : wallpapers) {
            JsonObject color = find(colors, str(w, "colors").split(",")[0].trim(), "color_id");
            String type = str(w, "type");
            int width = type.equals("Portrait") ? 360 : type.equals("Landscape") ? 640 : 480;
            int height = type.equals("Portrait") ? 640 : type.equals("Landscape") ? 360 : 480;
            media.put(str(w, "image"), new int[]{0, rgb(str(color, "color_code")), width, height});
        }
        for (int i = 0; i < ringtones.size(); i++) {
            media.put(str(ringtones.get(i), "url"), new int[]{1, 330 + 55 * i, 0, 0});
        }
        Matcher m = Pattern.compile("\\{base\\}/(media/[^|:\\s\"]+)").matcher(appDetails.toString());
        while (m.find()) {
            media.put(m.group(1), new int[]{0, m.group(1).hashCode() & 0xFFFFFF, 300, 300});
        }
    }

    private void handleMedia(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int[] look = media.get(path);
        if (look == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
            return;
        }
        java.util.concurrent.CountDownLatch gate = toneGate;
        if (look[0] == 1 && gate != null) {
            byte[] tone = mediaBytes(path, 0, 0);
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            ex.sendResponseHeaders(200, tone.length);
            ex.getResponseBody().write(tone, 0, tone.length / 2);
            ex.getResponseBody().flush();
            try {
                gate.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.getResponseBody().write(tone, tone.length / 2, tone.length - tone.length / 2);
            return;
        }
        if (look[0] == 1) {
            send(ex, 200, "audio/wav", mediaBytes(path, 0, 0));
            return;
        }
        int width = look[2], height = look[3];
        Matcher size = Pattern.compile("(?:^|&)size=(\\d+)x(\\d+)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
        if (size.find()) {
            width = Math.max(1, Math.min(2048, Integer.parseInt(size.group(1))));
            height = Math.max(1, Math.min(2048, Integer.parseInt(size.group(2))));
        }
        send(ex, 200, "image/png", mediaBytes(path, width, height));
    }

    private byte[] mediaBytes(String path, int width, int height) {
        int[] look = media.get(path);
        return mediaCache.computeIfAbsent(path + "@" + width + "x" + height,
                k -> look[0] == 1 ? wav(look[1]) : png(width, height, look[1]));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3]; // filter byte 0, then pixels
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One second of a sine tone, 8 kHz 16-bit mono PCM WAV, faded in and out. */
    static byte[] wav(int hertz) {
        int rate = 8000, samples = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / 400.0);
            b.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000 * fade));
        }
        return b.array();
    }

    private static int rgb(String hex) {
        return hex.startsWith("#") ? Integer.parseInt(hex.substring(1, 7), 16) : 0x808080;
    }

    // ---- HTTP and JSON helpers ----

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private static void respond(HttpExchange ex, Handler handler) {
        try {
            handler.handle(ex);
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=utf-8", "Server error: " + e);
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    /**
     * The "data" field of a multipart/form-data body; also accepts a url-encoded body or query
     * string (handy with curl). Null when absent.
     */
    static String formField(String contentType, byte[] body, String rawQuery) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String type = contentType == null ? "" : contentType;
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!boundary.find()) {
                return null;
            }
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split >= 0 && part.substring(0, split).toLowerCase(Locale.ROOT).contains("name=\"data\"")) {
                    String value = part.substring(split + 4);
                    return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                }
            }
            return null;
        }
        for (String form : new String[]{text, rawQuery == null ? "" : rawQuery}) {
            for (String pair : form.split("&")) {
                if (pair.startsWith("data=")) {
                    return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String envelope(JsonArray items) {
        JsonObject root = new JsonObject();
        root.add("onlinebell", items);
        return root.toString();
    }

    private static JsonArray status(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code);
        o.addProperty("msg", message);
        return single(o);
    }

    private static JsonArray single(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonArray map(List<JsonObject> items, Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(f.apply(i)));
        return a;
    }

    private static List<JsonObject> filter(List<JsonObject> items, Predicate<JsonObject> keep) {
        return items.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    private static Comparator<JsonObject> byNumber(String key) {
        return Comparator.comparingDouble(o -> Double.parseDouble(str(o, key)));
    }

    /** A string field; "" when the object or field is missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(List<JsonObject> items, String id, String key) {
        return items.stream().filter(o -> str(o, key).equals(id)).findFirst().orElse(null);
    }

    private static String categoryOf(List<JsonObject> categories, String cid) {
        return str(find(categories, cid, "cid"), "category_name");
    }

    private static int count(List<JsonObject> items, String id, String counter) {
        JsonObject item = find(items, id, "id");
        if (item == null) {
            throw new IllegalArgumentException("no item with id " + id);
        }
        return Integer.parseInt(str(item, counter));
    }

    private static List<JsonObject> objects(JsonObject data, String key) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** Reads /apiserver/api-data.json from the classpath, else stubs/apiserver/api-data.json from the working directory. */
    private static JsonObject loadData() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            Path file = Path.of("stubs", "apiserver", "api-data.json");
            if (!Files.exists(file)) {
                throw new IOException(DATA_RESOURCE + " is not on the classpath and " + file.toAbsolutePath() + " is missing");
            }
            in = Files.newInputStream(file);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
