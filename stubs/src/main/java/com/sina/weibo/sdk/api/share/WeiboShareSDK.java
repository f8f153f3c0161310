/*
 * Stand-in for the Sina Weibo SDK 3.x API (com.sina.weibo.sdk; the served 11.x differs), plain: no request reaches a Weibo client; when the
 * client is missing, sending it counts as the user declining to install the client, which is
 * reported to the download listener on the main thread.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context.getApplicationContext());
    }

    private static class ShareAPI implements IWeiboShareAPI {

        private final Context context;
        private IWeiboDownloadListener downloadListener;

        ShareAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled();
        }

        @Override
        public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            this.downloadListener = listener;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            return false;
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            final IWeiboDownloadListener listener = downloadListener;
            if (listener != null && !isWeiboAppInstalled()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                });
            }
            return false;
        }
    }
}
