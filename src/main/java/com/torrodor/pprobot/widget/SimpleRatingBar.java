/*
 * Draws five stars in a row and keeps a grade from 0 to 5 that sets how many are lit. Touch down
 * and move turn the finger's x into a grade by rounding up to the star slot under it; setGrade
 * goes through the same clamp-and-compare path but marks the change as not from the user. The
 * listener fires only when the clamped grade actually changes. Size is five stars of 24dp with 8dp
 * gaps plus padding, and onDraw rebuilds each star's ten-point path on every frame.
 */
package com.torrodor.pprobot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 *    desc   : 星级评分条（5 颗星，等级 0~5）。点击或滑动改等级，setGrade 改等级时也通知监听
 */
public class SimpleRatingBar extends View {

    private static final int GRADE_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Star width and height in pixels, from 24dp; slots are starSize plus starSpace wide.
     */
    private final float starSize;
    private final float starSpace;

    private float grade;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp in pixels for this screen, so sizes scale with density.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        starSize = 24 * dp;
        starSpace = 8 * dp;
    }

    public void setGrade(float grade) {
        changeGrade(grade, false);
    }

    public float getGrade() {
        return grade;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void changeGrade(float grade, boolean fromUser) {
        // Clamps into 0..5 first, so setGrade(7) stores 5 and setGrade(-1) stores 0.
        grade = Math.max(0, Math.min(GRADE_COUNT, grade));
        // Exact float compare; repeated touches over the same star do not notify again.
        if (this.grade == grade) {
            return;
        }
        this.grade = grade;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, grade, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With dp 1, a slot is 32px: x 40 past the left padding gives 40/32 = 1.25,
                // rounded up to grade 2; x exactly 0 gives 0, and left of the padding goes
                // negative and clamps to 0.
                changeGrade((float) Math.ceil((event.getX() - getPaddingLeft()) / (starSize + starSpace)), true);
                return true;
            case MotionEvent.ACTION_UP:
                // Lift is reported as a click so click listeners and accessibility see the
                // gesture; the grade was already set on down and move.
                performClick();
                return true;
            default:
                // Every event is consumed so the view keeps receiving the rest of the gesture.
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At dp 1 with no padding: 5 * 24 + 4 * 8 = 152px wide and 24px tall, then resolveSize
        // fits this to the parent's spec.
        int width = (int) (getPaddingLeft() + getPaddingRight() + GRADE_COUNT * starSize + (GRADE_COUNT - 1) * starSpace);
        int height = (int) (getPaddingTop() + getPaddingBottom() + starSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = starSize / 2;
        float top = getPaddingTop();
        for (int i = 0; i < GRADE_COUNT; i++) {
            float centerX = getPaddingLeft() + i * (starSize + starSpace) + radius;
            float centerY = top + radius;
            starPath.reset();
            // Ten points alternate between the outer radius and 0.45 of it, 36 degrees apart,
            // starting straight up at -90 degrees, which traces a five-pointed star.
            for (int point = 0; point < 10; point++) {
                double angle = Math.PI / 5 * point - Math.PI / 2;
                float r = point % 2 == 0 ? radius : radius * 0.45f;
                float x = centerX + (float) (r * Math.cos(angle));
                float y = centerY + (float) (r * Math.sin(angle));
                if (point == 0) {
                    starPath.moveTo(x, y);
                } else {
                    starPath.lineTo(x, y);
                }
            }
            starPath.close();
            // A star is lit when its index is below the grade, so a grade of 2.5 from setGrade
            // lights stars 0, 1 and 2.
            paint.setColor(i < grade ? 0xFFFFB400 : 0xFFDDDDDD);
            canvas.drawPath(starPath, paint);
        }
    }

    public interface OnRatingBarChangeListener {

        void onRatingChanged(SimpleRatingBar ratingBar, float grade, boolean fromUser);
    }
}
