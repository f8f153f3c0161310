/*
 * Wraps the QuickBlox chat SDK for the app. It configures the framework, creates a REST session,
 * signs the user up or in, and logs into the XMPP chat service, then sends and receives private,
 * user-room and lesson-room messages. Outgoing private and user-room messages are written to the
 * local DataManager database after each send attempt, while lesson-room messages are kept only on
 * the server and passed to the UI in broadcasts. Incoming messages enter through processMessage,
 * are sorted by the chat_type and chat_request properties that the prepare helpers write, and are
 * announced through LocalBroadcastManager intents carrying a success flag and a dataObject extra.
 * One shared instance holds the session, the signed-in QBUser, the chat service and the joined
 * lesson room, so the setup calls must run in order before any send. It also shrinks images from a
 * URI or a bitmap into a JPEG cache.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.beyondz.android.library.BZFile;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.database.DataManager;
import com.dallario.show.muse.lesson.LessonChatroom;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.AppSetting;
import com.dallario.show.muse.main.PreferenceUtils;
import com.dallario.show.muse.shop.Sticker;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserFriend;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

/**
 * Acts both as the connection listener, so that XMPP authentication leads to onChatLoggedIn, and
 * as the message listener attached to each private chat it creates and to the joined lesson room.
 */
public class ChatManager implements ConnectionListener, QBMessageListener<QBChat> {
    public static final String DEBUG_TAG = ChatManager.class.getSimpleName();

    /**
     * Preference keys whose stored values name the image and video folders; getImageFilePath and
     * getVideoFilePath read them to build file paths.
     */
    public static final String IMAGE_FILE_DATA_ROOT = "CHAT_IMAGE_FILE_DATA_ROOT";
    public static final String VIDEO_FILE_DATA_ROOT = "CHAT_VIDEO_FILE_DATA_ROOT";

    /**
     * Written as the chat_type property of outgoing messages by the three prepare helpers and
     * parsed back in processMessageFromQbPrivateChat, which handles only the private and user-room
     * values.
     */
    public static final int CHAT_TYPE_PRIVATE = 0;
    public static final int CHAT_TYPE_USER_ROOM = 1;
    public static final int CHAT_TYPE_LESSON_ROOM = 2;

    /**
     * Value of the chat_request property: a private message carrying "1" is treated as a friend or
     * chatroom request instead of a stored chat message.
     */
    public static final String CHAT_REQUEST_YES = "1";
    public static final String CHAT_REQUEST_NO = "2";

    /**
     * Carried in request_type on request messages. Incoming handling reacts only to the add-friend
     * and chatroom-invite values; any other value passes the switch without effect.
     */
    public static final int REQUEST_TYPE_UNDEFINED = 0;
    public static final int REQUEST_TYPE_ADD_FRIEND = 1;
    public static final int REQUEST_TYPE_CHATROOM_INVITE = 2;
    public static final int REQUEST_TYPE_UPDATE = 3;

    public static final String QUICK_BLOX_ACCOUNT_KEY_DEV = "YOUR_QUICKBLOX_ACCOUNT_KEY_DEV";
    public static final String QUICK_BLOX_ACCOUNT_KEY_PRO = "YOUR_QUICKBLOX_ACCOUNT_KEY_PRO";

    public static final int QUICK_BLOX_APP_ID_DEV = 0;

    public static final int QUICK_BLOX_APP_ID_PRO = 0;

    public static final String QUICK_BLOX_AUTHORIZATION_KEY_DEV = "YOUR_QUICKBLOX_AUTHORIZATION_KEY_DEV";
    public static final String QUICK_BLOX_AUTHORIZATION_SECRET_DEV = "YOUR_QUICKBLOX_AUTHORIZATION_SECRET_DEV";

    public static final String QUICK_BLOX_AUTHORIZATION_KEY_PRO = "YOUR_QUICKBLOX_AUTHORIZATION_KEY_PRO";

    public static final String QUICK_BLOX_AUTHORIZATION_SECRET_PRO = "YOUR_QUICKBLOX_AUTHORIZATION_SECRET_PRO";

    /**
     * Each pattern pads a numeric id to eight digits after a prefix, e.g. 42 with the production
     * pattern gives smp_00000042.
     */
    public static final String QUICK_BLOX_USER_LOGIN_FORMAT_PRO = "smp_%08d";
    public static final String QUICK_BLOX_USER_LOGIN_FORMAT_DEV = "smd_%08d";
    public static final String QUICK_BLOX_USER_LOGIN_FORMAT_DEFAULT = "smchat_%08d";

    public static final String PENDING_ACTION_KEY_TYPE = "type";
    public static final String PENDING_ACTION_KEY_LISTENER = "listener";
    public static final String PENDING_ACTION_KEY_LOGIN_NAME = "login_name";
    public static final String PENDING_ACTION_KEY_PASSWORD = "password";
    public static final String PENDING_ACTION_KEY_DISPLAY_NAME = "display_name";

    public static final String KEY_REQUEST_TYPE = "request_type";
    public static final String KEY_CHAT_REQUEST = "chat_request";
    public static final String KEY_CHAT_TYPE = "chat_type";
    public static final String KEY_SAVE_TO_HISTORY = "save_to_history";

    /**
     * Bounding box for cached chat images. saveImageInCache shrinks anything wider or taller than
     * this so it fits, keeping its aspect ratio.
     */
    public static final float IMAGE_FILE_MAX_WIDTH = 512.0f;
    public static final float IMAGE_FILE_MAX_HEIGHT = 512.0f;

    /**
     * Process-wide instance created lazily by getInstance. loginQuickbloxChat also registers it as
     * the connection listener.
     */
    private static ChatManager sChatManager;
    private Context mContext;
    private List<QbAction> mPendingActions = new ArrayList<QbAction>();

    /**
     * Set only when QBAuth.createSession succeeds and cleared only when deleteSession succeeds.
     * isQbSessionReady and the sign-in path depend on it being non-null.
     */
    private QBSession mQbSession = null;
    /**
     * The signed-in QuickBlox user. Its id decides whether incoming lesson messages count as this
     * user's own, so the lesson message and history paths expect it to be set.
     */
    private QBUser mCurrentQbUser;
    /**
     * Assigned by initQuickbloxFramework, or by the constructor but only when the constructor
     * itself ran QBChatService.init. The chat login and logout methods dereference it.
     */
    private QBChatService mQbChatService;
    /**
     * Raised in onChatLoggedIn, lowered before each fresh chat login attempt, and lowered again
     * after a successful user sign-out.
     */
    private boolean mChatLoggedIn = false;

    /**
     * Group chat joined by enterChatroomWithJid. The three lesson-room send methods send through
     * it, so a room must be entered before they are called.
     */
    private QBGroupChat mCurrentRoom;

    /**
     * Builds the instance on the first call with that call's context. Later calls return the same
     * object and ignore the context they pass, until releaseInstance clears the field and the next
     * call builds a new one.
     */
    public static ChatManager getInstance(Context context) {
        if (sChatManager == null) {
            sChatManager = new ChatManager(context);
        }

        return sChatManager;
    }

    public static void releaseInstance() {
        sChatManager = null;
    }

    private ChatManager() {
    }

    /**
     * Initialises the chat service only if nothing has done so already, and captures the service
     * instance only in that case.
     */
    private ChatManager(Context context) {
        this();

        mContext = context;

        if (!QBChatService.isInitialized()) {
            QBChatService.init(mContext);

            mQbChatService = QBChatService.getInstance();
        }
    }

    public boolean isQbSessionReady() {
        return mQbSession != null;
    }

    /**
     * Returns the session token, or an empty string when no session exists, so callers never
     * receive null.
     */
    public String getQbSessionUserToken() {
        return (mQbSession != null)? mQbSession.getToken(): "";
    }

    /**
     * Receives two callbacks per text message: one before the network send, and one after the send
     * result is known. For private and user-room messages the second comes after the message is
     * stored locally and has its database id.
     */
    public static interface TextMessageDeliverListener {
        public void onTextMessageWillSend(ChatMessage ChatMessage);
        public void onTextMessageSent(ChatMessage ChatMessage, boolean success);


    }

