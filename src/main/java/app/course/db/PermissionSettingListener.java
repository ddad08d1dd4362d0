/*
 * Dialog listener that, when the user confirms, sends them to the system permission settings
 * through XXPermissions, using the activity and the permission list supplied at construction.
 */
package app.course.db;

import android.app.Activity;

import com.hjq.permissions.XXPermissions;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.ui.dialog.MessageDialog;

import java.util.List;

public final class PermissionSettingListener implements MessageDialog.DialogListener {
    public final Activity activity;
    /**
     * A raw List is kept and handed on as is; no element type is checked here.
     */
    public final List list;

    public PermissionSettingListener(Activity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void onConfirm(BaseDialog dialog) {
        // On confirm, the activity and list captured at construction are passed to
        // XXPermissions.startPermissionActivity unchanged.
        XXPermissions.startPermissionActivity(this.activity, this.list);
    }
}
