/*
 * Acts as the process-wide singleton through which the older screens reach the server, the local
 * database and the app's files, and hear each outcome as a local broadcast. A server call builds
 * its parameters with createUserParams, looks up its URL in a preference named
 * API_CONSTANT_PATH_*, sends a Volley StringRequest as a form or as multipart, then parses the
 * answer with JSONParser, stores it through DataManager and broadcasts. Those URL preferences and
 * the per-kind time stamps are written by the app update that handleAppDidBecomeActive starts, and
 * every later fetch reads them. File downloads are queued on NetworkManager, which calls back into
 * onDownloadTask*; the shared finish step closes video logs, unpacks sticker archives and
 * broadcasts each task's own action. The state shared across calls is mCurrentUser with its
 * serialized copy on disk, the preference stamps and the pending purchase id.
 */
package com.dallario.show.muse.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beyondz.android.library.BZDevice;
import com.beyondz.android.library.BZFile;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.SplashActivity;
import com.dallario.show.muse.advertisement.Advertisement;
import com.dallario.show.muse.advertisement.AdvertisementUpdateResult;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.category.CourseCategory;
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.celebrity.CelebrityCellData;
import com.dallario.show.muse.celebrity.CelebrityUpdateResult;
import com.dallario.show.muse.chat.ChatCellData;
import com.dallario.show.muse.chat.ChatManager;
import com.dallario.show.muse.chat.ChatMessage;
import com.dallario.show.muse.chat.ChatSyncResult;
import com.dallario.show.muse.chat.UserChatroom;
import com.dallario.show.muse.chat.UserChatroomMember;
import com.dallario.show.muse.chat.UserChatroomUpdateResult;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.database.DataManager;
import com.dallario.show.muse.lesson.AnswerSubmission;
import com.dallario.show.muse.lesson.Course;
import com.dallario.show.muse.lesson.CoursePurchaseResult;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonBookmark;
import com.dallario.show.muse.lesson.LessonCellData;
import com.dallario.show.muse.lesson.LessonChatroomJoinResult;
import com.dallario.show.muse.lesson.LessonProgress;
import com.dallario.show.muse.lesson.LessonProgressUpdateResult;
import com.dallario.show.muse.lesson.LessonPurchaseResult;
import com.dallario.show.muse.lesson.LessonQuestion;
import com.dallario.show.muse.lesson.LessonSearch;
import com.dallario.show.muse.lesson.LessonStudentResult;
import com.dallario.show.muse.lesson.LessonSuggestResult;
import com.dallario.show.muse.lesson.LessonUpdateResult;
import com.dallario.show.muse.lesson.PackagePurchaseResult;
import com.dallario.show.muse.lesson.SubRipItem;
import com.dallario.show.muse.lesson.SubRipParser;
import com.dallario.show.muse.lesson.VideoDownloadLog;
import com.dallario.show.muse.lesson.VideoPlayLog;
import com.dallario.show.muse.lesson.VideoShareLog;
import com.dallario.show.muse.celebrity.CelebritySearch;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.network.CommonRequestResult;
import com.dallario.show.muse.network.FileDownloadTask;
import com.dallario.show.muse.network.NetworkManager;
import com.dallario.show.muse.notification.ChatroomRequestUpdateResult;
import com.dallario.show.muse.notification.FriendRequestUpdateResult;
import com.dallario.show.muse.promotion.PromotionCodeResult;
import com.dallario.show.muse.shop.CoinProduct;
import com.dallario.show.muse.shop.CoinPurchaseResult;
import com.dallario.show.muse.shop.CoinTransaction;
import com.dallario.show.muse.shop.CoinTransactionRecordResult;
import com.dallario.show.muse.shop.IabHelper;
import com.dallario.show.muse.shop.IabResult;
import com.dallario.show.muse.shop.IapTransaction;
import com.dallario.show.muse.shop.Inventory;
import com.dallario.show.muse.shop.Purchase;
import com.dallario.show.muse.shop.PurchasedStickerSet;
import com.dallario.show.muse.shop.ShopProductUpdateResult;
import com.dallario.show.muse.shop.Sticker;
import com.dallario.show.muse.shop.StickerProduct;
import com.dallario.show.muse.shop.StickerPurchaseResult;
import com.dallario.show.muse.shop.StickerSetConfig;
import com.dallario.show.muse.shop.StickerTransaction;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserDetails;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserFriendRequest;
import com.dallario.show.muse.user.UserFriendRequestResult;
import com.dallario.show.muse.user.UserInfoResult;
import com.dallario.show.muse.user.UserSyncResult;
import com.dallario.show.muse.user.MessagesResult;
import com.dallario.show.muse.utils.CacheUtils;
import com.dallario.show.muse.utils.DialogUtils;
import com.dallario.show.muse.utils.PhotoUtils;

import cn.jpush.android.api.JPushInterface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * The hub of the older screens. It holds the current user, reaches the server through Volley
 * (NetworkManager) with URLs named by API_CONSTANT_PATH_* preferences, keeps the local SQLite data
 * (DataManager) in step with the answers, manages the files the app downloads and caches, and
 * reports every result as a local broadcast (BroadcastMessage) that the screens listen to. Every
 * broadcast carries "success"; errors travel under "error", payloads under "dataObject".
 */
public class AppManager implements NetworkManager.NetworkManagerCallback {

    private static final String DEBUG_TAG = AppManager.class.getSimpleName();

    // Preference keys
    private static final String PREFS_APP_SERVER = "server";
    /**
     * Key of the per-installation id that getAdvertId returns. The constructor writes it once and
     * reads it back on every later start.
     */
    private static final String PREFS_ADVERT_ID = "APP_SETTING_ADVERT_ID";
    /**
     * Milliseconds of the last push-service start. registerGcmIfNeeded compares the current time
     * with it against the expiry.
     */
    private static final String PREFS_PUSH_REGISTRATION_TIME = "APP_SETTING_PUSH_REGISTRATION_TIME";
    /**
     * Milliseconds of the last successful app update. A non-forced handleAppDidBecomeActive is
     * skipped within the threshold of it, and serverHasChanged resets it to 0.
     */
    private static final String PREFS_LAST_APP_UPDATE_TIME = "APP_SETTING_LAST_APP_UPDATE_TIME";
    /**
     * One update-time entry per app file key; for example, key FAQ_FILE is tracked under
     * APP_FILE_UPDATE_TIME_FAQ_FILE. onAppUpdated fetches a file again when the stored time
     * differs from the answer's.
     */
    private static final String PREFS_FILE_UPDATE_TIME_FORMAT = "APP_FILE_UPDATE_TIME_%s";

    /**
     * Preference keys holding the server time stamp of the last fetch of each kind of data. Each
     * fetch sends its stamp and saves the one in the answer, so the next fetch starts from there;
     * serverHasChanged empties them all.
     */
    private static final String STAMP_APP_UPDATE = "app_update_stamp";
    private static final String STAMP_LESSON = "lesson_stamp";
    private static final String STAMP_CELEBRITY = "celebrity_stamp";
    private static final String STAMP_ADVERTISEMENT = "advertisement_stamp";
    private static final String STAMP_COIN_PRODUCT = "coin_product_stamp";
    private static final String STAMP_STICKER_PRODUCT = "sticker_product_stamp";
    private static final String STAMP_USER_SYNC = "user_sync_stamp";
    private static final String STAMP_CHAT_SYNC = "chat_sync_stamp";

    // Files under the app data folder
    private static final String FILE_CURRENT_USER = ".cud.bz";
    /**
     * Paths relative to the app data folder. The %d and %s parts take lesson, question or set ids
     * and the subtitle language; for example, lesson 12 gives videos/lesson_12.mp4.
     */
    private static final String FILE_PROFILE_IMG = "user/profile_img.png";
    private static final String FILE_PROFILE_COVER = "user/profile_cover.png";
    private static final String FILE_LESSON_VIDEO_FORMAT = "videos/lesson_%d.mp4";
    /**
     * The subtitle language is part of the name, so each language's file is kept apart and
     * switching language fetches its own copy.
     */
    private static final String FILE_LESSON_SUBRIP_FORMAT = "subrips/lesson_%d_%s.srt";
    /**
     * Questions are grouped in one folder per lesson; lesson 12, question 40 gives
     * questions/12/question_40.html.
     */
    private static final String FILE_LESSON_QUESTION_FORMAT = "questions/%d/question_%d.html";
    private static final String FILE_STICKER_ZIP_FORMAT = "stickers/sticker_set_%d.zip";
    /**
     * A set is downloaded as stickers/sticker_set_<id>.zip and unpacked into stickers/<id>. The
     * config.json inside that folder is what hasUserDownloadStickers and
     * preparePurcahsedStickerSet look for.
     */
    private static final String FILE_STICKER_FOLDER_FORMAT = "stickers/%d";
    private static final String FILE_STICKER_CONFIG = "config.json";
    private static final String FILE_STICKER_MAIN = "main.png";
    private static final String FILE_STICKER_TAB = "tab.png";
    /**
     * App files from the update answer are stored as files/<key>, with the key used as the file
     * name as it stands.
     */
    private static final String FILE_APP_FILES_FORMAT = "files/%s";
    private static final String FILE_FAQ_KEY = "FAQ_FILE";

    // Image caches, under the cache folder so clearCache can remove them
    private static final String CACHE_IMAGES = "images";
    /**
     * Cache paths relative to the images folder under the context's cache directory; each format
     * takes the celebrity, lesson or advertisement id.
     */
    private static final String CACHE_CELEBRITY_PROFILE_FORMAT = "celebrity/profile_%d.png";
    private static final String CACHE_CELEBRITY_COVER_FORMAT = "celebrity/cover_%d.png";
    private static final String CACHE_LESSON_THUMB_FORMAT = "lesson/thumb_%d.png";
    private static final String CACHE_ADVERTISEMENT_FORMAT = "advertisement/advertisement_%d.png";

    /**
     * Handed to IabHelper, which uses it when checking the signatures of Play purchases.
     */
    private static final String GOOGLE_PLAY_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    // Friend and chatroom request statuses sent to the server
    private static final int REQUEST_STATUS_WAITING = 1;

    /**
     * The single instance. The first getInstance call creates it and it is never replaced.
     */
    private static AppManager sAppManager;
    /**
     * Static so getAdvertId works without an instance. It stays empty until the first getInstance
     * call.
     */
    private static String sAdvertId = "";

    /**
     * The user signed in, or null. UserManager and BadgeManager read and set it directly.
     */
    public User mCurrentUser;

    /**
     * True while a user sync is running.
     */
    public boolean isSyncingUserData;

    /**
     * Always the application context, so the long-lived singleton holds no activity.
     */
    private Context mContext;
    /**
     * The server chosen in the preferences. loginQbChat and isDevelopmentMode read it.
     */
    private AppSetting.Server mAppServer;
    /**
     * The headers every request starts from. getBasicRequestHeaders copies them and adds Referer,
     * so this map itself keeps only the User-Agent.
     */
    private Map<String, String> mBasicRequestHeaders;
    /**
     * Keeps handleAppDidBecomeActive from starting a second update while one is in flight.
     * onAppUpdateFinished clears it after both an answer and a network error.
     */
    private boolean mIsUpdatingApp;
    /**
     * Created lazily by getIabHelper and reused by every Play billing call.
     */
    private IabHelper mIabHelper;
    /**
     * The id of the transaction recordIapTransaction stored last. purchaseItemWithQuantity sends
     * it as the developer payload, and verifyIapTransaction sends that payload to the server as
     * transaction_id. Only one is held, so a second recordIapTransaction before the payment
     * replaces it.
     */
    private int mPendingIapTransactionId;

    /**
     * Only the first call creates the instance, keeping the application context rather than the
     * caller's. Later calls ignore their argument.
     */
    public static AppManager getInstance(Context context) {
        if (sAppManager == null) {
            sAppManager = new AppManager(context.getApplicationContext());
        }
        return sAppManager;
    }

    private AppManager(Context context) {
        Log.d(DEBUG_TAG, "Init: " + context);
        mContext = context;

        PreferenceUtils prefs = PreferenceUtils.getInstance(mContext);
        // A stored int is turned back into a server. With nothing stored, the production server is
        // the default.
        mAppServer = AppSetting.Server.parseFromIntValue(prefs.getIntValue(PREFS_APP_SERVER, AppSetting.Server.PRODUCTION.getIntValue()));

        String advertId = prefs.getStringValue(PREFS_ADVERT_ID);
        // The id is generated only when none is stored, so later starts read the same one back.
        if (BZUtils.isNullOrEmptyString(advertId)) {
            advertId = UUID.randomUUID().toString();
            prefs.saveValueForKey(PREFS_ADVERT_ID, advertId);
        }
        sAdvertId = advertId;

        // A HashMap so that getBasicRequestHeaders can copy it; only the User-Agent is fixed here.
        mBasicRequestHeaders = new HashMap<String, String>();
        mBasicRequestHeaders.put("User-Agent", "SMKit/1.0");

        // A user saved by the last session is restored before any request goes out, so
        // createUserParams adds user_id and access_token from the first call on.
        mCurrentUser = loadCurrentUserInfo();
        isSyncingUserData = false;
        mIsUpdatingApp = false;

        // Routes each file download's completion, failure and duplicate to the onDownloadTask*
        // methods at the end of this class; the video log, sticker unzip and finish broadcasts
        // rely on this.
        NetworkManager.getInstance(mContext).setCallback(this);
    }

    //========================
    // Static helpers
    //========================

    /**
     * True when the device is set to mainland China, where the Chinese payment methods are used.
     */
    public static boolean isLocaleChina() {
        // Reads the default locale on each call, so a change in the device settings counts at
        // once. checkOwnedIapPurchases skips Play billing when this is true.
        return "CN".equals(Locale.getDefault().getCountry());
    }

    /**
     * True when the development server is chosen; false before the first getInstance.
     */
    public static boolean isDevelopmentMode() {
        return sAppManager != null && sAppManager.getAppServer() == AppSetting.Server.DEVELOPMENT;
    }

    /**
     * An id made once per installation, sent to the server as "idfa" to tell devices apart.
     */
    public static String getAdvertId() {
        return sAdvertId;
    }

    //========================
    // Server and requests
    //========================

    public AppSetting.Server getAppServer() {
        return mAppServer;
    }

    public void setAppServer(AppSetting.Server server) {
        // Only the choice is stored here; serverHasChanged is what drops the old server's data.
        mAppServer = server;
        PreferenceUtils.getInstance(mContext).saveValueForKey(PREFS_APP_SERVER, server.getIntValue());
    }

    /**
     * Data from one server means nothing on the other: the user is signed out, the local data
     * and the update stamps are dropped, and everything is fetched again.
     */
    public void serverHasChanged() {
        // The chat session of the old account is closed before the user is dropped.
        ChatManager.getInstance(mContext).logoutQuickbloxUser();
        mCurrentUser = null;
        // With mCurrentUser null, this deletes the saved user file and broadcasts CUR_USER_SAVED,
        // so the screens see the sign-out. The delete on the next line removes the same file
        // again.
        saveCurrentUserInfo();
        BZFile.deleteFileFromAppDataFolder(mContext, FILE_CURRENT_USER);

        // The database is closed before its file is deleted, so DataManager keeps no open handle
        // on the removed file.
        DataManager.getInstance(mContext).closeDatabase();
        DataManager.deleteDatabase(mContext);

        PreferenceUtils prefs = PreferenceUtils.getInstance(mContext);
        // badge_stamp is emptied along with this class's own stamps. Empty stamps make
        // getTimeStamp fall back to the default stamp, so each fetch asks for everything again.
        String[] stamps = {STAMP_APP_UPDATE, STAMP_LESSON, STAMP_CELEBRITY, STAMP_ADVERTISEMENT,
                STAMP_COIN_PRODUCT, STAMP_STICKER_PRODUCT, STAMP_USER_SYNC, STAMP_CHAT_SYNC, "badge_stamp"};
        for (String stamp : stamps) {
            prefs.saveValueForKey(stamp, "");
        }
        // With the last update time at 0, even a non-forced update would now pass the threshold
        // check.
        prefs.saveValueForKey(PREFS_LAST_APP_UPDATE_TIME, 0L);

        clearCache();
        // Forced, so the threshold is ignored; the call still returns at once if an update is
        // already running.
        handleAppDidBecomeActive(true);
    }

    /**
     * The one stored API host, the same the newer screens use; before SplashActivity stores it, the
     * same setting that SplashActivity reads.
     */
    public String getServerHost() {
        // Read from the newer screens' preference store, not from the store that holds this
        // class's stamps and API paths.
        String host = com.dallario.show.muse.utils.PreferenceUtils.getString(mContext, Constants.HOST_KEY);
        return host != null ? host : SplashActivity.getApiHost();
    }

    /**
     * The URL stored under the given API_CONSTANT_PATH_* name: a path on the API host, or a whole
     * URL. Parameters, when given, are added as a query string.
     */
    public String getApiUrlString(String path, HashMap<String, String> params) {
        // The preference holds what the app update stored under that name. A name with nothing
        // stored gives null, which getFileUrlString turns into the host alone.
        String urlString = getFileUrlString(PreferenceUtils.getInstance(mContext).getStringValue(path));

        if (params != null) {
            // The encoded parameters follow a "?"; the order of several parameters is whatever the
            // HashMap gives.
            String parsedParams = NetworkManager.getInstance(mContext).encodeParams(params);
            urlString += "?" + parsedParams;
        }
        return urlString;
    }

