package com.dallario.show.muse.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.shop.CoinProduct;
import com.dallario.show.muse.shop.CoinTransaction;
import com.dallario.show.muse.shop.IapTransaction;
import com.dallario.show.muse.shop.StickerProduct;
import com.dallario.show.muse.shop.StickerTransaction;
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.user.UserFriendRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * DataManager contains methods to interact with the SQLite 
 * database.
 */
public class DataManager {
    
    /**
     * Every public method wraps its work in openDatabase and closeDatabase. Because the methods
     * are synchronized, only one such bracket runs at a time on this instance, so one call cannot
     * close the database while another is still using it.
     */
    private SQLiteDatabase mDatabase;
    
    public synchronized void updatePriceAndLocalizedPriceForCoinProduct(float price, String localizedPrice, String productKey) {
        String query = "UPDATE bzShowMuse_coin_product SET"
                + " price = ?,"
                + " localized_price = ?"
                + " WHERE product_key = ?";
        
        openDatabase();
        
        SQLiteStatement statement = mDatabase.compileStatement(query);
        // The float is widened to double for binding, and getAllAvailableCoinProducts narrows it
        // back to float on read.
        statement.bindDouble(1, price);
        statement.bindString(2, localizedPrice);
        statement.bindString(3, productKey);
        
        // More or fewer than one updated row is only logged. For example, an unknown productKey
        // gives 0, and the call still returns normally.
        int result = statement.executeUpdateDelete();
        if (result != 1) {
            Log.e("DataManager", "### updatePriceAndLocalizedPriceForCoinProduct: result = " + result);
        }
        
        statement.close();
        
        closeDatabase();
    }
    
