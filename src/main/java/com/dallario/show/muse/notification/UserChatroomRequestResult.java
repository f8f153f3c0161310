/*
 * Wraps an API response that carries an optional chat request, an optional chatroom and a list of
 * members. The JSON constructor first lets the base class read the shared response fields, then
 * builds each part from its own key. Callers read the parsed parts through the getters, and the
 * setters let them replace any of them.
 */
package com.dallario.show.muse.notification;

import com.dallario.show.muse.chat.UserChatroom;
import com.dallario.show.muse.chat.UserChatroomMember;
import com.dallario.show.muse.chat.UserChatroomRequest;
import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserChatroomRequestResult extends ApiResult {
	public static final String DEBUG_TAG = UserChatroomRequestResult.class.getSimpleName();

	public static final String KEY_REQUEST = "request";
	public static final String KEY_CHATROOM = "chatroom";
	public static final String KEY_MEMBERS = "members";

	private UserChatroomRequest mRequest = null;
	private UserChatroom mChatroom = null;
	private List<UserChatroomMember> mMembers = null;

	public UserChatroomRequestResult() {
		super();
	}

	/**
	 * A null root leaves every field null, members included. Otherwise the request and chatroom
	 * stay null when their keys give no object, but members always ends up as a list.
	 */
	public UserChatroomRequestResult(JSONObject rootJsonObject) {
		this();

		if (rootJsonObject != null) {
			parseCommonData(rootJsonObject);

			JSONObject mRequestJsonObject = JSONParser.optJSONObject(rootJsonObject, KEY_REQUEST);
			if (mRequestJsonObject != null)
				mRequest = new UserChatroomRequest(mRequestJsonObject);

			JSONObject chatroomJsonObject = JSONParser.optJSONObject(rootJsonObject, KEY_CHATROOM);
			if (chatroomJsonObject != null)
				mChatroom = new UserChatroom(chatroomJsonObject);

			// Created before the array lookup, so a response with no members key yields an empty
			// list rather than null.
			mMembers = new ArrayList<UserChatroomMember>();
			JSONArray membersJsonArray = JSONParser.optJSONArray(rootJsonObject, KEY_MEMBERS);
			if (membersJsonArray != null) {
				for (int i = 0; i < membersJsonArray.length(); i++) {
					// Entries that are not objects give null and are skipped, so the array [{...},
					// 5, {...}] gives two members.
					JSONObject singleMemberJsonObject = membersJsonArray.optJSONObject(i);
					if (singleMemberJsonObject != null) {
						UserChatroomMember member = new UserChatroomMember(singleMemberJsonObject);
						mMembers.add(member);
					}
				}
			}
		}
	}

	public UserChatroomRequest getRequest() {
		return mRequest;
	}

	public void setRequest(UserChatroomRequest mRequest) {
		this.mRequest = mRequest;
	}

	public UserChatroom getChatroom() {
		return mChatroom;
	}

	public void setChatroom(UserChatroom mChatroom) {
		this.mChatroom = mChatroom;
	}

	public List<UserChatroomMember> getMembers() {
		return mMembers;
	}

	public void setMembers(List<UserChatroomMember> mMembers) {
		this.mMembers = mMembers;
	}
}
