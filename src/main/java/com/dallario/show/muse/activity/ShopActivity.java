/*
 * Shows the subscription shop. On create it reads the saved avatar URL and user name, binds the
 * views, starts the Google Play billing helper and registers on EventBus. loadPageData then
 * fetches the subscription list from the API server and fills the RecyclerView. Tapping an item
 * either opens a payment-method dialog or, when only one method exists, goes straight to
 * purchaseWithWechat or purchaseWithGooglePlay, and both first PUT an order to /v2/shop/order. For
 * Google Play, the returned subscription id and order number are kept in fields that the billing
 * listeners and onActivityResult later read to relaunch the flow, verify the order or cancel it.
 * EventBus events then resync the account, reload the page and may close the activity.
 */
package com.dallario.show.muse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.DoSyncRequest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.adapter.ShopRecycleViewAdapter;
import com.dallario.show.muse.bean.AlipayBean;
import com.dallario.show.muse.bean.PayBean;
import com.dallario.show.muse.bean.ShopBean;
import com.dallario.show.muse.bean.ShopWechatBean;
import com.dallario.show.muse.bean.SyncBeanShop;
import com.dallario.show.muse.bean.WechatBean;
import com.dallario.show.muse.bean.WechatStatusBean;
import com.dallario.show.muse.bean.WxCancelBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.recyclerviewdivider.HorizontalDividerItemDecoration;
import com.dallario.show.muse.shop.IabHelper;
import com.dallario.show.muse.shop.IabResult;
import com.dallario.show.muse.shop.Inventory;
import com.dallario.show.muse.shop.Purchase;
import com.dallario.show.muse.shop.WechatPaymentHelper;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.view.DialogCreator;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.lzy.okhttputils.request.PutRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@DeepLink("showmuse://page/shop/subscriptions")
public class ShopActivity extends BaseAppCompatActivity implements  SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.loading_progress)
    ProgressBar loadingProgress;
    @BindView(R.id.shop_back_iv)
    TextView mShopBackIv;
    @BindView(R.id.shop_recyclerview)
    RecyclerView mShopRecyclerview;
    /**
     * Replaced on every successful subscriptions fetch; its payment method list decides, on each
     * item tap, whether a chooser dialog is shown.
     */
    private ShopBean shopBean; // dữ liệu từ sever

    @BindView(R.id.shop_userpic_iv)
    CircleImageView mShopUserpicIv;
    @BindView(R.id.shop_username_tv)
    TextView mShopUsernameTv;
    @BindView(R.id.user_balance_tv)
    TextView mBalanceTv;

    private String userPicUrl;
    private String userName;

    private Unbinder unbinder;
    /**
     * Created only when more than one payment method exists, which is why the purchase methods
     * dismiss it only in that case.
     */
    private Dialog paymentDialog; // loại thanh toán
    private Context context;

    private DoSyncRequest syncRequest;
    /**
     * Set from the server's order reply before billing is launched; the inventory, purchase and
     * consume listeners all compare against it.
     */
    private String subscriptionId;
    /**
     * Taken from shopBean on each fetch; adapter positions index into it when the order body is
     * built.
     */
    private List<ShopBean.SubscriptionsBean> subscriptions;
    /**
     * Order number from the last Google Play order request; onActivityResult uses it to build the
     * verify or cancel URL.
     */
    private String orderNo;

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    private void logDeepLinkParams() {
        // Logs the incoming extras only when the intent carries is_deep_link_flag set to true.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            LogUtils.e("Deeplink params: " + getIntent().getExtras());
        }
    }

    // Trở lại page play
    private void exitToMain() {
        // When this is the task's only activity, for example after a deep link, backing out would
        // leave the app, so MainActivity is started in a fresh, cleared task instead; otherwise
        // normal back behaviour returns to the previous screen.
        if (isTaskRoot()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    // google pay
    private void purchaseWithGooglePlay(int position) {
        // The dialog exists only when several payment methods are offered, so it is dismissed only
        // then.
        if (shopBean.getPaymentMethods().size() > 1) {
            /// close popup
            paymentDialog.dismiss();
        }
        //构造body
        String params = "{ \"productId\" :\"" + subscriptions.get(position).getId() + "\", \"paymentGateway\" :\"google\" }";
        // The body is built by string concatenation, so product id 12 gives { "productId" :"12",
        // "paymentGateway" :"google" }.
        LogUtils.a(params);
        // PUTs the order to the API server saved in preferences; the reply carries the order
        // number and the Play subscription id to buy.
        PutRequest putRequest = OkHttpUtils.put(PreferenceUtils.getString(context, Constants.API_SERVER) + "/v2/shop/order");
        putRequest.upJson(params).execute(new JsonCallback<AlipayBean>(AlipayBean.class) {
            @Override
            public void onSuccess(AlipayBean alipayBean, Call call, Response response) {
                try {
                    subscriptionId = alipayBean.getOrder().getSubscriptionId();
                    orderNo = alipayBean.getOrder().getOrderNo();
                    // The inventory query runs asynchronously alongside the launch; if it finds an
                    // owned purchase of this subscription, it consumes it and sets
                    // purchaseFlowPending so consumeFinishedListener launches the flow again.
                    iabHelper.queryInventoryAsync(queryInventoryListener);
                    // Request code 1001 is what onActivityResult checks before sending the Play
                    // result to the verify or cancel endpoint.
                    iabHelper.launchPurchaseFlow(ShopActivity.this, subscriptionId, 1001, purchaseFinishedListener, orderNo);
                } catch (Exception e) {
                    showToast("error");
                    e.printStackTrace();
                }
            }
        });
    }

    // wechat pay
    private void purchaseWithWechat(int position) {
        // Same order request as the Google Play path, but with gateway weixin; the reply is parsed
        // as PayBean and handed to WechatPaymentHelper to start the payment.
        if (shopBean.getPaymentMethods().size() > 1) {
            /// close popup
            paymentDialog.dismiss();
        }
        //构造body
        String params = "{ \"productId\" :\"" + subscriptions.get(position).getId() + "\", \"paymentGateway\" :\"weixin\" }";
        LogUtils.a(params);
        PutRequest putRequest = OkHttpUtils.put(PreferenceUtils.getString(context, Constants.API_SERVER) + "/v2/shop/order");
        putRequest.upJson(params).execute(new JsonCallback<PayBean>(PayBean.class) {
            @Override
            public void onSuccess(PayBean alipayBean, Call call, Response response) {
                try {
                    new WechatPaymentHelper(ShopActivity.this).wechat(alipayBean);
                } catch (Exception e) {
                    showToast("error");
                    e.printStackTrace();
                }
            }
        });
    }

    // hiển thị Subscriptions page
    private void loadPageData() {
        // Re-registering on every reload does no harm, since setOnClickListener replaces the
        // previous listener.
        mShopBackIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitToMain();
                    }
                }
        );

        // load ảnh người dùng
        if (StrKit.notBlank(userPicUrl)) {
            // Loads an avatar only when a URL is stored; otherwise the view keeps whatever the
            // layout gives it.
            Glide.with(this).load(userPicUrl).into(mShopUserpicIv);
        }

        //load tên người dùng
        mShopUsernameTv.setText(userName);

        // 显示user balance
        String balance = PreferenceUtils.getString(this, "credit");
        // The balance comes from the saved credit preference, not from the server, so it shows
        // whatever value was last saved there.
        mBalanceTv.setText(getString(R.string.user_balance) + " " + balance);

        //Sever
        GetRequest getRequest = OkHttpUtils.get(PreferenceUtils.getString(context, Constants.API_SERVER) + "/v2/shop/subscriptions");
        // The list is fetched again on every call, including pull-to-refresh and the payment
        // events handled below.
        getRequest
                .execute(new JsonCallback<ShopBean>(ShopBean.class) {
                    @Override
                    public void onSuccess(ShopBean shopBean, Call call, Response response) {
                        try {
                            ShopActivity.this.shopBean = shopBean;
                            subscriptions = ShopActivity.this.shopBean.getSubscriptions();
                            LinearLayoutManager shopLayoutManager = new LinearLayoutManager(ShopActivity.this);
                            shopLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            // A new layout manager and adapter are built on each reload from the
                            // freshly received data.
                            mShopRecyclerview.setLayoutManager(shopLayoutManager);
                            ShopRecycleViewAdapter shopRecycleViewAdapter = new ShopRecycleViewAdapter(ShopActivity.this.shopBean);
                            mShopRecyclerview.setAdapter(shopRecycleViewAdapter);
                            HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(ShopActivity.this)
                                .visibilityProvider(shopRecycleViewAdapter)
                                .sizeProvider(shopRecycleViewAdapter)
                                .build();
                            mShopRecyclerview.addItemDecoration(divider);
                            // The progress bar made visible in onCreate is hidden only after a
                            // successful fetch.
                            loadingProgress.setVisibility(View.GONE);
                            shopRecycleViewAdapter.setOnItemClickListener(new ShopRecycleViewAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    LogUtils.a("shopRecycleViewAdapter.setOnItemClickLitener");
                                    // With no payment methods, a tap does nothing.
                                    if (ShopActivity.this.shopBean.getPaymentMethods() == null || ShopActivity.this.shopBean.getPaymentMethods().size() == 0) {
                                        return;
                                    }

                                    // Several methods open the chooser; a single method goes
                                    // straight to its gateway, and a single method other than
                                    // weixin or googleplay is ignored.
                                    if (ShopActivity.this.shopBean.getPaymentMethods().size() > 1) {
                                        showPaymentDialog(view, position);
                                    } else {
                                        if (ShopActivity.this.shopBean.getPaymentMethods().get(0).equals("weixin")) {
                                            showLoading();
                                            purchaseWithWechat(position);
                                        } else if (ShopActivity.this.shopBean.getPaymentMethods().get(0).equals("googleplay")) {
                                            showLoading();
                                            purchaseWithGooglePlay(position);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any exception while filling the list shows an error toast and is
                            // logged.
                            showToast("error");
                            LogUtils.c(e);
                        }
                    }
                });
    }


    /**
     * position is captured by the click listener, so whichever gateway is chosen orders the
     * subscription that was tapped.
     */
    private void showPaymentDialog(View view, int position) {
        // Bắt đầu monetization phần
        View.OnClickListener paymentListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When canClick returns false, the click is ignored and the dialog stays open.
                if (!canClick()) return;

                // The close and badge buttons only dismiss; any other id falls through to the
                // dismiss after the switch.
                switch (view.getId()) {
                    case R.id.wechat:
                        showLoading();
                        purchaseWithWechat(position);
                        paymentDialog.dismiss();
                        break;
                    case R.id.googleplay:
                        showLoading();
                        purchaseWithGooglePlay(position);
                        paymentDialog.dismiss();
                        break;
                    case R.id.dialog_close:
                    case R.id.dialog_badge_bt:
                        paymentDialog.dismiss();
                        break;
                }
                paymentDialog.dismiss();
            }
        };

        // 构建popup
        paymentDialog = DialogCreator.createPaymentDialog(context, paymentListener, shopBean.getPaymentMethods());
        paymentDialog.show();
    }

    /******************************/
    /***** google play subscriptions  **/
    /******************************/

    private IabHelper iabHelper;
    String base64PublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Set before an owned purchase is consumed, so consumeFinishedListener knows to relaunch the
     * purchase afterwards.
     */
    private boolean purchaseFlowPending = false;

    // 查询库存，检查是否已有当前订阅的购买
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (!result.isFailure()) {
                // 若已有当前订阅的购买，先消耗，消耗完成后重新发起购买
                Purchase subscriptionPurchase = inventory.getPurchase(subscriptionId);
                // verifyPurchasePayload accepts every purchase, so any owned purchase of
                // subscriptionId is consumed.
                if (subscriptionPurchase != null && verifyPurchasePayload(subscriptionPurchase)) {
                    Log.d("ShopActivity", "We have gas. Consuming it.");
                    try {
                        purchaseFlowPending = true;
                        iabHelper.consumeAsync(inventory.getPurchase(subscriptionId), consumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                    }
                }
            }
        }
    };

    // 用户完成购买流程
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Failures end here; server verification and cancellation are handled in
            // onActivityResult from the raw result intent.
            if (result.isFailure()) {
                return;
            } else if (purchase.getSku().equals(subscriptionId)) {
                // 购买当前订阅成功后消耗该购买
                try {
                    // A purchase of the current subscription is consumed right away, so it no
                    // longer counts as owned in later inventory queries.
                    iabHelper.consumeAsync(purchase, consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    // 消费动作已完成，下一步开始本流程
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // The purchase is relaunched only after a successful consume, and only while
            // purchaseFlowPending is true.
            if (result.isSuccess()) {
                try {
                    if (purchaseFlowPending) {
                        iabHelper.launchPurchaseFlow(ShopActivity.this,
                                subscriptionId,
                                1001,
                                purchaseFinishedListener,
                                orderNo);
                    }

                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    boolean verifyPurchasePayload(Purchase purchase) {
        // payload 未做校验，始终视为有效
        String payload = purchase.getDeveloperPayload();
        return true;
    }

    /******************************/
    /*****     LifeCycle      *****/
    /******************************/
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads both the header and the subscription list.
        loadPageData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ShopActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without a billing helper the result is dropped entirely and not even passed to the
        // superclass.
        if (iabHelper == null) return;

        // 传递任何非特定的结果处理
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // 没有处理。调用父类方法
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("ShopActivity", "onActivityResult handled by IABUtil.");
        }

        // Runs whether or not the helper handled the result; 1001 matches the code used when the
        // Play purchase flow is launched.
        if (requestCode == 1001) {
            //处理购买意图的结果
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            // The raw purchase JSON and its signature are forwarded unchanged to the server for
            // verification.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            LogUtils.a("purchaseData" + purchaseData);
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            LogUtils.a("dataSignature" + dataSignature);
            if (resultCode == RESULT_OK) {
                // Posts to /v2/shop/order/{orderNo}/verify; an order status of 5 in the reply
                // posts a WechatBean event, which this activity handles by syncing and reloading.
                PostRequest postRequest = OkHttpUtils.post(PreferenceUtils.getString(context, Constants.API_SERVER) + "/v2/shop/order/" + orderNo + "/verify");
                postRequest.params("paymentResult", purchaseData)
                        .params("sign", dataSignature)
                        .execute(new JsonCallback<WechatStatusBean>(WechatStatusBean.class) {
                            @Override
                            public void onSuccess(WechatStatusBean statusBean, Call call, Response response) {
                                try {
                                    if (statusBean.getOrder().getStatus() == 5) {
                                        EventBus.getDefault().post(new WechatBean("agagin"));
                                    }
                                } catch (Exception e) {
                                    showToast("error");
                                    LogUtils.c(e);
                                }
                            }
                        });
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, PATCHes /v2/shop/order/{orderNo}/cancel with an empty form body
                // through the raw OkHttp client, so the bearer token from login_access_token is
                // added by hand.
                String url = PreferenceUtils.getString(context, Constants.API_SERVER) + "/v2/shop/order/" + orderNo + "/cancel";
                final FormBody.Builder builder = new FormBody.Builder();
                Request request = new Request.Builder()
                        .url(url)
                        .patch(builder.build())
                        .header("Authorization", "Bearer " + PreferenceUtils.getString(context, "login_access_token"))
                        .build();
                // Either outcome hides the loading indicator; the response body is read only to
                // log it.
                OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        hideLoading();
                        LogUtils.a(response.body().string());
                    }
                });
            }
        }
    }

    /// 按返回键直接回到play 主页面
    @Override
    public void onBackPressed() {
        exitToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Must be set before loadPageData and the purchase methods run, because they read the API
        // server from preferences through it.
        context = this;
        /******************************/
        /***** google play subscriptions  **/
        /******************************/
        iabHelper = new IabHelper(ShopActivity.this, base64PublicKey);
        iabHelper.startSetup(
                new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        // 初始化结果未做处理
                        result.isSuccess();
                    }
                }
        );
        // Registered before any request is sent, so events posted from payment callbacks reach
        // this activity; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Views must be bound before loadingProgress and loadPageData touch them.
        unbinder = ButterKnife.bind(this);
        loadingProgress.setVisibility(View.VISIBLE);
        userPicUrl = PreferenceUtils.getString(this, "userpic");
        userName = PreferenceUtils.getString(this, "username");
        logDeepLinkParams();
        loadPageData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard skips unbinding when binding never happened.
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(WechatBean event) {
        // Triggers an account sync and reloads the page; an activity started with the boolean
        // extra isAutoBack set to true closes instead.
        syncRequest = new DoSyncRequest(context);
        syncRequest.sync();
        hideLoading();
        loadPageData();
        if (getIntent().getExtras().getBoolean("isAutoBack")) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(ShopWechatBean event) {
        // Same handling as the WechatBean event, after logging the premium time the event carries.
        LogUtils.b("ShopActivity", event.getPremiumTime());
        syncRequest = new DoSyncRequest(context);
        syncRequest.sync();
        hideLoading();
        loadPageData();
        if (getIntent().getExtras().getBoolean("isAutoBack")) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(SyncBeanShop event) {
        // Hands a sync result posted on EventBus to a fresh DoSyncRequest, after logging its popup
        // part as JSON.
        syncRequest = new DoSyncRequest(context);
        LogUtils.e(new Gson().toJson(event.getSyncBean().getPopup()));
        syncRequest.handleSyncResult(event.getSyncBean());
    }

    @Subscribe
    public void onEvent(WxCancelBean wxCancelBean) {
        // Only hides the loading indicator; no order state is reset.
        hideLoading();
    }
}
