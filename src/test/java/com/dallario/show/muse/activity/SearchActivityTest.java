/*
 * Checks the search screen as opened from two places: the piano category page, where results are
 * lessons limited to that category, and the main screen's teachers tab, where results are
 * teachers. Each search types into the field and sends Enter. Results are read back from the
 * recycler view's text, and a tapped row is checked by the activity it starts and that activity's
 * extras.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchActivityTest extends AppTest {

    @Test
    public void searchesLessonsInACategoryAndTeachers() throws Exception {
        signIn("test@example.com", "secret123");
        Intent piano = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
        piano.putExtra("categoryId", "1");
        piano.putExtra("title", "Piano");
        Activity category = start(piano);
        category.findViewById(R.id.search_button).performClick();
        final SearchActivity lessons = next(category, SearchActivity.class);

        // "chords" also names a guitar lesson, which the piano category leaves out.
        final RecyclerView list = lessons.findViewById(R.id.recyclerView);
        search(lessons, "chords");
        waitFor(() -> texts(list).contains("Rootless voicings"));
        String shown = texts(list);
        assertTrue(shown, shown.contains("Seventh chords") && !shown.contains("Open chords"));
        // Tapping the first row must start the details screen; getNextStartedActivity returns the
        // intent that the tap started.
        list.getChildAt(0).performClick();
        Intent lesson = shadowOf(lessons).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), lesson.getComponent().getClassName());

        // A term with no match here must show the empty-state view and leave the adapter with zero
        // items, and both must hold in the same wait.
        search(lessons, "cello");
        waitFor(() -> lessons.findViewById(R.id.no_search_data).getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() == 0);

        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The teachers tab is selected first, so the header's right icon opens a search whose
        // results are teachers.
        main.findViewById(R.id.content_rb_teacher).performClick();
        main.findViewById(R.id.tab_iv_right).performClick();
        final SearchActivity teachers = next(main, SearchActivity.class);
        search(teachers, "guitar");
        final RecyclerView found = teachers.findViewById(R.id.recyclerView);
        waitFor(() -> found.getChildCount() > 0);
        assertEquals("Ben Carter\n", texts(found));
        found.getChildAt(0).performClick();
        Intent teacher = shadowOf(teachers).getNextStartedActivity();
        assertEquals(TeacherActivity.class.getName(), teacher.getComponent().getClassName());
        // The teacher's id reaches the teacher page as a string extra.
        assertEquals("2", teacher.getStringExtra("teacherId"));
    }

    /** Types the text and presses Enter, as the keyboard's search key does. */
    private static void search(Activity screen, String text) {
        EditText field = screen.findViewById(R.id.et_search);
        field.setText(text);
        // Only ACTION_DOWN is sent and no ACTION_UP follows, so the screen must act on the key
        // press itself.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
