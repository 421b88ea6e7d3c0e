/*
 * Groups one fence type and one operate id with a list of fence ids. Nothing changes the fields
 * after construction, but the id list is shared by reference with whoever passed it in or reads
 * it.
 */
package geofence;

import java.util.ArrayList;

/**
 * The unite fence operate record.
 */
public class FenceOperateRecord {
    private int mFenceType;
    private ArrayList<Integer> mFenceIds;
    private int mOperateId;

    public FenceOperateRecord() {
        mFenceIds = new ArrayList<>();
    }

    /**
     * The empty list made first is replaced by the argument. The record therefore keeps the
     * caller's list itself, including null, and later changes by the caller show through
     * getFenceIds.
     */
    public FenceOperateRecord(int fenceType, ArrayList<Integer> fenceIds, int operateId) {
        mFenceIds = new ArrayList<>();
        this.mFenceType = fenceType;
        this.mFenceIds = fenceIds;
        this.mOperateId = operateId;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Integer> getFenceIds() {
        return mFenceIds;
    }

    public int getFenceType() {
        return mFenceType;
    }

    public int getOperateId() {
        return mOperateId;
    }

    @Override
    public String toString() {
        return "FenceOperateRecord{" +
                "mFenceType=" + mFenceType +
                ", mFenceIds=" + mFenceIds +
                ", mOperateId=" + mOperateId +
                '}';
    }
}
