/*
 * Dismiss listener that finishes the given PersonalDataActivity whenever its dialog closes; the
 * dialog argument is not used.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.PersonalDataActivity;

import com.torrodor.base.BaseDialog;

public final class PersonalDataRequestFailFinishListener implements BaseDialog.OnDismissListener {

    /**
     * The activity is held for as long as the listener lives.
     */
    public final PersonalDataActivity owner;

    public PersonalDataRequestFailFinishListener(PersonalDataActivity owner) {
        this.owner = owner;
    }

    /**
     * This listener also finishes the personal data activity on dismissal.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
