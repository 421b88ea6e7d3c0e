/*
 * Holds a point, a radius, colour, width, alpha and z-index values, a row and column index, and a
 * timestamp, and moves them through a Parcel. The reader rebuilds the object with the
 * seven-argument constructor and then sets the last three fields by hand.
 */
package app.geo;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {
    public LatLng2 point;
    public double radius;
    public int color;
    public int strokeWidth;
    /**
     * visible is not written to the Parcel, so an object read back always has it true.
     */
    public boolean visible = true;
    public int fillAlpha;
    public int strokeAlpha;
    public int zIndex;
    public int rowIndex;
    public int colIndex;
    /**
     * Stays -1 unless it is set; the Parcel carries it, so a copy that is read back keeps the
     * value that was set.
     */
    public long timestamp = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is point, radius, color, strokeWidth, fillAlpha, strokeAlpha, zIndex,
        // rowIndex, colIndex, timestamp. createFromParcel reads in exactly this order, so a change
        // must be made in both places.
        dest.writeParcelable(this.point, flags);
        dest.writeDouble(this.radius);
        dest.writeInt(this.color);
        dest.writeInt(this.strokeWidth);
        dest.writeInt(this.fillAlpha);
        dest.writeInt(this.strokeAlpha);
        dest.writeInt(this.zIndex);
        dest.writeInt(this.rowIndex);
        dest.writeInt(this.colIndex);
        dest.writeLong(this.timestamp);
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            // Passing LatLng2's class loader lets readParcelable find the CREATOR for the point.
            LatLng2 point = source.readParcelable(LatLng2.class.getClassLoader());
            double radius = source.readDouble();
            int color = source.readInt();
            int strokeColor = source.readInt();
            int fillAlpha = source.readInt();
            int strokeAlpha = source.readInt();
            int zIndex = source.readInt();
            int rowIndex = source.readInt();
            int colIndex = source.readInt();
            long timeStamp = source.readLong();
            // The fourth value read was written from strokeWidth, and it goes back into
            // strokeWidth through the strokeColor parameter.
            LocationInfo locationInfo = new LocationInfo(point, radius, color, strokeColor, fillAlpha, strokeAlpha, zIndex);
            locationInfo.rowIndex = rowIndex;
            locationInfo.colIndex = colIndex;
            locationInfo.timestamp = timeStamp;
            return locationInfo;
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    public LocationInfo() {

    }

    /**
     * Leaves fillAlpha, strokeAlpha, zIndex, rowIndex and colIndex at 0. The strokeColor argument
     * is stored in strokeWidth.
     */
    public LocationInfo(LatLng2 point, double radius, int color, int strokeColor) {
        this.point = point;
        this.radius = radius;
        this.color = color;
        this.strokeWidth = strokeColor;
    }

    public LocationInfo(LatLng2 point, double radius, int color, int strokeColor, int fillAlpha, int strokeAlpha, int zIndex) {
        this.point = point;
        this.radius = radius;
        this.color = color;
        this.strokeWidth = strokeColor;
        this.fillAlpha = fillAlpha;
        this.strokeAlpha = strokeAlpha;
        this.zIndex = zIndex;
    }

}
