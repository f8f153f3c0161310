/*
 * Implements the video player's control overlay as a layer: createView inflates and binds the
 * chrome, registers for play/pause callbacks and makes taps on the player container toggle it.
 * Showing the controls attaches the root view to the container, refreshes progress and question
 * markers, and schedules a HIDE message. Hiding fades the middle section and then detaches the
 * root view. A MessageHandler runs a progress loop aligned to whole seconds that stops while the
 * user drags the seek bar, while the controls are hidden or while playback is paused. Fullscreen
 * toggling switches orientation, system UI flags and container layout params, and the seek bar
 * uses a 0–1000 scale that maps onto the player's millisecond duration.
 */
package com.dallario.show.muse.media;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.DetailsBean;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.libraries.mediaframework.exoplayerextensions.PlayerControlCallback;
import com.google.android.libraries.mediaframework.layeredvideo.Layer;
import com.google.android.libraries.mediaframework.layeredvideo.LayerManager;
import com.google.android.libraries.mediaframework.layeredvideo.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 控制播放、暂停、拖动、全屏、进度条等
 */
public class MyPlaybackControlLayer implements PlayerControlCallback, Layer {

    // 半透明色
    public static final int DIM_COLOR = Color.argb(140, 0, 0, 0);

    // 根view
    private FrameLayout rootView;

    // 初始方向
    private int originalOrientation;

    /**
     * Container layout params captured in createView and restored when leaving fullscreen.
     */
    private ViewGroup.LayoutParams originalLayoutParams;
    /**
     * True from the start of the hide fade until it ends, so a second hideControls call cannot
     * start another fade.
     */
    private boolean controlsHiding;
    /**
     * True while rootView is attached to the container; the progress loop only reschedules itself
     * while this holds.
     */
    public boolean controlsShown;
    /**
     * Set while the user drags the seek bar; updateProgress then leaves the views alone and the
     * loop stops rescheduling.
     */
    private boolean seeking;
    /**
     * Flipped by toggleFullscreen; also decides whether hideControls reapplies the hidden system
     * bars and how updateOverflowMenu lays out its buttons.
     */
    private boolean fullscreen;
    /**
     * Reused buffer for formatTime; the Formatter appends to it, so it is cleared before each
     * format.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    /**
     * Holds the play state requested by the last togglePlayPause.
     */
    private boolean wasPlaying;

    // 字体颜色
    private int textColor;
    /**
     * Background of the top and bottom chrome, set to DIM_COLOR in createView.
     */
    private int chromeBackgroundColor;
    // 图标颜色
    private int iconColor;
    /**
     * Tint for the seek bar progress and thumb, applied in applyColors.
     */
    private int seekColor;


    private String title;
    private Drawable logoDrawable;
    /**
     * When false, user drags no longer seek and applyColors hides the thumb; the constructor sets
     * it to true.
     */
    private boolean seekEnabled;

    /**
     * Seek bar width in pixels, filled by a one-shot layout listener; used to place question
     * markers and stays 0 until the first layout pass.
     */
    public int seekBarWidth;

    private TextView currentTimeView;
    private TextView durationView;
    private LinearLayout actionsContainer;
    private ImageButton fullscreenButton;
    private ImageButton pauseButton;
    /**
     * Extra action buttons, shown inline in fullscreen and through a chooser dialog otherwise.
     */
    private List<ImageButton> overflowButtons;
    private SeekBar seekBar;
    private TextView titleView;
    private ImageView logoImage;
    // 中部区域
    private FrameLayout middleSection;
    private RelativeLayout topChrome;
    private LinearLayout bottomChrome;

    /**
     * Posts HIDE and UPDATE_PROGRESS messages to MessageHandler on the thread that created this
     * layer.
     */
    private Handler handler = new MessageHandler(this);

    /**
     * Holds the layer through a WeakReference so queued messages do not keep it reachable;
     * messages are ignored once the layer is gone or the LayerManager has no player control.
     */
    private static class MessageHandler extends Handler {

        private static final int HIDE = 1;
        private static final int UPDATE_PROGRESS = 2;

        private final WeakReference<MyPlaybackControlLayer> layerRef;

        private MessageHandler(MyPlaybackControlLayer layer) {
            this.layerRef = new WeakReference<MyPlaybackControlLayer>(layer);
        }

