/*
 * Shows one web page under a status overlay. The overlay shows loading while the page loads, the
 * page once it finishes, and an error view with a reload action when loading fails. The failed
 * flag is shared between the activity and its WebViewClient. The client sets it on error, so the
 * later onPageFinished call does not hide the error view.
 */
package com.torrodor.pprobot.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.widget.StatusLayout;

import app.home.StatusReloadListener;

/**
 * <p>网页界面：标题取 "title"，地址取 "url"；加载失败时点击提示重新加载</p>
 */
public final class BroswerActivity extends AppActivity {

    private StatusLayout statusLayout;
    private WebView webView;
    /** 本次加载是否出错（出错后 onPageFinished 仍会回调） */
    private boolean failed;

    public static void reload(BroswerActivity activity) {
        // Cleared before reloading, otherwise a successful retry would never leave the loading
        // view.
        activity.failed = false;
        activity.statusLayout.showLoading();
        activity.webView.reload();
    }

    @Override
    public int getLayoutId() {
        return R.layout.broswer_activity;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.sl_browser_status);
        webView = findViewById(R.id.wv_browser_view);
        // The client holds the activity so its callbacks can update the overlay and the flag.
        webView.setWebViewClient(new BrowserViewClient(this));
    }

    @Override
    public void initData() {
        setTitle(getString("title"));
        statusLayout.showLoading();
        webView.loadUrl(getString("url"));
    }

    public static final class BrowserViewClient extends WebViewClient {

        public final BroswerActivity activity;

        public BrowserViewClient(BroswerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Keeps the error view shown for a failed load.
            if (!activity.failed) {
                activity.statusLayout.showComplete();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            activity.failed = true;
            activity.statusLayout.showError(new StatusReloadListener(this));
        }
    }
}
