/*
 * Stands in for AndPermission (com.yanzhenjie.permission) AndPermission:
 * with(context).runtime().permission(...).rationale(...).onGranted(...).onDenied(...).start()
 * checks the permissions with the Android permission check; those missing are asked from the
 * user (from an Activity), after the rationale when the system says one should be shown. The
 * granted action gets all the permissions once every one is held, the denied action the ones
 * still missing. runtime().setting() opens the app's settings page (see Setting).
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {

    private AndPermission() {
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    public static final class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public Runtime runtime() {
            return new Runtime(context);
        }
    }

    public static final class Runtime {
        private final Context context;

        Runtime(Context context) {
            this.context = context;
        }

        public Request permission(String... permissions) {
            return new Request(context, permissions);
        }

        public Setting setting() {
            return new Setting(context);
        }
    }

    public static final class Request implements RequestExecutor {
        private final Context context;
        private final String[] permissions;
        private Rationale<List<String>> rationale;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Request(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        public Request rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Request onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                deliver();
                return;
            }
            if (rationale != null && context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
                for (String permission : missing) {
                    if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                        rationale.showRationale(context, missing, this);
                        return;
                    }
                }
            }
            execute();
        }

        @Override
        public void execute() {
            if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
                PermissionFragment.request((Activity) context, missing().toArray(new String[0]), this);
            } else {
                deliver();
            }
        }

        @Override
        public void cancel() {
            deliver();
        }

        void deliver() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                if (granted != null) {
                    granted.onAction(Arrays.asList(permissions));
                }
            } else if (denied != null) {
                denied.onAction(missing);
            }
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            return missing;
        }
    }
}
