/*
 * Plays one lesson video full screen in landscape through a MediaPlayer drawn on a SurfaceView,
 * with question pages shown in a WebView overlay, subtitles and bookmarks handed to a
 * VideoController. onCreate wires the player, surface, WebView and a local broadcast receiver,
 * then calls loadVideo, which loads questions and bookmarks in the background and sets the
 * player's data source. startPlayingIfReady is the single gate to preparing playback: it needs the
 * surface, the data source, every question file and the subtitle file, and starts downloads for
 * missing files, whose completion broadcasts call it again. Once prepared, playback resumes from
 * the saved percentage and a chronometer times the session. onDestroy stores that time in a play
 * log and the reached percentage in the lesson progress.
 */
package com.dallario.show.muse.lesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beyondz.android.library.BZDevice;
import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.main.JSONParser;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface callbacks, the player listeners and VideoController.MediaPlayerControl,
 * so the controller drives playback, bookmarks, questions and subtitles through this activity's
 * methods.
 */
public class LessonVideoActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        VideoController.MediaPlayerControl {

    /**
     * Extra key for the Parcelable Lesson read in onCreate; the extra must be present, because
     * onCreate dereferences the lesson straight away.
     */
    public final static String INTENT_KEY_LESSON = "intentLesson";
    public static final String KEY_CURRENT_ITEM = "currentItem";
    public static final String KEY_LOADED_TIME_RANGES = "loadedTimeRanges";
    public static final String KEY_PLAYABLE = "playable";
    public static final String KEY_RATE = "rate";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TRACKS = "tracks";

    private MediaPlayer mMediaPlayer;
    private VideoControllerView mVideoControllerView;
    private SurfaceView mVideoSurface;
    private ProgressBar mProgressBar;
    private TextView mSubTitle;

    private DownloadMessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    public static final String DEBUG_TAG = LessonVideoActivity.class.getSimpleName();
    /**
     * Set in onPrepared; until then surfaceChanged does not seek and updateLessonProgress saves
     * nothing.
     */
    private boolean mIsPrepared = false;
    private Lesson mLesson;
    private LessonProgress mLessonProgress;
    private List<LessonQuestion> mLessonQuestionList;
    private Chronometer chronometer;
    /**
     * Holds base minus now, which is zero or negative, while the chronometer is paused. Adding it
     * back to the current time on restart keeps counting from the paused value: base 1000 and now
     * 6000 give -5000, and a later restart sets the base 5000 ms before that moment.
     */
    private long timeWhenStopped;
    /**
     * Becomes true only after setDataSource succeeds in loadVideo, and is cleared again in
     * onDestroy.
     */
    private boolean mIsReadyToPlay;
    private List<SubRipItem> mLessonSubRipItemList;
    private VideoController mVideoController;

    // Question
    private WebView mQuestionWebView;
    private LessonQuestionWebViewClient mWebViewClient;
    private LessonQuestion mCurrentQuestion;

    // Bookmark
    private List<LessonBookmark> mLessonBookmarkList;

    // Subtitles
    private SubRipItem mCurrentSubRipItem;
    // Analytics
    private VideoPlayLog mPlayLog;

    /**
     * Set when the surface is destroyed while the player exists. surfaceCreated then resumes the
     * already prepared player instead of running the readiness gate again.
     */
    private boolean mIsTempOut = false;
    /**
     * Set in surfaceCreated; startPlayingIfReady does nothing until it is true, because the player
     * needs a display first.
     */
    private boolean mSurfaceReady;
    private Tracker mTracker;
    private static final String SCREEN_NAME = "VideoScreen";



    /**
     * The player listeners, the surface callback and the broadcast receiver are all set up before
     * loadVideo. The readiness checks it leads to may start downloads, whose completion is
     * announced through the receiver's actions.
     */
    @SuppressLint({"InlinedApi", "SetJavaScriptEnabled"})
    @JavascriptInterface
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();
        setupSystemControlBar();

        setContentView(R.layout.activity_lesson_video);
        AppManager.getInstance(this).getDeviceScreenSize();
        // Required extra; a missing lesson makes the next line fail.
        mLesson = getIntent().getParcelableExtra(INTENT_KEY_LESSON);
        // The saved progress decides whether playback later resumes from a stored percentage.
        mLessonProgress = AppManager.getInstance(this).loadLessonProgressForLesson(mLesson.getLessonId());
        mLessonBookmarkList = new ArrayList<>();
        mSurfaceReady = false;
        mIsReadyToPlay = false;

