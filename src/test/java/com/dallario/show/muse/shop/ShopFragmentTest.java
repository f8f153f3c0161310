/*
 * Tests the older coin shop tab, where a purchase goes through PurchaseActivity. The test does not
 * pay through Play itself: payOnPlay lets that screen give its result and passes the result back
 * to the shop. The test buys the 100-coin product twice. The first time billing answers as unpaid;
 * the second time IabHelper is told to report the next purchase as paid, and the server adds the
 * coins, which then appear in the balance and in the records.
 */
package com.dallario.show.muse.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.PurchaseActivity;
import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.lesson.LessonDetailsActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older coin shop: products and records, and buying coins through Play billing. */
@Config(qualifiers = "w400dp-h2400dp")
public class ShopFragmentTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        freshApp();
    }

    /** Lets Play's purchase screen, started by the shop, answer as it would and hands its result back. */
    static void payOnPlay(Activity shop) throws Exception {
        // This takes the intent the shop started most recently, which must be the purchase screen.
        Intent started = shadowOf(shop).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the screen through its lifecycle so it has set its result before the result
        // is read.
        Activity play = Robolectric.buildActivity(PurchaseActivity.class, started).setup().get();
        // The original intent is passed back so the shop receives the result under its own
        // request.
        shadowOf(shop).receiveResult(started, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
    }

    @Test
    public void buysCoinsOnlyWhenBillingReportsPaid() throws Exception {
        ContentActivityTest.legacySignIn("mia@example.com", "mia-pass-2");
        final Activity content = start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        content.findViewById(R.id.tabbar_shop_button).performClick();
        final View shop = content.findViewById(R.id.content_main_fragment_container);
        // The combined text changes while the shop loads, so the test waits for the final list
        // with a balance of 10.
        waitFor(() -> texts(shop).equals("My coins:\n10\nCoins\nRecords\nStickers\n100 coins\n500 coins\n"));
        ListView products = content.findViewById(R.id.coin_product_list_view);

        // billing answers unpaid: no coins
        products.getChildAt(0).findViewById(R.id.coin_product_layout_button_purchase).performClick();
        LessonDetailsActivityTest.answer("Buy 100 coins for 8.0?");
        payOnPlay(content);
        LessonDetailsActivityTest.answer("Purchase failed: User canceled.");
        // A cancelled purchase leaves the balance at 10.
        assertEquals(10, server.coins("mia@example.com"));

        // billing reports paid: the server checks the purchase and adds the coins
        IabHelper.setNextPurchasePaid("GPA.3312-0815-4711-00001", "play-token-1");
        products.getChildAt(0).findViewById(R.id.coin_product_layout_button_purchase).performClick();
        LessonDetailsActivityTest.answer("Buy 100 coins for 8.0?");
        payOnPlay(content);
        LessonDetailsActivityTest.answer("Purchase complete.");
        // 10 + 100 = 110, after the server has checked the purchase.
        assertEquals(110, server.coins("mia@example.com"));
        waitFor(() -> texts(shop).startsWith("My coins:\n110\n"));

        content.findViewById(R.id.shop_button_records).performClick();
        waitFor(() -> texts(shop).contains("Coins bought\n100\n"));
        // The records list ends with the one purchase, so the cancelled attempt left no record.
        assertTrue(texts(shop).endsWith("Coins bought\n100\n"));
    }
}
