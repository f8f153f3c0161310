/*
 * Holds only string constants: a few short payload key names and a long list of message
 * identifiers grouped by feature area, with no methods and no state. Each field is a public static
 * final String set from a literal, so it is a compile-time constant that Java copies into every
 * class that reads it. Changing a value therefore means recompiling every class that uses it, or
 * old and new code will hold different strings. Code that sends a message and code that waits for
 * it only agree when both use the same field, because what they compare is the string value, not
 * the field name.
 */
package com.dallario.show.muse.main;

/**
 * Declared final so it cannot be subclassed; every member is static, so callers read the fields
 * through the class name and never need an instance.
 */
public final class BroadcastMessage {

    // ---------------------------------------------------------------------------------------------
    // Common Keys Section
    // ---------------------------------------------------------------------------------------------
    public static final String KEY_SUCCESS = "success";
    /**
     * KEY_SUCCESS and KEY_ERROR are bare words with no package prefix, unlike the identifiers
     * below, so any other code that uses the same plain word in the same key space would read or
     * overwrite the same entry.
     */
    public static final String KEY_ERROR = "error";

    /**
     * The numbered keys give up to five separate slots, from dataObject through dataObjectFifth,
     * and their values all differ, so a reader must fetch each slot by its own key rather than by
     * position; for example, the third value is found only under KEY_THIRD_DATA_OBJECT.
     */
    public static final String KEY_DATA_OBJECT = "dataObject";
    public static final String KEY_SECOND_DATA_OBJECT = "dataObjectSecond";
    public static final String KEY_THIRD_DATA_OBJECT = "dataObjectThird";
    public static final String KEY_FORTH_DATA_OBJECT = "dataObjectForth";
    public static final String KEY_FIFTH_DATA_OBJECT = "dataObjectFifth";

    // ---------------------------------------------------------------------------------------------
    // Broadcast Message Section
    // ---------------------------------------------------------------------------------------------
    // =============================================================================================
    // App related
    public static final String ACTION_LOCK_SIDE_MENU        = "com.dallario.show.muse.BROADCAST_MSG_ACTION_LOCK_SIDE_MENU";
    /**
     * Lock and unlock are two separate identifiers rather than one identifier with a flag, so a
     * state set by the first is only undone when the second is also sent.
     */
    public static final String ACTION_UNLOCK_SIDE_MENU      = "com.dallario.show.muse.BROADCAST_MSG_ACTION_UNLOCK_SIDE_MENU";
    public static final String ACTION_STOP_APP              = "com.dallario.show.muse.BROADCAST_MSG_ACTION_STOP_APP";
    /**
     * APP_WILL_GET_UPDATE is worded in the future tense while the two that follow are in the past
     * tense, so the names separate a notice sent before an update from reports sent after it.
     */
    public static final String APP_WILL_GET_UPDATE          = "com.dallario.show.muse.BROADCAST_MSG_APP_WILL_GET_UPDATE";
    public static final String APP_UPDATED                  = "com.dallario.show.muse.BROADCAST_MSG_APP_UPDATED";
    public static final String APP_FILE_DID_DOWNLOAD        = "com.dallario.show.muse.BROADCAST_MSG_APP_FILE_DID_DOWNLOAD";
    public static final String NEED_RELOGIN                 = "com.dallario.show.muse.BROADCAST_MSG_NEED_RELOGIN";
    public static final String LOCATION_IP_UPDATED          = "com.dallario.show.muse.BROADCAST_MSG_LOCATION_IP_UPDATED";
    /**
     * SERVER_IP holds a prefixed identifier string like its neighbours, not an address, so code
     * that needs the address itself cannot read it from this field.
     */
    public static final String SERVER_IP                    = "com.dallario.show.muse.BROADCAST_MSG_SERVER_IP";

    // Common Broadcast Actions
    public static final String HIDE_FOOTER                  = "com.dallario.show.muse.BROADCAST_MSG_HIDE_FOOTER";
    /**
     * HIDE_FOOTER and SHOW_FOOTER form a pair, so a view hidden by the first stays hidden until
     * the second arrives.
     */
    public static final String SHOW_FOOTER                  = "com.dallario.show.muse.BROADCAST_MSG_SHOW_FOOTER";