        // video controller
        mVideoControllerView = new VideoControllerView(this);

        // The controller view is laid over the video container.
        mVideoControllerView.setAnchorView((FrameLayout) findViewById(R.id.lesson_video_layout_container));

        mVideoController = new VideoController(this);
        mVideoController.setVideoControllerView(mVideoControllerView);

        // Media player
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        // surface view
        mVideoSurface = (SurfaceView) findViewById(R.id.lesson_video_view_surface);
        // Registering this activity makes surfaceCreated, surfaceChanged and surfaceDestroyed
        // drive the display and the pause or resume of the player.
        final SurfaceHolder videoHolder = mVideoSurface.getHolder();
        videoHolder.addCallback(this);

        // progress loading bar
        mProgressBar = (ProgressBar) findViewById(R.id.lesson_video_loading_bar);

        // subtitle
        mSubTitle = (TextView) findViewById(R.id.lession_video_subtitle);

        // The web client shares the activity's controller so answer events can report the current
        // question and resume playback.
        mWebViewClient = new LessonQuestionWebViewClient(mVideoController);

        // Quesion
        mQuestionWebView = (WebView) findViewById(R.id.lession_video_webview);
        // A transparent background lets the video stay visible behind the question page.
        mQuestionWebView.setBackgroundColor(0x00000000);
        mQuestionWebView.setWebViewClient(mWebViewClient);
        // Exposes this activity's @JavascriptInterface methods to the page's script under the name
        // "Android".
        mQuestionWebView.addJavascriptInterface(this, "Android");
        mQuestionWebView.setWebChromeClient(new WebChromeClient());
        mQuestionWebView.getSettings().setJavaScriptEnabled(true);
        // Stays hidden until loadQuestionWebView shows a question.
        mQuestionWebView.setVisibility(View.GONE);

