/*
 * Dismiss listener that finishes the activity reached through a ResetCallback, so closing the
 * dialog also closes that screen.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.PasswordForgetActivity;

import com.torrodor.base.BaseDialog;

public final class PasswordForgetFinishListener implements BaseDialog.OnDismissListener {

    public final PasswordForgetActivity.ResetCallback owner;

    public PasswordForgetFinishListener(PasswordForgetActivity.ResetCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        // Reaches the screen through the callback's activity field rather than holding the
        // activity itself.
        owner.activity.finish();
    }
}
