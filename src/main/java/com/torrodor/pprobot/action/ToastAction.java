/*
 * Gives implementers default toast methods that hand a string resource id, any object or text
 * straight to ToastUtils.show.
 */
package com.torrodor.pprobot.action;

import com.hjq.toast.ToastUtils;

/**
 * desc   : Toast 意图
 */
public interface ToastAction {

    default void toast(int id) {
        ToastUtils.show(id);
    }

    default void toast(Object object) {
        ToastUtils.show(object);
    }

    default void toast(CharSequence text) {
        ToastUtils.show(text);
    }
}
