package com.dallario.show.muse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.network.NetworkManager;
import com.dallario.show.muse.server.ApiServer;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okhttputils.OkHttpUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each test gets its own API server on this machine, the "api.host"
 * setting points the app at it, and screens are started as Android would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        System.setProperty("api.host", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("api.host");
        cancelCalls();
        server.stop();
        forgetSingletons();
    }

    /** Calls still on their way belong to this test: cancelled, they answer no later test. */
    protected static void cancelCalls() {
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        NetworkManager network = ReflectionHelpers.getStaticField(NetworkManager.class, "sNetworkManager");
        if (network != null) {
            RequestQueue queue = ReflectionHelpers.getField(network, "mRequestQueue");
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /**
     * The app's and its libraries' singletons outlive a test's application; they are dropped so
     * that the next test's application builds them anew, and earlier screens hear no later events.
     */
    private static void forgetSingletons() throws Exception {
        forget(SINGLETONS, true);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MainActivity.isSyncing = false;
        // the guard against fast repeated taps starts afresh, as in a new process
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastDoubleClickTime", 0L);
        // the photo provider's folders are this test's own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static final String[] SINGLETONS = {
            "com.dallario.show.muse.main.AppManager", "com.dallario.show.muse.network.NetworkManager",
            "com.dallario.show.muse.database.DataManager", "com.dallario.show.muse.user.UserManager",
            "com.dallario.show.muse.badge.BadgeManager", "com.dallario.show.muse.chat.ChatManager",
            "com.dallario.show.muse.main.LanguageManager", "com.dallario.show.muse.main.SocialManager",
            "com.dallario.show.muse.user.ProfileManager", "com.dallario.show.muse.wxapi.WeChatHelper",
            "com.lzy.okhttpserver.download.DownloadManager", "com.lzy.okhttputils.OkHttpUtils"};

    /**
     * A fresh install of the older screens on this test's API server: their managers (but the chat
     * manager, which the application sets up as it starts) are made again for this test's
     * application, and the API host is stored as the newer screens store it.
     */
    protected void freshApp() throws Exception {
        cancelCalls();
        forget(OLDER_SCREENS, false);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "appurl", server.baseUrl());
    }

    private static final String[] OLDER_SCREENS = {
            "com.dallario.show.muse.main.AppManager", "com.dallario.show.muse.main.PreferenceUtils",
            "com.dallario.show.muse.network.NetworkManager", "com.dallario.show.muse.database.DataManager",
            "com.dallario.show.muse.user.UserManager", "com.dallario.show.muse.badge.BadgeManager",
            "com.dallario.show.muse.main.LanguageManager", "com.dallario.show.muse.main.SocialManager",
            "com.dallario.show.muse.utils.ImageManager", "com.dallario.show.muse.user.ProfileManager",
            "com.dallario.show.muse.wxapi.WeChatHelper", "com.dallario.show.muse.utils.DialogUtils",
            "com.dallario.show.muse.user.UserLoginView"};

    /**
     * Drops what these classes keep in static fields, their own instance only or every object, and
     * the broadcasts' manager, so that the screens of earlier tests hear no later broadcasts.
     */
    private static void forget(String[] names, boolean instanceOnly) throws Exception {
        for (String name : names) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (instanceOnly ? field.getType() == type : !field.getType().isPrimitive())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the main looper, where network answers arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Lets the main looper's clock run on, for timed steps such as countdowns. */
    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the manifest's launcher activity. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another one, checks its class and starts it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return (T) start(started[0]);
    }

    /** WeChat answers: its answer's bundle reaches the app's entry screen through the SDK's channel, which starts it. */
    protected static Activity answerFromWeChat(Class<? extends Activity> entry, BaseResp answer) throws Exception {
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the app up to the main screen, after its sync filled the menu. */
    protected static MainActivity startMain() throws Exception {
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        final View skip = splash.findViewById(R.id.banner_skip);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        MainActivity main = next(splash, MainActivity.class);
        final TextView name = main.findViewById(R.id.fragment_menu_username_tv);
        waitFor(() -> name.getText().length() > 0);
        return main;
    }

    /** Signs in and starts the app, whose splash stores the server's settings, as a returning user who has seen the banner. */
    protected MainActivity startSignedIn() throws Exception {
        String token = signIn("test@example.com", "secret123");
        call(new Request.Builder().url(server.baseUrl() + "/v2/ads/full-screen-banners/1/read")
                .header("Authorization", "Bearer " + token).post(RequestBody.create(null, new byte[0])));
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "splash_frist_use", false);
        return next(launch(), MainActivity.class);
    }

    /** Opens a lesson page as the lesson lists do and taps its download button. */
    protected static void download(String lessonId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        intent.putExtra("detailsId", lessonId);
        DetailsActivity details = (DetailsActivity) start(intent);
        final TextView title = details.findViewById(R.id.details_teacher_title_tv);
        waitFor(() -> title.length() > 0);
        details.findViewById(R.id.details_teacher_download_iv).performClick();
    }

    /** Stores a token of the given user as the sign-in screens do. */
    protected String signIn(String email, String password) throws Exception {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl()
                + "/oauth/v2/token?grant_type=password&username=" + email + "&password=" + password).build()).execute();
        String token = new Gson().fromJson(response.body().string(), JsonObject.class).get("access_token").getAsString();
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "login_access_token", token);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "appurl", server.baseUrl());
        return token;
    }

    protected static String call(Request.Builder request) throws Exception {
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** The texts a screen shows, in view order. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The visible text view showing exactly this text, or null. */
    protected static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    protected static void click(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static void click(View root, String text) {
        click(find(root, text));
    }
}
