package com.dallario.show.muse.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.dallario.show.muse.chat.ChatCellData;
import com.dallario.show.muse.chat.ChatMessage;
import com.dallario.show.muse.chat.GroupChatMessage;
import com.dallario.show.muse.chat.UserChatroom;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserFriendRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * Every public method opens the database and closes it before returning. synchronized serializes
 * calls on one instance.
 */
public class DataManager {
	
	private SQLiteDatabase mDatabase;
	
	/**
	 * Reads the current cursor row. Each named column must be present in the query's result.
	 */
	private UserFriendRequest parseUserFriendRequestFromCursor(Cursor cursor) {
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
	
	public synchronized void updateChatMessages(List<ChatMessage> messageArray) {
		
		if (messageArray == null) {
			return;
		}
		
		// INSERT OR REPLACE keyed on id overwrites a stored message with the same id instead of
		// failing, so the same batch can be written again safely.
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
		
		// A single compiled statement is reused for every row. Each pass rebinds all 13 slots and
		// then executes.
		openDatabase();
		
		mDatabase.beginTransaction();
		
		try {
			SQLiteStatement statement = mDatabase.compileStatement(updateSQL);
			
			for (ChatMessage message : messageArray) {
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
			
			// The transaction is marked successful only after every row has run. An SQLException
			// skips this line, and endTransaction then rolls the whole batch back.
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// endTransaction has to run before closeDatabase, because the transaction belongs to
			// the open connection.
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Returns the new row id, or 0 for a null message.
	 */
	public synchronized int insertChatMessage(ChatMessage message) {
		
		int messageId = 0;
		
		// A null message returns 0 without touching the database.
		if (message == null) {
			return messageId;
		}
		
		// id is left out so SQLite assigns it. executeInsert returns the new row id, or -1 when
		// the insert fails.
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
		// bindString does not accept null, so a missing sender is stored as an empty string.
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
		
		messageId = (int)statement.executeInsert();
		
		if (0 == messageId) {
			Log.e("DataManager", "### insertChatMessage insertId = 0");
		}
		
		statement.close();

		closeDatabase();
		
		return messageId;
	}
	
	public synchronized int getChatMessageCount(int senderUserId, int recipientUserId) {
		
		String query = String.format("SELECT COUNT(*) AS count FROM %s " +
				"WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?))",
				"bzShowMuse_chat_message",
				"sender_user_id", "recipient_user_id",
				"sender_user_id", "recipient_user_id"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		// Arguments follow the order of the ? placeholders: sender, recipient, recipient, sender.
		selectArgs.add(String.valueOf(senderUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		// The pair is bound twice in swapped order so messages in both directions of the
		// conversation match.
		selectArgs.add(String.valueOf(senderUserId));
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		// A COUNT query always returns one row. The isAfterLast check keeps count at 0 if the
		// cursor is empty.
		cursor.moveToFirst();
		
		int count = 0;
		
		if (!cursor.isAfterLast()) {
			count = getIntFromColumn(cursor, "count");
		}
		
		cursor.close();
		
		closeDatabase();
		
		return count;
	}
	
	public synchronized List<ChatMessage> getChatMessages(int senderUserId, int recipientUserId, int firstMessageId, int messageCount) {
		
		String subQuery = String.format("SELECT * FROM %s " +
				"WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?))",
				"bzShowMuse_chat_message",
				"sender_user_id", "recipient_user_id",
				"sender_user_id", "recipient_user_id"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(senderUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(recipientUserId));
		selectArgs.add(String.valueOf(senderUserId));
		
		// firstMessageId of 0 or less means no upper bound, so paging starts from the newest
		// message.
		if (firstMessageId > 0) {
			subQuery += String.format(" AND %s < ?", "id");
			selectArgs.add(String.valueOf(firstMessageId));
		}
		
		subQuery += String.format(" ORDER BY %s DESC", "id");
		
		// messageCount of 0 or less leaves out LIMIT and returns every matching message.
		if (messageCount > 0) {
			subQuery += String.format(" LIMIT %s", messageCount);
		}
		
		// The inner query takes the newest messageCount rows older than firstMessageId and this
		// outer query flips them to ascending, so a page comes back oldest first. With ids 1 to
		// 10, firstMessageId 8 and messageCount 3, the inner query picks 7, 6, 5 and the result is
		// 5, 6, 7.
		String query = String.format("SELECT * FROM (%s) AS a ORDER BY %s ASC", subQuery, "id");
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		
		// moveToFirst on an empty result leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		while (!cursor.isAfterLast()) {
			
			ChatMessage message = parseChatMessageFromCursor(cursor);
			messages.add(message);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		closeDatabase();
		
		return messages;
	}
	
	public synchronized boolean hasMoreChatMessage(int senderUserId, int recipientUserId, int firstMessageId) {
		
		// Counts messages in either direction with an id below firstMessageId. A result above zero
		// means an older page exists.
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
		
		return (count > 0);
	}

	public synchronized int getUnreadMessageCount(int recipientUserId) {
		
		// The join on the friend table counts only senders who are friends of recipientUserId with
		// black_list = 0. recipientUserId is an int, so formatting it straight into the SQL can
		// only insert digits.
		String query = String.format("SELECT COUNT(a.%s) AS %s FROM %s AS a, %s AS b " +
				"WHERE a.%s = b.%s AND a.%s = %d AND a.%s = %d AND b.%s = 0 AND b.%s = ?",
				"id", "count", "bzShowMuse_chat_message", "bzShowMuse_user_friend",
				"sender_user_id", "friend_id",
				"recipient_user_id", recipientUserId, "read", 0,
				"black_list", "user_id"
				);
		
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
	 * Marks every unread message from senderUserId as read by setting read from 0 to 1. Rows
	 * already read are not touched.
	 */
	public synchronized void updateChatMessageRead(int senderUserId) {
        String query = String.format("UPDATE %s SET %s = ?1 WHERE %s = ?2 AND %s = ?3",
                "bzShowMuse_chat_message",
                "read",
                "sender_user_id",
                "read");

        openDatabase();
        
        SQLiteStatement statement = mDatabase.compileStatement(query);
        statement.bindLong(1, 1);
        statement.bindLong(2, senderUserId);
        statement.bindLong(3, 0);
        
        statement.execute();
        statement.close();

        closeDatabase();
	}
	
	public synchronized List<Integer> getAllRelatedQuickbloxUserIds() {
		List<Integer> qbUserIds = new ArrayList<Integer>();
		
		// UNION merges the ids from both tables and removes duplicates, so each id appears once.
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
			Integer qbId = getIntFromColumn(cursor, "qb_chat_id");
			qbUserIds.add(qbId);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		closeDatabase();
		
		return qbUserIds;		
	}
	
	public synchronized List<ChatCellData> getFriendChatCellData(int userId) {
		List<ChatCellData> cellDataArray = new ArrayList<ChatCellData>();
		
		// The LEFT JOIN keeps friends who have no messages yet, with null message columns. GROUP
		// BY gives one row per friend, and ORDER BY sending_time DESC puts those null rows last.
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
		
		// Three values are bound: the two user columns in the join condition, then a.user_id in
		// WHERE.
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(userId));
		selectArgs.add(String.valueOf(userId));
		selectArgs.add(String.valueOf(userId));
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			ChatCellData cellData = new ChatCellData();
			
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
	
	public synchronized List<ChatCellData> getGroupChatCellData(int userId) {
		
		List<ChatCellData> cellDataArray = new ArrayList<ChatCellData>();
		
		// Only rooms where userId has a membership row with status 2 are listed.
		String subQuery = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
				"room_id",
				"bzShowMuse_user_chatroom_member",
				"user_id",
				"status"
				);
		List<String> subSelectArgs = new ArrayList<String>();
		subSelectArgs.add(String.valueOf(userId));
		subSelectArgs.add(String.valueOf(2));
		
		// The only placeholders are the two inside the subquery, so the subquery's arguments make
		// up the full argument list.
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
		
		// Ordering by b.sending_time DESC puts rooms that have no last message at the end of the
		// list.
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.addAll(subSelectArgs);
		
		openDatabase();
		
		Cursor cursor = mDatabase.rawQuery(query, selectArgs.toArray(new String[selectArgs.size()]));
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			ChatCellData cellData = new ChatCellData();
			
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
	
	public void clearAllChatHistories() {
		
		openDatabase();
		
		String query = String.format("DELETE FROM %s", "bzShowMuse_chat_message");
		mDatabase.execSQL(query);
		
		// Removing this table's sqlite_sequence row resets its AUTOINCREMENT counter, so ids
		// restart from 1 after the table is emptied.
		query = String.format("DELETE FROM sqlite_sequence WHERE name = '%s'", "bzShowMuse_chat_message");
		mDatabase.execSQL(query);
		
		closeDatabase();
	}
	
	/**
	 * Maps one row of bzShowMuse_chat_message back to a ChatMessage using the same column names
	 * the writers use.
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
	
	public synchronized void updateGroupChatMessages(List<GroupChatMessage> messageArray) {
		
		if (messageArray == null) {
			return;
		}
		
		openDatabase();
		
		mDatabase.beginTransaction();
		
		try {
		
			// Uses plain positional placeholders, so the bind indexes must stay in the column
			// order listed.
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
			
			openDatabase();
	
			SQLiteStatement statement = mDatabase.compileStatement(insertSQL);
			
			for (GroupChatMessage message : messageArray) {	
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

	public synchronized int insertGroupChatMessage(GroupChatMessage message) {
		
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
		statement.bindString(4, message.getSenderString());
		statement.bindLong(5, message.getRoomId());
		statement.bindString(6, message.getSendingTime());
		statement.bindString(7, message.getText());
		statement.bindLong(8, message.getFileId());
		statement.bindString(9, message.getFileName());
		statement.bindString(10, message.getFileDimensionStringValue());
		statement.bindLong(11, message.isSentIntValue());
		statement.bindLong(12, message.isReadIntValue());
		
		int messageId = (int)statement.executeInsert();
		
		if (0 == messageId) {
			Log.e("DataManager", "### insertChatMessage insertId = 0");
		}
		
		statement.close();

		closeDatabase();
		
		return messageId;
	}
	
	public synchronized int getGroupChatMessageCount(int userId, int roomId) {
		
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
	
	public synchronized List<GroupChatMessage> getGroupChatMessagesByRoomId(int roomId, int firstMessageId, int messageCount) {
		
		String subQuery = String.format("SELECT * FROM %s WHERE %s = ?",
				"bzShowMuse_group_chat_message",
				"room_id"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(roomId));
		
		if (firstMessageId > 0) {
			subQuery += String.format(" AND %s < ?", "id");
			selectArgs.add(String.valueOf(firstMessageId));
		}
		
		// As in getChatMessages, the inner query takes the newest rows and the outer query returns
		// them oldest first.
		subQuery += String.format(" ORDER BY %s DESC", "id");
		
		if (messageCount > 0) {
			// LIMIT is bound as the last parameter, so it is added after firstMessageId to keep
			// the arguments in placeholder order.
			subQuery += String.format(" LIMIT ?");
			selectArgs.add(String.valueOf(messageCount));
		}
		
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
	
	public synchronized boolean hasMoreGroupChatMessageByRoomId(int roomId, int firstMessageId) {

		// True when the room has a message with an id below firstMessageId.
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

	public synchronized int getUnreadGroupMessageCountByUserId(int userId) {
		
		String subQuery = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
				"room_id",
				"bzShowMuse_user_chatroom_member",
				"user_id",
				"status"
				);
		
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(String.valueOf(userId));
		selectArgs.add(String.valueOf(2));

		// Counts unread messages in the user's status-2 rooms, leaving out messages the user sent.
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
		
		// userId is appended last because its placeholder comes after the subquery's two.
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
}
