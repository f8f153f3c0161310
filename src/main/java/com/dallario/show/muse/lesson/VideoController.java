/*
 * Drives the on-screen controls of a lesson video. It tracks playback through a player interface,
 * draws progress, bookmark pins and question pins on a controller view, shows timed subtitles, and
 * pauses the video for quiz questions. The view calls back into this class for seek-bar, button
 * and pin events, and each handler passes the work to the player or to AppManager's stored
 * records. A Handler started by initTimer polls the player, updating progress, subtitles and
 * questions and hiding the controls after a fixed number of ticks. The view, the player and the
 * bookmark and question lists must be set before progressBarDidReady runs, and initTimer must run
 * before any seek-bar drag, because those paths read them without null checks.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dallario.show.muse.main.AppManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoController implements VideoControllerView.VideoControllerViewCallback{
	
	/**
	 * Operations the controller needs from the host of the video. Positions and durations are in
	 * milliseconds, as the conversions of question and bookmark seconds show, and
	 * addBookmarkRecord returns the bookmark that becomes a new pin.
	 */
	public interface MediaPlayerControl {
	    void pause();
	    int getDuration();
	    int getCurrentPosition();
	    void seekTo(int pos);
	    boolean isPlaying();
	    int getBufferPercentage();
	    boolean canPause();
	    boolean canSeekBackward();
	    boolean canSeekForward();
	    boolean isFullScreen();
	    void toggleFullScreen();
	    void changeSubtitle(String text);
	    void hideSubtitle();
	    void start();
	    void onCloseClick();
	    void loadQuestionWebView(String path, LessonQuestion question);
	    LessonBookmark addBookmarkRecord(int currentPostion);
	    void hideQuestoin();
	}
	
	private static final String DEBUG_TAG = VideoController.class.getSimpleName();
	private MediaPlayerControl mPlayer;
    private Context mContext;
    private VideoControllerView mVideoControllerView;
    private int currentPosition;
    /**
     * Polling ticks since the controls were last shown or touched. A value of -1 means hidden or
     * stopped, and the handler counts only from 0 upward.
     */
    private int timeCount;
	/**
	 * Records whether the player was playing when a seek-bar drag began, so that
	 * onStopTrackingTouch knows whether to resume.
	 */
	private boolean mPlaying;
	private List<SubRipItem> mSubRipItems;
	private MessageHandler mHandler;
	public static final int MINIMUM_BOOKMARK_INTERVAL = 5000;
	public static final int MAXIMUM_BOOKMARKS = 10;
	
	private LessonQuestion mCurrentQuestion;
    private List<LessonQuestion> mLessonQuestion;
    private List<LessonBookmark> mLessonBookmark;

    
	public VideoController(Context context){
		mContext = context;
	}
	
	
	public void setVideoControllerView(VideoControllerView view){
		mVideoControllerView = view;
		mVideoControllerView.setCallback(this);
	}

	public VideoControllerView getVideoControllerView() {
		return mVideoControllerView;
	}


	public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
		mPlayer = mediaPlayerControl;
	}
	
	public MediaPlayerControl getMediaPlayer() {
		return mPlayer;
	}
    
    
    /**
     * Keeps the caller's list itself, so later adds, removals and sorts made here act on that same
     * list.
     */
    public void setBookmark(List<LessonBookmark> lessonBookmark){
    	Log.v(DEBUG_TAG, "bookmark size pass %d" + lessonBookmark.size());
        if (mLessonBookmark == null) {
        	mLessonBookmark = new ArrayList<LessonBookmark>();
        } else {
        	mLessonBookmark.clear();
        }
        mLessonBookmark = lessonBookmark;
        Log.v(DEBUG_TAG, "bookmark size %d" + mLessonBookmark.size());
    }
    
    
    public void setQuestionMark(List<LessonQuestion> lessonQuestion) {
        if (mLessonQuestion == null) {
            mLessonQuestion = new ArrayList<LessonQuestion>();
        } else {
            mLessonQuestion.clear();
        }
        mLessonQuestion = lessonQuestion;
        
        // Picks the first pending question at once.
        prepareNextQuestoin();
    }
    
    public LessonQuestion getCurrentQuestion() {
        return mCurrentQuestion;
    }
    
    public  void setSubripItem(List<SubRipItem> lessonSubItem) {
        if (mSubRipItems == null) {
           	mSubRipItems = new ArrayList<SubRipItem>();
        } else {
        	 mSubRipItems.clear();
        }
       	mSubRipItems = lessonSubItem;
    }
    
    
    /**
     * Takes the first question, in list order, that is unanswered and whose time is at or after
     * the current position. With no player it takes the first question even if it was answered.
     * Example: at 42,000 ms with unanswered questions at 30 s and 60 s, 30,000 is skipped and 60 s
     * is chosen.
     */
    public void prepareNextQuestoin() {
        mCurrentQuestion = null;
        // find next question
        
        Log.v(DEBUG_TAG, "current question size" + mLessonQuestion.size());
        for (LessonQuestion question : mLessonQuestion) {
        	if (mPlayer == null) {
        		mCurrentQuestion = question;
        		break;
        	}
        	
            if (question.isAnswered()){
                continue;
            }
            Log.v(DEBUG_TAG, "current question" + mPlayer.getCurrentPosition() + "xx" +
            (int)question.getTime() * 1000);
           
            // The cast applies to getTime before the multiplication, so fractions are dropped:
            // 12.7 s becomes 12,000 ms.
            if (mPlayer.getCurrentPosition() <= (int)question.getTime() * 1000) {
                mCurrentQuestion = question;
                break;
            }
        }
    }

    /**
     * Resetting timeCount restarts the auto-hide countdown. Without a player this does nothing.
     */
    public void showVideoController() {
		if (mPlayer != null) {
			
			int pos = mPlayer.getCurrentPosition();
			int dur = mPlayer.getDuration();

			mVideoControllerView.setProgress(pos, dur);
			mVideoControllerView.show();
			timeCount = 0;
		}
	}

	/**
	 * Each call makes a new handler and replaces the reference. The first message starts a loop in
	 * which every tick schedules the next one.
	 */
	public  void initTimer(){
		timeCount = 0;
		mVideoControllerView.init();
		mVideoControllerView.show();
		mHandler = new MessageHandler(this);
		mHandler.sendEmptyMessage(0);

	}

	/**
	 * Removing the pending message ends the loop, since no tick remains to reschedule it, and -1
	 * stops the auto-hide count.
	 */
	public void stopTimer(){
		timeCount = -1;
		mPlaying = false;
		if (mHandler!=null) {
			mHandler.removeMessages(0);
		}

	}

	public void initBookmarkAndQuestion(){
        // The duration is set before any pins are added, so pin positions can be placed along the
        // bar.
        mVideoControllerView.setProgressBarDuration(mPlayer.getDuration());
		
        for (int i=0;i<mLessonBookmark.size();i++) {
            LessonBookmark bookmark = mLessonBookmark.get(i); 
            Log.v(DEBUG_TAG, "bookmark size %d" + mLessonBookmark.size());

            
            mVideoControllerView.addBookmarkPin(bookmark, (int)bookmark.getTime() * 1000);
        }
        
        for (int j= 0; j < mLessonQuestion.size(); j++) {
            mVideoControllerView.addQuestionPin((int)mLessonQuestion.get(j).getTime() * 1000);
        }
        
        prepareNextQuestoin();
    }
    
    
    /**
     * Shows the question only inside a 5-second window from its time, multiplying as a double so
     * fractions are kept. Example: for a question at 30 s, positions from 30,000 to 35,000 ms
     * trigger it, while 29,999 and 35,001 do not. The pause stops repeats, because the tick calls
     * this only while playing.
     */
    private void showCurrentQuestionIfTimePassed() {
        if (mCurrentQuestion==null) {
            return;
        }
           
        if (mPlayer == null){
            return;
        }
        
        if ( mPlayer.getCurrentPosition() < mCurrentQuestion.getTime() * 1000){
            return;
        }
        
        if ( mPlayer.getCurrentPosition() > mCurrentQuestion.getTime() * 1000 + 5000){
            return;
        }
        
        Log.v(DEBUG_TAG, "show current question" + mCurrentQuestion.getTime() * 1000 + "player position" + mPlayer.getCurrentPosition());
        
        mPlayer.loadQuestionWebView(AppManager.getInstance(mContext).getLessonQuestionFilePath(mCurrentQuestion), mCurrentQuestion);
        mPlayer.pause();
    }
    
    /**
     * Resumes playback and picks the next pending question from the current position.
     */
    public void questionDidSubmit() {
        mPlayer.start();
        prepareNextQuestoin();
    }
    
    /**
     * Order: refuse positions too close to an existing bookmark, create the stored record through
     * the player, add its pin and list entry, then trim the list.
     */
    private void doAddBookmark(int currentPosition) {
        if (!checkMinimumBookmarkInterval(currentPosition)) {
            return;
        }
        
        LessonBookmark lessonBookmark = mPlayer.addBookmarkRecord(currentPosition);
        mVideoControllerView.addBookmarkPin(lessonBookmark, currentPosition);
        mLessonBookmark.add(lessonBookmark);
        removeExcessiveBookmarks();
    }
    
    /**
     * Refuses positions strictly inside the 5000 ms that follow any bookmark, and shows a toast. A
     * bookmark at 20 s blocks 20,001 to 24,999 ms but not 20,000 or 25,000, and the check never
     * blocks positions before a bookmark.
     */
    private boolean checkMinimumBookmarkInterval(int currentPosition) {
        boolean result = true;
        
        for (LessonBookmark tBookmark: mLessonBookmark) {
            if ((int)(tBookmark.getTime()) * 1000 < currentPosition &&
                    (int)(tBookmark.getTime()) * 1000 + MINIMUM_BOOKMARK_INTERVAL > currentPosition) {
                Toast.makeText(mContext, "Too close to previous bookmark.", Toast.LENGTH_SHORT).show();
                result = false;
                break;
            }
        }
        
        return result;
    }
    
    private void removeExcessiveBookmarks() {
        
        int i;
        String log_before = "";
        
        for (i=0; i<mLessonBookmark.size(); i++) {
        	log_before += " || " + mLessonBookmark.get(i).getTime();
        }
        
        Log.v(DEBUG_TAG, mLessonBookmark.size() + " bookmarks(before sort): " + log_before);
        
        // Sorted by id, so remove(0) drops the lowest id. One bookmark is removed per call once
        // the count exceeds 10, leaving at most 10.
        Collections.sort(mLessonBookmark, new Comparator<LessonBookmark>() {
            @Override
            public int compare(LessonBookmark lhs, LessonBookmark rhs) {
            	return lhs.getBookmarkId()<rhs.getBookmarkId() ? -1 : (lhs.getBookmarkId()>rhs.getBookmarkId() ? 1 : 0);
            }
        });
        
        String log = "";
        
        for (i=0; i<mLessonBookmark.size(); i++) {
        	log += " || " + mLessonBookmark.get(i).getTime();
        }
        
        Log.v(DEBUG_TAG, mLessonBookmark.size() + " bookmarks(after sort): " + log);
        
        if (mLessonBookmark.size() > MAXIMUM_BOOKMARKS) {
            // The list, the pin view and the stored record all change here, as in removeBookmark.
            LessonBookmark removedBookmark = mLessonBookmark.remove(0);
            AppManager.getInstance(mContext).deleteBookmarkWithId(removedBookmark.getBookmarkId());
            removeBookmarkViewById(removedBookmark.getBookmarkId());
        }
    }
    
    /**
     * Finds the pin by its bookmark-id tag and hides it, rather than taking it out of the layout.
     */
    private void removeBookmarkViewById(int tagToBeRemoved) {
        View bookmarkToBeRemoved = mVideoControllerView.findViewWithTag(tagToBeRemoved);
        bookmarkToBeRemoved.setVisibility(View.GONE);
    }
    
    /**
     * Deletes the stored record, the list entry and the pin, in the same three steps as the
     * trimming in removeExcessiveBookmarks.
     */
    private void removeBookmark(LessonBookmark bookMark) {
        AppManager.getInstance(mContext).deleteBookmarkWithId(bookMark.getBookmarkId());
        mLessonBookmark.remove(bookMark);
        removeBookmarkViewById(bookMark.getBookmarkId());
    }


	@Override
	public void progressBarDidReady() {
		Log.v(DEBUG_TAG, "progressbar is ready");
		initBookmarkAndQuestion();
	}


	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Stops the polling loop while the thumb is dragged, so ticks cannot overwrite the
		// position being chosen.
		mHandler.removeMessages(0);
    	if(mPlayer.isPlaying()){
    		mPlaying=true;
    	}else{
    		mPlaying=false;
    	}

	}


	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

        if(mPlayer != null && fromuser){
            long duration = mPlayer.getDuration();
            // Treats progress as thousandths of the duration: progress 250 on a 200,000 ms video
            // gives 50,000 ms. The long arithmetic keeps the product from overflowing int.
            long newPosition = (duration*progress)/1000;
            // Playback stays paused for the whole drag and resumes in onStopTrackingTouch.
            if(mPlaying){
                mPlayer.pause();
            }
            Log.v(DEBUG_TAG, "seekbar onProgressChanged setprogress...");
            mPlayer.seekTo((int)newPosition);
            mVideoControllerView.setProgress((int)newPosition, (int)duration);
        }
	}


	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		Log.w("MediaController", "seekbar onProgressChanged stop");
    	if(mPlaying){
    		Log.w("MediaController", "seekbar onProgressChanged strating");
        	mPlayer.start();
    	}
    	// A seek can jump past or before questions, so the next question is picked again before
    	// polling restarts.
    	prepareNextQuestoin();
    	mHandler.sendEmptyMessage(0);

	}


	@Override
	public void onClickCloseButton() {
		if (mPlayer!=null) {
			mPlayer.onCloseClick();
		}
	}


	@Override
	public void onClickPlayButton() {
		if (mPlayer!=null) {
			mPlayer.start();
		}
		
	}


	@Override
	public void onClickPauseButton() {
		if (mPlayer!=null) {
			mPlayer.pause();
		}
	}


	@Override
	public void onClickAddBookmarkButton() {
		// Resetting timeCount keeps the controls visible after a button press.
		timeCount = 0;
		doAddBookmark(mPlayer.getCurrentPosition());
	}


	@Override
	public void onClickNextBookmarkButton() {
		timeCount = 0;
        if (mLessonBookmark.size() == 0) {
            return;
        }

        // Sorts the shared list by time, whereas removeExcessiveBookmarks sorts it by id. Each
        // caller sets the order it relies on.
        Collections.sort(mLessonBookmark, new Comparator<LessonBookmark>() {
            @Override
            public int compare(LessonBookmark lhs, LessonBookmark rhs) {
                return lhs.getTime()<rhs.getTime() ? -1 : (lhs.getTime()> rhs.getTime() ? 1 : 0);
            }
        });

        int currentTime = mPlayer.getCurrentPosition();
		for (LessonBookmark tbookmark : mLessonBookmark) {
			int bookmarkTime = ((int)tbookmark.getTime() ) * 1000;
			// Jumps to 1 s before the first bookmark that is more than 5 s ahead. Example: at
			// 10,000 ms with bookmarks at 12 s and 40 s, 7,000 fails the check and 35,000 passes,
			// so playback seeks to 39,000.
			if(bookmarkTime - 5000 > currentTime){
				mPlayer.seekTo(bookmarkTime - 1000);
				mVideoControllerView.setProgress(bookmarkTime - 1000, mPlayer.getDuration());
				return;
			}
		}
        // Wrap around to the first bookmark if no later bookmark is found.
        int bookmarkTime = ((int)mLessonBookmark.get(0).getTime() ) * 1000;
        // Unlike the forward jump, this seeks to the bookmark time itself, not 1 s before it.
        mPlayer.seekTo(bookmarkTime);
        mVideoControllerView.setProgress(bookmarkTime, mPlayer.getDuration());
	}


	@Override
	public void beginTouchBookmarkPin() {
		timeCount = 0;
	}


	@Override
	public void endTouchBookmarkPin(int bookmarkid) {
		LessonBookmark deleteBookmark = null;
		for (LessonBookmark tbookmark : mLessonBookmark) {
			if (tbookmark.getBookmarkId() == bookmarkid) {
				deleteBookmark = tbookmark;
				break;
			}
		}
		
		if (deleteBookmark != null) {
			removeBookmark(deleteBookmark);
		}
	}

    @Override
    public void touchingBookmarkPin(){
        timeCount = 0;
    }


	/**
	 * Holds the controller weakly, so queued messages do not keep it alive. Once it is collected,
	 * the loop ends without rescheduling.
	 */
	private static class MessageHandler extends Handler{

		private final WeakReference<VideoController> mView;
        /**
         * Bounds, in seconds, of the subtitle now shown. A new lookup runs only after the end has
         * passed.
         */
        private double mCurrentSubItemStartTime;
        private double mCurrentSubItemEndTime;
		
		MessageHandler(VideoController view){
			mView = new WeakReference<VideoController>(view);
            mCurrentSubItemEndTime = 0;         // force new item being processed first time
		}

		@Override
		public void handleMessage(Message msg){
			VideoController controller = mView.get();
			if (controller == null) {
				return;
			}
			VideoControllerView controllerView = controller.getVideoControllerView();

			if(controllerView != null && controller.mPlayer !=null){
				if (controller.timeCount>=0) {
					controller.timeCount++;
				}
				// At 300 ms per tick, 15 ticks hide the controls about 4.5 s after the last reset.
				if(controller.timeCount == 15){
					controllerView.hide();
					controller.timeCount = -1;
				}

				if(controller.mPlayer.isPlaying()){
					double mCurrentTime = mView.get().mPlayer.getCurrentPosition()/1000.0;
                    // If the position moves back before the current subtitle (for example after a
                    // backward seek), the text and bounds are cleared so the next lookup runs.
                    if (mCurrentSubItemStartTime > mCurrentTime) {
                        resetHandler();
                    }
					// Between subtitles the end stays behind the position, so the lookup repeats
					// on each tick and hides the subtitle while none matches. Nothing is shown
					// unless AppManager allows subtitles.
					if(controller.mSubRipItems!=null && controller.mSubRipItems.size()>0 && mCurrentSubItemEndTime < mCurrentTime)
                    {
						Log.v(DEBUG_TAG, "creating subtitle");
						if (AppManager.getInstance(controller.mContext).isShowSubrip())
                        {
							Log.v(DEBUG_TAG, "allow showing subtitle");
							if(!updateSubtitleinVideo(controller.mSubRipItems)){
								controller.mPlayer.hideSubtitle();
							}
						}
					}
					controller.showCurrentQuestionIfTimePassed();
				}
	
				// Progress is redrawn on every tick, even when paused.
				int pos = controller.mPlayer.getCurrentPosition();
				int dur = controller.mPlayer.getDuration();
				
				controller.mVideoControllerView.setProgress(pos, dur);

				Message message = this.obtainMessage(0);
				Log.v("video controller" , "received messages");
				// Polls every 300 ms while the view and player exist. Otherwise it retries every
				// 1000 ms.
				this.sendMessageDelayed(message, 300);
			}else{
				Message message = this.obtainMessage(0);
				this.sendMessageDelayed(message, 1000);
			}
		}

		/**
		 * Scans the items in order with strict bounds: an item from 5.0 to 8.0 s matches at 5.3
		 * but not at exactly 5.0 or 8.0. On no match it returns false and leaves the stored bounds
		 * unchanged.
		 */
		private boolean updateSubtitleinVideo(List<SubRipItem> ripItems) {
			
			List<SubRipItem> subItemList = ripItems;
			double currentTime = mView.get().mPlayer.getCurrentPosition()/1000.0;
			
			for (SubRipItem subItem : subItemList) {
				if(subItem.getStartTime()<currentTime &&subItem.getEndTime()>currentTime)
                {
					mView.get().mPlayer.changeSubtitle(subItem.getText());
                    mCurrentSubItemStartTime = subItem.getStartTime();
                    mCurrentSubItemEndTime = subItem.getEndTime();
					Log.v(DEBUG_TAG, "change subtitle");
					return true;
				}
			}
			Log.v(DEBUG_TAG, "no subtitle");
			return false;
		}
		
		/**
		 * Zero bounds make the end check pass on the next tick, and the empty string blanks the
		 * text shown.
		 */
		private void resetHandler()
        {
            mCurrentSubItemStartTime = 0;
            mCurrentSubItemEndTime = 0;
            mView.get().mPlayer.changeSubtitle("");
		}
	}
}
