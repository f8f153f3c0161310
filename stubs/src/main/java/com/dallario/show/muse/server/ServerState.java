/*
 * Stand-in for the app's backend (not served): the in-memory state of the
 * local API server, seeded from seed.json next to this class on the class path. Callers hold the
 * state's lock (synchronized on the instance) while they read or change it.
 */
package com.dallario.show.muse.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ServerState {

    static final long DAY_MS = 24L * 60 * 60 * 1000;

    static final class Category { int id; String title, comingSoon; }

    static final class Teacher { int id; String name, title, introduction, createdAt; boolean shop; }

    static final class Group { int id; String title; List<Integer> lessons = new ArrayList<>(); }

    static final class Course {
        int id, teacherId, categoryId, coins, students;
        String title, introduction, createdAt;
        double price;
        boolean isNew;
        List<Group> groups = new ArrayList<>();
    }

    static final class Lesson {
        int id, duration, views, likes, coins, threadId;
        String title, introduction, keywords, createdAt;
        boolean free, isNew;
        List<Integer> questionTimes = new ArrayList<>();
        // derived from the courses
        transient int courseId, teacherId, categoryId;
        transient Set<Integer> likedBy = new LinkedHashSet<>();
        transient Map<Integer, Integer> ratings = new LinkedHashMap<>();
    }

    static final class Badge {
        int id, teacherId, courseId, point;
        String title, description, buttonTitle, gotoUrl, gotoUrlTitle;
    }

    static final class Banner { int id, showTimer; String link; }

    static final class Coupon { String code; double amount; }

    static final class Plan { int id; String title, sku; double price, credit; int premiumDays; }

    static final class Comment { int id, threadId, parentId, userId; String body, createdAt; }

    static final class Message { int id, userId; String title, link, createdAt; boolean read; }

    static final class Faq { String q, a; }

    static final class CoinProduct { int id, coinValue; String productKey, title, description; double price; }

    static final class StickerSet { int id, price, count; String title, subTitle; }

    static final class Pkg { int id, originalPrice, actualPrice; String title, introduction; List<Integer> lessons = new ArrayList<>(); }

    static final class PromoCode { String code; int coins; }

    static final class Advert { int id, type; String parameter; double displaySec; }

    static final class User {
        int id;
        String email, password, name, gender = "0", dateOfBirth = "", country = "", maritalStatus = "s", education = "u";
        String statusMessage = "", createdAt;
        double credit;
        int coins, points;
        List<Integer> favourites = new ArrayList<>(), enrolled = new ArrayList<>(), friends = new ArrayList<>();
        Map<Integer, Integer> watch = new LinkedHashMap<>();
        // runtime only
        transient boolean guest;
        transient String deviceId, social, avatarFile, coverFile, qbChatId = "", firstName, lastName;
        transient long premiumUntil;
        transient int subtitles = 1, autoplay = 1;
        transient String language = "en";
        transient Set<String> usedCoupons = new LinkedHashSet<>();
        transient Set<Integer> readBanners = new LinkedHashSet<>();
        transient List<Map<String, Object>> popups = new ArrayList<>();
        transient Set<Integer> pendingBadges = new LinkedHashSet<>();
        transient List<Map<String, Object>> transactions = new ArrayList<>();
        // legacy
        transient Set<Integer> lessonsBought = new LinkedHashSet<>();
        transient Set<Integer> stickersBought = new LinkedHashSet<>();
        transient List<Map<String, Object>> coinRecords = new ArrayList<>();
        transient Map<Integer, Integer> lastPlay = new LinkedHashMap<>();
        transient List<String> logs = new ArrayList<>();
        transient String updateTime;
    }

    static final class Order { String orderNo, gateway, createdAt; int userId, planId, status; }

    static final class FriendRequest { int id, senderId, recipientId, status; boolean read; String createdAt, updateTime; }

    static final class Chatroom {
        int id, ownerId, lessonId;
        String name, dialogId, createdAt, updateTime, photoFile;
        boolean active = true;
        List<Integer> members = new ArrayList<>();
        List<Integer> former = new ArrayList<>();
    }

    static final class ChatroomRequest { int id, chatroomId, senderId, recipientId, status; boolean read; String createdAt, updateTime; }

    static final class Upload { String type; byte[] data; }

    // ---- seed (field names = keys of seed.json)
    String currency = "HK$";
    JsonObject preferences, menuExtraLink;
    List<Category> categories = new ArrayList<>();
    List<Teacher> teachers = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    List<Lesson> lessons = new ArrayList<>();
    List<Badge> badges = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<Plan> plans = new ArrayList<>();
    List<String> paymentMethods = new ArrayList<>(), shopNotes = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Faq> faq = new ArrayList<>();
    List<CoinProduct> coinProducts = new ArrayList<>();
    List<StickerSet> stickerSets = new ArrayList<>();
    List<Pkg> packages = new ArrayList<>();
    List<PromoCode> promotionCodes = new ArrayList<>();
    List<Advert> advertisements = new ArrayList<>();

    // ---- runtime
    transient String base = "";
    transient Map<String, Integer> tokens = new HashMap<>();
    transient Map<String, Order> orders = new LinkedHashMap<>();
    transient Map<String, Upload> uploads = new HashMap<>();
    transient Map<String, String> devices = new LinkedHashMap<>();
    transient List<String> feedback = new ArrayList<>();
    transient List<FriendRequest> friendRequests = new ArrayList<>();
    transient List<Chatroom> chatrooms = new ArrayList<>();
    transient List<ChatroomRequest> chatroomRequests = new ArrayList<>();
    transient SecureRandom random = new SecureRandom();
    transient int nextId = 10000;

    static ServerState load() {
        try (Reader in = new InputStreamReader(ServerState.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            ServerState s = new Gson().fromJson(in, ServerState.class);
            s.init();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json from the class path", e);
        }
    }

    private void init() {
        tokens = new HashMap<>();
        orders = new LinkedHashMap<>();
        uploads = new HashMap<>();
        devices = new LinkedHashMap<>();
        feedback = new ArrayList<>();
        friendRequests = new ArrayList<>();
        chatrooms = new ArrayList<>();
        chatroomRequests = new ArrayList<>();
        random = new SecureRandom();
        nextId = 10000;
        for (Course c : courses) {
            for (Group g : c.groups) {
                for (int id : g.lessons) {
                    Lesson l = lesson(id);
                    l.courseId = c.id;
                    l.teacherId = c.teacherId;
                    l.categoryId = c.categoryId;
                }
            }
        }
        for (Lesson l : lessons) {
            l.likedBy = new LinkedHashSet<>();
            l.ratings = new LinkedHashMap<>();
        }
        for (User u : users) {
            initUser(u);
        }
    }

    private void initUser(User u) {
        u.qbChatId = "";
        u.subtitles = 1;
        u.autoplay = 1;
        u.language = "en";
        u.usedCoupons = new LinkedHashSet<>();
        u.readBanners = new LinkedHashSet<>();
        u.popups = new ArrayList<>();
        u.pendingBadges = new LinkedHashSet<>();
        u.transactions = new ArrayList<>();
        u.lessonsBought = new LinkedHashSet<>();
        u.stickersBought = new LinkedHashSet<>();
        u.coinRecords = new ArrayList<>();
        u.lastPlay = new LinkedHashMap<>();
        if (u.createdAt == null) {
            u.createdAt = now();
        }
        u.updateTime = u.createdAt;
        if (u.name == null) {
            u.name = "";
        }
    }

    // ---- helpers

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A plain ArrayList (Gson on newer JDKs cannot reflect into the java.util.Collections lists). */
    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    int newId() {
        return nextId++;
    }

    String token() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String url(String s) {
        return s == null ? "" : s.replace("{base}", base);
    }

    JsonElement withBase(JsonElement e) {
        if (e == null) {
            return null;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(url(e.getAsString()));
        }
        if (e.isJsonObject()) {
            JsonObject r = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                r.add(en.getKey(), withBase(en.getValue()));
            }
            return r;
        }
        if (e.isJsonArray()) {
            JsonArray r = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                r.add(withBase(x));
            }
            return r;
        }
        return e;
    }

    String img(String name) {
        return base + "/files/img/" + name + ".png";
    }

    static Number money(double v) {
        long l = Math.round(v);
        if (Math.abs(v - l) < 1e-9) {
            return l;
        }
        return Math.round(v * 100) / 100.0;
    }

    static String signed(double v) {
        return (v >= 0 ? "+" : "-") + String.format(Locale.US, "%.2f", Math.abs(v));
    }

    // ---- lookups

    Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    Teacher teacher(int id) {
        for (Teacher t : teachers) if (t.id == id) return t;
        return null;
    }

    Course course(int id) {
        for (Course c : courses) if (c.id == id) return c;
        return null;
    }

    Lesson lesson(int id) {
        for (Lesson l : lessons) if (l.id == id) return l;
        return null;
    }

    Lesson lessonByThread(int threadId) {
        for (Lesson l : lessons) if (l.threadId == threadId) return l;
        return null;
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    Plan plan(int id) {
        for (Plan p : plans) if (p.id == id) return p;
        return null;
    }

    // ---- users and tokens

    User userByToken(String token) {
        if (token == null) {
            return null;
        }
        Integer id = tokens.get(token);
        return id == null ? null : user(id);
    }

    String issueToken(User u) {
        String t = token();
        tokens.put(t, u.id);
        return t;
    }

    void revokeToken(String token) {
        tokens.remove(token);
    }

    User newUser(String email, String password, String name) {
        User u = new User();
        u.id = newId();
        u.email = email;
        u.password = password;
        u.name = name;
        initUser(u);
        users.add(u);
        return u;
    }

    User guestFor(String deviceId) {
        String key = deviceId == null || deviceId.isEmpty() ? "anonymous" : deviceId;
        for (User u : users) {
            if (u.guest && key.equals(u.deviceId)) return u;
        }
        User u = newUser(null, null, "Guest");
        u.guest = true;
        u.deviceId = key;
        return u;
    }

    User socialUser(String platform, String uid, String name) {
        String key = platform + ":" + uid;
        for (User u : users) {
            if (key.equals(u.social)) return u;
        }
        User u = newUser(null, null, name == null || name.isEmpty() ? platform + " user " + uid : name);
        u.social = key;
        u.popups.add(o("contentType", "text", "content", "Welcome, " + u.name + "!"));
        return u;
    }

    boolean premium(User u) {
        return u != null && u.premiumUntil > System.currentTimeMillis();
    }

    int premiumDays(User u) {
        if (!premium(u)) return 0;
        return (int) ((u.premiumUntil - System.currentTimeMillis() + DAY_MS - 1) / DAY_MS);
    }

    void addPremium(User u, int days) {
        long from = Math.max(System.currentTimeMillis(), u.premiumUntil);
        u.premiumUntil = from + days * DAY_MS;
    }

    String avatar(User u) {
        if (u.avatarFile != null) return base + "/files/uploads/" + u.avatarFile;
        return img("user-" + u.id);
    }

    String cover(User u) {
        if (u.coverFile != null) return base + "/files/uploads/" + u.coverFile;
        return img("cover-" + u.id);
    }

    void record(User u, String title, double amount) {
        u.transactions.add(0, o("createdAt", now(), "title", title, "currency", currency, "amount", signed(amount)));
    }

    // ---- lessons, courses, teachers

    boolean locked(Lesson l, User u) {
        Course c = course(l.courseId);
        if (l.free || c == null || c.price <= 0) return false;
        if (u == null) return true;
        return !(u.enrolled.contains(c.id) || u.lessonsBought.contains(l.id) || premium(u));
    }

    int progress(User u, Lesson l) {
        if (u == null) return 0;
        Integer p = u.watch.get(l.id);
        return p == null ? 0 : p;
    }

    int views(Lesson l) {
        int n = l.views;
        for (User u : users) if (u.watch.containsKey(l.id)) n++;
        return n;
    }

    int commentCount(int threadId) {
        int n = 0;
        for (Comment c : comments) if (c.threadId == threadId) n++;
        return n;
    }

    static String mmss(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    List<Lesson> courseLessons(Course c) {
        List<Lesson> r = new ArrayList<>();
        for (Group g : c.groups) for (int id : g.lessons) r.add(lesson(id));
        return r;
    }

    List<Lesson> teacherLessons(int teacherId) {
        List<Lesson> r = new ArrayList<>();
        for (Lesson l : lessons) if (l.teacherId == teacherId) r.add(l);
        return r;
    }

    Map<String, Object> teacherRef(int id) {
        Teacher t = teacher(id);
        if (t == null) return o("id", 0, "name", "", "avatar", "");
        return o("id", t.id, "name", t.name, "avatar", img("teacher-" + t.id));
    }

    Map<String, Object> lessonCard(Lesson l, User u) {
        Course c = course(l.courseId);
        List<Object> related = new ArrayList<>();
        if (c != null) related.add(o("id", c.id, "title", c.title));
        return o("id", l.id, "title", l.title, "thumb", img("lesson-" + l.id),
                "videoDurationTime", mmss(l.duration), "viewsTotal", views(l),
                "likesTotal", l.likes + l.likedBy.size(), "commentsTotal", commentCount(l.threadId),
                "isNew", l.isNew, "isLockedToUser", locked(l, u),
                "userWatchStat", list(o("watchProgress", progress(u, l))),
                "teacher", teacherRef(l.teacherId), "relatedCourses", related);
    }

    int students(Course c) {
        int n = c.students;
        for (User u : users) if (u.enrolled.contains(c.id)) n++;
        return n;
    }

    Map<String, Object> courseCard(Course c) {
        return o("id", c.id, "title", c.title, "coverImg", img("course-" + c.id), "introduction", c.introduction,
                "isNew", c.isNew, "isNewTitle", c.isNew ? "NEW" : "",
                "totalStudentsTitle", students(c) + " students", "teacher", teacherRef(c.teacherId));
    }

    Map<String, Object> coursePage(Course c, User u) {
        Map<String, Object> m = courseCard(c);
        boolean enrolled = u != null && u.enrolled.contains(c.id);
        m.put("priceAmount", enrolled ? 0.0 : c.price);
        m.put("priceCurrency", currency);
        m.put("isEnrolled", enrolled);
        List<Object> groups = new ArrayList<>();
        for (Group g : c.groups) {
            List<Object> ls = new ArrayList<>();
            for (int id : g.lessons) ls.add(lessonCard(lesson(id), u));
            groups.add(o("id", g.id, "title", g.title, "lessons", ls));
        }
        m.put("lessonGroups", groups);
        return m;
    }

    Map<String, Object> teacherCard(Teacher t, User u) {
        List<Object> bs = new ArrayList<>();
        for (Badge b : badges) if (b.teacherId == t.id) bs.add(badge(b, u));
        return o("id", t.id, "name", t.name, "avatar", img("teacher-" + t.id), "title", t.title,
                "introduction", t.introduction, "isFavourite", u != null && u.favourites.contains(t.id),
                "giftDetailsLink", base + "/v2/app/gifts?teacher=" + t.id,
                "shopUrl", t.shop ? base + "/v2/app/shop?teacher=" + t.id : "", "badges", bs);
    }

    Map<String, Object> favourites(User u) {
        List<Object> ts = new ArrayList<>();
        for (int id : u.favourites) {
            Teacher t = teacher(id);
            if (t != null) ts.add(o("id", t.id, "name", t.name, "avatar", img("teacher-" + t.id)));
        }
        return o("blockTitle", "My teachers", "teachers", ts);
    }

    int teacherViews(Teacher t) {
        int n = 0;
        for (Lesson l : teacherLessons(t.id)) n += views(l);
        return n;
    }

    // ---- badges and points

    List<Lesson> badgeLessons(Badge b) {
        if (b.courseId > 0 && course(b.courseId) != null) return courseLessons(course(b.courseId));
        return teacherLessons(b.teacherId);
    }

    int badgeProgress(Badge b, User u) {
        List<Lesson> ls = badgeLessons(b);
        if (ls.isEmpty() || u == null) return 0;
        int done = 0;
        for (Lesson l : ls) if (progress(u, l) >= 90) done++;
        return Math.min(100, done * 100 / ls.size());
    }

    Map<String, Object> badge(Badge b, User u) {
        List<Lesson> ls = badgeLessons(b);
        int p = badgeProgress(b, u);
        int done = p * ls.size() / 100;
        return o("id", b.id, "title", b.title, "img", img("badge-" + b.id), "progress", p,
                "progressTitle", b.title + " " + done + "/" + ls.size(),
                "progressDescription", b.description, "progressPopupBtnTitle", b.buttonTitle,
                "gotoUrl", p >= 100 ? url(b.gotoUrl) : "", "gotoUrlTitle", b.gotoUrlTitle,
                "teacherId", b.teacherId, "courseId", b.courseId);
    }

    /** Stores a watch progress; lessons finished for the first time give points and move badges. */
    void watch(User u, Lesson l, int progress) {
        progress = Math.max(0, Math.min(100, progress));
        int old = progress(u, l);
        if (progress <= old && u.watch.containsKey(l.id)) return;
        Map<Integer, Integer> before = new HashMap<>();
        for (Badge b : badges) before.put(b.id, badgeProgress(b, u));
        u.watch.put(l.id, progress);
        if (old < 90 && progress >= 90) u.points += 10;
        for (Badge b : badges) {
            int now = badgeProgress(b, u);
            if (now != before.get(b.id)) {
                u.pendingBadges.add(b.id);
                if (now >= 100) u.points += b.point;
            }
        }
    }

    static int level(int points) {
        return points / 100 + 1;
    }

    // ---- sync

    Map<String, Object> sync(User u, boolean consume) {
        int unread = 0;
        for (Message m : messages) if (m.userId == u.id && !m.read) unread++;
        List<Object> cats = new ArrayList<>();
        for (Category c : categories) {
            if (c.comingSoon != null) continue;
            int n = 0;
            for (Lesson l : lessons) if (l.categoryId == c.id && l.isNew) n++;
            cats.add(o("id", c.id, "title", c.title, "iconImg", img("category-" + c.id), "totalNew", n));
        }
        List<Object> popups = new ArrayList<>(u.popups);
        List<Object> bs = new ArrayList<>();
        for (int id : u.pendingBadges) {
            for (Badge b : badges) if (b.id == id) bs.add(badge(b, u));
        }
        if (consume) {
            u.popups.clear();
            u.pendingBadges.clear();
        }
        Map<String, Object> account = o("id", u.id, "name", u.name, "email", u.email == null ? "" : u.email,
                "avatar", avatar(u), "guest", u.guest, "premium", premium(u), "premiumTime", premiumDays(u),
                "points", u.points, "pointsLevel", level(u.points), "pointsLevelTotal", 100,
                "currency", currency, "credit", money(u.credit));
        return o("account", account,
                "settings", o("video_subtitles_on", u.subtitles, "auto_play_on_wifi", u.autoplay, "interface_language", u.language),
                "menu_extra_link", withBase(menuExtraLink),
                "pointsSubsystemEnabled", true,
                "guestAsUser", preferences.has("guestAsUser") && preferences.get("guestAsUser").getAsBoolean(),
                "messagesTotal", unread, "categories", cats, "popup", popups, "badges", bs);
    }

    // ---- comments

    Map<String, Object> commentNode(Comment c) {
        User u = user(c.userId);
        Map<String, Object> author = u == null ? o("id", 0, "name", "", "avatar", "")
                : o("id", u.id, "name", u.name, "avatar", avatar(u));
        List<Object> children = new ArrayList<>();
        for (Comment x : comments) if (x.parentId == c.id) children.add(commentNode(x));
        return o("comment", o("id", c.id, "body", c.body, "createdAt", c.createdAt, "user", author), "children", children);
    }

    Map<String, Object> thread(int threadId) {
        List<Object> top = new ArrayList<>();
        for (Comment c : comments) if (c.threadId == threadId && c.parentId == 0) top.add(commentNode(c));
        Collections.reverse(top);
        return o("thread", o("id", threadId, "isCommentable", lessonByThread(threadId) != null), "comments", top);
    }

    // ---- legacy (older generation) shapes

    String ts(String s) {
        return s == null ? now() : s;
    }

    Map<String, Object> legacyUser(User u, String token) {
        Map<String, Object> m = o("id", u.id, "email", u.email == null ? "" : u.email, "username", u.name,
                "status_message", u.statusMessage, "profile_img", avatar(u), "profile_img_update_time", u.updateTime,
                "profile_cover", cover(u), "profile_cover_update_time", u.updateTime, "coins", u.coins, "active", 1,
                "login_type", u.guest ? 0 : u.social != null ? (u.social.startsWith("weibo") ? 2 : u.social.startsWith("facebook") ? 1 : 4) : 3,
                "qb_chat_id", u.qbChatId, "creation_time", u.createdAt, "update_time", u.updateTime);
        if (token != null) m.put("access_token", token);
        return m;
    }

    /** The ISO code of a country given by its English name (the older client's form), or the text as it is. */
    static String countryCode(String name) {
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name.trim())) return code;
        }
        return name.trim();
    }

    Map<String, Object> legacyDetails(User u) {
        String[] names = u.name.split(" ", 2);
        return o("id", u.id, "first_name", u.firstName != null ? u.firstName : names[0], "middle_name", "",
                "last_name", u.lastName != null ? u.lastName : names.length > 1 ? names[1] : "",
                "gender", u.gender.equals("1") ? "male" : u.gender.equals("2") ? "female" : "",
                "date_of_birth", u.dateOfBirth.isEmpty() ? "0000-00-00" : u.dateOfBirth,
                "country", u.country.isEmpty() ? "" : new Locale("", u.country).getDisplayCountry(Locale.ENGLISH),
                "marital_status", u.maritalStatus, "education", u.education,
                "creation_time", u.createdAt, "update_time", u.updateTime);
    }

    Map<String, Object> legacyLesson(Lesson l) {
        return o("id", l.id, "course_id", l.courseId, "title", l.title, "introduction", l.introduction,
                "keyword", l.keywords, "price", l.coins, "video_file", l.id + ".mp4", "video_file_size", ApiServer.videoSize(l.id),
                "video_duration", l.duration, "thumb_img", "lesson-" + l.id + ".png", "trailer_file", l.id + "-trailer.mp4",
                "type", 1, "active", 1, "downloadable", 1, "subrip", 1, "rate", rating(l),
                "eshop", teacher(l.teacherId) != null && teacher(l.teacherId).shop ? 1 : 0, "newVideo", l.isNew ? 1 : 0,
                "creation_time", l.createdAt, "update_time", l.createdAt);
    }

    double rating(Lesson l) {
        if (l.ratings.isEmpty()) return 0;
        double s = 0;
        for (int r : l.ratings.values()) s += r;
        return Math.round(s * 10 / l.ratings.size()) / 10.0;
    }

    Map<String, Object> legacyTransaction(User u, Lesson l, int cost) {
        return o("id", u.id * 1000 + l.id, "lesson_id", l.id, "user_id", u.id, "cost", cost,
                "creation_time", now(), "update_time", now());
    }

    Map<String, Object> legacyProgress(User u, Lesson l) {
        Integer last = u.lastPlay.get(l.id);
        return o("id", u.id * 1000 + l.id, "lesson_id", l.id, "user_id", u.id, "progress", progress(u, l),
                "last_play_progress", last == null ? 0 : last, "creation_time", now(), "update_time", now());
    }

    Map<String, Object> legacyBadge(Badge b) {
        return o("id", b.id, "course_id", b.courseId, "name", b.title, "description", b.description, "point", b.point,
                "hidden", 0, "badge_img", base + "/legacy/files/badges/" + b.id + ".png", "type", 1, "active", 1, "display_order", b.id,
                "creation_time", "2024-01-01 00:00", "update_time", "2024-01-01 00:00");
    }

    Map<String, Object> legacyUserBadge(Badge b, User u) {
        return o("id", u.id * 100 + b.id, "user_id", u.id, "badge_id", b.id, "progress", badgeProgress(b, u),
                "creation_time", now(), "update_time", now());
    }

    Map<String, Object> legacyFriend(User me, User f) {
        return o("user_id", me.id, "friend_id", f.id, "black_list", 0, "username", f.name,
                "status_message", f.statusMessage, "qb_chat_id", f.qbChatId,
                "creation_time", f.createdAt, "update_time", f.updateTime);
    }

    Map<String, Object> legacyFriendRequest(FriendRequest r, User me) {
        User other = user(r.senderId == me.id ? r.recipientId : r.senderId);
        return o("id", r.id, "sender_id", r.senderId, "recipient_id", r.recipientId,
                "opponent_name", other == null ? "" : other.name, "opponent_qb_chat_id", other == null ? "" : other.qbChatId,
                "status", r.status, "read", r.read ? 1 : 0, "creation_time", r.createdAt, "update_time", r.updateTime);
    }

    Chatroom chatroom(int id) {
        for (Chatroom c : chatrooms) if (c.id == id) return c;
        return null;
    }

    Map<String, Object> legacyChatroom(Chatroom c) {
        return o("id", c.id, "creator_id", c.ownerId, "lesson_id", c.lessonId, "dialog_id", c.dialogId,
                "room_jid", "0_" + c.dialogId + "@muc.chat.local", "name", c.name,
                "photo", c.photoFile == null ? img("chatroom-" + c.id) : base + "/files/uploads/" + c.photoFile,
                "active", c.active ? 1 : 0, "creation_time", c.createdAt, "update_time", c.updateTime);
    }

    /** The members (status 2) and those who left (status 3). */
    List<Object> legacyMembers(Chatroom c) {
        List<Object> r = new ArrayList<>();
        List<Integer> all = new ArrayList<>(c.members);
        all.addAll(c.former);
        for (int id : all) {
            User m = user(id);
            if (m != null) r.add(o("id", c.id * 1000 + m.id, "room_id", c.id, "user_id", m.id, "is_owner", m.id == c.ownerId ? 1 : 0,
                    "status", c.members.contains(id) ? 2 : 3, "username", m.name, "qb_chat_id", m.qbChatId,
                    "profile_img", avatar(m), "creation_time", c.createdAt, "update_time", c.updateTime));
        }
        return r;
    }

    Map<String, Object> legacyChatroomRequest(ChatroomRequest r, User me) {
        Chatroom c = chatroom(r.chatroomId);
        User other = user(r.senderId == me.id ? r.recipientId : r.senderId);
        return o("id", r.id, "room_id", r.chatroomId, "room_name", c == null ? "" : c.name,
                "sender_id", r.senderId, "recipient_id", r.recipientId, "opponent_name", other == null ? "" : other.name,
                "status", r.status, "read", r.read ? 1 : 0, "creation_time", r.createdAt, "update_time", r.updateTime);
    }

    static List<Integer> ints(String csv) {
        List<Integer> r = new ArrayList<>();
        if (csv == null) return r;
        for (String s : csv.replace("[", "").replace("]", "").split("[,\\s]+")) {
            try {
                r.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return r;
    }
}
