/*
 * Shows the user's enrolled courses in a paged list with pull-to-refresh and load-more. initView
 * builds the list and adapter, then starts the first refresh. onRefresh fetches the first page of
 * 10, showing a cached copy first. onLoadMoreRequested fetches the page at the next offset and
 * appends it. The offset field is shared: a refresh resets it to 0, and load more advances it by
 * 10 before requesting and rolls it back on failure. The cacheShown flag lets cached data be
 * applied only the first time it arrives.
 */
package com.dallario.show.muse.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallario.show.muse.R;
import com.dallario.show.muse.adapter.UserNewCouserRecyclerViewAdapter;
import com.dallario.show.muse.bean.UserEnrollment;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.cache.CacheCallback;
import com.dallario.show.muse.recyclerviewdivider.HorizontalDividerItemDecoration;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.request.GetRequest;

import okhttp3.Call;
import okhttp3.Response;

public class UserNewCourseController extends BaseController implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    private UserNewCouserRecyclerViewAdapter adapter;
    private String url;
    /**
     * Offset of the newest page requested, in steps of 10. The refresh and load-more callbacks
     * both read and change it.
     */
    int offset = 0;

    public UserNewCourseController(Context context) {
        super(context);

    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(this.context, R.layout.controller_user_lessons_newcourse, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Once set it stays true, so cached courses are shown for the first refresh only and later
     * cache hits are ignored.
     */
    private boolean cacheShown = false;

    @Override
    public void initView() {
        url = PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/user/enrollment";
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(context.getResources().getColor(R.color.divider_color));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .paint(paint)
                .build());

        // Starts with no data; the refresh callback fills it through setNewData.
        adapter = new UserNewCouserRecyclerViewAdapter(null);
        adapter.setLoadingView(LayoutInflater.from(context).inflate(R.layout.loading, (ViewGroup) recyclerView.getParent(), false));
        adapter.setLoadMoreFailedView(LayoutInflater.from(context).inflate(R.layout.load_more_failed, (ViewGroup) recyclerView.getParent(), false));
        adapter.isFirstOnly(false);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        // The spinner is turned on by hand because this first load is not started by a swipe;
        // finishLoad turns it off.
        setRefreshing(true);
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // Always asks for the first 10 items. The cache key userCourse stores this page, so its
        // copy can come back through onCacheSuccess before the network result reaches onSuccess.
        GetRequest request = OkHttpUtils
                .get(url)
                .params("limit", "10", new boolean[0])
                .params("offset", "0", new boolean[0])
                .cacheKey("userCourse")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new CacheCallback<UserEnrollment>(UserEnrollment.class) {
            @Override
            public void onAfter(UserEnrollment result, Exception e) {
                // Ends both the load-more state and the refresh spinner after the request,
                // whatever its outcome.
                finishLoad(result, e);
            }

            @Override
            public void onCacheError(Call call, Exception e) {
            }

            @Override
            public void onCacheSuccess(UserEnrollment data, Call call) {
                applyCachedCourses(data, call);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            @Override
            public void onSuccess(UserEnrollment data, Call call, Response response) {
                applyCourses(data, call, response);
            }

            public void applyCourses(UserEnrollment data, Call call, Response response) {
                // Resetting here means the next load more asks for offset 10, even if later pages
                // were loaded before.
                offset = 0;
                adapter.setNewData(data.getCourses());
            }

            public void applyCachedCourses(UserEnrollment cachedData, Call call) {
                if (!cacheShown) {
                    applyCourses(cachedData, call, null);
                    cacheShown = true;
                }
            }

            public void finishLoad(UserEnrollment data, Exception e) {//加载结束之后都调用
                super.onAfter(data, e);
                adapter.loadComplete();
                setRefreshing(false);

            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the shared offset before the request and keeps the value sent: from 0 this asks
        // for offset 10, and the next call asks for 20.
        final int requestedOffset = offset += 10;
        GetRequest request = OkHttpUtils.get(url)
                .params("limit", "10", new boolean[0])
                .params("offset", String.valueOf(requestedOffset), new boolean[0])
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<UserEnrollment>(UserEnrollment.class) {
            @Override
            public void onSuccess(UserEnrollment data, Call call, Response response) {
                appendCourses(data, call, response);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Rolls back only if nothing moved the offset meanwhile. If a refresh reset it to
                // 0, or another load more raised it to 20, the requested 10 is not subtracted.
                if (offset == requestedOffset) {
                    offset -= 10;
                }
                adapter.showLoadMoreFailedView();
            }

            public void appendCourses(UserEnrollment data, Call call, Response response) {
                LogUtils.b(offset);
                adapter.addData(data.getCourses());
                // The loading view is made visible again when the first extra page, at offset 10,
                // arrives.
                if (offset == 10) {
                    adapter.getLoadingView().setVisibility(View.VISIBLE);
                }
                // An empty page marks the end of the list, so the adapter stops asking for more.
                if (data.getCourses().size() == 0) {
                    adapter.loadMoreEnd();
                }
            }
        });
    }

    private void setRefreshing(final boolean refreshing) {
        /*
         * SwipeRefreshLayout.setRefreshing() should not
         * to be called synchronously with layout() method of its parent;
         * otherwise, the animation may not be started.
         */
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
