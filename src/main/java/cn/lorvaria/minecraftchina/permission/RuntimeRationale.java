/*
 * Explains pending runtime permissions before AndPermission asks again. It shows a dialog that
 * lists their readable names one per line. The dialog can only be closed with its buttons, so the
 * request either continues or is cancelled through the executor.
 */
package cn.lorvaria.minecraftchina.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.lorvaria.minecraftchina.R;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class RuntimeRationale implements Rationale<List<String>> {

    /**
     * Called by AndPermission with the permissions that need a rationale and the executor that
     * controls the pending request.
     */
    @Override public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, permissions)));

        // setCancelable(false) blocks the back key and outside taps, so the user must choose a
        // button.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Continues the permission request.
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Cancels the permission request.
                        executor.cancel();
                    }
                })
                .show();
    }
}
