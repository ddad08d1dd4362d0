/*
 * Dismiss listener bound to one PasswordResetActivity, which closes that screen when its dialog is
 * dismissed.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.PasswordResetActivity;

import com.torrodor.base.BaseDialog;

public final class PasswordResetFinishListener implements BaseDialog.OnDismissListener {

    /**
     * Set once in the constructor; the dialog passed to the callback is not consulted.
     */
    public final PasswordResetActivity owner;

    public PasswordResetFinishListener(PasswordResetActivity owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the password reset activity.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