        // Download Manager
        mMessageReceiver = new DownloadMessageReceiver();
        mMessageFilter = new IntentFilter();
        // These action strings must match those checked in DownloadMessageReceiver.onReceive,
        // which compares them ignoring case.
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_QUESTTION_DID_DOWNLOAD");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_LESSON_SUBRIP_DID_DOWNLOAD");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        loadVideo();
    }

    /**
     * On API 19 and above, hides the status and navigation bars in sticky immersive mode with a
     * stable full-screen layout; on older versions it changes nothing. It is applied again after a
     * synchronous prepare.
     */
    private void setupSystemControlBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Resizes the surface to fill one dimension while keeping the video's aspect ratio. For a
     * 2340x1080 surface and a 1280x720 video, the width ratio is 1.83 and the height ratio is 1.5,
     * so the height stays 1080 and the width becomes 1080 × 1.78 = 1920. It needs the video size,
     * so it runs only from onPrepared.
     */
    private void setupSurfaceView() {

        final int surfaceViewWidth = mVideoSurface.getWidth();
        final int surfaceViewHeight = mVideoSurface.getHeight();

        float videoWidth = mMediaPlayer.getVideoWidth();
        float videoHeight = mMediaPlayer.getVideoHeight();
        float ratioWidth = (float) surfaceViewWidth / videoWidth;
        float ratioHeight = (float) surfaceViewHeight / videoHeight;
        float aspectratio = videoWidth / videoHeight;
        ViewGroup.LayoutParams layoutParams = mVideoSurface.getLayoutParams();

        if (ratioWidth > ratioHeight) {
            layoutParams.width = (int) (surfaceViewHeight * aspectratio);
            layoutParams.height = surfaceViewHeight;
        } else {
            layoutParams.width = surfaceViewWidth;
            layoutParams.height = (int) (surfaceViewWidth / aspectratio);
        }
        mVideoSurface.setLayoutParams(layoutParams);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
        // Landscape is requested again on every start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
        TCAgent.onPageStart(this, SCREEN_NAME);
        // Each resume asks the controller to play, paired with the pause request in onPause.
        mVideoController.onClickPlayButton();

        // Google VidoeScreen Analytics
        AnalyticsManager.getInstance();
        AnalyticsManager.sendScreensToAnalytics(mTracker, SCREEN_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
        TCAgent.onPageEnd(this, SCREEN_NAME);
        mVideoController.onClickPauseButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
        // Stopping finishes the activity through onBackPressed, so leaving the screen ends the
        // session, and onDestroy then saves the progress.
        onBackPressed();
    }

    /**
     * The play log and progress are saved before releaseMediaPlayer, because updateLessonProgress
     * needs the player still non-null to read its position.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        updateVideoPlayLog();
        updateLessonProgress();
        mIsReadyToPlay = false;
        releaseMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Any touch shows the controller if it is hidden. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v(DEBUG_TAG, "touching video activity");
        int x = (int) event.getX();
        int y = (int) event.getY();

        if(!mVideoControllerView.isShowing()){
            mVideoController.showVideoController();
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        mMediaPlayer.setDisplay(holder);
        // When returning after surfaceDestroyed, the player is already prepared, so it starts
        // directly and the controller timer is restarted.
        if (mIsTempOut) {
            mIsTempOut = false;
            hideLoadingIndicator();
            mMediaPlayer.start();
            mVideoController.initTimer();
        } else {
            startPlayingIfReady();
        }

    }

    /**
     * Once prepared, every surface change seeks to the saved percentage if it lies between 1 and
     * 99. With a 600000 ms duration and 40 saved, the seek goes to 240000 ms.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mIsPrepared && mLessonProgress.getLastPlayProgress() > 0 && mLessonProgress.getLastPlayProgress() < 100) {
            Log.v(DEBUG_TAG, "seeking to last" + mLessonProgress.getLastPlayProgress());
            mMediaPlayer.seekTo((int) (mMediaPlayer.getDuration() * ((float) mLessonProgress.getLastPlayProgress() / 100)));
        }
    }

    /**
     * The player is paused and the controller timer stopped, and the flag is set so that
     * surfaceCreated resumes rather than prepares again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(DEBUG_TAG, "surfaceview destory");
        if (mMediaPlayer != null) {
            mIsTempOut = true;
            mMediaPlayer.pause();
            mVideoController.stopTimer();

        }
    }

    /**
     * Seeks only for a remote video with at least 2 percent saved, since a local video was already
     * seeked after its synchronous prepare. With a 300 s lesson and 50 saved, it seeks to 300 ×
     * 1000 × 0.5 = 150000 ms.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(DEBUG_TAG, "onPrepared");
        mVideoController.setMediaPlayer(this);
        Log.v(DEBUG_TAG, "mprogressbar gerduration onprearped");
        hideLoadingIndicator();
        mIsPrepared = true;
        if (mLessonProgress != null && mLessonProgress.getLastPlayProgress() >= 2
                && !AppManager.getInstance(this).isLessonVideoExists(mLesson)) {
            seekTo((int) ((mLesson.getVideoDuration() * 1000.0F) * ((float) mLessonProgress.getLastPlayProgress() / 100)));
        }
        mMediaPlayer.start();
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mVideoController.initTimer();
        // The surface can be sized only here, once the player knows the video's width and height.
        setupSurfaceView();
        // Starts a fresh chronometer at zero elapsed; its time becomes the play duration in
        // updateVideoPlayLog.
        initTimer();
    }

    /**
     * Buffer progress goes straight to the controller view. At 100 percent the listener is
     * removed, so no further updates arrive.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(DEBUG_TAG, "percent: " + percent + "%");
        mVideoControllerView.updateBufferPosition(percent);
        if (percent == 100) {
            mMediaPlayer.setOnBufferingUpdateListener(null);
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(DEBUG_TAG, "### onError: " + what);

        // A toast appears only for the unknown-error and IO-error combination. Returning false
        // lets MediaPlayer go on to call onCompletion.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
            Toast.makeText(this, "Wrong user-agent", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Completion only stops the controller timer; progress is saved later, in onDestroy.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mVideoController.stopTimer();
    }


    /***
     * VIDEO PLAYER CONTROLLER
     ***/

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Always 0; the actual buffer level reaches the view through onBufferingUpdate instead.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // The null check covers calls that arrive after releaseMediaPlayer has cleared the field
        // in onDestroy.
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mMediaPlayer == null) {
            return 0;
        } else {
            return mMediaPlayer.getDuration();
        }
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isPlaying();
    }

    /**
     * The chronometer is paused along with the player, so paused time is not counted in the play
     * log.
     */
    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            pauseTimer();
        }

    }

    @Override
    public void seekTo(int pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(pos);
        }
    }

    /**
     * Also restarts the chronometer, which must already exist from initTimer in onPrepared.
     */
    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        startTimer();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }

    @Override
    public void onCloseClick() {
        finish();
    }

    /**
     * Converts milliseconds to seconds for storage; a position of 90500 is stored as 90.5.
     */
    @Override
    public LessonBookmark addBookmarkRecord(int pos) {
        Log.v(DEBUG_TAG, "Video -- Add New Bookmark:" + pos);
        LessonBookmark bookmark = AppManager.getInstance(this).addBookmarkAtTimeForLesson((float) pos / 1000, mLesson.getLessonId());
        return bookmark;
    }


    /* Question Web Page JavaScript Bridge */
    @JavascriptInterface
    @Override
    public void loadQuestionWebView(String folderPath,LessonQuestion currentQuestion) {
        this.mCurrentQuestion = currentQuestion;
        mQuestionWebView.clearCache(true);
        folderPath = "file://" + folderPath.substring(0,folderPath.lastIndexOf("/")+1);
        String html = AppManager.getInstance(this).loadLessonQuestionHtmlString(mCurrentQuestion);
        mQuestionWebView.loadDataWithBaseURL(folderPath,html,"text/html","UTF-8",null);
        mQuestionWebView.setVisibility(View.VISIBLE);

    }

    /**
     * Loading a blank page before hiding replaces the previous question's content.
     */
    @Override
    public void hideQuestoin(){
        mQuestionWebView.loadUrl("about:blank");
        mQuestionWebView.setVisibility(View.GONE);
    }

    /**
     subtitles
     **/
    @Override
    public void changeSubtitle(String subTitle) {
        // Shows the label only if it was INVISIBLE, the state that hideSubtitle sets.
        if(mSubTitle.getVisibility() == View.INVISIBLE){
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(subTitle);
    }

    @Override
    public void hideSubtitle() {
        mSubTitle.setVisibility(View.INVISIBLE);
    }




    /**
     * Both download actions re-run the full readiness gate, which rechecks every file and may
     * start further downloads.
     */
    private class DownloadMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_QUESTTION_DID_DOWNLOAD")) {
                Log.v(DEBUG_TAG, "Downlodaed Questioned");
                startPlayingIfReady();

            } else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_LESSON_SUBRIP_DID_DOWNLOAD")) {
                Log.v(DEBUG_TAG, "subsub Downlodaed SUbrip");
                startPlayingIfReady();
            }

        }
    }

    private class LessonQuestionWebViewClient extends WebViewClient {
        private final VideoController mController;

        LessonQuestionWebViewClient(VideoController controller) {
            mController = controller;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "skip_question" records an empty, skipped answer and resumes. "continue_lesson" only
            // resumes. Any other event records the answer from the JSON after "::", using
            // selected_ans and correct, and leaves the question page open until a continue event
            // arrives.
            if (url.startsWith("bzevent://")) {
                Log.v(DEBUG_TAG, "user selected answer" + url);
                VideoController viewController = mController;
                if (url.contains("skip_question")) {
                    AppManager.getInstance(LessonVideoActivity.this)
                            .recordAnswerSubmission("", false,true,viewController.getCurrentQuestion().getQuestionId());
                    questionDidSubmit();
                    // continue playing
                } else if (url.contains("continue_lesson")) {
                    questionDidSubmit();
                    // continue playing
                } else {
                    String[] splitAnswer = url.split("::");
                    try {
                        JSONObject jo = new JSONObject(splitAnswer[1]);
                        Log.v(DEBUG_TAG, "string" + JSONParser.optString(jo, "selected_ans"));
                        AppManager.getInstance(LessonVideoActivity.this).recordAnswerSubmission(JSONParser.optString(jo, "selected_ans"),
                                JSONParser.optBoolean(jo, "correct"),false, viewController.getCurrentQuestion().getQuestionId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Returning true for every URL means the WebView never navigates by itself.
            return true;
        }

        /**
         * Tells the controller the question is done, marks the question last passed to
         * loadQuestionWebView as answered, and hides the overlay.
         */
        private void questionDidSubmit() {
            VideoController viewController = mController;
            viewController.questionDidSubmit();
            mCurrentQuestion.setAnswered(true);
            hideQuestoin();
        }
    }

    public void loadVideo() {
        // The indicator stays visible until onPrepared, the surface resume path or a load failure
        // hides it.
        showLoadingIndicator();
        // load controller data in thread
        AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. onPostExecute reads both lists on the main thread only
                // after this has finished.
                mLessonQuestionList = AppManager.getInstance(LessonVideoActivity.this).loadQuestionDataForLesson(mLesson.getLessonId());
                mLessonBookmarkList = AppManager.getInstance(LessonVideoActivity.this).loadLessonBookmarkForLesson(mLesson.getLessonId());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mVideoController.setBookmark(mLessonBookmarkList);
                mVideoController.setQuestionMark(mLessonQuestionList);
                AppManager appManager = AppManager.getInstance(LessonVideoActivity.this);
                // A downloaded video file is preferred; otherwise the video is streamed from the
                // server.
                if (appManager.isLessonVideoExists(mLesson)) {
                    // local video exists, load it
                    String urlString = appManager.getLessonVideoFilePath(mLesson);
                    Uri videoUri = Uri.parse(urlString);
                    Log.d(DEBUG_TAG,"Local video found: "+ urlString);
                    try {
                        mMediaPlayer.setDataSource(LessonVideoActivity.this, videoUri);
                        mIsReadyToPlay = true;
                        startPlayingIfReady();

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    // online course video
                    String urlString = appManager.getLessonVideoRequestPath(mLesson);
                    Uri videoUri = Uri.parse(urlString);
                    HashMap<String, String> headerMap = new HashMap<String, String>();
                    // The streamed request carries these headers; onError shows its user-agent
                    // message for an IO error on such a stream.
                    headerMap.put("User-Agent","SMKit/1.0");
                    headerMap.put("Referer", AppManager.getInstance(LessonVideoActivity.this).getServerHost());

                    Log.v(DEBUG_TAG,"refer"+videoUri);
                    try {
                        mMediaPlayer.setDataSource(LessonVideoActivity.this, videoUri,headerMap);
                        mIsReadyToPlay = true;
                        startPlayingIfReady();

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The flag is still false only if setDataSource threw in either branch, so the
                // loader is hidden and the user is told.
                if (!mIsReadyToPlay) {
                    hideLoadingIndicator();
                    Toast.makeText(LessonVideoActivity.this, "Unable to load the video", Toast.LENGTH_SHORT).show();
                }


            }
        };
        loadingTask.execute();
    }


    private void getVideoStream(String urlString) {


    }

    /**
     * Called from surfaceCreated, loadVideo's completion and the download receiver. The checks run
     * in order, so file downloads start only once the surface and data source are ready, and the
     * subtitle check, with its download, is reached only when every question file exists.
     */
    private void startPlayingIfReady() {
        // all file ready
        if (!mSurfaceReady) {
            Log.e(DEBUG_TAG, "surface not ready.");
        } else if (!mIsReadyToPlay) {
            Log.e(DEBUG_TAG, "not read to play.");
        } else if (!isAllQuestionFilesAvailable()) {
            Log.e(DEBUG_TAG, "question files not ready");
        } else if (!isAllSubtitleAvailable()) {
            Log.e(DEBUG_TAG, "subtitles not ready.");
        } else {
            // With a saved position of at least 2 percent, a local video is prepared synchronously
            // so the seek below can follow at once. Otherwise prepareAsync is used, and onPrepared
            // starts playback, seeking a remote video to its saved position first.
            if (mLessonProgress != null && mLessonProgress.getLastPlayProgress() >= 2
                    && AppManager.getInstance(this).isLessonVideoExists(mLesson)) {
                try {
                    // Prepares synchronously on the main thread, so the seek that follows has a
                    // prepared player.
                    mMediaPlayer.prepare();
                    setupSystemControlBar();
                    // resume video
                    int seekTime = (int) ((mLesson.getVideoDuration() * 1000.0F) * ((float) mLessonProgress.getLastPlayProgress() / 100));
                    seekTo(seekTime);
                    // upload video log
                    mPlayLog = AppManager.getInstance(this).addVideoPlayLog(mLesson.getLessonId());
                } catch (IOException e) {
                    return;
                }

            } else {
                mMediaPlayer.prepareAsync();
                mPlayLog = AppManager.getInstance(this).addVideoPlayLog(mLesson.getLessonId());
            }
        }
    }

    private void checkAndUpdateLessonProgress() {
        if (mMediaPlayer != null) {
            int progressPercent = (int) ((float) mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration() * 100);
            if (progressPercent > 98) {
                progressPercent = 100;
            }
            if (progressPercent > mLessonProgress.getProgress()) {
                mLessonProgress.setProgress(progressPercent);
            }
            mLessonProgress.setLastPlayProgress(progressPercent);
            AppManager.getInstance(this).updateLessonProgress(mLessonProgress);
        }
    }

    private void hideSystemBar() {
        View decorView = getWindow().getDecorView();
        // Hide the navigation and status bars.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Checks every question instead of stopping at the first missing one, so one pass starts all
     * the needed downloads; an empty list counts as available. The list is loaded, because
     * mIsReadyToPlay is checked first and becomes true only after loadVideo loads it.
     */
    private boolean isAllQuestionFilesAvailable() {
        boolean result = true;
        for (LessonQuestion question : mLessonQuestionList) {
            boolean fileAvaialbe = AppManager.getInstance(this).isLessonQuestionFileExists(question);
            if (!fileAvaialbe) {
                result = false;
                AppManager.getInstance(this)
                        .downloadLessonQuestionFile(question);
            }
        }
        return result;
    }

    /**
     * A lesson without subtitles passes. Otherwise an existing file is parsed and its items are
     * given to the controller, and a missing file starts a download whose broadcast re-runs the
     * gate.
     */
    private boolean isAllSubtitleAvailable() {
        Log.v(DEBUG_TAG, "subsub Lesson has sub rip" + mLesson.hasSubRip());
        boolean result;
        if (!mLesson.hasSubRip()) {
            result = true;

        } else {
            result = AppManager.getInstance(this).isLessonSubRipFileExists(mLesson);

            if (result) {
                mLessonSubRipItemList = AppManager.getInstance(this).loadLessonSubRipItems(mLesson);
                Log.v(DEBUG_TAG, "subsub has subrip" + mLessonSubRipItemList.size());
                mVideoController.setSubripItem(mLessonSubRipItemList);
            } else {
                Log.v(DEBUG_TAG, "subsub Start downloading subrip");
                AppManager.getInstance(this).downloadLessonSubRipFile(mLesson);
            }
        }

        return result;
    }

    /**
     * Toggles the player directly, without touching the chronometer.
     */
    public void handlePlayPause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    private void showLoadingIndicator() {
        mProgressBar.setVisibility(View.VISIBLE);

    }

    private void hideLoadingIndicator() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // The player is paused before release, and the field is cleared so the null-guarded
            // control methods return defaults afterwards.
            mMediaPlayer.pause();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mVideoControllerView.hide();
        }
    }

    /**
     * Saves only after prepare. The recorded best percentage never decreases, and anything above
     * 98 counts as 100: 297000 of 300000 ms gives 99 and is stored as 100, while 295000 gives 98
     * and stays 98. The last play position is always overwritten with the current percentage.
     */
    private void updateLessonProgress() {
        if (mMediaPlayer != null && mLessonProgress != null && mIsPrepared) {
            int progressPercent = (int) ((float) mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration() * 100);
            if (progressPercent > 98) {
                progressPercent = 100;
            }
            Log.v(DEBUG_TAG, "progressPercent: " + progressPercent + "%");
            if (progressPercent > mLessonProgress.getProgress()) {
                mLessonProgress.setProgress(progressPercent);
            }
            mLessonProgress.setLastPlayProgress(progressPercent);
            AppManager.getInstance(this).updateLessonProgress(mLessonProgress);
        }
    }

    /**
     * The saved base minus now is negative elapsed milliseconds, and dividing by -1000 gives
     * positive seconds. A base of 1000 at now 61000 gives -60000, recorded as 60 seconds. Nothing
     * is saved if playback never reached onPrepared.
     */
    private void updateVideoPlayLog() {
        if (mPlayLog != null && chronometer != null) {
            timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            mPlayLog.setLocalEndTime(BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss"));
            mPlayLog.setmPlayDuration((int) (timeWhenStopped / -1000));
            AppManager.getInstance(this).updateVideoPlayLog(mPlayLog);
        }
    }

    /**
     * Replaces any previous chronometer and resets the offset, so the timing restarts at zero each
     * time the player is prepared.
     */
    private void initTimer() {
        timeWhenStopped = 0L;
        chronometer = new Chronometer(this);
        chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        chronometer.start();
    }

    /**
     * Shifts the base back by the saved negative offset, so counting continues from the value
     * recorded at the pause.
     */
    private void startTimer() {
        chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        chronometer.start();
    }

    /**
     * Records how far the chronometer had run, as a negative offset, before stopping it;
     * startTimer uses it to continue.
     */
    private void pauseTimer() {
        timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        chronometer.stop();
    }
}
