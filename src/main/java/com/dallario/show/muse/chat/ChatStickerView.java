/*
 * Builds its whole hierarchy in code: a tab bar of scrolling set tabs plus a shop button, over a
 * fixed-height frame with a status text stacked above a four-column grid. setStickerSets rebuilds
 * the tabs and picks a selection, and selectStickerSet starts a download through AppManager for a
 * set without a config. setDownloadProgress and updateStickerSet are fed from outside and redraw
 * only when they concern the selected set. showSelectedStickerSet derives the grid and the status
 * from the shared state alone: mStickerSets, mDownloadProgress and mSelectedSetId. Sticker taps
 * come back from each cell through onStickerCellClicked and go on to mListener.
 */
package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.shop.PurchasedStickerSet;
import com.dallario.show.muse.shop.Sticker;
import com.dallario.show.muse.shop.StickerImageDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's sticker sets: a tab per set (and a shop button), and a grid with the stickers of the
 * selected set. A set whose stickers are not on the device yet is downloaded when its tab is
 * selected; its progress shows instead of the grid until updateStickerSet brings the stickers.
 */
public class ChatStickerView extends LinearLayout implements StickerCellView.StickerCellListener {

    public static final String DEBUG_TAG = ChatStickerView.class.getSimpleName();

    /**
     * Side in dp of each tab and of the shop button.
     */
    private static final int TAB_SIZE_DP = 44;
    /**
     * Fixed height in dp of the frame that holds the grid and the status text.
     */
    private static final int GRID_HEIGHT_DP = 180;

    public interface ChatStickerViewListener {
        void onStickerCellClicked(Sticker sticker);
    }

    private ChatStickerViewListener mListener;

    private LinearLayout mTabLayout;
    private ImageButton mShopButton;
    private GridView mGridView;
    private TextView mStatusTextView;
    private StickerGridAdapter mGridAdapter;

    /**
     * Own copy of the sets; tabs are built in this order, and ids are looked up here by linear
     * search.
     */
    private List<PurchasedStickerSet> mStickerSets = new ArrayList<PurchasedStickerSet>();
    /**
     * Maps a set id to its last percentage. A key being present marks a download as started, which
     * keeps selectStickerSet from starting another; updateStickerSet removes the key.
     */
    private Map<Integer, Integer> mDownloadProgress = new HashMap<Integer, Integer>();
    /**
     * 0 until a set is selected. It may name a set no longer in mStickerSets, in which case the
     * grid shows nothing.
     */
    private int mSelectedSetId = 0;

    public ChatStickerView(Context context) {
        this(context, null);
    }

    public ChatStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public void setListener(ChatStickerViewListener listener) {
        mListener = listener;
    }

    /**
     * The shop button's click goes to the owning ChatInputPanel.
     */
    void setOnShopButtonClickListener(View.OnClickListener listener) {
        mShopButton.setOnClickListener(listener);
    }

    private void setupView() {
        setOrientation(VERTICAL);

        LinearLayout tabBar = new LinearLayout(getContext());
        tabBar.setOrientation(HORIZONTAL);
        HorizontalScrollView tabScrollView = new HorizontalScrollView(getContext());
        mTabLayout = new LinearLayout(getContext());
        mTabLayout.setOrientation(HORIZONTAL);
        tabScrollView.addView(mTabLayout);
        // The tab scroller takes weight 1 of the bar, so the shop button keeps its fixed width at
        // the right end.
        tabBar.addView(tabScrollView, new LayoutParams(0, dp(TAB_SIZE_DP), 1.0f));
        mShopButton = new ImageButton(getContext());
        mShopButton.setImageResource(android.R.drawable.ic_menu_add);
        tabBar.addView(mShopButton, new LayoutParams(dp(TAB_SIZE_DP), dp(TAB_SIZE_DP)));
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout contentLayout = new FrameLayout(getContext());
        mGridView = new GridView(getContext());
        mGridView.setNumColumns(4);
        mGridAdapter = new StickerGridAdapter();
        mGridView.setAdapter(mGridAdapter);
        contentLayout.addView(mGridView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStatusTextView = new TextView(getContext());
        mStatusTextView.setGravity(Gravity.CENTER);
        // Added after the grid, so the status text draws on top of it inside the frame.
        contentLayout.addView(mStatusTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(GRID_HEIGHT_DP)));
    }

