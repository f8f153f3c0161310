/*
 * Shows one conversation between the signed-in user and a friend passed as a parcelable extra, in
 * a sticky-header list whose adapter keeps a copy of mMessageHistoryList. History is loaded one
 * page at a time on a background task and prepended, with a load-more header shown while fewer
 * messages are held than the stored total. New outgoing and incoming messages are appended.
 * Sending builds a ChatMessage and hands it to the ChatManager singleton, which reports back
 * through the deliver-listener callbacks registered in onCreate and cleared in onDestroy. A local
 * broadcast receiver routes incoming messages, sticker download and unzip events, and
 * server-update results to handler methods.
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
import com.dallario.show.muse.user.UserFriend;
import com.dallario.show.muse.utils.DialogUtils;
import com.dallario.show.muse.utils.Size2D;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Activity to display chat conversation between two users<br>
 * <br>
 * Typical usage:<br>
 * <pre>
 * Intent intent = new Intent(mContext, ChatActivity.class);
 * intent.putExtra(ChatActivity.INTENT_EXTRA_FRIEND, friend);
 * startActivity(intent);
 * </pre>
 *
 */
public class ChatActivity extends Activity implements HeaderFragment.OnButtonClickListener, ChatInputPanel.ChatInputPanelListener, ChatStickerView.ChatStickerViewListener, ChatManager.TextMessageDeliverListener, ChatManager.StickerMessageDeliverListener, ChatManager.ImageMessageDeliverListener, ChatMessageView.ChatMessageViewListener{
    public static final String DEBUG_TAG = ChatActivity.class.getSimpleName();
	
	private ChatInputPanel mChatInputPanel;		// input panel to write text message
	/**
	 * Conversation partner read from INTENT_EXTRA_FRIEND. Its friend id filters incoming messages
	 * and fills the recipient id of outgoing ones.
	 */
	private UserFriend mFriend;
	private User mCurrentUser;	
    private ChatMessageAdapter mAdapter;
    /**
     * Messages currently shown, oldest first, wrapped with Collections.synchronizedList.
     * loadHistory reads its first element on a background thread while the main thread adds to it.
     * The prepend and append methods keep it in step with the adapter's own list.
     */
    private List<ChatMessage> mMessageHistoryList;
    private LoadMoreChatView mLoadMoreChatView;
    /**
     * Stored message count for this pair, refreshed by each loadHistory run.
     * prependMessagesToHistory compares it with the list size to decide whether the load-more
     * header is shown.
     */
    private int mCurrentMessageTotalCount;