    // WeChat login Broadcast Actions
    public static final String WECHAT_LOGIN_SUMBITTED       = "com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_SUMBITTED";
    /**
     * The login block has one identifier for a submitted attempt and one for a failed attempt; no
     * success identifier sits beside them in this block.
     */
    public static final String WECHAT_LOGIN_FAILED          = "com.dallario.show.muse.BROADCAST_MSG_WECHAT_LOGIN_FAILED";


    // ---------------------------------------------------------------------------------------------
    // Profile Section
    // =============================================================================================
    public static final String CUR_USER_SAVED               = "com.dallario.show.muse.BROADCAST_MSG_USER_CUR_USER_SAVED";
    /**
     * The field above, CUR_USER_SAVED, has a value ending in USER_CUR_USER_SAVED, so its string
     * does not match its field name; always refer to the field instead of rebuilding the text from
     * the name.
     */
    public static final String REQUEST_USER_LOGIN           = "com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN";
    public static final String USER_DID_REGISTER            = "com.dallario.show.muse.BROADCAST_MSG_USER_DID_REGISTER";
    /**
     * USER_DID_LOGIN pairs with USER_DID_LOGOUT at the end of this block, and USER_DID_REGISTER is
     * a separate identifier, so a listener for logins does not also get registrations.
     */
    public static final String USER_DID_LOGIN               = "com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN";
    public static final String USER_DATA_DID_SYNC           = "com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC";
    public static final String USER_CHAT_DATA_DID_SYNC      = "com.dallario.show.muse.BROADCAST_MSG_USER_CHAT_DATA_DID_SYNC";
    public static final String USER_FRIEND_DATA_DID_SYNC    = "com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_DATA_DID_SYNC";
    public static final String USER_INFO_DID_FETCH          = "com.dallario.show.muse.BROADCAST_MSG_USER_INFO_DID_FETCH";
    public static final String USER_DETAILS_DID_UPDATE      = "com.dallario.show.muse.BROADCAST_MSG_USER_DETAILS_DID_UPDATE";
    public static final String USER_DID_FORGET_PASSWORD     = "com.dallario.show.muse.BROADCAST_MSG_USER_DID_FORGET_PASSWORD";
    public static final String PROFILE_MESSAGES_RECEIVED    = "com.dallario.show.muse.BROADCAST_MSG_PROFILE_MESSAGES_RECEIVED";
    public static final String USER_DATA_DID_UPDATE         = "com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_UPDATE";
    public static final String DATA_CACHE_DID_CLEAR         = "com.dallario.show.muse.BROADCAST_MSG_DATA_CACHE_DID_CLEAR";
    public static final String USER_RATE_DID_FETCH          = "com.dallario.show.muse.BROADCAST_MSG_USER_RATE_DID_FETCH";
    public static final String WECHAT_ACCESS_TOKEN_RECEIVED = "com.dallario.show.muse.BROADCAST_MSG_WECHAT_ACCESS_TOKEN_RECEIVED";
    public static final String USER_PROFILE_COVER_DID_UPDATE= "com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE";
    public static final String USER_PROFILE_IMG_DID_UPDATE  = "com.dallario.show.muse.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE";
    public static final String USER_DID_LOGOUT              ="com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGOUT";

