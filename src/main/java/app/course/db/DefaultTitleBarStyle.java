/*
 * Supplies the look of the app's title bars by overriding a LightBarStyle. Side titles get no
 * background, the back button gets an arrow icon and the bar is filled with the primary color.
 * Paddings and text sizes are read from dimension resources in pixels. It also creates the title
 * and side views the bar library places in the bar.
 */
package app.course.db;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.ContextCompat;

import com.hjq.bar.style.LightBarStyle;
import com.torrodor.pprobot.R;
import com.torrodor.widget.view.TitleBarTextView;

public final class DefaultTitleBarStyle extends LightBarStyle {
    @Override
    public Drawable getLeftTitleBackground(Context context) {
        // Returning null leaves the left title without a background; the right title is handled
        // the same way below.
        return null;
    }

    @Override
    public Drawable getRightTitleBackground(Context context) {
        return null;
    }

    @Override
    public Drawable getBackButtonDrawable(Context context) {
        // ContextCompat returns a drawable for this resource on each call, so each bar gets its
        // own back-arrow drawable.
        return ContextCompat.getDrawable(context, R.drawable.arrows_left_ic);
    }

    @Override
    public Drawable getTitleBarBackground(Context context) {
        // A new ColorDrawable is built on every call from the resolved primary color.
        return new ColorDrawable(ContextCompat.getColor(context, R.color.common_primary_color));
    }

    @Override
    public int getTitleIconPadding(Context context) {
        // The int cast truncates: 2dp at density 2.625 is 5.25 px and becomes 5.
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int getLeftIconPadding(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int getRightIconPadding(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int getChildHorizontalPadding(Context context) {
        // getDimension returns pixels already scaled for the device density; the cast drops any
        // fraction, as with the icon paddings.
        return (int) context.getResources().getDimension(R.dimen.dp_12);
    }

    @Override
    public int getChildVerticalPadding(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_14);
    }

    @Override
    public float getTitleSize(Context context) {
        // The title size is returned as a float in pixels and is not truncated, unlike the int
        // paddings.
        return context.getResources().getDimension(R.dimen.sp_15);
    }

    @Override
    public TextView newTitleView(Context context) {
        // Unlike the side views, the centre title is a plain AppCompatTextView.
        return new AppCompatTextView(context);
    }

    @Override
    public TextView newLeftView(Context context) {
        // Each call returns a new view; newLeftView and newRightView both create a TitleBarTextView.
        return new TitleBarTextView(context);
    }

    @Override
    public TextView newRightView(Context context) {
        return new TitleBarTextView(context);
    }

    @Override
    public float getLeftTitleSize(Context context) {
        // Both title sizes return sp_13 in pixels, so both follow the user's font scale.
        return context.getResources().getDimension(R.dimen.sp_13);
    }

    @Override
    public float getRightTitleSize(Context context) {
        return context.getResources().getDimension(R.dimen.sp_13);
    }
}
