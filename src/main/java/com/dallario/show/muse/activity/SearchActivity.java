/*
 * Searches teachers or lessons by keyword and lists the results in a RecyclerView. Intent extras
 * fix the mode once: teacher mode sets up one adapter in onCreate, and lesson mode can also be
 * filtered by a category id. Pressing Enter resets offset and calls search(), which reads the
 * keyword and clears any old lesson adapter. It then either fetches every matching teacher in one
 * request or installs a new lesson adapter. Lesson pages of 10 are fetched only through
 * onLoadMoreRequested, and the shared offset moves the paging forward. A WechatBean event on the
 * EventBus repeats the search from offset 0, and onDestroy cancels the tagged requests.
 */
package com.dallario.show.muse.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.adapter.SearchLessonAdapter;
import com.dallario.show.muse.adapter.SearchTeacherAdapter;
import com.dallario.show.muse.bean.SearchBean;
import com.dallario.show.muse.bean.SearchTeacherBean;
import com.dallario.show.muse.bean.WechatBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.recyclerviewdivider.HorizontalDividerItemDecoration;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends BaseAppCompatActivity implements BaseQuickAdapter.RequestLoadMoreListener {
	@BindView(R.id.et_search)
	EditText mEtSearch;
	@BindView(R.id.btn_clear_search_iv)
	ImageView mBtnClearSearchIv;
	@BindView(R.id.layout_clear_search_text)
	LinearLayout mLayoutClearSearchText;

	@BindView(R.id.search_btn_back)
	TextView mSearchTvBack;

	@BindView(R.id.loading_progress)
	ProgressBar loadingProgress;
	@BindView(R.id.no_search_data)
	TextView noSearchData;
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	/**
	 * Holds the last teacher list returned by loadTeachers and passed to the adapter.
	 */
	private List<SearchTeacherBean.TeachersBean> teachers;
	/**
	 * Taken from the intent extras once. It decides whether search() loads teachers or sets up
	 * lesson paging.
	 */
	private boolean teacherSearch;
	private Unbinder unbinder;
	private SearchTeacherAdapter teacherAdapter;
	/**
	 * Holds the last lesson page URL built by loadLessons.
	 */
	private String requestUrl;
	/**
	 * Holds the trimmed text from the last search() call. It stays null until the first search,
	 * and onLoadMoreRequested checks for that.
	 */
	private String keyword;
	/**
	 * Offset of the next lesson page. Enter resets it to 0, and each answered lesson page adds 10.
	 */
	int offset = 0;
	private SearchLessonAdapter lessonAdapter;
	/**
	 * When true, loadLessons adds the category filter that uses categoryId.
	 */
	private boolean categorySearch;
	private String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("---onCreate---");
		setContentView(R.layout.activity_search);
		unbinder = ButterKnife.bind(this);
		// Registration lets onEvent receive WechatBean posts, and onDestroy unregisters to match.
		EventBus.getDefault().register(this);
		// getExtras returns null for an intent without extras, so this screen must be started with
		// them.
		teacherSearch = getIntent().getExtras().getBoolean("teacherSearch");
		categorySearch = getIntent().getExtras().getBoolean("category");
		categoryId = getIntent().getExtras().getString("categoryId");
		mSearchTvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides the "no results" label left from the previous search.
				noSearchData.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear-text area is shown only while the field has text.
				if (mEtSearch.getText().length() > 0) {
					mLayoutClearSearchText.setVisibility(View.VISIBLE);
				} else
					mLayoutClearSearchText.setVisibility(View.GONE);
			}
		});

		mBtnClearSearchIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canClick()) {
					mEtSearch.setText("");
					mLayoutClearSearchText.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
				}
			}
		});

		mEtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//Enter.
				if (event.getAction() == 0 && keyCode == 66) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(mEtSearch.getApplicationWindowToken(), 0);
					}
					offset = 0;//点击键盘搜索后 加载数据 重新赋值0
					search();
					// The spinner is shown only for a non-empty keyword, because search() returns
					// early with a toast when the keyword is empty.
					if (!TextUtils.isEmpty(keyword))
						loadingProgress.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it normally.
				return false;
			}
		});

		// In teacher mode the adapter and divider are set up once here, and loadTeachers reuses
		// them for every search.
		if (teacherSearch) {
			mEtSearch.setHint(getString(R.string.search_teacher));
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			Paint paint = new Paint();
			paint.setStrokeWidth(1);
			paint.setColor(getResources().getColor(R.color.divider_color));
			recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).paint(paint).build());
			teacherAdapter = new SearchTeacherAdapter(null);
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(teacherAdapter);
			teacherAdapter.setLoadingView(LayoutInflater.from(context).inflate(R.layout.loading, (ViewGroup) recyclerView.getParent(), false));
			teacherAdapter.setLoadMoreFailedView(LayoutInflater.from(context).inflate(R.layout.load_more_failed, (ViewGroup) recyclerView.getParent(), false));
		}
	}

	/**
	 * 搜索  先清空再搜索
	 */
	private void search() {
		keyword = mEtSearch.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(SearchActivity.this, getText(R.string.content_not_null), Toast.LENGTH_LONG).show();
			return;
		}
		// The old lesson adapter is emptied and dropped, so each search starts from a fresh
		// adapter and its own load-more state.
		if (lessonAdapter != null) {
			lessonAdapter.clearData();
			lessonAdapter.notifyDataSetChanged();
			lessonAdapter = null;
		}

		if (teacherSearch) {
			loadTeachers();
		} else {
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			Paint paint = new Paint();
			paint.setStrokeWidth(1);
			paint.setColor(getResources().getColor(R.color.divider_color));
			// search() can run many times, and each addItemDecoration call would add another
			// divider line, so the decoration is added only once.
			if (recyclerView.getItemDecorationCount() == 0)
				recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).paint(paint).build());
			lessonAdapter = new SearchLessonAdapter(null);
			lessonAdapter.setLoadingView(LayoutInflater.from(context).inflate(R.layout.loading, (ViewGroup) recyclerView.getParent(), false));
			lessonAdapter.setLoadMoreFailedView(LayoutInflater.from(context).inflate(R.layout.load_more_failed, (ViewGroup) recyclerView.getParent(), false));
			lessonAdapter.isFirstOnly(false);
			recyclerView.setAdapter(lessonAdapter);
			// This registration is the only route that leads to loadLessons, through
			// onLoadMoreRequested.
			lessonAdapter.setOnLoadMoreListener(this);
		}
	}

	@Subscribe
	public void onEvent(WechatBean bean) {
		LogUtils.a(bean.getAgain());
		// Offset is reset before searching so that the next lesson request asks for the first page
		// again.
		offset = 0;
		search();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// These calls cancel any in-flight requests that use the tags from loadLessons and
		// loadTeachers, so their callbacks do not run against views that are being unbound.
		OkHttpUtils.getInstance().cancelTag("searhLesson");
		OkHttpUtils.getInstance().cancelTag("searhTecher");
		if (unbinder != null)
			unbinder.unbind();
	}

	// Encodes a query value so that characters like & or # stay inside the parameter
	private static String encodeQuery(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every runtime to support UTF-8, so this fallback returns the raw value
			// only in a case that does not occur.
			return value;
		}
	}

	/**
	 * 课程的数据搜索
	 */
	private void loadLessons() {
		LogUtils.e("-----getLessonData------");
		if (categorySearch) {
			// Example: keyword "a&b" at offset 20 gives
			// "/v2/lessons?search=a%26b&limit=10&offset=20&category=" followed by categoryId as
			// stored.
			requestUrl = PreferenceUtils.getString(this, Constants.BASE_URL) + "/v2/lessons?search=" + encodeQuery(keyword) + "&limit=10&offset=" + String.valueOf(offset) + "&category=" + categoryId;
		} else {
			requestUrl = PreferenceUtils.getString(this, Constants.BASE_URL) + "/v2/lessons?search=" + encodeQuery(keyword) + "&limit=10&offset=" + String.valueOf(offset);
		}
		OkHttpUtils.get(requestUrl).tag("searhLesson").cacheMode(CacheMode.NO_CACHE).execute(new JsonCallback<SearchBean>(SearchBean.class) {
			@Override
			public void onAfter(SearchBean searchBean, Exception e) {
				super.onAfter(searchBean, e);
				// An offset of 0 means this reply is for the first page of a new search.
				if (offset == 0) {
					lessonAdapter.loadComplete();
				}
				// The offset advances once the page has answered without error, so the callbacks
				// above still read the offset that was sent.
				if (e == null)
					offset = offset + 10;
			}

			@Override
			public void onSuccess(SearchBean searchBean, Call call, Response response) {
				LogUtils.e(offset);
				if (response.isSuccessful()) {
					loadingProgress.setVisibility(View.GONE);
					// Trace: with offset 0, setNewData replaces the list and an empty list shows
					// the "no results" label. With offset 10, the page is added and the loading
					// view is made visible again. An empty later page calls loadMoreEnd. The
					// offset read here is still the one sent, because onAfter adds 10 afterwards.
					if (offset == 0) {
						if (searchBean.getLessons().isEmpty()) {
							noSearchData.setVisibility(View.VISIBLE);
						}
						lessonAdapter.setNewData(searchBean.getLessons());
					} else {
						if (offset == 10) {
							lessonAdapter.getLoadingView().setVisibility(View.VISIBLE);
						}
						if (searchBean.getLessons().size() == 0) {
							lessonAdapter.loadMoreEnd();
						}
						lessonAdapter.addData(searchBean.getLessons());
					}
				} else {
					// For a non-2xx reply the raw response body is shown as the message.
					try {
						showMessage(response.body().string());
					} catch (IOException e) {
						LogUtils.c(e);
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				if (loadingProgress != null)
					loadingProgress.setVisibility(View.GONE);
				// The error path leaves offset unchanged, so the next load-more request asks for
				// the same page again.
				lessonAdapter.showLoadMoreFailedView();
			}
		});
	}

	/**
	 * 老师的数据搜索
	 */
	private void loadTeachers() {
		LogUtils.e("-----getTecherData------");
		// The adapter is null only outside teacher mode. Any pending teacher request is cancelled
		// before the list is emptied, so an older reply cannot refill it.
		if (teacherAdapter != null) {
			LogUtils.e("-----搜索 清空------");
			OkHttpUtils.getInstance().cancelTag("searhTecher");
			teacherAdapter.clearData();
			teacherAdapter.notifyDataSetChanged();
		}

		String url = PreferenceUtils.getString(this, Constants.BASE_URL) + "/v2/teachers?search=" + encodeQuery(keyword);
		OkHttpUtils.get(url).tag("searhTecher").cacheMode(CacheMode.NO_CACHE).execute(new JsonCallback<SearchTeacherBean>(SearchTeacherBean.class) {
			@Override
			public void onSuccess(SearchTeacherBean searchTeacherBean, Call call, Response response) {
				// The spinner is hidden first, whether or not the reply succeeded.
				loadingProgress.setVisibility(View.GONE);
				if (response.isSuccessful()) {
					teachers = searchTeacherBean.getTeachers();
					if (teachers.isEmpty()) {
						noSearchData.setVisibility(View.VISIBLE);
					}
					teacherAdapter.setNewData(teachers);
				} else {
					try {
						Toast.makeText(SearchActivity.this, response.body().string(), Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				if (loadingProgress != null)
					loadingProgress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onLoadMoreRequested() {
		// Before any search has run there is no keyword to page through, so the request is skipped
		// and offset stays at 0.
		if (keyword == null) {
			offset = 0;
			return;
		}
		// Any pending lesson page is cancelled before the next one is requested, so only one page
		// request is in flight at a time.
		OkHttpUtils.getInstance().cancelTag("searhLesson");
		loadLessons();
	}
}
