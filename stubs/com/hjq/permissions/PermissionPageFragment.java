// Stand-in for XXPermissions' PermissionPageFragment (com.hjq.permissions): opens the settings page
// for denied permissions and, on return, tells the callback whether they are all granted now.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class PermissionPageFragment extends Fragment {

    private List<String> permissions;
    private OnPermissionPageCallback callback;
    private boolean started;

    static void launch(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionPageFragment fragment = new PermissionPageFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissions == null) {
            remove();
            return;
        }
        if (started) {
            return;
        }
        started = true;
        Uri uri = Uri.parse("package:" + getActivity().getPackageName());
        boolean onlyStorage = permissions.size() == 1 && XXPermissions.isSpecial(permissions.get(0))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        startActivityForResult(new Intent(onlyStorage ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean allGranted = XXPermissions.getDenied(getActivity(), permissions).isEmpty();
        remove();
        if (callback == null) {
            return;
        }
        if (allGranted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    private void remove() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