    /**
     * A path on the API host becomes a whole URL; a whole URL stays as it is.
     */
    private String getFileUrlString(String path) {
        // Null counts as an empty path, so the result is then just the server host.
        if (path == null) {
            path = "";
        }
        // Whole http and https URLs are left as they are, so a stored path may point at another
        // host.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A relative path is appended to the host as it stands; no slash is added between them.
        return getServerHost() + path;
    }

    public Map<String, String> getBasicRequestHeaders() {
        // A copy, so callers can add headers without changing the base set shared by every
        // request.
        HashMap<String, String> headers = new HashMap<String, String>(mBasicRequestHeaders);
        String host = getServerHost();
        // The host goes in as the Referer only when it is not null.
        if (host != null) {
            headers.put("Referer", host);
        }
        return headers;
    }

    /**
     * Sends a request to the named API. GET parameters go in the query string, the others in the
     * form body.
     */
    private void sendRequest(int method, String apiName, HashMap<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // final because the anonymous request below captures it; null for GET, so no form body is
        // sent.
        final HashMap<String, String> bodyParams;
        String urlString;
        // GET carries the parameters in the URL; the other methods post them as a form and keep
        // the URL bare.
        if (method == Request.Method.GET) {
            urlString = getApiUrlString(apiName, params);
            bodyParams = null;
        } else {
            urlString = getApiUrlString(apiName, null);
            bodyParams = params;
        }

        // Each call builds its own StringRequest so it can capture bodyParams. IMMEDIATE puts
        // these API calls ahead of lower-priority requests in Volley's queue.
        StringRequest request = new StringRequest(method, urlString, listener, errorListener) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the body; when it is null, Volley sends no body.
                return bodyParams;
            }
        };

        NetworkManager.getInstance(mContext).startRequest(request);
    }

    /**
     * Posts the parameters and one file as multipart/form-data, the file under fileField.
     */
    private void sendMultipartRequest(String apiName, final HashMap<String, String> params, final String fileField, final File file,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The time in the boundary changes it from one request to the next; the same value goes in
        // the header and in each part.
        final String boundary = "----AppManagerBoundary" + System.currentTimeMillis();
        // Multipart requests are always POST, with the parameters in the body and none in the URL.
        StringRequest request = new StringRequest(Request.Method.POST, getApiUrlString(apiName, null), listener, errorListener) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                // The body is built when Volley asks for it, so the file is read at send time, not
                // when the call is made.
                return createMultipartBody(boundary, params, fileField, file);
            }
        };

        NetworkManager.getInstance(mContext).startRequest(request);
    }

    /**
     * Builds the body as parts, each opened by "--" plus the boundary: one part per parameter,
     * then the optional file part, then the closing "--boundary--".
     */
    private byte[] createMultipartBody(String boundary, HashMap<String, String> params, String fileField, File file) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            // Each text parameter becomes its own part: the boundary line, Content-Disposition
            // with the name, a blank line, the value and a line break. A null value is sent as an
            // empty part.
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                body.write((param.getValue() == null ? "" : param.getValue()).getBytes("UTF-8"));
                body.write("\r\n".getBytes("UTF-8"));
            }
            // A null or missing file is left out, and the request still goes with the text parts
            // only; a chatroom change without a new photo is one such case.
            if (file != null && file.exists()) {
                // The type is chosen by extension only: photo.PNG is sent as image/png, and any
                // other name, even one ending in .gif, as image/jpeg.
                String contentType = file.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
                in = new FileInputStream(file);
                // The file is copied in 4 KB pieces straight into the body buffer, so the whole
                // file is held in memory.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary has "--" on both sides, which ends the body.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "### createMultipartBody: " + e);
        } finally {
            closeQuietly(in);
        }
        return body.toByteArray();
    }

    /**
     * The parameters every call of a signed-in user carries.
     */
    private HashMap<String, String> createUserParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // A guest's calls carry only device_id, language and platform, with no user_id or
        // access_token.
        if (mCurrentUser != null) {
            params.put("user_id", Integer.toString(mCurrentUser.getUserId()));
            // A null token is sent as an empty string, so the key is always present for a
            // signed-in user.
            params.put("access_token", mCurrentUser.getAccessToken() == null ? "" : mCurrentUser.getAccessToken());
        }
        params.put("device_id", BZDevice.getDeviceId(mContext));
        params.put("language", LanguageManager.getInstance(mContext).getLocalizedLanguage());
        params.put("platform", AppSetting.PLATFORM_NAME);
        return params;
    }

    /**
     * The error reported when the server could not be reached or answered with an HTTP error.
     */
    private ApiError createNetworkError(VolleyError error) {
        ApiError apiError = new ApiError();
        // Only an HTTP error response has a status code. A timeout or lost connection leaves the
        // code unset, with only the generic message.
        if (error != null && error.networkResponse != null) {
            apiError.setCode(error.networkResponse.statusCode);
        }
        apiError.setMessage(mContext.getString(R.string.COMMON_UNKNOWN_ERROR));
        return apiError;
    }

    private String getTimeStamp(String key) {
        String timeStamp = PreferenceUtils.getInstance(mContext).getStringValue(key);
        // With no stamp yet, as on the first update, the default time stamp is sent.
        if (BZUtils.isNullOrEmptyString(timeStamp)) {
            timeStamp = PreferenceUtils.getInstance(mContext).getStringValue(AppSetting.PREFS_DEFAULT_TIME_STAMP);
        }
        // Never null, so params.put always gets a string; it is "" when neither this stamp nor the
        // default stamp is stored.
        return timeStamp == null ? "" : timeStamp;
    }

    private void saveTimeStamp(String key, String timeStamp) {
        // An empty or missing stamp in an answer keeps the previous one, so the next fetch starts
        // from the last stamp that was saved.
        if (!BZUtils.isNullOrEmptyString(timeStamp)) {
            PreferenceUtils.getInstance(mContext).saveValueForKey(key, timeStamp);
        }
    }

    /**
     * The broadcast is local and stays inside this app. The extras of data are added after the
     * success flag, so a key equal to KEY_SUCCESS in data would replace it.
     */
    public void broadcastMessage(String action, boolean success, Bundle data) {
        final Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(BroadcastMessage.KEY_SUCCESS, success);
        if (data != null) {
            intent.putExtras(data);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * With no error, no bundle is attached and the broadcast carries only the success flag.
     */
    private void broadcastError(String action, boolean success, ApiError error) {
        Bundle data = null;
        if (error != null) {
            data = new Bundle();
            data.putParcelable(BroadcastMessage.KEY_ERROR, error);
        }
        broadcastMessage(action, success, data);
    }

    //========================
    // App life cycle and app data
    //========================

    /**
     * Fetches the app preferences and files, then the lessons, celebrities, badges and, for a
     * signed-in user, the user's data. Without force, nothing is fetched within
     * APP_UPDATE_THRESHOLD_SEC of the last update.
     */
    public void handleAppDidBecomeActive(boolean force) {
        long now = System.currentTimeMillis();
        long lastUpdate = PreferenceUtils.getInstance(mContext).getLongValue(PREFS_LAST_APP_UPDATE_TIME, 0L);
        // Example with a threshold of 600 s: a non-forced call 599,999 ms after the last update
        // returns, and one at 600,000 ms runs. On the first run lastUpdate is 0, so the check
        // passes.
        if (mIsUpdatingApp || (!force && now - lastUpdate < AppSetting.APP_UPDATE_THRESHOLD_SEC * 1000L)) {
            return;
        }
        // Set before the request goes out and cleared only in onAppUpdateFinished.
        mIsUpdatingApp = true;

        // Broadcast before the request, so listeners hear it even when the update later fails.
        broadcastMessage(BroadcastMessage.APP_WILL_GET_UPDATE, true, null);

        HashMap<String, String> params = createUserParams();
        // The app update has its own stamp, separate from the lesson and celebrity ones.
        params.put("time_stamp", getTimeStamp(STAMP_APP_UPDATE));
        params.put("app_version", BZDevice.getAppVersionString(mContext, "%s"));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_APP_UPDATE", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null error is what marks success; the parser sets it for bad or failed
                        // answers.
                        AppUpdateResult result = JSONParser.parseAppUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            onAppUpdated(result);
                        }
                        // Broadcast after onAppUpdated has stored everything, so receivers already
                        // read the new preferences and API paths.
                        broadcastError(BroadcastMessage.APP_UPDATED, success, result.getError());
                        // Runs after the broadcast on both paths, so the follow-up fetches start
                        // whether or not the update itself succeeded.
                        onAppUpdateFinished();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### handleAppDidBecomeActive: " + error);
                        broadcastError(BroadcastMessage.APP_UPDATED, false, createNetworkError(error));
                        onAppUpdateFinished();
                    }
                });
    }

    /**
     * Keeps the preferences of the answer (the API paths among them) and fetches the files whose
     * update time changed.
     */
    private void onAppUpdated(AppUpdateResult result) {
        PreferenceUtils prefs = PreferenceUtils.getInstance(mContext);
        // Preferences with an empty key are skipped. A value is saved even when empty, which
        // overwrites the value stored before.
        if (result.getPreferences() != null) {
            for (AppPreference preference : result.getPreferences()) {
                if (!BZUtils.isNullOrEmptyString(preference.getKey())) {
                    prefs.saveValueForKey(preference.getKey(), preference.getValue());
                }
            }
        }

        if (result.getFiles() != null) {
            for (AppFile file : result.getFiles()) {
                // A file needs both a key (its local name) and a value (where to fetch it); a file
                // missing either is skipped.
                if (BZUtils.isNullOrEmptyString(file.getKey()) || BZUtils.isNullOrEmptyString(file.getValue())) {
                    continue;
                }
                String updateTimeKey = String.format(PREFS_FILE_UPDATE_TIME_FORMAT, file.getKey());
                String targetPath = getAppFilePath(file.getKey());
                // Example: stored time T1 and answer time T2 start a download, and an equal time
                // with the local copy deleted starts one too.
                if (!file.getUpdateTime().equals(prefs.getStringValue(updateTimeKey)) || !new File(targetPath).exists()) {
                    FileDownloadTask task = new FileDownloadTask(getFileUrlString(file.getValue()), targetPath);
                    task.setCompleteNotification(BroadcastMessage.APP_FILE_DID_DOWNLOAD);
                    // The file key goes along with the task, so APP_FILE_DID_DOWNLOAD says which
                    // file finished.
                    task.setProgressObject(file.getKey());
                    NetworkManager.getInstance(mContext).addFileDownloadTask(task);
                    // The new update time is saved as soon as the download is queued. If the
                    // download then fails, onDownloadTaskFailed deletes the target, and the
                    // missing file makes the next update fetch it again.
                    prefs.saveValueForKey(updateTimeKey, file.getUpdateTime());
                }
            }
        }

        // The server address, when the answer holds one, goes out as a String under
        // KEY_DATA_OBJECT with SERVER_IP.
        if (!BZUtils.isNullOrEmptyString(result.getServer_ip())) {
            Bundle data = new Bundle();
            data.putString(BroadcastMessage.KEY_DATA_OBJECT, result.getServer_ip());
            broadcastMessage(BroadcastMessage.SERVER_IP, true, data);
        }

        // Both are written only here, and this method runs only after a successful answer, so a
        // failed update neither moves the stamp nor starts the threshold.
        saveTimeStamp(STAMP_APP_UPDATE, result.getTimeStamp());
        prefs.saveValueForKey(PREFS_LAST_APP_UPDATE_TIME, System.currentTimeMillis());
    }

    /**
     * The other data is fetched even when the app update failed, with the paths already stored.
     */
    private void onAppUpdateFinished() {
        // Cleared first, so an update asked for while the follow-up fetches are running is not
        // blocked.
        mIsUpdatingApp = false;

        // The lessons, celebrities and badges are fetched for guests too; they run in parallel and
        // each broadcasts its own result.
        getUpdatedLessonsFromServer();
        getUpdatedCelebritiesFromServer();
        BadgeManager.getInstance(mContext).getUpdatedBadgesFromServer();

        // The user sync, with chat data, and the push check run only for a signed-in user.
        if (mCurrentUser != null) {
            syncUserFromServer(true);
            registerGcmIfNeeded(false);
        }
    }

    private String getAppFilePath(String key) {
        // The file sits under the app data folder as files/<key>; this path is the target
        // onAppUpdated downloads to.
        return BZFile.makeFilePathInAppDataFolder(mContext, String.format(FILE_APP_FILES_FORMAT, key));
    }

    public String getFaqFilePath() {
        // The FAQ is one of the app files, so the path names a file only after an app update has
        // listed it and its download has finished.
        return getAppFilePath(FILE_FAQ_KEY);
    }

    /**
     * Video downloads cut off by the app's end are reported once and then forgotten; their
     * partial files are removed.
     */
    public void alertIfVideoDownloadUnfinished(ContentActivity activity) {
        if (mCurrentUser == null) {
            return;
        }
        // Only the signed-in user's logs are read; guests return at the top.
        List<VideoDownloadLog> unfinishedLogs = DataManager.getInstance(mContext).getUnfinishedVideoDownloadLogs(mCurrentUser.getUserId());
        if (unfinishedLogs == null || unfinishedLogs.size() == 0) {
            return;
        }

        for (VideoDownloadLog log : unfinishedLogs) {
            Lesson lesson = DataManager.getInstance(mContext).getLessonById(log.getLessonId());
            // A video still in the download queue keeps its file; the others lose their partial
            // file. A lesson no longer stored is passed over.
            if (lesson != null && !isDownloadingLessonVideo(lesson)) {
                new File(getLessonVideoFilePath(lesson)).delete();
            }
        }
        // The logs are cleared after the files, so each cut-off download is reported in one dialog
        // only.
        DataManager.getInstance(mContext).clearAllUnfinishedDownloadLogs();

        DialogUtils.showConfirmDialog(activity, R.string.COMMON_EMPTY_STRING, R.string.LESSON_VIDEO_DOWNLOAD_FAIL,
                R.string.COMMON_CONFIRM, null);
    }

    /**
     * The three intro pictures, one after another; a tap shows the next and the last one closes
     * the tutorial.
     */
    public void showTutorial(Activity activity) {
        // The ImageView's tag holds the index of the picture on show, starting at 0.
        final int[] pages = {R.drawable.intro_one, R.drawable.intro_two, R.drawable.intro_three};
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(pages[0]);
        imageView.setTag(0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on the second picture the tag is 1, so a tap shows index 2; a tap on
                // index 2 gives 3, which is past the end, so the dialog closes.
                int next = (Integer) imageView.getTag() + 1;
                if (next < pages.length) {
                    imageView.setImageResource(pages[next]);
                    imageView.setTag(next);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }

    public Point getDeviceScreenSize() {
        // The default display's size in pixels, as Display.getSize reports it.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Server texts may hold every language as JSON, e.g. {"en":"Piano","cn":"钢琴","zh":"鋼琴"}.
     * The device's language is picked, English when it is missing; any other text is returned as
     * it is, and null as "".
     */
    public String getLocalizedString(String text) {
        if (text == null) {
            return "";
        }
        // The text is trimmed only to detect JSON; plain text goes back untrimmed.
        String trimmed = text.trim();
        if (!trimmed.startsWith("{")) {
            return text;
        }
        // Text that starts with "{" but is not valid JSON is returned unchanged.
        JSONObject json = JSONParser.parseJSONString(trimmed);
        if (json == null) {
            return text;
        }
        String language = LanguageManager.getInstance(mContext).getLocalizedLanguage();
        // The key is the app's language code from LanguageManager; the null default lets a missing
        // key fall through to English.
        String localized = json.optString(language, null);
        if (BZUtils.isNullOrEmptyString(localized)) {
            localized = json.optString(AppSetting.getAppLanguageName(AppSetting.Language.ENGLISH), "");
        }
        return localized;
    }

    /**
     * Milliseconds since 1970 as a local date and time in DATETIME_FORMAT.
     */
    public String convertUnixTimestampToString(long timestamp) {
        // A new formatter on each call, using the device's default time zone; Locale.US keeps the
        // digits and names the same on every device.
        SimpleDateFormat format = new SimpleDateFormat(AppSetting.DATETIME_FORMAT, Locale.US);
        return format.format(new Date(timestamp));
    }

    /**
     * The hour format from one hour on, the minute format below.
     */
    public String getVideoTimeFormat(float seconds) {
        // Example: 3600 seconds gives the hour format, while 3599.9 gives the minute format.
        return seconds >= 3600 ? AppSetting.VIDEO_HOUR_FORMAT : AppSetting.VIDEO_MINUTE_FORMAT;
    }

    /**
     * For example 3725 seconds gives "01:02:05" with the hour format and 65 gives "01:05" with the
     * minute format. An unknown duration shows VIDEO_UNKNOWN_TIME.
     */
    public String formatVideoTime(float seconds, String format) {
        // A duration of 0 or below counts as unknown.
        if (seconds <= 0) {
            return AppSetting.VIDEO_UNKNOWN_TIME;
        }
        // The fraction is cut off, so 65.9 seconds formats as 65 seconds.
        int totalSeconds = (int) seconds;
        if (AppSetting.VIDEO_HOUR_FORMAT.equals(format)) {
            return String.format(Locale.US, format, totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
        }
        // Minutes are not wrapped in this branch, so 3725 seconds with the minute format gives
        // minutes 62 and seconds 5.
        return String.format(Locale.US, format, totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * A readable file path of the image: its own, or a cached copy when the provider gives none.
     */
    public String getRealPathFromURI(Uri uri) {
        // The Uri is wrapped in an Intent because PhotoUtils.getPhotoPath takes one.
        return PhotoUtils.getPhotoPath(mContext, new Intent().setData(uri));
    }

    /**
     * The largest power of two that keeps both sides of the decoded image above the requested
     * size.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000 x 3000 image with a requested 1000 x 750 gives halves of 2000 and 1500.
        // Both are above the request at 1, so the size doubles to 2; at 2, 2000 / 2 = 1000 is not
        // above 1000, so 2 is returned and the decode comes out at 2000 x 1500.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize > reqHeight) && (halfWidth / inSampleSize > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Every country's English name, in alphabetical order.
     */
    public List<String> getCountries() {
        List<String> countries = new ArrayList<String>();
        // Each ISO country code is named in English whatever the device language, so the list is
        // the same on every device.
        for (String code : Locale.getISOCountries()) {
            countries.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
        // Sorted in String's natural order, which compares by character code.
        Collections.sort(countries);
        return countries;
    }

    public boolean isShowSubrip() {
        // Subtitles show by default until the user turns them off.
        return PreferenceUtils.getInstance(mContext).getBooleanValue(AppSetting.PREFS_SUBRIP, true);
    }

    public void setShowSubrip(Boolean show) {
        // show must not be null, because it is unboxed before it is saved.
        PreferenceUtils.getInstance(mContext).saveValueForKey(AppSetting.PREFS_SUBRIP, show.booleanValue());
    }

    /**
     * Starts the push service again when forced (the user switched notifications on) or when the
     * last start is older than GCM_REGISTRATION_EXPIRY_TIME_MS. The registration id reaches the
     * server with the next sign-in.
     */
    public void registerGcmIfNeeded(boolean force) {
        long lastRegistration = PreferenceUtils.getInstance(mContext).getLongValue(PREFS_PUSH_REGISTRATION_TIME, 0L);
        if (!force && System.currentTimeMillis() - lastRegistration < AppSetting.GCM_REGISTRATION_EXPIRY_TIME_MS) {
            return;
        }
        JPushInterface.init(mContext);
        // The time is saved right after init, so the next non-forced call within the expiry
        // returns early.
        PreferenceUtils.getInstance(mContext).saveValueForKey(PREFS_PUSH_REGISTRATION_TIME, System.currentTimeMillis());
        Log.v(DEBUG_TAG, "registerGcmIfNeeded: " + JPushInterface.getRegistrationID(mContext));
    }

    private File getImageCacheFolder() {
        // The images folder under the context's cache directory; the image cache paths below all
        // resolve inside it.
        return new File(mContext.getCacheDir(), CACHE_IMAGES);
    }

    private String getImageCachePath(String relativePath) {
        return new File(getImageCacheFolder(), relativePath).getAbsolutePath();
    }

    /**
     * The size of everything in the cache folders, e.g. "2.50 MB".
     */
    public String calculateCacheSize() {
        return CacheUtils.getTotalCacheSize(mContext);
    }

    /**
     * Removes everything in the cache folders: the cached images and Volley's cache.
     */
    public void clearCache() {
        CacheUtils.clearAllCache(mContext);
        broadcastMessage(BroadcastMessage.DATA_CACHE_DID_CLEAR, true, null);
    }

    //========================
    // Current user
    //========================

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public int getCurrentUserId() {
        // 0 stands for nobody signed in, and the local queries and server parameters receive it as
        // the user id.
        return mCurrentUser != null ? mCurrentUser.getUserId() : 0;
    }

    /**
     * Writes the current user to the app data folder, or removes the file when nobody is signed
     * in, and reports the outcome with CUR_USER_SAVED.
     */
    public void saveCurrentUserInfo() {
        String path = BZFile.makeFilePathInAppDataFolder(mContext, FILE_CURRENT_USER);
        boolean success = false;
        if (mCurrentUser == null) {
            File file = new File(path);
            // With nobody signed in, success means the file is gone afterwards: true when it never
            // existed or was deleted.
            success = !file.exists() || file.delete();
        } else {
            ObjectOutputStream out = null;
            try {
                File file = new File(path);
                // The parent folders are made first, so the first save on a fresh install does not
                // fail for a missing folder.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // The whole User object is written with Java serialization, which
                // loadCurrentUserInfo reads back.
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(mCurrentUser);
                success = true;
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "### saveCurrentUserInfo: " + e);
            } finally {
                closeQuietly(out);
            }
        }
        // CUR_USER_SAVED is broadcast after both a save and a delete, with the outcome as the
        // success flag.
        broadcastMessage(BroadcastMessage.CUR_USER_SAVED, success, null);
    }

    private User loadCurrentUserInfo() {
        File file = new File(BZFile.makeFilePathInAppDataFolder(mContext, FILE_CURRENT_USER));
        // No file means no saved user, so the app starts signed out.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Any read or cast failure, such as a file written by a User class that no longer
            // matches, is logged and treated as signed out.
            return (User) in.readObject();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "### loadCurrentUserInfo: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Close errors are printed, never thrown, so a close inside a finally block does not replace
     * the method's result or exception.
     */
    private void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The e-mail and password are kept encoded; nulls forget them.
     */
    public void saveUserAccount(String email, String password) {
        PreferenceUtils prefs = PreferenceUtils.getInstance(mContext);
        // A null becomes an empty string, which isUserEmailSaved and isUserPasswordSaved then read
        // as nothing saved.
        prefs.saveEncodeValueForKey(AppSetting.PREFS_USERNAME, email == null ? "" : email);
        prefs.saveEncodeValueForKey(AppSetting.PREFS_PASSWORD, password == null ? "" : password);
    }

    public boolean isUserEmailSaved() {
        return !BZUtils.isNullOrEmptyString(getUserSavedEmail());
    }

    public boolean isUserPasswordSaved() {
        return !BZUtils.isNullOrEmptyString(getUserSavedPassword());
    }

    public String getUserSavedEmail() {
        return PreferenceUtils.getInstance(mContext).getEncodeStringValue(AppSetting.PREFS_USERNAME);
    }

    public String getUserSavedPassword() {
        return PreferenceUtils.getInstance(mContext).getEncodeStringValue(AppSetting.PREFS_PASSWORD);
    }

    public Bitmap loadCurrentUserProfileImg() {
        return loadBitmap(BZFile.makeFilePathInAppDataFolder(mContext, FILE_PROFILE_IMG));
    }

    public Bitmap loadCurrentUserProfileCover() {
        return loadBitmap(BZFile.makeFilePathInAppDataFolder(mContext, FILE_PROFILE_COVER));
    }

    private Bitmap loadBitmap(String path) {
        // Without a signed-in user this returns null even when a picture from an earlier user is
        // still on disk.
        if (mCurrentUser == null || !new File(path).exists()) {
            return null;
        }
        // Decoded at full size, with no sampling.
        return BitmapFactory.decodeFile(path);
    }

    public String getUserProfileImgRequestPath(int userId) {
        // The stored URL is a format string with one integer slot for the user id; Locale.US keeps
        // the digits plain ASCII.
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_USER_PROFILE_IMG", null), userId);
    }

    public String getUserCoverImgRequestPath(int userId) {
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_USER_PROFILE_COVER", null), userId);
    }

    /**
     * Downloads the current user's profile image or cover into the app data folder; the screens
     * hear of it through the given action.
     */
    private void downloadCurrentUserImage(String requestPath, String relativePath, String action) {
        // The current user's pictures are kept in the app data folder, and the action fires when
        // the download finishes.
        FileDownloadTask task = new FileDownloadTask(requestPath, BZFile.makeFilePathInAppDataFolder(mContext, relativePath));
        task.setCompleteNotification(action);
        NetworkManager.getInstance(mContext).addFileDownloadTask(task);
    }

    public List<Celebrity> getCurrentUserCelebrities() {
        if (mCurrentUser == null) {
            // A guest gets a new empty list, never null.
            return new ArrayList<Celebrity>();
        }
        return DataManager.getInstance(mContext).getUserCelebrities(mCurrentUser.getUserId());
    }

    /**
     * Fetches the signed-in user's data: coins and details, purchased lessons, progress, badges,
     * submissions and stickers, and the new profile pictures. With syncChatData the friends and
     * chatrooms are fetched too.
     */
    public void syncUserFromServer(final boolean syncChatData) {
        if (mCurrentUser == null) {
            // With nobody signed in, no request is sent; the failure is broadcast at once with the
            // generic error.
            broadcastError(BroadcastMessage.USER_DATA_DID_SYNC, false, createNetworkError(null));
            return;
        }
        // Set before the request goes out; both listeners clear it first.
        isSyncingUserData = true;

        HashMap<String, String> params = createUserParams();
        params.put("time_stamp", getTimeStamp(STAMP_USER_SYNC));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_USER_SYNC", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        isSyncingUserData = false;
                        UserSyncResult result = JSONParser.parseUserSyncResult(response);
                        // Badge awards are announced before the success check, so any awards the
                        // answer holds are shown even when it also carries an error.
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());

                        // Sync also fails when the user signed out while the request was in
                        // flight, so an answer is never stored against nobody.
                        boolean success = result.getError() == null && mCurrentUser != null;
                        if (success) {
                            onUserSynced(result);
                        }
                        broadcastError(BroadcastMessage.USER_DATA_DID_SYNC, success,
                                success ? null : (result.getError() != null ? result.getError() : createNetworkError(null)));

                        // Chat data follows only a successful user sync, so a failed sync fetches
                        // no friends or chatrooms.
                        if (success && syncChatData) {
                            syncChatDataFromServer();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### syncUserFromServer: " + error);
                        isSyncingUserData = false;
                        broadcastError(BroadcastMessage.USER_DATA_DID_SYNC, false, createNetworkError(error));
                    }
                });
    }

    private void onUserSynced(UserSyncResult result) {
        DataManager dataManager = DataManager.getInstance(mContext);

        User user = result.getUser();
        // The answer's user is applied only when its id matches the current user; the rest of the
        // answer is stored either way.
        if (user != null && user.getUserId() == mCurrentUser.getUserId()) {
            // the access token and login type stay those of the sign-in
            mCurrentUser.syncUser(user);
        }
        // Saved even when the user was not replaced, which also broadcasts CUR_USER_SAVED.
        saveCurrentUserInfo();

        // Each list is handed to DataManager in turn; the stamp is saved after all of them, so the
        // next sync asks from this answer on.
        dataManager.updateLessonTransactions(result.getLessonTransactions());
        dataManager.updateLessonProgresses(result.getProgresses());
        dataManager.updateUserBadges(result.getUserBadges());
        dataManager.updateAssignmentSubmissions(result.getSubmissions());
        dataManager.updateStickerTransactions(result.getStickers());
        dataManager.updateUnlockedLessons(result.getUnlockedLessons());
        saveTimeStamp(STAMP_USER_SYNC, result.getTimeStamp());

        int userId = mCurrentUser.getUserId();
        // A picture is fetched when the server flags it as changed, or when the local copy is
        // missing, as after the app data was cleared.
        if (result.isProfileImageUpdated() || !new File(BZFile.makeFilePathInAppDataFolder(mContext, FILE_PROFILE_IMG)).exists()) {
            downloadCurrentUserImage(getUserProfileImgRequestPath(userId), FILE_PROFILE_IMG, BroadcastMessage.USER_PROFILE_IMG_DID_UPDATE);
        }
        if (result.isProfileCoverUpdated() || !new File(BZFile.makeFilePathInAppDataFolder(mContext, FILE_PROFILE_COVER)).exists()) {
            downloadCurrentUserImage(getUserCoverImgRequestPath(userId), FILE_PROFILE_COVER, BroadcastMessage.USER_PROFILE_COVER_DID_UPDATE);
        }
    }

    /**
     * Friends, chatrooms and their members, for the chat lists.
     */
    private void syncChatDataFromServer() {
        HashMap<String, String> params = createUserParams();
        // Chat data has its own stamp, apart from the user sync stamp.
        params.put("time_stamp", getTimeStamp(STAMP_CHAT_SYNC));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_SYNC_CHAT", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ChatSyncResult result = JSONParser.parseChatSyncResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // Friends, chatrooms and members are stored before the stamp is saved
                            // and before the broadcast.
                            dataManager.updateUserFriends(result.getFriends());
                            dataManager.updateUserChatrooms(result.getChatrooms());
                            dataManager.updateUserChatroomMembers(result.getMembers());
                            saveTimeStamp(STAMP_CHAT_SYNC, result.getTimeStamp());
                        }
                        // On success the error is null, so no bundle is attached.
                        broadcastError(BroadcastMessage.USER_CHAT_DATA_DID_SYNC, success, result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### syncChatDataFromServer: " + error);
                        broadcastError(BroadcastMessage.USER_CHAT_DATA_DID_SYNC, false, createNetworkError(error));
                    }
                });
    }

    /**
     * Another user's profile: the user, badges with progress, celebrities, lessons and the
     * friend status between the two.
     */
    public void getUserInfoFromServer(int userId) {
        HashMap<String, String> params = createUserParams();
        // The other user's id goes as target_id, while user_id stays the viewer's own from
        // createUserParams.
        params.put("target_id", Integer.toString(userId));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_USER_INFO", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UserInfoResult result = JSONParser.parseUserInfoResult(response);
                        Bundle data = new Bundle();
                        // The whole result is sent even on an error, so receivers can read the
                        // error from it.
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
                        broadcastMessage(BroadcastMessage.USER_INFO_DID_FETCH, result.getError() == null, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getUserInfoFromServer: " + error);
                        // A network failure sends no data, only the false flag.
                        broadcastMessage(BroadcastMessage.USER_INFO_DID_FETCH, false, null);
                    }
                });
    }

    /**
     * Sends the edited user name and details; on success the user is synced again so the saved
     * user holds them.
     */
    public void updateUserDetails(User user) {
        HashMap<String, String> params = createUserParams();
        // Null fields go out as empty strings. When details is null, only the user name is sent.
        params.put("username", user.getUsername() == null ? "" : user.getUsername());
        UserDetails details = user.getDetails();
        if (details != null) {
            params.put("first_name", details.getFirstName() == null ? "" : details.getFirstName());
            params.put("last_name", details.getLastName() == null ? "" : details.getLastName());
            params.put("gender", details.getGender() == null ? "" : details.getGender());
            params.put("date_of_birth", details.getDateOfBirth() == null ? "" : details.getDateOfBirth());
            params.put("country", details.getCountry() == null ? "" : details.getCountry());
            params.put("marital_status", details.getMaritalStatus() == null ? "" : details.getMaritalStatus());
            params.put("education", details.getEducation() == null ? "" : details.getEducation());
        }

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_USER_DETAILS_UPDATE", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseUserDetailsUpdateResult(response);
                        // Success needs both the answer's success flag and no error.
                        boolean success = result.isSuccess() && result.getError() == null;
                        broadcastError(BroadcastMessage.USER_DETAILS_DID_UPDATE, success, result.getError());
                        if (success) {
                            // Synced again without chat data, so the saved user picks up the
                            // changes.
                            syncUserFromServer(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### updateUserDetails: " + error);
                        broadcastError(BroadcastMessage.USER_DETAILS_DID_UPDATE, false, createNetworkError(error));
                    }
                });
    }

    public void uploadProfileIcon(File imageFile) {
        uploadProfileImage(imageFile, "API_CONSTANT_PATH_USER_UPLOAD_PROFILE_IMG", FILE_PROFILE_IMG, BroadcastMessage.USER_PROFILE_IMG_DID_UPDATE);
    }

    public void uploadProfileCover(File imageFile) {
        uploadProfileImage(imageFile, "API_CONSTANT_PATH_USER_UPLOAD_PROFILE_COVER", FILE_PROFILE_COVER, BroadcastMessage.USER_PROFILE_COVER_DID_UPDATE);
    }

    /**
     * Sends the picture as the file "image"; once the server has it, the file becomes the user's
     * local picture.
     */
    private void uploadProfileImage(final File imageFile, String apiName, final String relativePath, final String action) {
        sendMultipartRequest(apiName, createUserParams(), "image", imageFile,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The upload answer is parsed into the same result type as the other
                        // simple updates.
                        CommonRequestResult result = JSONParser.parseUserUploadIconResult(response);
                        boolean success = result.isSuccess() && result.getError() == null;
                        if (success) {
                            // The picked file is copied over the user's local picture only after
                            // the server accepts it; a failed copy is not reported.
                            copyFile(imageFile, new File(BZFile.makeFilePathInAppDataFolder(mContext, relativePath)));
                        }
                        // The upload uses the same action as downloadCurrentUserImage, so the
                        // screens reload the picture either way.
                        broadcastError(action, success, result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### uploadProfileImage: " + error);
                        broadcastError(action, false, createNetworkError(error));
                    }
                });
    }

    private boolean copyFile(File source, File target) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // The parent folders are created first; an existing target is overwritten.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "### copyFile: " + e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The messages and lesson packages shown on the user's own profile.
     */
    public void getMessagesInProfile() {
        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_USER_MESSAGES", createUserParams(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessagesResult result = JSONParser.parseMessagesResult(response);
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
                        broadcastMessage(BroadcastMessage.PROFILE_MESSAGES_RECEIVED, result.getError() == null, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getMessagesInProfile: " + error);
                        Bundle data = new Bundle();
                        // A network failure still sends an empty MessagesResult, so receivers
                        // always find an object under the key.
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, new MessagesResult());
                        broadcastMessage(BroadcastMessage.PROFILE_MESSAGES_RECEIVED, false, data);
                    }
                });
    }

    //========================
    // Chat
    //========================

    /**
     * Signs the current user in to the chat service, creating the chat account the first time.
     * Guests and users without an id get no chat.
     */
    public void loginQbChat() {
        // No chat for a guest or for a user with id 0.
        if (mCurrentUser == null || mCurrentUser.getUserId() == 0) {
            return;
        }
        ChatManager chatManager = ChatManager.getInstance(mContext);
        // Nothing happens until the chat session is ready; this method does not wait or retry.
        if (!chatManager.isQbSessionReady()) {
            return;
        }
        // The development and production servers use different login formats, so the accounts of
        // the two servers stay apart.
        String loginFormat = mAppServer == AppSetting.Server.DEVELOPMENT
                ? ChatManager.QUICK_BLOX_USER_LOGIN_FORMAT_DEV : ChatManager.QUICK_BLOX_USER_LOGIN_FORMAT_PRO;
        // The format takes the user id; for a login name "abc" the reversed password would be
        // "cba".
        String loginName = String.format(Locale.US, loginFormat, mCurrentUser.getUserId());
        // the chat login (ChatManager.loginQuickbloxChat) uses the login name reversed as password
        String password = new StringBuilder(loginName).reverse().toString();
        // A nonzero chat id means the chat account already exists, so the user logs in; otherwise
        // a new account is signed up with the user name.
        if (mCurrentUser.getQbChatId() != 0) {
            chatManager.loginQuickbloxUser(loginName, password);
        } else {
            chatManager.signUpQuickbloxUser(loginName, password, mCurrentUser.getUsername());
        }
    }

    public void logoutQbChat() {
        ChatManager.getInstance(mContext).logoutQuickbloxUser();
    }

    /**
     * Keeps the id of the user's new chat account, locally and on the server.
     */
    public void updateUserQBChatId(int qbChatId) {
        if (mCurrentUser == null) {
            return;
        }
        // The id is stored and saved locally before the server call, so it is kept even when that
        // call fails.
        mCurrentUser.setQbChatId(qbChatId);
        saveCurrentUserInfo();

        HashMap<String, String> params = createUserParams();
        params.put("qb_chat_id", Integer.toString(qbChatId));
        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_USER_UPDATE_QB_CHAT_ID", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseCommonUpdateResult(response);
                        // Successes and server errors both go out as USER_DATA_DID_UPDATE.
                        broadcastError(BroadcastMessage.USER_DATA_DID_UPDATE, result.isSuccess(), result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged; the local id stays as saved.
                        Log.e(DEBUG_TAG, "### updateUserQBChatId: " + error);
                    }
                });
    }

    /**
     * Records a sent text or sticker message on the server; CHAT_MSG_DID_UPDATE carries its type
     * under "message_type".
     */
    public void updateMessageToServer(final ChatMessage message) {
        HashMap<String, String> params = createUserParams();
        params.put("sender_id", Integer.toString(message.getSenderUserId()));
        params.put("recipient_id", Integer.toString(message.getRecipientUserId()));
        params.put("message_type", Integer.toString(message.getType()));
        params.put("message", message.getText() == null ? "" : message.getText());
        // A null text or sending time goes as an empty string.
        params.put("sending_time", message.getSendingTime() == null ? "" : message.getSendingTime());

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_UPDATE_CHAT_MESSAGE", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseCommonUpdateResult(response);
                        // A server answer without success reports false, the same as a network
                        // failure.
                        broadcastChatMessageUpdated(message, result.isSuccess());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### updateMessageToServer: " + error);
                        broadcastChatMessageUpdated(message, false);
                    }
                });
    }

    private void broadcastChatMessageUpdated(ChatMessage message, boolean success) {
        Bundle data = new Bundle();
        // The type is carried as a plain int too, so receivers can filter without unparcelling the
        // message.
        data.putInt("message_type", message.getType());
        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, message);
        broadcastMessage(BroadcastMessage.CHAT_MSG_DID_UPDATE, success, data);
    }

    /**
     * Records a sent picture message on the server, with the picture as the file "image".
     */
    public void uploadImageMessageToServer(File imageFile, final ChatMessage message) {
        HashMap<String, String> params = createUserParams();
        params.put("sender_id", Integer.toString(message.getSenderUserId()));
        params.put("recipient_id", Integer.toString(message.getRecipientUserId()));
        params.put("message_type", Integer.toString(message.getType()));
        // The file id and name identify the picture on the chat side; the picture itself is the
        // multipart file.
        params.put("file_id", Integer.toString(message.getFileId()));
        params.put("file_name", message.getFileName() == null ? "" : message.getFileName());
        params.put("sending_time", message.getSendingTime() == null ? "" : message.getSendingTime());

        sendMultipartRequest("API_CONSTANT_PATH_UPLOAD_CHAT_IMAGE", params, "image", imageFile,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseCommonUpdateResult(response);
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, message);
                        // The message goes back on both paths, so the screen can mark which one
                        // was stored.
                        broadcastMessage(BroadcastMessage.IMAGECHAT_MSG_DID_UPLOAD_TO_SERVER, result.isSuccess(), data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### uploadImageMessageToServer: " + error);
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, message);
                        broadcastMessage(BroadcastMessage.IMAGECHAT_MSG_DID_UPLOAD_TO_SERVER, false, data);
                    }
                });
    }

    /**
     * The friend chats and the group chats, newest message first.
     */
    public List<ChatCellData> loadAllChatCellData() {
        List<ChatCellData> cellDataList = new ArrayList<ChatCellData>();
        if (mCurrentUser == null) {
            return cellDataList;
        }
        DataManager dataManager = DataManager.getInstance(mContext);
        // Friend chats and group chats are merged into one list before sorting.
        cellDataList.addAll(dataManager.getFriendChatCellData(mCurrentUser.getUserId()));
        cellDataList.addAll(dataManager.getGroupChatCellData(mCurrentUser.getUserId()));
        Collections.sort(cellDataList, new Comparator<ChatCellData>() {
            @Override
            public int compare(ChatCellData lhs, ChatCellData rhs) {
                // A null sending time counts as empty, so those chats sort last.
                String left = lhs.getSendingTime() == null ? "" : lhs.getSendingTime();
                String right = rhs.getSendingTime() == null ? "" : rhs.getSendingTime();
                // The times are compared as text in reverse, so the list is newest first only when
                // the time strings sort in date order as text.
                return right.compareTo(left);
            }
        });
        return cellDataList;
    }

    public List<UserFriend> loadAllFriendData(List<Integer> excludedIds) {
        // The excluded ids are left out of the list, so ids already chosen for a chatroom are not
        // offered again.
        return DataManager.getInstance(mContext).getFriends(getCurrentUserId(), excludedIds);
    }

    public List<UserChatroomMember> loadGroupMemberForRoom(int roomId) {
        return DataManager.getInstance(mContext).getUserChatroomMembers(roomId);
    }

    public UserChatroom getChatroomById(int roomId) {
        return DataManager.getInstance(mContext).getUserChatroomById(roomId);
    }

    /**
     * Creates a chatroom with the given friends; the server answers with the room and its
     * members, which are stored before CHATROOM_DID_CREATE carries the room.
     */
    public void createUserChatroom(String name, String dialogId, String roomJid, File photo, ArrayList<UserFriend> friends) {
        HashMap<String, String> params = createUserParams();
        params.put("name", name == null ? "" : name);
        params.put("dialog_id", dialogId == null ? "" : dialogId);
        params.put("room_jid", roomJid == null ? "" : roomJid);
        // The friend ids go as one comma-joined string.
        params.put("friend_ids", joinFriendIds(friends));

        sendMultipartRequest("API_CONSTANT_PATH_CREATE_CHATROOM", params, "photo", photo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JSONParser.parseJSONString(response);
                        // The error is read from the answer's "error" object; success needs a
                        // parsed answer and no error.
                        ApiError error = JSONParser.parseApiError(JSONParser.optJSONObject(json, "error"));
                        UserChatroomUpdateResult result = JSONParser.parseUserChatroomUpdateResult(json);
                        boolean success = error == null && json != null;

                        Bundle data = new Bundle();
                        if (success) {
                            // The room and its members are stored before the broadcast, so
                            // receivers find them in the database.
                            storeChatroom(result);
                            data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result.getChatroom());
                        } else {
                            // When the answer is not JSON, error is null here, and the broadcast
                            // carries false with a null error.
                            data.putParcelable(BroadcastMessage.KEY_ERROR, error);
                        }
                        broadcastMessage(BroadcastMessage.CHATROOM_DID_CREATE, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### createUserChatroom: " + error);
                        broadcastError(BroadcastMessage.CHATROOM_DID_CREATE, false, createNetworkError(error));
                    }
                });
    }

    private String joinFriendIds(List<UserFriend> friends) {
        // Example: friends 3, 8 and 15 give "3,8,15"; null or empty gives "".
        StringBuilder ids = new StringBuilder();
        if (friends != null) {
            for (UserFriend friend : friends) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(friend.getFriendId());
            }
        }
        return ids.toString();
    }

    private void storeChatroom(UserChatroomUpdateResult result) {
        DataManager dataManager = DataManager.getInstance(mContext);
        // The room is stored only when the answer names one; the members are passed on either way.
        if (result.getChatroom() != null) {
            dataManager.updateUserChatroom(result.getChatroom());
        }
        dataManager.updateUserChatroomMembers(result.getMembers());
    }

    /**
     * Sends join requests of the room to the chosen friends.
     */
    public void inviteFriends(List<UserFriend> friends, UserChatroom chatroom) {
        HashMap<String, String> params = createUserParams();
        params.put("chatroom_id", Integer.toString(chatroom.getRoomId()));
        params.put("friend_ids", joinFriendIds(friends));
        // An invite has no photo, so only text parts go.
        sendChatroomRequest("API_CONSTANT_PATH_INVITE_CHATROOM", params, null, BroadcastMessage.CHATROOM_INVITE_DID_COMPLETE);
    }

    /**
     * Renames the room, and replaces its photo when one is given.
     */
    public void updateUserChatroom(UserChatroom chatroom, String name, File photo) {
        HashMap<String, String> params = createUserParams();
        params.put("chatroom_id", Integer.toString(chatroom.getRoomId()));
        // A null name keeps the room's current name.
        params.put("name", name == null ? chatroom.getName() : name);
        sendChatroomRequest("API_CONSTANT_PATH_UPDATE_CHATROOM", params, photo, BroadcastMessage.CHATROOM_DID_UPDATE);
    }

    public void leaveChatroom(final UserChatroom chatroom) {
        HashMap<String, String> params = createUserParams();
        params.put("chatroom_id", Integer.toString(chatroom.getRoomId()));
        // Leaving sends only the room id; the broadcast carries no data beyond the success flag
        // and any error.
        sendChatroomRequest("API_CONSTANT_PATH_LEAVE_CHATROOM", params, null, BroadcastMessage.CHATROOM_DID_LEAVE);
    }

    /**
     * The chatroom calls answer with the room as it now is, with its members; both are stored
     * before the action is broadcast. A photo, when given, goes as the file "photo".
     */
    private void sendChatroomRequest(String apiName, HashMap<String, String> params, File photo, final String action) {
        sendMultipartRequest(apiName, params, "photo", photo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JSONParser.parseJSONString(response);
                        ApiError error = JSONParser.parseApiError(JSONParser.optJSONObject(json, "error"));
                        boolean success = error == null && json != null;
                        if (success) {
                            UserChatroomUpdateResult result = JSONParser.parseUserChatroomUpdateResult(json);
                            // The room and members are stored only when the answer holds a room
                            // with a nonzero id; the broadcast goes out either way.
                            if (result.getChatroom() != null && result.getChatroom().getRoomId() != 0) {
                                storeChatroom(result);
                            }
                        }
                        broadcastError(action, success, error);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### sendChatroomRequest: " + action + " " + error);
                        broadcastError(action, false, createNetworkError(error));
                    }
                });
    }

    /**
     * The lesson's own chatroom, which every student of the lesson may enter.
     */
    public void joinLessonChatroom(int lessonId) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_JOIN_LESSON_CHATROOM", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The result is built straight from the parsed JSON.
                        LessonChatroomJoinResult result = new LessonChatroomJoinResult(JSONParser.parseJSONString(response));
                        // Success needs the room as well as no error.
                        boolean success = result.getError() == null && result.getChatroom() != null;
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result.getChatroom());
                        // The error is put in even when it is null.
                        data.putParcelable(BroadcastMessage.KEY_ERROR, result.getError());
                        broadcastMessage(BroadcastMessage.LESSON_CHATROOM_INFO_DID_RECEIVE, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### joinLessonChatroom: " + error);
                        broadcastError(BroadcastMessage.LESSON_CHATROOM_INFO_DID_RECEIVE, false, createNetworkError(error));
                    }
                });
    }

    //========================
    // Friends and requests
    //========================

    public int getUnreadNotificationMessageCount() {
        if (mCurrentUser == null) {
            return 0;
        }
        DataManager dataManager = DataManager.getInstance(mContext);
        // The unread friend requests of the user plus the unread chatroom requests.
        return dataManager.getUnreadFriendRequestCount(mCurrentUser.getUserId()) + dataManager.getUnreadChatroomRequestCount();
    }

    public List<UserFriendRequest> getUserPendingFriendRequests() {
        return DataManager.getInstance(mContext).getPendingFriendRequests(getCurrentUserId());
    }

    public List<UserFriendRequest> getUserFriendRequestHistories(int firstId, String firstUpdateTime, int lastId, String lastUpdateTime, int limit) {
        // The paging arguments are handed to DataManager unchanged.
        return DataManager.getInstance(mContext).getHistoryFriendRequests(getCurrentUserId(), firstId, firstUpdateTime, lastId, lastUpdateTime, limit);
    }

    public void setFriendRequestsAllRead() {
        // The result of marking them read locally is broadcast; the server is not called.
        boolean success = DataManager.getInstance(mContext).setFriendRequestsAllread(getCurrentUserId());
        broadcastMessage(BroadcastMessage.FRIEND_REQUEST_ALL_READ, success, null);
    }

    public void sendFriendRequest(int recipientId) {
        HashMap<String, String> params = createUserParams();
        // The current user is always the sender of a new request, and the status is waiting.
        params.put("sender_id", Integer.toString(getCurrentUserId()));
        params.put("recipient_id", Integer.toString(recipientId));
        params.put("status", Integer.toString(REQUEST_STATUS_WAITING));
        // 0 is put under KEY_DATA_OBJECT, since a new request has no opponent chat id to carry.
        sendFriendRequestUpdate("API_CONSTANT_PATH_SEND_FRIEND_REQUEST", params, BroadcastMessage.USER_FRIEND_REQUEST_DID_SEND, 0);
    }

    /**
     * Accepts, declines or cancels a friend request. The broadcast carries the opponent's chat id,
     * so the screen can tell the opponent through the chat.
     */
    public void updateFriendRequest(int senderId, int recipientId, int opponentQbChatId, int status) {
        HashMap<String, String> params = createUserParams();
        // The id comes from the stored requests; when none matches, "0" is sent.
        params.put("request_id", Integer.toString(findFriendRequestId(senderId, recipientId)));
        params.put("sender_id", Integer.toString(senderId));
        params.put("recipient_id", Integer.toString(recipientId));
        params.put("status", Integer.toString(status));
        // The opponent's chat id is echoed under KEY_DATA_OBJECT.
        sendFriendRequestUpdate("API_CONSTANT_PATH_UPDATE_FRIEND_REQUEST", params, BroadcastMessage.USER_FRIEND_REQUEST_STATUS_DID_UPDATE, opponentQbChatId);
    }

    /**
     * The id of the stored request between the two users still waiting for an answer, or 0.
     */
    private int findFriendRequestId(int senderId, int recipientId) {
        DataManager dataManager = DataManager.getInstance(mContext);
        // Copied into a new list before the history is added, so the list DataManager returned is
        // left unchanged.
        List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>(dataManager.getPendingFriendRequests(getCurrentUserId()));
        // The history query runs with the arguments 0, "", 0, "", 0, and each request it returns
        // is searched.
        requests.addAll(dataManager.getHistoryFriendRequests(getCurrentUserId(), 0, "", 0, "", 0));
        for (UserFriendRequest request : requests) {
            // The first waiting request with the same sender and recipient wins, pending ones
            // first.
            if (request.getSenderId() == senderId && request.getRecipientId() == recipientId
                    && request.getStatus() == UserFriendRequest.STATUS_WAITING) {
                return request.getRequestId();
            }
        }
        return 0;
    }

    public void removeFriend(int friendId) {
        HashMap<String, String> params = createUserParams();
        // Removing a friend sends only the friend's id, with 0 as the data object.
        params.put("friend_id", Integer.toString(friendId));
        sendFriendRequestUpdate("API_CONSTANT_PATH_REMOVE_FRIEND", params, BroadcastMessage.USER_FRIEND_DID_REMOVE, 0);
    }

    /**
     * The friend calls answer with the request and the friend as they now are; both are stored
     * before the action is broadcast.
     */
    private void sendFriendRequestUpdate(String apiName, HashMap<String, String> params, final String action, final int dataObject) {
        sendRequest(Request.Method.POST, apiName, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UserFriendRequestResult result = JSONParser.parseUserFriendRequestResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // Only a request with a nonzero id and a friend with a nonzero friend
                            // id are stored, each wrapped in a one-item list for the batch update.
                            if (result.getRequest() != null && result.getRequest().getRequestId() != 0) {
                                List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>();
                                requests.add(result.getRequest());
                                dataManager.updateUserFriendRequests(requests);
                            }
                            if (result.getFriend() != null && result.getFriend().getFriendId() != 0) {
                                List<UserFriend> friends = new ArrayList<UserFriend>();
                                friends.add(result.getFriend());
                                dataManager.updateUserFriends(friends);
                            }
                        }
                        Bundle data = new Bundle();
                        // The int data object goes back on success and failure alike, so the
                        // screen can match the broadcast to its call.
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, dataObject);
                        // On success the error is null.
                        data.putParcelable(BroadcastMessage.KEY_ERROR, result.getError());
                        broadcastMessage(action, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### sendFriendRequestUpdate: " + action + " " + error);
                        Bundle data = new Bundle();
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, dataObject);
                        data.putParcelable(BroadcastMessage.KEY_ERROR, createNetworkError(error));
                        broadcastMessage(action, false, data);
                    }
                });
    }

    /**
     * One page of friend requests: the pending ones and, from the given cursor, 'limit' history
     * records. They are stored before the result is broadcast.
     */
    public void getFriendRequestFromServer(boolean isFirst, int currPageRequestId, String currPageUpdateTime,
                                           int nextPageRequestId, String nextPageUpdateTime, int limit) {
        // Shared with the chatroom requests, so both pages use the same paging keys.
        HashMap<String, String> params = createRequestPageParams(isFirst, currPageRequestId, currPageUpdateTime,
                nextPageRequestId, nextPageUpdateTime, limit);

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_FRIEND_REQUESTS", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        FriendRequestUpdateResult result = JSONParser.parseFriendRequestUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // The pending and history requests are both stored before the
                            // broadcast.
                            dataManager.updateUserFriendRequests(result.getPendingRequestArray());
                            dataManager.updateUserFriendRequests(result.getRequestHistoryArray());
                        }
                        Bundle data = new Bundle();
                        // The whole result is sent, so the screen can page on from it.
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
                        broadcastMessage(BroadcastMessage.USER_FRIEND_REQUEST_DID_UPDATE, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getFriendRequestFromServer: " + error);
                        // A network failure sends no data.
                        broadcastMessage(BroadcastMessage.USER_FRIEND_REQUEST_DID_UPDATE, false, null);
                    }
                });
    }

    private HashMap<String, String> createRequestPageParams(boolean isFirst, int currPageRequestId, String currPageUpdateTime,
                                                            int nextPageRequestId, String nextPageUpdateTime, int limit) {
        HashMap<String, String> params = createUserParams();
        // isFirst goes as "1" or "0"; null times go as "".
        params.put("is_first", isFirst ? "1" : "0");
        params.put("curr_request_id", Integer.toString(currPageRequestId));
        params.put("curr_update_time", currPageUpdateTime == null ? "" : currPageUpdateTime);
        params.put("next_request_id", Integer.toString(nextPageRequestId));
        params.put("next_update_time", nextPageUpdateTime == null ? "" : nextPageUpdateTime);
        params.put("limit", Integer.toString(limit));
        return params;
    }

    /**
     * Accepts or declines a chatroom join request. The broadcast carries the room id, so the
     * screen can tell the room's members through the chat.
     */
    public void updateChatroomRequest(int senderId, int recipientId, final int roomId, int status) {
        HashMap<String, String> params = createUserParams();
        // The request id is looked up by sender and room; recipientId plays no part in the lookup.
        params.put("request_id", Integer.toString(findChatroomRequestId(senderId, roomId)));
        params.put("sender_id", Integer.toString(senderId));
        params.put("recipient_id", Integer.toString(recipientId));
        params.put("chatroom_id", Integer.toString(roomId));
        params.put("status", Integer.toString(status));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_UPDATE_CHATROOM_REQUEST", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JSONParser.parseJSONString(response);
                        com.dallario.show.muse.notification.UserChatroomRequestResult result =
                                new com.dallario.show.muse.notification.UserChatroomRequestResult(json);
                        // Success needs parsed JSON and no error.
                        boolean success = json != null && result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // The request is stored when present, the room only with a nonzero id,
                            // and the members list is passed on either way.
                            if (result.getRequest() != null) {
                                dataManager.updateUserChatroomRequest(result.getRequest());
                            }
                            if (result.getChatroom() != null && result.getChatroom().getRoomId() != 0) {
                                dataManager.updateUserChatroom(result.getChatroom());
                            }
                            dataManager.updateUserChatroomMembers(result.getMembers());
                        }
                        Bundle data = new Bundle();
                        // The room id is echoed on both paths.
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, roomId);
                        data.putParcelable(BroadcastMessage.KEY_ERROR, result.getError());
                        broadcastMessage(BroadcastMessage.CHATROOM_REQUEST_STATUS_DID_UPDATE, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### updateChatroomRequest: " + error);
                        Bundle data = new Bundle();
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, roomId);
                        // A network failure carries the room id but no error.
                        broadcastMessage(BroadcastMessage.CHATROOM_REQUEST_STATUS_DID_UPDATE, false, data);
                    }
                });
    }

    /**
     * The id of the user's waiting join request from the sender for the room, or 0.
     */
    private int findChatroomRequestId(int senderId, int roomId) {
        for (com.dallario.show.muse.chat.UserChatroomRequest request
                : DataManager.getInstance(mContext).getPendingChatroomRequestByUserId(getCurrentUserId())) {
            // The first pending request from that sender for that room wins; 0 when none matches.
            if (request.getSenderId() == senderId && request.getRoomId() == roomId) {
                return request.getRequestId();
            }
        }
        return 0;
    }

    public void getChatroomRequestFromServer(boolean isFirst, int currPageRequestId, String currPageUpdateTime,
                                             int nextPageRequestId, String nextPageUpdateTime, int limit) {
        HashMap<String, String> params = createRequestPageParams(isFirst, currPageRequestId, currPageUpdateTime,
                nextPageRequestId, nextPageUpdateTime, limit);

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_CHATROOM_REQUESTS", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ChatroomRequestUpdateResult result = JSONParser.parseChatroomRequestUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            dataManager.updateUserChatroomRequests(result.getPendingRequests());
                            dataManager.updateUserChatroomRequests(result.getHistoryRequests());
                        }
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
                        broadcastMessage(BroadcastMessage.CHATROOM_REQUEST_DID_UPDATE, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getChatroomRequestFromServer: " + error);
                        broadcastMessage(BroadcastMessage.CHATROOM_REQUEST_DID_UPDATE, false, null);
                    }
                });
    }

    //========================
    // Content updates
    //========================

    /**
     * Fetches the categories, courses, lessons, their order, time-limited prices, questions and
     * assignments changed since the last update.
     */
    public void getUpdatedLessonsFromServer() {
        HashMap<String, String> params = createUserParams();
        // The stamp is sent so the server returns only what changed; multi_lang is "1" here and in
        // the celebrity fetch.
        params.put("time_stamp", getTimeStamp(STAMP_LESSON));
        params.put("multi_lang", "1");

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_LESSON_DATA", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LessonUpdateResult result = JSONParser.parseLessonUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // Each list from the answer is stored in turn; the stamp is saved
                            // after all of them.
                            dataManager.updateCategories(result.getCategories());
                            dataManager.updateCourses(result.getCourses());
                            dataManager.updateCourseSequences(result.getCourseSequences());
                            dataManager.updateLessons(result.getLessons());
                            dataManager.updateLessonSequences(result.getLessonSequences());
                            // A null price list leaves the stored prices as they are.
                            if (result.getTimeLimitedPrice() != null) {
                                // the answer always holds the whole list of current prices
                                dataManager.clearTimeLimitedPrice();
                                dataManager.updateTimeLimitedPrice(result.getTimeLimitedPrice());
                            }
                            dataManager.updateLessonQuestions(result.getQuestions());
                            dataManager.updateAssignments(result.getAssignments());
                            saveTimeStamp(STAMP_LESSON, result.getTimeStamp());
                        }
                        // Broadcast after everything is stored.
                        broadcastError(BroadcastMessage.LESSON_DID_UPDATE, success, result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getUpdatedLessonsFromServer: " + error);
                        broadcastError(BroadcastMessage.LESSON_DID_UPDATE, false, createNetworkError(error));
                    }
                });
    }

    public void getUpdatedCelebritiesFromServer() {
        HashMap<String, String> params = createUserParams();
        params.put("time_stamp", getTimeStamp(STAMP_CELEBRITY));
        params.put("multi_lang", "1");

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_CELEBRITY_DATA", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CelebrityUpdateResult result = JSONParser.parseCelebrityUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // The celebrities and their order are stored before the stamp.
                            dataManager.updateCelebrities(result.getCelebrities());
                            dataManager.updateCelebritySequences(result.getCelebritySequences());
                            saveTimeStamp(STAMP_CELEBRITY, result.getTimeStamp());
                        }
                        broadcastError(BroadcastMessage.CELEBRITY_DID_UPDATE, success, result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getUpdatedCelebritiesFromServer: " + error);
                        broadcastError(BroadcastMessage.CELEBRITY_DID_UPDATE, false, createNetworkError(error));
                    }
                });
    }

    public void getUpdatedAdvertisementsFromServer() {
        HashMap<String, String> params = createUserParams();
        params.put("time_stamp", getTimeStamp(STAMP_ADVERTISEMENT));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_ADVERTISEMENT_DATA", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AdvertisementUpdateResult result = JSONParser.parseAdvertisementUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            // Advertisements are not fetched by onAppUpdateFinished; this method
                            // has to be called on its own.
                            DataManager.getInstance(mContext).updateAdvertisements(result.getAdvertisements());
                            // The advertisement answer names its stamp getTimestamp; it is saved
                            // under its own key.
                            saveTimeStamp(STAMP_ADVERTISEMENT, result.getTimestamp());
                        }
                        broadcastError(BroadcastMessage.ADVERTISEMENT_DID_UPDATE, success, result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getUpdatedAdvertisementsFromServer: " + error);
                        broadcastError(BroadcastMessage.ADVERTISEMENT_DID_UPDATE, false, createNetworkError(error));
                    }
                });
    }

    public List<Advertisement> loadAllAdvertisements() {
        return DataManager.getInstance(mContext).getAllAvailableAdvertisement();
    }

    public String getAdvertisementImageCachePath(int advertisementId) {
        // The image's cached copy under images/advertisement.
        return getImageCachePath(String.format(Locale.US, CACHE_ADVERTISEMENT_FORMAT, advertisementId));
    }

    public String getAdvertisementImageRequestPath(int advertisementId) {
        // The stored URL holds one integer slot for the advertisement id.
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_ADVERTISEMENT_IMG", null), advertisementId);
    }

    public List<com.dallario.show.muse.lesson.CategorySummary> loadAllCategories() {
        return DataManager.getInstance(mContext).getAllCategoriesWithSummary();
    }

    public CourseCategory getCourseCategoryById(int categoryId) {
        return DataManager.getInstance(mContext).getCategoryById(categoryId);
    }

    public Map<Integer, String> getLessonCategoryMap() {
        return DataManager.getInstance(mContext).getLessonCategoryMap();
    }

    public Course getCourseById(int courseId) {
        return DataManager.getInstance(mContext).getCourseByCourseId(courseId);
    }

    public Lesson getLessonById(int lessonId) {
        return DataManager.getInstance(mContext).getLessonById(lessonId);
    }

    //========================
    // Celebrities
    //========================

    public List<CelebrityCellData> loadAllCelebrityCellData(int userId) {
        // The user id is passed on, so the cell data can reflect that user.
        return DataManager.getInstance(mContext).getAllAvailableCelebrityCellData(userId);
    }

    public String getCelebrityProfileImageRequestPath(int celebrityId) {
        // The stored URL holds one integer slot for the celebrity id.
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_CELEBRITY_PROFILE_IMG", null), celebrityId);
    }

    public String getCelebrityProfileImageCachePath(int celebrityId) {
        return getImageCachePath(String.format(Locale.US, CACHE_CELEBRITY_PROFILE_FORMAT, celebrityId));
    }

    public String getCelebrityCoverImageRequestPath(int celebrityId) {
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_CELEBRITY_COVER_IMG", null), celebrityId);
    }

    public String getCelebrityCoverImageCachePath(int celebrityId) {
        return getImageCachePath(String.format(Locale.US, CACHE_CELEBRITY_COVER_FORMAT, celebrityId));
    }

    /**
     * Keeps the search locally and sends it up; the record is marked uploaded once the server has
     * it.
     */
    public void recordCelebritySearch(String keyword) {
        // The record is created locally first; when that fails, nothing is sent.
        final CelebritySearch search = DataManager.getInstance(mContext).createCelebritySearchRecord(keyword, getCurrentUserId());
        if (search == null) {
            return;
        }
        HashMap<String, String> params = createUserParams();
        params.put("search_keyword", keyword);
        // The local creation time is sent as well, so the server gets when the search happened.
        params.put("creation_time", search.getCreationTime());

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_SEARCH_CELEBRITY", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseCelebritySearchResult(response);
                        // The record is marked only when the server confirms the upload; otherwise
                        // it stays marked not uploaded.
                        if (result.isUploaded()) {
                            search.setUploaded(true);
                            DataManager.getInstance(mContext).updateCelebritySearch(search);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure leaves the local record not uploaded.
                        Log.e(DEBUG_TAG, "### recordCelebritySearch: " + error);
                    }
                });
    }

    //========================
    // Lesson lists and filters
    //========================

    public List<LessonCellData> loadAllLessonCellData() {
        // Celebrity id 0 is passed here for the whole list, while the next method passes one
        // celebrity.
        return DataManager.getInstance(mContext).getAllAvailableLessonCellDataForUser(0, getCurrentUserId());
    }

    public List<LessonCellData> loadLessonCellDataByCelebrityId(int celebrityId) {
        return DataManager.getInstance(mContext).getAllAvailableLessonCellDataForUser(celebrityId, getCurrentUserId());
    }

    public List<LessonCellData> loadMyLessonCellData() {
        return DataManager.getInstance(mContext).getUserPurchasedLessonCellData(getCurrentUserId());
    }

    public List<LessonCellData> loadNormalLessonCellData() {
        return DataManager.getInstance(mContext).getNormalLessonCellData(getCurrentUserId());
    }

    public List<LessonCellData> loadPackageLessonCellData(com.dallario.show.muse.lesson.Package lessonPackage) {
        return DataManager.getInstance(mContext).getPackageLessonCellData(lessonPackage, getCurrentUserId());
    }

    public LessonCellData getLessonCellDataByLesson(Lesson lesson) {
        return DataManager.getInstance(mContext).getLessonCellDataByLessonIdForUser(lesson.getLessonId(), getCurrentUserId());
    }

    public int loadRelatedNumberOfVideos(int courseId) {
        return DataManager.getInstance(mContext).getAvailableLessonsCountByCourseId(courseId);
    }

    public List<LessonCellData> getFilteredLessonsByCategory(String categoryName, List<LessonCellData> lessons) {
        // The name is turned into an id once, and the lessons are compared by that id.
        int categoryId = DataManager.getInstance(mContext).getCategoryIdByName(categoryName);
        List<LessonCellData> filtered = new ArrayList<LessonCellData>();
        for (LessonCellData cellData : lessons) {
            if (cellData.getCategoryId() == categoryId) {
                filtered.add(cellData);
            }
        }
        return filtered;
    }

    public List<LessonCellData> getFilteredLessonsByCourseTitle(String courseTitle, List<LessonCellData> lessons) {
        // The title is turned into a course id, and the lessons are compared by their course id.
        int courseId = DataManager.getInstance(mContext).getCourseIdByTitle(courseTitle);
        List<LessonCellData> filtered = new ArrayList<LessonCellData>();
        for (LessonCellData cellData : lessons) {
            if (cellData.getLesson().getCourseId() == courseId) {
                filtered.add(cellData);
            }
        }
        return filtered;
    }

    public List<LessonCellData> getFilteredLessonsByLessonTitle(String lessonTitle, List<LessonCellData> lessons) {
        // Matching ignores case in the device's locale.
        String searchTitle = lessonTitle.toLowerCase(Locale.getDefault());
        List<LessonCellData> filtered = new ArrayList<LessonCellData>();
        for (LessonCellData cellData : lessons) {
            // Compared against the title in the current language, not the raw stored text.
            String title = getLocalizedString(cellData.getLesson().getTitle()).toLowerCase(Locale.getDefault());
            // An empty search string matches every lesson, since every string contains "".
            if (title.contains(searchTitle)) {
                filtered.add(cellData);
            }
        }
        return filtered;
    }

    /**
     * Lessons matching any of the space-separated keywords in their title, tutor, keywords or
     * introduction, ranked by the number of matches; ties keep the list's order.
     */
    public List<LessonCellData> getFilteredLessonsByKeywords(String keywords, List<LessonCellData> lessons) {
        // Example: "  Piano Jazz " gives the words "piano" and "jazz". An empty input gives one
        // empty word, which scores nothing, so no lesson is returned.
        String[] words = keywords.toLowerCase(Locale.getDefault()).trim().split("\\s+");
        final Map<LessonCellData, Integer> scores = new HashMap<LessonCellData, Integer>();
        List<LessonCellData> filtered = new ArrayList<LessonCellData>();

        for (LessonCellData cellData : lessons) {
            Lesson lesson = cellData.getLesson();
            // The fields are joined with spaces, so a word cannot match across the end of one
            // field and the start of the next.
            String text = (getLocalizedString(lesson.getTitle()) + " "
                    + getLocalizedString(cellData.getCelebrityName()) + " "
                    + getLocalizedString(lesson.getKeyword()) + " "
                    + getLocalizedString(lesson.getIntroduction())).toLowerCase(Locale.getDefault());
            int score = 0;
            for (String word : words) {
                // A word counts once per lesson, however many times it occurs.
                if (word.length() > 0 && text.contains(word)) {
                    score++;
                }
            }
            // Lessons with no matching word are left out.
            if (score > 0) {
                scores.put(cellData, score);
                filtered.add(cellData);
            }
        }

        Collections.sort(filtered, new Comparator<LessonCellData>() {
            @Override
            public int compare(LessonCellData lhs, LessonCellData rhs) {
                // Example: "Jazz Piano" matches both words and scores 2, while a lesson whose
                // introduction names only piano scores 1, so it comes second.
                return scores.get(rhs) - scores.get(lhs);
            }
        });
        return filtered;
    }

    public void recordLessonSearch(String keyword) {
        // The local record is created first; when that fails, nothing is sent.
        final LessonSearch search = DataManager.getInstance(mContext).createLessonSearchRecord(keyword, getCurrentUserId());
        if (search == null) {
            return;
        }
        HashMap<String, String> params = createUserParams();
        params.put("search_keyword", keyword);
        params.put("creation_time", search.getCreationTime());

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_SEARCH_LESSON", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseLessonSearchResult(response);
                        // The record is marked only when the server confirms the upload.
                        if (result.isUploaded()) {
                            search.setUploaded(true);
                            DataManager.getInstance(mContext).updateLessonSearch(search);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### recordLessonSearch: " + error);
                    }
                });
    }

    /**
     * A lesson package with its lessons, sent with PACKAGE_DATA_RECEIVED.
     */
    public void getPackageByPackageId(int packageId) {
        HashMap<String, String> params = createUserParams();
        params.put("package_id", Integer.toString(packageId));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_PACKAGE", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any answer counts as success here, with the parsed package passed as it
                        // comes.
                        com.dallario.show.muse.lesson.Package lessonPackage = JSONParser.parsePackageResult(response);
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, lessonPackage);
                        broadcastMessage(BroadcastMessage.PACKAGE_DATA_RECEIVED, true, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getPackageByPackageId: " + error);
                        // A network failure sends no package.
                        broadcastMessage(BroadcastMessage.PACKAGE_DATA_RECEIVED, false, null);
                    }
                });
    }

    //========================
    // Lesson purchases and prices
    //========================

    public boolean isCoursePurchased(int courseId) {
        // Asked of the local database for the current user.
        return DataManager.getInstance(mContext).isCoursePurchased(courseId, getCurrentUserId());
    }

    /**
     * The course price less what the user already paid for its lessons, never below 0. For
     * example a course of 100 with two lessons bought for 30 each costs 40.
     */
    public int calculateCoursePrice(int courseId) {
        Course course = DataManager.getInstance(mContext).getCourseByCourseId(courseId);
        if (course == null) {
            return 0;
        }
        int paid = DataManager.getInstance(mContext).getLessonTransactionTotalCost(courseId, getCurrentUserId());
        return Math.max(0, course.getPrice() - paid);
    }

    /**
     * Buys one lesson with the user's coins; a limited-free lesson costs nothing.
     */
    public void purchaseLesson(int lessonId, int limitedFree) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));
        // limitedFree is sent as given.
        params.put("limited_free", Integer.toString(limitedFree));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_PURCHASE_LESSON", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LessonPurchaseResult result = JSONParser.parseLessonPurchaseResult(response);
                        // Awards are announced even when the purchase failed.
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            dataManager.updateLessonTransaction(result.getTransaction());
                            dataManager.updateLessonProgress(result.getProgress());
                            // The coin count from the answer replaces the local one.
                            updateCurrentUserCoins(result.getCoins());
                        }
                        broadcastError(BroadcastMessage.PURCHASE_LESSON_DID_COMPLETE, success, result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### purchaseLesson: " + error);
                        broadcastError(BroadcastMessage.PURCHASE_LESSON_DID_COMPLETE, false, createNetworkError(error));
                    }
                });
    }

    /**
     * Buys the lessons of the course not bought yet, for calculateCoursePrice coins.
     */
    public void purchaseCourse(final int courseId) {
        HashMap<String, String> params = createUserParams();
        params.put("course_id", Integer.toString(courseId));
        // The course id goes back under KEY_DATA_OBJECT.
        sendBundlePurchase("API_CONSTANT_PATH_PURCHASE_COURSE", params, BroadcastMessage.PURCHASE_COURSE_DID_COMPLETE, courseId);
    }

    public void purchasePackage(final int packageId) {
        HashMap<String, String> params = createUserParams();
        params.put("package_id", Integer.toString(packageId));
        sendBundlePurchase("API_CONSTANT_PATH_PURCHASE_PACKAGE", params, BroadcastMessage.PURCHASE_PACKAGE_DID_COMPLETE, packageId);
    }

    /**
     * Course and package purchases answer with every new transaction and progress; the course or
     * package id goes back under "dataObject".
     */
    private void sendBundlePurchase(String apiName, HashMap<String, String> params, final String action, final int id) {
        sendRequest(Request.Method.POST, apiName, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JSONParser.parseJSONString(response);
                        // When the answer is not JSON, the next lines set the generic error, so it
                        // is not taken for success.
                        CoursePurchaseResult result = new CoursePurchaseResult(json);
                        if (json == null) {
                            result.setError(createNetworkError(null));
                        }
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                        boolean success = result.getError() == null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // All new transactions and progresses are stored before the coins
                            // change.
                            dataManager.updateLessonTransactions(result.getTransactions());
                            dataManager.updateLessonProgresses(result.getProgresses());
                            updateCurrentUserCoins(result.getCoins());
                        }
                        Bundle data = new Bundle();
                        // The course or package id is echoed on both paths.
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, id);
                        data.putParcelable(BroadcastMessage.KEY_ERROR, result.getError());
                        broadcastMessage(action, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### sendBundlePurchase: " + action + " " + error);
                        Bundle data = new Bundle();
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, id);
                        data.putParcelable(BroadcastMessage.KEY_ERROR, createNetworkError(error));
                        broadcastMessage(action, false, data);
                    }
                });
    }

    private void updateCurrentUserCoins(int coins) {
        if (mCurrentUser != null) {
            // The server's coin count replaces the local one rather than being added to it.
            mCurrentUser.setCoins(coins);
            saveCurrentUserInfo();
            // Saved and broadcast only for a signed-in user; otherwise nothing happens.
            broadcastMessage(BroadcastMessage.USER_DATA_DID_UPDATE, true, null);
        }
    }

    /**
     * Redeems a promotion code. The success message travels under the action's own name.
     */
    public void verifyPromotionCodeToServer(String code) {
        HashMap<String, String> params = createUserParams();
        params.put("promotion_code", code);

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_VERIFY_PROMOTION_CODE", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PromotionCodeResult result = JSONParser.parsePromotionCodeResult(response);
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                        // Success needs the message as well as no error.
                        boolean success = result.getError() == null && result.getmSuccess() != null;
                        if (success) {
                            DataManager dataManager = DataManager.getInstance(mContext);
                            // The transaction and the progress are stored only when they name a
                            // lesson.
                            if (result.getmTransaction() != null && result.getmTransaction().getLessonId() != 0) {
                                dataManager.updateLessonTransaction(result.getmTransaction());
                            }
                            if (result.getmProgress() != null && result.getmProgress().getLessonId() != 0) {
                                dataManager.updateLessonProgress(result.getmProgress());
                            }
                            // The coins are replaced even when the code gave no lesson.
                            updateCurrentUserCoins(result.getmCoins());
                        }
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_ERROR,
                                result.getError() != null || success ? result.getError() : createNetworkError(null));
                        // The message, null on failure, goes under the key
                        // PROMOTION_PROCESS_COMPLETE.
                        data.putString(BroadcastMessage.PROMOTION_PROCESS_COMPLETE, result.getmSuccess());
                        broadcastMessage(BroadcastMessage.PROMOTION_PROCESS_COMPLETE, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### verifyPromotionCodeToServer: " + error);
                        // A network failure sends the generic error and no message.
                        broadcastError(BroadcastMessage.PROMOTION_PROCESS_COMPLETE, false, createNetworkError(error));
                    }
                });
    }

    //========================
    // Lesson details
    //========================

    public void getLessonStudentFromServerWithLimit(int lessonId, int limit) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));
        params.put("limit", Integer.toString(limit));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_LESSON_STUDENT", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LessonStudentResult result = JSONParser.parseLessonStudentFetchResult(response);
                        // Copied into an ArrayList, as putParcelableArrayList needs one; a null
                        // list becomes empty.
                        ArrayList<User> students = new ArrayList<User>();
                        if (result.getStudents() != null) {
                            students.addAll(result.getStudents());
                        }
                        Bundle data = new Bundle();
                        data.putParcelableArrayList(BroadcastMessage.KEY_DATA_OBJECT, students);
                        broadcastMessage(BroadcastMessage.LESSON_STUDENT_DID_FETCH, result.getError() == null, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getLessonStudentFromServerWithLimit: " + error);
                        Bundle data = new Bundle();
                        // A network failure still sends an empty list.
                        data.putParcelableArrayList(BroadcastMessage.KEY_DATA_OBJECT, new ArrayList<User>());
                        broadcastMessage(BroadcastMessage.LESSON_STUDENT_DID_FETCH, false, data);
                    }
                });
    }

    public void getSuggestedLessonFromServerWithLimit(int lessonId, int limit) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));
        params.put("limit", Integer.toString(limit));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_SUGGESTED_LESSON", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LessonSuggestResult result = JSONParser.parseLessonSuggestFetchResult(response);
                        // Copied into an ArrayList for the bundle; a null list becomes empty.
                        ArrayList<Lesson> lessons = new ArrayList<Lesson>();
                        if (result.getLessons() != null) {
                            lessons.addAll(result.getLessons());
                        }
                        Bundle data = new Bundle();
                        data.putParcelableArrayList(BroadcastMessage.KEY_DATA_OBJECT, lessons);
                        broadcastMessage(BroadcastMessage.LESSON_SUGGEST_DID_FETCH, result.getError() == null, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getSuggestedLessonFromServerWithLimit: " + error);
                        Bundle data = new Bundle();
                        data.putParcelableArrayList(BroadcastMessage.KEY_DATA_OBJECT, new ArrayList<Lesson>());
                        broadcastMessage(BroadcastMessage.LESSON_SUGGEST_DID_FETCH, false, data);
                    }
                });
    }

    /**
     * The user's rating of a lesson, 1 to 5 stars.
     */
    public void uploadLessonRate(int lessonId, int rate) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));
        params.put("rate", Integer.toString(rate));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_RATE_LESSON", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success here is the answer's own flag.
                        CommonRequestResult result = JSONParser.parseLesosnRateResult(response);
                        broadcastError(BroadcastMessage.LESSON_RATE_DID_COMPLETE, result.isSuccess(), result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### uploadLessonRate: " + error);
                        broadcastError(BroadcastMessage.LESSON_RATE_DID_COMPLETE, false, createNetworkError(error));
                    }
                });
    }

    public void getUserRateForALessonFromServer(int lessonId) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_USER_RATE", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LessonSuggestResult result = JSONParser.parseLessonSuggestFetchResultForUserRate(response);
                        Bundle data = new Bundle();
                        // The rate is read from the suggested-lesson result type.
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, result.getUserRate());
                        broadcastMessage(BroadcastMessage.USER_RATE_DID_FETCH, result.getError() == null, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getUserRateForALessonFromServer: " + error);
                        // A network failure sends no rate.
                        broadcastMessage(BroadcastMessage.USER_RATE_DID_FETCH, false, null);
                    }
                });
    }

    /**
     * The link of the lesson's online shop page.
     */
    public void getEshopLink(int lessonId) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_GET_ESHOP_LINK", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String eshopLink = JSONParser.parseEshopLinkResult(response);
                        Bundle data = new Bundle();
                        data.putString(BroadcastMessage.KEY_DATA_OBJECT, eshopLink);
                        // Success means a non-empty link, whatever the answer holds besides.
                        broadcastMessage(BroadcastMessage.ESHOP_LINK_IS_CREATED, !BZUtils.isNullOrEmptyString(eshopLink), data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getEshopLink: " + error);
                        broadcastMessage(BroadcastMessage.ESHOP_LINK_IS_CREATED, false, null);
                    }
                });
    }

    /**
     * The lesson's view count with the bonus steps: "dataObject" the count, "dataObjectSecond" the
     * view counts that earn a bonus, "dataObjectThird" the bonus earned, "dataObjectForth" the
     * bonus amounts and "dataObjectFifth" whether the lesson is over a week old.
     */
    public void getEffectiveViewCountAndBoundaries(int lessonId) {
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_VIEW_COUNT", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.dallario.show.muse.viewcount.ViewCountResult result = JSONParser.parseViewCountFetchResult(response);
                        Bundle data = new Bundle();
                        data.putInt(BroadcastMessage.KEY_DATA_OBJECT, result.getViewCount());
                        data.putIntegerArrayList(BroadcastMessage.KEY_SECOND_DATA_OBJECT,
                                new ArrayList<Integer>(result.getBonusCount() != null ? result.getBonusCount() : new ArrayList<Integer>()));
                        data.putInt(BroadcastMessage.KEY_THIRD_DATA_OBJECT, result.getmBonus());
                        data.putIntegerArrayList(BroadcastMessage.KEY_FORTH_DATA_OBJECT,
                                new ArrayList<Integer>(result.getmBonusAmount() != null ? result.getmBonusAmount() : new ArrayList<Integer>()));
                        data.putBoolean(BroadcastMessage.KEY_FIFTH_DATA_OBJECT, result.isOverAWeek());
                        broadcastMessage(BroadcastMessage.EFFECTIVE_VIEW_DID_FETCH, result.getError() == null, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getEffectiveViewCountAndBoundaries: " + error);
                        Bundle data = new Bundle();
                        // A network failure sends empty lists and no view count.
                        data.putIntegerArrayList(BroadcastMessage.KEY_SECOND_DATA_OBJECT, new ArrayList<Integer>());
                        data.putIntegerArrayList(BroadcastMessage.KEY_FORTH_DATA_OBJECT, new ArrayList<Integer>());
                        broadcastMessage(BroadcastMessage.EFFECTIVE_VIEW_DID_FETCH, false, data);
                    }
                });
    }

    /**
     * Records a share; platform and post id are those of VideoShareLog.
     */
    public void addVideoShareLog(int lessonId, int sharePlatform, String postId) {
        // The local log is created first; when that fails, nothing is sent.
        final VideoShareLog log = DataManager.getInstance(mContext).createVideoShareLog(lessonId, getCurrentUserId(), sharePlatform, postId);
        if (log == null) {
            return;
        }
        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));
        params.put("share_platform", Integer.toString(sharePlatform));
        // A null post id goes as "".
        params.put("post_id", postId == null ? "" : postId);
        params.put("local_share_time", log.getCreationTime() == null ? "" : log.getCreationTime());

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_ADD_VIDEO_SHARE_LOG", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseVideoShareLogResult(response);
                        // Awards are announced whether or not the upload is confirmed.
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                        // The log is marked only when the server confirms the upload.
                        if (result.isUploaded()) {
                            log.setUploaded(true);
                            DataManager.getInstance(mContext).updateVideoShareLog(log);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### addVideoShareLog: " + error);
                    }
                });
    }

    //========================
    // Lesson videos and playback
    //========================

    public String getLessonVideoThumbRequestPath(int lessonId) {
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_LESSON_THUMB", null), lessonId);
    }

    public String getLessonVideoThumbCachePath(int lessonId) {
        return getImageCachePath(String.format(Locale.US, CACHE_LESSON_THUMB_FORMAT, lessonId));
    }

    public String getLessonVideoFilePath(Lesson lesson) {
        // The video sits in the app data folder, named by lesson id.
        return BZFile.makeFilePathInAppDataFolder(mContext, String.format(Locale.US, FILE_LESSON_VIDEO_FORMAT, lesson.getLessonId()));
    }

    public String getLessonVideoRequestPath(Lesson lesson) {
        // The lesson's video path becomes a whole URL unless it already is one.
        return getFileUrlString(lesson.getVideoFile());
    }

    /**
     * A downloaded video counts only once its download has finished.
     */
    public boolean isLessonVideoExists(Lesson lesson) {
        return new File(getLessonVideoFilePath(lesson)).exists() && !isDownloadingLessonVideo(lesson);
    }

    public boolean isDownloadingLessonVideo(Lesson lesson) {
        // A new task with the same source and target is built only to ask the queue whether such a
        // download exists.
        FileDownloadTask task = new FileDownloadTask(getLessonVideoRequestPath(lesson), getLessonVideoFilePath(lesson));
        return NetworkManager.getInstance(mContext).isDownloadTaskExists(task);
    }

    /**
     * Queues the video for download; false when the free space is smaller than the video. The
     * progress and the end are broadcast with the lesson id under "ProgressObject".
     */
    public boolean downloadLessonVideo(Lesson lesson) {
        String targetPath = getLessonVideoFilePath(lesson);
        // The folder is made first, so its usable space can be read.
        File targetFolder = new File(targetPath).getParentFile();
        targetFolder.mkdirs();
        // Example: a 200 MB video with 150 MB free returns false, with nothing queued and no log.
        // A size of 0 always passes.
        if (targetFolder.getUsableSpace() < lesson.getVideoFileSize()) {
            return false;
        }

        // The log is created before queueing; finishVideoDownloadLog closes it on success, and
        // alertIfVideoDownloadUnfinished deals with any never closed.
        DataManager.getInstance(mContext).createVideoDownloadLogForLesson(lesson.getLessonId(), getCurrentUserId());

        FileDownloadTask task = new FileDownloadTask(getLessonVideoRequestPath(lesson), targetPath);
        task.setProgressNotification(BroadcastMessage.LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE);
        task.setCompleteNotification(BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD);
        // The lesson id goes as an Integer, which onDownloadTaskFinished casts back.
        task.setProgressObject(Integer.valueOf(lesson.getLessonId()));
        if (lesson.getVideoFileSize() > 0) {
            // An expected size is set only when the lesson gives one.
            task.setExpectedFileSize(lesson.getVideoFileSize());
        }
        NetworkManager.getInstance(mContext).addFileDownloadTask(task);
        return true;
    }

    /**
     * Closes the lesson's download log and sends it up.
     */
    private void finishVideoDownloadLog(int lessonId) {
        // The latest log of this lesson and user is the one closed.
        final VideoDownloadLog log = DataManager.getInstance(mContext).getLatestVideoDownloadLog(lessonId, getCurrentUserId());
        if (log == null) {
            return;
        }
        // The end time is the current local time, in the same format as the start time.
        log.setLocalEndTime(BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));
        DataManager.getInstance(mContext).updateVideoDownloadLog(log);

        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));
        params.put("local_start_time", log.getLocalStartTime() == null ? "" : log.getLocalStartTime());
        params.put("local_end_time", log.getLocalEndTime());

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_ADD_VIDEO_DOWNLOAD_LOG", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseVideoDownloadLogResult(response);
                        // The log is marked only when the server confirms the upload.
                        if (result.isUploaded()) {
                            log.setUploaded(true);
                            DataManager.getInstance(mContext).updateVideoDownloadLog(log);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### finishVideoDownloadLog: " + error);
                    }
                });
    }

    /**
     * The stored progress, or a new one at 0 when the lesson was never played.
     */
    public LessonProgress loadLessonProgressForLesson(int lessonId) {
        LessonProgress progress = DataManager.getInstance(mContext).getLessonProgressByUserIdAndLessonId(getCurrentUserId(), lessonId);
        // A new progress is not stored here; it is stored at the first updateLessonProgress.
        if (progress == null) {
            progress = new LessonProgress();
            progress.setLessonId(lessonId);
            progress.setUserId(getCurrentUserId());
            progress.setProgress(0);
            progress.setLastPlayProgress(0);
            progress.setCreationTime(BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));
            // Update time and creation time start out equal.
            progress.setUpdateTime(progress.getCreationTime());
        }
        return progress;
    }

    /**
     * Stores the progress, tells the lists and sends it up; finishing a lesson may award badges.
     */
    public void updateLessonProgress(final LessonProgress progress) {
        // The update time is set to now before storing.
        progress.setUpdateTime(BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));
        // Stored locally first, so the lists see the new progress even when the server call fails.
        DataManager.getInstance(mContext).updateLessonProgress(progress);

        Bundle data = new Bundle();
        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, progress);
        // Broadcast before the server call, so the screens update at once.
        broadcastMessage(BroadcastMessage.LESSON_PROGRESS_DID_UPDATE, true, data);

        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(progress.getLessonId()));
        params.put("progress", Integer.toString(progress.getProgress()));
        params.put("last_play_progress", Integer.toString(progress.getLastPlayProgress()));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_UPDATE_LESSON_PROGRESS", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LessonProgressUpdateResult result = JSONParser.parseLessonProgressUpdateResult(response);
                        // Only the awards are read from the answer.
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged, and the local progress stays ahead of
                        // the server's.
                        Log.e(DEBUG_TAG, "### updateLessonProgress: " + error);
                    }
                });
    }

    public LessonBookmark addBookmarkAtTimeForLesson(float time, int lessonId) {
        // The bookmark is kept only in the local database.
        return DataManager.getInstance(mContext).createLessonBookmarkRecord(time, getCurrentUserId(), lessonId);
    }

    public List<LessonBookmark> loadLessonBookmarkForLesson(int lessonId) {
        return DataManager.getInstance(mContext).getLessonBookmarsByUserIdAndLessonId(getCurrentUserId(), lessonId);
    }

    public void deleteBookmarkWithId(int bookmarkId) {
        // Deleted only in the local database.
        DataManager.getInstance(mContext).clearLessonBookmarkRecordWithId(bookmarkId);
    }

    /**
     * Starts the play log of a session; updateVideoPlayLog closes it.
     */
    public VideoPlayLog addVideoPlayLog(int lessonId) {
        // The log may be null; the request still goes, with an empty start time.
        VideoPlayLog log = DataManager.getInstance(mContext).createVideoPlayLog(lessonId, getCurrentUserId());

        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(lessonId));
        params.put("local_start_time", log == null || log.getLocalStartTime() == null ? "" : log.getLocalStartTime());
        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_ADD_VIDEO_PLAY_LOG", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseVideoPlayLogResult(response);
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### addVideoPlayLog: " + error);
                    }
                });
        // Returned as created, possibly null, for the later updateVideoPlayLog call.
        return log;
    }

    public void updateVideoPlayLog(final VideoPlayLog log) {
        // Stored locally before the server call.
        DataManager.getInstance(mContext).updateVideoPlayLog(log);

        HashMap<String, String> params = createUserParams();
        params.put("lesson_id", Integer.toString(log.getLessonId()));
        params.put("local_start_time", log.getLocalStartTime() == null ? "" : log.getLocalStartTime());
        params.put("local_end_time", log.getLocalEndTime() == null ? "" : log.getLocalEndTime());
        // The play duration is sent as an int.
        params.put("play_duration", Integer.toString(log.getmPlayDuration()));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_UPDATE_VIDEO_PLAY_LOG", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseVideoPlayLogResult(response);
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                        // The log is marked only when the server confirms the upload.
                        if (result.isUploaded()) {
                            log.setUploaded(true);
                            DataManager.getInstance(mContext).updateVideoPlayLog(log);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### updateVideoPlayLog: " + error);
                    }
                });
    }

    public List<LessonQuestion> loadQuestionDataForLesson(int lessonId) {
        return DataManager.getInstance(mContext).getAvailableLessonQuestionsByLessonId(lessonId);
    }

    public String getLessonQuestionFilePath(LessonQuestion question) {
        return BZFile.makeFilePathInAppDataFolder(mContext,
                String.format(Locale.US, FILE_LESSON_QUESTION_FORMAT, question.getLessonId(), question.getQuestionId()));
    }

    public boolean isLessonQuestionFileExists(LessonQuestion question) {
        // Counts only a file whose download is no longer queued, so a partial file is not read.
        FileDownloadTask task = new FileDownloadTask(getFileUrlString(question.getQuestionFile()), getLessonQuestionFilePath(question));
        return new File(getLessonQuestionFilePath(question)).exists() && !NetworkManager.getInstance(mContext).isDownloadTaskExists(task);
    }

    public void downloadLessonQuestionFile(LessonQuestion question) {
        FileDownloadTask task = new FileDownloadTask(getFileUrlString(question.getQuestionFile()), getLessonQuestionFilePath(question));
        task.setCompleteNotification(BroadcastMessage.LESSON_QUESTION_DID_DOWNLOAD);
        // The question id goes out as an Integer with LESSON_QUESTION_DID_DOWNLOAD.
        task.setProgressObject(Integer.valueOf(question.getQuestionId()));
        NetworkManager.getInstance(mContext).addFileDownloadTask(task);
    }

    /**
     * The question page, with its language placeholder set to the app's language.
     */
    public String loadLessonQuestionHtmlString(LessonQuestion question) {
        // A missing file gives "", so the replacement below works on an empty page.
        String html = readTextFile(getLessonQuestionFilePath(question));
        // Every copy of the placeholder is replaced.
        return html.replace(Lesson.QUESTION_LANG_REPLACEMENT, LanguageManager.getInstance(mContext).getLocalizedLanguage());
    }

    private String readTextFile(String path) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            // The file is read as UTF-8.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is followed by '\n', so \r\n endings become \n and the text always
                // ends with a line break.
                text.append(line).append('\n');
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "### readTextFile: " + path + " " + e);
        } finally {
            closeQuietly(reader);
        }
        return text.toString();
    }

    /**
     * Keeps the answer locally and sends it up; answers may award badges.
     */
    public void recordAnswerSubmission(String selectedAnswer, boolean correct, boolean skip, int questionId) {
        // The answer is sent even when the local record could not be created.
        final AnswerSubmission submission = DataManager.getInstance(mContext).createAnswerSubmissionRecord(
                selectedAnswer, correct, skip, getCurrentUserId(), questionId);

        HashMap<String, String> params = createUserParams();
        params.put("question_id", Integer.toString(questionId));
        params.put("selected_ans", selectedAnswer == null ? "" : selectedAnswer);
        // The booleans are sent as "1" or "0".
        params.put("correct", correct ? "1" : "0");
        params.put("skip", skip ? "1" : "0");

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_SUBMIT_ANSWER", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonRequestResult result = JSONParser.parseAnswerSubmissionResult(response);
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                        // The record is marked only when it exists and the server confirms the
                        // upload.
                        if (result.isUploaded() && submission != null) {
                            submission.setUploaded(true);
                            DataManager.getInstance(mContext).updateAnswerSubmission(submission);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### recordAnswerSubmission: " + error);
                    }
                });
    }

    /**
     * Subtitles come in the app's language: Chinese for "cn" and "zh", English otherwise.
     */
    private String getSubRipLanguage() {
        String language = LanguageManager.getInstance(mContext).getLocalizedLanguage();
        // Only the language code "en" picks the English subtitles; every other language, including
        // any besides Chinese, picks the Chinese ones.
        return "en".equals(language) ? Lesson.SUBRIP_LANG_EN : Lesson.SUBRIP_LANG_ZH;
    }

    private String getLessonSubRipFilePath(Lesson lesson) {
        return BZFile.makeFilePathInAppDataFolder(mContext,
                String.format(Locale.US, FILE_LESSON_SUBRIP_FORMAT, lesson.getLessonId(), getSubRipLanguage()));
    }

    private String getLessonSubRipRequestPath(Lesson lesson) {
        // The stored URL has two slots, the lesson id and then the language.
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_LESSON_SUBRIP", null), lesson.getLessonId(), getSubRipLanguage());
    }

    public boolean isLessonSubRipFileExists(Lesson lesson) {
        FileDownloadTask task = new FileDownloadTask(getLessonSubRipRequestPath(lesson), getLessonSubRipFilePath(lesson));
        // Counts only a file whose download is no longer queued.
        return new File(getLessonSubRipFilePath(lesson)).exists() && !NetworkManager.getInstance(mContext).isDownloadTaskExists(task);
    }

    public void downloadLessonSubRipFile(Lesson lesson) {
        FileDownloadTask task = new FileDownloadTask(getLessonSubRipRequestPath(lesson), getLessonSubRipFilePath(lesson));
        task.setCompleteNotification(BroadcastMessage.LESSON_SUBRIP_DID_DOWNLOAD);
        // The lesson id goes out as an Integer with LESSON_SUBRIP_DID_DOWNLOAD.
        task.setProgressObject(Integer.valueOf(lesson.getLessonId()));
        NetworkManager.getInstance(mContext).addFileDownloadTask(task);
    }

    public List<SubRipItem> loadLessonSubRipItems(Lesson lesson) {
        // A missing file gives "", which is passed to the parser as it is.
        return SubRipParser.parseSubRipContent(readTextFile(getLessonSubRipFilePath(lesson)));
    }

    //========================
    // Shop: coins
    //========================

    /**
     * Fetches the coin products changed on the server, then settles any Play purchase still owned
     * from an earlier session, and reports SHOP_COIN_PRODUCT_DID_UPDATE. Without fromServer only
     * the Play inventory is checked.
     */
    public void updateIapProducts(boolean fromServer) {
        if (!fromServer) {
            // Without a server fetch, only the owned Play purchases are checked, and no product
            // broadcast is sent.
            checkOwnedIapPurchases();
            return;
        }

        HashMap<String, String> params = createUserParams();
        // Coin products have their own stamp.
        params.put("time_stamp", getTimeStamp(STAMP_COIN_PRODUCT));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_COIN_PRODUCTS", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ShopProductUpdateResult result = JSONParser.parseCoinProductUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            // The result holds a list of the general product type, cast here to
                            // coin products.
                            DataManager.getInstance(mContext).updateCoinProducts((List<CoinProduct>) result.getProducts());
                            saveTimeStamp(STAMP_COIN_PRODUCT, result.getTimeStamp());
                        }
                        broadcastError(BroadcastMessage.SHOP_COIN_PRODUCT_DID_UPDATE, success, result.getError());
                        // Owned purchases are checked only after a server answer, success or not;
                        // a network failure skips the check.
                        checkOwnedIapPurchases();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### updateIapProducts: " + error);
                        broadcastError(BroadcastMessage.SHOP_COIN_PRODUCT_DID_UPDATE, false, createNetworkError(error));
                    }
                });
    }

    private IabHelper getIabHelper() {
        // Created once; setup runs asynchronously, and a failed setup is only logged.
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(mContext, GOOGLE_PLAY_PUBLIC_KEY);
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        Log.e(DEBUG_TAG, "### IAB setup: " + result);
                    }
                }
            });
        }
        return mIabHelper;
    }

    /**
     * A paid purchase the server never confirmed is sent for verification again.
     */
    private void checkOwnedIapPurchases() {
        // Devices set to China use the other payment methods, so Play billing is not used.
        if (isLocaleChina()) {
            return;
        }
        try {
            // Another billing call still running makes this throw, and the check is skipped.
            getIabHelper().queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // A failed query or missing inventory ends the check quietly.
                    if (result.isFailure() || inventory == null) {
                        return;
                    }
                    // Only the coin products stored locally are checked; an owned purchase not in
                    // that list is left alone.
                    for (CoinProduct product : loadAllCoinProducts()) {
                        Purchase purchase = inventory.getPurchase(product.getProductKey());
                        if (purchase != null) {
                            verifyIapTransaction(purchase);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(DEBUG_TAG, "### checkOwnedIapPurchases: " + e);
        }
    }

    public List<CoinProduct> loadAllCoinProducts() {
        return DataManager.getInstance(mContext).getAllAvailableCoinProducts();
    }

    /**
     * Records the coin purchase about to start; its id becomes the payload of the Play payment.
     * SHOP_COIN_TRANSACTION_DID_READY then lets the shop start the payment.
     */
    public void recordIapTransaction(String productKey) {
        IapTransaction transaction = new IapTransaction();
        // The id is the current time in seconds, so two starts within one second get the same id.
        transaction.setTransactionId((int) (System.currentTimeMillis() / 1000));
        transaction.setUserId(getCurrentUserId());
        transaction.setProductKey(productKey);
        transaction.setState(IapTransaction.IapTransactionState.STARTED);
        transaction.setCreationTime(BZDevice.getCurrentTimeStringWithFormat(AppSetting.DATETIME_FORMAT));
        // The transaction is stored as STARTED before any payment.
        DataManager.getInstance(mContext).updateIapTransaction(transaction);

        // Kept for the payment that purchaseItemWithQuantity starts next.
        mPendingIapTransactionId = transaction.getTransactionId();
        // The broadcast tells the shop the transaction is stored, with no data.
        broadcastMessage(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_READY, true, null);
    }

    /**
     * Starts the Play payment of the coin product. Coin products are bought one at a time, so the
     * quantity only repeats the same purchase once the previous one is settled.
     */
    public void purchaseItemWithQuantity(Activity activity, String productKey, int quantity) {
        try {
            // The pending transaction id becomes the Play developer payload.
            getIabHelper().launchPurchaseFlow(activity, productKey, ActivityCode.GOOGLE_PLAY_IAB,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            // A failed or empty purchase is reported with the billing response
                            // code and message.
                            if (result.isFailure() || purchase == null) {
                                ApiError error = new ApiError();
                                error.setCode(result.getResponse());
                                error.setMessage(result.getMessage());
                                broadcastError(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, false, error);
                            } else {
                                // A successful purchase goes to the server before it is consumed.
                                verifyIapTransaction(purchase);
                            }
                        }
                    }, Integer.toString(mPendingIapTransactionId));
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(DEBUG_TAG, "### purchaseItemWithQuantity: " + e);
            ApiError error = new ApiError();
            error.setMessage(e.getMessage());
            // When another billing call is running, the failure is broadcast with the exception's
            // message.
            broadcastError(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, false, error);
        }
    }

    public boolean handleIabPurchaseActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns false before the helper exists.
        return mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The server checks the Play receipt and credits the coins; only then is the purchase
     * consumed, so it can be bought again.
     */
    private void verifyIapTransaction(final Purchase purchase) {
        // Broadcast before the request, so the shop can show it is waiting.
        broadcastMessage(BroadcastMessage.SHOP_VERIFYING_TRANSACTION, true, null);

        HashMap<String, String> params = createUserParams();
        // The payload, the id from recordIapTransaction, goes back as transaction_id.
        params.put("transaction_id", purchase.getDeveloperPayload() == null ? "" : purchase.getDeveloperPayload());
        params.put("product_key", purchase.getSku());
        params.put("order_id", purchase.getOrderId() == null ? "" : purchase.getOrderId());
        // The purchase's JSON and signature go up unchanged for the server to check.
        params.put("receipt", purchase.getOriginalJson() == null ? "" : purchase.getOriginalJson());
        params.put("signature", purchase.getSignature() == null ? "" : purchase.getSignature());

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_VERIFY_IAP", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CoinPurchaseResult result = JSONParser.parseCoinPurchaseResult(response);
                        // The purchase is consumed only when the server accepted it; a failed
                        // consume is only logged.
                        if (result.getError() == null) {
                            try {
                                getIabHelper().consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase consumed, IabResult consumeResult) {
                                        Log.v(DEBUG_TAG, "onConsumeFinished: " + consumeResult);
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                Log.e(DEBUG_TAG, "### consumeAsync: " + e);
                            }
                        }
                        // Called on server errors too, so the completion broadcast follows either
                        // way.
                        onCoinTransactionVerified(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### verifyIapTransaction: " + error);
                        // A network failure leaves the purchase unconsumed, so the next
                        // checkOwnedIapPurchases sends it again.
                        broadcastError(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, false, createNetworkError(error));
                    }
                });
    }

    /**
     * WeChat Pay's signed result, sent to the server to credit the coins.
     */
    public void verifyIapTransactionByWeChat(String sign, String outTradeNo, String transactionJson) {
        // Broadcast before the request, as for Play purchases.
        broadcastMessage(BroadcastMessage.SHOP_VERIFYING_TRANSACTION, true, null);

        HashMap<String, String> params = createUserParams();
        params.put("sign", sign);
        params.put("out_trade_no", outTradeNo);
        params.put("receipt", transactionJson);

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_VERIFY_IAP_WECHAT", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The same completion path as Play purchases, with nothing to consume.
                        onCoinTransactionVerified(JSONParser.parseCoinPurchaseResult(response));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### verifyIapTransactionByWeChat: " + error);
                        broadcastError(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, false, createNetworkError(error));
                    }
                });
    }

    private void onCoinTransactionVerified(CoinPurchaseResult result) {
        // Awards are announced before the success check.
        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
        boolean success = result.getError() == null;
        if (success) {
            // The transaction is stored only when it has a nonzero id.
            if (result.getTransaction() != null && result.getTransaction().getTransactionId() != 0) {
                DataManager.getInstance(mContext).updateIapTransaction(result.getTransaction());
            }
            // The coins are replaced with the server's count.
            updateCurrentUserCoins(result.getCoins());
            if (result.getMessage() != null) {
                // the reward note is shown after the success dialog
                Bundle data = new Bundle();
                data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result.getMessage());
                broadcastMessage(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE_MSG, true, data);
            }
        }
        // The completion broadcast follows any reward-note broadcast.
        broadcastError(BroadcastMessage.SHOP_COIN_TRANSACTION_DID_COMPLETE, success, result.getError());
    }

    /**
     * A page of the user's coin history, from the newest or before nextId.
     */
    public void getUserPurchaseRecordFromServer(int prevId, int nextId, int limit) {
        HashMap<String, String> params = createUserParams();
        // The ids and the limit are sent as given.
        params.put("prev_id", Integer.toString(prevId));
        params.put("next_id", Integer.toString(nextId));
        params.put("limit", Integer.toString(limit));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_PURCHASE_RECORD", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CoinTransactionRecordResult result = JSONParser.parseCoinTransactionRecordResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            // The transactions are stored before the broadcast.
                            DataManager.getInstance(mContext).updateCoinTransactions(result.getTransactions());
                        }
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
                        broadcastMessage(BroadcastMessage.SHOP_COIN_TRAN_RECORD_DID_FETCH, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getUserPurchaseRecordFromServer: " + error);
                        // A network failure sends an empty result holding the generic error, so
                        // receivers always find a result.
                        CoinTransactionRecordResult result = new CoinTransactionRecordResult();
                        result.setError(createNetworkError(error));
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result);
                        broadcastMessage(BroadcastMessage.SHOP_COIN_TRAN_RECORD_DID_FETCH, false, data);
                    }
                });
    }

    public List<CoinTransaction> getUserPurchaseRecord(int firstId, int lastId, int limit) {
        // Paged from the local database only.
        return DataManager.getInstance(mContext).getCoinTransactions(getCurrentUserId(), firstId, lastId, limit);
    }

    //========================
    // Shop: stickers
    //========================

    public void getUpdatedStickerProductsFromServer() {
        HashMap<String, String> params = createUserParams();
        // Sticker products have their own stamp.
        params.put("time_stamp", getTimeStamp(STAMP_STICKER_PRODUCT));

        sendRequest(Request.Method.GET, "API_CONSTANT_PATH_GET_STICKER_PRODUCTS", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ShopProductUpdateResult result = JSONParser.parseStickerProductUpdateResult(response);
                        boolean success = result.getError() == null;
                        if (success) {
                            // The product list is cast to sticker products.
                            DataManager.getInstance(mContext).updateStickerProducts((List<StickerProduct>) result.getProducts());
                            saveTimeStamp(STAMP_STICKER_PRODUCT, result.getTimeStamp());
                        }
                        broadcastError(BroadcastMessage.SHOP_STICKER_PRODUCT_DID_UPDATE, success, result.getError());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### getUpdatedStickerProductsFromServer: " + error);
                        broadcastError(BroadcastMessage.SHOP_STICKER_PRODUCT_DID_UPDATE, false, createNetworkError(error));
                    }
                });
    }

    public List<StickerProduct> loadAllStickerProducts() {
        return DataManager.getInstance(mContext).getAllAvailableStickerProducts();
    }

    public boolean hasUserPurchaseSticker(StickerProduct product) {
        // Bought means a stored sticker transaction exists for this user and set.
        return DataManager.getInstance(mContext).getStickerTransactionByUserIdAndStickerSetId(getCurrentUserId(), product.getSetId()) != null;
    }

    public boolean hasUserDownloadStickers(StickerProduct product) {
        // Downloaded means the set's config.json exists after unpacking.
        return new File(getStickerFolderPath(product.getSetId()), FILE_STICKER_CONFIG).exists();
    }

    /**
     * Buys a sticker set with the user's coins. The error, if any, travels under "dataObject".
     */
    public void purchaseStickerProduct(int stickerSetId) {
        HashMap<String, String> params = createUserParams();
        params.put("set_id", Integer.toString(stickerSetId));

        sendRequest(Request.Method.POST, "API_CONSTANT_PATH_PURCHASE_STICKER", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        StickerPurchaseResult result = JSONParser.parseStickerPurchaseResult(response);
                        BadgeManager.getInstance(mContext).notifyBadgeAwards(result.getAwards());
                        boolean success = result.getError() == null;
                        if (success) {
                            List<StickerTransaction> transactions = new ArrayList<StickerTransaction>();
                            // The single transaction is wrapped in a list for the batch update.
                            transactions.add(result.getTransaction());
                            DataManager.getInstance(mContext).updateStickerTransactions(transactions);
                            updateCurrentUserCoins(result.getCoins());
                        }
                        Bundle data = new Bundle();
                        // The error, null on success, goes under KEY_DATA_OBJECT rather than
                        // KEY_ERROR.
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, result.getError());
                        broadcastMessage(BroadcastMessage.SHOP_STICKER_TRANSACTION_DID_COMPLETE, success, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DEBUG_TAG, "### purchaseStickerProduct: " + error);
                        Bundle data = new Bundle();
                        data.putParcelable(BroadcastMessage.KEY_DATA_OBJECT, createNetworkError(error));
                        broadcastMessage(BroadcastMessage.SHOP_STICKER_TRANSACTION_DID_COMPLETE, false, data);
                    }
                });
    }

    private String getStickerFolderPath(int setId) {
        return BZFile.makeFilePathInAppDataFolder(mContext, String.format(Locale.US, FILE_STICKER_FOLDER_FORMAT, setId));
    }

    private String getStickerZipPath(int setId) {
        return BZFile.makeFilePathInAppDataFolder(mContext, String.format(Locale.US, FILE_STICKER_ZIP_FORMAT, setId));
    }

    /**
     * Queues the set's sticker archive (its info file); false when there is not room for it. The
     * progress goes out with the set id under "ProgressObject", and SHOP_STICKER_DID_UNZIP follows
     * once the archive is unpacked.
     */
    public boolean downloadStickers(StickerProduct product) {
        // The archive goes under stickers, next to the unpacked folders.
        File zipFile = new File(getStickerZipPath(product.getSetId()));
        zipFile.getParentFile().mkdirs();
        // Room is needed for both the archive and its unpacked files, so a 5 MB set needs 10 MB
        // free. The cast to long keeps the doubled size from overflowing an int.
        if (zipFile.getParentFile().getUsableSpace() < (long) product.getStickersFileSize() * 2) {
            return false;
        }

        // The archive is fetched from the product's info file path.
        FileDownloadTask task = new FileDownloadTask(getFileUrlString(product.getInfoFile()), zipFile.getAbsolutePath());
        task.setProgressNotification(BroadcastMessage.SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE);
        task.setCompleteNotification(BroadcastMessage.SHOP_STICKER_DID_DOWNLOAD);
        // The set id goes as an Integer, which onDownloadTaskFinished casts back.
        task.setProgressObject(Integer.valueOf(product.getSetId()));
        if (product.getStickersFileSize() > 0) {
            // An expected size is set only when the product gives one.
            task.setExpectedFileSize(product.getStickersFileSize());
        }
        NetworkManager.getInstance(mContext).addFileDownloadTask(task);
        return true;
    }

    /**
     * Unpacks a downloaded sticker archive into the set's folder in the background.
     */
    private void unzipStickers(final int setId) {
        AsyncTask<Void, Void, Boolean> unzipTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread; the broadcast comes in onPostExecute.
                File zipFile = new File(getStickerZipPath(setId));
                File folder = new File(getStickerFolderPath(setId));
                boolean success = unzip(zipFile, folder);
                // The archive is deleted whether or not the unzip succeeded.
                zipFile.delete();
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                Bundle data = new Bundle();
                data.putInt(BroadcastMessage.KEY_DATA_OBJECT, setId);
                // The set id goes out with the outcome as the success flag.
                broadcastMessage(BroadcastMessage.SHOP_STICKER_DID_UNZIP, success, data);
            }
        };
        unzipTask.execute();
    }

    private boolean unzip(File zipFile, File folder) {
        ZipInputStream in = null;
        try {
            folder.mkdirs();
            // Canonical paths are used, so ".." and links are resolved before the check below.
            String folderPath = folder.getCanonicalPath();
            in = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            // getNextEntry moves the stream to the next entry; reading stops at the end of each.
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // entries may not leave the set's folder
                if (!target.getCanonicalPath().startsWith(folderPath)) {
                    continue;
                }
                // Directory entries only make their folder.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made, since a file entry may come before its folder entry.
                target.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Each output file is closed per entry, while the archive stream stays open.
                    out.close();
                }
            }
            // True once every entry has been read; skipped entries do not count as failure.
            return true;
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "### unzip: " + zipFile + " " + e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * A downloaded set with its config, or null when it is not downloaded.
     */
    public PurchasedStickerSet preparePurcahsedStickerSet(int stickerSetId) {
        File configFile = new File(getStickerFolderPath(stickerSetId), FILE_STICKER_CONFIG);
        if (!configFile.exists()) {
            return null;
        }
        // An unreadable config gives null, as if the set were not downloaded.
        JSONObject configJson = JSONParser.parseJSONString(readTextFile(configFile.getAbsolutePath()));
        if (configJson == null) {
            return null;
        }

        List<String> setIds = new ArrayList<String>();
        setIds.add(Integer.toString(stickerSetId));
        List<StickerProduct> products = DataManager.getInstance(mContext).getStickerProductsBySetIds(setIds);

        PurchasedStickerSet stickerSet = new PurchasedStickerSet();
        // The product may be missing from the database; then the set carries a null product.
        stickerSet.setStickerProduct(products.size() > 0 ? products.get(0) : null);
        stickerSet.setStickerSetConfig(new StickerSetConfig(configJson));
        return stickerSet;
    }

    /**
     * Every set the user bought and downloaded.
     */
    public List<PurchasedStickerSet> loadPurchasedStickerSets() {
        List<PurchasedStickerSet> stickerSets = new ArrayList<PurchasedStickerSet>();
        List<StickerTransaction> transactions = DataManager.getInstance(mContext).getStickerTransactionsByUserId(getCurrentUserId());
        // Sets that were bought but are not downloaded are left out.
        for (StickerTransaction transaction : transactions) {
            PurchasedStickerSet stickerSet = preparePurcahsedStickerSet(transaction.getStickerSetId());
            if (stickerSet != null) {
                stickerSets.add(stickerSet);
            }
        }
        return stickerSets;
    }

    public String getStickerMainImageCachePath(StickerProduct product) {
        return new File(getStickerFolderPath(product.getSetId()), FILE_STICKER_MAIN).getAbsolutePath();
    }

    public String getStickerTabImageCachePath(StickerProduct product) {
        return new File(getStickerFolderPath(product.getSetId()), FILE_STICKER_TAB).getAbsolutePath();
    }

    /**
     * A sticker's picture is in its set's folder once the set is downloaded; otherwise it is
     * fetched from the server.
     */
    public String getStickerImageCachePath(Sticker sticker) {
        // The sticker's own file name inside its set's folder.
        return new File(getStickerFolderPath(sticker.getSetId()), sticker.getFileName()).getAbsolutePath();
    }

    public String getStickerImageRequestPath(Sticker sticker) {
        // The stored URL has two slots, the set id and then the sticker id.
        return String.format(Locale.US, getApiUrlString("API_CONSTANT_PATH_GET_STICKER_IMG", null), sticker.getSetId(), sticker.getStickerId());
    }

    //========================
    // File downloads
    //========================

    @Override
    public void onDownloadTaskCompleted(NetworkManager netManager, FileDownloadTask task) {
        // Completion goes to the shared finish step with success.
        onDownloadTaskFinished(task, true);
    }

    @Override
    public void onDownloadTaskFailed(NetworkManager netManager, FileDownloadTask task) {
        // a partial file must not pass for a downloaded one
        new File(task.getTargetPath()).delete();
        onDownloadTaskFinished(task, false);
    }

    @Override
    public void onDownloadTaskExisted(NetworkManager netManager, FileDownloadTask task) {
        // A duplicate enqueue is only logged, and no broadcast is sent.
        Log.v(DEBUG_TAG, "onDownloadTaskExisted: " + task.getSourcePath());
    }

    /**
     * Reports the end of a download with its action, the progress object going out under
     * "ProgressObject". Lesson videos close their download log; sticker archives are unpacked.
     */
    private void onDownloadTaskFinished(FileDownloadTask task, boolean success) {
        String action = task.getCompleteNotification();
        // A task without a complete action ends here, with no broadcast.
        if (action == null) {
            return;
        }

        // The video log is closed only after a successful download.
        if (BroadcastMessage.LESSON_VIDEO_DID_DOWNLOAD.equals(action) && success) {
            finishVideoDownloadLog((Integer) task.getProgressObject());
        }

        if (BroadcastMessage.SHOP_STICKER_DID_DOWNLOAD.equals(action)) {
            // The set id comes from the Integer progress object set in downloadStickers.
            int setId = (Integer) task.getProgressObject();
            if (success) {
                unzipStickers(setId);
            } else {
                Bundle data = new Bundle();
                data.putInt(BroadcastMessage.KEY_DATA_OBJECT, setId);
                // A failed archive download also reports a failed unzip, so the screen waiting for
                // SHOP_STICKER_DID_UNZIP hears back.
                broadcastMessage(BroadcastMessage.SHOP_STICKER_DID_UNZIP, false, data);
            }
        }

        Bundle data = new Bundle();
        // Integer and String progress objects are Serializable, so the lesson, question, set and
        // file ids all go out under "ProgressObject".
        if (task.getProgressObject() instanceof Serializable) {
            data.putSerializable("ProgressObject", (Serializable) task.getProgressObject());
        }
        // The task's own action is broadcast last, after any video or sticker work.
        broadcastMessage(action, success, data);
    }
}
