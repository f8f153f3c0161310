/*
 * Keeps a local SQLite copy of the app's courses, lessons, badges, shop items, logs, friends and
 * chat, and reads it back as model objects. One DataManager lives in a static field. Its public
 * methods either write whole lists with INSERT OR REPLACE inside one transaction, or build SQL
 * text, bind arguments and copy each cursor row into a model through a private parse method and
 * the column helpers at the end. The public methods bracket their work with openDatabase and
 * closeDatabase, which share the mDatabase and mDatabaseOpenHelper fields, so no connection is
 * kept between calls. A synchronized method that calls another one on the same instance re-enters
 * the lock, and the inner call has already closed the database when control comes back. Locally
 * created records such as searches, logs, answers and messages are stored with a plain INSERT, and
 * most of those methods return the new row id so a later update can set their uploaded flag.
 */
package com.dallario.show.muse.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import com.beyondz.android.library.BZDevice;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.advertisement.Advertisement;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.badge.UserBadge;
import com.dallario.show.muse.category.CourseCategory;
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.celebrity.CelebrityCellData;
import com.dallario.show.muse.celebrity.CelebritySearch;
import com.dallario.show.muse.celebrity.CelebritySequence;
import com.dallario.show.muse.chat.ChatCellData;
import com.dallario.show.muse.chat.ChatMessage;
import com.dallario.show.muse.chat.GroupChatMessage;
import com.dallario.show.muse.chat.UserChatroom;
import com.dallario.show.muse.chat.UserChatroomMember;
import com.dallario.show.muse.chat.UserChatroomRequest;
import com.dallario.show.muse.lesson.AnswerSubmission;
import com.dallario.show.muse.lesson.Assignment;
import com.dallario.show.muse.lesson.AssignmentSubmission;
import com.dallario.show.muse.lesson.CategorySummary;
import com.dallario.show.muse.lesson.Course;
import com.dallario.show.muse.lesson.CourseSequence;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonBookmark;
import com.dallario.show.muse.lesson.LessonCellData;
import com.dallario.show.muse.lesson.LessonProgress;
import com.dallario.show.muse.lesson.LessonQuestion;
import com.dallario.show.muse.lesson.LessonSearch;
import com.dallario.show.muse.lesson.LessonSequence;
import com.dallario.show.muse.lesson.LessonTransaction;
import com.dallario.show.muse.lesson.TimeLimitedPrice;
import com.dallario.show.muse.lesson.UnlockedLesson;
import com.dallario.show.muse.lesson.VideoDownloadLog;
import com.dallario.show.muse.lesson.VideoPlayLog;
import com.dallario.show.muse.lesson.VideoShareLog;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.shop.CoinProduct;
import com.dallario.show.muse.shop.CoinTransaction;
import com.dallario.show.muse.shop.IapTransaction;
import com.dallario.show.muse.shop.StickerProduct;
import com.dallario.show.muse.shop.StickerTransaction;
import com.dallario.show.muse.sns.FacebookFeed;
import com.dallario.show.muse.sns.WeiboFeed;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserFriendRequest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one Context and at most one open SQLiteDatabase at a time. The database is opened again at
 * the start of nearly every public call and closed at its end, so opening is cheap to repeat but
 * never shared across calls.
 */
public class DataManager {
	private static final String DEBUG_TAG = "DataManager";
	/**
	 * Only deleteDatabase uses this name in the shown code; deleting by name removes the file no
	 * matter what state the instance is in.
	 */
	private static final String DATABASE_NAME = "bzShowMuse.db";
	/**
	 * Alias shared by the category summary query and parseCategorySummaryFromCursor; the alias
	 * written in the SQL must match the name read back, or getColumnIndex returns -1.
	 */
	private static final String COMMON_COL_COUNT = "count";
	/**
	 * The Context from the first getInstance call; it is kept for the life of the singleton and
	 * also handed to AppManager.getInstance in getAllAvailableCelebrityCellData.
	 */
	private Context mContext;
	/**
	 * Non-null only between a successful openDatabase and the next closeDatabase; every query and
	 * statement in this class goes through it.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Created together with mDatabase and released with it, so a null helper tells openDatabase
	 * that it may open again.
	 */
	private DatabaseOpenHelper mDatabaseOpenHelper;

	/**
	 * Lazily filled by getInstance; the same object serves every later caller.
	 */
	private static DataManager sDataManager;

	/**
	 * Creates the instance on the first call from that call's Context. Later calls return the
	 * stored object and ignore the Context they pass in.
	 */
	public static DataManager getInstance(Context context) {
		if (sDataManager == null) {
			sDataManager = new DataManager(context);
		}
		return sDataManager;
	}

	/**
	 * Static, so the file can be removed without an instance; it does not touch the fields of an
	 * existing instance.
	 */
	public static void deleteDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * Only records the Context; nothing is opened until a method calls openDatabase.
	 */
	private DataManager(Context context) {
		Log.d(DEBUG_TAG, "Init: " + context);
		mContext = context;
	}

	/**
	 * Idempotent while the database is open: the guard requires all three conditions, so a second
	 * call inside the same method (as in updateGroupChatMessages) does nothing. Opening happens
	 * only when there is a Context and both fields are null, which is the state closeDatabase
	 * leaves behind.
	 */
	public synchronized void openDatabase() throws SQLException {
		if (mContext != null && mDatabaseOpenHelper == null && mDatabase == null) {
			try {
				// The helper is rebuilt on every open because closeDatabase discards it.
				mDatabaseOpenHelper = new DatabaseOpenHelper(mContext);
				// The writable handle is used by both readers and writers in this class.
				mDatabase = mDatabaseOpenHelper.getWritableDatabase();
				mDatabase.getVersion();
			} catch (Exception e) {
				e.printStackTrace();
				closeDatabase();
			}
		}
	}

