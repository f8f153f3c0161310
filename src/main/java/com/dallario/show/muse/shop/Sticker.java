package com.dallario.show.muse.shop;

import com.dallario.show.muse.utils.Size2D;

import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One sticker of a sticker set, as listed in the set's config file: its image file name and size.
 * In a chat a sticker travels as the text of getChatMessageString.
 */
public class Sticker {

    public static final String KEY_STICKER_ID = "id";
    public static final String KEY_FILE_NAME  = "file_name";
    public static final String KEY_WIDTH      = "width";
    public static final String KEY_HEIGHT     = "height";

    /**
     * Set id and file name, e.g. "[sticker:3:smile.png]".
     */
    private static final String CHAT_MESSAGE_FORMAT = "[sticker:%d:%s]";
    private static final Pattern CHAT_MESSAGE_PATTERN = Pattern.compile("^\\[sticker:(\\d+):(.+)\\]$");

    private int mSetId;
    private int mStickerId;
    private String mFileName;
    private Size2D mDimension;

    /**
     * With a null object only the set id is set; the file name is empty and the size 0 by 0.
     */
    public Sticker(int setId, JSONObject jsonObject) {
        mSetId = setId;
        mStickerId = 0;
        mFileName = "";
        mDimension = new Size2D();

        if (jsonObject != null) {
            mStickerId = jsonObject.optInt(KEY_STICKER_ID);
            mFileName = jsonObject.optString(KEY_FILE_NAME);
            mDimension = new Size2D(jsonObject.optInt(KEY_WIDTH), jsonObject.optInt(KEY_HEIGHT));
        }
    }

    /**
     * The sticker named by a chat message text, or null when the text is not a sticker.
     */
    public static Sticker fromChatMessageString(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = CHAT_MESSAGE_PATTERN.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        Sticker sticker = new Sticker(Integer.parseInt(matcher.group(1)), null);
        sticker.mFileName = matcher.group(2);
        return sticker;
    }

    public int getSetId() {
        return mSetId;
    }

    public int getStickerId() {
        return mStickerId;
    }

    public String getFileName() {
        return mFileName;
    }

    public Size2D getDimension() {
        return mDimension;
    }

    public String getChatMessageString() {
        return String.format(Locale.US, CHAT_MESSAGE_FORMAT, mSetId, mFileName);
    }
}
