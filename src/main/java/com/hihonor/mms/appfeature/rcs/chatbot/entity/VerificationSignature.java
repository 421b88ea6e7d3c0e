/*
 * Holds one signature entry of the verification data, read by Gson from the protected, signature
 * and header keys. It is also passed between Android components as a Parcelable, and its parcel
 * form is two strings: protected, then signature.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * VerificationSignature, signature information of the authentication file.
 */
public class VerificationSignature implements Parcelable {
    public static final Creator<VerificationSignature> CREATOR
            = new Creator<VerificationSignature>() {
        @Override
        public VerificationSignature createFromParcel(Parcel in) {
            return new VerificationSignature(in);
        }

        @Override
        public VerificationSignature[] newArray(int size) {
            return new VerificationSignature[size];
        }
    };

    @SerializedName("protected")
    private String mProtected;

    @SerializedName("signature")
    private String mSignature;

    @SerializedName("header")
    private Map<String, String> mHeader;

    /**
     * Reads the two strings in the same order that writeToParcel writes them; swapping either side
     * would put the signature into mProtected. A null parcel leaves both fields null.
     */
    protected VerificationSignature(Parcel in) {
        if (in != null) {
            this.mProtected = in.readString();
            this.mSignature = in.readString();
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeString(this.mProtected);
            dest.writeString(this.mSignature);
        }
    }
}
