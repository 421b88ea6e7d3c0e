/*
 * Carries the four integer edges of a rectangle across a Parcel. writeToParcel and the CREATOR
 * must agree on field order: both use top, left, right, bottom.
 */
package geofence;

import android.os.Parcel;
import android.os.Parcelable;

public class FenceBounds implements Parcelable {

    /**
     * Reads the four ints in the same top, left, right, bottom order that writeToParcel writes
     * them. Reordering only one side would silently swap edges.
     */
    public static final Parcelable.Creator<FenceBounds> CREATOR = new Parcelable.Creator<FenceBounds>() {
        @Override 
        public FenceBounds createFromParcel(Parcel source) {
            int top = source.readInt();
            int left = source.readInt();
            int right = source.readInt();
            int bottom = source.readInt();
            
            return new FenceBounds(top, left, right, bottom);
        }

        @Override
        public FenceBounds[] newArray(int size) {
            return new FenceBounds[size];
        }
    };
    
    private int mTop, mLeft, mBottom, mRight;

    /**
     * Arguments run top, left, right, bottom, which is not the order the fields are declared in.
     */
    public FenceBounds(int top, int left, int right, int bottom) {
        mTop = top;
        mLeft = left;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTop);
        dest.writeInt(mLeft);
        dest.writeInt(mRight);
        dest.writeInt(mBottom);
    }
}
