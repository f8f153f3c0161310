/*
 * Shows the lessons of one category in a pull-to-refresh list that loads further pages as the user
 * scrolls. The category id and title arrive as intent extras; initViews builds the lessons URL,
 * sets up the list and adapter, and then starts a refresh. onRefresh fetches the first page of
 * ten, cache first and then network, and onLoadMoreRequested fetches later pages by advancing the
 * shared offset field, which a successful refresh resets to zero. A WechatBean event on the
 * EventBus reruns initViews; registration happens in onCreate and is undone in onDestroy.
 */
package com.dallario.show.muse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.adapter.CategoryRecyclerViewAdapter;
import com.dallario.show.muse.bean.CategoryBean;
import com.dallario.show.muse.bean.WechatBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.cache.CacheCallback;
import com.dallario.show.muse.recyclerviewdivider.HorizontalDividerItemDecoration;
import com.dallario.show.muse.utils.DensityUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.request.GetRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.category_tv_title)
    TextView categoryTvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.category_iv_back)
    TextView categoryIvBack;
    @BindView(R.id.search_button)
    TextView searchButton;

    private Unbinder unbinder;
    /**
     * Assigned in onCreate before initViews runs, because initViews needs it to read preferences,
     * inflate views and convert dip to pixels.
     */
    Context context;
    private CategoryRecyclerViewAdapter adapter;
    private String lessonsUrl;
    private String categoryId;
    private String title;
    /**
     * Offset of the last page requested. It starts at 0 and moves up by ten for each load-more. A
     * successful refresh sets it back to 0, and a failed load-more steps it back by ten.
     */
    int offset = 0;
    /**
     * Set after the first cached page has been shown, so later refreshes in this instance ignore
     * cache callbacks and show only network data.
     */
    private boolean cacheLoaded = false;

    private void returnToMain()
    {
        // When this activity is the only one in its task, a normal back would leave the app. In
        // that case it starts MainActivity in a new task that clears this one; otherwise it uses
        // the usual back behaviour.
        if (isTaskRoot()) {
            Intent mainActivity = new Intent(context, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivity);
            finish();
         }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Binding must happen before initViews, which uses the bound views; the Unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; while registered, onEvent can rerun initViews.
        EventBus.getDefault().register(this);
        context = this;
        initViews();

    }

    private void initViews() {
        categoryId = getIntent().getStringExtra("categoryId");
        title = getIntent().getStringExtra("title");
        categoryTvTitle.setText(title);
        LogUtils.b("CategoryActivity", categoryId);
        // Lessons endpoint for this category, used by both onRefresh and onLoadMoreRequested; for
        // a categoryId of "7" it ends in "/v2/categories/7/lessons".
        lessonsUrl = PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/categories/" + categoryId + "/lessons";
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // region 分割线
        Paint dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(getResources().getColor(R.color.divider_color));
        // initViews runs again on every WechatBean event, and this check keeps the dividers from
        // being added a second time.
        if (this.recyclerView.getItemDecorationCount() == 0) {
            this.recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .paint(dividerPaint)
                    .build());
        }
        // endregion
        this.recyclerView.setPadding(
                DensityUtils.dip2px(context, 10),
                DensityUtils.dip2px(context, 0),
                DensityUtils.dip2px(context, 10),
                DensityUtils.dip2px(context, 0));
        // Starts with no rows; the first page arrives through setNewData in onRefresh.
        this.adapter = new CategoryRecyclerViewAdapter(null);
        adapter.setLoadingView(LayoutInflater.from(context).inflate(R.layout.loading,
                (ViewGroup) this.recyclerView.getParent(), false));
        adapter.setLoadMoreFailedView(LayoutInflater.from(context).inflate(R.layout.load_more_failed,
                (ViewGroup) this.recyclerView.getParent(), false));
        adapter.isFirstOnly(false);
        this.recyclerView.setAdapter(adapter);
        this.refreshLayout.setColorSchemeColors(0xffff0000, 0xff0000ff, 0xff00ff00);
        this.refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);

        // Shows the spinner, then calls onRefresh directly so the first page loads without a
        // swipe.
        setRefreshing(true);
        onRefresh();
    }

    /**
     * 手动触发下拉刷新
     */
    private void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the view's message queue, so it runs after the current
        // onCreate or callback has finished.
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @OnClick({R.id.category_iv_back, R.id.search_button})
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.category_iv_back:
                returnToMain();
                break;
            case R.id.search_button:
                Intent searchActivity = new Intent(context,SearchActivity.class);
                // These extras tell SearchActivity to search only within this category.
                searchActivity.putExtra("category", true);
                searchActivity.putExtra("categoryId", categoryId);
                startActivity(searchActivity);
                break;
        }


    }


    @Override
    public void onRefresh() {
        // First page only: limit 10 at offset 0. The cache key is per category, so each category
        // keeps its own cached first page.
        GetRequest request = OkHttpUtils.get(lessonsUrl)
                .params("limit", "10", new boolean[0])
                .params("offset", "0", new boolean[0])
                .cacheKey("category_" + categoryId)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new CacheCallback<CategoryBean>(CategoryBean.class) {

            @Override
            public void onSuccess(CategoryBean data, Call call, Response response) {
                // Resets paging so the next load-more asks for offset 10; the new list replaces
                // any pages loaded before.
                offset = 0;
                adapter.setNewData(data.getLessons());

            }

            @Override
            public void onCacheSuccess(CategoryBean data, Call call) {
                // With FIRST_CACHE_THEN_REQUEST, the cached page can arrive before the network
                // reply. Only the first cached result per instance is shown, passed on with a null
                // response.
                if (!cacheLoaded) {
                    onSuccess(data, call, null);
                    cacheLoaded = true;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

            }

            @Override
            public void onCacheError(Call call, Exception e) {
            }

            @Override
            public void onAfter(CategoryBean data, Exception e) {
                super.onAfter(data, e);
                // Runs after either success or failure, ending the adapter's loading state and
                // hiding the spinner.
                adapter.loadComplete();
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested()
    {
                // The offset is advanced while the request is built, before any reply. Starting
                // from 0, the first call asks for offset 10 and the next for 20.
                GetRequest request = OkHttpUtils.get(lessonsUrl)
                .params("limit", "10", new boolean[0])
                .params("offset", String.valueOf(offset += 10), new boolean[0])
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<CategoryBean>(CategoryBean.class) {
            @Override
            public void onSuccess(CategoryBean data, Call call, Response response) {
                LogUtils.e(offset);
                adapter.addData(data.getLessons());
                // An offset of 10 means this is the first extra page after a refresh; the loading
                // view is made visible at that point.
                if (offset == 10 ){
                    adapter.getLoadingView().setVisibility(View.VISIBLE);
                }
                // An empty page means the server has no more lessons, so further load-more calls
                // stop.
                if (data.getLessons().size() == 0) {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Undoes the advance so a retry asks for the same page: if 20 fails, offset goes
                // back to 10 and the retry asks for 20 again.
                offset -= 10;
                adapter.showLoadMoreFailedView();
            }


        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same task-root logic as the on-screen back button.
        returnToMain();
    }

    @Subscribe
    public void onEvent(WechatBean bean) {
        LogUtils.b("CategoryActivity", bean.getAgain());
        // Rebuilds the URL, list and adapter from the current intent extras and refreshes again.
        initViews();
    }
}
