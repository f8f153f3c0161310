package com.dallario.show.muse.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.badge.UserBadge;
import com.dallario.show.muse.category.CourseCategory;
import com.dallario.show.muse.lesson.CategorySummary;
import com.dallario.show.muse.lesson.Course;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton data access over one SQLite file. Each public method opens the database, does its work
 * and closes it again. The methods are synchronized, so calls on this instance never overlap.
 */
public class DataManager {
	private static final String DEBUG_TAG = "DataManager";
	private static final String DATABASE_NAME = "bzShowMuse.db";
	private static final String COMMON_COL_COUNT = "count";
	private Context mContext;
	private SQLiteDatabase mDatabase;
	private DatabaseOpenHelper mDatabaseOpenHelper;

	private static DataManager sDataManager;

	/**
	 * Only the context from the first call is kept. Contexts passed on later calls are ignored.
	 */
	public static DataManager getInstance(Context context) {
		if (sDataManager == null) {
			sDataManager = new DataManager(context);
		}
		return sDataManager;
	}

	public static void deleteDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	private DataManager(Context context) {
		Log.d(DEBUG_TAG, "Init: " + context);
		mContext = context;
	}

	/**
	 * Opens only when helper and database are both null, so a second call while open does nothing.
	 * A failure is only printed, and mDatabase can then stay null.
	 */
	public synchronized void openDatabase() throws SQLException {
		if (mContext != null && mDatabaseOpenHelper == null && mDatabase == null) {
			try {
				mDatabaseOpenHelper = new DatabaseOpenHelper(mContext);
				mDatabase = mDatabaseOpenHelper.getWritableDatabase();
				mDatabase.getVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both fields are set back to null so the next openDatabase builds a fresh helper and
	 * connection.
	 */
	public synchronized void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		if (mDatabaseOpenHelper != null) {
			mDatabaseOpenHelper.close();
			mDatabaseOpenHelper = null;
		}
	}

	public synchronized void updateBadges(List<Badge> badges) {
		if (badges == null) {
			return;
		}
		openDatabase();
		// All rows commit together. If any row throws, setTransactionSuccessful is skipped and
		// endTransaction rolls back the whole batch. The exception is printed, not rethrown.
		mDatabase.beginTransaction();
		try {
			// INSERT OR REPLACE overwrites a row whose key already exists. The numbered parameters
			// ?1 to ?12 must line up with the bind indexes below.
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)",
					"bzShowMuse_badge", "creation_time", "update_time", "id", "course_id",
					"name", "description", "point", "hidden",
					"badge_img", "type", "active", "display_order");
			SQLiteStatement stmt = mDatabase.compileStatement(sql);
			// One compiled statement is reused for every badge. All twelve values are rebound each
			// pass, so nothing carries over from the previous row.
			for (Badge badge : badges) {
				// Android's bindString throws on a null value, which aborts and rolls back the
				// batch.
				stmt.bindString(1, badge.getCreationTime());
				stmt.bindString(2, badge.getUpdateTime());
				stmt.bindLong(3, badge.getBadgeId());
				stmt.bindLong(4, badge.getCourseId());
				stmt.bindString(5, badge.getName());
				stmt.bindString(6, badge.getDescription());
				stmt.bindLong(7, badge.getPoint());
				stmt.bindLong(8, badge.isHiddenIntValue());
				stmt.bindString(9, badge.getBadgeImg());
				stmt.bindLong(10, badge.getType());
				stmt.bindLong(11, badge.isActiveIntValue());
				stmt.bindLong(12, badge.getDisplayOrder());

				stmt.execute();
			}

			mDatabase.setTransactionSuccessful();
			Log.d(DEBUG_TAG, "updateBadges: " + badges.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 获取course包含的徽章及用户进度
	 */
	public synchronized List<BadgeProgress> getBadgeWithUserProgress(int userId,
			int courseId) {
		String alias = "progress";
		// The LEFT JOIN keeps badges the user has no row for, and IFNULL turns their missing
		// progress into 0. The user id must be the first argument because its ? comes first in the
		// text.
		String sql = String.format(
				"SELECT b.*, IFNULL(ub.%s, 0) AS %s FROM %s AS b "
						+ "LEFT JOIN (SELECT %s, %s FROM %s WHERE %s=?) AS ub "
						+ "ON ub.%s = b.%s WHERE b.%s = 1", alias, alias,
				"bzShowMuse_badge", "badge_id",
				alias, "bzShowMuse_user_badge",
				"user_id",
				"badge_id", "id",
				"active");
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));

		// 获取视频徽章
		if (courseId > 0) {
			sql += String.format(" AND b.%s = ?", "course_id");
			argList.add(String.valueOf(courseId));
		}

		// 按照展示顺序排序
		sql += String.format(" ORDER BY %s DESC",
				"display_order");
		String[] args = argList.toArray(new String[argList.size()]);

		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		List<BadgeProgress> result = new ArrayList<BadgeProgress>();
		// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BadgeProgress item = new BadgeProgress();
			Badge badge = parseBadgeFromCursor(cursor);
			item.setBadge(badge);
			// 用户徽章进度
			item.setProgress(getIntFromColumn(cursor, alias));
			result.add(item);
			// 游标移向下一个位置
			cursor.moveToNext();
		}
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
	    // Ids are passed as strings, one per placeholder. An empty list yields "IN ()", which
	    // SQLite treats as never matching, so every badge gets completed 0.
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
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		List<BadgeProgress> result = new ArrayList<BadgeProgress>();
		// The query sorts by display_order ascending but is read from the last row back. The list
		// therefore ends up in descending display_order, like getBadgeWithUserProgress. An empty
		// cursor counts as before-first, so the loop is skipped.
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			BadgeProgress item = new BadgeProgress();
			Badge badge = parseBadgeFromCursor(cursor);
			item.setBadge(badge);
			// 用户是否获得徽章
			item.setCompleted(getIntFromColumn(cursor, alias));
			result.add(item);
			// 游标移向上一个位置
			cursor.moveToPrevious();
		}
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
        // If a badge id appears twice, the later progress wins.
        for (BadgeProgress bp : userBadgeProgresses) {
            int badgeId = bp.getBadge().getBadgeId();
            int progress = bp.getProgress();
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
        Cursor cursor = mDatabase.rawQuery(sql, null);
        // 遍历Cursor获取结果
        List<BadgeProgress> result = new ArrayList<BadgeProgress>();
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            BadgeProgress item = new BadgeProgress();
            Badge badge = parseBadgeFromCursor(cursor);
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

	public synchronized List<Badge> getBadgeByBadgeIds(List<String> badgeIdList) {
		// 基于动态的WHERE IN生成IN的条件
		String whereInSql = makePlaceholders(badgeIdList.size());
		// An empty id list matches nothing and returns an empty list.
		String[] args = badgeIdList.toArray(new String[badgeIdList.size()]);
		String sql = "SELECT * FROM " + "bzShowMuse_badge" +
				" WHERE " + "id" +
				" IN (" + whereInSql + ")";
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		List<Badge> result = new ArrayList<Badge>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Badge badge = parseBadgeFromCursor(cursor);
			result.add(badge);
			// 游标移向下一个位置
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return result;
	}

	/**
	 * For example, 3 gives "?, ?, ?" and 0 gives "".
	 */
	private static String makePlaceholders(int count) {
		List<String> marks = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			marks.add("?");
		}
		return TextUtils.join(", ", marks);
	}

