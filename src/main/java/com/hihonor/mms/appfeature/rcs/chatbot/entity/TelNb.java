/*
 * Holds a phone number string read by Gson from tel-str, and also passes it between Android
 * components as a Parcelable. The parcel form is exactly one string. writeToParcel writes it, and
 * the Parcel constructor reads it back when CREATOR calls that constructor.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * TelNb
 */
public class TelNb implements Parcelable {
    /**
     * 0 declares that the parcelled contents hold no file descriptors.
     */
    private static final int DEFAULT_DESCRIBE_CONTENTS = 0;

    public static final Creator<TelNb> CREATOR = new Creator<TelNb>() {
        @Override
        public TelNb createFromParcel(Parcel in) {
            return new TelNb(in);
        }

        @Override
        public TelNb[] newArray(int size) {
            return new TelNb[size];
        }
    };

    @SerializedName("tel-str")
    private String mTelStr;

    /**
     * A null parcel leaves mTelStr null instead of throwing.
     */
    protected TelNb(Parcel in) {
        if (in != null) {
            this.mTelStr = in.readString();
        }
    }

    public static Creator<TelNb> getCreator() {
        return CREATOR;
    }

    public String getTelStr() {
        return mTelStr;
    }

    public void setTelStr(String telStr) {
        this.mTelStr = telStr;
    }

    @Override
    public int describeContents() {
        return DEFAULT_DESCRIBE_CONTENTS;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeString(this.mTelStr);
        }
    }
}
