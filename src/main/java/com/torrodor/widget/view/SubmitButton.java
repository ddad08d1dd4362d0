/*
 * Gives a button four display states: submitting, failed, succeeded and normal. The normal text
 * and text colors are captured once at construction and restored by reset. Every state change
 * first cancels a pending automatic reset, so a reset scheduled by an earlier showError cannot
 * override a later state.
 */
package com.torrodor.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.torrodor.pprobot.R;

/**
 *    desc   : 提交按钮：showProgress() 提交中（不可点），showError(delay) 失败并在 delay 毫秒后复原，
 *             showSucceed() 成功，reset() 复原
 */
public class SubmitButton extends AppCompatButton {

    private final CharSequence normalText;
    private final ColorStateList normalColors;

    /**
     * Held in a field so the same instance can be both posted and removed.
     */
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public SubmitButton(Context context) {
        this(context, null);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after the parent constructor applied the XML attributes, so these are the values
        // from the layout.
        normalText = getText();
        normalColors = getTextColors();
    }

    public void showProgress() {
        removeCallbacks(resetRunnable);
        setEnabled(false);
        // Restores the normal colors in case an error or success color is still set.
        setTextColor(normalColors);
        setText(R.string.submit_widget_progress);
    }

    public void showError(long delay) {
        removeCallbacks(resetRunnable);
        setEnabled(false);
        setTextColor(getResources().getColor(R.color.submit_widget_error));
        setText(R.string.submit_widget_error);
        // After delay milliseconds reset restores text, color and the enabled state.
        postDelayed(resetRunnable, delay);
    }

    public void showSucceed() {
        removeCallbacks(resetRunnable);
        // Stays disabled with no automatic reset; only reset enables it again.
        setEnabled(false);
        setTextColor(getResources().getColor(R.color.submit_widget_succeed));
        setText(R.string.submit_widget_succeed);
    }

    public void reset() {
        removeCallbacks(resetRunnable);
        setTextColor(normalColors);
        setText(normalText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending reset is dropped when the view leaves the window, so the error state stays
        // until reset is called.
        removeCallbacks(resetRunnable);
        super.onDetachedFromWindow();
    }
}
