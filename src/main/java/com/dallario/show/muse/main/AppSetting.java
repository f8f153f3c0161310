package com.dallario.show.muse.main;

public final class AppSetting {
    // User Settings
    public static final String PREFS_USERNAME = "APP_SETTING_USERNAME";
    public static final String PREFS_PASSWORD = "APP_SETTING_PASSWORD";
    public static final String PREFS_LANGUAGE = "APP_SETTING_LANGUAGE";
    public static final String PREFS_SUBRIP = "APP_SETTING_SUBRIP";
    public static final String PREFS_VOLUME = "APP_SETTING_VOLUME";
    public static final String PREFS_DATAVERSION = "APP_SETTING_DATAVERSION";
    public static final String PREFS_APP_STATUS = "APP_SETTING_STATUS";
    public static final String PREFS_APP_OFFICIAL_URL = "APP_SETTING_APP_OFFICIAL_URL";
    public static final String PREFS_DEFAULT_TIME_STAMP = "APP_SETTING_DEFAULT_TIME_STAMP";

    public static final String PREFS_RATE_URL = "APP_SETTING_RATE_URL";

    // Application Data Version
    public static final float DATA_VERSION = 1.0F;

    // Platform Name
    public static final String PLATFORM_NAME = "android";

    // Keys
    public static final String PREFS_FIRST_LAUNCH = "APP_SETTING_PREFS_FIRST_LAUNCH";

    // Video time display formats
    public static final String VIDEO_HOUR_FORMAT = "%02d:%02d:%02d";
    /**
     * Minutes and seconds, zero-padded to two digits: 5 and 7 give "05:07". The hour format adds a
     * leading field: 1, 2, 3 give "01:02:03".
     */
    public static final String VIDEO_MINUTE_FORMAT = "%02d:%02d";
    /**
     * Prefixes an already formatted time, so "05:07" becomes "-05:07".
     */
    public static final String VIDEO_REMAINING_TIME_FORMAT = "-%s";

    /**
     * Shown instead of a time when the duration is unknown. It has the same width as the minute
     * format.
     */
    public static final String VIDEO_UNKNOWN_TIME = "--:--";


    // JavaScript.
    public static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    ///////////////////////////////////////////////////////////////////////////////////
    // Date Time Format
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Same fields as DATETIME_FORMAT without separators, so the 2nd of March at 04:05:06 in some
     * year yyyy gives yyyy0302040506.
     */
    public static final String SHORT_DATETIME_FORMAT = "yyyyMMddHHmmss";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    ///////////////////////////////////////////////////////////////////////////////////
    // The App Inactive Threshold In Seconds.
    public static final int APP_INACTIVE_THRESHOLD_SEC = 30;

    // App Update Threshold (300 seconds)
    public static final int APP_UPDATE_THRESHOLD_SEC = 300;

    // Threshold for the search bar suggestion's delay
    public static final int LESSON_SEARCH_BAR_DELAY_MS = 3 * 1000;

    // Limit the number of friend requests per loading.
    public static final int FRIEND_REQUEST_PER_LOADING = 20;

    // Limit the number of Lessons of student
    public static final int LESSON_STUDENT_LIMIT = 15;

    // Limit the number of suggested videos of a lesson.
    public static final int LESSON_SUGGESTED_VIDEO_LIMIT = 10;

    // Limit the number of purchase records per loading.
    public static final int PURCHASE_RECORD_PER_LOADING = 10;

    public static final int CHAT_MESSAGE_PER_LOADING = 20;

    /**
     * Period is in seconds.
     */
    public static final int CHAT_MESSAGE_SEND_PRESENCE_PERIOD_SEC = 30;

    // Compression Ratio.
    public static final float CHAT_MESSAGE_IMAGE_COMPRESS_RATIO = 0.75f;


    public static final int SNS_FEED_PER_LOADING = 20;

    /**
     * The first load of comments fetches 10, and each later load fetches 20.
     */
    public static final int SNS_COMMENT_FIRST_LOADING = 10;
    public static final int SNS_COMMENT_PER_LOADING = 20;

    /**
     * Replies are limited to 140 characters.
     */
    public static final int SNS_WEIBO_REPLY_MAX_LENGTH = 140;

    // GCM registration expiry time: 14 days
    public static final long GCM_REGISTRATION_EXPIRY_TIME_MS = 1000l * 60 * 60 * 24 * 14;

    // Threshold for the submit search string delay, to prevent immediate search when only 1 character is input
    public static final float CELEBRITY_SEARCH_SUBMIT_DELAY = 3.0F;

    /**
     * This key is a different string from PREFS_FIRST_LAUNCH, so values stored under one are not
     * visible under the other.
     */
    public static final String IS_FIRST_LAUNCH = "APP_SETTING_IS_FIRST_LAUNCH";

    ///////////////////////////////////////////////////////////////////////////////////
    // The enumeration for AppStatus that related to muse server.
    public enum Status {
        UNDEFINED,
        NORMAL,
        STOPPED
    }

    // The type of server.
    public enum Server {
        /**
         * These ints are what parseFromIntValue matches, so changing them changes how stored
         * values map back.
         */
        PRODUCTION(0),      // Production Server
        DEVELOPMENT(1);     // Development Server

        private final int mValue;

        // constructor;
        private Server(int value){
            this.mValue = value;
        }

        public int getIntValue(){
            return mValue;
        }

        /**
         * An unmatched value falls back to PRODUCTION, so 2 or -1 gives PRODUCTION.
         */
        public static Server parseFromIntValue(int value){
            for (Server t : values()){
                if (t.getIntValue() == value){
                    return t;
                }
            }
            // Default.
            return PRODUCTION;
        }
    }

    /**
     * The short name and the ISO name can differ: CHINESE_SIMPLIFIED gives "cn" and "cn-Hans".
     */
    public enum Language{
        CHINESE_SIMPLIFIED("cn", "cn-Hans", "简体中文"),// Simplified Chinese
        CHINESE_TRADITIONAL("zh", "zh-Hant", "繁體中文"),    // Traditional Chinese
        ENGLISH("en", "en", "English");         // English

        private final String mName;
        private final String mIsoName;
        private final String mDisplayName;

        Language(String name, String isoName, String displayName){
            mName = name;
            mIsoName = isoName;
            mDisplayName = displayName;
        }

        /**
         * These getters are private, so code outside AppSetting reads them through the static
         * getAppLanguage* methods below.
         */
        private String getName(){
            return mName;
        }

        private String getIsoName(){
            return mIsoName;
        }

        private String getDisplayName(){
            return mDisplayName;
        }
    }

    /**
     * A null language throws a NullPointerException.
     */
    public static String getAppLanguageName(Language language){
        return language.getName();
    }

    public static String getAppLanguageIsoName(Language language){
        return language.getIsoName();
    }

    public static String getAppLanguageDisplayName(Language language){
        return language.getDisplayName();
    }
}
