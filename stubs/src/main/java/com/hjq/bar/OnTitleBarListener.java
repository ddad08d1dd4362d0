package com.hjq.bar;

import android.view.View;

/** Stand-in for the TitleBar library, 8.6–9.2 API (not served here): clicks on the bar's three items. */
public interface OnTitleBarListener {

    default void onLeftClick(View view) {}

    default void onTitleClick(View view) {}

    default void onRightClick(View view) {}
}
