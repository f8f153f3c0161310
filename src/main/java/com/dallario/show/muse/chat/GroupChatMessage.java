/*
 * Chat message in a group room: it adds a room id to ChatMessage and can be built from a QuickBlox
 * QBChatMessage, from a Parcel, or empty. The QuickBlox constructor reads the type, sender, room
 * and file fields from the message's custom properties. The sending time falls back from the
 * server date to the custom_timestamp property and then to the current time.
 */
package com.dallario.show.muse.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.utils.Size2D;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Map;

public class GroupChatMessage extends ChatMessage {

	public static final String TABLE_NAME = "bzShowMuse_group_chat_message";

	public static final String COL_ROOM_ID = "room_id";

	private int mRoomId;

	public GroupChatMessage() {
		super();
		mRoomId = 0;
	}

	public GroupChatMessage(Parcel in) {
		super(in);
		// Must be read in the same order that writeToParcel writes it: the superclass fields
		// first, then the room id.
		mRoomId = in.readInt();
	}

	public GroupChatMessage(QBChatMessage qbChatMessage) {
		this();
		if (qbChatMessage != null) {
			// Parse custom variables
			Map<String, String> customParams = qbChatMessage.getProperties();
			// Integer.parseInt throws NumberFormatException if msg_type, sender_user_id or room_id
			// is missing or not numeric, so such a message cannot be built.
			mType = Integer.parseInt(customParams.get("msg_type"));
			mSendType = 2;
			mSenderUserId = Integer.parseInt(customParams.get("sender_user_id"));
			mSenderString = customParams.get("sender");
			mText = qbChatMessage.getBody();
			if(mText == null) mText = "";
			
			mRoomId = Integer.parseInt(customParams.get("room_id"));
			String fileId = customParams.get("file_id");
			// When file_id is absent, mFileId keeps the value set by the superclass constructor.
			if(fileId != null) mFileId = Integer.parseInt(fileId);
			mFileName = customParams.get("file_name");
			if(mFileName == null) mFileName = "";
			mFileDimension = new Size2D(customParams.get("file_dimension"));

			long time = qbChatMessage.getDateSent();
			
			// A date of 0 is treated as unset. For example, with a date of 0 and a
			// custom_timestamp of "1500", time becomes 1500; if neither is present, the current
			// time is used below.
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

	public int getRoomId() {
		return mRoomId;
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	public static final Parcelable.Creator<GroupChatMessage> CREATOR = new Parcelable.Creator<GroupChatMessage>() {
		@Override
		public GroupChatMessage createFromParcel(Parcel in) {
			return new GroupChatMessage(in);
		}

		@Override
		public GroupChatMessage[] newArray(int size) {
			return new GroupChatMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		super.writeToParcel(out, arg1);
		out.writeInt(mRoomId);
	}
}
