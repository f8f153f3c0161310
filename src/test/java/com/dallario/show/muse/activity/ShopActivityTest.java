/*
 * Exercises the shop's two payment paths against the test server's order and credit records. Store
 * billing goes through a screen started for a result, which answerForResult starts and whose
 * result it hands back; the test checks that only a purchase marked paid adds credit. WeChat Pay
 * goes through a shadowed WXAPIFactory whose proxy collects sent requests in a static list, which
 * the WeChat test clears first. That test then answers through the payment entry activity. pay
 * keeps the tap order: buy button, a wait, then the chooser.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.shop.IabHelper;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The WeChat factory class must be instrumented for the shadow below to replace its static
 * createWXAPI.
 */
@Config(shadows = ShopActivityTest.ShadowWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
public class ShopActivityTest extends AppTest {

    private static final String EMAIL = "test@example.com";

    /** WeChat is not installed here: its API keeps the requests the app sends to WeChat. */
    @Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
    public static class ShadowWXAPIFactory {
        /**
         * Static and shared by every test in the class, so a test that counts requests clears it
         * first.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId) {
            // A dynamic proxy implements the whole IWXAPI interface without a real client, and it
            // records each sendReq argument.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("sendReq")) {
                            sent.add((BaseReq) args[0]);
                        }
                        // Boolean methods answer true so the app carries on; every other method
                        // returns null.
                        return method.getReturnType() == boolean.class ? true : null;
                    });
        }
    }

    @Test
    public void plansArePaidOnlyWhenBillingReportsPayment() throws Exception {
        signIn(EMAIL, "secret123");
        MainActivity main = startMain();
        main.findViewById(R.id.menu_recycle_item_one).performClick();
        ShopActivity shop = next(main, ShopActivity.class);
        final View screen = shop.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("Credit top-up HK$100"));
        assertTrue(texts(screen), texts(screen).contains("Premium, 1 month\nHK$\n38.00\n"));

        // Billing answers unpaid: the order is cancelled and no credit is added.
        pay(shop, 2, R.id.googleplay);
        answerForResult(shop);
        // The first order, made with no purchase prepared, must end with 6, and credit stays at
        // the starting 100.
        waitFor(() -> server.orders(EMAIL).get(0).endsWith(" google 6"));
        assertEquals(100, server.credit(EMAIL), 0);

        // Prepares the billing helper so that the next purchase reports as paid, with this order
        // id and token.
        IabHelper.setNextPurchasePaid("GPA.1234-5678", "purchase-token-1");
        pay(shop, 2, R.id.googleplay);
        answerForResult(shop);
        waitFor(() -> server.orders(EMAIL).get(1).endsWith(" google 5"));
        // The paid plan at position 2 adds 100, taking credit from 100 to 200.
        assertEquals(200, server.credit(EMAIL), 0);
        final TextView menuCredit = main.findViewById(R.id.user_balance_tv);
        // The side menu on the main screen must show the new balance as well.
        waitFor(() -> "HK$200".contentEquals(menuCredit.getText()));
    }

    /** WeChat Pay gets the server's order, and its answer reaches the open shop: a cancel hides its loading, a payment syncs and reloads it. */
    @Test
    public void wechatPayAnswerReachesTheShop() throws Exception {
        ShadowWXAPIFactory.sent.clear();
        signIn(EMAIL, "secret123");
        MainActivity main = startMain();
        main.findViewById(R.id.menu_recycle_item_one).performClick();
        ShopActivity shop = next(main, ShopActivity.class);
        final View screen = shop.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("Premium, 1 month"));

        pay(shop, 0, R.id.wechat);
        // Taken right after the chooser tap, so it is the loading dialog that the cancel must
        // later hide.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowWXAPIFactory.sent.size() == 1);
        PayReq req = (PayReq) ShadowWXAPIFactory.sent.get(0);
        String order = server.orders(EMAIL).get(0);
        assertTrue(order, order.endsWith(" weixin 1"));
        // Order lines start with the order number. The app must pass it as extData, and as the
        // prepay id after a wx prefix.
        String orderNo = order.split(" ")[0];
        assertEquals(orderNo, req.extData);
        assertEquals("wx" + orderNo, req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The entry activity finishes itself after passing the cancel on.
        assertTrue(answerFromWeChat(WXPayEntryActivity.class, cancelled).isFinishing());
        waitFor(() -> !loading.isShowing());

        pay(shop, 0, R.id.wechat);
        waitFor(() -> ShadowWXAPIFactory.sent.size() == 2);
        // cleared, so that only a new sync stores the credit again
        PreferenceUtils.putString(shop, "credit", "");
        final RecyclerView plans = shop.findViewById(R.id.shop_recyclerview);
        final RecyclerView.Adapter<?> shown = plans.getAdapter();
        answerFromWeChat(WXPayEntryActivity.class, new PayResp());
        // A new adapter instance shows that the plan list was reloaded, and the refilled credit
        // preference shows that the sync ran.
        waitFor(() -> "HK$100".equals(PreferenceUtils.getString(shop, "credit")) && plans.getAdapter() != shown);
    }

    /** Taps the plan's buy button, then the payment method in the chooser. */
    private static void pay(ShopActivity shop, int plan, int method) throws InterruptedException {
        RecyclerView plans = shop.findViewById(R.id.shop_recyclerview);
        plans.getChildAt(plan).findViewById(R.id.shop_item_go_btn).performClick();
        // The chooser ignores a tap that comes within 500 ms (wall clock) of the one before.
        Thread.sleep(600);
        ShadowDialog.getLatestDialog().findViewById(method).performClick();
    }

    /** Starts the screen the activity started for a result and hands its result back, as Android does. */
    private static void answerForResult(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null
                && shadowOf(from).peekNextStartedActivityForResult().requestCode >= 0);
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Activity screen = start(request.intent);
        // The result code and intent come from the started screen's shadow and reach the shop's
        // onActivityResult through receiveResult.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
