package app.course.db;

import android.app.Activity;

import app.base.BaseDialog;
import app.course.ui.dialog.MessageDialog;

import d.f.d.j;

import java.util.List;

public final class ShowListCallback implements MessageDialog.DialogListener {
    public final Activity activity;
    public final List list;

    public ShowListCallback(Activity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void onConfirm(BaseDialog dialog) {
        // On confirm, the activity and list captured at construction are passed to j.u unchanged.
        j.u(this.activity, this.list);
    }
}
