/*
 * Parcels an int code followed by a list of Integers, and CREATOR reads them back in the order
 * they were written. The no-argument constructor leaves code at 0 and the list empty. The
 * two-argument constructor replaces the list with the one it is given.
 */
package parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IntegerListHolder implements Parcelable {
    public int code;

    public ArrayList<Integer> values = new ArrayList<>();

    public IntegerListHolder() {
    }

    public static final Creator<IntegerListHolder> CREATOR = new Creator<IntegerListHolder>() {
        @Override
        public IntegerListHolder createFromParcel(Parcel in) {
            int code = in.readInt();
            // Integer's class loader is used to load the list elements. A null list written by
            // writeList reads back as null, not as an empty list.
            ArrayList<Integer> values = in.readArrayList(Integer.class.getClassLoader());
            return new IntegerListHolder(code, values);
        }

        @Override
        public IntegerListHolder[] newArray(int size) {
            return new IntegerListHolder[size];
        }
    };

    public IntegerListHolder(int code, ArrayList<Integer> values) {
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
        // writeList writes the size and then each element as a typed value, which readArrayList
        // expects.
        dest.writeList(values);
    }
}
