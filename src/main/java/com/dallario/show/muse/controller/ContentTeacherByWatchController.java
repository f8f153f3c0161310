/*
 * Shows a pull-to-refresh, paged list of teachers, requested with sortBy set to maxViews, and lets
 * the user toggle a teacher as a favourite from its row. createView inflates the shared
 * teacher-list layout and binds its views, and initView configures them and then starts the first
 * refresh. onRefresh fetches the first ten entries, showing a cached copy under its own key first,
 * and resets offset; onLoadMoreRequested steps offset by ten and appends the next page. A
 * favourite tap flips the row at once, sends PUT or DELETE, and posts the reply on the default
 * EventBus.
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
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.dallario.show.muse.R;
import com.dallario.show.muse.adapter.ContentTeacherByWatchRecyclerAdapter;
import com.dallario.show.muse.bean.IsFavorBean;
import com.dallario.show.muse.bean.MyFavorTeacher;
import com.dallario.show.muse.bean.TeacherBean;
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

import org.greenrobot.eventbus.EventBus;

/**
 * The same object serves as the swipe listener and the adapter's load-more listener, so both paths
 * read and change the one offset field.
 */
public class ContentTeacherByWatchController extends BaseController implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.content_teacher_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Holds the most recently tapped favourite icon; the network callbacks refer to their captured
     * view instead.
     */
    ImageView favorImage;
    private ContentTeacherByWatchRecyclerAdapter adapter;
    /**
     * Page position for load-more requests. A successful refresh sets it to 0, each load-more adds
     * 10 before sending, and a failed load-more subtracts 10.
     */
    private int offset = 0;
    private String requestUrl;
    /**
     * Becomes true after the cached first page is shown and stays true, so only the first refresh
     * of this controller displays cached data.
     */
    private boolean cacheLoaded = false;

    public ContentTeacherByWatchController(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        // The views must be bound here, before initView runs, since initView uses recyclerView and
        // refreshLayout straight away.
        View view = View.inflate(this.context, R.layout.controller_all_teacher, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void initView() {
        // List requests share this URL. Its base is taken from preferences once here, while each
        // favourite tap reads the base again.
        requestUrl = PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/teachers";

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Paint dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(context.getResources().getColor(R.color.divider_color));
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration
                .Builder(context)
                .paint(dividerPaint)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter is built empty; setNewData in the refresh path supplies its first list.
        adapter = new ContentTeacherByWatchRecyclerAdapter(null);
        // The parent supplies layout params for the footer views, and false keeps them detached so
        // the adapter can add them itself.
        adapter.setLoadingView(LayoutInflater.from(context).inflate(R.layout.loading, (ViewGroup) recyclerView.getParent(), false));
        adapter.setLoadMoreFailedView(LayoutInflater.from(context).inflate(R.layout.load_more_failed, (ViewGroup) recyclerView.getParent(), false));
        adapter.isFirstOnly(false);
        recyclerView.setAdapter(adapter);
        // Plain row taps do nothing. Only a child view with id content_teacher_favor is handled,
        // and any other child id leaves the switch untouched.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, int position) {
                super.onItemChildClick(adapter, view, position);
                // The teacher object comes from the adapter's list and is modified in place, so
                // the callbacks below restore this same object.
                final TeacherBean.TeachersBean teacher = (TeacherBean.TeachersBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.content_teacher_favor:
                        favorImage = (ImageView) view;
                        boolean isFavor;
                        // The stored flag decides DELETE (already a favourite) or PUT (not yet).
                        // The icon and flag flip immediately and are restored if the request
                        // fails.
                        if(teacher.isIsFavourite()) {
                            // The path ends in /v2/teachers/{id}/favourites, for example id 7
                            // gives /v2/teachers/7/favourites after the base; the PUT branch uses
                            // the same path.
                            OkHttpUtils.delete(PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/teachers/" + String.valueOf(teacher.getId()) + "/favourites")
                                    .execute(new JsonCallback<MyFavorTeacher>(MyFavorTeacher.class) {
                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            // After a failed DELETE this callback puts the flag
                                            // back to favourite and restores the icon on the
                                            // tapped view; it does not call adapter.setData.
                                            teacher.setIsFavourite(true);
                                            ((ImageView) view).setImageResource(R.drawable.teacher_isfavor);
                                        }

                                        @Override
                                        public void onSuccess(MyFavorTeacher myFavorTeacher, Call call, Response response) {
                                            postFavor(myFavorTeacher, call, response);
                                        }

                                        private void postFavor(MyFavorTeacher data, Call call, Response response) {
                                            // The server's reply is broadcast as an IsFavorBean,
                                            // so any subscriber on the default bus receives the
                                            // new state.
                                            EventBus.getDefault().post(new IsFavorBean(data));
                                        }
                                    });
                            isFavor = false;
                            favorImage.setImageResource(R.drawable.teacher_unfavor);
                        }else {
                            OkHttpUtils.put(PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/teachers/" + String.valueOf(teacher.getId()) + "/favourites")
                                    .execute(new JsonCallback<MyFavorTeacher>(MyFavorTeacher.class) {
                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            // After a failed PUT the flag returns to not favourite
                                            // and the tapped view gets the unfavoured icon again.
                                            teacher.setIsFavourite(false);
                                            ((ImageView) view).setImageResource(R.drawable.teacher_unfavor);
                                        }

                                        @Override
                                        public void onSuccess(MyFavorTeacher myFavorTeacher, Call call, Response response) {
                                            postFavor(myFavorTeacher, call, response);
                                        }

                                        private void postFavor(MyFavorTeacher data, Call call, Response response) {
                                            EventBus.getDefault().post(new IsFavorBean(data));
                                        }
                                    });
                            isFavor = true;
                            favorImage.setImageResource(R.drawable.teacher_isfavor);
                        }
                        // Applied as soon as the request is queued, ahead of any response, so the
                        // row changes immediately; a failure callback later reverses the flag and
                        // icon.
                        teacher.setIsFavourite(isFavor);
                        adapter.setData(position, teacher);
                        break;
                }
            }
        });
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);

        // A direct call to onRefresh does not come from a swipe, so the spinner is switched on
        // explicitly first.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Requests the first page only, limit 10 at offset 0. The teacherByWatch key gives this
        // list its own cache entry, and FIRST_CACHE_THEN_REQUEST reports the stored copy through
        // onCacheSuccess before the network result.
        GetRequest getRequest = OkHttpUtils.get(requestUrl)
                .params("limit",10 + "")
                .params("offset",0 + "")
                .params("sortBy", "maxViews")
                .cacheKey("teacherByWatch")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        getRequest.execute(new CacheCallback<TeacherBean>(TeacherBean.class) {
            @Override
            public void onCacheSuccess(TeacherBean teacherBean, Call call) {
                handleCache(teacherBean, call);
            }

            @Override
            public void onCacheError(Call call, Exception e) {

            }

            @Override
            public void onAfter(TeacherBean teacherBean, Exception e) {
                handleAfter(teacherBean, e);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            @Override
            public void onSuccess(TeacherBean teacherBean, Call call, Response response) {
                handleSuccess(teacherBean, call, response);
            }

            private void handleSuccess(TeacherBean teacherBean, Call call, Response response) {
                // Offset returns to 0 only when a first page arrives, so a failed refresh leaves
                // the paging position as it was. setNewData replaces everything shown.
                offset = 0;
                adapter.setNewData(teacherBean.getTeachers());
            }

            // cached data is only shown once, on the first refresh
            private void handleCache(TeacherBean teacherBean, Call call) {
                if(!cacheLoaded) {
                    // The cached page goes through the success path with a null response, which
                    // handleSuccess never reads.
                    handleSuccess(teacherBean, call, null);
                    cacheLoaded = true;
                }
            }

            private void handleAfter(TeacherBean teacherBean, Exception e) {
                // Runs at the end of the request. It clears the adapter's loading state and stops
                // the spinner, whether the refresh came from initView or a swipe.
                super.onAfter(teacherBean, e);
                adapter.loadComplete();
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // The offset += 10 runs while the request is built, so after a refresh the first load-more
        // sends 10 and the second sends 20. NO_CACHE keeps these later pages out of the cache.
        OkHttpUtils.get(requestUrl)
                .params("limit",10 + "")
                .params("offset", String.valueOf(offset += 10))
                .params("sortBy", "maxViews")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<TeacherBean>(TeacherBean.class) {
                    @Override
                    public void onSuccess(TeacherBean teacherBean, Call call, Response response) {
                        handleLoadMore(teacherBean, call, response);
                    }

                    private void handleLoadMore(TeacherBean teacherBean, Call call, Response response) {
                        adapter.addData(teacherBean.getTeachers());
                        // Offset is 10 only for the first page appended after a refresh, and that
                        // is when the loading footer is made visible.
                        if(offset == 10) {
                            adapter.getLoadingView().setVisibility(View.VISIBLE);
                        }
                        // A page with no teachers is treated as the end of the list, so the
                        // adapter stops asking for more.
                        if (teacherBean.getTeachers().size() == 0) {
                            adapter.loadMoreEnd();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Undoes this request's increment so the next attempt repeats the same
                        // page. For example, a failure at offset 30 leaves 20, and the retry sends
                        // 30 again.
                        offset -= 10;
                        adapter.showLoadMoreFailedView();
                    }
                });
    }
    /**
     * The change is posted to the view's queue instead of applied directly, so it runs after
     * pending layout work; the initial spinner in initView depends on this.
     */
    private void setRefreshing(final boolean refreshing) {
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
