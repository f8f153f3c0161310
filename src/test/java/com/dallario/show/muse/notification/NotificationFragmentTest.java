/*
 * Walks the older friend-request flow across two users: Test User acts from another user's
 * profile, then Sam answers in the notifications. Each helper calls freshApp and signs in its own
 * user, while requests stay on the test server, so the second user sees what the first sent. The
 * profile's header button carries a tag for its state, seen here as 6 before a request, 7 while
 * one is waiting and 8 for a user already a friend. Results are checked both on screen and in the
 * server's friend lists.
 */
package com.dallario.show.muse.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.user.ProfileActivity;
import com.dallario.show.muse.user.User;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Friend requests of the older generation: sent from a profile, answered in the notifications. */
public class NotificationFragmentTest extends AppTest {

    /** Signs Test User in and opens the given user's profile, once its button shows the given tag. */
    private View profileButton(int userId, String username, int tag) throws Exception {
        freshApp();
        ContentActivityTest.legacySignIn("test@example.com", "secret123");
        // The profile is opened from a User parcel carrying only the id and the name.
        User user = new User();
        user.setUserId(userId);
        user.setUsername(username);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable) user);
        final View button = start(intent).findViewById(R.id.header_button_right);
        // The wait needs both the expected tag and a visible button before the profile counts as
        // loaded.
        waitFor(() -> Integer.valueOf(tag).equals(button.getTag()) && button.getVisibility() == View.VISIBLE);
        return button;
    }

    /** Signs Sam in and opens the notifications, once the first request row shows Test User's request. */
    private ListView samsRequests() throws Exception {
        freshApp();
        ContentActivityTest.legacySignIn("sam@example.com", "sam-pass-3");
        final ContentActivity content = (ContentActivity) start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        // This button opens the notifications; the request list is polled until it exists and its
        // first row shows the request.
        content.findViewById(R.id.menu_button_message).performClick();
        waitFor(() -> content.findViewById(R.id.friend_request_list_view) != null
                && texts(content.findViewById(R.id.friend_request_list_view)).startsWith("Test User sent a friend request to you.\n"));
        return content.findViewById(R.id.friend_request_list_view);
    }

    @Test
    public void aRequestSentFromAProfileIsAcceptedInTheNotifications() throws Exception {
        profileButton(3, "Sam Park", 6).performClick();
        waitFor(() -> "Friend request sent.".equals(ShadowToast.getTextOfLatestToast()));

        // Sam sees it waiting and accepts it
        final ListView requests = samsRequests();
        // The row's OK button accepts, so both users list each other; Test User keeps Mia Chen as
        // well.
        find(requests.getChildAt(0), "OK").performClick();
        waitFor(() -> texts(requests).startsWith("You and Test User are now friends.\n"));
        assertEquals(Arrays.asList("Test User"), server.friends("sam@example.com"));
        assertEquals(Arrays.asList("Mia Chen", "Sam Park"), server.friends("test@example.com"));
    }

    @Test
    public void aSentRequestCanBeCancelledAndADeclinedOneMakesNoFriends() throws Exception {
        final View button = profileButton(3, "Sam Park", 6);
        button.performClick();
        waitFor(() -> "Friend request sent.".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the tag moves to 7, so the next tap cancels instead of sending again.
        waitFor(() -> Integer.valueOf(7).equals(button.getTag()));
        button.performClick();
        waitFor(() -> "The friend request has been cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> Integer.valueOf(6).equals(button.getTag()));
        button.performClick();
        // Sent a second time, the request is waiting again.
        waitFor(() -> Integer.valueOf(7).equals(button.getTag()));

        // Only the request still waiting reaches Sam, who declines it
        final ListView requests = samsRequests();
        // Only one request row reaches Sam though two were sent, as the first was cancelled.
        assertEquals(1, requests.getCount());
        // The row's Cancel button declines, leaving both friend lists without each other.
        find(requests.getChildAt(0), "Cancel").performClick();
        waitFor(() -> texts(requests).startsWith("You declined the friend request from Test User.\n"));
        assertEquals(Arrays.asList(), server.friends("sam@example.com"));
        assertEquals(Arrays.asList("Mia Chen"), server.friends("test@example.com"));
    }

    @Test
    public void aFriendIsRemovedFromTheirProfileAfterTheQuestionNamesThem() throws Exception {
        // Mia Chen is already a friend, so the button shows tag 8 and tapping it asks before
        // removing.
        final View remove = profileButton(2, "Mia Chen", 8);
        remove.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Mia Chen from your friends?", shadowOf(question).getMessage().toString());
        // Confirming removes the friendship on both sides.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "The friend has been removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(), server.friends("test@example.com"));
        assertEquals(Arrays.asList(), server.friends("mia@example.com"));
    }
}
