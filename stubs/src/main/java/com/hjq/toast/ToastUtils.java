package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;

/**
 * Stand-in for the Toaster library, ToastUtils API of 9.5–10.5 (not served here): asks the
 * interceptor, then shows the text in an android.widget.Toast built from the style, on the main thread.
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Application sApplication;
    private static IToastStyle<?> sStyle;
    private static IToastInterceptor sInterceptor;
    /** Stored only: the project's interceptor decides about logging itself, and nothing reads this back. */
    private static boolean sDebugMode;
    /** The toast on screen; a new one replaces it. Only touched on the main thread. */
    private static Toast sToast;

    private ToastUtils() {}

    public static void init(Application application, IToastStyle<?> style) {
        sApplication = application;
        sStyle = style;
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void setInterceptor(IToastInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static void show(int id) {
        show(sApplication.getResources().getText(id));
    }

    public static void show(Object object) {
        show(object != null ? object.toString() : "null");
    }

    public static void show(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        // Asked on the caller's thread, so an interceptor can read the caller from the stack.
        if (sInterceptor != null && sInterceptor.intercept(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(text);
        } else {
            HANDLER.post(() -> showToast(text));
        }
    }

    private static void showToast(CharSequence text) {
        if (sToast != null) {
            sToast.cancel();
        }
        View view = sStyle.createView(sApplication);
        TextView messageView = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
        messageView.setText(text);
        Toast toast = new Toast(sApplication);
        toast.setView(view);
        toast.setGravity(sStyle.getGravity(), sStyle.getXOffset(), sStyle.getYOffset());
        toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        sToast = toast;
    }
}
