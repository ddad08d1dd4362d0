/*
 * Shows an icon and message dialog that closes itself: show posts a delayed dismiss on the message
 * view, using the duration the builder held at that moment.
 */
package com.torrodor.pprobot.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;

/**
 *    desc   : 提示对话框，显示一段时间后自动消失
 */
public final class TipsDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final ImageView iconView;
        private final TextView messageView;
        /**
         * Milliseconds until the automatic dismiss; 2000 unless changed.
         */
        private int duration = 2000;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_tips);
            iconView = findViewById(R.id.iv_tips_icon);
            messageView = findViewById(R.id.tv_tips_message);
        }

        public Builder setIcon(int id) {
            iconView.setImageResource(id);
            return this;
        }

        public Builder setMessage(int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        /**
         * 显示时长（毫秒）
         */
        public Builder setDuration(int duration) {
            // Only read in show, so it has to be set before show is called.
            this.duration = duration;
            return this;
        }

        @Override
        public void show() {
            // The delayed dismiss is posted after the dialog is shown, so the timer counts from
            // when it appears.
            super.show();
            // 到时间后自动关闭
            messageView.postDelayed(this::dismiss, duration);
        }
    }
}
