/*
 * Covers a legacy group chat from creation to leaving it. The test creates a group with an invited
 * friend, has the friend accept through the legacy request API, and lets the app sync when it
 * becomes active. It then renames the group on the info screen and leaves it. After each
 * server-side change, server.chatrooms() is checked as "name: members" lines. The setup reuses
 * ChatActivityTest.freshChat so the friend is in the chat list, and closeChat clears the chat
 * singletons afterwards.
 */
package com.dallario.show.muse.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.lesson.LessonDetailsActivityTest;
import com.dallario.show.muse.main.AppManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBLocalServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A group chat of the older generation: created, joined by an invited friend, renamed and left. */
@Config(qualifiers = "w400dp-h2400dp")
public class GroupChatInfoActivityTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        freshApp();
        ChatActivityTest.freshChat(server);
    }

    @After
    public void closeChat() {
        QBChatService.getInstance().destroy();
        QBLocalServer.reset();
    }

    /** The id of the user's group in the chat list. */
    static int roomId(ContentActivity content) {
        // Returns the room id of the first cached chat cell that is a UserChatroom. It returns 0
        // when none exists yet, so the member wait below keeps polling until the group is synced.
        for (ChatCellData cell : AppManager.getInstance(content).loadAllChatCellData()) {
            if (cell.getChatTarget() instanceof UserChatroom) return ((UserChatroom) cell.getChatTarget()).getRoomId();
        }
        return 0;
    }

    @Test
    public void createsAGroupThatAnInvitedFriendJoinsThenRenamesAndLeavesIt() throws Exception {
        final ContentActivity content = ChatActivityTest.openChatList("test@example.com", "secret123");
        final ListView chats = content.findViewById(R.id.chatlist_friend_list);
        // Before any group exists, the list holds exactly one row, for the friend.
        waitFor(() -> texts(chats).equals("Mia Chen\n"));

        // a new group, with Mia invited
        content.findViewById(R.id.chatlist_invite_button).performClick();
        GroupChatCreateActivity create = next(content, GroupChatCreateActivity.class);
        create.findViewById(R.id.group_create_invite_friend_button).performClick();
        // The invite screen is started for a result that Robolectric never runs, so it is built
        // from the captured intent and its result code and intent are passed back by hand.
        Intent pick = shadowOf(create).getNextStartedActivity();
        final Activity invite = Robolectric.buildActivity(GroupChatInviteActivity.class, pick).setup().get();
        final ListView friends = invite.findViewById(R.id.group_invite_friend_listview);
        waitFor(() -> texts(friends).equals("Mia Chen\n"));
        friends.getChildAt(0).performClick();
        // The header's right button confirms the picked friends and sets the invite screen's
        // result.
        invite.findViewById(R.id.header_button_right).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        ((EditText) create.findViewById(R.id.group_create_group_name_edittext)).setText("Jam session");
        create.findViewById(R.id.header_button_right).performClick();
        LessonDetailsActivityTest.answer("The group has been created.");
        // Right after creation only the creator is a member; the invite is still pending.
        assertEquals(Collections.singletonList("Jam session: Test User"), server.chatrooms());

        // Mia accepts on her own device; the app hears of it when it next becomes active
        String miaToken = ChatActivityTest.legacyToken(server, "mia@example.com", "mia-pass-2");
        JsonObject requests = new Gson().fromJson(new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "/legacy/chatrooms/requests?access_token=" + miaToken).build()).execute().body().string(), JsonObject.class);
        // The first pending request is taken; the friend has only this one.
        String requestId = requests.getAsJsonArray("pending_requests").get(0).getAsJsonObject().get("id").getAsString();
        // The status sent here makes the server add the friend, as the next assertion shows.
        ChatActivityTest.post(server, "/legacy/chatrooms/request-update", "request_id", requestId, "status", "3", "access_token", miaToken);
        assertEquals(Collections.singletonList("Jam session: Test User, Mia Chen"), server.chatrooms());
        // The app only learns of the new member when it becomes active, so the sync is triggered
        // here and the member count is awaited.
        AppManager.getInstance(content).handleAppDidBecomeActive(true);
        waitFor(() -> AppManager.getInstance(content).loadGroupMemberForRoom(roomId(content)).size() == 2);

        // the group's page lists both; it is renamed, then left
        waitFor(() -> texts(chats).contains("Jam session"));
        // Rows are matched by text, since the group's place in the list is not fixed.
        for (int i = 0; i < chats.getChildCount(); i++) {
            if (texts(chats.getChildAt(i)).startsWith("Jam session")) chats.getChildAt(i).performClick();
        }
        GroupChatActivity group = next(content, GroupChatActivity.class);
        group.findViewById(R.id.header_button_right).performClick();
        final GroupChatInfoActivity info = next(group, GroupChatInfoActivity.class);
        String members = texts(info.findViewById(R.id.group_info_member_list_view));
        assertTrue(members, members.contains("Test User") && members.contains("Mia Chen"));

        // The same button is tapped twice: first to let the name be edited, then to save the name
        // set in between.
        info.findViewById(R.id.group_info_name_edit_button).performClick();
        ((EditText) info.findViewById(R.id.group_info_name_edittext)).setText("Friday jam");
        info.findViewById(R.id.group_info_name_edit_button).performClick();
        waitFor(() -> "The group has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("Friday jam: Test User, Mia Chen"), server.chatrooms());

        info.findViewById(R.id.group_info_leave_group).performClick();
        // The confirmation names the group by its new name, so the rename was applied locally
        // before the leave.
        LessonDetailsActivityTest.answer("Leave the group \"Friday jam\"?");
        waitFor(info::isFinishing);
        // Leaving removes only this user; the group stays on the server with the friend.
        assertEquals(Collections.singletonList("Friday jam: Mia Chen"), server.chatrooms());
        // Once the group is left, the list is back to the friend's single row.
        waitFor(() -> texts(chats).equals("Mia Chen\n"));
    }
}
