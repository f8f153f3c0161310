/*
 * Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator, served only as an apklib of
 * sources), working replacement: the indicator contract over androidx ViewPager. An indicator
 * follows the pager it is given and passes the pager's page events on to its own listener.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** Rebuilds the indicator after the pager's adapter changed. */
    void notifyDataSetChanged();
}
