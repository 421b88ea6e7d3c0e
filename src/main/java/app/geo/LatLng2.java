/*
 * Holds a latitude and longitude pair that can travel through a Parcel; LocationInfo uses it as
 * its point.
 */
package app.geo;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLng2 implements Parcelable {

    private double lat;
    private double lng;

    public LatLng2(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads lat and then lng, so this write order must stay in step with it.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    public static final Creator<LatLng2> CREATOR = new Creator<LatLng2>() {

        @Override
        public LatLng2 createFromParcel(Parcel source) {
            double lat = source.readDouble();
            double lng = source.readDouble();
            return new LatLng2(lat, lng);
        }

        @Override
        public LatLng2[] newArray(int size) {
            return new LatLng2[size];
        }
    };
}
