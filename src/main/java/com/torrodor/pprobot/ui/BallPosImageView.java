/*
 * A custom Android view that places numbered balls on two 3×3 grids of slots, one grid per half of
 * the view. It can also draw a trajectory from a fixed start point through the selected ball to
 * the view edge, with a small ball animating along that line. The add methods look up a slot
 * position and store the ball in a group keyed by side and slot. updateBallList then rebuilds
 * sortedBalls, which is sorted by id and is what drawing and selection use. onLayout must run with
 * a nonzero size before slots can be read, and it notifies MeasuredListener when that is done. The
 * move, rotate, angle and distance methods compute a new position relative to the start point and
 * commit it through updateBall.
 */
package com.torrodor.pprobot.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torrodor.pprobot.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BallPosImageView extends View {


    // 常量定义
    private static final int SLOT_COUNT = 9;
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    /**
     * Milliseconds between automatic selection changes, used both for the first post and for every
     * repost in startAutoSwitch.
     */
    private static final long AUTO_SWITCH_DELAY = 3000;

    /**
     * Fired from onLayout on every layout pass with a nonzero size, after slots, start point and
     * display points have been rebuilt; from then on slot lookups find filled slot lists. It can
     * fire more than once.
     */
    public interface MeasuredListener {
        void onMeasured();
    }
    private MeasuredListener measuredListener;


    // 小球数据类
    public static class Ball {
        public PointF position;   // 真实位置（逻辑/数据用）
        public PointF displayPoint;   // 实际绘制用（动画/显示用，可以和真实位置不同）
        public int id;
        /**
         * Zero, as left by the two-argument constructor, means defaultRadius is used for drawing
         * and for the fan-out spacing.
         */
        public float radius;
        /**
         * Set by addBallToGroup to "L_" or "R_" plus the slot index the caller passed, which names
         * this ball's list in ballGroups.
         */
        public String groupKey;

        /**
         * displayPoint starts as a separate PointF, so fan-out offsets applied later do not move
         * the data position.
         */
        public Ball(PointF position, int id) {
            this.position = position;
            this.id = id;
            this.displayPoint = new PointF(position.x, position.y);
        }
        public Ball(PointF position, int id,float radius) {
            this.position = position;
            this.id = id;
            this.radius = radius;
            this.displayPoint = new PointF(position.x, position.y);
        }
        public PointF getDrawPoint() {
            return displayPoint != null ? displayPoint : position;
        }

        public void setDisplayPoint(float x, float y) {
            if (displayPoint == null) {
                displayPoint = new PointF(x, y);
            } else {
                displayPoint.x = x;
                displayPoint.y = y;
            }
        }
        /**
         * Mutates the existing PointF in place, so any holder of a reference to position sees the
         * change; findBall hands out copies instead.
         */
        public void setPosition(float x, float y) {
            if (position == null) {
                position = new PointF(x, y);
            } else {
                position.x = x;
                position.y = y;
            }
            // 保证显示点和数据点一致
            setDisplayPoint(x, y);
        }
    }

    // 画笔和数据
    private Paint ballPaint;
    private Paint textPaint;
    private Paint trajectoryPaint;
    private Paint startPointPaint;
    private Paint movingBallPaint;

    // 球数据
    private Map<String, List<Ball>> ballGroups = new HashMap<>();
    /**
     * Flat list of every ball across all groups, ordered by id; currentIndex indexes into it and
     * onDraw iterates it. Only updateBallList and clearBalls change it.
     */
    private List<Ball> sortedBalls = new ArrayList<>();
    /**
     * Filled by initSlots column by column, so index = col * 3 + row and indices 0, 1, 2 run top
     * to bottom in the leftmost column.
     */
    private List<PointF> leftSlots = new ArrayList<>();
    private List<PointF> rightSlots = new ArrayList<>();

    // 定位相关
    private PointF startPoint;
    /**
     * Cached by initSlots; setBallAngle uses viewHeight to mirror y, so it stays 0 until a layout
     * with nonzero size.
     */
    private float viewWidth, viewHeight;
    /**
     * Becomes true after the first initSlots run with a nonzero size and is never reset; later
     * size changes rely on onLayout calling initSlots again.
     */
    private boolean slotsReady = false;

    // 状态
    private int currentIndex = 0;
    /**
     * Controls both the trajectory drawing and whether the auto-switch runnable keeps rescheduling
     * itself.
     */
    private boolean trajectoryEnabled = false;
    private boolean movingBallEnabled = false;

    // 动画和Handler
    private Handler handler;
    private Runnable autoSwitchRunnable;
    private ValueAnimator movingAnimator;  // 小球移动动画

    /**
     * Allocated once in initHandler and then mutated in place by the animator and resetStartPoint,
     * never replaced.
     */
    private PointF movingBallPoint;       // 动画小球的显示点
    /**
     * Written both by startMovingAnimation and by every onDraw call, so the animated ball and the
     * drawn line share one end point.
     */
    private PointF trajectoryEnd;

    // 配置参数
    private float defaultRadius = 28;
    private float movingRadius = 16;
    private Ball currentBall;
    /**
     * When false, the auto-switch runnable keeps rescheduling every AUTO_SWITCH_DELAY but does not
     * advance the selection.
     */
    private boolean autoSwitchBall=true; //定时自动切换小球



    /**
     * These static accessors expose a view instance's private state and return the live objects,
     * not copies.
     */
    public static int getCurrentIndex(BallPosImageView view) {
        return view.currentIndex;
    }
    /**
     * Stores the index without a bounds check and without changing currentBall;
     * callUpdateCurrentBall applies it.
     */
    public static int setCurrentIndex(BallPosImageView view,int index) {
        view.currentIndex=index;
        return view.currentIndex;
    }

    public static void callUpdateCurrentBall(BallPosImageView view) {
        view.updateCurrentBall();
    }
    public static List getBalls(BallPosImageView view) {
        return view.sortedBalls;
    }
    public static Handler getHandler(BallPosImageView view) {
        return view.handler;
    }
    public static PointF getMovingPoint(BallPosImageView view) {
        return view.movingBallPoint;
    }

    public static PointF getStartPoint(BallPosImageView view) {
        return view.startPoint;
    }

    public static PointF getTrajectoryEnd(BallPosImageView view) {
        return view.trajectoryEnd;
    }

    public static boolean isTrajectoryEnabled(BallPosImageView view) {
        return view.trajectoryEnabled;
    }
    public static boolean isAutoSwitchBall(BallPosImageView view) {
        return view.autoSwitchBall;
    }

    /**
     * Every constructor goes through init, so paints and the handler exist however the view is
     * created.
     */
    public BallPosImageView(Context context) {
        super(context);
        init();
    }

    public BallPosImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BallPosImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BallPosImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // ==================== 初始化方法 ====================

    private void init() {
        initPaints();
        initHandler();
    }

    private void initPaints() {
        // 主球画笔
        ballPaint = new Paint();
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setColor(getResources().getColor(R.color.dark_blue_color));
        ballPaint.setAntiAlias(true);

        // 文字画笔
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.king_color));
        // Text size is in raw pixels, not scaled by density.
        textPaint.setTextSize(38);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 轨迹画笔
        trajectoryPaint = new Paint();
        trajectoryPaint.setStyle(Paint.Style.STROKE);
        trajectoryPaint.setColor(getResources().getColor(R.color.king_color));
        trajectoryPaint.setStrokeWidth(5);
        trajectoryPaint.setAntiAlias(true);

        // 起点画笔
        startPointPaint = new Paint();
        startPointPaint.setStyle(Paint.Style.FILL);
        startPointPaint.setColor(getResources().getColor(R.color.king_color));
        startPointPaint.setAntiAlias(true);

        // 移动球画笔
        movingBallPaint = new Paint();
        movingBallPaint.setStyle(Paint.Style.FILL);
        movingBallPaint.setColor(getResources().getColor(R.color.logo_color));
        movingBallPaint.setAntiAlias(true);
    }

    private void initHandler() {
        // Bound to the main looper, so the auto-switch runnables run on the UI thread, where
        // invalidate and the selection state are touched.
        handler = new Handler(Looper.getMainLooper());
        movingBallPoint = new PointF();
    }

    private void initSlots() {
        // Before layout the size is 0, so this returns with the slot lists untouched and
        // slotsReady still false.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        leftSlots.clear();
        rightSlots.clear();

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Each half is split into 3 columns and the full height into 3 rows, and each slot is a
        // cell centre. Example for 1200×600: cells are 200×200, left slot 4 (col 1, row 1) is
        // (300, 300), and right slot 0 before flipping is (700, 100).
        float leftWidth = viewWidth / 2;
        float rightWidth = viewWidth / 2;
        float xOffset = leftWidth;

        float leftSlotWidth = leftWidth / 3;
        float rightSlotWidth = rightWidth / 3;
        float slotHeight = viewHeight / 3;

        // 左侧球位
        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 3; row++) {
                float x = col * leftSlotWidth + leftSlotWidth / 2;
                float y = row * slotHeight + slotHeight / 2;
                leftSlots.add(new PointF(x, y));
            }
        }

        // 右侧球位
        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 3; row++) {
                // xOffset shifts the right grid into the right half of the view.
                float x = rightSlotWidth / 2 + (col * rightSlotWidth + xOffset);
                float y = row * slotHeight + slotHeight / 2;
                rightSlots.add(new PointF(x, y));
            }
        }

        slotsReady = true;
    }

    /**
     * startPoint is always reassigned here, so calling this before layout yields (0, 0). The x
     * coordinate uses integer division of getWidth(), so a width of 1003 gives x = 125.
     */
    private void resetStartPoint() {
        float centerY = getHeight() / 2f;

        startPoint = new PointF(getWidth()/8, centerY);

        // 重要：初始化移动球位置为起点
        if (movingBallPoint != null && startPoint != null) {
            // Parks the animated ball on the new start point so it does not stay at a position
            // from the old size.
            movingBallPoint.set(startPoint.x, startPoint.y);
        }
    }

    // ==================== 球管理方法 ====================

    private String makeGroupKey(boolean isLeft, int index) {
        // The right side uses the caller's index, not the flipped one that getRightSlot reads, so
        // keys stay consistent per caller index.
        return (isLeft ? "L_" : "R_") + index;

    }

    /**
     * Balls with the same id are not merged: a group can hold duplicates, and each add triggers a
     * full rebuild of sortedBalls.
     */
    private void addBallToGroup(Ball ball, boolean isLeft, int index) {
        String groupKey = makeGroupKey(isLeft, index);
        List<Ball> group = ballGroups.get(groupKey);

        if (group == null) {
            group = new ArrayList<>();
            ballGroups.put(groupKey, group);
        }

        ball.groupKey = groupKey;
        group.add(ball);

        updateBallList();
    }

    private void addBallAt(float x, float y, int num, boolean isLeft, int slotIndex) {
        Ball ball = new Ball(new PointF(x, y), num);
        addBallToGroup(ball, isLeft, slotIndex);
    }
    private void addBallWithRadius(float originalX, float originalY, int num, float customRadius, boolean isLeft, int index) {
        Ball ball = new Ball(new PointF(originalX, originalY), num, customRadius);
        addBallToGroup(ball, isLeft, index);
    }

    /**
     * Display points are recomputed from position on every rebuild, so fan-out offsets never
     * accumulate. Example with three balls in one slot and radius 28: offset length 19.6 at 0°,
     * 120° and 240° gives (x+19.6, y), (x−9.8, y+16.97) and (x−9.8, y−16.97).
     */
    private void updateBallList() {
        sortedBalls.clear();
        for (Map.Entry<String, List<Ball>> entry : ballGroups.entrySet()) {
            List<Ball> group = entry.getValue();
            if (group == null || group.isEmpty()) continue;

            int n = group.size();
            if (n == 1) {
                Ball ball = group.get(0);
                ball.setDisplayPoint(ball.position.x, ball.position.y);
                sortedBalls.add(ball);
            } else {
                // 同一球位多个球时沿圆周错开显示
                float baseRadius = (group.get(0).radius > 0) ? group.get(0).radius : defaultRadius;
                for (int i = 0; i < n; i++) {
                    Ball ball = group.get(i);
                    double angle = 2 * Math.PI / n * i;
                    float offsetX = (float) (Math.cos(angle) * baseRadius * 0.7f);
                    float offsetY = (float) (Math.sin(angle) * baseRadius * 0.7f);
                    ball.setDisplayPoint(ball.position.x + offsetX, ball.position.y + offsetY);
                    sortedBalls.add(ball);
                }
            }
        }

        // HashMap iteration order is unspecified, so this stable sort by id fixes the order; balls
        // sharing an id keep whatever order the map produced.
        Collections.sort(sortedBalls, new Comparator<Ball>() {
            @Override
            public int compare(Ball a, Ball b) {
                return Integer.compare(a.id, b.id);
            }
        });

        // Selection is reconciled only while the trajectory is on. Otherwise currentBall is left
        // as it is.
        if (trajectoryEnabled) {
            checkCurrentBall();
        }
        invalidate();
    }


    /**
     * Ball does not override equals, so contains checks identity. Because updateBall mutates balls
     * in place, a moved ball stays the current one; only clearing or rebuilding with new objects
     * resets the selection to index 0.
     */
    private void checkCurrentBall() {
        if (sortedBalls.isEmpty()) {
            currentBall = null;
            stopAutoSwitch();
            invalidate();
            return;
        }
        if (currentBall != null && !sortedBalls.contains(currentBall)) {
            currentIndex = 0;
            updateCurrentBall();
        }
    }

    // ==================== 动画控制方法 ====================

    private void startMovingAnimation() {
        // 确保先取消之前的动画
        cancelMovingAnimation();

        // The cancel comes before this guard, so disabling the moving ball or losing the selection
        // also stops any running animation.
        if (!movingBallEnabled || startPoint == null || currentBall == null) {
            return;
        }
        // 计算轨迹终点
        PointF ballPoint = currentBall.getDrawPoint();
        float dx = ballPoint.x - startPoint.x;
        float dy = ballPoint.y - startPoint.y;
        // The end point is found by extending the start-to-ball direction from the ball to the
        // view edge, so the animated ball passes through the selected ball.
        trajectoryEnd= clipToBounds(ballPoint, dx, dy);


        // 创建新动画
        movingAnimator = ValueAnimator.ofFloat(0f, 1f);
        movingAnimator.setDuration(2000);
        movingAnimator.setInterpolator(new LinearInterpolator());
        movingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        movingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                if (movingBallPoint == null || startPoint == null || trajectoryEnd == null) {
                    return;
                }
                // Linear interpolation. Example: start (125, 300), end (1000, 100), progress 0.5
                // gives (562.5, 200).
                movingBallPoint.x = startPoint.x + (trajectoryEnd.x - startPoint.x) * progress;
                movingBallPoint.y = startPoint.y + (trajectoryEnd.y - startPoint.y) * progress;
                invalidate();
            }
        });
        movingAnimator.start();
    }

    /**
     * Only a running animator is cancelled and its reference dropped.
     */
    private void cancelMovingAnimation() {
        if (movingAnimator != null && movingAnimator.isRunning()) {
            movingAnimator.cancel();
            movingAnimator = null;
        }
    }

    /**
     * Sets trajectoryEnabled directly rather than through setTrajectoryEnabled, so
     * movingBallEnabled is left unchanged. stopAutoSwitch runs before the new runnable is posted,
     * so only one chain is ever queued.
     */
    public void startAutoSwitch() {
        if (sortedBalls.isEmpty()) {
            return;
        }

        trajectoryEnabled = true;
        updateCurrentBall();

        stopAutoSwitch();
        autoSwitchRunnable = new Runnable() {
            @Override
            public void run() {
                // Ends the chain quietly, without rescheduling, once the trajectory is turned off
                // or the list is emptied.
                if (!trajectoryEnabled || sortedBalls.isEmpty()) {
                    return;
                }
                if(autoSwitchBall){
                    // Wraps around: with 3 balls, index 2 becomes 0.
                    currentIndex = (currentIndex + 1) % sortedBalls.size();
                    updateCurrentBall();
                }
                handler.postDelayed(this, AUTO_SWITCH_DELAY);
            }
        };
        handler.postDelayed(autoSwitchRunnable, AUTO_SWITCH_DELAY);
    }

    public void stopAutoSwitch() {
        if (handler != null && autoSwitchRunnable != null) {
            handler.removeCallbacks(autoSwitchRunnable);
            autoSwitchRunnable = null;
        }
    }

    /**
     * An out-of-range index leaves currentBall as it was, while still letting the caller's
     * currentIndex stand.
     */
    private void updateCurrentBall() {
        if (sortedBalls.isEmpty() || currentIndex < 0 || currentIndex >= sortedBalls.size()) {
            return;
        }

        currentBall = sortedBalls.get(currentIndex);
        // This restarts the animation with an end point computed for the newly selected ball.
        if (movingBallEnabled && startPoint != null) {
            startMovingAnimation();
        }
        invalidate();
    }

    // ==================== 绘制辅助方法 ====================

    // 沿方向(dx, dy)从起点延伸到视图边界
    private PointF clipToBounds(PointF start, float dx, float dy) {
        // Treats the ray as start + t·(dx, dy) and computes t for each view edge it can cross,
        // keeping the smallest positive t. Example: start (600, 200), direction (475, −100), view
        // 1200×600: t2 ≈ 1.263 and t3 = 2 are positive, t wins at 1.263, and the end is (1200,
        // 73.7).
        float width = getWidth();
        float height = getHeight();
        float startX = start.x;
        float startY = start.y;

        // A zero direction occurs when the ball sits exactly on the start point, and then the ray
        // ends at the ball.
        if (dx == 0 && dy == 0) {
            return new PointF(startX, startY);
        }

        float t1 = Float.MAX_VALUE, t2 = Float.MAX_VALUE;
        float t3 = Float.MAX_VALUE, t4 = Float.MAX_VALUE;

        if (dx != 0) {
            t1 = (0 - startX) / dx;
            t2 = (width - startX) / dx;
        }
        if (dy != 0) {
            t3 = (0 - startY) / dy;
            t4 = (height - startY) / dy;
        }

        float t = Float.MAX_VALUE;
        if (t1 > 0) t = Math.min(t, t1);
        if (t2 > 0) t = Math.min(t, t2);
        if (t3 > 0) t = Math.min(t, t3);
        if (t4 > 0) t = Math.min(t, t4);

        float endX = startX + dx * t;
        float endY = startY + dy * t;

        // Clamping keeps the end inside the view even when no edge gave a positive t and t stayed
        // Float.MAX_VALUE.
        endX = Math.max(0, Math.min(width, endX));
        endY = Math.max(0, Math.min(height, endY));

        return new PointF(endX, endY);
    }

    private void drawLabel(Canvas canvas, String label, float centerX, float centerY) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // drawText takes a baseline, so shifting down by half the text height roughly centres the
        // digits on the ball.
        float y = centerY + bounds.height() / 2f;
        canvas.drawText(label, centerX, y, textPaint);
    }

    // ==================== View生命周期方法 ====================

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing order sets the layers: trajectory and start point first, then balls, then the
        // moving ball on top.
        super.onDraw(canvas);

        // 1. 绘制轨迹线和起点（最底层）
        if (trajectoryEnabled && startPoint != null && currentBall != null) {
            PointF ballPoint = currentBall.getDrawPoint();

            // 计算轨迹终点
            float dx = ballPoint.x - startPoint.x;
            float dy = ballPoint.y - startPoint.y;
            // Recomputed each frame, so the drawn line follows a ball that has moved since the
            // animation started.
            trajectoryEnd = clipToBounds(ballPoint, dx, dy);

            // 绘制轨迹线
            canvas.drawLine(startPoint.x, startPoint.y, ballPoint.x, ballPoint.y, trajectoryPaint);
            canvas.drawLine(ballPoint.x, ballPoint.y, trajectoryEnd.x, trajectoryEnd.y, trajectoryPaint);

            // 绘制起点
            canvas.drawCircle(startPoint.x, startPoint.y, 8, startPointPaint);
        }

        // 2. 绘制球（中间层）
        for (Ball ball : sortedBalls) {
            float radius = ball.radius > 0 ? ball.radius : defaultRadius;
            PointF drawPoint = (ball.displayPoint != null) ? ball.displayPoint : ball.position;

            canvas.drawCircle(drawPoint.x, drawPoint.y, radius, ballPaint);
            drawLabel(canvas, String.valueOf(ball.id), drawPoint.x, drawPoint.y);
        }

        // 3. 绘制动画移动球（最顶层）
        if (movingBallEnabled && movingBallPoint != null) {
            canvas.drawCircle(movingBallPoint.x, movingBallPoint.y, movingRadius, movingBallPaint
            );
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout pass, recomputing slot centres and the start point for the current
        // size; stored ball positions are not moved to the new slots.
        super.onLayout(changed, left, top, right, bottom);

        if (getWidth() > 0 && getHeight() > 0) {
            initSlots();
            resetStartPoint();
            updateBallList();

            // 通知监听器布局完成
            if (measuredListener != null) {
                measuredListener.onMeasured();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the queued runnable and the repeating animator, so neither keeps calling
        // invalidate once the view is detached.
        super.onDetachedFromWindow();
        stopAutoSwitch();
        cancelMovingAnimation();
    }

    // ==================== 公共API方法 ====================

    public PointF getLeftSlot(int index) {
        // Indices outside 0–8 throw. If the view has no size yet, initSlots leaves the list empty
        // and get throws IndexOutOfBoundsException, so callers should wait for MeasuredListener.
        if (index < 0 || index >= SLOT_COUNT) {
            throw new IllegalArgumentException("Index must be between 0 and 8");
        }
        if (!slotsReady) {
            initSlots();
        }
        return leftSlots.get(index);
    }

    public PointF getRightSlot(int index) {
        if (index < 0 || index >= SLOT_COUNT) {
            throw new IllegalArgumentException("Index must be between 0 and 8");
        }
        if (!slotsReady) {
            initSlots();
        }
        // 右侧球位每列的行顺序上下翻转
        switch (index) {
            case 0:
                index=2;
                break;
            case 2:
                index=0;
                break;
            case 3:
                index=5;
                break;
            case 5:
                index=3;
                break;
            case 6:
                index=8;
                break;
            case 8:
                index=6;
                break;
            default:
                break;
        }
        // Swaps rows 0 and 2 within each column (0↔2, 3↔5, 6↔8; 1, 4 and 7 unchanged), so right
        // index 0 is the bottom of its column. For 1200×600, getRightSlot(0) is (700, 500).
        return rightSlots.get(index);
    }


    /**
     * The ball gets a new PointF built from the slot's coordinates, so later moves do not alter
     * the shared slot point.
     */
    public void addLeftBall(int slotIndex, int num) {
        PointF pos = getLeftSlot(slotIndex);
        addBallAt(pos.x, pos.y, num, true, slotIndex);
    }
    public void addLeftBallWithRadius(int slotIndex, int num, float customRadius) {
        PointF pos = getLeftSlot(slotIndex);
        addBallWithRadius(pos.x,pos.y,num,customRadius, true, slotIndex);
    }

    public void addRightBall(int slotIndex, int num) {
        PointF pos = getRightSlot(slotIndex);
        addBallAt(pos.x, pos.y, num, false, slotIndex);
    }
    public void addRightBallWithRadius(int slotIndex, int num, float customRadius) {
        PointF pos = getRightSlot(slotIndex);
        addBallWithRadius(pos.x, pos.y, num, customRadius, false, slotIndex);
    }


    /**
     * Returns a copy of the data position, not the fanned-out display point, for the first ball
     * with this id in id order, or null if there is none.
     */
    public PointF findBall(int ballNum) {
        for (Ball ball : sortedBalls) {
            if (ball.id == ballNum) {
                return new PointF(ball.position.x, ball.position.y);
            }
        }
        return null;
    }


    public void setAutoSwitchBall(boolean autoSwitch) {
        autoSwitchBall = autoSwitch;
    }

    /**
     * A negative index passes this check and is stored, but updateCurrentBall then leaves
     * currentBall unchanged.
     */
    public void setCurrentTargetIndex(int index) {
        if (index < sortedBalls.size()) {
            currentIndex = index;
            updateCurrentBall();
        }
    }

    /**
     * Enabling only animates when a ball is already selected; otherwise the moving ball sits on
     * the start point until updateCurrentBall starts the animation.
     */
    public void setMovingBallEnabled(boolean enabled) {
        if (this.movingBallEnabled == enabled) return;

        this.movingBallEnabled = enabled;
        if (enabled) {
            // 初始化起点和移动球位置
            if (startPoint == null) {
                resetStartPoint();
            }
            // 重要：初始化移动球到起点
            if (movingBallPoint != null && startPoint != null) {
                movingBallPoint.set(startPoint.x, startPoint.y);
            }
            // 启动动画
            startMovingAnimation();
        } else {
            // 停止动画
            cancelMovingAnimation();
        }
        invalidate();
    }

    public void setOnViewMeasuredListener(MeasuredListener listener) {
        this.measuredListener = listener;
    }

    /**
     * setMovingBallEnabled runs while trajectoryEnabled still holds the old value, so the two
     * flags always switch together. When enabling with balls present, selecting index 0 is what
     * starts the animation.
     */
    public void setTrajectoryEnabled(boolean enabled) {
        if (this.trajectoryEnabled == enabled) return;

        setMovingBallEnabled(enabled);

        this.trajectoryEnabled = enabled;

        if (enabled) {
            if (!slotsReady) {
                initSlots();
            }
            if (startPoint == null) {
                resetStartPoint();
            }

            if (!sortedBalls.isEmpty()) {
                currentIndex = 0;
                updateCurrentBall();
            }
        } else {
            currentBall = null;
            stopAutoSwitch();
        }

        invalidate();
    }

    /**
     * Leaves trajectoryEnabled, currentIndex, the slots and the start point as they are, so balls
     * added later are drawn without another layout.
     */
    public void clearBalls() {
        ballGroups.clear();
        sortedBalls.clear();
        currentBall = null;
        stopAutoSwitch();
        cancelMovingAnimation();
        invalidate();
    }

    /**
     * Slides the ball along the ray from the start point by offset pixels; a negative offset pulls
     * it inward, and distance is floored at 0. Example: start (125, 300), ball (525, 600),
     * distance 500, offset 100 gives (605, 660).
     */
    public boolean moveBall(int ballNum,float offset) {
        PointF ball = findBall(ballNum);
        if (ball == null) {
            Log.e("phoneYypingpang", "未找到编号为 " + ballNum + " 的球");
            return false;
        }
        if (startPoint == null) {
            // resetStartPoint always assigns startPoint, so after this call it is non-null, at (0,
            // 0) before layout.
            resetStartPoint();
            if (startPoint == null) {
                Log.e("phoneYypingpang", "起点未初始化");
                return false;
            }
        }
        // 计算原始向量和距离
        float dx = ball.x - startPoint.x;
        float dy = ball.y - startPoint.y;
        double originalDistance = Math.sqrt(dx * dx + dy * dy);
        // With the ball on the start point there is no direction; a zero offset still counts as
        // success.
        if (originalDistance < 0.001) {
            if (Math.abs(offset) < 0.001f) return true;
            Log.w("phoneYypingpang", "球在起点位置，无法确定移动方向");
            return false;
        }
        // 归一化方向向量
        float ux = dx / (float) originalDistance;
        float uy = dy / (float) originalDistance;
        // 计算新距离（不小于0）
        double newDistance = Math.max(0, originalDistance + offset);
        // 计算新坐标
        float newX = startPoint.x + ux * (float) newDistance;
        float newY = startPoint.y + uy * (float) newDistance;

        Log.d("phoneYypingpang", String.format("移动球 %d: 原距离=%.2f, 移动距离=%.2f, 新距离=%.2f, 方向=(%.2f, %.2f), 新位置=(%.2f, %.2f)",
                ballNum, originalDistance, offset, newDistance, ux, uy, newX, newY));

        return updateBall(ballNum, newX, newY);

    }
    /**
     * A plain pixel shift with no clamping, so the ball can be placed outside the view.
     */
    public boolean translateBall(int ballNum, float deltaX, float deltaY) {
        PointF ball = findBall(ballNum);
        if (ball == null) {
            return false;
        }
        float newX = ball.x + deltaX;
        float newY = ball.y + deltaY;
        Log.d("phoneYypingpang", "newX:" + newX + "  newY:" + newY);

        return updateBall(ballNum, newX, newY);
    }
    /**
     * Rotates about the start point at a fixed distance. Screen y points down, so positive degrees
     * turn clockwise on screen: a ball at (225, 300) with start (125, 300) and +90 ends at (125,
     * 400).
     */
    public boolean rotateBall(int ballNum, float angleOffsetDegrees) {
        // 查找球
        PointF ball = findBall(ballNum);
        if (ball == null) {
            Log.e("phoneYypingpang", "未找到编号为 " + ballNum + " 的球");
            return false;
        }
        // 检查起点是否初始化
        if (startPoint == null) {
            resetStartPoint();
            if (startPoint == null) {
                Log.e("phoneYypingpang", "起点未初始化");
                return false;
            }
        }
        // 计算向量和距离
        float dx = ball.x - startPoint.x;
        float dy = ball.y - startPoint.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // 球在起点位置时无法旋转
        if (distance < 0.001) {
            Log.w("phoneYypingpang", "球在起点位置，无法进行旋转操作");
            return false;
        }
        // 计算当前角度（弧度）
        double currentAngle = Math.atan2(dy, dx);
        // 计算新角度
        double newAngle = currentAngle + Math.toRadians(angleOffsetDegrees);
        // 计算新坐标（使用极坐标转换）
        float newX = startPoint.x + (float) (distance * Math.cos(newAngle));
        float newY = startPoint.y + (float) (distance * Math.sin(newAngle));
        Log.d("phoneYypingpang", String.format("旋转球 %d: 原角度=%.2f°, 变化角度=%.2f°, 新角度=%.2f°, 原距离=%.2f, 新位置=(%.2f, %.2f)",
                ballNum, Math.toDegrees(currentAngle),angleOffsetDegrees, Math.toDegrees(newAngle), distance, newX, newY));

        return updateBall(ballNum, newX, newY);
    }

    /**
     *
     *按角度设置球
     * @param angleDegrees 相对于起点的角度（以度为单位，0度表示x轴方向，逆时针为正）
     * @return 是否设置成功
     */
    public boolean setBallAngle(int ballNum, float angleDegrees) {
        // 查找球
        PointF ball = findBall(ballNum);
        if (ball == null) {
            Log.e("phoneYypingpang", "未找到编号为 " + ballNum + " 的球");
            return false;
        }
        // 检查起点是否初始化
        if (startPoint == null) {
            resetStartPoint();
            if (startPoint == null) {
                Log.e("phoneYypingpang", "起点未初始化");
                return false;
            }
        }
        // 计算当前距离
        float dx = ball.x - startPoint.x;
        float dy = ball.y - startPoint.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // 避免在起点位置无法确定角度
        if (distance < 0.001) {
            Log.w("phoneYypingpang", "球在起点位置，无法设置角度");
            return false;
        }
        // 将角度转换为弧度
        double angleRadians = Math.toRadians(angleDegrees);
        // 使用极坐标转换计算新坐标
        float newX = startPoint.x + (float) (distance * Math.cos(angleRadians));
        float newY = startPoint.y + (float) (distance * Math.sin(angleRadians));

        // 解决屏幕坐标系(上负下正)与笛卡尔坐标系(上正下负)的差异，按视图中线翻转

        newY = viewHeight / 2 + viewHeight / 2 - newY;
        return updateBall(ballNum, newX, newY);
    }

    /**
     * 按距离设置球
     * @param targetDistance 目标距离（与起点的距离，单位：像素）
     * @return 是否设置成功
     */

    public boolean setBallDistance(int ballNum, float targetDistance) {
        // 查找球
        PointF ball = findBall(ballNum);
        if (ball == null) {
            Log.e("phoneYypingpang", "未找到编号为 " + ballNum + " 的球");
            return false;
        }
        // 检查起点是否初始化
        if (startPoint == null) {
            resetStartPoint();
            if (startPoint == null) {
                Log.e("phoneYypingpang", "起点未初始化");
                return false;
            }
        }
        // 验证目标距离
        if (targetDistance < 0) {
            Log.w("phoneYypingpang", "目标距离不能为负数: " + targetDistance);
            return false;
        }
        // 计算当前方向向量
        float dx = ball.x - startPoint.x;
        float dy = ball.y - startPoint.y;
        double currentDistance = Math.sqrt(dx * dx + dy * dy);
        // 避免在起点位置无法确定方向
        if (currentDistance < 0.001) {
            Log.w("phoneYypingpang", "球在起点位置，无法确定方向");
            return false;
        }
        // 计算单位方向向量
        float ux = dx / (float) currentDistance;
        float uy = dy / (float) currentDistance;
        // 按目标距离设置新坐标
        float newX = startPoint.x + ux * targetDistance;
        float newY = startPoint.y + uy * targetDistance;

        Log.d("phoneYypingpang", String.format("设置球 %d 距离: 目标距离=%.2f, 方向=(%.2f, %.2f), 新位置=(%.2f, %.2f)",
                ballNum, targetDistance, ux, uy, newX, newY));
        return updateBall(ballNum, newX, newY);
    }

    /**
     * 获取球与起点的距离
     * @param ballNum 球的编号
     * @return 距离（像素），如果球不存在则返回-1
     */
    public float getBallDistance(int ballNum) {
        PointF ball = findBall(ballNum);
        if (ball == null) {
            Log.e("phoneYypingpang", "未找到编号为 " + ballNum + " 的球");
            return -1;
        }
        if (startPoint == null) {
            resetStartPoint();
            if (startPoint == null) {
                Log.e("phoneYypingpang", "起点未初始化");
                return -1;
            }
        }
        float dx = ball.x - startPoint.x;
        float dy = ball.y - startPoint.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        Log.d("phoneYypingpang", "球 " + ballNum + " 到起点的距离: " + distance);
        return distance;
    }
    /**
     * 获取球与起点的角度（以度为单位，0度表示x轴方向，与 setBallAngle 一样逆时针为正）
     * @param ballNum 球的编号
     * @return 角度（度），如果球不存在则返回NaN
     */
    public float getBallAngle(int ballNum) {
        PointF ball = findBall(ballNum);
        if (ball == null) {
            Log.e("phoneYypingpang", "未找到编号为 " + ballNum + " 的球");
            return Float.NaN;
        }
        if (startPoint == null) {
            resetStartPoint();
            if (startPoint == null) {
                Log.e("phoneYypingpang", "起点未初始化");
                return Float.NaN;
            }
        }
        float dx = ball.x - startPoint.x;
        float dy = ball.y - startPoint.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance < 0.001) {
            Log.w("phoneYypingpang", "球 " + ballNum + " 在起点位置，无法获取角度");
            return Float.NaN;
        }
        // Screen y points down, so it is negated: a ball set to 30 by setBallAngle reads back as 30.
        double angleRadians = Math.atan2(-dy, dx);
        // atan2 gives degrees in the range −180 to 180.
        float angleDegrees = (float) Math.toDegrees(angleRadians);
        Log.d("phoneYypingpang", "球 " + ballNum + " 的角度: " + angleDegrees + "°");
        return angleDegrees;
    }

    /**
     * Every ball with this id is moved, in whatever group it is in; a ball stays in its original
     * group even when moved far from that slot.
     */
    public boolean updateBall(int ballNum, float newX, float newY) {
        boolean updated = false;
        for (Map.Entry<String, List<Ball>> entry : ballGroups.entrySet()) {
            List<Ball> group = entry.getValue();
            if (group != null) {
                for (Ball ball : group) {
                    if (ball.id == ballNum) {
                        ball.setPosition(newX, newY);
                        updated = true;
                    }
                }
            }
        }
        if (updated) {
            updateBallList();
            // Re-selecting recomputes trajectoryEnd from the moved ball. startMovingAnimation
            // cancels any running animator first, so only one animator runs after both calls.
            if (trajectoryEnabled || movingBallEnabled) {
                updateCurrentBall();
                startMovingAnimation();
            }
        }
        return updated;
    }



}
