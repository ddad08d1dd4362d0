/*
 * Draws qnum filled dots in a two-column grid, with rows equal to half the count rounded up.
 * onMeasure asks for a height that fits those rows at ballRadius and ballSpacing plus padding.
 * onDraw ignores ballSpacing and spreads the dots evenly over whatever size it gets. Setters that
 * change the dots' size or spacing request a new layout before redrawing.
 */
package com.torrodor.pprobot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.torrodor.pprobot.R;

/*
点阵视图，用于显示点阵
 */
public class BallView  extends View {
    private Paint paint;
    private int qnum = 5; // 默认5个点
    private int ballRadius = 10; // 点半径
    private int ballSpacing = 10; // 点间距

    public BallView(Context context) {
        super(context);
        initPaint();
    }

    public BallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getColor(R.color.logo_color));
        paint.setStyle(Paint.Style.FILL);
    }

    public int getQnum() {
        return qnum;
    }

    public void setQnum(int qnum) {
        // Negative counts become 0, and onDraw then draws nothing. A relayout is requested as well,
        // because the measured height depends on the count.
        this.qnum = Math.max(0, qnum);
        requestLayout();
        invalidate(); // 触发重绘
    }
    public int getBallRadius() {
        return ballRadius;
    }
    public void setBallRadius(int radius) {
        this.ballRadius = radius;
        requestLayout();
        invalidate();
    }
    public void setBallSpacing(int spacing) {
        this.ballSpacing = spacing;
        requestLayout();
        invalidate();
    }
    public void setBallColor(int color) {
        paint.setColor(color);
        invalidate();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (qnum <= 0) return;

        // 获取视图宽高（考虑padding）
        int width = getWidth();
        int height = getHeight();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        // 点阵排列：每行2个
        int rows = (int) Math.ceil(qnum / 2.0);
        int colsPerRow = 2; // 每行2个

        // 计算点的横向间距（水平方向均匀）
        int availableWidth = width - left - right - 2 * ballRadius * colsPerRow;
        // Each row has three gaps: left, middle and right. Width 200, no padding and radius 10
        // give 160 / 3 = 53, so the centres are at x 63 and 136; integer division leaves the
        // remainder on the right.
        int horizontalSpacing = availableWidth / (colsPerRow + 1);

        // 计算点的纵向间距（垂直方向均匀）
        int availableHeight = height - top - bottom - rows * 2 * ballRadius;
        // Rows + 1 gaps: height 90 with 3 rows of radius 10 gives 30 / 4 = 7, so the centres are
        // at y 17, 44 and 71. When the dots don't fit, this is negative and the dots overlap.
        int verticalSpacing = availableHeight / (rows + 1);

        // 绘制所有点（2列布局）
        for (int i = 0; i < qnum; i++) {
            // Dots fill left to right, row by row, so an odd count leaves the last dot alone in
            // the left column.
            int row = i / colsPerRow;
            int col = i % colsPerRow;

            // 计算圆心坐标
            int centerX = left + horizontalSpacing * (col + 1) + ballRadius * 2 * col + ballRadius;
            int centerY = top + verticalSpacing * (row + 1) + ballRadius * 2 * row + ballRadius;

            canvas.drawCircle(centerX, centerY, ballRadius, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算总高度：行数 * (点直径 + 点间距) + padding
        int rows = (int) Math.ceil(qnum / 2.0);
        // qnum 5, radius 10, spacing 10 and no padding give 3 rows × 30 = 90 px. resolveSize then
        // keeps this unless the height spec is exact or caps it lower, and the width is taken
        // straight from its spec.
        int totalHeight = getPaddingTop() + rows * (2 * ballRadius + ballSpacing) + getPaddingBottom();

        // 设置测量尺寸
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(totalHeight, heightMeasureSpec)
        );
    }
}
