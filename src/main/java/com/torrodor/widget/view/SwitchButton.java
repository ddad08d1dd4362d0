/*
 * Draws an on/off switch as a rounded track with a white knob at one end and toggles it on each
 * click. setChecked is the single place state changes, and the listener hears only real changes,
 * whether they come from a click or from code.
 */
package com.torrodor.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 *    desc   : 开关按钮：点击切换，选中时轨道为绿色、圆钮在右边
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a plain View ignores taps and performClick would never run.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggled before super.performClick so any click listener already sees the new state.
        setChecked(!checked);
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        // Returns early so setting the same value neither redraws nor notifies.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Defaults to 48dp by 28dp, adjusted to the parent's spec by resolveSize.
        setMeasuredDimension(resolveSize((int) (48 * dp), widthMeasureSpec),
                resolveSize((int) (28 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Using half the height as the corner radius gives a track with fully rounded ends.
        float radius = height / 2;
        rect.set(0, 0, width, height);
        paint.setColor(checked ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob sits centered at either end and is 3px smaller than the track's half height,
        // leaving a thin rim; at height 56, radius 28 and the knob's radius is 25.
        canvas.drawCircle(checked ? width - radius : radius, radius, radius - 3, paint);
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(SwitchButton button, boolean checked);
    }
}
