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
     * The list created on the next line is immediately replaced. The passed list is kept by
     * reference, so a null argument leaves mFenceIds null, unlike the no-argument constructor.
     */
    public FenceOperateRecord(int mfenceType, ArrayList<Integer> mfenceIds, int mOperateId) {
        mFenceIds = new ArrayList<>();
        this.mFenceType = mfenceType;
        this.mFenceIds = mfenceIds;
        this.mOperateId = mOperateId;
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
