/*
 * Base activity that, during init, wires the first TitleBar in the content view to this activity
 * and to the immersive status bar, then applies createStatusBarConfig(). It also owns one
 * non-cancelable wait dialog, created on first use. The HTTP listener callbacks show that dialog
 * when a request starts and hide it when it ends.
 */
package com.torrodor.pprobot.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.torrodor.base.BaseActivity;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.ui.dialog.WaitDialog;

import okhttp3.Call;

/**
 * desc   : 项目中的 Activity 基类: immersive status bar, the layout's TitleBar and the wait dialog
 * that brackets each HTTP request.
 */
public abstract class AppActivity extends BaseActivity implements OnTitleBarListener {

    private BaseDialog mDialog;

    @Override
    protected void init() {
        super.init();
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
            // Lets ImmersionBar pad the title bar by the status bar height so the bar is not drawn
            // under it.
            ImmersionBar.setTitleBar(this, titleBar);
        }
        // Called after the title bar is wired; subclasses override createStatusBarConfig to change
        // the settings.
        createStatusBarConfig().init();
    }

    /** The status bar settings applied once the layout is set; screens add to them. */
    @NonNull
    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    /** The first TitleBar in the content view, or null. */
    public TitleBar getTitleBar() {
        return findTitleBar(findViewById(android.R.id.content));
    }

    /**
     * Searches depth-first in child order, so the first TitleBar in layout order wins; a null view
     * gives null.
     */
    static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The view tree is searched again on every call; nothing is cached here.
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    public void showDialog() {
        if (mDialog == null) {
            // Created once and reused for every later request.
            mDialog = new WaitDialog.Builder(this).setCancelable(false).create();
        }
        // Calling again while the dialog is showing does nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        if (isShowDialog()) {
            mDialog.dismiss();
        }
    }

    /**
     * {@link com.hjq.http.listener.OnHttpListener}: the wait dialog shows while a request runs.
     */
    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that no showing dialog outlives the activity's
        // window.
        hideDialog();
        super.onDestroy();
    }
}
