/*
 * Shows the cached user avatar and name above a UserProfileFragment, and three deep links open it.
 * onCreate binds the views, registers with EventBus, reads the picture URL and name from
 * preferences, and then calls setupViews to wire the buttons, place the fragment and fill the
 * header. A later UsersettingSuccessBean event refreshes the header from the event itself.
 * onDestroy undoes both the bus registration and the view bindings. The system back key and the
 * on-screen back view both go through navigateHomeOrBack.
 */
package com.dallario.show.muse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.bean.UsersettingSuccessBean;
import com.dallario.show.muse.fragment.UserProfileFragment;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * All three links open the same screen, because nothing in this class reads the intent to tell
 * them apart.
 */
@DeepLink({"showmuse://page/user/badges", "showmuse://page/user/lessons", "showmuse://page/user/subscriptions"})
public class UserLessonActivity extends BaseAppCompatActivity {

    @BindView(R.id.user_lessons_userpic_iv)
    CircleImageView mUserLessonsUserpicIv;
    @BindView(R.id.user_lessons_username_tv)
    TextView mUserLessonsUsernameTv;
    @BindView(R.id.user_lessons_back)
    TextView mUserLessonsBack;
    @BindView(R.id.user_lessons_edit)
    TextView mUuserLessonsEdit;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private UserProfileFragment userProfileFragment;
    private Unbinder unbinder;
    // Read from preferences once, in onCreate; later changes reach the header only through
    // onEvent.
    private String userPicUrl;
    private String userName;

    @Override
    public void onBackPressed() {
        // Applies the same task-root check as the on-screen back view.
        navigateHomeOrBack();
    }

    // When this activity is the task root (e.g. opened by deep link), restart the main screen instead of leaving the app
    private void navigateHomeOrBack() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lesson);
        unbinder = ButterKnife.bind(this);
        // Paired with unregister in onDestroy; without that, the bus would keep delivering events
        // to a destroyed activity and keep a reference to it.
        EventBus.getDefault().register(this);
        userPicUrl = PreferenceUtils.getString(context, "userpic");
        userName = PreferenceUtils.getString(context, "username");
        // Must run after ButterKnife.bind and the two preference reads, since it uses the bound
        // views and the cached strings.
        setupViews();
    }

    private void setupViews() {
        mUuserLessonsEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile editing opens only when ClickUtils.checkLogin returns true; anything
                // else happens inside that helper.
                if (ClickUtils.checkLogin(UserLessonActivity.this)) {
                    Intent intent = new Intent(UserLessonActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                }

            }
        });
        mUserLessonsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateHomeOrBack();
            }
        });
        userProfileFragment = new UserProfileFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever the container already holds, so a recreated activity ends up
        // with one fresh fragment there.
        fragmentTransaction.replace(R.id.user_lessons_container, userProfileFragment);
        fragmentTransaction.commit();
        // A blank URL, as judged by StrKit.isBlank, shows the bundled default drawable instead of
        // going to Glide.
        if (StrKit.isBlank(userPicUrl)) {
            mUserLessonsUserpicIv.setImageResource(R.drawable.default_uer_icon);
        } else {
            Glide.with(this).load(userPicUrl).into(mUserLessonsUserpicIv);
        }
        // With no cached name the view is hidden entirely; onEvent makes it visible again.
        if (StrKit.isBlank(userName)) {
            mUserLessonsUsernameTv.setVisibility(View.GONE);
        } else {
            mUserLessonsUsernameTv.setText(userName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    // With no thread mode given, EventBus calls this on the posting thread, and the view updates
    // below run there.
    @Subscribe
    public void onEvent(UsersettingSuccessBean usersettingSuccessBean) {
        LogUtils.a(usersettingSuccessBean.getName());
        // Setting the text before making the view visible undoes the GONE that setupViews applies
        // when no name was cached.
        mUserLessonsUsernameTv.setText(usersettingSuccessBean.getName());
        mUserLessonsUsernameTv.setVisibility(View.VISIBLE);
        Glide.with(this).load(usersettingSuccessBean.getPicUrl()).into(mUserLessonsUserpicIv);
    }
}
