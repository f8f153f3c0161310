/*
 * Shows a horizontally scrolling row of tutor profile images and reports taps on them.
 * displayCelebrities stores the list, hides the whole view when the list is null or empty, and
 * otherwise builds a fresh adapter over it. The adapter starts an image download for each bound
 * item and tags the image with its position. One shared click listener reads that tag back, looks
 * the tutor up in the outer view's mTutorList and forwards it to the callback, so that list and
 * the adapter's list must hold the same items in the same order.
 */
package com.dallario.show.muse.user;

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
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.celebrity.CelebrityImageDownloadTask;
import com.dallario.show.muse.network.ImageDownloadTask;
import com.makeramen.RoundedImageView;

import java.util.List;

public class ProfileTutorsView extends RelativeLayout {

    /*
     * UI Declarations
     */

    private View.OnClickListener mTutorClickListener = new View.OnClickListener() {
        // The tag must be the Integer position set in onBindViewHolder; an untagged view would
        // fail the unboxing cast, so only item images should use this listener.
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            // Looks up in the outer mTutorList, which displayCelebrities sets to the same list it
            // gives the adapter.
            Celebrity tutor = mTutorList.get(index);
            // With no callback set, taps are ignored.
            if (mCallback != null) {
                mCallback.onTutorClick(tutor);
            }
        }
    };
    /*
     * Data
     */
    private RecyclerView mRecyclerView;

    // Tutor list
    private List<Celebrity> mTutorList;

    // Adapter
    private TutorRecyclerViewAdapter mAdapter;

    // Callback
    private ProfileTutorsViewCallback mCallback;

    /*
     * Constructor
     */
    public ProfileTutorsView(Context context) {
        // Every constructor chains to the three-argument one, so setupView runs exactly once per
        // instance.
        this(context, null);
    }

    public ProfileTutorsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileTutorsView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        // setupView has to run here so mRecyclerView exists before displayCelebrities uses it.
        setupView();
    }

    /*
     * Getter/Setter
     */
    public List<Celebrity> getTutorList() {
        return mTutorList;
    }

    /**
     * Replaces only the list that clicks are resolved against; the adapter and the shown items
     * stay unchanged until displayCelebrities runs again.
     */
    public void setTutorList(List<Celebrity> tutorList) {
        mTutorList = tutorList;
    }

    public ProfileTutorsViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(ProfileTutorsViewCallback callback) {
        this.mCallback = callback;
    }

    /*
     * Setup view
     */
    public void setupView() {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children part of it, which is what lets the
        // findViewById below find the recycler view.
        inflater.inflate(R.layout.view_profile_tutors, this, true);

        // Find views
        mRecyclerView = (RecyclerView) findViewById(R.id.profile_tutor_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext());
        // Horizontal orientation lays the items out as a single side-scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(layoutManager);

    }

    public void displayCelebrities(List<Celebrity> tutorList) {
        this.mTutorList = tutorList;
        // A null or empty list sets GONE, so the strip takes no space, and returns before any
        // adapter is built.
        if (tutorList == null || tutorList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        // Restores visibility in case an earlier empty call hid the view.
        setVisibility(View.VISIBLE);

        final int count = mTutorList.size();

        final int thumbWidth = getResources().getDimensionPixelSize(
                R.dimen.profile_tutor_thumb_size);
        final int thumbHeight = getResources().getDimensionPixelSize(
                R.dimen.profile_tutor_thumb_size);
        final int marginRight = getResources().getDimensionPixelOffset(
                R.dimen.profile_tutor_scroll_content_margin);

        final int borderColor = getResources().getColor(R.color.gray);

        // A new adapter is built on every call; setAdapter below replaces the previous one.
        mAdapter = new TutorRecyclerViewAdapter(getContext(),
                mTutorList);

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The default profile drawable serves both as the placeholder while loading and as the image
     * shown on failure.
     */
    public void loadTutorProfileImage(int celebrityId, ImageView profileImage) {
        // Create loading task
        ImageDownloadTask task = new CelebrityImageDownloadTask(getContext(),
                celebrityId);

        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_profile);
        task.setImageView(profileImage);
        task.setPlaceHolderResId(R.drawable.common_default_profile);

        // Run task
        task.execute();
    }

    /************************* Adapter ***********************************/

    public class TutorRecyclerViewAdapter extends
            RecyclerView.Adapter<ReViewHolder> {

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        private List<Celebrity> mTutorList;

        public TutorRecyclerViewAdapter(Context context,
                                        List<Celebrity> tutorList) {
            this.mContext = context;
            this.mTutorList = tutorList;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ReViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Not attached here because the RecyclerView attaches item views itself.
            View convertView = mLayoutInflater.inflate(
                    R.layout.viewholder_profile_tutors, viewGroup, false);
            ReViewHolder holder = new ReViewHolder(convertView);
            return holder;
        }

        @Override
        public void onBindViewHolder(ReViewHolder viewHolder, int position) {
            Celebrity tutor = mTutorList.get(position);

            RoundedImageView profileImage = viewHolder.mProfileImage;
            // A download starts on every bind, including rebinds of recycled holders.
            loadTutorProfileImage(tutor.getCelebrityId(), profileImage);
            // The position is written again on every bind, so a recycled holder reports its
            // current item, not the one it first showed.
            profileImage.setTag(position);
            profileImage.setOnClickListener(mTutorClickListener);

        }

        @Override
        public int getItemCount() {
            // displayCelebrities only creates the adapter with a non-null, non-empty list.
            return mTutorList.size();
        }

    }

    public class ReViewHolder extends RecyclerView.ViewHolder {


        // Profile image
        private RoundedImageView mProfileImage;

        ReViewHolder(View v) {
            super(v);
            mProfileImage = (RoundedImageView) v
                    .findViewById(R.id.tutor_profile_image);

            // The gray one-pixel-width border is applied once when the holder is created, not on
            // each bind.
            mProfileImage
                    .setBorderColor(getResources().getColor(R.color.gray));
            mProfileImage.setBorderWidth(1.0F);

        }

    }

    /************************* Callback Interface *************************/
    public interface ProfileTutorsViewCallback {

        /**
         * Receives the Celebrity at the tapped position.
         */
        public void onTutorClick(Celebrity tutor);

    }

}
