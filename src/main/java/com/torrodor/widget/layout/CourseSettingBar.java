/*
 * Adds nothing to SettingBar; it lays out and reads its attributes exactly the same way.
 */
package com.torrodor.widget.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 *    desc   : 课程训练设置条（总球数、训练时间），与 SettingBar 相同的左右文本
 */
public class CourseSettingBar extends SettingBar {

    public CourseSettingBar(Context context) {
        this(context, null);
    }

    public CourseSettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
