/*
 * Models one purchasable sticker set from the shop, with its titles, image and info file
 * references, size, price, display order and availability. A product is filled either from a
 * server JSON object or from a Parcel, and is written back to a Parcel so it can travel between
 * Android components. The JSON constructor and the Parcel constructor both assign each field
 * through its setter. The Parcel constructor must read fields in the same order that writeToParcel
 * writes them.
 */
package com.dallario.show.muse.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class StickerProduct implements Parcelable {
	
	/**
	 * Table name kept next to the column keys; nothing in this class reads it.
	 */
	public static final String TABLE_NAME                 = "bzShowMuse_sticker_product"; 
	
	/**
	 * The COL_ constants below are used as the JSON keys when a product is parsed from a server
	 * object.
	 */
	public static final String COL_CREATION_TIME     = "creation_time";
	public static final String COL_UPDATE_TIME       = "update_time";
	/**
	 * The set id is read from the plain "id" key, not "set_id".
	 */
	public static final String COL_SET_ID            = "id";
	public static final String COL_TITLE             = "title";
	public static final String COL_SUB_TITLE         = "sub_title";
	public static final String COL_MAIN_IMG          = "main_img";
	public static final String COL_PREVIEW_IMG       = "preview_img";
	public static final String COL_TAB_IMG           = "tab_img";
	public static final String COL_INFO_FILE         = "info_file";
	public static final String COL_STICKERS_FILE_SIZE = "stickers_file_size";
	public static final String COL_PRICE             = "price";
	public static final String COL_DISPLAY_ORDER      = "display_order";
	/**
	 * Availability arrives in JSON as an int and is stored as a boolean.
	 */
	public static final String COL_AVAILABLE          = "available";
	
	/**
	 * Strings start empty and numbers start at zero, so the default constructor yields a product
	 * with no null fields until a setter stores one.
	 */
	private String mCreationTime = "";
	private String mUpdateTime   = "";
	private int    mSetId        = 0;
	private String mTitle        = "";
	private String mSubTitle     = "";
	private String mMainImg      = "";
	private String mPreviewImg   = "";
	private String mTabImg       = "";
	private String mInfoFile     = "";
	private int    mStickersFileSize = 0;
	private int    mPrice        = 0;
	private int    mDisplayOrder = 0;
	private boolean mAvailable   = false;
	
	public StickerProduct() { }
	
	/**
	 * Copies each known key into its field through the setters, with 0 as the fallback for the int
	 * fields, so a JSON object without a price gives a price of 0.
	 */
	public StickerProduct(JSONObject jsonObject) {
		this();
		
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		setSetId(JSONParser.optInt(jsonObject, COL_SET_ID, 0));
		setTitle(JSONParser.optString(jsonObject, COL_TITLE));
		setSubTitle(JSONParser.optString(jsonObject, COL_SUB_TITLE));
		setMainImg(JSONParser.optString(jsonObject, COL_MAIN_IMG));
		setPreviewImg(JSONParser.optString(jsonObject, COL_PREVIEW_IMG));
		setTabImg(JSONParser.optString(jsonObject, COL_TAB_IMG));
		setInfoFile(JSONParser.optString(jsonObject, COL_INFO_FILE));
		setStickersFileSize(JSONParser.optInt(jsonObject, COL_STICKERS_FILE_SIZE, 0));
		setPrice(JSONParser.optInt(jsonObject, COL_PRICE, 0));
		setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
		// Uses the int overload of setAvailable, so 1 or any other non-zero value becomes true and
		// 0 becomes false.
		setAvailable(JSONParser.optInt(jsonObject, COL_AVAILABLE, 0));
	}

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

	public int getSetId() {
		return mSetId;
	}

	public void setSetId(int setId) {
		this.mSetId = setId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}

	public String getMainImg() {
		return mMainImg;
	}

	public void setMainImg(String mainImg) {
		this.mMainImg = mainImg;
	}

	public String getPreviewImg() {
		return mPreviewImg;
	}

	public void setPreviewImg(String previewImg) {
		this.mPreviewImg = previewImg;
	}

	public String getTabImg() {
		return mTabImg;
	}

	public void setTabImg(String tabImg) {
		this.mTabImg = tabImg;
	}

	public String getInfoFile() {
		return mInfoFile;
	}

	public void setInfoFile(String infoFile) {
		this.mInfoFile = infoFile;
	}

	public int getStickersFileSize() {
		return mStickersFileSize;
	}

	public void setStickersFileSize(int stickersFileSize) {
		this.mStickersFileSize = stickersFileSize;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		this.mPrice = price;
	}
	
	public boolean isAvailable() {
		return mAvailable;
	}
	
	/**
	 * Turns the flag back into 1 or 0, the form used by writeToParcel and by the JSON key.
	 */
	public int isAvailableIntValue() {
		return mAvailable ? 1 : 0;
	}
	
	public void setAvailable(boolean available) {
		this.mAvailable = available;
	}
	
	/**
	 * Any non-zero value counts as available; for example, 2 and -1 both give true.
	 */
	public void setAvailable(int available) {
		this.mAvailable = (available != 0);
	}
	
	public int getDisplayOrder() {
		return mDisplayOrder;
	}

	public void setDisplayOrder(int mDisplayOrder) {
		this.mDisplayOrder = mDisplayOrder;
	}
	
    /**
     * Returns 0 because the product holds only strings and ints, with no file descriptors.
     */
    @Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The write order here is the read order in the Parcel constructor. Adding, removing or
	 * reordering a field in only one of them shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCreationTime);
		dest.writeString(mUpdateTime);
		dest.writeInt(mSetId);
		dest.writeString(mTitle);
		dest.writeString(mSubTitle);
		dest.writeString(mMainImg);
		dest.writeString(mPreviewImg);
		dest.writeString(mTabImg);
		dest.writeString(mInfoFile);
		dest.writeInt(mStickersFileSize);
		dest.writeInt(mPrice);
		dest.writeInt(mDisplayOrder);
		// The boolean is written as an int, and the Parcel constructor reads it back with readInt.
		dest.writeInt(isAvailableIntValue());
	}
	
	/**
	 * Android uses this creator to rebuild products, and arrays of products, from a Parcel.
	 */
	public static final Parcelable.Creator<StickerProduct> CREATOR = new Parcelable.Creator<StickerProduct>() {
		public StickerProduct createFromParcel(Parcel in) {
			return new StickerProduct(in);
		}

		public StickerProduct[] newArray(int size) {
			return new StickerProduct[size];
		}
	};
	
	/**
	 * Reads the same thirteen values in the order writeToParcel wrote them.
	 */
	public StickerProduct(Parcel in) {
		this();
		
		setCreationTime(in.readString());
		setUpdateTime(in.readString());
		setSetId(in.readInt());
		setTitle(in.readString());
		setSubTitle(in.readString());
		setMainImg(in.readString());
		setPreviewImg(in.readString());
		setTabImg(in.readString());
		setInfoFile(in.readString());
		setStickersFileSize(in.readInt());
		setPrice(in.readInt());
		setDisplayOrder(in.readInt());
		setAvailable(in.readInt());
	}

}
