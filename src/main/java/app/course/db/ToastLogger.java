package app.course.db;

import com.hjq.toast.ToastUtils;
import com.hjq.toast.config.IToastInterceptor;
import com.torrodor.pprobot.action.ToastAction;

import timber.log.Timber;

public final class ToastLogger
        implements IToastInterceptor {
    @Override
    public boolean intercept(CharSequence text) {
        if (BuildInfo.isLogEnabled()) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // 跳过最前面两层调用
            final int unhook = 2;
            // Frames 0 and 1 are this method and its direct caller. Frames without a line number,
            // or from ToastUtils or ToastAction, are also skipped, so the first other caller is the
            // one logged.
            for (int index = unhook; index < trace.length; index++) {
                int lineNumber = trace[index].getLineNumber();
                String className = trace[index].getClassName();
                if (lineNumber > 0) {
                    if (className.startsWith(ToastUtils.class.getName())) {
                        continue;
                    }
                    if (className.startsWith(ToastAction.class.getName())) {
                        continue;
                    }
                    Timber.tag("ToastUtils");
                    Timber.i('(' + trace[index].getFileName() + ':' + lineNumber + ") " + text.toString());
                    break;
                }
            }
        }
        return false;
    }
}
