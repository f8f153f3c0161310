/*
 * Runs the home screen: a SlidingMenu wraps the content, and a RadioGroup swaps one of two
 * controller-built views into a single container. The title bar opens the menu or the search
 * screen. EventBus links it to other screens: sync results drive the red dot, saved settings start
 * a new sync, and favourite events refresh or rebuild the teacher tab. The static isSyncing flag
 * is set by sync() and cleared only when the SyncBeanShop result arrives. Registration happens in
 * onCreate and is undone in onDestroy.
 */
package com.dallario.show.muse;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dallario.show.muse.activity.SearchActivity;
import com.dallario.show.muse.activity.base.BaseFragmentActivity;
import com.dallario.show.muse.bean.FromSettingRefreshBean;
import com.dallario.show.muse.bean.IsFavorBean;
import com.dallario.show.muse.bean.IsFavorBeanTeachPage;
import com.dallario.show.muse.bean.ReddotBean;
import com.dallario.show.muse.bean.SyncBeanShop;
import com.dallario.show.muse.controller.ContentNewCourseController;
import com.dallario.show.muse.controller.ContentTeacherController;
import com.dallario.show.muse.fragment.MenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main screen: a title bar over two tabs, new courses and teachers, with the side menu
 * (MenuFragment) behind the content. Each start, and each push that opens it, syncs the account.
 */
public class MainActivity extends BaseFragmentActivity implements SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener {

    /**
     * True from the start of a sync until its result arrives; JpushReceiver skips its own sync
     * while it is set.
     */
    public static boolean isSyncing;

    @BindView(R.id.tab_iv_menu)
    TextView mTabIvMenu;
    @BindView(R.id.tab_tv_title)
    TextView mTabTvTitle;
    @BindView(R.id.tab_iv_right)
    TextView mTabIvRight;
    /**
     * Shown while the last sync reports unread messages; a ReddotBean carrying "gone" also hides
     * it.
     */
    @BindView(R.id.tab_iv_reddot)
    ImageView mTabIvReddot;
    @BindView(R.id.content_rb_new_course)
    RadioButton mContentRbNewCourse;
    @BindView(R.id.content_rb_teacher)
    RadioButton mContentRbTeacher;
    @BindView(R.id.content_tabs)
    RadioGroup mContentTabs;
    @BindView(R.id.content_container)
    FrameLayout mContentContainer;

    private Unbinder unbinder;
    private SlidingMenu mSlidingMenu;
    private ContentNewCourseController newCourseController;
    private ContentTeacherController teacherController;
    /**
     * One listener at a time; each call to the setter replaces the previous one.
     */
    private OnClosedListener onClosedListener;
    /**
     * Stored together with onTouchOutsideViewListener; dispatchTouchEvent reads both, so the view
     * must be set whenever the listener is.
     */
    private View touchOutsideView;
    private OnTouchOutsideViewListener onTouchOutsideViewListener;

    /**
     * onClose passes true and onOpen passes false, so the flag tells whether the menu is now
     * closed.
     */
    public interface OnClosedListener {
        void onClosed(boolean flag);
    }

    /**
     * Called once per ACTION_DOWN whose screen point falls outside the registered view's visible
     * rectangle.
     */
    public interface OnTouchOutsideViewListener {
        void onTouchOutside(View v, MotionEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before any use of the @BindView fields below.
        unbinder = ButterKnife.bind(this);
        // Registered before sync() starts so that its SyncBeanShop result can reach onEvent.
        EventBus.getDefault().register(this);

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setBehindOffsetRes(R.dimen.app_settings_side_menu_offset);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // The menu layout must contain main_menu_frame, which the transaction below fills with
        // MenuFragment.
        mSlidingMenu.setMenu(R.layout.frame_main_menu);
        mSlidingMenu.setOnOpenListener(this);
        mSlidingMenu.setOnCloseListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_frame, new MenuFragment()).commit();

        mTabIvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingMenu.toggle();
            }
        });
        // The search opens on teachers while the teachers tab is shown, on lessons otherwise.
        mTabIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("teacherSearch", mContentRbTeacher.isChecked());
                startActivity(intent);
            }
        });
        mContentTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // Checked after the listener is set, so the resulting change goes through showTab and
        // builds the first tab.
        mContentRbNewCourse.setChecked(true);

        sync();
    }

    /**
     * Each tab's controller is built the first time it is shown and kept for later switches.
     */
    private void showTab(int checkedId) {
        // The container holds one tab view at a time. The kept view must be detached before it is
        // added again, because addView throws if the child still has a parent.
        mContentContainer.removeAllViews();
        if (checkedId == R.id.content_rb_teacher) {
            if (teacherController == null) {
                teacherController = new ContentTeacherController(this);
                teacherController.initView();
            }
            mContentContainer.addView(teacherController.getView());
            mTabTvTitle.setText(mContentRbTeacher.getText());
        } else {
            if (newCourseController == null) {
                newCourseController = new ContentNewCourseController(this);
                newCourseController.initView();
            }
            mContentContainer.addView(newCourseController.getView());
            mTabTvTitle.setText(mContentRbNewCourse.getText());
        }
    }

    private void sync() {
        // Set before the request starts, so a push that arrives while the request is running
        // already sees it.
        isSyncing = true;
        new DoSyncRequest(this).sync();
    }

    /**
     * A push that opens this screen again carries its bundle as extras; it asks for a new sync.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the push's intent rather than the one the screen
        // was started with.
        setIntent(intent);
        if (intent.getExtras() != null) {
            sync();
        }
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void setOnTouchOutsideViewListener(View view, OnTouchOutsideViewListener listener) {
        touchOutsideView = view;
        onTouchOutsideViewListener = listener;
    }

    @Override
    public void onOpen() {
        if (onClosedListener != null) {
            onClosedListener.onClosed(false);
        }
    }

    @Override
    public void onClose() {
        if (onClosedListener != null) {
            onClosedListener.onClosed(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so one gesture reports at most once. Both the visible rect
        // and getRawX/getRawY are in screen coordinates. The event is still dispatched normally
        // afterwards.
        if (onTouchOutsideViewListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            touchOutsideView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                onTouchOutsideViewListener.onTouchOutside(touchOutsideView, ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu; only a second press leaves the screen.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onEvent(SyncBeanShop syncBeanShop) {
        // Clearing the flag here lets pushes sync again. With 3 unread messages the dot shows;
        // with 0 it is hidden.
        isSyncing = false;
        mTabIvReddot.setVisibility(syncBeanShop.getSyncBean().getMessagesTotal() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Settings were saved: a new sync gives the side menu the saved values.
     */
    @Subscribe
    public void onEvent(FromSettingRefreshBean fromSettingRefreshBean) {
        sync();
    }

    @Subscribe
    public void onEvent(ReddotBean reddotBean) {
        // Any other value, including null, leaves the dot as it is.
        if ("gone".equals(reddotBean.getReddot())) {
            mTabIvReddot.setVisibility(View.GONE);
        }
    }

    /**
     * A favourite changed on a teacher list: the teachers tab shows the new favourites.
     */
    @Subscribe
    public void onEvent(IsFavorBean isFavorBean) {
        // If the tab has never been shown there is nothing to refresh; it loads fresh data when it
        // is first built.
        if (teacherController != null) {
            teacherController.refreshTeachers(isFavorBean.getMyFavorTeacher());
        }
    }

    /**
     * A favourite changed on a teacher's page: the teachers tab is built again and reloads them.
     */
    @Subscribe
    public void onEvent(IsFavorBeanTeachPage isFavorBeanTeachPage) {
        // Dropping the controller makes showTab build a new one. If the new-course tab is showing,
        // the rebuild waits until the teachers tab is next selected.
        teacherController = null;
        if (mContentRbTeacher.isChecked()) {
            showTab(R.id.content_rb_teacher);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed screen whose views are unbound
        // below.
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
