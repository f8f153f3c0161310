/*
 * Shows suggested lessons in a grid sized as rows of three, starting collapsed to the first three
 * and expandable to every lesson. The inner adapter's count field decides how many lessons the
 * grid shows, while the grid's height is set by hand as imgHeight times 1.7 for each row.
 * Constructing the adapter measures the screen and fills screenWidth and imgHeight, so
 * displaySuggestedLessons must run before the expand, collapse and toggle methods, which rely on
 * that adapter and height. Taps on a grid cell reach the callback with the Lesson at that
 * position.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;

import java.lang.reflect.Field;
import java.util.List;

/*
 * The view that displays suggested lessons for the user to click
 * at the end of a video.
 */
public class LessonSuggestView extends RelativeLayout implements View.OnClickListener {

    private static String TAG = LessonSuggestView.class.getSimpleName();
    /**
     * Written by the adapter constructor: the display width in pixels and the thumbnail height
     * that calculateImageHeight derives from it.
     */
    int screenWidth;
    int imgHeight;
    private LessonSuggestAdapter lessonSuggestAdapter;
    /**
     * True while the grid shows every lesson; expandView and collapseView do nothing when it
     * already matches the requested state.
     */
    private boolean isExpanded;


    /*
     * Callback listener for the view.
     */
    public interface LessonSuggestViewCallback {
        public void onLessonClick(Lesson lesson);
    };

    // Objects
    private LessonSuggestViewCallback mCallback;
    /**
     * Shared with the adapter, whose getItem reads this list directly.
     */
    private List<Lesson> mLessonList;

    // View objects
    private GridView mContentGrid;
    private Button mExpandButton;
    private ImageView mArrowImageView;

    /*
     * Listener for a lesson click; the clicked view's tag holds the list index.
     */
    private View.OnClickListener mLessonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            Lesson lesson = mLessonList.get(index);

