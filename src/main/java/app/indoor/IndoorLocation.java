/*
 * Holds one indoor position fix (coordinates, altitude, timestamps, accuracies, bearing, building,
 * floor, a source type and optional extras) and moves it between processes as an Android Parcel.
 * writeToParcel and the Parcel constructor must handle fields in the same order, because Parcel
 * values carry no names; CREATOR routes unparcelling to that constructor. The source type travels
 * as its int code and is mapped back by LocationType.fromValue. Zero and null stand for an unset
 * field, which the has methods and toString rely on.
 */
package app.indoor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class IndoorLocation implements Parcelable {
    /** Parcelable Creator object. */
    public static final Creator<IndoorLocation> CREATOR =
            new Creator<IndoorLocation>() {
                public IndoorLocation createFromParcel(Parcel in) {
                    return new IndoorLocation(in);
                }

                public IndoorLocation[] newArray(int size) {
                    return new IndoorLocation[size];
                }
            };
    // Indoor location type
    public enum LocationType {
        /**
         * Codes behave as bit flags: PDR is 1, KNN is 2 and GPS is 4, and each fusion code is the
         * sum of its sources, so FUSION_GPS_KNN_PDR is 4 + 2 + 1 = 7.
         */
        INVALID(0),
        PDR(1),
        KNN(2),
        GPS(4),
        FUSION_PDR_KNN(3),
        FUSION_GPS_PDR(5),
        FUSION_GPS_KNN(6),
        FUSION_GPS_KNN_PDR(7);

        private int value;

        LocationType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Scans every constant in turn; an unmatched code such as 8 yields INVALID rather than
         * null.
         */
        public static LocationType fromValue(int value) {
            for (LocationType type : LocationType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return INVALID;
        }
    }

    private double latitude = 0.0;
    private double longitude = 0.0;
    private float altitude = 0.0f;
    private long time = 0L;
    private long elapsedTime = 0L;
    private float horizontalAccuracy = 0.0f;
    private float verticalAccuracy = 0.0f;
    private float bearing = 0.0f;
    private String buildingId = null;
    private String floor = null;
    private float floorAccuracy = 0.0f;

    /**
     * Both constructors set this to a non-null value, which writeToParcel needs because it calls
     * getValue on it.
     */
    private LocationType locationType;
    private Bundle extras;

    /** Constructs a new location with all values initialized to 0. */
    public IndoorLocation() {
        super();
        locationType = LocationType.INVALID;
        extras = null;
    }

    public boolean hasHorizontalAccuracy() {
        // Compares exactly with zero, so a measured accuracy of exactly 0.0 is reported as absent.
        return horizontalAccuracy != 0.0f;
    }

    public boolean hasBuildingId() {
        return buildingId != null;
    }

    public boolean hasFloor() {
        return floor != null;
    }

    public boolean hasFloorAccuracy() {
        return floorAccuracy != 0.0f;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("IndoorLocation[");
        // Rounds each coordinate to whole degrees and appends literal asterisks, so 48.86 and 2.35
        // print as "49******,2******" and no finer digits appear; Locale.ROOT keeps the number
        // format the same on every device.
        s.append(String.format(Locale.ROOT, "%.0f******,%.0f******", this.latitude, this.longitude));
        if (hasHorizontalAccuracy()) {
            s.append(" hAcc=").append(this.horizontalAccuracy);
        }
        s.append(" time= ").append(this.time);
        s.append(" et= ").append(this.elapsedTime);
        s.append(" bearing= ").append(this.bearing);
        if (hasBuildingId())
            s.append(" buildingId= ").append(this.buildingId);
        // Floor accuracy is printed only when a floor is present.
        if (hasFloor()) {
            s.append(" floor= ").append(this.floor);
            if (hasFloorAccuracy())
                s.append(" floorAcc= ").append(this.floorAccuracy);
        }
        s.append(" locType= ").append(this.locationType);
        s.append("]");
        return s.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor field for field, or
        // every later value is read into the wrong field.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeFloat(this.altitude);
        dest.writeLong(this.time);
        dest.writeLong(this.elapsedTime);
        dest.writeFloat(this.horizontalAccuracy);
        dest.writeFloat(this.verticalAccuracy);
        dest.writeFloat(this.bearing);
        dest.writeString(this.buildingId);
        dest.writeString(this.floor);
        dest.writeFloat(this.floorAccuracy);
        dest.writeInt(this.locationType.getValue());
        dest.writeBundle(this.extras);
    }

    protected IndoorLocation(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.altitude = in.readFloat();
        this.time = in.readLong();
        this.elapsedTime = in.readLong();
        this.horizontalAccuracy = in.readFloat();
        this.verticalAccuracy = in.readFloat();
        this.bearing = in.readFloat();
        this.buildingId = in.readString();
        this.floor = in.readString();
        this.floorAccuracy = in.readFloat();
        // An unknown stored code becomes INVALID here instead of failing.
        this.locationType = LocationType.fromValue(in.readInt());
        this.extras = in.readBundle();
    }
}
