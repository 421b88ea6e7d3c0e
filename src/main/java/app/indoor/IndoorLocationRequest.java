/*
 * Carries the settings of an indoor location request (accuracy level, power mode, update interval,
 * update cap, smallest displacement and extras) across processes as a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so reordering either
 * side shifts every following value into the wrong field.
 */
package app.indoor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class IndoorLocationRequest implements Parcelable {

    /** Parcelable Creator object. */
    public static final Creator<IndoorLocationRequest> CREATOR =
            new Creator<IndoorLocationRequest>() {
                public IndoorLocationRequest createFromParcel(Parcel in) {
                    return new IndoorLocationRequest(in);
                }

                public IndoorLocationRequest[] newArray(int size) {
                    return new IndoorLocationRequest[size];
                }
            };

    /**
     * These initializers run before the Parcel constructor body, which then replaces every one of
     * them with the values it reads.
     */
    private int accuracy = 1;
    private int powerMode = 1;
    private long interval = 1000L;
    private int maxUpdateNum = Integer.MAX_VALUE;
    private float smallestDisplacement = 0.0f;
    private Bundle extras = new Bundle();

    protected IndoorLocationRequest(Parcel in) {
        this.accuracy = in.readInt();
        this.powerMode = in.readInt();
        this.interval = in.readLong();
        this.maxUpdateNum = in.readInt();
        this.smallestDisplacement = in.readFloat();
        this.extras = in.readBundle();
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names, for example
        // mUpdateMaxNum for maxUpdateNum, so anything matching this text must use these labels.
        return "IndoorLocationRequest {mAccuracy='"
                + accuracy
                + "', mPowerMode="
                + powerMode
                + ", mInterval="
                + interval
                + ", mUpdateMaxNum="
                + maxUpdateNum
                + ", mSmallestDisplacement="
                + smallestDisplacement
                + "' extras='"
                + extras
                + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.accuracy);
        dest.writeInt(this.powerMode);
        dest.writeLong(this.interval);
        dest.writeInt(this.maxUpdateNum);
        dest.writeFloat(this.smallestDisplacement);
        dest.writeBundle(this.extras);
    }
}
