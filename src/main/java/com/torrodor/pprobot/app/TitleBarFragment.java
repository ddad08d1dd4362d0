/*
 * Fragment base that wires the first TitleBar in its view to itself and to ImmersionBar. It can
 * reapply its own status bar settings each time it resumes.
 */
package com.torrodor.pprobot.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 * desc   : Fragment with the layout's TitleBar as its title; it can also own the status bar while
 * it is shown.
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A>
        implements OnTitleBarListener {

    private ImmersionBar mImmersionBar;
    private TitleBar mTitleBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
            ImmersionBar.setTitleBar(this, titleBar);
        }
        // Wiring happens before super.onViewCreated, so setup code run from there already finds
        // the title bar connected.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            // Applied on every resume, so returning to this fragment restores its status bar after
            // a sibling changed it.
            getStatusBarConfig().init();
        }
    }

    /** True when this fragment sets the status bar whenever it is resumed. */
    protected boolean isStatusBarEnabled() {
        return false;
    }

    @NonNull
    protected ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            // Built once and reused across resumes.
            mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        }
        return mImmersionBar;
    }

    /** The first TitleBar in this fragment's view, or null; kept once found, for messages after the view is gone. */
    public TitleBar getTitleBar() {
        if (mTitleBar == null) {
            // Before the view exists, getView() is null and the search finds nothing; the lookup
            // is then retried on the next call.
            mTitleBar = AppActivity.findTitleBar(getView());
        }
        return mTitleBar;
    }
}
