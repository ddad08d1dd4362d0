package app.home;

import com.torrodor.pprobot.ui.activity.PasswordResetActivity;

import app.core.base.BaseDialog;

public final class PasswordResetFinishListener implements BaseDialog.OnDismissListener {

    public final PasswordResetActivity.ResetCallback owner;

    public PasswordResetFinishListener(PasswordResetActivity.ResetCallback owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the password reset activity held by the reset callback.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
