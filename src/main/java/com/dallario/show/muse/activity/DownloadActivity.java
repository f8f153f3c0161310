/*
 * Shows the download list screen with two tabs, unfinished and finished downloads, built from one
 * snapshot of the download manager's tasks taken in onCreate. Switching the radio group rebuilds
 * the chosen tab: it filters the snapshot, creates a fresh controller for it and swaps that
 * controller's view into the container. An edit toggle on the right-hand button, the back button
 * and EventBus events from the lists share the editMode, finishedShown and processShown flags to
 * decide what is visible and what back does. A media player, when set, is paused with its position
 * saved in onPause and resumed at that position in onResume.
 */
package com.dallario.show.muse.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.bean.DownLoadNetInf;
import com.dallario.show.muse.bean.DownloadCanEditBean;
import com.dallario.show.muse.bean.WechatBean;
import com.dallario.show.muse.controller.DownloadFinishController;
import com.dallario.show.muse.controller.DownloadProcessController;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.dallario.show.muse.media.MyMediaPlayer;
import com.dallario.show.muse.media.MyPlaybackControlLayer;
import com.dallario.show.muse.utils.ApkUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.ToastUtils;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.task.ExecutorWithListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * function:下载任务界面
 */
public class DownloadActivity extends BaseAppCompatActivity implements ExecutorWithListener.OnAllTaskEndListener, MyPlaybackControlLayer.FullscreenCallback {

    @BindView(R.id.download_back_menu)
    TextView mDownloadBackMenu;
    @BindView(R.id.download_tv_title)
    TextView mDownloadTvTitle;
    @BindView(R.id.download_tv_right)
    TextView mDownloadTvRight;
    @BindView(R.id.download_rt_finish)
    RadioButton mDownloadRtFinish;
    @BindView(R.id.download_rt_process)
    RadioButton mDownloadRtProcess;
    @BindView(R.id.download_rg)
    RadioGroup mDownloadTitleRg;
    @BindView(R.id.download_container)
    FrameLayout mDownloadContainer;
    @BindView(R.id.finished_play)
    FrameLayout finishedPlay;
    /**
     * allTasks is read once in onCreate and never refreshed here, so tabs only filter that
     * snapshot; the other two lists are rebuilt on every tab switch.
     */
    private List<DownloadInfo> allTasks, processingTasks,finishedTasks;
    private DownloadManager downloadManager;

    private Context context;
    private DownloadProcessController processController;
    private DownloadFinishController finishController;
    private Unbinder unbinder;
    /**
     * True while the list is in edit mode; the right-hand button toggles it and back clears it.
     */
    private boolean editMode;
    /**
     * Record which tab was last built; back in edit mode uses them to re-check that tab and reset
     * its controller.
     */
    private  boolean finishedShown,processShown;
    private SQLOperateImpl sqlOperate;
    /**
     * Public and nullable; callers here check for null before using it, and back handling releases
     * it and sets it to null.
     */
    public MyMediaPlayer mediaPlayer;
    /**
     * Receives each edit-mode change; if it is null when a tab switch happens, no click handler is
     * attached to the right-hand button.
     */
    private OnItemClickLitener itemClickListener;
    /**
     * Playback position in milliseconds to resume from; 0 means nothing was saved, and the value
     * is not reset after a resume.
     */
    private int resumePosition;

    public DownloadActivity() {
        new Handler() {};
    }

