package com.dallario.show.muse.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.advertisement.Advertisement;
import com.dallario.show.muse.chat.GroupChatMessage;
import com.dallario.show.muse.chat.UserChatroom;
import com.dallario.show.muse.chat.UserChatroomMember;
import com.dallario.show.muse.chat.UserChatroomRequest;
import com.dallario.show.muse.sns.FacebookFeed;
import com.dallario.show.muse.sns.WeiboFeed;
import java.util.ArrayList;
import java.util.List;

public class DataManager {
	private SQLiteDatabase mDatabase;

	/**
	 * Touches only rows still unread (read = 0) in the given room and sets them to 1.
	 */
	public synchronized void updateGroupChatMessageReadForRoomId(int roomId) {
		String sqlQuery = String.format("UPDATE %s SET %s = ?1 WHERE %s = ?2 AND %s = ?3", "bzShowMuse_group_chat_message",
				"read", "room_id", "read");
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
		statement.bindLong(1, 1);
		statement.bindLong(2, roomId);
		statement.bindLong(3, 0);
		statement.execute();
		statement.close();
		closeDatabase();
	}

	public void clearAllGroupChatHistories() {
		openDatabase();
		String sqlQuery = String.format("DELETE FROM %s", "bzShowMuse_group_chat_message");
		mDatabase.execSQL(sqlQuery);
		// Removing the table's sqlite_sequence entry resets its AUTOINCREMENT counter, so new
		// message ids start from 1 again. This only has an effect if the table was declared
		// AUTOINCREMENT.
		sqlQuery = String.format("DELETE FROM sqlite_sequence WHERE name = '%s'", "bzShowMuse_group_chat_message");
		mDatabase.execSQL(sqlQuery);
		closeDatabase();
	}

	/**
	 * Reads the cursor's current row only and does not move the cursor.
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
		// A null chatroom is ignored; otherwise it goes through the batch path as a one-item list.
		if (userChatroom != null) {
			ArrayList<UserChatroom> chatroomArrayList = new ArrayList<UserChatroom>();
			chatroomArrayList.add(userChatroom);
			updateUserChatrooms(chatroomArrayList);
		}
	}

	/**
	 * All rows go in one transaction and the compiled statement is rebound per item. An
	 * SQLException on any row skips setTransactionSuccessful, so none of the batch is kept. A null
	 * list is ignored; an empty list opens and commits an empty transaction.
	 */
	public synchronized void updateUserChatrooms(List<UserChatroom> userChatrooms) {
		if (userChatrooms != null) {
			openDatabase();
			mDatabase.beginTransaction();
			String sqlQuery = String.format(
					"INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s)" + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)",
					"bzShowMuse_user_chatroom", "creation_time", "update_time", "id",
					"dialog_id", "room_jid", "name", "photo",
					"creator_id", "active");

			SQLiteStatement statement = mDatabase.compileStatement(sqlQuery);
			try {
				// Columns not rebound keep their previous values, so every placeholder must be
				// bound on each pass.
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
	 * Returns null when no chatroom has this id.
	 */
	public synchronized UserChatroom getUserChatroomById(int roomId) {
		String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ?", "bzShowMuse_user_chatroom", "id");
		String[] ids = new String[] {String.valueOf(roomId)};
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sqlQuery, ids);
		cursor.moveToFirst();
		UserChatroom userChatroom = null;
		// moveToFirst on an empty result leaves the cursor after the last row, so this check means
		// no match.
		if (!cursor.isAfterLast()) {
			userChatroom = parseUserChatroomFromCursor(cursor);
		}
		cursor.close();
		closeDatabase();
		return userChatroom;
	}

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
		if (userChatroomMembers != null) {
			String sqlQuery = String.format(
					"INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s)" + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)",
					"bzShowMuse_user_chatroom_member", "creation_time", "update_time",
					"id", "room_id", "user_id",
					"is_owner", "status", "qb_chat_id",
					"username");

			openDatabase();
			mDatabase.beginTransaction();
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
	 * Members of one room, sorted by username ascending.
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
		if (userChatroomRequest != null) {
			List<UserChatroomRequest> userChatroomRequests = new ArrayList<UserChatroomRequest>();
			userChatroomRequests.add(userChatroomRequest);
			updateUserChatroomRequests(userChatroomRequests);
		}
	}

