package pushsdk;

/**
 * Stand-in for the result callback of the phone's push SDK (outside library, not built here).
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);
}
