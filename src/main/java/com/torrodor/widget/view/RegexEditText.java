/*
 * An AppCompatEditText with only the standard constructors; everything about input comes from the
 * layout attributes.
 */
package com.torrodor.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 *    desc   : 输入框（输入类型由布局的 android:inputType 决定）
 */
public class RegexEditText extends AppCompatEditText {

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
