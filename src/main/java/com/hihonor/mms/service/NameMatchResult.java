/*
 * Parcelable holding a contact id and name. writeToParcel writes the long and then the string, and
 * the CREATOR reads them back in that same order. A null source yields an object with id 0 and a
 * null name. A null destination writes nothing.
 */
package com.hihonor.mms.service;

import android.os.Parcel;
import android.os.Parcelable;

public class NameMatchResult implements Parcelable {
    public static final Parcelable.Creator<NameMatchResult> CREATOR = new Parcelable.Creator<NameMatchResult>() {

        @Override // android.os.Parcelable.Creator
        public NameMatchResult createFromParcel(Parcel source) {
            NameMatchResult nameMatchResult = new NameMatchResult();
            if (source != null) {
                nameMatchResult.mContactId = source.readLong();
                nameMatchResult.mContactName = source.readString();
            }
            return nameMatchResult;
        }

        @Override // android.os.Parcelable.Creator
        public NameMatchResult[] newArray(int size) {
            return new NameMatchResult[size];
        }
    };
    private long mContactId;
    private String mContactName;

    public long getContactId() {
        return this.mContactId;
    }

    public String getContactName() {
        return this.mContactName;
    }

    public void setContactId(long contactId) {
        this.mContactId = contactId;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeLong(this.mContactId);
            dest.writeString(this.mContactName);
        }
    }
}
