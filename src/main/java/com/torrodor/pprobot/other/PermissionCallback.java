/*
 * A base permission callback that reacts when runtime permissions are refused and leaves the
 * remaining callback methods to subclasses. On a plain refusal onDenied only shows a toast. When
 * the user has chosen not to be asked again, showPermissionDialog opens a non-cancelable dialog on
 * the topmost activity. getPermissionHint builds that dialog's message by turning the raw
 * permission names into a list of readable group labels, with no repeats. The confirm action hands
 * the same permission list to PermissionSettingListener.
 */
package com.torrodor.pprobot.other;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.ui.dialog.MessageDialog;

import app.course.db.PermissionSettingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请回调
 */
public abstract class PermissionCallback implements OnPermissionCallback {

    /**
     * Only a "do not ask again" refusal leads to the settings dialog, because the system will not
     * show its own prompt for those permissions again; other refusals can simply be requested
     * again later.
     */
    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        // This branch is checked first, so a permanent refusal of background location alone still
        // gets the dialog rather than the fail_4 toast.
        if (doNotAskAgain) {
            showPermissionDialog(permissions);
        } else if (permissions.size() == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(permissions.get(0))) {
            // 单独处理后台定位权限被拒绝的情况
            ToastUtils.show(R.string.common_permission_fail_4);
        } else {
            ToastUtils.show(R.string.common_permission_fail_1);
        }
    }

    /**
     * 显示授权对话框
     *
     * @param permissions                   没授予或者被拒绝的权限
     */
    protected void showPermissionDialog(List<String> permissions) {
        // The dialog is tied to whatever activity is currently on top, not to the caller's
        // activity, so it can be shown from callbacks that have no activity of their own.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        // A dialog cannot be attached to a finishing or destroyed window, so in that case nothing
        // is shown and the refusal passes silently.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new MessageDialog.Builder(activity)
                .setTitle(R.string.common_permission_alert)
                .setMessage(getPermissionHint(activity, permissions))
                .setConfirm(R.string.common_permission_goto)
                .setCancel(null)
                .setCancelable(false)
                // 跳转到应用权限设置页面
                .setListener(new PermissionSettingListener(activity, permissions))
                .show();
    }

    /**
     * 获取权限被拒绝的提示文字
     *
     * @param permissions                   没授予或者被拒绝的权限
     */
    protected String getPermissionHint(Context context, List<String> permissions) {
        // A null or empty list falls back to the generic fail_2 text, the same result as a list
        // with no recognised permission.
        if (permissions == null || permissions.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        }
        // Labels are kept in first-seen order, and each is added only if list.contains finds it
        // absent, so related permissions share one label. For example, [CAMERA, READ_CONTACTS,
        // WRITE_CONTACTS] gives [camera, contacts].
        List<String> list = new ArrayList<>();
        for (String type : permissions) {
            switch (type) {
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    String storage = context.getString(R.string.common_permission_storage);
                    if (!list.contains(storage)) {
                        list.add(storage);
                    }
                    break;
                case "android.permission.CAMERA":
                    String camera = context.getString(R.string.common_permission_camera);
                    if (!list.contains(camera)) {
                        list.add(camera);
                    }
                    break;
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR":
                    String calendar = context.getString(R.string.common_permission_calendar);
                    if (!list.contains(calendar)) {
                        list.add(calendar);
                    }
                    break;
                case "android.permission.READ_CONTACTS":
                case "android.permission.WRITE_CONTACTS":
                case "android.permission.GET_ACCOUNTS":
                    String contacts = context.getString(R.string.common_permission_contacts);
                    if (!list.contains(contacts)) {
                        list.add(contacts);
                    }
                    break;
                case "android.permission.READ_PHONE_STATE":
                case "android.permission.CALL_PHONE":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_NUMBERS":
                case "android.permission.ANSWER_PHONE_CALLS":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                    String phone = context.getString(R.string.common_permission_phone);
                    if (!list.contains(phone)) {
                        list.add(phone);
                    }
                    break;
                case "android.permission.READ_CALL_LOG":
                case "android.permission.WRITE_CALL_LOG":
                case "android.permission.PROCESS_OUTGOING_CALLS":
                    // On Android Q (API 29) and later, call-log permissions get their own label;
                    // on older versions they are shown under the phone label. If both cases
                    // appear, the phone label is still added only once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String callLog = context.getString(R.string.common_permission_call_log);
                        if (!list.contains(callLog)) {
                            list.add(callLog);
                        }
                    } else {
                        String phone2 = context.getString(R.string.common_permission_phone);
                        if (!list.contains(phone2)) {
                            list.add(phone2);
                        }
                    }
                    break;
                case "android.permission.RECORD_AUDIO":
                    String mic = context.getString(R.string.common_permission_microphone);
                    if (!list.contains(mic)) {
                        list.add(mic);
                    }
                    break;
                case "android.permission.READ_SMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                case "android.permission.RECEIVE_MMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.SEND_SMS":
                    String sms = context.getString(R.string.common_permission_sms);
                    if (!list.contains(sms)) {
                        list.add(sms);
                    }
                    break;
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION":
                    String location;
                    // The choice looks at the whole input list, not only the current entry.
                    // [BACKGROUND] alone gives the background label, while [FINE, BACKGROUND]
                    // gives only the general location label, because both entries resolve to the
                    // same string and are deduplicated.
                    if (permissions.contains("android.permission.ACCESS_FINE_LOCATION") ||
                            permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        location = context.getString(R.string.common_permission_location);
                    } else {
                        location = context.getString(R.string.common_permission_location_background);
                    }
                    if (!list.contains(location)) {
                        list.add(location);
                    }
                    break;
                case "android.permission.ACTIVITY_RECOGNITION":
                    String activity = context.getString(R.string.common_permission_activity_recognition);
                    if (!list.contains(activity)) {
                        list.add(activity);
                    }
                    break;
                case "android.permission.BODY_SENSORS":
                    String sensors = context.getString(R.string.common_permission_sensors);
                    if (!list.contains(sensors)) {
                        list.add(sensors);
                    }
                    break;
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    String window = context.getString(R.string.common_permission_window);
                    if (!list.contains(window)) {
                        list.add(window);
                    }
                    break;
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    String install = context.getString(R.string.common_permission_install);
                    if (!list.contains(install)) {
                        list.add(install);
                    }
                    break;
                case "android.permission.NOTIFICATION_SERVICE":
                    String notification = context.getString(R.string.common_permission_notification);
                    if (!list.contains(notification)) {
                        list.add(notification);
                    }
                    break;
                case "android.permission.WRITE_SETTINGS":
                    String setting = context.getString(R.string.common_permission_setting);
                    if (!list.contains(setting)) {
                        list.add(setting);
                    }
                    break;
                // Permissions not listed here add no label; if none are recognised, the method
                // returns the fail_2 text.
                default:
                    break;
            }
        }
        if (!list.isEmpty()) {
            StringBuilder hint = new StringBuilder();
            for (String permission : list) {
                // The first label is added as it is and later ones are joined with "、", so no
                // leading separator appears; [camera, contacts] becomes "camera、contacts".
                if (hint.length() == 0) {
                    hint.append(permission);
                } else {
                    hint.append("、").append(permission);
                }
            }
            // A trailing space is added to the joined labels before they are substituted into the
            // fail_3 format string.
            return context.getString(R.string.common_permission_fail_3, hint.append(" ").toString());
        } else {
            return context.getString(R.string.common_permission_fail_2);
        }
    }
}
