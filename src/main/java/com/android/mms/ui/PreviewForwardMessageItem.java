/*
 * Holds the per-message state of a forward preview, leaving the message's date, id, body and
 * forward-source strings to subclasses. It keeps three text bodies (original, with the forward
 * source, and the user's edit), cached spans for the first two, and flags for which variant is
 * sent and whether it is sent at all. isNeedSendWhenForward picks the flag matching the chosen
 * variant. resetForwardEditedMessage clears only the edit, while resetForwardMessage returns the
 * flags and texts to their defaults. Items order by message date through compareTo, with the
 * direction reversed when the other item is a favorite MessageItem.
 */
package com.android.mms.ui;

import android.text.SpannableStringBuilder;

import com.hihonor.cspcommon.CspLog;

public abstract class PreviewForwardMessageItem implements Comparable<PreviewForwardMessageItem> {
    /**
     * Value of mSelectPositionWhenEdit while no edit position is recorded; set initially and by
     * resetForwardEditedMessage.
     */
    private static final int INVALID_FORWARD_MESSAGE_EDITED_FLAG = -1;
    public static final String TAG = "PreviewForwardMessageItem";
    /**
     * Filled by subclasses; resetForwardMessage clears it to null.
     */
    protected String mForwardSourceStr;
    private SpannableStringBuilder mCachedSpanStrOriginal;
    private SpannableStringBuilder mCachedSpanStrWithForwardSource;

    private String mForwardTextBodyEdited;
    private String mForwardTextBodyOriginal;
    private String mForwardTextBodyWithSource;

    private boolean mIsTextBodyChangedWhenForward = false;
    /**
     * Each forwarding variant keeps its own send flag; both start true, and mIsSendForwardSource
     * decides which one isNeedSendWhenForward reads.
     */
    private boolean mIsNeedSendWhenForwardWithSource = true;
    private boolean mIsNeedSendWhenForwardOriginal = true;
    private boolean mIsAddedForwardConversationInfo = false;
    private boolean mIsSendForwardSource = false;
    private boolean mIsForwardMessageEdited = false;
    private boolean mIsWillBeSend = false;
    private int mSelectPositionWhenEdit = INVALID_FORWARD_MESSAGE_EDITED_FLAG;

    public SpannableStringBuilder getCachedSpanStrOriginal() {
        return mCachedSpanStrOriginal;
    }

    public SpannableStringBuilder getCachedSpanStrWithForwardSource() {
        return mCachedSpanStrWithForwardSource;
    }

    public String getForwardTextBodyEdited() {
        return mForwardTextBodyEdited;
    }

    public String getForwardTextBodyOriginal() {
        return mForwardTextBodyOriginal;
    }

    public String getForwardTextBodyWithForwardSource() {
        return mForwardTextBodyWithSource;
    }

    /**
     * @return Edit position when forward the selected messages.
     */
    public int getSelectPositionWhenEdit() {
        return mSelectPositionWhenEdit;
    }

    public boolean hasForwardTextBeEdited() {
        // Also true when no edited text is stored, since a null edit never counts as equal.
        // Example: edit null gives true; edit "hi" with original "hi" gives false; edit "hi!"
        // gives true.
        return mForwardTextBodyEdited == null
                || !mForwardTextBodyEdited.equals(mForwardTextBodyOriginal);
    }

    public boolean isAddedForwardConversationInfo() {
        return mIsAddedForwardConversationInfo;
    }

    public boolean isForwardMessageEdited() {
        return mIsForwardMessageEdited;
    }

    /**
     * Needs send flag when forwarding.
     *
     * @return Whether need to send when forwarding.
     */
    public boolean isNeedSendWhenForward() {
        if (mIsSendForwardSource) {
            return mIsNeedSendWhenForwardWithSource;
        } else {
            return mIsNeedSendWhenForwardOriginal;
        }
    }

    public boolean isSendForwardSource() {
        return mIsSendForwardSource;
    }

    public boolean isTextBodyChangedWhenForward() {
        return mIsTextBodyChangedWhenForward;
    }

    public boolean isWillBeSend() {
        return mIsWillBeSend;
    }

    public void markMessageItemWillBeSend(boolean isWillBeSend) {
        mIsWillBeSend = isWillBeSend;
    }

