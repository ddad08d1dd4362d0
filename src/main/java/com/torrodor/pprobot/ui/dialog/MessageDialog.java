/*
 * Builds a confirm/cancel message dialog with a title, a message and two button texts, each
 * settable from a string resource or from text. Every int overload resolves its resource with
 * getString and hands off to the CharSequence version. A tap on either button first closes the
 * dialog, then calls onConfirm or onCancel on the listener if one was set; onCancel defaults to
 * doing nothing, so callers only have to handle confirm.
 */
package com.torrodor.pprobot.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;

/**
 *    desc   : 消息对话框
 */
public final class MessageDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        private final TextView titleView;
        private final TextView messageView;
        private final TextView cancelView;
        /**
         * Divider between the two buttons; it is shown and hidden together with the cancel button
         * so no stray line remains.
         */
        private final View lineView;
        private final TextView confirmView;
        private DialogListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_message);
            titleView = findViewById(R.id.tv_message_title);
            messageView = findViewById(R.id.tv_message_message);
            cancelView = findViewById(R.id.tv_message_cancel);
            lineView = findViewById(R.id.v_message_line);
            confirmView = findViewById(R.id.tv_message_confirm);
            cancelView.setOnClickListener(this);
            confirmView.setOnClickListener(this);
        }

        public Builder setTitle(int id) {
            return setTitle(getString(id));
        }

        public Builder setTitle(CharSequence text) {
            titleView.setText(text);
            return this;
        }

        public Builder setMessage(int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        public Builder setConfirm(int id) {
            return setConfirm(getString(id));
        }

        public Builder setConfirm(CharSequence text) {
            confirmView.setText(text);
            return this;
        }

        public Builder setCancel(int id) {
            return setCancel(getString(id));
        }

        /**
         * 传入 null 或空文本时隐藏取消按钮
         */
        public Builder setCancel(CharSequence text) {
            cancelView.setText(text);
            // TextUtils.isEmpty treats both null and "" as empty, so either hides the cancel
            // button and its divider, leaving only confirm.
            int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
            cancelView.setVisibility(visibility);
            lineView.setVisibility(visibility);
            return this;
        }

        public Builder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            dismiss();
            if (listener == null) {
                return;
            }
            // Views are told apart by identity against the two buttons, the only views this
            // builder listens to.
            if (view == confirmView) {
                listener.onConfirm(getDialog());
            } else if (view == cancelView) {
                listener.onCancel(getDialog());
            }
        }
    }

    /**
     * Only onConfirm must be implemented; a cancel tap with a listener that does not override
     * onCancel just closes the dialog.
     */
    public interface DialogListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
