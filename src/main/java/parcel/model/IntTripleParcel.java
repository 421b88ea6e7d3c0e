/*
 * Carries three ints across a Parcel. writeToParcel writes first, second and third in that order,
 * and CREATOR reads them back in the same order. The two must change together, or values land in
 * the wrong fields. The constructor's third argument, named group, is stored in third. third has
 * no getter and is read through the public field.
 */
package parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IntTripleParcel implements Parcelable {
    public int first;
    public int second;
    public int third;

    public static final Creator<IntTripleParcel> CREATOR = new Creator<IntTripleParcel>() {
        @Override
        public IntTripleParcel createFromParcel(Parcel in) {
            int first = in.readInt();
            int second = in.readInt();
            int third = in.readInt();
            return new IntTripleParcel(first, second, third);
        }

        @Override
        public IntTripleParcel[] newArray(int size) {
            return new IntTripleParcel[size];
        }
    };

    public IntTripleParcel(int first, int second, int group) {
        this.first = first;
        this.second = second;
        // The parameter named group fills the field third.
        this.third = group;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(first);
        dest.writeInt(second);
        dest.writeInt(third);
    }
}
