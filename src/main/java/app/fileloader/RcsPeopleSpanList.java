/*
 * Stores a list of callback number entries only while the RCS feature flag is on. Clearing it also
 * needs a non-null message item that reports itself as an RCS chat.
 */
package app.fileloader;

import com.android.mms.ui.MessageItem;
import com.hihonor.mms.util.CallbackNumberInfo;

import java.util.List;

import app.rcs3.FeatureFlags;
import com.hihonor.cspcommon.CspLog;

public class RcsPeopleSpanList {
    private static final String TAG = "RcsPeopleActionBar";

    /**
     * Stays null until setSpanList runs with RCS enabled. clearSpanList empties this same list
     * object in place, so every holder of the reference sees it emptied.
     */
    private List<CallbackNumberInfo> spanList;

    /**
     * Returns whether RCS is enabled.
     *
     * @return true if RCS is enabled
     */
    public boolean isRcsEnabled() {
        return FeatureFlags.isRcsEnabled();
    }

    public void setSpanList(List<CallbackNumberInfo> spanList) {
        if (!FeatureFlags.isRcsEnabled()) {
            return;
        }
        this.spanList = spanList;
    }

    /**
     * clearSpanList.
     *
     * @param msgItem Msg item.
     */
    public void clearSpanList(MessageItem msgItem) {
        // Logged before the flag check, so it appears even when nothing is cleared.
        CspLog.debug(TAG, "clearSpanList");

        if (!FeatureFlags.isRcsEnabled()) {
            return;
        }
        if (spanList != null && msgItem != null && msgItem.isRcsChat()) {
            spanList.clear();
        }
    }

}
