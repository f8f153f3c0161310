/*
 * A lazily created shared instance holding the application context; it reads the device's default
 * locale country and maps it to a short language code, which is "en" unless the country is CN, TW
 * or HK.
 */
package com.dallario.show.muse.main;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class LanguageManager {

    private static final String DEBUG_TAG = "LanguageManager";

    private static LanguageManager sLangManager;
    private Context mContext;

    /**
     * The first call creates the instance; later calls return it and ignore the context passed,
     * until releaseInstance clears the shared reference.
     */
    public static LanguageManager getInstance(Context context) {
        if (sLangManager == null) {
            // Always pass in the Application Context
            sLangManager = new LanguageManager(context.getApplicationContext());
        }
        return sLangManager;
    }

    private LanguageManager(Context context) {
        Log.d(DEBUG_TAG, "Init: " + context);

        mContext = context;
    }

    public void releaseInstance() {
        sLangManager = null;
        Log.d(DEBUG_TAG, "Release");
    }

    public String getLocalizedLanguage() {
        // Chosen by country, not language: zh_TW gives "zh", en_HK also gives "zh", zh_CN gives
        // "cn", and en_US or a locale with an empty country gives "en".
        String LocalLang = Locale.getDefault().getCountry();
        String language = "en";

        if (LocalLang.equals("CN")) {
            language = "cn";
        } else if (LocalLang.equals("TW") || LocalLang.equals("HK")) {
            language = "zh";
        }

        return language;
    }
}
