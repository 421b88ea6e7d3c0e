package com.android.mms.transaction;

import com.google.android.mms.MmsException;

/**
 * EXPIRY_CHECKER.
 */
public interface MessageExpiryChecker {
    /**
     * EXPIRY_CHECK.
     *
     * @param expiry
     *            expiry.
     * @return whether the message is expired
     * @throws MmsException
     *             if the check fails
     */
    boolean isExpired(long expiry) throws MmsException;
}
