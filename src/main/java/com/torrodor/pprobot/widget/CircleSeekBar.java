/*
 * Draws a half-circle gauge of 101 ticks (steps 0 to 100) over the upper half of a circle that
 * sits near the view's bottom edge. The tick at the current progress gets a longer line and an
 * outward-pointing triangle. A tap near a tick selects that step. onSizeChanged computes the
 * center, radius, arc bounds and every tick position, and both onDraw and onTouchEvent read those
 * cached points. setCurProcess clamps progress to 0..100 and triggers a redraw, and a tap also
 * reports the chosen index to the registered listener.
 */
package com.torrodor.pprobot.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleSeekBar extends View {
    private Paint tickPaint, minorTickPaint, indicatorPaint;
    private Paint arcPaint;
    private Paint highlightPaint;
    private RectF arcRect;
    private Bitmap backgroundImage;

    private float centerX, centerY, radius;
    /**
     * Index of the highlighted tick; setCurProcess keeps it within 0..100.
     */
    private int progress = 50;

    /**
     * One anchor point per step 0..100 on the arc, filled by onSizeChanged; slots stay null until
     * the first layout, and drawing and hit-testing skip them.
     */
    private PointF[] tickPoints = new PointF[101];
    private OnScaleClickListener scaleClickListener;
    /**
     * Compared strictly against the pixel distance from the touch to the nearest tick anchor.
     */
    private float clickThreshold = 40f; // 判断点击靠近刻度线的阈值

    public interface OnScaleClickListener {
        void onScaleClick(int progress);
    }

    public CircleSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.DKGRAY);
        tickPaint.setStrokeWidth(4);
        tickPaint.setStyle(Paint.Style.STROKE);

        minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTickPaint.setColor(Color.LTGRAY);
        minorTickPaint.setStrokeWidth(2);
        minorTickPaint.setStyle(Paint.Style.STROKE);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.parseColor("#5A5AE0"));
        highlightPaint.setStrokeWidth(6);
        highlightPaint.setStyle(Paint.Style.STROKE);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.parseColor("#5A5AE0"));
        indicatorPaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.parseColor("#80AAAAAA"));
        arcPaint.setStrokeWidth(3);
        arcPaint.setStyle(Paint.Style.STROKE);

    }

    public int getCurProcess() { return progress; }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundImage != null) {
            // A fresh copy is stretched to the exact view size on every draw, so the image's
            // aspect ratio is not kept.
            Bitmap scaledBg = Bitmap.createScaledBitmap(backgroundImage, getWidth(), getHeight(), false);
            canvas.drawBitmap(scaledBg, 0, 0, null);
        }
        canvas.drawArc(arcRect, 180, 180, false, arcPaint);

        // Every tenth tick is a major 30 px line and the rest are 20 px; the current progress
        // overrides both with a 35 px highlighted line.
        for (int i = 0; i <= 100; i++) {
            PointF pt = tickPoints[i];
            if (pt == null) continue;

            Paint usePaint;
            float length;
            if (i == progress) {
                usePaint = highlightPaint;
                length = 35f;
            } else if (i % 10 == 0) {
                usePaint = tickPaint;
                length = 30f;
            } else {
                usePaint = minorTickPaint;
                length = 20f;
            }

            // 1.8 degrees per step spreads 100 steps over 180 degrees: i=0 gives 180 (left end),
            // i=50 gives 90 (top), i=100 gives 0 (right end).
            double angleDeg = 180 - (i * 1.8);
            double rad = Math.toRadians(angleDeg);

            float dx = (float) Math.cos(rad);
            // Sine is negated because screen y grows downward, so (dx, dy) is the outward radial
            // direction and ticks extend away from the center.
            float dy = (float) -Math.sin(rad);
            canvas.drawLine(pt.x, pt.y, pt.x + dx * length, pt.y + dy * length, usePaint);
        }

        if (progress >= 0 && progress <= 100) {
            PointF pt = tickPoints[progress];
            if (pt != null) {
                double angleDeg = 180 - (progress * 1.8);
                double rad = Math.toRadians(angleDeg);

                float dx = (float) Math.cos(rad);
                float dy = (float) -Math.sin(rad);

                float arrowLength = 40f;
                float arrowWidth = 30f;

                // Rotating the radial direction by 90 degrees gives the triangle's base direction,
                // so the base is 30 px wide and centered on the tick point, and the apex is 40 px
                // outward.
                float dxPerp = -dy;
                float dyPerp = dx;

                // Triangle pointing outward from the current tick
                Path path = new Path();
                path.moveTo(pt.x + dx * arrowLength, pt.y + dy * arrowLength);
                path.lineTo(pt.x + dxPerp * arrowWidth / 2, pt.y + dyPerp * arrowWidth / 2);
                path.lineTo(pt.x - dxPerp * arrowWidth / 2, pt.y - dyPerp * arrowWidth / 2);
                path.close();

                canvas.drawPath(path, indicatorPaint);

            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves a 50 px margin on each side horizontally and needs 100 px of vertical slack; e.g.
        // w=600, h=400 gives min(250, 300) = 250, so the arc's top is at 400 - 50 - 250 = 100.
        radius = Math.min((w - 100f) / 2f, h - 100f);
        centerX = w / 2f;
        centerY = h - 50f;

        arcRect = new RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
        );


        for (int i = 0; i <= 100; i++) {
            double angleDeg = 180 - (i * 1.8);
            double rad = Math.toRadians(angleDeg);
            float x = (float) (centerX + radius * Math.cos(rad));
            float y = (float) (centerY - radius * Math.sin(rad));
            tickPoints[i] = new PointF(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press is handled, and only while a listener is set; every other event goes to the
        // default View handling.
        if (scaleClickListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            int closestIndex = -1;
            float minDist = Float.MAX_VALUE;

            // Linear scan for the nearest anchor; because the comparison is strict, ties keep the
            // lower index.
            for (int i = 0; i <= 100; i++) {
                PointF pt = tickPoints[i];
                if (pt == null) continue;
                float dist = (float) Math.hypot(x - pt.x, y - pt.y);
                if (dist < minDist) {
                    minDist = dist;
                    closestIndex = i;
                }
            }
            Log.d("circleSeekBar", "====" + closestIndex);
            // A press farther than the threshold from every tick falls through to the default
            // handling and is not consumed.
            if (closestIndex != -1 && minDist < clickThreshold) {
                setCurProcess(closestIndex);
                if (scaleClickListener != null) {
                    scaleClickListener.onScaleClick(closestIndex);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        this.backgroundImage = bitmap;
        invalidate();
    }

    public void setBackgroundImage(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            this.backgroundImage = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Non-bitmap drawables are rendered at the current view size, so this path needs the
            // view to be laid out, because createBitmap requires positive dimensions.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            this.backgroundImage = bitmap;
        }
        invalidate();
    }


    public void setClickThreshold(float threshold) {
        this.clickThreshold = threshold;
    }

    /**
     * Out-of-range values are clamped: 150 becomes 100 and -3 becomes 0. A redraw is requested
     * only when the stored value actually changes.
     */
    public void setCurProcess(int progress) {
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Passing null turns off tap selection, since onTouchEvent checks for a listener first.
     */
    public void setOnScaleClickListener(OnScaleClickListener listener) {
        this.scaleClickListener = listener;
    }
}
