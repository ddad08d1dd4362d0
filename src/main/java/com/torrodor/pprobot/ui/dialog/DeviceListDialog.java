/*
 * Holds only the callback type for picking a device from a list, and the class itself cannot be
 * instantiated.
 */
package com.torrodor.pprobot.ui.dialog;

import com.torrodor.base.BaseDialog;

/**
 *    desc   : 设备列表对话框
 */
public final class DeviceListDialog {

    private DeviceListDialog() {}

    public interface OnSelectListener {

        /**
         * 选中一个设备时回调
         */
        void onSelected(BaseDialog dialog, String address, String name);
    }
}
