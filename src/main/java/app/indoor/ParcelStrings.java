/*
 * Bundles three strings into one Parcelable so they can cross a process boundary together.
 * writeToParcel and the Parcel constructor handle first, second and third in that order, and both
 * sides must keep it; the no-argument constructor leaves all three null.
 */
package app.indoor;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ParcelStrings implements Parcelable {

    public ParcelStrings() {}

    private String first;
    private String second;
    private String third;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
    }

    protected ParcelStrings(Parcel in) {
        first = in.readString();
        second = in.readString();
        third = in.readString();
    }

    public static final Creator<ParcelStrings> CREATOR = new Creator<ParcelStrings>() {
        @Override
        public ParcelStrings createFromParcel(Parcel in) {
            return new ParcelStrings(in);
        }

        @Override
        public ParcelStrings[] newArray(int size) {
            return new ParcelStrings[size];
        }
    };
}
