// Stand-in for XXPermissions' OnPermissionPageCallback (com.hjq.permissions): what the user left
// granted on the settings page.
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    default void onDenied() {
    }
}
