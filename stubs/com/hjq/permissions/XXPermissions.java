// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions) over Android runtime
// permissions. MANAGE_EXTERNAL_STORAGE is the one special permission (granted on its own
// settings page; below API 30 it stands for read and write external storage).
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        IPermissionInterceptor interceptor = this.interceptor != null ? this.interceptor
                : new IPermissionInterceptor() { };
        Activity activity = findActivity(context);
        if (getDenied(context, permissions).isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, permissions, true, callback);
            interceptor.finishPermissionRequest(activity, permissions, true, callback);
            return;
        }
        interceptor.launchPermissionRequest(activity, permissions, callback);
    }

    /**
     * XXPermissions' own isSpecial also counts other permissions granted on a settings page, such
     * as SYSTEM_ALERT_WINDOW and WRITE_SETTINGS, as special, but this stub counts only
     * MANAGE_EXTERNAL_STORAGE, so any other permission is asked for as a runtime permission here.
     */
    public static boolean isSpecial(String permission) {
        return Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission);
    }

    public static boolean isGranted(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!granted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Opens the settings page for the denied permissions; the callback hears the state on return. */
    public static void startPermissionActivity(Activity activity, List<String> permissions,
                                               OnPermissionPageCallback callback) {
        PermissionPageFragment.launch(activity, permissions, callback);
    }

    private static boolean granted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 this permission gives nothing and can no longer be granted.
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Runtime permissions to ask the system for in place of the given ones. */
    static List<String> runtimeEquivalents(List<String> permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (isSpecial(permission)) {
                result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                result.add(permission);
            }
        }
        return result;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("XXPermissions needs an Activity context");
    }
}
