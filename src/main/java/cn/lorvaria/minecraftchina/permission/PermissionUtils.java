/*
 * Asks for runtime permissions through AndPermission and handles refusals. requestPermission
 * passes the caller's granted and denied actions to the library and uses RuntimeRationale when an
 * explanation is needed. showSettingDialog lists the denied permissions by readable name and, if
 * the user agrees, setPermission opens the system settings screen for the app. release drops the
 * stored context.
 */
package cn.lorvaria.minecraftchina.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.R;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.util.List;

public class PermissionUtils {

    /**
     * Set in the constructor and cleared by release(), so every other method requires that
     * release() has not been called yet.
     */
    private Context context;

    public PermissionUtils(Context context) {
        this.context = context;
    }

    /**
     * 请求权限
     */
    public void requestPermission( Action<List<String>> granted, Action<List<String>> denied,String... permissions) {
        // The library calls granted or denied with the permission list after the user answers.
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .rationale(new RuntimeRationale())
                .onGranted(granted)
                .onDenied(denied)
                .start();
    }

    /**
     * 打开权限设置Dialog
     * @param deniedPermissions
     */
    public void showSettingDialog(List<String> deniedPermissions) {
        // 这里使用了AndPermission提供的工具方法，将英文名权限转为中文名。
        List<String> permissionNames = Permission.transformText(context, deniedPermissions);
        // Permission names are joined one per line and put into the string resource's format
        // argument.
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));

        // Not cancelable, so the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户继续：跳转到权限设置页面。

                        setPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      ///不做操作
                    }
                })
                .show();
    }

    //去设置界面设置权限
    public void setPermission(){
        AndPermission.with(context)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        Toast.makeText(context, R.string.message_setting_comeback, Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }


    public void release(){
        if (context != null)
            context = null;
    }
}
