/*
 * Builds its layout in code: a black frame holding a fit-center image view and a centered spinner.
 * It then either decodes the cached file at once or downloads it through QBContent, saves it with
 * ChatMessageView.saveImageFile and decodes it afterwards. onCreate sets mFilePath and mMaxSize
 * before either path reads them. A failed download or save only hides the spinner and leaves the
 * black screen, which a tap still closes.
 */
package com.dallario.show.muse.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quickblox.content.QBContent;
import com.quickblox.core.QBEntityCallbackImpl;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Shows the photo of an image message full screen. Extras: int "file_id" (the file in the chat
 * file storage) and String "file_name" (its name in the chat image cache). A photo not in the
 * cache yet is downloaded into it first. A tap closes the screen.
 */
public class ChatPhotoActivity extends Activity implements View.OnClickListener {

    public static final String DEBUG_TAG = ChatPhotoActivity.class.getSimpleName();

    public static final String INTENT_EXTRA_FILE_ID = "file_id";
    public static final String INTENT_EXTRA_FILE_NAME = "file_name";

    private ImageView mPhotoImageView;
    private ProgressBar mProgressBar;

    private String mFilePath;
    private int mMaxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setOnClickListener(this);

        mPhotoImageView = new ImageView(this);
        mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPhotoImageView.setOnClickListener(this);
        rootLayout.addView(mPhotoImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(this);
        rootLayout.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setContentView(rootLayout);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer screen side bounds the decode, e.g. 1920 for a 1080×1920 display in either
        // orientation; it is handed to decodeImageFile along with the path.
        mMaxSize = Math.max(metrics.widthPixels, metrics.heightPixels);

        // A missing extra gives file id 0.
        int fileId = getIntent().getIntExtra(INTENT_EXTRA_FILE_ID, 0);
        String fileName = getIntent().getStringExtra(INTENT_EXTRA_FILE_NAME);
        mFilePath = ChatManager.getInstance(this).getImageFilePath(fileName);

        // A cached file skips the network; otherwise the spinner stays visible until one of the
        // callbacks ends.
        if (new File(mFilePath).exists()) {
            showPhoto();
        } else {
            QBContent.downloadFileTask(fileId, new QBEntityCallbackImpl<InputStream>() {
                @Override
                public void onSuccess(InputStream inputStream, Bundle params) {
                    if (ChatMessageView.saveImageFile(inputStream, new File(mFilePath))) {
                        showPhoto();
                    } else {
                        Log.e(DEBUG_TAG, "### photo save failed: " + mFilePath);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(List<String> errors) {
                    Log.e(DEBUG_TAG, "### photo download failed: " + errors);
                    mProgressBar.setVisibility(View.GONE);
                }
            }, null);
        }
    }

    /**
     * Hides the spinner and shows the decoded bitmap, so it needs mFilePath and mMaxSize set
     * first.
     */
    private void showPhoto() {
        mProgressBar.setVisibility(View.GONE);
        mPhotoImageView.setImageBitmap(ChatMessageView.decodeImageFile(mFilePath, mMaxSize));
    }

    /**
     * Both the frame and the image view route their clicks here, so a tap anywhere closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
