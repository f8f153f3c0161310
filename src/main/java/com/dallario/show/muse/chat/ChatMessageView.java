/*
 * Builds one message row in code and then fills it for each message. setupView creates the profile
 * image and a vertical column (sender name, text bubble, image view and time) once, placing them
 * according to isOutgoing. configureCellWithMessage then chooses whether the text or the image is
 * visible, based on the message type. A received image comes from a local cache file, or else is
 * fetched by its file id and saved there; stickers and profile images are loaded by download
 * tasks. Clicks on the profile image and on an image message go to a ChatMessageViewListener. The
 * last configured message is kept in mChatMessage, so the same row can be configured again with
 * another message.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.shop.Sticker;
import com.dallario.show.muse.shop.StickerImageDownloadTask;
import com.dallario.show.muse.user.UserImageDownloadTask;
import com.dallario.show.muse.utils.Size2D;
import com.quickblox.content.QBContent;
import com.quickblox.core.QBEntityCallbackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * One message row of a conversation: the sender's profile image, the sender's name, a bubble with
 * the text, the image or the sticker, and the sending time. The subclasses place it on the left
 * (received) or on the right (sent).
 */
public abstract class ChatMessageView extends LinearLayout implements View.OnClickListener {

    public static final String DEBUG_TAG = ChatMessageView.class.getSimpleName();

    private static final int PROFILE_IMAGE_SIZE_DP = 40;
    private static final int IMAGE_MAX_SIZE_DP = 150;
    private static final int STICKER_MAX_SIZE_DP = 100;

    public interface ChatMessageViewListener {
        void onImageMessageClicked(int fileId, String fileName);
        void onProfileImageClicked(int senderUserId, String senderString);
    }

    private ChatMessageViewListener mListener;
    private ChatMessage mChatMessage;

