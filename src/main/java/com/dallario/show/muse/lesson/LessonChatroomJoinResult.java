/*
 * Parses an API response for joining a lesson chatroom: common result fields go through the base
 * class's parseCommonData, then the object under the chatroom key becomes a LessonChatroom.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.network.ApiResult;

import org.json.JSONObject;

public class LessonChatroomJoinResult extends ApiResult {
    /**
     * The class name of this class.
     */
    public static final String DEBUG_TAG = LessonChatroomJoinResult.class.getSimpleName();

    /**
     * API output key.
     */
    public static final String KEY_CHATROOM = "chatroom";

    private LessonChatroom mChatroom;

    public LessonChatroomJoinResult() {
	super();
	this.mChatroom = null;
    }

    /**
     * A null json leaves the base defaults and a null chatroom; otherwise a LessonChatroom is
     * always built from whatever optJSONObject returns for the chatroom key.
     */
    public LessonChatroomJoinResult(JSONObject json) {
	this();
	if (json != null) {
	    this.parseCommonData(json);
	    this.mChatroom = new LessonChatroom(JSONParser.optJSONObject(json, KEY_CHATROOM));
	}
    }

    public LessonChatroom getChatroom() {
	return mChatroom;
    }
    public void setChatroom(LessonChatroom mChatroom) {
	this.mChatroom = mChatroom;
    }
}
