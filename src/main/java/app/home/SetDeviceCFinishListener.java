package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import app.core.base.BaseDialog;

public final class SetDeviceCFinishListener implements BaseDialog.OnDismissListener {

    public final SetDeviceActivity.RequestCallback owner;

    public SetDeviceCFinishListener(SetDeviceActivity.RequestCallback owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the device setup activity held by the request callback.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
