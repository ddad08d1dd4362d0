/*
 * The library's interface also declares the text colors and the bottom line's look, which are left
 * out here.
 */
package com.hjq.bar.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** Stand-in for the TitleBar library, 8.6–9.2 API (not served here): what a TitleBar is built from. */
public interface ITitleBarStyle {

    TextView newTitleView(Context context);

    TextView newLeftView(Context context);

    TextView newRightView(Context context);

    Drawable getTitleBarBackground(Context context);

    Drawable getBackButtonDrawable(Context context);

    Drawable getLeftTitleBackground(Context context);

    Drawable getRightTitleBackground(Context context);

    /** Text sizes, in pixels. */
    float getTitleSize(Context context);

    float getLeftTitleSize(Context context);

    float getRightTitleSize(Context context);

    /** Gap between each item's text and its icon, in pixels. */
    int getTitleIconPadding(Context context);

    int getLeftIconPadding(Context context);

    int getRightIconPadding(Context context);

    /** Padding around the text of each item, in pixels. */
    int getChildHorizontalPadding(Context context);

    int getChildVerticalPadding(Context context);
}
