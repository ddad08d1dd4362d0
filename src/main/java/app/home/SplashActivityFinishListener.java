/*
 * Dismiss listener bound to a SplashActivity; its callback closes that activity whatever dialog
 * triggered it.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.SplashActivity;

import com.torrodor.base.BaseDialog;

/**
 * Dismissing the dialog finishes the splash activity.
 */
public final class SplashActivityFinishListener implements BaseDialog.OnDismissListener {

    /**
     * A final reference assigned once by the constructor.
     */
    public final SplashActivity owner;

    public SplashActivityFinishListener(SplashActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
