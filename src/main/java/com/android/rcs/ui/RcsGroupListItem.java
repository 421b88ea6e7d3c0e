/*
 * Binds one row of the group chat list from a cursor: it resolves the group title, stores the
 * group and thread ids on the avatar widget, and loads the group avatar from cached recipients.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.rcs3.FeatureFlags;
import rcs.group.ContactCache;

import com.android.mms.data.Recipients;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class RcsGroupListItem extends AvatarWidget {
    private HwCustConversationListItem subjectFormatter;

    public RcsGroupListItem(Context context) {
        super(context);
        // The formatter exists only when the custom conversation flag is on; without it, bind
        // clears the title.
        if (FeatureFlags.isCustConversationEnabled() && subjectFormatter == null) {
            subjectFormatter = new HwCustConversationListItem(context);
        }
    }

    public RcsGroupListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (FeatureFlags.isCustConversationEnabled() && subjectFormatter == null) {
            subjectFormatter = new HwCustConversationListItem(context);
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.content_group;
    }

    public void bind(Context context, HwTextView titleView, Cursor cursor,
            ContactCache contactCache, boolean avatarFlag) {
        // If any argument is null, bind returns and the row keeps its previous content.
        if (context == null || titleView == null || cursor == null || contactCache == null) {
            return;
        }

        mSplitContext = context;
        updateIconStyle(false);

        String subject = null;
        // When the server-subject flag is on, server_subject is read first, and
        // getColumnIndexOrThrow throws if that column is absent. A null or empty result falls back
        // to the subject column.
        if (FeatureFlags.isServerSubjectEnabled()) {
            int groupSubjectindex = cursor.getColumnIndexOrThrow("server_subject");
            subject = cursor.getString(groupSubjectindex);
        }
        if (TextUtils.isEmpty(subject)) {
            int rcsGroupSubjectIndex = cursor.getColumnIndex("subject");
            subject = cursor.getString(rcsGroupSubjectIndex);
        }
        // The name column supplies the group id, which is used for the recipients lookup and
        // setGroupId; the thread_id value feeds both setThreadId and setRcsThreadId.
        int threadIdIndex = cursor.getColumnIndex("name");
        String group_Id = cursor.getString(threadIdIndex);
        int rcsThreadIndex = cursor.getColumnIndex("thread_id");
        long rcsId = cursor.getLong(rcsThreadIndex);

        if (subjectFormatter != null) {
            titleView.setText(subjectFormatter.getTopicOrDefault(
                    mContext, subject, getResources(), group_Id, rcsId));
        } else {
            titleView.setText(null);
        }

        Recipients recipients = contactCache.getRecipients(group_Id, true, context);
        setGroupId(group_Id);
        setThreadId(rcsId);
        setRcsThreadId(rcsId);
        updateAvatarIcon(recipients, true, avatarFlag, null, 0);
    }
}
