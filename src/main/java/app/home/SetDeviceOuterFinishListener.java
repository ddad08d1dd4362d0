package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import com.torrodor.base.BaseDialog;

/**
 * Finishes the device setup activity whenever this dialog is dismissed.
 */
public final class SetDeviceOuterFinishListener implements BaseDialog.OnDismissListener {

    public final SetDeviceActivity owner;

    public SetDeviceOuterFinishListener(SetDeviceActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
