/*
 * Receives deep-link intents and hands each one to a delegate built from the app and library
 * loaders, which starts the matching activity. It then finishes itself at once, leaving no screen
 * of its own.
 */
package com.dallario.show.muse.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dallario.show.muse.AppDeepLinkModuleLoader;
import com.dallario.show.muse.LibraryDeepLinkModuleLoader;

public class DeepLinkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkDelegate deepLinkDelegate = new DeepLinkDelegate(new AppDeepLinkModuleLoader(), new LibraryDeepLinkModuleLoader());
        deepLinkDelegate.dispatchFrom(this);
        finish();
    }
}
