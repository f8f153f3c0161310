/*
 * Builds the conversation input bar in code: a horizontal row with three buttons and the text
 * field, stacked above a ChatStickerView. Clicks on the three row buttons arrive in one onClick
 * and are forwarded to a single ChatInputPanelListener. The sticker view's shop button has its own
 * click handler, which forwards to the same listener. Sticker view events go to a separate
 * ChatStickerViewListener, which setChatStickerViewListener hands straight to the sticker view.
 * The owner reads and clears the typed text with getInputText and clearInputText, and refreshes
 * the sticker sets with reloadWithStickerSets.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dallario.show.muse.shop.PurchasedStickerSet;

import java.util.List;

/**
 * Input bar of a conversation: a button to send a photo, a button showing or hiding the sticker
 * view, the text field and the send button; the sticker view (with its shop button) sits below
 * and starts hidden.
 */
public class ChatInputPanel extends LinearLayout implements View.OnClickListener {

    public static final String DEBUG_TAG = ChatInputPanel.class.getSimpleName();

    private static final int BUTTON_SIZE_DP = 44;

    public interface ChatInputPanelListener {
        void onSendButtonClicked();
        void onFileButtonClicked();
        void onStickerButtonClicked();
        void onShopButtonClicked();
    }

    private ChatInputPanelListener mListener;

    private ImageButton mFileButton;
    private ImageButton mStickerButton;
    private EditText mInputEditText;
    private ImageButton mSendButton;
    private ChatStickerView mChatStickerView;

    public ChatInputPanel(Context context) {
        this(context, null);
    }

    public ChatInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setupView runs in the constructor, so setChatStickerViewListener, getInputText and the
        // other methods can rely on the child views already existing.
        setupView();
    }

    public void setListener(ChatInputPanelListener listener) {
        mListener = listener;
    }

    public void setChatStickerViewListener(ChatStickerView.ChatStickerViewListener listener) {
        mChatStickerView.setListener(listener);
    }

    private void setupView() {
        setOrientation(VERTICAL);

        LinearLayout inputBar = new LinearLayout(getContext());
        inputBar.setOrientation(HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);

        mFileButton = createButton(android.R.drawable.ic_menu_gallery);
        // Each button is a fixed square of BUTTON_SIZE_DP, converted to pixels for the screen
        // density.
        inputBar.addView(mFileButton, new LayoutParams(dp(BUTTON_SIZE_DP), dp(BUTTON_SIZE_DP)));

        mStickerButton = createButton(android.R.drawable.ic_menu_slideshow);
        inputBar.addView(mStickerButton, new LayoutParams(dp(BUTTON_SIZE_DP), dp(BUTTON_SIZE_DP)));

        mInputEditText = new EditText(getContext());
        mInputEditText.setMaxLines(4);
        // A width of 0 with weight 1 makes the text field take all the width the three buttons
        // leave free; the field grows to at most four lines.
        inputBar.addView(mInputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        mSendButton = createButton(android.R.drawable.ic_menu_send);
        inputBar.addView(mSendButton, new LayoutParams(dp(BUTTON_SIZE_DP), dp(BUTTON_SIZE_DP)));

        addView(inputBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mChatStickerView = new ChatStickerView(getContext());
        // The sticker view starts hidden; the sticker button toggles it in onClick.
        mChatStickerView.setVisibility(View.GONE);
        mChatStickerView.setOnShopButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShopButtonClicked();
                }
            }
        });
        addView(mChatStickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private ImageButton createButton(int imageResId) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(imageResId);
        // Every button shares this panel as its click listener, and onClick tells them apart by
        // identity.
        button.setOnClickListener(this);
        return button;
    }

    public String getInputText() {
        return mInputEditText.getText().toString();
    }

    public void clearInputText() {
        mInputEditText.setText("");
    }

    public void reloadWithStickerSets(List<PurchasedStickerSet> stickerSets) {
        mChatStickerView.setStickerSets(stickerSets);
    }

    public ChatStickerView getChatStickerView() {
        return mChatStickerView;
    }

    @Override
    public void onClick(View v) {
        // The toggle runs before the listener check, so the sticker view opens and closes even
        // when no listener is set.
        if (v == mStickerButton) {
            mChatStickerView.setVisibility(mChatStickerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        if (mListener == null) {
            return;
        }
        if (v == mSendButton) {
            mListener.onSendButtonClicked();
        } else if (v == mFileButton) {
            mListener.onFileButtonClicked();
        } else if (v == mStickerButton) {
            mListener.onStickerButtonClicked();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates the result: 44 dp at density 1.5 gives 66 px, and at
        // density 2.625 it gives 115.5, which is cut to 115.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