        @Override
        public void handleMessage(Message msg) {
            MyPlaybackControlLayer layer = layerRef.get();
            if (layer != null && layer.getLayerManager().getControl() != null) {
                switch (msg.what) {
                    // 隐藏
                    case HIDE:
                        layer.hideControls();
                        break;

                    // 更新进度
                    case UPDATE_PROGRESS:
                        // Refreshes the seek bar and time labels and returns the position used to
                        // align the next tick.
                        long pos = layer.updateProgress();

                        // 没有拖动 && 显示 && 播放
                        if (!layer.seeking && layer.controlsShown
                                && layer.getLayerManager().getControl().isPlaying()) {
                            msg = obtainMessage(UPDATE_PROGRESS);
                            // The delay lands the next tick on the next whole second of playback:
                            // at position 3250 ms it waits 1000 - 250 = 750 ms.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                        break;
                }
            }
        }
    }

    private FullscreenCallback fullscreenCallback;
    private LayerManager layerManager;
    private PlayCallback playCallback;

    /**
     * Overlay above the seek bar holding one question marker per entry in questions.
     */
    private RelativeLayout seekExtraLayout;

    /**
     * Questions with a time in seconds, drawn as markers along the seek bar; when null or empty no
     * markers are drawn.
     */
    private List<DetailsBean.VideoQuestionsBean> questions;

    /**
     * Only stores arguments; the views are built later in createView, so most view-touching
     * methods need that to have run first.
     */
    public MyPlaybackControlLayer(String title, FullscreenCallback fullscreenCallback, List<DetailsBean.VideoQuestionsBean> questions) {
        this.questions = questions;
        this.title = title;
        this.seekEnabled = true;
        this.fullscreenCallback = fullscreenCallback;
        this.wasPlaying = false;
        this.overflowButtons = new ArrayList<ImageButton>();
    }

