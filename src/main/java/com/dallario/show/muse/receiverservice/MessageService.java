package com.dallario.show.muse.receiverservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dallario.show.muse.activity.MessageActivity;

/**
 * Started by JpushReceiver for a doUserSync message while the app is not running. It opens
 * MessageActivity, which runs the sync and shows its popups and badges, then stops.
 */
public class MessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent activity = new Intent(this, MessageActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activity);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
