/*
 * Parcels an int code followed by a list of Integers. It uses the same byte layout as
 * IntegerListHolder, so either CREATOR can read what the other writes. With no no-argument
 * constructor, the initial empty list is always replaced by the constructor's argument.
 */
package parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IntegerListParcel implements Parcelable {
    public int code;

    public ArrayList<Integer> values = new ArrayList<>();

    public static final Creator<IntegerListParcel> CREATOR = new Creator<IntegerListParcel>() {
        @Override
        public IntegerListParcel createFromParcel(Parcel in) {
            int code = in.readInt();
            // Must stay after readInt, matching the write order. A null list comes back as null.
            ArrayList<Integer> values = in.readArrayList(Integer.class.getClassLoader());
            return new IntegerListParcel(code, values);
        }

        @Override
        public IntegerListParcel[] newArray(int size) {
            return new IntegerListParcel[size];
        }
    };

    public IntegerListParcel(int code, ArrayList<Integer> values) {
        this.code = code;
        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        // The list follows the code, with its size written first and then each element.
        dest.writeList(values);
    }
}
