/*
 * Stand-in (replacement) for the app's own HTTP server, which cannot be had here. It serves, on
 * 127.0.0.1, only the part of the API the app calls (tiles, report searches, shapes near a point,
 * pin images), computing every answer from its small data file (data.json beside this file).
 */
package appserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class AppServer {
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final double[] SCALES = {5.0, 0.05, 0.00390625};
    private static final int MAX_TILES = 10000;
    private static final Pattern PIN_PATH = Pattern.compile("/pins/([0-9A-Fa-f]{6})\\.png");
    private static final Pattern SEARCH_PATH = Pattern.compile("/api/v4/report_searches/(\\d{1,9})");

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Report> reports;
    private final List<Shape> shapes;
    private final Map<String, Cell> tiles = new ConcurrentHashMap<>();
    private final Map<Integer, List<Report>> searches = new ConcurrentHashMap<>();
    private final AtomicInteger nextSearchId = new AtomicInteger(1);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AppServer(Data data) throws IOException {
        reports = new ArrayList<>(data.reports);
        Collections.sort(reports, Comparator.comparingInt((Report r) -> r.id));
        for (Report r : reports) {
            r.updated = parseDate(r.updatedAt);
        }
        shapes = data.shapes;
        WKTReader reader = new WKTReader();
        for (Shape s : shapes) {
            try {
                s.geometry = reader.read(s.geom);
            } catch (ParseException e) {
                throw new IOException("bad WKT for shape " + s.id, e);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static AppServer start(File dataFile) throws IOException {
        Data data;
        try (Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        AppServer appServer = new AppServer(data);
        appServer.server.start();
        return appServer;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String rawQuery = ex.getRequestURI().getRawQuery();
        String range = ex.getRequestHeaders().getFirst("Range");
        String query;
        try {
            query = rawQuery == null ? "" : "?" + decode(rawQuery);
        } catch (BadRequest e) {
            query = "?" + rawQuery;
        }
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + query
                + (range == null ? "" : " [Range: " + range + "]"));
        try {
            route(ex, ex.getRequestURI().getPath(), parseQuery(rawQuery), range);
        } catch (BadRequest e) {
            sendJson(ex, 400, error(e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, String range) throws IOException {
        Matcher pin = PIN_PATH.matcher(path);
        if (pin.matches()) {
            send(ex, 200, "image/png", pinPng(Integer.parseInt(pin.group(1), 16)));
        } else if (!path.startsWith("/api/v4/")) {
            send(ex, path.equals("/") ? 200 : 404, "text/plain", "appserver stand-in\n".getBytes(StandardCharsets.UTF_8));
        } else if (!authorized(ex.getRequestHeaders())) {
            sendJson(ex, 401, error("missing X-InstallationID, X-AppID or Authorization: Token token=..."));
        } else if (path.equals("/api/v4/tiles")) {
            sendJson(ex, 200, tiles(q));
        } else if (path.equals("/api/v4/reports/search")) {
            Cell cell = tiles.get(required(q, "filter[tile_id]"));
            if (cell == null) {
                sendJson(ex, 404, error("unknown tile"));
                return;
            }
            int id = nextSearchId.getAndIncrement();
            searches.put(id, search(cell, q));
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            sendJson(ex, 200, answer);
        } else if (SEARCH_PATH.matcher(path).matches()) {
            List<Report> found = searches.get(Integer.valueOf(path.substring(path.lastIndexOf('/') + 1)));
            if (found == null) {
                sendJson(ex, 404, error("unknown report search"));
                return;
            }
            JsonArray page = new JsonArray();
            for (Report r : slice(found, range, "reports")) {
                page.add(r.toJson(getBaseUrl()));
            }
            sendJson(ex, 200, page);
        } else if (path.equals("/api/v4/shapes")) {
            sendJson(ex, 200, shapesNear(q, range));
        } else {
            sendJson(ex, 404, error("no such endpoint"));
        }
    }

    private static boolean authorized(Headers h) {
        String auth = h.getFirst("Authorization");
        return h.getFirst("X-InstallationID") != null && h.getFirst("X-AppID") != null
                && auth != null && auth.startsWith("Token token=");
    }

    private JsonArray tiles(Map<String, String> q) {
        double scale = parseDouble(required(q, "scale"));
        if (Arrays.stream(SCALES).noneMatch(s -> s == scale)) {
            throw new BadRequest("unsupported scale " + scale);
        }
        Envelope area = readWkt(required(q, "area")).getEnvelopeInternal();
        long x0 = index(area.getMinX(), scale) - 1, x1 = index(area.getMaxX(), scale);
        long y0 = index(area.getMinY(), scale) - 1, y1 = index(area.getMaxY(), scale);
        if ((x1 - x0 + 1) * (y1 - y0 + 1) > MAX_TILES) {
            throw new BadRequest("area too large for scale " + scale);
        }
        JsonArray answer = new JsonArray();
        for (long y = y0; y <= y1; y++) {
            for (long x = x0; x <= x1; x++) {
                Cell cell = new Cell(scale, x, y);
                if (cell.envelope().intersects(area)) {
                    tiles.put(cell.uuid(), cell);
                    answer.add(cell.toJson());
                }
            }
        }
        return answer;
    }

    private List<Report> search(Cell cell, Map<String, String> q) {
        List<Integer> channels;
        try {
            channels = Arrays.asList(GSON.fromJson(required(q, "filter[channels]"), Integer[].class));
        } catch (RuntimeException e) {
            throw new BadRequest("bad filter[channels]");
        }
        String appearance = required(q, "filter[appearance]");
        String after = q.get("filter[updated_after]");
        Instant updatedAfter = after == null ? null : parseDate(after);
        List<Report> found = new ArrayList<>();
        for (Report r : reports) {
            if (index(r.latitude, cell.scale) == cell.y && index(r.longitude, cell.scale) == cell.x
                    && channels.contains(r.channelId) && r.appearance.equals(appearance)
                    && (updatedAfter == null || r.updated.isAfter(updatedAfter))) {
                found.add(r);
            }
        }
        return found;
    }

    private JsonArray shapesNear(Map<String, String> q, String range) {
        Geometry near = readWkt(required(q, "near_wkt"));
        double maxDistance = parseDouble(required(q, "near_to_distance"));
        if (!(near instanceof Point) || near.isEmpty() || !(maxDistance >= 0)) {
            throw new BadRequest("near_wkt must be a POINT and near_to_distance a distance in metres");
        }
        double lng0 = near.getCoordinate().x, lat0 = near.getCoordinate().y;
        double cosLat0 = Math.cos(Math.toRadians(lat0));
        Point origin = new GeometryFactory().createPoint(new Coordinate(0, 0));
        Map<Shape, Double> distances = new HashMap<>();
        for (Shape s : shapes) {
            Geometry local = (Geometry) s.geometry.clone();
            local.apply((CoordinateFilter) c -> {
                c.x = (c.x - lng0) * cosLat0 * 111320;
                c.y = (c.y - lat0) * 110574;
            });
            local.geometryChanged();
            double d = local.distance(origin);
            if (d <= maxDistance) {
                distances.put(s, d);
            }
        }
        List<Shape> found = new ArrayList<>(distances.keySet());
        found.sort(Comparator.comparingDouble((Shape s) -> distances.get(s)).thenComparingInt(s -> s.id));
        String fields = q.containsKey("fields") ? "," + q.get("fields") + "," : ",normal_color,highlight_color,";
        JsonArray answer = new JsonArray();
        for (Shape s : slice(found, range, "shapes")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("geom", s.geom);
            if (fields.contains(",normal_color,")) {
                o.addProperty("normal_color", s.normalColor);
            }
            if (fields.contains(",highlight_color,")) {
                o.addProperty("highlight_color", s.highlightColor);
            }
            answer.add(o);
        }
        return answer;
    }

    /** The part of list named by a "Range: unit=from-to" header (both inclusive). */
    private static <T> List<T> slice(List<T> list, String range, String unit) {
        Matcher m = range == null ? null : Pattern.compile(unit + "=(\\d{1,9})-(\\d{1,9})").matcher(range.trim());
        if (m == null || !m.matches() || Integer.parseInt(m.group(1)) > Integer.parseInt(m.group(2))) {
            throw new BadRequest("need header Range: " + unit + "=<from>-<to>");
        }
        int from = Math.min(Integer.parseInt(m.group(1)), list.size());
        return list.subList(from, Math.min(Integer.parseInt(m.group(2)) + 1, list.size()));
    }

    /** A small pin: a disc over a point, filled with one colour, transparent around it. */
    private static byte[] pinPng(int rgb) throws IOException {
        int w = 28, h = 30;
        double cx = 13.5, cy = 11.5, r = 11.5;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double px = x + 0.5, py = y + 0.5;
                boolean inDisc = Math.hypot(px - cx, py - cy) <= r;
                boolean inPoint = py > cy && Math.abs(px - cx) <= r * (h - py) / (h - cy);
                image.setRGB(x, y, inDisc || inPoint ? 0xFF000000 | rgb : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new BadRequest("bad URL encoding");
        }
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw new BadRequest("missing " + name);
        }
        return value;
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new BadRequest("not a number: " + s);
        }
    }

    private static Geometry readWkt(String wkt) {
        try {
            return new WKTReader().read(wkt);
        } catch (ParseException e) {
            throw new BadRequest("bad WKT: " + e.getMessage());
        }
    }

    /** ISO date with offset as "+00:00", "+0000" or "Z"; a "+" decoded as a space counts as "+". */
    private static Instant parseDate(String s) {
        String t = s.trim().replace(' ', '+').replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
        try {
            return OffsetDateTime.parse(t).toInstant();
        } catch (DateTimeParseException e) {
            throw new BadRequest("bad date: " + s);
        }
    }

    /** Index of the grid cell holding v; exact in decimal, so 52.35 at 0.05 is cell 1047. */
    private static long index(double v, double scale) {
        return BigDecimal.valueOf(v).divide(BigDecimal.valueOf(scale), 0, RoundingMode.FLOOR).longValue();
    }

    private static final class Cell {
        final double scale;
        final long x;
        final long y;

        Cell(double scale, long x, long y) {
            this.scale = scale;
            this.x = x;
            this.y = y;
        }

        double corner(long i) {
            return BigDecimal.valueOf(scale).multiply(BigDecimal.valueOf(i)).doubleValue();
        }

        Envelope envelope() {
            return new Envelope(corner(x), corner(x + 1), corner(y), corner(y + 1));
        }

        String uuid() {
            return UUID.nameUUIDFromBytes(("tile/" + scale + "/" + x + "/" + y).getBytes(StandardCharsets.UTF_8)).toString();
        }

        JsonObject toJson() {
            double w = corner(x), e = corner(x + 1), s = corner(y), n = corner(y + 1);
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid());
            o.addProperty("area", "POLYGON ((" + w + " " + s + ", " + w + " " + n + ", " + e + " " + n + ", "
                    + e + " " + s + ", " + w + " " + s + "))");
            o.addProperty("latitude", s);
            o.addProperty("longitude", w);
            o.addProperty("scale", scale);
            return o;
        }
    }

    private static final class Data {
        List<Report> reports = new ArrayList<>();
        List<Shape> shapes = new ArrayList<>();
    }

    private static final class Report {
        int id;
        double latitude;
        double longitude;
        String cacheKey;
        String pin;
        int channelId;
        String appearance;
        String updatedAt;
        transient Instant updated;

        JsonObject toJson(String baseUrl) {
            JsonObject o = GSON.toJsonTree(this).getAsJsonObject();
            o.remove("updated_at");
            o.addProperty("pin", baseUrl + "/" + pin);
            return o;
        }
    }

    private static final class Shape {
        int id;
        String geom;
        String normalColor;
        String highlightColor;
        transient Geometry geometry;
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }
}
