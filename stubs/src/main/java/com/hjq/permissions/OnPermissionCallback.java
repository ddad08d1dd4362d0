package com.hjq.permissions;

import java.util.List;

/** Stand-in for the XXPermissions library (not served here): the outcome of a permission request. */
public interface OnPermissionCallback {

    /** Some or all of the permissions were granted; all is true when none is missing. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were denied; never is true when one of them can no longer be asked for. */
    default void onDenied(List<String> permissions, boolean never) {}
}
