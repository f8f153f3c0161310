package com.dallario.show.muse.activity;

import android.os.Bundle;

import com.dallario.show.muse.DoSyncRequest;
import com.dallario.show.muse.activity.base.BaseActivity;

/**
 * Window-less host for the sync popups and badge dialogs after a doUserSync push. DoSyncRequest
 * finishes it once the last dialog is closed.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DoSyncRequest(this, true).sync();
    }
}
