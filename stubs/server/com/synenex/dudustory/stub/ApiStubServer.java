// Stand-in for the app's API server, which can't be had here: an HTTP server on 127.0.0.1 serving every
// endpoint of api/AudioAPI, CategoryAPI, DeviceAPI and OrderAPI from catalogue.json, keeping what it is
// sent in memory. Payments stay unpaid.
package com.synenex.dudustory.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Start with {@code ApiStubServer.start(0)}, point the app at {@link #baseUrl()}.
 * The calling device is the request's {@code device-key} header.
 */
public class ApiStubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final String baseUrl;
    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> audios = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> albumAudios = new HashMap<>();
    private final Map<String, Integer> redeemCodes = new HashMap<>();

    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, List<Integer>> boughtIds = new HashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> payments = new LinkedHashMap<>();
    private final Set<String> redemptions = new HashSet<>();
    private final List<String> playRecords = new ArrayList<>();
    private final List<String> stayDurations = new ArrayList<>();
    private final Map<String, Integer> requestCounts = new LinkedHashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private String abGroup = "A";
    private int nextOrderId = 1;
    private int nextPaymentId = 1;

    private ApiStubServer(int port, Reader catalogueReader) throws IOException {
        catalogue = new JsonParser().parse(catalogueReader).getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("albums")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            albums.put(id, e.getAsJsonObject());
            albumAudios.put(id, new ArrayList<>());
        }
        for (JsonElement e : catalogue.getAsJsonArray("audios")) {
            JsonObject audio = e.getAsJsonObject();
            audios.put(audio.get("id").getAsInt(), audio);
            albumAudios.get(audio.get("album_id").getAsInt()).add(audio);
        }
        for (JsonElement e : catalogue.getAsJsonArray("redeem_codes")) {
            redeemCodes.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("album_id").getAsInt());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on port (0 = any free port) with the catalogue from the class path ("/catalogue.json"). */
    public static ApiStubServer start(int port) throws IOException {
        InputStream in = ApiStubServer.class.getResourceAsStream("/catalogue.json");
        if (in == null) throw new IOException("catalogue.json is not on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ApiStubServer(port, r);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---- what tests read and set ----

    /** Group served for the A/B test key_detail_vip_tab_20180223 in POST devices answers ("A" unless set). */
    public synchronized void setAbTestGroup(String group) {
        abGroup = group;
    }

    /** Form fields of each POST devices, by device_key. */
    public synchronized Map<String, Map<String, String>> getDevices() {
        return new LinkedHashMap<>(devices);
    }

    /** Payments as served (id, status, type, amount, order_id, extra_args, ...), by id. */
    public synchronized Map<Integer, JsonObject> getPayments() {
        return new LinkedHashMap<>(payments);
    }

    /** The raw "records" strings of POST audio/play_records. */
    public synchronized List<String> getPlayRecords() {
        return new ArrayList<>(playRecords);
    }

    /** The raw "records" strings of POST stat/distribution_efficiency. */
    public synchronized List<String> getStayDurations() {
        return new ArrayList<>(stayDurations);
    }

    /** Requests received for one method and path, e.g. "GET albums/bought_ids" or "POST devices". */
    public synchronized int requestCount(String methodAndPath) {
        return requestCounts.getOrDefault(methodAndPath, 0);
    }

    /** The next times requests for one method and path (as in requestCount) answer 500. */
    public synchronized void failNext(String methodAndPath, int times) {
        failures.put(methodAndPath, times);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring(1);
            String method = ex.getRequestMethod();
            requestCounts.merge(method + " " + path, 1, Integer::sum);
            if (failures.getOrDefault(method + " " + path, 0) > 0) {
                failures.merge(method + " " + path, -1, Integer::sum);
                error(ex, 500, "服务器错误");
                return;
            }
            String device = ex.getRequestHeaders().getFirst("device-key");
            if (device == null) device = "";
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> form = "POST".equals(method)
                    ? parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : q;
            String[] seg = path.split("/");
            int id = seg.length > 1 && seg[1].matches("\\d{1,9}") ? Integer.parseInt(seg[1]) : -1;
            String route = method + " " + path.replaceFirst("^([a-z_]+)/\\d{1,9}", "$1/{id}");
            if (path.startsWith("files/")) {
                serveFile(ex, path);
                return;
            }
            switch (route) {
                case "GET categories":
                    ok(ex, list(categories.values()));
                    return;
                case "GET categories/{id}/albums": {
                    if (!categories.containsKey(id)) { error(ex, 404, "分类不存在"); return; }
                    List<JsonElement> list = new ArrayList<>();
                    for (JsonObject a : albums.values()) {
                        if (a.get("category_id").getAsString().equals(String.valueOf(id))) list.add(album(a));
                    }
                    ok(ex, page(list, q));
                    return;
                }
                case "GET albums/recommended":
                    ok(ex, page(albumsByIds(catalogue.getAsJsonArray("recommended_album_ids")), q));
                    return;
                case "GET audio/recommended": {
                    List<JsonElement> list = new ArrayList<>();
                    for (JsonElement e : catalogue.getAsJsonArray("recommended_audio_ids")) {
                        JsonObject audio = audios.get(e.getAsInt()).deepCopy();
                        audio.add("album", album(albums.get(audio.get("album_id").getAsInt())));
                        list.add(audio);
                    }
                    ok(ex, page(list, q));
                    return;
                }
                case "GET albums/batch_show": {
                    JsonArray ids = new JsonArray();
                    for (String s : form.getOrDefault("ids", "").split(",")) {
                        if (s.trim().matches("\\d{1,9}")) ids.add(Integer.parseInt(s.trim()));
                    }
                    ok(ex, list(albumsByIds(ids)));
                    return;
                }
                case "GET albums/bought_ids":
                    ok(ex, GSON.toJsonTree(boughtIds.getOrDefault(device, new ArrayList<>())));
                    return;
                case "GET albums/{id}":
                    if (!albums.containsKey(id)) { error(ex, 404, "专辑不存在"); return; }
                    ok(ex, album(albums.get(id)));
                    return;
                case "GET albums/{id}/audio":
                    if (!albums.containsKey(id)) { error(ex, 404, "专辑不存在"); return; }
                    ok(ex, page(new ArrayList<>(albumAudios.get(id)), q));
                    return;
                case "GET audio/{id}/album": {
                    if (!audios.containsKey(id)) { error(ex, 404, "音频不存在"); return; }
                    JsonObject audio = audios.get(id);
                    int albumId = audio.get("album_id").getAsInt();
                    JsonObject album = album(albums.get(albumId));
                    album.addProperty("audio_index", albumAudios.get(albumId).indexOf(audio));
                    ok(ex, album);
                    return;
                }
                case "POST albums/redeem": {
                    String code = form.getOrDefault("code", "");
                    if (!redeemCodes.containsKey(code)) { error(ex, 400, "兑换码无效"); return; }
                    if (!redemptions.add(code)) { error(ex, 400, "兑换码已使用"); return; }
                    addBought(device, redeemCodes.get(code));
                    ok(ex, album(albums.get(redeemCodes.get(code))));
                    return;
                }
                case "POST audio/play_records":
                    playRecords.add(form.get("records"));
                    ok(ex, JsonNull.INSTANCE);
                    return;
                case "POST stat/distribution_efficiency":
                    stayDurations.add(form.get("records"));
                    ok(ex, JsonNull.INSTANCE);
                    return;
                case "POST devices":
                    ok(ex, bindDevice(form, device));
                    return;
                case "GET app_configs":
                    appConfigs(ex, form.getOrDefault("types", ""));
                    return;
                case "POST albums/{id}/orders":
                    if (!albums.containsKey(id)) { error(ex, 404, "专辑不存在"); return; }
                    ok(ex, createOrder(albums.get(id)));
                    return;
                case "POST orders/{id}/checkout": {
                    if (!orders.containsKey(id)) { error(ex, 404, "订单不存在"); return; }
                    String type = form.getOrDefault("payment_type", "");
                    if (!type.equals("1") && !type.equals("2")) { error(ex, 400, "支付方式无效"); return; }
                    ok(ex, checkout(orders.get(id), Integer.parseInt(type)));
                    return;
                }
                case "GET payments/{id}":
                    if (!payments.containsKey(id)) { error(ex, 404, "支付记录不存在"); return; }
                    ok(ex, payments.get(id));
                    return;
                default:
                    error(ex, 404, "接口不存在");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 500, "服务器错误");
        } finally {
            ex.close();
        }
    }

    private JsonObject bindDevice(Map<String, String> form, String headerKey) {
        String key = form.getOrDefault("device_key", headerKey);
        devices.put(key, new LinkedHashMap<>(form));
        JsonObject d = GSON.toJsonTree(form).getAsJsonObject();
        d.addProperty("device_key", key);
        d.addProperty("ip", "127.0.0.1");
        d.addProperty("gender", 1);
        d.addProperty("grade", 0);
        d.addProperty("server_time", System.currentTimeMillis() / 1000);
        JsonObject test = new JsonObject();
        test.addProperty("key", "key_detail_vip_tab_20180223");
        test.addProperty("group", abGroup);
        JsonArray tests = new JsonArray();
        tests.add(test);
        d.add("grayscale_ab_test", tests);
        d.add("content_tests", new JsonArray());
        d.add("promotion_groups", new JsonArray());
        return d;
    }

    private void appConfigs(HttpExchange ex, String types) throws IOException {
        switch (types) {
            case "payment": ok(ex, catalogue.get("payment_configs")); return;
            case "promotion_album": ok(ex, catalogue.get("promotion_albums")); return;
            case "promotion_banner": ok(ex, catalogue.get("banners")); return;
            default: error(ex, 400, "配置类型无效");
        }
    }

    private JsonObject createOrder(JsonObject album) {
        int orderId = nextOrderId++;
        int price = album.get("price").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("order_id", orderId);
        item.addProperty("item_type", 1);
        item.addProperty("item_id", album.get("id").getAsInt());
        item.addProperty("count", 1);
        item.addProperty("amount", price);
        item.addProperty("memo", album.get("name").getAsString());
        item.addProperty("price", price);
        JsonObject order = new JsonObject();
        order.addProperty("id", orderId);
        order.addProperty("amount", price);
        order.add("items", new JsonArray());
        order.getAsJsonArray("items").add(item);
        order.add("discounts", new JsonArray());
        orders.put(orderId, order);
        return order;
    }

    private JsonObject checkout(JsonObject order, int type) {
        int paymentId = nextPaymentId++;
        int amount = order.get("amount").getAsInt();
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject extra = new JsonObject();
        if (type == 1) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", "P" + paymentId);
            biz.addProperty("total_amount", String.format("%d.%02d", amount / 100, amount % 100));
            biz.addProperty("subject", order.getAsJsonArray("items").get(0).getAsJsonObject().get("memo").getAsString());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            extra.addProperty("app_id", configAppId("alipay"));
            extra.addProperty("biz_content", GSON.toJson(biz));
            extra.addProperty("charset", "utf-8");
            extra.addProperty("method", "alipay.trade.app.pay");
            extra.addProperty("sign_type", "RSA2");
            extra.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            extra.addProperty("version", "1.0");
            extra.addProperty("format", "json");
            extra.addProperty("notify_url", baseUrl + "payments/notify/alipay");
            extra.addProperty("return_url", baseUrl + "payments/return/alipay");
            // The sign is the MD5 hex of these parameters as JSON, although sign_type says RSA2,
            // which under Alipay's rules means an RSA signature over SHA-256.
            extra.addProperty("sign", md5(GSON.toJson(extra)));
        } else {
            extra.addProperty("appid", configAppId("weixin"));
            extra.addProperty("partnerid", "1500000001");
            extra.addProperty("prepayid", "wx" + now + String.format("%08d", paymentId));
            extra.addProperty("noncestr", md5("nonce" + paymentId + now));
            extra.addProperty("timestamp", now);
            // WeChat Pay signs the key=value pairs sorted by name with the merchant key appended;
            // here the JSON text is hashed with no key, and only the case of the MD5 hex matches.
            extra.addProperty("sign", md5(GSON.toJson(extra)).toUpperCase());
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", paymentId);
        payment.addProperty("actual_amount", amount);
        payment.addProperty("status", 1);
        payment.addProperty("discount_amount", 0);
        payment.addProperty("type", type);
        payment.addProperty("owner_type", 1);
        payment.addProperty("amount", amount);
        payment.addProperty("money", amount);
        payment.addProperty("order_id", String.valueOf(order.get("id").getAsInt()));
        payment.add("extra_args", extra);
        payments.put(paymentId, payment);
        return payment;
    }

    private String configAppId(String field) {
        for (JsonElement e : catalogue.getAsJsonArray("payment_configs")) {
            if (field.equals(e.getAsJsonObject().get("field").getAsString())) {
                return e.getAsJsonObject().get("app_id").getAsString();
            }
        }
        return "";
    }

    private void addBought(String device, int albumId) {
        List<Integer> ids = boughtIds.computeIfAbsent(device, k -> new ArrayList<>());
        if (!ids.contains(albumId)) ids.add(albumId);
    }

    /** A copy of the album as served: with audio_count computed from its audios. */
    private JsonObject album(JsonObject a) {
        JsonObject copy = a.deepCopy();
        copy.addProperty("audio_count", albumAudios.get(a.get("id").getAsInt()).size());
        return copy;
    }

    private List<JsonElement> albumsByIds(JsonArray ids) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : ids) {
            JsonObject a = albums.get(e.getAsInt());
            if (a != null) list.add(album(a));
        }
        return list;
    }

    private static JsonArray list(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement e : items) array.add(e);
        return array;
    }

    private static JsonArray page(List<? extends JsonElement> items, Map<String, String> q) {
        int offset = Math.max(0, Integer.parseInt(q.getOrDefault("offset", "0")));
        int limit = Math.max(0, Integer.parseInt(q.getOrDefault("limit", "20")));
        int from = Math.min(offset, items.size());
        return list(items.subList(from, (int) Math.min((long) from + limit, items.size())));
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void ok(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("message", "ok");
        body.add("data", data);
        sendJson(ex, 200, body);
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        sendJson(ex, code, body);
    }

    private void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8",
                GSON.toJson(body).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** files/img/NAME.png: a small solid-colour PNG (colour from the name); files/audio/*: 300 ms of tone as WAV. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("files/img/") && path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (path.startsWith("files/audio/")) {
            send(ex, 200, "audio/wav", wav());
        } else {
            error(ex, 404, "文件不存在");
        }
    }

    private static byte[] wav() {
        int rate = 8000, samples = rate * 3 / 10, dataLen = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
        for (int i = 0; i < samples; i++) b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