	/**
	 * Closes the database before its helper and nulls both fields, which reopens the guard in
	 * openDatabase. Calling it while already closed does nothing because of the null checks.
	 */
	public synchronized void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		if (mDatabaseOpenHelper != null) {
			mDatabaseOpenHelper.close();
			// Clearing the helper as well is what lets the next openDatabase create a new one.
			mDatabaseOpenHelper = null;
		}
	}

	/**
	 * Writes the badge list as one transaction. A null list returns before the database is opened;
	 * an empty list opens, commits nothing and closes.
	 */
	public synchronized void updateBadges(List<Badge> badges) {
		if (badges == null) {
			return;
		}
		// Opened outside the try, so if opening fails the NullPointerException on mDatabase
		// escapes before any transaction starts.
		openDatabase();
		// One transaction for the whole list: either every row is stored or, after any exception,
		// none are.
		mDatabase.beginTransaction();
		try {
			// Each numbered placeholder ?N matches the Nth column in the list; the binds below
			// must keep that order, for example ?3 is id and ?12 is display_order.
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)",
					"bzShowMuse_badge", "creation_time", "update_time", "id", "course_id",
					"name", "description", "point", "hidden",
					"badge_img", "type", "active", "display_order");
			// Compiled once and reused for every badge; each pass rebinds all twelve positions, so
			// no value from the previous badge is left behind.
			SQLiteStatement stmt = mDatabase.compileStatement(sql);
			// INSERT OR REPLACE deletes any existing row that conflicts on a unique key and
			// inserts the new one, so sending a badge again overwrites it.
			for (Badge badge : badges) {
				stmt.bindString(1, badge.getCreationTime());
				stmt.bindString(2, badge.getUpdateTime());
				stmt.bindLong(3, badge.getBadgeId());
				stmt.bindLong(4, badge.getCourseId());
				stmt.bindString(5, badge.getName());
				stmt.bindString(6, badge.getDescription());
				stmt.bindLong(7, badge.getPoint());
				// Boolean flags are stored as integers through the IntValue getters and read back
				// with getIntFromColumn.
				stmt.bindLong(8, badge.isHiddenIntValue());
				stmt.bindString(9, badge.getBadgeImg());
				stmt.bindLong(10, badge.getType());
				stmt.bindLong(11, badge.isActiveIntValue());
				stmt.bindLong(12, badge.getDisplayOrder());

				// A null string from any getter makes bindString throw IllegalArgumentException;
				// the catch below takes it and the whole batch rolls back.
				stmt.execute();
			}

			// Reached only when every row executed; without this mark, endTransaction in the
			// finally block rolls the batch back.
			mDatabase.setTransactionSuccessful();
			Log.d(DEBUG_TAG, "updateBadges: " + badges.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Commits if setTransactionSuccessful ran and rolls back otherwise; it has to run
			// before closeDatabase on the next line.
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 获取course包含的徽章及用户进度
	 */
	public synchronized List<BadgeProgress> getBadgeWithUserProgress(int userId,
			int courseId) {
		// Alias for the computed progress column; the SQL and the later getIntFromColumn call must
		// use the same string.
		String alias = "progress";
		// The inner SELECT takes only this user's user_badge rows, the LEFT JOIN keeps every
		// active badge, and IFNULL turns a badge the user has no row for into progress 0. For
		// example, user 7 with one row (badge 3, progress 40) yields 40 for badge 3 and 0 for all
		// others.
		String sql = String.format(
				"SELECT b.*, IFNULL(ub.%s, 0) AS %s FROM %s AS b "
						+ "LEFT JOIN (SELECT %s, %s FROM %s WHERE %s=?) AS ub "
						+ "ON ub.%s = b.%s WHERE b.%s = 1", alias, alias,
				"bzShowMuse_badge", "badge_id",
				alias, "bzShowMuse_user_badge",
				"user_id",
				"badge_id", "id",
				"active");
		// Arguments are positional. userId must come first because the subquery's ? appears before
		// any ? added below.
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));

		// 获取视频徽章
		if (courseId > 0) {
			// With courseId 0 or less no filter is added and active badges from every course are
			// returned.
			sql += String.format(" AND b.%s = ?", "course_id");
			argList.add(String.valueOf(courseId));
		}

		// 按照展示顺序排序
		sql += String.format(" ORDER BY %s DESC",
				"display_order");
		// The array length always matches the ? count: one for the user, plus one when the course
		// filter was appended.
		String[] args = argList.toArray(new String[argList.size()]);

		// 开启数据库，获取数据库Cursor
		openDatabase();
		// The cursor must be closed before closeDatabase; it is closed at the end of the loop, and
		// an exception inside the loop leaves it open.
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		List<BadgeProgress> result = new ArrayList<BadgeProgress>();
		// On an empty result moveToFirst fails and isAfterLast is true, so the loop does not run
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BadgeProgress item = new BadgeProgress();
			// parseBadgeFromCursor reads from b.*, and the extra progress column is read next from
			// the same row.
			Badge badge = parseBadgeFromCursor(cursor);
			item.setBadge(badge);
			// 用户徽章进度
			item.setProgress(getIntFromColumn(cursor, alias));
			result.add(item);
			// 游标移向下一个位置
			cursor.moveToNext();
		}
		// Cursor closed first, then the connection it came from.
		cursor.close();
		closeDatabase();
		return result;
	}

	/**
	 * 根据用户的徽章id来判断用户是否获得了相关的徽章
	 * 
	 * @param badgeIdList
	 */
	public synchronized List<BadgeProgress> getBadgeWithUserProgressByBadgeIds(List<String> badgeIdList) {
	    // 基于动态的WHERE IN生成IN的条件
	    String whereInSql = makePlaceholders(badgeIdList.size());
	    // The strings are bound one per ?, so their count must equal the placeholder count; ids
	    // that match no active badge simply leave completed at 0 everywhere.
	    String[] args = badgeIdList.toArray(new String[badgeIdList.size()]);
	    // 将在标示是否已经获取了徽章
	    String alias = "completed";
		// 获取所有有效的徽章列表
	    String sql = "SELECT *, (CASE WHEN " + "id" +
                     " IN (" + whereInSql + ") " +
                     "THEN 1 ELSE 0 END) AS " + alias +
                     " FROM " + "bzShowMuse_badge" +
                     " WHERE " + "active" + " = 1"  +
                     " ORDER BY " + "display_order" + " ASC";
		// 开启数据库，获取数据库Cursor
		openDatabase();
		// completed comes from the id list alone: a badge is 1 if its id is in badgeIdList and 0
		// otherwise; the user_badge table is not consulted.
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		List<BadgeProgress> result = new ArrayList<BadgeProgress>();
		// The query sorts by display_order ascending and the cursor is walked from last to first,
		// so the list comes out in descending order; display orders 1, 2, 3 become a list ordered
		// 3, 2, 1.
		cursor.moveToLast();
		// For an empty cursor isBeforeFirst is true at once, so an empty list is returned.
		while (!cursor.isBeforeFirst()) {
			BadgeProgress item = new BadgeProgress();
			Badge badge = parseBadgeFromCursor(cursor);
			item.setBadge(badge);
			// 用户是否获得徽章
			item.setCompleted(getIntFromColumn(cursor, alias));
			// Each row becomes one BadgeProgress carrying the parsed badge and its 0 or 1 flag.
			result.add(item);
			// 游标移向上一个位置
			cursor.moveToPrevious();
		}
		// The method returns the list only after both the cursor and the database are closed.
		cursor.close();
		closeDatabase();
		return result;
	}

	/**
     * 根据用户的BadgeProgress列表来设置进度
     *
     * @param userBadgeProgresses
     */
    public synchronized List<BadgeProgress> getBadgeWithUserProgressByBadgeProgressArray(List<BadgeProgress> userBadgeProgresses) {
        // 徽章id到用户进度的映射
        HashMap<Integer, Integer> idToBadgeProgresses = new HashMap<Integer, Integer>();
        // Builds badge id to progress from the caller's list. A later entry with the same id
        // overwrites an earlier one, because HashMap.put replaces the value.
        for (BadgeProgress bp : userBadgeProgresses) {
            int badgeId = bp.getBadge().getBadgeId();
            int progress = bp.getProgress();
            // Autoboxing turns the int id and progress into Integer keys and values.
            idToBadgeProgresses.put(badgeId, progress);
        }
        // 获取所有有效的徽章列表
        String sql =
                String.format(
                        "SELECT * FROM %s WHERE %s = 1 ORDER BY %s ASC ",
                        "bzShowMuse_badge",
                        "active",
                        "display_order");
        // 开启数据库，获取数据库Cursor
        openDatabase();
        // No arguments are needed; the progress comes from the map, not from the database.
        Cursor cursor = mDatabase.rawQuery(sql, null);
        // 遍历Cursor获取结果
        List<BadgeProgress> result = new ArrayList<BadgeProgress>();
        // Same reverse walk as above, so the result is in descending display_order. Badges absent
        // from the map get progress 0 through the null check on the map lookup.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            BadgeProgress item = new BadgeProgress();
            Badge badge = parseBadgeFromCursor(cursor);
            // The badge id is read back from the parsed badge to look up its progress in the map.
            item.setBadge(badge);
            // 用户徽章进度
            item.setProgress(idToBadgeProgresses.get(item.getBadge().getBadgeId()) == null ? 0 : idToBadgeProgresses.get(item.getBadge().getBadgeId()));
            result.add(item);
            // 游标移向上一个位置
            cursor.moveToPrevious();
        }
        cursor.close();
        closeDatabase();
        return result;
    }

	/**
	 * Returns badges whose id is in the list, active or not; the query has no ORDER BY, so the
	 * order is whatever SQLite produces. Ids with no matching row are skipped.
	 */
	public synchronized List<Badge> getBadgeByBadgeIds(List<String> badgeIdList) {
		// 基于动态的WHERE IN生成IN的条件
		String whereInSql = makePlaceholders(badgeIdList.size());
		// The id strings are bound directly to the generated placeholders.
		String[] args = badgeIdList.toArray(new String[badgeIdList.size()]);
		// The IN list holds only placeholders, so the id values never become part of the SQL text.
		String sql = "SELECT * FROM " + "bzShowMuse_badge" +
				" WHERE " + "id" +
				" IN (" + whereInSql + ")";
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		List<Badge> result = new ArrayList<Badge>();
		// Forward walk; no progress or completed column is read here.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Badge badge = parseBadgeFromCursor(cursor);
			result.add(badge);
			// 游标移向下一个位置
			cursor.moveToNext();
		}
		// Cursor and database are closed before the list is returned.
		cursor.close();
		closeDatabase();
		return result;
	}

	/**
	 * Builds a comma-separated list of count question marks for an IN clause: 3 gives "?, ?, ?"
	 * and 0 gives an empty string.
	 */
	private static String makePlaceholders(int count) {
		List<String> marks = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			marks.add("?");
		}
		// TextUtils.join places the separator only between items, so there is no trailing comma.
		return TextUtils.join(", ", marks);
	}

	/**
	 * Copies the twelve badge columns of the current row. The cursor must already be on a row and
	 * must expose these column names, as the SELECT * and b.* queries do.
	 */
	private Badge parseBadgeFromCursor(Cursor cursor) {
		Badge badge = new Badge();
		// Each read looks up the column index by name, so the order of the columns in the query
		// does not matter.
		String creationTime = getStringFromColumn(cursor, "creation_time");
		badge.setCreationTime(creationTime);
		String updateTime = getStringFromColumn(cursor, "update_time");
		badge.setUpdateTime(updateTime);
		int badgeId = getIntFromColumn(cursor, "id");
		badge.setBadgeId(badgeId);
		int courseId = getIntFromColumn(cursor, "course_id");
		badge.setCourseId(courseId);
		String name = getStringFromColumn(cursor, "name");
		badge.setName(name);
		String desc = getStringFromColumn(cursor, "description");
		badge.setDescription(desc);
		int point = getIntFromColumn(cursor, "point");
		badge.setPoint(point);
		int hidden = getIntFromColumn(cursor, "hidden");
		badge.setHidden(hidden);
		String imgUrl = getStringFromColumn(cursor, "badge_img");
		badge.setBadgeImg(imgUrl);
		int type = getIntFromColumn(cursor, "type");
		badge.setType(type);
		int active = getIntFromColumn(cursor, "active");
		badge.setActive(active);
		int displayOrder = getIntFromColumn(cursor, "display_order");
		badge.setDisplayOrder(displayOrder);
		
		return badge;
	}

	/**
	 * Stores user-badge rows in one transaction; a null list returns without opening the database.
	 */
	public synchronized void updateUserBadges(List<UserBadge> userBadges) {
		if (userBadges == null) {
			return;
		}
		
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// Six positions in the same order as the binds below: times, record id, user, badge
			// and progress.
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
					"bzShowMuse_user_badge",
					"creation_time",
					"update_time",
					"id",
					"user_id",
					"badge_id",
					"progress"
				);
			// One compiled statement reused for every row, with all six values rebound each time.
			SQLiteStatement stmt = mDatabase.compileStatement(sql);
			for (UserBadge userBadge : userBadges) {
				stmt.bindString(1, userBadge.getCreationTime());
				stmt.bindString(2, userBadge.getUpdateTime());
				// The record id is bound into the id column, so a record sent again replaces its
				// old row.
				stmt.bindLong(3, userBadge.getRecordId());
				stmt.bindLong(4, userBadge.getUserId());
				stmt.bindLong(5, userBadge.getBadgeId());
				stmt.bindLong(6, userBadge.getProgress());
				
				stmt.execute();
			}
			
			// Marking success only after the loop means one failing row rolls back all earlier
			// rows too.
			mDatabase.setTransactionSuccessful();
			Log.d(DEBUG_TAG, "updateUserBadges: " + userBadges.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Returns only id, name and description of the badges the user holds. The comma join is an
	 * inner join, so badges with no user_badge row for this user are left out.
	 */
	public synchronized List<Badge> getUserBadges(int userId) {
		// Sorted by the user_badge creation_time text, newest first when the times share one
		// sortable layout.
		String sql = String.format("SELECT a.%s, a.%s, a.%s FROM %s AS a, %s AS b "
				+ "WHERE a.%s = b.%s AND b.%s = ?1 "
				+ "ORDER BY b.%s DESC",
				"id", "name", "description",
				"bzShowMuse_badge", "bzShowMuse_user_badge",
				"id", "badge_id",
				"user_id", "creation_time");
		// One positional argument for ?1.
		String[] args = {Integer.toString(userId)};
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<Badge> list = new ArrayList<Badge>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Only three fields are set; the other Badge fields keep whatever defaults the Badge
			// constructor gives them.
			Badge item = new Badge();
			// The column name is "id" because a.id is selected without an alias.
			item.setBadgeId(getIntFromColumn(cursor, "id"));
			item.setName(getStringFromColumn(cursor, "name"));
			item.setDescription(getStringFromColumn(cursor, "description"));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return list;
	}

	/**
	 * Writes categories in one transaction; a null list returns early.
	 */
	public synchronized void updateCategories(List<CourseCategory> listCategory) {
		if (listCategory == null) {
			return;
		}
		
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// The nine numbered placeholders follow the column list, ending with new_videos at ?9.
			String sql = "INSERT OR REPLACE INTO "
					+ "bzShowMuse_category" + " ("
					+ "creation_time" + ", "
					+ "update_time" + ", "
					+ "id" + ", "
					+ "name" + ", "
					+ "display_order" + ", "
					+ "active" + ", "
					+ "coming_soon" + ", "
					+ "coming_soon_words" + ", "
					+ "new_videos" + ") VALUES "
					+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";
			// Compiled once for the batch and rebound for each category.
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			for (CourseCategory category : listCategory) {
				statement.bindString(1, category.getCreationTime());
				statement.bindString(2, category.getUpdateTime());
				statement.bindLong(3, category.getCategoryId());
				statement.bindString(4, category.getName());
				statement.bindLong(5, category.getDisplayOrder());
				statement.bindLong(6, category.isActiveIntValue());
				statement.bindLong(7, category.isComingSoonIntValue());
				statement.bindString(8, category.getComingSoonTxt());
				// The new-video flag is stored as an integer from hasNewVideoIntValue.
				statement.bindLong(9, category.hasNewVideoIntValue());
				statement.execute();
			}
			
			// Only a batch where every row executed is committed.
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Makes two passes on one open connection. The first query lists active categories whose
	 * display_order is not 0, in ascending display_order, with count as the number of joined
	 * summary rows whose active is 1 and new_video_count as those whose newVideo is 1; a category
	 * with no summary rows still appears once and both sums are 0. The second query then fills in
	 * each category's last update date and latest lesson.
	 */
	public synchronized List<CategorySummary> getAllCategoriesWithSummary() {
		// 获取分类视频数量汇总
		String sql = String.format("SELECT a.%s AS %s, a.%s AS %s, " +
				"SUM(CASE WHEN b.%s = 1 THEN 1 ELSE 0 END) AS %s, " + 
				"SUM(CASE WHEN b.%s = 1 THEN 1 ELSE 0 END) AS %s, " + 
				"a.%s, a.%s FROM %s AS a " +
				"LEFT JOIN %s AS b " +
				"ON a.%s = b.%s " +
				"WHERE a.%s = 1 AND a.%s != 0 " +
				"GROUP BY a.%s " +
				"ORDER BY a.%s ASC",
				"id", "category_id",
				"name", "name",
				"active", COMMON_COL_COUNT,
				"newVideo", "new_video_count",
				"coming_soon", "coming_soon_words",
				"bzShowMuse_category", "bzShowMuse_category_summary_view",
				"id", "category_id",
				"active", "display_order",
				"id",
				"display_order"
				);
		// Filled by the first cursor, then patched in place by the second.
		List<CategorySummary> listCategorySummary = new ArrayList<CategorySummary>();
		
		// The SQL text is written to the log at info level before it runs.
		Log.i(DEBUG_TAG, sql);
		openDatabase();
		// No arguments: every value in the first query is written into the SQL text.
		Cursor cursor = mDatabase.rawQuery(sql, null);		
		// 遍历Cursor获取结果
		
		cursor.moveToFirst();
		// One CategorySummary per grouped row, in the query's order.
		while (!cursor.isAfterLast()) {
			CategorySummary item = parseCategorySummaryFromCursor(cursor);
			listCategorySummary.add(item);
			cursor.moveToNext();
		}
		// The database stays open here because the second query runs next on the same connection.
		cursor.close();
		
		// Correlated subquery: it reads a.category_id from the outer query in sql3, so it is only
		// valid inside that query, where a is the summary view.
		String sql2 = String.format("SELECT MAX(%s) FROM %s AS b WHERE a.%s = b.%s",
				"update_time",
				"bzShowMuse_category_summary_view",
				"category_id",
				"category_id");
	
		// 获取分类最后更新时间
		String sql3 = String.format("SELECT a.%s AS %s, a.%s AS %s, DATE(a.%s) AS %s " +
				"FROM %s AS a " +
				"WHERE a.%s = (%s) AND a.%s = 1 " +
				"GROUP BY a.%s",
				"category_id", "category_id", 
				"lesson_id", "lesson_id", 
				"update_time", "update_time", 
				"bzShowMuse_category_summary_view",
				"update_time", sql2,
				"active",
				"category_id");

		
		// sql3 keeps view rows whose update_time equals the largest update_time of their category
		// and whose active is 1, groups them per category and returns DATE(update_time), the date
		// part only.
		Log.i(DEBUG_TAG, sql3);
        // The first cursor is already closed, so the variable is reused for the second result.
        cursor = mDatabase.rawQuery(sql3, null);
        
        cursor.moveToFirst();                
        while (!cursor.isAfterLast()) {
        	// category_id, lesson_id and update_time are read through the aliases given in sql3.
        	int id = getIntFromColumn(cursor, "category_id");
        	int lessonId = getIntFromColumn(cursor, "lesson_id");
        	// DATE() has reduced this to the yyyy-MM-dd part of the stored time.
        	String timeString = getStringFromColumn(cursor, "update_time");
        	// Linear search for the matching summary, stopping at the first hit. Categories that
        	// the second query did not return keep their unset last update time and latest lesson.
        	for (CategorySummary cs : listCategorySummary) {
        		if (id == cs.getId()) {
        			cs.setLastUpdateTime(timeString);
        			cs.setLatestLessonId(lessonId);
        			// Stops the inner search at the first summary with this id; the outer loop
        			// goes on with the next row.
        			break;
        		}
        	}
        	cursor.moveToNext();
        }
        // The second cursor is closed before the connection.
        cursor.close();
		closeDatabase();
	
		return listCategorySummary;
	}
	
	/**
	 * Returns the first category_id whose category_name contains the given text, or 0 if none
	 * does.
	 */
	public synchronized int getCategoryIdByName(String categoryName) {
		// The lookup uses the summary view, not the category table, so only names present in that
		// view are found.
		String sql = String.format("SELECT %s FROM %s " +
				"WHERE %s LIKE ?",
				"category_id", "bzShowMuse_category_summary_view",
				"category_name"
				);
		// The text is wrapped in % wildcards for a substring match; SQLite LIKE ignores case for
		// ASCII letters, and any % or _ inside categoryName also acts as a wildcard. "pop" matches
		// both "Pop" and "K-Pop".
		String[] args = {"%" + categoryName + "%"};
		
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 取第一条结果
		int id = 0;
		cursor.moveToFirst();
		// Without an ORDER BY, "first" is whichever matching row SQLite returns first.
		if (!cursor.isAfterLast()) {
			id = getIntFromColumn(cursor, "category_id");
		}
		cursor.close();
		closeDatabase();

		// 0 also comes back when the database could not be opened and the query threw before this
		// point; in that case the exception reaches the caller.
		return id;
	}
	
	/**
	 * Returns the category with this id, or null if there is none.
	 */
	public synchronized CourseCategory getCategoryById(int categoryId) {
		// Looks up by the category table's own id column.
		String sql = String.format("SELECT * FROM %s WHERE %s = ?", "bzShowMuse_category", "id");
		String[] args = {String.valueOf(categoryId)};
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		CourseCategory result = null;
		cursor.moveToFirst();
		// Only one row is read; id is expected to identify a single category.
		if (!cursor.isAfterLast()) {
			result = new CourseCategory();
			// Only six fields are copied; the coming-soon and new-video columns written by
			// updateCategories are not read here.
			result.setCreationTime(getStringFromColumn(cursor, "creation_time"));
			result.setUpdateTime(getStringFromColumn(cursor, "update_time"));
			result.setCategoryId(getIntFromColumn(cursor, "id"));
			result.setName(getStringFromColumn(cursor, "name"));
			result.setDisplayOrder(getIntFromColumn(cursor, "display_order"));
			result.setActive(getIntFromColumn(cursor, "active"));
		}
		cursor.close();
		closeDatabase();
		// null tells the caller that no category has this id.
		return result;
	}
	
	/**
	 * Finds the category of a lesson through two inner joins: lesson.course_id leads to the course
	 * and course.category_id to the category. It returns null when any link is missing.
	 */
	public synchronized CourseCategory getCategoryByLessonId(int lessonId) {
		// category.* keeps only the category columns, so names such as id and name below refer to
		// the category, not to the lesson or course.
		String sql = String.format(
				"SELECT category.* FROM %s AS category "
				+ "INNER JOIN %s AS course ON course.%s = category.%s "
				+ "INNER JOIN %s AS lesson ON lesson.%s = course.%s "
				+ "WHERE lesson.%s = ?",
				"bzShowMuse_category", "bzShowMuse_course",
				"category_id", "id",
				"bzShowMuse_lesson", "course_id",
				"id", "id");
		// The single ? filters on lesson.id.
		String[] args = {String.valueOf(lessonId)};
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		CourseCategory result = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			result = new CourseCategory();
			result.setCreationTime(getStringFromColumn(cursor, "creation_time"));
			result.setUpdateTime(getStringFromColumn(cursor, "update_time"));
			result.setCategoryId(getIntFromColumn(cursor, "id"));
			result.setName(getStringFromColumn(cursor, "name"));
			result.setDisplayOrder(getIntFromColumn(cursor, "display_order"));
			result.setActive(getIntFromColumn(cursor, "active"));
		}
		cursor.close();
		closeDatabase();
		return result;
	}


	/**
	 * Maps every lesson id to its category name. The LEFT JOINs keep lessons whose course or
	 * category is missing, with a NULL name in those rows.
	 */
	public synchronized Map<Integer, String> getLessonCategoryMap() {
		// Only lesson.id and category.name are selected, so the cursor column names are "id" and
		// "name".
		String sql = String.format("SELECT lesson.%s, category.%s " +
				"FROM %s AS lesson " +
				"LEFT JOIN %s AS course ON lesson.%s = course.%s " +
				"LEFT JOIN %s AS category ON category.%s = course.%s",
				"id", "name", 
				"bzShowMuse_lesson",
				"bzShowMuse_course",
				"course_id", "id",
				"bzShowMuse_category",
				"id", "category_id");
		
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		// 遍历Cursor获取结果
		Map<Integer, String> map = new HashMap<Integer, String>();
		// An empty table leaves the map empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Integer lessonId = getIntFromColumn(cursor, "id");
			String categoryName = getStringFromColumn(cursor, "name");
			// A lesson id seen twice keeps the value from its last row, because put replaces the
			// earlier one.
			map.put(lessonId, categoryName);
			// 游标移向下一个位置
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		
		return map;
	}

	/**
	 * Reads the columns produced by the first query of getAllCategoriesWithSummary; it does not
	 * set the last update time or latest lesson, which that method fills in afterwards.
	 */
	private CategorySummary parseCategorySummaryFromCursor(Cursor cursor) {
		CategorySummary result = new CategorySummary();
		result.setId(getIntFromColumn(cursor, "category_id"));
		result.setName(getStringFromColumn(cursor, "name"));
		// Reads the SUM aliased with COMMON_COL_COUNT, the number of joined rows whose active is
		// 1.
		result.setVideoCount(getIntFromColumn(cursor, COMMON_COL_COUNT));
		// coming_soon and coming_soon_words come from the category table, because they are
		// selected as a.coming_soon and a.coming_soon_words.
		result.setmComingSoon(getIntFromColumn(cursor, "coming_soon"));
		result.setmComingSoonTxt(getStringFromColumn(cursor, "coming_soon_words"));
		result.setNewVideoCount(getIntFromColumn(cursor, "new_video_count"));
		return result;
		
	}


	/**
	 * Stores courses in one transaction; a null list returns early.
	 */
	public synchronized void updateCourses(List<Course> listCourse) {
		if (listCourse == null) {
			return;
		}
		
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// Ten numbered placeholders in the order of the binds below.
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
					"bzShowMuse_course",
					"creation_time",
					"update_time",
					"id",
					"title",
					"introduction",
					"price",
					"celebrity_id",
					"category_id",
					"keyword",
					"active");
			// Reused for every course, with all ten positions rebound each time.
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			for (Course course : listCourse) {
				statement.bindString(1, course.getCreationTime());
				statement.bindString(2, course.getUpdateTime());
				statement.bindLong(3, course.getId());
				statement.bindString(4, course.getTitle());
				statement.bindString(5, course.getIntroduction());
				statement.bindLong(6, course.getPrice());
				statement.bindLong(7, course.getCelebrityId());
				statement.bindLong(8, course.getCategoryId());
				statement.bindString(9, course.getKeyword());
				// The active flag is stored as an integer.
				statement.bindLong(10, course.isActiveIntValue());
				statement.execute();
			}
			
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Returns the course with the given id, or null.
	 */
	public synchronized Course getCourseByCourseId(int courseId) {
		String sql = String.format("SELECT * FROM %s WHERE %s = ?",
				"bzShowMuse_course", "id");
		String[] args = {String.valueOf(courseId)};
		
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		Course item = null;
		cursor.moveToFirst();
		// Only the first row is parsed.
		if (!cursor.isAfterLast()) {
			item = parseCourseFromCursor(cursor);
		}
		cursor.close();
		closeDatabase();
		return item;
	}

	/**
	 * Exact, case-sensitive title match through =; it returns 0 when no course has this title.
	 */
	public synchronized int getCourseIdByTitle(String courseTitle) {
		// Only the id column is selected, which is all this lookup needs.
		String sql = String.format("SELECT %s FROM %s WHERE %s=?",
				"id", "bzShowMuse_course",
				"title");
		// The title is bound, so quotes in it need no escaping.
		String[] args = {courseTitle};
		
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		int courseId = 0;
		// If several courses share a title, the first row returned wins.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			courseId = getIntFromColumn(cursor, "id");
		}
		cursor.close();
		closeDatabase();
		return courseId;
	}


	// ---- DataManager.2.java ----
	// Every public method is synchronized and wraps its work in openDatabase and closeDatabase, so
	// calls on one instance never overlap and none runs while another has closed the database.


	// A course counts as purchased only when every one of its lessons has a transaction for the user
	public synchronized boolean isCoursePurchased(int courseId, int userId) {
		// The LEFT JOIN gives one row per lesson of the course, and the join condition carries the
		// user filter, so a lesson with no transaction by this user still appears with purchased
		// 0. Checking creation_time for NULL is how a missing match is detected.
		String sql = String.format("SELECT a.%s, (CASE WHEN b.%s IS NULL THEN 0 ELSE 1 END) AS %s"
				+ " FROM %s AS a LEFT JOIN %s AS b ON a.%s = b.%s AND b.%s = ?1 WHERE a.%s = ?2",
				"id", "creation_time", "purchased", "bzShowMuse_lesson",
				"bzShowMuse_lesson_transaction", "id", "lesson_id", "user_id", "course_id");
		// ?1 is the user and ?2 is the course, matching the numbered placeholders, not the order
		// of the method's parameters.
		String[] selectionArgs = { String.valueOf(userId), String.valueOf(courseId) };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		// Starts true and ANDs in each lesson, so one unpurchased lesson makes the result false; a
		// course with no lessons gives no rows and stays true.
		boolean purchased = true;
		// With three lessons of which two have a transaction the rows are 1, 1, 0 and the result
		// is false.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			boolean lessonPurchased = getBooleanFromColumn(cursor, "purchased");
			// The non-short-circuit &= also runs on rows after a false one, which does not change
			// the result.
			purchased &= lessonPurchased;
		}
		cursor.close();
		closeDatabase();
		// The flag is returned only after cursor and database are closed.
		return purchased;
	}

	/**
	 * Copies the ten course columns from a row positioned by the caller.
	 */
	private Course parseCourseFromCursor(Cursor cursor) {
		Course course = new Course();
		course.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		course.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		course.setId(getIntFromColumn(cursor, "id"));
		course.setTitle(getStringFromColumn(cursor, "title"));
		course.setIntroduction(getStringFromColumn(cursor, "introduction"));
		course.setPrice(getIntFromColumn(cursor, "price"));
		course.setCelebrityId(getIntFromColumn(cursor, "celebrity_id"));
		course.setCategoryId(getIntFromColumn(cursor, "category_id"));
		course.setKeyword(getStringFromColumn(cursor, "keyword"));
		course.setActive(getIntFromColumn(cursor, "active"));
		return course;
	}
	
	/**
	 * Stores course display orders in one transaction; a null list returns early.
	 */
	public synchronized void updateCourseSequences(
			List<CourseSequence> courseSeqs) {
		// A null list returns here, before the database is opened.
		if (courseSeqs == null)
			return;
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// Only three columns are written; display_order is what callers sort by.
			String sql = "INSERT OR REPLACE INTO "
					+ "bzShowMuse_course_sequence ("
					+ "update_time,"
					+ " course_id,"
					+ " display_order"
					+ ") VALUES (?1, ?2, ?3)";
			// One statement is reused for all sequence rows.
			SQLiteStatement stmt = mDatabase.compileStatement(sql);
			for (CourseSequence seq : courseSeqs) {
				stmt.bindString(1, seq.getUpdateTime());
				stmt.bindLong(2, seq.getCourseId());
				stmt.bindLong(3, seq.getDisplayOrder());
				stmt.execute();
			}
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Stores lessons with all twenty columns in one transaction; a null list returns early.
	 */
	public synchronized void updateLessons(List<Lesson> lessons) {
		if (lessons == null)
			return;
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// The column list and the ?1..?20 positions must stay aligned with the binds below;
			// newVideo is the last, ?20.
			String lessonSql = "INSERT OR REPLACE INTO bzShowMuse_lesson ("
					+ "creation_time,"
					+ " update_time,"
					+ " id,"
					+ " course_id,"
					+ " title,"
					+ " introduction,"
					+ " keyword,"
					+ " price,"
					+ " video_file,"
					+ " video_file_size,"
					+ " video_duration,"
					+ " thumb_img,"
					+ " trailer_file,"
					+ " type,"
					+ " active,"
                    + " downloadable,"
					+ " subrip,"
					+ " rate,"
					+ " eshop,"
					+ " newVideo"
					+ ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, "
					+ "?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20)";
			// Compiled once per batch and rebound for each lesson.
			SQLiteStatement lessonStmt = mDatabase
					.compileStatement(lessonSql);
			for (Lesson lesson : lessons) {
				lessonStmt.bindString(1, lesson.getCreationTime());
				lessonStmt.bindString(2, lesson.getUpdateTime());
				lessonStmt.bindLong(3, lesson.getLessonId());
				lessonStmt.bindLong(4, lesson.getCourseId());
				lessonStmt.bindString(5, lesson.getTitle());
				lessonStmt.bindString(6, lesson.getIntroduction());
				lessonStmt.bindString(7, lesson.getKeyword());
				lessonStmt.bindLong(8, lesson.getPrice());
				lessonStmt.bindString(9, lesson.getVideoFile());
				lessonStmt.bindLong(10, lesson.getVideoFileSize());
				// Duration is bound as a double, and so is rate at ?18.
				lessonStmt.bindDouble(11, lesson.getVideoDuration());
				lessonStmt.bindString(12, lesson.getThumbImg());
				lessonStmt.bindString(13, lesson.getTrailerFile());
				lessonStmt.bindLong(14, lesson.getType());
				lessonStmt.bindLong(15, lesson.isActiveIntValue());
                lessonStmt.bindLong(16, lesson.isDownloadableIntValue());
				lessonStmt.bindLong(17, lesson.hasSubRipIntValue());
				lessonStmt.bindDouble(18, lesson.getRate());
				// The value from getESopVisibility goes into the eshop column.
				lessonStmt.bindLong(19, lesson.getESopVisibility());
				lessonStmt.bindLong(20, lesson.isNewVideoIntValue());
				lessonStmt.execute();
			}
			mDatabase.setTransactionSuccessful();
			Log.d("DataManager", "updateLessons: " + lessons.size());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Returns the lesson with this id, or null.
	 */
	public synchronized Lesson getLessonById(int id) {
		String sql = String.format("SELECT * FROM %s WHERE %s = ?",
				"bzShowMuse_lesson", "id");
		String[] selectionArgs = { String.valueOf(id) };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		// An empty cursor leaves lesson null.
		cursor.moveToFirst();
		Lesson lesson = null;
		if (!cursor.isAfterLast()) {
			lesson = parseLessonFromCursor(cursor);
		}
		cursor.close();
		closeDatabase();
		return lesson;
	}


	/**
	 * Returns active lessons of courses belonging to one celebrity, optionally capped.
	 */
	public synchronized List<Lesson> getAvailableLessonsByCelebrityIdAndLimit(
			int celebrityId, int limit) {
		// The inner join with lesson_sequence drops lessons that have no sequence row.
		String sql = "SELECT a."
				+ "* FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s=b.%s AND a.%s=c.%s AND c.%s=? AND a.%s=1"
				+ " ORDER BY b.%S ASC";
		// %S in the ORDER BY upper-cases the column name to LESSON_ID; SQLite matches identifiers
		// without regard to case, so it still sorts by b.lesson_id.
		sql = String.format(sql, "bzShowMuse_lesson",
				"bzShowMuse_lesson_sequence", "bzShowMuse_course", "id",
				"lesson_id", "course_id",
				"id", "celebrity_id", "active",
				"lesson_id");
		
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(celebrityId));
		// A limit of 0 or less adds no LIMIT clause, so every matching lesson is returned.
		if (limit > 0) {
			// The limit is appended after the ORDER BY and bound as the last argument.
			sql += " LIMIT ?";
			args.add(Integer.toString(limit));
		}
		// One argument for the celebrity, plus one when the limit is used.
		String[] selectionArgs = args.toArray(new String[args.size()]);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		List<Lesson> lessons = new ArrayList<Lesson>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Lesson lesson = parseLessonFromCursor(cursor);
			lessons.add(lesson);
		}
		cursor.close();
		closeDatabase();
		return lessons;
	}

	/**
	 * Counts active lessons of one course that also have a sequence row, by running the full row
	 * query and reading the cursor's count.
	 */
	public synchronized int getAvailableLessonsCountByCourseId(int courseId) {
		// Same join shape as the celebrity query, but c.id is the filter, so the argument is the
		// course id.
		String sql = "SELECT a."
				+ "* FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s=b.%s AND a.%s=c.%s AND c.%s=? AND a.%s=1";
		// The placeholders resolve to lesson a, sequence b and course c, with the final ?
		// filtering c.id.
		sql = String.format(sql, "bzShowMuse_lesson",
				"bzShowMuse_lesson_sequence", "bzShowMuse_course", "id",
				"lesson_id", "course_id",
				"id", "id", "active");
		
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(courseId));
		String[] selectionArgs = args.toArray(new String[args.size()]);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		// getCount reports the number of rows of the result without the loop the other methods
		// use.
		int count = cursor.getCount();
		cursor.close();
		closeDatabase();
		return count;
	}

	/**
	 * Copies the lesson columns that this class writes, except type and newVideo, which are not
	 * read.
	 */
	private Lesson parseLessonFromCursor(Cursor cursor) {
		Lesson lesson = new Lesson();
		lesson.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		lesson.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		lesson.setLessonId(getIntFromColumn(cursor, "id"));
		lesson.setCourseId(getIntFromColumn(cursor, "course_id"));
		lesson.setTitle(getStringFromColumn(cursor, "title"));
		lesson.setIntroduction(getStringFromColumn(cursor,
				"introduction"));
		lesson.setKeyword(getStringFromColumn(cursor, "keyword"));
		lesson.setPrice(getIntFromColumn(cursor, "price"));
		lesson.setVideoFile(getStringFromColumn(cursor, "video_file"));
		lesson.setVideoFileSize(getIntFromColumn(cursor,
				"video_file_size"));
		// Duration is read back with getIntFromColumn.
		lesson.setVideoDuration(getIntFromColumn(cursor,
				"video_duration"));
		lesson.setThumbImg(getStringFromColumn(cursor, "thumb_img"));
		lesson.setTrailerFile(getStringFromColumn(cursor,
				"trailer_file"));
		lesson.setActive(getIntFromColumn(cursor, "active"));
        lesson.setDownloadable(getIntFromColumn(cursor, "downloadable"));
		lesson.setSubRip(getIntFromColumn(cursor, "subrip"));
		lesson.setRate(getIntFromColumn(cursor, "rate"));
		lesson.setEShopVisibility(getIntFromColumn(cursor, "eshop"));
		return lesson;
	}

	/**
	 * Empties the time-limited price table in its own transaction and closes the database.
	 */
	public synchronized void clearTimeLimitedPrice() {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// DELETE without a WHERE clause removes every row.
			String lessonpriceSql = "DELETE FROM bzShowMuse_lesson_limited_time_price";
			SQLiteStatement lessonpriceStmt = mDatabase.compileStatement(lessonpriceSql);
			lessonpriceStmt.execute();
			// The commit happens in endTransaction only because this mark is set.
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Replaces the whole price table. A null list returns before anything is deleted; otherwise
	 * the old rows are removed first.
	 */
	public synchronized void updateTimeLimitedPrice(List<TimeLimitedPrice> lessons) {
		if (lessons == null)
			return;
		// The clear call opens, commits and closes on its own, so the delete is already committed
		// before the inserts start; if the inserts fail and roll back, the table stays empty.
		clearTimeLimitedPrice();
		// Reopens the database that clearTimeLimitedPrice has just closed.
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// No id column is written, so each row is identified only by whatever key the table
			// defines.
			String lessonpriceSql = "INSERT OR REPLACE INTO bzShowMuse_lesson_limited_time_price (" + 
										"begin_time, end_time, lesson_id, price"+
									") VALUES (?1, ?2, ?3, ?4)";
			SQLiteStatement lessonpriceStmt = mDatabase.compileStatement(lessonpriceSql);
			Log.d("DataManager", "updateTimelessonprice: "+lessonpriceSql);
			for (TimeLimitedPrice lesson : lessons) {
				lessonpriceStmt.bindString(1, lesson.getBeginTime());
				lessonpriceStmt.bindString(2, lesson.getEndTime());
				lessonpriceStmt.bindLong(3, lesson.getLessonId());
				lessonpriceStmt.bindLong(4, lesson.getPrice());
				lessonpriceStmt.execute();
			}
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Returns the price rows whose begin_time is before now and whose end_time is after now.
	 */
	public synchronized List<TimeLimitedPrice> getTimeLimitedPrice() {
		// Both bounds are strict: a row that begins or ends exactly at this second is left out.
		String sql = String.format("SELECT * FROM %s WHERE %s < ? AND %s > ?",
				"bzShowMuse_lesson_limited_time_price", "begin_time", "end_time");
		// The current time is formatted in the device's default time zone. The comparison is
		// textual, so stored times must use the same yyyy-MM-dd HH:mm:ss layout to compare
		// correctly.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String datetime = df.format(Calendar.getInstance().getTime());

		// The same time string fills both placeholders.
		String[] selectionArgs = { datetime, datetime };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		List<TimeLimitedPrice> lessons = new ArrayList<TimeLimitedPrice>();
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			TimeLimitedPrice lesson = parseTimeLimitedPriceFromCursor(cursor);
			lessons.add(lesson);
		}
		cursor.close();
		closeDatabase();
		return lessons;
	}
	
	/**
	 * Reads the four price columns of the current row.
	 */
	private TimeLimitedPrice parseTimeLimitedPriceFromCursor(Cursor cursor) {
		TimeLimitedPrice lesson = new TimeLimitedPrice();
		lesson.setBeginTime(getStringFromColumn(cursor, "begin_time"));
		lesson.setEndTime(getStringFromColumn(cursor, "end_time"));
		lesson.setLessonId(getIntFromColumn(cursor, "lesson_id"));
		lesson.setPrice(getIntFromColumn(cursor, "price"));
		return lesson;
	}
	

	/**
	 * Returns lesson cell data for a user in descending sequence display_order, each row carrying
	 * purchased, progress and unlocked values computed by correlated subqueries against lesson a.
	 */
	public synchronized List<LessonCellData> getAllAvailableLessonCellDataForUser(
			int celebrityId, int userId) {
		
		// EXISTS yields 1 or 0, so purchased is 1 when this user has any transaction for the
		// lesson.
		String subquery1 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_lesson_transaction" + 
				" AS b WHERE user_id = ? AND a.id = b.lesson_id)";
		// progress is the user's stored progress value, or NULL when there is no progress row.
		String subquery2 = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		// unlocked is 1 when an unlocked-lesson row exists for this user and lesson.
		String subquery3 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_user_unlocked_lesson" + 
				" AS d WHERE user_id = ? AND a.id = d.lesson_id)";
		
		// Lessons pass when type is 1, or when unlocked is 1; the WHERE clause uses the result
		// alias unlocked, which SQLite allows. A lesson of another type therefore shows only after
		// the user has an unlocked row for it.
		String sql = "SELECT a.*, (" + subquery1 + ") AS purchased, (" +
				subquery2 + ") AS progress, (" + subquery3 + ") AS unlocked" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_sequence" + 
				" AS b WHERE a.id = b.lesson_id" + 
				" AND active = 1 AND (type = 1 OR unlocked = 1)";
		// Three copies of userId, one per subquery, in the order the subqueries appear in the SQL
		// text.
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		// A celebrityId of 0 or less adds no filter, so lessons of every celebrity are returned.
		if (celebrityId > 0) {
			sql += String.format(" AND a.%s = ?", "celebrity_id");
			args.add(Integer.toString(celebrityId));
		}
		// Appended after the optional filter so that ORDER BY stays the last clause.
		sql += String.format(" ORDER BY b.%s DESC",
				"display_order");
		String[] selectionArgs = args.toArray(new String[args.size()]);
		Log.d("DataManager", "getAllAvailableLessonCellDataForUser: " + sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		List<LessonCellData> lessonCellDatas = new ArrayList<LessonCellData>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonCellData data = parseLessonCellDataFromCursor(cursor);
			lessonCellDatas.add(data);
		}
		cursor.close();
		closeDatabase();
		return lessonCellDatas;
	}
        
	/**
	 * Returns one cell per transaction row of the user, with purchased fixed at 1. A lesson bought
	 * in two transactions appears twice.
	 */
	public synchronized List<LessonCellData> getUserPurchasedLessonCellData(int userId) {
		// Same progress subquery as above; NULL when the user has no progress row.
		String subquery = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		// The subquery's ? comes before b.user_id = ? in the text, so the first argument fills the
		// subquery.
		String sql = " SELECT a.*, 1 AS purchased, (" + subquery + ") AS progress" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_transaction" + 
				" AS b WHERE a.id = b.lesson_id AND b.user_id = ?";
		// Both arguments are the same user id, which keeps the positional order harmless.
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		String[] selectionArgs = args.toArray(new String[args.size()]);
		Log.d("DataManager", "getUserPurchasedLessonCellData: " + sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		List<LessonCellData> lessonCellDatas = new ArrayList<LessonCellData>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonCellData data = parseLessonCellDataFromCursor(cursor);
			lessonCellDatas.add(data);
		}
		cursor.close();
		closeDatabase();
		return lessonCellDatas;		
	}
        
        
	/**
	 * Like getAllAvailableLessonCellDataForUser, but limited to the lesson ids listed in the
	 * package and without an ORDER BY.
	 */
	public synchronized List<LessonCellData> getPackageLessonCellData(com.dallario.show.muse.lesson.Package pack, int userId) {
		
		// The same three per-user subqueries, each taking one userId argument.
		String subquery1 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_lesson_transaction" + 
				" AS b WHERE user_id = ? AND a.id = b.lesson_id)";
		String subquery2 = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		String subquery3 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_user_unlocked_lesson" + 
				" AS d WHERE user_id = ? AND a.id = d.lesson_id)";
		
		// Builds "(a.id = x OR a.id = y ...)" from the package's lesson ids
		String strLessons = "(";
		// Builds an OR chain of id tests from the package's lessons. For lessons 5 and 7 it
		// produces "(a.id = 5 OR a.id = 7)".
		for(int i = 0; i < pack.getLessons().size(); i++) {
			// The ids are written into the SQL text and not bound, so only the three user
			// arguments follow.
			strLessons += "a.id = " + String.valueOf(pack.getLessons().get(i));
			// The last id closes the parenthesis and leaves the loop.
			if (i == (pack.getLessons().size() - 1)) {
				strLessons += ")";
				break;
			}
			// Every id except the last is followed by OR.
			strLessons += " OR ";
		}
		// With no lessons the loop never runs and the text becomes "(0)", a false condition, so
		// the query returns no rows instead of failing to parse.
		if (pack.getLessons().isEmpty()) {
			strLessons += "0)";
		}
				
		// The id condition is placed before the join and filter conditions.
		String sql = "SELECT a.*, (" + subquery1 + ") AS purchased, (" +
				subquery2 + ") AS progress, (" + subquery3 + ") AS unlocked" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_sequence" + 
				" AS b WHERE " + strLessons + " AND a.id = b.lesson_id" + 
				" AND active = 1 AND (type = 1 OR unlocked = 1)";
		// Three user id arguments, one for each subquery.
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		
		String[] selectionArgs = args.toArray(new String[args.size()]);
		Log.d("DataManager", "getPackageLessonCellData: " + sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		List<LessonCellData> lessonCellDatas = new ArrayList<LessonCellData>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonCellData data = parseLessonCellDataFromCursor(cursor);
			lessonCellDatas.add(data);
		}
		cursor.close();
		closeDatabase();
		return lessonCellDatas;		
	}
        
	
	/**
	 * Same cell query as getAllAvailableLessonCellDataForUser, fixed to lessons with category_id 9
	 * and without a celebrity filter.
	 */
	public synchronized List<LessonCellData> getNormalLessonCellData(int userId) {
		
		String subquery1 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_lesson_transaction" + 
				" AS b WHERE user_id = ? AND a.id = b.lesson_id)";
		String subquery2 = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		String subquery3 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_user_unlocked_lesson" + 
				" AS d WHERE user_id = ? AND a.id = d.lesson_id)";
		
		// The category condition is a literal in the SQL text, so no argument is added for it.
		String sql = "SELECT a.*, (" + subquery1 + ") AS purchased, (" +
				subquery2 + ") AS progress, (" + subquery3 + ") AS unlocked" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_sequence" + 
				" AS b WHERE a.id = b.lesson_id" + 
				" AND active = 1 AND (type = 1 OR unlocked = 1)"+
                " AND a.category_id = 9";
		// Three user id arguments for the three subqueries.
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		
		// The lessons come back in descending sequence display_order.
		sql += String.format(" ORDER BY b.%s DESC",
				"display_order");
		String[] selectionArgs = args.toArray(new String[args.size()]);
		Log.d("DataManager", "getAllAvailableLessonCellDataForUser: " + sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		List<LessonCellData> lessonCellDatas = new ArrayList<LessonCellData>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonCellData data = parseLessonCellDataFromCursor(cursor);
			lessonCellDatas.add(data);
		}
		cursor.close();
		closeDatabase();
		return lessonCellDatas;
	}
        
        
	/**
	 * Returns the cell data of one lesson for a user, or null when the lesson view has no such id.
	 */
	public synchronized LessonCellData getLessonCellDataByLessonIdForUser(
			int lessonId, int userId) {
		String subquery1 = "SELECT EXISTS (SELECT 1 FROM " + 
				"bzShowMuse_lesson_transaction AS b WHERE " + 
				"user_id = ? AND a." + 
				"id = b.lesson_id)";
		String subquery2 = "SELECT progress FROM " + 
				"bzShowMuse_lesson_progress AS c WHERE " + 
				"user_id = ? AND a." + 
				"id = c.lesson_id";
		// No join with lesson_sequence and no active or type filter, so any lesson in the view can
		// be returned.
		String sql = "SELECT *, (" + subquery1 + ") AS " + 
				"purchased, (" + subquery2 + ") AS " + 
				"progress" + 
				" FROM bzShowMuse_lesson_view AS a WHERE " +
				"id = ?";
		// The two subquery arguments come first and the lesson id last, matching the ? order in
		// the text.
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		args.add(Integer.toString(lessonId));
		String[] selectionArgs = args.toArray(new String[args.size()]);
		Log.d("DataManager", "getLessonCellDataByLessonIdForUser: " + sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		LessonCellData data = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			data = parseLessonCellDataFromCursor(cursor);
		}
		cursor.close();
		closeDatabase();
		return data;
	}

	/**
	 * Reads the lesson columns and then the extra cell columns from the same row. The calling
	 * query must supply category_id, celebrity_id, celebrity_name, purchased, progress and
	 * newVideo, or getColumnIndex returns -1 for the missing ones.
	 */
	private LessonCellData parseLessonCellDataFromCursor(Cursor cursor) {
		LessonCellData data = new LessonCellData();
		// The lesson part uses the same column names as the lesson table, so rows from the lesson
		// view can be parsed this way.
		Lesson lesson = parseLessonFromCursor(cursor);
		data.setLesson(lesson);
		// category_id and the celebrity fields come from the lesson view, not from the lesson
		// table.
		data.setCategoryId(getIntFromColumn(cursor, "category_id"));
		data.setCelebrityId(getIntFromColumn(cursor, "celebrity_id"));
		data.setCelebrityName(getStringFromColumn(
				cursor, "celebrity_name"));
		data.setPurchased(getIntFromColumn(
				cursor, "purchased"));
		data.setProgress(getIntFromColumn(cursor,
				"progress"));
		data.setNewVideo(getIntFromColumn(cursor,
				"newVideo"));
		return data;
	}


	// ---- DataManager.3.java ----
	// Reads and writes the lesson, bookmark, search and video log tables. Each method opens the
	// database, does its work and closes it again. Synchronized methods are serialized on this
	// instance. The lock is reentrant, so updateLessonTransaction can call updateLessonTransactions
	// while holding it.


    /**
     * @param sequenceList
     */
    public synchronized void updateLessonSequences(List<LessonSequence> sequenceList) {

        // A null list returns before the database is opened.
        if (null == sequenceList) {
            return;
        }

        openDatabase();
        // One transaction for the whole sequence list.
        mDatabase.beginTransaction();

        try {
            // Plain ? placeholders are numbered from left to right, so 1, 2 and 3 below are
            // update_time, lesson_id and display_order.
            String sql = String.format(
                    "INSERT OR REPLACE INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
                    "bzShowMuse_lesson_sequence", "update_time", "lesson_id", "display_order");

            // Compiled once; each lesson rebinds all three values.
            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonSequence lessonSequence : sequenceList) {
                statement.bindString(1, lessonSequence.getUpdateTime());
                statement.bindLong(2, lessonSequence.getLessonId());
                statement.bindLong(3, lessonSequence.getDisplayOrder());
                statement.execute();
            }
            // Committed only when every row executed.
            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonSequences: " + sequenceList.size());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param questionList
     */
    public synchronized void updateLessonQuestions(List<LessonQuestion> questionList) {
        // A null list returns early without touching the database.
        if (null == questionList) {
            return;
        }

        openDatabase();
        mDatabase.beginTransaction();

        try {
            // Seven numbered placeholders in column order; ?6 holds the question's time inside the
            // lesson.
            String sql = "INSERT OR REPLACE INTO bzShowMuse_lesson_question (creation_time, update_time, id, lesson_id, question_file, time, active) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonQuestion lessonQuestion : questionList) {
                statement.bindString(1, lessonQuestion.getCreationTime());
                statement.bindString(2, lessonQuestion.getUpdateTime());
                statement.bindLong(3, lessonQuestion.getQuestionId());
                statement.bindLong(4, lessonQuestion.getLessonId());
                statement.bindString(5, lessonQuestion.getQuestionFile());
                // The time is stored as a double and read back as a float cast in
                // getAvailableLessonQuestionsByLessonId.
                statement.bindDouble(6, lessonQuestion.getTime());
                // The active flag is stored as an integer; only rows with active 1 are read back.
                statement.bindLong(7, lessonQuestion.isActiveIntValue());
                statement.execute();
            }

            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonQuestions: " + questionList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param lessonId
     * @return
     */
    public synchronized List<LessonQuestion> getAvailableLessonQuestionsByLessonId(int lessonId) {
        // Returns the active questions of one lesson, earliest time first.
        String sql = "SELECT * FROM bzShowMuse_lesson_question WHERE lesson_id = ? AND active = 1 ORDER BY time ASC";

        // The lesson id is passed as a string argument like every rawQuery argument in this class.
        String lessonIdString = Integer.toString(lessonId);
        String arguments[] = {lessonIdString};

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        List<LessonQuestion> questionList = new ArrayList<LessonQuestion>();

        // An empty result gives an empty list.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LessonQuestion question = new LessonQuestion();

            question.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            question.setUpdateTime(getStringFromColumn(cursor, "update_time"));
            question.setQuestionId(getIntFromColumn(cursor, "id"));
            question.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            question.setQuestionFile(getStringFromColumn(cursor, "question_file"));
            // The stored double is narrowed to float for LessonQuestion.
            question.setTime((float)getDoubleFromColumn(cursor, "time"));
            question.setActive(getIntFromColumn(cursor, "active"));

            questionList.add(question);
            cursor.moveToNext();
        }

        cursor.close();

        closeDatabase();

        return questionList;
    }

    /**
     * @param transactionList
     */
    public synchronized void updateLessonTransactions(List<LessonTransaction> transactionList) {

        // A null list returns early.
        if (null == transactionList)
            return;

        openDatabase();
        mDatabase.beginTransaction();

        try {
            // Six numbered placeholders: times, transaction id, lesson, user and cost.
            String sql = String.format(
                    "INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
                    "bzShowMuse_lesson_transaction", "creation_time", "update_time", "id", "lesson_id",
                    "user_id", "cost");

            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonTransaction lessonTransaction : transactionList) {
                statement.bindString(1, lessonTransaction.getCreationTime());
                statement.bindString(2, lessonTransaction.getUpdateTime());
                statement.bindLong(3, lessonTransaction.getTransactionId());
                statement.bindLong(4, lessonTransaction.getLessonId());
                statement.bindLong(5, lessonTransaction.getUserId());
                statement.bindLong(6, lessonTransaction.getCost());
                statement.execute();
            }
            // The statement is closed inside the try, before the commit mark.
            statement.close();
            // Committed only if every insert and the close succeeded.
            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonTransactions: " + transactionList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param lessonTransaction
     */
    public synchronized void updateLessonTransaction(LessonTransaction lessonTransaction) {

        // A null transaction returns before anything is opened.
        if (null == lessonTransaction)
            return;

        // Wraps the single record in a list so that it goes through the batch path.
        List<LessonTransaction> transactionList = new ArrayList<LessonTransaction>();
        transactionList.add(lessonTransaction);
        // Runs on this thread while still holding the monitor; the inner method opens, commits and
        // closes on its own.
        updateLessonTransactions(transactionList);
    }

    /**
     * Sums the cost of the user's transactions for all lessons of the given course.
     *
     * @param courseId
     * @param userId
     * @return
     */
    public synchronized int getLessonTransactionTotalCost(int courseId, int userId) {
        // The subquery collects the ids of all lessons in the course; SUM then adds the user's
        // costs for those lessons.
        String sql = String.format(
                "SELECT SUM(%s) AS %s FROM %s WHERE %s IN (SELECT %s FROM %s WHERE %s = ?) AND %s = ?",
                "cost", "total", "bzShowMuse_lesson_transaction", "lesson_id", "id", "bzShowMuse_lesson",
                "course_id", "user_id");

        Log.v("DataManager", sql);

        // Stays 0 only if no row comes back; an aggregate without GROUP BY always returns one row.
        int total = 0;

        // The course id fills the subquery's ? and the user id the outer one, in text order.
        String arguments[] = {String.valueOf(courseId), String.valueOf(userId)};

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sql, arguments);

        // The single aggregate row is read here.
        cursor.moveToFirst();

        // This check only protects against an empty cursor; the aggregate row is normally present.
        if (!cursor.isAfterLast()) {
            total = getIntFromColumn(cursor, "total");
        }

        cursor.close();
        closeDatabase();

        return total;
    }

    /**
     * @param progressList
     */
    public synchronized void updateLessonProgresses(List<LessonProgress> progressList) {
        // A null list returns early.
        if (null == progressList)
            return;

        openDatabase();
        mDatabase.beginTransaction();

        try {
            // Seven numbered placeholders, ending with last_play_progress at ?7.
            String sql = "INSERT OR REPLACE INTO bzShowMuse_lesson_progress (creation_time, update_time, id, lesson_id, user_id, progress, last_play_progress) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonProgress progress : progressList) {
                statement.bindString(1, progress.getCreationTime());
                statement.bindString(2, progress.getUpdateTime());
                statement.bindLong(3, progress.getProgressId());
                statement.bindLong(4, progress.getLessonId());
                statement.bindLong(5, progress.getUserId());
                statement.bindLong(6, progress.getProgress());
                // Both the progress value and the last play progress are stored as integers.
                statement.bindLong(7, progress.getLastPlayProgress());
                statement.execute();
            }

            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonProgresses: " + progressList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param progress
     */
    public synchronized void updateLessonProgress(LessonProgress progress) {

        // A null record returns early.
        if (null == progress) {
            return;
        }

        // A single progress record is wrapped so that it goes through the batch method.
        List<LessonProgress> progressList = new ArrayList<LessonProgress>();
        progressList.add(progress);
        // The nested call takes the same monitor again and does its own open, commit and close.
        updateLessonProgresses(progressList);
    }

    /**
     * @param userId
     * @param LessonId
     * @return
     */
    public synchronized LessonProgress getLessonProgressByUserIdAndLessonId(int userId, int LessonId) {
        // Returns the first progress row for this user and lesson, or null.
        String sql = "SELECT * FROM bzShowMuse_lesson_progress WHERE user_id = ? AND lesson_id = ?";

        String userIdString = Integer.toString(userId);
        String lessonIdString = Integer.toString(LessonId);

        String arguments[] = {userIdString, lessonIdString};

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        LessonProgress progress = null;

        // An empty cursor leaves progress null.
        cursor.moveToFirst();
        // Only the first row is read, even if several rows match.
        if (!cursor.isAfterLast()) {
            progress = new LessonProgress();

            progress.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            progress.setUpdateTime(getStringFromColumn(cursor, "update_time"));
            progress.setProgressId(getIntFromColumn(cursor, "id"));
            progress.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            progress.setUserId(getIntFromColumn(cursor, "user_id"));
            progress.setProgress(getIntFromColumn(cursor, "progress"));
            progress.setLastPlayProgress(getIntFromColumn(cursor, "last_play_progress"));
        }

        cursor.close();

        closeDatabase();

        return progress;
    }

    /**
     * @param unlockedLessons
     */
    public synchronized void updateUnlockedLessons(List<UnlockedLesson> unlockedLessons) {
    }

    /**
     * @param time
     * @param userId
     * @param lessonId
     * @return the stored bookmark, or null if the insert failed
     */
    public synchronized LessonBookmark createLessonBookmarkRecord(float time, int userId, int lessonId) {

        // The object is built first so that the values bound below and the ones returned are the
        // same.
        LessonBookmark bookmark = new LessonBookmark();
        // BZDevice supplies the creation time in the given yyyy-MM-dd HH:mm:ss pattern.
        bookmark.setCreationTime(BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss"));
        bookmark.setUserId(userId);
        bookmark.setLessonId(lessonId);
        bookmark.setTime(time);

        // The id column is left out so that SQLite assigns it; executeInsert then reports it.
        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
                "bzShowMuse_lesson_bookmark", "creation_time", "user_id", "lesson_id", "time");

        long result;

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);

        statement.bindString(1, bookmark.getCreationTime());
        statement.bindLong(2, bookmark.getUserId());
        statement.bindLong(3, bookmark.getLessonId());
        statement.bindDouble(4, bookmark.getTime());

        // executeInsert returns the new row id, or -1 when no row was inserted.
        result = statement.executeInsert();

        // The id is narrowed from long to int; after a failed insert it is -1 here until the null
        // check below.
        bookmark.setBookmarkId((int) result);

        statement.close();

        closeDatabase();

        // A result of 0 or less is treated as failure and the object is discarded.
        if (result <= 0) {
            bookmark = null;
        }

        return bookmark;
    }

    /**
     * @param bookmarkId
     */
    public synchronized void clearLessonBookmarkRecordWithId(int bookmarkId) {
        // Opens the database before building the statement, since execSQL runs right away.
        openDatabase();

        // The id is written into the SQL text with %d; for a non-null id, IS compares like =.
        String sql = String.format(
                "DELETE FROM %s WHERE %s IS %d",
                "bzShowMuse_lesson_bookmark", "id", bookmarkId);

        // execSQL returns nothing, so the caller does not learn whether a row was deleted.
        mDatabase.execSQL(sql);

        closeDatabase();
    }

    /**
     * Returns at most 10 bookmarks, newest first.
     *
     * @param userId
     * @param lessonId
     * @return
     */
    public synchronized List<LessonBookmark> getLessonBookmarsByUserIdAndLessonId(int userId, int lessonId) {
        // Ordering by creation_time text gives newest first only while the stored times share one
        // sortable layout.
        String sql = String.format(
                "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT 10",
                "bzShowMuse_lesson_bookmark", "user_id", "lesson_id", "creation_time");

        openDatabase();

        String userIdString = Integer.toString(userId);
        String lessonIdString = Integer.toString(lessonId);

        String arguments[] = {userIdString, lessonIdString};

        // The user id fills the first ? and the lesson id the second.
        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        List<LessonBookmark> bookmarkList = new ArrayList<LessonBookmark>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LessonBookmark bookmark = new LessonBookmark();

            bookmark.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            bookmark.setBookmarkId(getIntFromColumn(cursor, "id"));
            bookmark.setUserId(getIntFromColumn(cursor, "user_id"));
            bookmark.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            // The stored time is narrowed to float, matching how it was bound as a double.
            bookmark.setTime((float)getDoubleFromColumn(cursor, "time"));

            bookmarkList.add(bookmark);
            cursor.moveToNext();
        }

        cursor.close();

        closeDatabase();
        Log.v("DataManager", "bookmark size data mamanger%d" + bookmarkList.size());

        return bookmarkList;
    }

    /**
     * Returns at most 10 bookmarks, newest first.
     *
     * @param userId
     * @return
     */
    public synchronized List<LessonBookmark> getLessonBookmarsByUserIdOrderByTime(int userId) {
        // Same as the per-lesson query but across all lessons of the user, still capped at 10
        // rows.
        String sql = String.format(
                "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT 10",
                "bzShowMuse_lesson_bookmark", "user_id", "creation_time");

        openDatabase();

        String userIdString = Integer.toString(userId);
        String arguments[] = {userIdString};

        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        List<LessonBookmark> bookmarkList = new ArrayList<LessonBookmark>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LessonBookmark bookmark = new LessonBookmark();

            bookmark.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            bookmark.setBookmarkId(getIntFromColumn(cursor, "id"));
            bookmark.setUserId(getIntFromColumn(cursor, "user_id"));
            bookmark.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            bookmark.setTime((float)getDoubleFromColumn(cursor, "time"));

            bookmarkList.add(bookmark);
            cursor.moveToNext();
        }

        cursor.close();

        closeDatabase();
        Log.v("DataManager", "bookmark size data mamanger%d" + bookmarkList.size());

        return bookmarkList;
    }

    /**
     * @param search
     */
    public synchronized void updateLessonSearch(LessonSearch search) {
        // Sets only the uploaded flag of an existing search row, matched by its id.
        String sqlString = String.format(
                "UPDATE %s SET %s = ? WHERE %s = ?",
                "bzShowMuse_lesson_search",
                "uploaded", "id");

        openDatabase();

        // The statement is not closed before the database closes.
        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindLong(1, search.isUploadedIntValue());
        statement.bindLong(2, search.getRecordId());
        // execute does not report how many rows changed, so an unknown id passes silently.
        statement.execute();

        closeDatabase();
    }

    /**
     * @param keyword
     * @param userId
     * @return
     */
    public synchronized LessonSearch createLessonSearchRecord(String keyword, int userId) {
        // Builds the returned object before the insert; its creation time is not set here because
        // the SQL fills it.
        LessonSearch search = new LessonSearch();
        search.setUserId(userId);
        search.setSearchKeyword(keyword);
        // New searches start as not uploaded and are marked later through updateLessonSearch.
        search.setUploaded(false);

        // datetime('now') is evaluated by SQLite and gives UTC time in yyyy-MM-dd HH:MM:SS form,
        // unlike the methods that bind a time from BZDevice.
        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (datetime('now'), ?1, ?2, ?3)",
                "bzShowMuse_lesson_search",
                "creation_time", "user_id", "search_keyword", "uploaded");

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindLong(1, search.getUserId());
        statement.bindString(2, search.getSearchKeyword());
        statement.bindLong(3, search.isUploadedIntValue());

        // The new row id, or -1 when the insert failed.
        long lessonSearchId = statement.executeInsert();

        // A failure is only logged; the object is still returned.
        if (lessonSearchId <= 0) {
            Log.e("DataManager", "### Error on updateLessonSearch");
        }

        statement.close();

        closeDatabase();

        // After a failed insert the record id is -1.
        search.setRecordId((int) lessonSearchId);

        return search;
    }

    /**
     * @param lessonId
     * @param userId
     * @return the stored log, or null if the insert failed
     */
    public synchronized VideoDownloadLog createVideoDownloadLog(int lessonId, int userId) {
        // One timestamp is used for both the creation time and the local start time.
        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");

        VideoDownloadLog videoDownloadLog = new VideoDownloadLog();
        videoDownloadLog.setCreationTime(currentTime);
        videoDownloadLog.setLessonId(lessonId);
        videoDownloadLog.setUserId(userId);
        // The start time is set now; the end time is left for updateVideoDownloadLog.
        videoDownloadLog.setLocalStartTime(currentTime);

        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4)",
                "bzShowMuse_video_download_log",
                "creation_time", "lesson_id", "user_id", "local_start_time");

        long result;

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindString(1, videoDownloadLog.getCreationTime());
        statement.bindLong(2, videoDownloadLog.getLessonId());
        statement.bindLong(3, videoDownloadLog.getUserId());
        statement.bindString(4, videoDownloadLog.getLocalStartTime());

        // executeInsert gives the new row id, or -1.
        result = statement.executeInsert();

        videoDownloadLog.setRecordId((int) result);

        statement.close();
        closeDatabase();

        // A failed insert makes the method return null.
        if (result <= 0) {
            videoDownloadLog = null;
        }

        return videoDownloadLog;
    }

    /**
     * @param videoDownloadLog
     */
    public synchronized void updateVideoDownloadLog(VideoDownloadLog videoDownloadLog) {
        // Sets the end time and the uploaded flag of the row with this record id; ?3 is the id.
        String sqlString = String.format(
                "UPDATE %s SET %s = ?1, %s = ?2 WHERE %s = ?3",
                "bzShowMuse_video_download_log",
                "local_end_time", "uploaded",
                "id");

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);

        // A null end time makes bindString throw IllegalArgumentException, which reaches the
        // caller with the database still open.
        statement.bindString(1, videoDownloadLog.getLocalEndTime());
        statement.bindLong(2, videoDownloadLog.isUploadedIntValue());
        statement.bindLong(3, videoDownloadLog.getRecordId());
        statement.execute();

        closeDatabase();
    }

    /**
     * @param lessonId
     * @param userId
     */
    public synchronized void createVideoDownloadLogForLesson(int lessonId, int userId) {

        // Same insert as createVideoDownloadLog, but nothing is returned to the caller.
        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
        VideoDownloadLog videoDownloadLog = new VideoDownloadLog();

        videoDownloadLog.setCreationTime(currentTime);
        videoDownloadLog.setLessonId(lessonId);
        videoDownloadLog.setUserId(userId);
        videoDownloadLog.setLocalStartTime(currentTime);

        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4)",
                "bzShowMuse_video_download_log",
                "creation_time", "lesson_id", "user_id", "local_start_time");

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindString(1, videoDownloadLog.getCreationTime());
        statement.bindLong(2, videoDownloadLog.getLessonId());
        statement.bindLong(3, videoDownloadLog.getUserId());
        statement.bindString(4, videoDownloadLog.getLocalStartTime());

        // execute is used instead of executeInsert, so the new row id is not read.
        statement.execute();

        closeDatabase();
    }

    /**
     * @param lessonId
     * @param userId
     * @return the log found, or null if there is none
     */
    public synchronized VideoDownloadLog getLatestVideoDownloadLog(int lessonId, int userId) {
        // With lesson_id fixed by the WHERE clause, GROUP BY lesson_id folds every matching row
        // into one result row. SQLite fills the other columns from one row of that group, and SQL
        // does not define which one.
        String sqlString = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? GROUP BY %s",
                "bzShowMuse_video_download_log",
                "lesson_id", "user_id",
                "lesson_id"
        );

        List<String> argList = new ArrayList<String>();
        argList.add(String.valueOf(lessonId));
        argList.add(String.valueOf(userId));

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sqlString, argList.toArray(new String[argList.size()]));
        // On a fresh cursor moveToNext moves to the first row, the same as moveToFirst.
        cursor.moveToNext();

        VideoDownloadLog log = null;
        // An empty result leaves log null.
        if (!cursor.isAfterLast()) {
            log = new VideoDownloadLog();
            log.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            log.setRecordId(getIntFromColumn(cursor, "id"));
            log.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            log.setUserId(getIntFromColumn(cursor, "user_id"));
            log.setLocalStartTime(getStringFromColumn(cursor, "local_start_time"));
            log.setLocalEndTime(getStringFromColumn(cursor, "local_end_time"));
            log.setUploaded(getIntFromColumn(cursor, "uploaded"));
        }

        cursor.close();
        closeDatabase();

        return log;
    }

    /**
     * Groups the user's download logs by lesson and keeps those without an end time.
     *
     * @param userId
     * @return
     */
    public synchronized List<VideoDownloadLog> getUnfinishedVideoDownloadLogs(int userId) {

        // The inner query keeps one row per lesson for the user, with the other columns taken from
        // one row of each group. The outer WHERE then drops lessons whose chosen row has an end
        // time.
        String sqlString = String.format(
                "SELECT *  FROM (SELECT * FROM %s WHERE %s = ? GROUP BY %s) WHERE %s IS NULL",
                "bzShowMuse_video_download_log",
                "user_id", "lesson_id",
                "local_end_time");


        String[] arguments = {String.valueOf(userId)};

        openDatabase();

        // One argument, the user id, for the inner query.
        Cursor cursor = mDatabase.rawQuery(sqlString, arguments);
        cursor.moveToFirst();

        List<VideoDownloadLog> logList = new ArrayList<VideoDownloadLog>();

        while (!cursor.isAfterLast()) {
            VideoDownloadLog log = new VideoDownloadLog();
            log.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            log.setRecordId(getIntFromColumn(cursor, "id"));
            log.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            log.setUserId(getIntFromColumn(cursor, "user_id"));
            log.setLocalStartTime(getStringFromColumn(cursor, "local_start_time"));
            log.setLocalEndTime(getStringFromColumn(cursor, "local_end_time"));
            log.setUploaded(getIntFromColumn(cursor, "uploaded"));

            logList.add(log);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return logList;
    }

    /**
     * Deletes every download log row without an end time, for all users.
     */
    public synchronized void clearAllUnfinishedDownloadLogs() {
        openDatabase();

        // IS NULL is required here because = NULL never matches in SQL.
        String sql = String.format(
                "DELETE FROM %s WHERE %s IS NULL",
                "bzShowMuse_video_download_log", "local_end_time");

        mDatabase.execSQL(sql);

        closeDatabase();
    }

    /**
     * @param videoPlayLog
     */
    public synchronized void updateVideoPlayLog(VideoPlayLog videoPlayLog) {
        // Updates the end time, play duration and uploaded flag of one play log, matched by its
        // id.
        String sqlString = "UPDATE bzShowMuse_video_play_log SET local_end_time = ?, play_duration = ?, uploaded = ? WHERE id = ?";

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);

        statement.bindString(1, videoPlayLog.getLocalEndTime());
        statement.bindLong(2, videoPlayLog.getmPlayDuration());
        statement.bindLong(3, videoPlayLog.isUploadedIntValue());
        statement.bindLong(4, videoPlayLog.getRecordId());

        // executeUpdateDelete returns how many rows changed.
        int result = statement.executeUpdateDelete();
        // Anything other than one changed row is only logged: 0 for an unknown id.
        if (result != 1) {
            Log.e("DataManager", "### updateVideoPlayLog: result = " + result);
        }

        statement.close();

        closeDatabase();
    }

	// ---- DataManager.4.java ----
	// Local SQLite store for the app's data. Every public method is synchronized and opens the
	// database at its start and closes it before returning, so calls on one instance run one at a time
	// and never overlap.

	// #####################  General



	// #####################  Video

	// // Service

	public synchronized VideoPlayLog createVideoPlayLog(int lessonId, int userId) {
		// The same timestamp serves as both the creation time and the local start time.
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		VideoPlayLog videoPlayLog = new VideoPlayLog();
		videoPlayLog.setCreationTime(creationTime);
		videoPlayLog.setLessonId(lessonId);
		videoPlayLog.setUserId(userId);
		videoPlayLog.setLocalStartTime(creationTime);

		// The id column is omitted so that SQLite assigns it.
		String sql = "INSERT INTO bzShowMuse_video_play_log (creation_time, lesson_id, user_id, local_start_time) VALUES (?1, ?2, ?3, ?4)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, videoPlayLog.getCreationTime());
		statement.bindLong(2, videoPlayLog.getLessonId());
		statement.bindLong(3, videoPlayLog.getUserId());
		statement.bindString(4, videoPlayLog.getLocalStartTime());
		// The new row id, or -1 on failure.
		long result = statement.executeInsert();
		videoPlayLog.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		// A non-positive id turns the result into null.
		if (result <= 0) {
			videoPlayLog = null;
		}
		return videoPlayLog;
	}

	/**
	 * Sets only the uploaded flag of a share log, matched by id.
	 */
	public synchronized void updateVideoShareLog(VideoShareLog videoShareLog) {
		String sql = "UPDATE bzShowMuse_video_share_log SET uploaded = ? WHERE id = ?";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		// index++ advances through 1 and 2 so that the binds follow the placeholder order.
		int index = 1;
		statement.bindLong(index++, videoShareLog.isUploadedIntValue());
		statement.bindLong(index++, videoShareLog.getRecordId());
		// The changed-row count is checked, and anything but 1 is logged.
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e("DataManager", "### updateVideoShareLog: result = " + result);
		}
		statement.close();
		this.closeDatabase();
	}

	/**
	 * Creates a share log for one lesson, platform and post, and returns it with its new row id.
	 */
	public synchronized VideoShareLog createVideoShareLog(int lessonId, int userId, int sharePlatform, String postId) {
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		VideoShareLog videoShareLog = new VideoShareLog();
		videoShareLog.setCreationTime(creationTime);
		// Creation time and local share time hold the same value.
		videoShareLog.setLocalShareTime(creationTime);
		videoShareLog.setUserId(userId);
		videoShareLog.setLessonId(lessonId);
		videoShareLog.setSharePlatform(sharePlatform);
		videoShareLog.setPostId(postId);

		String sql = "INSERT INTO bzShowMuse_video_share_log (creation_time, local_share_time, user_id, lesson_id, share_platform, post_id) VALUES (?1, ?2, ?3, ?4, ?5, ?6)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, videoShareLog.getCreationTime());
		statement.bindString(2, videoShareLog.getLocalShareTime());
		statement.bindLong(3, videoShareLog.getUserId());
		statement.bindLong(4, videoShareLog.getLessonId());
		statement.bindLong(5, videoShareLog.getSharePlatform());
		// A null postId makes bindString throw IllegalArgumentException, with the database left
		// open.
		statement.bindString(6, videoShareLog.getPostId());
		long result = statement.executeInsert();
		videoShareLog.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		// A failed insert returns null.
		if (result <= 0) {
			videoShareLog = null;
		}
		return videoShareLog;
	}

	// #####################  Lesson Answer

	// // Service

	public synchronized void updateAnswerSubmission(AnswerSubmission answerSubmission) {
		// Marks an answer submission as uploaded or not, by its id.
		String sql = "UPDATE bzShowMuse_answer_submission SET uploaded = ? WHERE id = ?";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		int index = 1;
		statement.bindLong(index++, answerSubmission.isUploadedIntValue());
		statement.bindLong(index++, answerSubmission.getRecordId());
		// Logged when the id does not match exactly one row.
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e("DataManager", "### updateAnswerSubmission: result = " + result);
		}
		statement.close();
		this.closeDatabase();
	}

	public synchronized AnswerSubmission createAnswerSubmissionRecord(String selectedAns, boolean correct, boolean skip,
			int userId, int questionId) {
		// The timestamp comes from BZDevice in yyyy-MM-dd HH:mm:ss form.
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		AnswerSubmission answerSubmission = new AnswerSubmission();
		answerSubmission.setCreationTime(creationTime);
		answerSubmission.setUserId(userId);
		answerSubmission.setQuestionId(questionId);
		answerSubmission.setSelectedAns(selectedAns);
		answerSubmission.setCorrect(correct);
		answerSubmission.setSkip(skip);
		// New answers start as not uploaded.
		answerSubmission.setUploaded(false);

		String sql = "INSERT INTO bzShowMuse_answer_submission (creation_time, user_id, question_id, selected_ans, "
				+ "correct, skip, uploaded) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, answerSubmission.getCreationTime());
		statement.bindLong(2, answerSubmission.getUserId());
		statement.bindLong(3, answerSubmission.getQuestionId());
		statement.bindString(4, answerSubmission.getSelectedAns());
		statement.bindLong(5, answerSubmission.isCorrectIntValue());
		statement.bindLong(6, answerSubmission.isSkipIntValue());
		statement.bindLong(7, answerSubmission.isUploadedIntValue());
		// The new row id, or -1 on failure.
		long result = statement.executeInsert();
		answerSubmission.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		// A failed insert returns null.
		if (result <= 0) {
			answerSubmission = null;
		}
		return answerSubmission;
	}

	// #####################  Lesson Assignment

	// // Service

	public synchronized void updateAssignments(List<Assignment> assignmentList) {
		// A null list skips everything, including opening the database.
		if (assignmentList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				// Eight numbered placeholders, ending with the active flag at ?8.
				String sql = "INSERT OR REPLACE INTO bzShowMuse_assignment (creation_time, update_time, id, "
						+ "lesson_id, requirement, type, resubmit_day, active) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Assignment item : assignmentList) {
					// The index restarts at 1 for each assignment so that it lines up with ?1..?8.
					int index = 1;
					statement.bindString(index++, item.getCreationTime());
					statement.bindString(index++, item.getUpdateTime());
					statement.bindLong(index++, item.getAssignmentId());
					statement.bindLong(index++, item.getLessonId());
					statement.bindString(index++, item.getRequirement());
					// The type is stored through getValue() of whatever getType() returns, and
					// read back as an int in getAssignmentByLessonId.
					statement.bindLong(index++, item.getType().getValue());
					statement.bindLong(index++, item.getResubmitDay());
					statement.bindLong(index++, item.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateAssignments: " + assignmentList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	/**
	 * Returns the first assignment of a lesson, or null.
	 */
	public synchronized Assignment getAssignmentByLessonId(int lessonId) {
		String sql = "SELECT * FROM bzShowMuse_assignment WHERE lesson_id = ?";
		String[] args = new String[] { Integer.toString(lessonId) };

		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		Assignment assignment = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			assignment = new Assignment();
			assignment.setCreationTime(this.getStringFromColumn(cursor, "creation_time"));
			assignment.setUpdateTime(this.getStringFromColumn(cursor, "update_time"));
			assignment.setAssignmentId(this.getIntFromColumn(cursor, "id"));
			assignment.setLessonId(this.getIntFromColumn(cursor, "lesson_id"));
			assignment.setRequirement(this.getStringFromColumn(cursor, "requirement"));
			// The stored integer type is passed back to setType as an int.
			assignment.setType(this.getIntFromColumn(cursor, "type"));
			assignment.setResubmitDay(this.getIntFromColumn(cursor, "resubmit_day"));
			assignment.setActive(this.getIntFromColumn(cursor, "active"));
		}
		cursor.close();
		this.closeDatabase();
		return assignment;
	}

	/**
	 * A null list skips the whole write.
	 */
	public synchronized void updateAssignmentSubmissions(List<AssignmentSubmission> submissionList) {
		if (submissionList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				// Six numbered placeholders; the record id goes into the id column, so a record
				// sent again replaces its row.
				String sql = "INSERT OR REPLACE INTO bzShowMuse_assignment_submission (creation_time, id, assignment_id, "
						+ "user_id, assignment_file, assignment_file_size) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (AssignmentSubmission item : submissionList) {
					int index = 1;
					statement.bindString(index++, item.getCreationTime());
					statement.bindLong(index++, item.getRecordId());
					statement.bindLong(index++, item.getAssignmentId());
					statement.bindLong(index++, item.getUserId());
					statement.bindString(index++, item.getAssignmentFile());
					statement.bindLong(index++, item.getAssignmentFileSize());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateAssignmentSubmissions: " + submissionList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	/**
	 * Returns all of one user's submissions for an assignment, oldest creation_time first.
	 */
	public synchronized List<AssignmentSubmission> getAssignmentSubmissionsByUserIdAndAssignmentId(int userId,
			int assignmentId) {
		// The user id fills the first ? and the assignment id the second.
		String sql = "SELECT * FROM bzShowMuse_assignment_submission WHERE user_id = ? AND assignment_id = ? "
				+ "ORDER BY creation_time ASC";
		String[] args = new String[] { Integer.toString(userId), Integer.toString(assignmentId) };

		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<AssignmentSubmission> submissionList = new ArrayList<AssignmentSubmission>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AssignmentSubmission assignmentSubmission = this.parseAssignmentSubmissionFromCursor(cursor);
			submissionList.add(assignmentSubmission);
			cursor.moveToNext();
		}
		cursor.close();
		this.closeDatabase();
		return submissionList;
	}

	/**
	 * Same filter, ordered newest first and limited to one row; returns null when there are none.
	 */
	public synchronized AssignmentSubmission getLastAssignmentSubmissionByUserIdAndAssignmentId(int userId,
			int assignmentId) {
		// DESC with LIMIT 1 leaves only the row with the greatest creation_time text.
		String sql = "SELECT * FROM bzShowMuse_assignment_submission WHERE user_id = ? AND assignment_id = ? "
				+ "ORDER BY creation_time DESC LIMIT 1";
		String[] args = new String[] { Integer.toString(userId), Integer.toString(assignmentId) };

		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		AssignmentSubmission assignmentSubmission = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			assignmentSubmission = this.parseAssignmentSubmissionFromCursor(cursor);
		}
		cursor.close();
		this.closeDatabase();
		return assignmentSubmission;
	}

	/**
	 * Reads the six submission columns of the current row.
	 */
	private AssignmentSubmission parseAssignmentSubmissionFromCursor(Cursor cursor) {
		AssignmentSubmission assignmentSubmission = new AssignmentSubmission();
		assignmentSubmission.setCreationTime(this.getStringFromColumn(cursor, "creation_time"));
		assignmentSubmission.setRecordId(this.getIntFromColumn(cursor, "id"));
		assignmentSubmission.setAssignmentId(this.getIntFromColumn(cursor, "assignment_id"));
		assignmentSubmission.setUserId(this.getIntFromColumn(cursor, "user_id"));
		assignmentSubmission.setAssignmentFile(this.getStringFromColumn(cursor, "assignment_file"));
		assignmentSubmission.setAssignmentFileSize(this.getIntFromColumn(cursor, "assignment_file_size"));
		return assignmentSubmission;
	}


	// #####################  Celebrity

	// // Service

	public synchronized void updateCelebrities(List<Celebrity> celebList) {
		// A null list skips the write entirely.
		if (celebList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				// The nine placeholders follow the column list given to String.format.
				final String qTemplate = "INSERT OR REPLACE INTO %s "
						+ "(%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";
				String sql = String.format(qTemplate,
						"bzShowMuse_celebrity",
						"creation_time", "update_time", "id", "celebrity_name",
						"profile_img", "introduction", "facebook_page", "weibo_page", "active");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Celebrity celebrity : celebList) {
					int index = 1;
					statement.bindString(index++, celebrity.getCreationTime());
					statement.bindString(index++, celebrity.getUpdateTime());
					statement.bindLong(index++, celebrity.getCelebrityId());
					statement.bindString(index++, celebrity.getCelebrityName());
					statement.bindString(index++, celebrity.getProfileImg());
					statement.bindString(index++, celebrity.getIntroduction());
					statement.bindString(index++, celebrity.getFacebookPage());
					statement.bindString(index++, celebrity.getWeiboPage());
					// Active is stored as an integer; getAllAvailableCelebrities reads back only
					// rows with active 1.
					statement.bindLong(index++, celebrity.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateCelebrities: " + celebList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	/**
	 * Returns active celebrities that have a sequence row, in descending display_order;
	 * celebrities with no sequence row are left out by the inner join.
	 */
	public synchronized List<Celebrity> getAllAvailableCelebrities() {
		// sort by celebrity sequence
		// id of bzShowMuse_celebrity = celebrity_id of bzShowMuse_celebrity_sequence
		final String qTemplate = "SELECT a.* FROM %s AS a, %s AS b "
				+ "WHERE a.%s = b.%s AND a.%s = 1 ORDER BY b.%s DESC";
		// The template fills in the celebrity and sequence tables, the join columns, the active
		// flag and the sort column.
		String sql = String.format(qTemplate,
				"bzShowMuse_celebrity", "bzShowMuse_celebrity_sequence", "id", "celebrity_id",
				"active", "display_order");
		this.openDatabase();
		// No arguments; the query has no placeholders.
		Cursor cursor = mDatabase.rawQuery(sql, null);
		List<Celebrity> celebList = new ArrayList<Celebrity>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Celebrity celebrity = this.parseCelebrityFromCursor(cursor);
			celebList.add(celebrity);
			cursor.moveToNext();
		}
		cursor.close();
		this.closeDatabase();
		return celebList;
	}

	/**
	 * Builds one cell per available celebrity and fills its lessons through AppManager.
	 */
	public synchronized List<CelebrityCellData> getAllAvailableCelebrityCellData(int userId) {
		// Runs first and closes the database before the outer openDatabase below.
		List<Celebrity> celebrities = this.getAllAvailableCelebrities();
		final String qUnlocked = "SELECT EXISTS (SELECT 1 FROM %s AS d "
				+ "WHERE %s = ? AND a.%s = d.%s)";
		String subUnlocked = String.format(qUnlocked,
				"bzShowMuse_user_unlocked_lesson", "user_id", "id", "lesson_id");
		final String qTemplate = "SELECT a.*, (%s) AS %s FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s = b.%s AND a.%s = c.%s AND b.%s = ? AND a.%s = 1 AND (a.%s = %d OR %s = 1) "
				+ "ORDER BY c.%s DESC";
		String sql = String.format(qTemplate,
				subUnlocked, "unlocked",
				"bzShowMuse_lesson", "bzShowMuse_course", "bzShowMuse_lesson_sequence",
				"course_id", "id", "id", "lesson_id", "celebrity_id", "active",
				"type", Integer.valueOf(1), "unlocked",
				"display_order");
		Log.d("DataManager", "getAllAvailableCelebrityCellData: " + sql);

		// The database opened here stays open across the AppManager calls in the loop.
		this.openDatabase();

		List<CelebrityCellData> celebrityCellDataList = new ArrayList<CelebrityCellData>();
		// The celebrities come in the order of getAllAvailableCelebrities.
		for (Celebrity c : celebrities) {
			CelebrityCellData celebrityCellData = new CelebrityCellData();
			// The lesson list of each celebrity comes from AppManager, given the Context stored in
			// this instance.
			celebrityCellData.setLessonCellList(AppManager.getInstance(mContext)
					.loadLessonCellDataByCelebrityId(c.getCelebrityId()));
			celebrityCellData.setCelebrity(c);
			celebrityCellDataList.add(celebrityCellData);
		}
		// Closes whatever connection is open at this point.
		this.closeDatabase();
		return celebrityCellDataList;
	}

	/**
	 * Returns the celebrity with this id, whether active or not, or null.
	 */
	public synchronized Celebrity getCelebrityById(int celebrityId) {
		String sql = "SELECT * FROM bzShowMuse_celebrity WHERE id= ?";
		String[] args = new String[] { Integer.toString(celebrityId) };
		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		Celebrity celebrity = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			celebrity = this.parseCelebrityFromCursor(cursor);
		}
		cursor.close();
		this.closeDatabase();
		return celebrity;
	}

	/**
	 * Lists the celebrities of courses whose lessons the user has bought, most recent transaction
	 * first.
	 */
	public synchronized List<Celebrity> getUserCelebrities(int userId) {
		// DISTINCT applies to the whole selected row, celebrity_id and name together; the
		// parentheses do not restrict it to the id.
		final String qTemplate = "SELECT DISTINCT(c.%s), a.%s FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s=b.%s AND b.%s=? AND a.%s=c.%s ORDER BY b.%s DESC";
		String sql = String.format(qTemplate,
				"celebrity_id", "celebrity_name",
				"bzShowMuse_lesson_view", "bzShowMuse_lesson_transaction", "bzShowMuse_course",
				"id", "lesson_id", "user_id", "course_id", "id", "creation_time");
		String[] args = new String[] { String.valueOf(userId) };
		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<Celebrity> celebList = new ArrayList<Celebrity>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Celebrity celebrity = new Celebrity();
			// Columns are read by position: 0 is the celebrity id and 1 is the name, as selected.
			celebrity.setCelebrityId(cursor.getInt(0));
			celebrity.setCelebrityName(cursor.getString(1));
			celebList.add(celebrity);
			cursor.moveToNext();
		}
		cursor.close();
		this.closeDatabase();
		return celebList;
	}

	/**
	 * Reads the nine celebrity columns of the current row.
	 */
	private Celebrity parseCelebrityFromCursor(Cursor cursor) {
		Celebrity celebrity = new Celebrity();
		celebrity.setCreationTime(this.getStringFromColumn(cursor, "creation_time"));
		celebrity.setUpdateTime(this.getStringFromColumn(cursor, "update_time"));
		celebrity.setCelebrityId(this.getIntFromColumn(cursor, "id"));
		celebrity.setCelebrityName(this.getStringFromColumn(cursor, "celebrity_name"));
		celebrity.setProfileImg(this.getStringFromColumn(cursor, "profile_img"));
		celebrity.setIntroduction(this.getStringFromColumn(cursor, "introduction"));
		celebrity.setFacebookPage(this.getStringFromColumn(cursor, "facebook_page"));
		celebrity.setWeiboPage(this.getStringFromColumn(cursor, "weibo_page"));
		celebrity.setActive(this.getIntFromColumn(cursor, "active"));
		return celebrity;
	}


	// #####################  Celebrity Search

	public synchronized void updateCelebritySearch(CelebritySearch celebritySearch) {
		// Sets the uploaded flag of one celebrity search by id.
		String sql = "UPDATE bzShowMuse_celebrity_search SET uploaded = ? WHERE id = ?";
		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		int index = 1;
		statement.bindLong(index++, celebritySearch.isUploadedIntValue());
		statement.bindLong(index++, celebritySearch.getRecordId());
		// Anything other than one changed row is logged.
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e("DataManager", "### updateCelebritySearch: result = " + result);
		}
		statement.close();
		this.closeDatabase();
	}

	/**
	 * Stores a new celebrity search with the current time and not-uploaded state.
	 */
	public synchronized CelebritySearch createCelebritySearchRecord(String keyword, int userId) {
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		CelebritySearch celebritySearch = new CelebritySearch();
		celebritySearch.setCreationTime(creationTime);
		celebritySearch.setUserId(userId);
		celebritySearch.setSearchKeyword(keyword);
		celebritySearch.setUploaded(false);

		String sql = "INSERT INTO bzShowMuse_celebrity_search (creation_time, user_id, search_keyword, uploaded) "
				+ "VALUES (?1, ?2, ?3, ?4)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, celebritySearch.getCreationTime());
		statement.bindLong(2, celebritySearch.getUserId());
		statement.bindString(3, celebritySearch.getSearchKeyword());
		statement.bindLong(4, celebritySearch.isUploadedIntValue());
		// The new row id, or -1 on failure.
		long result = statement.executeInsert();
		celebritySearch.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		// Unlike the log methods, the object is returned even after a failed insert, with record
		// id -1.
		return celebritySearch;
	}

	// #####################  Celebrity Sequence

	// // Service

	public synchronized void updateCelebritySequences(List<CelebritySequence> celebritySequences) {
		// A null list skips the write.
		if (celebritySequences != null) {
			// The three placeholders are update_time, celebrity_id and display_order in that
			// order.
			final String qTemplate = "INSERT OR REPLACE INTO %s (%s, %s, %s) "
					+ "VALUES (?1, ?2, ?3)";
			String sql = String.format(qTemplate,
					"bzShowMuse_celebrity_sequence",
					"update_time", "celebrity_id", "display_order");
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				// Compiled inside the try, so a compile failure is caught and the transaction
				// rolled back.
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CelebritySequence cs : celebritySequences) {
					int index = 1;
					statement.bindString(index++, cs.getUpdateTime());
					statement.bindLong(index++, cs.getCelebrityId());
					statement.bindLong(index++, cs.getDisplayOrder());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	// #####################  Coin

	// //  Coin Product

	public synchronized void updateCoinProducts(List<CoinProduct> productList) {
		// A null list skips the write.
		if (productList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				// Ten numbered placeholders; available is the last.
				final String qTemplate = "INSERT OR REPLACE INTO %s "
						+ "(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";
				String sql = String.format(qTemplate,
						"bzShowMuse_coin_product",
						"creation_time", "update_time", "id", "product_key", "title",
						"description", "price", "coin_value", "display_order", "available");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CoinProduct coinProduct : productList) {
					int index = 1;
					statement.bindString(index++, coinProduct.getCreationTime());
					statement.bindString(index++, coinProduct.getUpdateTime());
					statement.bindLong(index++, coinProduct.getProductId());
					statement.bindString(index++, coinProduct.getProductKey());
					statement.bindString(index++, coinProduct.getTitle());
					statement.bindString(index++, coinProduct.getProductDescription());
					// The price is stored as a double and read back as a float.
					statement.bindDouble(index++, coinProduct.getPrice());
					statement.bindLong(index++, coinProduct.getCoinValue());
					statement.bindLong(index++, coinProduct.getDisplayOrder());
					statement.bindLong(index++, coinProduct.isAvailableIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateCoinProducts: " + productList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}


	// ---- DataManager.5.java ----
	// DataManager contains methods to interact with the SQLite
	// database.
    
    
    public synchronized void updatePriceAndLocalizedPriceForCoinProduct(float price, String localizedPrice, String productKey) {
        // Updates price and localized price of the product with this key.
        String query = "UPDATE bzShowMuse_coin_product SET"
                + " price = ?,"
                + " localized_price = ?"
                + " WHERE product_key = ?";
        
        openDatabase();
        
        SQLiteStatement statement = mDatabase.compileStatement(query);
        statement.bindDouble(1, price);
        statement.bindString(2, localizedPrice);
        statement.bindString(3, productKey);
        
        // The number of changed rows: 0 when no product has the key.
        int result = statement.executeUpdateDelete();
        if (result != 1) {
            Log.e("DataManager", "### updatePriceAndLocalizedPriceForCoinProduct: result = " + result);
        }
        
        statement.close();
        
        closeDatabase();
    }
    
    /**
     * Returns every available coin product. There is no ORDER BY, so display_order is read but not
     * used for sorting.
     */
    public synchronized List<CoinProduct> getAllAvailableCoinProducts() {
        // Only rows with available 1 are selected.
        String query = "SELECT * FROM bzShowMuse_coin_product"
                + " WHERE available = 1";
        
        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, null);
        List<CoinProduct> productList = new ArrayList<CoinProduct>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            CoinProduct p = new CoinProduct();
            p.setCreationTime(getStringFromColumn(c, "creation_time"));
            p.setUpdateTime(getStringFromColumn(c, "update_time"));
            p.setProductId(getIntFromColumn(c, "id"));
            p.setProductKey(getStringFromColumn(c, "product_key"));
            p.setTitle(getStringFromColumn(c, "title"));
            p.setProductDescription(getStringFromColumn(c, "description"));
            // The double price is narrowed to float.
            p.setPrice((float)getDoubleFromColumn(c, "price"));
            p.setCoinValue(getIntFromColumn(c, "coin_value"));
            p.setDisplayOrder(getIntFromColumn(c, "display_order"));
            p.setAvailable(getIntFromColumn(c, "available"));
            p.setLocalizedPrice(getStringFromColumn(c, "localized_price"));
            
            productList.add(p);
        }
        c.close();
        
        closeDatabase();
        
        return productList;
    }
    
    /**
     * Writes one in-app purchase record, replacing any row with the same unique key.
     */
    public synchronized void updateIapTransaction(IapTransaction t) {
        // Seven numbered placeholders in the column order listed.
        String query = "INSERT OR REPLACE INTO bzShowMuse_iap_transaction ("
                + "creation_time, "
                + "id, "
                + "user_id, "
                + "product_key, "
                + "state, "
                + "completion_time, "
                + "receipt) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
        
        openDatabase();
        
        SQLiteStatement statement = mDatabase.compileStatement(query);
        statement.bindString(1, t.getCreationTime());
        statement.bindLong(2, t.getTransactionId());
        statement.bindLong(3, t.getUserId());
        statement.bindString(4, t.getProductKey());
        // The state is stored by enum ordinal, so its value depends on the order in which the
        // constants are declared; reordering them changes how rows already stored are read.
        statement.bindLong(5, t.getState().ordinal());
        statement.bindString(6, t.getCompletionTime());
        statement.bindString(7, t.getReceipt());
        
        // executeInsert also reports the row id when the insert replaced a row; only a value of 0
        // or less is logged.
        long result = statement.executeInsert();
        if (result <= 0) {
            Log.e("DataManager", "### updateIapTransaction: result = " + result);
        }
        
        statement.close();
        
        closeDatabase();
    }
    
    /**
     * A null list returns before opening.
     */
    public synchronized void updateCoinTransactions(List<CoinTransaction> coinTransactions) {
        
        if (coinTransactions == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
            // Five numbered placeholders: creation time, transaction id, user, action and delta.
            String query = "INSERT OR REPLACE INTO bzShowMuse_coin_transaction ("
                    + "creation_time, "
                    + "id, "
                    + "user_id, "
                    + "action, "
                    + "delta) VALUES (?1, ?2, ?3, ?4, ?5)";
            
            SQLiteStatement statement = mDatabase.compileStatement(query);
            
            for (CoinTransaction t : coinTransactions) {
                statement.bindString(1, t.getCreationTime());
                statement.bindLong(2, t.getTransactionId());
                statement.bindLong(3, t.getUserId());
                statement.bindString(4, t.getAction());
                statement.bindLong(5, t.getDelta());
                
                statement.execute();
            }
            
            mDatabase.setTransactionSuccessful();
            
            Log.d("DataManager", "updateCoinTransactions: " + coinTransactions.size());
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            
            closeDatabase();
        }
    }
    
    /**
     * @param firstTranId if greater than 0, transactions with ids beyond it will be selected 
     * @param lastTranId if greater than 0, transactions with ids below it will be selected
     */
    public synchronized List<CoinTransaction> getCoinTransactions(int userId, 
            int firstTranId, int lastTranId, int limit) {
        // Only this user's coin transactions are selected.
        String query = "SELECT * FROM bzShowMuse_coin_transaction"
                + " WHERE user_id = ?";
        List<String> argList = new ArrayList<String>();
        argList.add(Integer.toString(userId));
        
        // A firstTranId above 0 keeps ids greater than it, the rows newer than what the caller
        // already has.
        if (firstTranId > 0) {
            query += " AND id > ?";
            argList.add(Integer.toString(firstTranId));
        }
        
        // A lastTranId above 0 keeps ids less than it. Both can apply: first 10 with last 20
        // selects ids 11 to 19.
        if (lastTranId > 0) {
            query += " AND id < ?";
            argList.add(Integer.toString(lastTranId));
        }
        
        // Newest id first; any LIMIT applies after this sort.
        query += " ORDER BY id DESC";
        
        // The int limit is appended as text rather than bound; 0 or less means no limit.
        if (limit > 0) {
            query += " LIMIT " + limit;
        }
        
        // The argument count matches the ? marks: the user id plus one for each id bound that is
        // used.
        String[] args = argList.toArray(new String[argList.size()]);
        
        Log.d("DataManager", "getCoinTransactions: " + query);
        
        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, args);
        List<CoinTransaction> transactions = new ArrayList<CoinTransaction>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            CoinTransaction t = new CoinTransaction();
            t.setCreationTime(getStringFromColumn(c, "creation_time"));
            t.setTransactionId(getIntFromColumn(c, "id"));
            t.setUserId(getIntFromColumn(c, "user_id"));
            t.setAction(getStringFromColumn(c, "action"));
            t.setDelta(getIntFromColumn(c, "delta"));
            
            transactions.add(t);
        }
        c.close();
        
        closeDatabase();
        
        return transactions;
    }
    
    /**
     * A null list returns early.
     */
    public synchronized void updateStickerProducts(List<StickerProduct> stickerProducts) {
        if (stickerProducts == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
            // Thirteen numbered placeholders, ending with available at ?13.
            String query = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)", 
                    "bzShowMuse_sticker_product",
                    "creation_time",
                    "update_time",
                    "id",
                    "title",
                    "sub_title",
                    "main_img",
                    "preview_img",
                    "tab_img",
                    "info_file",
                    "stickers_file_size",
                    "price",
                    "display_order",
                    "available"
                    );
            
            SQLiteStatement statement = mDatabase.compileStatement(query);
            
            for (StickerProduct p : stickerProducts) {
                statement.bindString(1, p.getCreationTime());
                statement.bindString(2, p.getUpdateTime());
                // The set id is stored in the id column.
                statement.bindLong(3, p.getSetId());
                statement.bindString(4, p.getTitle());
                statement.bindString(5, p.getSubTitle());
                statement.bindString(6, p.getMainImg());
                statement.bindString(7, p.getPreviewImg());
                statement.bindString(8, p.getTabImg());
                statement.bindString(9, p.getInfoFile());
                statement.bindLong(10, p.getStickersFileSize());
                statement.bindLong(11, p.getPrice());
                statement.bindLong(12, p.getDisplayOrder());
                statement.bindLong(13, p.isAvailableIntValue());
                
                statement.execute();
            }
            
            mDatabase.setTransactionSuccessful();
            
            Log.d("DataManager", "updateStickerProducts: " + stickerProducts.size());
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            
            closeDatabase();
        }
    }
    
    /**
     * Returns available sticker sets, highest id first.
     */
    public synchronized List<StickerProduct> getAllAvailableStickerProducts() {
        // available = 1 filters the rows; id DESC sets the order.
        String query = "SELECT * FROM bzShowMuse_sticker_product"
                + " WHERE available = 1"
                + " ORDER BY id DESC";
        
        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, null);
        List<StickerProduct> stickerProducts = new ArrayList<StickerProduct>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            StickerProduct p = parseStickerProductFromCursor(c);
            
            stickerProducts.add(p);
        }
        c.close();
        
        closeDatabase();
        
        return stickerProducts;
    }
    
    /**
     * Returns the sticker sets whose ids are in idList, with no ordering; ids that match no row
     * are skipped.
     */
    public synchronized List<StickerProduct> getStickerProductsBySetIds(List<String> idList) {
        // one placeholder per id, the ids are bound as arguments
        String[] placeholders = new String[idList.size()];
        // One ? per id, so the id values are bound and never written into the SQL text.
        for (int i = 0; i < placeholders.length; i++) {
            placeholders[i] = "?";
        }
        String ids = TextUtils.join(", ", placeholders);
        
        String query = "SELECT * FROM bzShowMuse_sticker_product"
                + " WHERE id IN (" + ids + ")";
        
        openDatabase();
        
        // The string list is passed in order as the arguments for the placeholders.
        Cursor c = mDatabase.rawQuery(query, idList.toArray(new String[idList.size()]));
        List<StickerProduct> stickerProducts = new ArrayList<StickerProduct>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            StickerProduct p = parseStickerProductFromCursor(c);
            
            stickerProducts.add(p);
        }
        c.close();
        
        closeDatabase();
        
        return stickerProducts;
    }
    
    /**
     * Reads the sticker set columns except display_order, which is not copied.
     */
    private StickerProduct parseStickerProductFromCursor(Cursor c) {
        StickerProduct p = new StickerProduct();
        p.setCreationTime(getStringFromColumn(c, "creation_time"));
        p.setUpdateTime(getStringFromColumn(c, "update_time"));
        p.setSetId(getIntFromColumn(c, "id"));
        p.setTitle(getStringFromColumn(c, "title"));
        p.setSubTitle(getStringFromColumn(c, "sub_title"));
        p.setMainImg(getStringFromColumn(c, "main_img"));
        p.setPreviewImg(getStringFromColumn(c, "preview_img"));
        p.setTabImg(getStringFromColumn(c, "tab_img"));
        p.setInfoFile(getStringFromColumn(c, "info_file"));
        p.setStickersFileSize(getIntFromColumn(c, "stickers_file_size"));
        p.setPrice(getIntFromColumn(c, "price"));
        p.setAvailable(getIntFromColumn(c, "available"));
        
        return p;
    }
    
    /**
     * A null list returns early.
     */
    public synchronized void updateStickerTransactions(List<StickerTransaction> stickerTransactions) {
        if (stickerTransactions == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
            // Five numbered placeholders; set_id is ?4 and user_id is ?5.
            String query = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5)", 
                    "bzShowMuse_sticker_transaction",
                    "creation_time",
                    "update_time",
                    "id",
                    "set_id",
                    "user_id"
                    );
            
            SQLiteStatement statement = mDatabase.compileStatement(query);
            
            for (StickerTransaction t : stickerTransactions) {
                statement.bindString(1, t.getCreationTime());
                statement.bindString(2, t.getUpdateTime());
                statement.bindLong(3, t.getTransactionId());
                statement.bindLong(4, t.getStickerSetId());
                statement.bindLong(5, t.getUserId());
                
                statement.execute();
            }
            
            mDatabase.setTransactionSuccessful();
            
            Log.d("DataManager", "updateStickerTransactions: " + stickerTransactions.size());
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            
            closeDatabase();
        }
    }
    
    /**
     * Returns every sticker transaction of the user, in no set order.
     */
    public synchronized List<StickerTransaction> getStickerTransactionsByUserId(int userId) {
        String query = String.format("SELECT * FROM %s WHERE %s = ?", 
                "bzShowMuse_sticker_transaction",
                "user_id");

        String args[] = new String[] {Integer.toString(userId)};
        
        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, args);
        List<StickerTransaction> stickerTransactions = new ArrayList<StickerTransaction>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            StickerTransaction t = parseStickerTransactionFromCursor(c);
            stickerTransactions.add(t);
        }
        c.close();
        
        closeDatabase();
        
        return stickerTransactions;
    }
    
    /**
     * Returns the first transaction of this user for this set, or null.
     */
    public synchronized StickerTransaction getStickerTransactionByUserIdAndStickerSetId(int userId, int stickerSetId) {
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", 
                "bzShowMuse_sticker_transaction",
                "user_id",
                "set_id");

        String args[] = new String[] {
                Integer.toString(userId),
                Integer.toString(stickerSetId)
                };
        
        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, args);
        StickerTransaction t = null;
        
        // The loop stops after one row, so only the first match is parsed.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            t = parseStickerTransactionFromCursor(c);
            break;
        }
        c.close();
        
        closeDatabase();
        
        return t;
    }
    
    private StickerTransaction parseStickerTransactionFromCursor(Cursor c) {
        StickerTransaction t = new StickerTransaction();
        t.setCreationTime(getStringFromColumn(c, "creation_time"));
        t.setUpdateTime(getStringFromColumn(c, "update_time"));
        t.setTransactionId(getIntFromColumn(c, "id"));
        t.setStickerSetId(getIntFromColumn(c, "set_id"));
        t.setUserId(getIntFromColumn(c, "user_id"));
        return t;
    }
    
    /**
     * A null list returns early.
     */
    public synchronized void updateUserFriends(List<UserFriend> friends) {
        if (friends == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
            // Eight numbered placeholders; no id column is written, so a replace depends on the
            // table's own unique key.
            String query = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)", 
                    "bzShowMuse_user_friend",
                    "creation_time",
                    "update_time",
                    "user_id",
                    "friend_id",
                    "black_list",
                    "qb_chat_id",
                    "username",
                    "status_message"
                    );
            
            SQLiteStatement statement = mDatabase.compileStatement(query);
            
            for (UserFriend f : friends) {
                statement.bindString(1, f.getCreationTime());
                statement.bindString(2, f.getUpdateTime());
                statement.bindLong(3, f.getUserId());
                statement.bindLong(4, f.getFriendId());
                statement.bindLong(5, f.isBlackListIntValue());
                statement.bindLong(6, f.getQbChatId());
                statement.bindString(7, f.getUsername());
                statement.bindString(8, f.getStatusMessage());
                
                statement.execute();
            }
            
            mDatabase.setTransactionSuccessful();
            
            Log.d("DataManager", "updateUserFriends: " + friends.size());
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            
            closeDatabase();
        }
    }
    
    /**
     * Returns the user's friends with black_list 0, minus any excluded friend ids, sorted by
     * username.
     */
    public synchronized List<UserFriend> getFriends(int userId, List<Integer> excludedIds) {
        // The black_list value is bound as "0" in the second argument.
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", 
                "bzShowMuse_user_friend",
                "user_id",
                "black_list"
                );

        // Two arguments; the excluded ids below are written into the SQL text, not bound.
        String args[] = new String[] {
                Integer.toString(userId),
                Integer.toString(0)
                };
        
        // A null or empty exclusion list adds no clause.
        if (excludedIds != null && excludedIds.size() > 0) {
            String ids = "";
            
            // Joins the ids with ", ", so [3, 8] becomes "3, 8" and the clause reads friend_id NOT
            // IN (3, 8).
            for (int i = 0; i < excludedIds.size(); i++) {
                ids += String.valueOf(excludedIds.get(i));
                
                if (i < excludedIds.size() - 1) {
                    ids += ", ";
                }
            }
            
            // The NOT IN clause is added before ORDER BY so that the SQL stays valid.
            query += String.format(" AND %s NOT IN (%s)", 
                    "friend_id",
                    ids);
        }
        
        // Ascending username order.
        query += String.format(" ORDER BY %s ASC", 
                "username");

        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, args);
        List<UserFriend> friends = new ArrayList<UserFriend>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            UserFriend f = parseUserFriendFromCursor(c);
            friends.add(f);
        }
        c.close();
        
        closeDatabase();
        
        return friends;
    }
    
    /**
     * Reads the friend columns; also used on the joined rows of getFriendChatCellData.
     */
    private UserFriend parseUserFriendFromCursor(Cursor c) {
        UserFriend f = new UserFriend();
        f.setCreationTime(getStringFromColumn(c, "creation_time"));
        f.setUpdateTime(getStringFromColumn(c, "update_time"));
        f.setUserId(getIntFromColumn(c, "user_id"));
        f.setFriendId(getIntFromColumn(c, "friend_id"));
        f.setBlackList(getIntFromColumn(c, "black_list"));
        f.setQbChatId(getIntFromColumn(c, "qb_chat_id"));
        f.setUsername(getStringFromColumn(c, "username"));
        f.setStatusMessage(getStringFromColumn(c, "status_message"));
        return f;
    }
    
    /**
     * Writes friend requests while keeping the stored read flag of requests that already exist.
     */
    public synchronized void updateUserFriendRequests(List<UserFriendRequest> requests) {
        if (requests == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
            // The read value comes from COALESCE: the stored read of the row with this id if there
            // is one, otherwise the incoming flag. The subquery runs before the row is replaced,
            // so a stored read of 1 survives an incoming 0, while a new id takes the incoming
            // value.
            String query = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, COALESCE((SELECT %s FROM %s WHERE %s = ?9), ?10))", 
                    "bzShowMuse_user_friend_request",
                    "creation_time",
                    "update_time",
                    "id",
                    "sender_id",
                    "recipient_id",
                    "opponent_name",
                    "opponent_qb_chat_id",
                    "status",
                    "read",
                    "read",
                    "bzShowMuse_user_friend_request",
                    "id"
                    );
            
            SQLiteStatement statement = mDatabase.compileStatement(query);
            
            for (UserFriendRequest r : requests) {
                statement.bindString(1, r.getCreationTime());
                statement.bindString(2, r.getUpdateTime());
                statement.bindLong(3, r.getRequestId());
                statement.bindLong(4, r.getSenderId());
                statement.bindLong(5, r.getRecipientId());
                statement.bindString(6, r.getOpponentName());
                statement.bindLong(7, r.getOpponentQBChatId());
                statement.bindLong(8, r.getStatus());
                // ?9 repeats the request id for the read lookup.
                statement.bindLong(9, r.getRequestId());
                // ?10 is used only when no stored row exists.
                statement.bindLong(10, r.isReadIntValue());
                
                statement.execute();
            }
            
            mDatabase.setTransactionSuccessful();
            
            Log.d("DataManager", "updateUserFriendRequests: " + requests.size());
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            
            closeDatabase();
        }
    }
    
    /**
     * Returns requests received by the user whose status is 1, newest id first.
     */
    public synchronized List<UserFriendRequest> getPendingFriendRequests(int userId) {
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC", 
                "bzShowMuse_user_friend_request",
                "recipient_id",
                "status",
                "id"
                );

        // The status value 1 is passed as the second argument.
        String args[] = new String[] {
                Integer.toString(userId),
                Integer.toString(1)
                };
        
        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, args);
        List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            UserFriendRequest r = parseUserFriendRequestFromCursor(c);
            requests.add(r);
        }
        c.close();
        
        closeDatabase();
        
        return requests;
    }
    
    /**
     * Pages through the user's request history, newest update_time first.
     */
    public synchronized List<UserFriendRequest> getHistoryFriendRequests(int userId,
            int firstId, String firstUpdateTime, int lastId, String lastUpdateTime, int limit) {
        // Keeps requests the user sent, and received ones whose status is not 1, then drops every
        // row with status 2 through NOT IN.
        String query = String.format("SELECT * FROM %s WHERE ((%s = ?) OR (%s = ? AND %s <> ?)) AND %s NOT IN (?)", 
                "bzShowMuse_user_friend_request",
                "sender_id",
                "recipient_id",
                "status",
                "status"
                );

        // The argument order follows the text: user, user, 1 and 2.
        List<String> argList = new ArrayList<String>();
        argList.add(String.valueOf(userId));
        argList.add(String.valueOf(userId));
        argList.add(String.valueOf(1));
        argList.add(String.valueOf(2));
        
        // With a first id and time, keeps rows at or after that time other than the first row
        // itself, which fetches newer items than a page already shown.
        if (firstId > 0 && !BZUtils.isNullOrEmptyString(firstUpdateTime)) {
            query += String.format(" AND (%s >= ? AND %s <> ?)",
                    "update_time",
                    "id"
                    );
            
            argList.add(firstUpdateTime);
            argList.add(String.valueOf(firstId));
        }
        
        // With a last id and time, keeps rows at or before that time other than that row, which
        // fetches older items.
        if (lastId > 0 && !BZUtils.isNullOrEmptyString(lastUpdateTime)) {
            query += String.format(" AND (%s <= ? AND %s <> ?)",
                    "update_time",
                    "id"
                    );
            
            argList.add(lastUpdateTime);
            argList.add(String.valueOf(lastId));
        }
        
        // ORDER BY comes after the optional clauses so that it stays last.
        query += String.format(" ORDER BY %s DESC", 
                "update_time"
                );
        
        // A limit above 0 is bound as the final argument.
        if (limit > 0) {
            query += String.format(" LIMIT ?");
            argList.add(String.valueOf(limit));
        }
        
        openDatabase();
        
        String args[] = argList.toArray(new String[argList.size()]);
        
        Cursor c = mDatabase.rawQuery(query, args);
        List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>();
        
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            UserFriendRequest r = parseUserFriendRequestFromCursor(c);
            requests.add(r);
        }
        c.close();
        
        closeDatabase();
        
        return requests;
    }
    
    /**
     * Marks every request received by the user as read. The result is always true, whether or not
     * any row changed.
     */
    public synchronized boolean setFriendRequestsAllread(int userId) {
        String query = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
                "bzShowMuse_user_friend_request",
                "read",
                "recipient_id"
                );
        
        openDatabase();
        
        SQLiteStatement statement = mDatabase.compileStatement(query);
        // ?1 is the read value 1 and ?2 the recipient.
        statement.bindLong(1, 1L);
        statement.bindLong(2, userId);
        
        statement.execute();
        
        closeDatabase();
        
        // The update's outcome is not checked.
        return true;
    }
    
    /**
     * Counts the unread requests received by the user.
     */
    public synchronized int getUnreadFriendRequestCount(int userId) {
        // COUNT(read) with read = 0 counts only rows whose read is 0.
        String query = String.format("SELECT COUNT(%s) AS %s FROM %s WHERE %s = 0 AND  %s = ?", 
                "read",
                "count",
                "bzShowMuse_user_friend_request",
                "read",
                "recipient_id"
                );
        
        String args[] = new String[] {
                Integer.toString(userId)
                };

        openDatabase();
        
        Cursor c = mDatabase.rawQuery(query, args);
        // An aggregate always returns one row, so the row is read without an empty check.
        c.moveToFirst();
        int count = getIntFromColumn(c, "count");
        c.close();
        
        closeDatabase();
        
        return count;
    }

	// ---- DataManager.6.java ----
	// Every public method opens the database and closes it before returning. synchronized serializes
	// calls on one instance.
	
	
	private UserFriendRequest parseUserFriendRequestFromCursor(Cursor cursor) {
		// Reads the request columns; the read column is not copied into the object.
		UserFriendRequest userFriendRequest = new UserFriendRequest();
		
		userFriendRequest.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		userFriendRequest.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		
		userFriendRequest.setRequestId(getIntFromColumn(cursor, "id"));
		userFriendRequest.setSenderId(getIntFromColumn(cursor, "sender_id"));
		userFriendRequest.setRecipientId(getIntFromColumn(cursor, "recipient_id"));
		userFriendRequest.setOpponentName(getStringFromColumn(cursor, "opponent_name"));
		userFriendRequest.setOpponentQBChatId(getIntFromColumn(cursor, "opponent_qb_chat_id"));
		userFriendRequest.setStatus(getIntFromColumn(cursor, "status"));
		
		return userFriendRequest;
	}
	
	/**
	 * A null list returns before opening.
	 */
	public synchronized void updateChatMessages(List<ChatMessage> messageArray) {
		
		// A null list returns here, before the SQL is built.
		if (messageArray == null) {
			return;
		}
		
		// The message id is written explicitly, so a message sent again replaces its stored copy.
		String updateSQL = String.format("INSERT OR REPLACE INTO %s " +
				"(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
				"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)",
				"bzShowMuse_chat_message",
				"id",
				"msg_type",
				"send_type",
				"sender_user_id",
				"sender",
				"recipient_user_id",
				"sending_time",
				"text",
				"file_id",
				"file_name",
				"file_dimension",
				"sent",
				"read"
				);
		
		// Opened outside the try; the transaction below is the first step inside the protected
		// block.
		openDatabase();
		
		// One transaction for the whole batch.
		mDatabase.beginTransaction();
		
		try {
			SQLiteStatement statement = mDatabase.compileStatement(updateSQL);
			
			for (ChatMessage message : messageArray) {
				// ?1 holds the message id, followed by the other twelve columns in the order
				// listed.
				statement.bindLong(1, message.getMessageId());
				statement.bindLong(2, message.getType());
				statement.bindLong(3, message.getSendType());
				statement.bindLong(4, message.getSenderUserId());
				statement.bindString(5, message.getSenderString());
				statement.bindLong(6, message.getRecipientUserId());
				statement.bindString(7, message.getSendingTime());
				statement.bindString(8, message.getText());
				statement.bindLong(9, message.getFileId());
				statement.bindString(10, message.getFileName());
				statement.bindString(11, message.getFileDimensionStringValue());
				statement.bindLong(12, message.isSentIntValue());
				statement.bindLong(13, message.isReadIntValue());
				
				statement.execute();
			}
			
			// The commit is marked only after every message executed.
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Returns the new row id, or 0 for a null message or a failed insert.
	 */
	public synchronized int insertChatMessage(ChatMessage message) {
		
		// Starts at 0 so that a null message returns 0 without touching the database.
		int messageId = 0;
		
		if (message == null) {
			return messageId;
		}
		
		// The id column is omitted, so SQLite assigns the new message id.
		String insertSQL = String.format("INSERT INTO %s " +
				"(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
				"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)",
				"bzShowMuse_chat_message",
				"msg_type",
				"send_type",
				"sender_user_id",
				"sender",
				"recipient_user_id",
				"sending_time",
				"text",
				"file_id",
				"file_name",
				"file_dimension",
				"sent",
				"read"
				);
		
		openDatabase();
		
		SQLiteStatement statement = mDatabase.compileStatement(insertSQL);
		
		statement.bindLong(1, message.getType());
		statement.bindLong(2, message.getSendType());
		statement.bindLong(3, message.getSenderUserId());
		// A null sender is stored as an empty string, because bindString does not accept null.
		if (null == message.getSenderString()) {
			statement.bindString(4, "");
		} else {
			statement.bindString(4, message.getSenderString());
		}
		
		statement.bindLong(5, message.getRecipientUserId());
		statement.bindString(6, message.getSendingTime());
		statement.bindString(7, message.getText());
		statement.bindLong(8, message.getFileId());
		statement.bindString(9, message.getFileName());
		statement.bindString(10, message.getFileDimensionStringValue());
		statement.bindLong(11, message.isSentIntValue());
		statement.bindLong(12, message.isReadIntValue());
		
		// The new row id is narrowed to int.
		messageId = (int)statement.executeInsert();
		
		// -1 from a failed insert is reported as 0.
		if (messageId <= 0) {
			Log.e("DataManager", "### insertChatMessage insertId = " + messageId);
			messageId = 0;
		}
		
		statement.close();

		closeDatabase();
		
		return messageId;
	}
	
	/**
	 * Counts messages in both directions between the two users.
	 */
	public synchronized int getChatMessageCount(int senderUserId, int recipientUserId) {
		
		// Either sender to recipient, or recipient back to sender.
		String query = String.format("SELECT COUNT(*) AS count FROM %s " +
				"WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?))",
				"bzShowMuse_chat_message",
				"sender_user_id", "recipient_user_id",
				"sender_user_id", "recipient_user_id"
				);
		
		// The arguments go in the order sender, recipient, recipient, sender to match the two
		// pairs.
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(senderUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(senderUserId));
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		int count = 0;
		
		if (!cursor.isAfterLast()) {
			count = getIntFromColumn(cursor, "count");
		}
		
		cursor.close();
		
		closeDatabase();
		
		return count;
	}
	
	/**
	 * Returns one page of the conversation: up to messageCount messages older than firstMessageId,
	 * oldest first.
	 */
	public synchronized List<ChatMessage> getChatMessages(int senderUserId, int recipientUserId, int firstMessageId, int messageCount) {
		
		// Selects both directions of the conversation, as in getChatMessageCount.
		String subQuery = String.format("SELECT * FROM %s " +
				"WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?))",
				"bzShowMuse_chat_message",
				"sender_user_id", "recipient_user_id",
				"sender_user_id", "recipient_user_id"
				);
		
		// The same four-argument order as in the count query.
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(senderUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(senderUserId));
		
		// A firstMessageId of 0 or less starts from the newest message.
		if (firstMessageId > 0) {
			subQuery += String.format(" AND %s < ?", "id");
			selectArgs.add(String.valueOf(firstMessageId));
		}
		
		// The inner query sorts newest first so that LIMIT keeps the most recent messages.
		subQuery += String.format(" ORDER BY %s DESC", "id");
		
		// The count is written into the text with %s; 0 or less means no limit.
		if (messageCount > 0) {
			subQuery += String.format(" LIMIT %s", messageCount);
		}
		
		// The outer query sorts the page back to ascending id. With ids 1 to 10, first id 8 and
		// count 3, the inner query yields 7, 6, 5 and the result is 5, 6, 7.
		String query = String.format("SELECT * FROM (%s) AS a ORDER BY %s ASC", subQuery, "id");
		
		openDatabase();
		
		// The arguments are all in the inner query, in text order.
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		
		while (!cursor.isAfterLast()) {
			
			ChatMessage message = parseChatMessageFromCursor(cursor);
			messages.add(message);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		closeDatabase();
		
		return messages;
	}
	
	/**
	 * Reports whether any message of the conversation has an id below firstMessageId.
	 */
	public synchronized boolean hasMoreChatMessage(int senderUserId, int recipientUserId, int firstMessageId) {
		
		// Counts ids under the bound in either direction of the conversation.
		String query = String.format("SELECT COUNT(%s) AS %s FROM %s " +
				"WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?)) AND %s < ?",
				"id",
				"count",
				"bzShowMuse_chat_message",
				"sender_user_id", "recipient_user_id",
				"sender_user_id", "recipient_user_id",
				"id"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(senderUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(senderUserId));
		// The bound id is the fifth argument, matching the last ?.
		selectArgs.add(String.valueOf(firstMessageId));
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		int count = 0;
		
		if (!cursor.isAfterLast()) {
			count = getIntFromColumn(cursor, "count");
		}
		
		cursor.close();
		
		closeDatabase();
		
		// true as soon as at least one older message exists.
		return (count > 0);
	}

	/**
	 * Counts unread messages sent to the user by non-blacklisted friends of that user.
	 */
	public synchronized int getUnreadMessageCount(int recipientUserId) {
		
		// The recipient id and read 0 are formatted into the text; only b.user_id is bound. The
		// join to the friend table leaves out messages from senders who are not the user's
		// friends.
		String query = String.format("SELECT COUNT(a.%s) AS %s FROM %s AS a, %s AS b " +
				"WHERE a.%s = b.%s AND a.%s = %d AND a.%s = %d AND b.%s = 0 AND b.%s = ?",
				"id", "count", "bzShowMuse_chat_message", "bzShowMuse_user_friend",
				"sender_user_id", "friend_id",
				"recipient_user_id", recipientUserId, "read", 0,
				"black_list", "user_id"
				);
		
		// The same recipient id fills the single ? for b.user_id.
		String[] selectArgs = {Integer.toString(recipientUserId)};

		openDatabase();

		Cursor cursor = mDatabase.rawQuery(query, selectArgs);

		cursor.moveToFirst();
		
		int count = 0;
		
		if (!cursor.isAfterLast()) {
			count = getIntFromColumn(cursor, "count");
		}

		cursor.close();
		
		closeDatabase();
		
		return count;
	}

	/**
	 * Marks every unread message from this sender as read, whoever the recipient is.
	 */
	public synchronized void updateChatMessageRead(int senderUserId) {
        // read appears twice: the value set at ?1 and the filter at ?3.
        String query = String.format("UPDATE %s SET %s = ?1 WHERE %s = ?2 AND %s = ?3",
                "bzShowMuse_chat_message",
                "read",
                "sender_user_id",
                "read");

        openDatabase();
        
        SQLiteStatement statement = mDatabase.compileStatement(query);
        // 1 is written and only rows whose read is currently 0 are matched.
        statement.bindLong(1, 1);
        statement.bindLong(2, senderUserId);
        statement.bindLong(3, 0);
        
        statement.execute();
        statement.close();

        closeDatabase();
	}
	
	/**
	 * Collects the distinct chat ids from friends and from chat room members.
	 */
	public synchronized List<Integer> getAllRelatedQuickbloxUserIds() {
		List<Integer> qbUserIds = new ArrayList<Integer>();
		
		// UNION also removes an id that appears in both tables, so each value occurs once.
		String query = String.format("SELECT DISTINCT(%s) as %s FROM %s " +
				"UNION " +
				"SELECT DISTINCT(%s) as %s FROM %s",
				"qb_chat_id", "qb_chat_id", "bzShowMuse_user_friend",
				"qb_chat_id", "qb_chat_id", "bzShowMuse_user_chatroom_member"
				);
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			// The integer is boxed to go into the list.
			Integer qbId = getIntFromColumn(cursor, "qb_chat_id");
			qbUserIds.add(qbId);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		closeDatabase();
		
		return qbUserIds;		
	}
	
	/**
	 * Lists the user's non-blacklisted friends with the last message exchanged with each.
	 */
	public synchronized List<ChatCellData> getFriendChatCellData(int userId) {
		List<ChatCellData> cellDataArray = new ArrayList<ChatCellData>();
		
		// The LEFT JOIN keeps friends with no message, whose message columns are NULL; SQLite
		// sorts NULLs last in a DESC order, so those friends come after the ones with messages.
		String query = String.format("SELECT a.*, b.%s, b.%s, b.%s, b.%s, b.%s FROM %s AS a " +
				"LEFT JOIN %s AS b " +
				"ON ((a.%s = b.%s OR a.%s = b.%s) AND (b.%s = ? OR b.%s = ?)) " +
				"WHERE a.%s = ? AND a.%s = 0 " +
				"GROUP BY a.%s, a.%s " +
				"ORDER BY b.%s DESC",
				"msg_type", "send_type", "sending_time", "text", "read", "bzShowMuse_user_friend",
				"bzShowMuse_chat_last_message_view",
				"friend_id", "sender_user_id", "friend_id", "recipient_user_id",
				"sender_user_id", "recipient_user_id",
				"user_id", "black_list",
				"user_id", "friend_id",
				"sending_time"
				);
		
		// Two arguments for the user on either side of the joined message, then one for a.user_id.
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(userId));
		selectArgs.add(String.valueOf(userId));
		selectArgs.add(String.valueOf(userId));
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			ChatCellData cellData = new ChatCellData();
			
			// The friend fields are read from a.*, and the message fields from the b columns
			// selected beside it.
			UserFriend userFriend = parseUserFriendFromCursor(cursor);
			cellData.setChatTarget(userFriend);
			cellData.setMsgType(getIntFromColumn(cursor, "msg_type"));
			cellData.setMsgSendType(getIntFromColumn(cursor, "send_type"));
			cellData.setSendingTime(getStringFromColumn(cursor, "sending_time"));
			cellData.setMsgText(getStringFromColumn(cursor, "text"));
			cellData.setRead(getIntFromColumn(cursor, "read"));
			
			cellDataArray.add(cellData);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		closeDatabase();
		
		return cellDataArray;
	}
	
	/**
	 * Lists the rooms in which the user's membership status is 2, with each room's last message.
	 */
	public synchronized List<ChatCellData> getGroupChatCellData(int userId) {
		
		List<ChatCellData> cellDataArray = new ArrayList<ChatCellData>();
		
		// The subquery takes the room ids; its two ? are the first arguments.
		String subQuery = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
				"room_id",
				"bzShowMuse_user_chatroom_member",
				"user_id",
				"status"
				);
		List<String> subSelectArgs = new ArrayList<String>();
		subSelectArgs.add(String.valueOf(userId));
		subSelectArgs.add(String.valueOf(2));
		
		// The subquery is inserted into the IN clause, so its placeholders come first in the text.
		String query = String.format("SELECT a.*, b.%s, b.%s, b.%s, b.%s, b.%s FROM %s AS a " +
				"LEFT JOIN %s AS b " +
				"ON a.%s = b.%s " +
				"WHERE a.%s IN (%s) " +
				"ORDER BY b.%s DESC",
				"msg_type", "send_type", "sending_time", "text", "read",
				"bzShowMuse_user_chatroom",
				"bzShowMuse_group_chat_last_message_view",
				"id", "room_id",
				"id", subQuery,
				"sending_time"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		// The outer query adds no placeholders, so the arguments are only the subquery's.
		selectArgs.addAll(subSelectArgs);
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			ChatCellData cellData = new ChatCellData();
			
			// The room fields are read from a.*, and the message fields from the selected b
			// columns.
			UserChatroom userChatroom = parseUserChatroomFromCursor(cursor);
			cellData.setChatTarget(userChatroom);
			cellData.setMsgType(getIntFromColumn(cursor, "msg_type"));
			cellData.setMsgSendType(getIntFromColumn(cursor, "send_type"));
			cellData.setSendingTime(getStringFromColumn(cursor, "sending_time"));
			cellData.setMsgText(getStringFromColumn(cursor, "text"));
			cellData.setRead(getIntFromColumn(cursor, "read"));
			
			cellDataArray.add(cellData);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		closeDatabase();		

		return cellDataArray;
	}
	
	/**
	 * Deletes all one-to-one messages and resets the id counter of that table.
	 */
	public synchronized void clearAllChatHistories() {
		
		openDatabase();
		
		// DELETE without WHERE empties the table.
		String query = String.format("DELETE FROM %s", "bzShowMuse_chat_message");
		mDatabase.execSQL(query);
		
		// Removing the table's row from sqlite_sequence clears its AUTOINCREMENT counter, so the
		// next inserted message starts again from id 1.
		query = String.format("DELETE FROM sqlite_sequence WHERE name = '%s'", "bzShowMuse_chat_message");
		mDatabase.execSQL(query);
		
		closeDatabase();
	}
	
	/**
	 * Reads every chat message column of the current row.
	 */
	private ChatMessage parseChatMessageFromCursor(Cursor cursor) {
		ChatMessage message = new ChatMessage();
		
		message.setMessageId(getIntFromColumn(cursor, "id"));
		message.setType(getIntFromColumn(cursor, "msg_type"));
		message.setSendType(getIntFromColumn(cursor, "send_type"));
		message.setSenderUserId(getIntFromColumn(cursor, "sender_user_id"));
		message.setSenderString(getStringFromColumn(cursor, "sender"));
		message.setRecipientUserId(getIntFromColumn(cursor, "recipient_user_id"));
		message.setSendingTime(getStringFromColumn(cursor, "sending_time"));
		message.setText(getStringFromColumn(cursor, "text"));
		message.setFileId(getIntFromColumn(cursor, "file_id"));
		message.setFileName(getStringFromColumn(cursor, "file_name"));
		message.setFileDimension(getStringFromColumn(cursor, "file_dimension"));
		message.setSent(getIntFromColumn(cursor, "sent"));
		message.setRead(getIntFromColumn(cursor, "read"));
		
		return message;
	}
	
	/**
	 * A null list returns before opening.
	 */
	public synchronized void updateGroupChatMessages(List<GroupChatMessage> messageArray) {
		
		if (messageArray == null) {
			return;
		}
		
		openDatabase();
		
		mDatabase.beginTransaction();
		
		try {
		
			// Plain ? placeholders are numbered left to right, so the binds 1 to 13 follow the
			// column order.
			String insertSQL = String.format("INSERT OR REPLACE INTO %s " +
					"(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
					"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					"bzShowMuse_group_chat_message",
					"id",
					"msg_type",
					"send_type",
					"sender_user_id",
					"sender",
					"room_id",
					"sending_time",
					"text",
					"file_id",
					"file_name",
					"file_dimension",
					"sent",
					"read"
					);
			
			// The database is already open from above, so the guard in openDatabase makes this
			// call do nothing.
			openDatabase();
	
			SQLiteStatement statement = mDatabase.compileStatement(insertSQL);
			
			for (GroupChatMessage message : messageArray) {	
				// The message id is bound first; a message stored again is replaced.
				statement.bindLong(1, message.getMessageId());
				statement.bindLong(2, message.getType());
				statement.bindLong(3, message.getSendType());
				statement.bindLong(4, message.getSenderUserId());
				statement.bindString(5, message.getSenderString());
				statement.bindLong(6, message.getRoomId());
				statement.bindString(7, message.getSendingTime());
				statement.bindString(8, message.getText());
				statement.bindLong(9, message.getFileId());
				statement.bindString(10, message.getFileName());
				statement.bindString(11, message.getFileDimensionStringValue());
				statement.bindLong(12, message.isSentIntValue());
				statement.bindLong(13, message.isReadIntValue());
				
				statement.execute();
			}
			
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Inserts one group message and returns its new id, or 0 on failure; there is no null check on
	 * the message.
	 */
	public synchronized int insertGroupChatMessage(GroupChatMessage message) {
		
		// The id column is left out so that SQLite assigns it.
		String insertSQL = String.format("INSERT INTO %s " +
				"(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
				"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)",
				"bzShowMuse_group_chat_message",
				"msg_type",
				"send_type",
				"sender_user_id",
				"sender",
				"room_id",
				"sending_time",
				"text",
				"file_id",
				"file_name",
				"file_dimension",
				"sent",
				"read"
				);
		
		openDatabase();

		SQLiteStatement statement = mDatabase.compileStatement(insertSQL);

		statement.bindLong(1, message.getType());
		statement.bindLong(2, message.getSendType());
		statement.bindLong(3, message.getSenderUserId());
		// A null sender makes bindString throw, unlike insertChatMessage, which binds an empty
		// string instead.
		statement.bindString(4, message.getSenderString());
		statement.bindLong(5, message.getRoomId());
		statement.bindString(6, message.getSendingTime());
		statement.bindString(7, message.getText());
		statement.bindLong(8, message.getFileId());
		statement.bindString(9, message.getFileName());
		statement.bindString(10, message.getFileDimensionStringValue());
		statement.bindLong(11, message.isSentIntValue());
		statement.bindLong(12, message.isReadIntValue());
		
		// The row id is narrowed to int; -1 becomes 0 below.
		int messageId = (int)statement.executeInsert();
		
		if (messageId <= 0) {
			Log.e("DataManager", "### insertChatMessage insertId = " + messageId);
			messageId = 0;
		}
		
		statement.close();

		closeDatabase();
		
		return messageId;
	}
	
	/**
	 * Counts the messages of one room; only roomId enters the query.
	 */
	public synchronized int getGroupChatMessageCount(int userId, int roomId) {
		
		// COUNT(*) counts every row of the room.
		String query = String.format("SELECT COUNT(*) AS count FROM %s " +
				"WHERE %s = ?",
				"bzShowMuse_group_chat_message",
				"room_id"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(roomId));
		
		openDatabase();

		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		int count = 0;
		
		if (!cursor.isAfterLast()) {
			count = getIntFromColumn(cursor, "count");
		}
		
		cursor.close();

		closeDatabase();
		
		return count;
	}
	
	/**
	 * Returns up to messageCount room messages older than firstMessageId, oldest first.
	 */
	public synchronized List<GroupChatMessage> getGroupChatMessagesByRoomId(int roomId, int firstMessageId, int messageCount) {
		
		// roomId is the first argument.
		String subQuery = String.format("SELECT * FROM %s WHERE %s = ?",
				"bzShowMuse_group_chat_message",
				"room_id"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(roomId));
		
		// A firstMessageId of 0 or less starts from the newest message.
		if (firstMessageId > 0) {
			subQuery += String.format(" AND %s < ?", "id");
			selectArgs.add(String.valueOf(firstMessageId));
		}
		
		// Newest first, so that LIMIT keeps the most recent messages.
		subQuery += String.format(" ORDER BY %s DESC", "id");
		
		// Unlike the one-to-one version, the limit is bound as an argument.
		if (messageCount > 0) {
			subQuery += String.format(" LIMIT ?");
			selectArgs.add(String.valueOf(messageCount));
		}
		
		// The outer query restores ascending id order within the page.
		String query = String.format("SELECT * FROM (%s) AS a ORDER BY %s ASC", subQuery, "id");
		
		Log.d("DataManager", "getGroupChatMessagesByRoomId: " + query);
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		List<GroupChatMessage> messageArray = new ArrayList<GroupChatMessage>();
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			
			GroupChatMessage message = parseGroupChatMessageFromCursor(cursor);
			messageArray.add(message);
			
			cursor.moveToNext();
		}
		
		cursor.close();

		closeDatabase();
		
		return messageArray;
	}
	
	/**
	 * Reports whether the room has any message with an id below firstMessageId.
	 */
	public synchronized boolean hasMoreGroupChatMessageByRoomId(int roomId, int firstMessageId) {

		// Counts room messages with a smaller id.
		String query = String.format("SELECT COUNT(%s) AS %s FROM %s " +
				"WHERE %s = ? AND %s < ?",
				"id",
				"count",
				"bzShowMuse_group_chat_message",
				"room_id",
				"id"
				);
		
		String[] selectArgs = {
				String.valueOf(roomId),
				String.valueOf(firstMessageId)
		};
		
		openDatabase();

		Cursor cursor = mDatabase.rawQuery(query, selectArgs);
		
		cursor.moveToFirst();
		
		int count = 0;
		
		if (!cursor.isAfterLast()) {
			count = getIntFromColumn(cursor, "count");
		}
		
		cursor.close();

		closeDatabase();
		
		return (count > 0);
	}

	/**
	 * Counts unread messages in rooms where the user's status is 2, leaving out messages the user
	 * sent.
	 */
	public synchronized int getUnreadGroupMessageCountByUserId(int userId) {
		
		// The subquery lists the room ids; its two arguments come first.
		String subQuery = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
				"room_id",
				"bzShowMuse_user_chatroom_member",
				"user_id",
				"status"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(userId));
		selectArgs.add(String.valueOf(2));

		// After the inserted subquery, read = 0 is a literal and sender_user_id <> ? adds a third
		// argument.
		String query = String.format("SELECT COUNT(%s) AS %s FROM %s " +
				"WHERE %s IN (%s) AND %s = 0 AND %s <> ?",
				"id",
				"count",
				"bzShowMuse_group_chat_message",
				"room_id",
				subQuery,
				"read",
				"sender_user_id"
				);
		
		// Added last because its ? is the last one in the text.
		selectArgs.add(String.valueOf(userId));
		
		openDatabase();

		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		int count = 0;
		
		if (!cursor.isAfterLast()) {
			count = getIntFromColumn(cursor, "count");
		}
		
		cursor.close();

		closeDatabase();
		
		return count;
	}

	// ---- DataManager.7.java ----

	public synchronized void updateGroupChatMessageReadForRoomId(int roomId) {
		// Marks unread messages in the room as read; read is both set at ?1 and tested at ?3.
		String sqlQuery = String.format("UPDATE %s SET %s = ?1 WHERE %s = ?2 AND %s = ?3", "bzShowMuse_group_chat_message",
				"read", "room_id", "read");
		openDatabase();
		// Compiled after openDatabase and closed before closeDatabase.
		SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
		statement.bindLong(1, 1);
		statement.bindLong(2, roomId);
		statement.bindLong(3, 0);
		statement.execute();
		statement.close();
		closeDatabase();
	}

	/**
	 * Empties the group message table and resets its id counter.
	 */
	public synchronized void clearAllGroupChatHistories() {
		openDatabase();
		String sqlQuery = String.format("DELETE FROM %s", "bzShowMuse_group_chat_message");
		mDatabase.execSQL(sqlQuery);
		// Removing the sqlite_sequence row makes new group message ids start again from 1.
		sqlQuery = String.format("DELETE FROM sqlite_sequence WHERE name = '%s'", "bzShowMuse_group_chat_message");
		mDatabase.execSQL(sqlQuery);
		closeDatabase();
	}

	/**
	 * Reads every group message column of the current row.
	 */
	private GroupChatMessage parseGroupChatMessageFromCursor(Cursor cursor) {
		GroupChatMessage groupChatMessage = new GroupChatMessage();
		groupChatMessage.setMessageId(getIntFromColumn(cursor, "id"));
		groupChatMessage.setType(getIntFromColumn(cursor, "msg_type"));
		groupChatMessage.setSendType(getIntFromColumn(cursor, "send_type"));
		groupChatMessage.setSenderUserId(getIntFromColumn(cursor, "sender_user_id"));
		groupChatMessage.setSenderString(getStringFromColumn(cursor, "sender"));
		groupChatMessage.setRoomId(getIntFromColumn(cursor, "room_id"));
		groupChatMessage.setSendingTime(getStringFromColumn(cursor, "sending_time"));
		groupChatMessage.setText(getStringFromColumn(cursor, "text"));
		groupChatMessage.setFileId(getIntFromColumn(cursor, "file_id"));
		groupChatMessage.setFileName(getStringFromColumn(cursor, "file_name"));
		groupChatMessage.setFileDimension(getStringFromColumn(cursor, "file_dimension"));
		groupChatMessage.setSent(getIntFromColumn(cursor, "sent"));
		groupChatMessage.setRead(getIntFromColumn(cursor, "read"));
		return groupChatMessage;
	}

	/* CHAT ROOMS */

	public synchronized void updateUserChatroom(UserChatroom userChatroom) {
		// A single room is wrapped in a list for the batch method; a null room does nothing.
		if (userChatroom != null) {
			ArrayList<UserChatroom> chatroomArrayList = new ArrayList<UserChatroom>();
			chatroomArrayList.add(userChatroom);
			// Re-enters the monitor, and the batch method opens and closes the database itself.
			updateUserChatrooms(chatroomArrayList);
		}
	}

	/**
	 * Writes chat rooms in one transaction; a null list does nothing.
	 */
	public synchronized void updateUserChatrooms(List<UserChatroom> userChatrooms) {
		if (userChatrooms != null) {
			openDatabase();
			mDatabase.beginTransaction();
			// Nine numbered placeholders; the room id goes into the id column.
			String sqlQuery = String.format(
					"INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s)" + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)",
					"bzShowMuse_user_chatroom", "creation_time", "update_time", "id",
					"dialog_id", "room_jid", "name", "photo",
					"creator_id", "active");

			// Compiled after beginTransaction but outside the try.
			SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
			try {
				for (UserChatroom userChatroom : userChatrooms) {
					statement.bindString(1, userChatroom.getCreationTime());
					statement.bindString(2, userChatroom.getUpdateTime());
					statement.bindLong(3, userChatroom.getRoomId());
					statement.bindString(4, userChatroom.getDialogId());
					statement.bindString(5, userChatroom.getRoomJid());
					statement.bindString(6, userChatroom.getName());
					statement.bindString(7, userChatroom.getPhoto());
					statement.bindLong(8, userChatroom.getCreatorId());
					statement.bindLong(9, userChatroom.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Returns the room with this id, or null.
	 */
	public synchronized UserChatroom getUserChatroomById(int roomId) {
		String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ?", "bzShowMuse_user_chatroom", "id");
		String[] ids = new String[] {String.valueOf(roomId)};
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sqlQuery, ids);
		cursor.moveToFirst();
		UserChatroom userChatroom = null;
		if (!cursor.isAfterLast()) {
			userChatroom = parseUserChatroomFromCursor(cursor);
		}
		cursor.close();
		closeDatabase();
		return userChatroom;
	}

	/**
	 * Reads the room columns; also used on the joined rows of getGroupChatCellData.
	 */
	private UserChatroom parseUserChatroomFromCursor(Cursor cursor) {
		UserChatroom userChatroom = new UserChatroom();
		userChatroom.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		userChatroom.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		userChatroom.setRoomId(getIntFromColumn(cursor, "id") );
		userChatroom.setDialogId(getStringFromColumn(cursor, "dialog_id"));
		userChatroom.setRoomJid(getStringFromColumn(cursor, "room_jid"));
		userChatroom.setName(getStringFromColumn(cursor, "name"));
		userChatroom.setPhoto(getStringFromColumn(cursor, "photo"));
		userChatroom.setCreatorId(getIntFromColumn(cursor, "creator_id"));
		userChatroom.setActive(getIntFromColumn(cursor, "active"));
		return userChatroom;
	}

	/* CHAT ROOM MEMBERS */

	public synchronized void updateUserChatroomMembers(List<UserChatroomMember> userChatroomMembers) {
		// A null list skips the write.
		if (userChatroomMembers != null) {
			// Nine numbered placeholders; the record id goes into id, and qb_chat_id is ?8.
			String sqlQuery = String.format(
					"INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s)" + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)",
					"bzShowMuse_user_chatroom_member", "creation_time", "update_time",
					"id", "room_id", "user_id",
					"is_owner", "status", "qb_chat_id",
					"username");

			openDatabase();
			mDatabase.beginTransaction();
			// Compiled after beginTransaction and outside the try.
			SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
			try {
				for (UserChatroomMember userChatroomMember : userChatroomMembers) {
					statement.bindString(1, userChatroomMember.getCreationTime());
					statement.bindString(2, userChatroomMember.getUpdateTime());
					statement.bindLong(3, userChatroomMember.getRecordId());
					statement.bindLong(4, userChatroomMember.getRoomId());
					statement.bindLong(5, userChatroomMember.getUserId());
					statement.bindLong(6, userChatroomMember.isOwnerIntValue());
					statement.bindLong(7, userChatroomMember.getStatus());
					statement.bindLong(8, userChatroomMember.getQbChatId());
					statement.bindString(9, userChatroomMember.getUsername());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Returns the members of a room sorted by username.
	 */
	public synchronized List<UserChatroomMember> getUserChatroomMembers(int roomId) {
		String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s ASC", "bzShowMuse_user_chatroom_member",
				"room_id", "username");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(roomId));
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sqlQuery, args.toArray(new String[args.size()]));
		cursor.moveToFirst();
		List<UserChatroomMember> userChatroomMembers = new ArrayList<UserChatroomMember>();
		while (!cursor.isAfterLast()) {
			UserChatroomMember member = parseUserChatroomMemberFromCursor(cursor);
			userChatroomMembers.add(member);
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return userChatroomMembers;
	}

	/**
	 * Reads the member columns of the current row.
	 */
	private UserChatroomMember parseUserChatroomMemberFromCursor(Cursor cursor) {
		UserChatroomMember userChatroomMember = new UserChatroomMember();
		userChatroomMember.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		userChatroomMember.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		userChatroomMember.setRecordId(getIntFromColumn(cursor, "id"));
		userChatroomMember.setRoomId(getIntFromColumn(cursor, "room_id"));
		userChatroomMember.setUserId(getIntFromColumn(cursor, "user_id"));
		userChatroomMember.setOwner(getIntFromColumn(cursor, "is_owner"));
		userChatroomMember.setStatus(getIntFromColumn(cursor, "status"));
		userChatroomMember.setQbChatId(getIntFromColumn(cursor, "qb_chat_id"));
		userChatroomMember.setUsername(getStringFromColumn(cursor, "username"));
		return userChatroomMember;
	}

	/* CHAT ROOM REQUESTS */

	public synchronized void updateUserChatroomRequest(UserChatroomRequest userChatroomRequest) {
		// A null request does nothing; otherwise it goes through the batch method.
		if (userChatroomRequest != null) {
			List<UserChatroomRequest> userChatroomRequests = new ArrayList<UserChatroomRequest>();
			userChatroomRequests.add(userChatroomRequest);
			updateUserChatroomRequests(userChatroomRequests);
		}
	}

	/**
	 * Writes room requests, keeping the stored read flag of requests that already exist.
	 */
	public synchronized void updateUserChatroomRequests(List<UserChatroomRequest> userChatroomRequests) {
		if (userChatroomRequests != null) {
			// COALESCE reads the stored read of the row with this id before the replacement and
			// falls back to ?11 for a new id.
			String sqlQuery = String.format(
					"INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s)" + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, COALESCE((SELECT %s FROM %s WHERE %s = ?10), ?11))",
					"bzShowMuse_user_chatroom_request", "creation_time", "update_time",
					"id", "sender_id", "recipient_id",
					"opponent_name", "room_id", "room_name",
					"status",
					// Read status fields: keep the stored read flag if the request already exists.
					"read", "read", "bzShowMuse_user_chatroom_request", "id");

			openDatabase();
			mDatabase.beginTransaction();
			SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
			try {
				for (UserChatroomRequest userChatroomRequest : userChatroomRequests) {
					statement.bindString(1, userChatroomRequest.getCreationTime());
					statement.bindString(2, userChatroomRequest.getUpdateTime());
					statement.bindLong(3, userChatroomRequest.getRequestId());
					statement.bindLong(4, userChatroomRequest.getSenderId());
					statement.bindLong(5, userChatroomRequest.getRecipientId());
					statement.bindString(6, userChatroomRequest.getOpponentName());
					statement.bindLong(7, userChatroomRequest.getRoomId());
					statement.bindString(8, userChatroomRequest.getRoomName());
					statement.bindLong(9, userChatroomRequest.getStatus());

					// ?10 repeats the request id for the read lookup.
					statement.bindLong(10, userChatroomRequest.getRequestId());
					statement.bindLong(11, userChatroomRequest.isReadIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateUserChatroomRequests: " + userChatroomRequests.size());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Returns room requests received by the user with status 1, newest id first.
	 */
	public synchronized List<UserChatroomRequest> getPendingChatroomRequestByUserId(int userId) {
		String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC", "bzShowMuse_user_chatroom_request",
				"recipient_id", "status", "id");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		args.add(String.valueOf(1));
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sqlQuery, args.toArray(new String[args.size()]));
		List<UserChatroomRequest> requests = new ArrayList<UserChatroomRequest>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserChatroomRequest request = parseUserChatroomRequestFromCursor(cursor);
			requests.add(request);
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return requests;
	}

	/**
	 * Pages through the user's room request history, newest update_time first.
	 */
	public synchronized List<UserChatroomRequest> getChatroomRequestHistory(int userId, int firstUserRequestId,
			String firstUserRequestUpdateTime, int lastUserRequestId, String lastUserRequestUpdateTime, int maxUserRequestNumber) {
		// Keeps requests the user sent and received ones whose status is not 1, then drops status
		// 2 through NOT IN.
		String sqlQuery = String.format("SELECT * FROM %s WHERE ((%s = ?) OR (%s = ? AND %s <> ?)) AND %s NOT IN (?)",
				"bzShowMuse_user_chatroom_request", "sender_id", "recipient_id",
				"status", "status");
		// The argument order follows the text: user, user, 1, 2.
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		args.add(String.valueOf(userId));
		args.add(String.valueOf(1));
		args.add(String.valueOf(2));
		// A first id and time select rows at or after that time, other than that row itself.
		if (firstUserRequestId > 0 && !BZUtils.isNullOrEmptyString(firstUserRequestUpdateTime)) {
			sqlQuery = sqlQuery + String.format(" AND (%s >= ? AND %s <> ?)", "update_time", "id");
			args.add(firstUserRequestUpdateTime);
			args.add(String.valueOf(firstUserRequestId));
		}
		if (lastUserRequestId > 0 && !BZUtils.isNullOrEmptyString(lastUserRequestUpdateTime)) {
			sqlQuery = sqlQuery + String.format(" AND (%s <= ? AND %s <> ?)", "update_time", "id");
			args.add(lastUserRequestUpdateTime);
			args.add(String.valueOf(lastUserRequestId));
		}

		// Order and limit.
		sqlQuery = sqlQuery + String.format(" ORDER BY %s DESC", "update_time");
		// A positive maximum is bound as the last argument.
		if (maxUserRequestNumber > 0) {
			sqlQuery = sqlQuery + String.format(" LIMIT ?");
			args.add(String.valueOf(maxUserRequestNumber));
		}

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sqlQuery, args.toArray(new String[args.size()]));
		List<UserChatroomRequest> requests = new ArrayList<UserChatroomRequest>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserChatroomRequest request = parseUserChatroomRequestFromCursor(cursor);
			requests.add(request);
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return requests;
	}

	/**
	 * Sets read to 1 on every room request in the table, for all users, and always returns true.
	 */
	public synchronized boolean setChatroomRequestsAllRead() {
		// There is no WHERE clause, so every row is updated.
		String sqlQuery = String.format("UPDATE %s SET %s = ?1", "bzShowMuse_user_chatroom_request", "read");
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
		statement.bindLong(1, 1);
		statement.execute();
		statement.close();
		closeDatabase();
		return true;
	}

	/**
	 * Counts unread room requests across the whole table, without a user filter.
	 */
	public synchronized int getUnreadChatroomRequestCount() {
		// The aggregate always returns one row, so the count is read directly.
		String sqlQuery = String.format("SELECT COUNT(%s) AS count FROM %s WHERE %s = 0", "read",
				"bzShowMuse_user_chatroom_request", "read");
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sqlQuery, null);
		cursor.moveToFirst();
		int count = getIntFromColumn(cursor, "count");
		cursor.close();
		closeDatabase();
		return count;
	}

	/**
	 * Reads every room request column of the current row, including read.
	 */
	private UserChatroomRequest parseUserChatroomRequestFromCursor(Cursor cursor) {
		UserChatroomRequest request = new UserChatroomRequest();
		request.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		request.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		request.setRequestId(getIntFromColumn(cursor, "id"));
		request.setSenderId(getIntFromColumn(cursor, "sender_id"));
		request.setRecipientId(getIntFromColumn(cursor, "recipient_id"));
		request.setOpponentName(getStringFromColumn(cursor, "opponent_name"));
		request.setRoomId(getIntFromColumn(cursor, "room_id"));
		request.setRoomName(getStringFromColumn(cursor, "room_name"));
		request.setStatus(getIntFromColumn(cursor, "status"));
		request.setRead(getIntFromColumn(cursor, "read"));
		return request;
	}

	/* Advertisement */

	public synchronized void updateAdvertisements(List<Advertisement> advertisements) {
		// Both a null and an empty list skip the work.
		if (advertisements != null && !advertisements.isEmpty()) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				// Ten numbered placeholders; display_sec is bound as a double at ?9.
				String sqlQuery = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
								"bzShowMuse_advertisement", "creation_time", "update_time",
								"id", "start_date", "end_date", "img",
								"type", "parameter", "display_sec",
								"active");
				SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
				for (Advertisement advertisement : advertisements) {
					statement.bindString(1, advertisement.getCreationTime());
					statement.bindString(2, advertisement.getUpdateTime());
					statement.bindLong(3, advertisement.getId());
					statement.bindString(4, advertisement.getStartDate());
					statement.bindString(5, advertisement.getEndDate());
					statement.bindString(6, advertisement.getImg());
					statement.bindLong(7, advertisement.getType());
					statement.bindString(8, advertisement.getParameter());
					statement.bindDouble(9, advertisement.getDisplaySec());
					statement.bindLong(10, advertisement.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Returns the active ads whose start and end dates enclose the current local time.
	 */
	public synchronized List<Advertisement> getAllAvailableAdvertisement() {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		// DATETIME('now','localtime') gives local time as yyyy-MM-dd HH:MM:SS text, and the
		// comparison with the stored dates is textual, so those dates must use the same layout.
		// Both bounds are inclusive.
		String sqlQuery = String.format("SELECT * FROM %s WHERE DATETIME('now', 'localtime') >= %s AND DATETIME('now', 'localtime') <= %s AND %s = 1",
				"bzShowMuse_advertisement", "start_date", "end_date", "active");
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sqlQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Advertisement advertisement = new Advertisement();
			advertisement.setCreationTime(getStringFromColumn(cursor, "creation_time"));
			advertisement.setUpdateTime(getStringFromColumn(cursor, "update_time"));
			advertisement.setId(getIntFromColumn(cursor, "id"));
			advertisement.setStartDate(getStringFromColumn(cursor, "start_date"));
			advertisement.setEndDate(getStringFromColumn(cursor, "end_date"));
			advertisement.setImg(getStringFromColumn(cursor, "img"));
			advertisement.setType(getIntFromColumn(cursor, "type"));
			advertisement.setParameter(getStringFromColumn(cursor, "parameter"));
			advertisement.setDisplaySec(getDoubleFromColumn(cursor, "display_sec"));
			advertisement.setActive(getIntFromColumn(cursor, "active"));
			advertisements.add(advertisement);
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return advertisements;
	}

	/* SNS FEEDS */

	public synchronized void updateFacebookFeeds(List<FacebookFeed> feeds) {}

	public synchronized void updateFacebookFeedWithFeed(FacebookFeed feed) {}

	public synchronized List<FacebookFeed> getFacebookFeeds(String pageId, String since, String until, int limit) {
		return null;
	}

	public synchronized void updateWeiboFeeds(List<WeiboFeed> feeds) {}

	public synchronized void updateWeiboFeedWithFeed(WeiboFeed feed) {}

	public synchronized List<WeiboFeed> getWeiboFeeds(String pageId, String since, String until, int limit) {
		return null;
	}

	/* CURSOR HELPERS */

	private String getStringFromColumn(Cursor cursor, String columnName) {
		// getColumnIndex returns -1 when the cursor has no column with this name.
		String value = cursor.getString(cursor.getColumnIndex(columnName));
		return value;
	}

	/**
	 * Reads the named column as an int from the current row.
	 */
	private int getIntFromColumn(Cursor cursor, String columnName) {
		int value = cursor.getInt(cursor.getColumnIndex(columnName));
		return value;
	}

	/**
	 * Reads the named column as a double from the current row.
	 */
	private double getDoubleFromColumn(Cursor cursor, String columnName) {
		double value = cursor.getDouble(cursor.getColumnIndex(columnName));
		return value;
	}

	/**
	 * Any non-zero integer counts as true, so 1 or 2 gives true and 0 gives false.
	 */
	private boolean getBooleanFromColumn(Cursor cursor, String columnName) {
		return getIntFromColumn(cursor, columnName) != 0;
	}

}