    /**
     * One listener slot per message kind; setting a listener replaces the previous one. Every send
     * checks for null, so with no listener the callbacks are simply skipped.
     */
    private TextMessageDeliverListener mTextMessageDeliverListener;

    public void setTextMessageDeliverListener(TextMessageDeliverListener listener) {
        mTextMessageDeliverListener = listener;
    }

    public static interface StickerMessageDeliverListener {
        public void onStickerMessageWillSend(ChatMessage ChatMessage);
        public void onStickerMessageSent(ChatMessage ChatMessage, boolean success);
    }

    private StickerMessageDeliverListener mStickerMessageDeliverListener;
    public void setStickerMessageDeliverListener(StickerMessageDeliverListener listener) {
        mStickerMessageDeliverListener = listener;
    }

    /**
     * Image sends report in this order: will upload, progress updates, then uploaded. On upload
     * success they continue with will send and then sent; an upload failure ends after the
     * uploaded callback with success false.
     */
    public static interface ImageMessageDeliverListener {
        public void onImageMessageWillUpload(ChatMessage ChatMessage);
        public void onImageMessageUploadProgressUpdated(ChatMessage ChatMessage, int progressValue);
        public void onImageMessageUploaded(ChatMessage ChatMessage, boolean success, File imageFile);
        public void onImageMessageWillSend(ChatMessage ChatMessage, File imageFile);
        public void onImageMessageSent(ChatMessage ChatMessage, boolean success);
    }

    private ImageMessageDeliverListener mImageMessageDeliverListener;
    public void setImageMessageDeliverListener(ImageMessageDeliverListener listener) {
        mImageMessageDeliverListener = listener;
    }

    /**
     * Fires when the XMPP login started in loginQuickbloxChat completes. This is where the
     * per-user private chats and the presence sender are set up.
     */
    @Override
    public void authenticated(XMPPConnection xmppConnection) {
        android.util.Log.v(DEBUG_TAG, "authenticated");

        onChatLoggedIn();
    }

    /**
     * This and the remaining connection events are only logged. Reconnection is left to the chat
     * service, which initQuickbloxFramework allows to reconnect.
     */
    @Override
    public void connected(XMPPConnection xmppConnection) {
        android.util.Log.v(DEBUG_TAG, "connected");
    }

