/*
 * Parses a course purchase API response into a list of lesson transactions, a list of lesson
 * progresses and the user's coin count, after ApiResult.parseCommonData has read the shared
 * fields. The no-argument constructor leaves both lists empty and coins at zero. The JSON
 * constructor appends to those lists one array element at a time, so a single bad element is
 * logged and dropped while the others are kept.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;
import com.dallario.show.muse.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursePurchaseResult extends ApiResult {
    public final static String KEY_TRANSACTION = "transactions";
    public final static String KEY_PROGRESS = "progresses";
    public final static String KEY_USER = "user";
    public final static String KEY_COINS = "coins";
    public final static String DEBUG_TAG = CoursePurchaseResult.class.getSimpleName();

    /**
     * Both lists start empty and are only appended to by the JSON constructor; the setters replace
     * them outright with the caller's list.
     */
    private List<LessonTransaction> mTransactions = new ArrayList<LessonTransaction>();
    private List<LessonProgress> mProgresses = new ArrayList<LessonProgress>();
    private int mCoins = 0;

    public CoursePurchaseResult() {

    }

    public List<LessonTransaction> getTransactions() {
	return mTransactions;
    }

    public void setTransactions(List<LessonTransaction> transactions) {
	this.mTransactions = transactions;
    }

    public List<LessonProgress> getProgresses() {
	return mProgresses;
    }

    public void setProgresses(List<LessonProgress> progresses) {
	this.mProgresses = progresses;
    }

    public int getCoins() {
	return mCoins;
    }

    public void setCoins(int coins) {
	this.mCoins = coins;
    }

    public CoursePurchaseResult(JSONObject json) {
	this();
	// With a null json, parseCommonData is never called and the object keeps empty lists and zero
	// coins.
	if (json != null) {
	    parseCommonData(json);
	    JSONArray transactionsJson = JSONParser.optJSONArray(json, KEY_TRANSACTION);
	    if (transactionsJson != null) {
		for (int i = 0; i < transactionsJson.length(); i++) {
		    // Each element has its own try block, so if building one transaction throws, that
		    // entry is missing and the loop goes on with the next index.
		    try {
			JSONObject lessonTransactionJson = transactionsJson.optJSONObject(i);
			LessonTransaction transaction = new LessonTransaction(lessonTransactionJson);
			mTransactions.add(transaction);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }

	    JSONArray progressJson = JSONParser.optJSONArray(json, KEY_PROGRESS);
	    if (progressJson != null) {
		for (int i = 0; i < progressJson.length(); i++) {
		    try {
			JSONObject lessonProgressJson = progressJson.optJSONObject(i);
			LessonProgress progress = new LessonProgress(lessonProgressJson);
			mProgresses.add(progress);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }

	    // Coins come from a nested user object rather than the top level; if reading it throws,
	    // mCoins keeps its initial 0.
	    try {
		JSONObject paidUserJson = JSONParser.optJSONObject(json, KEY_USER);
		mCoins = JSONParser.optInt(paidUserJson, KEY_COINS, 0);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
