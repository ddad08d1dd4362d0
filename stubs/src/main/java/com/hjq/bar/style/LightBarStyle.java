/*
 * Builds the light title bar look in code: TextViews with fixed dark text colours, a white
 * background, a stroked "<" path as the back icon and pressed-grey item backgrounds, with all
 * sizes converted from sp and dp.
 */
package com.hjq.bar.style;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.widget.TextView;

/** Stand-in for the TitleBar library, 8.6–9.2 API (not served here): white bar, dark text, dark back arrow. */
public class LightBarStyle implements ITitleBarStyle {

    @Override
    public TextView newTitleView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(0xFF222222);
        return view;
    }

    @Override
    public TextView newLeftView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(0xFF666666);
        return view;
    }

    @Override
    public TextView newRightView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(0xFF666666);
        return view;
    }

    @Override
    public Drawable getTitleBarBackground(Context context) {
        return new ColorDrawable(0xFFFFFFFF);
    }

    /** A dark "<" drawn as a path, 24dp square. */
    @Override
    public Drawable getBackButtonDrawable(Context context) {
        Path path = new Path();
        path.moveTo(15, 5);
        path.lineTo(8, 12);
        path.lineTo(15, 19);
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24, 24));
        Paint paint = drawable.getPaint();
        paint.setColor(0xFF222222);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        int size = dp(context, 24);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }

    @Override
    public Drawable getLeftTitleBackground(Context context) {
        return pressedBackground();
    }

    @Override
    public Drawable getRightTitleBackground(Context context) {
        return pressedBackground();
    }

    @Override
    public float getTitleSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
    }

    @Override
    public float getLeftTitleSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    @Override
    public float getRightTitleSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getTitleIconPadding(Context context) {
        return dp(context, 2);
    }

    @Override
    public int getLeftIconPadding(Context context) {
        return dp(context, 2);
    }

    @Override
    public int getRightIconPadding(Context context) {
        return dp(context, 2);
    }

    @Override
    public int getChildHorizontalPadding(Context context) {
        return dp(context, 12);
    }

    @Override
    public int getChildVerticalPadding(Context context) {
        return dp(context, 15);
    }

    /** Light grey while pressed, clear otherwise. */
    private static Drawable pressedBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x0C000000));
        drawable.addState(new int[]{}, new ColorDrawable(0x00000000));
        return drawable;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
