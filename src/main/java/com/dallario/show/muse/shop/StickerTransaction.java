/*
 * Records one sticker purchase: who bought which set, with the transaction id and timestamps. It
 * is filled from a JSON object through the setters, using the COL_ constants as keys. An instance
 * made with the no-argument constructor keeps empty time strings and zero ids until its setters
 * are called.
 */
package com.dallario.show.muse.shop;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class StickerTransaction {
	
	/**
	 * Table name kept next to the column keys; nothing in this class reads it.
	 */
	public static final String TABLE_NAME          = "bzShowMuse_sticker_transaction";
	
	public static final String COL_CREATION_TIME    = "creation_time";
	public static final String COL_UPDATE_TIME      = "update_time";
	/**
	 * The transaction id comes from the plain "id" key.
	 */
	public static final String COL_TRANSACTION_ID   = "id";
	/**
	 * The purchased set is read from "set_id", the same key StickerSetConfig uses for its set id.
	 */
	public static final String COL_STICKER_SET_ID   = "set_id";
	public static final String COL_USER_ID          = "user_id";
	
	private String mCreationTime = "";
	private String mUpdateTime   = "";
	
	private int mTransactionId;
	private int mStickerSetId;
	private int mUserId;
	
	public StickerTransaction() { }
	
	/**
	 * Does not chain to this(). Field initializers still run first, so any key the parser does not
	 * return keeps its empty or zero default.
	 */
	public StickerTransaction(JSONObject jsonObject) {
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		// All three ids fall back to 0, so a zero id means the key was not supplied.
		setTransactionId(JSONParser.optInt(jsonObject, COL_TRANSACTION_ID, 0));
		setStickerSetId(JSONParser.optInt(jsonObject, COL_STICKER_SET_ID, 0));
		setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(String mCreationTime) {
		this.mCreationTime = mCreationTime;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

	public int getTransactionId() {
		return mTransactionId;
	}

	public void setTransactionId(int mTransactionId) {
		this.mTransactionId = mTransactionId;
	}

	public int getStickerSetId() {
		return mStickerSetId;
	}

	public void setStickerSetId(int mStickerSetId) {
		this.mStickerSetId = mStickerSetId;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

}
