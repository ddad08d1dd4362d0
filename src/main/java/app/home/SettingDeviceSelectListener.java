/*
 * Selection listener for DeviceListDialog that opens SetDeviceActivity from the settings screen
 * and passes it the chosen device's name.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;
import com.torrodor.pprobot.ui.activity.SettingActivity;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.ui.dialog.DeviceListDialog;

public final class SettingDeviceSelectListener implements DeviceListDialog.OnSelectListener {

    public final SettingActivity activity;

    public SettingDeviceSelectListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(BaseDialog dialog, String address, String name) {
        // Only the name is passed on; the address and the dialog are not used here.
        SetDeviceActivity.start(activity.getActivity(), name);
    }
}
