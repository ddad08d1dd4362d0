package app.home;

import com.torrodor.pprobot.ui.activity.ScanActivity;

import app.core.base.BaseDialog;

public final class ScanCFinishListener implements BaseDialog.OnDismissListener {

    public final ScanActivity.ScanCallback owner;

    public ScanCFinishListener(ScanActivity.ScanCallback owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the scan activity held by the scan callback.
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.activity.finish();
    }
}
