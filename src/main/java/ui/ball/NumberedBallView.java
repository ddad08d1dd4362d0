/*
 * Draws a list of numbered circles at absolute view coordinates, with one shared paint for all
 * circles and one for all numbers. Callers add, remove or clear balls, and each change calls
 * invalidate so onDraw repaints the whole list. ballPosition turns an angle and a multiplier into
 * a point from the view's current size, which is zero until layout, so callers can register
 * OnViewMeasuredListener to learn when a real size exists. Color, fill/stroke and number text
 * settings change the shared paints and so affect every ball at once.
 */
package ui.ball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torrodor.pprobot.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  绘制带编号的球
 */
public class NumberedBallView extends View {

    /**
     * One paint for every ball, so color and style changes can't differ per ball.
     */
    private Paint ballPaint;
    private Paint numberPaint;
    /**
     * Default radius in pixels, used for any ball whose own radius is zero or negative.
     */
    private float defaultBallRadius = 26; // 默认球半径
    /**
     * Balls are drawn in list order, so a later ball paints over an earlier one at the same spot.
     */
    private List<Ball> balls = new ArrayList<>(); // 球对象列表

    /**
     * Lets a caller wait until the view has a size, since ballPosition returns the origin before
     * that.
     */
    public interface OnViewMeasuredListener {
        void onViewMeasured();
    }

    private OnViewMeasuredListener measuredListener;

    public NumberedBallView(Context context) {
        super(context);
        // Every constructor creates the paints, so they exist before any draw or setter runs.
        initPaints();
    }

    public NumberedBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NumberedBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Align.CENTER centers the text on cx. The baseline moves down by half the glyph bounds, so a
     * bounds height of 20 puts it at cy + 10 and the digits sit centered on cy.
     */
    private void drawNumber(Canvas canvas, String number, float cx, float cy) {
        // A new Rect per call; the height of the measured glyphs sets the baseline shift.
        Rect bounds = new Rect();
        numberPaint.getTextBounds(number, 0, number.length(), bounds);
        canvas.drawText(number, cx, cy + bounds.height() / 2f, numberPaint);
    }

    private void initPaints() {
        ballPaint = new Paint();
        ballPaint.setStyle(Paint.Style.FILL);
        // The fill color comes from a color resource and can be replaced later with setBallColor.
        ballPaint.setColor(getResources().getColor(R.color.dark_blue_color));
        ballPaint.setAntiAlias(true);

        numberPaint = new Paint();
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setColor(getResources().getColor(R.color.king_color));
        // Pixel size, not scaled for screen density.
        numberPaint.setTextSize(28);
        numberPaint.setAntiAlias(true);
        numberPaint.setTextAlign(Paint.Align.CENTER);
    }

    // 添加单个球
    public void addBall(float x, float y, int number) {
        // The two-argument Ball leaves radius at 0, so this ball follows defaultBallRadius.
        balls.add(new Ball(new PointF(x, y), number));
        invalidate();
    }

    // 添加单个球并设置半径
    public void addBallWithRadius(float x, float y, int number, float radius) {
        // A radius of 0 or less here also falls back to defaultBallRadius when drawn.
        balls.add(new Ball(new PointF(x, y), number, radius));
        invalidate();
    }

    // 添加多个球
    public void addBalls(List<Ball> ballList) {
        // The same Ball objects are kept, not copies, so changing their fields later shows up on
        // the next redraw.
        balls.addAll(ballList);
        invalidate();
    }

    /**
     * 根据角度和倍数计算球心位置, 视图尚未测量时返回原点
     * @param angle  角度
     * @param radius 倍数
     */
    public PointF ballPosition(float angle, float radius, float number) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return new PointF(0, 0);
        // width / 2 is integer division before dividing by 6f: a width of 601 gives 300 / 6 = 50.
        float itemRadius = width / 2 / 6f;
        float baseRadius = height / 6f;
        double radian = Math.toRadians(angle);
        // The start point is the left edge at half the height: 3 * height / 6.
        PointF startPosition = new PointF(0, 3 * baseRadius);
        // With width 600 and height 600, itemRadius is 50 and the start is (0, 300); a multiplier
        // of 1 at 0 degrees gives distance 150 + 150 = 300 and the point (300, 300).
        double distance = radius * itemRadius * 3 + itemRadius * 3;
        PointF endPosition = new PointF(
                (float) (Math.cos(radian) * distance + startPosition.x),
                (float) (Math.sin(radian) * distance + startPosition.y)
        );
        return endPosition;
    }

    // 清空球对象列表
    public void clearBalls() {
        // Paint settings and the default radius are left as they are; only the balls go.
        balls.clear();
        invalidate();
    }

    // 移除指定位置的球对象
    public void removeBallAt(float x, float y) {
        // Exact float equality removes every ball at that center. The i-- re-checks the element
        // that shifted into the freed index.
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);
            if (ball.center.x == x && ball.center.y == y) {
                balls.remove(i);
                i--;
            }
        }
        // Redraws even when nothing matched.
        invalidate();
    }

    // 设置球填充模式
    public void resetBallFill() {
        // Only the style goes back to fill; a stroke width set earlier stays on the paint.
        ballPaint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (Ball ball : balls) {
            // A ball's own radius wins only when it is positive.
            float currentRadius = ball.radius > 0 ? ball.radius : defaultBallRadius;
            canvas.drawCircle(ball.center.x, ball.center.y, currentRadius, ballPaint);
            // The number is drawn after its circle, so it stays on top of that ball.
            drawNumber(canvas, String.valueOf(ball.number), ball.center.x, ball.center.y);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass with a non-zero size, so the listener can be called many
        // times.
        if (getWidth() > 0 && getHeight() > 0 && measuredListener!= null) {
            measuredListener.onViewMeasured();
        }
    }

    /**
     * 设置球颜色
     *
     * @param color 颜色值
     */
    public void setBallColor(int color) {
        // Applies to every ball, already added or added later.
        ballPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置球描边样式
     *
     * @param strokeWidth 描边宽度
     */
    public void setBallStrokeStyle(int strokeWidth) {
        // Switches all balls to outlines until resetBallFill is called.
        ballPaint.setStyle(Paint.Style.STROKE);
        ballPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * 设置默认球半径
     *
     * @param radius 新半径值
     */
    public void setDefaultBallRadius(float radius) {
        // Only balls with a non-positive radius change.
        defaultBallRadius = radius;
        invalidate();
    }

    /**
     * 设置球上数字颜色
     *
     * @param color 颜色值
     */
    public void setNumberTextColor(int color) {
        // Affects the numbers on all balls.
        numberPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置球上数字文字大小
     *
     * @param textSize 文字大小
     */
    public void setNumberTextSize(float textSize) {
        // Taken as pixels, like the initial size of 28.
        numberPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * 设置监听view尺寸的回调函数
     */
    public void setOnViewMeasuredListener(OnViewMeasuredListener listener) {
        // Passing null stops callbacks, since onLayout checks for null.
        this.measuredListener = listener;
    }

    // 球对象类
    public static class Ball {
        /**
         * Public and mutable; the view reads these fields on every draw.
         */
        public PointF center;
        public int number;
        /**
         * Left at 0 by the two-argument constructor, which makes onDraw use the view's default
         * radius.
         */
        public float radius;

        public Ball(PointF center, int number) {
            this.center = center;
            this.number = number;
        }

        public Ball(PointF center, int number, float radius) {
            this.center = center;
            this.number = number;
            this.radius = radius;
        }
    }
}
