/*
 * Binds one group-chat member row. bindItem pulls the Contact and display name from a map-based
 * data list, decides whether the row is the logged-in user who is also the group owner, and then
 * calls bindContact to fill the text, avatar and checkbox. Selection state comes from the removal
 * helper and edit mode from the attached recycler view, both injected through setters before
 * binding. The child views are looked up in onFinishInflate, so binding must only happen after the
 * layout has been inflated.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.mms.data.Contact;
import com.android.mms.data.ConversationSearchHelper;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.util.CursorHelper;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.List;
import java.util.Map;

public class RcsGroupChatMemberItem extends AvatarWidget
        implements MultiModeRecycleView.EditableCheckable {
    private HwTextView nameText;
    private HwTextView numberText;
    private HwTextView numberMainText;
    private HwCheckBox selectCheckBox;
    private HwImageView dividerView;
    private LinearLayout nameAndNumberLayout;
    private Contact contact;
    private boolean ownerFlag = false;
    private ConversationRecycleView recyclerView;
    private RcsGroupChatMemberListFragment.RemoveMembersHelper removeMembersHelper;

    public RcsGroupChatMemberItem(Context context) {
        super(context);
    }

    public RcsGroupChatMemberItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public boolean isChecked() {
        return selectCheckBox.isChecked();
    }

    /**
     * A null contact leaves the row untouched. When the given text is the same number as the
     * contact, only the single number line is shown; otherwise the text goes into the name line
     * with the contact's number below it. ownerFlag must already be set, since it picks the avatar
     * and hides the checkbox for the owner even in multi-choice mode.
     */
    public void bindContact(Contact contact, String highlight, boolean isMultiChoiceMode) {
        if (contact == null) {
            return;
        }

        final boolean isSameNumber = CursorHelper.isSameNumber(highlight, contact.getNumber());
        if (!isSameNumber) {
            numberMainText.setVisibility(GONE);
            nameText.setText(highlight);
            numberText.setText(getDisplayText(contact, contact.getNumber()));
            nameAndNumberLayout.setVisibility(VISIBLE);
            nameText.setVisibility(VISIBLE);
            numberText.setVisibility(VISIBLE);
        } else {
            numberMainText.setVisibility(VISIBLE);
            numberMainText.setText(getDisplayText(contact, highlight));
            nameAndNumberLayout.setVisibility(GONE);
        }
        if (ownerFlag) {
            updateMyAvatarIcon();
        } else {
            updateAvatarIcon(contact.getNumber());
        }
        setIsMe(ownerFlag);
        setCheckboxVisibility(isMultiChoiceMode && !ownerFlag);
        setContact(contact);
    }

    public void bindItem(List<? extends Map<String, Object>> mData,
                         RcsGroupChatMemberListFragment fragment, int position, int size,
                         RcsGroupMemberAdapter.OnItemActionListener itemActionListener) {
        // Out-of-range positions and rows whose data entry is not a Contact are skipped without
        // changing the view.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        Contact contact = null;
        if (mData.get(position).get("data") instanceof Contact) {
            contact = (Contact) mData.get(position).get("data");
        }
        if (contact == null) {
            return;
        }
        // The group address is preferred over the plain number, and this same value is used for
        // the owner test and the selection lookup.
        String number = contact.getRcsGroupAddr();
        if (TextUtils.isEmpty(number)) {
            number = contact.getNumber();
        }
        String name = "";
        // A missing or non-string name becomes empty, and bindContact then compares it against the
        // number.
        if (mData.get(position).get("name") instanceof String) {
            name = (String) mData.get(position).get("name");
        } else {
            name = "";
        }

        final String groupNumber = fragment.getLoginNumber();
        String groupManagerNumber = fragment.getOwnerNumber();
        // The row counts as the owner only when both comparisons match: its number must equal the
        // logged-in number and also the group owner number. The listener is told the owner row's
        // position after binding.
        boolean isOwner = CursorHelper.isSameNumber(groupNumber, number)
                && CursorHelper.isSameNumber(groupManagerNumber, number);
        setOwnerValue(isOwner);
        boolean isInMultiMode = recyclerView != null && recyclerView.isInEditMode();
        bindContact(contact, name, isInMultiMode);
        if (itemActionListener != null && isOwner) {
            itemActionListener.onItemAction(position);
        }

        setChecked(removeMembersHelper != null && removeMembersHelper.isSelected(number));
        // With size 5, row 4 gets true and is drawn without a divider, while rows 0 to 3 show one.
        setDividerVisible(position == size - 1);
    }

    public String getDisplayText(Contact contact, String fallback) {
        // Only numbers without a stored contact are reformatted. If the contact is null or not in
        // the database and the text passes the search matcher, it is normalized and then formatted
        // for display; everything else is returned unchanged.
        if ((contact == null || !contact.existsInDatabase())
                && ConversationSearchHelper.Matcher.matches(fallback)) {
            return NumberFormatter.formatForDisplay(NumberFormatter.normalize(fallback));
        }
        return fallback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameAndNumberLayout = (LinearLayout) findViewById(R.id.name_and_number);
        nameText = (HwTextView) findViewById(R.id.name_text);
        numberText = (HwTextView) findViewById(R.id.number_text);
        numberMainText = (HwTextView) findViewById(R.id.number_maintext);
        selectCheckBox = (HwCheckBox) findViewById(R.id.select);
        dividerView = (HwImageView) findViewById(R.id.rcsGroupItemDivider);
    }

    public boolean isOwner() {
        return ownerFlag;
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean isAnimation) {

    }

    @Override
    public void setEditAble(boolean isEditable, boolean isNeedAnim) {

    }

    @Override
    public void setEditAble(boolean isEditable) {

    }

    public void setCheckboxVisibility(boolean visibility) {
        if (visibility) {
            selectCheckBox.setVisibility(VISIBLE);
        } else {
            selectCheckBox.setVisibility(GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        selectCheckBox.setChecked(checked);
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    @Override
    public void toggle() {

    }

    /**
     * The flag works in reverse of the divider: true hides it and false shows it.
     */
    public void setDividerVisible(boolean visibility) {
        if (visibility) {
            dividerView.setVisibility(GONE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }
    }

    public void setOwnerValue(boolean flag) {
        this.ownerFlag = flag;
    }

    public void setRecyclerView(ConversationRecycleView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setRemoveMembersHelper(
            RcsGroupChatMemberListFragment.RemoveMembersHelper removeMembersHelper) {
        this.removeMembersHelper = removeMembersHelper;
    }

    @Override
    protected int getContentResId() {
        return R.id.member_list_content;
    }

    @Override
    public long getItemId() {
        return 0;
    }

    @Override
    public boolean isEditAble() {
        return true;
    }
}
