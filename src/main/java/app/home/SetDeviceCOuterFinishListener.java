package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import app.core.base.BaseDialog;

public final class SetDeviceCOuterFinishListener implements BaseDialog.OnDismissListener {

    public final SetDeviceActivity.RequestCallback owner;

    public SetDeviceCOuterFinishListener(SetDeviceActivity.RequestCallback owner) {
        this.owner = owner;
    }

    /**
     * This listener also finishes the device setup activity held by the request callback on
     * dismissal.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
