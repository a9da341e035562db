/*
 * Stands in for the Changyan comment SDK (com.sohu.cyan.android.sdk) CyanRequestListener: the
 * answer to a CyanSdk request, delivered on the main thread.
 */
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {
    void onRequestSucceeded(T resp);

    void onRequestFailed(CyanException exception);
}
