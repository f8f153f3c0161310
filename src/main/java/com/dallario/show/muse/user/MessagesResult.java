/*
 * Holds the messages and packages from one API response and can be built from JSON or from a
 * Parcel. The JSON constructor lets ApiResult parse the shared fields, then converts each element
 * of the "messages" and "packages" arrays into Messages and Package objects. The Parcel path goes
 * through CREATOR and reads only the two lists, in the order writeToParcel wrote them.
 */
package com.dallario.show.muse.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.lesson.Package;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesResult extends ApiResult implements Parcelable {

    public final static String DEBUG_TAG = MessagesResult.class.getSimpleName();

    /**
     * Non-null after any constructor, because the no-argument constructor allocates both lists and
     * the other constructors call it first.
     */
    private List<Messages> mMessages;
    private List<Package> mPackages;
    
    public static final String KEY_MESSAGES = "messages";
    public static final String KEY_PACKAGES = "packages";

    public List<Messages> getmMessages() {
        return mMessages;
    }

    public void setmMessages(List<Messages> mMessages) {
        this.mMessages = mMessages;
    }

    public List<Package> getmPackages() {
        return mPackages;
    }

    public void setmPackages(List<Package> mPackages) {
        this.mPackages = mPackages;
    }

    public MessagesResult() {
        super();
        this.mMessages = new ArrayList<Messages>();
        this.mPackages = new ArrayList<Package>();
    }

    public MessagesResult(JSONObject jsonObject){
        this();
        // A null object gives a result with two empty lists and no common data parsed.
        if(jsonObject != null){
            parseCommonData(jsonObject);

            JSONArray messagesJsonArray = JSONParser.optJSONArray(jsonObject, KEY_MESSAGES);
            // When no array is returned for the key, the list stays empty.
            if (messagesJsonArray != null) {
                for(int i = 0; i < messagesJsonArray.length();i++){
                    try{
                        JSONObject messageJsonObject = messagesJsonArray.optJSONObject(i);
                        Messages messages = new Messages(messageJsonObject);
                        mMessages.add(messages);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            JSONArray packagesJsonArray = JSONParser.optJSONArray(jsonObject, KEY_PACKAGES);
            if (packagesJsonArray != null) {
                for (int i = 0; i < packagesJsonArray.length();i++){
                    try{
                        JSONObject packageJsonObject = packagesJsonArray.optJSONObject(i);
                        Package packageData = new Package(packageJsonObject);
                        mPackages.add(packageData);
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public MessagesResult(Parcel parcel) {
        // the lists must exist before readTypedList fills them
        this();
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Messages are written first, then packages; readFromParcel must read them back in this
        // same order.
        dest.writeTypedList(mMessages);
        dest.writeTypedList(mPackages);
    }

    private void readFromParcel(Parcel in) {
        in.readTypedList(mMessages, Messages.CREATOR);
        in.readTypedList(mPackages, Package.CREATOR);
    }

    public static final Creator<MessagesResult> CREATOR = new Creator<MessagesResult>() {
        @Override
        public MessagesResult createFromParcel(Parcel source) {
            // Goes through the Parcel constructor, which allocates the lists before reading into
            // them.
            return new MessagesResult(source);
        }

        @Override
        public MessagesResult[] newArray(int size) {
            return new MessagesResult[size];
        }
    };
}
