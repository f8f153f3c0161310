/*
 * Stand-in for the app's backend (not served): the older generation's paths of the local API
 * server. The server names them, under the app's
 * API_CONSTANT_PATH_* keys, in its settings answers (v2 app preferences and the legacy app update,
 * both as preferences [{key, value}]); values holding %d (and %s) are formats the client fills
 * with ids. Answers follow the older JSON envelope: an "error" {code, message} object on failure
 * (HTTP 200; 401 without a valid access_token), keys as the models' COL_* names.
 */
package com.dallario.show.muse.server;

import com.dallario.show.muse.server.ApiServer.Req;
import com.dallario.show.muse.server.ApiServer.Res;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.dallario.show.muse.server.ApiServer.ok;
import static com.dallario.show.muse.server.ServerState.o;

final class LegacyApi {

    /** API_CONSTANT_PATH_* name → path under the base URL. */
    static final String[][] PATHS = {
            {"APP_UPDATE", "/legacy/app/update"},
            {"USER_LOGIN_EMAIL", "/legacy/user/login-email"},
            {"USER_LOGIN", "/legacy/user/login"},
            {"GET_ACCESS_TOKEN_WECHAT", "/legacy/wechat/access-token"},
            {"GET_USER_INFO_WECHAT", "/legacy/wechat/userinfo"},
            {"USER_LOGOUT", "/legacy/user/logout"},
            {"USER_REGISTER", "/legacy/user/register"},
            {"USER_REGISTER_RESEND", "/legacy/user/register-resend"},
            {"USER_FORGET", "/legacy/user/forget"},
            {"USER_SYNC", "/legacy/user/sync"},
            {"USER_INFO", "/legacy/user/info"},
            {"USER_DETAILS_UPDATE", "/legacy/user/details"},
            {"USER_UPLOAD_PROFILE_IMG", "/legacy/user/profile-img"},
            {"USER_UPLOAD_PROFILE_COVER", "/legacy/user/profile-cover"},
            {"USER_UPDATE_QB_CHAT_ID", "/legacy/user/qb-chat-id"},
            {"USER_MESSAGES", "/legacy/user/messages"},
            {"VERIFY_PROMOTION_CODE", "/legacy/user/promotion-code"},
            {"GET_LESSON_DATA", "/legacy/lessons/update"},
            {"SEARCH_LESSON", "/legacy/lessons/search"},
            {"PURCHASE_LESSON", "/legacy/lessons/purchase"},
            {"PURCHASE_COURSE", "/legacy/courses/purchase"},
            {"PURCHASE_PACKAGE", "/legacy/packages/purchase"},
            {"GET_PACKAGE", "/legacy/packages/get"},
            {"UPDATE_LESSON_PROGRESS", "/legacy/lessons/progress"},
            {"ADD_VIDEO_PLAY_LOG", "/legacy/logs/play"},
            {"UPDATE_VIDEO_PLAY_LOG", "/legacy/logs/play-update"},
            {"ADD_VIDEO_SHARE_LOG", "/legacy/logs/share"},
            {"ADD_VIDEO_DOWNLOAD_LOG", "/legacy/logs/download"},
            {"SUBMIT_ANSWER", "/legacy/lessons/answer"},
            {"RATE_LESSON", "/legacy/lessons/rate"},
            {"GET_USER_RATE", "/legacy/lessons/user-rate"},
            {"GET_SUGGESTED_LESSON", "/legacy/lessons/suggested"},
            {"GET_LESSON_STUDENT", "/legacy/lessons/students"},
            {"GET_VIEW_COUNT", "/legacy/lessons/view-count"},
            {"GET_ESHOP_LINK", "/legacy/lessons/eshop-link"},
            {"START_ESHOP", "/legacy/eshop"},
            {"JOIN_LESSON_CHATROOM", "/legacy/lessons/chatroom"},
            {"GET_CELEBRITY_DATA", "/legacy/celebrities/update"},
            {"SEARCH_CELEBRITY", "/legacy/celebrities/search"},
            {"GET_ADVERTISEMENT_DATA", "/legacy/advertisements/update"},
            {"GET_BADGE_DATA", "/legacy/badges/update"},
            {"BADGE_INFO", "/legacy/badges/%d/%s"},
            {"GET_COIN_PRODUCTS", "/legacy/shop/coin-products"},
            {"VERIFY_IAP", "/legacy/shop/iap-verify"},
            {"VERIFY_IAP_WECHAT", "/legacy/shop/iap-verify-wechat"},
            {"GET_PURCHASE_RECORD", "/legacy/shop/records"},
            {"GET_STICKER_PRODUCTS", "/legacy/shop/sticker-products"},
            {"PURCHASE_STICKER", "/legacy/shop/sticker-purchase"},
            {"SEND_FRIEND_REQUEST", "/legacy/friends/request"},
            {"UPDATE_FRIEND_REQUEST", "/legacy/friends/request-update"},
            {"REMOVE_FRIEND", "/legacy/friends/remove"},
            {"GET_FRIEND_REQUESTS", "/legacy/friends/requests"},
            {"SYNC_CHAT", "/legacy/chat/sync"},
            {"UPDATE_CHAT_MESSAGE", "/legacy/chat/message"},
            {"UPLOAD_CHAT_IMAGE", "/legacy/chat/image"},
            {"CREATE_CHATROOM", "/legacy/chatrooms/create"},
            {"UPDATE_CHATROOM", "/legacy/chatrooms/update"},
            {"INVITE_CHATROOM", "/legacy/chatrooms/invite"},
            {"LEAVE_CHATROOM", "/legacy/chatrooms/leave"},
            {"UPDATE_CHATROOM_REQUEST", "/legacy/chatrooms/request-update"},
            {"GET_CHATROOM_REQUESTS", "/legacy/chatrooms/requests"},
            {"GET_USER_PROFILE_IMG", "/legacy/files/users/%d/profile.png"},
            {"GET_USER_PROFILE_COVER", "/legacy/files/users/%d/cover.png"},
            {"GET_CELEBRITY_PROFILE_IMG", "/legacy/files/celebrities/%d/profile.png"},
            {"GET_CELEBRITY_COVER_IMG", "/legacy/files/celebrities/%d/cover.png"},
            {"GET_LESSON_VIDEO", "/legacy/files/lessons/%d/video.mp4"},
            {"GET_LESSON_TRAILER", "/legacy/files/lessons/%d/trailer.mp4"},
            {"GET_LESSON_SUBRIP", "/legacy/files/lessons/%d/subtitle.srt"},
            {"GET_LESSON_THUMB", "/legacy/files/lessons/%d/thumb.png"},
            {"GET_LESSON_QUESTION", "/legacy/files/questions/%d.html"},
            {"GET_ADVERTISEMENT_IMG", "/legacy/files/advertisements/%d.png"},
            {"GET_BADGE_IMAGE", "/legacy/files/badges/%d.png"},
            {"GET_STICKER_MAIN_IMG", "/legacy/files/stickers/%d/main.png"},
            {"GET_STICKER_TAB_IMG", "/legacy/files/stickers/%d/tab.png"},
            {"GET_STICKER_PREVIEW_IMG", "/legacy/files/stickers/%d/preview.png"},
            {"GET_STICKER_FILE", "/legacy/files/stickers/%d/stickers.zip"},
            {"GET_STICKER_IMG", "/legacy/files/stickers/%d/%d.png"},
            {"GET_FAQ_FILE", "/legacy/files/faq.pdf"},
    };

