/*
 * Stands in for AndPermission (com.yanzhenjie.permission) Rationale: shown before asking again
 * for permissions the user has refused; it goes on with executor.execute() or stops with
 * executor.cancel().
 */
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
