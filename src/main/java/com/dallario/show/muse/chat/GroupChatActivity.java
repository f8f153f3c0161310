/*
 * Shows one group chatroom's message history in a sticky-header list and sends text, sticker and
 * image messages to it through ChatManager. The chatroom arrives as an intent extra. onCreate
 * registers a local broadcast receiver, wires the header, input panel and adapter, then either
 * restores saved history or loads a page of history on a background task. History is held twice,
 * in mMessageHistoryList and in the adapter's own list, and each prepend or append writes both in
 * the same order. Sent messages enter the list through ChatManager's deliver callbacks; messages
 * from others arrive through the broadcast receiver.
 */
package com.dallario.show.muse.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.beyondz.android.library.BZDevice;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.shop.PurchasedStickerSet;
import com.dallario.show.muse.shop.Sticker;
import com.dallario.show.muse.user.ProfileActivity;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.utils.DialogUtils;
import com.dallario.show.muse.utils.Size2D;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GroupChatActivity extends Activity implements HeaderFragment.OnButtonClickListener, ChatInputPanel.ChatInputPanelListener, ChatStickerView.ChatStickerViewListener, ChatManager.TextMessageDeliverListener, ChatManager.StickerMessageDeliverListener, ChatManager.ImageMessageDeliverListener, ChatMessageView.ChatMessageViewListener {
    /**
     * Screen name reported both to TCAgent page start/end and to the analytics tracker on each
     * resume.
     */
    private final static String SCREEN_NAME = "GroupChatScreen";
    /**
     * Intent extra key for the UserChatroom parcelable; onCreate finishes the activity at once
     * when it is absent.
     */
    public static final String INTENT_EXTRA_CHATROOM = "chatroom";

    public static final String DEBUG_TAG = GroupChatActivity.class.getSimpleName();

    private HeaderFragment mHeaderFragment;
    private StickyListHeadersListView mListView;
    private GroupChatMessageAdapter mAdapter;

    private ChatInputPanel mChatInputPanel;
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    /**
     * Replaced by the freshly loaded chatroom whenever a successful chatroom-update broadcast
     * arrives, so later sends and the info screen use the new object.
     */
    private UserChatroom mChatroom;
    /**
     * Reloaded from AppManager on every resume and passed to every send call and to the info
     * screen.
     */
    private List<UserChatroomMember> mMembers;
    private User mCurrentUser;

    private Tracker mTracker;

    private LoadMoreChatView mLoadMoreChatView;
    /**
     * Oldest message first. Element 0 is the anchor given to getUserChatroomHistory on the next
     * load, so its order must match the adapter's list.
     */
    private List<GroupChatMessage> mMessageHistoryList;
    /**
     * Room total from ChatManager, refreshed only by loadHistory and carried across recreation.
     * When it exceeds the loaded count, prependMessagesToHistory shows the load-more header.
     */
    private int mCurrentMessageTotalCount;
    /**
     * True only during the first load of a freshly created activity, so only that load jumps to
     * the newest message; later pages keep the user's position.
     */
    private boolean mIsFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.activity_group_chat);

        // Read before anything is registered, so a missing chatroom ends the activity before the
        // receiver, header or list are set up.
        mChatroom = getIntent().getParcelableExtra(INTENT_EXTRA_CHATROOM);
        if (mChatroom == null) {
            finish();
            return;
        }

        // The receiver stays registered from here until onDestroy, so broadcasts are handled even
        // while the activity is stopped. The room-entered action is in the filter but has no
        // branch in onReceive, so it changes nothing.
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_ENTER");                         // 進入房間廣播
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE");             // 收到群聊訊息廣播
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_UPDATE");                        // 聊天群組收到更新資訊廣播
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE");                // 聊天群組請求更新的廣播
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");  // 貼圖下載進度通知
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");                     // 貼圖下載&解壓縮完成的通知
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_LEAVE");                         // 聊天群離開的廣播
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_GROUPCHAT_MSG_DID_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.group_chat_header);
        mHeaderFragment.setHeaderTitle(mChatroom.getName());
        // Button tags 1 and 4 are the values onHeaderButtonClick switches on: back, and open
        // chatroom info.
        mHeaderFragment.setLeftButton(1);
        AppManager appManager = AppManager.getInstance(this);
        if (appManager.getCurrentUser() != null) {
            if (appManager.getCurrentUser().getUserId() != 26 && appManager.getCurrentUser().getQbChatId() != 0) { // no info button for user 26 or users without a QB chat id
                mHeaderFragment.setRightButton(4);
            }
        }

        mListView = (StickyListHeadersListView) findViewById(R.id.conversation_list_view);
        mAdapter = new GroupChatMessageAdapter();
        mListView.setAdapter(mAdapter);
        // Normal transcript mode auto-scrolls on a data change only when the last row is already
        // visible, so reading older messages is not interrupted by new ones.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        mChatInputPanel = (ChatInputPanel) findViewById(R.id.group_chat_input_panel);
        mChatInputPanel.setListener(this);
        mChatInputPanel.setChatStickerViewListener(this);

        mCurrentUser = appManager.getCurrentUser();
        // Members must be loaded before any send, since each send call receives this list.
        mMembers = appManager.loadGroupMemberForRoom(mChatroom.getRoomId());
        mMessageHistoryList = new ArrayList<>();
        // Registers this activity with the shared ChatManager for send results. onDestroy clears
        // all three listeners so the manager stops calling into a destroyed activity.
        ChatManager.getInstance(this).setTextMessageDeliverListener(this);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(this);
        ChatManager.getInstance(this).setImageMessageDeliverListener(this);

        // Restore path. The total count is read before prependMessagesToHistory because that
        // method compares the list size with it to decide on the load-more header. mIsFirstLoad
        // stays false here, so the saved scroll state is applied instead of jumping to the bottom.
        if (savedInstanceState != null) {
            // restore view's data & state
            Log.i(DEBUG_TAG, "onCreate: Restore from savedInstanceState");
            List<GroupChatMessage> history = savedInstanceState.getParcelableArrayList("history");
            mCurrentMessageTotalCount = savedInstanceState.getInt("totalCount");
            Parcelable listState = savedInstanceState.getParcelable("listState");
            prependMessagesToHistory(history);
            mListView.onRestoreInstanceState(listState);
        } else {
            Log.i(DEBUG_TAG, "onCreate: loadHistory");
            mIsFirstLoad = true;
            loadHistory();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so sticker sets bought in ShopActivity appear in
        // the panel afterwards.
        loadUserStickers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes members on each resume, for instance after returning from the chatroom info
        // screen.
        mMembers = AppManager.getInstance(this).loadGroupMemberForRoom(mChatroom.getRoomId());
        TCAgent.onPageStart(this, SCREEN_NAME);
        AnalyticsManager.getInstance();
        AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, SCREEN_NAME);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Listeners are cleared before the receiver is removed; both are undone only here,
        // matching their registration in onCreate.
        ChatManager.getInstance(this).setTextMessageDeliverListener(null);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(null);
        ChatManager.getInstance(this).setImageMessageDeliverListener(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save history and list's scroll position
        ArrayList<GroupChatMessage> messageList = new ArrayList<>(mMessageHistoryList);
        outState.putParcelableArrayList("history", messageList);
        outState.putInt("totalCount", mCurrentMessageTotalCount);
        outState.putParcelable("listState", mListView.onSaveInstanceState());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8474 is the request code that showSendFileMenu starts the chooser with. A gallery pick
        // returns a content Uri in getData. A camera capture started without an output extra
        // returns a thumbnail Bitmap under the "data" extra, which the else branch handles.
        if (resultCode == Activity.RESULT_OK && requestCode == 8474) {
            if (data != null) {
                Uri imgUri = data.getData();
                if (imgUri != null) {
                    sendImageMessage(imgUri); //gallery return Uri
                } else {
                    Bundle extras = data.getExtras(); //camera return Bitmap
                    if (extras != null) {
                        // Every extra key is logged so unexpected result shapes from other camera
                        // apps can be diagnosed.
                        for (String key : extras.keySet()) {
                            Log.v(DEBUG_TAG, "key: " + key);
                        }
                    }

                    if (extras != null && extras.containsKey("data")) {
                        Object dataObj = extras.get("data");
                        if(dataObj instanceof Bitmap) {
                            sendImageMessage((Bitmap)dataObj);
                        }else{
                            Log.e(DEBUG_TAG, "### Unknown data type: " + dataObj);
                        }
                    }else{
                        Log.e(DEBUG_TAG, "### Unknown result (no data key in the result)");
                    }
                }
            }
        }
    }

    /**
     * doInBackground refreshes the room total, takes the oldest loaded message as the anchor (or a
     * blank GroupChatMessage when nothing is loaded yet), fetches history for that anchor and
     * marks the room read. onPostExecute prepends the result on the main thread. Example: a total
     * of 45 with loads returning 20, 20 and 5 leaves the load-more header shown after 20 and 40
     * messages and removes it at 45.
     */
    private void loadHistory() {
        AsyncTask<Void, Void, List<GroupChatMessage>> loadingTask = new AsyncTask<Void, Void, List<GroupChatMessage>>() {
            @Override
            protected List<GroupChatMessage> doInBackground(Void... params) {
                mCurrentMessageTotalCount = ChatManager.getInstance(GroupChatActivity.this).getGroupChatMessageCount(mCurrentUser, mChatroom);
                GroupChatMessage message;
                if (mMessageHistoryList != null && mMessageHistoryList.size() > 0) {
                    message = mMessageHistoryList.get(0);
                } else {
                    message = new GroupChatMessage();
                }
                List<GroupChatMessage> groupChatMessages = ChatManager.getInstance(GroupChatActivity.this).getUserChatroomHistory(mChatroom, message);
                ChatManager.getInstance(GroupChatActivity.this).setMessageReadForRoom(mChatroom);
                return groupChatMessages;
            }

            @Override
            protected void onPostExecute(List<GroupChatMessage> result) {
                prependMessagesToHistory(result);
                // The flag is cleared after the first scroll so that pages loaded with the
                // load-more button keep the current scroll position.
                if (mIsFirstLoad) {
                    scrollToBottom();
                    mIsFirstLoad = false;
                }
            }
        };
        loadingTask.execute();
    }

    /**
     * send the input text to the chatroom
     */
    private void sendTextMessage() {
        // Strips only leading and trailing spaces and newlines, one character at a time; tabs
        // stay. Example: "  hi\n" becomes "hi". Input made only of spaces and newlines ends up
        // empty, so nothing is sent and the panel text is left as it is.
        String text = mChatInputPanel.getInputText();
        while (text.startsWith(" ") || text.startsWith("\n")) {
            text = text.substring(1);
        }
        while (text.endsWith(" ") || text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() != 0) {
            // The message is not added to the list here. It appears only when ChatManager reports
            // success through onTextMessageSent, which also clears the input.
            GroupChatMessage groupChatMessage = new GroupChatMessage();
            groupChatMessage.setType(1);
            groupChatMessage.setSendType(1); //outgoing
            groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
            groupChatMessage.setSenderString(mCurrentUser.getUsername());
            groupChatMessage.setRoomId(mChatroom.getRoomId());
            groupChatMessage.setText(text);
            // The current time goes through AppManager's converter. Section headers group a
            // message by day only if this string has the yyyy-MM-dd HH:mm:ss shape that
            // getHeaderId checks.
            groupChatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(System.currentTimeMillis())); //UnixTimestamp
            ChatManager.getInstance(this).sendTextMessageToUserChatroom(groupChatMessage, mChatroom, mMembers);
        }
    }

    /**
     * A sticker message carries the sticker's chat string as its text and the sticker's dimension.
     * Like text, it is shown only after onStickerMessageSent reports success.
     */
    private void sendStickerMessage(Sticker sticker) {
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setType(101);
        groupChatMessage.setSendType(1); //outgoing
        groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
        groupChatMessage.setSenderString(mCurrentUser.getUsername());
        groupChatMessage.setRoomId(mChatroom.getRoomId());
        groupChatMessage.setFileDimension(sticker.getDimension());
        groupChatMessage.setText(sticker.getChatMessageString());
        groupChatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(System.currentTimeMillis())); //UnixTimestamp
        ChatManager.getInstance(this).sendStickerMessageToUserChatroom(groupChatMessage, sticker, mChatroom, mMembers);
    }


    /**
     * Copies the picked image into a cache file on a background thread, named by
     * getCacheImageName. On the main thread it then reads only the file's dimensions, builds an
     * outgoing message and hands the file to ChatManager. The message enters the list through
     * onImageMessageWillUpload, before the upload finishes.
     */
    private void sendImageMessage(Uri imageUri) {
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                String cacheImageName = getCacheImageName();
                File file = ChatManager.getInstance(GroupChatActivity.this).saveImageInCache(imageUri, cacheImageName);
                return file;
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
                // outWidth and outHeight. Example: a 1920 by 1080 image yields Size2D(1920, 1080)
                // for the message.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                GroupChatMessage groupChatMessage = new GroupChatMessage();
                groupChatMessage.setType(2);
                groupChatMessage.setSendType(1); //outgoing
                groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
                groupChatMessage.setSenderString(mCurrentUser.getUsername());
                groupChatMessage.setRoomId(mChatroom.getRoomId());
                groupChatMessage.setSendingTime(AppManager.getInstance(GroupChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis()));
                groupChatMessage.setFileName(selectedImage.getName());
                groupChatMessage.setFileDimension(size2d);

                ChatManager.getInstance(GroupChatActivity.this).sendImageMessageToUserChatroom(groupChatMessage, selectedImage, mChatroom, mMembers);

            }
        };
        writeFileTask.execute();
    }

    /**
     * Same flow as the Uri variant, except that the camera's Bitmap is what gets written to the
     * cache file.
     */
    public void sendImageMessage(Bitmap bitmap) {
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                String cacheImageName = getCacheImageName();
                File file = ChatManager.getInstance(GroupChatActivity.this).saveImageInCache(bitmap, cacheImageName);
                return file;
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                GroupChatMessage groupChatMessage = new GroupChatMessage();
                groupChatMessage.setType(2);
                groupChatMessage.setSendType(1); //outgoing
                groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
                groupChatMessage.setSenderString(mCurrentUser.getUsername());
                groupChatMessage.setRoomId(mChatroom.getRoomId());
                groupChatMessage.setSendingTime(AppManager.getInstance(GroupChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis()));
                groupChatMessage.setFileName(selectedImage.getName());
                groupChatMessage.setFileDimension(size2d);

                ChatManager.getInstance(GroupChatActivity.this).sendImageMessageToUserChatroom(groupChatMessage, selectedImage, mChatroom, mMembers);

            }
        };
        writeFileTask.execute();
    }

    @Override
    public void onTextMessageWillSend(ChatMessage message) {
    }

    @Override
    public void onTextMessageSent(ChatMessage message, boolean success) {
        // A successful result whose message is not a GroupChatMessage also falls to the toast. On
        // failure the input text is kept, so the user can resend it.
        if (success && message instanceof GroupChatMessage) {
            GroupChatMessage groupChatMessage = (GroupChatMessage) message;
            appendMessageToHistory(groupChatMessage);
            mChatInputPanel.clearInputText();
        } else {
            DialogUtils.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void onStickerMessageWillSend(ChatMessage message) {
        //Do nothing
    }

    @Override
    public void onStickerMessageSent(ChatMessage message, boolean success) {
        if (success && message instanceof GroupChatMessage) {
            GroupChatMessage groupChatMessage = (GroupChatMessage) message;
            appendMessageToHistory(groupChatMessage);
        } else {
            DialogUtils.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void onImageMessageWillUpload(ChatMessage chatMessage) {
        // Image messages are added before their upload, unlike text and stickers, which are added
        // after sending. The remaining image callbacks leave the list unchanged.
        if (chatMessage instanceof GroupChatMessage) {
            GroupChatMessage groupChatMessage = (GroupChatMessage) chatMessage;
            appendMessageToHistory(groupChatMessage);
        }
    }

    @Override
    public void onImageMessageUploadProgressUpdated(ChatMessage chatMessage, int progress) {

    }

    @Override
    public void onImageMessageUploaded(ChatMessage chatMessage, boolean success, File file) {

    }

    @Override
    public void onImageMessageWillSend(ChatMessage chatMessage, File file) {

    }

    @Override
    public void onImageMessageSent(ChatMessage chatMessage, boolean success) {

    }

    private void onChatMessageReceived(GroupChatMessage groupChatMessage) {
        // Broadcasts carry messages for any room, so only those whose room id matches this
        // chatroom are shown; a null extra is ignored. The room is marked read because the message
        // is on screen.
        if (groupChatMessage != null && groupChatMessage.getRoomId() == mChatroom.getRoomId()) {
            appendMessageToHistory(groupChatMessage);
            scrollToBottom();
            ChatManager.getInstance(GroupChatActivity.this).setMessageReadForRoom(mChatroom);
        }
    }

    public void prependMessageToHistory(GroupChatMessage message) {
        // Wraps a single message in a list so that the list-based path handles both the data and
        // the load-more header.
        List<GroupChatMessage> messages = new ArrayList<>();
        messages.add(message);
        prependMessagesToHistory(messages);
    }

    public void prependMessagesToHistory(List<GroupChatMessage> messages) {
        // The same messages go to the front of both lists in the same order, keeping element 0 as
        // the oldest for the next loadHistory anchor.
        mMessageHistoryList.addAll(0, messages);
        mAdapter.prependData(messages);
        //Add load more button?
        if (mMessageHistoryList.size() < mCurrentMessageTotalCount) {
            // The load-more view is created once and reused. Its click handler disables it and
            // starts loadHistory; the next prepend re-enables it or removes it.
            if (mLoadMoreChatView == null) {
                mLoadMoreChatView = new LoadMoreChatView(GroupChatActivity.this);
                mLoadMoreChatView.setListener(new LoadMoreChatView.LoadMoreButtonListener() {
                    @Override
                    public void onLoadMoreButtonClicked() {
                        mLoadMoreChatView.toggleState(false);
                        loadHistory();
                    }
                });
            }
            // The header count check stops the load-more view from being added a second time when
            // several pages still remain.
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.addHeaderView(mLoadMoreChatView);
            }
            mLoadMoreChatView.toggleState(true);
        } else {
            // Reached once every message counted in the total is loaded, for example when 45 of 45
            // are in the list.
            mListView.removeHeaderView(mLoadMoreChatView);
        }
    }

    public void appendMessageToHistory(GroupChatMessage message) {
        List<GroupChatMessage> messages = new ArrayList<>();
        messages.add(message);
        appendMessagesToHistory(messages);
    }

    public void appendMessagesToHistory(List<GroupChatMessage> messages) {
        // Appends to the end of both lists. The total count is not changed here; only loadHistory
        // refreshes it.
        mMessageHistoryList.addAll(messages);
        mAdapter.updateDataSet(messages, false);
    }

    private void scrollToBottom() {
        // Targets the adapter's last position, the newest message, with a smooth scroll.
        mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
    }

    private void showSendFileMenu() {
        // Builds one explicit capture intent for each installed camera activity. These go into
        // EXTRA_INITIAL_INTENTS so they appear next to the image pickers in one chooser. No output
        // file is given, so cameras return a thumbnail Bitmap to onActivityResult.
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        //Create the chooser
        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE));
        //Add in the cameraIntents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, 8474);
    }

    public void loadUserStickers() {
        AsyncTask<Void, Void, List<PurchasedStickerSet>> loadingTask = new AsyncTask<Void, Void, List<PurchasedStickerSet>>() {
            @Override
            protected List<PurchasedStickerSet> doInBackground(Void... params) {
                // Purchased sticker sets are loaded off the main thread; the input panel is
                // rebuilt with them in onPostExecute.
                List<PurchasedStickerSet> stickerSets = AppManager.getInstance(GroupChatActivity.this).loadPurchasedStickerSets();
                return stickerSets;
            }

            @Override
            protected void onPostExecute(List<PurchasedStickerSet> result) {
                mChatInputPanel.reloadWithStickerSets(result);
            }
        };
        loadingTask.execute();
    }

    private void showStickerView() {
        mChatInputPanel.getChatStickerView().setVisibility(View.VISIBLE);
    }

    private void hideStickerView() {
        mChatInputPanel.getChatStickerView().setVisibility(View.GONE);
    }

    public void onDownloadProgressUpdated(int progress, int stickerSetId) {
        // Forwards download progress for the given set id to the sticker view, which shows the
        // progress for that set.
        mChatInputPanel.getChatStickerView().setDownloadProgress(progress, stickerSetId);
    }

    public void onStickerUnzipped(boolean success, int stickerSetId) {
        // The set is refreshed in the sticker view whether or not unzipping succeeded, so the view
        // shows its current state; failure only adds a toast.
        PurchasedStickerSet stickerSet = AppManager.getInstance(GroupChatActivity.this).preparePurcahsedStickerSet(stickerSetId);
        mChatInputPanel.getChatStickerView().updateStickerSet(stickerSet);
        if (!success) {
            String message = getString(R.string.STICKER_DETAILS_DOWNLOAD_FAIL);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Only logs failures. Of these three, only the text variant is reached from the receiver,
     * through the group-chat-message-updated action.
     */
    public void onTextMessageUpdatedToServer(boolean success) {
        if (!success) {
            Log.e(DEBUG_TAG, "update text message has failed");
        }
    }

    public void onStickerMessageUpdatedToServer(boolean success) {
        if (!success) {
            Log.e(DEBUG_TAG, "update sticker message has failed");
        }
    }

    public void onImageMessageUpdatedToServer(boolean success) {
        if (!success) {
            Log.e(DEBUG_TAG, "update Image message has failed");
        }
    }

    private void updateGroupInfo() {
        AsyncTask<Void, Void, UserChatroom> loadingTask = new AsyncTask<Void, Void, UserChatroom>() {
            @Override
            protected UserChatroom doInBackground(Void... params) {
                // Reloads the chatroom by the current room id off the main thread. onPostExecute
                // then replaces mChatroom and the header title, so a renamed group shows its new
                // name.
                UserChatroom chatroom = AppManager.getInstance(GroupChatActivity.this).getChatroomById(mChatroom.getRoomId());
                return chatroom;
            }

            @Override
            protected void onPostExecute(UserChatroom chatroom) {
                super.onPostExecute(chatroom);
                mChatroom = chatroom;
                mHeaderFragment.setHeaderTitle(chatroom.getName());
            }
        };
        loadingTask.execute();
    }

    private void updateGroupMemberInfo() {
    }

    private void showChatroomInfo() {
        Intent intent = new Intent(this, GroupChatInfoActivity.class);
        // Members are copied into an ArrayList because putParcelableArrayListExtra needs that
        // type. The extra keys "chatroom_members" and "chatroom" are what the info screen
        // receives.
        ArrayList<UserChatroomMember> members = new ArrayList<UserChatroomMember>(mMembers);
        intent.putParcelableArrayListExtra("chatroom_members", members);
        intent.putExtra("chatroom", mChatroom);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void broadcastMessage(String action, Boolean success, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("success", success);
        if (data != null) {
            intent.putExtras(data);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /////////////////////////////////
    //// MessageReceiver
    /////////////////////////////////

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action name, ignoring case. The meaning of "dataObject" depends on
            // the action: a message, a download progress or a sticker set id. For download
            // progress the set id comes under "ProgressObject". Missing int extras become 0 and
            // missing success flags become false.
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE")) {
                GroupChatMessage groupChatMessage = (GroupChatMessage) intent.getParcelableExtra("dataObject");
                onChatMessageReceived(groupChatMessage);
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    updateGroupInfo();
                }
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE")) {
                updateGroupMemberInfo();
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE")) {
                int stickerSetId = intent.getIntExtra("ProgressObject", 0);
                int progress = intent.getIntExtra("dataObject", 0);
                onDownloadProgressUpdated(progress, stickerSetId);
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP")) {
                boolean success = intent.getBooleanExtra("success", false);
                int stickerSetId = intent.getIntExtra("dataObject", 0);
                onStickerUnzipped(success, stickerSetId);
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_LEAVE")) {
                // The screen closes only when leaving the chatroom succeeded; a failed leave keeps
                // the chat open.
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    finish();
                }
            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_GROUPCHAT_MSG_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                onTextMessageUpdatedToServer(success);
            }
        }
    }

    /////////////////////////////////
    //// HeaderFragment delegates
    /////////////////////////////////

    @Override
    public void onHeaderButtonClick(int tag) {
        // Tags are the values passed to setLeftButton and setRightButton in onCreate; any other
        // tag does nothing.
        switch (tag) {
            case 1:
                onBackPressed();
                break;
            case 4:
                showChatroomInfo();
                break;
        }
    }

    /////////////////////////////////
    //// ChatInputPanel delegates
    /////////////////////////////////

    @Override
    public void onSendButtonClicked() {
        // Trimming and the empty check happen in sendTextMessage; the panel is cleared later, on a
        // successful send.
        sendTextMessage();

    }

    @Override
    public void onFileButtonClicked() {
        showSendFileMenu();
    }

    @Override
    public void onStickerButtonClicked() {
    }

    /////////////////////////////////
    //// ChatStickerView delegates
    /////////////////////////////////

    @Override
    public void onStickerCellClicked(Sticker sticker) {
        // Each sticker tap sends immediately; the sticker view stays open.
        sendStickerMessage(sticker);
    }

    @Override
    public void onShopButtonClicked() {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    /////////////////////////////////
    //// ChatMessageView delegates
    /////////////////////////////////

    @Override
    public void onImageMessageClicked(int fileId, String fileName) {
        // The photo screen receives only the file id and name under "file_id" and "file_name".
        Intent intent = new Intent(this, ChatPhotoActivity.class);
        intent.putExtra("file_id", fileId);
        intent.putExtra("file_name", fileName);
        startActivity(intent);
    }

    @Override
    public void onProfileImageClicked(int mSenderUserId, String mSenderString) {
        // Builds a minimal User holding only the sender's id and name for the profile screen. The
        // Parcelable cast selects the putExtra overload that parcels the object under
        // "currentUser".
        User user = new User();
        user.setUserId(mSenderUserId);
        user.setUsername(mSenderString);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable) user);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /////////////////////////////////
    //// GroupChatMessageAdapter
    /////////////////////////////////

    private class GroupChatMessageAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        /**
         * View types: the message id -99 marks a load-more row, send type 2 gives a left
         * (incoming) bubble, send type 1 gives a right (outgoing) bubble, and any other message
         * gets 0.
         */
        private final static int VIEWTYPE_UNKNOWN = 0;
        private final static int VIEWTYPE_LEFT_CHAT_BOX = 1;
        private final static int VIEWTYPE_RIGHT_CHAT_BOX = 2;
        private static final int VIEWTYPE_LOAD_MORE = 3;

        /**
         * Mirrors mMessageHistoryList in content and order; every mutation of one is paired with
         * the same change to the other.
         */
        private List<GroupChatMessage> mMessageDataSet;

        public GroupChatMessageAdapter() {
            mMessageDataSet = new ArrayList<>();
        }

        public GroupChatMessageAdapter(List<GroupChatMessage> chatMessages) {
            this();
            updateDataSet(chatMessages, true);
        }

        /**
         * A null list is ignored. With the clear flag true the contents are replaced; with false
         * they are appended, which is how appendMessagesToHistory calls it.
         */
        public void updateDataSet(List<GroupChatMessage> chatMessages, boolean clearAllBeforeUpdate) {
            if (chatMessages != null) {
                if (clearAllBeforeUpdate) mMessageDataSet.clear();
                mMessageDataSet.addAll(chatMessages);
                notifyDataSetChanged();
            }
        }

        /**
         * Rebuilds the list as new messages followed by old ones. Example: existing [C, D] and
         * incoming [A, B] give [A, B, C, D].
         */
        public void prependData(List<GroupChatMessage> messages) {
            List<GroupChatMessage> originalDataSet = new ArrayList<>(mMessageDataSet);
            mMessageDataSet.clear();
            mMessageDataSet.addAll(messages);
            mMessageDataSet.addAll(originalDataSet);
            notifyDataSetChanged();
        }

        /////////////////////////////////
        //// Adapter Delegates
        /////////////////////////////////

        @Override
        public int getCount() {
            return mMessageDataSet.size();
        }

        @Override
        public GroupChatMessage getItem(int position) {
            return mMessageDataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            GroupChatMessage chatMessage = getItem(position);
            // Uses the message's own id as the row id.
            return chatMessage.getMessageId();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = VIEWTYPE_UNKNOWN;
            GroupChatMessage chatMessage = getItem(position);
            if (chatMessage.getMessageId() == -99) { //Load more button
                viewType = VIEWTYPE_LOAD_MORE;
            } else if (chatMessage.getSendType() == 2) { //incoming
                viewType = VIEWTYPE_LEFT_CHAT_BOX;
            } else if (chatMessage.getSendType() == 1) { //outgoing
                viewType = VIEWTYPE_RIGHT_CHAT_BOX;
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is created only when none is recycled; otherwise the recycled view is
            // rebound. Rows of any other type get a blank View, which the next check returns
            // without binding a message.
            if (convertView == null) {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case VIEWTYPE_LEFT_CHAT_BOX:
                        convertView = new ChatIncomingMessageView(GroupChatActivity.this);
                        break;
                    case VIEWTYPE_RIGHT_CHAT_BOX:
                        convertView = new ChatOutgoingMessageView(GroupChatActivity.this);
                        break;
                    default:
                        convertView = new View(GroupChatActivity.this);
                        break;
                }
            }
            if (!(convertView instanceof ChatMessageView)) {
                return convertView;
            }
            ChatMessageView chatMessageView = (ChatMessageView) convertView;
            GroupChatMessage chatMessage = getItem(position);
            chatMessageView.configureCellWithMessage(chatMessage);
            // The listener is set on every bind so image and profile taps in reused rows reach
            // this activity.
            chatMessageView.setListener(GroupChatActivity.this);
            return chatMessageView;
        }

        /////////////////////////////////
        //// StickyHeader Delegates
        /////////////////////////////////

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled header view if there is one; the label is the message's day,
            // built by getHeaderStringByDateString.
            convertView = convertView != null ? convertView : new ChatMessageHeaderView(GroupChatActivity.this);
            ChatMessage chatMessage = getItem(position);

            String dateString = getHeaderStringByDateString(chatMessage.getSendingTime());

            ChatMessageHeaderView chatMessageView = (ChatMessageHeaderView) convertView;
            chatMessageView.setDate(dateString);
            return chatMessageView;
        }

        @Override
        public long getHeaderId(int position) {
            // Groups rows by calendar day. For a matching time, the date part before the space
            // loses its dashes and is parsed, so YYYY-MM-DD becomes the eight-digit number
            // YYYYMMDD, shared by every message of that day. All times that do not match the
            // pattern share id 0.
            ChatMessage chatMessage = getItem(position);
            String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
            if (!chatMessage.getSendingTime().matches(sendTimeFormat)) {
                return 0;
            } else {
                String sendingTime = chatMessage.getSendingTime();
                sendingTime = sendingTime.split(" ")[0];
                sendingTime = sendingTime.replaceAll("-", "");
                return Long.parseLong(sendingTime);
            }
        }

        /**
         * Returns an empty string for a time that does not match the pattern or cannot be parsed.
         * Otherwise it gives the date followed by the abbreviated weekday name ("EE") in the
         * default locale.
         */
        private String getHeaderStringByDateString(String dateString) {
            String s;
            String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
            if (!dateString.matches(sendTimeFormat)) {
                s = "";
            } else {
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd EE");
                Date date = null;
                try {
                    date = inputDateFormat.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date == null) {
                    s = "";
                } else {
                    s = outputDateFormat.format(date);
                }
            }
            return s;
        }
    }

    /////////////////////////////////
    //// Cache ////
    /////////////////////////////////

    private String getCacheImageName() {
        // The name comes from a format resource filled with the user's chat id, the room id, the
        // current time down to the second and the "jpg" extension, in argument order 0 to 3.
        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyyMMddHHmmss");
        String filename = getString(R.string.CHAT_GROUP_IMAGE_FILE_NAME_FORMAT
                , mCurrentUser.getQbChatId() //0
                , mChatroom.getRoomId() //1
                , currentTime //2
                , "jpg");
        return filename;
    }
}
