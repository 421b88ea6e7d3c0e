package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.cspcommon.cache.MmsMatchContact;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;

/**
 * A contact that matches the search of the conversation list: its avatar, name and number.
 */
public class MatchedContactsListItem extends AvatarWidget {
    public MatchedContactsListItem(Context context) {
        super(context);
    }

    public MatchedContactsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentResId() {
        return R.id.contact_item_content;
    }

    /** Shows the contact's tile, by the number that matched. */
    public void updateAvatarIcon(MmsMatchContact contact) {
        updateAvatarIcon(contact == null ? null : contact.number);
    }
}
