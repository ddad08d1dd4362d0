/*
 * Material pull-to-refresh header whose spinner color can be set in a chained call.
 */
package com.torrodor.pprobot.other;

import android.content.Context;

import com.scwang.smart.refresh.header.MaterialHeader;

/**
 *    desc   : 下拉刷新头部（Material 风格的转圈）
 */
public final class AppRefreshHeader extends MaterialHeader {

    public AppRefreshHeader(Context context) {
        super(context);
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public AppRefreshHeader setColor(int color) {
        setColorSchemeColors(color);
        return this;
    }
}
