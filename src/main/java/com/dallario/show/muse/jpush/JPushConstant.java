/*
 * Holds constant string keys in one place: the first group shares the cn.jpush.android prefix and
 * names notification and message fields, while KEY_PAGE and KEY_PARAM are short bare keys.
 */
package com.dallario.show.muse.jpush;

public class JPushConstant {
    //通知ID
    public static final String NOTIFICATION_ID    = "cn.jpush.android.NOTIFICATION_ID";
    //消息ID
    public static final String MSG_ID             = "cn.jpush.android.MSG_ID";
    //通知类型
    public static final String NOTIFICATION_TYPE  = "cn.jpush.android.NOTIFICATION_TYPE";
    //通知标题
    public static final String NOTIFICATION_CONTENT_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    //通知内容
    public static final String ALERT               = "cn.jpush.android.ALERT";
    public static final String EXTRA               = "cn.jpush.android.EXTRA";

    /**
     * Short bare keys, unlike the prefixed ones above.
     */
    public static final String KEY_PAGE = "page";

    public static final String KEY_PARAM = "parameter";

    public static final String PUSH_ID = "cn.jpush.android.PUSH_ID";
}
