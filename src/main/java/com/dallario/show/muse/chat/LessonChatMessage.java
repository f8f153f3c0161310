/*
 * Chat message tied to a lesson: it adds a message id, a lesson id and a history flag to
 * ChatMessage. Like the group variant, the QuickBlox constructor parses numeric custom properties
 * and resolves the sending time from the server date, then custom_timestamp, then the current
 * time. It also marks the result as history. The parcel constructor and writeToParcel must stay in
 * the same field order.
 */
package com.dallario.show.muse.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.utils.Size2D;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Map;

public class LessonChatMessage extends ChatMessage {

	public static final String DEBUG_TAG = LessonChatMessage.class.getSimpleName();
	
	public static final String TABLE_NAME = "bzShowMuse_lesson_chat_message";

	public static final String COL_LESSON_ID = "lesson_id";
	
	private String mMsgId;
	
	private int mLessonId;
	
	private boolean mHistory;

	public LessonChatMessage() {
		super();
		// Defaults for a message not built from QuickBlox; the QuickBlox constructor keeps this
		// empty message id.
		mMsgId = "";
		mLessonId = 0;
		mHistory = false;
	}

	public LessonChatMessage(Parcel in) {
		super(in);
		mMsgId = in.readString();
		mLessonId = in.readInt();
		// A Parcel has no boolean field here, so the flag is stored as an int: 1 for true and 0
		// for false, and any value other than 0 reads back as true.
		mHistory = in.readInt() != 0;
	}

	public LessonChatMessage(QBChatMessage qbChatMessage) {
		this();
		if (qbChatMessage != null) {
			Map<String, String> customParams = qbChatMessage.getProperties(); 

			// Integer.parseInt throws NumberFormatException if msg_type, sender_user_id or
			// lesson_id is missing or not numeric.
			mType = Integer.parseInt(customParams.get("msg_type"));
			mSenderUserId = Integer.parseInt(customParams.get("sender_user_id"));
			mSenderString = customParams.get("sender");
			mLessonId = Integer.parseInt(customParams.get("lesson_id"));
			mText = qbChatMessage.getBody();
			if(mText == null) mText = "";
			
			String fileId = customParams.get("file_id");
			if(fileId != null) mFileId = Integer.parseInt(fileId);
			mFileName = customParams.get("file_name");
			if(mFileName == null) mFileName = "";
			mFileDimension = new Size2D(customParams.get("file_dimension"));
			
			// Every message parsed from a QuickBlox object is flagged as history, while the
			// default constructor leaves the flag false.
			mHistory = true;

			long time = qbChatMessage.getDateSent();
			// 0 means the server gave no date. In that case the custom_timestamp property is
			// tried, and if that is absent too, the current time is used.
			if (time == 0) {
				String customTimestampString = customParams.get("custom_timestamp");
				if (!BZUtils.isNullOrEmptyString(customTimestampString)) {
					time = Long.parseLong(customTimestampString);
				}
			}
			if (time == 0) {
				time = System.currentTimeMillis();
			}

			mSendingTime = convertUnixTimestampToString(time);
		}
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mMsgId = msgId;
	}

	public int getLessonId() {
		return mLessonId;
	}

	public void setLessonId(int lessonId) {
		mLessonId = lessonId;
	}

	public boolean isHistory() {
		return mHistory;
	}

	public void setHistory(boolean history) {
		mHistory = history;
	}

	public static final Parcelable.Creator<LessonChatMessage> CREATOR = new Parcelable.Creator<LessonChatMessage>() {
		@Override
		public LessonChatMessage createFromParcel(Parcel in) {
			return new LessonChatMessage(in);
		}

		@Override
		public LessonChatMessage[] newArray(int size) {
			return new LessonChatMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		super.writeToParcel(out, arg1);
		out.writeString(mMsgId);
		out.writeInt(mLessonId);
		// Written last, after the message id and the lesson id, to match the read order in the
		// Parcel constructor.
		out.writeInt(mHistory ? 1 : 0);
	}
}
