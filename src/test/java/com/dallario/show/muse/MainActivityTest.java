/*
 * Exercises MainActivity's new-courses list and its teachers tab against the test server after
 * signIn. The list test checks loading more on scroll and pull-to-refresh: an enroll PUT changes a
 * student count on the server, and the refresh must show the new count. The teachers test checks
 * the favourites row, the full teacher list and re-sorting by watches.
 */
package com.dallario.show.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MainActivityTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void newCoursesListRefreshesAndLoadsMore() throws Exception {
        String token = signIn("test@example.com", "secret123");
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        final View screen = main.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("Singing Warm-ups\n30 students"));

        final RecyclerView list = main.findViewById(R.id.recyclerView);
        // The adapter holds 5 items at first and 4 once the scroll to position 4 has loaded the
        // next page.
        assertEquals(5, list.getAdapter().getItemCount());
        list.scrollToPosition(4);
        advance(100);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(texts(screen).contains("Guitar Fundamentals\n81 students\nPiano Basics\n120 students"));

        // The PUT with an empty body enrolls the user in course 4 on the server, so the refresh
        // must raise Singing Warm-ups from 30 to 31 students.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/v2/courses/4/enroll")
                .header("Authorization", "Bearer " + token).put(RequestBody.create(null, new byte[0])).build()).execute().close();
        list.scrollToPosition(0);
        pullToRefresh(main.findViewById(R.id.refreshLayout));
        waitFor(() -> texts(screen).contains("Singing Warm-ups\n31 students"));
    }

    @Test
    public void teachersTabListsFavouritesAndSortsTeachers() throws Exception {
        signIn("test@example.com", "secret123");
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.content_rb_teacher).performClick();
        final View favourites = main.findViewById(R.id.content_teacher_my);
        final View teachers = main.findViewById(R.id.teacher_frame);
        waitFor(() -> texts(favourites).equals("Anna Lee\n") && texts(teachers).startsWith("Ben Carter"));
        // A positive index means Chloe Wong appears after Ben Carter, who leads the default order.
        assertTrue(texts(teachers).indexOf("Chloe Wong") > 0);

        main.findViewById(R.id.sortBy_watch).performClick();
        waitFor(() -> texts(teachers).startsWith("Anna Lee\nMost popular No. 1"));
    }

    /** What a pull on the refresh layout ends in: its refresh listener is told. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private mListener field by reflection and calls onRefresh directly, so no drag
        // is simulated; a renamed field makes getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
