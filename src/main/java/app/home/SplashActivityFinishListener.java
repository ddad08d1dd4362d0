package app.home;

import com.torrodor.pprobot.ui.activity.SplashActivity;

import app.core.base.BaseDialog;

/**
 * Dismissing the dialog finishes the splash activity held by the check callback.
 */
public final class SplashActivityFinishListener implements BaseDialog.OnDismissListener {

    public final SplashActivity.CheckCallback owner;

    public SplashActivityFinishListener(SplashActivity.CheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