    public void setOnItemClickListener(OnItemClickLitener _listener){
        this.itemClickListener = _listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_download);
        // Binding must follow setContentView, because the generated binder looks up required views
        // in the inflated layout and throws if they are missing.
        unbinder = ButterKnife.bind(this);
        context =  this;
        sqlOperate = new SQLOperateImpl(DownloadActivity.this);
        // This registration is paired with the unregister in onDestroy; the @Subscribe methods
        // below receive events only between the two.
        EventBus.getDefault().register(this);
        PreferenceUtils.getPreference(this, "premium");
        /**
         *获取下载manager对象及所有下载任务
         */
        downloadManager = DownloadService.getDownloadManager();
        // The listener is added to the executor of the shared download manager and removed again
        // in onDestroy, so the executor no longer calls into this activity after it is destroyed.
        downloadManager.getThreadPool().getExecutor().addOnAllTaskEndListener(this);
        // allTasks must be filled before setupListeners, whose final setChecked triggers the tab
        // listener that iterates over it.
        allTasks = downloadManager.getAllTask();
        setupListeners();
    }
    /**
     * Stores where to resume after onPause. Example: at 60000 ms of 125900 ms it saves 61000; at
     * 125400 ms the whole seconds match (125 = 125), so it saves 1000 to restart near the
     * beginning. At position 0 the previous value is kept. Requires a non-null mediaPlayer.
     */
    private void saveResumePosition() {
        if (mediaPlayer.getCurrentPosition() != 0) {
            if (mediaPlayer.getCurrentPosition() / 1000 == mediaPlayer.getDuration() / 1000) {
                resumePosition = 1000;//-----1000  存储的位置已经播放完了，再次播放的时候就播放第一秒位置
            } else {
                resumePosition = mediaPlayer.getCurrentPosition() + 1000;
            }
        }
    }
    /**
     * 处理点击
     */
    private void setupListeners() {
        //返回按钮
        mDownloadBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 handleBackPress();
            }
        });

        //监听radioGroup
        mDownloadTitleRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // Without network the switch is ignored: the new radio button stays checked, but
                // the container keeps the previous tab's view.
                if(!ApkUtils.isNetworkAvailable()){
                    ToastUtils.showToast(context, getString(R.string.network_error));//网络错误提示语
                    return;
                }
                switch (checkedId) {
                    case R.id.download_rt_process:
                        mDownloadContainer.removeAllViews();
                        // A task in any state other than FINISH goes here if it has a URL; a task
                        // with a null URL appears in neither tab.
                        processingTasks = new ArrayList<>();
                        for (DownloadInfo info : allTasks) {
                            if (info.getState() != DownloadManager.FINISH && info.getUrl() != null) {//未完成 && 有下载地址
                                processingTasks.add(info);
                                LogUtils.a(info.getUrl());
                            }
                        }
                        // The edit button is shown only when the rebuilt tab has at least one
                        // task.
                        if (processingTasks.isEmpty()) {
                            mDownloadTvRight.setVisibility(View.GONE);
                        } else {
                            mDownloadTvRight.setVisibility(View.VISIBLE);
                            mDownloadTvRight.setText(getString(R.string.download_edit));
                        }
                        finishedShown = false;
                        processShown = true;
                        // A new controller is built on every switch, so selection or edit state
                        // from an earlier visit to this tab is not carried over.
                        processController = new DownloadProcessController(context, downloadManager, processingTasks, sqlOperate);
                        processController.initView();
                        View processView = processController.getView();
                        mDownloadContainer.addView(processView);
                        break;
                    case R.id.download_rt_finish:
                        mDownloadContainer.removeAllViews();
                        finishedTasks = new ArrayList<>();
                        for (DownloadInfo info : allTasks) {
                            if (info.getState() == DownloadManager.FINISH && info.getUrl() != null) {
                                finishedTasks.add(info);
                            }
                        }
                        if (finishedTasks.isEmpty()) {
                            mDownloadTvRight.setVisibility(View.GONE);
                        } else {
                            mDownloadTvRight.setVisibility(View.VISIBLE);
                            mDownloadTvRight.setText(getString(R.string.download_edit));
                        }
                        finishedShown = true;
                        processShown = false;
                        finishController = new DownloadFinishController(context, downloadManager, finishedTasks, sqlOperate);
                        finishController.initView();
                        View finishView = finishController.getView();
                        mDownloadContainer.addView(finishView);
                        // Tapping a finished item opens DetailsActivity with the item's id under
                        // the detailsId key.
                        finishController.setOnFinishedListener(new DownloadFinishController.OnFinishedLitener() {
                            @Override
                            public void onFinished(DownLoadNetInf detailsBean) {
                                Intent intent = new Intent(DownloadActivity.this.context, DetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("detailsId", detailsBean.getId());
                                intent.putExtras(bundle);
                                DownloadActivity.this.context.startActivity(intent);
                            }
                        });
                        break;
                    default:
                        break;
                }
                // The click handler is reattached on every tab switch; it exists only if
                // setOnItemClickListener was called before the switch.
                if (itemClickListener != null) {
                    mDownloadTvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Entering edit mode hides both the button and the tab bar, so the tab
                            // cannot change while editing; back is what shows them again.
                            editMode = !editMode;
                            if (editMode) {//编辑状态  不可退出播放列表
                                mDownloadTvRight.setVisibility(View.GONE);
                                mDownloadTitleRg.setVisibility(View.GONE);
                            } else {//非编辑状态
                                mDownloadTvRight.setText(R.string.download_edit);
                                mDownloadTitleRg.setVisibility(View.VISIBLE);
                            }
                            itemClickListener.onEditModeChanged(editMode);

                            // On the unfinished tab, every toggle, into or out of edit mode,
                            // pauses all downloads.
                            if (processShown) {//处理状态  暂停所有任务
                                downloadManager.pauseAllTask();
                            }
                        }
                    });
                }
            }


        });

        //默认进入时选择进行中页面
        mDownloadRtProcess.setChecked(true);

    }
    /**
     * In edit mode, back leaves edit mode and resets the current tab's controller. Otherwise it
     * closes a playing video first and finishes the activity only when nothing is playing; a
     * paused player does not stop it from finishing.
     */
    private void handleBackPress() {
        /**
         * 后退分类讨论
         */
        if (editMode){ //编辑状态，按返回键退出编辑状态

            /**
             * 退出编辑状态，切换到非编辑状态
             */
            mDownloadTitleRg.setVisibility(View.VISIBLE);
            mDownloadTvRight.setVisibility(View.VISIBLE);
            //选中状态退出
            editMode = !editMode;
            // The listener is told the new value, false, after the flag flips.
            itemClickListener.onEditModeChanged(editMode);
            if (finishedShown){
                mDownloadRtFinish.setChecked(true);
                if (finishController != null) {
                    // Hides the finished tab's selection row and drops its selected items.
                    finishController.getRadioRl().setVisibility(View.GONE);
                    finishController.clearSelection();
                }
                Log.i("download","isFinsished");
             }else if (processShown){
                mDownloadRtProcess.setChecked(true);
                if (processController != null) {
                    processController.resetEditState();
                }
                Log.i("download","isProgressing");
             }
        } else { //非编辑状态，按返回键退出列表

            //如果还有视频处于播放态，关闭播放态回到列表
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.getPlaybackControlLayer().hideControls();
                mediaPlayer.release();
                mediaPlayer = null;
                finishedPlay.setVisibility(View.GONE);
            } else {
                finish();//  退出播放列表
            }
        }

    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onAllTaskEnd() { // 所有任务全部下载完成

    }


    /**
     * Leaving fullscreen clears the translucent navigation and status flags; entering fullscreen
     * does nothing here.
     */
    @Override
    public void onExitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onEnterFullscreen() {

    }

    /**
     * Edit-mode callback; its argument is editMode after the change, true on entering and false on
     * leaving.
     */
    public interface  OnItemClickLitener{
        void onEditModeChanged(boolean editupdateddStatus);
    }
    /*
    退出播放页面
     */
    @Override
    protected void onDestroy() {
        // The player is released before the superclass teardown; the EventBus unregister and
        // listener removal follow super.onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        downloadManager.getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
        // unbind throws if called twice, and this is the only call to it here.
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

    /**
     * Subscribed, but ignores its event.
     */
    @Subscribe
    public void onEvent(WechatBean _weChatKeyBean){

    }

    /*
    清除按钮显示判断
     */
    @Subscribe
    public void onEvent(DownloadCanEditBean _canEditBean) {
        boolean uncanEdit = _canEditBean.getUnEdit();
        boolean fromProcess = _canEditBean.getFromProcess();
        LogUtils.e("uncanEdit-"+String.valueOf(uncanEdit)+"fromProcess" + String.valueOf(fromProcess));
        if(fromProcess){

            if(uncanEdit){
                mDownloadTvRight.setVisibility(View.GONE);//列表为空时候，清除按钮不可见
            }else{
                mDownloadTvRight.setVisibility(View.VISIBLE);
                mDownloadTvRight.setText(getString(R.string.download_edit));
            }
        }
        if(!fromProcess){
           if(uncanEdit){
               mDownloadTvRight.setVisibility(View.GONE);//列表为空时候，清除按钮不可见
           }else{
               mDownloadTvRight.setVisibility(View.VISIBLE);
               mDownloadTvRight.setText(getString(R.string.download_edit));
           }
        }
    }

    @Override
    protected void onPause() {
        // Pausing before saving means the saved position is where playback actually stopped.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            saveResumePosition();
        }
        super.onPause();
    }

    @Override
        protected void onResume() {
        LogUtils.a("onResume");
        // Resumes only when a player exists and onPause saved a position. It forces landscape,
        // then seeks to resumePosition in ms and plays; the seek and play are skipped if the
        // player has no ExoPlayer wrapper.
        if (mediaPlayer != null && resumePosition != 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mediaPlayer.getLayerManager().getExoplayerWrapper() != null) {
                mediaPlayer.getLayerManager().getExoplayerWrapper().seekTo(resumePosition);
                mediaPlayer.play();
            }
        }
        super.onResume();
    }




}
