/*
 * Carries one geofence request between processes as a Parcelable. The request holds ids, type,
 * operation, event, priority, enabled flag, radius type, centre point, retry count, radius, cell
 * ids, BSSID bytes and an extras Bundle. The constructor is private, so instances come only from
 * the CREATOR when a Parcel is unpacked. Writing and reading form one fixed sequence:
 * writeToParcel emits thirteen values and createFromParcel consumes them in exactly that order.
 */
package geofence;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.geo.LatLng2;

import java.util.ArrayList;

public class FenceRequest implements Parcelable {
    
    /**
     * Each read must mirror the matching write in writeToParcel. Inserting, removing or reordering
     * a value on one side misaligns every field after it.
     */
    public static final Parcelable.Creator<FenceRequest> CREATOR = 
            new Parcelable.Creator<FenceRequest>() {
                @Override
                public FenceRequest createFromParcel(Parcel source) {
                    int requestId = source.readInt();
                    int fenceType = source.readInt();
                    int operate = source.readInt();
                    int event = source.readInt();
                    int priority = source.readInt();
                    // Paired with writeBoolean. Both Parcel methods exist only from Android API
                    // level 29.
                    boolean enabled = source.readBoolean();
                    int radiusType = source.readInt();
                    // Uses LatLng2's class loader to rebuild the centre. A null written by
                    // writeParcelable comes back as null.
                    LatLng2 center = source.readParcelable(LatLng2.class.getClassLoader());
                    int retryCount = source.readInt();
                    double radius = source.readDouble(); 
                    // Both lists were written with writeList, so each comes back as an ArrayList
                    // of boxed values, or null if null was written.
                    ArrayList<Long> cellIds = source.readArrayList(ArrayList.class.getClassLoader());
                    ArrayList<Byte> bssids = source.readArrayList(ArrayList.class.getClassLoader());
                    Bundle extra = source.readBundle();
                    
                    return new FenceRequest(
                            requestId,
                            fenceType,
                            operate,
                            event,
                            priority,
                            enabled,
                            radiusType,
                            center,
                            retryCount,
                            radius,
                            cellIds, 
                            bssids,
                            extra);
                };
                
                @Override
                public FenceRequest[] newArray(int size) {
                    return new FenceRequest[size];
                };
    };
    private int mRequestId;
    private int mFenceType;
    private int mOperateId;
    private int mEventType;
    private int mPriority;
    private boolean mEnabled;
    private int mRadiusType;
    private LatLng2 mCenter;
    private int mRetryCount;
    private double mRadius;
    private ArrayList<Long> mCellIds;
    private ArrayList<Byte> mBssidList;
    private Bundle mExtras;

    /**
     * Stores every argument as given; the lists and the Bundle are kept by reference, not copied.
     */
    private FenceRequest(
            int requestId, int fenceType, int operateId, int eventType, int priority,
            boolean enabled, int radiusType, LatLng2 center, int retryCount, double radius,
            ArrayList<Long> cellIds, ArrayList<Byte> bssids, Bundle extra
            ) {
        this.mRequestId = requestId;
        this.mFenceType = fenceType;
        this.mOperateId = operateId;
        this.mEventType = eventType;
        this.mPriority = priority;
        this.mEnabled = enabled;
        this.mRadiusType = radiusType;
        this.mCenter = center;
        this.mRetryCount = retryCount;
        this.mRadius = radius;
        this.mCellIds = cellIds;
        this.mBssidList = bssids;
        this.mExtras = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the wire format that createFromParcel reads. flags is passed on only
     * to the centre point.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mRequestId);
        dest.writeInt(this.mFenceType);
        dest.writeInt(this.mOperateId);
        dest.writeInt(this.mEventType);
        dest.writeInt(this.mPriority);
        dest.writeBoolean(this.mEnabled);
        dest.writeInt(this.mRadiusType);
        dest.writeParcelable(this.mCenter, flags);
        dest.writeInt(this.mRetryCount);
        dest.writeDouble(this.mRadius);
        dest.writeList(this.mCellIds);
        dest.writeList(this.mBssidList);
        dest.writeBundle(this.mExtras);
    }
}
