/*
 * Shows the members of one RCS group chat thread and lets the user act on them according to the
 * "bundle_mode" intent extra. The modes are plain browsing, ownership transfer, multi-select
 * removal, or choosing one member to return to the caller. onCreate registers the event receiver,
 * onActivityCreated reads the extras, onCreateView inflates the layout, and every onResume
 * rebuilds the views and restarts the members query. That query fills mMemberData for the
 * alphabetical list and mSearchResults for the search bar, then chains an owner query in every
 * mode except REMIND. Removal choices are kept as space-free addresses in the process-wide
 * RemoveMembersHelper. Group events filtered by mGroupId can requery the list, finish the
 * activity, or reopen the compose screen.
 */
package com.android.rcs.ui;

import localsearch.SearchJob;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.SearchTipHelper;
import com.android.mms.util.ContactPhoneInfo;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.feature.FeatureManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.ConversationListListener;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.EditModeActionBar;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.NoMessageView;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.adapter.CursorRecyclerAdapter;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.CursorHelper;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.rcs.base.RcsEventHandler;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import app.policy.PackageNames;
import pinyin.PinyinConverter;
import rcs.group.GroupDetail;
import safe.util.SafeInterfaceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * RCS Group Chat Member list.
 */

public class RcsGroupChatMemberListFragment extends BaseComposeFragment implements
        SearchJob.SearchJobListener, View.OnTouchListener, RcsGroupMemberAdapter.OnItemActionListener {
    private static final String TAG = "RcsGroupChatMemberListFragment";
    /**
     * The owner query reads only this column, by name, in the OWNER_TOKEN branch of
     * onQueryComplete.
     */
    private static final String[] PROJECTION_OWNER = new String[]{
            "owner_addr"
    };

    /**
     * Member rows are read by column name through getColumnIndexOrThrow, so a missing column
     * raises IllegalArgumentException for that row.
     */
    private static final String[] PROJECTION_MEMBERS = new String[]{
            "_id", "rcs_id", "status", "nickname"
    };

    /**
     * Enter modes come from the "bundle_mode" extra, which defaults to 0, so an intent without it
     * behaves as this mode: a plain list titled with the member count, where a tap opens contact
     * details.
     */
    private static final int NOT_VIEW_NOT_TRANSFER = 0;

    /**
     * In this mode a tap opens the ownership transfer dialog, and loadSubscribeInfo hides the list
     * behind a progress view until subscribe info or the member data arrives.
     */
    private static final int TRANSFER = 1;

    /**
     * In this mode the list opens in multi-select edit mode for removing members, gets a blank
     * footer, and shows the selection count as its title.
     */
    private static final int VIEW = 2;

    /**
     * In this mode the owner query is skipped, and a tap returns the member's name and address as
     * the activity result.
     */
    private static final int REMIND = 3;

    // search modes
    private static final int SEARCH_MODE_NONE = 1;

    /**
     * Set while the search box holds any text; it lets startSearchAsynQuery run and routes
     * select-all to the search list.
     */
    private static final int SEARCH_MODE_VIEW = 2;

    // multi selection edit mode of the recycler views
    private static final int EDIT_MODE_MULTI_SELECT = 1;

    // option menu item ids
    private static final int ITEM_ID_REMOVE_MEMBERS = 278927474;

    /**
     * Both menu ids serve to add the items in ActionMenuHelper and to dispatch them in its
     * onOptionsItemSelected.
     */
    private static final int ITEM_ID_SELECT_ALL = 278925313;

    /**
     * Shown only by loadSubscribeInfo in TRANSFER mode; onSubscribeInfoChanged and
     * setupMemberAdapter hide it again.
     */
    private LinearLayout mProgressLayout = null;

    private LinearLayout mMemberListLayout = null;

    private RelativeLayout mLetterRecycler = null;

    private AlphabeticalRecyclerView mMemberList = null;

    /**
     * Inflated once, only in VIEW mode, and sized by updateFooterHeight so the last rows can
     * scroll clear of the bottom area.
     */
    private View mMemberListFooterView = null;

    private View mMemberSearchListFooterView = null;

    private RcsGroupMemberAdapter mMemberAdapter = null;

    private View mRcsGroupMemberListLayout = null;

    /**
     * Taken from "bundle_thread_id" with a default of 0; it is the selection argument for both
     * queries and the record id of each GroupDetail.
     */
    private long mThreadId = 0L;

    private boolean mIsMultiChoice = false;

    /**
     * Each entry has "sort" (a String that fillSortKeys reduces to one letter or "#"), "data" (the
     * Contact) and "name" (the label shown). Click handlers index this list by adapter position,
     * so it must be in the same order as the adapter.
     */
    private List<Map<String, Object>> mMemberData = new ArrayList<>();

    /**
     * Only its size is read here, as the count shown when edit mode starts.
     */
    private List<String> mSelectedItems = new ArrayList<>();

    /**
     * Owner address from the GROUPS_URI query, compared with the login number and with addresses
     * in select-all.
     */
    private String mOwner;

    /**
     * Read once in onActivityCreated; a match with mOwner marks the current user as owner and adds
     * a "me" row.
     */
    private String mLoginNumber;

    private int mEnterMode;

    /**
     * Every group event handler compares its "rcsGroupId" with this value, so events for other
     * groups are ignored.
     */
    private String mGroupId;

    protected MagicActionBar mActionBar;

    protected SearchBarController mSearchWrapper;

    private NoMessageView mNoMessageView;

    private ConversationRecycleView mSearchRecyclerView = null;

    /**
     * Runs the search over mSearchResults and calls onLoadComplete; while isBusy() is true, no new
     * search is started.
     */
    private CursorReader mMemberSearchAdapter;

    /**
     * Cursor adapter of the search list; it starts with a null cursor and gets results in
     * onLoadComplete.
     */
    private RcsGroupMemberSearchAdapter mSearchAdapter;

    private View mSearchHeader;

    /**
     * Scrollbar position passed to setVerticalScrollbarPosition; setupMemberList sets it to 1 for
     * a left scrollbar or 2 otherwise.
     */
    private int mAlphaIndexPosition = 2;

    private Activity mActivity;

    private MemberQueryHandler mMemberQueryHandler;

    private View mOverlay;

    private HwImageView mOverlayImage;

    private HwTextView mOverlayText;

    private HwScrollbarView mAlphaIndexDragLayout;

    /**
     * Pending search key. startSearchAsynQuery empties it after submitting, so onLoadComplete
     * submits again only if newer text arrived meanwhile.
     */
    private String mKeyForSearch = "";

    /**
     * Last submitted key. Clearing the search box returns to the member list only when this is
     * non-empty.
     */
    private String mLastSearchKey = null;

    /**
     * GroupDetail records built alongside mMemberData, one per member row plus the owner; they are
     * what the search job matches against.
     */
    private ArrayList<GroupDetail> mSearchResults = new ArrayList<>();

    private int mSearchMode = SEARCH_MODE_NONE;

    private ActionMenuHelper mActionMenu;

    private LinearLayoutManager mRecylerViewLayoutManager;

    /**
     * Computed in onSizeChanged, and read by selectAllMembers to decide whether select-all selects
     * or clears.
     */
    private boolean mIsAllSelected = false;

    /**
     * Set true when the owner is the logged-in user; the selectable counts then leave out that one
     * "me" entry.
     */
    private boolean mIsHasOwner = false;

    /**
     * Position reported by the adapter through onItemAction; in TRANSFER mode a tap at this
     * position opens no dialog.
     */
    private int mSelectedItemPos;

    /**
     * Address to group nickname, filled only in REMIND mode, so a tapped member can be returned
     * with its nickname.
     */
    private HashMap<String, String> mNoContactMemberNumber = new HashMap<>();

    private LinearLayout mUpperLayout = null;

    private RcsGroupReceiver mRcsEventReceiver = new RcsGroupReceiver();

    /**
     * Each handler runs the base handling first and then forwards the Bundle to the fragment. The
     * instance is registered in onCreate under the name getHandlerName returns, and is
     * unregistered and cleared in onDestroy.
     */
    private class RcsGroupReceiver extends RcsEventHandler {
        @Override
        protected void handleGroupMemberNameChanged(Bundle data) {
            super.handleGroupMemberNameChanged(data);
            RcsGroupChatMemberListFragment.this.onMemberNameChanged(data);
        }

        @Override
        protected void handleGroupMemberRemoveResult(Bundle data) {
            super.handleGroupMemberRemoveResult(data);
            RcsGroupChatMemberListFragment.this.onMemberRemoveResult(data);
        }

        @Override
        protected void handleGroupSubscribeInfoChange(Bundle data) {
            super.handleGroupSubscribeInfoChange(data);
            RcsGroupChatMemberListFragment.this.onSubscribeInfoChanged(data);
        }

        @Override
        protected void handleGroupChairmanTransferResult(Bundle data) {
            super.handleGroupChairmanTransferResult(data);
            RcsGroupChatMemberListFragment.this.onChairmanTransferResult(data);
        }

        @Override
        protected void handleGroupDismissResult(Bundle data) {
            super.handleGroupDismissResult(data);
            RcsGroupChatMemberListFragment.this.onDismissResult(data);
        }

        @Override
        public String getHandlerName() {
            // Must match the key passed to registerReceiver and unregisterReceiver in onCreate and
            // onDestroy.
            return "group_member_view";
        }
    }

    /**
     * A successful dismissal of this group reopens the compose screen for the group, and
     * openComposeActivity finishes this activity.
     */
    private void onDismissResult(Bundle data) {
        String groupChatId = SafeInterfaceUtils.getBundleString(data, "rcsGroupId");
        boolean groupManageResult = SafeInterfaceUtils.getBundleBooleanOrDefault(data, "group_management_result", false);
        if (mGroupId != null && mGroupId.equals(groupChatId) && groupManageResult) {
            openComposeActivity(groupChatId);
        }
    }

    /**
     * The activity finishes when the transfer for this group succeeded or when the reason code
     * equals 2; a missing reason goes through getBundleIntNoDefault.
     */
    private void onChairmanTransferResult(Bundle data) {
        int reason = SafeInterfaceUtils.getBundleIntNoDefault(data, "reason");
        String groupChatId = SafeInterfaceUtils.getBundleString(data, "rcsGroupId");
        boolean groupManageResult = SafeInterfaceUtils.getBundleBooleanOrDefault(data, "group_management_result", false);
        if (groupChatId != null && groupChatId.equals(mGroupId)
                && (groupManageResult || reason == 2)) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * A nickname change for this group reruns the whole member query, so labels and sort order are
     * rebuilt.
     */
    private void onMemberNameChanged(Bundle data) {
        String groupChatId = SafeInterfaceUtils.getBundleString(data, "rcsGroupId");
        if (mGroupId != null && mGroupId.equals(groupChatId)) {
            queryMembers();
        }
    }

    /**
     * Same test as the transfer result, success flag or reason 2, but it leads back to the compose
     * screen rather than just closing.
     */
    private void onMemberRemoveResult(Bundle data) {
        int generalResultCode = SafeInterfaceUtils.getBundleIntNoDefault(data, "reason");
        String groupChatId = SafeInterfaceUtils.getBundleString(data, "rcsGroupId");
        boolean groupManageResult = SafeInterfaceUtils.getBundleBooleanOrDefault(data, "group_management_result", false);
        if (mGroupId != null && mGroupId.equals(groupChatId)
                && (groupManageResult || generalResultCode == 2)) {
            openComposeActivity(groupChatId);
        }
    }

    /**
     * Ends the wait that loadSubscribeInfo started, by swapping the progress view for the list.
     */
    private void onSubscribeInfoChanged(Bundle data) {
        String groupChatId = SafeInterfaceUtils.getBundleString(data, "rcsGroupId");
        if (mGroupId != null && mGroupId.equals(groupChatId)) {
            mProgressLayout.setVisibility(View.GONE);
            mMemberListLayout.setVisibility(View.VISIBLE);
        }
    }

    private void queryMembers() {
        // Must be cleared first, because onQueryComplete only appends to this list through
        // addContactItem and addOwnerItem.
        mSearchResults.clear();
        // Cancelling any pending members query first means only the latest request reaches
        // onQueryComplete.
        mMemberQueryHandler.cancelOperation(MemberQueryHandler.MEMBERS_TOKEN);
        mMemberQueryHandler.startQuery(MemberQueryHandler.MEMBERS_TOKEN, null,
                RcsGroupChatComposeMessageFragment.GROUP_MEMBERS_URI, PROJECTION_MEMBERS,
                "thread_id = ?",
                new String[]{String.valueOf(mThreadId)}, null);
    }

    /**
     * Runs the two queries in a fixed order: MEMBERS_TOKEN first, then OWNER_TOKEN started from
     * the members result. Both paths end in sortMembers and setupMemberAdapter, which replace the
     * list adapter.
     */
    private final class MemberQueryHandler extends
            Conversation.ConversationQueryHandler {

        static final int MEMBERS_TOKEN = 1001;

        static final int OWNER_TOKEN = 1002;

        MemberQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case MEMBERS_TOKEN:
                    if (null != cursor && cursor.moveToFirst()) {
                        // Old rows are dropped only when the new cursor has at least one row; an
                        // empty result leaves mMemberData as it was.
                        mMemberData.clear();
                        mNoContactMemberNumber.clear();
                        do {
                            try {
                                // A row whose column lookup throws is logged and skipped, and the
                                // loop goes on to the next row.
                                int rcsIdIndex = cursor
                                        .getColumnIndexOrThrow("rcs_id");
                                // The contact is looked up by the formatted number, but the raw
                                // rcs_id is stored as its group address. That raw value is what
                                // selection, search and result code use later.
                                String rcsId = NumberFormatter.formatNumber(cursor.getString(rcsIdIndex));
                                String nickName = cursor.getString(cursor
                                        .getColumnIndexOrThrow("nickname"));
                                Contact contact = Contact.get(rcsId, true);
                                contact.setRcsGroupAddr(cursor.getString(rcsIdIndex));
                                Map<String, Object> map = new HashMap<>();
                                // For example, a member named "Alice" at cursor position 3 gets
                                // the sort key "Alice3" until fillSortKeys replaces it with "A".
                                String info = getDisplayName(contact, nickName);
                                map.put("sort", info + cursor.getPosition());
                                map.put("data", contact);
                                map.put("name", info);
                                mMemberData.add(map);

                                // REMIND mode keeps address → group nickname, so a tapped member
                                // can be returned with that nickname (see onItemClick).
                                if (mEnterMode == REMIND) {
                                    String number = contact.getRcsGroupAddr();
                                    if (TextUtils.isEmpty(number)) {
                                        number = contact.getNumber();
                                    }
                                    mNoContactMemberNumber.put(number, nickName);
                                }

                                long memberId = cursor.getLong(cursor
                                        .getColumnIndexOrThrow("_id"));
                                // Adds the matching GroupDetail for the search job; a memberId
                                // from "_id" identifies the row.
                                addContactItem(rcsId, nickName, memberId);
                            } catch (IllegalArgumentException e) {
                                CspLog.logError(TAG, "onQueryComplete has runtime error.");
                            }
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed whether or not it had rows.
                    if (null != cursor) {
                        cursor.close();
                    }
                    // REMIND finishes here without an owner row. Other modes chain the owner
                    // query, whose completion does the sort and adapter setup.
                    if (mEnterMode != REMIND) {
                        queryOwner();
                    } else {
                        sortMembers();
                        setupMemberAdapter();
                    }
                    break;
                case OWNER_TOKEN:
                    // Stays empty when the owner query returns no row; in that case no owner entry
                    // is added.
                    String owner = "";
                    if (null != cursor && cursor.moveToFirst()) {
                        int ownerIndex = cursor.getColumnIndexOrThrow("owner_addr");
                        mOwner = cursor.getString(ownerIndex);
                        Contact contact = Contact.get(mOwner, true);
                        // If the owner is the logged-in user, the entry is labelled with the "me"
                        // string and marked as owner in search. Otherwise it is labelled with the
                        // owner's number and added as an ordinary contact with member id -1.
                        boolean isOwner = CursorHelper.isSameNumber(mLoginNumber, mOwner);
                        owner = getString(R.string.button_me);
                        if (isOwner) {
                            mIsHasOwner = true;
                            addOwnerItem(mOwner);
                        } else {
                            owner = contact.getNumber();
                            addContactItem(mOwner, null, -1L);
                        }
                        Map<String, Object> map = new HashMap<>();
                        // The suffix is the current list size; with four members the key is, for
                        // example, "+123…4", and it is reduced to one letter later anyway.
                        map.put("sort", owner + mMemberData.size());
                        map.put("data", contact);
                        map.put("name", owner);
                        mMemberData.add(map);
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                    sortMembers();
                    // In VIEW mode the title shows the current selection count from
                    // RemoveMembersHelper, and the menu items are re-enabled to match.
                    if (mEnterMode == VIEW) {
                        updateComposeTitle(RemoveMembersHelper.getInstance().getSize());
                        updateMenuItems();
                    }
                    // If the user is mid-search, the search reruns against the freshly rebuilt
                    // mSearchResults.
                    if (mSearchMode == SEARCH_MODE_VIEW) {
                        refreshSearchResults();
                    }
                    setupMemberAdapter();
                    break;
            }
        }
    }

    /**
     * Builds the search record for one member. Its number field holds the text to show and its
     * nickname field holds the space-free address. If Contact.get returned null, a blank record is
     * still appended.
     */
    private void addContactItem(String rcsId, String nickName, long memberId) {
        Contact contact = Contact.get(NumberFormatter.formatNumber(rcsId), true);
        GroupDetail detail = new GroupDetail();
        if (contact != null) {
            detail.setNumber(contact.getOnlyName());
            // Contact name first; when that is empty, the raw rcs_id is used as the shown text.
            if (detail.isNumberEmpty()) {
                detail.setNumber(rcsId);
            }
            // A saved contact uses its stored number as the address; an unsaved one uses the
            // rcs_id, and shows the group nickname only when one exists and the nickname feature
            // is enabled.
            if (contact.existsInDatabase()) {
                detail.setNickname(contact.getNumber().replace(" ", ""));
            } else {
                detail.setNickname(rcsId.replace(" ", ""));
                if (TextUtils.isEmpty(nickName)
                        || !FeatureManager.getBackgroundRcsProfile().isGroupChatNicknameEnabled()) {
                    detail.setNumber(rcsId.replace(" ", ""));
                } else {
                    detail.setNumber(nickName);
                }
            }
            // Record id is the thread; contact id is the member row id, or -1 when called for an
            // owner who is not the user.
            detail.setRecordId(mThreadId);
            detail.setContactId(memberId);
            detail.setOwner(false);
        }
        mSearchResults.add(detail);
    }

    /**
     * Record for the logged-in owner: shown as the "me" string, contact id -1 and flagged as
     * owner.
     */
    private void addOwnerItem(String rcsId) {
        GroupDetail detail = new GroupDetail();
        detail.setNickname(rcsId.replace(" ", ""));
        detail.setNumber(getString(R.string.button_me));
        detail.setRecordId(mThreadId);
        detail.setContactId(-1L);
        detail.setOwner(true);
        mSearchResults.add(detail);
    }

    /**
     * A saved contact shows its stored name. An unsaved one shows the group nickname when it is
     * non-empty and the nickname feature is on, and its number otherwise. A null contact returns
     * rcsDisplayName unchanged.
     */
    public String getDisplayName(Contact contact, String rcsDisplayName) {
        String dispalyName = rcsDisplayName;
        if (contact != null) {
            String saveName = contact.getName();
            if (!contact.existsInDatabase()) {
                if (TextUtils.isEmpty(rcsDisplayName)
                        || !FeatureManager.getBackgroundRcsProfile().isGroupChatNicknameEnabled()) {
                    dispalyName = contact.getNumber();
                } else {
                    dispalyName = rcsDisplayName;
                }
            } else {
                dispalyName = saveName;
            }
        }
        return dispalyName;
    }

    /**
     * Cancels any pending owner query so that only the newest result reaches onQueryComplete.
     */
    private void queryOwner() {
        mMemberQueryHandler.cancelOperation(MemberQueryHandler.OWNER_TOKEN);
        mMemberQueryHandler.startQuery(MemberQueryHandler.OWNER_TOKEN, null,
                RcsGroupChatComposeMessageFragment.GROUPS_URI, PROJECTION_OWNER,
                "thread_id = ?",
                new String[]{String.valueOf(mThreadId)}, null);
    }

    /**
     * Receives edit-mode changes, selection-size changes and long clicks from mMemberList.
     */
    private class RecyclerListener extends BaseListener
            implements DimensionListener, HwRecyclerView.OnItemLongClickListener {
        @Override
        public void onEnterEditMode() {
            if (mMemberAdapter != null) {
                mMemberAdapter.notifyDataSetChanged();
            }
            enterEditUpdate();
        }

        /**
         * Recomputes the select-all state from RemoveMembersHelper. For example, 5 entries
         * including the user's own owner row give 4 selectable members, and 4 selected sets
         * mIsAllSelected. A count above the selectable total is only logged and leaves the
         * checkbox alone.
         */
        @Override
        public void onSizeChanged(int width, int height) {
            int allSize = mMemberData.size();
            if (mIsHasOwner) {
                allSize = allSize - 1;
            }
            int selectSize = RemoveMembersHelper.getInstance().getSize();
            updateComposeTitle(selectSize);
            // The selectSize > 0 check keeps an empty group from showing as all selected.
            mIsAllSelected = selectSize == allSize && selectSize > 0;
            if (selectSize <= allSize) {
                setAllChecked(mIsAllSelected);
            } else {
                CspLog.logWarnArgs(TAG, "select size error, select size: %d, all size: %d", selectSize, allSize);
            }
            updateMenuItems();
        }

        @Override
        public void onExitEditMode() {
            // The fragment may already be detached when edit mode ends, and the title update below
            // needs its resources.
            if (!isFragmentValid()) {
                CspLog.logError(TAG, "onExitEditMode fragment state invalid");
                return;
            }
            if (mMemberAdapter != null) {
                mMemberAdapter.notifyDataSetChanged();
            }
            exitEditUpdate();
        }

        @Override
        public boolean onItemLongClick(View view, int pos, long id) {
            // Returning true consumes every long click, so it triggers nothing else.
            return true;
        }
    }

    /**
     * Empty base that RecyclerListener extends to gain the ConversationListListener type.
     */
    private class BaseListener implements ConversationListListener {
    }

    /**
     * Builds a new adapter on every call and installs it together with its section letters for the
     * index. It then sets a title for the current mode; VIEW mode keeps the selection-count title
     * set elsewhere.
     */
    private void setupMemberAdapter() {
        mMemberAdapter = new RcsGroupMemberAdapter(getContext(), mMemberData, mMemberList, this);
        mMemberAdapter.setListener(this);
        mMemberList.setAdapter(mMemberAdapter);
        mMemberList.setIndexerItems(mMemberAdapter.getSections());
        if (mEnterMode == NOT_VIEW_NOT_TRANSFER) {
            // Plural title on the member count, including the owner entry when one was added.
            mActionBar.setTitle(getContext().getResources().
                    getQuantityString(R.plurals.appbar_groupmember,
                            mMemberData.size(), mMemberData.size()));
        } else if (mEnterMode == REMIND) {
            mActionBar.setTitle(getResources().getString(R.string.appbar_select_remind));
        } else if (mEnterMode == TRANSFER) {
            mActionBar.setTitle(getResources().getString(R.string.list_ownershiptransfer));
        } else {
            CspLog.logDebug(TAG, "---enter mode not view not transfer---");
        }
        // Checking for null keeps resumes and requeries from stacking footers.
        if (mEnterMode == VIEW && mMemberListFooterView == null) {
            LayoutInflater flater = LayoutInflater.from(getContext());
            mMemberListFooterView = flater.inflate(R.layout.blank_footer_view,
                    mMemberList, false);
            mMemberList.addFooterView(mMemberListFooterView);
            updateFooterHeight(!LayoutUtils.isTabletLayout(getContext().getResources()));
        }
        // Reveals the list even in TRANSFER mode, whether or not the subscribe info has arrived.
        mProgressLayout.setVisibility(View.GONE);
        mMemberListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rereads the keyword from the search bar, because mKeyForSearch was emptied when the previous
     * search was submitted.
     */
    private void refreshSearchResults() {
        if (mSearchWrapper == null || mMemberSearchAdapter == null) {
            return;
        }
        mKeyForSearch = mSearchWrapper.getKeyword();
        startSearchAsynQuery();
    }

    /**
     * Restores the normal bar after edit mode: mode title and a back arrow that finishes the
     * activity. initViews also calls it for every mode other than VIEW.
     */
    protected void exitEditUpdate() {
        NavigationBarUtils.applyWindowModePadding(getActivity(), isInLandscape(), false);
        if (mMemberList.isInEditMode()) {
            mMemberList.exitEditMode();
        }
        mActionBar.resetActions();
        if (mEnterMode == NOT_VIEW_NOT_TRANSFER) {
            mActionBar.setTitle(getContext().getResources().
                    getQuantityString(R.plurals.appbar_groupmember,
                            mMemberData.size(), mMemberData.size()));
        } else if (mEnterMode == REMIND) {
            mActionBar.setTitle(getResources().getString(R.string.appbar_select_remind));
        } else if (mEnterMode == TRANSFER) {
            mActionBar.setTitle(getResources().getString(R.string.list_ownershiptransfer));
        } else {
            CspLog.logDebug(TAG, "---enter mode not view not transfer---");
        }
        mActionBar.setBackButton(true, R.drawable.ic_public_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Runs on every onResume. It wires the list listeners, finds the progress and list containers,
     * inflates the empty view from its stub while the stub is still found, and sets the edit mode
     * for the current enter mode.
     */
    private void initViews() {
        RecyclerListener recyclerListener = new RecyclerListener();
        mMemberList.setRecyclerViewListener(recyclerListener);
        mMemberList.setSelectionChangeLisenter(recyclerListener);
        mMemberList.setOnItemLongClickListener(recyclerListener);
        mProgressLayout =
                (LinearLayout) mRcsGroupMemberListLayout.findViewById(R.id.member_check_progress);
        mMemberListLayout =
                (LinearLayout) mRcsGroupMemberListLayout.findViewById(R.id.member_list_view);
        ViewStub emptyViewStub =
                (ViewStub) mRcsGroupMemberListLayout.findViewById(R.id.no_match_members);
        if (emptyViewStub != null) {
            View view = emptyViewStub.inflate();
            if (view instanceof NoMessageView) {
                mNoMessageView = (NoMessageView) view;
            }
            setEmptyViewVisible(false);
        }
        MemberClickListener clickListener = new MemberClickListener();
        mMemberList.setMultiModeClickListener(clickListener);
        boolean flag = !LayoutUtils.isTabletLayout(getContext().getResources());
        // Multi-choice and VIEW both start in multi-select edit mode. For multi-choice in any
        // other mode, exitEditUpdate below then restores the normal bar.
        if (mIsMultiChoice) {
            mMemberList.enterEditMode(EDIT_MODE_MULTI_SELECT);
            updateAlphaIndexPadding(flag);
        }

        if (mEnterMode == VIEW) {
            mMemberList.enterEditMode(EDIT_MODE_MULTI_SELECT);
            updateAlphaIndexPadding(flag);
        } else {
            exitEditUpdate();
        }
        // The search bar and search list are rebuilt on each resume, replacing the previous
        // controller and adapters.
        initSearchBar();
    }

    public boolean isNotInMultiWindow() {
        return !isInMultiWindowMode();
    }

    /**
     * Applies getFooterHeight to the footer, if there is one, whenever layout or orientation
     * changes.
     */
    private void updateFooterHeight(boolean isPortrait) {
        if (mMemberListFooterView != null && mMemberList != null) {
            ViewGroup.LayoutParams lp = mMemberListFooterView
                    .getLayoutParams();
            lp.height = getFooterHeight(isPortrait);
            mMemberListFooterView.setLayoutParams(lp);
        }
    }

    /**
     * Non-zero only when a footer is needed (multi-choice or VIEW) and the window is in
     * multi-window mode or portrait; in every other case the height is 0.
     */
    private int getFooterHeight(boolean isPortrait) {
        boolean needFooterView = mIsMultiChoice || mEnterMode == VIEW;
        int mFootViewHeight = 0;
        if (needFooterView && (isInMultiWindowMode() || isPortrait)) {
            mFootViewHeight = LayoutUtils.getMultiWindowPadding();
        }
        return mFootViewHeight;
    }

    /**
     * Applies the stored scrollbar position, the overlay index listener and the keyboard-hiding
     * scroll listener, then configures fast scroll for multi-window or full-window display.
     */
    private void setupListView() {
        if (mMemberList == null) {
            return;
        }
        mMemberList.setVerticalScrollbarPosition(mAlphaIndexPosition);
        mMemberList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mMemberList.setOverLayIndexerListener(new AlphaIndexListener());
        mMemberList.addOnScrollListener(mScrollListener);
        boolean isNotInMultiWindow = isNotInMultiWindow();
        configureScrollbar(isNotInMultiWindow);
    }

    private void setupMemberList() {
        // Binds the drag scrollbar to the list so they scroll together; onTouch forwards events
        // for the same pairing.
        HwScrollbarHelper.bindRecyclerView(mMemberList, mAlphaIndexDragLayout, false);
        mMemberList.setIncludeStar(false);
        mMemberList.setOnTouchListener(this);
        mMemberList.setSaveEnabled(false);
        mMemberList.setActivity(getActivity());
        setupListView();
        // setScrollbarPosition reruns setupListView only when the position actually changes.
        setScrollbarPosition(LayoutUtils.isScrollbarLeft() ? 1 : 2);
    }

    /**
     * Only TRANSFER waits for subscribe info: the list and index are hidden and a request for the
     * group is sent. onSubscribeInfoChanged or the first adapter setup shows the list again.
     */
    private void loadSubscribeInfo() {
        if (mEnterMode == TRANSFER) {
            mProgressLayout.setVisibility(View.VISIBLE);
            mMemberListLayout.setVisibility(View.GONE);
            mAlphaIndexDragLayout.setVisibility(View.GONE);
            FeatureManager.getBackgroundRcsTransaction().getSubscribeInfo(mGroupId);
        }
    }

    /**
     * True on a phone layout. On a tablet layout it also needs the tablet alpha index setting and
     * an AlphabeticalRecyclerView, which holds whenever mMemberList is non-null.
     */
    private boolean isAlphaIndexVisible() {
        return !LayoutUtils.isTabletLayout(getContext().getResources())
                || LayoutUtils.isTabletLayout(getContext().getResources())
                && MmsConfig.isTabletAlphaIndexEnabled() && mMemberList instanceof AlphabeticalRecyclerView;
    }

    public void setScrollbarPosition(int position) {
        if (mAlphaIndexPosition != position) {
            mAlphaIndexPosition = position;
            setupListView();
        }
    }

    /**
     * Pads the bottom of the drag index by the footer height, so the index stops where the footer
     * area starts.
     */
    private void updateAlphaIndexPadding(boolean isPortrait) {
        if (mAlphaIndexDragLayout == null) {
            CspLog.logWarn(TAG, "mAlphaIndexSuperLayout is null when update the alpha index padding.");
            return;
        }
        int footViewHeight = getFooterHeight(isPortrait);
        mAlphaIndexDragLayout.setPaddingRelative(0, 0, 0, footViewHeight);
    }

    /**
     * The action bar shows the number of selected members in place of a subtitle.
     */
    protected void updateComposeTitle(int size) {
        mActionBar.setSelectedCount(size);
        mActionBar.setSubtitle(null);
    }

    /**
     * The first branch needs mMemberList not to be an AlphabeticalRecyclerView, which with this
     * field type happens only when it is null. Otherwise, with the index visible, fast scroll is
     * used outside multi-window (unless the tablet index is enabled), and the drag index is shown
     * only when fast scroll is not used.
     */
    private void configureScrollbar(boolean useVerticalScrollbar) {
        boolean isTablet = LayoutUtils.isTabletLayout(getContext().getResources());
        if (isTablet && MmsConfig.isTabletAlphaIndexEnabled() && !(mMemberList instanceof AlphabeticalRecyclerView)) {
            if (mAlphaIndexDragLayout != null) {
                mAlphaIndexDragLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        CspLog.logInfoArgs(TAG, "configure Vertical Scrollbar, hasScrollbar: %{public}s", useVerticalScrollbar);
        if (!isAlphaIndexVisible()) {
            return;
        }
        if (mMemberList != null) {
            mMemberList.setFastScrollEnabled(useVerticalScrollbar && !MmsConfig.isTabletAlphaIndexEnabled());
        }
        if (mAlphaIndexDragLayout != null) {
            mAlphaIndexDragLayout.setVisibility(useVerticalScrollbar ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shared by the member list and the search list; any change of scroll state hides the soft
     * keyboard.
     */
    private RecyclerView.OnScrollListener mScrollListener
            = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // hide the keyboard while scrolling
            if (mSearchWrapper != null) {
                mSearchWrapper.hideKeyboard();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Returns the chosen member to the caller as "name" and "number" extras with RESULT_OK, then
     * closes. If the fragment has no context, nothing happens.
     */
    public void returnSelectedMember(String name, String number) {
        if (null == getContext()) {
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("number", number);
        getController().setResult(this, Activity.RESULT_OK, intent);
        finishSelf(false);
    }

    /**
     * fillSortKeys must run first so the comparator sees one-letter keys. Collections.sort is
     * stable, so members with the same letter keep their query order.
     */
    private void sortMembers() {
        fillSortKeys();
        MemberSortComparator comp = new MemberSortComparator();
        Collections.sort(mMemberData, comp);
    }

    /**
     * Equal keys compare as 0, "#" sorts before every other key and "@" after every other key; all
     * else is plain String order. For example, "B", "#", "A" sort to "#", "A", "B". A missing or
     * non-String key counts as the empty string.
     */
    private class MemberSortComparator implements Comparator<Map<String, Object>> {
        @Override
        public int compare(Map<String, Object> left, Map<String, Object> right) {
            String sortKeyLeft = "";
            String sortKeyRight = "";

            if (left != null) {
                Object leftKey = left.get("sort");
                if (leftKey instanceof String) {
                    sortKeyLeft = (String) leftKey;
                }
            }
            if (right != null) {
                Object rightKey = right.get("sort");
                if (rightKey instanceof String) {
                    sortKeyRight = (String) rightKey;
                }
            }
            if (sortKeyLeft.equals(sortKeyRight)) {
                return 0;
            }
            if ("@".equals(sortKeyLeft) || "#".equals(sortKeyRight)) {
                return 1;
            }
            if ("#".equals(sortKeyLeft) || "@".equals(sortKeyRight)) {
                return -1;
            }
            return sortKeyLeft.compareTo(sortKeyRight);
        }
    }

    public String getOwnerNumber() {
        return mOwner;
    }

    public String getLoginNumber() {
        return mLoginNumber;
    }

    /**
     * Sets the select-all item's checked state in the menu.
     */
    private void setAllChecked(boolean isChecked) {
        mActionMenu.setAllChecked(isChecked, false);
    }

    /**
     * Switches the bar to selection mode: cleared actions, selected count as title, a cancel icon
     * that finishes the activity, and a right button that does nothing on click. It then rebuilds
     * the menu and applies edit-mode padding.
     */
    protected void enterEditUpdate() {
        mActionBar.clearActions();
        updateComposeTitle(mSelectedItems.size());
        mActionBar.setBackButton(true, R.drawable.ic_public_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mActionBar.setRightButton(true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mActionMenu.onPrepareOptionsMenu();
        NavigationBarUtils.applyWindowModePadding(getActivity(), isInLandscape(), true);
    }

    /**
     * The view argument is not used; the bar is built for the activity alone.
     */
    protected MagicActionBar createMagicActionBar(View view) {
        return new EditModeActionBar(getActivity(), null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reads the thread, mode, group and multi-choice extras. It clears the shared
        // RemoveMembersHelper, because that singleton outlives fragments and would otherwise carry
        // choices from an earlier screen.
        super.onActivityCreated(savedInstanceState);
        CspLog.logDebug(TAG, "---onActivityCreated---");
        Intent intent = getIntent();
        mThreadId = SafeInterfaceUtils.getIntentLongExtra(intent, "bundle_thread_id", 0L);
        mEnterMode = SafeInterfaceUtils.getIntentIntExtra(intent, "bundle_mode", 0);
        mGroupId = SafeInterfaceUtils.getIntentStringExtra(intent, "bundle_group_id");
        mIsMultiChoice = SafeInterfaceUtils.getIntentBooleanExtra(intent, "isMultiChoice", false);
        RemoveMembersHelper.getInstance().clearAll();
        CspLog.logDebug(TAG, "mIsMultiChoice : " + mIsMultiChoice);
        CspLog.logDebug(TAG, "the mode is : " + mEnterMode);
        mLoginNumber = FeatureManager.getBackgroundRcsTransaction().getLoginNumber();
    }

    /**
     * Clears the shared selection so it is not kept after leaving, and returns false.
     */
    @Override
    public boolean onBackPressed() {
        CspLog.logDebug(TAG, " onBackPressed runs");
        RemoveMembersHelper.getInstance().clearAll();
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape counts as not portrait, so padding and footer drop to 0 unless the window is
        // in multi-window mode.
        if (mAlphaIndexDragLayout != null) {
            boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            updateAlphaIndexPadding(!isLandscape);
            updateFooterHeight(!isLandscape);
        }
        NavigationBarUtils.applyPaddingIfSplitOff(getActivity(), isInLandscape(),
                mMemberList != null && mMemberList.isInEditMode());
        final AlphabeticalRecyclerView listView = mMemberList;
        if (listView != null) {
            // Fast scroll is turned on after every configuration change, whatever
            // configureScrollbar had decided.
            listView.setFastScrollEnabled(true);
        }
        super.onConfigurationChanged(newConfig);
        // The menu is rebuilt after the base class handles the change; this does nothing unless
        // the list is in edit mode.
        mActionMenu.onPrepareOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so group events may arrive before onResume has set up
        // the list views.
        FeatureManager.getRcsEventRegister().registerReceiver("group_member_view", mRcsEventReceiver);
        mActionMenu = new ActionMenuHelper();
        mActivity = getActivity();
        mActionMenu.setContext(getActivity());
        // The query handler is bound to the activity's ContentResolver; queryMembers and
        // queryOwner both use it.
        mMemberQueryHandler = new MemberQueryHandler(getActivity().getContentResolver());
    }

    /**
     * Only binds and clears the menu here; ActionMenuHelper.onPrepareOptionsMenu adds the items
     * when the list is in edit mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mActionMenu == null) {
            return;
        }
        mActionMenu.bindMenu(menu).onCreateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CspLog.logDebug(TAG, "---onCreateView---");
        // A null inflater leaves the fragment without a view, and no field below is set.
        if (inflater == null) {
            return null;
        }
        mRcsGroupMemberListLayout =
                inflater.inflate(R.layout.rcs_group_member_list_layout, container, false);
        mActionBar = createMagicActionBar(mRcsGroupMemberListLayout);
        mAlphaIndexDragLayout = (HwScrollbarView) mRcsGroupMemberListLayout.findViewById(R.id.scrollbar);
        mMemberList = (AlphabeticalRecyclerView)
                mRcsGroupMemberListLayout.findViewById(R.id.rcs_group_member_list_view);
        mLetterRecycler =
                (RelativeLayout) mRcsGroupMemberListLayout.findViewById(R.id.rcs_group_letter_recycler);
        mRecylerViewLayoutManager = new LinearLayoutManager(getContext());
        mMemberList.setLayoutManager(mRecylerViewLayoutManager);
        mMemberList.setScrollTopEnable(false);
        // The search tip is shown above the list only when tips are enabled and safe insets are
        // off.
        if (MmsConfig.isSearchTipEnabled() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            mUpperLayout = (LinearLayout) mRcsGroupMemberListLayout.findViewById(R.id.rcs_group_member_upper_view);
            SearchTipHelper helper = new SearchTipHelper(getActivity());
            helper.show(mUpperLayout);
        }
        mOverlay = mRcsGroupMemberListLayout.findViewById(R.id.overlay);
        mMemberList.setSelectorEnable(true);
        if (mOverlay != null) {
            mOverlayText = (HwTextView) mOverlay.findViewById(R.id.overlay_textview);
            mOverlayImage = (HwImageView) mOverlay.findViewById(R.id.overlay_image);
        }
        return mRcsGroupMemberListLayout;
    }

    /**
     * Unregisters by the shared name, drops queued messages, then clears the field so no later
     * event can reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FeatureManager.getRcsEventRegister().unregisterReceiver("group_member_view");
        mRcsEventReceiver.removeCallbacksAndMessages(null);
        mRcsEventReceiver = null;
    }

    /**
     * Called with each finished search. If newer text came in meanwhile and the reader is idle,
     * that search is submitted before the current cursor is shown.
     */
    @Override
    public void onLoadComplete(int results, Cursor cursor) {
        if (mSearchRecyclerView.getAdapter() == null || mMemberSearchAdapter == null) {
            return;
        }
        // start another async search.
        if (!TextUtils.isEmpty(mKeyForSearch) && !mMemberSearchAdapter.isBusy()) {
            startSearchAsynQuery();
        }
        // The adapter takes the new cursor, which may be null.
        mSearchAdapter.changeCursor(cursor);
        int cursorCount = (cursor == null) ? 0 : cursor.getCount();
        // With no rows, an empty view appears only once no search is still running; while one
        // runs, the current display is kept until the next result.
        if (cursorCount == 0) {
            // if a search is still in progress
            // don't show the "No member found " string.
            if (mMemberSearchAdapter.isBusy()) {
                CspLog.logInfo(TAG, " hasUnfinishedJob");
                return;
            } else {
                setEmptyViewVisible(true);
                mSearchRecyclerView.setVisibility(View.GONE);
                mMemberList.setVisibility(View.GONE);
                mLetterRecycler.setVisibility(View.GONE);
                mAlphaIndexDragLayout.setVisibility(View.GONE);
            }
        } else {
            showSearchList();
            setEmptyViewVisible(false);
        }
    }

    /**
     * The view type is set before every visibility change, so the empty view shows the no-match
     * form.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (mNoMessageView != null) {
            mNoMessageView.setViewType(8);
            mNoMessageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only one search runs at a time. It needs a reader, search mode, and a non-empty key;
     * anything else returns early.
     */
    private void startSearchAsynQuery() {
        if (mMemberSearchAdapter == null || mMemberSearchAdapter.isBusy()
                || mSearchMode == SEARCH_MODE_NONE || TextUtils.isEmpty(mKeyForSearch)) {
            CspLog.logInfo(TAG, "startSearchAsynQuery return");
            return;
        }
        // Reset the mKeyForSearch so we can submit another query in
        // onLoadComplete
        mLastSearchKey = mKeyForSearch;
        String searchKey = mKeyForSearch;
        // Emptying the pending key lets onLoadComplete tell whether newer text arrived during this
        // search.
        mKeyForSearch = "";
        mMemberSearchAdapter.search(searchKey, mSearchResults);
    }

    /**
     * Hides the member list, letter bar and index while results show.
     */
    private void showSearchList() {
        mSearchRecyclerView.setVisibility(View.VISIBLE);
        mSearchRecyclerView.setScrollTopEnable(false);
        mMemberList.setVisibility(View.GONE);
        mLetterRecycler.setVisibility(View.GONE);
        mAlphaIndexDragLayout.setVisibility(View.GONE);
        // In VIEW mode the search list enters multi-select mode 200 ms later, on a Handler created
        // on the calling thread.
        if (mEnterMode == VIEW) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSearchRecyclerView.enterEditMode(EDIT_MODE_MULTI_SELECT);
                }

            }, 200L);
        }

    }

    /**
     * Returns from search to the full list. In VIEW mode the check marks are re-synced, since
     * selections may have changed in search.
     */
    private void showMemberList() {
        mSearchRecyclerView.setVisibility(View.GONE);
        mMemberList.setVisibility(View.VISIBLE);
        mLetterRecycler.setVisibility(View.VISIBLE);
        setEmptyViewVisible(false);
        if (mEnterMode == VIEW) {
            syncCheckedItems();
        }
    }

    /**
     * Sets each attached row's check mark from RemoveMembersHelper, using the same
     * group-address-then-number rule as selection. Indices past the attached children give null
     * and are skipped.
     */
    private void syncCheckedItems() {
        int startPos = 0;
        int endPos = mMemberData.size();

        for (int i = startPos; i < endPos; ++i) {
            View v = mMemberList.getChildAt(i);
            if (v instanceof RcsGroupChatMemberItem) {
                RcsGroupChatMemberItem item = (RcsGroupChatMemberItem) v;
                if (item != null) {
                    Contact c = item.getContact();
                    String address = c.getRcsGroupAddr();
                    if (TextUtils.isEmpty(address)) {
                        address = c.getNumber();
                    }
                    boolean isSelect = RemoveMembersHelper.getInstance().isSelected(address);
                    if (isSelect) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                }
            }
        }
        mMemberList.refreshSelectionCount();
    }

    /**
     * Remove is enabled only while at least one address is selected. Select-all needs a selectable
     * member; for example, one entry that is the user's own owner row gives 0, so it is disabled.
     */
    private void updateMenuItems() {
        boolean notNullSelecteditems = RemoveMembersHelper.getInstance().getSize() > 0;
        mActionMenu.setItemEnabled(ITEM_ID_REMOVE_MEMBERS, notNullSelecteditems);
        //update selectAll checkbox enable or disable status.
        int allSize = mMemberData.size();
        boolean selectAllEnabled = mIsHasOwner ? ((allSize - 1) > 0) : (allSize > 0);
        mActionMenu.setItemEnabled(ITEM_ID_SELECT_ALL, selectAllEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before onCreate has built the helper, the base class handles the item.
        if (mActionMenu == null) {
            return super.onOptionsItemSelected(item);
        }
        return mActionMenu.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mActionMenu == null) {
            return;
        }
        mActionMenu.bindMenu(menu).onPrepareOptionsMenu();
    }

    /**
     * Each resume rebuilds views and search, sets up scrolling, starts the TRANSFER subscribe
     * request, then empties mMemberData and queries again.
     */
    @Override
    public void onResume() {
        super.onResume();
        CspLog.logDebug(TAG, "---onResume---");
        initViews();
        setupMemberList();
        loadSubscribeInfo();
        mMemberData.clear();
        queryMembers();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards every touch to the drag scrollbar so it follows the list.
        if (mAlphaIndexDragLayout != null) {
            HwScrollbarHelper.onScrollableViewTouchEvent(mMemberList, mAlphaIndexDragLayout, event);
        }
        if (event != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mSearchWrapper != null) {
                    mSearchWrapper.hideKeyboard();
                }
            }
        }
        // Returning false lets the list still handle the touch itself.
        return false;
    }

    /**
     * Creates a new search bar controller and reader each time, binds the text listener and then
     * sets up the search list, which needs the controller.
     */
    private void initSearchBar() {
        mSearchHeader = mRcsGroupMemberListLayout.findViewById(R.id.rcs_group_search_header_view);
        mSearchHeader.setBackgroundColor(getResources().getColor(R.color.magic_color_bg, getContext().getTheme()));
        mSearchWrapper = new SearchBarController(getActivity());
        mSearchWrapper.bind(mSearchHeader, R.string.watermarks_search_groupmembers);
        mSearchWrapper.setListener(mTextWatcher);
        mMemberSearchAdapter = new CursorReader(getActivity(), this);
        initSearchList();
        if (MmsConfig.isSearchTipEnabled() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            SearchTipHelper helper = new SearchTipHelper(getActivity());
            helper.show(mSearchHeader);
        }

    }

    /**
     * The search list starts hidden with an empty adapter; onLoadComplete shows it when results
     * arrive.
     */
    private void initSearchList() {
        mSearchRecyclerView = (ConversationRecycleView) mRcsGroupMemberListLayout.findViewById(R.id.rcs_group_member_search_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mSearchRecyclerView.setLayoutManager(linearLayoutManager);
        mSearchAdapter = new RcsGroupMemberSearchAdapter(getContext(), null, this,
                mEnterMode);
        mSearchAdapter.setSearchWrapper(mSearchWrapper);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchRecyclerView.addOnScrollListener(mScrollListener);
        mSearchRecyclerView.setOnTouchListener(this);
        mSearchRecyclerView.setSelectorEnable(true);
        // In VIEW mode the search list gets its own blank footer, added only once.
        if (mEnterMode == VIEW && mMemberSearchListFooterView == null) {
            LayoutInflater flater = LayoutInflater.from(getContext());
            mMemberSearchListFooterView = flater.inflate(R.layout.blank_footer_view,
                    mSearchRecyclerView, false);
            mSearchRecyclerView.addFooterView(mMemberSearchListFooterView);
        }
        mSearchRecyclerView.setVisibility(View.GONE);

    }

    private SearchBarController.SearchTextListener mTextWatcher
            = new SearchBarController.SearchTextListener() {
        @Override
        public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
            String keyWord = s.toString();
            int keyWordLength = keyWord.length();
            String key = keyWord.trim();
            if (keyWordLength > 0) {
                mSearchMode = SEARCH_MODE_VIEW;
                mKeyForSearch = key;
                startSearchAsynQuery();
            } else if (!TextUtils.isEmpty(mLastSearchKey) && keyWordLength == 0) {
                mSearchMode = SEARCH_MODE_NONE;
                showMemberList();
            }
        }
    };

    /**
     * True when every row in the search adapter is either in RemoveMembersHelper or checked in the
     * adapter. An empty adapter returns true, and a missing adapter returns false.
     */
    private boolean isAllMembersSelected() {
        CursorRecyclerAdapter adapter = mSearchAdapter;
        if (adapter == null) {
            return false;
        }
        int itemCount = adapter.getItemCount();
        RemoveMembersHelper helper = RemoveMembersHelper.getInstance();
        for (int position = 0; position < itemCount; position++) {
            if (!helper.isSelected(mSearchAdapter.getAddress(position))
                    && !mSearchAdapter.isChecked(position)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Compares the selection count with the selectable members. For example, 5 entries including
     * the user's own owner row with 4 selected returns true, and the remove dialog then reads as
     * removing everyone.
     */
    private boolean isAllSelectable() {
        int memberSize = mMemberData.size();
        if (mIsHasOwner) {
            memberSize = memberSize - 1;
        }
        int selectedSize = RemoveMembersHelper.getInstance().getSize();
        return selectedSize == memberSize;
    }

    /**
     * Resyncs title, select-all check and menu enablement from the shared selection and the search
     * adapter's rows.
     */
    public void refreshMenuState() {
        updateComposeTitle(RemoveMembersHelper.getInstance().getSize());
        setAllChecked(isAllMembersSelected());
        updateMenuItems();
    }

    /**
     * In search mode select-all acts on the visible results; otherwise it acts on the whole member
     * list.
     */
    private void handleSelectAll() {
        if (mSearchMode == SEARCH_MODE_VIEW) {
            toggleSearchSelectAll();
        } else {
            selectAllMembers();
        }
    }

    /**
     * Selects every member when mIsAllSelected is false and clears them all when it is true. An
     * address matching both the login number and the owner is left out. The list's own check marks
     * are set first, then the shared helper.
     */
    private void selectAllMembers() {
        mMemberList.setAllSelected(!mIsAllSelected);
        int size = mMemberData.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> map = mMemberData.get(i);
            Object data = map.get("data");
            if (data instanceof Contact) {
                Contact c = (Contact) data;
                String address = c.getRcsGroupAddr();
                if (TextUtils.isEmpty(address)) {
                    address = c.getNumber();
                }
                boolean isOwner = CursorHelper.isSameNumber(mLoginNumber, address)
                        && CursorHelper.isSameNumber(mOwner, address);
                if (isOwner) {
                    CspLog.logDebug(TAG, "MENU_ID_CHOICE owner view ");
                } else {
                    RemoveMembersHelper.getInstance().setSelected(address, !mIsAllSelected);
                }
            }
        }

        mMemberList.refreshSelectionCount();
    }

    /**
     * Reads the all-selected state once, then sets every search row to the opposite. The check is
     * read again afterwards to update the menu.
     */
    private void toggleSearchSelectAll() {
        boolean isAllSelected = isAllMembersSelected();
        mSearchRecyclerView.applySelectAll(!isAllSelected, false);
        if (mSearchAdapter != null) {
            int itemCount = mSearchAdapter.getItemCount();
            for (int position = 0; position < itemCount; position++) {
                mSearchAdapter.setContactChecked(!isAllSelected, position);
            }
        }

        // Update selection UI state
        setAllChecked(isAllMembersSelected());
        updateComposeTitle(RemoveMembersHelper.getInstance().getSize());
        updateMenuItems();
    }

    /**
     * Replaces each sort key with the first letter of its pinyin conversion, upper-cased. For
     * example, "Alice3" becomes "A", and a first character outside A to Z, such as "1", becomes
     * "#". An empty conversion leaves the key unchanged.
     */
    private void fillSortKeys() {
        for (Map<String, Object> info : mMemberData) {
            Object keyData = info.get("sort");
            if (!(keyData instanceof String)) {
                continue;
            }
            String pinyin = PinyinConverter.getInstance().convert((String) keyData);
            if (pinyin.length() == 0) {
                continue;
            }
            String key = pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
            if (!key.matches("[A-Z]")) {
                key = "#";
            }
            info.put("sort", key);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing compose screen rather than stacking a new
     * one. This activity then finishes.
     */
    private void openComposeActivity(String groupId){
        Intent itt = new Intent(getContext(), RcsGroupChatComposeMessageActivity.class);
        itt.putExtra("bundle_group_id", groupId);
        itt.putExtra("isFromRcsGroupList", false);
        itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(getContext(), itt);
        if (mActivity != null) {
            mActivity.finish();
        }else {
            CspLog.logError(TAG, "mActivity is null");
        }
    }

    /**
     * A tag stored under the layout id marks a view that is fading out, so fadeIn can tell a
     * hidden view from one still fading.
     */
    public static class ViewFadeUtil {
        public static void fadeOutAndSetVisibility(final View v,
                                                   final int visibility) {
            if (v == null) {
                return;
            }

            // Acts only when a visible view is asked to hide; any other call, including one with
            // VISIBLE, changes nothing.
            if (v.getVisibility() == View.VISIBLE && (visibility == View.INVISIBLE || visibility == View.GONE)) {
                v.setTag(R.layout.rcs_group_member_list_layout, "fading_out");
                v.animate().cancel();
                v.animate().setDuration(600L);
                v.animate().alpha(0).
                        setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view gets full alpha back when it is hidden at the end, so
                                // it is opaque when shown again.
                                v.setAlpha(1);
                                v.setVisibility(visibility);
                                v.animate().setListener(null);
                                v.setTag(R.layout.rcs_group_member_list_layout, null);
                            }
                        });
            }
        }

        public static boolean isFadingOut(final View v) {

            if (v == null) {
                return false;
            }

            final Object tag = v.getTag(R.layout.rcs_group_member_list_layout);
            // Identity comparison works here because both sides are the same interned literal.
            return tag != null && tag == "fading_out";

        }

        public static void fadeIn(final View v) {

            if (v == null) {
                return;
            }
            // A view that is visible and not fading is left alone; one that is fading has its
            // fade-out cancelled and fades back in from alpha 0.
            if (v.getVisibility() == View.VISIBLE && !isFadingOut(v)) {
                return;
            }

            v.animate().cancel();
            v.setTag(R.layout.rcs_group_member_list_layout, null);
            v.setAlpha(0);
            v.setVisibility(View.VISIBLE);
            v.animate().setDuration(250L);
            v.animate().alpha(1);

        }
    }

    /**
     * Asks before handing ownership to the tapped member. The positive button sends the space-free
     * address, and the outcome arrives later through onChairmanTransferResult.
     */
    public void showTransferOwnershipDialog(String name, String number) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        String title = String.format(Locale.ROOT, context
                .getString(R.string.popupwindow_ownershiptransfer), name);

        Dialog dlg = new AlertDialog.Builder(context).setNegativeButton(R.string.button_cancel,
                null).setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (number != null) {
                    FeatureManager.getBackgroundRcsTransaction()
                            .transferChairmanRight(mGroupId, number.replace(" ", ""));
                }
            }
        }).setTitle(R.string.list_ownershiptransfer).setMessage(title).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Shows the letter bubble while the index is being dragged and fades it out when isNeed is
     * false.
     */
    public final class AlphaIndexListener implements BaseBubbleLettersRecyclerView.OnIndexedListener {
        @Override
        public void onIndexed(String letter, boolean isNeed, boolean isAbrupt) {
            if (mOverlay == null) {
                return;
            }
            if (isNeed) {
                updateOverlay(true, letter);
            } else {
                updateOverlay(false, letter);
            }
        }
    }

    private void updateOverlay(boolean isVisible, String letter) {
        if (mOverlay == null) {
            return;
        }
        if (letter != null) {
            if ("\u2606".equals(letter)) {
                mOverlayImage.setVisibility(View.VISIBLE);
                mOverlayText.setVisibility(View.GONE);
            } else {
                mOverlayImage.setVisibility(View.GONE);
                mOverlayText.setVisibility(View.VISIBLE);
                mOverlayText.setText(letter);
            }
        }
        if (isVisible) {
            ViewFadeUtil.fadeIn(mOverlay);
        } else {
            ViewFadeUtil.fadeOutAndSetVisibility(mOverlay, View.GONE);
        }
    }

    /**
     * Process-wide selection of members to remove, shared by the list, the search adapter and the
     * dialog. Addresses are stored without spaces, and the list is cleared in onActivityCreated
     * and onBackPressed.
     */
    public static class RemoveMembersHelper {
        private static RemoveMembersHelper instance = new RemoveMembersHelper();

        public ArrayList<String> mChoices = new ArrayList<>();

        private RemoveMembersHelper() {
        }

        public static RemoveMembersHelper getInstance() {
            return instance;
        }

        /**
         * Null is ignored, and an address already present is not added again, so the size counts
         * distinct members.
         */
        public void addAddress(String choice) {
            if (choice == null) {
                return;
            }
            String address = choice.replace(" ", "");
            synchronized (this) {
                if (mChoices != null && !mChoices.contains(address)) {
                    mChoices.add(address);
                }
            }
        }

        public void clearAll() {
            if (mChoices != null) {
                mChoices.clear();
            }
        }

        public ArrayList<String> getAddresses() {
            return mChoices;
        }

        /**
         * Strips spaces before lookup so it matches what addAddress stored; a null or empty
         * address is never selected.
         */
        public boolean isSelected(String address) {
            boolean rc = false;
            if (TextUtils.isEmpty(address)) {
                return rc;
            }
            String addStr = address.replace(" ", "");
            if (mChoices != null) {
                rc = mChoices.contains(addStr);
            }
            return rc;
        }

        /**
         * Null is ignored; a missing address leaves the list unchanged.
         */
        public void removeAddress(String choice) {
            if (choice == null) {
                return;
            }
            String address = choice.replace(" ", "");
            synchronized (this) {
                if (mChoices != null && mChoices.contains(address)) {
                    mChoices.remove(address);
                }
            }
        }

        public int getSize() {
            int ret = 0;
            if (mChoices != null) {
                ret = mChoices.size();
            }
            return ret;
        }

        public void setSelected(String address, boolean choose) {
            if (choose) {
                addAddress(address);
            } else {
                removeAddress(address);
            }
        }
    }

    /**
     * The title appears only when the whole selectable group is chosen. The positive button sends
     * every selected address in one removal request, and onMemberRemoveResult handles the result.
     */
    private void showRemoveMemberDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int size = RemoveMembersHelper.getInstance().getSize();
        int title = -1;
        String hint;
        if (isAllSelectable()) {
            title = R.string.mms_remind_title;
            hint = getResources().getString(R.string.remove_all_member_magic90);
        } else {
            // For example, 3 selected uses the plural text with 3; 1 or 0 selected uses the
            // single-member text.
            hint = size > 1 ? getResources().getQuantityString(
                    R.plurals.remove_multi_member_magic90, size, size) :
                    getResources().getString(R.string.remove_single_member_magic90);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(hint)
                .setCancelable(true)
                .setPositiveButton(R.string.button_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeatureManager.getBackgroundRcsTransaction()
                                .removeMembers(mGroupId, RemoveMembersHelper.getInstance().getAddresses());
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
        if (title != -1) {
            dialog.setTitle(title);
        }
        dialog.show();

        // Button colors are set after show(), once the dialog has created its buttons.
        LayoutUtils.setButtonTextColor(dialog, AlertDialog.BUTTON_POSITIVE,
                context.getResources().getColor(R.color.color_error, context.getTheme()));
        LayoutUtils.setButtonTextColor(dialog, AlertDialog.BUTTON_NEGATIVE,
                context.getResources().getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
    }

    /**
     * Records the position the adapter reports; the TRANSFER tap check below compares against it.
     */
    @Override
    public void onItemAction(int position) {
        mSelectedItemPos = position;
    }

    class MemberClickListener implements MultiModeRecycleView.MultiModeClickListener {
        @Override
        public void onItemClick(View view, int position, long id) {
            Object test = mMemberData.get(position).get("data");
            String number = null;
            if (test == null) {
                return;
            }
            String rcsId = null;
            Contact contact = null;
            if (test instanceof Contact) {
                contact = (Contact) test;
                rcsId = contact.getRcsGroupAddr();
                if (TextUtils.isEmpty(rcsId)) {
                    rcsId = contact.getNumber();
                }
            }

            Object data = mMemberData.get(position).get("name");
            if (data instanceof String) {
                number = (String) data;
            }
            if (mEnterMode == TRANSFER && mSelectedItemPos != position) {
                showTransferOwnershipDialog(number, rcsId);
            } else if (mEnterMode == REMIND) {
                // REMIND returns the stored group nickname when there is one, and the address
                // itself otherwise.
                String name = mNoContactMemberNumber.get(rcsId);
                if (TextUtils.isEmpty(name)) {
                    name = rcsId;
                }
                returnSelectedMember(name, rcsId);
            } else if (mEnterMode != TRANSFER) {
                openContactDetail(view, contact);
            }
        }

        @Override
        public boolean interceptItemClick(View view, int position, long id, int changeSelect) {
            CspLog.logDebug(TAG, "onItemClickEdit");
            if (view instanceof RcsGroupChatMemberItem) {
                boolean isEdit = mMemberList.isInEditMode();
                RcsGroupChatMemberItem item = (RcsGroupChatMemberItem) view;
                if (item == null || item.isOwner()) {
                    CspLog.logDebug(TAG, "onItemClickEdit owner view return ");
                    return true;
                }

                if (isEdit) {
                    int membersSize = mMemberData.size();
                    if (position < 0 || position >= membersSize) {
                        CspLog.logDebug(TAG, "mMemberList occurr ArrayIndexOutOfBoundsException");
                        return true;
                    }
                    item.setChecked(!item.isChecked());
                    // The address follows the same group-address-then-number rule as
                    // selectAllMembers and syncCheckedItems, so all three agree.
                    String address = getRcsAddressAt(position).orElse(null);
                    boolean isAdd = item.isChecked();
                    if (isAdd) {
                        CspLog.logDebug(TAG, "onItemClickEdit add position:" + position);
                        RemoveMembersHelper.getInstance().addAddress(address);
                    } else {
                        CspLog.logDebug(TAG, "onItemClickEdit delete position:" + position);
                        RemoveMembersHelper.getInstance().removeAddress(address);
                    }
                    CspLog.logDebug(TAG, "onItemClickEdit add "
                            + "RemoveMembersHelper.getInstance().size():"
                            + RemoveMembersHelper.getInstance().getSize());
                    mMemberList.refreshSelectionCount();
                }
            }
            return true;
        }
    }

    /**
     * Empty when the entry holds no Contact, or when both its group address and number are null.
     */
    private Optional<String> getRcsAddressAt(int position) {
        Map<String, Object> map = mMemberData.get(position);
        Object data = map.get("data");
        if (data instanceof Contact) {
            Contact c = (Contact) data;
            String address = c.getRcsGroupAddr();
            if (TextUtils.isEmpty(address)) {
                address = c.getNumber();
            }
            return Optional.ofNullable(address);
        }
        return Optional.empty();
    }

    /**
     * Builds and dispatches the remove and select-all items, and rebuilds them whenever the menu
     * is prepared in edit mode.
     */
    private class ActionMenuHelper extends BaseSelectionMenu {
        ActionMenuHelper() {
            super(null);
        }

        private ActionMenuHelper bindMenu(Menu menu) {
            mOptionMenu = menu;
            return this;
        }

        private void addMenuRemove(boolean isLandscape) {
            addMenu(ITEM_ID_REMOVE_MEMBERS, R.string.button_remove, getDrawableId(ITEM_ID_REMOVE_MEMBERS, isLandscape));
        }

        @Override
        public MenuItem addMenuChoice(boolean isLandscape) {
            return addMenu(ITEM_ID_SELECT_ALL, R.string.menu_select_all, getDrawableId(ITEM_ID_SELECT_ALL, isLandscape));
        }

        /**
         * Every non-null item counts as handled, including ids it does not know.
         */
        private boolean onOptionsItemSelected(MenuItem item) {
            CspLog.logWarnArgs(TAG, "onOptionsItemSelected is called, item = %{public}s", item);
            if (item == null) {
                CspLog.logError(TAG, "choice item is null");
                return false;
            }
            switch (item.getItemId()) {
                case ITEM_ID_REMOVE_MEMBERS:
                    showRemoveMemberDialog();
                    break;
                case ITEM_ID_SELECT_ALL:
                    handleSelectAll();
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Rebuilds both items enabled; updateMenuItems later disables them to match the selection.
         */
        private boolean resetMenuItems() {
            clear();
            addMenuRemove(false);
            addMenuChoice(false);
            setItemEnabled(ITEM_ID_REMOVE_MEMBERS, true);
            setItemEnabled(ITEM_ID_SELECT_ALL, true);
            return true;
        }

        /**
         * Only clears the menu; the items are added only in edit mode by onPrepareOptionsMenu.
         */
        private boolean onCreateOptionsMenu() {
            if (mOptionMenu == null || mMemberList == null) {
                return false;
            }
            mOptionMenu.clear();
            return true;
        }

        /**
         * Outside edit mode the menu stays as it is; inside, it is rebuilt and the list's
         * selection count refreshed.
         */
        private boolean onPrepareOptionsMenu() {
            if (mMemberList == null || !mMemberList.isInEditMode()) {
                return false;
            }
            resetMenuItems();
            mMemberList.refreshSelectionCount();
            return true;
        }
    }

    /**
     * An owner row shows a no-detail tip. A saved contact opens its entry in the contacts app,
     * with the number passed along. An unsaved member opens the RCS profile's detail screen by
     * name and number.
     */
    private void openContactDetail(View view, Contact contact) {
        if (view instanceof RcsGroupChatMemberItem && ((RcsGroupChatMemberItem) view).isOwner()) {
            ContactPhoneInfo.showNoDetailTip(mActivity);
            return;
        }

        if (contact.existsInDatabase()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    contact.getUri());
            IntentExEx.addHwFlags(intent, 16);
            Intent newIntent = ActivityLauncher.wrapContactIntent(getContext(), intent, PackageNames.getContactsPackage());
            newIntent.putExtra("phoneNumber", contact.getNumber());
            // A missing contacts activity is only logged, so the tap does nothing visible.
            try {
                mActivity.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                CspLog.logError(TAG, "ActivityNotFoundException when view contact details");
            }
        } else {
            String name = contact.getName();
            String number = contact.getNumber();
            FeatureManager.getBackgroundRcsProfile().startContactDetailActivityFromGroupChat(name, number, mActivity);
        }
    }
}
