/*
 * Shows a pull-to-refresh, paged list of teachers, requested with sortBy set to crtAt, and lets
 * the user toggle a teacher as a favourite from its row. createView inflates the layout and binds
 * the list and refresh views, and initView then configures them and starts the first refresh
 * itself. onRefresh loads the first ten entries, showing a cached copy first, and resets offset;
 * onLoadMoreRequested advances offset by ten to append the next page. A favourite toggle updates
 * the row at once, sends PUT or DELETE, and posts the server's reply on the default EventBus.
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
import com.dallario.show.muse.adapter.ContentTeacherByNewRecyclerAdapter;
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
 * initView registers this object both as the swipe listener and as the adapter's load-more
 * listener, so onRefresh and onLoadMoreRequested share the offset field and the adapter.
 */
public class ContentTeacherByNewController extends BaseController implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.content_teacher_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Holds the last favourite icon that was tapped; the request callbacks use their own captured
     * view, not this field.
     */
    ImageView favorImage;
    private ContentTeacherByNewRecyclerAdapter adapter;
    /**
     * Offset of the last page requested. A successful refresh sets it to 0, each load-more raises
     * it by 10, and a failed load-more lowers it again.
     */
    private int offset = 0;
    private String requestUrl;
    /**
     * Set once the cached first page has been shown and never reset, so later refreshes skip the
     * cached copy and wait for the network.
     */
    private boolean cacheLoaded = false;

    public ContentTeacherByNewController(Context context) {
        super(context);
    }
    @Override
    public View createView(Context context) {
        // Binding must happen here, before initView touches recyclerView or refreshLayout, or
        // those fields are still null.
        View view = View.inflate(this.context, R.layout.controller_all_teacher, null);
        ButterKnife.bind(this, view);
        return view;
    }
    @Override
    public void initView() {
        // The list requests reuse this URL. Its base is read from preferences only here, while the
        // favourite requests read the base again on each tap.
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
        // The adapter starts with no data; the first refresh fills it through setNewData.
        adapter = new ContentTeacherByNewRecyclerAdapter(null);
        // The recycler's parent is passed only so the inflated footer views get layout params.
        // Passing false leaves them unattached so the adapter can place them itself.
        adapter.setLoadingView(LayoutInflater.from(context).inflate(R.layout.loading, (ViewGroup) recyclerView.getParent(), false));
        adapter.setLoadMoreFailedView(LayoutInflater.from(context).inflate(R.layout.load_more_failed, (ViewGroup) recyclerView.getParent(), false));
        adapter.isFirstOnly(false);
        recyclerView.setAdapter(adapter);
        // Row taps are ignored. Only a child tap whose id is content_teacher_favor acts, and other
        // child ids fall through the switch.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, final View view, final int position) {
                super.onItemChildClick(adapter, view, position);
                // The teacher is read from the adapter's list and changed in place, so the
                // callbacks below see and restore this same object.
                final TeacherBean.TeachersBean teacher = (TeacherBean.TeachersBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.content_teacher_favor:
                        favorImage = (ImageView) view;
                        boolean isFavor;
                        // The current flag picks the verb: DELETE when already a favourite, PUT
                        // otherwise. The icon and flag below flip at once, without waiting for the
                        // response, and are restored if the request fails.
                        if(teacher.isIsFavourite()) {
                            // Builds the per-teacher path, for example id 42 gives the base
                            // followed by /v2/teachers/42/favourites. The PUT branch uses the same
                            // path.
                            OkHttpUtils.delete(PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/teachers/" + String.valueOf(teacher.getId()) + "/favourites")
                                    .execute(new JsonCallback<MyFavorTeacher>(MyFavorTeacher.class) {
                                        @Override
                                        public void onSuccess(MyFavorTeacher myFavorTeacher, Call call, Response response) {
                                            postFavor(myFavorTeacher, call, response);
                                        }

                                        private void postFavor(MyFavorTeacher data, Call call, Response response) {
                                            // Posts the server's reply so any subscriber to
                                            // IsFavorBean on the default bus receives the new
                                            // favourite state.
                                            EventBus.getDefault().post(new IsFavorBean(data));
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            // Undoes the immediate change after a failed DELETE:
                                            // the flag, the icon and the adapter row go back to
                                            // favourite.
                                            teacher.setIsFavourite(true);
                                            ((ImageView) view).setImageResource(R.drawable.teacher_isfavor);
                                            adapter.setData(position, teacher);
                                        }
                                    });
                            isFavor = false;
                            favorImage.setImageResource(R.drawable.teacher_unfavor);
                        }else {
                            OkHttpUtils.put(PreferenceUtils.getString2(context, Constants.appUrlKey) + "/v2/teachers/" + String.valueOf(teacher.getId()) + "/favourites")
                                    .execute(new JsonCallback<MyFavorTeacher>(MyFavorTeacher.class) {
                                        @Override
                                        public void onSuccess(MyFavorTeacher myFavorTeacher, Call call, Response response) {
                                                postFavor(myFavorTeacher, call, response);
                                        }

                                        private void postFavor(MyFavorTeacher data, Call call, Response response) {
                                            EventBus.getDefault().post(new IsFavorBean(data));
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            // Mirror of the DELETE failure: a failed PUT sets the
                                            // flag, the icon and the row back to not favourite.
                                            teacher.setIsFavourite(false);
                                            ((ImageView) view).setImageResource(R.drawable.teacher_unfavor);
                                            adapter.setData(position, teacher);
                                        }
                                    });
                            isFavor = true;
                            favorImage.setImageResource(R.drawable.teacher_isfavor);
                        }
                        // Runs right after the request is queued and before any response, so the
                        // row shows the new state at once; a failure callback later reverses it.
                        teacher.setIsFavourite(isFavor);
                        adapter.setData(position, teacher);
                        break;
                }
            }
        });
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);

        // The spinner is switched on by hand because calling onRefresh directly does not come from
        // a swipe gesture.
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Always asks for the first page, limit 10 at offset 0. The cacheKey keeps this list's
        // stored copy apart from other lists, and FIRST_CACHE_THEN_REQUEST delivers the stored
        // copy through onCacheSuccess before fetching from the network.
        GetRequest getRequest = OkHttpUtils.get(requestUrl)
                .params("limit",10 + "")
                .params("offset",0 + "")
                .params("sortBy", "crtAt")
                .cacheKey("teacherByNew")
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
                // Offset is reset only when a first page actually arrives, so a failed refresh
                // leaves paging where it was. setNewData replaces the whole list.
                offset = 0;
                adapter.setNewData(teacherBean.getTeachers());
            }

            // cached data is only shown once, on the first refresh
            private void handleCache(TeacherBean teacherBean, Call call) {
                if(!cacheLoaded) {
                    // A cache hit reuses the success path with a null response, which
                    // handleSuccess does not read.
                    handleSuccess(teacherBean, call, null);
                    cacheLoaded = true;
                }
            }

            private void handleAfter(TeacherBean teacherBean, Exception e) {
                // Runs when the request finishes. It ends the adapter's loading state and hides
                // the spinner, whether the refresh began in initView or from a swipe.
                super.onAfter(teacherBean, e);
                adapter.loadComplete();
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Offset is raised while the request is built, so the first load-more after a refresh asks
        // for offset 10 and the next for 20. NO_CACHE keeps these later pages out of the cache.
        OkHttpUtils.get(requestUrl)
                .params("limit",10 + "")
                .params("offset", String.valueOf(offset += 10))
                .params("sortBy", "crtAt")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<TeacherBean>(TeacherBean.class) {
                    @Override
                    public void onSuccess(TeacherBean teacherBean, Call call, Response response) {
                        handleLoadMore(teacherBean, call, response);
                    }

                    private void handleLoadMore(TeacherBean teacherBean, Call call, Response response) {
                        adapter.addData(teacherBean.getTeachers());
                        // Offset equals 10 only for the first page appended after a refresh, and
                        // that is when the loading footer is made visible.
                        if(offset == 10) {
                            adapter.getLoadingView().setVisibility(View.VISIBLE);
                        }
                        // An empty page is taken as the end of the list, so the adapter stops
                        // requesting more.
                        if (teacherBean.getTeachers().size() == 0) {
                            adapter.loadMoreEnd();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Rolls back the increment so a retry asks for the same page. For example,
                        // a failed request at offset 20 leaves offset at 10, and the retry sends
                        // 20 again.
                        offset -= 10;
                        adapter.showLoadMoreFailedView();
                    }
                });
    }
    /**
     * Posts the change to the view's queue instead of applying it directly, so it runs after any
     * pending layout work. initView relies on this when it shows the spinner before the view has
     * been drawn.
     */
    private void setRefreshing(final boolean refreshing) {
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
