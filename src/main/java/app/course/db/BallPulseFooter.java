/*
 * Draws a load-more footer that shows either a centered "no more data" label or three dots that
 * bounce one after another. onStartAnimator records a start time and raises the animating flag.
 * dispatchDraw derives each dot's height from the time elapsed since that start and keeps
 * requesting redraws while the flag is set. onFinish clears the flag, which ends the redraw loop.
 * Ball colors come from setColor, or from theme colors passed to setPrimaryColors when no custom
 * color has been set.
 */
package app.course.db;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.torrodor.pprobot.R;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 三个跳动的小球
 */
public final class BallPulseFooter extends SimpleComponent implements RefreshFooter {
    private boolean noMoreData;//是否显示没有更多数据
    private final float noMoreTextWidth;//提示没有更多数据的文本宽度
    /**
     * Used both as the horizontal gap between neighbouring dots and as padding subtracted from the
     * drawable size.
     */
    private final float strokeWidth;//小球间距
    private final Paint paint;//画笔工具

    // 动画相关变量
    private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private int idleColor = 0xffeeeeee;
    /**
     * Dot i takes colors[i % colors.length], so a single-entry array paints all three dots the
     * same.
     */
    private int colors[] = new int[]{
            0xff30b399,
            0xffff4600,
            0xff142dcc
    };
    private boolean hasCustomIdleColor;
    private boolean hasCustomColors;
    private long animationStartTime = 0L;
    private boolean animating = false;

    public BallPulseFooter(Context context) {
        this(context, null);
    }

    /**
     * The minimum height, text size and dot gap are read from dimension resources, so they scale
     * with screen density.
     */
    public BallPulseFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        setMinimumHeight((int) getResources().getDimension(R.dimen.dp_60));

        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        mSpinnerStyle = SpinnerStyle.Translate;

        strokeWidth = getResources().getDimension(R.dimen.dp_2);
        paint.setTextSize(getResources().getDimension(R.dimen.sp_14));
        // Measured once here; the label is centered horizontally with this width, so the text size
        // must be set before measuring.
        noMoreTextWidth = paint.measureText(getContext().getString(R.string.common_no_more_data));
    }

    /**
     * Replaces all three dot colors with one color; paint is only updated right away while
     * animating.
     */
    public BallPulseFooter setColor(@ColorInt int color) {
        colors = new int[]{color};
        hasCustomColors = true;
        if (animating) {
            paint.setColor(color);
        }
        return this;
    }

    /**
     * The idle color goes to paint immediately only when no animation is running; otherwise
     * onFinish applies it.
     */
    public BallPulseFooter setIdleColor(@ColorInt int idleColor) {
        this.idleColor = idleColor;
        hasCustomIdleColor = true;
        if (!animating) {
            paint.setColor(idleColor);
        }
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return true;
    }

    public BallPulseFooter setStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (noMoreData) {
            paint.setColor(0xff898989);
            canvas.drawText(
                    getContext().getString(R.string.common_no_more_data),
                    (w - noMoreTextWidth) / 2.0f,
                    (h - paint.getTextSize()) / 2.0f, paint
            );
        } else {
            long currentTime = System.currentTimeMillis();
            // Example: 1080×180 px with a 6 px gap gives r = (180 − 12) / 7 = 24. Dots are then
            // spaced 2r + gap = 54 apart and drawn with radius r / 3 = 8, so their centers sit at
            // 486, 540 and 594.
            float r = (Math.min(w, h) - strokeWidth * 2) / 7;
            float cX = w / 2.f - (r * 2 + strokeWidth);
            float cY = h / 2.f;
            float jumpHeight = 10; // 跳动高度
            long animationDuration = 750; // 动画持续时间
            long delayBetweenBalls = 120; // 小球之间的延迟时间

            for (int i = 0; i < 3; i++) {
                // Dot i starts (i + 1) × 120 ms after the start time, which staggers the bounce;
                // before that delay its fraction stays at 0.
                long animationTime = currentTime - animationStartTime - (i + 1) * delayBetweenBalls;
                float animationFraction = animationTime > 0 ? (animationTime % animationDuration) / (float) animationDuration : 0;
                float interpolatedFraction = interpolator.getInterpolation(animationFraction);
                canvas.save();
                // The first half of the cycle rises from 10 px above center (f = 0) toward about 3
                // px above. The second half runs from 3 px below center (f = 0.5) to 10 px below
                // (f = 1).
                canvas.translate(cX + (r * 2 + strokeWidth) * i, interpolatedFraction < 0.5 ? cY - jumpHeight * (1 - interpolatedFraction * 2 * 0.7f) : cY + (interpolatedFraction * 2 * 0.7f - 0.4f) * jumpHeight);
                paint.setColor(colors[i % colors.length]);
                canvas.drawCircle(0, 0, r / 3 * 1, paint);
                canvas.restore();
            }
        }
        if (animating) {
            // Redraws every frame while animating; onFinish clears the flag, which stops the loop.
            postInvalidate();
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // Only the first call starts the clock; later state changes are ignored until onFinish resets
        // animating.
        if (animating) {
            return;
        }
        // invalidate only schedules a draw, so that draw already sees the flag and start time set
        // below.
        invalidate();
        animating = true;
        animationStartTime = System.currentTimeMillis();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        animating = false;
        animationStartTime = 0;
        paint.setColor(idleColor);
        return 0;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        // setColor marks the colors as custom, so the flag is cleared again afterwards; this keeps
        // later theme updates from being blocked.
        if (!hasCustomColors && colors.length > 1) {//安全的设置主题颜色
            setColor(colors[0]);
            hasCustomColors = false;
        }
        if (!hasCustomIdleColor) {//安全的设置主题颜色
            if (colors.length > 1) {
                setIdleColor(colors[1]);
            } else if (colors.length > 0) {
                // With a single theme color, the idle color is that color under a 0x99-alpha white
                // layer, about 60% white.
                setIdleColor(ColorUtils.compositeColors(0x99ffffff, colors[0]));
            }
            hasCustomIdleColor = false;
        }
    }
}
