/*
 * Turns the server's JSON response text into typed result objects for the app. Most endpoints have
 * a pair of methods. A String overload logs the raw text, builds a JSONObject through
 * parseJSONString and passes it to the JSONObject overload, which fills a result object. Most
 * JSONObject overloads first call parseCommonDataForApiResult to copy the shared "error" and
 * "awards" fields, then read endpoint fields through the null-checking opt* helpers. A null
 * JSONObject therefore gives default values for scalar fields, and list setters are not called.
 * Parsers that read several lists share a has_error flag across their loops, and they record
 * "time_stamp" only when every list parsed. Some of them also replace the error with
 * "COMMON_PARSE_ERROR". The class keeps no state apart from its log tag.
 */
package com.dallario.show.muse.main;

import android.util.Log;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.advertisement.AdvertisementUpdateResult;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.badge.BadgeUpdateResult;
import com.dallario.show.muse.badge.UserBadge;
import com.dallario.show.muse.category.CourseCategory;
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.celebrity.CelebritySequence;
import com.dallario.show.muse.celebrity.CelebrityUpdateResult;
import com.dallario.show.muse.chat.ChatSyncResult;
import com.dallario.show.muse.chat.UserChatroom;
import com.dallario.show.muse.chat.UserChatroomMember;
import com.dallario.show.muse.chat.UserChatroomRequest;
import com.dallario.show.muse.chat.UserChatroomUpdateResult;
import com.dallario.show.muse.lesson.Assignment;
import com.dallario.show.muse.lesson.AssignmentSubmission;
import com.dallario.show.muse.lesson.AssignmentSubmissionResult;
import com.dallario.show.muse.lesson.Course;
import com.dallario.show.muse.lesson.CourseSequence;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonProgress;
import com.dallario.show.muse.lesson.LessonProgressUpdateResult;
import com.dallario.show.muse.lesson.LessonPurchaseResult;
import com.dallario.show.muse.lesson.LessonQuestion;
import com.dallario.show.muse.lesson.LessonSequence;
import com.dallario.show.muse.lesson.LessonStudentResult;
import com.dallario.show.muse.lesson.LessonSuggestResult;
import com.dallario.show.muse.lesson.LessonTransaction;
import com.dallario.show.muse.lesson.LessonUpdateResult;
import com.dallario.show.muse.lesson.TimeLimitedPrice;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.network.ApiResult;
import com.dallario.show.muse.network.CommonRequestResult;
import com.dallario.show.muse.notification.ChatroomRequestUpdateResult;
import com.dallario.show.muse.notification.FriendRequestUpdateResult;
import com.dallario.show.muse.promotion.PromotionCodeResult;
import com.dallario.show.muse.shop.CoinProduct;
import com.dallario.show.muse.shop.CoinPurchaseResult;
import com.dallario.show.muse.shop.CoinPurchaseResultForPayPal;
import com.dallario.show.muse.shop.CoinTransaction;
import com.dallario.show.muse.shop.CoinTransactionRecordResult;
import com.dallario.show.muse.shop.IapTransaction;
import com.dallario.show.muse.shop.ShopProductUpdateResult;
import com.dallario.show.muse.shop.StickerProduct;
import com.dallario.show.muse.shop.StickerPurchaseResult;
import com.dallario.show.muse.shop.StickerTransaction;
import com.dallario.show.muse.user.MessagesResult;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserDetails;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserFriendRequest;
import com.dallario.show.muse.user.UserFriendRequestResult;
import com.dallario.show.muse.user.UserFriendSyncResult;
import com.dallario.show.muse.user.UserInfoResult;
import com.dallario.show.muse.user.UserLoginResult;
import com.dallario.show.muse.user.UserSyncResult;
import com.dallario.show.muse.viewcount.ViewCountResult;
import com.dallario.show.muse.wxapi.WeChatAccessTokenResult;
import com.dallario.show.muse.wxapi.WeChatInfoResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly, and final stops it from being
 * subclassed.
 */
public final class JSONParser {
	/**
	 * Tag for the verbose logs that the String overloads write with the raw response text.
	 */
	private static final String DEBUG_TAG = "JSONParser";

