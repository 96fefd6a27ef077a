// Stand-in for Huawei's com.huawei.hmf.tasks.Task, the result of an asynchronous HMS call. Here
// every task is already complete when it is returned; listeners added later run at once.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (isSuccessful()) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(exception);
        }
        return this;
    }
}
