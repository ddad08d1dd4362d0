/*
 * Text-input dialog built on BaseDialog. The Builder inflates the layout, binds the title, input,
 * cancel and confirm views, and routes their clicks and the dialog's show event to one OnListener.
 * Setters return the Builder for chaining, and create wires the show callback. A click on either
 * button dismisses the dialog before the listener is told.
 */
package com.torrodor.pprobot.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;

/**
 *    desc   : 输入对话框
 */
public final class InputDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        private final TextView titleView;
        private final EditText inputView;
        private final TextView cancelView;
        private final TextView confirmView;
        /**
         * Optional; with none set, the buttons only dismiss the dialog and showing reports
         * nothing.
         */
        private OnListener listener;

        /**
         * Views are looked up right after setContentView, so the layout must contain all four ids.
         */
        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_input);
            titleView = findViewById(R.id.tv_input_title);
            inputView = findViewById(R.id.et_input_message);
            cancelView = findViewById(R.id.tv_input_cancel);
            confirmView = findViewById(R.id.tv_input_confirm);
            cancelView.setOnClickListener(this);
            confirmView.setOnClickListener(this);
        }

        public Builder setTitle(CharSequence text) {
            titleView.setText(text);
            return this;
        }

        public Builder setContent(CharSequence text) {
            inputView.setText(text);
            return this;
        }

        public Builder setHint(CharSequence text) {
            inputView.setHint(text);
            return this;
        }

        public Builder setConfirm(CharSequence text) {
            confirmView.setText(text);
            return this;
        }

        public Builder setCancel(CharSequence text) {
            cancelView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            BaseDialog dialog = super.create();
            // 显示时通知监听器
            dialog.setOnShowListener(d -> {
                if (listener != null) {
                    listener.onShow(dialog);
                }
            });
            return dialog;
        }

        @Override
        public void onClick(View view) {
            // Dismisses first so the dialog closes whatever the listener does; the listener still
            // gets the dialog through getDialog.
            dismiss();
            if (listener == null) {
                return;
            }
            if (view == confirmView) {
                // Passes the text as it reads at click time, so an empty field gives an empty
                // string.
                listener.onConfirm(getDialog(), inputView.getText().toString());
            } else if (view == cancelView) {
                listener.onCancel(getDialog());
            }
        }
    }

    /**
     * Only onConfirm must be implemented; cancel and show do nothing by default.
     */
    public interface OnListener {

        /**
         * 点击确定时回调，带上输入的内容
         */
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}

        /**
         * 对话框显示时回调
         */
        default void onShow(BaseDialog dialog) {}
    }
}
