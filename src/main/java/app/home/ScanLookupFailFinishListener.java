/*
 * Dismiss listener that ends the held ScanActivity on any dismissal of its dialog; the dialog
 * parameter is ignored.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.ScanActivity;

import com.torrodor.base.BaseDialog;

public final class ScanLookupFailFinishListener implements BaseDialog.OnDismissListener {

    /**
     * The activity is held for as long as the listener lives.
     */
    public final ScanActivity owner;

    public ScanLookupFailFinishListener(ScanActivity owner) {
        this.owner = owner;
    }

    /**
     * Dismissing the dialog finishes the scan activity (device lookup failed).
     */
    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.finish();
    }
}
