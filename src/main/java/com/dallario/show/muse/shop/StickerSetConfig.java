/*
 * Holds one sticker set's id and its stickers, parsed from JSON. Each parsed sticker is built with
 * the set id, so every sticker knows which set it belongs to.
 */
package com.dallario.show.muse.shop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerSetConfig {
	
	public static final String KEY_SET_ID      = "set_id";
	public static final String KEY_STICKERS    = "stickers";
	
	private int mSetId;
	private List<Sticker> mStickers;
	
	public StickerSetConfig() {
		mSetId = 0;
		mStickers = new ArrayList<Sticker>();
	}
	
	public StickerSetConfig(JSONObject jsonObject) {
		this();
		
		// A null object leaves the defaults in place: set id 0 and an empty sticker list.
		if (jsonObject != null) {
			// Uses the org.json optInt, which gives 0 when the key is missing or not a number.
			mSetId = jsonObject.optInt(KEY_SET_ID);
			
			JSONArray jsonStickerArray = jsonObject.optJSONArray(KEY_STICKERS);
			
			for (int i=0; i<jsonStickerArray.length(); i++) {
				JSONObject jsonStickerObject = jsonStickerArray.optJSONObject(i);
				// Passes the set id together with each sticker object, so all stickers in the list
				// share this set's id.
				Sticker sticker = new Sticker(mSetId, jsonStickerObject);
				mStickers.add(sticker);
			}
		}
	}

	public int getSetId() {
		return mSetId;
	}

	public void setSetId(int mSetId) {
		this.mSetId = mSetId;
	}

	public List<Sticker> getStickers() {
		return mStickers;
	}

	public void setStickers(List<Sticker> mStickers) {
		this.mStickers = mStickers;
	}
	

}
