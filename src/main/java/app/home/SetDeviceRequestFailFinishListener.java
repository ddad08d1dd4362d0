/*
 * Dismiss listener that calls finish on the held SetDeviceActivity however the dialog is
 * dismissed; the dialog itself is not read.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import com.torrodor.base.BaseDialog;

public final class SetDeviceRequestFailFinishListener implements BaseDialog.OnDismissListener {

    /**
     * The activity is held for as long as the listener lives.
     */
    public final SetDeviceActivity owner;

    public SetDeviceRequestFailFinishListener(SetDeviceActivity owner) {
        this.owner = owner;
    }

    /**
     * This listener also finishes the device setup activity on dismissal.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
