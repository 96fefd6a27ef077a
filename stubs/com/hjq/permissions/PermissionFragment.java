// Stand-in for XXPermissions' PermissionFragment (com.hjq.permissions): a headless fragment that
// asks for one set of permissions (MANAGE_EXTERNAL_STORAGE on its settings page from API 30, the
// rest through the system dialog) and reports the outcome through the interceptor.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    private static final int REQUEST_SPECIAL = 1;
    private static final int REQUEST_RUNTIME = 2;

    private List<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private boolean started;
    private boolean specialAsked;

    public static void launch(Activity activity, List<String> permissions,
                              IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissions == null) {
            // Re-created by the system after the request it belonged to was lost.
            remove();
            return;
        }
        if (!started) {
            started = true;
            requestNext();
        }
    }

    private void requestNext() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !specialAsked) {
            for (String permission : permissions) {
                if (XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(getActivity(), permission)) {
                    specialAsked = true;
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName())), REQUEST_SPECIAL);
                    return;
                }
            }
        }
        List<String> runtime = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (String permission : permissions) {
                if (!XXPermissions.isSpecial(permission)) {
                    runtime.add(permission);
                }
            }
        } else {
            runtime = XXPermissions.runtimeEquivalents(permissions);
        }
        runtime = XXPermissions.getDenied(getActivity(), runtime);
        if (runtime.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishRequest();
            return;
        }
        requestPermissions(runtime.toArray(new String[0]), REQUEST_RUNTIME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPECIAL) {
            requestNext();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RUNTIME) {
            finishRequest();
        }
    }

    private void finishRequest() {
        Activity activity = getActivity();
        List<String> denied = XXPermissions.getDenied(activity, permissions);
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, true, callback);
        } else {
            boolean doNotAskAgain = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : denied) {
                    if (!XXPermissions.isSpecial(permission)
                            && !activity.shouldShowRequestPermissionRationale(permission)) {
                        doNotAskAgain = true;
                    }
                }
            }
            interceptor.deniedPermissionRequest(activity, permissions, denied, doNotAskAgain, callback);
            if (!granted.isEmpty()) {
                interceptor.grantedPermissionRequest(activity, permissions, granted, false, callback);
            }
        }
        interceptor.finishPermissionRequest(activity, permissions, false, callback);
        remove();
    }

    private void remove() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
