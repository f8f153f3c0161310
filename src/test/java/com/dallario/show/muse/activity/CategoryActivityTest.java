package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.adapter.CategoryRecyclerViewAdapter;
import com.dallario.show.muse.bean.CategoryBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CategoryActivityTest extends AppTest {

    @Test
    public void browsesACategoryFromTheSideMenu() throws Exception {
        signIn("test@example.com", "secret123");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        final RecyclerView menu = main.findViewById(R.id.menu_recycle_view);
        waitFor(() -> menu.getChildCount() == 3);
        assertTrue(texts(menu.getChildAt(0)).startsWith("Piano\n"));
        menu.getChildAt(0).findViewById(R.id.menu_recycle_item_three).performClick();
        final CategoryActivity category = next(main, CategoryActivity.class);

        // The newest lesson comes first; the page after the six piano lessons is empty and ends the list.
        final RecyclerView list = category.findViewById(R.id.recyclerView);
        waitFor(() -> texts(category.getWindow().getDecorView()).contains("Improvising on a blues"));
        assertTrue(texts(category.getWindow().getDecorView()).startsWith("Back\nPiano\nSearch\n"));
        View row = list.getChildAt(0);
        row.performClick();
        Intent lesson = shadowOf(category).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("106", lesson.getStringExtra("detailsId"));

        ViewGroup tags = row.findViewById(R.id.user_lessons_newcourse_item_flowlayout);
        assertEquals("Jazz Piano", texts(tags).trim());
        tags.getChildAt(0).performClick();
        Intent course = shadowOf(category).getNextStartedActivity();
        assertEquals(CoursePagerActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("2", course.getStringExtra("courseId"));
        // the row bound again, as when recycled, to a lesson without courses keeps none of the old tags
        CategoryRecyclerViewAdapter adapter = (CategoryRecyclerViewAdapter) list.getAdapter();
        ((CategoryBean.LessonsBean) adapter.getData().get(0)).getLesson().getRelatedCourses().clear();
        adapter.onBindViewHolder((BaseViewHolder) list.findViewHolderForAdapterPosition(0), 0);
        assertEquals(0, tags.getChildCount());

        // A page that lands between a scroll and the next layout drops the scroll's target, so the
        // list is scrolled to its current end until the end shows.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 6 && texts(list).contains("Sitting at the piano\n");
        });
        assertTrue(texts(list).contains("100%"));
    }
}
