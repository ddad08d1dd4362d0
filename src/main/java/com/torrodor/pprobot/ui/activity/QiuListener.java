/*
 * Receives the ball-count picker's choice and writes the chosen text into the activity's
 * total-count bar, where the start button later parses it as an integer. Cancelling changes
 * nothing.
 */
package com.torrodor.pprobot.ui.activity;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.ui.dialog.ListPickerDialog;

public class QiuListener implements ListPickerDialog.OnListener<String>  {


    private final  DeviceDetailActivity activity;

    public QiuListener(DeviceDetailActivity activity){
        this.activity = activity;
    }


    @Override
    public void onCancel(BaseDialog dialog) {

    }

    @Override
    public void onSelected(BaseDialog dialog, int position, String item) {
        DeviceDetailActivity.getTotalQiuBar(activity).setRightText( item);
    }
}
