/*
 * Serves a fake backend from one in-memory JSON object: start builds the server, rewrites the
 * distDir and apk paths against the data file's folder and publishes the base URL, after which
 * handle and control touch that object only while holding the server's own lock, so test commands
 * and requests never interleave. handle logs a parsed request, then routes by path prefix to the
 * api envelope, image links, decoded data-URI bytes, a zip built on each request, or the apk file;
 * a RuntimeException becomes a 500 with its text. Clock-ins and push bindings change the state, so
 * later reads see them until reset.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the medicine manager's backend (Const.BASE_URI, served here under /api) and its file host
 * (the web bundle dist.zip and the apk under /resource): a plain JDK HTTP server on loopback. State lives in
 * memory, loaded from a JSON data file (keys: reminders, medicines, titles, drink, plant, drugs, versions,
 * images, distDir, apk; paths relative to the file); every answer is computed from that state and the request.
 * Every request received is recorded and printed.
 * Start: java backend.MedServer data.json [port], then run the app with -Dmedapp.server=http://127.0.0.1:port
 */
public class MedServer {
    private static final Gson GSON = new Gson();
    private JsonObject state = new JsonObject();
    private final JsonArray requests = new JsonArray();
    private final HttpServer server;
    private final String base;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : null, args.length > 1 ? Integer.parseInt(args[1]) : 8099);
    }

    /** Starts a server (port 0: a free one), sets -Dmedapp.server to it and returns its control function. */
    public static BiFunction<String, String, String> start(String dataFile, int port) throws IOException {
        MedServer s = new MedServer(port);
        if (dataFile != null) {
            JsonObject data = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
            for (String key : new String[]{"distDir", "apk"}) {
                if (data.has(key)) {
                    data.addProperty(key, new File(new File(dataFile).getAbsoluteFile().getParentFile(), data.get(key).getAsString()).getPath());
                }
            }
            s.state = data;
        }
        System.setProperty("medapp.server", s.base);
        System.out.println("[medserver] serving " + s.base + (dataFile != null ? " from " + dataFile : ""));
        return s::control;
    }

    private MedServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "medserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Control from tests (JDK types only, so any class loader can call it): put {json object} replaces those
     * state keys; reset clears state and requests; state KEY gives that key's JSON; requests gives the recorded
     * requests; url gives the base URL.
     */
    private synchronized String control(String command, String arg) {
        switch (command) {
            case "put":
                JsonParser.parseString(arg).getAsJsonObject().entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
                return "ok";
            case "reset":
                state = new JsonObject();
                requests.asList().clear();
                return "ok";
            case "state":
                return GSON.toJson(state.has(arg) ? state.get(arg) : JsonNull.INSTANCE);
            case "requests":
                return GSON.toJson(requests);
            case "url":
                return base;
            default:
                throw new IllegalArgumentException(command);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String bodyText = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = bodyText.trim().startsWith("{") ? JsonParser.parseString(bodyText).getAsJsonObject() : new JsonObject();
            synchronized (this) {
                JsonObject rec = new JsonObject();
                rec.addProperty("method", ex.getRequestMethod());
                rec.addProperty("path", path);
                rec.addProperty("query", ex.getRequestURI().getRawQuery());
                rec.addProperty("token", ex.getRequestHeaders().getFirst("token"));
                rec.addProperty("model", ex.getRequestHeaders().getFirst("Model"));
                rec.addProperty("body", bodyText);
                requests.add(rec);
                System.out.println("[medserver] " + ex.getRequestMethod() + " " + ex.getRequestURI() + (bodyText.isEmpty() ? "" : " " + bodyText));
                if (path.startsWith("/api/")) {
                    JsonElement data = api(path.substring(4), query, body);
                    out = GSON.toJson(data).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/image/") && image(path.substring(7)) != null) {
                    // the signed URL: the image as a data URI, or a link to it
                    String img = image(path.substring(7));
                    out = (img.startsWith("/") ? base + img : img).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain;charset=utf-8";
                } else if (path.startsWith("/raw/") && image(path.substring(5)) != null && image(path.substring(5)).startsWith("data:")) {
                    String img = image(path.substring(5));
                    out = Base64.getDecoder().decode(img.substring(img.indexOf(',') + 1));
                    type = img.substring(5, img.indexOf(';'));
                } else if (path.equals("/resource/h5/prod/dist.zip") && file("distDir") != null && file("distDir").isDirectory()) {
                    out = zip(file("distDir"));
                    type = "application/zip";
                } else if (path.equals("/resource/android/medicinemanager.apk") && file("apk") != null && file("apk").isFile()) {
                    out = Files.readAllBytes(file("apk").toPath());
                    type = "application/vnd.android.package-archive";
                } else {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Answers one backend call in the {code, msg, data} envelope. */
    private JsonElement api(String path, Map<String, String> q, JsonObject body) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (path) {
            case "/remind/getRemindList1": {
                String date = q.get("clockDate");
                if (date == null || date.isEmpty()) return answer("400", "clockDate missing", null);
                JsonArray list = new JsonArray();
                for (JsonElement r : array(state, "reminders")) {
                    JsonObject copy = r.getAsJsonObject().deepCopy();
                    JsonArray clocks = new JsonArray();
                    array(copy, "clockList").forEach(c -> {
                        if (date.equals(str(c, "clockDate"))) clocks.add(c);
                    });
                    copy.add("clockList", clocks);
                    list.add(copy);
                }
                return answer("200", "success", list);
            }
            case "/remind/clockIn":
            case "/remind/cancelClockIn": {
                boolean in = path.equals("/remind/clockIn");
                JsonObject reminder = byId(array(state, "reminders"), str(body, "remindId"));
                String date = str(body, "clockDate"), time = str(body, "clockTime");
                if (reminder == null || date == null || time == null) return answer("404", "no such reminder", null);
                JsonArray clocks = array(reminder, "clockList");
                boolean found = clocks.asList().removeIf(c -> date.equals(str(c, "clockDate")) && time.equals(str(c, "clockTime")));
                if (in) {
                    JsonObject c = new JsonObject();
                    c.addProperty("clockDate", date);
                    c.addProperty("clockTime", time);
                    c.addProperty("createTime", now);
                    clocks.add(c);
                } else if (!found) {
                    return answer("404", "not clocked in", null);
                }
                reminder.add("clockList", clocks);
                reminder.addProperty("updateTime", now);
                // the medicine's record list notes the clock-in / cancel
                JsonObject medicine = byId(array(state, "medicines"), str(reminder, "medicineId"));
                if (medicine != null) {
                    JsonObject rec = new JsonObject();
                    rec.addProperty("remark", in ? "吃药打卡" : "吃药取消打卡");
                    rec.addProperty("longTime", System.currentTimeMillis());
                    rec.addProperty("createTime", now);
                    JsonArray recs = array(medicine, "medicineCountList");
                    recs.add(rec);
                    medicine.add("medicineCountList", recs);
                }
                return answer("200", "success", null);
            }
            case "/plant/clockIn": {
                JsonObject plant = state.has("plant") ? state.getAsJsonObject("plant") : new JsonObject();
                JsonArray stages = array(plant, "stages");
                int count = plant.has("clockCount") ? plant.get("clockCount").getAsInt() + 1 : 1;
                plant.addProperty("clockCount", count);
                state.add("plant", plant);
                JsonObject data = new JsonObject();
                if (!stages.isEmpty()) data.addProperty("stage", base + "/raw/" + stages.get(Math.min(count, stages.size()) - 1).getAsString());
                return answer("200", "success", data);
            }
            case "/remind/queryTitle": {
                JsonArray titles = array(state, "titles");
                if (titles.isEmpty()) return answer("404", "no title", null);
                return answer("200", "success", titles.get(LocalDate.now().getDayOfYear() % titles.size()));
            }
            case "/remind/queryTitleById": {
                JsonObject title = byId(array(state, "titles"), q.get("id"));
                return title == null ? answer("404", "no such title", null) : answer("200", "success", title);
            }
            case "/drink/getDrinkInfo": {
                if (!state.has("drink")) return answer("404", "no drink plan", null);
                JsonObject drink = state.getAsJsonObject("drink").deepCopy();
                JsonArray clocks = new JsonArray();
                array(drink, "clockList").forEach(c -> {
                    if (Objects.equals(str(c, "clockDate"), q.get("clockDate"))) clocks.add(c);
                });
                drink.add("clockList", clocks);
                return answer("200", "success", drink);
            }
            case "/drink/clockIn": {
                JsonObject drink = state.has("drink") ? state.getAsJsonObject("drink") : null;
                if (drink == null || !Objects.equals(str(drink, "id"), str(body, "drinkId")) || str(body, "clockDate") == null)
                    return answer("404", "no such drink plan", null);
                JsonObject c = new JsonObject();
                c.addProperty("clockDate", str(body, "clockDate"));
                c.addProperty("clockTime", str(body, "clockTime"));
                c.addProperty("createTime", now);
                JsonArray clocks = array(drink, "clockList");
                clocks.add(c);
                drink.add("clockList", clocks);
                return answer("200", "success", null);
            }
            case "/medicine/findById": {
                JsonObject medicine = byId(array(state, "medicines"), q.get("id"));
                return medicine == null ? answer("404", "no such medicine", null) : answer("200", "success", medicine);
            }
            case "/medicine/searchByName": {
                String key = q.getOrDefault("searchKey", "");
                int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
                JsonArray found = new JsonArray();
                for (JsonElement d : array(state, "drugs")) {
                    String name = str(d, "drugName"), pzwh = str(d, "pzwh");
                    // searchType 0: by approval number, else by name
                    boolean match = "0".equals(q.get("searchType")) ? pzwh != null && pzwh.contains(key) : name != null && (name.contains(key) || key.contains(name));
                    if (!key.isEmpty() && match) found.add(d);
                }
                JsonArray pageList = new JsonArray();
                for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) pageList.add(found.get(i));
                JsonObject data = new JsonObject();
                data.add("drugList", pageList);
                data.addProperty("total", found.size());
                return answer("200", "success", data);
            }
            case "/user/getVersionList":
                return answer("200", "success", array(state, "versions"));
            case "/push/bind":
            case "/record/uploadErrorLog": {
                boolean bind = path.equals("/push/bind");
                if (bind ? !body.has("pushType") : !body.has("errorLog")) return answer("400", "bad request", null);
                JsonArray list = array(state, bind ? "pushBindings" : "errorLogs");
                if (bind) list.asList().removeIf(b -> Objects.equals(str(b, "pushType"), str(body, "pushType")));
                list.add(body);
                state.add(bind ? "pushBindings" : "errorLogs", list);
                return answer("200", "success", null);
            }
            case "/tmpSecret/getSignUrl": {
                String key = q.get("key");
                if (key == null || image(key) == null) return answer("404", "no such object", null);
                return answer("200", "success", new JsonPrimitive(base + "/image/" + key));
            }
            default:
                return answer("404", "no such endpoint " + path, null);
        }
    }

    private static JsonObject answer(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private String image(String key) {
        JsonObject images = state.has("images") ? state.getAsJsonObject("images") : new JsonObject();
        return images.has(key) && !images.get(key).isJsonNull() ? images.get(key).getAsString() : null;
    }

    private File file(String key) {
        return state.has(key) && !state.get(key).isJsonNull() ? new File(state.get(key).getAsString()) : null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id != null && id.equals(str(e, "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Zips the folder's files with entries under dist/. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir.toPath())) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry("dist/" + dir.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
