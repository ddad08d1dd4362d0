/*
 * Dims a title bar text to half opacity while it is pressed.
 */
package com.torrodor.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 *    desc   : 标题栏左右两侧的文本，按下时变暗
 */
public final class TitleBarTextView extends AppCompatTextView {

    public TitleBarTextView(Context context) {
        this(context, null);
    }

    public TitleBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // drawableStateChanged runs on each pressed state change, so alpha follows the finger down
        // and back up.
        setAlpha(isPressed() ? 0.5f : 1f);
    }
}
