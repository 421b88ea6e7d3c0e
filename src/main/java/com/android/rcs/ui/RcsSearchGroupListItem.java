/*
 * Binds one row of group search results from a cursor. A group whose member matched the search
 * shows the group name plus a highlighted member detail line; otherwise the group name itself is
 * highlighted. The avatar is set from cached recipients, and the divider is hidden on the last
 * row. Compiled search patterns are cached in a map the caller supplies and shares across rows.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.mms.data.Recipients;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.mms.ui.TextViewSnippet;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import rcs.group.ContactCache;
import rcs.group.GroupDetail;

import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RcsSearchGroupListItem extends AvatarWidget {
    /**
     * Overwritten on every bind, since the row view is reused for other cursor positions.
     */
    private long threadId;
    private String groupId;
    private int groupType;
    private RelativeLayout memberMatchItem;
    private TextViewSnippet groupName1;
    private TextViewSnippet groupName2;
    private TextViewSnippet matchDetail;

    private HwImageView divider;

    public RcsSearchGroupListItem(Context context) {
        super(context);
    }

    public RcsSearchGroupListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsSearchGroupListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caches case-insensitive patterns by search text in the caller's map; an empty or null text
     * gives null. A failed compile is logged and stored as null, so the next lookup compiles again
     * and also returns null.
     */
    private Pattern compileSearchPattern(String pattern, HashMap<String, Pattern> relatedPattern) {
        if (TextUtils.isEmpty(pattern)) {
            return null;
        }
        Pattern getPattern = relatedPattern.get(pattern);
        if (getPattern == null) {
            try {
                getPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                CspLog.error("AvatarWidget", "Can't get pattern for pattern exception.");
            }
            relatedPattern.put(pattern, getPattern);
        }
        return getPattern;
    }

    @Override
    protected int getContentResId() {
        return R.id.rcs_group_search_item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        groupName1 = (TextViewSnippet)findViewById(R.id.group_name_1);
        groupName2 = (TextViewSnippet)findViewById(R.id.group_name_2);
        matchDetail = (TextViewSnippet)findViewById(R.id.match_detail);
        memberMatchItem = (RelativeLayout)findViewById(R.id.member_match_item);
        divider = (HwImageView) findViewById(R.id.rcs_group_list_search_item_divider);
    }

    public void bind(Context context, Cursor cursor, ContactCache contactCache,
         HashMap<String, Pattern> relatedPattern) {
        bindItem(this, context, cursor, contactCache, relatedPattern);
    }

    /**
     * bind passes this as item; the cursor fields are stored on this instance while the avatar
     * setters go to item.
     */
    public void bindItem(RcsSearchGroupListItem item, Context context, Cursor cursor,
         ContactCache contactCache, HashMap<String, Pattern> relatedPattern) {
        if (item == null || groupName1 == null) {
            return;
        }
        threadId = GroupSyncManager.getThreadId(cursor);
        String groupName = GroupSyncManager.getGroupName(cursor);
        // The match word is passed through formatRegexString before it is used as a pattern.
        String matchWord = HwMessageUtils.formatRegexString(GroupSyncManager.getMatchWord(cursor));
        groupId = GroupSyncManager.getName(cursor);
        groupType = GroupSyncManager.getThreadType(cursor);

        // Member match details are keyed by thread id; no entry or match type 0 means the group
        // name matched.
        HashMap<Long, GroupDetail> memberById = GroupSyncManager.getMemberById();
        GroupDetail groupDetail = memberById.get(threadId);
        if (groupDetail != null && groupDetail.getMatchType() != 0) {
            bindMatchDetail(groupDetail, groupName, matchWord, relatedPattern);
        } else {
            memberMatchItem.setVisibility(View.GONE);
            groupName2.setText("");
            groupName2.setVisibility(View.GONE);
            matchDetail.setVisibility(View.GONE);
            // A null match word gives no pattern to highlight with.
            groupName1.setHighlightText(groupName, matchWord, matchWord == null ? null :
                compileSearchPattern(matchWord, relatedPattern));
            groupName1.setVisibility(View.VISIBLE);
        }
        long threadId1 = threadId;
        Recipients recipients = contactCache.getRecipients(groupId,
            true, context);
        // Recipients are looked up by group id for every row, but the avatar is set only for a
        // positive thread id.
        if (threadId1 > 0) {
            item.setGroupId(this.groupId);
            item.setRcsThreadId(threadId1);
            item.setThreadId(threadId1);
            item.updateAvatarIcon(recipients, true, false, null, 0);
        }
        updateDividerVisibility(cursor);
    }

    /**
     * Hides the divider only on the last row, e.g. position 4 of a count of 5.
     */
    private void updateDividerVisibility(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        if (cursor.getPosition() == cursor.getCount() - 1) {
            divider.setVisibility(GONE);
        } else {
            divider.setVisibility(VISIBLE);
        }
    }

    /**
     * Detail text is the member name, with the first match text in parentheses for type 2 or the
     * second for type 3, e.g. "Member (text)"; other types show the name alone.
     */
    private void bindMatchDetail(GroupDetail groupDetail, String groupName,
        String matchWord, HashMap<String, Pattern> relatedPattern) {
        StringBuilder span = new StringBuilder(groupDetail.getName());
        if (groupDetail.getMatchType() == 2) {
            span.append(" (");
            span.append(groupDetail.getFirstMatchText());
            span.append(")");
        } else if (groupDetail.getMatchType() == 3) {
            span.append(" (");
            span.append(groupDetail.getSecondMatchText());
            span.append(")");
        } else {
            CspLog.debug("AvatarWidget", "matched name");
        }
        groupName1.setVisibility(View.GONE);
        groupName1.setText("");
        groupName2.setText(groupName);
        String detailText = span.toString();
        matchDetail.setHighlightText(detailText, matchWord,
            matchWord == null ? null : compileSearchPattern(matchWord, relatedPattern));
        memberMatchItem.setVisibility(View.VISIBLE);
        groupName2.setVisibility(View.VISIBLE);
        matchDetail.setVisibility(View.VISIBLE);
    }
}
