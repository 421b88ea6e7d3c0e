package app.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of the location service to fences added: how many it took (none when it could not be
 * asked).
 */
public class WifiFenceResult implements Parcelable {
    public static final Creator<WifiFenceResult> CREATOR = new Creator<WifiFenceResult>() {
        @Override
        public WifiFenceResult createFromParcel(Parcel in) {
            return new WifiFenceResult(in.readInt());
        }

        @Override
        public WifiFenceResult[] newArray(int size) {
            return new WifiFenceResult[size];
        }
    };

    private final int addedCount;

    public WifiFenceResult() {
        this(0);
    }

    public WifiFenceResult(int addedCount) {
        this.addedCount = addedCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(addedCount);
    }
}
