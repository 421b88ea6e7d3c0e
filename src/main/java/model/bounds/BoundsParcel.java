/*
 * Carries a rectangle's four integer edges across processes as a Parcelable. writeToParcel and
 * CREATOR must use the same field order, left, top, right and bottom, or the values arrive in the
 * wrong fields.
 */
package model.bounds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>跨进程传输坐标数据</p>
 *
 */
public class BoundsParcel implements Parcelable {
    /**
     * <p>create parcelable</p>
     */
    public static final Creator<BoundsParcel> CREATOR = new Creator<BoundsParcel>() {
        @Override
        public BoundsParcel createFromParcel(Parcel parcel) {
            // Reads in the exact order writeToParcel writes; changing one side without the other
            // swaps edges.
            int left = parcel.readInt();
            int top = parcel.readInt();
            int right = parcel.readInt();
            int bottom = parcel.readInt();
            return new BoundsParcel(left, top, right, bottom);
        }

        @Override
        public BoundsParcel[] newArray(int size) {
            return new BoundsParcel[size];
        }
    };

    /**
     * <p>left</p>
     */
    public int left;

    /**
     * <p>top</p>
     */
    public int top;

    /**
     * <p>right</p>
     */
    public int right;

    /**
     * <p>bottom</p>
     */
    public int bottom;

    /**
     * <p>construct function</p>
     */
    public BoundsParcel(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * <p>describe contents</p>
     */
    @Override
    public int describeContents() {
        // Zero, because the parcel holds only four ints and no file descriptors.
        return 0;
    }

    /**
     * <p>write to parcel</p>
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(left);
        parcel.writeInt(top);
        parcel.writeInt(right);
        parcel.writeInt(bottom);
    }
}
