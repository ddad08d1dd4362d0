/*
 * Dismiss listener bound to one SetDeviceActivity; any dismissal of the dialog calls finish on
 * that activity.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import com.torrodor.base.BaseDialog;

/**
 * Finishes the device setup activity whenever this dialog is dismissed.
 */
public final class SetDeviceRejectedFinishListener implements BaseDialog.OnDismissListener {

    /**
     * The activity is held for as long as the listener lives.
     */
    public final SetDeviceActivity owner;

    public SetDeviceRejectedFinishListener(SetDeviceActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
