/*
 * Stands in for AndPermission (com.yanzhenjie.permission) RequestExecutor: continues
 * (execute) or drops (cancel) a request paused for its Rationale.
 */
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
