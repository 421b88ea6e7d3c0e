package app.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fence around a Wi-Fi network: the location service tells when the device joins or leaves it.
 */
public class WifiFence implements Parcelable {
    public static final Creator<WifiFence> CREATOR = new Creator<WifiFence>() {
        @Override
        public WifiFence createFromParcel(Parcel in) {
            return new WifiFence(in.readString(), in.readString());
        }

        @Override
        public WifiFence[] newArray(int size) {
            return new WifiFence[size];
        }
    };

    private final String ssid;
    private final String bssid;

    public WifiFence(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
    }
}
