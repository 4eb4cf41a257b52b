// Stand-in for the servers the app talks to that can't be had here: the bike-sharing backend
// (SAAS_VERSION_URL: vehicle/, region/, account/, payment/; PRE_VERSION_URL: logger/;
// HTTP_IP_ADDRESS: Globals/updateDeviceNumber), the hot-fix
// update server (version file and archive) and the Google Directions service. One JDK HTTP server
// on 127.0.0.1 and a free port; every answer is worked out from the request and backend-data.json
// beside this file. Payment is a billing stand-in: it only ever answers an unpaid payment request.
// Standalone: java -cp target/classes:<android-all jar, for org.json> com.dorvetec.backend.BackendServer
package com.dorvetec.backend;

import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    private static final double WALKING_METRES_PER_SECOND = 5000 / 3600.0;
    private static final double EARTH_RADIUS_METRES = 6371000;

    public final String baseUrl;
    private final HttpServer server;
    private final JSONObject data;
    private final String hotFixFolder;
    private final byte[] hotFixArchive;
    private final Map<String, byte[]> keptFiles = new ConcurrentHashMap<>();
    private final List<String> logLines = new CopyOnWriteArrayList<>();
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    private BackendServer(JSONObject data) throws IOException, JSONException {
        this.data = data;
        JSONObject hotFix = data.getJSONObject("hotFix");
        hotFixFolder = hotFix.getString("folder");
        hotFixArchive = zip("assets/www/index.html", hotFix.getString("indexHtml").getBytes(UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static BackendServer start() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            BackendServer backend = new BackendServer(new JSONObject(new String(in.readAllBytes(), UTF_8)));
            backend.server.start();
            return backend;
        }
    }

    /** Points the app's server settings at this server. */
    public void pointAppAtIt() {
        NetworkAdressEnv.SAAS_VERSION_URL = baseUrl + "v1/";
        NetworkAdressEnv.PRE_VERSION_URL = baseUrl + "pre/v1/";
        NetworkAdressEnv.HTTP_IP_ADDRESS = baseUrl + "api";
        NetworkAdressEnv.HOT_FIX_VERSION_URL = baseUrl + "update/version.txt";
        NetworkAdressEnv.GOOGLE_DIRECTIONS_URL = baseUrl + "maps/api/directions/json";
    }

    /** The log lines (query strings) logger/ has been sent so far. */
    public List<String> logLines() {
        return new ArrayList<>(logLines);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> fields = fields(ex, files);
            String archivePath = "/update/" + hotFixFolder + "/assets.zip";
            if (path.startsWith("/v1/files/") && keptFiles.containsKey(path.substring(10))) {
                send(ex, 200, "application/octet-stream", keptFiles.get(path.substring(10)));
            } else if (path.equals("/update/version.txt")) {
                send(ex, 200, "text/plain", (hotFixFolder + ":" + baseUrl + archivePath.substring(1)).getBytes(UTF_8));
            } else if (path.equals(archivePath)) {
                send(ex, 200, "application/zip", hotFixArchive);
            } else if (path.equals("/maps/api/directions/json")) {
                json(ex, directions(fields));
            } else if (path.equals("/pre/v1/logger/")) {
                logLines.add(ex.getRequestURI().getRawQuery());
                json(ex, new JSONObject().put("errcode", 0));
            } else if (post && path.equals("/api/Globals/updateDeviceNumber")) {
                devices.put(fields.get("deviceNumber"), fields.get("clientVersion"));
                json(ex, new JSONObject().put("errcode", 0).put("deviceNumber", fields.get("deviceNumber"))
                        .put("clientVersion", fields.get("clientVersion")));
            } else if (post && path.equals("/v1/vehicle/")) {
                json(ex, vehicle(fields));
            } else if (post && path.equals("/v1/region/")) {
                json(ex, "fences".equals(fields.get("t"))
                        ? new JSONObject().put("data", data.getJSONArray("fences")) : error(1, "unknown request"));
            } else if (post && path.equals("/v1/account/")) {
                json(ex, account(fields, files));
            } else if (post && path.equals("/v1/payment/")) {
                json(ex, payment(fields));
            } else {
                send(ex, 404, "text/plain", ("no " + ex.getRequestMethod() + " " + path).getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private JSONObject vehicle(Map<String, String> fields) throws JSONException {
        String t = fields.get("t");
        double[] box = bounds(fields.get("bounds"));
        if (!"geonear".equals(t) && !"racklist".equals(t)) return error(1, "unknown request");
        if (box == null) return error(2, "bounds must read swLat,swLng;neLat,neLng");
        if (t.equals("geonear")) return new JSONObject().put("data", inside(data.getJSONArray("bikes"), box));
        boolean zoomedIn = !fields.containsKey("zoom") || !fields.containsKey("minz")
                || Double.parseDouble(fields.get("zoom")) >= Double.parseDouble(fields.get("minz"));
        return new JSONObject().put("bounds", fields.get("bounds"))
                .put("data", zoomedIn ? inside(data.getJSONArray("racks"), box) : new JSONArray());
    }

    private static double[] bounds(String text) {
        try {
            String[] corners = text.split(";");
            String[] sw = corners[0].split(","), ne = corners[1].split(",");
            double lat1 = Double.parseDouble(sw[0]), lng1 = Double.parseDouble(sw[1]);
            double lat2 = Double.parseDouble(ne[0]), lng2 = Double.parseDouble(ne[1]);
            return new double[]{Math.min(lat1, lat2), Math.min(lng1, lng2), Math.max(lat1, lat2), Math.max(lng1, lng2)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONArray inside(JSONArray items, double[] box) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            double lat = item.getDouble("latitude"), lng = item.getDouble("longitude");
            if (lat >= box[0] && lng >= box[1] && lat <= box[2] && lng <= box[3]) found.put(item);
        }
        return found;
    }

    private JSONObject account(Map<String, String> fields, Map<String, byte[]> files) throws JSONException {
        boolean avatar = "avatar".equals(fields.get("act"));
        if (!avatar && !"uploadauthenticationimage".equals(fields.get("t"))) return error(1, "unknown request");
        byte[] file = files.get("file");
        if (file == null || file.length == 0) return error(3, "no file part in the upload");
        Matcher ext = Pattern.compile("\\.[A-Za-z0-9]+$").matcher(fields.get("file"));
        String name = "upload" + counter.incrementAndGet() + (ext.find() ? ext.group() : "");
        keptFiles.put(name, file);
        return avatar ? new JSONObject().put("errcode", 0) : new JSONObject().put("data", baseUrl + "v1/files/" + name);
    }

    private JSONObject payment(Map<String, String> fields) throws JSONException {
        if (!"charge".equals(fields.get("t"))) return error(1, "unknown request");
        int amount;
        try {
            amount = Integer.parseInt(fields.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) return error(2, "amount must be a positive whole number");
        return new JSONObject().put("errcode", 0).put("data", new JSONObject()
                .put("paymentId", "pay" + counter.incrementAndGet()).put("channel", fields.get("channel"))
                .put("amount", amount).put("type", fields.get("type")).put("status", "unpaid").put("paid", false));
    }

    /**
     * Unlike Google's Directions service, no API key is checked and any mode field is ignored, so
     * every answer is one route with one leg timed at walking pace; the real service requires a
     * key, answering REQUEST_DENIED without one, and defaults to driving.
     */
    private static JSONObject directions(Map<String, String> fields) throws JSONException {
        double[] from = point(fields.get("origin")), to = point(fields.get("destination"));
        // Origin and destination must each read latitude,longitude; a place name or address, which
        // the real service geocodes, gets INVALID_REQUEST here with an empty routes list.
        if (from == null || to == null) return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        StringBuilder line = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        // The overview polyline is a straight line cut into four equal steps, five points from
        // origin to destination, where the real service follows roads; for example 0,0 to 0,0.004
        // gives a point every 0.001 degrees of longitude.
        for (int i = 0; i <= 4; i++) {
            long lat = Math.round((from[0] + (to[0] - from[0]) * i / 4) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * i / 4) * 1e5);
            encode(lat - lastLat, line);
            encode(lng - lastLng, line);
            lastLat = lat;
            lastLng = lng;
        }
        double dLat = Math.toRadians(to[0] - from[0]), dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        // Distance is the great-circle (haversine) length on a sphere of radius 6371 km, not a
        // travelled road distance; 0.004 degrees of longitude on the equator comes to about 445 m.
        long metres = Math.round(2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h)));
        // Duration is that distance at a fixed 5 km/h: the 445 m above take 320 seconds, shown as
        // 5 mins, unlike the real service, whose duration comes from the route it finds.
        long seconds = Math.round(metres / WALKING_METRES_PER_SECOND);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String duration = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : minutes / 60 + (minutes < 120 ? " hour " : " hours ") + minutes % 60 + " mins";
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", metres)
                        .put("text", metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0)))
                .put("duration", new JSONObject().put("value", seconds).put("text", duration));
        JSONObject box = new JSONObject()
                .put("northeast", new JSONObject().put("lat", Math.max(from[0], to[0])).put("lng", Math.max(from[1], to[1])))
                .put("southwest", new JSONObject().put("lat", Math.min(from[0], to[0])).put("lng", Math.min(from[1], to[1])));
        JSONObject route = new JSONObject().put("bounds", box).put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", line.toString()));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Google's encoded polyline: zig-zag the delta, then 5-bit chunks low first, 0x20 = more follow, +63.
    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("message", message);
    }

    // Query string, then a form-encoded body or a multipart body (file parts go to files, their
    // file name to fields).
    private static Map<String, String> fields(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> fields = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) {
            form(new String(body, UTF_8), fields);
            return fields;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (fileName.find()) {
                fields.put(name.group(1), fileName.group(1));
                files.put(name.group(1), content);
            } else {
                fields.put(name.group(1), new String(content, UTF_8));
            }
        }
        return fields;
    }

    private static void form(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static byte[] zip(String path, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[] names = path.split("/");
            String folder = "";
            for (int i = 0; i < names.length - 1; i++) {
                folder += names[i] + "/";
                zip.putNextEntry(new ZipEntry(folder));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry(path));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
