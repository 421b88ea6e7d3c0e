/*
 * Default smart-archive hooks: service-message archival is off, and each call returns a new empty
 * list of default setting items.
 */
package com.hihonor.mms.util;

import smartarchive.SettingItem;

import java.util.ArrayList;

public class HwCustSmartArchiveSettingUtils {
    public boolean isServiceMessageArchivalEnabled() {
        return false;
    }

    public ArrayList<SettingItem> createDefaultSettingItemsForServiceMessage() {
        return new ArrayList<>();
    }
}
