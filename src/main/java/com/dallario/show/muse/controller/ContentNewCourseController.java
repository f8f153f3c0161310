/*
 * Shows a paged list of courses with pull-to-refresh and load-more. initView builds the endpoint
 * from the stored API host, sets up the adapter and its footers, and starts the first refresh.
 * onRefresh requests the first 10 courses, showing a cached copy before the network result, and
 * replaces the list; onLoadMoreRequested requests the next 10 and appends them. The offset field
 * links the two: a refresh resets it, each load-more raises it by 10 before sending, and a failed
 * load-more lowers it again.
 */
package com.dallario.show.muse.controller;

import android.content.Context;
import android.graphics.Color;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallario.show.muse.R;
import com.dallario.show.muse.adapter.ContentNewCourseRecyclerViewdapter;
import com.dallario.show.muse.bean.CourseBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.cache.CacheCallback;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;

import okhttp3.Call;
import okhttp3.Response;

import org.piwik.sdk.TrackHelper;

public class ContentNewCourseController extends BaseController implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.content_newcourse_pb)
    ProgressBar mContentNewCoursePb;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    View loadingView;
    /**
     * This is set only in initView, so the two request methods work only after initView has run.
     */
    private String baseUrl;
    private ContentNewCourseRecyclerViewdapter adapter;
    private boolean cacheLoaded = false;
    /**
     * This is the offset of the last page requested: 0 after a refresh and 30 after three
     * load-mores.
     */
    int offset = 0;

    public ContentNewCourseController(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        // Uses this.context, which BaseController sets before calling createView.
        View view = View.inflate(this.context, R.layout.controller_contentnewcourse, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        LogUtils.a("------------");
        // Appends /v2/courses to the host stored under appUrlKey.
        baseUrl = PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/courses";

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ContentNewCourseRecyclerViewdapter(null);

        // The recycler's parent is passed only for layout params; attachToRoot is false, so
        // placing the footer is left to the adapter.
        loadingView = LayoutInflater.from(context).inflate(R.layout.loading, (ViewGroup) recyclerView.getParent(), false);
        adapter.setLoadingView(loadingView);
        adapter.setLoadMoreFailedView(LayoutInflater.from(context).inflate(R.layout.load_more_failed, (ViewGroup) recyclerView.getParent(), false));
        adapter.isFirstOnly(false);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        // Setting refreshing from code doesn't call the listener, so the spinner is turned on and
        // onRefresh is called directly.
        setRefreshing(true);
        onRefresh();
        TrackHelper.track().screen("/courses/").title("courses downloadInfos").with(getTracker());
    }

    @Override
    public void onRefresh() {
        // With FIRST_CACHE_THEN_REQUEST, any copy stored under the cache key is delivered through
        // onCacheSuccess before the network result arrives in onSuccess.
        OkHttpUtils.get(baseUrl)
                .params("limit", "10")
                .params("offset", "0")
                .params("withGroups", "1")
                .cacheKey("home_cause")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new CacheCallback<CourseBean>(CourseBean.class) {
                    @Override
                    public void onSuccess(CourseBean courseBeen, Call call, Response response) {
                        renderCourses(courseBeen, call, response);

                    }

                    public void renderCourses(CourseBean courseBeen, Call call, Response response) {
                        // Resetting here restarts paging: if two load-mores left offset at 20, a
                        // refresh sets it to 0 and the next load-more sends 10.
                        offset = 0;
                        adapter.setNewData(courseBeen.getCourses());
                    }

                    @Override
                    public void onCacheSuccess(CourseBean courseBeen, Call call) {
                        onCacheLoaded(courseBeen, call);
                    }

                    // only the first cached result is shown
                    public void onCacheLoaded(CourseBean courseBeen, Call call) {
                        // cacheLoaded is never cleared, so on later pulls the cached page is
                        // skipped and the current rows stay on screen until the network page
                        // replaces them.
                        if (!cacheLoaded) {
                            renderCourses(courseBeen, call, null);
                            cacheLoaded = true;
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The list stays as it was; the spinner is stopped in onAfter.
                        super.onError(call, response, e);
                    }

                    @Override
                    public void onAfter(CourseBean courseBeen, Exception e) {
                        onFinished(courseBeen, e);
                    }

                    // This runs once the request ends, on success or failure, so the spinner stops
                    // and the adapter leaves its loading state.
                    public void onFinished(CourseBean courseBeen, Exception e) {
                        super.onAfter(courseBeen, e);
                        adapter.loadComplete();
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {

        // offset is raised before the request goes out, so successive load-mores send 10, 20, 30;
        // this request skips the cache.
        OkHttpUtils.get(baseUrl)
                .params("limit", "10")
                .params("offset", String.valueOf(offset += 10))
                .params("withGroups", "1")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CourseBean>(CourseBean.class) {
                    @Override
                    public void onSuccess(CourseBean courseBeen, Call call, Response response) {
                        appendCourses(courseBeen, call, response);
                    }

                    public void appendCourses(CourseBean courseBeen, Call call, Response response) {
                        LogUtils.b(offset);
                        adapter.addData(courseBeen.getCourses());
                        // An offset of 10 marks the first load-more since a refresh, which is when
                        // the loading footer is made visible.
                        if (offset == 10) {
                            adapter.getLoadingView().setVisibility((View.VISIBLE));
                        }
                        // An empty page ends load-more, and the empty list is still passed to
                        // addData first.
                        if (courseBeen.getCourses().size() == 0) {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Undoes the raise made when sending, so a retry asks for the same page: a
                        // failed request at 30 leaves offset at 20, and the retry sends 30 again.
                        offset = Math.max(0, offset - 10);
                        adapter.showLoadMoreFailedView();
                    }
                });
    }


    /**
     * Posting queues the change on refreshLayout's message queue, so a call from initView made
     * before the first layout still takes effect, and calls apply in the order they were made.
     */
    public void setRefreshing(final boolean refreshing) {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

}