    @Override
    public void connectionClosed() {
        android.util.Log.v(DEBUG_TAG, "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        android.util.Log.v(DEBUG_TAG, "connectionClosedOnError");
    }

    @Override
    public void reconnectingIn(int i) {
        android.util.Log.v(DEBUG_TAG, "reconnectingIn");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        android.util.Log.v(DEBUG_TAG, "reconnectionFailed");
    }

    @Override
    public void reconnectionSuccessful() {
        android.util.Log.v(DEBUG_TAG, "reconnectionSuccessful");
    }

    @Override
    public void processError(QBChat qbChat, QBChatException e, QBChatMessage qbChatMessage) {
        android.util.Log.v(DEBUG_TAG, "processError");
    }

    /**
     * Routes by the concrete chat class. Private chats carry both request messages and stored
     * private or user-room messages; a group chat reaching this listener is the joined lesson
     * room.
     */
    @Override
    public void processMessage(QBChat qbChat, QBChatMessage qbChatMessage) {
        android.util.Log.v(DEBUG_TAG, "processMessage");

        if (qbChat instanceof QBPrivateChat) {
            QBPrivateChat pChat = (QBPrivateChat)qbChat;

            processMessageFromQbPrivateChat(pChat, qbChatMessage);
        }

        else if (qbChat instanceof QBGroupChat) {
            QBGroupChat gChat = (QBGroupChat)qbChat;

            processMessageFromQbGroupChat(gChat, qbChatMessage);
        }
    }

    @Override
    public void processMessageDelivered(QBChat qbChat, String s) {
        android.util.Log.v(DEBUG_TAG, "processMessageDelivered");
    }

    @Override
    public void processMessageRead(QBChat qbChat, String s) {
        android.util.Log.v(DEBUG_TAG, "processMessageRead");
    }

    /**
     * Splits incoming private messages in two. Request messages become broadcasts with no extras
     * and nothing is stored; every other message is stored in the local database according to its
     * chat_type and rebroadcast with the stored object.
     */
    private void processMessageFromQbPrivateChat(QBPrivateChat pChat, QBChatMessage qbChatMessage) {
        android.util.Log.v(DEBUG_TAG, "processMessage");

        Map<String, String> customParams = qbChatMessage.getProperties();

        String chatRequestString = customParams.get(KEY_CHAT_REQUEST);
        // The null-or-empty check comes first, so a message without chat_request goes to the
        // normal-message branch instead of failing on equals.
        if (!BZUtils.isNullOrEmptyString(chatRequestString) && chatRequestString.equals(CHAT_REQUEST_YES)) {
            String requestTypeString = customParams.get(KEY_REQUEST_TYPE);
            // request_type must hold a decimal integer; parseInt throws NumberFormatException on
            // null or non-numeric text, and this method does not catch it.
            int requestType = Integer.parseInt(requestTypeString);

            switch (requestType) {
                case REQUEST_TYPE_ADD_FRIEND:
                {
                    //send broadcast message notifying the friend request did receive
                    broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_RECEIVE", true, null);
                }
                break;

                case REQUEST_TYPE_CHATROOM_INVITE:
                {
                    //send broadcast message notifying the chatroom request did receive
                    broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_RECEIVE", true, null);
                }
                break;
            }
        }

        else {
            //Note: this is normal message, need to insert into local database
            String chatTypeString = customParams.get(KEY_CHAT_TYPE);

            // chat_type is parsed the same way. A value of 2 (lesson room), or any other unmatched
            // value, falls through the switch, so the message is neither stored nor broadcast.
            int chatType = Integer.parseInt(chatTypeString);
            switch (chatType) {
                case CHAT_TYPE_PRIVATE:
                {
                    ChatMessage chatMessage = new ChatMessage(qbChatMessage);
                    DataManager dataManager = DataManager.getInstance(mContext);
                    // The database id returned by the insert is copied onto the message before it
                    // is parcelled, so receivers of the broadcast get the message with its stored
                    // row id.
                    int chatMsgId = dataManager.insertChatMessage(chatMessage);
                    chatMessage.setMessageId(chatMsgId);

                    Bundle extras = new Bundle();
                    extras.putParcelable("dataObject", chatMessage);

                    //send broadcast message notifying the message did receive
                    broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE", true, extras);
                }
                break;

                case CHAT_TYPE_USER_ROOM: {
                    GroupChatMessage chatMessage = new GroupChatMessage(qbChatMessage);
                    DataManager dataManager = DataManager.getInstance(mContext);
                    int chatMsgId = dataManager.insertGroupChatMessage(chatMessage);
                    chatMessage.setMessageId(chatMsgId);

                    Bundle extras = new Bundle();
                    extras.putParcelable("dataObject", chatMessage);

                    //send broadcast message notifying the message did receive
                    broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE", true, extras);
                }
                break;
            }
        }
    }

    /**
     * Lesson-room messages are not stored locally; each one is converted and broadcast at once.
     */
    private void processMessageFromQbGroupChat(QBGroupChat gChat, QBChatMessage qbChatMessage) {
        LessonChatMessage chatMessage = new LessonChatMessage(qbChatMessage);

        // sendType is 1 when the sender id equals the signed-in user's id and 2 otherwise, e.g.
        // sender 57 with current user 57 gives 1, and sender 58 gives 2.
        int sendType = (qbChatMessage.getSenderId().equals(mCurrentQbUser.getId())? 1: 2);
        chatMessage.setSendType(sendType);

        Log.w(DEBUG_TAG, "processMessageFromQbGroupChat: " + qbChatMessage.getSenderId() + " | c: " + mCurrentQbUser.getId());
        Log.w(DEBUG_TAG, "lessonChatMessage.sendType: " + chatMessage.getSendType());

        Bundle extras = new Bundle();
        extras.putParcelable("dataObject", chatMessage);

        //send broadcast message notifying the message did receive
        broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE", true, extras);
    }

    /**
     * Does nothing once a session exists. Only the production and development server settings from
     * AppManager select credentials. It must run before loginQuickbloxChat or logoutQuickbloxChat,
     * because those use the mQbChatService field assigned here.
     */
    public void initQuickbloxFramework() {
        //Note: initiate quickblox framework
        if (!isQbSessionReady()) {
            String appId = new String();
            String authKey = new String();
            String authSecret = new String();

            AppSetting.Server currentServer = AppManager.getInstance(mContext).getAppServer();
            if (currentServer == AppSetting.Server.PRODUCTION) {
                appId = String.valueOf(QUICK_BLOX_APP_ID_PRO);
                authKey = QUICK_BLOX_AUTHORIZATION_KEY_PRO;
                authSecret = QUICK_BLOX_AUTHORIZATION_SECRET_PRO;
            } else if (currentServer == AppSetting.Server.DEVELOPMENT) {
                appId = String.valueOf(QUICK_BLOX_APP_ID_DEV);
                authKey = QUICK_BLOX_AUTHORIZATION_KEY_DEV;
                authSecret = QUICK_BLOX_AUTHORIZATION_SECRET_DEV;
            }

            // The credentials are applied before the chat service is touched and before
            // createQuickbloxSession creates any session.
            QBSettings.getInstance().setApplicationId(appId).setAuthorizationKey(authKey)
                    .setAuthorizationSecret(authSecret);

            if (!QBChatService.isInitialized()) {
                QBChatService.init(mContext);
            }
            mQbChatService = QBChatService.getInstance();

            QBChatService.setDebugEnabled(true);

            // With reconnection allowed, the chat service handles dropped connections itself; this
            // class only logs the reconnect events.
            QBChatService.getInstance().setReconnectionAllowed(true);

            android.util.Log.v(DEBUG_TAG, "Quickblox framework initialized");
        }
    }

    /**
     * Asynchronous. The session is stored and the chat login chain started only in onSuccess. On
     * error the list is logged and mQbSession stays null, so isQbSessionReady keeps returning
     * false.
     */
    public void createQuickbloxSession() {
        QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle args) {
                super.onSuccess(session, args);

                android.util.Log.v(DEBUG_TAG, "Quickblox session created");

                mQbSession = session;
                onQuickbloxSessionCreated();
            }

            @Override
            public void onError(List<String> errors) {
                super.onError(errors);
                android.util.Log.e(DEBUG_TAG, errors.toString());
            }
        });
    }

    /**
     * Without a session nothing is sent. After a successful delete, the field is cleared before
     * the destroyed hook runs.
     */
    public void destroyQuickbloxSession() {
        if (isQbSessionReady()) {
            QBAuth.deleteSession(new QBEntityCallbackImpl<Void>() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mQbSession = null;
                    onQuickbloxSessionDestroyed();
                }

                @Override
                public void onError(List<String> errors) {
                    super.onError(errors);
                }
            });
        }
    }

    /* Registers a new Quickblox user and logs it in after a successful sign up */
    public void signUpQuickbloxUser(final String loginName, final String password, String displayName) {
        // A user who is already signed in skips registration and goes straight to the chat login.
        if (mCurrentQbUser != null) {
            loginQuickbloxChat();
        } else {
            // A null display name becomes an empty full name.
            final String qbFullName = (displayName != null) ? displayName : new String();

            android.util.Log.v(DEBUG_TAG, "signUpQuickbloxUser sessionReady");

            final QBUser newQbUser = new QBUser();
            newQbUser.setLogin(loginName);
            newQbUser.setPassword(password);
            newQbUser.setFullName(qbFullName);

            QBUsers.signUp(newQbUser, new QBEntityCallbackImpl<QBUser>() {
                @Override
                public void onSuccess(QBUser qbUser, Bundle bundle) {
                    super.onSuccess();

                    // The new QuickBlox id is stored with AppManager before the sign-in with the
                    // same login and password starts, so a failed sign-in still leaves the id
                    // recorded.
                    AppManager.getInstance(mContext).updateUserQBChatId(qbUser.getId());

                    loginQuickbloxUser(loginName, password);
                }

                @Override
                public void onError(List<String> errors) {
                    super.onError(errors);

                    android.util.Log.e(DEBUG_TAG, "QBUsers.signUp()->onError() ### " + errors.toString());
                }
            });
        }
    }

    /**
     * Requires a ready session and a current app user; without either it returns silently and no
     * callback fires. The signed-in user is kept in mCurrentQbUser, which the chat login relies
     * on.
     */
    public void loginQuickbloxUser(String loginName, String password) {
        if (mCurrentQbUser != null) {
            loginQuickbloxChat();
            return;
        }

        if (isQbSessionReady() && AppManager.getInstance(mContext).getCurrentUser() != null) {
            QBUser qbLoginUser = new QBUser();
            qbLoginUser.setLogin(loginName);
            qbLoginUser.setPassword(password);

            QBUsers.signIn(qbLoginUser, new QBEntityCallbackImpl<QBUser>() {
                @Override
                public void onSuccess(QBUser user, Bundle args) {
                    super.onSuccess();

                    mCurrentQbUser = user;

                    loginQuickbloxChat();
                }

                @Override
                public void onError(List<String> errors) {
                    super.onError(errors);

                    android.util.Log.e(DEBUG_TAG, "QBUsers.signIn()->onError() ### " + errors.toString());
                }
            });
        }
    }

    /**
     * Clears mCurrentQbUser at once, while the chat logout and the user sign-out finish
     * asynchronously. mChatLoggedIn is reset only when the sign-out succeeds.
     */
    public void logoutQuickbloxUser() {
        logoutQuickbloxChat();
        mCurrentQbUser = null;

        QBUsers.signOut(new QBEntityCallbackImpl<Void>() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                mChatLoggedIn = false;
            }

            @Override
            public void onError(List<String> errors) {
                super.onError(errors);
            }
        });
    }

    /**
     * Once a session exists, the chat login is handed to AppManager.
     */
    private void onQuickbloxSessionCreated() {
        //login to chat service
        AppManager.getInstance(mContext).loginQbChat();
    }

    /**
     * Destroy session hand over here
     */
    private void onQuickbloxSessionDestroyed() {

    }

    /**
     * Nothing happens without a signed-in user. If the chat service is already logged in,
     * onChatLoggedIn runs directly. Otherwise the login completes asynchronously, and
     * onChatLoggedIn is reached through the authenticated callback rather than through this
     * onSuccess.
     */
    public void loginQuickbloxChat() {
        if (mCurrentQbUser != null) {
            if (mQbChatService.isLoggedIn()) {
                android.util.Log.v(DEBUG_TAG, "isLoggedIn");
                onChatLoggedIn();
            } else {
                // The chat password is the login string reversed, e.g. a login of smp_00000042
                // gives 24000000_pms. It is set on the user object just before the chat login.
                String password = new StringBuilder(mCurrentQbUser.getLogin()).reverse().toString();
                mCurrentQbUser.setPassword(password);
                mChatLoggedIn = false;

                // Registers the shared instance so that its authenticated method is called when
                // the login finishes.
                mQbChatService.addConnectionListener(sChatManager);

                mQbChatService.login(mCurrentQbUser, new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                    }

                    @Override
                    public void onError(List errors) {
                        super.onError(errors);
                    }
                });
            }
        }
    }

    /**
     * Only acts while logged in. After a successful logout, the chat service is also destroyed.
     */
    public void logoutQuickbloxChat() {
        if (mQbChatService.isLoggedIn()) {
            mQbChatService.logout(new QBEntityCallbackImpl<String>() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    mQbChatService.destroy();
                }

                @Override
                public void onError(List<String> qbResponseException) {
                    super.onError(qbResponseException);
                }
            });
        }
    }

    /**
     * Creates the group chat for the given room JID and stores it in mCurrentRoom at once, before
     * the join result is known.
     */
    public void enterChatroomWithJid(String roomJid) {
        DiscussionHistory discussionHistory = new DiscussionHistory();
        // A DiscussionHistory limited to zero stanzas asks the server to send no earlier room
        // messages on join; past lesson messages come from loadLessonChatroomHistory instead.
        discussionHistory.setMaxStanzas(0);

        final String _room = roomJid;
        QBGroupChatManager chatManager = QBChatService.getInstance().getGroupChatManager();
        mCurrentRoom = chatManager.createGroupChat(roomJid);

        mCurrentRoom.join(discussionHistory, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                android.util.Log.w(DEBUG_TAG, "mCurrentRoom joined");
                // The message listener is attached only after a successful join, so no lesson
                // messages are routed to processMessage before then.
                mCurrentRoom.addMessageListener(ChatManager.this);

                Bundle extras = new Bundle();
                extras.putString("dataObject", _room);

                // Success and failure use the same action, and the success extra tells them apart;
                // both carry the room JID as dataObject.
                broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_ENTER", true, extras);
            }

            @Override
            public void onError(List errors) {
                super.onError(errors);

                Bundle extras = new Bundle();
                extras.putString("dataObject", _room);

                broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_ENTER", false, extras);
            }
        });
    }

    /**
     * mCurrentRoom is cleared only when leave succeeds. If leave throws, the reference stays and
     * the room still counts as current.
     */
    public void exitCurrentChatroom() {
        if (mCurrentRoom != null) {
            try {
                mCurrentRoom.leave();
                mCurrentRoom = null;
            } catch (SmackException.NotConnectedException nce) {
                nce.printStackTrace();
            } catch (XMPPException xe) {
                xe.printStackTrace();
            }
        }
    }

    /**
     * Sends one chatroom request message per friend, addressed by the friend's QuickBlox chat id.
     * Each send catches its own exceptions, so one failed friend does not stop the loop.
     */
    public void inviteFriendsToChatroom(
            List<UserFriend> friendList,
            UserChatroom aRoom,
            User currentuser) {

        for (UserFriend uf : friendList) {
            sendChatroomRequestMessage(uf.getQbChatId(), currentuser);
        }
    }

    /**
     * Sums the unread private count and the unread group count for the user; both come from the
     * local database.
     */
    public int getUnreadChatMessageCount(User currentUser) {
        int unreadMessageCount = 0;

        unreadMessageCount += DataManager.getInstance(mContext).getUnreadMessageCount(currentUser.getUserId());
        unreadMessageCount += DataManager.getInstance(mContext).getUnreadGroupMessageCountByUserId(currentUser.getUserId());

        return unreadMessageCount;
    }

    /**
     * After marking the friend's messages as read, it reuses the receive action with no
     * dataObject, so receivers of that action are notified without a message attached.
     */
    public void setMessageReadForSender(UserFriend uf) {
        DataManager.getInstance(mContext).updateChatMessageRead(uf.getFriendId());

        //send broadcast message notifying the save message did enter(usually from notification)
        broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE", true, null);
    }

    public void setMessageReadForRoom(UserChatroom aRoom) {
        DataManager.getInstance(mContext).updateGroupChatMessageReadForRoomId(aRoom.getRoomId());

        //send broadcast message notifying the save message did enter(usually from notification)
        broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE", true, null);
    }

    public int getChatMessageCount(User sender, UserFriend receiver) {
        int count = DataManager.getInstance(mContext).getChatMessageCount(sender.getUserId(), receiver.getFriendId());

        return count;
    }

    /**
     * Reads up to 20 stored messages for the sender and friend pair, positioned by firstMessage's
     * id. firstMessage must not be null, because its id is read.
     */
    public List<ChatMessage> getChatHistory(User sender, UserFriend receiver, ChatMessage firstMessage) {
        List<ChatMessage> cl = DataManager.getInstance(mContext).getChatMessages(sender.getUserId(), receiver.getFriendId(), firstMessage.getMessageId(), 20);

        return cl;
    }

    public int getGroupChatMessageCount(User sender, UserChatroom aRoom) {
        int count = DataManager.getInstance(mContext).getGroupChatMessageCount(sender.getUserId(), aRoom.getRoomId());

        return count;
    }

    public List<GroupChatMessage> getUserChatroomHistory(UserChatroom aRoom, GroupChatMessage firstMessage) {
        List<GroupChatMessage> cl = DataManager.getInstance(mContext).getGroupChatMessagesByRoomId(aRoom.getRoomId(), firstMessage.getMessageId(), 20);

        return cl;
    }

    /**
     * Requests one page of up to 20 server-side messages of the lesson dialog, newest first by
     * date_sent, with skip passed unchanged to setPagesSkip. On error nothing is broadcast.
     */
    public void loadLessonChatroomHistory(LessonChatroom aRoom, int skip) {
        QBDialog chatDialog = new QBDialog(aRoom.getDialogId());
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();

        requestBuilder.setPagesSkip(skip);
        requestBuilder.sortDesc("date_sent");
        requestBuilder.setPagesLimit(20);

        QBChatService.getDialogMessages(chatDialog, requestBuilder, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> qbChatMessages, Bundle args) {
                super.onSuccess(qbChatMessages, args);

                onChatDialogHistoryRetrieved(qbChatMessages);
            }

            @Override
            public void onError(List<String> errors) {
                super.onError(errors);
            }
        });
    }

    /**
     * Converts each server message, marking it 1 when sent by the signed-in user and 2 otherwise;
     * a message with no sender id counts as 2. The page arrives newest first, so it is re-sorted
     * with LessonChatMessage's own ordering before being broadcast as a parcelable list.
     */
    public void onChatDialogHistoryRetrieved(ArrayList<QBChatMessage> qbChatMessages) {
        ArrayList<LessonChatMessage> chatMessageList = new ArrayList<LessonChatMessage>();

        for (QBChatMessage qcm : qbChatMessages) {
            LessonChatMessage chatMessage = new LessonChatMessage(qcm);

            int sendType = (qcm.getSenderId() != null && qcm.getSenderId().equals(mCurrentQbUser.getId()))? 1: 2;
            chatMessage.setSendType(sendType);

            chatMessageList.add(chatMessage);
        }

        //sort list
        Collections.sort(chatMessageList);

        Bundle extras = new Bundle();
        extras.putParcelableArrayList("dataObject", chatMessageList);

        //send broadcast message notifying the history did receive
        broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE", true, extras);
    }

    /**
     * Sends one private message and records it locally whatever the outcome. The sent and read
     * flags both take the send result, the row is inserted, and its id is set before the sent
     * callback fires.
     */
    public void sendTextMessageToFriend(
            ChatMessage chatMessage,
            UserFriend friend) {

        User sender = AppManager.getInstance(mContext).getCurrentUser();

        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setRecipientId(friend.getQbChatId());
        qbChatMessage.setBody(chatMessage.getText());
        qbChatMessage.setDateSent(System.currentTimeMillis());

        // msg_type 1 marks a text message. The sticker path uses 101 and the image path uses 2,
        // each with the same private chat_type.
        Map<String, String> custom = prepareCustomParamsToRecipient(1, friend, sender);
        putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

        // Reuses the existing private chat with the recipient, or creates one with this class as
        // its listener, so that replies reach processMessage.
        QBPrivateChat chat = createChatWithListenerIfNeeded(qbChatMessage.getRecipientId(), this);

        if (mTextMessageDeliverListener != null) {
            mTextMessageDeliverListener.onTextMessageWillSend(chatMessage);
        }

        boolean sentSuccessfully = false;
        try {
            // sendMessage runs synchronously here. Any of the three caught exceptions leaves
            // sentSuccessfully false, and the message is still stored.
            chat.sendMessage(qbChatMessage);

            sentSuccessfully = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException nce) {
            nce.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        chatMessage.setSent(sentSuccessfully);
        chatMessage.setRead(sentSuccessfully);

        int chatMsgId = DataManager.getInstance(mContext).insertChatMessage(chatMessage);
        chatMessage.setMessageId(chatMsgId);

        if (mTextMessageDeliverListener != null) {
            mTextMessageDeliverListener.onTextMessageSent(chatMessage, sentSuccessfully);
        }
    }

    public void sendStickerMessageToFriend(
            ChatMessage chatMessage,
            Sticker sticker,
            UserFriend friend) {

        User sender = AppManager.getInstance(mContext).getCurrentUser();

        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setRecipientId(friend.getQbChatId());
        qbChatMessage.setBody(chatMessage.getText());
        qbChatMessage.setDateSent(System.currentTimeMillis());

        Map<String, String> custom =
                prepareCustomParamsToRecipient(101, friend, sender);
        // The sticker's dimension travels in the file_dimension property as its toString text; the
        // body is the message text as given.
        custom.put("file_dimension", sticker.getDimension().toString());
        putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

        QBPrivateChat chat = createChatWithListenerIfNeeded(friend.getQbChatId(), this);

        if (mStickerMessageDeliverListener != null) {
            mStickerMessageDeliverListener.onStickerMessageWillSend(chatMessage);
        }

        boolean sentSuccessfully = false;
        try {
            chat.sendMessage(qbChatMessage);

            sentSuccessfully = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException nce) {
            nce.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        chatMessage.setSent(sentSuccessfully);
        chatMessage.setRead(sentSuccessfully);

        int chatMsgId = DataManager.getInstance(mContext).insertChatMessage(chatMessage);
        chatMessage.setMessageId(chatMsgId);

        if (mStickerMessageDeliverListener != null) {
            mStickerMessageDeliverListener.onStickerMessageSent(chatMessage, sentSuccessfully);
        }
    }

    /**
     * Works in two steps. The file is first uploaded privately to QuickBlox content storage; the
     * message that references it is then built and sent from the upload's success callback. A null
     * or missing file returns at once, with no listener callback.
     */
    public void sendImageMessageToFriend(
            final ChatMessage chatMessage,
            final File file,
            final UserFriend friend) {

        //Step one to upload image file to Quickblox storage
        if (file != null && file.exists()) {
            boolean fileIsPublic = false;

            if (mImageMessageDeliverListener != null) {
                mImageMessageDeliverListener.onImageMessageWillUpload(chatMessage);
            }

            QBContent.uploadFileTask(file, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
                @Override
                public void onSuccess(QBFile qbFile, Bundle bundle) {
                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageUploaded(chatMessage, true, file);
                    }

                    //Step two to send the image message to the recipient
                    User sender = AppManager.getInstance(mContext).getCurrentUser();

                    QBChatMessage qbChatMessage = new QBChatMessage();
                    qbChatMessage.setRecipientId(friend.getQbChatId());
                    qbChatMessage.setDateSent(System.currentTimeMillis());

                    Map<String, String> custom =
                            prepareCustomParamsToRecipient(2, friend, sender);
                    // The message carries the uploaded file's id and server-side name as
                    // properties, and also as a photo attachment with the same id. The body is
                    // never set on this path.
                    custom.put("file_id", String.valueOf(qbFile.getId()));
                    custom.put("file_name", qbFile.getName());
                    custom.put("file_dimension", chatMessage.getFileDimensionStringValue());
                    putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

                    QBAttachment attachment = new QBAttachment("photo");
                    attachment.setId(qbFile.getId().toString());
                    qbChatMessage.addAttachment(attachment);

                    QBPrivateChat chat = createChatWithListenerIfNeeded(friend.getQbChatId(), ChatManager.this);

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageWillSend(chatMessage, file);
                    }

                    boolean sentSuccessfully = false;
                    try {
                        chat.sendMessage(qbChatMessage);

                        sentSuccessfully = true;
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException nce) {
                        nce.printStackTrace();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }

                    // The local record keeps the uploaded file id but the local file's name, and
                    // it is inserted whatever the send result was.
                    chatMessage.setFileId(qbFile.getId());
                    chatMessage.setFileName(file.getName());
                    chatMessage.setSent(sentSuccessfully);
                    chatMessage.setRead(sentSuccessfully);

                    int chatMsgId = DataManager.getInstance(mContext).insertChatMessage(chatMessage);
                    chatMessage.setMessageId(chatMsgId);

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageSent(chatMessage, sentSuccessfully);
                    }
                }

                @Override
                public void onError(List<String> stringList) {
                    super.onError(stringList);

                    android.util.Log.e(DEBUG_TAG, "### uploadFileTask onError" + stringList.toString());

                    // An upload failure is reported only through onImageMessageUploaded with
                    // false. No message is sent and nothing is stored.
                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageUploaded(chatMessage, false, file);
                    }
                }
            }, new QBProgressCallback() {
                @Override
                public void onProgressUpdate(int progress) {
                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageUploadProgressUpdated(chatMessage, progress);
                        android.util.Log.v(DEBUG_TAG, "image (" + chatMessage.getMessageId() + ") update progress: " + progress);
                    }
                }
            });
        }
    }

    /**
     * Delivers a room message as separate private messages, one to each member who is not the
     * sender and whose status equals 2, and stores a single group record. allSuccessfully starts
     * true and drops to false on any failed member: three eligible members with one failure give
     * false, and an empty or fully excluded list gives true.
     */
    public void sendTextMessageToUserChatroom(
            GroupChatMessage groupChatMessage,
            UserChatroom chatroom,
            java.util.List<UserChatroomMember> userList) {

        User sender = AppManager.getInstance(mContext).getCurrentUser();

        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(groupChatMessage.getText());
        qbChatMessage.setDateSent(System.currentTimeMillis());

        Map<String, String> custom = prepareCustomParamsToUserChatroom(1, chatroom, sender);
        putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

        if (mTextMessageDeliverListener != null) {
            mTextMessageDeliverListener.onTextMessageWillSend(groupChatMessage);
        }

        boolean allSuccessfully = true;
        for (UserChatroomMember member : userList) {
            if (member.getUserId() != sender.getUserId() && member.getStatus() == 2) //Note: exclude the sender himself
            {
                QBPrivateChat chat = createChatWithListenerIfNeeded(member.getQbChatId(), this);

                boolean sentSuccessfully = false;
                try {
                    chat.sendMessage(qbChatMessage);

                    sentSuccessfully = true;
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException nce) {
                    nce.printStackTrace();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }

                if (!sentSuccessfully) {
                    allSuccessfully = false;
                }
            }
        }

        groupChatMessage.setSent(allSuccessfully);
        groupChatMessage.setRead(allSuccessfully);

        int chatMsgId = DataManager.getInstance(mContext).insertGroupChatMessage(groupChatMessage);
        groupChatMessage.setMessageId(chatMsgId);

        if (mTextMessageDeliverListener != null) {
            mTextMessageDeliverListener.onTextMessageSent(groupChatMessage, allSuccessfully);
        }
    }

    /**
     * Same fan-out as the text version, with msg_type 101 and the sticker's dimension added.
     */
    public void sendStickerMessageToUserChatroom(
            GroupChatMessage groupChatMessage,
            Sticker sticker,
            UserChatroom chatroom,
            java.util.List<UserChatroomMember> userList) {
        User sender = AppManager.getInstance(mContext).getCurrentUser();

        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(groupChatMessage.getText());
        qbChatMessage.setDateSent(System.currentTimeMillis());

        Map<String, String> custom =
                prepareCustomParamsToUserChatroom(101, chatroom, sender);
        custom.put("file_dimension", sticker.getDimension().toString());
        putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

        if (mStickerMessageDeliverListener != null) {
            mStickerMessageDeliverListener.onStickerMessageWillSend(groupChatMessage);
        }

        boolean allSuccessfully = true;
        for (UserChatroomMember member : userList) {
            if (member.getUserId() != sender.getUserId() && member.getStatus() == 2) //Note: exclude the sender himself
            {
                QBPrivateChat chat = createChatWithListenerIfNeeded(member.getQbChatId(), this);

                boolean sentSuccessfully = false;
                try {
                    chat.sendMessage(qbChatMessage);

                    sentSuccessfully = true;
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException nce) {
                    nce.printStackTrace();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }

                if (!sentSuccessfully) {
                    allSuccessfully = false;
                }
            }
        }

        groupChatMessage.setSent(allSuccessfully);
        groupChatMessage.setRead(allSuccessfully);

        int chatMsgId = DataManager.getInstance(mContext).insertGroupChatMessage(groupChatMessage);
        groupChatMessage.setMessageId(chatMsgId);

        if (mStickerMessageDeliverListener != null) {
            mStickerMessageDeliverListener.onStickerMessageSent(groupChatMessage, allSuccessfully);
        }
    }

    /**
     * Uploads the file once, then sends the same message, carrying file id, name, dimension and a
     * photo attachment, to every eligible member. The group record is stored after the loop with
     * the combined result.
     */
    public void sendImageMessageToUserChatroom(
            final GroupChatMessage groupChatMessage,
            final File file,
            final UserChatroom chatroom,
            final java.util.List<UserChatroomMember> userList) {
        //Step one to upload image file to Quickblox storage
        if (file != null && file.exists()) {
            boolean fileIsPublic = false;

            if (mImageMessageDeliverListener != null) {
                mImageMessageDeliverListener.onImageMessageWillUpload(groupChatMessage);
            }

            QBContent.uploadFileTask(file, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
                @Override
                public void onSuccess(QBFile qbFile, Bundle bundle) {

                    //Step two to send the image message to the room members
                    User sender = AppManager.getInstance(mContext).getCurrentUser();

                    QBChatMessage qbChatMessage = new QBChatMessage();
                    qbChatMessage.setDateSent(System.currentTimeMillis());

                    Map<String, String> custom =
                            prepareCustomParamsToUserChatroom(2, chatroom, sender);
                    custom.put("file_id", String.valueOf(qbFile.getId()));
                    custom.put("file_name", qbFile.getName());
                    custom.put("file_dimension", groupChatMessage.getFileDimensionStringValue());
                    putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

                    QBAttachment attachment = new QBAttachment("photo");
                    attachment.setId(qbFile.getId().toString());
                    qbChatMessage.addAttachment(attachment);

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageWillSend(groupChatMessage, file);
                    }

                    boolean allSuccessfully = true;
                    for (UserChatroomMember member : userList) {
                        if (member.getUserId() != sender.getUserId() && member.getStatus() == 2) //Note: exclude the sender himself
                        {
                            QBPrivateChat chat = createChatWithListenerIfNeeded(member.getQbChatId(), ChatManager.this);

                            boolean sentSuccessfully = false;
                            try {
                                chat.sendMessage(qbChatMessage);

                                sentSuccessfully = true;
                            } catch (XMPPException e) {
                                e.printStackTrace();
                            } catch (SmackException.NotConnectedException nce) {
                                nce.printStackTrace();
                            } catch (IllegalStateException ise) {
                                ise.printStackTrace();
                            }

                            if (!sentSuccessfully) {
                                allSuccessfully = false;
                            }
                        }
                    }

                    groupChatMessage.setRead(allSuccessfully);
                    groupChatMessage.setSent(allSuccessfully);

                    // As in the private image path, the stored record keeps the uploaded file id
                    // and the local file's name.
                    groupChatMessage.setFileId(qbFile.getId());
                    groupChatMessage.setFileName(file.getName());

                    int chatMsgId = DataManager.getInstance(mContext).insertGroupChatMessage(groupChatMessage);
                    groupChatMessage.setMessageId(chatMsgId);

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageSent(groupChatMessage, allSuccessfully);
                    }
                }

                @Override
                public void onError(List<String> stringList) {
                    super.onError(stringList);

                    android.util.Log.e(DEBUG_TAG, "### uploadFileTask onError" + stringList.toString());

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageUploaded(groupChatMessage, false, file);
                    }
                }
            }, new QBProgressCallback() {
                @Override
                public void onProgressUpdate(int progress) {
                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageUploadProgressUpdated(groupChatMessage, progress);
                    }
                }
            });
        }
    }

    /**
     * Lesson messages go through the joined room in mCurrentRoom, which enterChatroomWithJid must
     * have set. setSaveToHistory asks the server to keep the message, and nothing is written to
     * the local database; the message's flags are updated in place before the sent callback.
     */
    public void sendTextMessageToLessonChatroom(
            LessonChatMessage msg,
            LessonChatroom aRoom) {
        User sender = AppManager.getInstance(mContext).getCurrentUser();

        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(msg.getText());
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSaveToHistory(true);

        Map<String, String> custom = prepareCustomParamsToLessonChatroom(1, aRoom, sender);
        putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

        if (mTextMessageDeliverListener != null) {
            mTextMessageDeliverListener.onTextMessageWillSend(msg);
        }

        boolean sentSuccessfully = false;
        try {
            mCurrentRoom.sendMessage(qbChatMessage);

            sentSuccessfully = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException nce) {
            nce.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        msg.setRead(sentSuccessfully);
        msg.setSent(sentSuccessfully);

        if (mTextMessageDeliverListener != null) {
            mTextMessageDeliverListener.onTextMessageSent(msg, sentSuccessfully);
        }
    }

    /**
     * Sticker variant of the lesson send: msg_type 101 plus file_dimension, kept only in server
     * history.
     */
    public void sendStickerMessageToLessonChatroom(
            LessonChatMessage msg,
            Sticker sticker,
            LessonChatroom aRoom) {
        User sender = AppManager.getInstance(mContext).getCurrentUser();

        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(msg.getText());
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSaveToHistory(true);

        Map<String, String> custom =
                prepareCustomParamsToLessonChatroom(101, aRoom, sender);
        custom.put("file_dimension", sticker.getDimension().toString());
        putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

        if (mStickerMessageDeliverListener != null) {
            mStickerMessageDeliverListener.onStickerMessageWillSend(msg);
        }

        boolean sentSuccessfully = false;
        try {
            mCurrentRoom.sendMessage(qbChatMessage);

            sentSuccessfully = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException nce) {
            nce.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        msg.setSent(sentSuccessfully);
        msg.setRead(sentSuccessfully);

        if (mStickerMessageDeliverListener != null) {
            mStickerMessageDeliverListener.onStickerMessageSent(msg, sentSuccessfully);
        }
    }

    /**
     * Uploads the image, then sends one message with file id, name, dimension and a photo
     * attachment through the joined room. After the send, the message object gets the file id and
     * the local file name; no local row is created.
     */
    public void sendImageMessageToLessonChatroom(
            final LessonChatMessage msg,
            final File file,
            final LessonChatroom aRoom) {
        //Step one to upload image file to Quickblox storage
        if (file != null && file.exists()) {
            boolean fileIsPublic = false;

            if (mImageMessageDeliverListener != null) {
                mImageMessageDeliverListener.onImageMessageWillUpload(msg);
            }

            QBContent.uploadFileTask(file, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
                @Override
                public void onSuccess(QBFile qbFile, Bundle bundle) {

                    //Step two to send the image message to the lesson room
                    User sender = AppManager.getInstance(mContext).getCurrentUser();

                    QBChatMessage qbChatMessage = new QBChatMessage();
                    qbChatMessage.setDateSent(System.currentTimeMillis());
                    qbChatMessage.setSaveToHistory(true);

                    Map<String, String> custom =
                            prepareCustomParamsToLessonChatroom(2, aRoom, sender);
                    custom.put("file_id", String.valueOf(qbFile.getId()));
                    custom.put("file_name", qbFile.getName());
                    custom.put("file_dimension", msg.getFileDimensionStringValue());
                    putCustomPropertiesIntoQbChatMessage(qbChatMessage, custom);

                    QBAttachment attachment = new QBAttachment("photo");
                    attachment.setId(qbFile.getId().toString());
                    qbChatMessage.addAttachment(attachment);

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageWillSend(msg, file);
                    }

                    boolean sentSuccessfully = false;
                    try {
                        mCurrentRoom.sendMessage(qbChatMessage);

                        sentSuccessfully = true;
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException nce) {
                        nce.printStackTrace();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }

                    msg.setRead(sentSuccessfully);
                    msg.setSent(sentSuccessfully);

                    msg.setFileId(qbFile.getId());
                    msg.setFileName(file.getName());

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageSent(msg, sentSuccessfully);
                    }
                }

                @Override
                public void onError(List<String> stringList) {
                    super.onError(stringList);

                    android.util.Log.e(DEBUG_TAG, "### uploadFileTask onError" + stringList.toString());

                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageUploaded(msg, false, file);
                    }
                }
            }, new QBProgressCallback() {
                @Override
                public void onProgressUpdate(int progress) {
                    if (mImageMessageDeliverListener != null) {
                        mImageMessageDeliverListener.onImageMessageUploadProgressUpdated(msg, progress);
                    }
                }
            });
        }
    }

    /**
     * Reuses chat messaging for friend requests. The message has an empty body with chat_request
     * "1", request_type 1 and the sender's QuickBlox chat id, and the receiver's
     * processMessageFromQbPrivateChat turns it into a friend-request broadcast. Returns true
     * unless the send throws one of the two caught exceptions.
     */
    public boolean sendFriendRequestMessage(int receiverChatId, User sender) {
        boolean didSent = true;
        //Note: will reuse the chat messaging system for user's friend adding workflow
        Map<String, String> custom = new HashMap<String, String>();
        custom.put(KEY_CHAT_REQUEST, ChatManager.CHAT_REQUEST_YES);
        custom.put(KEY_REQUEST_TYPE, String.valueOf(REQUEST_TYPE_ADD_FRIEND));
        // The prepare helpers put the app user id in sender_user_id, whereas request messages put
        // the sender's QuickBlox chat id there.
        custom.put("sender_user_id", String.valueOf(sender.getQbChatId()));

        QBChatMessage chatMessage = new QBChatMessage();

        // Copies each property onto the message, the same loop that
        // putCustomPropertiesIntoQbChatMessage runs.
        Set<Map.Entry<String, String>> keys = custom.entrySet();
        for (Iterator<Map.Entry<String, String>> i = keys.iterator(); i.hasNext(); ) {
            Map.Entry<String, String> pairs = i.next();
            String paramValue = pairs.getValue();
            String paramName = pairs.getKey();
            chatMessage.setProperty(paramName, paramValue);
        }

        chatMessage.setRecipientId(receiverChatId);
        chatMessage.setBody(""); //Note: we do not embed actual message

        QBPrivateChat chat = createChatWithListenerIfNeeded(receiverChatId, this);
        try {
            chat.sendMessage(chatMessage);
        } catch (SmackException.NotConnectedException nce) {
            nce.printStackTrace();

            didSent = false;
        } catch (XMPPException e) {
            e.printStackTrace();

            didSent = false;
        }

        return didSent;
    }

    /**
     * Same as the friend request but with request_type 2. didSent starts false and becomes true
     * only after sendMessage returns.
     */
    public boolean sendChatroomRequestMessage(int receiverChatId, User sender) {
        boolean didSent = false;
        //Note: will reuse the chat messaging system for chatroom adding workflow
        Map<String, String> custom = new HashMap<String, String>();
        custom.put(KEY_CHAT_REQUEST, ChatManager.CHAT_REQUEST_YES);
        custom.put(KEY_REQUEST_TYPE, String.valueOf(ChatManager.REQUEST_TYPE_CHATROOM_INVITE));
        custom.put("sender_user_id", String.valueOf(sender.getQbChatId()));

        QBChatMessage chatMessage = new QBChatMessage();

        Set<Map.Entry<String, String>> keys = custom.entrySet();
        for (Iterator<Map.Entry<String, String>> i = keys.iterator(); i.hasNext(); ) {
            Map.Entry<String, String> pairs = i.next();
            String paramValue = pairs.getValue();
            String paramName = pairs.getKey();
            chatMessage.setProperty(paramName, paramValue);
        }

        chatMessage.setRecipientId(receiverChatId);
        chatMessage.setBody(""); //Note: we do not embed actual message

        QBPrivateChat chat = createChatWithListenerIfNeeded(receiverChatId, this);
        try {
            chat.sendMessage(chatMessage);

            didSent = true;
        } catch (SmackException.NotConnectedException nce) {
            nce.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        return didSent;
    }

    //Note: extra methods for helper
    private void putCustomPropertiesIntoQbChatMessage(QBChatMessage message, Map<String, String> custom) {
        // Copies every map entry onto the message as a custom property; an empty map adds nothing.
        Set<Map.Entry<String, String>> keys = custom.entrySet();
        for (Iterator<Map.Entry<String, String>> i = keys.iterator(); i.hasNext(); ) {
            Map.Entry<String, String> pairs = i.next();
            String paramValue = pairs.getValue();
            String paramName = pairs.getKey();
            message.setProperty(paramName, paramValue);
        }
    }

    private void stopPresenceTimer() {
    }

    /**
     * Called only on the write-failure path. Errors while closing are swallowed, so the original
     * failure alone decides the result.
     */
    private void closeQuietly(FileOutputStream fs) {
        if (fs != null) {
            try {
                fs.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Get image message file path by a given image name
     *
     * @param imageName
     * @return
     */
    public String getImageFilePath(String imageName) {
        // The root folder name comes from preferences under IMAGE_FILE_DATA_ROOT and is joined
        // with the image name before BZFile builds the full path with the context.
        String imageDataRoot = PreferenceUtils.getInstance(mContext).getStringValue(IMAGE_FILE_DATA_ROOT);

        String imageFilePath = BZFile.makeFilePathInAppDataFolder(
                mContext,
                BZUtils.stringByAppendingPathComponent(imageDataRoot, imageName));

        return imageFilePath;
    }

    /**
     * Video counterpart of getImageFilePath, reading the VIDEO_FILE_DATA_ROOT preference.
     */
    public String getVideoFilePath(String videoName) {
        String videoDataRoot = PreferenceUtils.getInstance(mContext).getStringValue(VIDEO_FILE_DATA_ROOT);

        String videoFilePath = BZFile.makeFilePathInAppDataFolder(
                mContext,
                BZUtils.stringByAppendingPathComponent(videoDataRoot, videoName));

        return videoFilePath;
    }

    /**
     * Save a downscaled JPEG copy of the image at a given uri in the image cache
     * uri format: content://media/external/images/media/303
     * uri format: file:///storage/emulated/0/Pictures/Screenshots/temp.jpg
     *
     * @param imageUri Uri
     * @param imageName String
     */
    public File saveImageInCache(Uri imageUri, String imageName) {
        // Resolves the content or file URI to a filesystem path through AppManager before any
        // decoding.
        String filePath = AppManager.getInstance(mContext).getRealPathFromURI(imageUri);
        android.util.Log.i(DEBUG_TAG, "saveImageInCache: " + filePath);

        float maxWidth = IMAGE_FILE_MAX_WIDTH;
        float maxHeight = IMAGE_FILE_MAX_HEIGHT;

        Bitmap scaledBitmap = null;

        BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so checking
        // the size of a large photo costs little memory.
        bitmapOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOpts);

        float imageHeight = bitmapOpts.outHeight;
        float imageWidth = bitmapOpts.outWidth;

        // The scale factor is the larger of height/512 and width/512, so both sides fit. For
        // 2048x1024 the ratios are 2 and 4, the factor is 4, and the result is 512x256. For
        // 1000x400 the ratios are 0.78 and 1.95, giving 512x204 after truncation.
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            float imgRatio = imageHeight / maxHeight;
            float maxRatio = imageWidth / maxWidth;

            if (maxRatio > imgRatio) imgRatio = maxRatio;

            imageHeight = imageHeight / imgRatio;
            imageWidth = imageWidth / imgRatio;

            int widthInt = (int) imageWidth;
            int heightInt = (int) imageHeight;

            // The image is first decoded subsampled by inSampleSize to limit memory, then
            // createScaledBitmap brings it to the exact target size without filtering.
            bitmapOpts.inSampleSize = AppManager.getInstance(mContext).calculateInSampleSize(bitmapOpts, widthInt, heightInt);
            bitmapOpts.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(filePath, bitmapOpts);

            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, widthInt, heightInt, false);
        } else {
            // Images within 512 on both sides are decoded at full size.
            bitmapOpts.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(filePath, bitmapOpts);
        }

        String savingFilePath = getImageFilePath(imageName);

        File savingFile = new File(savingFilePath);
        // Missing parent folders are created so that the FileOutputStream can open the path.
        savingFile.getParentFile().mkdirs();

        //convert bitmap to byte array
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // The image is always stored as JPEG at quality 80, whatever the source format was.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
        byte[] byteArray = bs.toByteArray();

        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(savingFile);
            fs.write(byteArray);
            fs.flush();
            fs.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            closeQuietly(fs);

            // A write failure returns null instead of the file.
            savingFile = null;
        }

        return savingFile;
    }

    /**
     * Save a downscaled JPEG copy of a given bitmap in the image cache
     *
     * @param imageBitmap Bitmap
     * @param imageName String
     */
    public File saveImageInCache(Bitmap imageBitmap, String imageName) {
        android.util.Log.i(DEBUG_TAG, "saveImageInCache: " + imageBitmap);

        float maxWidth = IMAGE_FILE_MAX_WIDTH;
        float maxHeight = IMAGE_FILE_MAX_HEIGHT;

        Bitmap scaledBitmap = null;

        // Same fit-within-512 rule as the URI version, applied directly to the given bitmap
        // without subsampling; a bitmap already inside the box is compressed as it is.
        float imageHeight = imageBitmap.getHeight();
        float imageWidth = imageBitmap.getWidth();

        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            float imgRatio = imageHeight / maxHeight;
            float maxRatio = imageWidth / maxWidth;

            if (maxRatio > imgRatio) imgRatio = maxRatio;

            imageHeight = imageHeight / imgRatio;
            imageWidth = imageWidth / imgRatio;

            int widthInt = (int) imageWidth;
            int heightInt = (int) imageHeight;

            scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, widthInt, heightInt, false);
        } else {
            scaledBitmap = imageBitmap;
        }

        String savingFilePath = getImageFilePath(imageName);

        File savingFile = new File(savingFilePath);
        savingFile.getParentFile().mkdirs();

        //convert bitmap to byte array
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
        byte[] byteArray = bs.toByteArray();

        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(savingFile);
            fs.write(byteArray);
            fs.flush();
            fs.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            closeQuietly(fs);

            savingFile = null;
        }

        return savingFile;
    }

    /**
     * Builds the shared properties of private messages: chat_type 0, msg_type, the sender's app
     * user id and username, the recipient's friend id, and a millisecond timestamp. The returned
     * HashMap is mutable, so callers can add file properties.
     */
    private Map<String, String> prepareCustomParamsToRecipient(
            int messageType,
            UserFriend recipient,
            User sender) {
        Map<String, String> custom = new HashMap<String, String>();

        custom.put(KEY_CHAT_TYPE, String.valueOf(CHAT_TYPE_PRIVATE));
        custom.put("msg_type", String.valueOf(messageType));
        custom.put("sender_user_id", String.valueOf(sender.getUserId()));
        custom.put("sender", sender.getUsername());
        custom.put("recipient_user_id", String.valueOf(recipient.getFriendId()));
        custom.put("custom_timestamp", String.valueOf(System.currentTimeMillis()));

        return custom;
    }

    /**
     * User-room counterpart: chat_type 1, with room_id in place of the recipient.
     */
    private Map<String, String> prepareCustomParamsToUserChatroom(
            int messageType,
            UserChatroom room,
            User sender) {
        Map<String, String> custom = new HashMap<String, String>();

        custom.put(KEY_CHAT_TYPE, String.valueOf(CHAT_TYPE_USER_ROOM));
        custom.put("msg_type", String.valueOf(messageType));
        custom.put("sender_user_id", String.valueOf(sender.getUserId()));
        custom.put("sender", sender.getUsername());
        custom.put("room_id", String.valueOf(room.getRoomId()));
        custom.put("custom_timestamp", String.valueOf(System.currentTimeMillis()));

        return custom;
    }

    /**
     * Lesson-room counterpart: chat_type 2, with lesson_id.
     */
    private Map<String, String> prepareCustomParamsToLessonChatroom(
            int messageType,
            LessonChatroom room,
            User sender) {
        Map<String, String> custom = new HashMap<String, String>();

        custom.put(KEY_CHAT_TYPE, String.valueOf(CHAT_TYPE_LESSON_ROOM));
        custom.put("msg_type", String.valueOf(messageType));
        custom.put("sender_user_id", String.valueOf(sender.getUserId()));
        custom.put("sender", sender.getUsername());
        custom.put("lesson_id", String.valueOf(room.getLessonId()));
        custom.put("custom_timestamp", String.valueOf(System.currentTimeMillis()));

        return custom;
    }

    /**
     * Broadcast message to notify the message did receive
     */
    private void broadcastMessage(String action, Boolean success, Bundle extras) {
        // Fire off an intent to notify the rest of the UI process
        final Intent intent = new Intent();
        // Intents go through LocalBroadcastManager, so only receivers registered in this process
        // see them. Every intent carries success; dataObject is present only when the extras hold
        // it.
        intent.setAction(action);
        intent.putExtra("success", success);

        if (extras != null) {
            intent.putExtras(extras);
        }

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Marks chat as logged in. It then opens a private chat, with this class as listener, for each
     * related QuickBlox id in the database except the user's own, so that incoming private
     * messages from those users are routed.
     */
    private void onChatLoggedIn() {
        mChatLoggedIn = true;

        List<Integer> qbChatIdList = DataManager.getInstance(mContext).getAllRelatedQuickbloxUserIds();
        for(int qbChatId: qbChatIdList) {
            // mCurrentQbUser.getId() is unboxed here, so the ids are compared numerically.
            if (qbChatId != mCurrentQbUser.getId()) {
                createChatWithListenerIfNeeded(qbChatId, this);
            }
        }

        // The presence sender is restarted on every login.
        restartAutoPresenceSender();

        //Send Broadcast message for listeners
        broadcastMessage("com.dallario.show.muse.BROADCAST_MSG_CHAT_USER_DID_LOGIN", true, null);
    }

    /**
     * Looks up an existing private chat for the id first. The listener is attached only when a new
     * chat is created, so an existing chat keeps whatever listener it already had.
     */
    private QBPrivateChat createChatWithListenerIfNeeded(int userId, QBMessageListener<QBChat> listener) {
        // Initialises the chat service if needed, so that getInstance returns a usable service.
        if (!QBChatService.isInitialized()) {
            QBChatService.init(mContext);
        }

        QBPrivateChatManager chatManager = QBChatService.getInstance().getPrivateChatManager();
        QBPrivateChat chatInstance = chatManager.getChat(userId);

        if (chatInstance == null) {
            chatInstance = chatManager.createChat(userId, listener);
        }

        return chatInstance;
    }

    /*
    * Xmpp keep alive presence
    * */
    public void startAutoPresenceSender() {
        // Starts automatic presence with an interval argument of 30. If the chat service reports
        // it is not logged in, the exception is printed and no sender runs.
        try {
            QBChatService.getInstance().startAutoSendPresence(30);
        } catch(SmackException.NotLoggedInException nlie) {
            nlie.printStackTrace();
        }
    }

    public void stopAutoPresenceSender() {
        QBChatService.getInstance().stopAutoSendPresence();
    }

    /**
     * Stopping first means each restart leaves a single sender running with the current interval.
     */
    public void restartAutoPresenceSender() {
        stopAutoPresenceSender();
        startAutoPresenceSender();
    }
}
