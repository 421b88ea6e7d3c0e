package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Tel
 */
public class Tel {
    @SerializedName("tel-type")
    private String mTelType;

    @SerializedName("label")
    private String mLabel;

    /**
     * The number is nested in its own object under "tel-nb", not a plain string.
     */
    @SerializedName("tel-nb")
    private TelNb mTelNb;

    public String getLabel() {
        return mLabel;
    }

    public TelNb getTelNb() {
        return mTelNb;
    }

    public String getTelType() {
        return mTelType;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setTelNb(TelNb telNb) {
        this.mTelNb = telNb;
    }

    public void setTelType(String telType) {
        this.mTelType = telType;
    }

    /**
     * one of the following:
     * 1. WORK = "Work"
     */
    public interface TelType {
        /**
         * Value of the tel-type field for a work number.
         */
        String WORK = "Work";

        /**
         * set the telType,the effect is the same as just using the variable.
         */
        void setTelType();
    }

    /**
     * 1.CALLBACK = "Callback"
     */
    public interface Label {
        /**
         * Value of the label field for a callback number.
         */
        String CALLBACK = "Callback";

        /**
         * set the label,the effect is the same as just using the variable.
         */
        void setLabel();
    }
}
