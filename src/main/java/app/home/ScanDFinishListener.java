package app.home;

import com.torrodor.pprobot.ui.activity.ScanActivity;

import app.core.base.BaseDialog;

public final class ScanDFinishListener implements BaseDialog.OnDismissListener {

    public final ScanActivity.ConnectCallback owner;

    public ScanDFinishListener(ScanActivity.ConnectCallback owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the scan activity held by the connect callback.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