    // ---------------------------------------------------------------------------------------------
    // Chat Section
    // =============================================================================================
    public static final String PACKAGE_DATA_RECEIVED        = "com.dallario.show.muse.BROADCAST_MSG_PACKAGE_DATA_RECEIVED";
    public static final String CHAT_MESSAGE_DID_RECEIVE     = "com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE";
    public static final String LESSON_CHAT_MESSAGE_DID_RECEIVE = "com.dallario.show.muse.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE";
    /**
     * IMAGE_MESSAGE_HAS_SENT and IMAGE_MESSAGE_UPLOAD_PROGRESS leave out the BROADCAST_MSG_
     * segment that most values here carry, so any check on that segment would not match them;
     * LESSON_RATE_DID_COMPLETE and SHOP_COIN_TRANSACTION_DID_READY are the same.
     */
    public static final String IMAGE_MESSAGE_HAS_SENT       = "com.dallario.show.muse.IMAGE_MESSAGE_HAS_SENT";
    public static final String IMAGE_MESSAGE_UPLOAD_PROGRESS= "com.dallario.show.muse.IMAGE_MESSAGE_UPLOAD_PROGRESS";
    /**
     * Direct, group and lesson chats each get their own update identifier, so a listener has to
     * use all three to follow every kind of chat.
     */
    public static final String CHAT_MSG_DID_UPDATE          = "com.dallario.show.muse.BROADCAST_MSG_CHAT_MSG_DID_UPDATE";
    public static final String GROUPCHAT_MSG_DID_UPDATE     = "com.dallario.show.muse.BROADCAST_MSG_GROUPCHAT_MSG_DID_UPDATE";
    public static final String LESSONCHAT_MSG_DID_UPDATE    = "com.dallario.show.muse.BROADCAST_MSG_LESSONCHAT_MSG_DID_UPDATE";
    public static final String LESSON_HISTORY_DID_RECEIVE   = "com.dallario.show.muse.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE";
    public static final String LESSON_STUDENT_DID_FETCH     = "com.dallario.show.muse.BROADCAST_MSG_LESSON_STUDENT_DID_FETCH";
    public static final String LESSON_RATE_DID_COMPLETE     = "com.dallario.show.muse.LESSON_RATE_DID_COMPLETE";
    /**
     * Lesson video downloads have a progress identifier and a separate completion identifier,
     * LESSON_VIDEO_DID_DOWNLOAD below, so progress reports and the final result arrive under
     * different strings.
     */
    public static final String LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE";
    public static final String LESSON_VIDEO_DID_DOWNLOAD    = "com.dallario.show.muse.BROADCAST_MSG_LESSON_VIDEO_DID_DOWNLOAD";
    /**
     * The value's segment is spelled QUESTTION, so a string typed out from the field name QUESTION
     * would not equal it; use the field.
     */
    public static final String LESSON_QUESTION_DID_DOWNLOAD = "com.dallario.show.muse.BROADCAST_MSG_LESSON_QUESTTION_DID_DOWNLOAD";
    public static final String LESSON_SUBRIP_DID_DOWNLOAD   = "com.dallario.show.muse.BROADCAST_MSG_LESSON_SUBRIP_DID_DOWNLOAD";
    public static final String GROUP_CHAT_MESSAGE_DID_RECEIVE = "com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE";
    public static final String LESSON_FRAGMENT_DID_STOP     = "com.dallario.show.muse.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP";
    public static final String ASSIGNMENT_FILE_DID_DOWNLOAD = "com.dallario.show.muse.BROADCAST_MSG_ASSIGNMENT_FILE_DID_DOWNLOAD";
    /**
     * Assignment files follow the same split as lesson videos: ASSIGNMENT_FILE_DID_DOWNLOAD above
     * reports completion and this identifier reports progress.
     */
    public static final String ASSIGNMENT_FILE_DOWNLOAD_PROGRESS_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_ASSIGNMENT_FILE_DOWNLOAD_PROGRESS_DID_UPDATE";
    public static final String LESSON_PROGRESS_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE";
    public static final String LESSON_SUGGEST_DID_FETCH     = "com.dallario.show.muse.BROADCAST_MSG_LESSON_SUGGEST_DID_FETCH";
    public static final String LESSON_CHATROOM_INFO_DID_RECEIVE = "com.dallario.show.muse.BROADCAST_MSG_LESSON_CHATROOM_INFO_DID_RECEIVE";
    public static final String CHATROOM_DID_CREATE          = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_CREATE";
    public static final String CHATROOM_DID_UPDATE          = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_UPDATE";
    public static final String CHATROOM_DID_ENTER           = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_ENTER";
    public static final String CHATROOM_DID_LEAVE           = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_LEAVE";
    /**
     * The chatroom request identifiers cover marking all as read, receiving a request, changing
     * one, and changing only its status; each is a separate string.
     */
    public static final String CHATROOM_REQUEST_ALL_READ    = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ";
    public static final String CHATROOM_REQUEST_DID_RECEIVE = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_RECEIVE";
    public static final String CHATROOM_REQUEST_DID_UPDATE  = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE";
    public static final String CHATROOM_REQUEST_STATUS_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE";
    /**
     * Friend requests use their own set of received, sent, updated and status identifiers in
     * parallel with the chatroom request set above, so the two kinds never share an identifier.
     */
    public static final String USER_FRIEND_REQUEST_DID_RECEIVE = "com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_RECEIVE";
    public static final String USER_FRIEND_REQUEST_DID_SEND = "com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_SEND";
    public static final String USER_FRIEND_REQUEST_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE";
    public static final String USER_FRIEND_REQUEST_STATUS_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE";
    public static final String USER_FRIEND_DID_REMOVE       = "com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_DID_REMOVE";
    public static final String CHATROOM_INVITE_DID_COMPLETE = "com.dallario.show.muse.BROADCAST_MSG_CHATROOM_INVITE_DID_COMPLETE";

