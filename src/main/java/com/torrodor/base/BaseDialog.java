/*
 * Dialog with a fixed theme that passes its single platform dismiss callback on to a list of
 * listeners. A fluent Builder collects the content, cancel behaviour, width, gravity and dismiss
 * listeners, and create() applies them to one dialog. Builder subclasses pass their own type as B,
 * so every setter returns the subclass. show() and dismiss() act on the dialog that create()
 * cached.
 */
package com.torrodor.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.torrodor.pprobot.R;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : Dialog 基类，由 Builder 创建
 */
public class BaseDialog extends AppCompatDialog implements DialogInterface.OnDismissListener {

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogTheme);
        // The dialog registers itself as its own platform dismiss listener. The list works only
        // while this stays registered, because Dialog holds just one such listener.
        super.setOnDismissListener(this);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        dismissListeners.remove(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 监听器可能在回调中移除自己，所以遍历副本
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismiss(this);
        }
    }

    /**
     * Dialog 销毁监听器
     */
    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    /**
     * Dialog 构建器，子类传入自身类型以便链式调用
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {

        private final Context context;
        private final List<OnDismissListener> dismissListeners = new ArrayList<>();
        /**
         * Built by the first create() and returned as is by every later call.
         */
        private BaseDialog dialog;
        private View contentView;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Goes into the window attributes; the height is always WRAP_CONTENT.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int gravity = Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        public B setContentView(int id) {
            // A throwaway FrameLayout parent lets the layout's root params be read without
            // attaching the view anywhere.
            return setContentView(LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }

        public B setContentView(View view) {
            contentView = view;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return (B) this;
        }

        public B setWidth(int width) {
            this.width = width;
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            dismissListeners.add(listener);
            return (B) this;
        }

        /**
         * 创建 Dialog，同一个 Builder 只创建一次
         */
        public BaseDialog create() {
            // Settings changed on the Builder after the first create() never reach the dialog,
            // because this cached instance is returned unchanged.
            if (dialog != null) {
                return dialog;
            }
            dialog = new BaseDialog(context);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            for (OnDismissListener listener : dismissListeners) {
                dialog.addOnDismissListener(listener);
            }
            // With setWidth(MATCH_PARENT) and setGravity(Gravity.BOTTOM), for example, the window
            // spans the screen width and sits at the bottom, while its height follows the content.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = gravity;
                window.setAttributes(params);
            }
            return dialog;
        }

        public void show() {
            create().show();
        }

        public void dismiss() {
            // Before create() there is no dialog, so this does nothing.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        public Context getContext() {
            return context;
        }

        public String getString(int id) {
            return context.getString(id);
        }

        public <V extends View> V findViewById(int id) {
            // Searches the content view, so setContentView must have been called first.
            return contentView.findViewById(id);
        }
    }
}
