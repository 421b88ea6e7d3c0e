package com.huawei.hmf.tasks;

/**
 * Stand-in for the task library of the phone's mobile services (outside library, not built here):
 * told the result of a task that succeeded.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
