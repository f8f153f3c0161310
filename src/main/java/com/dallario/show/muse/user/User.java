/*
 * Holds one account, filled from a JSON object, from a Parcel, or through setters. The COL_
 * constants name the JSON keys read by the JSON constructor. writeToParcel and readFromParcel move
 * the same thirteen fields plus the nested UserDetails in one fixed order. syncUser copies a
 * chosen subset of fields from a newer copy into this one, and getDetailsUpdateInfo flattens
 * username, status message and the details into one string map, which requires details to be set
 * first.
 */
package com.dallario.show.muse.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class User implements Serializable, Parcelable {
    public static final String COL_USER_ID = "id";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_EMAIL = "email";

    public static final String COL_QB_CHAT_ID = "qb_chat_id";

    // JSON
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_DETAILS = "details";


    // Serialization
    private static final long serialVersionUID = 1L;


    /**
     * Zero is the "no chat id" value; hasQBChatId compares against it, and the JSON constructor
     * passes 0 as the default for the chat id.
     */
    public static final int QB_CHAT_ID_UNDEFINED = 0;

    // Database
    public static final String TABLE_NAME = "bzShowMuse_user";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_USERNAME = "username";
    public static final String COL_STATUS_MESSAGE = "status_message";
    public static final String COL_PROFILE_IMG = "profile_img";
    public static final String COL_PROFILE_IMG_UPDATE_TIME = "profile_img_update_time";
    public static final String COL_PROFILE_COVER = "profile_cover";
    public static final String COL_PROFILE_COVER_UPDATE_TIME = "profile_cover_update_time";
    public static final String COL_COINS = "coins";
    public static final String COL_ACTIVE = "active";
    public static final String COL_ACCESS_TOKEN = "access_token";
    public static final String COL_LOGIN_TYPE = "login_type";
    // Login types
    public static final int LOGIN_TYPE_GUEST = 0;
    /**
     * These int codes match the values in the LoginType enum below, e.g. FACEBOOK is 1 in both;
     * mLoginType stores the int form.
     */
    public static final int LOGIN_TYPE_FACEBOOK = 1;
    public static final int LOGIN_TYPE_WEIBO = 2;
    public static final int LOGIN_TYPE_EMAIL = 3;
    public static final int LOGIN_TYPE_WECHAT = 4;
    // Create new parcelable creator
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in writeToParcel order.
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

    };
    // Variables
    private String mCreationTime = "";
    /**
     * String fields start as empty strings, so a default-constructed User returns non-null text
     * from its getters.
     */
    private String mUpdateTime = "";
    private int mUserId;
    private String mEmail = "";
    private String mUsername = "";
    private String mStatusMessage = "";
    private String mProfileImg = "";
    private String mProfileCover = "";
    private int mCoins;
    private boolean mActive;
    private String mAccessToken = "";

    // Chat id
    private int mQbChatId;

    // Login type
    private int mLoginType;
    // Details
    UserDetails mDetails;

    /*
     * Constructor
     */
    public User() {
    }

    // Create object from parcel
    public User(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Details are not read from JSON here, so mDetails stays null until setDetails is called.
     */
    public User(JSONObject jsonObject) {
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
        setEmail(JSONParser.optString(jsonObject, COL_EMAIL));
        setUsername(JSONParser.optString(jsonObject, COL_USERNAME));
        setStatusMessage(JSONParser.optString(jsonObject, COL_STATUS_MESSAGE));
        setProfileImg(JSONParser.optString(jsonObject, COL_PROFILE_IMG));
        setProfileCover(JSONParser.optString(jsonObject, COL_PROFILE_COVER));
        setCoins(JSONParser.optInt(jsonObject, COL_COINS, 0));
        // The active flag arrives as an int and goes through setActive(int), so 1 becomes true and
        // the 0 default becomes false.
        setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
        setAccessToken(JSONParser.optString(jsonObject, COL_ACCESS_TOKEN));
        setLoginType(JSONParser.optInt(jsonObject, COL_LOGIN_TYPE, 0));
        setQbChatId(JSONParser.optInt(jsonObject, COL_QB_CHAT_ID, 0));
    }

    /*
     * Getter & Setter
     */
    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        this.mCreationTime = creationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.mStatusMessage = statusMessage;
    }

    public String getProfileImg() {
        return mProfileImg;
    }

    public void setProfileImg(String profileImg) {
        this.mProfileImg = profileImg;
    }

    public String getProfileCover() {
        return mProfileCover;
    }

    public void setProfileCover(String profileCover) {
        this.mProfileCover = profileCover;
    }

    public int getCoins() {
        return mCoins;
    }

    public void setCoins(int coins) {
        this.mCoins = coins;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Converts the flag back to 1 or 0 for the parcel.
     */
    public int isActiveIntValue() {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    /**
     * Any non-zero value counts as active, e.g. 2 becomes true and is written back as 1 by
     * isActiveIntValue.
     */
    public void setActive(int active) {
        this.mActive = active != 0;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public int getQbChatId() {
        return mQbChatId;
    }

    public void setQbChatId(int chatQbId) {
        this.mQbChatId = chatQbId;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        this.mLoginType = loginType;
    }

    public UserDetails getDetails() {
        return mDetails;
    }

    public void setDetails(UserDetails details) {
        this.mDetails = details;
    }

    /*
     * Login type enum class
     */
    public enum LoginType {
        /**
         * Enum form of the LOGIN_TYPE_ codes, with the same numbers.
         */
        GUEST(0), FACEBOOK(1), WEIBO(2), EMAIL(3), WECHAT(4);

        private final int mValue;

        LoginType(int value) {
            this.mValue = value;
        }

        /**
         * Get the value of login type
         */
        public int getValue() {
            return mValue;
        }
    }

    /*
     * Write parcelable
     */
    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write parcelable data
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mUserId);
        dest.writeString(mEmail);
        dest.writeString(mUsername);
        dest.writeString(mStatusMessage);
        dest.writeString(mProfileImg);
        dest.writeString(mProfileCover);
        dest.writeInt(mCoins);
        // The boolean travels as an int and readFromParcel turns it back through setActive(int).
        dest.writeInt(isActiveIntValue());
        dest.writeString(mAccessToken);
        dest.writeInt(mLoginType);
        dest.writeInt(mQbChatId);

        // Details go last, as a nested parcelable, matching the last read in readFromParcel.
        dest.writeParcelable(mDetails, flags);
    }

    /**
     * Must read the same types in the same order as writeToParcel; moving one read shifts every
     * later value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        // Read parcelable
        setCreationTime(in.readString());
        setUpdateTime(in.readString());
        setUserId(in.readInt());
        setEmail(in.readString());
        setUsername(in.readString());
        setStatusMessage(in.readString());
        setProfileImg(in.readString());
        setProfileCover(in.readString());
        setCoins(in.readInt());
        setActive(in.readInt());
        setAccessToken(in.readString());
        setLoginType(in.readInt());
        setQbChatId(in.readInt());

        // The UserDetails class loader is passed so the parcel can create the nested object.
        setDetails((UserDetails) in.readParcelable(UserDetails.class.getClassLoader()));
    }

    /**
     * With id 42 and token abc this returns user_id=42&access_token=abc.
     */
    public String getIdAndTokenString() {
        String idAndToken = String.format("%s=%d&%s=%s", "user_id", mUserId,
                "access_token", mAccessToken);
        return idAndToken;
    }

    /**
     * Copies only update time, username, status message, coins, chat id and details; id, email,
     * token, login type, creation time, images, cover and active flag keep this object's values,
     * and details end up as the same object in both users.
     */
    public void syncUser(User newUser) {
        this.mUpdateTime = newUser.mUpdateTime;
        this.mUsername = newUser.mUsername;
        this.mStatusMessage = newUser.mStatusMessage;
        this.mCoins = newUser.mCoins;
        this.mQbChatId = newUser.mQbChatId;
        this.mDetails = newUser.mDetails;
    }

    /**
     * Requires mDetails to be set, since getInfo is called on it; the result has 10 entries, 2
     * from here and 8 from the details, whose keys differ from these two.
     */
    public Map<String, String> getDetailsUpdateInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("username", mUsername);
        info.put("status_message", mStatusMessage);

        info.putAll(mDetails.getInfo());
        return info;
    }

    /**
     * For example, a chat id of 0 gives false and 57 gives true.
     */
    public boolean hasQBChatId() {
        return mQbChatId != QB_CHAT_ID_UNDEFINED;
    }

}