	/**
	 * Columns are read by name, so this works for SELECT * as well as b.* with extra alias
	 * columns. The current row must carry all twelve badge columns.
	 */
	private Badge parseBadgeFromCursor(Cursor cursor) {
		Badge badge = new Badge();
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

	public synchronized void updateUserBadges(List<UserBadge> userBadges) {
		if (userBadges == null) {
			return;
		}
		
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// Same batch rules as updateBadges: one transaction, REPLACE on an existing key, and a
			// rollback if any row fails.
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
					"bzShowMuse_user_badge",
					"creation_time",
					"update_time",
					"id",
					"user_id",
					"badge_id",
					"progress"
				);
			SQLiteStatement stmt = mDatabase.compileStatement(sql);
			for (UserBadge userBadge : userBadges) {
				stmt.bindString(1, userBadge.getCreationTime());
				stmt.bindString(2, userBadge.getUpdateTime());
				stmt.bindLong(3, userBadge.getRecordId());
				stmt.bindLong(4, userBadge.getUserId());
				stmt.bindLong(5, userBadge.getBadgeId());
				stmt.bindLong(6, userBadge.getProgress());
				
				stmt.execute();
			}
			
			mDatabase.setTransactionSuccessful();
			Log.d(DEBUG_TAG, "updateUserBadges: " + userBadges.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	public synchronized List<Badge> getUserBadges(int userId) {
		// Comma join of badges and the user's badge rows. Newest earned first, ordered by the
		// user-badge creation_time. Only id, name and description are filled on the returned
		// badges.
		String sql = String.format("SELECT a.%s, a.%s, a.%s FROM %s AS a, %s AS b "
				+ "WHERE a.%s = b.%s AND b.%s = ?1 "
				+ "ORDER BY b.%s DESC",
				"id", "name", "description",
				"bzShowMuse_badge", "bzShowMuse_user_badge",
				"id", "badge_id",
				"user_id", "creation_time");
		String[] args = {Integer.toString(userId)};
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<Badge> list = new ArrayList<Badge>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Badge item = new Badge();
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

	public synchronized void updateCategories(List<CourseCategory> listCategory) {
		if (listCategory == null) {
			return;
		}
		
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// Nine columns, bound by index ?1 to ?9 below.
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
				statement.bindLong(9, category.hasNewVideoIntValue());
				statement.execute();
			}
			
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Categories that are active and have a display_order other than 0, in display_order order.
	 * The LEFT JOIN keeps a category with no view rows. Its single joined row has NULL columns, so
	 * both CASE sums give 0.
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
		List<CategorySummary> listCategorySummary = new ArrayList<CategorySummary>();
		
		Log.i(DEBUG_TAG, sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);		
		// 遍历Cursor获取结果
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CategorySummary item = parseCategorySummaryFromCursor(cursor);
			listCategorySummary.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		
		// Correlated subquery that names the outer alias a, so it only runs when embedded in sql3.
		// It gives the latest update_time of the same category.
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

		
		Log.i(DEBUG_TAG, sql3);
        // Still using the connection opened for the first query; it closes only after this cursor.
        cursor = mDatabase.rawQuery(sql3, null);
        
        cursor.moveToFirst();                
        while (!cursor.isAfterLast()) {
        	int id = getIntFromColumn(cursor, "category_id");
        	int lessonId = getIntFromColumn(cursor, "lesson_id");
        	String timeString = getStringFromColumn(cursor, "update_time");
        	// Linear match on category id. Rows for categories missing from the first list are
        	// dropped. Categories with no row here keep no last update time or lesson id.
        	for (CategorySummary cs : listCategorySummary) {
        		if (id == cs.getId()) {
        			cs.setLastUpdateTime(timeString);
        			cs.setLatestLessonId(lessonId);
        			break;
        		}
        	}
        	cursor.moveToNext();
        }
        cursor.close();
		closeDatabase();
	
		return listCategorySummary;
	}
	
	public synchronized int getCategoryIdByName(String categoryName) {
		String sql = String.format("SELECT %s FROM %s " +
				"WHERE %s LIKE ?",
				"category_id", "bzShowMuse_category_summary_view",
				"category_name"
				);
		// Substring match: "art" also matches "Smart". A % or _ inside categoryName acts as a
		// wildcard. Only the first row is used, and 0 means no match.
		String[] args = {"%" + categoryName + "%"};
		
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 取第一条结果
		int id = 0;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			id = getIntFromColumn(cursor, "category_id");
		}
		cursor.close();
		closeDatabase();

		return id;
	}
	
	/**
	 * Returns null when no category has this id. Only six fields are filled.
	 */
	public synchronized CourseCategory getCategoryById(int categoryId) {
		String sql = String.format("SELECT * FROM %s WHERE %s = ?", "bzShowMuse_category", "id");
		String[] args = {String.valueOf(categoryId)};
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
	
	public synchronized CourseCategory getCategoryByLessonId(int lessonId) {
		// Follows lesson to course to category. Null when any link in the chain is missing.
		String sql = String.format(
				"SELECT category.* FROM %s AS category "
				+ "INNER JOIN %s AS course ON course.%s = category.%s "
				+ "INNER JOIN %s AS lesson ON lesson.%s = course.%s "
				+ "WHERE lesson.%s = ?",
				"bzShowMuse_category", "bzShowMuse_course",
				"category_id", "id",
				"bzShowMuse_lesson", "course_id",
				"id", "id");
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


	public synchronized Map<Integer, String> getLessonCategoryMap() {
		// LEFT JOINs keep lessons with no course or category, whose name column is then NULL. A
		// lesson id that appears twice keeps the later name.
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
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Integer lessonId = getIntFromColumn(cursor, "id");
			String categoryName = getStringFromColumn(cursor, "name");
			map.put(lessonId, categoryName);
			// 游标移向下一个位置
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		
		return map;
	}

	private CategorySummary parseCategorySummaryFromCursor(Cursor cursor) {
		CategorySummary result = new CategorySummary();
		result.setId(getIntFromColumn(cursor, "category_id"));
		result.setName(getStringFromColumn(cursor, "name"));
		result.setVideoCount(getIntFromColumn(cursor, COMMON_COL_COUNT));
		result.setmComingSoon(getIntFromColumn(cursor, "coming_soon"));
		result.setmComingSoonTxt(getStringFromColumn(cursor, "coming_soon_words"));
		result.setNewVideoCount(getIntFromColumn(cursor, "new_video_count"));
		return result;
		
	}


	/**
	 * Only SQLException is caught here. Any other exception still rolls back and closes in
	 * finally, then propagates to the caller.
	 */
	public synchronized void updateCourses(List<Course> listCourse) {
		if (listCourse == null) {
			return;
		}
		
		openDatabase();
		mDatabase.beginTransaction();
		try {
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
	 * Returns null when no course has this id.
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
		if (!cursor.isAfterLast()) {
			item = parseCourseFromCursor(cursor);
		}
		cursor.close();
		closeDatabase();
		return item;
	}

	public synchronized int getCourseIdByTitle(String courseTitle) {
		// Exact title match. Returns 0 when none is found, and the first row if several courses
		// share the title.
		String sql = String.format("SELECT %s FROM %s WHERE %s=?",
				"id", "bzShowMuse_course",
				"title");
		String[] args = {courseTitle};
		
		// 开启数据库，获取数据库Cursor
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// 遍历Cursor获取结果
		int courseId = 0;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			courseId = getIntFromColumn(cursor, "id");
		}
		cursor.close();
		closeDatabase();
		return courseId;
	}

}
