/*
 * Stand-in for the app's backend API server (not served): a small HTTP server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1 on a free port, with its state in memory
 * (ServerState, seeded from seed.json on the class path). Every answer is computed from the
 * request and that state. v2 paths are routed here, the older generation's paths (named in the
 * settings answer) in LegacyApi.
 */
package com.dallario.show.muse.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static com.dallario.show.muse.server.ServerState.o;

public final class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final class Req {
        String method, path, rawQuery;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> fileTypes = new LinkedHashMap<>();
        com.sun.net.httpserver.Headers headers;
        String token;
        ServerState.User user;
        List<String> args = new ArrayList<>();

        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        int arg(int n) {
            try {
                return Integer.parseInt(args.get(n));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /** Matches the path against a pattern where {} stands for one segment, keeping the segments in args. */
        boolean is(String method, String pattern) {
            if (method != null && !method.equals(this.method)) return false;
            String[] ps = pattern.split("/"), xs = path.split("/");
            if (ps.length != xs.length) return false;
            List<String> got = new ArrayList<>();
            for (int k = 0; k < ps.length; k++) {
                if (ps[k].equals("{}")) got.add(xs[k]);
                else if (!ps[k].equals(xs[k])) return false;
            }
            args = got;
            return true;
        }
    }

    static final class Res {
        int status;
        String type;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final ServerState state;
    private final LegacyApi legacy;
    private HttpServer server;
    private ExecutorService executor;
    /** Bytes a second at which video files are sent; 0 sends them at once. */
    private volatile int videoRate;

    public ApiServer() {
        state = ServerState.load();
        legacy = new LegacyApi(state);
    }

    public synchronized ApiServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        synchronized (state) {
            state.base = baseUrl();
        }
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** For tests: the name of the user a token was issued to, or null. */
    public String userOfToken(String token) {
        synchronized (state) {
            ServerState.User u = state.userByToken(token);
            return u == null ? null : u.name;
        }
    }

    /** For tests: the credit of the user with this email. */
    public double credit(String email) {
        synchronized (state) {
            return state.userByEmail(email).credit;
        }
    }

    /** For tests: the coins (older generation) of the user with this email. */
    public int coins(String email) {
        synchronized (state) {
            return state.userByEmail(email).coins;
        }
    }

    /** For tests: the user's rating of the lesson (older generation), or null. */
    public Integer lessonRating(String email, int lessonId) {
        synchronized (state) {
            return state.lesson(lessonId).ratings.get(state.userByEmail(email).id);
        }
    }

    /** For tests: the user's watch progress and last play position of the lesson, in percent, or null. */
    public String lessonProgress(String email, int lessonId) {
        synchronized (state) {
            ServerState.User u = state.userByEmail(email);
            return u.watch.containsKey(lessonId) ? u.watch.get(lessonId) + " " + u.lastPlay.get(lessonId) : null;
        }
    }

    /** For tests: the chat groups (older generation), each as "name: member, member" in joining order. */
    public List<String> chatrooms() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (ServerState.Chatroom c : state.chatrooms) {
                StringBuilder b = new StringBuilder(c.name + ":");
                for (int id : c.members) b.append(b.charAt(b.length() - 1) == ':' ? " " : ", ").append(state.user(id).name);
                out.add(b.toString());
            }
            return out;
        }
    }