            if (mCallback != null) {
                mCallback.onLessonClick(lesson);
            }
        }
    };

    public LessonSuggestView(Context context) {
        this(context, null);
    }

    public LessonSuggestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonSuggestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /*
     * Getters/Setters
     */
    public List<Lesson> getLessonList() {
        return mLessonList;
    }

    public void setLessonList(List<Lesson> lessonList) {
        mLessonList = lessonList;
    }

    public LessonSuggestViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(LessonSuggestViewCallback callback) {
        mCallback = callback;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating attached to this layout lets findViewById on this view find the grid, button
        // and arrow.
        inflater.inflate(R.layout.view_lesson_suggest, this, true);

        mContentGrid = (GridView) findViewById(R.id.lesson_suggest_layout_students_wrapper);
        mExpandButton = (Button) findViewById(R.id.lesson_suggest_button_expand);
        mExpandButton.setOnClickListener(this);
        mArrowImageView = (ImageView) findViewById(R.id.lesson_suggest_image_arrow);
        mContentGrid.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == mExpandButton) {
            toggleExpand();
        }
    }

    public void displaySuggestedLessons(List<Lesson> lessonList, Context context) {
        mLessonList = lessonList;
        // A null or empty list hides the view and returns before any adapter is built.
        if (lessonList == null || lessonList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        // Must be created before the height line below, since its constructor is what sets
        // imgHeight.
        lessonSuggestAdapter = new LessonSuggestAdapter(context);


        // Shows at most the first three lessons, the same cap collapseView applies.
        if (mLessonList.size() < 3) {
            lessonSuggestAdapter.setCount(mLessonList.size());
        } else {
            lessonSuggestAdapter.setCount(3);
        }

        mContentGrid.setAdapter(lessonSuggestAdapter);

        // Collapsed height is one row: on a 1080-pixel-wide screen imgHeight is 192, giving 326
        // pixels.
        mContentGrid.getLayoutParams().height = (int) (imgHeight * 1.7);
        mContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // User clicks on a video thumbnail image
                if (mCallback != null)

                    mCallback.onLessonClick((Lesson) parent.getItemAtPosition(position));
            }
        });

        // Forcing the flag to true makes collapseView take its branch, which re-applies the cap
        // and height and leaves isExpanded false; the button label is set by setMore or
        // toggleExpand, not here.
        isExpanded = true;
        collapseView();
    }


    public int getColumnWidth(GridView gridview) {
        // From Jelly Bean on, the public getter is used; older versions read GridView's private
        // mColumnWidth field by reflection and rethrow a missing field or denied access as a
        // RuntimeException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return gridview.getColumnWidth();
        } else {
            try {
                Field columnWidth = GridView.class.getDeclaredField("mColumnWidth");
                columnWidth.setAccessible(true);
                Integer value = (Integer) columnWidth.get(gridview);
                columnWidth.setAccessible(false);
                return value;
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void expandView() {
        if (!isExpanded) {
            lessonSuggestAdapter.setCount(mLessonList.size());
            lessonSuggestAdapter.notifyDataSetChanged();
            // Height grows with the row count (size + 2) / 3, a rounded-up division by three: 7
            // lessons give 3 rows, so with imgHeight 192 the grid becomes 326 * 3 = 978 pixels.
            mContentGrid.getLayoutParams().height = ((int) (imgHeight * 1.7)) * ((mLessonList.size() + 2) / 3);
            // Editing the layout params in place does not trigger a new layout by itself, hence
            // the explicit requestLayout.
            mContentGrid.requestLayout();
            isExpanded = true;
        }
    }

    public void collapseView() {
        if (isExpanded) {
            if (mLessonList.size() < 3) {
                lessonSuggestAdapter.setCount(mLessonList.size());
            } else {
                lessonSuggestAdapter.setCount(3);
            }
            lessonSuggestAdapter.notifyDataSetChanged();
            mContentGrid.getLayoutParams().height = (int) (imgHeight * 1.7);
            mContentGrid.requestLayout();
            isExpanded = false;
        }
    }

    public void toggleExpand() {

        // Without a list there is nothing to resize, so the button is left unchanged too.
        if (mLessonList == null) {
            return;
        }

        if (isExpanded) {
            collapseView();
        } else {
            expandView();
        }

        // Runs after the switch so the label and arrow reflect the new isExpanded value.
        updateExpandButton();
    }

    private void updateExpandButton() {
        int titleId;
        int iconResId;

        // Expanded shows the back label with an up arrow; collapsed shows the details label with a
        // down arrow.
        if (isExpanded) {
            titleId = R.string.LESSON_BACK;
            iconResId = R.drawable.common_icon_arrow_up;
        } else {
            titleId = R.string.LESSON_VIEW_DETAILS;
            iconResId = R.drawable.common_icon_arrow_down;
        }

        mExpandButton.setText(titleId);
        mArrowImageView.setImageResource(iconResId);

    }

    /**
     * Resets only the flag and the button to the collapsed look; the adapter count and grid height
     * are not touched.
     */
    public void setMore() {
        isExpanded = false;
        int titleId = R.string.LESSON_VIEW_DETAILS;
        int iconResId = R.drawable.common_icon_arrow_down;
        mExpandButton.setText(titleId);
        mArrowImageView.setImageResource(iconResId);
    }

    /**
     * The item count is set by the outer view rather than taken from the list, which is how
     * collapse and expand limit the cells shown.
     */
    class LessonSuggestAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        int count;

        public LessonSuggestAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //calculate screen width and image height
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            imgHeight = calculateImageHeight(screenWidth);

            Log.v(TAG, "image height: " + imgHeight);

        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public Lesson getItem(int position) {
            // Reads the outer view's list; the grid's item click handler gets its Lesson through
            // this method.
            return mLessonList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses a recycled row when the grid offers one and inflates a new one otherwise.
            if (v == null) {
                v = inflater.inflate(R.layout.row_lesson_suggest,
                        parent, false);
            }

            // Get the resources
            TextView titleTextView = (TextView) v
                    .findViewById(R.id.lesson_suggest_text_title);

            // Thumbnail image
            ImageView thumbImageView = (ImageView) v
                    .findViewById(R.id.lesson_suggest_video_thumb);
            // A thumbnail download starts on every getView call, including for recycled rows.
            loadVideoThumbImage(getItem(position).getLessonId(), thumbImageView);
            // Title
            titleTextView.setText(getItem(position).getTitle());
            // image scaling according to screen size
            thumbImageView.getLayoutParams().height = imgHeight;
            thumbImageView.requestLayout();

            return v;
        }

        /**
         * Load an image and place the image into the specified ImageView.
         */
        private void loadVideoThumbImage(final int videoId, final ImageView imageView) {
            // Shows a loading indicator instead of a placeholder image and falls back to the small
            // default video image on failure.
            ImageDownloadTask task = new LessonVideoImageDownloadTask(getContext(), videoId);
            task.setFadeInOnComplete(true);
            task.setFailedResId(R.drawable.common_default_video_small);
            task.setImageView(imageView);
            task.setShowLoadingIndicator(true);
            task.execute();
        }

    }


    /**
     * Width is 95% of the screen split into three, and height follows the 640 by 360 aspect: 1080
     * pixels gives 1080 * 0.95 / 3 = 342 wide and 342 * 360 / 640 = 192.375, truncated to 192.
     */
    private int calculateImageHeight(int screenWidth) {

        double gap = 0.95; // % of screen width


        // Area to display the thumbnail image
        double thumbWidth;
        double thumbHeight;

        double divider = 3;

        // Calculate the video image dimension
        thumbWidth = screenWidth * gap / divider;
        thumbHeight = thumbWidth * 360 / 640; // 640 x 360 dimension

        return (int) thumbHeight;
    }
}
