/*
 * Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator, served only as an apklib of
 * sources), working replacement: a pager adapter that gives IconPageIndicator one icon per page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

    /** Drawable shown for the page at index; its selected state marks the current page. */
    int getIconResId(int index);

    int getCount();
}
