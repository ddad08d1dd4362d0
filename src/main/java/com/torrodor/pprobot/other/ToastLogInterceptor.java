/*
 * Logs every toast's text with the source file and line of the first caller outside the toast
 * classes, but only when logging is enabled. It returns false on every path, so the result never
 * depends on whether a caller was found.
 */
package com.torrodor.pprobot.other;

import com.hjq.toast.ToastUtils;
import com.hjq.toast.config.IToastInterceptor;
import com.torrodor.pprobot.action.ToastAction;

import app.course.db.BuildInfo;

import timber.log.Timber;

/**
 *    desc   : Toast 拦截器，用于记录 Toast 显示日志
 */
public final class ToastLogInterceptor implements IToastInterceptor {

    @Override
    public boolean intercept(CharSequence text) {
        if (!BuildInfo.isLogEnabled()) {
            return false;
        }
        // A fresh Throwable captures the current call stack. Starting at index 2 skips this method
        // and the frame that invoked it.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        // 跳过拦截器自身的调用帧，找到第一个非 Toast 框架的调用位置
        for (int index = 2; stackTraceElements.length > 2 && index < stackTraceElements.length; index++) {
            StackTraceElement stackTraceElement = stackTraceElements[index];
            int lineNumber = stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            // Frames with no usable line number are skipped. So are frames from ToastUtils or
            // ToastAction; startsWith also catches their nested classes. The first frame that
            // remains is the caller that gets logged.
            if (lineNumber <= 0 || className.startsWith(ToastUtils.class.getName()) || className.startsWith(ToastAction.class.getName())) {
                continue;
            }
            // The tag applies to the next log call only, so it is set right before Timber.i.
            Timber.tag("ToastUtils");
            Timber.i("(" + stackTraceElement.getFileName() + ":" + lineNumber + ") " + text.toString());
            return false;
        }
        return false;
    }
}