    @Override
    public FrameLayout createView(LayerManager layerManager) {
        // Stored first because bindViews and the click listeners reach the activity and control
        // through getLayerManager.
        this.layerManager = layerManager;
        rootView = (FrameLayout) layerManager.getActivity().getLayoutInflater().
                inflate(R.layout.player_playback_control_layer, null);
        bindViews();

        originalLayoutParams = layerManager.getContainer().getLayoutParams();
        // Registers for onPlay and onPause so the play/pause button tracks the player.
        layerManager.getControl().addCallback(this);
        // Starting value for the orientation restored on leaving fullscreen; toggleFullscreen
        // overwrites it with the requested orientation when entering.
        originalOrientation = layerManager.getActivity().getResources().getConfiguration().orientation;

        textColor = Color.WHITE;
        chromeBackgroundColor = DIM_COLOR;
        iconColor = 0;
        seekColor = Color.WHITE;

        if (logoDrawable != null) {
            logoImage.setImageDrawable(logoDrawable);
        }
        // Taps on the player container toggle the overlay.
        getLayerManager().getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsShown) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });
        // Starts hidden; showControlsFor makes it visible and opaque again.
        middleSection.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * Re-measures the seek bar, rebuilds the question markers, then flips between fullscreen and
     * normal mode; the mode switch is skipped without a fullscreen callback or player control.
     */
    public void toggleFullscreen() {
        // 获取 seekBar 总长度
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                seekBarWidth = seekBar.getWidth();
                LogUtils.a(" seekBarwidth : " + seekBarWidth);
            }
        });

        // 清理提问按钮
        if (seekExtraLayout != null) {
            seekExtraLayout.removeAllViews();
        }

        // Skipped when the duration is 0, so no marker is placed against an unknown length.
        if (questions != null && questions.size() != 0 && getLayerManager().getControl().getDuration() != 0) {
            for (int i = 0; i < questions.size(); i++) {
                ImageView imageView = new ImageView(getLayerManager().getActivity());
                imageView.setImageResource(R.drawable.icon_question);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(20, 20);
                // t is the question's time in seconds over the duration in whole seconds: time 30
                // with a duration of 120000 ms gives 30 / 120 = 0.25.
                Float t = (float) questions.get(i).getTime() / (getLayerManager().getControl().getDuration() / 1000);
                LogUtils.a("t : " + t);
                // Offset along the bar: with t 0.25 and seekBarWidth 800 this is 32 - 25 + 200 =
                // 207 px; seekBarWidth still holds the width measured before this toggle's layout
                // pass.
                params.leftMargin = (int) (32 - 100 * t + (int) (seekBarWidth * t));
                seekExtraLayout.addView(imageView, params);
            }
        }


        // Exiting restores the saved orientation, clears the system UI flags and puts back the
        // saved layout params; entering saves the requested orientation first, then forces sensor
        // landscape and hides the status and navigation bars.
        if (fullscreenCallback != null && getLayerManager().getControl() != null) {
            Activity activity = getLayerManager().getActivity();
            FrameLayout container = getLayerManager().getContainer();
            if (fullscreen) {
                fullscreenCallback.onExitFullscreen();
                activity.setRequestedOrientation(originalOrientation);
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
                container.setLayoutParams(originalLayoutParams);
                fullscreenButton.setImageResource(R.drawable.ic_action_full_screen);
                fullscreen = false;
            } else {
                fullscreenCallback.onEnterFullscreen();

                originalOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                // Shows the controls whenever the system UI reports the FULLSCREEN flag cleared.
                activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                    showControls();
                                }
                            }
                        });
                // The container fills its parent while in fullscreen.
                container.setLayoutParams(Util.getLayoutParamsBasedOnParent(container,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                fullscreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
                fullscreen = true;
            }
        }
    }

    @Override
    public void onLayerDisplayed(LayerManager layerManager) {

    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    /**
     * Fades the middle section out over 400 ms and only then detaches rootView; does nothing if a
     * fade is already running, the container is null or the controls are not shown.
     */
    public void hideControls() {
        if (!controlsHiding) {
            final FrameLayout container = getLayerManager().getContainer();
            if (container != null && controlsShown) {
                controlsHiding = true;
                middleSection.animate().alpha(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controlsHiding = false;
                        middleSection.setVisibility(View.INVISIBLE);
                        // Once detached, showControlsFor has to add rootView again.
                        container.removeView(rootView);
                        if (fullscreen) {
                            // In fullscreen, hides the status and navigation bars again once the
                            // controls are gone.
                            getLayerManager().getActivity().getWindow().getDecorView().
                                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                        // Stops the progress loop; showControlsFor restarts it.
                        handler.removeMessages(MessageHandler.UPDATE_PROGRESS);
                        controlsShown = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    /**
     * Attaches the overlay if hidden, then refreshes the play state, progress and question markers
     * and resets the auto-hide timer; an ms of 0 or less leaves the controls up with no hide
     * scheduled, which the seek bar uses during a drag.
     */
    public void showControlsFor(final int ms) {
        if (!controlsShown && getLayerManager().getContainer() != null) {
            middleSection.setAlpha(1f);
            middleSection.setVisibility(View.VISIBLE);

            updateProgress();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            // Just to be safe.
            getLayerManager().getContainer().removeView(rootView);

            // The removal above keeps addView from throwing if rootView still has a parent.
            getLayerManager().getContainer().addView(rootView, params);
            // Rebinding replaces the views' listeners and registers a new one-shot width
            // measurement.
            bindViews();
            controlsShown = true;
        }

        updatePlayPauseButton();
        // Restarts the progress loop, which keeps going only while shown, playing and not seeking.
        handler.sendEmptyMessage(MessageHandler.UPDATE_PROGRESS);

        // The HIDE message is obtained before pending ones are removed; it is not queued yet, so
        // the removal only cancels earlier timers.
        Message msg = handler.obtainMessage(MessageHandler.HIDE);
        handler.removeMessages(MessageHandler.HIDE);

        // 清理
        if (seekExtraLayout != null) {
            seekExtraLayout.removeAllViews();
        }

        // 更新
        if (questions != null && questions.size() != 0 && getLayerManager().getControl().getDuration() != 0) {
            for (int i = 0; i < questions.size(); i++) {
                ImageView imageView = new ImageView(getLayerManager().getActivity());
                imageView.setImageResource(R.drawable.icon_question);
                // Markers here are 50 x 50 px, placed with the same formula as in
                // toggleFullscreen.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
                Float t = (float) questions.get(i).getTime() / (getLayerManager().getControl().getDuration() / 1000);
                LogUtils.a("t : " + t);
                params.leftMargin = (int) (32 - 100 * t + (int) (seekBarWidth * t));
                seekExtraLayout.addView(imageView, params);
            }
        }

        if (ms > 0) {
            handler.sendMessageDelayed(msg, ms);
        }
    }

    /**
     * Default auto-hide after 2000 ms.
     */
    public void showControls() {
        showControlsFor(2000);
    }

    public void hideTopChrome() {
        topChrome.setVisibility(View.GONE);
    }

    /**
     * Called by the player control; also forwards to playCallback when one is set.
     */
    @Override
    public void onPlay() {
        updatePlayPauseButton();

        if (playCallback != null) {
            playCallback.onPlayback();
        }
    }

    @Override
    public void onPause() {
        updatePlayPauseButton();
    }

    /**
     * Stores the color and repaints only once views exist, since middleSection is null before
     * createView.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;

        if (middleSection != null) {
            applyColors();
        }
    }

    /**
     * The fullscreen button is visible only while a callback is set; before createView only the
     * field changes.
     */
    public void setFullscreenCallback(FullscreenCallback fullscreenCallback) {
        this.fullscreenCallback = fullscreenCallback;
        if (fullscreenButton != null && fullscreenCallback != null) {
            fullscreenButton.setVisibility(View.VISIBLE);
        } else if (fullscreenButton != null && fullscreenCallback == null) {
            fullscreenButton.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Starts or pauses the player and syncs the button; does nothing when there is no control.
     */
    public void setPlaying(boolean playing) {
        PlayerControl control = getLayerManager().getControl();
        if (control != null) {
            if (playing) {
                control.start();
            } else {
                control.pause();
            }
            updatePlayPauseButton();
        }
    }

    /**
     * Looks up each child view of rootView and wires its listeners; called from createView and
     * again each time showControlsFor reattaches the overlay.
     */
    private void bindViews() {
        pauseButton = (ImageButton) rootView.findViewById(R.id.pause);
        fullscreenButton = (ImageButton) rootView.findViewById(R.id.fullscreen);
        seekBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_progress);
        titleView = (TextView) rootView.findViewById(R.id.video_title);
        durationView = (TextView) rootView.findViewById(R.id.time_duration);
        currentTimeView = (TextView) rootView.findViewById(R.id.time_current);
        logoImage = (ImageView) rootView.findViewById(R.id.logo_image);
        middleSection = (FrameLayout) rootView.findViewById(R.id.middle_section);
        topChrome = (RelativeLayout) rootView.findViewById(R.id.top_chrome);
        bottomChrome = (LinearLayout) rootView.findViewById(R.id.bottom_chrome);
        actionsContainer = (LinearLayout) rootView.findViewById(R.id.actions_container);
        seekExtraLayout = (RelativeLayout) rootView.findViewById(R.id.seek_extra_layout);

        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                seekBarWidth = seekBar.getWidth();
                LogUtils.a(" seekBarwidth : " + seekBarWidth);
            }
        });

        // A play/pause tap also restarts the 2000 ms auto-hide.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
                showControlsFor(2000);
            }
        });
        if (fullscreenCallback == null) {
            fullscreenButton.setVisibility(View.INVISIBLE);
        }
        // Order: show the controls, switch mode, start the hide fade, then rebuild the actions and
        // colors for the new mode.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
                toggleFullscreen();
                hideControls();
                updateOverflowMenu();
                applyColors();
            }
        });
        // The seek bar runs 0–1000, so progress is thousandths of the duration.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by updateProgress arrives with fromUser
                // false.
                if (fromUser && seekEnabled) {
                    PlayerControl control = getLayerManager().getControl();
                    long duration = control.getDuration();
                    // Long math: a duration of 90000 ms at progress 250 gives 22500 ms.
                    long newPosition = (duration * progress) / 1000L;
                    control.seekTo((int) newPosition);
                    if (currentTimeView != null) currentTimeView.setText(formatTime((int) newPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 0 keeps the controls up with no hide timer for the whole drag.
                showControlsFor(0);
                seeking = true;
                handler.removeMessages(MessageHandler.UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears seeking before updateProgress so that it refreshes the views, then
                // re-arms the 2000 ms hide and the progress loop.
                seeking = false;
                updateProgress();
                updatePlayPauseButton();
                showControlsFor(2000);
                handler.sendEmptyMessage(MessageHandler.UPDATE_PROGRESS);
            }
        });
        titleView.setText(title);
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour: 3725000 ms gives 1:02:05 and 65000
     * ms gives 01:05; sub-second remainders are dropped.
     */
    public String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // Clears text left by the previous call, since the Formatter appends to this builder.
        timeBuilder.setLength(0);
        return hours > 0 ?
                timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Requests the opposite of the current play state and records it in wasPlaying.
     */
    public void togglePlayPause() {
        wasPlaying = !getLayerManager().getControl().isPlaying();
        setPlaying(wasPlaying);
    }

    /**
     * In fullscreen, each overflow button goes straight into actionsContainer; otherwise a single
     * overflow button opens a dialog listing the buttons' content descriptions.
     */
    public void updateOverflowMenu() {
        actionsContainer.removeAllViews();
        if (fullscreen) {
            for (ImageButton button : overflowButtons) {
                actionsContainer.addView(button);
            }
        } else {
            ImageButton overflow = new ImageButton(getLayerManager().getActivity());
            overflow.setContentDescription(getLayerManager().getActivity().getString(R.string.overflow));
            overflow.setImageDrawable(
                    getLayerManager().getActivity().getResources().getDrawable(R.drawable.ic_action_overflow));

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getLayerManager().getActivity());
            dialogBuilder.setTitle(getLayerManager().getActivity().getString(R.string.select_an_action));
            CharSequence[] items = new CharSequence[overflowButtons.size()];
            for (int i = 0; i < overflowButtons.size(); i++) {
                items[i] = overflowButtons.get(i).getContentDescription();
            }
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dialog items share indices with overflowButtons, so a choice clicks the
                    // matching button.
                    overflowButtons.get(which).performClick();
                }
            });
            // Built once per call and reused on every tap of the overflow button.
            final AlertDialog dialog = dialogBuilder.create();
            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Scales with density: 5 dp on each side, so at 480 dpi this is 15 px.
            int sidePadding = (int) (5 * getLayerManager().getActivity().getResources().getDisplayMetrics().density);
            params.setMargins(sidePadding, 0, sidePadding, 0);
            overflow.setBackgroundColor(Color.TRANSPARENT);
            overflow.setLayoutParams(params);
            overflow.setColorFilter(iconColor);

            actionsContainer.addView(overflow);
        }
    }

    /**
     * Needs bound views; repaints text, icons, seek bar and chrome backgrounds from the current
     * color fields.
     */
    public void applyColors() {
        currentTimeView.setTextColor(textColor);
        durationView.setTextColor(textColor);
        titleView.setTextColor(textColor);
        fullscreenButton.setColorFilter(iconColor);
        pauseButton.setColorFilter(iconColor);
        seekBar.getProgressDrawable().setColorFilter(seekColor, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(seekColor, PorterDuff.Mode.SRC_ATOP);
        if (seekEnabled) {
            // mutate() gives the thumb its own drawable state so the alpha change does not reach
            // other users of that drawable; alpha 0 hides the thumb when seeking is disabled.
            seekBar.getThumb().mutate().setAlpha(255);
        } else {
            seekBar.getThumb().mutate().setAlpha(0);
        }
        for (ImageButton c : overflowButtons) {
            c.setColorFilter(iconColor);
        }
        topChrome.setBackgroundColor(chromeBackgroundColor);
        bottomChrome.setBackgroundColor(chromeBackgroundColor);
    }

    /**
     * Returns without change if the views or control are missing; shows the play drawable while
     * playing and the stop drawable otherwise.
     */
    public void updatePlayPauseButton() {
        PlayerControl control = getLayerManager().getControl();
        if (rootView == null || pauseButton == null || control == null) {
            return;
        }
        if (control.isPlaying()) {
            pauseButton.setImageResource(R.drawable.play);
        } else {
            pauseButton.setImageResource(R.drawable.stop);
        }
    }

    /**
     * Maps the position onto the 0–1000 scale: 45000 ms of 90000 ms gives 500, and the buffer
     * percent 0–100 times 10 fills the secondary progress on the same scale. Returns 0 while
     * seeking or without a control.
     */
    public int updateProgress() {
        int position = 0;
        PlayerControl control = getLayerManager().getControl();

        if (control != null && !seeking) {
            position = control.getCurrentPosition();
            int duration = control.getDuration();
            if (seekBar != null) {
                // The guard keeps a zero or unknown duration out of the division.
                if (duration > 0) {
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
                int percent = control.getBufferPercentage();
                seekBar.setSecondaryProgress(percent * 10);
            }

            if (durationView != null) {
                durationView.setText(formatTime(duration));
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }
        }
        return position;
    }

    public void showPauseButton() {
        pauseButton.setVisibility(View.VISIBLE);
    }

    public void hidePauseButton() {
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * Notified from onPlay.
     */
    public interface PlayCallback {
        public void onPlayback();
    }

    /**
     * The interface you should implement if you plan on using a FullscreenCallback.
     */
    public interface FullscreenCallback {
        /**
         * Called when the fullscreen button is clicked while not in fullscreen,
         * before this layer switches to fullscreen.
         */
        public void onEnterFullscreen();

        /**
         * Called when the fullscreen button is clicked while in fullscreen,
         * before this layer leaves fullscreen.
         */
        public void onExitFullscreen();
    }
}