    /**
     * This group after the blank line covers chat login, dialog create, leave, join and update,
     * and image upload; its values keep the same prefix as the rest of the section.
     */
    public static final String CHAT_USER_DID_LOGIN          = "com.dallario.show.muse.BROADCAST_MSG_CHAT_USER_DID_LOGIN";
    public static final String QB_CHAT_DIALOG_DID_CREATE    = "com.dallario.show.muse.BROADCAST_MSG_QB_CHAT_DIALOG_DID_CREATE";
    public static final String QB_CHAT_DIALOG_DID_LEAVE     = "com.dallario.show.muse.BROADCAST_MSG_QB_CHAT_DIALOG_DID_LEAVE";
    public static final String QB_CHAT_DIALOG_DID_JOIN      = "com.dallario.show.muse.BROADCAST_MSG_QB_CHAT_DIALOG_DID_JOIN";
    public static final String QB_CHAT_DIALOG_DID_UPDATE    = "com.dallario.show.muse.BROADCAST_MSG_QB_CHAT_DIALOG_DID_UPDATE";
    public static final String IMAGECHAT_MSG_DID_UPLOAD_TO_SERVER = "com.dallario.show.muse.BROADCAST_MSG_IMAGECHAT_MSG_DID_UPLOAD_TO_SERVER";

    // ---------------------------------------------------------------------------------------------
    // Coin / Coupon Section
    // =============================================================================================
    public static final String PROMOTION_PROCESS_COMPLETE   = "com.dallario.show.muse.BROADCAST_MSG_PROMOTION_PROCESS_COMPLETE";
    public static final String BONUS_AMOUNT_DID_FETCH       = "com.dallario.show.muse.BROADCAST_MSG_BONUS_AMOUNT_DID_FETCH";

    // ---------------------------------------------------------------------------------------------
    // FaceBook Section
    // =============================================================================================
    public static final String FACEBOOK_FEED_DID_UPDATE     = "com.dallario.show.muse.BROADCAST_MSG_FACEBOOK_FEED_DID_UPDATE";
    /**
     * The value uses an SNS_COMMENT segment rather than the wording of the field name, so its text
     * cannot be rebuilt from the name.
     */
    public static final String FACEBOOK_COMMENT_DID_UPDATE  = "com.dallario.show.muse.BROADCAST_MSG_SNS_COMMENT_DID_UPDATE";

    public static final String WEIBO_FEED_DID_UPDATE    = "com.dallario.show.muse.BROADCAST_MSG_WEIBO_FEED_DID_UPDATE";
    /**
     * The second feed and comment pair keeps values that match its field names, unlike the comment
     * identifier two lines above.
     */
    public static final String WEIBO_COMMENT_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_WEIBO_COMMENT_DID_UPDATE";

    // ---------------------------------------------------------------------------------------------
    // Lesson Section
    // =============================================================================================
    public static final String LESSON_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE";

    /**
     * EFFECTIVE_VIEW_DID_FETCH and ASSIGNMENT_SUBMIT_DID_COMPLETE sit under the lesson heading but
     * are separate from LESSON_DID_UPDATE, so a lesson update listener does not receive them.
     */
    public static final String EFFECTIVE_VIEW_DID_FETCH = "com.dallario.show.muse.BROADCAST_MSG_EFFECTIVE_VIEW_DID_FETCH";

