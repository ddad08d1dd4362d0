package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import app.core.base.BaseDialog;

/**
 * Dismissing the dialog finishes the activity reached through the error handler's parent callback.
 */
public final class SetDeviceInnerFinishListener implements BaseDialog.OnDismissListener {

    public final SetDeviceActivity.ConfigCallback.ErrorHandler owner;

    public SetDeviceInnerFinishListener(SetDeviceActivity.ConfigCallback.ErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.parent.activity.finish();
    }
}
