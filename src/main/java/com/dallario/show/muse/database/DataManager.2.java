package com.dallario.show.muse.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dallario.show.muse.lesson.Course;
import com.dallario.show.muse.lesson.CourseSequence;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonCellData;
import com.dallario.show.muse.lesson.TimeLimitedPrice;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every public method is synchronized and wraps its work in openDatabase and closeDatabase, so
 * calls on one instance never overlap and none runs while another has closed the database.
 */
public class DataManager {

	private SQLiteDatabase mDatabase;

	// A course counts as purchased only when every one of its lessons has a transaction for the user
	public synchronized boolean isCoursePurchased(int courseId, int userId) {
		// The user filter sits in the ON clause, not in WHERE, so lessons without a matching
		// transaction still come back as rows with purchased 0 instead of dropping out.
		String sql = String.format("SELECT a.%s, (CASE WHEN b.%s IS NULL THEN 0 ELSE 1 END) AS %s"
				+ " FROM %s AS a LEFT JOIN %s AS b ON a.%s = b.%s AND b.%s = ?1 WHERE a.%s = ?2",
				"id", "creation_time", "purchased", "bzShowMuse_lesson",
				"bzShowMuse_lesson_transaction", "id", "lesson_id", "user_id", "course_id");
		// Order matters: ?1 is bound to userId and ?2 to courseId.
		String[] selectionArgs = { String.valueOf(userId), String.valueOf(courseId) };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		// Starts true and is only cleared by an unpurchased lesson, so a course with no lesson
		// rows reports true.
		boolean purchased = true;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			boolean lessonPurchased = getBooleanFromColumn(cursor, "purchased");
			purchased &= lessonPurchased;
		}
		cursor.close();
		closeDatabase();
		return purchased;
	}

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
	
	public synchronized void updateCourseSequences(
			List<CourseSequence> courseSeqs) {
		if (courseSeqs == null)
			return;
		openDatabase();
		// All rows go in one transaction. A SQLException is caught before
		// setTransactionSuccessful, so endTransaction rolls back the whole batch and nothing from
		// this list is kept.
		mDatabase.beginTransaction();
		try {
			// A row that collides on a unique key of the table is replaced, not duplicated.
			String sql = "INSERT OR REPLACE INTO "
					+ "bzShowMuse_course_sequence ("
					+ "update_time,"
					+ " course_id,"
					+ " display_order"
					+ ") VALUES (?1, ?2, ?3)";
			// One compiled statement is reused. Each pass rebinds all three parameters, so no
			// value carries over from the previous element.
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

	public synchronized void updateLessons(List<Lesson> lessons) {
		if (lessons == null)
			return;
		openDatabase();
		// All rows go in one transaction. A failed insert rolls back every lesson in the list.
		mDatabase.beginTransaction();
		try {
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
			SQLiteStatement lessonStmt = mDatabase
					.compileStatement(lessonSql);
			// bindString throws IllegalArgumentException on a null value. That is not a
			// SQLException, so it propagates after finally ends the transaction without success,
			// which rolls back the batch.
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
				lessonStmt.bindDouble(11, lesson.getVideoDuration());
				lessonStmt.bindString(12, lesson.getThumbImg());
				lessonStmt.bindString(13, lesson.getTrailerFile());
				lessonStmt.bindLong(14, lesson.getType());
				lessonStmt.bindLong(15, lesson.isActiveIntValue());
                lessonStmt.bindLong(16, lesson.isDownloadableIntValue());
				lessonStmt.bindLong(17, lesson.hasSubRipIntValue());
				lessonStmt.bindDouble(18, lesson.getRate());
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
	 * Returns null when no row has this id. Otherwise it uses the first row.
	 */
	public synchronized Lesson getLessonById(int id) {
		String sql = String.format("SELECT * FROM %s WHERE %s = ?",
				"bzShowMuse_lesson", "id");
		String[] selectionArgs = { String.valueOf(id) };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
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
	 * A limit of zero or less returns every matching lesson.
	 */
	public synchronized List<Lesson> getAvailableLessonsByCelebrityIdAndLimit(
			int celebrityId, int limit) {
		String sql = "SELECT a."
				+ "* FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s=b.%s AND a.%s=c.%s AND c.%s=? AND a.%s=1"
				+ " ORDER BY b.%S ASC";
		sql = String.format(sql, "bzShowMuse_lesson",
				"bzShowMuse_lesson_sequence", "bzShowMuse_course", "id",
				"lesson_id", "course_id",
				"id", "celebrity_id", "active",
				"lesson_id");
		
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(celebrityId));
		if (limit > 0) {
			// Appended after ORDER BY, and its argument goes after celebrityId to match
			// placeholder order.
			sql += " LIMIT ?";
			args.add(Integer.toString(limit));
		}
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
	 * The result is the number of joined rows, so a lesson with several sequence rows is counted
	 * once per row.
	 */
	public synchronized int getAvailableLessonsCountByCourseId(int courseId) {
		String sql = "SELECT a."
				+ "* FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s=b.%s AND a.%s=c.%s AND c.%s=? AND a.%s=1";
		sql = String.format(sql, "bzShowMuse_lesson",
				"bzShowMuse_lesson_sequence", "bzShowMuse_course", "id",
				"lesson_id", "course_id",
				"id", "id", "active");
		
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(courseId));
		String[] selectionArgs = args.toArray(new String[args.size()]);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		int count = cursor.getCount();
		cursor.close();
		closeDatabase();
		return count;
	}

	/**
	 * Reads only lesson table columns, so it works on both bzShowMuse_lesson and
	 * bzShowMuse_lesson_view rows. newVideo is not read here.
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
	 * Removes every row, current or expired, in its own transaction.
	 */
	public synchronized void clearTimeLimitedPrice() {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String lessonpriceSql = "DELETE FROM bzShowMuse_lesson_limited_time_price";
			SQLiteStatement lessonpriceStmt = mDatabase.compileStatement(lessonpriceSql);
			lessonpriceStmt.execute();
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	public synchronized void updateTimeLimitedPrice(List<TimeLimitedPrice> lessons) {
		if (lessons == null)
			return;
		// The delete commits in its own transaction before the inserts start. If an insert then
		// fails, the table is left empty rather than holding the earlier rows.
		clearTimeLimitedPrice();
		openDatabase();
		mDatabase.beginTransaction();
		try {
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
	
	public synchronized List<TimeLimitedPrice> getTimeLimitedPrice() {
		// Times are compared as text. This orders correctly only because "yyyy-MM-dd HH:mm:ss"
		// sorts the same way as time, so stored begin and end values must use this exact format
		// and the same local time zone as Calendar.getInstance. Both bounds are strict, so a price
		// is not active at exactly its begin or end second.
		String sql = String.format("SELECT * FROM %s WHERE %s < ? AND %s > ?",
				"bzShowMuse_lesson_limited_time_price", "begin_time", "end_time");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String datetime = df.format(Calendar.getInstance().getTime());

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
	
	private TimeLimitedPrice parseTimeLimitedPriceFromCursor(Cursor cursor) {
		TimeLimitedPrice lesson = new TimeLimitedPrice();
		lesson.setBeginTime(getStringFromColumn(cursor, "begin_time"));
		lesson.setEndTime(getStringFromColumn(cursor, "end_time"));
		lesson.setLessonId(getIntFromColumn(cursor, "lesson_id"));
		lesson.setPrice(getIntFromColumn(cursor, "price"));
		return lesson;
	}
	

	public synchronized List<LessonCellData> getAllAvailableLessonCellDataForUser(
			int celebrityId, int userId) {
		
		String subquery1 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_lesson_transaction" + 
				" AS b WHERE user_id = ? AND a.id = b.lesson_id)";
		String subquery2 = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		String subquery3 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_user_unlocked_lesson" + 
				" AS d WHERE user_id = ? AND a.id = d.lesson_id)";
		
		// SQLite lets WHERE refer to the result alias "unlocked". Type 1 lessons are always
		// listed, and other types only when the user has an unlocked row.
		String sql = "SELECT a.*, (" + subquery1 + ") AS purchased, (" +
				subquery2 + ") AS progress, (" + subquery3 + ") AS unlocked" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_sequence" + 
				" AS b WHERE a.id = b.lesson_id" + 
				" AND active = 1 AND (type = 1 OR unlocked = 1)";
		// Placeholders are filled by position: the three userId values match subquery1 to
		// subquery3 in order, and celebrityId must come after them.
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		// A celebrityId of zero or less skips the filter and returns lessons for every celebrity.
		if (celebrityId > 0) {
			sql += String.format(" AND a.%s = ?", "celebrity_id");
			args.add(Integer.toString(celebrityId));
		}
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
        
	public synchronized List<LessonCellData> getUserPurchasedLessonCellData(int userId) {
		String subquery = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		// purchased is a constant 1 because the join already requires a transaction row. A lesson
		// with several transactions for the user appears once per transaction.
		String sql = " SELECT a.*, 1 AS purchased, (" + subquery + ") AS progress" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_transaction" + 
				" AS b WHERE a.id = b.lesson_id AND b.user_id = ?";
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
        
        
	public synchronized List<LessonCellData> getPackageLessonCellData(com.dallario.show.muse.lesson.Package pack, int userId) {
		
		String subquery1 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_lesson_transaction" + 
				" AS b WHERE user_id = ? AND a.id = b.lesson_id)";
		String subquery2 = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		String subquery3 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_user_unlocked_lesson" + 
				" AS d WHERE user_id = ? AND a.id = d.lesson_id)";
		
		// Builds "(a.id = x OR a.id = y ...)" from the package's lesson ids
		String strLessons = "(";
		for(int i = 0; i < pack.getLessons().size(); i++) {
			strLessons += "a.id = " + String.valueOf(pack.getLessons().get(i));
			if (i == (pack.getLessons().size() - 1)) {
				strLessons += ")";
				break;
			}
			strLessons += " OR ";
		}
				
		String sql = "SELECT a.*, (" + subquery1 + ") AS purchased, (" +
				subquery2 + ") AS progress, (" + subquery3 + ") AS unlocked" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_sequence" + 
				" AS b WHERE " + strLessons + " AND a.id = b.lesson_id" + 
				" AND active = 1 AND (type = 1 OR unlocked = 1)";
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
        
	
	public synchronized List<LessonCellData> getNormalLessonCellData(int userId) {
		
		String subquery1 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_lesson_transaction" + 
				" AS b WHERE user_id = ? AND a.id = b.lesson_id)";
		String subquery2 = "SELECT progress FROM bzShowMuse_lesson_progress" + 
				" AS c WHERE user_id = ? AND a.id = c.lesson_id";
		String subquery3 = "SELECT EXISTS (SELECT 1 FROM bzShowMuse_user_unlocked_lesson" + 
				" AS d WHERE user_id = ? AND a.id = d.lesson_id)";
		
		String sql = "SELECT a.*, (" + subquery1 + ") AS purchased, (" +
				subquery2 + ") AS progress, (" + subquery3 + ") AS unlocked" + 
				" FROM bzShowMuse_lesson_view AS a, bzShowMuse_lesson_sequence" + 
				" AS b WHERE a.id = b.lesson_id" + 
				" AND active = 1 AND (type = 1 OR unlocked = 1)"+
                " AND a.category_id = 9";
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		args.add(Integer.toString(userId));
		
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
		// Arguments go in this order: userId for subquery1, userId for subquery2, then lessonId.
		// Returns null when no lesson has that id. There is no unlocked column here.
		String sql = "SELECT *, (" + subquery1 + ") AS " + 
				"purchased, (" + subquery2 + ") AS " + 
				"progress" + 
				" FROM bzShowMuse_lesson_view AS a WHERE " +
				"id = ?";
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
	 * Needs a cursor from one of the lesson_view queries, which carry category_id, celebrity_name,
	 * purchased, progress and newVideo on top of the lesson columns.
	 */
	private LessonCellData parseLessonCellDataFromCursor(Cursor cursor) {
		LessonCellData data = new LessonCellData();
		Lesson lesson = parseLessonFromCursor(cursor);
		data.setLesson(lesson);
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

}
