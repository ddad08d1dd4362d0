package app.home;

import com.torrodor.pprobot.ui.activity.PersonalDataActivity;

import app.core.base.BaseDialog;

public final class PersonalDataFinishListener implements BaseDialog.OnDismissListener {

    public final PersonalDataActivity.UpdateCallback owner;

    public PersonalDataFinishListener(PersonalDataActivity.UpdateCallback owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the personal data activity held by the update callback.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
