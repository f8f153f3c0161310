/*
 * Receives JPush broadcasts and acts on the intent action. It logs registration IDs, notification
 * arrivals and rich-push callbacks, passes custom messages to handleMessage, and opens a screen
 * when the user taps a notification. If the tapped notification's extra JSON has a deeplink, that
 * URI is opened through a VIEW intent; otherwise MainActivity is started with the push extras.
 * handleMessage starts MessageService for a doUserSync message when the app is not running and
 * MainActivity.isSyncing is false, and posts a status-bar notification that opens MainActivity
 * when the app is running. buildExtrasString flattens the bundle into a log line and expands the
 * extra JSON key by key.
 */
package com.dallario.show.muse.receiverservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.ApkUtils;
import com.dallario.show.muse.utils.ExampleUtil;
import com.dallario.show.muse.utils.StrKit;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
//这里用来处理接收到的Jpush信息
    private Notification notification;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // These two log lines run for every action, before the action is checked; when the
        // broadcast has no alert, getString returns null and the log shows null.
        LogUtils.a("JPush[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));
        LogUtils.a("JPush[JpushReceiver] 接收通知内容 EXTRA_ALERT : " + bundle.getString(JPushInterface.EXTRA_ALERT));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.a("JPush[JpushReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.a("JPush[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            handleMessage(context,bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.a("JPush[JpushReceiver] 接收到推送下来的通知");
            // getInt returns 0 when the ID key is absent.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.a("JPush[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.a("JPush[JpushReceiver] 用户点击打开了通知");

            Bundle intentBunlde = new Bundle();
            //打开自定义的Activity
            if (StrKit.isNotBlank(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                LogUtils.a("JPush[JpushReceiver] 用户信息" + bundle.getString(JPushInterface.EXTRA_ALERT));


                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

                LogUtils.a("JPush[JpushReceiver] extras" + extras);

                try {
                    JSONObject json = new JSONObject(extras);

                    LogUtils.a("JPush[JpushReceiver] 接收到推送下来的通知额外消息json " + json);
                    // isNull is true both when deeplink is absent and when it is JSON null, so
                    // either case opens MainActivity.
                    if (!json.isNull("deeplink")) {
                        String deeplink = json.getString("deeplink");
                        Intent deeplinkIntent = new Intent();
                        deeplinkIntent.setAction(Intent.ACTION_VIEW);
                        deeplinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With no component set, the system picks the target from the URI, and
                        // CATEGORY_BROWSABLE limits matches to activities that declare that
                        // category.
                        deeplinkIntent.setComponent(null);
                        // NEW_TASK is required because a receiver's context is not an Activity.
                        deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        deeplinkIntent.setData(Uri.parse(deeplink));

                        try {
                            context.startActivity(deeplinkIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no activity can handle the URI, the failure is only logged and
                            // nothing opens.
                            LogUtils.c("JPush[JpushReceiver] deeplink无法打开" + e);
                        }

                    } else {

                        LogUtils.a("JPush[JpushReceiver] 打开新的Activity:MainActivity");
                        Intent mainActivityIntent = new Intent(context, MainActivity.class);
                        // The whole push bundle is forwarded so MainActivity can read the alert
                        // and extras; CLEAR_TOP removes any activities above an existing
                        // MainActivity in the task.
                        mainActivityIntent.putExtras(bundle);
                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(mainActivityIntent);
                    }

                } catch (JSONException e) {
                    // Malformed extra JSON is logged, and no screen opens.
                    LogUtils.c("JPush[JpushReceiver] 接收到推送下来的通知消息错误" + e);
                }

            }


        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.a("JPush[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // connection changes need no handling
        } else {
            Log.d("JPush", "[JpushReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    // 打印所有的 intent extra 数据
    private static String buildExtrasString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                // The notification ID is read as an int and the connection flag as a boolean,
                // since getString on those keys would return null instead of the value.
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    LogUtils.b("JPushThis message has no Extra data");
                    // An empty extra string is skipped with continue, so no line is added for that
                    // key.
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        // Each JSON entry becomes one line; an extra of {"type":"doUserSync"} adds
                        // key:<EXTRA_EXTRA key>, value: [type - doUserSync].
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtils.c("JPushGet message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 调度处理极光推送消息
     *
     * @param context
     * @param bundle
     */
    @SuppressWarnings("deprecation")
    private void handleMessage(Context context, Bundle bundle) {
        // The result of ApkUtils.isAppRunning decides between starting a background service and
        // posting a visible notification.
        if (!ApkUtils.isAppRunning(context)) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // 1.应用未启动 && 2.当前没有同步数据or聊天室登录账号
            if (!MainActivity.isSyncing
                    && !ExampleUtil.isEmpty(extras)) {
                try {
                    JSONObject json = new JSONObject(extras);
                    // length() > 0 skips an empty {} object before type is read.
                    if (json != null && json.length() > 0) {
                        // getString throws a JSONException when type is missing; it is caught
                        // below and only logged.
                        if (json.getString("type")
                                .equals("doUserSync")) {
                            context.startService(new Intent(context,
                                    MessageService.class));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.c(e);
                }

            }
        } else {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Intent intent = null;
            // The intent is built before the extras are checked but is used only for a doUserSync
            // message.
            intent = new Intent(context, MainActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (ExampleUtil.isEmpty(extras))
                return;
            try {
                JSONObject json = new JSONObject(extras);
                if (json != null && json.length() > 0) {
                    if (json.getString("type")
                            .equals("doUserSync")) {
                        // The custom message text becomes the notification title.
                        showNotification(message, intent, context);
                        return;
                    }
                }
            } catch (JSONException e) {
                LogUtils.c(e);
            }

        }
    }

    /**
     * 显示状态栏Notification
     *
     * @param contentText
     * @param intent
     * @param context
     */
    @SuppressWarnings("deprecation")
    private void showNotification(String contentText, Intent intent,
                                  Context context) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 随机获取一个请求码
        int requestCode = new Random().nextInt();

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setSmallIcon(R.drawable.jpush_notification_icon)
                .setContentTitle(contentText)
                .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true).setContentIntent(pendingIntent);
        notification = builder.build();
        // Each notification is posted with the fixed ID 1, so a new one replaces the previous one
        // in the status bar, and the notification field keeps only the latest.
        notificationManager.notify(1, notification);
    }



}
