/*
 * Builds one group row from a cursor in its constructor: ids, address, subject, member detail,
 * display name and count. It also decides once whether the group matches a search filter. A group
 * matches if a member matched (non-zero role) or if the subject or default topic contains the
 * filter. The getters only return what the constructor stored.
 */
package rcs.group;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.rcs.ui.HwCustConversationListItem;
import com.hihonor.mms.R;

import java.util.Locale;

import app.rcs3.FeatureFlags;
import app.file.DimensionUtils;

public class RcsGroup {
    /**
     * The constructor reads positional columns up to index 14. The cursor it receives must
     * therefore have at least fifteen columns in the expected order, not just these six.
     */
    public static final String[] PROJECTION = {
        "_id",
        "thread_id",
        "date",
        "name",
        "subject",
        "thread_type"
    };
    public static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");
    private long mId;
    private long mThreadId;
    private String mAddress;
    private String mSubject;
    private String mDisplayName;
    private String mDefaultTopic;
    private int mCount;
    private GroupDetail mDetail;
    private HwCustConversationListItem mHelper;
    private boolean mMatched;
    
    public RcsGroup(Context context, Cursor cursor, String filter) {
        // With a null context or cursor every field keeps its default: no detail, and isMatched is
        // false.
        if (context == null || cursor == null) {
            return;
        }
        mHelper = new HwCustConversationListItem(context);
        mId = cursor.getLong(0);
        mThreadId = cursor.getLong(1);
        mAddress = cursor.getString(6);
        mSubject = null;
        // Prefers the server subject when the feature is on. getColumnIndexOrThrow throws
        // IllegalArgumentException if that column is absent. A null or empty result falls back to
        // the plain subject column.
        if (FeatureFlags.isServerSubjectEnabled()) {
            mSubject = cursor.getString(cursor.getColumnIndexOrThrow("server_subject"));
        }
        if (TextUtils.isEmpty(mSubject)) {
            mSubject = cursor.getString(cursor.getColumnIndex("subject"));
        }
        // details
        mDetail = DimensionUtils.getGroupDetail(context, mThreadId, mAddress, filter);
        // display name
        mDisplayName = mHelper.getTopicOrDefault(context,
                                   mSubject, 
                                   context.getResources(),
                                   mAddress,
                                   mThreadId);
        // The default topic is set only when there is no subject. Matching against the default
        // topic text therefore applies only to groups without a subject.
        if (TextUtils.isEmpty(mSubject)) {
            mDefaultTopic = context.getResources().getString(R.string.chat_topic_default);
        }
        mCount = cursor.getInt(14);

        // filtered.
        mMatched = mDetail.getRole() != 0 || containsKeyword(mSubject, filter) 
                || containsKeyword(mDefaultTopic, filter);
    }

    /**
     * Lower-cases the target with the default locale but leaves the keyword as it is. For example,
     * subject "Team" matches the filter "team" but not "Team". An empty or null target never
     * matches.
     */
    private boolean containsKeyword(String target, String keyword) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return target.toLowerCase(Locale.getDefault()).contains(keyword);
    }

    public boolean isMatched() {
        return mMatched;
    }

    public GroupDetail getDetail() {
        return mDetail;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getSubject() {
        return mSubject;
    }

    public long getThreadId() {
        return mThreadId;
    }

    public int getCount() {
        return mCount;
    }
}