    private final ServerState s;

    LegacyApi(ServerState state) {
        this.s = state;
    }

    List<Map<String, Object>> pathPreferences() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] p : PATHS) {
            out.add(o("key", "API_CONSTANT_PATH_" + p[0], "value", s.base + p[1], "creation_time", "2024-01-01 00:00:00", "update_time", "2024-01-01 00:00:00"));
        }
        return out;
    }

    static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The older client sends the password encoded with its key: UTF-8 bytes XOR the key's bytes, in Base64. */
    static String password(String encoded) {
        if (encoded == null) return null;
        byte[] b, k = "YOUR_PASSWORD_ENCODE_KEY".getBytes(StandardCharsets.UTF_8);
        try {
            b = java.util.Base64.getDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return new String(b, StandardCharsets.UTF_8);
    }

    static Res error(int code, String message) {
        return ok(o("error", o("code", code, "message", message)));
    }

    static Res success(Object... more) {
        Map<String, Object> m = o(more);
        m.put("success", true);
        return ok(m);
    }

    /** True when the item changed after the client's time_stamp (or no time_stamp was sent). */
    static boolean since(Req r, String updateTime) {
        String t = r.p("time_stamp", "");
        return t.isEmpty() || t.equals("0") || t.equals("null") || (updateTime != null && updateTime.compareTo(t) > 0);
    }

    /** Whether the lesson came out more than a week ago. */
    static boolean overAWeek(ServerState.Lesson l) {
        try {
            return System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(l.createdAt).getTime() > 7 * ServerState.DAY_MS;
        } catch (ParseException e) {
            return false;
        }
    }

    Res route(Req r) {
        if (!r.path.startsWith("/legacy/")) return null;
        if (r.path.startsWith("/legacy/files/")) return file(r);
        String op = r.path.substring("/legacy/".length());
        ServerState.User u = r.user;
        switch (op) {
            case "app/update":
                return ok(o("preferences", pathPreferences(), "files", ServerState.list(
                        o("key", "FAQ_FILE", "value", s.base + "/legacy/files/faq.pdf", "update_time", "2024-01-01 00:00:00")),
                        "time_stamp", stamp(), "server_ip", "127.0.0.1"));
            case "user/login-email": {
                ServerState.User x = s.userByEmail(r.p("email", "").trim());
                // code 200 is the older client's "wrong email or password"
                if (x == null || x.password == null || !x.password.equals(password(r.p("password")))) return error(200, "Invalid email or password.");
                return ok(s.legacyUser(x, s.issueToken(x)));
            }
            case "user/login": {
                int type = r.i("login_type", 0);
                ServerState.User x;
                if (type == 0) {
                    x = s.guestFor(r.p("device_id"));
                } else {
                    String sns = r.p("sns_id", "");
                    if (sns.isEmpty()) return error(400, "Missing sns_id.");
                    String platform = type == 1 ? "facebook" : type == 2 ? "weibo" : "weixin";
                    x = s.socialUser(platform, sns, r.p("username"));
                    if (x.email == null && !r.p("email", "").isEmpty() && s.userByEmail(r.p("email")) == null) x.email = r.p("email");
                }
                return ok(s.legacyUser(x, s.issueToken(x)));
            }
            // WeChat's own sign-in service (its code-for-token exchange and its user info), a plain
            // stand-in: the token and openid are derived from the code, the user from the openid.
            case "wechat/access-token":
                // Unlike WeChat's real code exchange, which checks the app id, secret and code,
                // answers an errcode for an unknown or reused code, and also returns expires_in,
                // refresh_token and scope, this case accepts any code and answers only
                // access_token and openid.
                return ok(o("access_token", ApiServer.md5("token:" + r.p("code")), "openid", ApiServer.md5("openid:" + r.p("code"))));
            case "wechat/userinfo": {
                // WeChat's real user-info call requires a valid access_token and also returns
                // openid, sex, province, city, country, headimgurl and privilege. This case
                // ignores the token and returns only a unionid derived from the openid and a
                // nickname built from that unionid's first six characters.
                String union = ApiServer.md5("unionid:" + r.p("openid"));
                return ok(o("unionid", union, "nickname", "WeChat " + union.substring(0, 6)));
            }
            case "user/register": {
                String email = r.p("email", "").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(400, "Please enter a valid email address.");
                if (s.userByEmail(email) != null) return error(409, "This email address is already registered.");
                String name = r.p("username", email.substring(0, email.indexOf('@')));
                String password = r.p("password", s.token().substring(0, 10));
                s.newUser(email, password, name);
                return success("message", "A password has been sent to " + email + ".");
            }
            case "user/register-resend":
            case "user/forget": {
                ServerState.User x = s.userByEmail(r.p("email", "").trim());
                // for a reset, code 200 is the older client's "no such user" and 101 "signed up another way"
                if (x == null) return error(op.equals("user/forget") ? 200 : 404, "No account uses this email address.");
                if (op.equals("user/forget") && x.password == null) return error(101, "This account signed up with another login method.");
                return success("message", "An email has been sent to " + x.email + ".");
            }
            case "eshop": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                ServerState.Teacher t = l == null ? null : s.teacher(l.teacherId);
                return ApiServer.html(200, "E-shop", t == null ? "<p>Our picks for every lesson.</p>"
                        : "<p>Sheet music and gear for \"" + ApiServer.esc(l.title) + "\", picked by " + ApiServer.esc(t.name) + ".</p>");
            }
            case "lessons/update":
                return lessonsUpdate(r);
            case "celebrities/update": {
                List<Object> cs = new ArrayList<>(), seq = new ArrayList<>();
                for (ServerState.Teacher t : s.teachers) {
                    if (!since(r, t.createdAt)) continue;
                    cs.add(celebrity(t));
                    seq.add(o("celebrity_id", t.id, "display_order", t.id, "update_time", t.createdAt));
                }
                return ok(o("celebrities", cs, "celebrity_sequences", seq, "time_stamp", stamp()));
            }
            case "advertisements/update": {
                List<Object> ads = new ArrayList<>();
                for (ServerState.Advert a : s.advertisements) {
                    ads.add(o("id", a.id, "start_date", "2024-01-01", "end_date", "2099-12-31", "img", s.base + "/legacy/files/advertisements/" + a.id + ".png",
                            "type", a.type, "parameter", a.parameter, "display_sec", a.displaySec, "active", 1,
                            "creation_time", "2024-01-01 00:00:00", "update_time", "2024-01-01 00:00:00"));
                }
                return ok(o("advertisements", ads, "time_stamp", stamp()));
            }
            case "badges/update": {
                List<Object> bs = new ArrayList<>();
                for (ServerState.Badge b : s.badges) bs.add(s.legacyBadge(b));
                return ok(o("badges", since(r, "2024-01-01 00:00") ? bs : ServerState.list(), "time_stamp", stamp()));
            }
            case "shop/coin-products": {
                List<Object> ps = new ArrayList<>();
                for (ServerState.CoinProduct p : s.coinProducts) {
                    ps.add(o("id", p.id, "product_key", p.productKey, "title", p.title, "description", p.description,
                            "price", ServerState.money(p.price), "localized_price", s.currency + ServerState.money(p.price),
                            "coin_value", p.coinValue, "available", 1, "display_order", p.id,
                            "creation_time", "2024-01-01 00:00:00", "update_time", "2024-01-01 00:00:00"));
                }
                return ok(o("products", ps, "time_stamp", stamp()));
            }
            case "shop/sticker-products": {
                List<Object> ps = new ArrayList<>();
                for (ServerState.StickerSet x : s.stickerSets) ps.add(stickerProduct(x));
                return ok(o("products", ps, "time_stamp", stamp()));
            }
            case "lessons/suggested": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                List<Object> ls = new ArrayList<>();
                for (ServerState.Lesson x : s.lessons) {
                    if (x.id != l.id && (x.teacherId == l.teacherId || x.categoryId == l.categoryId) && ls.size() < r.i("limit", 10)) ls.add(legacyLesson(x));
                }
                return ok(o("lessons", ls));
            }
            case "lessons/view-count": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                int views = s.views(l);
                return ok(o("view_count", views, "bonus", views >= 1000 ? 20 : views >= 500 ? 10 : 0, "over_a_week", overAWeek(l) ? 1 : 0,
                        "bonus_count", ServerState.list(500, 1000), "bonus_amount", ServerState.list(10, 20)));
            }
            case "lessons/students": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                List<Object> st = new ArrayList<>();
                for (ServerState.User x : s.users) {
                    if (!x.guest && (x.watch.containsKey(l.id) || x.lessonsBought.contains(l.id) || x.enrolled.contains(l.courseId)) && st.size() < r.i("limit", 15)) {
                        st.add(s.legacyUser(x, null));
                    }
                }
                return ok(o("students", st));
            }
            case "lessons/eshop-link": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                return ok(o("eshoplink", s.base + "/legacy/eshop?lesson_id=" + l.id));
            }
            case "packages/get": {
                ServerState.Pkg p = pkg(r.i("package_id", 0));
                return p == null ? error(404, "Package not found.") : ok(pkgJson(p, u));
            }
            default:
                break;
        }
        if (op.matches("badges/\\d+/.*")) {
            ServerState.Badge b = null;
            for (ServerState.Badge x : s.badges) if (x.id == Integer.parseInt(op.split("/")[1])) b = x;
            if (b == null) return ApiServer.html(404, "Badge", "<p>No such badge.</p>");
            return ApiServer.html(200, b.title, "<p>" + ApiServer.esc(b.description) + "</p><img src=\"" + s.base + "/legacy/files/badges/" + b.id + ".png\">");
        }

        // everything below needs the user's access_token
        if (u == null) return ApiServer.json(401, o("error", o("code", 401, "message", "Please log in again.")));
        switch (op) {
            case "user/logout":
                s.revokeToken(r.token);
                return success();
            case "user/sync":
                return ok(userSync(r, u));
            case "user/info": {
                ServerState.User x = s.user(r.i("target_id", r.i("id", r.i("friend_id", u.id))));
                if (x == null) return error(404, "User not found.");
                Map<String, Object> m = s.legacyUser(x, null);
                List<Object> bs = new ArrayList<>(), cs = new ArrayList<>(), ls = new ArrayList<>();
                for (ServerState.Badge b : s.badges) {
                    Map<String, Object> bm = s.legacyBadge(b);
                    bm.put("progress", s.badgeProgress(b, x));
                    bs.add(bm);
                }
                for (int id : x.favourites) if (s.teacher(id) != null) cs.add(celebrity(s.teacher(id)));
                for (ServerState.Lesson l : s.lessons) if (owns(x, l) && !l.free) ls.add(legacyLesson(l));
                m.put("badges", bs);
                m.put("celebrities", cs);
                m.put("lessons", ls);
                m.put("friend_status", friendStatus(u, x));
                return ok(m);
            }
            case "user/details": {
                // the older client keeps the user name apart from the first and last names, and
                // sends gender as male/female and the country by its English name
                if (r.p("username") != null && r.p("username").trim().isEmpty()) return error(400, "The name cannot be empty.");
                if (r.p("username") != null) u.name = r.p("username").trim();
                if (r.p("first_name") != null) u.firstName = r.p("first_name").trim();
                if (r.p("last_name") != null) u.lastName = r.p("last_name").trim();
                if (r.p("status_message") != null) u.statusMessage = r.p("status_message");
                if (r.p("gender") != null) u.gender = r.p("gender").equals("male") ? "1" : r.p("gender").equals("female") ? "2" : "0";
                if (r.p("date_of_birth") != null) u.dateOfBirth = r.p("date_of_birth");
                if (r.p("country") != null) u.country = ServerState.countryCode(r.p("country"));
                if (r.p("marital_status") != null) u.maritalStatus = r.p("marital_status");
                if (r.p("education") != null) u.education = r.p("education");
                u.updateTime = ServerState.now();
                return success();
            }
            case "user/profile-img":
            case "user/profile-cover": {
                if (r.files.isEmpty()) return error(400, "No image was sent.");
                String key = r.files.keySet().iterator().next();
                String name = upload(r.files.get(key), r.fileTypes.get(key));
                if (op.endsWith("img")) u.avatarFile = name;
                else u.coverFile = name;
                u.updateTime = ServerState.now();
                return success();
            }
            case "user/qb-chat-id":
                u.qbChatId = r.p("qb_chat_id", "");
                u.updateTime = ServerState.now();
                return success();
            case "user/messages": {
                List<Object> ms = new ArrayList<>(), ps = new ArrayList<>();
                for (ServerState.Message m : s.messages) {
                    if (m.userId == u.id) ms.add(0, o("id", m.id, "title", m.title, "content", m.title, "link", m.link, "read", m.read ? 1 : 0, "creation_time", m.createdAt));
                }
                for (ServerState.Pkg p : s.packages) ps.add(pkgJson(p, u));
                return ok(o("messages", ms, "packages", ps));
            }
            case "user/promotion-code":
                return promotion(r, u);
            case "lessons/search":
            case "celebrities/search":
                u.logs.add(op + " " + r.p("search_keyword", ""));
                return ok(o("uploaded", true));
            case "lessons/purchase": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                if (u.lessonsBought.contains(l.id) || u.enrolled.contains(l.courseId)) return error(15001, "You already own this lesson.");
                if (u.coins < l.coins) return error(5001, "You need " + l.coins + " coins for this lesson and have " + u.coins);
                buy(u, l, l.coins, "purchase_lesson");
                return ok(o("transaction", s.legacyTransaction(u, l, l.coins), "progress", s.legacyProgress(u, l), "user", o("coins", u.coins)));
            }
            case "courses/purchase": {
                ServerState.Course c = s.course(r.i("course_id", 0));
                if (c == null) return error(404, "Course not found.");
                int paid = 0;
                for (ServerState.Lesson l : s.courseLessons(c)) if (u.lessonsBought.contains(l.id)) paid += l.coins;
                return buyAll(u, s.courseLessons(c), Math.max(0, c.coins - paid), "purchase_course");
            }
            case "packages/purchase": {
                ServerState.Pkg p = pkg(r.i("package_id", 0));
                if (p == null) return error(404, "Package not found.");
                List<ServerState.Lesson> ls = new ArrayList<>();
                for (int id : p.lessons) ls.add(s.lesson(id));
                return buyAll(u, ls, p.actualPrice, "purchase_package");
            }
            case "lessons/progress": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                if (!owns(u, l)) return error(403, "This lesson is locked.");
                s.watch(u, l, r.i("progress", 0));
                u.lastPlay.put(l.id, r.i("last_play_progress", 0));
                return ok(o("updated", true, "awards", awards(u)));
            }
            case "logs/play":
            case "logs/play-update":
            case "logs/share":
            case "logs/download":
            case "lessons/answer":
                u.logs.add(op + " " + (op.equals("lessons/answer") ? r.p("question_id", "") + " " + r.p("selected_ans", "") : r.p("lesson_id", "")));
                return ok(o("updated", true, "uploaded", true, "awards", awards(u)));
            case "lessons/rate": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                int rate = r.i("rate", 0);
                if (l == null) return error(404, "Lesson not found.");
                if (rate < 1 || rate > 5) return error(400, "A rating is 1 to 5.");
                l.ratings.put(u.id, rate);
                return ok(o("uploaded", true, "rate", s.rating(l)));
            }
            case "lessons/user-rate": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                Integer rate = l.ratings.get(u.id);
                return ok(o("rate", rate == null ? 0 : rate));
            }
            case "lessons/chatroom": {
                ServerState.Lesson l = s.lesson(r.i("lesson_id", 0));
                if (l == null) return error(404, "Lesson not found.");
                ServerState.Chatroom c = null;
                for (ServerState.Chatroom x : s.chatrooms) if (x.lessonId == l.id) c = x;
                if (c == null) c = newRoom(0, l.title, l.id);
                if (!c.members.contains(u.id)) c.members.add(u.id);
                return ok(o("chatroom", s.legacyChatroom(c), "members", s.legacyMembers(c)));
            }
            case "shop/iap-verify":
                return iap(r, u);
            case "shop/iap-verify-wechat":
                // WeChat Pay is a billing stand-in here: its payments answer unpaid
                return error(402, "The payment was not completed.");
            case "shop/records": {
                int offset = Math.max(0, r.i("offset", 0)), limit = r.i("limit", 20);
                List<Map<String, Object>> all = u.coinRecords;
                for (int k = 0; k < all.size(); k++) if (all.get(k).get("id").equals(r.i("next_id", 0))) offset = k + 1;
                List<Object> page = new ArrayList<>();
                for (int k = offset; k < all.size() && page.size() < limit; k++) page.add(all.get(k));
                return ok(o("transactions", page, "next", offset + page.size() < all.size()));
            }
            case "shop/sticker-purchase": {
                ServerState.StickerSet x = sticker(r.i("set_id", r.i("id", 0)));
                if (x == null) return error(404, "Sticker set not found.");
                if (!u.stickersBought.contains(x.id)) {
                    if (u.coins < x.price) return error(402, "You need " + x.price + " coins for this set and have " + u.coins + ".");
                    u.coins -= x.price;
                    u.stickersBought.add(x.id);
                    coinRecord(u, "purchase_sticker", -x.price);
                }
                return ok(o("transaction", o("id", u.id * 1000 + x.id, "set_id", x.id, "user_id", u.id, "creation_time", ServerState.now(),
                        "update_time", ServerState.now()), "user", o("coins", u.coins)));
            }
            case "friends/request":
                return friendRequest(r, u);
            case "friends/request-update":
                return friendRequestUpdate(r, u);
            case "friends/remove": {
                ServerState.User f = s.user(r.i("friend_id", 0));
                if (f == null || !u.friends.contains(f.id)) return error(404, "Not a friend.");
                u.friends.remove(Integer.valueOf(f.id));
                f.friends.remove(Integer.valueOf(u.id));
                return success("friend", s.legacyFriend(u, f));
            }
            case "friends/requests": {
                List<Object> pending = new ArrayList<>(), history = new ArrayList<>();
                for (ServerState.FriendRequest q : s.friendRequests) {
                    if (q.recipientId == u.id && q.status == 1) pending.add(s.legacyFriendRequest(q, u));
                    else if (q.recipientId == u.id || q.senderId == u.id) history.add(s.legacyFriendRequest(q, u));
                }
                return ok(o("pending_requests", pending, "request_histories", page(history, r), "next", r.i("offset", 0) + r.i("limit", 20) < history.size()));
            }
            case "chat/sync": {
                List<Object> fs = new ArrayList<>(), rooms = new ArrayList<>(), members = new ArrayList<>();
                for (int id : u.friends) if (s.user(id) != null) fs.add(s.legacyFriend(u, s.user(id)));
                for (ServerState.Chatroom c : s.chatrooms) {
                    if (c.members.contains(u.id) && c.lessonId == 0) {
                        rooms.add(s.legacyChatroom(c));
                        members.addAll(s.legacyMembers(c));
                    }
                }
                return ok(o("friends", fs, "chatrooms", rooms, "members", members, "time_stamp", stamp()));
            }
            case "chat/message":
                u.logs.add(op + " " + r.p("recipient_id", "") + " " + r.p("message_type", "") + " " + r.p("message", ""));
                return success("uploaded", true, "updated", true);
            case "chat/image": {
                if (r.files.isEmpty()) return error(400, "No image was sent.");
                String key = r.files.keySet().iterator().next();
                String name = upload(r.files.get(key), r.fileTypes.get(key));
                u.logs.add(op + " " + r.p("recipient_id", "") + " " + r.p("message_type", "") + " " + r.p("file_name", ""));
                return success("uploaded", true, "file_id", name, "file_url", s.base + "/files/uploads/" + name);
            }
            case "chatrooms/create": {
                String name = r.p("name", "").trim();
                if (name.isEmpty()) return error(400, "A group needs a name.");
                ServerState.Chatroom c = newRoom(u.id, name, 0);
                c.members.add(u.id);
                if (!r.files.isEmpty()) c.photoFile = upload(r.files.values().iterator().next(), r.fileTypes.values().iterator().next());
                invite(u, c, ServerState.ints(r.p("friend_ids", r.p("friends", ""))));
                return ok(o("chatroom", s.legacyChatroom(c), "members", s.legacyMembers(c)));
            }
            case "chatrooms/update":
            case "chatrooms/invite":
            case "chatrooms/leave": {
                ServerState.Chatroom c = s.chatroom(r.i("chatroom_id", r.i("id", 0)));
                if (c == null || !c.members.contains(u.id)) return error(404, "Group not found.");
                if (op.endsWith("update")) {
                    if (r.p("name") != null && !r.p("name").trim().isEmpty()) c.name = r.p("name").trim();
                    if (!r.files.isEmpty()) c.photoFile = upload(r.files.values().iterator().next(), r.fileTypes.values().iterator().next());
                } else if (op.endsWith("invite")) {
                    invite(u, c, ServerState.ints(r.p("friend_ids", r.p("friends", ""))));
                } else {
                    c.members.remove(Integer.valueOf(u.id));
                    c.former.add(u.id);
                    if (c.members.isEmpty()) c.active = false;
                }
                c.updateTime = ServerState.now();
                return ok(o("success", true, "chatroom", s.legacyChatroom(c), "members", s.legacyMembers(c)));
            }
            case "chatrooms/request-update": {
                ServerState.ChatroomRequest q = null;
                for (ServerState.ChatroomRequest x : s.chatroomRequests) if (x.id == r.i("request_id", 0)) q = x;
                if (q == null || q.recipientId != u.id) return error(404, "Request not found.");
                int status = r.i("status", 0);
                if (status != 3 && status != 4) return error(400, "Status is 3 (accept) or 4 (decline).");
                if (q.status != 1) return error(409, "This request has already been answered.");
                q.status = status;
                q.read = true;
                q.updateTime = ServerState.now();
                ServerState.Chatroom c = s.chatroom(q.chatroomId);
                if (status == 3 && c != null && !c.members.contains(u.id)) {
                    c.members.add(u.id);
                    c.former.remove(Integer.valueOf(u.id));
                }
                return ok(o("request", s.legacyChatroomRequest(q, u), "chatroom", c == null ? null : s.legacyChatroom(c),
                        "members", c == null ? ServerState.list() : s.legacyMembers(c)));
            }
            case "chatrooms/requests": {
                List<Object> pending = new ArrayList<>(), history = new ArrayList<>();
                for (ServerState.ChatroomRequest q : s.chatroomRequests) {
                    if (q.recipientId == u.id && q.status == 1) pending.add(s.legacyChatroomRequest(q, u));
                    else if (q.recipientId == u.id || q.senderId == u.id) history.add(s.legacyChatroomRequest(q, u));
                }
                return ok(o("pending_requests", pending, "request_histories", page(history, r), "next", r.i("offset", 0) + r.i("limit", 20) < history.size()));
            }
            default:
                return null;
        }
    }

    // ---- pieces

    static List<Object> page(List<Object> all, Req r) {
        return new ArrayList<>(ApiServer.page(all, r));
    }

    Map<String, Object> legacyLesson(ServerState.Lesson l) {
        Map<String, Object> m = s.legacyLesson(l);
        m.put("video_file", s.base + "/legacy/files/lessons/" + l.id + "/video.mp4");
        m.put("trailer_file", s.base + "/legacy/files/lessons/" + l.id + "/trailer.mp4");
        m.put("thumb_img", s.base + "/legacy/files/lessons/" + l.id + "/thumb.png");
        return m;
    }

    Map<String, Object> celebrity(ServerState.Teacher t) {
        return o("id", t.id, "celebrity_name", t.name, "profile_img", s.base + "/legacy/files/celebrities/" + t.id + "/profile.png",
                "introduction", t.introduction, "facebook_page", "", "weibo_page", "", "active", 1,
                "creation_time", t.createdAt, "update_time", t.createdAt);
    }

    Map<String, Object> stickerProduct(ServerState.StickerSet x) {
        String dir = s.base + "/legacy/files/stickers/" + x.id;
        return o("id", x.id, "title", x.title, "sub_title", x.subTitle, "main_img", dir + "/main.png", "preview_img", dir + "/preview.png",
                "tab_img", dir + "/tab.png", "info_file", dir + "/stickers.zip", "stickers_file_size", stickerZip(x).length,
                "price", x.price, "display_order", x.id, "available", 1,
                "creation_time", "2024-01-01 00:00:00", "update_time", "2024-01-01 00:00:00");
    }

    ServerState.StickerSet sticker(int id) {
        for (ServerState.StickerSet x : s.stickerSets) if (x.id == id) return x;
        return null;
    }

    ServerState.Pkg pkg(int id) {
        for (ServerState.Pkg p : s.packages) if (p.id == id) return p;
        return null;
    }

    Map<String, Object> pkgJson(ServerState.Pkg p, ServerState.User u) {
        List<Integer> bought = new ArrayList<>();
        for (int id : p.lessons) if (u != null && owns(u, s.lesson(id))) bought.add(id);
        return o("id", p.id, "original_price", p.originalPrice, "actual_price", p.actualPrice,
                "img", s.img("package-" + p.id), "lessons", p.lessons, "lessons_purchased", bought, "title", p.title,
                "introduction", p.introduction, "created_at", "2024-01-01 00:00:00", "updated_at", "2024-01-01 00:00:00", "active", true);
    }

    boolean owns(ServerState.User u, ServerState.Lesson l) {
        return l != null && (l.coins == 0 || u.lessonsBought.contains(l.id) || u.enrolled.contains(l.courseId));
    }

    void buy(ServerState.User u, ServerState.Lesson l, int cost, String action) {
        u.coins -= cost;
        u.lessonsBought.add(l.id);
        if (!u.watch.containsKey(l.id)) u.watch.put(l.id, 0);
        if (cost != 0) coinRecord(u, action, -cost);
    }

    Res buyAll(ServerState.User u, List<ServerState.Lesson> ls, int price, String action) {
        List<ServerState.Lesson> todo = new ArrayList<>();
        for (ServerState.Lesson l : ls) if (!u.lessonsBought.contains(l.id) && !u.enrolled.contains(l.courseId)) todo.add(l);
        if (todo.isEmpty()) return error(15001, "You already own these lessons.");
        if (u.coins < price) return error(5001, "You need " + price + " coins and have " + u.coins);
        List<Object> tx = new ArrayList<>(), pr = new ArrayList<>();
        int each = price / todo.size();
        for (int k = 0; k < todo.size(); k++) {
            ServerState.Lesson l = todo.get(k);
            int cost = k == todo.size() - 1 ? price - each * (todo.size() - 1) : each;
            u.lessonsBought.add(l.id);
            if (!u.watch.containsKey(l.id)) u.watch.put(l.id, 0);
            tx.add(s.legacyTransaction(u, l, cost));
            pr.add(s.legacyProgress(u, l));
        }
        u.coins -= price;
        coinRecord(u, action, -price);
        return ok(o("transactions", tx, "progresses", pr, "user", o("coins", u.coins)));
    }

    /** A coin record; the client shows its action as it is, so it is a label. */
    void coinRecord(ServerState.User u, String action, int delta) {
        String label = action.startsWith("iap") ? "Coins bought" : action.equals("promotion") ? "Promotion code"
                : "Bought a " + action.substring(action.indexOf('_') + 1);
        u.coinRecords.add(0, o("id", s.newId(), "user_id", u.id, "action", label, "delta", delta, "creation_time", ServerState.now()));
    }

    List<Object> awards(ServerState.User u) {
        List<Object> out = new ArrayList<>();
        for (ServerState.Badge b : s.badges) if (u.pendingBadges.contains(b.id)) out.add(s.legacyUserBadge(b, u));
        u.pendingBadges.clear();
        return out;
    }

    Map<String, Object> userSync(Req r, ServerState.User u) {
        Map<String, Object> m = s.legacyUser(u, r.token);
        m.put("details", s.legacyDetails(u));
        List<Object> tx = new ArrayList<>(), pr = new ArrayList<>(), bs = new ArrayList<>(), st = new ArrayList<>();
        for (ServerState.Lesson l : s.lessons) {
            if (u.lessonsBought.contains(l.id) || u.enrolled.contains(l.courseId)) tx.add(s.legacyTransaction(u, l, u.lessonsBought.contains(l.id) ? l.coins : 0));
            if (u.watch.containsKey(l.id)) pr.add(s.legacyProgress(u, l));
        }
        for (ServerState.Badge b : s.badges) bs.add(s.legacyUserBadge(b, u));
        for (int id : u.stickersBought) st.add(o("id", u.id * 1000 + id, "set_id", id, "user_id", u.id, "creation_time", u.updateTime, "update_time", u.updateTime));
        m.put("lessons", tx);
        m.put("progresses", pr);
        m.put("badges", bs);
        m.put("submissions", ServerState.list());
        m.put("stickers", st);
        m.put("profile_img_updated", u.avatarFile != null);
        m.put("profile_cover_updated", u.coverFile != null);
        m.put("time_stamp", stamp());
        return m;
    }

    Res lessonsUpdate(Req r) {
        List<Object> cats = new ArrayList<>(), courses = new ArrayList<>(), cseq = new ArrayList<>(), lessons = new ArrayList<>(),
                lseq = new ArrayList<>(), questions = new ArrayList<>();
        String keyword = r.p("keyword", "").toLowerCase(Locale.ROOT);
        int category = r.i("category_id", 0);
        for (ServerState.Category c : s.categories) {
            int fresh = 0;
            for (ServerState.Lesson l : s.lessons) if (l.categoryId == c.id && l.isNew) fresh++;
            cats.add(o("id", c.id, "name", c.title, "display_order", c.id, "active", 1, "coming_soon", c.comingSoon == null ? 0 : 1, "coming_soon_words", c.comingSoon == null ? "" : c.comingSoon,
                    "new_videos", fresh, "creation_time", "2024-01-01 00:00:00", "update_time", "2024-01-01 00:00:00"));
        }
        int order = 0;
        for (ServerState.Course c : s.courses) {
            if (!since(r, c.createdAt) || (category > 0 && c.categoryId != category)) continue;
            courses.add(o("id", c.id, "title", c.title, "introduction", c.introduction, "price", c.coins, "keyword", c.title.toLowerCase(Locale.ROOT),
                    "celebrity_id", c.teacherId, "category_id", c.categoryId, "active", 1, "creation_time", c.createdAt, "update_time", c.createdAt));
            cseq.add(o("course_id", c.id, "display_order", ++order, "update_time", c.createdAt));
        }
        order = 0;
        for (ServerState.Lesson l : s.lessons) {
            if (!since(r, l.createdAt) || (category > 0 && l.categoryId != category)) continue;
            if (!keyword.isEmpty() && !(l.title + " " + l.keywords + " " + l.introduction).toLowerCase(Locale.ROOT).contains(keyword)) continue;
            lessons.add(legacyLesson(l));
            lseq.add(o("lesson_id", l.id, "display_order", ++order, "update_time", l.createdAt));
            for (int k = 0; k < l.questionTimes.size(); k++) {
                questions.add(o("id", l.id * 100 + k, "lesson_id", l.id, "question_file", s.base + "/legacy/files/questions/" + (l.id * 100 + k) + ".html",
                        "time", l.questionTimes.get(k), "active", 1, "creation_time", l.createdAt, "update_time", l.createdAt));
            }
        }
        return ok(o("categories", cats, "courses", courses, "course_sequences", cseq, "lessons", lessons, "lesson_sequences", lseq,
                "time_limited_price", ServerState.list(), "questions", questions, "assigmenets", ServerState.list(), "time_stamp", stamp()));
    }

    Res promotion(Req r, ServerState.User u) {
        String code = r.p("code", r.p("promotion_code", "")).trim();
        ServerState.PromoCode p = null;
        for (ServerState.PromoCode x : s.promotionCodes) if (x.code.equalsIgnoreCase(code)) p = x;
        if (p == null) return error(404, "The code " + code + " is not valid.");
        if (u.usedCoupons.contains("promo:" + p.code)) return error(409, "You have already used the code " + p.code + ".");
        u.usedCoupons.add("promo:" + p.code);
        u.coins += p.coins;
        coinRecord(u, "promotion", p.coins);
        return ok(o("success", o("success", "The code " + p.code + " has been applied."), "user", o("coins", u.coins)));
    }

    Map<String, Object> iapTransaction(ServerState.User u, String productKey, String receipt) {
        return o("id", s.newId(), "user_id", u.id, "product_key", productKey, "state", 1, "completion_time", ServerState.now(),
                "receipt", receipt, "creation_time", ServerState.now());
    }

    Res iap(Req r, ServerState.User u) {
        String key = r.p("product_key", r.p("productId", ""));
        ServerState.CoinProduct p = null;
        for (ServerState.CoinProduct x : s.coinProducts) if (x.productKey.equals(key)) p = x;
        if (p == null) return error(404, "Unknown product " + key + ".");
        String receipt = r.p("receipt", r.p("purchase_data", "")).trim();
        if (receipt.isEmpty()) return error(400, "Missing payment receipt.");
        // paid only on a Play purchase of this coin transaction: its payload is the transaction id
        if (!ApiServer.paidOnPlay(receipt, r.p("transaction_id", ""), p.productKey)) return error(402, "The payment was not completed.");
        if (u.usedCoupons.contains("receipt:" + receipt)) return error(409, "This payment has already been counted.");
        u.usedCoupons.add("receipt:" + receipt);
        u.coins += p.coinValue;
        coinRecord(u, "iap", p.coinValue);
        return ok(o("transaction", iapTransaction(u, p.productKey, receipt), "user", o("coins", u.coins),
                "message", o("title", "Purchase complete", "content", p.coinValue + " coins added.")));
    }

    int friendStatus(ServerState.User me, ServerState.User other) {
        if (me.id == other.id) return 0;
        if (me.friends.contains(other.id)) return 3;
        for (ServerState.FriendRequest q : s.friendRequests) {
            if (q.status != 1) continue;
            if (q.senderId == me.id && q.recipientId == other.id) return 1;
            if (q.senderId == other.id && q.recipientId == me.id) return 2;
        }
        return 0;
    }

    Res friendRequest(Req r, ServerState.User u) {
        ServerState.User f = s.user(r.i("friend_id", r.i("recipient_id", 0)));
        if (f == null || f.id == u.id) return error(404, "User not found.");
        if (u.friends.contains(f.id)) return error(409, "You are already friends.");
        for (ServerState.FriendRequest q : s.friendRequests) {
            if (q.status == 1 && q.senderId == u.id && q.recipientId == f.id) return ok(o("request", s.legacyFriendRequest(q, u)));
        }
        ServerState.FriendRequest q = new ServerState.FriendRequest();
        q.id = s.newId();
        q.senderId = u.id;
        q.recipientId = f.id;
        q.status = 1;
        q.createdAt = q.updateTime = ServerState.now();
        s.friendRequests.add(q);
        return ok(o("request", s.legacyFriendRequest(q, u)));
    }

    Res friendRequestUpdate(Req r, ServerState.User u) {
        ServerState.FriendRequest q = null;
        for (ServerState.FriendRequest x : s.friendRequests) if (x.id == r.i("request_id", 0)) q = x;
        if (q == null || (q.recipientId != u.id && q.senderId != u.id)) return error(404, "Request not found.");
        int status = r.i("status", 0);
        if (q.senderId == u.id ? status != 2 : status != 3 && status != 4)
            return error(400, "Status is 3 (accept) or 4 (decline) for the recipient, 2 (cancel) for the sender.");
        if (q.status != 1) return error(409, "This request has already been answered.");
        q.status = status;
        q.read = true;
        q.updateTime = ServerState.now();
        Map<String, Object> m = o("request", s.legacyFriendRequest(q, u));
        if (status == 3) {
            ServerState.User f = s.user(q.senderId);
            if (!u.friends.contains(f.id)) u.friends.add(f.id);
            if (!f.friends.contains(u.id)) f.friends.add(u.id);
            m.put("friend", s.legacyFriend(u, f));
        }
        return ok(m);
    }

    ServerState.Chatroom newRoom(int owner, String name, int lessonId) {
        ServerState.Chatroom c = new ServerState.Chatroom();
        c.id = s.newId();
        c.ownerId = owner;
        c.name = name;
        c.lessonId = lessonId;
        c.dialogId = "room" + c.id;
        c.createdAt = c.updateTime = ServerState.now();
        s.chatrooms.add(c);
        return c;
    }

    void invite(ServerState.User u, ServerState.Chatroom c, List<Integer> ids) {
        for (int id : ids) {
            if (!u.friends.contains(id) || c.members.contains(id)) continue;
            ServerState.ChatroomRequest q = new ServerState.ChatroomRequest();
            q.id = s.newId();
            q.chatroomId = c.id;
            q.senderId = u.id;
            q.recipientId = id;
            q.status = 1;
            q.createdAt = q.updateTime = ServerState.now();
            s.chatroomRequests.add(q);
        }
    }

    String upload(byte[] data, String type) {
        String name = "u" + s.newId() + (type != null && type.contains("png") ? ".png" : ".jpg");
        ServerState.Upload up = new ServerState.Upload();
        up.type = type == null ? "image/jpeg" : type;
        up.data = data;
        s.uploads.put(name, up);
        return name;
    }

    // ---- files

    Res file(Req r) {
        String[] p = r.path.substring("/legacy/files/".length()).split("/");
        try {
            if (p.length == 1 && p[0].equals("faq.pdf")) return ApiServer.file(r, faqPdf(), "application/pdf");
            if (p.length == 3 && p[0].equals("users")) {
                ServerState.User x = s.user(Integer.parseInt(p[1]));
                if (x == null) return notFound();
                String f = p[2].startsWith("profile") ? x.avatarFile : x.coverFile;
                if (f != null && s.uploads.containsKey(f)) return ApiServer.file(r, s.uploads.get(f).data, s.uploads.get(f).type);
                return ApiServer.file(r, ApiServer.png(p[2] + "-user-" + x.id), "image/png");
            }
            if (p.length == 3 && p[0].equals("celebrities") && s.teacher(Integer.parseInt(p[1])) != null) {
                return ApiServer.file(r, ApiServer.png("teacher-" + p[1] + (p[2].startsWith("cover") ? "-cover" : "")), "image/png");
            }
            if (p.length == 3 && p[0].equals("lessons")) {
                ServerState.Lesson l = s.lesson(Integer.parseInt(p[1]));
                if (l == null) return notFound();
                switch (p[2]) {
                    case "video.mp4":
                        return ApiServer.file(r, ApiServer.video(l.id, false), "video/mp4");
                    case "trailer.mp4":
                        return ApiServer.file(r, ApiServer.video(l.id, true), "video/mp4");
                    case "subtitle.srt":
                        return ApiServer.file(r, subRip(l).getBytes(StandardCharsets.UTF_8), "application/x-subrip; charset=utf-8");
                    case "thumb.png":
                        return ApiServer.file(r, ApiServer.png("lesson-" + l.id), "image/png");
                    default:
                        return notFound();
                }
            }
            if (p.length == 2 && p[0].equals("questions")) {
                int id = Integer.parseInt(p[1].replace(".html", ""));
                ServerState.Lesson l = s.lesson(id / 100);
                if (l == null || id % 100 >= l.questionTimes.size()) return notFound();
                return ApiServer.html(200, "question", "<p>" + ApiServer.esc(l.title) + ": which hand plays the melody?</p>"
                        + "<a href='bzevent://answer::{\"selected_ans\":\"right\",\"correct\":true}'>Right</a> "
                        + "<a href='bzevent://answer::{\"selected_ans\":\"left\",\"correct\":false}'>Left</a>"
                        + "<p><a href='bzevent://continue_lesson'>Continue</a> <a href='bzevent://skip_question'>Skip</a></p>");
            }
            if (p.length == 2 && (p[0].equals("advertisements") || p[0].equals("badges"))) {
                return ApiServer.file(r, ApiServer.png(p[0] + "-" + p[1].replace(".png", "")), "image/png");
            }
            if (p.length == 3 && p[0].equals("stickers")) {
                ServerState.StickerSet x = sticker(Integer.parseInt(p[1]));
                if (x == null) return notFound();
                if (p[2].equals("stickers.zip")) return ApiServer.file(r, stickerZip(x), "application/zip");
                return ApiServer.file(r, ApiServer.png("sticker-" + x.id + "-" + p[2].replace(".png", "")), "image/png");
            }
        } catch (NumberFormatException e) {
            return notFound();
        }
        return notFound();
    }

    static Res notFound() {
        return ApiServer.json(404, o("error", o("code", 404, "message", "No such file.")));
    }

    static String subRip(ServerState.Lesson l) {
        StringBuilder b = new StringBuilder();
        String[] lines = {"Welcome to \"" + l.title + "\".", l.introduction, "Let's begin."};
        for (int k = 0; k < lines.length; k++) {
            b.append(k + 1).append('\n')
                    .append(String.format(Locale.US, "00:00:%02d,000 --> 00:00:%02d,500", k * 4, k * 4 + 3)).append('\n')
                    .append(lines[k]).append("\n\n");
        }
        return b.toString();
    }

    byte[] stickerZip(ServerState.StickerSet x) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                List<Object> items = new ArrayList<>();
                for (int k = 1; k <= x.count; k++) {
                    items.add(o("id", k, "file_name", k + ".png", "width", 16, "height", 16));
                    zip.putNextEntry(new ZipEntry(k + ".png"));
                    zip.write(ApiServer.png("sticker-" + x.id + "-" + k));
                    zip.closeEntry();
                }
                for (String f : new String[]{"main.png", "tab.png"}) {
                    zip.putNextEntry(new ZipEntry(f));
                    zip.write(ApiServer.png("sticker-" + x.id + "-" + f.replace(".png", "")));
                    zip.closeEntry();
                }
                zip.putNextEntry(new ZipEntry("config.json"));
                zip.write(ApiServer.GSON.toJson(o("set_id", x.id, "stickers", items)).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF listing the FAQ, with a correct cross-reference table. */
    byte[] faqPdf() {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL (Frequently asked questions) Tj T*");
        for (ServerState.Faq f : s.faq) {
            text.append(" T* (").append(pdfText(f.q)).append(") Tj T* (").append(pdfText(f.a)).append(") Tj");
        }
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        Map<Integer, Integer> offsets = new LinkedHashMap<>();
        for (int k = 0; k < objs.length; k++) {
            offsets.put(k + 1, pdf.length());
            pdf.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets.values()) pdf.append(String.format(Locale.US, "%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