	/**
	 * Returns null instead of throwing. This happens when BZUtils.isNullOrEmptyString flags the
	 * text, or when org.json rejects it; the JSONException is only printed. Callers pass that null
	 * straight on, and every opt* helper below then treats it as an object with every key missing.
	 */
	public static JSONObject parseJSONString(String json_string) {
		JSONObject ret_object = null;
		if(!BZUtils.isNullOrEmptyString(json_string)) {
			try {
				ret_object = new JSONObject(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret_object;
	}
	
	/**
	 * The array attempt runs only after the object parse has failed. For example, "[1,2]" fails as
	 * an object but parses as an array, so the method returns true. "abc" fails both parses and
	 * returns false.
	 */
	public static boolean isJSONValid(String jsonInString) {
		try {
			new JSONObject(jsonInString);
		} catch (JSONException ex) {
			try {
				new JSONArray(jsonInString);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Uses a null default, so a missing key or a null object gives null and the caller must check
	 * for it.
	 */
	public static String optString(JSONObject json_obj, String key) {
		return optString(json_obj, key, null);
	}
	
	/**
	 * Checks json_obj for null first, so calls can be chained, as in optString(optJSONObject(obj,
	 * "success"), "success"), without a guard. With a null object the default comes back
	 * unchanged.
	 */
	public static String optString(JSONObject json_obj, String key, String default_value) {
		String ret = default_value;
		if(json_obj != null) {
			ret = json_obj.optString(key, default_value);
		}
		return ret;
	}
	
	/**
	 * Delegates with default 0 but declares a double return, so the int result is widened.
	 * parseViewCountFetchResult casts these values back to int.
	 */
	public static double optInt(JSONObject json_obj, String key) {
		return optInt(json_obj, key, 0);
	}
	
	/**
	 * With a non-null object, org.json's optInt returns default_value when the key is missing or
	 * its value cannot be converted to a number. Numeric strings and doubles are converted, so "3"
	 * or 3.9 both give 3.
	 */
	public static int optInt(JSONObject json_obj, String key, int default_value) {
		int ret = default_value;
		if(json_obj != null) {
			ret = json_obj.optInt(key, default_value);
		}
		return ret;
	}
	
	/**
	 * Same as the int helper: default 0, with the long result widened to double.
	 */
	public static double optLong(JSONObject json_obj, String key) {
		return optLong(json_obj, key, 0);
	}
	
	/**
	 * A null object or a missing or non-numeric key yields default_value.
	 */
	public static long optLong(JSONObject json_obj, String key, long default_value) {
		long ret = default_value;
		if(json_obj != null) {
			ret = json_obj.optLong(key, default_value);
		}
		return ret;
	}
	
	/**
	 * Default 0.0 when the key is missing.
	 */
	public static double optDouble(JSONObject json_obj, String key) {
		return optDouble(json_obj, key, 0.0);
	}
	
	/**
	 * A null object or a missing or non-numeric key yields default_value.
	 */
	public static double optDouble(JSONObject json_obj, String key, double default_value) {
		double ret = default_value;
		if(json_obj != null) {
			ret = json_obj.optDouble(key, default_value);
		}
		return ret;
	}
	
	/**
	 * Default false, so any "success", "uploaded", "updated" or "next" flag that the server leaves
	 * out reads as false.
	 */
	public static boolean optBoolean(JSONObject json_obj, String key) {
		return optBoolean(json_obj, key, false);
	}
	
	/**
	 * A null object yields default_value without touching org.json.
	 */
	public static boolean optBoolean(JSONObject json_obj, String key, boolean default_value) {
		boolean ret = default_value;
		if(json_obj != null) {
			ret = json_obj.optBoolean(key, default_value);
		}
		return ret;
	}
	
	/**
	 * Returns null when json_obj is null or when the key is missing or does not hold an object.
	 * Callers pass that null straight into model constructors.
	 */
	public static JSONObject optJSONObject(JSONObject json_obj, String key) {
		JSONObject ret = null;
		if(json_obj != null) {
			ret = json_obj.optJSONObject(key);
		}
		return ret;
	}
	
	/**
	 * Returns null for a null object or a non-array value. Every list loop below checks for that
	 * null, so a missing key leaves the matching list setter uncalled rather than setting an empty
	 * list.
	 */
	public static JSONArray optJSONArray(JSONObject json_obj, String key) {
		JSONArray ret = null;
		if(json_obj != null) {
			ret = json_obj.optJSONArray(key);
		}
		return ret;
	}

	/**
	 * Always calls setError, so whatever error the result held before is replaced, and it becomes
	 * null when there is no "error" object. That is why the parsers call this first and set any
	 * COMMON_PARSE_ERROR after it.
	 */
	public static void parseCommonDataForApiResult(JSONObject data_obj, ApiResult result) {
		JSONObject error_obj = optJSONObject(data_obj, "error");
		ApiError error = parseApiError(error_obj);
		result.setError(error);

		// Awards are set only when "awards" is an array. An empty array still sets an empty list.
		JSONArray awards_array = optJSONArray(data_obj, "awards");
		if(awards_array != null) {
			List<UserBadge> awards = new ArrayList<UserBadge>();
			for(int i = 0;i < awards_array.length();i++) {
				try {
					// getJSONObject throws when an element is not an object, and the break keeps
					// the awards parsed so far and drops the rest. For example, [{…}, 7, {…}]
					// yields a list with one award.
					JSONObject award_json_obj = awards_array.getJSONObject(i);
					UserBadge award = new UserBadge(award_json_obj);
					awards.add(award);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setAwards(awards);
		}
	}
	
	/**
	 * A null return means the response carried no "error" object. When the object is present, a
	 * missing "code" becomes 0 and a missing "message" becomes null.
	 */
	public static ApiError parseApiError(JSONObject error_obj) {
		if(error_obj == null) {
			return null;
		}
		ApiError error = new ApiError();
		error.setCode(optInt(error_obj, "code", 0));
		error.setMessage(optString(error_obj, "message"));
		return error;
	}
	
	public static AppUpdateResult parseAppUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseAppUpdateResult: " + json_result);
		// A null from parseJSONString, when the text is empty or malformed, is passed on to the
		// JSONObject overload as is.
		JSONObject json_obj = parseJSONString(json_result);
		return parseAppUpdateResult(json_obj);
	}

	/**
	 * Reads "preferences" into AppPreference objects and "files" into AppFile objects, both types
	 * from this package. It then reads "time_stamp" and "server_ip" only when both lists parsed
	 * without an exception.
	 */
	public static AppUpdateResult parseAppUpdateResult(JSONObject json_obj) {
		AppUpdateResult result = new AppUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		// One flag for both loops: a bad element in "preferences" still lets "files" be parsed,
		// but it marks the whole result as failed.
		boolean has_error = false;
		JSONArray ids_array = optJSONArray(json_obj, "preferences");
		if(ids_array != null) {
			List<AppPreference> preferences = new ArrayList<AppPreference>();
			for(int i = 0;i < ids_array.length();i++) {
				try {
					JSONObject category_info = ids_array.getJSONObject(i);
					AppPreference lesson = new AppPreference(category_info);
					preferences.add(lesson);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					// Breaking keeps the entries parsed before the bad element, so setPreferences
					// still receives that partial list.
					break;
				}
			}
			result.setPreferences(preferences);
		}

		// ids_array is reused here for the "files" array.
		ids_array = optJSONArray(json_obj, "files");
		if(ids_array != null) {
			List<AppFile> files = new ArrayList<AppFile>();
			for(int i = 0;i < ids_array.length();i++) {
				try {
					JSONObject category_info = ids_array.getJSONObject(i);
					AppFile lesson = new AppFile(category_info);
					files.add(lesson);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setFiles(files);
		}

		// On failure, any error the server sent is replaced by an ApiError with only the message
		// "COMMON_PARSE_ERROR" set. The time stamp and server IP stay unset, so a partly parsed
		// result carries no new time stamp.
		if(has_error) {
			ApiError error = new ApiError();
			error.setMessage("COMMON_PARSE_ERROR");
			result.setError(error);
		} else {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
			result.setServer_ip(optString(json_obj,"server_ip"));
		}
		return result;
	}

	/**
	 * Reads only "server_ip" from the response text.
	 */
	public static String parseGetLocationIpResult(String json_result) {
		Log.v(DEBUG_TAG, "parseAppUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseGetLocationIpResult(json_obj);
	}

	/**
	 * Does not call parseCommonDataForApiResult. It returns null when the key is missing or the
	 * text could not be parsed.
	 */
	public static String parseGetLocationIpResult(JSONObject json_obj) {
		String server_ip= optString(json_obj,"server_ip");
		return server_ip;
	}

	public static UserSyncResult parseUserSyncResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserSyncResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserSyncResult(json_obj);
	}

	/**
	 * Builds the User from the top-level object, attaches the nested "details" object to it and
	 * collects five lists: lessons, progresses, badges, submissions and stickers.
	 */
	public static UserSyncResult parseUserSyncResult(JSONObject json_obj) {
		UserSyncResult result = new UserSyncResult();
		parseCommonDataForApiResult(json_obj, result);
		// The whole response is passed to the User constructor, so user fields sit at the top
		// level of the response, not under a nested key.
		User user = new User(json_obj);
		result.setUser(user);

		// Both update flags are false when missing.
		boolean profile_img_updated = optBoolean(json_obj, "profile_img_updated");
		boolean profile_cover_updated = optBoolean(json_obj, "profile_cover_updated");
		result.setProfileImageUpdated(profile_img_updated);
		result.setProfileCoverUpdated(profile_cover_updated);
		// May be null when "details" is absent or not an object. It is handed to UserDetails
		// unchanged.
		JSONObject details_obj = optJSONObject(json_obj, "details");
		UserDetails details = new UserDetails(details_obj);
		user.setDetails(details);
		
		// Here the flag only withholds "time_stamp". Unlike the update parsers, no
		// COMMON_PARSE_ERROR is set, so the result keeps the server's own error, or null.
		boolean has_error = false;
		JSONArray lessons_array = optJSONArray(json_obj, "lessons");
		if(lessons_array != null) {
			List<LessonTransaction> transactions = new ArrayList<LessonTransaction>();
			for(int i = 0;i < lessons_array.length();i++) {
				try {
					JSONObject lesson_info = lessons_array.getJSONObject(i);
					LessonTransaction transaction = new LessonTransaction(lesson_info);
					transactions.add(transaction);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setLessonTransactions(transactions);
		}
		
		// lessons_array is reused for each following key in turn.
		lessons_array = optJSONArray(json_obj, "progresses");
		if(lessons_array != null) {
			List<LessonProgress> progresses = new ArrayList<LessonProgress>();
			for(int i = 0;i < lessons_array.length();i++) {
				try {
					JSONObject lesson_info = lessons_array.getJSONObject(i);
					LessonProgress progress = new LessonProgress(lesson_info);
					progresses.add(progress);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setProgresses(progresses);
		}
		
		lessons_array = optJSONArray(json_obj, "badges");
		if(lessons_array != null) {
			List<UserBadge> user_badges = new ArrayList<UserBadge>();
			for(int i = 0;i < lessons_array.length();i++) {
				try {
					JSONObject lesson_info = lessons_array.getJSONObject(i);
					UserBadge user_badge = new UserBadge(lesson_info);
					user_badges.add(user_badge);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setUserBadges(user_badges);
		}
		
		lessons_array = optJSONArray(json_obj, "submissions");
		if(lessons_array != null) {
			List<AssignmentSubmission> submissions = new ArrayList<AssignmentSubmission>();
			for(int i = 0;i < lessons_array.length();i++) {
				try {
					JSONObject lesson_info = lessons_array.getJSONObject(i);
					AssignmentSubmission submission = new AssignmentSubmission(lesson_info);
					submissions.add(submission);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setSubmissions(submissions);
		}

		lessons_array = optJSONArray(json_obj, "stickers");
		if(lessons_array != null) {
			List<StickerTransaction> transactions = new ArrayList<StickerTransaction>();
			for(int i = 0;i < lessons_array.length();i++) {
				try {
					JSONObject lesson_info = lessons_array.getJSONObject(i);
					StickerTransaction transaction = new StickerTransaction(lesson_info);
					transactions.add(transaction);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setStickers(transactions);
		}
		
		// The time stamp is recorded only when all five lists parsed to the end.
		if(!has_error) {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}

	public static UserLoginResult parseUserLoginResult(String json_result) {//login
		Log.v(DEBUG_TAG, "parseUserLoginResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserLoginResult(json_obj);
	}

	/**
	 * Carries only the common data and a User built from the top-level object.
	 */
	public static UserLoginResult parseUserLoginResult(JSONObject json_obj) {
		UserLoginResult result = new UserLoginResult();
		parseCommonDataForApiResult(json_obj, result);
		User user = new User(json_obj);
		result.setUser(user);
		return result;
	}
	
	public static boolean parseUserLogoutResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserLogoutResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserLogoutResult(json_obj);
	}
	
	/**
	 * Returns a bare boolean: a missing "success" key, a false value and unparsable text all give
	 * false.
	 */
	public static boolean parseUserLogoutResult(JSONObject json_obj) {
		boolean result = optBoolean(json_obj, "success");
		return result;
	}
	
	public static CommonRequestResult parseUserForgetPasswordResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserForgetPasswordResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserForgetPasswordResult(json_obj);
	}

	/**
	 * Sets success from the "success" flag, which is false when absent.
	 */
	public static CommonRequestResult parseUserForgetPasswordResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean success = optBoolean(json_obj, "success");
		result.setSuccess(success);
		return result;
	}

	public static UserInfoResult parseUserInfoResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserInfoResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserInfoResult(json_obj);
	}
	
	/**
	 * Reads the user from the top level and three optional lists. A bad element stops only its own
	 * list, and no error or time stamp is set because of it.
	 */
	public static UserInfoResult parseUserInfoResult(JSONObject json_obj) {
		UserInfoResult result = new UserInfoResult();
		parseCommonDataForApiResult(json_obj, result);
		User user = new User(json_obj);
		result.setUser(user);
		
		JSONArray badges_array = optJSONArray(json_obj, "badges");
		if(badges_array != null) {
			List<BadgeProgress> badge_progresses = new ArrayList<BadgeProgress>();
			for(int i = 0;i < badges_array.length();i++) {
				try {
					JSONObject badge_progress_info = badges_array.getJSONObject(i);
					// The same element feeds both the Badge constructor and the progress value, so
					// badge fields and "progress" sit side by side in each array item.
					Badge badge = new Badge(badge_progress_info);
					BadgeProgress badge_progress = new BadgeProgress();
					badge_progress.setBadge(badge);
					// Calls org.json's optInt directly on the element, so a missing "progress"
					// gives 0.
					badge_progress.setProgress(badge_progress_info.optInt("progress"));
					badge_progresses.add(badge_progress);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			// Logged only when a "badges" array is present.
			Log.v(DEBUG_TAG, "fetching badge progress");
			result.setBadgeProgresses(badge_progresses);
		}
		
		JSONArray celebrities_array = optJSONArray(json_obj, "celebrities");
		if(celebrities_array != null) {
			List<Celebrity> celebrities = new ArrayList<Celebrity>();
			for(int i = 0;i < celebrities_array.length();i++) {
				try {
					JSONObject celebrity_info = celebrities_array.getJSONObject(i);
					Celebrity celebrity = new Celebrity(celebrity_info);
					celebrities.add(celebrity);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setCelebrities(celebrities);
		}
		
		JSONArray lessons_array = optJSONArray(json_obj, "lessons");
		if(lessons_array != null) {
			List<Lesson> lessons = new ArrayList<Lesson>();
			for(int i = 0;i < lessons_array.length();i++) {
				try {
					JSONObject lesson_info = lessons_array.getJSONObject(i);
					Lesson lesson = new Lesson(lesson_info);
					lessons.add(lesson);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setLessons(lessons);
		}
		
		// Defaults to 0 when "friend_status" is missing.
		int friend_status = optInt(json_obj, "friend_status", 0);
		result.setFriendRequestStatus(friend_status);

		return result;
	}

	public static String parseEshopLinkResult(String json_result) {
		Log.v(DEBUG_TAG, "parseEshopLinkResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseEshopLinkResult(json_obj);
	}

	/**
	 * Returns "" rather than null. Concatenating onto "" copies the value, so a missing key or a
	 * null object gives an empty string.
	 */
	public static String parseEshopLinkResult(JSONObject json_obj) {
		String result = "";
		result = result.concat(optString(json_obj, "eshoplink", ""));
		Log.v(DEBUG_TAG, "eshopLink: " + result);
		return result;
	}

	public static CommonRequestResult parseUserUploadCoverResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserUploadCoverResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserUploadCoverResult(json_obj);
	}

	/**
	 * Same shape as the other success-only parsers: common data plus the "success" flag.
	 */
	public static CommonRequestResult parseUserUploadCoverResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean success = optBoolean(json_obj, "success");
		result.setSuccess(success);
		return result;
	}
	
	public static CommonRequestResult parseUserUploadIconResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserUploadIconResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserUploadIconResult(json_obj);
	}

	/**
	 * Common data plus the "success" flag.
	 */
	public static CommonRequestResult parseUserUploadIconResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean success = optBoolean(json_obj, "success");
		result.setSuccess(success);
		return result;
	}
	
	public static CommonRequestResult parseUserDetailsUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserDetailsUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserDetailsUpdateResult(json_obj);
	}
	
	/**
	 * Common data plus the "success" flag, false when absent.
	 */
	public static CommonRequestResult parseUserDetailsUpdateResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean success = optBoolean(json_obj, "success");
		result.setSuccess(success);
		return result;
	}
	public static CommonRequestResult parseCommonUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseCommonUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		// Passes the object to parseUserDetailsUpdateResult. Its body matches the JSONObject
		// overload below, so the result is the same.
		return parseUserDetailsUpdateResult(json_obj);
	}

	/**
	 * Common data plus the "success" flag.
	 */
	public static CommonRequestResult parseCommonUpdateResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean success = optBoolean(json_obj, "success");
		result.setSuccess(success);
		return result;
	}
	
	public static UserFriendSyncResult parseUserFriendSyncResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserFriendSyncResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserFriendSyncResult(json_obj);
	}

	/**
	 * Collects "friends". A bad element stops that list and withholds "time_stamp", but leaves the
	 * server's error untouched.
	 */
	public static UserFriendSyncResult parseUserFriendSyncResult(JSONObject json_obj) {
		UserFriendSyncResult result = new UserFriendSyncResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean has_error = false;
		JSONArray friends_array = optJSONArray(json_obj, "friends");
		if(friends_array != null) {
			List<UserFriend> friends = new ArrayList<UserFriend>();
			for(int i = 0;i < friends_array.length();i++) {
				try {
					JSONObject thread_info = friends_array.getJSONObject(i);
					UserFriend friend = new UserFriend(thread_info);
					friends.add(friend);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setFriends(friends);
		}
		
		// The time stamp is set only when the friends list parsed completely.
		if(!has_error) {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}
	
	public static UserFriendRequestResult parseUserFriendRequestResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserFriendRequestResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserFriendRequestResult(json_obj);
	}
	
	/**
	 * Reads two nested objects, "request" and "friend". Either may be null and is passed to its
	 * constructor as is.
	 */
	public static UserFriendRequestResult parseUserFriendRequestResult(JSONObject json_obj) {
		UserFriendRequestResult result = new UserFriendRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONObject request_obj = optJSONObject(json_obj, "request");
		UserFriendRequest request = new UserFriendRequest(request_obj);
		result.setRequest(request);

		JSONObject friend_obj = optJSONObject(json_obj, "friend");
		UserFriend friend = new UserFriend(friend_obj);
		result.setFriend(friend);

		return result;
	}
	
	public static ChatroomRequestUpdateResult parseChatroomRequestUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseChatroomRequestUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseChatroomRequestUpdateResult(json_obj);
	}

	/**
	 * Builds two lists of the same type, pending and history. A bad element only stops its own
	 * list, and no error flag is kept.
	 */
	public static ChatroomRequestUpdateResult parseChatroomRequestUpdateResult(JSONObject json_obj) {
		ChatroomRequestUpdateResult result = new ChatroomRequestUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONArray request_array = optJSONArray(json_obj, "pending_requests");
		if(request_array != null) {
			List<UserChatroomRequest> requests = new ArrayList<UserChatroomRequest>();
			for(int i = 0;i < request_array.length();i++) {
				try {
					JSONObject thread_info = request_array.getJSONObject(i);
					UserChatroomRequest request = new UserChatroomRequest(thread_info);
					requests.add(request);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setPendingRequests(requests);
		}
		
		request_array = optJSONArray(json_obj, "request_histories");
		if(request_array != null) {
			List<UserChatroomRequest> requests = new ArrayList<UserChatroomRequest>();
			for(int i = 0;i < request_array.length();i++) {
				try {
					JSONObject thread_info = request_array.getJSONObject(i);
					UserChatroomRequest request = new UserChatroomRequest(thread_info);
					requests.add(request);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setHistoryRequests(requests);
		}
		
		// The "next" flag is false when absent.
		boolean next = optBoolean(json_obj, "next");
		result.setNext(next);
		return result;
	}
	public static UserChatroomUpdateResult parseUserChatroomUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseUserFriendRequestResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseUserChatroomUpdateResult(json_obj);
	}
	/**
	 * Does not call parseCommonDataForApiResult, so error and awards stay as the new result
	 * created them.
	 */
	public static UserChatroomUpdateResult parseUserChatroomUpdateResult(JSONObject json_obj) {
		UserChatroomUpdateResult result = new UserChatroomUpdateResult();
		JSONObject chatroom_obj = optJSONObject(json_obj, "chatroom");
		UserChatroom chatroom = new UserChatroom(chatroom_obj);
		result.setChatroom(chatroom);

		// The list is created before the null check, so setMembers always receives a list, and it
		// is empty when "members" is missing.
		List<UserChatroomMember> members = new ArrayList<UserChatroomMember>();
		JSONArray member_array = optJSONArray(json_obj, "members");
		if(member_array != null) {
			for(int i = 0;i < member_array.length();i++) {
				// optJSONObject(i) returns null for a non-object element instead of throwing, so
				// this loop never breaks and may pass null to the UserChatroomMember constructor.
				JSONObject friend_obj = member_array.optJSONObject(i);
				UserChatroomMember member = new UserChatroomMember(friend_obj);
				members.add(member);
			}
		}
		result.setMembers(members);
		return result;
	}
	public static FriendRequestUpdateResult parseFriendRequestUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseFriendRequestUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseFriendRequestUpdateResult(json_obj);
	}
	
	/**
	 * Same structure as the chatroom request parser, but with friend requests. The lists are
	 * independent, and a bad element only stops its own list.
	 */
	public static FriendRequestUpdateResult parseFriendRequestUpdateResult(JSONObject json_obj) {
		FriendRequestUpdateResult result = new FriendRequestUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONArray request_array = optJSONArray(json_obj, "pending_requests");
		if(request_array != null) {
			List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>();
			for(int i = 0;i < request_array.length();i++) {
				try {
					JSONObject thread_info = request_array.getJSONObject(i);
					UserFriendRequest request = new UserFriendRequest(thread_info);
					requests.add(request);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setPendingRequestArray(requests);
		}
		
		request_array = optJSONArray(json_obj, "request_histories");
		if(request_array != null) {
			List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>();
			for(int i = 0;i < request_array.length();i++) {
				try {
					JSONObject thread_info = request_array.getJSONObject(i);
					UserFriendRequest request = new UserFriendRequest(thread_info);
					requests.add(request);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setRequestHistoryArray(requests);
		}
		
		boolean next = optBoolean(json_obj, "next");
		result.setNext(next);

		return result;
	}

	public static ChatSyncResult parseChatSyncResult(String json_result) {
		Log.v(DEBUG_TAG, "parseChatSyncResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseChatSyncResult(json_obj);
	}

	/**
	 * Collects friends, chatrooms and members under one shared flag. Any failed list turns the
	 * whole result into a COMMON_PARSE_ERROR.
	 */
	public static ChatSyncResult parseChatSyncResult(JSONObject json_obj) {
		ChatSyncResult result = new ChatSyncResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean has_error = false;
		JSONArray friends_array = optJSONArray(json_obj, "friends");
		if(friends_array != null) {
			List<UserFriend> friends = new ArrayList<UserFriend>();
			for(int i = 0;i < friends_array.length();i++) {
				try {
					JSONObject friend_info = friends_array.getJSONObject(i);
					UserFriend friend = new UserFriend(friend_info);
					friends.add(friend);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setFriends(friends);
		}
		
		JSONArray chatrooms_array = optJSONArray(json_obj, "chatrooms");
		if(chatrooms_array != null) {
			List<UserChatroom> chatrooms = new ArrayList<UserChatroom>();
			for(int i = 0;i < chatrooms_array.length();i++) {
				try {
					JSONObject chatroom_info = chatrooms_array.getJSONObject(i);
					UserChatroom chatroom = new UserChatroom(chatroom_info);
					chatrooms.add(chatroom);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setChatrooms(chatrooms);
		}
		
		JSONArray members_array = optJSONArray(json_obj, "members");
		if(members_array != null) {
			List<UserChatroomMember> members = new ArrayList<UserChatroomMember>();
			for(int i = 0;i < members_array.length();i++) {
				try {
					JSONObject member_info = members_array.getJSONObject(i);
					UserChatroomMember member = new UserChatroomMember(member_info);
					members.add(member);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setMembers(members);
		}
		// On failure the error replaces whatever parseCommonDataForApiResult set, and "time_stamp"
		// is left unset.
		if(has_error) {
			ApiError error = new ApiError();
			error.setMessage("COMMON_PARSE_ERROR");
			result.setError(error);
		} else {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}

	/**
	 * The lesson Package type is fully qualified because the simple name Package would resolve to
	 * java.lang.Package, which is imported implicitly.
	 */
	public static com.dallario.show.muse.lesson.Package parsePackageResult(String json_result) {
		Log.v(DEBUG_TAG, "parsePackageResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parsePackageResult(json_obj);
	}
	/**
	 * The model constructor reads the whole object. No common error or awards data is applied.
	 */
	public static com.dallario.show.muse.lesson.Package parsePackageResult(JSONObject json_obj) {
		com.dallario.show.muse.lesson.Package result = new com.dallario.show.muse.lesson.Package(json_obj);
		return result;
	}

	public static LessonUpdateResult parseLessonUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLessonUpdateResult(json_obj);
	}

	/**
	 * Collects eight optional lists under one has_error flag. A single bad element in any of them
	 * yields COMMON_PARSE_ERROR and withholds "time_stamp", while lists parsed before and after
	 * the failure are still set.
	 */
	public static LessonUpdateResult parseLessonUpdateResult(JSONObject json_obj) {
		LessonUpdateResult result = new LessonUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean has_error = false;
		JSONArray category_array = optJSONArray(json_obj, "categories");
		if(category_array != null) {
			List<CourseCategory> categories = new ArrayList<CourseCategory>();
			for(int i = 0;i < category_array.length();i++) {
				try {
					JSONObject category_info = category_array.getJSONObject(i);
					CourseCategory category = new CourseCategory(category_info);
					categories.add(category);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setCategories(categories);
		}
		
		JSONArray course_array = optJSONArray(json_obj, "courses");
		if(course_array != null) {
			List<Course> courses = new ArrayList<Course>();
			for(int i = 0;i < course_array.length();i++) {
				try {
					JSONObject course_info = course_array.getJSONObject(i);
					Course course = new Course(course_info);
					courses.add(course);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setCourses(courses);
		}
		
		JSONArray course_sequence_array = optJSONArray(json_obj, "course_sequences");
		if(course_sequence_array != null) {
			List<CourseSequence> course_sequences = new ArrayList<CourseSequence>();
			for(int i = 0;i < course_sequence_array.length();i++) {
				try {
					JSONObject course_sequence_info = course_sequence_array.getJSONObject(i);
					CourseSequence course_sequence = new CourseSequence(course_sequence_info);
					course_sequences.add(course_sequence);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setCourseSequences(course_sequences);
		}
		
		JSONArray lesson_array = optJSONArray(json_obj, "lessons");
		if(lesson_array != null) {
			List<Lesson> lessons = new ArrayList<Lesson>();
			for(int i = 0;i < lesson_array.length();i++) {
				try {
					JSONObject lesson_info = lesson_array.getJSONObject(i);
					// Logs each raw lesson object and the Lesson built from it.
					Log.v(DEBUG_TAG,"parseLessonlESSONUpdateResult: "+lesson_info);
					Lesson lesson = new Lesson(lesson_info);
					Log.v(DEBUG_TAG,"parseLessonlESSONUpdateResult: "+lesson);
					lessons.add(lesson);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setLessons(lessons);
		}
		
		JSONArray lesson_sequence_array = optJSONArray(json_obj, "lesson_sequences");
		if(lesson_sequence_array != null) {
			List<LessonSequence> lesson_sequences = new ArrayList<LessonSequence>();
			for(int i = 0;i < lesson_sequence_array.length();i++) {
				try {
					JSONObject lesson_sequence_info = lesson_sequence_array.getJSONObject(i);
					LessonSequence lesson_sequence = new LessonSequence(lesson_sequence_info);
					lesson_sequences.add(lesson_sequence);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setLessonSequences(lesson_sequences);
		}

		// The key is singular, "time_limited_price", but it holds an array of TimeLimitedPrice
		// items.
		JSONArray time_limited_price_array = optJSONArray(json_obj, "time_limited_price");
		if(time_limited_price_array != null) {
			List<TimeLimitedPrice> timeLimitedPrices = new ArrayList<TimeLimitedPrice>();
			for(int i = 0;i < time_limited_price_array.length();i++) {
				try {
					JSONObject timeLimitedPrice_info = time_limited_price_array.getJSONObject(i);
					TimeLimitedPrice timeLimitedPrice = new TimeLimitedPrice(timeLimitedPrice_info);
					Log.v("JSONParser","getUpdatedLessonsFromServer: signle"+timeLimitedPrice);
					timeLimitedPrices.add(timeLimitedPrice);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setTimeLimitedPrice(timeLimitedPrices);
		}
		
		JSONArray question_array = optJSONArray(json_obj, "questions");
		if(question_array != null) {
			List<LessonQuestion> questions = new ArrayList<LessonQuestion>();
			for(int i = 0;i < question_array.length();i++) {
				try {
					JSONObject question_info = question_array.getJSONObject(i);
					LessonQuestion question = new LessonQuestion(question_info);
					questions.add(question);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setQuestions(questions);
		}

		// The key is spelled "assigmenets". A response that uses any other spelling leaves the
		// assignments unset.
		JSONArray assignment_array = optJSONArray(json_obj, "assigmenets");
		if(assignment_array != null) {
			List<Assignment> assignments = new ArrayList<Assignment>();
			for(int i = 0;i < assignment_array.length();i++) {
				try {
					JSONObject assignment_info = assignment_array.getJSONObject(i);
					Assignment assignment = new Assignment(assignment_info);
					assignments.add(assignment);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setAssignments(assignments);
		}

		// Replaces the common error on failure. Otherwise it stores "time_stamp", which is null
		// when absent.
		if(has_error) {
			ApiError error = new ApiError();
			error.setMessage("COMMON_PARSE_ERROR");
			result.setError(error);
		} else {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}
	
	public static LessonStudentResult parseLessonStudentFetchResult(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonStudentFetchResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLessonStudentFetchResult(json_obj);
	}

	/**
	 * Reads "students" into User objects. When the array is absent, the early return gives the
	 * same result object, just with no students set.
	 */
	public static LessonStudentResult parseLessonStudentFetchResult(JSONObject json_obj) {
		LessonStudentResult result = new LessonStudentResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONArray users_array = optJSONArray(json_obj, "students");
		if(users_array != null) {
			List<User> users = new ArrayList<User>();
			for(int i = 0;i < users_array.length();i++) {
				try {
					JSONObject user_info = users_array.getJSONObject(i);
					User user = new User(user_info);
					users.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setStudents(users);
		} else {
			return result;
		}
		return result;
	}
	
	public static ViewCountResult parseViewCountFetchResult(String json_result) {
		Log.v(DEBUG_TAG, "parseViewCountFetchResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseViewCountFetchResult(json_obj);
	}

	/**
	 * The three counters read 0 when missing. They come from the double-returning optInt overload
	 * and are cast back to int.
	 */
	public static ViewCountResult parseViewCountFetchResult(JSONObject json_obj) {
		ViewCountResult result = new ViewCountResult();
		parseCommonDataForApiResult(json_obj, result);
		int view_count = (int)optInt(json_obj, "view_count");
		int bonus = (int)optInt(json_obj, "bonus");
		int over_a_week = (int)optInt(json_obj, "over_a_week");
		JSONArray bonus_count = optJSONArray(json_obj, "bonus_count");
		JSONArray bonus_amount = optJSONArray(json_obj, "bonus_amount");
		// Both arrays must be present, or neither list is set. Their lengths are not checked
		// against each other: bonus_count [10, 50] with bonus_amount [1] gives lists of two and
		// one.
		if(bonus_count != null && bonus_amount != null) {
			List<Integer> bonus_counts = new ArrayList<Integer>();
			for(int i = 0;i < bonus_count.length();i++) {
				try {
					// getInt throws for an element that cannot be read as a number, and the break
					// keeps the values read before it.
					int l_bonus = bonus_count.getInt(i);
					bonus_counts.add(l_bonus);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setBonusCount(bonus_counts);

			List<Integer> bonus_amounts = new ArrayList<Integer>();
			for(int i = 0;i < bonus_amount.length();i++) {
				try {
					int l_bonus = bonus_amount.getInt(i);
					bonus_amounts.add(l_bonus);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setmBonusAmount(bonus_amounts);
		}
		// The scalar counters are set whether or not the bonus arrays were present.
		result.setViewCount(view_count);
		result.setmBonus(bonus);
		result.setOverAWeek(over_a_week);
		return result;
	}

	public static int parseBonusByLessonView(String json_result) {
		Log.v(DEBUG_TAG, "parseViewCountFetchResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseBonusByLessonView(json_obj);
	}

	/**
	 * Uses -1 as the default, so a missing "bonus" or a null object can be told apart from a real
	 * bonus of 0.
	 */
	public static int parseBonusByLessonView(JSONObject json_obj) {
		return optInt(json_obj, "bonus", -1);
	}
	
	public static LessonSuggestResult parseLessonSuggestFetchResult(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonSuggestFetchResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLessonSuggestFetchResult(json_obj);
	}

	/**
	 * Sets lessons only when "lessons" is an array. A bad element keeps the earlier lessons and
	 * sets no error.
	 */
	public static LessonSuggestResult parseLessonSuggestFetchResult(JSONObject json_obj) {
		LessonSuggestResult result = new LessonSuggestResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONArray lesson_array = optJSONArray(json_obj, "lessons");
		if(lesson_array != null) {
			List<Lesson> lessons = new ArrayList<Lesson>();
			for(int i = 0;i < lesson_array.length();i++) {
				try {
					JSONObject lesson_info = lesson_array.getJSONObject(i);
					Lesson lesson = new Lesson(lesson_info);
					lessons.add(lesson);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setLessons(lessons);
		} else {
			return result;
		}
		return result;
	}

	public static LessonSuggestResult parseLessonSuggestFetchResultForUserRate(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonSuggestFetchResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLessonSuggestFetchResultForUserRate(json_obj);
	}

	/**
	 * Reads only "rate", which defaults to 0 when absent, into the same result type used for
	 * suggestions.
	 */
	public static LessonSuggestResult parseLessonSuggestFetchResultForUserRate(JSONObject json_obj) {
		LessonSuggestResult result = new LessonSuggestResult();
		parseCommonDataForApiResult(json_obj, result);
		int rate = optInt(json_obj, "rate",0);
		result.setUserRate(rate);
		return result;
	}
	
	public static LessonPurchaseResult parseLessonPurchaseResult(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonPurchaseResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLessonPurchaseResult(json_obj);
	}

	/**
	 * Builds a transaction and a progress from nested objects. From the nested "user" it keeps
	 * only the coin balance, read through a temporary User.
	 */
	public static LessonPurchaseResult parseLessonPurchaseResult(JSONObject json_obj) {
		LessonPurchaseResult result = new LessonPurchaseResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONObject transaction_obj = optJSONObject(json_obj, "transaction");
		LessonTransaction transaction = new LessonTransaction(transaction_obj);
		result.setTransaction(transaction);
		
		JSONObject progress_obj =  optJSONObject(json_obj, "progress");
		LessonProgress progress = new LessonProgress(progress_obj);
		result.setProgress(progress);
		
		JSONObject user_obj =  optJSONObject(json_obj, "user");
		User user = new User(user_obj);
		result.setCoins(user.getCoins());
		return result;
	}
	
	public static LessonProgressUpdateResult parseLessonProgressUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonProgressUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLessonProgressUpdateResult(json_obj);
	}

	public static LessonProgressUpdateResult parseLessonProgressUpdateResult(JSONObject json_obj) {
		LessonProgressUpdateResult result = new LessonProgressUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		// The "updated" flag is false when absent.
		boolean updated = optBoolean(json_obj,"updated");
		result.setUpdated(updated);
		return result;
	}
	public static MessagesResult parseMessagesResult(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonProgressUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseMessagesResult(json_obj);
	}
	/**
	 * The constructor reads the object first, and the common error and awards are applied after
	 * it, so they are set last.
	 */
	public static MessagesResult parseMessagesResult(JSONObject json_obj) {
		MessagesResult result = new MessagesResult(json_obj);
		parseCommonDataForApiResult(json_obj,result);
		return result;
	}
	
	public static CommonRequestResult parseLessonSearchResult(String json_result) {
		Log.v(DEBUG_TAG, "parseLessonSearchResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLessonSearchResult(json_obj);
	}
	
	/**
	 * Reads only "uploaded", which is false when absent.
	 */
	public static CommonRequestResult parseLessonSearchResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean uploaded = optBoolean(json_obj, "uploaded");
		result.setUploaded(uploaded);
		return result;
	}
	
	public static CommonRequestResult parseAnswerSubmissionResult(String json_result) {
		Log.v(DEBUG_TAG, "parseAnswerSubmissionResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseAnswerSubmissionResult(json_obj);
	}
	
	/**
	 * Common data plus the "uploaded" flag.
	 */
	public static CommonRequestResult parseAnswerSubmissionResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean uploaded = optBoolean(json_obj, "uploaded");
		result.setUploaded(uploaded);
		return result;
	}

	public static CommonRequestResult parseLesosnRateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseAnswerSubmissionResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseLesosnRateResult(json_obj);
	}

	/**
	 * Copies "uploaded" into both uploaded and success, so both read true only when the server
	 * sends "uploaded": true.
	 */
	public static CommonRequestResult parseLesosnRateResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean uploaded = optBoolean(json_obj, "uploaded");
		result.setUploaded(uploaded);
		result.setSuccess(uploaded);
		return result;
	}
	public static CommonRequestResult parseVideoDownloadLogResult(String json_result) {
		Log.v(DEBUG_TAG, "parseVideoDownloadLogResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseVideoDownloadLogResult(json_obj);
	}
	
	/**
	 * Mirrors "uploaded" into success, as the rate parser does.
	 */
	public static CommonRequestResult parseVideoDownloadLogResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean uploaded = optBoolean(json_obj, "uploaded");
		result.setUploaded(uploaded);
		result.setSuccess(uploaded);
		return result;
	}
	
	public static CommonRequestResult parseVideoPlayLogResult(String json_result) {
		Log.v(DEBUG_TAG, "parseVideoPlayLogResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseVideoPlayLogResult(json_obj);
	}
	
	/**
	 * Mirrors "uploaded" into success.
	 */
	public static CommonRequestResult parseVideoPlayLogResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean uploaded = optBoolean(json_obj, "uploaded");
		result.setUploaded(uploaded);
		result.setSuccess(uploaded);
		return result;
	}

	public static CommonRequestResult parseVideoShareLogResult(String json_result) {
		Log.v(DEBUG_TAG, "parseVideoShareLogResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseVideoShareLogResult(json_obj);
	}
	
	/**
	 * Sets only uploaded; success keeps whatever value the new result started with.
	 */
	public static CommonRequestResult parseVideoShareLogResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean uploaded = optBoolean(json_obj, "uploaded");
		result.setUploaded(uploaded);
		return result;
	}
	
	public static AssignmentSubmissionResult parseAssignmentSubmissionResult(String json_result) {
		Log.v(DEBUG_TAG, "parseAssignmentSubmissionResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseAssignmentSubmissionResult(json_obj);
	}
	
	/**
	 * The submission records come from the "lessons" key, parsed as AssignmentSubmission objects.
	 * A bad element keeps the earlier records and sets no error.
	 */
	public static AssignmentSubmissionResult parseAssignmentSubmissionResult(JSONObject json_obj) {
		AssignmentSubmissionResult result = new AssignmentSubmissionResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONArray lesson_array = optJSONArray(json_obj, "lessons");
		if(lesson_array != null) {
			List<AssignmentSubmission> submissions = new ArrayList<AssignmentSubmission>();
			for(int i = 0;i < lesson_array.length();i++) {
				try {
					JSONObject submission_info = lesson_array.getJSONObject(i);
					AssignmentSubmission submission = new AssignmentSubmission(submission_info);
					submissions.add(submission);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setRecords(submissions);
		} else {
			return result;
		}
		return result;
	}
	
	public static CelebrityUpdateResult parseCelebrityUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseCelebrityUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseCelebrityUpdateResult(json_obj);
	}
	
	/**
	 * Collects celebrities and their sequences under one has_error flag. Either failing gives
	 * COMMON_PARSE_ERROR and no time stamp.
	 */
	public static CelebrityUpdateResult parseCelebrityUpdateResult(JSONObject json_obj) {
		CelebrityUpdateResult result = new CelebrityUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean has_error = false;
		JSONArray category_array = optJSONArray(json_obj, "celebrities");
		if(category_array != null) {
			List<Celebrity> celebrities = new ArrayList<Celebrity>();
			for(int i = 0;i < category_array.length();i++) {
				try {
					JSONObject category_info = category_array.getJSONObject(i);
					Celebrity celebrity = new Celebrity(category_info);
					celebrities.add(celebrity);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setCelebrities(celebrities);
		}
		
		// category_array is reused for the "celebrity_sequences" array.
		category_array = optJSONArray(json_obj, "celebrity_sequences");
		if(category_array != null) {
			List<CelebritySequence> celebritySequences = new ArrayList<CelebritySequence>();
			for(int i = 0;i < category_array.length();i++) {
				try {
					JSONObject category_info = category_array.getJSONObject(i);
					CelebritySequence celebritySequence = new CelebritySequence(category_info);
					celebritySequences.add(celebritySequence);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setCelebritySequences(celebritySequences);
		}
		
		if(has_error) {
			ApiError error = new ApiError();
			error.setMessage("COMMON_PARSE_ERROR");
			result.setError(error);
		} else {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}
	
	public static CommonRequestResult parseCelebritySearchResult(String json_result) {
		Log.v(DEBUG_TAG, "parseCelebrityUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseCelebritySearchResult(json_obj);
	}
	
	/**
	 * Reads only "uploaded".
	 */
	public static CommonRequestResult parseCelebritySearchResult(JSONObject json_obj) {
		CommonRequestResult result = new CommonRequestResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean uploaded = optBoolean(json_obj, "uploaded");
		result.setUploaded(uploaded);
		return result;
	}

	public static BadgeUpdateResult parseBadgeUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseBadgeUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseBadgeUpdateResult(json_obj);
	}
	
	/**
	 * A single "badges" list. A bad element replaces the error and withholds "time_stamp".
	 */
	public static BadgeUpdateResult parseBadgeUpdateResult(JSONObject json_obj) {
		BadgeUpdateResult result = new BadgeUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean has_error = false;
		
		JSONArray category_array = optJSONArray(json_obj, "badges");
		if(category_array != null) {
			List<Badge> badges = new ArrayList<Badge>();
			for(int i = 0;i < category_array.length();i++) {
				try {
					JSONObject badge_info = category_array.getJSONObject(i);
					Badge celebrity = new Badge(badge_info);
					badges.add(celebrity);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setBadges(badges);
		}
		
		if(has_error) {
			ApiError error = new ApiError();
			error.setMessage("COMMON_PARSE_ERROR");
			result.setError(error);
		} else {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}
	
	public static CoinTransactionRecordResult parseCoinTransactionRecordResult(String json_result) {
		Log.v(DEBUG_TAG, "parseCoinTransactionRecordResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseCoinTransactionRecordResult(json_obj);
	}
	
	/**
	 * Collects transactions without an error flag and always sets "next", which is false when
	 * absent.
	 */
	public static CoinTransactionRecordResult parseCoinTransactionRecordResult(JSONObject json_obj) {
		CoinTransactionRecordResult result = new CoinTransactionRecordResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONArray category_array = optJSONArray(json_obj, "transactions");
		if(category_array != null) {
			List<CoinTransaction> transactions = new ArrayList<CoinTransaction>();
			for(int i = 0;i < category_array.length();i++) {
				try {
					JSONObject category_info = category_array.getJSONObject(i);
					CoinTransaction transaction = new CoinTransaction(category_info);
					transactions.add(transaction);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			result.setTransactions(transactions);
		}
		
		boolean next = optBoolean(json_obj, "next");
		result.setNext(next);
		return result;
	}
	
	public static ShopProductUpdateResult parseCoinProductUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseCoinProductUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseCoinProductUpdateResult(json_obj);
	}
	
	/**
	 * Product list parsing that shares ShopProductUpdateResult with the sticker parser; here each
	 * element becomes a CoinProduct.
	 */
	public static ShopProductUpdateResult parseCoinProductUpdateResult(JSONObject json_obj) {
		ShopProductUpdateResult result = new ShopProductUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean has_error = false;
		JSONArray category_array = optJSONArray(json_obj, "products");
		if(category_array != null) {
			List<CoinProduct> products = new ArrayList<CoinProduct>();
			for(int i = 0;i < category_array.length();i++) {
				try {
					JSONObject product_info = category_array.getJSONObject(i);
					CoinProduct transaction = new CoinProduct(product_info);
					products.add(transaction);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setProducts(products);
		}
		
		if(has_error) {
			ApiError error = new ApiError();
			error.setMessage("COMMON_PARSE_ERROR");
			result.setError(error);
		} else {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}
	
	public static CoinPurchaseResult parseCoinPurchaseResult(String json_result) {
		Log.v(DEBUG_TAG, "parseCoinPurchaseResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseCoinPurchaseResult(json_obj);
	}

	/**
	 * Keeps the IapTransaction, the coin balance from the nested "user" and the raw "message"
	 * object. That object is null when absent or not an object.
	 */
	public static CoinPurchaseResult parseCoinPurchaseResult(JSONObject json_obj) {
		CoinPurchaseResult result = new CoinPurchaseResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONObject transaction_obj =  optJSONObject(json_obj, "transaction");
		IapTransaction transaction = new IapTransaction(transaction_obj);
		result.setTransaction(transaction);
		
		JSONObject user_obj =  optJSONObject(json_obj, "user");
		User user = new User(user_obj);
		result.setCoins(user.getCoins());
		
		JSONObject msg_obj =  optJSONObject(json_obj, "message");
		result.setMessage(msg_obj);
		
		return result;
	}

	public static CoinPurchaseResultForPayPal parseCoinPurchaseResultForPayPal(String json_result) {
		Log.v(DEBUG_TAG, "parseCoinPurchaseResultForPayPal: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseCoinPurchaseResultForPayPal(json_obj);
	}

	/**
	 * Reads "user_id" and "coin" from the top level rather than from a nested user.
	 */
	public static CoinPurchaseResultForPayPal parseCoinPurchaseResultForPayPal(JSONObject json_obj) {
		CoinPurchaseResultForPayPal result = new CoinPurchaseResultForPayPal();
		parseCommonDataForApiResult(json_obj, result);
		result.setUser_id(optString(json_obj,"user_id"));
        // -1 marks a missing coin count. For example, {"coin":120} gives 120, and {} gives -1.
        result.setCoins(optInt(json_obj,"coin",-1));
		return result;
	}

	public static ShopProductUpdateResult parseStickerProductUpdateResult(String json_result) {
		Log.v(DEBUG_TAG, "parseStickerProductUpdateResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseStickerProductUpdateResult(json_obj);
	}
	
	/**
	 * Same result type and flow as coin products, but the list holds StickerProduct items.
	 */
	public static ShopProductUpdateResult parseStickerProductUpdateResult(JSONObject json_obj) {
		ShopProductUpdateResult result = new ShopProductUpdateResult();
		parseCommonDataForApiResult(json_obj, result);
		boolean has_error = false;
		JSONArray category_array = optJSONArray(json_obj, "products");
		if(category_array != null) {
			List<StickerProduct> products = new ArrayList<StickerProduct>();
			for(int i = 0;i < category_array.length();i++) {
				try {
					JSONObject product_info = category_array.getJSONObject(i);
					StickerProduct transaction = new StickerProduct(product_info);
					products.add(transaction);
				} catch (JSONException e) {
					e.printStackTrace();
					has_error = true;
					break;
				}
			}
			result.setProducts(products);
		}
		
		if(has_error) {
			ApiError error = new ApiError();
			error.setMessage("COMMON_PARSE_ERROR");
			result.setError(error);
		} else {
			String time_stamp = optString(json_obj, "time_stamp");
			result.setTimeStamp(time_stamp);
		}
		return result;
	}

	public static StickerPurchaseResult parseStickerPurchaseResult(String json_result) {
		Log.v(DEBUG_TAG, "parseStickerPurchaseResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parseStickerPurchaseResult(json_obj);
	}
	
	/**
	 * Keeps the sticker transaction and the coin balance from the nested "user" object.
	 */
	public static StickerPurchaseResult parseStickerPurchaseResult(JSONObject json_obj) {
		StickerPurchaseResult result = new StickerPurchaseResult();
		parseCommonDataForApiResult(json_obj, result);
		JSONObject transaction_obj =  optJSONObject(json_obj, "transaction");
		StickerTransaction transaction = new StickerTransaction(transaction_obj);
		result.setTransaction(transaction);
		
		JSONObject user_obj =  optJSONObject(json_obj, "user");
		User user = new User(user_obj);
		result.setCoins(user.getCoins());
		return result;
	}

	/**
	 * Unlike the other String overloads, it does not log the response text.
	 */
	public static AdvertisementUpdateResult parseAdvertisementUpdateResult(String json_obj) {
		return parseAdvertisementUpdateResult(parseJSONString(json_obj));
	}

	/**
	 * The constructor reads the object first, and the common data is then applied on top of it.
	 */
	public static AdvertisementUpdateResult parseAdvertisementUpdateResult(JSONObject json_obj) {
		AdvertisementUpdateResult service = new AdvertisementUpdateResult(json_obj);
		parseCommonDataForApiResult(json_obj, service);
		return service;
	}

	public static PromotionCodeResult parsePromotionCodeResult(String json_result){
		Log.v(DEBUG_TAG, "parsePromotionCodeResult: " + json_result);
		JSONObject json_obj = parseJSONString(json_result);
		return parsePromotionCodeResult(json_obj);
	}
	/**
	 * Mirrors the lesson purchase parser, then reads a success string from a nested object.
	 */
	public static PromotionCodeResult parsePromotionCodeResult(JSONObject json_obj){
		PromotionCodeResult promotionCodeResult = new PromotionCodeResult();
		parseCommonDataForApiResult(json_obj,promotionCodeResult);
		JSONObject transaction_obj = optJSONObject(json_obj,"transaction");
		LessonTransaction transaction = new LessonTransaction(transaction_obj);
		promotionCodeResult.setmTransaction(transaction);

		JSONObject progress_obj = optJSONObject(json_obj,"progress");
		LessonProgress progress = new LessonProgress(progress_obj);
		promotionCodeResult.setmProgress(progress);

		JSONObject user_obj = optJSONObject(json_obj,"user");
		User user = new User(user_obj);
		promotionCodeResult.setmCoins(user.getCoins());

		// Reads "success" inside the "success" object. {"success":{"success":"ok"}} gives "ok",
		// while {"success":true} gives null, because optJSONObject returns null for a non-object
		// value.
		String success_result = optString(optJSONObject(json_obj,"success"),"success");
		promotionCodeResult.setmSuccess(success_result);
		Log.v(DEBUG_TAG, "success: " + success_result);
		return promotionCodeResult;
	}
	//------------------------wechat login
	public static WeChatAccessTokenResult parseWeChatAccessTokenResult(String json_result){
		// the response carries access tokens, so it is not written to the log
		Log.v(DEBUG_TAG, "parsePromotionCodeResult");
		// Parses the text without logging it, unlike the other String overloads.
		JSONObject json_obj = parseJSONString(json_result);
		return parseWeChatAccessTokenResult(json_obj);
	}

	/**
	 * Does not call parseCommonDataForApiResult; the constructor receives the whole object, which
	 * may be null.
	 */
	public static WeChatAccessTokenResult parseWeChatAccessTokenResult(JSONObject json_obj){
		WeChatAccessTokenResult weChatAccessTokenResult = new WeChatAccessTokenResult(json_obj);
		return weChatAccessTokenResult;
	}

	public static WeChatInfoResult parseWeChatInfoResult(String json_result){
		Log.v(DEBUG_TAG, "parsePromotionCodeResult: " + json_result);
		// A null from parseJSONString flows on to the constructor.
		JSONObject json_obj = parseJSONString(json_result);
		return parseWeChatInfoResult(json_obj);
	}
	/**
	 * No common data is applied; the constructor receives the whole object, which may be null.
	 */
	public static WeChatInfoResult parseWeChatInfoResult(JSONObject json_obj){
		WeChatInfoResult weChatInfoResult = new WeChatInfoResult(json_obj);
		return weChatInfoResult;
	}
}
