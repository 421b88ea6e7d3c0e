package rcs.group;

import android.text.TextUtils;

/**
 * The number and nickname getters never return null; an unset value comes back as "".
 */
public class GroupDetail {
    private int mRole;
    private String mNumber;
    private String mNickname;
    private long mContactId;
    private long mRecordId;
    private String mAvatarUri;
    private boolean mOwner;
    
    public String getAvatarUri() {
        return mAvatarUri;
    }

    public long getContactId() {
        return mContactId;
    }
    
    public int getRole() {
        return mRole;
    }
    
    public String getNumber() {
        return mNumber != null ? mNumber : "";
    }

    public String getNickname() {
        return mNickname != null ? mNickname : "";
    }
    
    public long getRecordId() {
        return mRecordId;
    }

    /**
     * Returns 1 for an owner and 0 otherwise.
     */
    public int getOwnerFlag() {
        return mOwner ? 1 : 0;
    }

    /**
     * Checks the raw field, so both null and "" count as empty.
     */
    public boolean isNumberEmpty() {
        return TextUtils.isEmpty(mNumber);
    }
    
    public void setAvatarUri(String avatarUri) {
        this.mAvatarUri = avatarUri;
    }

    public void setContactId(long contactId) {
        this.mContactId = contactId;
    }
    
    public void setOwner(boolean isOwner) {
        this.mOwner = isOwner;
    }
    
    public void setRole(int role) {
        this.mRole = role;
    }
    
    public void setNumber(String number) {
        this.mNumber = number;
    }
    
    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * The parameter shadows the field, so the "this." qualifier is required.
     */
    public void setRecordId(long mRecordId) {
        this.mRecordId = mRecordId;
    }
}
