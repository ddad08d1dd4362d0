package app.course.db;

import app.course.action.ToastAction;

import d.f.f.m.b_2;

public final class ToastLogger
        implements b_2 {
    @Override
    public boolean a(CharSequence text) {
        if (LogConfig.isLogEnabled()) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // 跳过最前面两层调用
            final int unhook = 2;
            // Frames 0 and 1 are this method and its direct caller. Frames without a line number,
            // or from d.f.f.k or ToastAction, are also skipped, so the first other caller is the
            // one logged.
            for (int index = unhook; index < trace.length; index++) {
                int lineNumber = trace[index].getLineNumber();
                String className = trace[index].getClassName();
                if (lineNumber > 0) {
                    if (className.startsWith(d.f.f.k.class.getName())) {
                        continue;
                    }
                    if (className.startsWith(ToastAction.class.getName())) {
                        continue;
                    }
                    h.a.b_2.q("ToastUtils");
                    h.a.b_2.i('(' + trace[index].getFileName() + ':' + lineNumber + ") " + text.toString());
                    break;
                }
            }
        }
        return false;
    }
}
