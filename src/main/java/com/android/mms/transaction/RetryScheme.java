package com.android.mms.transaction;

/**
 * How often a failed multimedia transfer is tried again: each retry waits longer, and a request
 * counts only so many.
 */
public class RetryScheme {
    /** The wait before each retry, in milliseconds. */
    private static final long[] WAITS = {0, 60 * 1000L, 5 * 60 * 1000L, 10 * 60 * 1000L, 30 * 60 * 1000L};

    private final int retriedTimes;

    public RetryScheme(int retriedTimes) {
        this.retriedTimes = Math.max(retriedTimes, 0);
    }

    /** The number of retries there are in all. */
    public int getRetryLimit() {
        return WAITS.length;
    }

    /** The wait before the next retry. */
    public long getWaitingInterval() {
        return WAITS[Math.min(retriedTimes, WAITS.length - 1)];
    }
}
