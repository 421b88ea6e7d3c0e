/*
 * Carries a position, three altitude values and a time value through a Parcel; its only
 * constructor reads from a Parcel, and its getters expose the values read. CREATOR rebuilds
 * instances on the receiving side.
 */
package satellite.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class SatelliteLocation implements Parcelable {

    private final long bootTimeMs;
    private double longitude = 0.0;
    private double latitude = 0.0;
    private double altitude = 0.0;
    private double mslAltitude = 0.0;
    private double fusedMslAltitude = 0.0;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected SatelliteLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        mslAltitude = in.readDouble();
        fusedMslAltitude = in.readDouble();
        bootTimeMs = in.readLong();
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SatelliteLocation> CREATOR = new Creator<SatelliteLocation>() {
        @Override
        public SatelliteLocation createFromParcel(Parcel in) {
            return new SatelliteLocation(in);
        }

        @Override
        public SatelliteLocation[] newArray(int size) {
            return new SatelliteLocation[size];
        }
    };

    public long getBootTimeMs() {
        return bootTimeMs;
    }

    public double getFusedMslAltitude() {
        return fusedMslAltitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMslAltitude() {
        return mslAltitude;
    }

    @Override
    public String toString() {
        // Coordinates are rounded to whole units and followed by literal asterisks, so a latitude
        // of 48.86 prints as 49******; Locale.ROOT keeps the digits the same on every device
        // locale.
        String position = String.format(
            Locale.ROOT, "%.0f******,%.0f******", latitude, longitude);
        return "HnSatelliteLocation[" + position + " altitude= " + altitude + " mslAltitude= "
            + mslAltitude + " fusedMslAltitude= " + fusedMslAltitude + " bootTimeMs= "
            + bootTimeMs + "]";
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
        parcel.writeDouble(mslAltitude);
        parcel.writeDouble(fusedMslAltitude);
        parcel.writeLong(bootTimeMs);
    }
}
