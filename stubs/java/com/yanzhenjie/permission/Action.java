/*
 * Stands in for AndPermission (com.yanzhenjie.permission) Action: the answer to a permission
 * request (the granted or the denied permissions).
 */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
