/*
 * Dismiss listener that finishes the held ScanActivity when the dialog it is attached to closes.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.ScanActivity;

import com.torrodor.base.BaseDialog;

public final class ScanFinishListener implements BaseDialog.OnDismissListener {

    public final ScanActivity owner;

    public ScanFinishListener(ScanActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        // The dialog argument is ignored.
        owner.finish();
    }
}
