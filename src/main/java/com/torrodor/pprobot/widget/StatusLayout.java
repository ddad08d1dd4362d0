/*
 * Overlays a loading spinner or a full-size error hint on top of whatever this FrameLayout already
 * contains. The two overlay views are created lazily on the first showLoading or showError and
 * reused afterwards, and each show call hides one and reveals the other. Tapping the error hint
 * calls the callback from the latest showError.
 */
package com.torrodor.pprobot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrodor.pprobot.R;

/**
 *    desc   : 状态布局：盖在内容上显示加载中或出错提示，出错时点击提示回调 StatusReloadCallback 重试
 */
public class StatusLayout extends FrameLayout {

    private ProgressBar progressView;
    private TextView hintView;
    /**
     * Replaced by each showError and never cleared; showLoading and showComplete leave it as it
     * was.
     */
    private StatusReloadCallback callback;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        initStatusViews();
        hintView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    public void showError(StatusReloadCallback callback) {
        initStatusViews();
        // Stored before the hint is shown, so a tap can never reach an older callback.
        this.callback = callback;
        progressView.setVisibility(GONE);
        hintView.setVisibility(VISIBLE);
    }

    public void showComplete() {
        // Nothing has been added yet if neither show method ran, so there is nothing to hide.
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(GONE);
        hintView.setVisibility(GONE);
    }

    private void initStatusViews() {
        // progressView and hintView are always created together, so checking one is enough.
        if (progressView != null) {
            return;
        }
        progressView = new ProgressBar(getContext());
        // Added after the existing children, so the FrameLayout draws it above the content,
        // centered.
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hintView = new TextView(getContext());
        hintView.setText(R.string.status_widget_error);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(0xFF666666);
        hintView.setBackgroundColor(0xFFF5F5F5);
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onReload(StatusLayout.this);
                }
            }
        });
        // Matches the parent and has a background, so it hides the content underneath and catches
        // taps across the whole area.
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface StatusReloadCallback {

        void onReload(StatusLayout layout);
    }
}
