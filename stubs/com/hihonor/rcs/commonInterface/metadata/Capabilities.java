package com.hihonor.rcs.commonInterface.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the capability record of a contact that the phone's RCS service reports (outside
 * program, not built here): one flag per service. A new record has every flag off.
 */
public class Capabilities implements Parcelable {
    private static final int F_VOICECALL = 1 << 0;
    private static final int F_CSCALL = 1 << 1;
    private static final int F_WITHPRESENCE = 1 << 2;
    private static final int F_IMAGESHARING = 1 << 3;
    private static final int F_MULTIMEDIATECHNOLOGY = 1 << 4;
    private static final int F_NAB = 1 << 5;
    private static final int F_VOIP = 1 << 6;
    private static final int F_SMS = 1 << 7;
    private static final int F_SOCAILPRESENCE = 1 << 8;
    private static final int F_VIDEOCALL = 1 << 9;
    private static final int F_VIDEOSHARING = 1 << 10;
    private static final int F_ISSUPFTVIAHTTP = 1 << 11;
    private static final int F_ISSUPTPRECALL = 1 << 12;
    private static final int F_ISSUPTSHMAP = 1 << 13;
    private static final int F_ISSUPTSHSKETCH = 1 << 14;
    private static final int F_ISSUPTPOSTCALL = 1 << 15;
    private static final int F_ISONLINE = 1 << 16;
    private static final int F_FILETRANSFER = 1 << 17;
    private static final int F_IM = 1 << 18;
    private static final int F_LOCATIONSHARING = 1 << 19;

    public static final Creator<Capabilities> CREATOR = new Creator<Capabilities>() {
        @Override
        public Capabilities createFromParcel(Parcel in) {
            Capabilities capabilities = new Capabilities();
            capabilities.flags = in.readInt();
            return capabilities;
        }

        @Override
        public Capabilities[] newArray(int size) {
            return new Capabilities[size];
        }
    };

    private int flags;

    private void set(int flag, boolean value) {
        flags = value ? (flags | flag) : (flags & ~flag);
    }

    public void setVoiceCall(boolean value) {
        set(F_VOICECALL, value);
    }

    public void setCSCall(boolean value) {
        set(F_CSCALL, value);
    }

    public void setWithPresence(boolean value) {
        set(F_WITHPRESENCE, value);
    }

    public void setImageSharing(boolean value) {
        set(F_IMAGESHARING, value);
    }

    public void setMultimediaTechnology(boolean value) {
        set(F_MULTIMEDIATECHNOLOGY, value);
    }

    public void setNAB(boolean value) {
        set(F_NAB, value);
    }

    public void setVoIP(boolean value) {
        set(F_VOIP, value);
    }

    public void setSMS(boolean value) {
        set(F_SMS, value);
    }

    public void setSocailPresence(boolean value) {
        set(F_SOCAILPRESENCE, value);
    }

    public void setVideoCall(boolean value) {
        set(F_VIDEOCALL, value);
    }

    public void setVideoSharing(boolean value) {
        set(F_VIDEOSHARING, value);
    }

    public void setIsSupFTViaHTTP(boolean value) {
        set(F_ISSUPFTVIAHTTP, value);
    }

    public void setIsSuptPreCall(boolean value) {
        set(F_ISSUPTPRECALL, value);
    }

    public void setIsSuptShMap(boolean value) {
        set(F_ISSUPTSHMAP, value);
    }

    public void setIsSuptShSketch(boolean value) {
        set(F_ISSUPTSHSKETCH, value);
    }

    public void setIsSuptPostCall(boolean value) {
        set(F_ISSUPTPOSTCALL, value);
    }

    public void setIsOnLine(boolean value) {
        set(F_ISONLINE, value);
    }

    public void setFileTransfer(boolean value) {
        set(F_FILETRANSFER, value);
    }

    public void setIM(boolean value) {
        set(F_IM, value);
    }

    public void setLocationSharing(boolean value) {
        set(F_LOCATIONSHARING, value);
    }

    public boolean isFileTransferSupported() {
        return (flags & F_FILETRANSFER) != 0;
    }

    public boolean isLocationSharingSupported() {
        return (flags & F_LOCATIONSHARING) != 0;
    }

    public boolean isOnLine() {
        return (flags & F_ISONLINE) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeInt(flags);
    }
}
