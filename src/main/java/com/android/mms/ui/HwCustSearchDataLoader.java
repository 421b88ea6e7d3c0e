/*
 * No-op search hook: asyncSearchMessageInnerThread ignores its arguments and returns at once.
 */
package com.android.mms.ui;

public class HwCustSearchDataLoader {
    public void asyncSearchMessageInnerThread(String rawKey, String keyRule, final CursorColumns columns) {
        return;
    }
}
