/*
 * Backs a ViewPager whose pages are the views of BaseController objects held in a fixed list.
 * Creating a page adds the controller's view to the pager and then calls initView. The view itself
 * is returned as the page key, so isViewFromObject compares by identity. Destroying a page removes
 * only the view and keeps the controller in the list.
 */
package com.dallario.show.muse.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.controller.BaseController;

import java.util.List;

public class UserLessonspagerAdapter extends androidx.viewpager.widget.PagerAdapter {


    private List<BaseController> controllers;


    public UserLessonspagerAdapter(List<BaseController> controllers) {
        this.controllers = controllers;
        // Logs the page count when the adapter is built.
        LogUtils.a("UserLessonspagerAdapter", String.valueOf(controllers.size()));
    }


    @Override
    public int getCount() {
        return controllers == null ? 0 : controllers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        BaseController controller = controllers.get(position);
        View contentView = controller.getView();
        // The view is attached before initView runs. Because the controller stays in the list, a
        // page created again reuses the same controller and calls initView once more.
        container.addView(contentView);
        controller.initView();
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.a("UserLessonspagerAdapter",String.valueOf(position));
        // Only the view is removed from the container. The controller and its view remain for the
        // next instantiateItem of this position.
        container.removeView((View) object);
    }


}
