package app.home;

import com.torrodor.pprobot.ui.activity.PersonalDataActivity;

import app.core.base.BaseDialog;

public final class PersonalDataOuterFinishListener implements BaseDialog.OnDismissListener {

    public final PersonalDataActivity.UpdateCallback owner;

    public PersonalDataOuterFinishListener(PersonalDataActivity.UpdateCallback owner) {
        this.owner = owner;
    }

    /**
     * This listener also finishes the personal data activity held by the update callback on
     * dismissal.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
