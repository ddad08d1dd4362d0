/*
 * Dismiss listener that finishes the held SetDeviceActivity when the attached dialog is dismissed.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import com.torrodor.base.BaseDialog;

public final class SetDeviceFinishListener implements BaseDialog.OnDismissListener {

    public final SetDeviceActivity owner;

    public SetDeviceFinishListener(SetDeviceActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        // The dialog argument plays no part.
        owner.finish();
    }
}
