/*
 * Maps one contact URI entry from JSON: the address URI, its type and a label. The label is a
 * plain String. Label only lists known values such as ServiceID and SMS, and nothing here checks
 * that a parsed label matches one of them.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * UriEntry
 */
public class UriEntry {
    @SerializedName("addr-uri")
    private String mAddrUri;

    @SerializedName("addr-uri-type")
    private String mAddrUriType;

    @SerializedName("label")
    private String mLabel;

    public String getAddrUri() {
        return mAddrUri;
    }

    public String getAddrUriType() {
        return mAddrUriType;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setAddrUri(String addrUri) {
        this.mAddrUri = addrUri;
    }

    public void setAddrUriType(String addrUriType) {
        this.mAddrUriType = addrUriType;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    /**
     * one of the following:
     * 1.ServiceID
     * 2.SMS
     */
    public interface Label {
        /**
         * Compare getLabel() against these constants with equals, since Gson produces new String
         * instances and == would fail.
         */
        String SERVICE_ID = "ServiceID";
        String SMS = "SMS";

        /**
         * set the label,the effect is the same as just using the variable.
         */
        void setLabel();
    }
}