    public static final String INTENT_EXTRA_FRIEND = "friend";
    private HeaderFragment mHeaderFragment;
    private StickyListHeadersListView mListView;
    /**
     * Set only on a fresh start and cleared after the first page arrives, so only that first page
     * scrolls to the bottom. Later load-more pages leave the scroll position alone.
     */
    private boolean mIsFirstLoad;

    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    //analytics
    private Tracker mTracker;
    private static final String SCREEN_NAME = "ChatRoomScreen";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(DEBUG_TAG, "onCreate");

        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.activity_chat);

        // Must be present: setHeaderTitle dereferences it a few lines below.
        mFriend = (UserFriend) getIntent().getParcelableExtra(INTENT_EXTRA_FRIEND);

        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        // Each action added here has a matching branch in MessageReceiver.onReceive, and a new
        // action needs both.
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");
        mMessageFilter.addAction("com.dallario.show.muse.IMAGE_MESSAGE_HAS_SENT");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHAT_MSG_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_IMAGECHAT_MSG_DID_UPLOAD_TO_SERVER");

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // lifetime, including while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        // set up header
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.chat_header);
        mHeaderFragment.setHeaderTitle(mFriend.getUsername());
        // Tags 1 and 5 are the values onHeaderButtonClick maps to back and to the friend's
        // profile.
        mHeaderFragment.setLeftButton(1);
        mHeaderFragment.setRightButton(5);

        mListView = (StickyListHeadersListView) findViewById(R.id.conversation_list_view);
        mAdapter = new ChatMessageAdapter();
        mListView.setAdapter(mAdapter);

        mChatInputPanel = (ChatInputPanel)findViewById(R.id.chat_input_panel);
        mChatInputPanel.setListener(this);
        mChatInputPanel.setChatStickerViewListener(this);

        mCurrentUser = AppManager.getInstance(this).getCurrentUser();
        // Must exist before the restore/load branch below, because prependMessagesToHistory writes
        // into it.
        mMessageHistoryList = Collections.synchronizedList(new ArrayList<ChatMessage>());

        // Send results come back to this activity through these listeners. onDestroy sets them
        // back to null.
        ChatManager.getInstance(this).setTextMessageDeliverListener(this);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(this);
        ChatManager.getInstance(this).setImageMessageDeliverListener(this);

        // After recreation, the saved messages, scroll state and total count are reused instead of
        // querying storage again. The total is read before prepending because
        // prependMessagesToHistory compares against it when deciding on the load-more header.
        if (savedInstanceState != null) {
        	Log.i(DEBUG_TAG, "onCreate: Restore from savedInstanceState");
        	List<ChatMessage> savedHistory = savedInstanceState.getParcelableArrayList("history");
        	Parcelable listState = savedInstanceState.getParcelable("listState");
        	mCurrentMessageTotalCount = savedInstanceState.getInt("totalCount");
	        prependMessagesToHistory(savedHistory);
	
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
    	
    	// Runs on every start, so after returning from ShopActivity the panel is rebuilt with the
    	// current purchased sticker sets.
    	loadUserStickers();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Paired with onPageEnd in onPause, so a page visit is counted for each resume/pause
    	// cycle.
    	TCAgent.onPageStart(ChatActivity.this,SCREEN_NAME);
        AnalyticsManager.getInstance().sendScreensToAnalytics(mTracker,SCREEN_NAME);

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(ChatActivity.this,SCREEN_NAME);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Clears the callbacks so ChatManager stops calling into this destroyed activity.
        ChatManager.getInstance(this).setTextMessageDeliverListener(null);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(null);
        ChatManager.getInstance(this).setImageMessageDeliverListener(null);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Copies into a plain ArrayList because putParcelableArrayList requires that type, and the
	    // synchronized wrapper is not one.
	    ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>(mMessageHistoryList);
	    outState.putParcelableArrayList("history", messageList);
	    outState.putParcelable("listState", mListView.onSaveInstanceState());
	    outState.putInt("totalCount", mCurrentMessageTotalCount);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.i(DEBUG_TAG, "onActivityResult: " + requestCode + " | " + resultCode + " | " + data);
    	super.onActivityResult(requestCode, resultCode, data);

    	// 8474 is the request code passed by showSendFileMenu. Cancelled picks and other results
    	// are ignored.
    	if (resultCode == RESULT_OK && requestCode == 8474) {

    		if (data != null) {
                // Gallery pickers return a content Uri. A camera capture started without an output
                // location instead returns a thumbnail Bitmap in the "data" extra, which the else
                // branch handles.
                Uri imgUri = data.getData();

    			if (imgUri != null) {
                    sendImageMessage(imgUri);
    			} else {
    				Bundle extras = data.getExtras();
    				
    				// Logs every extra key to help diagnose results that match neither shape.
    				if (extras != null)
    					for (String key : extras.keySet())
    						Log.v(DEBUG_TAG, "key: " + key);
    				
    				if (extras != null && extras.containsKey("data")) {
    					Object dataObj = extras.get("data");
    					if (dataObj instanceof Bitmap) {
                            sendImageMessage((Bitmap)dataObj);
    					} else
    						Log.e(DEBUG_TAG, "### Unknown data type: " + dataObj);
    				}
    				else
    					Log.e(DEBUG_TAG, "### Unknown result (no data key in the result)");
    			}
    		}
    	}
    }

    /**
     * Fetches the page of messages older than the one currently shown first, using the first list
     * element as the cursor. The count query, history query and mark-as-read call all run in
     * doInBackground, and the page is prepended on the main thread in onPostExecute.
     */
    public void loadHistory()
    {
    	AsyncTask<Void, Void, List<ChatMessage>> loadingTask = new AsyncTask<Void, Void, List<ChatMessage>>()
    			{
			    	@Override
					protected List<ChatMessage> doInBackground(Void... params)
					{
						mCurrentMessageTotalCount = ChatManager.getInstance(ChatActivity.this).getChatMessageCount(mCurrentUser, mFriend);

                        ChatMessage lastMessage;
                        if (mMessageHistoryList != null && mMessageHistoryList.size() > 0)
                        {
                            lastMessage = mMessageHistoryList.get(0);
                        }
                        else {
                            // An empty ChatMessage is passed as the cursor when nothing has been
                            // loaded yet.
                            lastMessage = new ChatMessage();
                        }

						List<ChatMessage> chatMessages = ChatManager.getInstance(ChatActivity.this).getChatHistory(mCurrentUser, mFriend, lastMessage);

                        //set all messages from current friend to read
                        ChatManager.getInstance(ChatActivity.this).setMessageReadForSender(mFriend);

				        return chatMessages;
					}
					
					@Override
					protected void onPostExecute(List<ChatMessage> result)
					{
                        // Prepending keeps the list oldest first, since each page comes from
                        // before what is shown. The same call also updates the load-more header.
                        prependMessagesToHistory(result);

                        if (mIsFirstLoad)
                        {
                            scrollToBottom();
                            mIsFirstLoad = false;
                        }
					}
    			};
    	loadingTask.execute();
    }

    /**
     * Trims leading and trailing spaces and newlines one character at a time; tabs and other
     * whitespace stay. For example, "\n hi \n" becomes "hi". A message that ends up empty is
     * dropped without feedback. Nothing is appended here: onTextMessageSent appends the message
     * and clears the input only on success.
     */
    public void sendTextMessage()
    {
        String text = mChatInputPanel.getInputText();

        while (text.startsWith(" ") || text.startsWith("\n")) {
            text = text.substring(1);
        }
        while (text.endsWith(" ") || text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }

        if (text.length() != 0) {
        	ChatMessage chatMessage = new ChatMessage();
        	chatMessage.setType(1);
        	chatMessage.setSendType(1);			// this is sending message
        	chatMessage.setSenderUserId(mCurrentUser.getUserId());
        	chatMessage.setSenderString(mCurrentUser.getUsername());
        	chatMessage.setRecipientUserId(mFriend.getFriendId());
        	chatMessage.setText(text);

            // The current time is formatted by AppManager into the same string form that
            // getHeaderId later parses into a day header.
            long timestamp = System.currentTimeMillis();
            String timeString = AppManager.getInstance(this).convertUnixTimestampToString(timestamp);
            chatMessage.setSendingTime(timeString);

            ChatManager.getInstance(this).sendTextMessageToFriend(chatMessage, mFriend);
        }
    }

    /**
     * Builds a type 101 message that carries the sticker's chat string as text, plus the sticker's
     * dimension. Like text, it appears in the list only when onStickerMessageSent reports success.
     */
    public void sendStickerMessage(Sticker sticker)
    {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(101);
        chatMessage.setSendType(1);            // this is sending message
        chatMessage.setSenderUserId(mCurrentUser.getUserId());
        chatMessage.setSenderString(mCurrentUser.getUsername());
        chatMessage.setRecipientUserId(mFriend.getFriendId());
        chatMessage.setText(sticker.getChatMessageString());
        chatMessage.setFileDimension(sticker.getDimension());

        long timestamp = System.currentTimeMillis();
        String timeString = AppManager.getInstance(this).convertUnixTimestampToString(timestamp);
        chatMessage.setSendingTime(timeString);

        ChatManager.getInstance(this).sendStickerMessageToFriend(chatMessage, sticker, mFriend);
    }

    /**
     * Copies the picked image into a cache file on a background thread. Then, on the main thread,
     * it reads only the image bounds and builds a type 2 message for ChatManager.
     */
    public void sendImageMessage(final Uri imageUri) {

        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>()
        {
            @Override
            protected File doInBackground(Void... params)
            {
                String cacheImageName = getCacheImageName();
                File file = ChatManager.getInstance(ChatActivity.this).saveImageInCache(imageUri, cacheImageName);
                return file;
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                // get image dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. For
                // example, a 3000x2000 photo yields Size2D(3000, 2000) at almost no memory cost.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth,options.outHeight);

                // create chat message
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setType(2);
                chatMessage.setSendType(1);			// this is sending message
                chatMessage.setSenderUserId(mCurrentUser.getUserId());
                chatMessage.setSenderString(mCurrentUser.getUsername());
                chatMessage.setRecipientUserId(mFriend.getFriendId());

                String timeString = AppManager.getInstance(ChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis());
                chatMessage.setSendingTime(timeString);

                // The cache file's name becomes the message's file name. getCacheImageName builds
                // it from both users' chat ids and a timestamp.
                chatMessage.setFileName(selectedImage.getName());
                chatMessage.setFileDimension(size2d);

                ChatManager.getInstance(ChatActivity.this).sendImageMessageToFriend(chatMessage, selectedImage, mFriend);
            }
        };
        writeFileTask.execute();
    }

    /**
     * Camera-thumbnail variant: the same steps as the Uri overload, except that the Bitmap itself
     * is written to the cache.
     */
    public void sendImageMessage(final Bitmap bitmap) {

        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>()
        {
            @Override
            protected File doInBackground(Void... params)
            {
                String cacheImageName = getCacheImageName();
                File file = ChatManager.getInstance(ChatActivity.this).saveImageInCache(bitmap, cacheImageName);
                return file;
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                // get image dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth,options.outHeight);

                // create chat message
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setType(2);
                chatMessage.setSendType(1);			// this is sending message
                chatMessage.setSenderUserId(mCurrentUser.getUserId());
                chatMessage.setSenderString(mCurrentUser.getUsername());
                chatMessage.setRecipientUserId(mFriend.getFriendId());

                String timeString = AppManager.getInstance(ChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis());
                chatMessage.setSendingTime(timeString);

                chatMessage.setFileName(selectedImage.getName());
                chatMessage.setFileDimension(size2d);

                ChatManager.getInstance(ChatActivity.this).sendImageMessageToFriend(chatMessage, selectedImage, mFriend);
            }
        };
        writeFileTask.execute();
    }

    /**
     * Nothing is shown before sending; the text message appears only once onTextMessageSent
     * succeeds.
     */
    @Override
    public void onTextMessageWillSend(ChatMessage message)
    {
    }

    // this is a callback from ChatManager
    @Override
    public void onTextMessageSent(ChatMessage message, boolean success)
    {
    	// On failure the message is not added and the input keeps its text, so the user can tap
    	// send again.
    	if (success) {
            appendMessageToHistory(message);
            mChatInputPanel.clearInputText();

            // update it to community
            AppManager.getInstance(ChatActivity.this).updateMessageToServer(message);
    	}
    	else
    	{
            DialogUtils.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER );
    	}
    }

    @Override
    public void onStickerMessageWillSend(ChatMessage message)
    {
    }

    // this is a callback from ChatManager
    @Override
    public void onStickerMessageSent(ChatMessage message, boolean success)
    {
        if (success) {
            appendMessageToHistory(message);
        }
        else
        {
            DialogUtils.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER );
        }
    }

    /**
     * Unlike text and stickers, an image message is appended before its upload finishes, so it is
     * shown even while the file is still being sent.
     */
    @Override
    public void onImageMessageWillUpload(ChatMessage chatMessage)
    {
        appendMessageToHistory(chatMessage);
    }

    @Override
    public void onImageMessageUploaded(ChatMessage chatMessage, boolean success, File selectedImage)
    {
        // On success, the file and message are passed on to AppManager's server upload. A failure
        // is only logged, and the message already appended stays in the list.
        if (success)
        {
            AppManager.getInstance(ChatActivity.this).uploadImageMessageToServer(selectedImage, chatMessage);
        }
        else
        {
            Log.v(DEBUG_TAG, "ImageMesageUpload has failed");
        }
    }

    @Override
    public void onImageMessageWillSend(ChatMessage chatMessage, File selectedImage)
    {
    }

    @Override
    public void onImageMessageUploadProgressUpdated(ChatMessage chatMessage, int progress)
    {
    }

    /**
     * Also reached from the IMAGE_MESSAGE_HAS_SENT broadcast, and does nothing with either
     * argument.
     */
    @Override
    public void onImageMessageSent(ChatMessage chatMessage, boolean success)
    {
    }

    /**
     * Only messages whose sender id equals this friend's id are shown; messages for other
     * conversations that arrive over the broadcast are ignored. The friend's messages are marked
     * read again right away, so they stay read while the screen is open.
     */
    public void onChatMessageReceived(ChatMessage message)
    {
        // show it in conversation view
        if(message!= null && message.getSenderUserId() == mFriend.getFriendId())
        {
            appendMessageToHistory(message);

            //set all messages from current friend to read
            ChatManager.getInstance(ChatActivity.this).setMessageReadForSender(mFriend);

        }
    }

    public void prepareImageMessagePlaceholder(File originalImage)
    {

    	
    }

    public void notifyImageMessageUploadProgress(int messageId, int progress)
    {


    }

    /**
     * Convenience wrapper that routes a single message through the list version, so the header
     * logic runs as well.
     */
    public void prependMessageToHistory(ChatMessage message)
    {
    	List<ChatMessage> messages = new ArrayList<ChatMessage>();
    	messages.add(message);

    	prependMessagesToHistory(messages);
    }

    /**
     * Adds older messages at the front of both the activity list and the adapter list, then
     * decides whether the load-more header is needed. Example: with a total of 45, 20 loaded shows
     * the header, 40 keeps it, and reaching 45 removes it.
     */
    public void prependMessagesToHistory(List<ChatMessage> messages)
    {
    	mMessageHistoryList.addAll(0, messages);
    	mAdapter.prependData(messages);

        if (mMessageHistoryList.size() < mCurrentMessageTotalCount)
        {
            if (mLoadMoreChatView == null)
            {
                // Created once on first need and reused for every later page.
                mLoadMoreChatView = new LoadMoreChatView(this);
                mLoadMoreChatView.setListener(new LoadMoreChatView.LoadMoreButtonListener()
                {
                    @Override
                    public void onLoadMoreButtonClicked()
                    {
                        // calling loadhistory by clicking button
                        mLoadMoreChatView.toggleState(false);
                        loadHistory();
                    }
                });
            }

            // The load-more view is the only header this code adds, so a count of 0 means it is
            // not attached yet. This check keeps it from being added twice.
            if (mListView.getHeaderViewsCount() == 0)
                mListView.addHeaderView(mLoadMoreChatView);

            mLoadMoreChatView.toggleState(true);
        }
        else
            mListView.removeHeaderView(mLoadMoreChatView);
    }

    public void appendMessageToHistory(ChatMessage message)
    {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.add(message);
        appendMessagesToHistory(messages);
    }

    /**
     * Adds newer messages at the end of both lists. Unlike prepend, it leaves the load-more header
     * unchanged.
     */
    public void appendMessagesToHistory(List<ChatMessage> messages)
    {
        mMessageHistoryList.addAll(messages);
        mAdapter.appendData(messages);
    }

    public void scrollToBottom()
    {
        // Targets the last adapter position, count minus one.
        mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
    }

    /**
     * Holds its own message list, separate from mMessageHistoryList. It maps each message to an
     * incoming or outgoing row and groups rows under a sticky header per calendar day.
     */
    private class ChatMessageAdapter extends BaseAdapter implements StickyListHeadersAdapter
    {
    	private static final int VIEWTYPE_UNKNOWN = 0;
    	private static final int VIEWTYPE_LEFT_CHAT_BOX = 1;
    	private static final int VIEWTYPE_RIGHT_CHAT_BOX = 2;
    	private static final int VIEWTYPE_LOAD_MORE = 3;

    	private List<ChatMessage> mMessageDataSet = new ArrayList<ChatMessage>();
        
        public ChatMessageAdapter()
        {
        	
        }
        
        public ChatMessageAdapter(List<ChatMessage> chatMessages)
        {
        	this();
        	updateDataSet(chatMessages);
        }

        /**
         * A null list is ignored, leaving the current data set in place.
         */
        public void updateDataSet(List<ChatMessage> chatMessages) {
            if (chatMessages != null) {
                mMessageDataSet = chatMessages;
                notifyDataSetChanged();
            }
        }
        
        /**
         * Rebuilds the list as the new messages followed by a snapshot of the old ones. For
         * example, old [c, d] plus [a, b] gives [a, b, c, d]. The snapshot is needed because
         * clear() empties the same list.
         */
        public void prependData(List<ChatMessage> messages) {
        	List<ChatMessage> originalDataSet = new ArrayList<ChatMessage>(mMessageDataSet);
           	
        	mMessageDataSet.clear();
        	mMessageDataSet.addAll(messages);
        	mMessageDataSet.addAll(originalDataSet);

            notifyDataSetChanged();
        }

        public void appendData(List<ChatMessage> messages) {

            if (mMessageDataSet == null)
            {
                updateDataSet(messages);
            }

            mMessageDataSet.addAll(messages);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessageDataSet.size();
        }

        @Override
        public ChatMessage getItem(int position) {
            return mMessageDataSet.get(position);
        }

        /**
         * Uses the message's own id as the row id.
         */
        @Override
        public long getItemId(int position) {
        	ChatMessage chatMessage = getItem(position);
        	return chatMessage.getMessageId();
        }
        
        /**
         * Chooses the row kind from the message. Id -99 marks a load-more row, send type 1 goes
         * right, send type 2 keeps the left default, and any other send type is unknown.
         */
        @Override
        public int getItemViewType(int position) {
        	int viewType = VIEWTYPE_LEFT_CHAT_BOX;
        	ChatMessage chatMessage = getItem(position);
        	
        	if (chatMessage.getMessageId() == -99) {
        		viewType = VIEWTYPE_LOAD_MORE;
        	} else if (chatMessage.getSendType() == 2) {
        		// incoming messages keep the left chat box
        	} else if (chatMessage.getSendType() == 1) {
        		viewType = VIEWTYPE_RIGHT_CHAT_BOX;
        	} else {
        		viewType = VIEWTYPE_UNKNOWN;
        	}
        	
        	return viewType;
        }
        
        @Override
        public int getViewTypeCount() {
        	return 3;
        }        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ChatMessageView chatMessageView = null;
        	
        	// A new view is created only when none is recycled. The list hands back views of the
        	// same type, so an incoming row is not reused for an outgoing message.
        	if (convertView == null) {
        		int viewType = getItemViewType(position);

        		switch (viewType) {
        		case VIEWTYPE_LEFT_CHAT_BOX:
        			convertView = new ChatIncomingMessageView(ChatActivity.this);
        			break;
        		case VIEWTYPE_RIGHT_CHAT_BOX:
        			convertView = new ChatOutgoingMessageView(ChatActivity.this);
        			break;
        		default:
        			convertView = new View(ChatActivity.this);
        			break;
        		}
        	}

        	// Load-more and unknown rows are a plain View, returned empty without binding.
        	if (!(convertView instanceof ChatMessageView)) {
        		return convertView;
        	}
        	chatMessageView = (ChatMessageView) convertView;
        	ChatMessage chatMessage = getItem(position);
        	chatMessageView.configureCellWithMessage(chatMessage);

            // Set on every bind, so taps on images and profile pictures in any row reach this
            // activity's ChatMessageViewListener methods.
            chatMessageView.setListener(ChatActivity.this);

            return chatMessageView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view;


            if (convertView == null) {
                view = new ChatMessageHeaderView(ChatActivity.this);
            } else {
                view = convertView;
            }

            // The header text comes from the first message of that day's group, formatted by
            // getHeaderStringByDateString.
            ChatMessage message = getItem(position);
            String date = getHeaderStringByDateString(message.getSendingTime());

            ChatMessageHeaderView chatMessageHeaderView = (ChatMessageHeaderView) view;
            chatMessageHeaderView.setDate(date);

            return chatMessageHeaderView;
        }

        /**
         * Messages from the same calendar day share a header id. A time such as "1234-05-06
         * 07:08:09" matches the pattern, and its date part without dashes gives id 12340506. Every
         * time that is not in that exact form falls into header 0.
         */
        @Override
        public long getHeaderId(int position) {

              ChatMessage chatMessage = getItem(position);

              String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

              if(!chatMessage.getSendingTime().matches(sendTimeFormat))
              {
                  return 0;
              }

              String yearString = chatMessage.getSendingTime().split(" ")[0].replaceAll("-", "");


            return Long.parseLong(yearString);
        }

        /**
         * Turns a sending time into the header label: the date followed by the abbreviated weekday
         * in the default locale. Input that does not match the pattern, or fails to parse, gives
         * an empty string.
         */
        private String getHeaderStringByDateString(String dateString)
        {
            String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

            if(!dateString.matches(sendTimeFormat))
            {
                return "";
            }
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd EE");

            Date date = null;
            try {
                date = inputDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String outputDateString = "";
            if(date != null)
            {
                outputDateString = outputDateFormat.format(date);
            }

            return outputDateString;
        }
    }

    public void showFriendProfile()
    {
        // Only the friend's id and name are copied into a new User, passed under the "currentUser"
        // extra like onProfileImageClicked does.
        User user = new User();
        user.setUserId(mFriend.getFriendId());
        user.setUsername(mFriend.getUsername());

        Intent intent = new Intent(this,ProfileActivity.class);

        intent.putExtra("currentUser",(Parcelable)user);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

    }

    /**
     * Builds a chooser whose main entry is a gallery GET_CONTENT for images, with one capture
     * intent per installed camera activity added as extra initial choices. No output location is
     * given, so camera results come back as the thumbnail handled in onActivityResult.
     */
    private void showSendFileMenu()
    {
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            // Pins each copy to one camera activity, so every camera app appears as its own entry
            // in the chooser.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, 8474);
    }
    
    /**
     * Reads the purchased sticker sets off the main thread, then rebuilds the input panel's
     * sticker view with them in onPostExecute.
     */
    public void loadUserStickers()
    {
        AsyncTask<Void, Void, List<PurchasedStickerSet>> loadingTask = new AsyncTask<Void, Void, List<PurchasedStickerSet>>()
                {
                    @Override
                    protected List<PurchasedStickerSet> doInBackground(Void... params)
                    {
                        List<PurchasedStickerSet> stickerSets = AppManager.getInstance(ChatActivity.this).loadPurchasedStickerSets();
                        return stickerSets;
                    }

                    @Override
                    protected void onPostExecute(List<PurchasedStickerSet> result)
                    {
                        mChatInputPanel.reloadWithStickerSets(result);
                    }
                };
        loadingTask.execute();

    }

    private void showStickerView()
    {
        mChatInputPanel.getChatStickerView().setVisibility(View.VISIBLE);
    }
    
    private void hideStickerView()
    {
    	mChatInputPanel.getChatStickerView().setVisibility(View.GONE);
    }

    public void onDownloadProgressUpdated(int progress, int stickerSetId)
    {
        // Forwards a download progress update for one sticker set to the sticker view.
        mChatInputPanel.getChatStickerView().setDownloadProgress(progress, stickerSetId);
    }

    public void onStickerUnzipped(boolean success, int stickerSetId)
    {
        // The set is reloaded and pushed to the sticker view whether or not unzipping succeeded.
        // Only a failure also shows a toast.
        PurchasedStickerSet stickerSet = AppManager.getInstance(this).preparePurcahsedStickerSet(stickerSetId);

        mChatInputPanel.getChatStickerView().updateStickerSet(stickerSet);

        if (!success)
        {
            String message = getString(R.string.STICKER_DETAILS_DOWNLOAD_FAIL);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Server-update results only produce a log line on failure; success needs no visible change.
     */
    public void onTextMessageUpdatedToServer(boolean success)
    {
        if(!success)
        {
            Log.e(DEBUG_TAG,"update text message has failed");
        }
    }

    public void onStickerMessageUpdatedToServer(boolean success)
    {
        if(!success)
        {
            Log.e(DEBUG_TAG,"update sticker message has failed");
        }
    }

    public void onImageMessageUpdatedToServer(boolean success)
    {
        if(!success)
        {
            Log.e(DEBUG_TAG,"update Image message has failed");
        }
    }



    /**
     * Dispatches by action, compared ignoring case. Payloads use generic keys: the
     * download-progress broadcast, for example, carries the set id under "ProgressObject" and the
     * progress under "dataObject".
     */
    private class MessageReceiver extends BroadcastReceiver {
        public MessageReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE"))
            {
                ChatMessage chatMessage = (ChatMessage) intent.getParcelableExtra("dataObject");
                onChatMessageReceived(chatMessage);
            }
            else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE"))
            {
                // Missing extras default to 0 for both values.
                int stickerSetId = intent.getIntExtra("ProgressObject",0);
                int progress = intent.getIntExtra("dataObject",0);
                onDownloadProgressUpdated(progress, stickerSetId);
            }
            else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP"))
            {
                boolean success = intent.getBooleanExtra("success", false);
                int stickerSetId = intent.getIntExtra("dataObject", 0);
                onStickerUnzipped(success, stickerSetId);
            }
            else if (action.equalsIgnoreCase("com.dallario.show.muse.IMAGE_MESSAGE_HAS_SENT"))
            {
                boolean success = intent.getBooleanExtra("success", false);
                ChatMessage chatMessage = (ChatMessage) intent.getParcelableExtra("dataObject");
                onImageMessageSent(chatMessage,success);
            }
            else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHAT_MSG_DID_UPDATE"))
            {
                boolean success = intent.getBooleanExtra("success",false);

                // Defaults to -1 when absent, so neither branch runs. Types 1 and 101 match what
                // sendTextMessage and sendStickerMessage set.
                int msgType = intent.getIntExtra("message_type", -1);

                if(msgType == 1)
                {
                    onTextMessageUpdatedToServer(success);
                }
                else if(msgType == 101)
                {
                    onStickerMessageUpdatedToServer(success);
                }
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_IMAGECHAT_MSG_DID_UPLOAD_TO_SERVER"))
            {
                    boolean success = intent.getBooleanExtra("success",false);
                    onImageMessageUpdatedToServer(success);
            }

        }
    }

    private void broadcastMessage(String action, Boolean success, Bundle data) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("success",success);

		if(data != null)
		{
			intent.putExtras(data);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

    // file name for a chat image stored in the cache
    private String getCacheImageName()
    {
    	String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyyMMddHHmmss");
    	// The name format resource combines both users' chat ids, the timestamp with seconds
    	// resolution and the jpg extension.
    	String filename = getString(R.string.CHAT_IMAGE_FILE_NAME_FORMAT, mCurrentUser.getQbChatId(), mFriend.getQbChatId(), currentTime, "jpg");
    	return filename;
    }

    @Override
    public void onHeaderButtonClick(int tag) {
        // Tags match those given to setLeftButton and setRightButton in onCreate; other tags are
        // ignored.
        switch (tag)
        {
            case 1:
                onBackPressed();
                break;
            case 5:
                showFriendProfile();
                break;
            default:
                break;
        }

    }

    @Override
    public void onSendButtonClicked() {
        sendTextMessage();
    }

    @Override
    public void onFileButtonClicked() {
        showSendFileMenu();
    }

    @Override
    public void onStickerButtonClicked() {

    }

    @Override
    public void onStickerCellClicked(Sticker sticker) {
        sendStickerMessage(sticker);

    }

    @Override
    public void onShopButtonClicked() {
        // Opens the shop and passes the stickers button id as its parameter. When this activity
        // comes back, onStart reloads the sticker sets.
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("param_key_shopactivity", R.id.shop_button_stickers);
        startActivity(intent);
    }

    @Override
    public void onImageMessageClicked(int fileId, String fileName) {
        // Opens the full photo view for an image message, identified by its file id and file name.
        Intent intent = new Intent(this,ChatPhotoActivity.class);

        intent.putExtra("file_id",fileId);
        intent.putExtra("file_name",fileName);
        startActivity(intent);
    }

    @Override
    public void onProfileImageClicked(int mSenderUserId, String mSenderString) {
        // Builds a minimal User from the tapped row's sender id and name, then opens that profile
        // with the same slide animation as showFriendProfile.
        User user = new User();
        user.setUserId(mSenderUserId);
        user.setUsername(mSenderString);

        Intent intent = new Intent(this,ProfileActivity.class);

        intent.putExtra("currentUser",(Parcelable)user);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
