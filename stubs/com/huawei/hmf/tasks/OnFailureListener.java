package com.huawei.hmf.tasks;

/**
 * Stand-in for the task library of the phone's mobile services (outside library, not built here):
 * told the exception of a task that failed.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
