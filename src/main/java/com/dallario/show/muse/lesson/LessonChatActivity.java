/*
 * Runs the chat screen for one lesson: it joins the lesson's chatroom, shows its history under day
 * headers and sends text, sticker and image messages. onCreate asks AppManager for the chatroom.
 * The answers come back as local broadcasts that MessageReceiver hands to onChatroomInfoReceived,
 * then onChatroomEntered, then onChatHistoryReceived, in that order. Sending goes through
 * ChatManager, whose deliver callbacks append finished messages to both mMessageHistoryList and
 * the adapter, and the two must stay in the same order. Image picks that return before the room is
 * entered wait in mPendingIntentList until onChatroomEntered.
 */
package com.dallario.show.muse.lesson;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beyondz.android.library.BZDevice;
import com.dallario.show.muse.R;
import com.dallario.show.muse.chat.ChatIncomingMessageView;
import com.dallario.show.muse.chat.ChatInputPanel;
import com.dallario.show.muse.chat.ChatManager;
import com.dallario.show.muse.chat.ChatMessage;
import com.dallario.show.muse.chat.ChatMessageHeaderView;
import com.dallario.show.muse.chat.ChatMessageView;
import com.dallario.show.muse.chat.ChatOutgoingMessageView;
import com.dallario.show.muse.chat.ChatPhotoActivity;
import com.dallario.show.muse.chat.ChatStickerView;
import com.dallario.show.muse.chat.LessonChatMessage;
import com.dallario.show.muse.chat.LoadMoreChatView;
import com.dallario.show.muse.chat.ShopActivity;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.shop.PurchasedStickerSet;
import com.dallario.show.muse.shop.Sticker;
import com.dallario.show.muse.user.ProfileActivity;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.utils.DialogUtils;
import com.dallario.show.muse.utils.Size2D;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The activity is its own listener for the header, the input panel, the sticker view, each
 * ChatManager deliver callback and every message cell, so all UI and network events end up in
 * methods of this class.
 */
