/*
 * Tests the older sticker shop from start to finish. The test opens the stickers list in the shop
 * tab, opens the second set, buys it with coins and downloads it. It then opens a chat with the
 * first friend and checks that the chat's sticker panel lists the stickers and has their images
 * cached. findGrid searches the panel's view tree for its GridView.
 */
package com.dallario.show.muse.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.chat.ChatActivity;
import com.dallario.show.muse.chat.ChatInputPanel;
import com.dallario.show.muse.lesson.LessonDetailsActivityTest;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.UserFriend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older sticker shop: a set's details, buying it with coins and downloading it for the chat. */
@Config(qualifiers = "w400dp-h2400dp")
public class StickerDetailsActivityTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        freshApp();
    }

    @Test
    public void buysAndDownloadsASetThatTheChatThenOffers() throws Exception {
        ContentActivityTest.legacySignIn("test@example.com", "secret123");
        final Activity content = start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        content.findViewById(R.id.tabbar_shop_button).performClick();
        // The shop fragment is added after the tab click, so its stickers button is not found at
        // once.
        waitFor(() -> content.findViewById(R.id.shop_button_stickers) != null);
        content.findViewById(R.id.shop_button_stickers).performClick();
        waitFor(() -> texts(content.findViewById(R.id.content_main_fragment_container)).endsWith(
                "Stage Fright\nFor nervous performers\n80\nHappy Notes\nMusical smileys\n50\n"));
        ListView sets = content.findViewById(R.id.sticker_product_list_view);
        // Position 1 is the second set listed, Happy Notes.
        sets.performItemClick(sets.getChildAt(1), 1, 1);
        final StickerDetailsActivity details = next(content, StickerDetailsActivity.class);
        // Before buying, the page shows the price, 50, and the balance, 500.
        assertEquals("Stickers\nHappy Notes\nMusical smileys\n50\nMy coins: 500\n", texts(details.getWindow().getDecorView()));

        details.findViewById(R.id.sticker_details_layout_button_purchase).performClick();
        LessonDetailsActivityTest.answer("Buy Happy Notes (Musical smileys) for 50?");
        LessonDetailsActivityTest.answer("The stickers are yours. Tap Download to get them.");
        // 500 - 50 = 450 after the purchase.
        assertEquals(450, server.coins("test@example.com"));
        // After buying, the price and balance rows are gone and the same button reads Download.
        assertEquals("Stickers\nHappy Notes\nMusical smileys\nDownload\n", texts(details.getWindow().getDecorView()));

        // A second tap on the same button starts the download this time.
        details.findViewById(R.id.sticker_details_layout_button_purchase).performClick();
        waitFor(() -> texts(details.getWindow().getDecorView()).endsWith("Downloaded\n"));
        // Once downloaded, the button stays disabled so the set cannot be fetched again.
        assertFalse(details.findViewById(R.id.sticker_details_layout_button_purchase).isEnabled());

        // the chat's sticker panel now offers the set's stickers
        List<UserFriend> friends = AppManager.getInstance(details).loadAllFriendData(null);
        // The chat is opened with the first stored friend. The friend passes through the "friend"
        // extra.
        Intent chatIntent = new Intent(details, ChatActivity.class).putExtra("friend", friends.get(0));
        final ChatActivity chat = (ChatActivity) start(chatIntent);
        ChatInputPanel panel = chat.findViewById(R.id.chat_input_panel);
        final GridView stickers = findGrid(panel.getChatStickerView());
        // The sticker grid fills after the panel loads, so the test waits for it to hold four
        // items.
        waitFor(() -> stickers.getAdapter().getCount() == 4);
        Sticker first = (Sticker) stickers.getAdapter().getItem(0);
        // This is the text a sticker turns into when it is sent as a chat message.
        assertEquals("[sticker:1:1.png]", first.getChatMessageString());
        // The download stored the sticker's image in the cache path AppManager reports.
        assertTrue(new java.io.File(AppManager.getInstance(chat).getStickerImageCachePath(first)).exists());
    }

    /**
     * Depth-first search of the view tree. It returns the first GridView found, checking a view
     * before its children, or null if there is none.
     */
    public static GridView findGrid(android.view.View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }
}