    /** For tests: the names of the user's friends (older generation). */
    public List<String> friends(String email) {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (int id : state.userByEmail(email).friends) out.add(state.user(id).name);
            return out;
        }
    }

    /** For tests: the play, share and download logs and answers (older generation) the user sent, oldest first. */
    public List<String> legacyLogs(String email) {
        synchronized (state) {
            return new ArrayList<>(state.userByEmail(email).logs);
        }
    }

    /** For tests: the orders of the user with this email, oldest first, as "orderNo gateway status". */
    public List<String> orders(String email) {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            int id = state.userByEmail(email).id;
            for (ServerState.Order ord : state.orders.values()) if (ord.userId == id) out.add(ord.orderNo + " " + ord.gateway + " " + ord.status);
            return out;
        }
    }

    /** For tests: adds an entry to the preferences' version_update, as a new release would. */
    public void offerUpdate(String message, boolean mandatory) {
        synchronized (state) {
            state.preferences.getAsJsonArray("version_update").add(GSON.toJsonTree(o("message", message, "isMandatory", mandatory)));
        }
    }

    /** For tests: sends video files at this many bytes a second, as a slow network does (0: at once). */
    public void setVideoRate(int bytesPerSecond) {
        videoRate = bytesPerSecond;
    }

    /** For tests: whether the user of this token has reported the banner read. */
    public boolean bannerRead(String token, int id) {
        synchronized (state) {
            return state.userByToken(token).readBanners.contains(id);
        }
    }

    /** For tests: the stored bodies of a thread's comments and replies, oldest first. */
    public List<String> commentBodies(int threadId) {
        synchronized (state) {
            List<String> bodies = new ArrayList<>();
            for (ServerState.Comment c : state.comments) if (c.threadId == threadId) bodies.add(c.body);
            return bodies;
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer().start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = read(ex);
            synchronized (state) {
                r.user = state.userByToken(r.token);
                res = route(r);
                if (res == null) res = legacy.route(r);
                if (res == null) res = json(404, o("error", "not_found", "error_description", "No such path: " + r.path));
            }
        } catch (Exception e) {
            res = json(500, o("error", "server_error", "error_description", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean noBody = ex.getRequestMethod().equals("HEAD") || res.body.length == 0;
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                int at = 0;
                // a video goes out a tenth of a second's worth at a time while a rate is set
                for (int step; (step = videoRate / 10) > 0 && res.type.startsWith("video/") && at < res.body.length; at += step) {
                    out.write(res.body, at, Math.min(step, res.body.length - at));
                    out.flush();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                out.write(res.body, at, res.body.length - at);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        r.rawQuery = ex.getRequestURI().getRawQuery();
        r.headers = ex.getRequestHeaders();
        parseUrlEncoded(r.rawQuery, r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.headers.getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.US);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    r.form.put(en.getKey(), en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString());
                }
            }
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, r.headers.getFirst("Content-Type"), r); // the boundary keeps its case
        } else if (type.startsWith("image/") && body.length > 0) {
            r.files.put("file", body);
            r.fileTypes.put("file", type);
        }
        String auth = r.headers.getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.token = auth.substring(7).trim();
        if (r.token == null || r.token.isEmpty() || r.token.equals("null")) r.token = r.p("access_token");
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                Matcher ct = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
                r.files.put(name.group(1), data);
                r.fileTypes.put(name.group(1), ct.find() ? ct.group(1) : "application/octet-stream");
            } else {
                r.form.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    static Res json(int status, Object body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res ok(Object body) {
        return json(200, body);
    }

    static Res unauthorized() {
        return json(401, o("error", "invalid_grant", "error_description", "The access token provided is invalid."));
    }

    static Res fail(String message) {
        return json(400, o("code", 400, "message", message));
    }

    static Res html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Res(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A file answer honouring a "Range: bytes=a-b" request header (206 + Content-Range). */
    static Res file(Req r, byte[] data, String type) {
        String range = r.headers.getFirst("Range");
        Res res;
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long total = data.length, from, to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, total - Long.parseLong(m.group(2)));
                to = total - 1;
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
            }
            if (from >= total || from > to) {
                res = new Res(416, type, new byte[0]);
                res.headers.put("Content-Range", "bytes */" + total);
            } else {
                byte[] part = new byte[(int) (to - from + 1)];
                System.arraycopy(data, (int) from, part, 0, part.length);
                res = new Res(206, type, part);
                res.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + total);
            }
        } else {
            res = new Res(200, type, data);
        }
        res.headers.put("Accept-Ranges", "bytes");
        return res;
    }

    // ---- generated files

    /** A small solid-colour PNG whose colour follows from the name. */
    static byte[] png(String name) {
        int w = 16, h = 16, c = name.hashCode();
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                boolean light = (x / 4 + y / 4) % 2 == 0;
                raw[row + 1 + x * 3] = (byte) ((c >> 16) | (light ? 0x40 : 0));
                raw[row + 2 + x * 3] = (byte) ((c >> 8) | (light ? 0x40 : 0));
                raw[row + 3 + x * 3] = (byte) (c | (light ? 0x40 : 0));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int len = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    static int videoSize(int lessonId) {
        return 64 * 1024 + (lessonId % 100) * 1024;
    }

    /** Deterministic bytes for a lesson's video: an MP4 'ftyp' box, then one 'free' box of filler. */
    static byte[] video(int lessonId, boolean trailer) {
        int size = trailer ? 16 * 1024 : videoSize(lessonId);
        ByteBuffer b = ByteBuffer.allocate(size);
        b.putInt(24).put("ftypmp42".getBytes(StandardCharsets.US_ASCII)).putInt(0).put("mp42isom".getBytes(StandardCharsets.US_ASCII));
        b.putInt(size - 24).put("free".getBytes(StandardCharsets.US_ASCII));
        long x = lessonId * 2654435761L + (trailer ? 7 : 1);
        while (b.hasRemaining()) {
            x ^= x << 13;
            x ^= x >>> 7;
            x ^= x << 17;
            b.put((byte) x);
        }
        return b.array();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Res serveFile(Req r) {
        if (r.is("GET", "/files/img/{}")) {
            String name = r.args.get(0);
            return file(r, png(name.replaceAll("\\.png$", "")), "image/png");
        }
        if (r.is("GET", "/files/uploads/{}")) {
            ServerState.Upload u = state.uploads.get(r.args.get(0));
            if (u == null) return json(404, o("error", "not_found"));
            return file(r, u.data, u.type);
        }
        if (r.is("GET", "/files/video/{}")) {
            Matcher m = Pattern.compile("(\\d+)(-trailer)?\\.mp4").matcher(r.args.get(0));
            if (!m.matches() || state.lesson(Integer.parseInt(m.group(1))) == null) return json(404, o("error", "not_found"));
            return file(r, video(Integer.parseInt(m.group(1)), m.group(2) != null), "video/mp4");
        }
        return null;
    }

    String storeUpload(byte[] data, String type) {
        String ext = type != null && type.contains("png") ? "png" : "jpg";
        String name = "u" + state.newId() + "." + ext;
        ServerState.Upload u = new ServerState.Upload();
        u.type = type == null ? "image/jpeg" : type;
        u.data = data;
        state.uploads.put(name, u);
        return name;
    }

    // ---- v2 router

    private Res route(Req r) {
        Res f = serveFile(r);
        if (f != null) return f;
        ServerState s = state;
        ServerState.User u = r.user;

        // app preferences, banners, pages (no token needed)
        if (r.is("POST", "/v2/app/preferences")) return preferences(r);
        if (r.is("GET", "/v2/ads/full-screen-banners")) {
            List<Object> list = new ArrayList<>();
            for (ServerState.Banner b : s.banners) {
                if (u != null && u.readBanners.contains(b.id)) continue;
                list.add(o("id", b.id, "url", s.img("banner-" + b.id), "showTimer", b.showTimer, "link", s.url(b.link)));
            }
            return ok(o("banners", list));
        }
        if (r.is("POST", "/v2/ads/full-screen-banners/{}/read")) {
            if (u != null) u.readBanners.add(r.arg(0));
            return ok(o("banners", ServerState.list()));
        }
        if (r.path.equals("/oauth/v2/token") && (r.method.equals("GET") || r.method.equals("POST"))) return token(r);
        if (r.is("POST", "/v2/user/register")) return register(r);
        if (r.is("POST", "/v2/user/reset-password")) {
            ServerState.User x = s.userByEmail(r.p("email", "").trim());
            if (x == null) return fail("No account uses this email address.");
            return ok(o("code", 200, "message", "A link to reset your password has been sent to " + x.email + "."));
        }
        if (r.is("GET", "/v2/app/terms")) return html(200, "Terms of use", "<p>Use the lessons for your own learning. Do not share your account.</p>");
        if (r.is("GET", "/terms/privacy-policy")) return html(200, "Privacy policy", "<p>We keep your email, your progress and your purchases to run the service.</p>");
        if (r.is("GET", "/v2/app/be-a-teacher")) return html(200, "Be a teacher", "<p>Write to us to publish your own course.</p>");
        if (r.is("GET", "/v2/app/share/{}/{}")) return html(200, "Share", "<p>" + esc(r.args.get(0)) + " " + esc(r.args.get(1)) + "</p>");
        if (r.path.startsWith("/v2/app/") || r.path.equals("/v2/user/messages") || r.path.matches("/v2/lessons/\\d+/(comments|questions)/\\d+")) {
            Res page = page(r);
            if (page != null) return page;
        }
        if (!r.path.startsWith("/v2/")) return null;

        // everything below needs a valid token
        if (u == null) return unauthorized();

        // user
        if (r.is("POST", "/v2/user/logout")) {
            s.revokeToken(r.token);
            return ok(o("code", 200, "message", "Logged out"));
        }
        if (r.is("POST", "/v2/user/sync")) {
            if (r.p("deviceId") != null) s.devices.put(r.p("deviceId"), "user:" + u.id);
            return ok(s.sync(u, true));
        }
        if (r.is("POST", "/v2/user/settings")) {
            if (r.p("video_subtitles_on") != null) u.subtitles = r.i("video_subtitles_on", 1) != 0 ? 1 : 0;
            if (r.p("auto_play_on_wifi") != null) u.autoplay = r.i("auto_play_on_wifi", 1) != 0 ? 1 : 0;
            if (r.p("interface_language") != null) u.language = r.p("interface_language");
            return ok(s.sync(u, false));
        }
        if (r.is("GET", "/v2/user/profile")) return ok(profile(u));
        if (r.is("POST", "/v2/user/profile")) return updateProfile(r, u);
        if (r.is("POST", "/v2/user/avatar")) {
            if (r.files.isEmpty()) return fail("No image was sent.");
            String key = r.files.containsKey("file") ? "file" : r.files.keySet().iterator().next();
            u.avatarFile = storeUpload(r.files.get(key), r.fileTypes.get(key));
            u.updateTime = ServerState.now();
            return ok(o("avatar", s.avatar(u)));
        }

        // courses, lessons, categories, search
        if (r.is("GET", "/v2/courses")) {
            List<ServerState.Course> cs = new ArrayList<>(s.courses);
            cs.sort(Comparator.comparing((ServerState.Course c) -> c.createdAt).reversed());
            List<Object> out = new ArrayList<>();
            for (ServerState.Course c : page(cs, r)) out.add("1".equals(r.p("withGroups")) ? s.coursePage(c, u) : s.courseCard(c));
            return ok(o("courses", out));
        }
        if (r.is("GET", "/v2/courses/{}")) {
            ServerState.Course c = s.course(r.arg(0));
            return c == null ? fail("Course not found.") : ok(s.coursePage(c, u));
        }
        if (r.is("PUT", "/v2/courses/{}/enroll")) return enroll(r, u);
        if (r.is("GET", "/v2/categories/{}/lessons")) {
            if (s.category(r.arg(0)) == null) return fail("Category not found.");
            List<ServerState.Lesson> ls = new ArrayList<>();
            for (ServerState.Lesson l : s.lessons) if (l.categoryId == r.arg(0)) ls.add(l);
            ls.sort(Comparator.comparing((ServerState.Lesson l) -> l.createdAt).reversed());
            List<Object> out = new ArrayList<>();
            for (ServerState.Lesson l : page(ls, r)) out.add(o("lesson", s.lessonCard(l, u)));
            return ok(o("lessons", out));
        }
        if (r.is("GET", "/v2/lessons")) {
            List<Object> out = new ArrayList<>();
            for (ServerState.Lesson l : page(search(r.p("search", ""), r.i("category", 0)), r)) out.add(s.lessonCard(l, u));
            return ok(o("lessons", out));
        }
        if (r.is("GET", "/v2/lessons/threads/{}/comments")) {
            if (s.lessonByThread(r.arg(0)) == null) return fail("Thread not found.");
            return ok(s.thread(r.arg(0)));
        }
        if (r.is("POST", "/v2/lessons/threads/{}/comments")) return comment(r, u);
        if (r.path.matches("/v2/lessons/\\d+(/.*)?")) {
            ServerState.Lesson l = s.lesson(Integer.parseInt(r.path.split("/")[3]));
            if (l == null) return fail("Lesson not found.");
            if (r.is("GET", "/v2/lessons/{}")) return ok(details(l, u));
            if (r.is("GET", "/v2/lessons/{}/suggested")) {
                List<Object> out = new ArrayList<>();
                for (ServerState.Lesson x : s.lessons) {
                    if (x.id != l.id && (x.teacherId == l.teacherId || x.categoryId == l.categoryId) && out.size() < 6) out.add(s.lessonCard(x, u));
                }
                return ok(o("suggestedLessons", out));
            }
            if (r.is("PUT", "/v2/lessons/{}/like") || r.is("DELETE", "/v2/lessons/{}/like")) {
                if (r.method.equals("PUT")) l.likedBy.add(u.id);
                else l.likedBy.remove(u.id);
                return ok(o("isLiked", l.likedBy.contains(u.id), "likesTotal", l.likes + l.likedBy.size()));
            }
            if (r.is("POST", "/v2/lessons/{}/watch-stat")) {
                if (s.locked(l, u)) return json(400, o("code", 40301, "message", s.preferences.getAsJsonObject("system_messages").get("40301").getAsString()));
                s.watch(u, l, r.i("progress", 0));
                return ok(o("userWatchStat", ServerState.list(o("watchProgress", s.progress(u, l)))));
            }
            return null;
        }

        // teachers and favourites
        if (r.is("GET", "/v2/teachers/favourites")) return ok(s.favourites(u));
        if (r.is("GET", "/v2/teachers")) {
            String q = r.p("search", "").trim().toLowerCase(Locale.ROOT);
            List<ServerState.Teacher> ts = new ArrayList<>();
            for (ServerState.Teacher t : s.teachers) {
                if (q.isEmpty() || (t.name + " " + t.title + " " + t.introduction).toLowerCase(Locale.ROOT).contains(q)) ts.add(t);
            }
            if ("maxViews".equals(r.p("sortBy"))) ts.sort(Comparator.comparingInt((ServerState.Teacher t) -> s.teacherViews(t)).reversed());
            else ts.sort(Comparator.comparing((ServerState.Teacher t) -> t.createdAt).reversed());
            List<Object> out = new ArrayList<>();
            for (ServerState.Teacher t : page(ts, r)) out.add(s.teacherCard(t, u));
            return ok(o("teachers", out));
        }
        if (r.is("GET", "/v2/teachers/{}")) {
            ServerState.Teacher t = s.teacher(r.arg(0));
            if (t == null) return fail("Teacher not found.");
            Map<String, Object> m = s.teacherCard(t, u);
            m.put("shareTitle", t.name + " teaches on the app");
            m.put("shareImg", s.img("teacher-" + t.id));
            m.put("shareUrl", s.base + "/v2/app/share/teachers/" + t.id);
            List<Object> cs = new ArrayList<>(), ls = new ArrayList<>();
            for (ServerState.Course c : s.courses) if (c.teacherId == t.id) cs.add(s.courseCard(c));
            for (ServerState.Lesson l : s.teacherLessons(t.id)) ls.add(s.lessonCard(l, u));
            m.put("courses", cs);
            m.put("lessons", ls);
            return ok(m);
        }
        if (r.is("PUT", "/v2/teachers/{}/favourites") || r.is("DELETE", "/v2/teachers/{}/favourites")) {
            if (s.teacher(r.arg(0)) == null) return fail("Teacher not found.");
            Integer id = r.arg(0);
            if (r.method.equals("PUT")) {
                if (!u.favourites.contains(id)) u.favourites.add(id);
            } else {
                u.favourites.remove(id);
            }
            return ok(s.favourites(u));
        }

        // shop
        if (r.is("GET", "/v2/shop/subscriptions")) {
            List<Object> subs = new ArrayList<>();
            for (ServerState.Plan p : s.plans) subs.add(o("id", p.id, "title", p.title, "currency", s.currency, "price", ServerState.money(p.price), "sku", p.sku));
            return ok(o("subscriptions", subs, "notes", s.shopNotes, "paymentMethods", s.paymentMethods));
        }
        if (r.is("PUT", "/v2/shop/order")) return order(r, u);
        if (r.is("POST", "/v2/shop/order/{}/verify")) return verify(r, u);
        if (r.is("PATCH", "/v2/shop/order/{}/cancel")) {
            ServerState.Order ord = s.orders.get(r.args.get(0));
            if (ord == null || ord.userId != u.id) return fail("Order not found.");
            if (ord.status != 5) ord.status = 6;
            return ok(o("order", o("orderNo", ord.orderNo, "status", ord.status)));
        }
        if (r.is("PUT", "/v2/shop/redeem/{}")) return redeem(r, u);

        // user records
        if (r.is("GET", "/v2/user/enrollment")) {
            List<ServerState.Course> cs = new ArrayList<>();
            for (int i = u.enrolled.size() - 1; i >= 0; i--) {
                ServerState.Course c = s.course(u.enrolled.get(i));
                if (c != null) cs.add(c);
            }
            List<Object> out = new ArrayList<>();
            for (ServerState.Course c : page(cs, r)) out.add(s.courseCard(c));
            return ok(o("courses", out));
        }
        if (r.is("GET", "/v2/user/badges")) {
            List<Object> out = new ArrayList<>();
            for (ServerState.Badge b : s.badges) out.add(s.badge(b, u));
            return ok(o("badges", out));
        }
        if (r.is("GET", "/v2/user/transactions")) return ok(o("transactions", page(u.transactions, r)));
        return null;
    }

    static <T> List<T> page(List<T> all, Req r) {
        int offset = Math.max(0, r.i("offset", 0)), limit = r.i("limit", Integer.MAX_VALUE);
        if (offset >= all.size() || limit <= 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(offset, (int) Math.min(all.size(), (long) offset + limit)));
    }

    List<ServerState.Lesson> search(String text, int categoryId) {
        String[] words = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<ServerState.Lesson> out = new ArrayList<>();
        for (ServerState.Lesson l : state.lessons) {
            if (categoryId > 0 && l.categoryId != categoryId) continue;
            ServerState.Teacher t = state.teacher(l.teacherId);
            ServerState.Course c = state.course(l.courseId);
            String hay = (l.title + " " + l.introduction + " " + l.keywords + " " + (t == null ? "" : t.name) + " "
                    + (c == null ? "" : c.title)).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) if (!w.isEmpty() && !hay.contains(w)) all = false;
            if (all) out.add(l);
        }
        return out;
    }

    private Res preferences(Req r) {
        String device = r.p("deviceId", "");
        state.devices.put(device, "jpush=" + r.p("jpushId", "") + ";source=" + r.p("apkSource", ""));
        JsonObject p = state.withBase(state.preferences).getAsJsonObject();
        p.addProperty("host", state.base);
        p.add("preferences", GSON.toJsonTree(legacy.pathPreferences()));
        return ok(p);
    }

    private Res token(Req r) {
        String grant = r.p("grant_type", "");
        ServerState.User u;
        switch (grant) {
            case "guest":
                u = state.guestFor(r.p("device_id"));
                break;
            case "password": {
                String email = r.p("username", "").replace(" ", "");
                u = state.userByEmail(email);
                if (u == null || u.guest || u.password == null || !u.password.equals(r.p("password")))
                    return json(400, o("error", "invalid_grant", "error_description", "Invalid email or password."));
                break;
            }
            case "weixin":
            case "weibo": {
                String uid = r.p("user_id", r.p("openid", r.p("code", "")));
                if (uid.isEmpty()) return json(400, o("error", "invalid_grant", "error_description", "Missing " + grant + " user."));
                u = state.socialUser(grant, uid, r.p("name"));
                break;
            }
            default:
                return json(400, o("error", "unsupported_grant_type", "error_description", "Unsupported grant type: " + grant));
        }
        if (r.p("device_id") != null) state.devices.put(r.p("device_id"), "user:" + u.id);
        return ok(o("access_token", state.issueToken(u), "token_type", "bearer", "expires_in", 315360000,
                "refresh_token", state.token(), "scope", grant.equals("guest") ? "guest" : "user"));
    }

    private Res register(Req r) {
        String email = r.p("email", "").trim(), password = r.p("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return json(400, o("code", 422, "message", "Validation failed", "errors", ServerState.list(o("message", "Please enter a valid email address."))));
        if (password.length() < 6)
            return json(400, o("code", 422, "message", "Validation failed", "errors", ServerState.list(o("message", "The password needs at least 6 characters."))));
        if (state.userByEmail(email) != null) return fail("This email address is already registered.");
        ServerState.User u = state.newUser(email, password, email.substring(0, email.indexOf('@')));
        u.popups.add(o("contentType", "text", "content", "Welcome, " + u.name + "! Piano Basics is free to start with."));
        return ok(o("code", 200, "message", "Your account " + email + " is ready. Please log in."));
    }

    private Map<String, Object> profile(ServerState.User u) {
        Map<String, String> countries = new TreeMap<>();
        countries.put("CN", "China");
        countries.put("GB", "United Kingdom");
        countries.put("HK", "Hong Kong");
        countries.put("TW", "Taiwan");
        countries.put("US", "United States");
        return o("avatar", state.avatar(u), "name", u.name, "email", u.email == null ? "" : u.email, "gender", u.gender,
                "dateOfBirth", u.dateOfBirth, "country", u.country, "maritalStatus", u.maritalStatus,
                "education", u.education, "countries", countries);
    }

    private Res updateProfile(Req r, ServerState.User u) {
        String name = r.p("name"), gender = r.p("gender"), marital = r.p("maritalStatus"), edu = r.p("education");
        if (name != null && name.trim().isEmpty()) return fail("The name cannot be empty.");
        if (gender != null && !gender.matches("[012]")) return fail("Unknown gender value.");
        if (marital != null && !marital.matches("[smd]")) return fail("Unknown marital status.");
        if (edu != null && !edu.matches("[psuo]")) return fail("Unknown education level.");
        if (name != null) u.name = name.trim();
        if (gender != null) u.gender = gender;
        if (marital != null) u.maritalStatus = marital;
        if (edu != null) u.education = edu;
        if (r.p("dateOfBirth") != null) u.dateOfBirth = r.p("dateOfBirth");
        if (r.p("country") != null) u.country = r.p("country");
        if (!r.files.isEmpty()) {
            String key = r.files.keySet().iterator().next();
            u.avatarFile = storeUpload(r.files.get(key), r.fileTypes.get(key));
        }
        u.updateTime = ServerState.now();
        return ok(profile(u));
    }

    private Res enroll(Req r, ServerState.User u) {
        ServerState.Course c = state.course(r.arg(0));
        if (c == null) return fail("Course not found.");
        if (u.guest) return fail("Please log in to enrol in this course.");
        if (!u.enrolled.contains(c.id)) {
            if (u.credit + 1e-9 < c.price) {
                return json(400, o("code", 888, "message", "Your credit (" + state.currency + ServerState.money(u.credit)
                        + ") is not enough for this course (" + state.currency + ServerState.money(c.price) + ")."));
            }
            u.credit -= c.price;
            u.enrolled.add(c.id);
            state.record(u, "Enrolled: " + c.title, -c.price);
        }
        return ok(state.coursePage(c, u));
    }

    private Map<String, Object> details(ServerState.Lesson l, ServerState.User u) {
        ServerState s = state;
        Map<String, Object> m = s.lessonCard(l, u);
        boolean locked = s.locked(l, u);
        ServerState.Teacher t = s.teacher(l.teacherId);
        String video = s.base + "/files/video/" + l.id + ".mp4", trailer = s.base + "/files/video/" + l.id + "-trailer.mp4";
        m.put("introduction", l.introduction);
        m.put("videoUrl", locked ? trailer : video);
        m.put("videoType", "mp4");
        m.put("trailerUrl", trailer);
        m.put("isTrailer", locked);
        m.put("downloadable", !locked && s.preferences.getAsJsonObject("videoDownloads").get("enable").getAsBoolean());
        m.put("isLiked", l.likedBy.contains(u.id));
        m.put("commentsThreadId", l.threadId);
        if (t != null) {
            Map<String, Object> tm = s.teacherCard(t, u);
            tm.remove("badges");
            m.put("teacher", tm);
        }
        m.put("shareTitle", l.title);
        m.put("shareImg", s.img("lesson-" + l.id));
        m.put("shareUrl", s.base + "/v2/app/share/lessons/" + l.id);
        m.put("relatedMaterials", ServerState.list(o("title", "Notes: " + l.title, "url", s.base + "/v2/app/materials/" + l.id)));
        m.put("relatedProducts", t != null && t.shop
                ? ServerState.list(o("title", t.name + " shop", "img", s.img("shop-" + t.id), "url", s.base + "/v2/app/shop?teacher=" + t.id))
                : ServerState.list());
        List<Object> qs = new ArrayList<>();
        for (int time : l.questionTimes) qs.add(o("time", time, "url", s.base + "/v2/lessons/" + l.id + "/questions/" + time));
        m.put("videoQuestions", qs);
        m.put("subtitlesUrl", s.base + "/legacy/files/lessons/" + l.id + "/subtitle.srt");
        return m;
    }

    private Res comment(Req r, ServerState.User u) {
        int threadId = r.arg(0);
        ServerState.Lesson l = state.lessonByThread(threadId);
        if (l == null) return fail("Thread not found.");
        if (u.guest) return fail("Please log in to comment.");
        String body = r.p("fos_comment_comment[body]", "");
        int parentId = r.i("parentId", 0);
        ServerState.Comment parent = parentId > 0 ? state.comment(parentId) : null;
        if (parentId > 0 && (parent == null || parent.threadId != threadId)) return fail("The comment you reply to does not exist.");
        Matcher m = Pattern.compile("(?s)^(.*?)\\s*data:image/(\\w+);base64,(.*?)(data:image/\\w+;base64)?\\s*$").matcher(body);
        if (m.matches()) {
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(m.group(3));
            } catch (IllegalArgumentException e) {
                return fail("The attached image cannot be read.");
            }
            String name = storeUpload(img, "image/" + m.group(2));
            body = m.group(1) + "{'image':'" + state.base + "/files/uploads/" + name + "'}";
        }
        if (body.trim().isEmpty()) return fail("The comment is empty.");
        ServerState.Comment c = new ServerState.Comment();
        c.id = state.newId();
        c.threadId = threadId;
        c.parentId = parentId;
        c.userId = u.id;
        c.body = body;
        c.createdAt = ServerState.now();
        state.comments.add(c);
        if (parent != null && parent.userId != u.id) {
            ServerState.Message msg = new ServerState.Message();
            msg.id = state.newId();
            msg.userId = parent.userId;
            msg.title = u.name + " replied to your comment on \"" + l.title + "\"";
            msg.link = state.base + "/v2/lessons/" + l.id + "/comments/" + c.id;
            msg.createdAt = c.createdAt;
            state.messages.add(msg);
        }
        return ok(state.thread(threadId));
    }

    private Res order(Req r, ServerState.User u) {
        ServerState.Plan p = state.plan(r.i("productId", -1));
        if (p == null) return fail("Unknown product.");
        String gateway = r.p("paymentGateway", "");
        if (!gateway.equals("google") && !gateway.equals("weixin")) return fail("Unknown payment gateway: " + gateway);
        ServerState.Order ord = new ServerState.Order();
        ord.orderNo = "SO" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + state.newId();
        ord.userId = u.id;
        ord.planId = p.id;
        ord.gateway = gateway;
        ord.status = 1;
        ord.createdAt = ServerState.now();
        state.orders.put(ord.orderNo, ord);
        Map<String, Object> order = o("orderNo", ord.orderNo, "subscriptionId", p.sku, "status", ord.status,
                "productId", String.valueOf(p.id), "amount", ServerState.money(p.price), "currency", state.currency);
        if (gateway.equals("google")) return ok(o("order", order));
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", "wx0local0app0id");
        pay.put("partnerid", "1900000109");
        pay.put("prepayid", "wx" + ord.orderNo);
        pay.put("noncestr", state.token().substring(0, 16));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        Map<String, Object> out = o("order", order);
        out.putAll(pay);
        out.put("sign", md5(sb + "key=local").toUpperCase(Locale.ROOT));
        return ok(out);
    }

    private Res verify(Req r, ServerState.User u) {
        ServerState.Order ord = state.orders.get(r.args.get(0));
        if (ord == null || ord.userId != u.id) return fail("Order not found.");
        String result = r.p("paymentResult", "").trim();
        if (ord.status == 1 && ord.gateway.equals("google")) {
            // paid only on a Play purchase of this order: its payload is the order number, its
            // product the plan's sku
            if (paidOnPlay(result, ord.orderNo, state.plan(ord.planId).sku)) {
                ServerState.Plan p = state.plan(ord.planId);
                ord.status = 5;
                u.credit += p.credit;
                if (p.premiumDays > 0) state.addPremium(u, p.premiumDays);
                state.record(u, p.title, p.credit > 0 ? p.credit : p.price);
            }
        }
        return ok(o("order", o("orderNo", ord.orderNo, "status", ord.status)));
    }

    /** Whether Play's purchase data (JSON) is a purchase of this payload and product, purchased (state 0) and with a purchase token. */
    static boolean paidOnPlay(String purchaseData, String payload, String productId) {
        try {
            JsonObject j = JsonParser.parseString(purchaseData).getAsJsonObject();
            return j.get("developerPayload").getAsString().equals(payload)
                    && j.get("productId").getAsString().equals(productId)
                    && j.get("purchaseState").getAsInt() == 0 && !j.get("purchaseToken").getAsString().isEmpty();
        } catch (RuntimeException e) {
            return false; // no payment result, or not a Play purchase
        }
    }

    private Res redeem(Req r, ServerState.User u) {
        String code = r.args.get(0).trim().toUpperCase(Locale.ROOT);
        if (u.guest) return fail("Please log in to redeem a coupon.");
        ServerState.Coupon c = null;
        for (ServerState.Coupon x : state.coupons) if (x.code.equalsIgnoreCase(code)) c = x;
        if (c == null) return fail("The coupon code " + code + " is not valid.");
        if (u.usedCoupons.contains(c.code)) return fail("You have already used the coupon " + c.code + ".");
        u.usedCoupons.add(c.code);
        u.credit += c.amount;
        state.record(u, "Coupon " + c.code, c.amount);
        return ok(o("code", 200, "message", "Coupon redeemed: " + state.currency + ServerState.money(c.amount) + " added to your credit."));
    }

    // ---- HTML pages

    private Res page(Req r) {
        ServerState s = state;
        ServerState.User u = r.user;
        if (r.is("GET", "/v2/app/faq")) {
            StringBuilder b = new StringBuilder();
            for (ServerState.Faq f : s.faq) b.append("<h3>").append(esc(f.q)).append("</h3><p>").append(esc(f.a)).append("</p>");
            return html(200, "FAQ", b.toString());
        }
        if (r.path.equals("/v2/app/feedback")) {
            if (u == null) return html(401, "Feedback", "<p>Please log in to send feedback.</p>");
            if (r.method.equals("POST")) {
                String text = r.p("content", "").trim();
                if (text.isEmpty()) return html(400, "Feedback", "<p>Please write something.</p>");
                s.feedback.add(u.id + ": " + text);
                return html(200, "Feedback", "<p>Thank you, " + esc(u.name) + ". We read every message.</p>");
            }
            return html(200, "Feedback", "<form method=\"post\" action=\"/v2/app/feedback?access_token=" + esc(r.token)
                    + "\"><textarea name=\"content\"></textarea><button type=\"submit\">Send</button></form>");
        }
        if (r.is("GET", "/v2/app/points-details")) {
            if (u == null) return html(401, "Points", "<p>Please log in.</p>");
            StringBuilder b = new StringBuilder("<p>Points: " + u.points + ", level " + ServerState.level(u.points) + " ("
                    + (u.points % 100) + "/100 to the next level)</p><ul>");
            for (ServerState.Badge x : s.badges) {
                b.append("<li><a href=\"showmuse://page/courses/").append(x.courseId).append("\">").append(esc(x.title))
                        .append("</a> ").append(s.badgeProgress(x, u)).append("%</li>");
            }
            return html(200, "Points", b + "</ul><p><a href=\"showmuse://page/user/badges\">My badges</a></p>");
        }
        if (r.is("GET", "/v2/user/messages")) {
            if (u == null) return html(401, "Messages", "<p>Please log in.</p>");
            StringBuilder b = new StringBuilder("<ul>");
            List<ServerState.Message> mine = new ArrayList<>();
            for (ServerState.Message m : s.messages) if (m.userId == u.id) mine.add(0, m);
            for (ServerState.Message m : mine) {
                b.append("<li").append(m.read ? "" : " class=\"unread\"").append("><a href=\"").append(esc(m.link)).append("\">")
                        .append(esc(m.title)).append("</a> <small>").append(esc(m.createdAt)).append("</small></li>");
                m.read = true;
            }
            return html(200, "Messages", mine.isEmpty() ? "<p>No messages.</p>" : b + "</ul>");
        }
        if (r.is("GET", "/v2/app/shop")) {
            // the partner e-shop is an outside site: its links lead to plain pages, the lessons' sheet music
            int tid = r.i("teacher", 0);
            ServerState.Teacher t = s.teacher(tid);
            StringBuilder b = new StringBuilder();
            if (t != null) b.append("<p>Sheet music and gear picked by ").append(esc(t.name)).append(".</p>");
            b.append("<ul>");
            for (ServerState.Lesson l : s.lessons) {
                if (t == null || l.teacherId == t.id) b.append("<li><a href=\"").append(s.base).append("/v2/app/materials/").append(l.id).append("\">")
                        .append(esc("Notes: " + l.title)).append("</a></li>");
            }
            return html(200, "Shop", b + "</ul>");
        }
        if (r.is("GET", "/v2/app/gifts")) {
            ServerState.Teacher t = s.teacher(r.i("teacher", 0));
            return html(200, "Gifts", t == null ? "<p>No teacher.</p>" : "<p>Finish " + esc(t.name)
                    + "'s courses to earn their badges and gifts.</p><p>" + esc(t.name) + "</p>");
        }
        if (r.is("GET", "/v2/app/materials/{}")) {
            ServerState.Lesson l = s.lesson(r.arg(0));
            return l == null ? html(404, "Notes", "<p>No such lesson.</p>") : html(200, "Notes: " + l.title, "<p>" + esc(l.introduction) + "</p>");
        }
        if (r.is("GET", "/v2/lessons/{}/questions/{}")) {
            ServerState.Lesson l = s.lesson(r.arg(0));
            if (l == null) return html(404, "question", "<p>No such lesson.</p>");
            return html(200, "question", "<p>" + esc(l.title) + ": did you follow the last part?</p>"
                    + "<p><a href=\"smevent://continue_lesson\">Yes, continue</a> <a href=\"smevent://skip_question\">Skip</a></p>");
        }
        if (r.is("GET", "/v2/lessons/{}/comments/{}")) {
            ServerState.Comment c = s.comment(r.arg(1));
            if (c == null) return html(404, "Comment", "<p>No such comment.</p>");
            return html(200, "Comment", "<p>" + esc(c.body) + "</p><p><a href=\"showmuse://page/lessons/" + r.arg(0) + "\">Open the lesson</a></p>");
        }
        return null;
    }
}