    public static final String ASSIGNMENT_SUBMIT_DID_COMPLETE = "com.dallario.show.muse.BROADCAST_MSG_ASSIGNMENT_SUBMIT_DID_COMPLETE";

    // ---------------------------------------------------------------------------------------------
    // Celebrity Section
    // =============================================================================================
    public static final String CELEBRITY_DID_UPDATE         = "com.dallario.show.muse.BROADCAST_MSG_CELEBRITY_DID_UPDATE";

    public static final String FRIEND_REQUEST_ALL_READ      = "com.dallario.show.muse.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ";

    /**
     * ESHOP_LINK_IS_CREATED and ADVERTISEMENT_DID_UPDATE sit under the celebrity heading only by
     * placement; their values carry no celebrity segment.
     */
    public static final String ESHOP_LINK_IS_CREATED        = "com.dallario.show.muse.BROADCAST_MSG_ESHOP_LINK_IS_CREATED";
    public static final String ADVERTISEMENT_DID_UPDATE     = "com.dallario.show.muse.BROADCAST_MSG_ADVERTISEMENT_DID_UPDATE";

    // ---------------------------------------------------------------------------------------------
    // Shop Section
    // =============================================================================================
    public static final String SHOP_STICKER_PRODUCT_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_PRODUCT_DID_UPDATE";
    public static final String SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE";
    /**
     * Sticker handling has separate identifiers for product update, download progress, download
     * done, unzip done (SHOP_STICKER_DID_UNZIP) and purchase done, so each step can be signalled
     * on its own.
     */
    public static final String SHOP_STICKER_DID_DOWNLOAD    = "com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_DOWNLOAD";
    public static final String SHOP_COIN_PRODUCT_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_PRODUCT_DID_UPDATE";
    public static final String SHOP_VERIFYING_TRANSACTION   = "com.dallario.show.muse.BROADCAST_MSG_SHOP_VERIFYING_TRANSACTION";
    public static final String SHOP_COIN_TRANSACTION_DID_COMPLETE = "com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE";
    /**
     * SHOP_COIN_TRANSACTION_DID_COMPLETE_MSG differs from the identifier above only by the _MSG
     * suffix; they are distinct strings, so a listener for one does not receive the other.
     */
    public static final String SHOP_COIN_TRANSACTION_DID_COMPLETE_MSG = "com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE_MSG";
    public static final String SHOP_STICKER_DID_UNZIP      = "com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP";
    public static final String SHOP_STICKER_TRANSACTION_DID_COMPLETE = "com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_TRANSACTION_DID_COMPLETE";

    /**
     * Purchase completion is split by item kind into lesson, package and course, so a listener for
     * one kind misses the other two.
     */
    public static final String PURCHASE_LESSON_DID_COMPLETE = "com.dallario.show.muse.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE";
    public static final String PURCHASE_PACKAGE_DID_COMPLETE= "com.dallario.show.muse.BROADCAST_MSG_PURCHASE_PACKAGE_DID_COMPLETE";
    public static final String PURCHASE_COURSE_DID_COMPLETE = "com.dallario.show.muse.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE";

    public static final String SHOP_COIN_TRAN_RECORD_DID_FETCH = "com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRAN_RECORD_DID_FETCH";
    /**
     * SHOP_COIN_TRANSACTION_DID_READY has no BROADCAST_MSG_ segment, while
     * SHOP_COIN_TRAN_RECORD_DID_FETCH above does, even though both belong to coin transactions.
     */
    public static final String SHOP_COIN_TRANSACTION_DID_READY = "com.dallario.show.muse.SHOP_COIN_TRANSACTION_DID_READY";

    // ---------------------------------------------------------------------------------------------
    // Badge Section
    // =============================================================================================
    public static final String BADGE_DID_AWARD = "com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_AWARD";
    /**
     * Badge identifiers cover award, update and click as three distinct strings.
     */
    public static final String BADGE_DID_UPDATE = "com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_UPDATE";
    public static final String BADGE_DID_CLICK = "com.dallario.show.muse.BROADCAST_MSG_BADGE_DID_CLICK";
}
