/*
 * Draws a quadratic Bézier arc between two points on a shared base line near the bottom edge, with
 * a filled ball that travels along the arc in a repeating three-second loop. onSizeChanged derives
 * every coordinate from the view size. It sets the base line and the end point, places the start
 * through setDevicePos, and only then computes the control point, whose x is the midpoint of the
 * two ends. Each animator frame stores progress and invalidates, so onDraw strokes the path and
 * draws the ball at the Bézier position for that progress. Attaching to a window starts the loop
 * and detaching cancels it.
 */
package com.torrodor.pprobot.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.torrodor.pprobot.R;

// 定义贝塞尔曲线路径
public class BallArcView extends View {

    /**
     * setCurvature clamps this to 0..1, while readAttributes takes the layout value as given.
     */
    private float curvature = 1.0f;    // 贝塞尔曲线控制点高度系数
    private float margin = 10;

    private Paint strokePaint;

    private float viewWidth, viewHeight; // 视图宽高
    private float clampedWidth, clampedHeight; // 视图宽高
    private float unitSize;  // 视图宽度的十二分之一

    private PointF startPoint;      // 贝塞尔曲线起点
    private PointF endPoint;    // 贝塞尔曲线终点
    private PointF controlPoint;     // 贝塞尔曲线控制点
    private float baseY;
    private int devicePos = 2;

    private ValueAnimator animator;
    private float progress; // 表示小球在曲线上的进度 0-1
    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6f);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xFFFF0000);
        initAnimator();
    }
    public BallArcView(Context context) {
        super(context);
        startPoint = new PointF();
        endPoint = new PointF();
        controlPoint = new PointF();
        initPaint();
    }

    public BallArcView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        startPoint = new PointF();
        endPoint = new PointF();
        controlPoint = new PointF();

        initPaint();
        // This runs after initPaint because it recolors strokePaint. With attributes present, the
        // stroke becomes king_color unless parabolaStrokeColor is set, while the one-argument
        // constructor keeps the red from initPaint.
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveParabolaView);
        try{
            // getDimension returns pixels, so the default margin is 10 px.
            margin = ta.getDimension(R.styleable.AdaptiveParabolaView_parabolaMargin, margin);
            curvature = ta.getFloat(R.styleable.AdaptiveParabolaView_parabolaCurvature, curvature);

            int color = ta.getColor(R.styleable.AdaptiveParabolaView_parabolaStrokeColor,
                    getResources().getColor(R.color.king_color));
            strokePaint.setColor(color);
        }finally {
            ta.recycle();
        }
    }

    public BallArcView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        startPoint = new PointF();
        endPoint = new PointF();
        controlPoint = new PointF();

        initPaint();
        readAttributes(context, attrs);
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000); // 动画时长3秒
        animator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
        animator.setRepeatMode(ValueAnimator.RESTART);   // 每次从起点重新开始
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startAnimation() {
        // The guard keeps a second attach from restarting the loop at its start.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator.isRunning()) {
            // After cancelling, progress keeps its last value, so a later redraw shows the ball
            // where it stopped.
            animator.cancel();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // A width of 1200 gives unitSize 100, start x of 100, 300 or 500, and end x 1200 - 200 =
        // 1000.
        unitSize = viewWidth / 2/ 6f;
        clampedWidth = Math.max(0, w);
        clampedHeight = Math.max(0, h);

        baseY = viewHeight - margin;

        startPoint.set(0, baseY);
        ppLength = viewWidth - 2 * unitSize;
        endPoint.set(ppLength, baseY);
        // setDevicePos must come before updateControlPoint, because the control x averages the
        // start and end x.
        setDevicePos(devicePos);
        updateControlPoint();

        strokePaint.setStrokeWidth(6);
    }

    private int offset = 0;
    private void updateControlPoint() {
        float controlX = (startPoint.x + endPoint.x) / 2;
        // For heights above 120 (at curvature 1) this is negative, which puts the control point
        // above the view. With equal end heights, the arc peaks at half baseY plus half controlY.
        // Height 600, margin 10, curvature 1 and offset 0 give controlY -480 and a peak y of 295 -
        // 240 = 55.
        float controlY = curvature * (clampedHeight * ( -1f) + 120) - offset;
        controlPoint.set(controlX, controlY);
    }

    public void setCurvature(float v) {
        curvature = Math.max(0, Math.min(1, v));
        updateControlPoint();
        invalidate();
    }
    public void setMargin(float margin) {
        this.margin = margin;
        // The base line and both ends move at once, since a layout pass calls onSizeChanged only
        // when the size changes.
        baseY = viewHeight - margin;
        endPoint.set(endPoint.x, baseY);
        setDevicePos(devicePos);
        invalidate();
    }

    public float getCurvature() {
        return curvature;
    }
    private float ppLength = 0;

    public void setDevicePos(int pos) {
        this.devicePos = pos;
        float x;
        // Positions up to 3, 4 to 6, and above 6 give start x of 1, 3 and 5 units. The control
        // point is not recomputed here; onSizeChanged calls updateControlPoint right after.
        if (pos <= 3) {
             x = unitSize * 1;
        }else if(pos <= 6){
             x = unitSize * 3;
        }else {
             x = unitSize * 5;
        }

        startPoint.set(x, viewHeight - this.margin);
    }
    public void setEndLength(PointF  length) {

        // Only x is taken from the argument; the end keeps its current y.
        endPoint.set(length.x, endPoint.y);
    }

    public void setPpLength(float length) {
        this.ppLength = length;
        // This also puts the end back on the base line.
        endPoint.set(length,  baseY);
    }

    private PointF quadraticBezier(float t, PointF p0, PointF p1, PointF p2) {
        PointF result = new PointF();

        // 计算二次贝塞尔公式
        float oneMinusT = 1 - t;
        float oneMinusTSquared = oneMinusT * oneMinusT;
        float tSquared = t * t;

        // At t = 0.5 the weights are 0.25, 0.5 and 0.25; at t = 0 and t = 1 the result is p0 and
        // p2.
        result.x = oneMinusTSquared * p0.x + 2 * oneMinusT * t * p1.x + tSquared * p2.x;
        result.y = oneMinusTSquared * p0.y + 2 * oneMinusT * t * p1.y + tSquared * p2.y;

        return result;
    }
    private void drawBall(Canvas canvas) {
        Paint ballPaint = new Paint();
        ballPaint.setColor(getResources().getColor(R.color.logo_color));
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setAntiAlias(true);

        // 计算当前进度的贝塞尔曲线位置
        PointF ballPosition = quadraticBezier(progress, startPoint, controlPoint, endPoint);
        // The ball uses the same three points as the stroked path, so its centre stays on the arc.
        canvas.drawCircle(ballPosition.x, ballPosition.y, 16, ballPaint);
    }

    public void setOffset(int off) {
        // The doubled value is subtracted from the control y, lifting the arc: off 30 raises the
        // control point by 60 px. No invalidate is issued here; while the animator runs, its next
        // frame redraws.
        this.offset = off * 2;
        updateControlPoint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first size pass all points are still (0, 0), so nothing is drawn.
        if (viewWidth == 0 || viewHeight == 0) return;

        // 创建二次贝塞尔曲线路径
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        // 绘制曲线
        canvas.drawPath(path, strokePaint);
        drawBall(canvas);
    }
}
