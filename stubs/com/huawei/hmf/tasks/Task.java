package com.huawei.hmf.tasks;

/**
 * Stand-in for the task of the phone's mobile services (outside library, not built here). The
 * stand-ins finish their work at once, so a task is complete when it is handed out: it holds a
 * result or an exception, and each listener added is told at once.
 */
public final class Task<T> {
    private final T result;

    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (exception == null && listener != null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null && listener != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
