/*
 * Declares one method that counts entries for an array of ids.
 */
package com.hihonor.mms.ui;

public interface CountingInterface {
    int countEntries(Long[] ids, boolean refreshNow);
}
