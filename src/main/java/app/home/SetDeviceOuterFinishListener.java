package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import app.core.base.BaseDialog;

/**
 * Finishes the activity held by the request callback whenever this dialog is dismissed.
 */
public final class SetDeviceOuterFinishListener implements BaseDialog.OnDismissListener {

    public final SetDeviceActivity.RequestCallback owner;

    public SetDeviceOuterFinishListener(SetDeviceActivity.RequestCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
