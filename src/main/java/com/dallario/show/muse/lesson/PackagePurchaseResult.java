/*
 * Parses a package purchase response. The common fields go through ApiResult.parseCommonData, then
 * come a list of LessonTransaction, a list of LessonProgress and the user's coin count from the
 * nested user object. The default constructor starts with empty lists and 0 coins, so a missing or
 * partly bad response leaves those defaults rather than nulls.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackagePurchaseResult extends ApiResult {
	public static final String DEBUG_TAG = PackagePurchaseResult.class.getSimpleName();

	public static final String KEY_TRANSACTION = "transactions";
	public static final String KEY_PROGRESS = "progresses";
	public static final String KEY_USER = "user";
	public static final String KEY_COINS = "coins";

	private List<LessonTransaction> mTransactions;
	private List<LessonProgress> mProgresses;
	private int mCoins;

	public List<LessonTransaction> getTransactions() {
		return mTransactions;
	}

	public void setTransactions(List<LessonTransaction> mTransactions) {
		this.mTransactions = mTransactions;
	}

	public List<LessonProgress> getProgresses() {
		return mProgresses;
	}

	public void setProgresses(List<LessonProgress> mProgresses) {
		this.mProgresses = mProgresses;
	}

	public int getCoins() {
		return mCoins;
	}

	public void setCoins(int coins) {
		this.mCoins = coins;
	}

	public PackagePurchaseResult() {
		super();
		mTransactions = new ArrayList<LessonTransaction>();
		mProgresses = new ArrayList<LessonProgress>();
		mCoins = 0;
	}

	public PackagePurchaseResult(JSONObject json) {
		// Runs the default constructor first, so the lists exist before anything is appended.
		this();

		if (json != null) {
			this.parseCommonData(json);
		}
		else {
			// A null response skips all parsing and keeps the empty defaults.
			return;
		}

		JSONArray transactionArr = JSONParser.optJSONArray(json, KEY_TRANSACTION);
		if (transactionArr != null) {
			for (int i = 0; i < transactionArr.length(); i++) {
				// Each element is parsed in its own try block, so one bad entry is skipped and the
				// rest are still added.
				try {
					JSONObject transactionObj = transactionArr.optJSONObject(i);
					LessonTransaction trans = new LessonTransaction(transactionObj);
					mTransactions.add(trans);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		JSONArray progressArr = JSONParser.optJSONArray(json, KEY_PROGRESS);
		if (progressArr != null) {
			for (int i = 0; i < progressArr.length(); i++) {
				try {
					JSONObject progressObj = progressArr.optJSONObject(i);
					LessonProgress progress = new LessonProgress(progressObj);
					mProgresses.add(progress);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// If reading the user object fails, mCoins keeps its 0 default.
		try {
			JSONObject userObj = JSONParser.optJSONObject(json, KEY_USER);
			mCoins = JSONParser.optInt(userObj, KEY_COINS, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
