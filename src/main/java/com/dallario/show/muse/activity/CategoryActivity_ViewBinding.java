/*
 * Connects CategoryActivity's annotated fields to the views of its layout. The constructor looks
 * up each required view by id and stores it on the target, and the back and search views pass taps
 * to the target's onClick through debouncing listeners. unbind clears those fields and listeners
 * and may be called only once.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class CategoryActivity_ViewBinding implements Unbinder {
  private CategoryActivity target;

  /**
   * Kept so unbind can remove its click listener later.
   */
  private View backButtonView;

  private View searchButtonView;

  /**
   * The findRequired calls throw if an id is missing from source or has the wrong type; the
   * description text names the field in that error.
   */
  public CategoryActivity_ViewBinding(final CategoryActivity target, View source) {
    this.target = target;

    View view;
    target.categoryTvTitle = Utils.findRequiredViewAsType(source, R.id.category_tv_title, "field 'categoryTvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.category_iv_back, "field 'categoryIvBack' and method 'onClick'");
    target.categoryIvBack = Utils.castView(view, R.id.category_iv_back, "field 'categoryIvBack'", TextView.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_button, "field 'searchButton' and method 'onClick'");
    target.searchButton = Utils.castView(view, R.id.search_button, "field 'searchButton'", TextView.class);
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CategoryActivity target = this.target;
    // A second call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryTvTitle = null;
    target.recyclerView = null;
    target.refreshLayout = null;
    target.categoryIvBack = null;
    target.searchButton = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer reach it.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
