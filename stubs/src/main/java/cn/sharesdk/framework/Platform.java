/*
 * Stand-in for ShareSDK (cn.sharesdk, not served), plain: a sign-in and share platform. This
 * device has no platform client, so showUser/authorize report onError, unless a test handed
 * ShareSDK.setNextUser a user for this platform: then the next showUser/authorize stores that
 * user in getDb() and reports onComplete. Results arrive on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** Signs in and reports the user; account null means the signed-in user itself. */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    private void signIn(final int action) {
        final String[] user = ShareSDK.takeNextUser(getName());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (user == null) {
                    String message = getName() + "ClientNotExistException";
                    listener.onError(Platform.this, action, new Throwable(message, new Throwable(message)));
                    return;
                }
                db.putUser(user[0], user[1]);
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", user[0]);
                res.put("nickname", user[2]);
                listener.onComplete(Platform.this, action, res);
            }
        });
    }

    /** Records the share (see ShareSDK.getLastShare) and reports it complete. */
    public void share(ShareParams params) {
        ShareSDK.recordShare(getName(), params);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class ShareParams {

        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public ShareParams() {
        }

        public ShareParams(ShareParams other) {
            this.title = other.title;
            this.text = other.text;
            this.imageUrl = other.imageUrl;
            this.url = other.url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
