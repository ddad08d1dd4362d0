/*
 * Dismiss listener holding a PersonalDataActivity, so dismissing the attached dialog finishes that
 * screen.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.PersonalDataActivity;

import com.torrodor.base.BaseDialog;

public final class PersonalDataFinishListener implements BaseDialog.OnDismissListener {

    /**
     * A final reference fixed by the constructor; the same activity is finished on every
     * dismissal.
     */
    public final PersonalDataActivity owner;

    public PersonalDataFinishListener(PersonalDataActivity owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the personal data activity.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
