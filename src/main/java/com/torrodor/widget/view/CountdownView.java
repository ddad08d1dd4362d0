/*
 * Turns a text view into a 60-second countdown: start disables it and runs a once-a-second tick on
 * the view's own message queue. Each tick shows the remaining seconds and decrements them; when
 * they reach 0 the text saved at start comes back and the view is enabled again. Being detached
 * from the window stops the ticks.
 */
package com.torrodor.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torrodor.pprobot.R;

/**
 *    desc   : 验证码倒计时：start() 后每秒显示剩余秒数，期间不能点击，结束后恢复原来的文字
 */
public class CountdownView extends AppCompatTextView implements Runnable {

    /** 倒计时秒数 */
    private static final int TOTAL_SECOND = 60;

    /**
     * The text to restore when the countdown ends.
     */
    private CharSequence recordText;
    /**
     * Seconds still to show; 0 means no countdown is running.
     */
    private int currentSecond;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Drops any pending tick so a restart never runs two chains at once.
        removeCallbacks(this);
        // Saves the text only when idle; a restart mid-count would otherwise save "N seconds" as
        // the text to restore.
        if (currentSecond == 0) {
            recordText = getText();
        }
        setEnabled(false);
        currentSecond = TOTAL_SECOND;
        run();
    }

    @Override
    public void run() {
        // Ticks show 60, 59 down to 1, so the original text returns on the 61st run, 60 seconds
        // after start.
        if (currentSecond == 0) {
            setText(recordText);
            setEnabled(true);
            return;
        }
        setText(getResources().getString(R.string.countdown_widget_format, currentSecond));
        currentSecond--;
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are dropped; currentSecond keeps its value and the view stays disabled
        // until start runs again.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
