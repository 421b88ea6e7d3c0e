/*
 * Holds a bot's physical address data as parsed by Gson: an array of AddressEntry objects read
 * from the JSON key address-entry.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Address, including bot physical address information
 */
public class Address {
    @SerializedName("address-entry")
    private AddressEntry[] mAddressEntry;

    public AddressEntry[] getAddressEntry() {
        return mAddressEntry;
    }

    public void setAddressEntry(AddressEntry[] addressEntry) {
        this.mAddressEntry = addressEntry;
    }
}
