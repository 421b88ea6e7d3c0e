package com.hihonor.rcs.commonInterface.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the group member record (name and number) exchanged with the phone's RCS service
 * (outside program, not built here).
 */
public class PeerInformation implements Parcelable {
    public static final Creator<PeerInformation> CREATOR = new Creator<PeerInformation>() {
        @Override
        public PeerInformation createFromParcel(Parcel in) {
            return new PeerInformation(in.readString(), in.readString());
        }

        @Override
        public PeerInformation[] newArray(int size) {
            return new PeerInformation[size];
        }
    };

    private final String name;

    private final String number;

    public PeerInformation(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
    }
}
