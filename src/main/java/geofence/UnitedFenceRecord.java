/*
 * Holds the state of one fence: event, type, id, BSSID bytes, cell ids, centre point, radius,
 * state, status and retry count. Only the fence id, status and retry count have setters. The two
 * lists are returned by reference, so callers fill them through the getters.
 */
package geofence;

import app.geo.LatLng2;

import java.util.ArrayList;

/**
 * The unite fence record.
 */
public class UnitedFenceRecord {
    private int mEvent;
    private int mFenceType;
    private int mFenceId;
    private ArrayList<Byte> mBssidList;
    private ArrayList<Long> mCellIds;
    private LatLng2 mPoint;
    private double mRadius;
    private int mState;
    private int mStatus;
    private int mRetryCnt;

    /**
     * Starts with two empty lists and a point at Double.MAX_VALUE for both coordinates, a value no
     * real latitude or longitude takes. Numeric fields start at 0.
     */
    public UnitedFenceRecord() {
        mBssidList = new ArrayList<>();
        mCellIds = new ArrayList<>();
        mPoint = new LatLng2(Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * Adds one per call with no upper bound. Past Integer.MAX_VALUE the count wraps to negative.
     */
    public void increaseRetryCount() {
        this.mRetryCnt++;
    }

    /**
     * Returns the live list, so additions by the caller change this record.
     */
    public ArrayList<Byte> getBssidList() {
        return mBssidList;
    }

    public ArrayList<Long> getCellIds() {
        return mCellIds;
    }

    public int getEvent() {
        return mEvent;
    }

    public int getFenceId() {
        return mFenceId;
    }

    public int getFenceType() {
        return mFenceType;
    }

    public int getState() {
        return mState;
    }

    public LatLng2 getPoint() {
        return mPoint;
    }

    public double getRadius() {
        return mRadius;
    }

    public int getRetryCount() {
        return mRetryCnt;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setFenceId(int fenceId) {
        this.mFenceId = fenceId;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCnt = retryCount;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Lists are shown only by size, not by content.
     */
    @Override
    public String toString() {
        return "UnitedFenceRecord{" +
                "mEvent=" + mEvent +
                ", mFenceType=" + mFenceType +
                ", mFenceId=" + mFenceId +
                ", mBssidList size=" + mBssidList.size() +
                ", mCellIds size=" + mCellIds.size() +
                ", mPoint=" + mPoint +
                ", mRadius=" + mRadius +
                ", mStatus=" + mStatus +
                ", mRetryCnt=" + mRetryCnt +
                '}';
    }
}
