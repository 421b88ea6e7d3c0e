/*
 * Parcels a code, an Integer list, and then start and end. The first two use the same layout as
 * IntegerListParcel, and the two ints are appended after them. start and end are stored exactly as
 * given, and no ordering between them is enforced.
 */
package parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RangedIntegerListParcel implements Parcelable {
    public int code;

    public ArrayList<Integer> values = new ArrayList<>();

    public int start;
    public int end;

    public static final Creator<RangedIntegerListParcel> CREATOR = new Creator<RangedIntegerListParcel>() {
        @Override
        public RangedIntegerListParcel createFromParcel(Parcel in) {
            int code = in.readInt();
            ArrayList<Integer> values = in.readArrayList(Integer.class.getClassLoader());
            // start and end are read only after the list has been fully consumed. Moving either
            // read, or either write in writeToParcel, would shift every later value.
            int start = in.readInt();
            int end = in.readInt();
            return new RangedIntegerListParcel(code, values, start, end);
        }

        @Override
        public RangedIntegerListParcel[] newArray(int size) {
            return new RangedIntegerListParcel[size];
        }
    };

    public RangedIntegerListParcel(int code, ArrayList<Integer> values,int start,int end) {
        this.code = code;
        this.values = values;
        this.start = start;
        this.end = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeList(values);
        dest.writeInt(start);
        dest.writeInt(end);
    }
}