    /**
     * Resets the edited message and the edit status flag.
     */
    public void resetForwardEditedMessage() {
        // Original and with-source texts, cached spans and send flags are kept.
        mForwardTextBodyEdited = null;
        mIsForwardMessageEdited = false;
        mSelectPositionWhenEdit = INVALID_FORWARD_MESSAGE_EDITED_FLAG;
    }

    /**
     * Resets the forward flags and the forwarded message texts.
     */
    public void resetForwardMessage() {
        // mSelectPositionWhenEdit is the one field not restored here; only
        // resetForwardEditedMessage clears it.
        mIsTextBodyChangedWhenForward = false;
        mIsForwardMessageEdited = false;
        mIsNeedSendWhenForwardWithSource = true;
        mIsNeedSendWhenForwardOriginal = true;
        mIsAddedForwardConversationInfo = false;
        mIsSendForwardSource = false;
        mIsWillBeSend = false;

        mForwardTextBodyWithSource = null;
        mForwardSourceStr = null;
        mForwardTextBodyEdited = null;
        mForwardTextBodyOriginal = null;
        mCachedSpanStrOriginal = null;
        mCachedSpanStrWithForwardSource = null;
        CspLog
                .i(TAG, "PreviewForwardMessageItem " + getMessageItemId()
                        + ", has reset.");
    }

    public void setCachedSpanStrOriginal(SpannableStringBuilder cachedSpanStr) {
        mCachedSpanStrOriginal = cachedSpanStr;
    }

    public void setCachedSpanStrWithForwardSource(SpannableStringBuilder cachedSpanStr) {
        mCachedSpanStrWithForwardSource = cachedSpanStr;
    }

    public void setForwardTextBodyEdited(String forwardTextBodyEditByUser) {
        mForwardTextBodyEdited = forwardTextBodyEditByUser;
    }

    public void setForwardTextBodyOriginal(String forwardTextBodyOriginal) {
        mForwardTextBodyOriginal = forwardTextBodyOriginal;
    }

    public void setForwardTextBodyWithForwardSource(String forwardTextBodyWithSource) {
        mForwardTextBodyWithSource = forwardTextBodyWithSource;
    }

    public void setIsAddedForwardConversationInfo(boolean isAddedForwardConversationInfo) {
        mIsAddedForwardConversationInfo = isAddedForwardConversationInfo;
    }

    public void setIsForwardMessageEdited(boolean isEdited) {
        mIsForwardMessageEdited = isEdited;
    }

    public void setIsNeedSendWhenForwardOriginal(boolean isNeedSend) {
        mIsNeedSendWhenForwardOriginal = isNeedSend;
    }

    public void setIsNeedSendWhenForwardWithSource(boolean isNeedSend) {
        mIsNeedSendWhenForwardWithSource = isNeedSend;
    }

    public void setIsSendForwardSource(boolean isSendForwardSource) {
        mIsSendForwardSource = isSendForwardSource;
    }

    public void setIsTextBodyChangedWhenForward(boolean textBodyChanged) {
        mIsTextBodyChangedWhenForward = textBodyChanged;
    }

    public void setSelectPositionWhenEdit(int selectPosition) {
        mSelectPositionWhenEdit = selectPosition;
    }

    @Override
    public int compareTo(PreviewForwardMessageItem another) {
        // A null argument fails instanceof, so isFavor is false and the null check below returns 1
        // before any date is read.
        boolean isFavor = (another instanceof MessageItem) && ((MessageItem) another).isFavorites();
        // Equal dates count as later, so this method never returns 0. Example: this date 200
        // against a plain item dated 100 gives 1, and against a favorite MessageItem gives -1;
        // this date 100 against 200 gives -1, or 1 for a favorite.
        if (another == null || getMessageDate() - another.getMessageDate() >= 0) {
            return isFavor ? -1 : 1;
        }
        return isFavor ? 1 : -1;
    }

    public abstract String getForwardSourceStr();

    public abstract String getForwardSourceStrWhenForwardSingleText();

    /**
     * Returns the message date.
     *
     * @return The date of the selected message.
     */
    public abstract long getMessageDate();

    /**
     * Used in the log line of resetForwardMessage.
     */
    public abstract String getMessageItemId();

    public abstract String getOriginalMessageBody();

    public abstract boolean isTextMessage();
}
