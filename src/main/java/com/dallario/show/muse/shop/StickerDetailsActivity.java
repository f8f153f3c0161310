/*
 * Shows one sticker product passed in the launching intent, loads its main and preview images, and
 * turns a single button into a purchase, download or disabled "downloaded" control depending on
 * what AppManager reports. Clicks dispatch on the Tag value stored on the button; a purchase goes
 * through a confirm dialog, or a login prompt first, and then AppManager, whose result arrives
 * later as a local broadcast. MessageReceiver, registered from onResume to onPause, routes the
 * sync, login, transaction, download-progress and unzip broadcasts to handlers that redraw the
 * button or coin balance. mPendingActionList remembers a purchase interrupted by login so it can
 * resume when a login broadcast reports success.
 */
package com.dallario.show.muse.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.analytics.AnalyticsManager;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class StickerDetailsActivity extends Activity implements HeaderFragment.OnButtonClickListener, View.OnClickListener {

    private static final String DEBUG_TAG = "StickerDetailsActivity";

    /**
     * Extra key under which the launching intent must carry a parcelable StickerProduct;
     * setupStickerDetails and almost every later method dereference the product read from it.
     */
    public static final String INTENT_KEY_PRODUCT = "IntentKeyProduct";

    private StickerProduct mStickerProduct;

    private HeaderFragment mHeaderFragment;

    private ImageView mMainImageView;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private View mPurchaseButtonView;
    private ImageView mCartImageView;
    private TextView mPriceTextView;
    private ImageView mCoinsImageView;
    private TextView mUserCoinsTextView;
    private ImageView mPreviewImageView;

    /**
     * Message BroadcastReceiver
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    /**
     * Stack of actions deferred while a login is in progress: requestUserLogin pushes onto it, and
     * onUserLoggedIn either replays the newest entry or drops it.
     */
    private List<PendingAction> mPendingActionList;

    /**
     * Button padding last applied by updatePurchaseButton; downloadSticker halves the horizontal
     * value to fit the progress text, and onStickerUnzipped puts the full values back on success.
     */
    private int paddingH , paddingV;
    private Tracker mTracker;
    private static final String SCREEN_NAME = "StickerDetailScreen";

    /**
     * Enum
     */
    private enum PendingAction {
        NONE,
        ASK_STICKER_PURCAHSE
    }

    /**
     * Stored on the purchase button with setTag so onClick knows what the button currently means;
     * UNDEFINED goes with the disabled states.
     */
    private enum Tag {
        UNDEFINED,
        PURCHASE,
        DOWNLOAD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");

        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Layout
        this.setContentView(R.layout.activity_sticker_details);

        // Get sticker product from intent
        Intent intent = getIntent();
        mStickerProduct = intent.getParcelableExtra(INTENT_KEY_PRODUCT);

        // Create
        mPendingActionList = new ArrayList<>();

        // Message receiver
        mMessageReceiver = new MessageReceiver();

        // Lists the five local broadcast actions that MessageReceiver.onReceive has branches for;
        // an action added in one place needs adding in the other.
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_TRANSACTION_DID_COMPLETE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");

        // Find views
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.sticker_details_header);

        mMainImageView = (ImageView) findViewById(R.id.sticker_details_image_main);
        mTitleTextView = (TextView) findViewById(R.id.sticker_details_text_title);
        mSubTitleTextView = (TextView) findViewById(R.id.sticker_details_text_sub_title);

        mPurchaseButtonView = findViewById(R.id.sticker_details_layout_button_purchase);
        mCartImageView = (ImageView) findViewById(R.id.sticker_details_image_cart);
        mPriceTextView = (TextView) findViewById(R.id.sticker_details_text_price);

        mCoinsImageView = (ImageView) findViewById(R.id.sticker_details_image_coins);
        mUserCoinsTextView = (TextView) findViewById(R.id.sticker_details_text_user_coins);

        mPreviewImageView = (ImageView) findViewById(R.id.sticker_details_image_preview);

        // Setup views
        mHeaderFragment.setHeaderTitle(getString(R.string.STICKER_DETAILS_TITLE));
        // Tag 1 for the left header button is the value onHeaderButtonClick maps to back
        // navigation.
        mHeaderFragment.setLeftButton(1);

        // A click's effect is decided by the Tag that updatePurchaseButton sets on this view in
        // setupStickerDetails.
        mPurchaseButtonView.setOnClickListener(this);

        // Must run after the view lookups above, because it writes into those views and hands them
        // to the image tasks.
        setupStickerDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");

        // Broadcasts sent while the activity is paused are not delivered to this screen, because
        // the receiver is removed again in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);
        TCAgent.onPageStart( this, SCREEN_NAME );
        AnalyticsManager.getInstance().sendScreensToAnalytics(mTracker, SCREEN_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        TCAgent.onPageEnd( this, SCREEN_NAME );
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super, which finishes the activity, so the slide animation applies to this
        // exit.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * OnButtonClickListener
     */
    @Override
    public void onHeaderButtonClick(int tag) {
        switch (tag) {
            case 1:
                onBackPressed();
                break;
        }
    }

    /**
     * OnClickListener
     */
    @Override
    public void onClick(View view) {
        // updatePurchaseButton sets a Tag in every branch before the first click can happen, so
        // the default branch is reached only for UNDEFINED.
        Tag tag = (Tag) view.getTag();

        switch (tag) {
            case PURCHASE:
                askPurcahseStickerProduct();
                break;
            case DOWNLOAD:
                downloadSticker();
                break;
            default:
                Log.e(DEBUG_TAG, "### Unknown button tag: " + tag);
                break;
        }
    }

    private void setupStickerDetails() {
        mTitleTextView.setText(mStickerProduct.getTitle());
        mSubTitleTextView.setText(mStickerProduct.getSubTitle());
        loadMainImage();
        loadPreviewImage();

        updateUserCoins();
        updatePurchaseButton();
    }

    /**
     * With no current user the previous coin text is left in place; otherwise the balance fills
     * the single placeholder of the format, e.g. 120 coins gives the format with 120 inserted.
     */
    private void updateUserCoins() {
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        if (null != currentUser) {
            int userCoins = currentUser.getCoins();
            String coinsFormat = getString(R.string.STICKER_DETAILS_MY_COINS);
            String coinsText = String.format(coinsFormat, userCoins);
            mUserCoinsTextView.setText(coinsText);
        }
    }

    /**
     * Picks one of three states: not purchased gives a PURCHASE button with a bold price;
     * purchased but not downloaded gives DOWNLOAD; purchased and downloaded gives a disabled
     * button tagged UNDEFINED. Both purchased states hide the cart, coin icon and balance and use
     * the wider expand padding, which downloadSticker later halves.
     */
    private void updatePurchaseButton() {
        boolean purchased = AppManager.getInstance(this).hasUserPurchaseSticker(mStickerProduct);

        if (purchased) {
            mCartImageView.setVisibility(View.GONE);
            mCoinsImageView.setVisibility(View.GONE);
            mUserCoinsTextView.setVisibility(View.GONE);

            boolean downloaded = AppManager.getInstance(this).hasUserDownloadStickers(mStickerProduct);
            if (downloaded) {
                mPurchaseButtonView.setEnabled(false);
                mPurchaseButtonView.setTag(Tag.UNDEFINED);
                mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOADED);
            }
            else {
                mPurchaseButtonView.setEnabled(true);
                mPurchaseButtonView.setTag(Tag.DOWNLOAD);
                mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOAD);
            }
            paddingH = (int) getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_expand);
            paddingV = (int) getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_vertical);
            mPurchaseButtonView.setPadding(paddingH, paddingV, paddingH , paddingV);

            mPriceTextView.setTypeface(null, Typeface.NORMAL);
        }
        else {
            mCartImageView.setVisibility(View.VISIBLE);
            mUserCoinsTextView.setVisibility(View.VISIBLE);

            // A price of 30 shows "30" beside the coin icon, while a price of 0 or below shows the
            // FREE label and hides the icon.
            if (mStickerProduct.getPrice() > 0) {
                mPriceTextView.setText(Integer.toString(mStickerProduct.getPrice()));
                mCoinsImageView.setVisibility(View.VISIBLE);
            }
            else {
                mPriceTextView.setText(R.string.STICKER_DETAILS_FREE);
                mCoinsImageView.setVisibility(View.GONE);
            }

            mPurchaseButtonView.setEnabled(true);
            mPurchaseButtonView.setTag(Tag.PURCHASE);

            paddingH = (int) getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_horizontal);
            paddingV = (int) getResources().getDimensionPixelSize(R.dimen.sticker_details_button_padding_vertical);
            mPurchaseButtonView.setPadding(paddingH, paddingV, paddingH , paddingV);
            mPriceTextView.setTypeface(null, Typeface.BOLD);
        }
    }

    private void loadMainImage() {
        // The main image is loaded with a per-product cache path from AppManager, so a later visit
        // can reuse it.
        StickerImageDownloadTask task = new StickerImageDownloadTask(this, mStickerProduct, StickerImageDownloadTask.TYPE_MAIN);
        task.setFadeInOnComplete(true);
        task.setImageView(mMainImageView);
        task.setShowLoadingIndicator(true);
        task.execute();
    }

    private void loadPreviewImage() {
        // Preview images are requested without a cache path, so each visit downloads them again.
        StickerImageDownloadTask task = new StickerImageDownloadTask(this, mStickerProduct, StickerImageDownloadTask.TYPE_PREVIEW);
        task.setFadeInOnComplete(true);
        task.setImageView(mPreviewImageView);
        task.setShowLoadingIndicator(true);
        task.execute();
    }


    /**************************************************************************
     *
     * Purchase sticker products
     *
     **************************************************************************/

    private void askPurcahseStickerProduct() {
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        // A login type of 0 is handled the same as having no user: the login dialog is shown
        // instead, and confirming it calls requestUserLogin, which queues this purchase to run
        // again after login.
        if (null == currentUser || currentUser.getLoginType() == 0) {
            String message = getString(R.string.SHOP_CONFIRM_LOGIN);
            String confirm = getString(R.string.COMMON_CONTINUE);
            String cancel = getString(R.string.COMMON_CANCEL);

            DialogUtils.showDialog(this, null, message, confirm, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int tag) {
                    if (tag == DialogInterface.BUTTON_POSITIVE) {
                        requestUserLogin();
                    }
                }
            });
        }
        else {
            String priceStr = Integer.toString(mStickerProduct.getPrice());
            String messageFormat = getString(R.string.STICKER_DETAILS_CONFIRM_PURCHASE);
            // The confirmation format receives the title, subtitle and price text, in that order.
            String message = String.format(messageFormat, mStickerProduct.getTitle(), mStickerProduct.getSubTitle(), priceStr);
            String confirm = getString(R.string.COMMON_YES);
            String cancel = getString(R.string.COMMON_NO);

            DialogUtils.showDialog(this, null, message, confirm, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int tag) {
                    if (tag == DialogInterface.BUTTON_POSITIVE) {
                        confirmPurchaseSticker();
                    }
                }
            });
        }
    }

    /**
     * The progress dialog stays up until onTransactionCompleted hides it when the transaction
     * broadcast arrives; purchaseStickerProduct returns nothing for this screen to check.
     */
    private void confirmPurchaseSticker() {
        DialogUtils.showProgressDialog(this, null);

        AppManager appManager = AppManager.getInstance(this);
        int stickerSetId = mStickerProduct.getSetId();
        appManager.purchaseStickerProduct(stickerSetId);
    }

    private void onTransactionCompleted(boolean success, ApiError error) {
        DialogUtils.hideProgressDialog();

        if (!success) {
            String title = getString(R.string.SHOP_TITLE);
            String messageFormat = getString(R.string.STICKER_DETAILS_TRANSACTION_FAIL);
            // A broadcast without an ApiError falls back to the generic unknown-error text inside
            // the failure message.
            String errorMessage = error != null ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR);
            String message = String.format(messageFormat, errorMessage);
            String confirm = getString(R.string.COMMON_CONFIRM);

            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        }
        else {
            DialogUtils.showConfirmDialog(this, R.string.SHOP_TITLE, R.string.STICKER_DETAILS_TRANSACTION_SUCCESS,
                                          R.string.COMMON_CONFIRM, null);

            // Redraws the button from AppManager's purchase and download state, so a completed
            // purchase moves it to the DOWNLOAD or downloaded state.
            updatePurchaseButton();
        }
    }

    private void downloadSticker() {
        // When AppManager reports it cannot start the download, this screen shows only the
        // not-enough-space toast and leaves the button unchanged.
        boolean canDownload = AppManager.getInstance(this).downloadStickers(mStickerProduct);
        if (canDownload) {
            String stringFormat = getString(R.string.STICKER_DETAILS_DOWNLOADING);
            // Shows progress 0 until the first progress broadcast for this set arrives.
            String string = String.format(stringFormat, 0);

            mPurchaseButtonView.setEnabled(false);
            mPurchaseButtonView.setTag(Tag.UNDEFINED);
            Log.v(DEBUG_TAG, "pading purchase" + paddingH);
            // With a horizontal padding of 40 px, the downloading state uses 20 px on each side,
            // leaving more width for the longer progress text.
            mPurchaseButtonView.setPadding(paddingH/2,paddingV,paddingH/2,paddingV);
            mPriceTextView.setText(string);
        }
        else {
            DialogUtils.showToastMessage(this, R.string.COMMON_NOT_ENOUGH_SPACE,
                                         Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Reached only for progress broadcasts whose set id matches this product; the value is the
     * dataObject int, 0 when missing.
     */
    private void onDownloadProgressUpdated(int progress) {
        String stringFormat = getResources().getString(R.string.STICKER_DETAILS_DOWNLOADING);
        String string = String.format(stringFormat, progress);
        mPriceTextView.setText(string);
    }

    /**
     * Success keeps the button disabled in the downloaded state; failure re-enables DOWNLOAD so
     * the user can retry, and shows a toast.
     */
    private void onStickerUnzipped(boolean success) {
        if (success) {
            mPurchaseButtonView.setEnabled(false);
            mPurchaseButtonView.setTag(Tag.UNDEFINED);
            mPurchaseButtonView.setPadding(paddingH, paddingV, paddingH , paddingV);
            mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOADED);
        }
        else {
            mPurchaseButtonView.setEnabled(true);
            mPurchaseButtonView.setTag(Tag.DOWNLOAD);
            mPriceTextView.setText(R.string.STICKER_DETAILS_DOWNLOAD);

            DialogUtils.showToastMessage(this, R.string.STICKER_DETAILS_DOWNLOAD_FAIL,
                                         Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Queues the purchase before broadcasting the login request, so the entry exists whenever the
     * login result comes back.
     */
    private void requestUserLogin() {
        mPendingActionList.add(PendingAction.ASK_STICKER_PURCAHSE);

        Intent intent = new Intent();
        intent.setAction("com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN");
        intent.putExtra("dataObject", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A failed login discards the queued action instead of keeping it for a later login.
     */
    private void onUserLoggedIn(boolean success) {
        if (success) {
            proceedPendingAction();
        }
        else {
            removeLastPendingAction();
        }
    }

    /**
     * Only the newest entry is replayed per successful login; with two queued purchases, one login
     * replays one and leaves the other queued.
     */
    private void proceedPendingAction() {
        if (mPendingActionList.size() == 0)
            return;

        PendingAction lastAction = mPendingActionList.get(mPendingActionList.size() - 1);
        switch(lastAction) {
            case ASK_STICKER_PURCAHSE:
                askPurcahseStickerProduct();
                break;
            default:
                Log.e(DEBUG_TAG, "### Unknown pending action: " + lastAction);
                break;
        }

        // Removal after the replay is safe for ordering because askPurcahseStickerProduct only
        // opens a dialog; any entry it queues again is added later from the dialog callback, after
        // this removal.
        removeLastPendingAction();
    }

    /**
     * Does nothing on an empty list, so a login broadcast with nothing queued has no effect.
     */
    private void removeLastPendingAction() {
        if (mPendingActionList.size() > 0)
            mPendingActionList.remove(mPendingActionList.size() - 1);
    }

    /**
     * Receiver
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared case-insensitively against the same strings added to
            // mMessageFilter.
            if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                updateUserCoins();
            }
            else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN")) {
                boolean success = intent.getBooleanExtra("success", false);
                onUserLoggedIn(success);
            }
            else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_TRANSACTION_DID_COMPLETE")) {
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = intent.getParcelableExtra("dataObject");
                onTransactionCompleted(success, error);
            }
            else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE")) {
                // The progress broadcast carries the set id as a serializable Integer under
                // ProgressObject and the progress under dataObject, unlike the unzip broadcast,
                // which carries the id as an int under dataObject.
                int stickerSetId = (Integer) intent.getSerializableExtra("ProgressObject");
                // Progress and unzip broadcasts for other sticker sets are ignored by this screen.
                if (stickerSetId == mStickerProduct.getSetId()) {
                    int progress = intent.getIntExtra("dataObject", 0);
                    onDownloadProgressUpdated(progress);
                }

            }else if (action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP")) {
                Log.v(DEBUG_TAG, "SHOP_STICKER_DID_UNZIP");
                int stickerSetId = intent.getIntExtra("dataObject", 0);
                if (stickerSetId == mStickerProduct.getSetId()) {
                    boolean success = intent.getBooleanExtra("success", false);
                    onStickerUnzipped(success);
                }

            }
        }
    }

}
