package com.android.mms.ui;

import android.content.Context;

import com.android.mms.data.Recipients;
import com.hihonor.mms.R;

/**
 * Default hooks of the compose screen: its title names the recipients as they are, and does not
 * change to a count while they are edited.
 */
public class HwCustComposeMessage {
    protected final ComposeMessageFragment fragment;

    public HwCustComposeMessage(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    public boolean getIsTitleChangeWhenRecipientsChange() {
        return false;
    }

    /** The title of several recipients: how many they are. */
    public String getRecipientCountStr(Recipients recipients, Context context) {
        int count = recipients == null ? 0 : recipients.size();
        return context.getResources().getQuantityString(R.plurals.recipient_count, count, count);
    }
}