	public synchronized void updateUserChatroomRequests(List<UserChatroomRequest> userChatroomRequests) {
		if (userChatroomRequests != null) {
			// INSERT OR REPLACE deletes the old row and inserts a new one, so every column not
			// bound here would be lost. The COALESCE subquery runs before the replace and copies
			// the stored read flag; ?11 is used only when no row with that id exists yet.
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

					// Binds the same id as ?3 so the subquery finds the row that is about to be
					// replaced.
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
	 * Only requests received by this user with status 1, newest id first.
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

	public synchronized List<UserChatroomRequest> getChatroomRequestHistory(int userId, int firstUserRequestId,
			String firstUserRequestUpdateTime, int lastUserRequestId, String lastUserRequestUpdateTime, int maxUserRequestNumber) {
		// Matches requests the user sent, or received with a status other than 1 (the status that
		// getPendingChatroomRequestByUserId treats as pending). Status 2 is then excluded in both
		// cases.
		String sqlQuery = String.format("SELECT * FROM %s WHERE ((%s = ?) OR (%s = ? AND %s <> ?)) AND %s NOT IN (?)",
				"bzShowMuse_user_chatroom_request", "sender_id", "recipient_id",
				"status", "status");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		args.add(String.valueOf(userId));
		args.add(String.valueOf(1));
		args.add(String.valueOf(2));
		// Both bounds are strict about the anchor row but inclusive on time. With first id 5 and
		// time T, rows at or after T are kept except id 5 itself, so other rows sharing time T
		// still come back.
		if (firstUserRequestId > 0 && !BZUtils.isNullOrEmptyString(firstUserRequestUpdateTime)) {
			sqlQuery = sqlQuery + String.format(" AND (%s >= ? AND %s <> ?)", "update_time", "id");
			args.add(firstUserRequestUpdateTime);
			args.add(String.valueOf(firstUserRequestId));
		}
		// Applies only when both an id > 0 and a non-empty time are given. Together with the first
		// bound, this selects a window between the two anchors.
		if (lastUserRequestId > 0 && !BZUtils.isNullOrEmptyString(lastUserRequestUpdateTime)) {
			sqlQuery = sqlQuery + String.format(" AND (%s <= ? AND %s <> ?)", "update_time", "id");
			args.add(lastUserRequestUpdateTime);
			args.add(String.valueOf(lastUserRequestId));
		}

		// Order and limit.
		sqlQuery = sqlQuery + String.format(" ORDER BY %s DESC", "update_time");
		// A limit of 0 or less returns every matching row.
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
	 * Marks every stored request as read, whatever its recipient, and always returns true.
	 */
	public synchronized boolean setChatroomRequestsAllRead() {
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
	 * COUNT always yields exactly one row, so moveToFirst succeeds on an empty table and the
	 * result is 0.
	 */
	public synchronized int getUnreadChatroomRequestCount() {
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
		// Unlike the chat writers, an empty list returns before the database is opened.
		if (advertisements != null && !advertisements.isEmpty()) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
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

	public synchronized List<Advertisement> getAllAvailableAdvertisement() {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		// DATETIME('now', 'localtime') yields local-time text, which is compared as text against
		// start_date and end_date. Those columns must therefore be stored in the same sortable
		// format. Both ends are inclusive.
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

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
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
		String value = cursor.getString(cursor.getColumnIndex(columnName));
		return value;
	}

	/**
	 * getColumnIndex returns -1 for a column not in the result, and reading index -1 fails. Every
	 * column name must therefore match the selected columns.
	 */
	private int getIntFromColumn(Cursor cursor, String columnName) {
		int value = cursor.getInt(cursor.getColumnIndex(columnName));
		return value;
	}

	private double getDoubleFromColumn(Cursor cursor, String columnName) {
		double value = cursor.getDouble(cursor.getColumnIndex(columnName));
		return value;
	}

	/**
	 * Any non-zero value counts as true, so 2 also gives true.
	 */
	private boolean getBooleanFromColumn(Cursor cursor, String columnName) {
		return getIntFromColumn(cursor, columnName) != 0;
	}

}
