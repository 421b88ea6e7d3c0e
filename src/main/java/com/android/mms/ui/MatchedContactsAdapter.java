/*
 * Shows search results in a RecyclerView with two sections: matched contacts and matched RCS group
 * chats, each headed by a title row. The contact section shows three contacts plus a more/less
 * toggle row and can be expanded to show all of them. Searches are delayed by 100 ms and run on
 * the work handler. Their results are posted to the main handler, where QueryResultRefresher
 * passes them to setData. Every row position comes from mRBCount and mRcsGroupCount, so
 * updateCounts must run after any change to the lists or the toggle, before notifyDataSetChanged.
 * Tapping a contact or group builds a forward intent for the fragment set through setFragment.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.data.ConversationSearchHelper;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.rcs.ui.GroupConversationMatcher;
import com.android.rcs.ui.RcsSearchGroupListItem;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.cspcommon.cache.MmsMatchContact;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.TextViewSnippet;
import com.hihonor.mms.util.MatchedContactsHelper;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import app.file.NetworkUtils;
import person.PersonUtils;
import rcs.group.ContactCache;
import rcs.group.GroupDetail;
import rcs.group.RcsGroup;

import java.util.ArrayList;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Each bound row gets its own lambda click listener, while onClick picks its branch from the type
 * of the clicked view's tag.
 */
