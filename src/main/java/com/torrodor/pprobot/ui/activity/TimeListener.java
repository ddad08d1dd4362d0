/*
 * Receives the time picker's minute and second positions and writes them as "M分S秒" into the
 * training-time bar. Both lists start at 0, so a position equals its value: 10 and 5 give "10分5秒".
 */
package com.torrodor.pprobot.ui.activity;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.ui.dialog.TimeSelectDialog;

public class TimeListener implements TimeSelectDialog.OnListener {


    private final DeviceDetailActivity activity;

    public TimeListener(DeviceDetailActivity activity){
        this.activity = activity;
    }


    @Override
    public void onCancel(BaseDialog dialog) {

    }

    @Override
    public void onSelected(BaseDialog dialog, int firstPosition, int secondPosition) {
        DeviceDetailActivity.getTrainTimeBar(activity).setRightText( firstPosition+"分" + secondPosition+"秒");
    }
}
