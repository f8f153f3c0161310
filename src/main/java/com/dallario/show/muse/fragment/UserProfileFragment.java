/*
 * Shows the user's lessons area as a ViewPager of controller pages switched by a row of radio
 * tabs, plus a credit balance that opens the shop. onCreate caches the activity and registers with
 * EventBus, onCreateView inflates and binds the views, and onActivityCreated builds the pages and
 * then jumps to a page named by a deep-link intent. setupLessonsPager runs again whenever a
 * SyncBeanShop or WechatBean event arrives, rereading guest state and credit from preferences. Tab
 * clicks and page swipes each drive the other, with currentTabIndex carrying the page number
 * chosen by the tab.
 */
package com.dallario.show.muse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.ShopActivity;
import com.dallario.show.muse.adapter.UserLessonspagerAdapter;
import com.dallario.show.muse.bean.SyncBeanShop;
import com.dallario.show.muse.bean.WechatBean;
import com.dallario.show.muse.controller.BaseController;
import com.dallario.show.muse.controller.UserBadgeController;
import com.dallario.show.muse.controller.UserNewCourseController;
import com.dallario.show.muse.controller.UserRecordController;
import com.dallario.show.muse.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 上课页面
 */
public class UserProfileFragment extends Fragment {

    private Unbinder unbinder;
    /**
     * Cached in onCreate so the page controllers receive the host activity.
     */
    private FragmentActivity activity;

    @BindView(R.id.fragment_user_lessons_viewpager)
    ViewPager mFragmentUserLessonsViewpager;
    @BindView(R.id.fragment_lessons_rb_new_course)
    RadioButton mFragmentLessonsRbNewCourse;
    @BindView(R.id.fragment_lessons_rb_badge)
    RadioButton mFragmentLessonsRbBadge;
    @BindView(R.id.fragment_user_lessons_rb_record)
    RadioButton mFragmentUserLessonsRbRecord;
    @BindView(R.id.fragment_user_lessons_tabs)
    RadioGroup mFragmentUserLessonsTabs;
    @BindView(R.id.user_balance_tv)
    TextView userBalanceTv;
    /**
     * Page index for the last checked tab; it keeps its old value when the group reports an id not
     * listed in the switch.
     */
    private int currentTabIndex;


    /**
     * Rebuilds the pages from scratch on each call and needs bound views. The badge page is always
     * first, so page indices are 0 badge, 1 new course and 2 record for signed-in users, and only
     * 0 for guests.
     */
    private void setupLessonsPager() {
        //设置ViewPager的内容
        List<BaseController> controllers = new ArrayList<>();
        controllers.add(new UserBadgeController(activity));

        // The "guest" preference decides the page set: a guest sees only the badge tab, with the
        // other two tabs and the balance hidden.
        boolean isVisitor = PreferenceUtils.getBoolean(getActivity(), "guest");
        if (isVisitor) {
            // 设置内容
            mFragmentLessonsRbNewCourse.setVisibility(View.GONE);
            mFragmentUserLessonsRbRecord.setVisibility(View.GONE);
            userBalanceTv.setVisibility(View.GONE);
        } else {
            String credit = PreferenceUtils.getString(getActivity(), "credit");
            userBalanceTv.setVisibility(View.VISIBLE);
            // Joins the localized label, a space and the stored credit string as is; for example,
            // a label "Balance" with credit "120" shows "Balance 120".
            userBalanceTv.setText(getActivity().getString(R.string.user_balance) + " " + credit);
            userBalanceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到商城
                    Intent intent = new Intent(getActivity() , ShopActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            // 设置内容
            mFragmentLessonsRbNewCourse.setVisibility(View.VISIBLE);
            mFragmentUserLessonsRbRecord.setVisibility(View.VISIBLE);
            // The order of these adds fixes the page indices that the tab switch and
            // onPageSelected below rely on.
            controllers.add(new UserNewCourseController(activity));
            controllers.add(new UserRecordController(activity));
        }



        UserLessonspagerAdapter adapter = new UserLessonspagerAdapter(controllers);
        // A limit of 2 keeps all three pages alive whichever one is showing.
        mFragmentUserLessonsViewpager.setOffscreenPageLimit(2);
        mFragmentUserLessonsViewpager.setAdapter(adapter);

        // Checked before the new listener is attached, so on the first call this only marks the
        // badge tab and does not move the pager.
        mFragmentUserLessonsTabs.check(R.id.fragment_lessons_rb_badge);
        //改变的时候
        mFragmentUserLessonsTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // For example, tapping the record tab sets index 2 and shows the third page.
                switch (i) {
                    case R.id.fragment_lessons_rb_badge:
                        currentTabIndex = 0;

                        break;
                    case R.id.fragment_lessons_rb_new_course:
                        currentTabIndex = 1;

                        break;

                    case R.id.fragment_user_lessons_rb_record:
                        currentTabIndex = 2;

                        break;
                }

                // 显示
                mFragmentUserLessonsViewpager.setCurrentItem(currentTabIndex);
            }
        });

        //当viewPager改变的时候
        mFragmentUserLessonsViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                //跳整体viewPage的事件
                switch (i) {
                    case 0:
                        mFragmentUserLessonsTabs.check(R.id.fragment_lessons_rb_badge);

                        break;
                    case 1:
                        mFragmentUserLessonsTabs.check(R.id.fragment_lessons_rb_new_course);

                        break;
                    case 2:
                        mFragmentUserLessonsTabs.check(R.id.fragment_user_lessons_rb_record);

                        break;
                }
            }
        });

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupLessonsPager();

        Intent intent = activity.getIntent();

        // Defaults to false, so an ordinary launch leaves the pager where setupLessonsPager put
        // it.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            Bundle bundle = activity.getIntent().getExtras();
            LogUtils.e("Deeplink params: " + bundle);


            //获取uri
            String uri = bundle.getString("deep_link_uri");
            int selectedTabIndex = 0;
            // Matching is by substring and "badges" is tested first; for example, a uri containing
            // "subscriptions" gives 2, and one matching none of the words stays at 0.
            if (!uri.contains("badges")) {
                if (uri.contains("lessons")) {
                    selectedTabIndex = 1;
                } else if (uri.contains("subscriptions")) {
                    selectedTabIndex = 2;
                } else if (uri.contains("level")) {
                    selectedTabIndex = 3;
                }
            }


            mFragmentUserLessonsViewpager.setCurrentItem(selectedTabIndex);

        }



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        EventBus.getDefault().register(this);
    }

    /**
     * Subscribers use EventBus's default posting thread mode, so these events must be posted on
     * the main thread because the handlers change views. Rebuilding rereads the credit and guest
     * flag, which refreshes the balance text.
     */
    @Subscribe
    public void onEvent(SyncBeanShop s) {

        setupLessonsPager();

    }

    /**
     * Handled the same way as SyncBeanShop: the pager and balance are rebuilt from preferences.
     */
    @Subscribe
    public void onEvent(WechatBean s) {
        // 重新刷新

        LogUtils.b("UserProfileFragment", s.getAgain());

        setupLessonsPager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_lessons, container, false);


        // The Unbinder is kept for onDestroyView; binding throws if the layout lacks any bound id.
        unbinder = ButterKnife.bind(this, v);


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbinding stops event handlers from reaching the fields that unbind
        // is about to null.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