public class MatchedContactsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * The view-type values are also used as row counts in updateCounts and bindContactViewHolder:
     * ITEM_TYPE_CONTACT (2) counts the title row plus the more row, ITEM_TYPE_TITLE (1) counts a
     * single title row, and ITEM_TYPE_MORE (0) equals the collapsed value of
     * mCurrentMoreContactsStatus.
     */
    private static final int ITEM_TYPE_CONTACT = 2;
    /**
     * Marks the title row of the group section, which is inflated as a SearchResultViewHolder like
     * the contact title; the group rows themselves use ITEM_TYPE_RCS_GROUP.
     */
    private static final int ITEM_TYPE_GROUP = 3;
    private static final int ITEM_TYPE_MORE = 0;
    private static final int ITEM_TYPE_TITLE = 1;
    private static final int ITEM_TYPE_RCS_GROUP = 4;
    /**
     * Number of contacts shown while collapsed; with more contacts than this, the more row
     * appears.
     */
    private static final int MATCH_CONTACTS_COUNT = 3;
    /**
     * 查询结果刷新任务的token
     */
    private static final int MSG_QUERY_RESULT_REFRESH = 2;
    private static final String TAG = "MatchedContactsGroupRecyclerAdpter";

    /**
     * The adapter's own copy made by setData, or null when there is no result; row positions 1
     * onward map onto it.
     */
    private ArrayList<MmsMatchContact> mContacts = null;
    private Context mContext = null;
    /**
     * Looks up the recipients of a group address so that group rows can draw their avatar.
     */
    private ContactCache mContactCache = null;
    /**
     * 搜索结果： RCS单聊/群聊
     */
    private ArrayList<RcsGroup> mRcsGroups = null;
    /**
     * 搜索联系人的条目数量
     */
    private int mRBCount = 0;
    /**
     * 搜索群聊结果条目数量
     */
    private int mRcsGroupCount = 0;
    /**
     * 0 means collapsed and 1 means expanded. setData does not reset it, so the chosen state
     * carries over to later searches.
     */
    private int mCurrentMoreContactsStatus = 0;
    /**
     * True when the last row of the contact section is the more/less toggle; row-type and divider
     * decisions depend on it.
     */
    private boolean mShowMoreContactsItem = false;
    /**
     * Written by queryContacts and queryRcsGroups, then read by the work-thread searches to tell
     * whether a newer query has arrived. The binders also read it to highlight matched text.
     */
    private String mQueryString;
    private MessageListFragment mFragment;
    /**
     * 是否显示title前的分割线
     */
    private boolean mIsShowDivider = false;

    /**
     * mContactCache is still null here, so a new cache is always created.
     */
    public MatchedContactsAdapter(Context context) {
        mContext = context;
        if (mContactCache == null) {
            mContactCache = new ContactCache();
        }
    }

    /**
     * 点击“更多”按钮
     * @param v view.
     */
    private void toggleMoreContacts(View v) {
        // Flips between collapsed and expanded; the counts are then recomputed so the contact
        // section grows or shrinks.
        if (mCurrentMoreContactsStatus == 0) {
            mCurrentMoreContactsStatus = 1;
        } else {
            mCurrentMoreContactsStatus = 0;
        }
        //点击更多按钮更新adapter的值
        updateCounts();
        //holder数量有变动，所以直接更新整个UI
        notifyDataSetChanged();
    }

    /**
     * Without a fragment, contact and group taps are logged and ignored, and the empty view is not
     * updated.
     */
    public void setFragment(MessageListFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Read by bindSearchResultViewHolder to decide whether the first section title also gets a
     * divider.
     */
    public void setShowSearchDivider(boolean isShowDivider){
        mIsShowDivider = isShowDivider;
    }

    /**
     * Runs on the work handler. It matches contacts against the query and posts the result back to
     * the main handler.
     */
    private Runnable mQueryContactsRunnable = new Runnable() {
        private String content = null;
        @Override
        public void run() {
            CspLog.debug(TAG, "start query contacts");
            // Captures the query before the slow lookup, so the check below can tell whether the
            // query changed while the lookup ran.
            content = mQueryString;
            ArrayList<MmsMatchContact> contactList =
                    MatchedContactsHelper.getMatchedContacts(mContext, content);
            // Drops any refresh still queued from an earlier contact search, so only the newest
            // contact result is applied on the main thread.
            MainHandler.getMainHandler().removeCallbacksAndMessages(MSG_QUERY_RESULT_REFRESH);
            // Example: a search for "ab" that finishes after the query became "abc" fails this
            // check, and its result is dropped.
            if (!TextUtils.isEmpty(mQueryString) && mQueryString.equals(content)) {
                ArrayList<MmsMatchContact> contacts =
                        MatchedContactsHelper.removeDuplicateMatchContacts(contactList);
                // The refresh carries the new contacts together with the group list held when it
                // runs, so the other search's last result stays on screen. An uptime of 0 lies in
                // the past, so the refresh runs as soon as the main thread is free.
                MainHandler.getMainHandler().postAtTime(
                        () -> new QueryResultRefresher(mRcsGroups, contacts).run(),
                        MSG_QUERY_RESULT_REFRESH, 0);
            } else {
                CspLog.warn(TAG,"the query string is empty or changed, do not need refresh UI!!");
            }
        }
    };
    /**
     * The group counterpart of mQueryContactsRunnable. It uses itself as the token for its
     * main-thread refresh.
     */
    private Runnable mQueryRcsGroupRunnable = new Runnable() {
        private String content = null;

        @Override
        public void run() {
            CspLog.debug(TAG, "start query RcsGroup");
            content = mQueryString;
            // The matcher is a shared instance: matchGroup fills it and getConversations reads
            // back the result for this query.
            GroupConversationMatcher groupConversationMatcher = GroupConversationMatcher.getInstance();
            groupConversationMatcher.matchGroup(content);
            ArrayList<RcsGroup> groups = groupConversationMatcher.getConversations();
            // Drops a group refresh still queued from an earlier group search, so only the newest
            // group result is applied.
            MainHandler.getMainHandler().removeCallbacksAndMessages(this);
            if (!TextUtils.isEmpty(mQueryString) && mQueryString.equals(content)) {
                // The mirror of the contact search: the new groups travel with the contacts
                // held when the refresh runs.
                MainHandler.getMainHandler().postAtTime(
                        () -> new QueryResultRefresher(groups, mContacts).run(),
                        this, 0);
            } else {
                CspLog.warn(TAG,"the query string is empty or changed, do not need refresh UI!!");
            }
        }
    };

    /**
     * 搜索联系人
     * @param query 搜索人的关键字.
     */
    public void queryContacts(String query) {
        // Each call replaces any search not yet started. Example: typing three characters within
        // 100 ms starts a single search, for the last query.
        mQueryString = query;
        //先取消未执行的搜索，再延迟搜索
        MainHandler.getWorkHandler().removeCallbacks(mQueryContactsRunnable);
        MainHandler.getWorkHandler().postDelayed(mQueryContactsRunnable, 100);
    }

    /**
     * 清空所有runnable任务
     */
    private void cancelPendingQueries() {
        // Removes the queued work-thread searches and the queued main-thread refreshes, each by
        // the token it was posted with.
        MainHandler.getWorkHandler().removeCallbacks(mQueryContactsRunnable);
        MainHandler.getWorkHandler().removeCallbacks(mQueryRcsGroupRunnable);
        MainHandler.getMainHandler().removeCallbacksAndMessages(MSG_QUERY_RESULT_REFRESH);
        MainHandler.getMainHandler().removeCallbacksAndMessages(mQueryRcsGroupRunnable);
    }

    /**
     * rcs已登录时查询群聊，否则清空群聊结果
     * @param query 搜索条件.
     */
    public void queryRcsGroups(String query) {
        mQueryString = query;
        // Groups are searched only while the RCS IM switch is on and RCS is logged in.
        if(FeatureManager.getBackgroundRcsProfile().isRcsImServiceSwitchEnabled()
                && FeatureManager.getBackgroundRcsProfile().rcsIsLogin()){
            MainHandler.getWorkHandler().removeCallbacks(mQueryRcsGroupRunnable);
            MainHandler.getWorkHandler().postDelayed(mQueryRcsGroupRunnable, 100);
        } else {
            // Otherwise the group list is emptied in place and the counts are recomputed, so only
            // the contact section is left.
            if (mRcsGroups != null)
                mRcsGroups.clear();
            updateCounts();
            notifyDataSetChanged();
            CspLog.debug(TAG, "loadMatchGroup, rcs is logout do not query RcsGroup");
        }
    }

    /**
     * Sets mRBCount, the number of rows in the contact section (title, contacts and optional more
     * row), and mRcsGroupCount (title plus groups). Both are 0 for an empty or null list.
     */
    private void updateCounts() {
        if (mCurrentMoreContactsStatus == ITEM_TYPE_MORE) {
            //只显示3条
            if (mContacts != null && mContacts.size() > 0){
                if (mContacts.size() > MATCH_CONTACTS_COUNT) {
                    mShowMoreContactsItem = true;
                    // Example: 5 contacts collapsed give 3 + 2 = 5 rows: title at 0, contacts at 1
                    // to 3, more row at 4.
                    mRBCount = MATCH_CONTACTS_COUNT + ITEM_TYPE_CONTACT;
                } else {
                    mShowMoreContactsItem = false;
                    // Example: 2 contacts give 3 rows: the title and two contacts, with no more
                    // row.
                    mRBCount = mContacts.size() + 1;
                }
            } else {
                mShowMoreContactsItem = false;
                mRBCount = 0;
            }
        } else {
            //全部显示
            int recipientsCount = 0;
            if (mContacts != null && mContacts.size() > 0) {
                recipientsCount = mContacts.size();
            }
            // Example: 5 contacts expanded give 5 + 2 = 7 rows: title at 0, contacts at 1 to 5,
            // less row at 6.
            mRBCount = recipientsCount;
            if (recipientsCount > MATCH_CONTACTS_COUNT){
                mRBCount += ITEM_TYPE_CONTACT;
                mShowMoreContactsItem = true;
            } else if (recipientsCount != 0) {
                mRBCount += ITEM_TYPE_TITLE;
                mShowMoreContactsItem = false;
            } else {
                CspLog.debug(TAG, "mRecipientsCount : " + recipientsCount);
                mShowMoreContactsItem = false;
            }
        }
        CspLog.debug(TAG, "setCount mCurrentMoreContactsStatus :   mShowMoreContactsItem: "
                + mShowMoreContactsItem);
        // Example: 2 groups give 3 rows, placed at positions mRBCount to mRBCount + 2.
        if (mRcsGroups != null && mRcsGroups.size() > 0 ) {
            mRcsGroupCount = mRcsGroups.size() + ITEM_TYPE_TITLE;
        } else {
            mRcsGroupCount = 0;
        }
    }
    /**
     * Replaces both results at once, on the main thread. Each list is copied into a new ArrayList,
     * so later changes to the caller's list do not shift the adapter's rows.
     */
    private void setData(ArrayList<RcsGroup> groups,
            ArrayList<MmsMatchContact> contacts) {
        CspLog.debug(TAG, "setData");
        if (contacts != null) {
            mContacts = new ArrayList<>(contacts);
        } else {
            CspLog.debug(TAG, " recipients list is null ");
            mContacts = null;
        }
        if (groups != null) {
            mRcsGroups = new ArrayList<>(groups);
        } else {
            CspLog.debug(TAG, " rcsgroup list is null ");
            mRcsGroups = null;
        }
        updateCounts();
        notifyDataSetChanged();
    }

    /**
     * 绑定视图
     * @param holder ContactViewHolder.
     * @param position pos.
     */
    private void bindContactViewHolder(@NonNull ContactViewHolder holder, int position) {
        // Gives null for positions outside the contact rows, and such a row is then left unbound.
        MmsMatchContact contact = getContactAt(position).orElse(null);
        if (contact == null) {
            return;
        }
        //有些地方要使用，所以需要在这里add
        holder.name = contact.name;
        holder.number = contact.number;
        // Hides the divider under the last contact. With the more row it sits at mRBCount - 2,
        // otherwise at mRBCount - 1. Example: 5 contacts collapsed, mRBCount 5, so the contact at
        // position 3 loses its divider.
        if (((mShowMoreContactsItem && position == mRBCount - ITEM_TYPE_CONTACT)
                || (!mShowMoreContactsItem && position == mRBCount - ITEM_TYPE_TITLE))) {
            holder.mContactDivider.setVisibility(View.GONE);
        } else {
            holder.mContactDivider.setVisibility(View.VISIBLE);
        }
        // A contact without a name shows only its formatted number, and never the work-profile
        // icon.
        if (TextUtils.isEmpty(contact.name)) {
            holder.nameView.setVisibility(View.GONE);
            // The pattern is null when the query is null or is not a valid regular expression; the
            // snippet view then gets only the raw query string.
            holder.numberView.setHighlightedText(
                NumberFormatter.formatNumber(contact.number, null, contact.countryIso),
                mQueryString,
                mQueryString != null ? this.compilePattern(mQueryString).orElse(null) : null
            );
            holder.work_profile_icon.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setHighlightedText(contact.name, mQueryString,
                mQueryString == null ? null : this.compilePattern(mQueryString).orElse(null));
            if (PersonUtils.isWorkProfileContact(contact.contactId)) {
                holder.work_profile_icon.setVisibility(View.VISIBLE);
            } else{
                holder.work_profile_icon.setVisibility(View.GONE);
            }
            holder.numberView.setHighlightedText(
                NumberFormatter.formatNumber(contact.number, null, contact.countryIso),
                mQueryString,
                mQueryString != null ? this.compilePattern(mQueryString).orElse(null) : null
            );
            // Only named contacts get this tag, and the tag is the contact rather than the holder.
            holder.nameView.setTag(contact);
        }

        if (contact.isPrimary) {
            holder.mIsPrimary.setVisibility(View.VISIBLE);
        } else {
            holder.mIsPrimary.setVisibility(View.GONE);
        }
        View view = holder.itemView;
        // The avatar is updated only for a positive contact id on a MatchedContactsListItem row;
        // other rows keep whatever icon they had.
        if (contact.contactId > 0 && view instanceof MatchedContactsListItem) {
            ((MatchedContactsListItem)view).updateAvatarIcon(contact);
        }
        // The listener is set again on each bind because a recycled row may now hold a different
        // contact.
        view.setOnClickListener(v -> onContactClick(holder, v));
    }

    private void onContactClick(ContactViewHolder holder, View v) {
        forwardContact(holder);
    }

    /**
     * Builds a group-chat forward intent from the group bound to this holder. Nothing is sent
     * without a fragment or a network connection.
     */
    private void onRcsGroupClick(RcsGroupViewHolder holder, View v) {
        if (mFragment == null) {
            CspLog.error(TAG, "ContactViewHolder mFragment is null");
            return;
        }
        RcsGroup group = holder.getGroup();
        // Without a network connection a short toast is shown, and nothing is forwarded.
        if (! NetworkUtils.isConnected(mContext)) {
            Toast.makeText(mContext, R.string.popupwindow_nonetworkconnection, Toast.LENGTH_SHORT).show();
            return;
        }
        // The group address, thread id and subject identify the target chat for startForward.
        Intent intent = new Intent();
        intent.putExtra("Rcs_fwd_is_groupchat", true);
        intent.putExtra("Rcs_fwd_groupid", group.getAddress());
        intent.putExtra("thread_id", group.getThreadId());
        intent.putExtra("Rcs_fwd_name", group.getSubject());
        mFragment.startForward(intent);
    }

    /**
     * 绑定群聊的viewHolder
     * @param holder RcsGroupViewHolder.
     * @param position pos
     */
    private void bindRcsGroupViewHolder(@NonNull RcsGroupViewHolder holder, int position) {
        // Stored on the holder so onRcsGroupClick and getGroup can read the group the row
        // currently shows.
        holder.group =  getRcsGroupAt(position).orElse(null);
        if (holder.group == null) {
            return;
        }
        GroupDetail matchDetail = holder.group.getDetail();
        // With no detail, or role 0, only the group name is shown, highlighted. Any other role
        // shows the matched member through bindMatchDetail.
        if (matchDetail==null || matchDetail.getRole() == 0) {
            holder.memberMatchItem.setVisibility(View.GONE);
            holder.groupName2.setText("");
            holder.groupName2.setVisibility(View.GONE);
            holder.matchDetail.setVisibility(View.GONE);
            holder.groupName1.setHighlightedText(
                holder.group.getDisplayName(),
                mQueryString,
                mQueryString != null ? this.compilePattern(mQueryString).orElse(null) : null
            );
            holder.groupName1.setVisibility(View.VISIBLE);
        } else {
            holder.bindMatchDetail(position, matchDetail);
        }
        // The group address is used as the recipient key for the avatar.
        Recipients recipients = mContactCache.getRecipients(holder.group.getAddress(), true, mContext);
        View view = holder.itemView;
        if (view instanceof RcsSearchGroupListItem) {
            ((RcsSearchGroupListItem)view).updateAvatarIcon(recipients, true, false, null, 0);
        }
        holder.itemView.setOnClickListener((v) -> onRcsGroupClick(holder, v));
    }

    /**
     * Shows the more text with a down arrow while collapsed and the less text with an up arrow
     * while expanded. Tapping the row flips the state.
     */
    private void bindMoreViewHolder(@NonNull MoreViewHolder holder) {
        if (mContext == null) {
            return;
        }
        String text = null;
        int iconId;
        if (mCurrentMoreContactsStatus == 0) {
            text = mContext.getResources().getString(R.string.vcalendar_collapse_more);
            // The arrow icons are resolved by name from the androidhnext package, not from this
            // app's R class.
            iconId = mContext.getResources()
                    .getIdentifier("androidhnext:drawable/ic_public_arrow_down", null, null);
        } else {
            text = mContext.getResources().getString(R.string.vcalendar_collapse_less);
            iconId = mContext.getResources()
                    .getIdentifier("androidhnext:drawable/ic_public_arrow_up", null, null);
        }
        holder.moreText.setText(text);
        holder.moreIcon.setImageResource(iconId);
        holder.itemView.setOnClickListener((view) -> toggleMoreContacts(view));
    }

    private void bindSearchResultViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        // -1 means neither section title matches this position; resultCount then stays -1 and the
        // title text is hidden below.
        int contactsOrGroup = -1;
        int resultCount = -1;
        // 位置0为联系人标题，位置mRBCount为群聊标题
        if (mRBCount > 0 && position == 0) {
            // The contact title counts every matched contact, even when only three are shown.
            resultCount = mContacts.size();
            contactsOrGroup = ITEM_TYPE_MORE;
        } else if (mRcsGroupCount > 0 && (position == mRBCount)){
            if (mRcsGroups != null) {
                resultCount = mRcsGroups.size();
                contactsOrGroup = ITEM_TYPE_TITLE;
            } else {
                CspLog.info(TAG, "bindSearchResultViewHolder else branch");
            }
        }
        else {
            CspLog.info(TAG, "bindSearchResultViewHolder else branch");
        }
        // Any position other than the contact title, including an unmatched one, takes the group
        // plural string.
        if (mContext != null) {
            String titleContent;
            if (contactsOrGroup == ITEM_TYPE_MORE) {
                titleContent = mContext.getResources()
                        .getQuantityString(R.plurals.local_search_result_label,
                                resultCount, resultCount);
            } else {
                titleContent = mContext.getResources()
                        .getQuantityString(R.plurals.smart_sms_forword_search_group,
                                resultCount, resultCount);
            }
            holder.titleText.setText(titleContent);
        }
        // The divider ends up VISIBLE for any title when mIsShowDivider is set and a section has
        // rows. Without it, only the group title shows a divider, and only when both sections have
        // rows. Otherwise the divider is INVISIBLE.
        holder.titleDivider.setVisibility(View.GONE);
        //第一个分类条目不在这里留显示前间隔
        if ((mIsShowDivider && (mRBCount > 0 || mRcsGroupCount>0))
            || ((!mIsShowDivider && (mRBCount > 0 && mRcsGroupCount >0) && contactsOrGroup == ITEM_TYPE_TITLE))) {
            holder.titleDivider.setVisibility(View.VISIBLE);
        } else {
            holder.titleDivider.setVisibility(View.INVISIBLE);
        }
        // A title with no results, or an unmatched position, hides its text.
        if (resultCount>0) {
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The more check comes first because the more row's position also falls inside the contact
        // range tested below.
        if (mShowMoreContactsItem && position == mRBCount - 1) {
            return ITEM_TYPE_MORE;
        } else if (mRBCount > 0 && position == 0) {
            return ITEM_TYPE_TITLE;
        } else if (position > 0 && position < mRBCount) {
            return ITEM_TYPE_CONTACT;
        } else if (mRcsGroupCount > 0 && position == mRBCount && mRcsGroups != null) {
            // Example: with mRBCount 5 and two groups, position 5 is the group title, and
            // positions 6 and 7 fall through to ITEM_TYPE_RCS_GROUP.
            return ITEM_TYPE_GROUP;
        }
        // Any position not claimed above is treated as a group row.
        return ITEM_TYPE_RCS_GROUP;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the counts change.
        return position;
    }

    @Override
    public void onBindViewHolder ( @NonNull RecyclerView . ViewHolder holder,int position){
        // Safe-inset padding goes on the whole row, except for titles, which pad their inner
        // search_title_super_layout.
        View paddingView = holder.itemView;
        if (holder instanceof MoreViewHolder) {
            bindMoreViewHolder((MoreViewHolder) holder);
        } else if (holder instanceof SearchResultViewHolder) {
            bindSearchResultViewHolder((SearchResultViewHolder) holder, position);
            paddingView = holder.itemView.findViewById(R.id.search_title_super_layout);
        } else if (holder instanceof ContactViewHolder) {
            bindContactViewHolder((ContactViewHolder) holder, position);
        } else if (holder instanceof RcsGroupViewHolder) {
            bindRcsGroupViewHolder((RcsGroupViewHolder) holder, position);
        } else {
            CspLog.error(TAG, "Unknow viewHolder");
        }
        SafeInsetsUtils.applyDefaultPadding(paddingView,true,true);
    }

    @Override
    public void onClick(View v) {
        // Picks its branch from the type of the view's tag: more holder, contact holder or group
        // holder.
        if (v == null) {
            return;
        }
        // Any other tag, or no tag, is logged as an unknown click.
        Object tag = v.getTag();
        if (tag instanceof MoreViewHolder) {
            if (mCurrentMoreContactsStatus == 0) {
                mCurrentMoreContactsStatus = 1;
            } else {
                mCurrentMoreContactsStatus = 0;
            }
            //点击更多按钮更新adapter的值
            updateCounts();
            //holder数量有变动，所以直接更新整个UI
            notifyDataSetChanged();
        } else if (tag instanceof ContactViewHolder) {
            if (mFragment == null) {
                CspLog.error(TAG, "ContactViewHolder mFragment is null");
                return;
            }
            // Same intent as forwardContact: one name, one number, and the thread id looked up
            // from the number.
            ContactViewHolder holder = (ContactViewHolder) tag;
            Intent intent = new Intent();
            intent.putExtra("Rcs_fwd_is_groupchat", false);
            ArrayList<String> targetNames = new ArrayList<>();
            ArrayList<String> numbers = new ArrayList<>();
            targetNames.add(holder.name);
            numbers.add(holder.number);
            intent.putStringArrayListExtra("fwd_target_name", targetNames);
            intent.putStringArrayListExtra("fwd_target_number", numbers);
            intent.putExtra("thread_id", getThreadId(holder));
            mFragment.startForward(intent);
        } else if (tag instanceof RcsGroupViewHolder) {
            if (mFragment == null) {
                CspLog.error(TAG, "ContactViewHolder mFragment is null");
                return;
            }
            // Same checks and extras as onRcsGroupClick.
            RcsGroupViewHolder holder = (RcsGroupViewHolder)tag;
            RcsGroup group = holder.getGroup();
            if (! NetworkUtils.isConnected(mContext)) {
                Toast.makeText(mContext, R.string.popupwindow_nonetworkconnection, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("Rcs_fwd_is_groupchat", true);
            intent.putExtra("Rcs_fwd_groupid", group.getAddress());
            intent.putExtra("thread_id", group.getThreadId());
            intent.putExtra("Rcs_fwd_name" ,group.getSubject());
            mFragment.startForward(intent);
        } else {
            CspLog.error(TAG, "unknow click");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The contact title and the group title share one layout, since both are
        // SearchResultViewHolder rows.
        switch (viewType) {
            case ITEM_TYPE_MORE:
                MoreViewHolder moreViewHolder = new MoreViewHolder(
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.contact_search_more_item, parent, false));
                return moreViewHolder;
            case ITEM_TYPE_TITLE:
            case ITEM_TYPE_GROUP:
                SearchResultViewHolder searchResultViewHolder = new SearchResultViewHolder(
                        LayoutInflater.from(mContext)
                                .inflate(R.layout.contact_groupchat_search_result_hint,
                                        parent, false));
                return searchResultViewHolder;
            case ITEM_TYPE_CONTACT:
                ContactViewHolder viewHolder = new ContactViewHolder(
                        LayoutInflater.from(mContext)
                                .inflate(R.layout.contacts_search_item, parent, false));
                return viewHolder;
            default:
                // ITEM_TYPE_RCS_GROUP, and any unknown type, inflates a group row.
                return new RcsGroupViewHolder(LayoutInflater.from(mContext)
            .inflate(R.layout.rcs_group_list_search_item, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // Contact rows are followed by group rows; every position mapping assumes this order.
        return mRBCount  + mRcsGroupCount;
    }

    public void clear() {

        // The lists are emptied first. setData then drops them and zeroes both counts, and the
        // queued searches and refreshes are cancelled.
        if (mRcsGroups != null) {
            mRcsGroups.clear();
        }
        if (mContacts != null) {
            mContacts.clear();
        }
        setData(null, null);
        cancelPendingQueries();
    }

    public Optional<MmsMatchContact> getContactAt(int position) {
        // Valid positions are 1 to mRBCount - 1, and index = position - 1. Example: position 3
        // gives mContacts index 2.
        if (position <= 0 || position >= mRBCount) {
            return Optional.empty(); //invalid position
        }
        int idx = position -1;

        return mContacts != null ?
                Optional.ofNullable(mContacts.get(idx)) : Optional.empty();
    }

    private Optional<RcsGroup> getRcsGroupAt(int position) {
        // Valid positions lie strictly between mRBCount and mRBCount + mRcsGroupCount, and index =
        // position - mRBCount - 1. Example: mRBCount 5 and 2 groups give positions 6 and 7, which
        // map to indexes 0 and 1.
        if (position <= mRBCount || position >= mRcsGroupCount + mRBCount) {
            return Optional.empty();
        }
        int index = position - mRBCount -1;
        return mRcsGroups != null ?
            Optional.ofNullable(mRcsGroups.get(index)) : Optional.empty();
    }

    private Optional<Pattern> compilePattern(String query) {
        Pattern p;
        try {
            // The query is compiled as a case-insensitive regular expression, so "a.c" also
            // matches "abc". A query such as "(" throws, is logged, and gives an empty result.
            p = Pattern.compile(query, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            CspLog.errorWithException(TAG, "Can't get pattern for [" + query + "]", e);
            return Optional.empty();
        }
        return Optional.ofNullable(p);
    }

    private long getThreadId(ContactViewHolder holder) {
        // Finds the conversation for the contact's single number and returns its thread id for the
        // forward intent.
        return Conversation.get(mContext,
                Recipients.fromAddress(holder.number, false, true), false).getThreadId();
    }

    private void forwardContact(ContactViewHolder holder) {
        // A null holder or fragment is logged and nothing is forwarded.
        if (mFragment == null || holder == null) {
            CspLog.error(TAG, "ContactViewHolder mFragment is null");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("Rcs_fwd_is_groupchat", false);
        ArrayList<String> targetNames = new ArrayList<>();
        ArrayList<String> numbers = new ArrayList<>();
        // Name and number travel as one-element lists under the fwd_target keys.
        targetNames.add(holder.name);
        numbers.add(holder.number);
        intent.putStringArrayListExtra("fwd_target_name", targetNames);
        intent.putStringArrayListExtra("fwd_target_number", numbers);
        intent.putExtra("thread_id", getThreadId(holder));
        mFragment.startForward(intent);
    }

    /**
     * Carries one search result, plus the other search's latest list, to the main thread.
     */
    private class QueryResultRefresher implements Runnable {
        ArrayList<MmsMatchContact> contacts;
        ArrayList<RcsGroup> rcsGroups;

        QueryResultRefresher(ArrayList<RcsGroup> groups, ArrayList<MmsMatchContact> contacts) {
            this.contacts = contacts;
            this.rcsGroups = groups;
        }

        @Override
        public void run() {
            // setData runs first, so the emptiness check below reads the freshly copied lists.
            setData(this.rcsGroups, this.contacts);
            if (mFragment != null) {
                // The empty view stays hidden while either list has entries, or while
                // ConversationSearchHelper.Helper.isMatchingQuery reports a match for the current
                // query.
                if ((mRcsGroups != null && !mRcsGroups.isEmpty())
                        || (mContacts != null && !mContacts.isEmpty())
                        || ConversationSearchHelper.Helper.isMatchingQuery(mQueryString) ) {
                    mFragment.setEmptyViewVisible(false);
                } else {
                    mFragment.setEmptyViewVisible(true);
                }
            }
        }
    }

    /**
     * Besides its views, it keeps the bound contact's name and number for building the forward
     * intent.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder {
        TextViewSnippet nameView;
        TextViewSnippet numberView;
        String name;
        String number;
        HwImageView work_profile_icon;
        HwTextView mIsPrimary;
        HwImageView mContactDivider;

        private ContactViewHolder(View view) {
            super(view);
            this.nameView = (TextViewSnippet)view.findViewById(R.id.contact_item_name);
            this.numberView = (TextViewSnippet)view.findViewById(R.id.contact_item_number);
            this.work_profile_icon = (HwImageView)view.findViewById(R.id.work_profile_icon);
            this.mIsPrimary = (HwTextView)view.findViewById(R.id.is_primary);
            this.mContactDivider = (HwImageView)view.findViewById(R.id.new_message_item_divider);
        }
    }

    /**
     * Holds the text and arrow icon of the more/less toggle row.
     */
    private class MoreViewHolder extends RecyclerView.ViewHolder {
        private HwTextView moreText;
        private HwImageView moreIcon;

        private MoreViewHolder(View view) {
            super(view);
            this.moreText = (HwTextView)view.findViewById(R.id.contact_search_more_view);
            this.moreIcon = (HwImageView)view.findViewById(R.id.contact_search_more_icon);
        }
    }

    /**
     * A group row shows either the group name alone (groupName1) or the group name with a
     * matched-member line (groupName2 and matchDetail).
     */
    private class RcsGroupViewHolder extends RecyclerView.ViewHolder {
        private TextViewSnippet groupName1;
        private TextViewSnippet groupName2;
        private HwImageView divider;
        private TextViewSnippet matchDetail;
        private RelativeLayout memberMatchItem;
        private RcsGroup group;

        /**
         * Example: nickname "nick" with role 2 and number "123" shows "nick (123)". Role 3 appends
         * the record id held in matchEmail, and other roles show the nickname alone.
         */
        private void bindMatchDetail(int position, GroupDetail matchDetail) {
            String matchName = matchDetail.getNickname();
            String matchNumber = matchDetail.getNumber();
            String matchEmail = String.valueOf(matchDetail.getRecordId());
            StringBuilder detail = new StringBuilder(matchName);
            if (matchDetail.getRole() == 2) {
                detail.append(" (").append(matchNumber).append(")");
            } else if (matchDetail.getRole() == 3) {
                detail.append(" (").append(matchEmail).append(")");
            } else {
                CspLog.debug(TAG, "matched name");
            }
            // groupName1 is hidden and blanked, so a recycled row does not keep the plain-name
            // layout.
            this.groupName1.setVisibility(View.GONE);
            this.groupName1.setText("");
            this.groupName2.setText(this.group.getDisplayName());
            this.matchDetail.setHighlightedText(detail.toString(), mQueryString ,
                    mQueryString != null ? MatchedContactsAdapter.this.compilePattern(mQueryString).orElse(null)
                            : null
            );
                this.memberMatchItem.setVisibility(View.VISIBLE);
                this.groupName2.setVisibility(View.VISIBLE);
                this.matchDetail.setVisibility(View.VISIBLE);
                // The last row of the whole list drops its divider.
                if (position == MatchedContactsAdapter.this.getItemCount() - 1) {
                    this.divider.setVisibility(View.GONE);
                } else {
                    this.divider.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Returns the group set by bindRcsGroupViewHolder, or null if that position had no
             * group.
             */
            public RcsGroup getGroup() {
                return this.group;
            }

        private RcsGroupViewHolder(View view) {
            super(view);
            this.groupName1 = (TextViewSnippet)view.findViewById(R.id.group_name_1);
            this.groupName2 = (TextViewSnippet)view.findViewById(R.id.group_name_2);
            this.divider = (HwImageView)view.findViewById(R.id.rcs_group_list_search_item_divider);
            this.matchDetail = (TextViewSnippet)view.findViewById(R.id.match_detail);
            this.memberMatchItem = (RelativeLayout)view.findViewById(R.id.member_match_item);
        }
    }

    /**
     * Title row for either section. bindSearchResultViewHolder works out which section it heads
     * from its position.
     */
    private class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleText;
        private View titleDivider;

        private SearchResultViewHolder(View view) {
            super(view);
            this.titleText = (HwTextView)view.findViewById(R.id.search_title);
            this.titleDivider = view.findViewById(R.id.search_title_divider);
        }
    }

}