    public synchronized List<CoinProduct> getAllAvailableCoinProducts() {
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
    
    public synchronized void updateIapTransaction(IapTransaction t) {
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
        // The state is stored as its enum ordinal, so reordering the enum constants changes what
        // already stored rows mean.
        statement.bindLong(5, t.getState().ordinal());
        statement.bindString(6, t.getCompletionTime());
        statement.bindString(7, t.getReceipt());
        
        // executeInsert returns the new row id, or -1 when nothing was inserted. Anything at or
        // below 0 is logged, not thrown.
        long result = statement.executeInsert();
        if (result <= 0) {
            Log.e("DataManager", "### updateIapTransaction: result = " + result);
        }
        
        statement.close();
        
        closeDatabase();
    }
    
    public synchronized void updateCoinTransactions(List<CoinTransaction> coinTransactions) {
        
        // A null list returns before the database is opened, so no open/close pair is left
        // unbalanced.
        if (coinTransactions == null)
            return;
        
        openDatabase();
        
        // All rows are written in one transaction. If any bind or execute throws,
        // setTransactionSuccessful is skipped, so endTransaction rolls back every row of the
        // batch. The exception is only printed, so the caller is not told.
        mDatabase.beginTransaction();
        try {
            String query = "INSERT OR REPLACE INTO bzShowMuse_coin_transaction ("
                    + "creation_time, "
                    + "id, "
                    + "user_id, "
                    + "action, "
                    + "delta) VALUES (?1, ?2, ?3, ?4, ?5)";
            
            SQLiteStatement statement = mDatabase.compileStatement(query);
            
            // One compiled statement is reused. Every row rebinds all five parameters, which
            // overwrites the previous row's values.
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
        String query = "SELECT * FROM bzShowMuse_coin_transaction"
                + " WHERE user_id = ?";
        List<String> argList = new ArrayList<String>();
        argList.add(Integer.toString(userId));
        
        // Both bounds are exclusive and each applies only when above 0. The limit is an int, so it
        // is appended as text. For example, firstTranId = 0, lastTranId = 50 and limit = 20 return
        // the 20 highest ids below 50, newest first.
        if (firstTranId > 0) {
            query += " AND id > ?";
            argList.add(Integer.toString(firstTranId));
        }
        
        if (lastTranId > 0) {
            query += " AND id < ?";
            argList.add(Integer.toString(lastTranId));
        }
        
        query += " ORDER BY id DESC";
        
        if (limit > 0) {
            query += " LIMIT " + limit;
        }
        
        // The argument array is built after all optional clauses so its length matches the
        // placeholders actually present.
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
    
    public synchronized void updateStickerProducts(List<StickerProduct> stickerProducts) {
        if (stickerProducts == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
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
    
    public synchronized List<StickerProduct> getAllAvailableStickerProducts() {
        String query = "SELECT * FROM bzShowMuse_sticker_product"
                + " WHERE available = 1"
                + " ORDER BY id DESC";
        
        openDatabase();
        
        // Rows come highest id first. Only products with available = 1 are included.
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
    
    public synchronized List<StickerProduct> getStickerProductsBySetIds(List<String> idList) {
        // one placeholder per id, the ids are bound as arguments
        String[] placeholders = new String[idList.size()];
        for (int i = 0; i < placeholders.length; i++) {
            placeholders[i] = "?";
        }
        String ids = TextUtils.join(", ", placeholders);
        
        String query = "SELECT * FROM bzShowMuse_sticker_product"
                + " WHERE id IN (" + ids + ")";
        
        openDatabase();
        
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
     * This expects the cursor to be positioned on a row. Columns are looked up by name, so the
     * column order of SELECT * does not matter.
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
    
    public synchronized void updateStickerTransactions(List<StickerTransaction> stickerTransactions) {
        if (stickerTransactions == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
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
        
        // Only the first matching row is read. null is returned when the user has no transaction
        // for that set.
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
    
    public synchronized void updateUserFriends(List<UserFriend> friends) {
        if (friends == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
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
    
    public synchronized List<UserFriend> getFriends(int userId, List<Integer> excludedIds) {
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", 
                "bzShowMuse_user_friend",
                "user_id",
                "black_list"
                );

        // The second argument selects only rows with black_list = 0, so blacklisted friends are
        // never returned.
        String args[] = new String[] {
                Integer.toString(userId),
                Integer.toString(0)
                };
        
        // The excluded ids are joined into the SQL text instead of being bound. This is workable
        // only because they come from Integer values. For example, [3, 8] gives "friend_id NOT IN
        // (3, 8)". A null or empty list adds no clause.
        if (excludedIds != null && excludedIds.size() > 0) {
            String ids = "";
            
            for (int i = 0; i < excludedIds.size(); i++) {
                ids += String.valueOf(excludedIds.get(i));
                
                if (i < excludedIds.size() - 1) {
                    ids += ", ";
                }
            }
            
            query += String.format(" AND %s NOT IN (%s)", 
                    "friend_id",
                    ids);
        }
        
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
    
    public synchronized void updateUserFriendRequests(List<UserFriendRequest> requests) {
        if (requests == null)
            return;
        
        openDatabase();
        
        mDatabase.beginTransaction();
        try {
            // INSERT OR REPLACE deletes the old row and writes a new one, so every column not
            // listed would be lost. The read column is looked up from the row already stored under
            // the same id (?9), and the incoming value (?10) is only used when no such row exists
            // or its read is NULL. For example, if request 7 is stored with read = 1 and arrives
            // again with isReadIntValue() = 0, it keeps read = 1.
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
                // The request id is bound a second time because ?9 is the key of the read lookup,
                // not the id column. Both must carry the same value or the read flag comes from
                // another row.
                statement.bindLong(9, r.getRequestId());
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
    
    public synchronized List<UserFriendRequest> getPendingFriendRequests(int userId) {
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC", 
                "bzShowMuse_user_friend_request",
                "recipient_id",
                "status",
                "id"
                );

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
    
    public synchronized List<UserFriendRequest> getHistoryFriendRequests(int userId,
            int firstId, String firstUpdateTime, int lastId, String lastUpdateTime, int limit) {
        // A row matches if the user sent it (any status), or received it with a status other than
        // 1, which is the status getPendingFriendRequests selects. The NOT IN (?) clause then
        // drops status 2 from both branches. Arguments are appended in placeholder order, so any
        // new clause must add its values at the matching position.
        String query = String.format("SELECT * FROM %s WHERE ((%s = ?) OR (%s = ? AND %s <> ?)) AND %s NOT IN (?)", 
                "bzShowMuse_user_friend_request",
                "sender_id",
                "recipient_id",
                "status",
                "status"
                );

        List<String> argList = new ArrayList<String>();
        argList.add(String.valueOf(userId));
        argList.add(String.valueOf(userId));
        argList.add(String.valueOf(1));
        argList.add(String.valueOf(2));
        
        // update_time is compared as text, so paging only follows time order while every stored
        // time string has the same fixed-width format. Using >= together with id <> skips the
        // boundary row itself but keeps other rows that share its timestamp.
        if (firstId > 0 && !BZUtils.isNullOrEmptyString(firstUpdateTime)) {
            query += String.format(" AND (%s >= ? AND %s <> ?)",
                    "update_time",
                    "id"
                    );
            
            argList.add(firstUpdateTime);
            argList.add(String.valueOf(firstId));
        }
        
        // This is the older bound, the counterpart of the clause above. For example,
        // lastUpdateTime = T and lastId = 40 returns rows at or before T except row 40.
        if (lastId > 0 && !BZUtils.isNullOrEmptyString(lastUpdateTime)) {
            query += String.format(" AND (%s <= ? AND %s <> ?)",
                    "update_time",
                    "id"
                    );
            
            argList.add(lastUpdateTime);
            argList.add(String.valueOf(lastId));
        }
        
        // Rows come newest update_time first, which is the order that the first/last paging bounds
        // assume.
        query += String.format(" ORDER BY %s DESC", 
                "update_time"
                );
        
        if (limit > 0) {
            // LIMIT is bound as the last argument, so it has to be appended after every WHERE
            // argument.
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
    
    public synchronized boolean setFriendRequestsAllread(int userId) {
        String query = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
                "bzShowMuse_user_friend_request",
                "read",
                "recipient_id"
                );
        
        openDatabase();
        
        // Every request received by the user is set to read = 1, whatever its current value.
        // Requests the user sent are untouched.
        SQLiteStatement statement = mDatabase.compileStatement(query);
        statement.bindLong(1, 1L);
        statement.bindLong(2, userId);
        
        statement.execute();
        
        closeDatabase();
        
        // true is returned whenever execute does not throw.
        return true;
    }
    
    public synchronized int getUnreadFriendRequestCount(int userId) {
        // COUNT(read) skips NULLs, but the read = 0 filter already excludes them, so this equals a
        // row count.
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
        // COUNT always yields exactly one row, so moveToFirst always lands on a row. The result is
        // 0 when nothing is unread.
        c.moveToFirst();
        int count = getIntFromColumn(c, "count");
        c.close();
        
        closeDatabase();
        
        return count;
    }
}
