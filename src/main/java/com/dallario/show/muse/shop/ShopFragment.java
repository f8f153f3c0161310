/*
 * Runs the shop screen: a coin balance plus three panels for coin products, purchase records and
 * stickers, all stacked in one FrameLayout where only one is visible at a time. Most data flows
 * the same way: a method asks AppManager to start a fetch, the answer comes back as a local
 * broadcast to MessageReceiver, and a handler then reads the stored data on an AsyncTask and hands
 * it to a panel. A purchase goes from a product tap to a confirm dialog, or to a login prompt that
 * leaves a pending action. It then goes to recordIapTransaction, a transaction-ready broadcast, a
 * payment step, and a completion broadcast that shows the result and reloads the records. The
 * fields mPurchaseRecordReloadType, rewardMsg and mPendingActionList carry state from one
 * broadcast or callback to the next.
 */
package com.dallario.show.muse.shop;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.show.muse.MyApplication;
import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ApiError;
import com.dallario.show.muse.user.Messages;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.utils.DialogUtils;
import com.google.android.gms.analytics.Tracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of the three panels, so every product tap and load-more
 * request from them comes back to this fragment.
 */
public class ShopFragment extends Fragment implements View.OnClickListener,
        CoinProductView.CoinProductViewClickListener, ShopRecordView.ShopRecordViewClickListener, StickerProductView.StickerProductViewClickListener {

    private static final String TAG = ShopFragment.class.getSimpleName();

    /**
     * Display mode read from the arguments in onCreate.
     */
    @SuppressWarnings("unused")
    public enum Mode {
        FULL_SCREEN,
        EMBEDED;
    }

    /**
     * Argument key for the Mode; onCreate casts the stored Serializable straight to Mode, so
     * callers must put a Mode value under this key.
     */
    public static final String INTENT_KEY_MODE = "IntentMode";
    private Mode mMode;

    /**
     * Actions held back until the user logs in; requestUserLogin adds one, and a USER_DID_LOGIN
     * broadcast runs or drops it.
     */
    private enum PendingAction {
        NONE,
        ASK_COIN_PURCHASE;
    }

    /**
     * FULL replaces the record list with the first page; APPEND requests the page that follows the
     * last transaction already shown.
     */
    private enum ReloadType {
        FULL,
        APPEND;
    }
    /**
     * Used as a stack: only the last entry is ever run or removed.
     */
    List<PendingAction> mPendingActionList;

    private Tracker mTracker;
    /**
     * Page name given to TCAgent in onResume and onPause, so the page timing covers only the time
     * the screen is in the foreground.
     */
    public static final String SCREEN_NAME = "ShopScreen";

    private MessageReceiver mMessageReceiver;
    /**
     * The actions added to this filter must match the branches in MessageReceiver.onReceive; an
     * action left out here never reaches the receiver.
     */
    private IntentFilter mMessageFilter;

    private TextView mCoinsValueTextView;
    private FrameLayout mContentLayout;

    private Button mCoinsTabButton;
    private Button mRecordsTabButton;
    private Button mStickersTabButton;

    private CoinProductView mCoinProductView;
    private ShopRecordView mRecordView;
    private StickerProductView mStickerProductView;
    /**
     * Reload type of the latest records request. The broadcast handler and its AsyncTask read it
     * later to choose between replacing and appending, so a second request made before the first
     * reply arrives overwrites it.
     */
    private ReloadType mPurchaseRecordReloadType;

    /**
     * Lifecycle events
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        MyApplication application = (MyApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // getArguments() is dereferenced here and in onCreateView, so the fragment must be created
        // with an arguments Bundle.
        mMode = (Mode)getArguments().getSerializable(INTENT_KEY_MODE);
        mPendingActionList = new ArrayList<>();

        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        // Each action below maps to one branch of MessageReceiver; results from AppManager and the
        // payment flow reach this fragment only through these broadcasts.
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_PRODUCT_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.SHOP_COIN_TRANSACTION_DID_READY");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_VERIFYING_TRANSACTION");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRAN_RECORD_DID_FETCH");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_PRODUCT_DID_UPDATE");
        mMessageFilter.addAction("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE_MSG");

        // Registered once here and unregistered in onDestroy, so broadcasts are handled for the
        // whole fragment lifetime, including while it is stopped.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        mCoinsValueTextView = (TextView)view.findViewById(R.id.shop_text_coins_value);

        mCoinsTabButton = (Button)view.findViewById(R.id.shop_button_coins);
        mCoinsTabButton.setOnClickListener(this);

        mRecordsTabButton = (Button)view.findViewById(R.id.shop_button_records);
        mRecordsTabButton.setOnClickListener(this);

        mStickersTabButton = (Button)view.findViewById(R.id.shop_button_stickers);
        mStickersTabButton.setOnClickListener(this);

        mContentLayout = (FrameLayout)view.findViewById(R.id.shop_layout_content);

        // All three panels are created up front and stay in the layout; the show*Tab methods
        // switch them between VISIBLE and GONE instead of adding and removing views.
        CoinProductView coinProductView = new CoinProductView(container.getContext());
        coinProductView.setListener(this);
        mContentLayout.addView(coinProductView);
        mCoinProductView = coinProductView;

        ShopRecordView recordView = new ShopRecordView(container.getContext());
        recordView.setListener(this);
        mContentLayout.addView(recordView);
        mRecordView = recordView;

        StickerProductView stickerProductView = new StickerProductView(container.getContext());
        stickerProductView.setListener(this);
        mContentLayout.addView(stickerProductView);
        mStickerProductView = stickerProductView;

        // The int argument "param_key_shopactivity" picks the first tab. When it equals the
        // sticker button id, the sticker tab opens; any other value, including a missing key
        // (which getInt reads as 0), opens the coin tab. No button is selected yet, so the chosen
        // show method passes its guard and starts the first load.
        if(getArguments().getInt("param_key_shopactivity") == R.id.shop_button_stickers)
            showStickerProductTab();
        else
            showCoinProductTab();


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // The balance is refreshed each time the fragment starts and again on user-data
        // broadcasts.
        updateUserCoins();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        TCAgent.onPageStart(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        TCAgent.onPageEnd(getActivity(), SCREEN_NAME);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        //clean up broadcast listener
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * UI interaction
     */
    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing, because each show method returns
        // early when its button is selected.
        switch(v.getId()) {
            case R.id.shop_button_coins:
                showCoinProductTab();
                break;
            case R.id.shop_button_records:
                showRecordTab();
                break;
            case R.id.shop_button_stickers:
                showStickerProductTab();
                break;
            default:
                Log.e(TAG, "### Unknown button id: " + v.getId());
        }
    }

    @Override
    public void onCoinProductSelected(CoinProductView view, CoinProduct product) {
        // Only shows a dialog; the purchase starts once the user confirms.
        askPurchaseCoinProduct(product);
    }

    @Override
    public void onLoadMoreClick(ShopRecordView view) {
        // Asks the server for the next page after the last record shown.
        updatePurchaseRecordsFromServer(ReloadType.APPEND);
    }

    @Override
    public void onStickerProductSelected(StickerProductView view, StickerProduct product) {
        showStickerDetails(product);
    }

    private void updateUserCoins() {
        User user = AppManager.getInstance(getActivity()).getCurrentUser();
        // With no current user the balance shows 0.
        int coins = (user == null ? 0 : user.getCoins());
        mCoinsValueTextView.setText(Integer.toString(coins));
    }

    /**
     * The selected state of the tab button is the only record of which tab is showing. The
     * first-loaded flag is set before the request, so switching tabs again while the load runs
     * does not start a second fetch.
     */
    private void showCoinProductTab() {
        if(mCoinsTabButton.isSelected())
            return;

        mCoinsTabButton.setSelected(true);
        mRecordsTabButton.setSelected(false);
        mStickersTabButton.setSelected(false);

        mCoinProductView.setVisibility(View.VISIBLE);
        mRecordView.setVisibility(View.GONE);
        mStickerProductView.setVisibility(View.GONE);

        // Coin products are fetched only the first time this tab is shown; after that, updates
        // arrive only through COIN_PRODUCT_DID_UPDATE broadcasts.
        if(!mCoinProductView.isFirstLoaded()) {
            mCoinProductView.setFirstLoaded(true);
            updateCoinProductsFromPlayStore();
        }
    }

    private void showRecordTab() {
        if(mRecordsTabButton.isSelected())
            return;

        mCoinsTabButton.setSelected(false);
        mRecordsTabButton.setSelected(true);
        mStickersTabButton.setSelected(false);

        mRecordView.setVisibility(View.VISIBLE);
        mCoinProductView.setVisibility(View.GONE);
        mStickerProductView.setVisibility(View.GONE);

        if(!mRecordView.isFirstLoaded()) {
            mRecordView.setFirstLoaded(true);
            updatePurchaseRecordsFromServer(ReloadType.FULL);
        }
    }

    /**
     * Same pattern as the other tabs. A failed sticker update clears the first-loaded flag, so the
     * fetch is retried the next time the user switches to this tab.
     */
    private void showStickerProductTab() {
        if(mStickersTabButton.isSelected())
            return;

        mCoinsTabButton.setSelected(false);
        mRecordsTabButton.setSelected(false);
        mStickersTabButton.setSelected(true);

        mStickerProductView.setVisibility(View.VISIBLE);
        mCoinProductView.setVisibility(View.GONE);
        mRecordView.setVisibility(View.GONE);

        if(!mStickerProductView.isFirstLoaded()) {
            mStickerProductView.setFirstLoaded(true);
            updateStickerProductsFromServer();
        }
    }

    private void showStickerDetails(StickerProduct product) {
        Intent intent = new Intent(getActivity(), StickerDetailsActivity.class);
        // The product travels to StickerDetailsActivity as an Intent extra, so StickerProduct must
        // be Parcelable or Serializable.
        intent.putExtra("IntentKeyProduct", product);
        startActivity(intent);
    }

    /**
     * Outside the China locale, the store products are refreshed and the answer arrives as a
     * COIN_PRODUCT_DID_UPDATE broadcast, which calls loadCoinProducts. In the China locale, the
     * products AppManager already holds are loaded directly.
     */
    private void updateCoinProductsFromPlayStore() {
        if(!AppManager.isLocaleChina()){
        AppManager.getInstance(getActivity()).updateIapProducts(true);
        mCoinProductView.startLoading();
        } else {
            mCoinProductView.startLoading();
            loadCoinProducts();
        }
    }

    /**
     * Reads the products on a background thread; onPostExecute runs on the UI thread, where the
     * panel can be updated safely.
     */
    private void loadCoinProducts() {
        AsyncTask<Void, Void, List<CoinProduct>> loadingTask = new AsyncTask<Void, Void, List<CoinProduct>>() {
            @Override
            protected List<CoinProduct> doInBackground(Void... params) {
                List<CoinProduct> productList = AppManager.getInstance(getActivity()).loadAllCoinProducts();
                return productList;
            }

            @Override
            protected void onPostExecute(List<CoinProduct> productList) {
                mCoinProductView.setCoinProductList(productList);
                mCoinProductView.reloadData();
            }
        };
        loadingTask.execute();
    }

    /**
     * A user counts as logged in only when one exists and the login type is non-zero; otherwise a
     * login prompt is shown. The confirm text fills SHOP_CONFIRM_PURCHASE with the title and then
     * the price. In the China locale the price is formatted by the panel's Chinese price helper;
     * elsewhere the raw price value is concatenated. Only the positive button acts.
     */
    private void askPurchaseCoinProduct(CoinProduct product) {
        User user = AppManager.getInstance(getActivity()).getCurrentUser();
        // If the current user logged in
        if(user != null && user.getLoginType() != 0) {
            String priceInfo = "";
            if(AppManager.isLocaleChina())
                priceInfo += mCoinProductView.getChinesePriceInString(product.getPrice());
            else
                priceInfo += product.getPrice();
            String confirmFormat = getString(R.string.SHOP_CONFIRM_PURCHASE);
            String message = String.format(confirmFormat, product.getTitle(), priceInfo);
            String positiveLabel = getString(R.string.COMMON_CONTINUE);
            String negativeLabel = getString(R.string.COMMON_CANCEL);
            DialogUtils.showDialog(getActivity(), null, message, positiveLabel, negativeLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE)
                                confirmPurchaseSelectedProduct();
                        }
                    });
        } else {
            String message = getString(R.string.SHOP_CONFIRM_LOGIN);
            String positiveLabel = getString(R.string.COMMON_CONTINUE);
            String negativeLabel = getString(R.string.COMMON_CANCEL);
            DialogUtils.showDialog(getActivity(), null, message, positiveLabel, negativeLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE)
                                requestUserLogin();
                        }
                    });
        }
    }

    /**
     * The key sent comes from the panel's current selection, not from the product shown in the
     * dialog. The progress dialog opened here stays up until the SHOP_COIN_TRANSACTION_DID_READY
     * broadcast hides it.
     */
    private void confirmPurchaseSelectedProduct() {
        DialogUtils.showProgressDialog(getActivity(), R.string.COMMON_EMPTY_STRING, R.string.COMMON_PROCESSING, null);
        AppManager.getInstance(getActivity()).recordIapTransaction(
                mCoinProductView.getSelectedCoinProduct().getProductKey());
    }


    /**
     * The price is passed as text through Float.toString, so a price of 6 is sent as "6.0".
     */
    private void startAliPayPayment() {
        CoinProduct SelectedCoinProduct = mCoinProductView.getSelectedCoinProduct();
        AliPayHelper aliPayment = new AliPayHelper(getActivity());
        Log.v(TAG,"pay params: " + SelectedCoinProduct.getTitle() + " | " + SelectedCoinProduct.getProductDescription() + " | " + SelectedCoinProduct.getPrice());
        aliPayment.pay(getActivity(), SelectedCoinProduct.getTitle(), SelectedCoinProduct.getProductDescription(), Float.toString(SelectedCoinProduct.getPrice()), SelectedCoinProduct.getProductKey());
    }

    /**
     * The WeChat helper fetches a preorder for the selected product; the rest of that payment
     * happens inside the helper.
     */
    private void startWeChatPayment() {
        CoinProduct SelectedCoinProduct = mCoinProductView.getSelectedCoinProduct();
        Log.v(TAG,"pay params: " + SelectedCoinProduct.getTitle() + " | " + SelectedCoinProduct.getProductDescription() + " | " + SelectedCoinProduct.getPrice());
        WechatPaymentHelper wechatPaymentHelper = new WechatPaymentHelper(getActivity(), true);
        wechatPaymentHelper.getPreorder(SelectedCoinProduct);
    }

    /**
     * Closes the progress dialog from the purchase or verifying step. On failure it shows the
     * error's message, or the generic unknown-error text when no error came with the broadcast. On
     * success, confirming the dialog shows rewardMsg if it is non-empty. rewardMsg is read when
     * the user taps, so a reward message that arrives after the completion broadcast is still
     * shown. The records are then fully reloaded so the new purchase appears.
     */
    private void onTransactionCompleted(boolean success, ApiError error) {
        DialogUtils.hideProgressDialog();

        if(!success) {
            String title = getString(R.string.SHOP_TITLE);

            String msgFormat = getString(R.string.SHOP_TRANSACTION_FAIL);
            String msg = String.format(msgFormat, (error != null ? error.getMessage() : getString(R.string.COMMON_UNKNOWN_ERROR)));

            String positiveBtnTitle = getString(R.string.COMMON_CONFIRM);
            DialogUtils.showConfirmDialog(getActivity(), title, msg, positiveBtnTitle, null);
        } else {
            DialogUtils.showConfirmDialog(getActivity(), R.string.SHOP_TITLE, R.string.SHOP_TRANSACTION_SUCCESS,
                    R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(rewardMsg != null && rewardMsg.length() > 0) {
                                DialogUtils.showConfirmDialogWithBackground(getActivity(), rewardMsg);
                            }
                        }
                    });

            updatePurchaseRecordsFromServer(ReloadType.FULL);
        }
    }

    /**
     * prevId is always 0, and nextId is 0 for FULL. For APPEND, nextId is the id of the last
     * loaded transaction: if the list ends with id 57, the request is (0, 57, 10). Pages hold 10
     * records, and the reply arrives as a COIN_TRAN_RECORD_DID_FETCH broadcast.
     */
    private void updatePurchaseRecordsFromServer(ReloadType type) {
        mPurchaseRecordReloadType = type;
        mRecordView.startLoading();

        int prevId = 0;
        int nextId = 0;
        if(mPurchaseRecordReloadType == ReloadType.APPEND) {
            List<CoinTransaction> transactionList = mRecordView.getTransactionList();
            if(transactionList != null) {
                CoinTransaction lastTransaction = transactionList.get(transactionList.size() - 1);
                nextId = lastTransaction.getTransactionId();
            }
        }

        AppManager.getInstance(getActivity()).getUserPurchaseRecordFromServer(prevId, nextId, 10);
    }

    /**
     * The result object is dereferenced, so the broadcast must carry it under "dataObject". A
     * server error only shows a toast. Otherwise the records AppManager has stored are read in the
     * background: the first 10 for FULL, or the 10 after the last shown id for APPEND. The id read
     * here comes from the list before new items are added, so it matches the nextId of the
     * request.
     */
    private void onPurchaseRecordUpdated(boolean success, CoinTransactionRecordResult result) {
        final boolean updated = success;
        if (result.getError() != null) {
            DialogUtils.showToastMessage(getActivity(), result.getError().getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            AsyncTask<Void, Void, List<CoinTransaction>> loadingTask = new AsyncTask<Void, Void, List<CoinTransaction>>() {
                @Override
                protected List<CoinTransaction> doInBackground(Void... params) {
                    switch (mPurchaseRecordReloadType) {
                        case FULL:
                            return AppManager.getInstance(getActivity()).getUserPurchaseRecord(0, 0, 10);
                        case APPEND:
                            if (updated) {
                                List<CoinTransaction> transactionList = mRecordView.getTransactionList();
                                if (transactionList != null) {
                                    CoinTransaction lastTransaction = transactionList.get(transactionList.size() - 1);
                                    return AppManager.getInstance(getActivity()).getUserPurchaseRecord(0, lastTransaction.getTransactionId(), 10);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<CoinTransaction> transactionList) {
                    // The reload type is read again from the field at this point, not captured
                    // when the task was created.
                    switch (mPurchaseRecordReloadType) {
                        case FULL:
                            mRecordView.setTransactionList(transactionList);
                            // hasNext from the server reply decides whether the panel offers
                            // loading more.
                            mRecordView.setHasMoreRecord(result.hasNext());
                            break;
                        case APPEND:
                            // A failed append shows a toast and returns before reloadData, leaving
                            // the list unchanged.
                            if (!updated) {
                                DialogUtils.showToastMessage(getActivity(), R.string.SHOP_RECORD_LOADING_ERROR, Toast.LENGTH_SHORT, Gravity.CENTER);
                                return;
                            }
                            mRecordView.addTransactions(transactionList);
                            mRecordView.setHasMoreRecord(result.hasNext());
                            break;
                        default:
                            break;
                    }
                    mRecordView.reloadData();
                }
            };
            loadingTask.execute();
        }
    }

    /**
     * The reply comes back as a STICKER_PRODUCT_DID_UPDATE broadcast, which is handled by
     * onStickerProductUpdated.
     */
    private void updateStickerProductsFromServer() {
        mStickerProductView.startLoading();
        AppManager.getInstance(getActivity()).getUpdatedStickerProductsFromServer();
    }

    /**
     * On failure the first-loaded flag is cleared, so the next switch to the sticker tab requests
     * the stickers again.
     */
    private void onStickerProductUpdated(boolean success) {
        if(success) {
            loadStickerProducts();
        } else {
            mStickerProductView.setFirstLoaded(false);
        }
    }

    /**
     * Same background-read pattern as loadCoinProducts, feeding the sticker panel.
     */
    private void loadStickerProducts() {
        AsyncTask<Void, Void, List<StickerProduct>> loadingTask = new AsyncTask<Void, Void, List<StickerProduct>>() {
            @Override
            protected List<StickerProduct> doInBackground(Void... params) {
                List<StickerProduct> productList = AppManager.getInstance(getActivity()).loadAllStickerProducts();
                return productList;
            }

            @Override
            protected void onPostExecute(List<StickerProduct> productList) {
                mStickerProductView.setStickerProductList(productList);
                mStickerProductView.reloadData();
            }
        };
        loadingTask.execute();
    }


    /**
     * User login flow
     */
    private void requestUserLogin() {
        // The pending action is pushed before the broadcast, so it is in place when the
        // USER_DID_LOGIN result comes back.
        mPendingActionList.add(PendingAction.ASK_COIN_PURCHASE);

        Intent intent = new Intent();
        intent.setAction("com.dallario.show.muse.BROADCAST_MSG_REQUEST_USER_LOGIN");
        intent.putExtra("dataObject", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * A successful login resumes the deferred action; a failed or cancelled one discards it.
     */
    private void onUserLoggedIn(boolean success) {
        if(success) {
            proceedPendingAction();
        } else {
            removeLastPendingAction();
        }
    }

    /**
     * Only the newest pending action is handled and then removed. ASK_COIN_PURCHASE reopens the
     * confirm dialog for the panel's selected product, so the user carries on from the product
     * they tapped before logging in.
     */
    private void proceedPendingAction() {
        if(mPendingActionList.size() == 0)
            return;

        PendingAction action = mPendingActionList.get(mPendingActionList.size()-1);
        switch(action) {
            case ASK_COIN_PURCHASE:
                CoinProduct selectedCoinProduct = mCoinProductView.getSelectedCoinProduct();
                askPurchaseCoinProduct(selectedCoinProduct);
                break;
            default:
                Log.e(TAG, "### Unknown pending action: " + action);
                break;
        }

        removeLastPendingAction();
    }

    private void removeLastPendingAction() {
        // Guards against an empty list, for example when a login broadcast arrives with no action
        // pending.
        if(mPendingActionList.size() > 0)
            mPendingActionList.remove(mPendingActionList.size()-1);
    }
    

    /**
     * MessageReceiver
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case; the action must be non-null, because
            // equalsIgnoreCase is called on it.
            String action = intent.getAction();

            if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                updateUserCoins();
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DATA_DID_UPDATE")) {
                updateUserCoins();
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_USER_DID_LOGIN")) {
                boolean success = intent.getBooleanExtra("success", false);
                onUserLoggedIn(success);
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_PRODUCT_DID_UPDATE")) {
                loadCoinProducts();
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.SHOP_COIN_TRANSACTION_DID_READY")) {
                // Hides the progress dialog opened by confirmPurchaseSelectedProduct. In the China
                // locale the user picks a payment method in PaymentSelect, and the choice returns
                // through onActivityResult under request code 666. Elsewhere one unit of the
                // selected product is bought through AppManager.
                DialogUtils.hideProgressDialog();
                if (AppManager.isLocaleChina()) {
                    Intent i = new Intent(getActivity(), PaymentSelect.class);
                    startActivityForResult(i, 666);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                } else {
                    AppManager.getInstance(getActivity()).purchaseItemWithQuantity(
                            getActivity(),
                            mCoinProductView.getSelectedCoinProduct().getProductKey(), 1);
                }
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_VERIFYING_TRANSACTION")) {
                // Hidden again by onTransactionCompleted when the completion broadcast arrives.
                DialogUtils.showProgressDialog(getActivity(), R.string.COMMON_EMPTY_STRING, R.string.SHOP_VERIFYING, null);
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE")) {
                boolean success = intent.getBooleanExtra("success", false);
                // The error extra may be absent, in which case it is null and a generic message is
                // shown.
                ApiError error = intent.getParcelableExtra("error");
                onTransactionCompleted(success, error);
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRAN_RECORD_DID_FETCH")) {
                boolean success = intent.getBooleanExtra("success", false);
                CoinTransactionRecordResult result = intent.getParcelableExtra("dataObject");
                onPurchaseRecordUpdated(success, result);
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_STICKER_PRODUCT_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                onStickerProductUpdated(success);
            }
            else if(action.equalsIgnoreCase("com.dallario.show.muse.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE_MSG")) {
                intent.getBooleanExtra("success", false);
                // The message must be present under "dataObject", because it is dereferenced.
                Messages msg = intent.getParcelableExtra("dataObject");
                // A title or content of one character or less is ignored. For example, title
                // "Bonus" and content "50 coins" give "Bonus - 50 coins", while an empty title
                // with the same content gives "50 coins".
                if(msg.getTitle() != null && msg.getTitle().length() >1)
                    rewardMsg = msg.getTitle();
                if(msg.getContent() != null && msg.getContent().length() > 1) {
                    if(rewardMsg != null && rewardMsg.length() >1)
                        rewardMsg = rewardMsg + " - ";
                    rewardMsg = (rewardMsg == null ? "" : rewardMsg) + msg.getContent();
                }
            }
        }
    }

    /**
     * Written by the COMPLETE_MSG broadcast and read when the user confirms the success dialog in
     * onTransactionCompleted.
     */
    private String rewardMsg;

    /**
     * Acts only on an OK result from the payment selection screen. The "paymentClicked" extra is
     * matched against "alipay" and "wechatpay" ignoring case; any other value, or a cancelled
     * screen, starts no payment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 666 is the payment method selection screen
        if (resultCode == Activity.RESULT_OK && requestCode == 666) {
            String userinput = data.getStringExtra("paymentClicked");
            if (userinput.equalsIgnoreCase("alipay")) {
                Log.v(TAG, "startAliPayPayment()");
                startAliPayPayment();
            } else if (userinput.equalsIgnoreCase("wechatpay")) {
                Log.v(TAG, "startWeChatPayment()");
                startWeChatPayment();
            }
        }
    }


}
