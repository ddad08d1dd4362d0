/*
 * A RecyclerView that falls back to a vertical LinearLayoutManager when the layout XML names no
 * layoutManager.
 */
package com.torrodor.widget.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 *    desc   : 列表控件（RecyclerView），布局里没给 layoutManager 时按竖直列表排列
 */
public class WrapRecyclerView extends RecyclerView {

    public WrapRecyclerView(Context context) {
        this(context, null);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The parent constructor has already applied any layoutManager set in XML, so this only
        // fills in when none was given.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
