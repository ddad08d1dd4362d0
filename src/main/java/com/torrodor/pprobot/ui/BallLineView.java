/*
 * Draws a straight line from a start point chosen by device position to an end point, with a ball
 * moving from start to end at constant speed in a repeating three-second loop. onSizeChanged first
 * sets a horizontal line across the middle, then lets setDevicePos move the start into a grid
 * built from twelfths of the width and sixths of the height. computeEndPoint replaces the end with
 * a point at a given angle and length from the current start, and setEndPoint replaces it with the
 * caller's object. Each animator frame stores progress and invalidates, and onDraw places the ball
 * by linear interpolation.
 */
package com.torrodor.pprobot.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torrodor.pprobot.R;

public class BallLineView extends View {
    private PointF startPoint, endPoint;  // 起点和终点坐标
    // 小球参数
    private float ballRadius;     // 小球半径
    private float unit;
    private float spacing;
    private Paint linePaint;             // 直线画笔
    private Paint ballPaint;             // 小球画笔

    // 动画相关
    private ValueAnimator animator;
    private float progress;              // 动画进度 0~1

    private int devicePos = 2;

    public BallLineView(Context context) {
        super(context);
        initPaints();
    }

    public BallLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BallLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        startPoint = new PointF();
        endPoint = new PointF();
        // 初始化线画笔
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6f);
        linePaint.setColor(getResources().getColor(R.color.king_color));
        linePaint.setAntiAlias(true);

        // 初始化小球画笔
        ballPaint = new Paint();
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setColor(getResources().getColor(R.color.logo_color));
        ballPaint.setAntiAlias(true);

        // The radius is also the inset of the default end points at the next size change.
        ballRadius = 16;

        initAnimator();
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000); // 动画时长3秒
        animator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
        animator.setRepeatMode(ValueAnimator.RESTART);   // 每次从起点重新开始
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate(); // 触发重绘
            }
        });
    }

    public void startAnimation() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    // 在视图附加到窗口时自动启动动画
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    // 在视图从窗口分离时停止动画
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, linePaint);
        drawBall(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w is an int, so w/2 truncates before the float division: widths 1200 and 1201 both give
        // unit 100.
        unit = w/2/6f;
        spacing = h/6f;
        // 设置默认起点（左侧中心）和终点（右侧中心）
        startPoint.set(ballRadius, h / 2f);
        // Both ends sit ballRadius in from the sides, so a ball at either end is fully inside the
        // view; the start is then overwritten by setDevicePos.
        endPoint.set(w - ballRadius, h / 2f);
        setDevicePos(devicePos);
    }

    private void drawBall(Canvas canvas) {
        // 计算当前进度下的小球位置
        float currentX = startPoint.x + (endPoint.x - startPoint.x) * progress;
        float currentY = startPoint.y + (endPoint.y - startPoint.y) * progress;

        canvas.drawCircle(currentX, currentY, ballRadius, ballPaint);
    }

    // 公共方法：设置起点坐标
    public void setStartPoint(float  x, float y) {
        // The next setDevicePos call or size change overwrites this.
        startPoint.set(x, y);
    }

    // 公共方法：设置终点坐标
    public void setEndPoint(PointF endPoint) {
        // The caller's object is stored itself, so later changes to it, including endPoint.set in
        // onSizeChanged, act on the same PointF.
        this.endPoint = endPoint;
    }

    public PointF computeEndPoint(float angle, float lengthFactor, float longOffset){
        // Length = 6 * unit * lengthFactor + 5 * unit + 2 * longOffset. With unit 100, lengthFactor 1 and
        // longOffset 10 this gives 1120 px.
        float dim = lengthFactor * unit * 6 + 5 * unit;
       dim +=  longOffset*2;

        // Angle is in degrees from the +x axis, and screen y grows downward, so positive angles
        // point below the horizontal. Angle 0 from (100, 300) with a length of 1120 ends at (1220,
        // 300).
        float x = (float) (startPoint.x + dim * Math.cos(Math.toRadians(angle)));
        float y = (float) (startPoint.y + dim * Math.sin(Math.toRadians(angle)));

        // The returned PointF is the view's own end point. No invalidate is issued; the next
        // animator frame draws the new line.
        endPoint = new PointF(x, y);
        return endPoint;
    }

    // 根据设备位置编号设置起点
    public void setDevicePos(int pos) {
        this.devicePos = pos;
        float startX;
        if (pos <= 3) {
            startX = unit* 1;
        }else if(pos <= 6){
            startX = unit*3;
        }else {
            startX = unit*5;
        }
        float startY;
        // Positions 3, 6 and 9 leave remainder 0 and take the lowest row; a negative pos gives a
        // negative remainder and also lands there. With 1200×600, pos 5 gives unit 100 and spacing
        // 100, so the start is (300, 300).
        float rem = pos % 3;
        if(rem == 1){
            startY = spacing * 1.3f;
        }else if(rem == 2){
            startY = spacing * 3f;
        }else {
            startY = spacing * 4.75f;
        }
        startPoint.set(startX, startY);
    }

    // 公共方法：设置小球半径
    public void setBallRadius(float radius) {
        // The ball redraws at the new size at once, but the default end insets change only at the
        // next size change.
        this.ballRadius = radius;
        invalidate();
    }

    // 公共方法：设置直线颜色
    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    // 公共方法：设置小球颜色
    public void setBallColor(int color) {
        ballPaint.setColor(color);
        invalidate();
    }

    // 公共方法：设置动画时长(毫秒)
    public void setAnimationDuration(long duration) {
        if (animator != null) {
            animator.setDuration(duration);
        }
    }
}