    private ImageView mProfileImageView;
    private TextView mSenderTextView;
    private TextView mTextView;
    private ImageView mImageView;
    private TextView mTimeTextView;

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setupView calls the abstract isOutgoing while the base constructor is still running, so
        // a subclass must answer from constants and not from its own fields, which are not set
        // yet.
        setupView();
    }

    /**
     * True for a message the user sent, shown on the right without the sender's name.
     */
    protected abstract boolean isOutgoing();

    public void setListener(ChatMessageViewListener listener) {
        mListener = listener;
    }

    private void setupView() {
        setOrientation(HORIZONTAL);
        int padding = dp(8);
        setPadding(padding, padding / 2, padding, padding / 2);
        // Gravity END pushes a sent row to the right, and START keeps a received row on the left.
        setGravity(isOutgoing() ? Gravity.END : Gravity.START);

        mProfileImageView = new ImageView(getContext());
        mProfileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mProfileImageView.setImageResource(R.drawable.common_default_profile);
        mProfileImageView.setOnClickListener(this);
        LayoutParams profileParams = new LayoutParams(dp(PROFILE_IMAGE_SIZE_DP), dp(PROFILE_IMAGE_SIZE_DP));

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setGravity(isOutgoing() ? Gravity.END : Gravity.START);
        contentLayout.setPadding(padding, 0, padding, 0);

        mSenderTextView = new TextView(getContext());
        mSenderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSenderTextView.setVisibility(isOutgoing() ? View.GONE : View.VISIBLE);
        contentLayout.addView(mSenderTextView);

        mTextView = new TextView(getContext());
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setBackgroundColor(isOutgoing() ? 0xFFDCF8C6 : 0xFFEEEEEE);
        mTextView.setPadding(padding, padding, padding, padding);
        contentLayout.addView(mTextView);

        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // adjustViewBounds must be true for the maximum width and height set in setImageSize to
        // take effect and for the image to keep its proportions.
        mImageView.setAdjustViewBounds(true);
        mImageView.setOnClickListener(this);
        contentLayout.addView(mImageView);

        mTimeTextView = new TextView(getContext());
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        contentLayout.addView(mTimeTextView);

        // The content column takes all the width beside the fixed-size profile image. The order of
        // the addView calls puts the image last in a sent row and first in a received row.
        LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        if (isOutgoing()) {
            addView(contentLayout, contentParams);
            addView(mProfileImageView, profileParams);
        } else {
            addView(mProfileImageView, profileParams);
            addView(contentLayout, contentParams);
        }
    }

    /**
     * Message types: 1 text, 2 image, 101 sticker; any other type shows its text.
     */
    public void configureCellWithMessage(ChatMessage message) {
        // The message is stored before anything else, so the click handler and the image download
        // callback can tell which message the row shows now.
        mChatMessage = message;

        mSenderTextView.setText(message.getSenderString());
        mTimeTextView.setText(getTimeString(message.getSendingTime()));

        switch (message.getType()) {
            case 2:
                showImage(message);
                break;
            case 101:
                showSticker(message);
                break;
            default:
                showText(message.getText());
                break;
        }

        // The profile image is reloaded on every configure, because the row may have shown another
        // sender before.
        loadProfileImage(message.getSenderUserId());
    }

    private void showText(String text) {
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(text);
        mImageView.setVisibility(View.GONE);
        // Clearing the drawable drops any picture left over from a previous message in this row.
        mImageView.setImageDrawable(null);
    }

    private void showImage(final ChatMessage message) {
        mTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        // The drawable is cleared first, so an earlier image doesn't show while this one loads.
        mImageView.setImageDrawable(null);
        setImageSize(message.getFileDimension(), dp(IMAGE_MAX_SIZE_DP));

        final int maxSize = dp(IMAGE_MAX_SIZE_DP);
        final String filePath = ChatManager.getInstance(getContext()).getImageFilePath(message.getFileName());
        // A cached file is decoded at once, on this thread. Otherwise the image can be downloaded
        // only when its file id is above 0; with no id, the image stays empty.
        if (new File(filePath).exists()) {
            mImageView.setImageBitmap(decodeImageFile(filePath, maxSize));
        } else if (message.getFileId() > 0) {
            // A received image is fetched from the chat file storage once and then kept in the cache.
            QBContent.downloadFileTask(message.getFileId(), new QBEntityCallbackImpl<InputStream>() {
                @Override
                public void onSuccess(InputStream inputStream, Bundle params) {
                    // The file is saved either way, but the image is shown only if saving worked
                    // and the row still holds the same message, because the row may have been
                    // given another message while the download ran.
                    if (saveImageFile(inputStream, new File(filePath)) && mChatMessage == message) {
                        mImageView.setImageBitmap(decodeImageFile(filePath, maxSize));
                    }
                }

                @Override
                public void onError(List<String> errors) {
                    Log.e(DEBUG_TAG, "### image download failed: " + errors);
                }
            }, null);
        }
    }

    private void showSticker(ChatMessage message) {
        // Text that doesn't parse as a sticker is shown as plain text instead.
        Sticker sticker = Sticker.fromChatMessageString(message.getText());
        if (sticker == null) {
            showText(message.getText());
            return;
        }

        mTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageDrawable(null);
        setImageSize(message.getFileDimension(), dp(STICKER_MAX_SIZE_DP));

        StickerImageDownloadTask downloadTask = new StickerImageDownloadTask(getContext(), sticker);
        downloadTask.setFadeInOnComplete(false);
        downloadTask.setImageView(mImageView);
        downloadTask.setShowLoadingIndicator(false);
        downloadTask.execute();
    }

    /**
     * Fits the given size into maxSize by maxSize; a 0 by 0 size leaves the image its own size.
     */
    private void setImageSize(Size2D dimension, int maxSize) {
        LayoutParams params;
        if (dimension != null && dimension.getWidth() > 0 && dimension.getHeight() > 0) {
            float scale = Math.min(1.0f, maxSize / Math.max(dimension.getWidth(), dimension.getHeight()));
            params = new LayoutParams((int) (dimension.getWidth() * scale), (int) (dimension.getHeight() * scale));
        } else {
            // With no known size, the view wraps its content, and the maximum width and height
            // keep it within maxSize.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mImageView.setMaxWidth(maxSize);
            mImageView.setMaxHeight(maxSize);
        }
        mImageView.setLayoutParams(params);
    }

    private void loadProfileImage(int userId) {
        UserImageDownloadTask task = new UserImageDownloadTask(getContext(), userId, UserImageDownloadTask.TYPE_ICON);
        task.setFadeInOnComplete(false);
        // The default profile image shows both while the image loads and when the download fails.
        task.setFailedResId(R.drawable.common_default_profile);
        task.setImageView(mProfileImageView);
        task.setPlaceHolderResId(R.drawable.common_default_profile);
        task.setShowLoadingIndicator(false);
        task.execute();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shows as "HH:mm"; other text shows as it is.
     */
    private String getTimeString(String sendingTime) {
        if (sendingTime != null && sendingTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            // Characters 11 to 15 of that form are HH:mm, so a time part of 14:05:09 shows as
            // 14:05.
            return sendingTime.substring(11, 16);
        }
        return sendingTime;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come without a listener, or before the first configure, are ignored.
        if (mListener == null || mChatMessage == null) {
            return;
        }
        if (v == mProfileImageView) {
            mListener.onProfileImageClicked(mChatMessage.getSenderUserId(), mChatMessage.getSenderString());
        } else if (v == mImageView && mChatMessage.getType() == 2) {
            mListener.onImageMessageClicked(mChatMessage.getFileId(), mChatMessage.getFileName());
        }
    }

    private int dp(int value) {
        // Truncates to whole pixels: 150 dp at density 1.5, for example, gives 225 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Decodes an image file scaled down by powers of two to about maxSize; null if it can't be read.
     */
    static Bitmap decodeImageFile(String filePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the image's width and height, without loading any pixels.
        BitmapFactory.decodeFile(filePath, options);

        int sampleSize = 1;
        // The sample size doubles while halving again would still leave a side of at least
        // maxSize. For example, 1200 by 800 with a maxSize of 300 goes 1, 2, 4 and stops there,
        // because 1200/8 is 150 and 800/8 is 100; the image is then decoded at about 300 by 200. A
        // maxSize of 0 or less keeps the sample size at 1.
        while (maxSize > 0 && (options.outWidth / (sampleSize * 2) >= maxSize || options.outHeight / (sampleSize * 2) >= maxSize)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Writes the stream to the file, making its folder; false if that fails.
     */
    static boolean saveImageFile(InputStream inputStream, File file) {
        // The cache folder may not exist at the first save; mkdirs creates it and does nothing if
        // it already exists.
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed whether the copy finishes or throws.
                out.close();
                inputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed, so a later showImage won't find it and decode a
            // broken image.
            file.delete();
            return false;
        }
    }
}