public class LessonChatActivity extends Activity
		implements
			HeaderFragment.OnButtonClickListener,
			ChatInputPanel.ChatInputPanelListener,
			ChatStickerView.ChatStickerViewListener,
			ChatManager.TextMessageDeliverListener,
			ChatManager.StickerMessageDeliverListener,
			ChatManager.ImageMessageDeliverListener,
			ChatMessageView.ChatMessageViewListener {

	public static final String DEBUG_TAG = LessonChatActivity.class
			.getSimpleName();

	/**
	 * The caller must put a Lesson parcelable under this key; onCreate finishes at once without
	 * it.
	 */
	public static final String INTENT_EXTRA_LESSON = "lesson";
	private HeaderFragment mHeaderFragment;
	private StickyListHeadersListView mListView;
	private LessonChatMessageAdapter mAdapter;
	private ChatInputPanel mChatInputPanel;
	private ProgressBar mProgressBar;
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	/**
	 * Stays null until the chatroom-info broadcast succeeds; loadHistory, the send paths,
	 * getCacheImageName and onChatMessageReceived all dereference it.
	 */
	private LessonChatroom mChatroom;
	private Lesson mLesson;
	private User mCurrentUser;
	/**
	 * Holds the shown messages oldest first, in the same order as the adapter's list; its size is
	 * the offset for the next history page and it is what onSaveInstanceState writes out.
	 */
	private List<LessonChatMessage> mMessageHistoryList;
	private int mCurrentMessageTotalCount;
	/**
	 * Image-picker results that arrived while the room was not yet entered; proceedPendingIntent
	 * takes only the head entry each time the room is entered.
	 */
	private List<Intent> mPendingIntentList;
	/**
	 * Cleared by joinRoom and set by a successful onChatroomEntered; onActivityResult checks it to
	 * decide whether an image can be sent now or must wait.
	 */
	private boolean mRoomJoined;
	/**
	 * Non-null only after recreation; onChatroomEntered takes that as the sign to replay the
	 * restored history instead of requesting the first page, and then nulls it.
	 */
	private Parcelable mListState;
	/**
	 * Created lazily the first time a full history page arrives and reused as the list header
	 * afterwards.
	 */
	private LoadMoreChatView mLoadMoreChatView;
	/**
	 * Set just before the first history request so that only the first page received scrolls the
	 * list to the bottom.
	 */
	private boolean mIsFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_chat);

		mLesson = getIntent().getParcelableExtra(INTENT_EXTRA_LESSON);
		// Returns before the receiver, views or ChatManager listeners are set up.
		if (mLesson == null) {
			finish();
			return;
		}

		// The filter covers every action that MessageReceiver.onReceive branches on, and the
		// receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
		// inside this app process.
		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_CHATROOM_INFO_DID_RECEIVE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_ENTER");
		mMessageFilter
				.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");
		mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSONCHAT_MSG_DID_UPDATE");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, mMessageFilter);

		mHeaderFragment = (HeaderFragment) getFragmentManager()
				.findFragmentById(R.id.lesson_chat_header);
		// Tag 1 is the value onHeaderButtonClick matches to close the screen.
		mHeaderFragment.setLeftButton(1);
		mHeaderFragment
				.setHeaderTitle(getString(R.string.LESSON_CHATROOM_TITLE));

		mListView = (StickyListHeadersListView) findViewById(R.id.conversation_list_view);
		mAdapter = new LessonChatMessageAdapter();
		mListView.setAdapter(mAdapter);
		// In normal transcript mode the list follows new items only when its bottom is already in
		// view, so reading older history is not interrupted by new messages.
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

		mChatInputPanel = (ChatInputPanel) findViewById(R.id.lesson_chat_input_panel);
		mChatInputPanel.setListener(this);
		mChatInputPanel.setChatStickerViewListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.lesson_chat_progress_circle);

		mCurrentUser = AppManager.getInstance(this).getCurrentUser();
		mMessageHistoryList = new ArrayList<LessonChatMessage>();
		mPendingIntentList = new ArrayList<Intent>();

		// These listeners are set back to null in onDestroy, so the deliver callbacks stop
		// reaching this activity once it is gone.
		ChatManager.getInstance(this).setTextMessageDeliverListener(this);
		ChatManager.getInstance(this).setStickerMessageDeliverListener(this);
		ChatManager.getInstance(this).setImageMessageDeliverListener(this);

		// The restored list replaces the empty one, but nothing is shown yet; onChatroomEntered
		// replays it into the adapter once the room is entered again.
		if (savedInstanceState != null) {
			Log.i(DEBUG_TAG, "onCreate: Restore from savedInstanceState");
			mMessageHistoryList = savedInstanceState
					.getParcelableArrayList("history");
			mListState = savedInstanceState.getParcelable("listState");
		}

		// Starts the join sequence; its result arrives as the chatroom-info broadcast.
		getChatroomInfoFromServer();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Sticker sets are reloaded every time the screen becomes visible, so sets bought in
		// ShopActivity (opened from the sticker view) show up on return.
		loadUserStickers();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The room is left before the deliver listeners and the receiver are detached.
		leaveRoom();

		ChatManager.getInstance(this).setTextMessageDeliverListener(null);
		ChatManager.getInstance(this).setStickerMessageDeliverListener(null);
		ChatManager.getInstance(this).setImageMessageDeliverListener(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Copied because putParcelableArrayList needs an ArrayList while the field is declared as
		// a List.
		ArrayList<LessonChatMessage> messageList = new ArrayList<LessonChatMessage>(
				mMessageHistoryList);
		outState.putParcelableArrayList("history", messageList);
		outState.putParcelable("listState", mListView.onSaveInstanceState());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// 8474 is the request code that showSendFileMenu passes to startActivityForResult.
			if (requestCode == 8474) {
				if (data != null) {
					// the room has not joined, save to pending list
					if (!mRoomJoined) {
						mPendingIntentList.add(data);
					} else {
						// Once the room is joined, mChatroom is set, which getCacheImageName and
						// the send call both read.
						processImageSelectIntent(data);
					}
				}
			}
		}
	}

	/**
	 * The offset is the number of messages already held, so each request asks for the page just
	 * older than what is shown; for example, after two full pages of 20, the offset is 40.
	 * Messages sent or received since then also count toward it.
	 */
	private void loadHistory() {
		int offset = mMessageHistoryList == null ? 0 : mMessageHistoryList
				.size();
		ChatManager.getInstance(this).loadLessonChatroomHistory(mChatroom,
				offset);
	}

	private void onChatHistoryReceived(List<LessonChatMessage> messages,
			boolean success) {
		// The spinner is hidden whether the page loaded or not.
		mProgressBar.setVisibility(View.GONE);
		if (success) {
			// Each page goes above what is already shown, because history is fetched newest page
			// first.
			prependMessagesToHistory(messages);
			// Only the first page scrolls to the bottom, so pages loaded through the load-more
			// header keep the reader's place.
			if (mIsFirstLoad) {
				scrollToBottom();
				mIsFirstLoad = false;
			}
		} else {
			String toast = getString(R.string.CHAT_LOAD_HISTORY_FAIL);
			DialogUtils.showToastMessage(this, toast, Toast.LENGTH_SHORT,
					Gravity.CENTER);
		}
	}

	private void sendTextMessage() {
		String text = mChatInputPanel.getInputText();
		// Leading spaces and newlines are stripped one character at a time, and trailing ones in
		// the next loop; for example, "  hi\n" becomes "hi". Tabs and other whitespace are kept,
		// and input made only of spaces and newlines ends up empty and is not sent.
		for (; text.startsWith(" ") || text.startsWith("\n");) {
			text = text.substring(1);
		}

		for (; text.endsWith(" ") || text.endsWith("\n");) {
			text = text.substring(0, text.length() - 1);
		}

		// The message is not shown here; onTextMessageSent appends it and clears the input only if
		// delivery succeeds.
		if (text.length() != 0) {
			LessonChatMessage lessonChatMessage = new LessonChatMessage();
			lessonChatMessage.setType(1);
			// onChatMessageReceived ignores incoming messages with send type 1, so a copy of this
			// message that comes back with that value is not appended twice.
			lessonChatMessage.setSendType(1);
			lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
			lessonChatMessage.setSenderString(mCurrentUser.getUsername());
			lessonChatMessage.setLessonId(mLesson.getLessonId());
			lessonChatMessage.setText(text);
			// The date header and getHeaderId group a message by day only if this string has the
			// form of digit groups "dddd-dd-dd dd:dd:dd"; any other form gets header id 0 and an
			// empty header.
			lessonChatMessage.setSendingTime(AppManager.getInstance(this)
					.convertUnixTimestampToString(System.currentTimeMillis()));

			ChatManager.getInstance(this).sendTextMessageToLessonChatroom(
					lessonChatMessage, mChatroom);
		}
	}

	/**
	 * The sticker is sent as its chat string in the text field, together with its dimension;
	 * onStickerMessageSent appends it only on success.
	 */
	private void sendStickerMessage(final Sticker sticker) {
		LessonChatMessage lessonChatMessage = new LessonChatMessage();
		lessonChatMessage.setType(101);
		lessonChatMessage.setSendType(1);
		lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
		lessonChatMessage.setSenderString(mCurrentUser.getUsername());
		lessonChatMessage.setLessonId(mLesson.getLessonId());
		lessonChatMessage.setText(sticker.getChatMessageString());
		lessonChatMessage.setFileDimension(sticker.getDimension());
		lessonChatMessage.setSendingTime(AppManager.getInstance(this)
				.convertUnixTimestampToString(System.currentTimeMillis()));

		ChatManager.getInstance(this).sendStickerMessageToLessonChatroom(
				lessonChatMessage, sticker, mChatroom);
	}

	private void processImageSelectIntent(Intent data) {
		// A picker that returns a content Uri goes the file route; otherwise the result must carry
		// a Bitmap under the "data" extra.
		Uri imgUri = data.getData();
		if (imgUri != null) {
			sendImageMessage(imgUri);
		} else {
			// has not set output uri, result data has the key: data, it
			// contains the image
			Bundle extras = data.getExtras();
			// Each extra key is logged so that results of an unexpected shape can be told apart in
			// the log.
			for (String key : extras.keySet()) {
				Log.v(DEBUG_TAG, "key: " + key);
			}

			if (extras.containsKey("data")) {
				Object dataObj = extras.get("data");
				if (dataObj instanceof Bitmap) {
					Bitmap thumbnailBitmap = (Bitmap) dataObj;
					sendImageMessage(thumbnailBitmap);
				} else {
					Log.e(DEBUG_TAG, "### Unknown data type: " + dataObj);
				}
			} else {
				Log.e(DEBUG_TAG,
						"### Unknown result (no data key in the result)");
			}
		}
	}

	/**
	 * The copy into the cache runs off the main thread. onPostExecute then decodes only the bounds
	 * (inJustDecodeBounds), so no pixels are loaded and just the width and height are read; a 4000
	 * by 3000 image gives Size2D(4000, 3000). The message is shown through
	 * onImageMessageWillUpload once ChatManager starts the upload.
	 */
	private void sendImageMessage(final Uri imageUri) {
		AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				String cacheImageName = getCacheImageName();
				File file = ChatManager.getInstance(LessonChatActivity.this)
						.saveImageInCache(imageUri, cacheImageName);
				return file;
			}

			@Override
			protected void onPostExecute(final File selectedImage) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedImage.getAbsolutePath(),
						options);
				Size2D size2d = new Size2D(options.outWidth, options.outHeight);
				LessonChatMessage lessonChatMessage = new LessonChatMessage();
				lessonChatMessage.setType(2);
				lessonChatMessage.setSendType(1);
				lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
				lessonChatMessage.setSenderString(mCurrentUser.getUsername());
				lessonChatMessage.setLessonId(mLesson.getLessonId());
				lessonChatMessage.setSendingTime(AppManager.getInstance(
						LessonChatActivity.this).convertUnixTimestampToString(
						System.currentTimeMillis()));
				lessonChatMessage.setFileName(selectedImage.getName());
				lessonChatMessage.setFileDimension(size2d);
				ChatManager.getInstance(LessonChatActivity.this)
						.sendImageMessageToLessonChatroom(lessonChatMessage,
								selectedImage, mChatroom);
			}
		};
		writeFileTask.execute();
	}

	/**
	 * Works like the Uri version, but its source is the thumbnail Bitmap taken from a camera
	 * result's "data" extra.
	 */
	public void sendImageMessage(final Bitmap bitmap) {
		AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				String cacheImageName = getCacheImageName();
				File file = ChatManager.getInstance(LessonChatActivity.this)
						.saveImageInCache(bitmap, cacheImageName);
				return file;
			}

			@Override
			protected void onPostExecute(final File selectedImage) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedImage.getAbsolutePath(),
						options);
				Size2D size2d = new Size2D(options.outWidth, options.outHeight);
				LessonChatMessage lessonChatMessage = new LessonChatMessage();
				lessonChatMessage.setType(2);
				lessonChatMessage.setSendType(1);
				lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
				lessonChatMessage.setSenderString(mCurrentUser.getUsername());
				lessonChatMessage.setLessonId(mLesson.getLessonId());
				lessonChatMessage.setSendingTime(AppManager.getInstance(
						LessonChatActivity.this).convertUnixTimestampToString(
						System.currentTimeMillis()));
				lessonChatMessage.setFileName(selectedImage.getName());
				lessonChatMessage.setFileDimension(size2d);
				ChatManager.getInstance(LessonChatActivity.this)
						.sendImageMessageToLessonChatroom(lessonChatMessage,
								selectedImage, mChatroom);
			}
		};
		writeFileTask.execute();
	}

	/**
	 * Only one queued result is handled per room entry; any others stay in the list until the next
	 * entry.
	 */
	private void proceedPendingIntent() {
		if (mPendingIntentList.size() > 0) {
			// Imply it's a image file intent
			Intent intent = mPendingIntentList.remove(0);
			processImageSelectIntent(intent);
		}
	}

	// text message deliver listener
	@Override
	public void onTextMessageWillSend(ChatMessage message) {

	}

	/**
	 * The input is cleared only on success, so a failed text stays in the panel and can be sent
	 * again.
	 */
	@Override
	public void onTextMessageSent(ChatMessage message, boolean success) {
		if (success && message instanceof LessonChatMessage) {
			LessonChatMessage lessonChatMessage = (LessonChatMessage) message;
			appendMessageToHistory(lessonChatMessage);
			mChatInputPanel.clearInputText();
		} else {
			DialogUtils
					.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	// sticker message deliver listener

	@Override
	public void onStickerMessageWillSend(ChatMessage message) {

	}

	@Override
	public void onStickerMessageSent(ChatMessage message, boolean success) {
		if (success && message instanceof LessonChatMessage) {
			LessonChatMessage lessonChatMessage = (LessonChatMessage) message;
			appendMessageToHistory(lessonChatMessage);
		} else {
			DialogUtils
					.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	/**
	 * Image messages are shown as soon as the upload starts, while text and sticker messages wait
	 * for a successful send.
	 */
	@Override
	public void onImageMessageWillUpload(ChatMessage chatMessage) {
		if (chatMessage instanceof LessonChatMessage) {
			LessonChatMessage lessonChatMessage = (LessonChatMessage) chatMessage;
			appendMessageToHistory(lessonChatMessage);
		}
	}

	@Override
	public void onImageMessageUploadProgressUpdated(ChatMessage chatMessage,
			int progress) {
	}

	@Override
	public void onImageMessageUploaded(ChatMessage chatMessage, boolean success,
			File file) {

	}

	@Override
	public void onImageMessageWillSend(ChatMessage chatMessage, File file) {

	}

	@Override
	public void onImageMessageSent(ChatMessage chatMessage, boolean success) {
	}

	// callback events
	private void onMessageSent(final LessonChatMessage message, boolean success) {
		if (success) {
			appendMessageToHistory(message);
			scrollToBottom();
			mChatInputPanel.clearInputText();
		} else {
			String toast = getString(R.string.CHAT_SEND_MESSAGE_FAIL);
			DialogUtils.showToastMessage(this, toast, Toast.LENGTH_SHORT,
					Gravity.CENTER);
		}
	}

	/**
	 * A null message, a message for another lesson and a message with send type 1 are all dropped;
	 * the check reads mChatroom, so it needs the chatroom info to have arrived.
	 */
	private void onChatMessageReceived(LessonChatMessage lessonChatMessage) {
		if (lessonChatMessage != null
				&& lessonChatMessage.getLessonId() == mChatroom.getLessonId()) {
			// the message is not from the current user
			if (lessonChatMessage.getSendType() != 1) {
				appendMessageToHistory(lessonChatMessage);
				scrollToBottom();
			}
		}
	}

	public void prependMessageToHistory(LessonChatMessage message) {
		List<LessonChatMessage> messages = new ArrayList<LessonChatMessage>();
		messages.add(message);
		prependMessagesToHistory(messages);
	}

	/**
	 * The page is put first in both mirror lists, and setSelection on the page's last item keeps
	 * the message that was on top close to view. A page of exactly 20 is taken to mean older
	 * messages may exist, so the load-more header is shown: 20 messages add it, while 7, an empty
	 * page or null remove it.
	 */
	public void prependMessagesToHistory(List<LessonChatMessage> messages) {
		if (messages != null && messages.size() != 0) {
			mMessageHistoryList.addAll(0, messages);
			mAdapter.prependData(messages);
			mListView.setSelection(messages.size() - 1);
			if (messages.size() == 20) {
				if (mLoadMoreChatView == null) {
					mLoadMoreChatView = new LoadMoreChatView(this);
					mLoadMoreChatView
							.setListener(new LoadMoreChatView.LoadMoreButtonListener() {
								@Override
								public void onLoadMoreButtonClicked() {
									// The header is toggled off while its request is running and
									// on again when the next full page arrives.
									mLoadMoreChatView.toggleState(false);
									loadHistory();
								}
							});
				}
				// The count check keeps the same header view from being added a second time on
				// later full pages.
				if (mListView.getHeaderViewsCount() == 0) {
					mListView.addHeaderView(mLoadMoreChatView);
				}
				mLoadMoreChatView.toggleState(true);
			} else {
				mListView.removeHeaderView(mLoadMoreChatView);
			}
		} else {
			mListView.removeHeaderView(mLoadMoreChatView);
		}
	}

	public void appendMessageToHistory(LessonChatMessage message) {
		List<LessonChatMessage> messages = new ArrayList<LessonChatMessage>();
		messages.add(message);
		appendMessagesToHistory(messages);
	}

	/**
	 * New messages go after the existing ones, and the false flag keeps the adapter's current
	 * list.
	 */
	public void appendMessagesToHistory(List<LessonChatMessage> messages) {
		mMessageHistoryList.addAll(messages);
		mAdapter.updateDataSet(messages, false);
	}

	private void scrollToBottom() {
		// Scrolls to the last adapter item, which is the newest message.
		mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
	}

	private void showSendFileMenu() {
		List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			// Each camera intent is pinned to one activity, so every camera app appears as its own
			// entry in the chooser.
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[]{}));

		startActivityForResult(chooserIntent, 8474);
	}

	/**
	 * Purchased sticker sets are read on a background thread, and the panel is reloaded on the
	 * main thread in onPostExecute.
	 */
	public void loadUserStickers() {
		AsyncTask<Void, Void, List<PurchasedStickerSet>> loadingTask = new AsyncTask<Void, Void, List<PurchasedStickerSet>>() {
			@Override
			protected List<PurchasedStickerSet> doInBackground(Void... params) {
				List<PurchasedStickerSet> stickerSets = AppManager.getInstance(
						LessonChatActivity.this).loadPurchasedStickerSets();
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
		mChatInputPanel.getChatStickerView().setDownloadProgress(progress,
				stickerSetId);
	}

	public void onStickerUnzipped(boolean success, int stickerSetId) {
		// The set is prepared again and pushed to the sticker view whether or not the unzip
		// worked, so the view shows the result either way; the user gets a toast only on failure.
		PurchasedStickerSet stickerSet = AppManager.getInstance(this)
				.preparePurcahsedStickerSet(stickerSetId);
		mChatInputPanel.getChatStickerView().updateStickerSet(stickerSet);
		if (!success) {
			String message = getString(R.string.STICKER_DETAILS_DOWNLOAD_FAIL);
			DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT,
					Gravity.CENTER);
		}
	}

	/**
	 * MessageReceiver sends the message-update broadcast here; a failure is only logged and the
	 * shown message is left as it is.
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

	// chatroom related
	private void getChatroomInfoFromServer() {
		// The spinner shown here is hidden by onChatroomEntered.
		mProgressBar.setVisibility(View.VISIBLE);
		AppManager.getInstance(this).joinLessonChatroom(mLesson.getLessonId());
	}

	private void joinRoom() {
		// Reset first so that image results arriving while the room is being entered are queued,
		// not sent.
		mRoomJoined = false;
		mProgressBar.setVisibility(View.VISIBLE);
		ChatManager.getInstance(this).enterChatroomWithJid(
				mChatroom.getRoomJid());
	}

	/**
	 * On recreation, the restored history is copied, the mirror list is cleared and the copy is
	 * prepended. This fills the new, empty adapter without doubling mirror entries, and the saved
	 * scroll state is then applied. Otherwise the first page is requested. Either way one queued
	 * image is then handled; if entry fails, a dialog with the try-again label is shown.
	 */
	private void onChatroomEntered(String roomJid, boolean success) {
		mProgressBar.setVisibility(View.GONE);
		if (success) {
			mRoomJoined = true;
			if (mListState != null) {
				Log.i(DEBUG_TAG, "onChatroomEntered: Restore from savedInstance");
				List<LessonChatMessage> restoredList = new ArrayList<LessonChatMessage>(
						mMessageHistoryList);
				mMessageHistoryList.clear();
				prependMessagesToHistory(restoredList);
				mListView.onRestoreInstanceState(mListState);
				mListState = null;
			} else {
				Log.i(DEBUG_TAG, "onChatroomEntered: loadHistory");
				mIsFirstLoad = true;
				loadHistory();
			}
			proceedPendingIntent();
		} else {
			String title = getString(R.string.LESSON_CHATROOM_TITLE);
			String message = getString(R.string.LESSON_CHATROOM_JOIN_FAIL);
			String confirm = getString(R.string.LESSON_CHATROOM_TRY_AGAIN);
			getString(R.string.LESSON_CHATROOM_LEAVE);
			DialogUtils.showConfirmDialog(this, title, message, confirm, null);
		}
	}

	private void leaveRoom() {
		ChatManager.getInstance(this).exitCurrentChatroom();
	}

	/**
	 * On success the room's name replaces the header title and the room is entered by its jid; on
	 * failure the same join-failure dialog as in onChatroomEntered is shown.
	 */
	private void onChatroomInfoReceived(LessonChatroom chatroom,
			boolean success) {
		if (success) {
			mChatroom = chatroom;
			mHeaderFragment.setHeaderTitle(mChatroom.getName());
			joinRoom();
		} else {
			String title = getString(R.string.LESSON_CHATROOM_TITLE);
			String message = getString(R.string.LESSON_CHATROOM_JOIN_FAIL);
			String confirm = getString(R.string.LESSON_CHATROOM_TRY_AGAIN);
			getString(R.string.LESSON_CHATROOM_LEAVE);
			DialogUtils.showConfirmDialog(this, title, message, confirm, null);
		}
	}

	private String getCacheImageName() {
		// The name is built from the string-resource format with the user's getQbChatId value, the
		// lesson id, the time to the second and the "jpg" extension.
		String currentTime = BZDevice
				.getCurrentTimeStringWithFormat("yyyyMMddHHmmss");
		String filename = getString(R.string.CHAT_LESSON_IMAGE_FILE_NAME_FORMAT,
				mCurrentUser.getQbChatId(), mChatroom.getLessonId(), currentTime, "jpg");
		return filename;
	}

	// button event listeners
	@Override
	public void onHeaderButtonClick(int tag) {
		// Tag 1 is the left header button set in onCreate.
		switch (tag) {
			case 1 :
				finish();
				break;
			default :
				break;
		}
	}

	// chatInputPanel listener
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

	// chat sticker view listener
	@Override
	public void onShopButtonClicked() {
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
	}

	@Override
	public void onImageMessageClicked(int fileId, String fileName) {
		Intent intent = new Intent(this, ChatPhotoActivity.class);
		intent.putExtra("file_id", fileId);
		intent.putExtra("file_name", fileName);
		startActivity(intent);
	}

	@Override
	public void onProfileImageClicked(int mSenderUserId, String mSenderString) {
		// Only the sender's id and name are known here, so the profile screen gets a User built
		// from just those two fields under the "currentUser" extra.
		User user = new User();
		user.setUserId(mSenderUserId);
		user.setUsername(mSenderString);
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("currentUser", (Parcelable) user);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private class LessonChatMessageAdapter extends BaseAdapter
			implements
				StickyListHeadersAdapter {
		/**
		 * Left boxes are for messages from other senders and right boxes for messages from the
		 * current user, compared by sender user id.
		 */
		private static final int VIEWTYPE_UNKNOWN = 0;
		private static final int VIEWTYPE_LEFT_CHAT_BOX = 1;
		private static final int VIEWTYPE_RIGHT_CHAT_BOX = 2;
		private static final int VIEWTYPE_LOAD_MORE = 3;

		private List<LessonChatMessage> mMessageDataSet;

		public LessonChatMessageAdapter() {
			mMessageDataSet = new ArrayList<LessonChatMessage>();
		}

		/**
		 * Starts with the given messages, replacing anything held before.
		 */
		public LessonChatMessageAdapter(List<LessonChatMessage> chatMessages) {
			this();
			updateDataSet(chatMessages, true);
		}

		public void updateDataSet(List<LessonChatMessage> chatMessages,
				boolean clearAllBeforeUpdate) {
			if (chatMessages != null) {
				if (clearAllBeforeUpdate) {
					mMessageDataSet.clear();
				}
				mMessageDataSet.addAll(chatMessages);
				notifyDataSetChanged();
			}
		}

		/**
		 * The old list is copied before clearing so the new messages can be put in front of it;
		 * for example, [c, d] prepended to [e] gives [c, d, e].
		 */
		public void prependData(List<LessonChatMessage> messages) {
			List<LessonChatMessage> originalDataSet = new ArrayList<LessonChatMessage>(
					mMessageDataSet);
			mMessageDataSet.clear();
			mMessageDataSet.addAll(messages);
			mMessageDataSet.addAll(originalDataSet);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMessageDataSet.size();
		}

		@Override
		public LessonChatMessage getItem(int position) {
			return mMessageDataSet.get(position);
		}

		@Override
		public long getItemId(int position) {
			LessonChatMessage chatMessage = getItem(position);
			// The message id is used as the list item id.
			return (long) chatMessage.getMessageId();
		}

		@Override
		public int getItemViewType(int position) {
			LessonChatMessage chatMessage = getItem(position);
			// a message id of -99 marks the load-more item
			return chatMessage.getMessageId() == -99
					? VIEWTYPE_LOAD_MORE
					: chatMessage.getSenderUserId() != mCurrentUser.getUserId()
							? VIEWTYPE_LEFT_CHAT_BOX
							: VIEWTYPE_RIGHT_CHAT_BOX;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessageView chatMessageView;
			// New views are made only when there is none to recycle; ListView hands back recycled
			// views of the same view type, so a recycled view already matches its bubble side.
			if (convertView == null) {
				int viewType = getItemViewType(position);
				switch (viewType) {
					case VIEWTYPE_LEFT_CHAT_BOX :
						convertView = new ChatIncomingMessageView(
								LessonChatActivity.this);
						break;
					case VIEWTYPE_RIGHT_CHAT_BOX :
						convertView = new ChatOutgoingMessageView(
								LessonChatActivity.this);
						break;
					default :
						convertView = new View(LessonChatActivity.this);
						break;
				}
			}
			chatMessageView = (ChatMessageView) convertView;
			LessonChatMessage chatMessage = getItem(position);

			chatMessageView.configureCellWithMessage(chatMessage);
			// The listener is set on every bind so that image and profile taps from any cell reach
			// this activity.
			chatMessageView.setListener(LessonChatActivity.this);

			return chatMessageView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			// Header views are recycled and only their date text is reset.
			View view = (convertView == null)
					? new ChatMessageHeaderView(LessonChatActivity.this)
					: convertView;
			LessonChatMessage message = getItem(position);
			String date = getHeaderStringByDateString(message.getSendingTime());
			ChatMessageHeaderView chatMessageHeaderView = (ChatMessageHeaderView) view;
			chatMessageHeaderView.setDate(date);
			return chatMessageHeaderView;
		}

		@Override
		public long getHeaderId(int position) {
			// Messages from the same day share a header: the date part with its dashes removed
			// becomes the id, so "1234-56-78 00:00:00" gives 12345678.
			ChatMessage chatMessage = getItem(position);
			String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
			// sending times in an unexpected format share header id 0
			if (!chatMessage.getSendingTime().matches(sendTimeFormat)) {
				return 0;
			} else {
				return Long.parseLong(chatMessage.getSendingTime().split(" ")[0]
						.replaceAll("-", ""));
			}
		}

		/**
		 * Turns a matching time into the date followed by the short weekday name in the default
		 * locale; a time that doesn't match, or one that fails to parse, gives an empty string.
		 */
		private String getHeaderStringByDateString(String dateString) {
			String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
			if (!dateString.matches(sendTimeFormat)) {
				return "";
			} else {
				SimpleDateFormat inputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				SimpleDateFormat outputDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd EE");

				Date date = null;
				try {
					date = inputDateFormat.parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				return date == null ? "" : outputDateFormat.format(date);
			}
		}
	}

	/**
	 * Branches on the action name ignoring case. Each branch reads "success", which defaults to
	 * false, and "dataObject", and the download-progress branch also reads the sticker set id from
	 * "ProgressObject". Missing int extras become 0.
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_CHATROOM_INFO_DID_RECEIVE")) {
				boolean success = intent
						.getBooleanExtra("success",
								false);
				LessonChatroom lessonChatroom = intent
						.getParcelableExtra("dataObject");
				onChatroomInfoReceived(lessonChatroom, success);
			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_CHATROOM_DID_ENTER")) {
				boolean success = intent
						.getBooleanExtra("success",
								false);
				String roomJid = intent
						.getStringExtra("dataObject");
				onChatroomEntered(roomJid, success);
			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE")) {
				LessonChatMessage lessonChatMessage = intent
						.getParcelableExtra("dataObject");
				onChatMessageReceived(lessonChatMessage);
			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE")) {
				boolean success = intent
						.getBooleanExtra("success",
								false);
				List<LessonChatMessage> messages = intent
						.getParcelableArrayListExtra("dataObject");
				onChatHistoryReceived(messages, success);
			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE")) {
				int stickerSetId = intent.getIntExtra(
						"ProgressObject", 0);
				int progress = intent.getIntExtra(
						"dataObject", 0);
				onDownloadProgressUpdated(progress, stickerSetId);
			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP")) {
				boolean success = intent.getBooleanExtra(
						"success", false);
				int stickerSetId = intent.getIntExtra(
						"dataObject", 0);
				onStickerUnzipped(success, stickerSetId);
			} else if (action
					.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSONCHAT_MSG_DID_UPDATE")) {
				boolean success = intent.getBooleanExtra(
						"success", false);
				onTextMessageUpdatedToServer(success);
			}
		}
	}
}
