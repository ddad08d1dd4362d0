/*
 * Ties a dialog's dismissal to closing the SetDeviceActivity passed in; finish runs on every
 * dismissal and the dialog argument is ignored.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import com.torrodor.base.BaseDialog;

/**
 * Dismissing the dialog finishes the device setup activity.
 */
public final class SetDeviceBoundFinishListener implements BaseDialog.OnDismissListener {

    public final SetDeviceActivity owner;

    public SetDeviceBoundFinishListener(SetDeviceActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
