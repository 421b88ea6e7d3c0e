package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.mms.data.Contact;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import safe.util.SafeInterfaceUtils;

/**
 * The delivery report of a message the user sent to a group (opened with the extras
 * bundle_message_id, the message's row, and bundle_sent_time): when it was sent, and for each
 * member of the group whether the message reached them, as the message's status tells.
 */
public class GroupChatDeliveryFragment extends BaseComposeFragment {
    private static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");

    private static final Uri MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");

    private HwTextView sentTimeView;

    private LinearLayout membersView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rcs_group_delivery_fragment, container, false);
        sentTimeView = root.findViewById(R.id.rcs_delivery_sent_time);
        membersView = root.findViewById(R.id.rcs_delivery_members);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        String messageId = SafeInterfaceUtils.getIntentStringExtra(getIntent(), "bundle_message_id");
        long sentTime = SafeInterfaceUtils.getIntentLongExtra(getIntent(), "bundle_sent_time", 0L);
        sentTimeView.setText(getString(R.string.rcs_delivery_sent_at, DateUtils.formatDateTime(context, sentTime,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
        membersView.removeAllViews();
        if (context == null || TextUtils.isEmpty(messageId)) {
            return;
        }
        long threadId = -1L;
        int status = 0;
        try (Cursor cursor = context.getContentResolver().query(GROUP_MESSAGE_URI,
                new String[] {"thread_id", "status"}, "_id = ?", new String[] {messageId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
                status = cursor.getInt(1);
            }
        }
        int statusText = statusText(status);
        try (Cursor cursor = context.getContentResolver().query(MEMBERS_URI, new String[] {"rcs_id"},
                "thread_id = ?", new String[] {String.valueOf(threadId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                addMember(context, cursor.getString(0), statusText);
            }
        }
    }

    /** The report of a status: 102 read, 101 delivered, 4 not sent, else sent. */
    private static int statusText(int status) {
        switch (status) {
            case 102:
                return R.string.rcs_message_status_read;
            case 101:
                return R.string.rcs_message_status_delivered;
            case 4:
                return R.string.rcs_message_status_failed;
            default:
                return R.string.rcs_file_status_sent;
        }
    }

    private void addMember(Context context, String number, int statusText) {
        Contact contact = Contact.get(number, false);
        String name = contact == null || TextUtils.isEmpty(contact.getName()) ? number : contact.getName();
        HwTextView row = new HwTextView(context);
        row.setText(name + "  " + context.getString(statusText));
        row.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
        row.setMinHeight(getResources().getDimensionPixelSize(R.dimen.rcs_delivery_row_height));
        membersView.addView(row);
    }
}
