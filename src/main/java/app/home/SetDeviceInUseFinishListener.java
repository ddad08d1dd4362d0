/*
 * Dismiss listener that calls finish on the held SetDeviceActivity each time its dialog closes,
 * whatever closed it.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import com.torrodor.base.BaseDialog;

public final class SetDeviceInUseFinishListener implements BaseDialog.OnDismissListener {

    /**
     * The activity is held for as long as the listener lives.
     */
    public final SetDeviceActivity owner;

    public SetDeviceInUseFinishListener(SetDeviceActivity owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the device setup activity.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
