package com.dallario.show.muse.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;
import com.dallario.show.muse.lesson.Lesson;
import com.dallario.show.muse.lesson.LessonVideoImageDownloadTask;
import com.dallario.show.muse.lesson.VideoThumbView;
import com.dallario.show.muse.network.ImageDownloadTask;

import java.util.List;

/**
 * Displays a list of suggested lessons for the user.
 * A horizontal list of lesson images that can be tapped.
 */
public class ProfileLessonView extends RelativeLayout
{
	/**
	 * At most this many thumbnails are built, however long the list is.
	 */
	public static final int MAX_LESSON_COUNT = 10;

	private LinearLayout mContentLayout;
	private List<Lesson> mLessonList;

	private ProfileLessonViewCallback mCallback;

	/**
	 * Interface definition for callback to be invoked when something happened 
	 * on this view.
	 */
	public interface ProfileLessonViewCallback
	{
		void onLessonClick(Lesson lesson);
	}

	public ProfileLessonView(Context context)
	{
		this(context, null);
	}

	public ProfileLessonView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ProfileLessonView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setupView();
	}
	
	public ProfileLessonViewCallback getCallback()
	{
		return mCallback;
	}

	public void setCallback(ProfileLessonViewCallback callback)
	{
		this.mCallback = callback;
	}
	
	public List<Lesson> getLessonList()
	{
		return mLessonList;
	}

	/**
	 * This only stores the list and does not rebuild the thumbnails. Clicks look up lessons in
	 * whatever list is current, so replacing the list here changes which lesson a thumbnail maps
	 * to.
	 */
	public void setLessonList(List<Lesson> lessonList)
	{
		this.mLessonList = lessonList;
	}

	/**
	 * Sets up this view.
	 */
	public void setupView()
	{
		// Get the Android layout inflater system service.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Load and attach the layout associated with this view
		// to this view group.
		inflater.inflate(R.layout.view_profile_lessons, this, true);
		mContentLayout = (LinearLayout) findViewById(R.id.profile_lessons_layout_wrapper);
	}
	
	
		/**
		 * Adds a lesson image as the 
		 * content of this view.
		 * 
		 * @param lessonList The lessons to display; hides this view when null or empty.
		 */
		public void displaySuggestedLessons(List<Lesson> lessonList) {
			mLessonList = lessonList;
			// Old thumbnails are removed first, so repeated calls replace the content instead of
			// adding to it, and a null or empty list leaves nothing behind.
			mContentLayout.removeAllViews();
			
			if (lessonList == null || lessonList.size() == 0)
			{
				setVisibility(View.GONE);
				return;
			}
			else
			{
				setVisibility(View.VISIBLE);
			}
			
			int resId = R.drawable.common_default_video_small;
			
			int lessonCount = mLessonList.size();
			int width = getResources().getDimensionPixelSize(R.dimen.lesson_suggest_thumb_width);
			int height = getResources().getDimensionPixelSize(R.dimen.lesson_suggest_thumb_height);
			int contentMargin = getResources().getDimensionPixelOffset(
					R.dimen.lesson_suggest_scroll_content_margin);
			
			// Iterate the lesson list to create a horizontal list of lesson images.
			for (int i = 0; i < lessonCount && i < MAX_LESSON_COUNT; i++)
			{
				Lesson lesson = mLessonList.get(i);
				// Define a layout for properly aligning a VideoThumbView in the list.
				LinearLayout.LayoutParams itemLayout = 
						new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every item gets a right margin, including the last one.
				itemLayout.rightMargin = contentMargin;
				// Create a new VideoThumbView to be added in the list.
				VideoThumbView videoThumbView = new VideoThumbView(getContext());
				videoThumbView.setLayoutParams(itemLayout);
				// Define a layout for new image to be added.
				LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(width, height);
				// The placeholder shows until the download completes, and a failed download falls
				// back to the same drawable.
				videoThumbView.getThumbImageView().setImageResource(resId);
				videoThumbView.getThumbImageView().setLayoutParams(iconLayout);
				// The tag holds the list index, which the click listener uses to find the lesson.
				videoThumbView.getThumbImageView().setTag(i);
				// Sets an on-click listener to the image to respond to user input.
				videoThumbView.getThumbImageView().setOnClickListener(mLessonClickListener);
				// Set the title of the video thumb view.
				videoThumbView.getTitleTextView().setText(lesson.getTitle());
				mContentLayout.addView(videoThumbView);
				
				// Start AsyncTask to download the actual lesson thumbnail
				// from network.
				loadVideoThumbImage(lesson.getLessonId(), videoThumbView.getThumbImageView());
			}
		}

	/**
	 * Asynchronously loads video thumbnail image file.
	 * 
	 * @param lessonId The id of the lesson whose video thumbnail to download.
	 * @param imageView The image view to show the downloaded thumbnail in.
	 */
	private void loadVideoThumbImage(int lessonId, ImageView imageView)
	{
		ImageDownloadTask task = new LessonVideoImageDownloadTask(getContext(), lessonId);
		task.setFadeInOnComplete(true);
		task.setFailedResId(R.drawable.common_default_video_small);
		task.setImageView(imageView);
		task.setShowLoadingIndicator(true);
		task.execute();
	}
	
	/**
	 * Callback to receive events from OnClickListeners of lesson images.
	 */
	private OnClickListener mLessonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view) {
			// Use the Tag to find out which lesson image the user has clicked on.
			int index = (Integer) view.getTag();
			// Get the corresponding lesson.
			Lesson lesson = mLessonList.get(index);

			if (mCallback != null)
			{
				// Let the activity handle this item on-click event.
				mCallback.onLessonClick(lesson);
			}
		}
	};

}
