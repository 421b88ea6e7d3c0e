/*
 * Holds mutable flags for one HTTP transaction (completed, paused, aborted) and the
 * AndroidHttpClient it uses. The constructor starts every flag at false and the client at null.
 * Callers set and read them only through plain getters and setters, with no synchronization, so
 * any use across threads relies on the callers.
 */
package com.android.mms.transaction;

import android.net.http.AndroidHttpClient;

/**
 * HTTP Transaction state.
 */
public class HttpTransactionState {
    private boolean isCompleted;
    private boolean isPaused;
    private boolean isAborted;
    /**
     * Stays null until setHttpClient is called, so getHttpClient returns null before then.
     */
    private AndroidHttpClient httpClient;

    public HttpTransactionState() {
        isAborted = false;
        isCompleted = false;
        isPaused = false;
        httpClient = null;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public AndroidHttpClient getHttpClient() {
        return httpClient;
    }

    public boolean isAborted() {
        return isAborted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public void setHttpClient(AndroidHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setAborted(boolean aborted) {
        isAborted = aborted;
    }
}
