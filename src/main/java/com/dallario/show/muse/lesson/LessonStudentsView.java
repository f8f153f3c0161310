/*
 * Shows a lesson's students as a single horizontal, scrolling row of round profile thumbnails and
 * reports taps on them. Construction inflates the layout and configures the RecyclerView.
 * displayStudents then either hides the whole view, for a null or empty list, or builds a fresh
 * adapter over that list. Each bind starts a download of the user's picture and tags the image
 * with its adapter position. One shared click listener turns that tag back into a User from this
 * view's mUserList and hands it to the callback, if one is set.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;
import com.dallario.show.muse.user.User;
import com.dallario.show.muse.user.UserImageDownloadTask;
import com.makeramen.RoundedImageView;

import java.util.List;

public class LessonStudentsView extends RelativeLayout {

    /**
     * Rebuilt on every non-empty displayStudents call rather than updated in place.
     */
    private RecyclerViewAdapter mAdapter;

    // View objects
    private RecyclerView mRecyclerView;

    // Objects
    private LessonStudentsViewCallback mCallback;
    /**
     * List that click positions are resolved against; displayStudents and setUserList both replace
     * it, but only displayStudents rebuilds the adapter to match.
     */
    private List<User> mUserList;

    /*
     * Callback listener for the view.
     */
    public interface LessonStudentsViewCallback {
        public void onUserClick(User user);
    }

    /*
     * Constructors
     */
    public LessonStudentsView(Context context) {
        // All constructors chain to the three-argument one, so setupView runs once per instance.
        this(context, null);
    }

    public LessonStudentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonStudentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /*
     * Getters/Setters
     */
    public List<User> getUserList() {
        return mUserList;
    }

    /**
     * Only stores the reference; the shown items and the adapter's own list stay as they were
     * until displayStudents is called.
     */
    public void setUserList(List<User> userList) {
        mUserList = userList;
    }

    public LessonStudentsViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(LessonStudentsViewCallback callback) {
        mCallback = callback;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated children descendants of this view, which is
        // what lets findViewById below locate the RecyclerView.
        inflater.inflate(R.layout.view_lesson_students, this, true);

        // Setup view
        mRecyclerView = (RecyclerView) findViewById(R.id.lesson_students_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the thumbnails out in one row that scrolls sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public void displayStudents(List<User> userList) {
        mUserList = userList;
        // A null or empty list hides the view and returns early, leaving any earlier adapter
        // attached.
        if (userList == null || userList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        // Number of students
        int numOfUsers = mUserList.size();

        // Profile image size
        final int profileImageSize = getResources().getDimensionPixelSize(R.dimen.lesson_students_thumb_size);

        int imageHeight = getResources().getDimensionPixelSize(R.dimen.lesson_students_thumb_size);
        int totalWidth = getResources().getDimensionPixelOffset(R.dimen.lesson_students_scroll_content_margin);

        // Default border color
        int defaultBorderColor = getResources().getColor(R.color.gray);


        // Attach the adapter to the recyclerview to populate items
        mAdapter = new RecyclerViewAdapter(getContext(), userList);
        // Swapping in a new adapter makes the RecyclerView rebind every item from the new list.
        mRecyclerView.setAdapter(mAdapter);
    }

    /*
     * Load an image and place the image into the specified ImageView.
     */
    private void loadUserProfileImage(final int userId, final ImageView imageView) {
        // The placeholder and the failure image are both the default profile picture, so the slot
        // shows that picture while loading and after a failed download.
        ImageDownloadTask task = new UserImageDownloadTask(getContext(), userId, 1);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_profile);
        task.setImageView(imageView);
        task.setPlaceHolderResId(R.drawable.common_default_profile);
        task.execute();
    }

    /* Adapter */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ReViewHolder>{

        private final Context mContext;
        private List<User> mUserList;
        private final LayoutInflater mLayoutInflater;

        public RecyclerViewAdapter(Context context, List<User> objects) {
            mContext = context;
            mUserList = objects;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ReViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The RecyclerView attaches item views itself, so the row uses its parent only for
            // layout parameters and is not attached here.
            View view = mLayoutInflater.inflate(R.layout.viewholder_lesson_students, parent, false);
            return new ReViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReViewHolder holder, int position) {
            // Get the data model based on position
            User user = mUserList.get(position);

            // Set item views based on your views and data model
            RoundedImageView profileImage = holder.mProfileImage;
            loadUserProfileImage(user.getUserId(), profileImage);
            // The position is boxed into an Integer tag; the shared click listener casts it back
            // to pick the User.
            profileImage.setTag(position);
            profileImage.setOnClickListener(mStudentClickListener);
        }

        @Override
        public int getItemCount() {
            return mUserList.size();
        }

        public class ReViewHolder extends RecyclerView.ViewHolder {
            private RoundedImageView mProfileImage;

            ReViewHolder(View itemView) {
                super(itemView);
                // Border styling is applied once when the holder is created, so recycled holders
                // keep it without redoing it on every bind.
                mProfileImage = (RoundedImageView) itemView.findViewById(R.id.students_profile_image);
                mProfileImage.setBorderColor(getResources().getColor(R.color.gray));
                mProfileImage.setBorderWidth(1.0f);
            }
        }
    }

    /*
     * Listener for the student profile image click.
     */
    private View.OnClickListener mStudentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // User clicks on a student
            int position = (Integer)view.getTag();
            // Looks up the outer view's list, not the adapter's, so a setUserList call after
            // displayStudents changes which User a tapped position maps to.
            User user = mUserList.get(position);

            // With no callback registered the tap is ignored.
            if (mCallback != null) {
                mCallback.onUserClick(user);
            }
        }
    };
}
