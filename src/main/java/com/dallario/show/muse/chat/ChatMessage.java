/*
 * Carries one chat message in three ways: built empty with every field at a default, filled from a
 * received QuickBlox message, or rebuilt from a Parcel. The other two constructors run the
 * no-argument constructor first, so any field they don't set keeps its default of 0, an empty
 * string, false or a 0 by 0 Size2D. The sent and read flags have both boolean and int accessors,
 * and the int accessors give and take 1 and 0. The sending time is text in SENDING_TIME_FORMAT,
 * and compareTo relies on that form to order messages.
 */
package com.dallario.show.muse.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.utils.Size2D;
import com.quickblox.chat.model.QBChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Chat message between two users, stored in TABLE_NAME.
 * Types: 1 text, 2 image, 3 video, 4 audio, 101 sticker. Send types: 1 sent by the user, 2
 * received.
 */
public class ChatMessage implements Parcelable, Comparable<ChatMessage> {

	public static final String TABLE_NAME = "bzShowMuse_chat_message";

	public static final String SENDING_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	protected int mMessageId;
	protected int mType;
	protected int mSendType;
	protected int mSenderUserId;
	protected String mSenderString;
	protected int mRecipientUserId;
	protected String mText;
	protected String mSendingTime;
	protected int mFileId;
	protected String mFileName;
	protected Size2D mFileDimension;
	protected boolean mSent;
	protected boolean mRead;

	public ChatMessage() {
		// Strings start empty rather than null, so compareTo on mSendingTime works on a message
		// that has not been filled.
		mMessageId = 0;
		mType = 0;
		mSendType = 0;
		mSenderUserId = 0;
		mSenderString = "";
		mRecipientUserId = 0;
		mText = "";
		mSendingTime = "";
		mFileId = 0;
		mFileName = "";
		mFileDimension = new Size2D();
		mSent = false;
		mRead = false;
	}

	public ChatMessage(Parcel in) {
		this();
		// Read in the order writeToParcel writes; the subclasses read their own fields after these.
		mMessageId = in.readInt();
		mType = in.readInt();
		mSendType = in.readInt();
		mSenderUserId = in.readInt();
		mSenderString = in.readString();
		mRecipientUserId = in.readInt();
		mText = in.readString();
		mSendingTime = in.readString();
		mFileId = in.readInt();
		mFileName = in.readString();
		setFileDimension(in.readString());
		mSent = in.readInt() != 0;
		mRead = in.readInt() != 0;
	}

