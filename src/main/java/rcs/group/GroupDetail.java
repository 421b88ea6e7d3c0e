/*
 * Holds one group member's fields. A second set of accessors reads the same fields under other
 * meanings: getName reads the avatar field, getId the contact id, getThreadId the record id, isMe
 * the owner flag and getMatchType the role. The number and nickname getters never return null.
 */
package rcs.group;

import android.text.TextUtils;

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
        // Returns "" when unset. isNumberEmpty checks the raw field and is true for both null and
        // "".
        return mNumber != null ? mNumber : "";
    }

    public String getNickname() {
        return mNickname != null ? mNickname : "";
    }
    
    public long getRecordId() {
        return mRecordId;
    }

    /**
     * Returns 1 for the owner and 0 otherwise.
     */
    public int getOwnerFlag() {
        return mOwner ? 1 : 0;
    }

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
     * The parameter shares the field's name, so this. selects the field.
     */
    public void setRecordId(long mRecordId) {
        this.mRecordId = mRecordId;
    }

    /**
     * The member's display name, kept in the avatar field when the member cache is built.
     */
    public String getName() {
        // Returns "" instead of null.
        return mAvatarUri != null ? mAvatarUri : "";
    }

    public long getId() {
        return mContactId;
    }

    public long getThreadId() {
        return mRecordId;
    }

    /**
     * Returns the same flag that getOwnerFlag turns into 1 or 0.
     */
    public boolean isMe() {
        return mOwner;
    }

    /**
     * How the search matched this member: 0 not at all, 2 by the first match text (the nickname),
     * 3 by the second (the number); held as the role.
     */
    public int getMatchType() {
        return mRole;
    }

    public String getFirstMatchText() {
        return getNickname();
    }

    public String getSecondMatchText() {
        return getNumber();
    }
}
