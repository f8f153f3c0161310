/*
 * Links SearchActivity's seven view fields, from the search field to the RecyclerView, to their
 * layout ids, and clears them on unbind. The constructor looks up each id in source and casts it
 * to the field's type, and ButterKnife names the field when a view is missing. SearchActivity
 * reaches this class through ButterKnife.bind and calls unbind from onDestroy once its requests
 * are cancelled.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEtSearch'", EditText.class);
    target.mBtnClearSearchIv = Utils.findRequiredViewAsType(source, R.id.btn_clear_search_iv, "field 'mBtnClearSearchIv'", ImageView.class);
    target.mLayoutClearSearchText = Utils.findRequiredViewAsType(source, R.id.layout_clear_search_text, "field 'mLayoutClearSearchText'", LinearLayout.class);
    target.mSearchTvBack = Utils.findRequiredViewAsType(source, R.id.search_btn_back, "field 'mSearchTvBack'", TextView.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
    target.noSearchData = Utils.findRequiredViewAsType(source, R.id.no_search_data, "field 'noSearchData'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind call finds the target already cleared and throws, so each binding can be
    // released only once.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target reference is dropped first, and then each view field is set to null, so the
    // released activity no longer holds its views after onDestroy.
    this.target = null;

    target.mEtSearch = null;
    target.mBtnClearSearchIv = null;
    target.mLayoutClearSearchText = null;
    target.mSearchTvBack = null;
    target.loadingProgress = null;
    target.noSearchData = null;
    target.recyclerView = null;
  }
}