	/**
	 * A received private message. msg_type, sender_user_id and recipient_user_id must be present
	 * and numeric.
	 */
	public ChatMessage(QBChatMessage qbChatMessage) {
		this();
		if (qbChatMessage != null) {
			Map<String, String> customParams = qbChatMessage.getProperties();
			mType = Integer.parseInt(customParams.get("msg_type"));
			// Every message built by this constructor counts as received, whatever its sender id
			// is.
			mSendType = 2;
			mSenderUserId = Integer.parseInt(customParams.get("sender_user_id"));
			mSenderString = customParams.get("sender");
			// Optional keys fall back to empty text or 0 instead of null; this holds for sender
			// here and for file_id and file_name below.
			if (mSenderString == null) mSenderString = "";
			mRecipientUserId = Integer.parseInt(customParams.get("recipient_user_id"));
			mText = qbChatMessage.getBody();
			if (mText == null) mText = "";

			String fileId = customParams.get("file_id");
			if (fileId != null) mFileId = Integer.parseInt(fileId);
			mFileName = customParams.get("file_name");
			if (mFileName == null) mFileName = "";
			mFileDimension = new Size2D(customParams.get("file_dimension"));

			// It has arrived, so it counts as sent and stays unread until the chat is opened.
			mSent = true;
			mRead = false;

			// The time comes from the message's own send date, else from the custom_timestamp
			// property (which must be numeric when present), else from the device clock, so
			// mSendingTime always gets a value.
			long time = qbChatMessage.getDateSent();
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

	/**
	 * Milliseconds since the epoch as SENDING_TIME_FORMAT in local time, e.g. "2016-03-01 14:05:09".
	 */
	protected static String convertUnixTimestampToString(long timestamp) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits ASCII, so the text matches the pattern that ChatMessageView
		// checks and sorts correctly in compareTo. The time zone is the device default.
		SimpleDateFormat format = new SimpleDateFormat(SENDING_TIME_FORMAT, Locale.US);
		return format.format(new Date(timestamp));
	}

	public int getMessageId() {
		return mMessageId;
	}

	public void setMessageId(int messageId) {
		mMessageId = messageId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getSendType() {
		return mSendType;
	}

	public void setSendType(int sendType) {
		mSendType = sendType;
	}

	public int getSenderUserId() {
		return mSenderUserId;
	}

	public void setSenderUserId(int senderUserId) {
		mSenderUserId = senderUserId;
	}

	public String getSenderString() {
		return mSenderString;
	}

	public void setSenderString(String senderString) {
		mSenderString = senderString;
	}

	public int getRecipientUserId() {
		return mRecipientUserId;
	}

	public void setRecipientUserId(int recipientUserId) {
		mRecipientUserId = recipientUserId;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public String getSendingTime() {
		return mSendingTime;
	}

	public void setSendingTime(String sendingTime) {
		mSendingTime = sendingTime;
	}

	public int getFileId() {
		return mFileId;
	}

	public void setFileId(int fileId) {
		mFileId = fileId;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public Size2D getFileDimension() {
		return mFileDimension;
	}

	public void setFileDimension(Size2D fileDimension) {
		// A null is replaced by 0 by 0 here, so getFileDimensionStringValue and writeToParcel do
		// not get a null from this setter.
		mFileDimension = (fileDimension != null) ? fileDimension : new Size2D();
	}

	/**
	 * Reads the "{w,h}" form that getFileDimensionStringValue writes; an empty value is 0 by 0.
	 */
	public void setFileDimension(String fileDimension) {
		mFileDimension = BZUtils.isNullOrEmptyString(fileDimension) ? new Size2D() : new Size2D(fileDimension);
	}

	public String getFileDimensionStringValue() {
		// writeToParcel sends the dimension in this text form.
		return mFileDimension.toString();
	}

	public boolean isSent() {
		return mSent;
	}

	public int isSentIntValue() {
		// Returns 1 for sent and 0 otherwise, the same form that setSent(int) takes back.
		return mSent ? 1 : 0;
	}

	public void setSent(boolean sent) {
		mSent = sent;
	}

	public void setSent(int sent) {
		// Any nonzero value counts as sent.
		mSent = sent != 0;
	}

	public boolean isRead() {
		return mRead;
	}

	public int isReadIntValue() {
		// Returns 1 or 0, matching setRead(int).
		return mRead ? 1 : 0;
	}

	public void setRead(boolean read) {
		mRead = read;
	}

	public void setRead(int read) {
		mRead = read != 0;
	}

	/**
	 * Oldest first: by sending time (SENDING_TIME_FORMAT sorts as text), then by message id.
	 */
	@Override
	public int compareTo(ChatMessage another) {
		int order = mSendingTime.compareTo(another.mSendingTime);
		if (order == 0) {
			// Ids are compared with explicit branches rather than by subtraction, so ids far apart
			// cannot overflow; an equal time and an equal id give 0.
			order = (mMessageId < another.mMessageId) ? -1 : ((mMessageId == another.mMessageId) ? 0 : 1);
		}
		return order;
	}

	public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel in) {
			// This always builds a base ChatMessage, not a subclass.
			return new ChatMessage(in);
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match ChatMessage(Parcel) field by field, so a new field has to be
		// added in both places at the same position.
		out.writeInt(mMessageId);
		out.writeInt(mType);
		out.writeInt(mSendType);
		out.writeInt(mSenderUserId);
		out.writeString(mSenderString);
		out.writeInt(mRecipientUserId);
		out.writeString(mText);
		out.writeString(mSendingTime);
		out.writeInt(mFileId);
		out.writeString(mFileName);
		// The dimension is sent as text and parsed back by setFileDimension(String), where an
		// empty string gives 0 by 0.
		out.writeString(getFileDimensionStringValue());
		out.writeInt(mSent ? 1 : 0);
		out.writeInt(mRead ? 1 : 0);
	}
}
