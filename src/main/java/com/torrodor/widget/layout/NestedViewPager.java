/*
 * Extends ViewPager with only the two standard constructors, so it behaves exactly like a plain
 * ViewPager.
 */
package com.torrodor.widget.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 *    desc   : 放在另一个 ViewPager 页面里的 ViewPager（外层的 canScroll 会先让内层滑动）
 */
public class NestedViewPager extends ViewPager {

    public NestedViewPager(Context context) {
        this(context, null);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
