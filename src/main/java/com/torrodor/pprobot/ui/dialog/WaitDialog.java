/*
 * Builds a loading dialog from a fixed layout whose only setting is the message text.
 */
package com.torrodor.pprobot.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;

/**
 *    desc   : 等待加载对话框
 */
public final class WaitDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_wait);
            messageView = findViewById(R.id.tv_wait_message);
        }

        public Builder setMessage(CharSequence text) {
            // The text goes straight into the view, so calling this while the dialog is open
            // changes it in place.
            messageView.setText(text);
            return this;
        }
    }
}
