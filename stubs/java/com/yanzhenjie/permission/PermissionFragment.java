/*
 * Part of the AndPermission (com.yanzhenjie.permission) stand-in: a window-less fragment added
 * to the asking Activity to receive the answer to a permission request or the return from the
 * settings page, then removed.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class PermissionFragment extends Fragment {

    private String[] permissions;
    private AndPermission.Request request;
    private Intent settingIntent;
    private Setting.Action comeback;

    static void request(Activity activity, String[] permissions, AndPermission.Request request) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.request = request;
        add(activity, fragment);
    }

    static void startSetting(Activity activity, Intent intent, Setting.Action comeback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.settingIntent = intent;
        fragment.comeback = comeback;
        add(activity, fragment);
    }

    private static void add(Activity activity, Fragment fragment) {
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions != null) {
            requestPermissions(permissions, 1);
        } else if (settingIntent != null) {
            startActivityForResult(settingIntent, 2);
        } else {
            remove();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        remove();
        request.deliver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        remove();
        if (comeback != null) {
            comeback.onAction();
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
