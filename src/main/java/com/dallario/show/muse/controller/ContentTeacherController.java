/*
 * Builds a teacher screen with a horizontal strip of favourite teachers fetched over HTTP above a
 * frame whose content depends on which of two sort radio buttons is checked. createView inflates
 * the layout and fills the bound view fields, and initView must follow it because every step there
 * uses those fields. initView records a screen visit, starts the favourites request, installs the
 * sort listener, then checks one button so that the frame gets its first content. refreshTeachers
 * rebuilds the strip from data passed in, but only after the first favourites response has created
 * an adapter.
 */
package com.dallario.show.muse.controller;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.adapter.ContentMyTeacherRecyclerAdapter;
import com.dallario.show.muse.bean.MyFavorTeacher;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.cache.CacheCallback;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.piwik.sdk.TrackHelper;

public class ContentTeacherController extends BaseController {

    /**
     * Holds the view of the most recently built newest-sort sub-controller; each switch builds and
     * stores a new one.
     */
    private View newContentView;
    /**
     * Same role as newContentView for the watch-sort branch.
     */
    private View watchContentView;

    @BindView(R.id.content_teacher_my)
    RecyclerView recyclerViewMy;
    @BindView(R.id.sortBy_watch)
    RadioButton sortByWatch;
    @BindView(R.id.sortBy_new)
    RadioButton sortByNew;
    @BindView(R.id.sortBy_rag)
    RadioGroup sortByRaGoup;
    @BindView(R.id.teacher_frame)
    FrameLayout mContentContainer;
    @BindView(R.id.my_fav_teacher)
    TextView myFavTeacher;
    /**
     * Teachers taken from the last favourites response; refreshTeachers does not update it.
     */
    private List<MyFavorTeacher.TeachersBean> teachers;
    private String favourUrl;
    /**
     * Stays null until the favourites callback runs, and refreshTeachers uses that null as its
     * "not loaded yet" test.
     */
    private ContentMyTeacherRecyclerAdapter teacherAdapter;

    public ContentTeacherController(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(this.context, R.layout.controller_contentteacher, null);
        // Binding must happen here, before initView, because initView dereferences every bound
        // field.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void initView() {
        // Records a screen view with the Piwik tracker each time initView runs.
        TrackHelper.track().screen("/teachers/").title("teachers downloadInfos").with(getTracker());


        loadFavourites();

        // The listener is installed before the setChecked call below, so that call reaches this
        // switch.
        sortByRaGoup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sortBy_watch:
                        // Clearing the frame first keeps only one sub-view in it; each check
                        // builds a fresh controller, so switching back to a sort rebuilds its
                        // content instead of reusing the earlier view.
                        mContentContainer.removeAllViews();
                        ContentTeacherByWatchController watchController = new ContentTeacherByWatchController(context);
                        watchController.initView();
                        watchContentView = watchController.getView();
                        mContentContainer.addView(watchContentView);
                        break;
                    case R.id.sortBy_new:
                        mContentContainer.removeAllViews();
                        ContentTeacherByNewController newController = new ContentTeacherByNewController(context);
                        newController.initView();
                        newContentView = newController.getView();
                        mContentContainer.addView(newContentView);
                        break;
                }
            }
        });
        // Checking this button fires the listener above and fills the frame through the sortBy_new
        // branch.
        sortByNew.setChecked(true);

    }

    /**
     * 加载我收藏的老师  v2/teachers/favourites
     */
    private void loadFavourites() {
        // The base address is read from preferences under Constants.appUrlKey and the favourites
        // path is appended to it.
        favourUrl = PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/teachers/favourites";
        // The response is cached under the fixed key "ContentTeacherController", and the cache
        // mode asks the library to use a stored copy first and then request the network.
        OkHttpUtils.get(favourUrl)
                .cacheKey("ContentTeacherController")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new CacheCallback<MyFavorTeacher>(MyFavorTeacher.class) {
                    @Override
                    public void onSuccess(MyFavorTeacher myFavorTeacher, Call call, Response response) {
                        showFavourites(myFavorTeacher, call, response);
                    }


                    public void showFavourites(MyFavorTeacher myFavorTeacher, Call call
                            , Response response) {
                        // Any exception while filling the strip, such as a null response object,
                        // is caught here and ends as an "error" toast plus a log entry, leaving
                        // the strip as it was.
                        try {
                            teachers = myFavorTeacher.getTeachers();

                            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向排列
                            recyclerViewMy.setLayoutManager(layoutManager);
                            // Assigning the adapter is what enables refreshTeachers from now on.
                            teacherAdapter = new ContentMyTeacherRecyclerAdapter(teachers);
                            // Tells the RecyclerView that adapter changes do not change its own
                            // size, so it can skip relayout of itself.
                            recyclerViewMy.setHasFixedSize(true);
                            recyclerViewMy.setAdapter(teacherAdapter);
                            myFavTeacher.setText(myFavorTeacher.getBlockTitle());

                        } catch (Exception e) {
                            showToast("error");
                            LogUtils.c(e);
                        }
                    }
                });
    }

    /**
     * Does nothing while teacherAdapter is null, so calls made before the first favourites
     * response are dropped. Unlike showFavourites it has no try/catch, so a null argument throws
     * to the caller.
     */
    public void refreshTeachers(MyFavorTeacher myFavorTeacher) {
        if(teacherAdapter!=null){
            // Existing child views are removed before a new layout manager and adapter replace the
            // old ones.
            recyclerViewMy.removeAllViews();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向排列
            recyclerViewMy.setLayoutManager(layoutManager);
            teacherAdapter = new ContentMyTeacherRecyclerAdapter(myFavorTeacher.getTeachers());
            recyclerViewMy.setHasFixedSize(true);
            recyclerViewMy.setAdapter(teacherAdapter);
            myFavTeacher.setText(myFavorTeacher.getBlockTitle());
        }
    }
}