    /**
     * Shows these sets, keeping the selected one if it is still among them.
     */
    void setStickerSets(List<PurchasedStickerSet> stickerSets) {
        // Copied so that later changes to the caller's list do not reach this view; null means no
        // sets.
        mStickerSets = (stickerSets != null) ? new ArrayList<PurchasedStickerSet>(stickerSets) : new ArrayList<PurchasedStickerSet>();

        mTabLayout.removeAllViews();
        for (final PurchasedStickerSet stickerSet : mStickerSets) {
            ImageView tabView = new ImageView(getContext());
            tabView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectStickerSet(getSetId(stickerSet));
                }
            });
            mTabLayout.addView(tabView, new LayoutParams(dp(TAB_SIZE_DP), dp(TAB_SIZE_DP)));

            // Each rebuild starts a new tab image task for every set, without the loading
            // indicator.
            StickerImageDownloadTask downloadTask = new StickerImageDownloadTask(getContext(),
                    stickerSet.getStickerProduct(), StickerImageDownloadTask.TYPE_TAB);
            downloadTask.setImageView(tabView);
            downloadTask.setShowLoadingIndicator(false);
            downloadTask.execute();
        }

        // Keeps the current selection if it is still present, else falls back to the first set:
        // with sets 5 and 7 and selection 9, set 5 is chosen. With no sets the old id is kept and
        // finds nothing, giving an empty grid and a hidden status.
        int setId = (findStickerSet(mSelectedSetId) != null || mStickerSets.isEmpty()) ? mSelectedSetId : getSetId(mStickerSets.get(0));
        selectStickerSet(setId);
    }

    public void setDownloadProgress(int progress, int stickerSetId) {
        // Progress is stored for sets that are not selected too, so switching to them later shows
        // the last value.
        mDownloadProgress.put(stickerSetId, progress);
        if (stickerSetId == mSelectedSetId) {
            showSelectedStickerSet();
        }
    }

    /**
     * Replaces the set with the same id, e.g. once its stickers are downloaded and unzipped.
     */
    public void updateStickerSet(PurchasedStickerSet stickerSet) {
        if (stickerSet == null) {
            return;
        }
        int setId = getSetId(stickerSet);
        // Every entry with that id is replaced, not only the first.
        for (int i = 0; i < mStickerSets.size(); i++) {
            if (getSetId(mStickerSets.get(i)) == setId) {
                mStickerSets.set(i, stickerSet);
            }
        }
        // Clears the started-download mark; if the new set still lacks a config, selecting it
        // again starts a fresh download.
        mDownloadProgress.remove(setId);
        if (setId == mSelectedSetId) {
            showSelectedStickerSet();
        }
    }

    private void selectStickerSet(int setId) {
        mSelectedSetId = setId;

        PurchasedStickerSet stickerSet = findStickerSet(setId);
        if (stickerSet != null && stickerSet.getStickerSetConfig() == null && !mDownloadProgress.containsKey(setId)) {
            // Its stickers are not on the device yet: fetch them; progress and the result come back by broadcast.
            mDownloadProgress.put(setId, 0);
            AppManager.getInstance(getContext()).downloadStickers(stickerSet.getStickerProduct());
        }
        showSelectedStickerSet();
    }

    /**
     * Three cases. A set with a config shows its stickers and hides the status. A set without a
     * config shows an empty grid under a percentage such as 40%, or 0% before any progress
     * arrives. An unknown id shows an empty grid and hides the status, since the text stays empty.
     */
    private void showSelectedStickerSet() {
        PurchasedStickerSet stickerSet = findStickerSet(mSelectedSetId);
        List<Sticker> stickers = new ArrayList<Sticker>();
        String status = "";

        if (stickerSet != null && stickerSet.getStickerSetConfig() != null) {
            stickers = stickerSet.getStickerSetConfig().getStickers();
        } else if (stickerSet != null) {
            Integer progress = mDownloadProgress.get(mSelectedSetId);
            status = ((progress != null) ? progress : 0) + "%";
        }

        mGridAdapter.updateStickers(stickers);
        mStatusTextView.setText(status);
        mStatusTextView.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private PurchasedStickerSet findStickerSet(int setId) {
        for (PurchasedStickerSet stickerSet : mStickerSets) {
            if (getSetId(stickerSet) == setId) {
                return stickerSet;
            }
        }
        return null;
    }

    /**
     * Needs a non-null sticker product; the id is read from it.
     */
    private int getSetId(PurchasedStickerSet stickerSet) {
        return stickerSet.getStickerProduct().getSetId();
    }

    /**
     * Null stickers and an unset listener are dropped.
     */
    @Override
    public void onStickerCellClicked(Sticker sticker) {
        if (mListener != null && sticker != null) {
            mListener.onStickerCellClicked(sticker);
        }
    }

    /**
     * Converts dp to pixels and truncates: 44 dp at density 2.625 is 115.5, giving 115.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Keeps its own copy of the stickers, so later edits to a set's list do not change the grid
     * until updateStickers is called.
     */
    private class StickerGridAdapter extends BaseAdapter {

        private List<Sticker> mStickers = new ArrayList<Sticker>();

        @Override
        public int getCount() {
            return mStickers.size();
        }

        @Override
        public Sticker getItem(int position) {
            return mStickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are cast back to StickerCellView, the only type this adapter creates;
            // every bind sets the sticker and listener again and starts the image load.
            StickerCellView cellView = (convertView != null) ? (StickerCellView) convertView : new StickerCellView(parent.getContext());
            cellView.setSticker(getItem(position));
            cellView.setListener(ChatStickerView.this);
            cellView.loadStickerImage();
            return cellView;
        }

        /**
         * Copies the list and redraws; a null list would throw in the ArrayList constructor.
         */
        public void updateStickers(List<Sticker> stickers) {
            mStickers = new ArrayList<Sticker>(stickers);
            notifyDataSetChanged();
        }
    }
}
