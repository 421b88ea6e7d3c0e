/*
 * Row view for the group member search list: it shows the name and number with search-match
 * highlighting, an avatar and a selection checkbox. Each row finds its cursor row through the
 * holder stored in its view tag, moving the adapter's shared cursor to the holder's adapter
 * position. Selection is stored in RemoveMembersHelper, keyed by the member's RCS group address or
 * by number when that is empty. Clicks are dispatched by adapter mode: 0 opens a profile or
 * contact, 1 asks for an ownership transfer, 2 toggles the checkbox and 3 returns one member.
 * bindWithAdapter must run before the cursor-based methods, since it sets the adapter they read.
 */
package com.android.rcs.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.policy.PackageNames;

import com.android.mms.data.Contact;
import com.android.mms.util.ContactPhoneInfo;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.TextViewSnippet;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RcsGroupMemberSearchListItem extends AvatarWidget
        implements MultiModeRecycleView.EditableCheckable, View.OnClickListener {

    private TextViewSnippet nameSnippet;
    private TextViewSnippet numberSnippet;
    private View nameNumberView;
    private TextViewSnippet onlyNumberSnippet;
    private HwCheckBox checkBox;
    private HwImageView dividerView;

    /**
     * Fragment that receives single-selection results and ownership-transfer requests.
     */
    private RcsGroupChatMemberListFragment selectionListener;
    /**
     * Set by bindWithAdapter; supplies the cursor, the mode and the shared pattern cache.
     */
    MemberSearchAdapter adapter;
    private SearchBarController searchWrapper;

    public RcsGroupMemberSearchListItem(Context context) {
        super(context);
    }

    public RcsGroupMemberSearchListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsGroupMemberSearchListItem(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Called when the checkbox changes. After the cursor is moved to this row, the choice is saved
     * under the group address, or the number if that is empty; a member with status 1 is never
     * recorded, but refreshSelection still runs.
     */
    private void updateMemberSelection(boolean isChecked) {
        if (adapter == null) {
            return;
        }

        RecyclerView.ViewHolder holder = null;
        if (getTag() instanceof MemberSearchAdapter.MemberViewHolder) {
            holder = (MemberSearchAdapter.MemberViewHolder) getTag();
        }
        if (holder == null) {
            return;
        }

        final Cursor cursor = adapter.getCursor();
        int position = holder.getAdapterPosition();
        // Skips stale holders, whose position is negative, and positions beyond a cursor that has
        // shrunk.
        if (cursor != null && position >= 0 && position < cursor.getCount()) {
            cursor.moveToPosition(position);
            String number = CursorReader.getNumber(cursor);
            String groupAddress = Contact.get(number, false).getRcsGroupAddr();
            if (CursorReader.getMemberStatus(cursor) != 1) {
                String rawKey = TextUtils.isEmpty(groupAddress) ? number : groupAddress;
                RcsGroupChatMemberListFragment.RemoveMembersHelper
                        .getInstance().setSelected(rawKey, isChecked);
            }

            adapter.refreshSelection();
        }
    }

    private HwCheckBox findCheckBox() {
        return (HwCheckBox) findViewById(R.id.member_serach_checkbox);
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean needAnim) {
    }

    @Override
    public void setChecked(boolean checked) {
        // The checkbox is looked up only when checking; unchecking with no checkbox does nothing.
        if (checkBox == null && checked) {
            getCheckBox();
        }
        if (checkBox != null) {
            checkBox.setChecked(checked);
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * Whenever a checkbox is found, a new listener is attached and replaces the old one, so later
     * check changes, including programmatic ones, write to the selection helper.
     */
    public HwCheckBox getCheckBox() {
        if (checkBox == null) {
            checkBox = findCheckBox();
        }
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    updateMemberSelection(isChecked);
                }
            });
        }
        return checkBox;
    }

    @Override
    public boolean isChecked() {
        return checkBox != null ? checkBox.isChecked() : false;
    }

    /**
     * Visibility changes only for a valid cursor row; a member with status 1 is always hidden,
     * even when editAble is true.
     */
    @Override
    public void setEditAble(boolean editAble) {
        if (checkBox == null && editAble) {
            getCheckBox();
        }
        if (checkBox == null) {
            return;
        }

        RecyclerView.ViewHolder holder = null;
        Object rawTag = getTag();
        if (rawTag instanceof MemberSearchAdapter.MemberViewHolder) {
            holder = (MemberSearchAdapter.MemberViewHolder) rawTag;
        }
        if (holder == null) {
            return;
        }

        final Cursor cursor = adapter.getCursor();
        int position = holder.getAdapterPosition();
        if (cursor != null && position >= 0 && position < cursor.getCount()) {
            cursor.moveToPosition(position);
            editAble = CursorReader.getMemberStatus(cursor) != 1 && editAble;
            checkBox.setVisibility(editAble ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEditAble(boolean editAble, boolean isChecked) {
        // The check state is set before visibility, and editAble false always unchecks.
        setChecked(editAble && isChecked);
        setEditAble(editAble);
    }

    @Override
    public boolean isEditAble() {
        // Editability is read back from checkbox visibility rather than stored.
        return checkBox != null ? checkBox.getVisibility() == View.VISIBLE : false;
    }

    @Override
    public long getItemId() {
        return 0;
    }

    public void bindWithAdapter(final MemberSearchAdapter.MemberViewHolder holder, Cursor cursor,
            final RcsGroupChatMemberListFragment.RemoveMembersHelper helper,
            final MemberSearchAdapter memberSearchAdapter,
            RcsGroupChatMemberListFragment rcsListFragment) {
        if (memberSearchAdapter == null || holder == null) {
            return;
        }
        adapter = memberSearchAdapter;
        selectionListener = rcsListFragment;
        bindView(holder, cursor, helper, adapter.getMode());
    }

    public void bindView(final MemberSearchAdapter.MemberViewHolder holder, Cursor cursor,
            final RcsGroupChatMemberListFragment.RemoveMembersHelper helper, int mode) {
        if (holder == null) {
            return;
        }

        // The formatted search text is used both as highlight text and as the regex source in
        // buildPattern.
        String search = HwMessageUtils.formatRegexString(CursorReader.getSearchText(cursor));
        String name = CursorReader.getName(cursor);
        String number = CursorReader.getNumber(cursor);
        String groupAddr = Contact.get(number, false).getRcsGroupAddr();
        int memberStatus = CursorReader.getMemberStatus(cursor);

        final boolean isMe = memberStatus == 1;
        if (name == null) {
            name = "";
        }
        // A null name becomes empty, so it matches the number only when the number is empty too; a
        // match shows the single-line number view.
        if (name.equals(number)) {
            onlyNumberSnippet.setVisibility(View.VISIBLE);
            nameNumberView.setVisibility(View.GONE);

            onlyNumberSnippet.setSnippetText(number, search, buildPattern(search));
        } else {
            onlyNumberSnippet.setVisibility(View.GONE);
            nameNumberView.setVisibility(View.VISIBLE);

            nameSnippet.setSnippetText(name, search, buildPattern(search));
            numberSnippet.setSnippetText(number, search, buildPattern(search));
        }

        if (isMe) {
            updateMyAvatarIcon();
        } else {
            updateAvatarIcon(number);
        }

        // Uses the same key as updateMemberSelection, so the check state shows what the helper has
        // recorded.
        if (helper.isSelected(TextUtils.isEmpty(groupAddr) ? number : groupAddr)) {
            setChecked(true);
        } else {
            setChecked(false);
        }

        // Mode 2 is the multi-select mode
        if (mode == 2) {
            // In this mode the current user's row is disabled and its checkbox is unchecked and
            // hidden, while every other row is editable.
            checkBox.setVisibility(View.VISIBLE);
            if (isMe) {
                setEnabled(false);
                setEditAble(false, false);
            } else {
                setEnabled(true);
                setEditAble(true);
            }
        }
        // onClick later reads the holder from this view's tag.
        setOnClickListener(this);
        setIsMe(isMe);

        updateDividerVisibility(cursor);
    }

    /**
     * Compiled case-insensitive patterns are cached per search string in the adapter's map, which
     * all rows share; an empty search or a missing adapter gives null.
     */
    private Pattern buildPattern(String search) {
        if (TextUtils.isEmpty(search) || adapter == null) {
            return null;
        }
        HashMap<String, Pattern> map = adapter.getPatternCache();
        Pattern pattern = map.get(search);
        if (pattern == null) {
            try {
                pattern = Pattern.compile(search, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                CspLog.error("AvatarWidget", "Can't get pattern for pattern exception.");
            }
            map.put(search, pattern);
        }
        return pattern;
    }

    private void updateDividerVisibility(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // The divider is hidden only on the last row; with 5 rows, position 4 hides it.
        if (cursor.getPosition() == cursor.getCount() - 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null || adapter == null) {
            return;
        }
        RecyclerView.ViewHolder holder = null;
        Object rawTag = view.getTag();
        if (rawTag instanceof MemberSearchAdapter.MemberViewHolder) {
            holder = (MemberSearchAdapter.MemberViewHolder) rawTag;
        }
        if (holder == null) {
            return;
        }

        if (searchWrapper != null) {
            searchWrapper.hideKeyboard();
        }

        final Cursor cursor = adapter.getCursor();
        int position = holder.getAdapterPosition();
        if (cursor != null && position >= 0 && position < cursor.getCount()) {
            cursor.moveToPosition(position);
            String name = CursorReader.getName(cursor);
            String number = CursorReader.getNumber(cursor);
            Contact contact = Contact.get(number, false);
            String groupAddr = contact.getRcsGroupAddr();
            int memberStatus = CursorReader.getMemberStatus(cursor);

            // Mode 0 opens the user's own profile for status 1, the contacts app for a saved
            // contact when the fragment is set, and otherwise the background profile's detail
            // screen. Mode 2 toggles, and the checkbox listener updates the selection.
            switch (adapter.getMode()) {
                case 0:
                    if (memberStatus == 1) {
                        ContactPhoneInfo.openMyProfile(mContext);
                    } else if (contact.existsInDatabase()
                            && selectionListener != null) {
                        openContactDetail(contact);
                    } else {
                        FeatureManager.getBackgroundRcsProfile()
                                .startContactDetailActivityFromGroupChat(
                                contact.getName(), contact.getNumber(), mContext);
                    }
                    break;
                case 2:
                    if (view instanceof RcsGroupMemberSearchListItem) {
                        ((RcsGroupMemberSearchListItem) view).toggle();
                    }
                    break;
                case 1:
                    handleGroupSelect(groupAddr, number, name, memberStatus);
                    break;
                case 3:
                    handleSingleSelect(number, name, memberStatus);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Excludes the current user; the display key is the name, or the number when the name is
     * empty.
     */
    private void handleSingleSelect(String number, String name, int memberStatus) {
        if (selectionListener != null && number != null && memberStatus != 1) {
            String rawKey = TextUtils.isEmpty(name) ? number : name;
            selectionListener.returnSelectedMember(rawKey, number);
        }
    }

    /**
     * Requires a non-null group address and excludes the current user; an empty address falls back
     * to the number as the key.
     */
    private void handleGroupSelect(String groupAddr, String number,
            String name, int memberStatus) {
        if (selectionListener != null && groupAddr != null
                && memberStatus != 1) {
            String rawKey = TextUtils.isEmpty(groupAddr) ? number : groupAddr;
            selectionListener.showTransferOwnershipDialog(name, rawKey);
        }
    }

    /**
     * Views the contact's URI in the contacts package, passes the number as the phoneNumber extra,
     * and logs a failure if no activity matches.
     */
    private void openContactDetail(Contact contact) {
        Intent intent = new Intent(Intent.ACTION_VIEW, contact.getUri());
        IntentExEx.addHwFlags(intent, 16);
        intent.putExtra("phoneNumber", contact.getNumber());
        Intent secIntent = ActivityLauncher.createPackageIntent(
                mContext, intent, PackageNames.getContactsPackage());
        try {
            mContext.startActivity(secIntent);
        } catch (ActivityNotFoundException e) {
            CspLog.error("AvatarWidget", "ActivityNotFoundException when view group member contact detail.");
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.rcs_member_search_item;
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up once here; bindView and the divider logic rely on them.
        super.onFinishInflate();
        nameNumberView = findViewById(R.id.name_number_view);
        nameSnippet = (TextViewSnippet) findViewById(R.id.name_text);
        numberSnippet = (TextViewSnippet) findViewById(R.id.number_text);
        onlyNumberSnippet = (TextViewSnippet) findViewById(R.id.only_number_text);
        checkBox = (HwCheckBox) findViewById(R.id.member_serach_checkbox);
        dividerView = (HwImageView) findViewById(R.id.rcsGroupItemDivider);
    }

    /**
     * The stored controller's keyboard is hidden on each click.
     */
    public void setSearchWrapper(final SearchBarController listener) {
        searchWrapper = listener;
    }
}
