package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.util.ContactPhoneInfo;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Picks the number of a contact to send as a contact card: the numbers of the contact of the
 * intent's "contact_uri" are listed, and the one tapped is written with the contact's name as a
 * vCard to the intent's data uri, which is handed back as the result.
 */
public class ContactPickFragment extends BaseComposeFragment {
    private static final String TAG = "ContactPickFragment";

    private String contactName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.contact_pick_fragment, container, false);
        RecyclerView list = root.findViewById(R.id.contact_number_list);
        TextView empty = root.findViewById(R.id.contact_number_empty);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        long contactId = contactIdOf(getIntent().getParcelableExtra("contact_uri"));
        contactName = nameOf(contactId);
        List<ContactPhoneInfo.PhoneNumberEntry> numbers = ContactPhoneInfo.getPhoneNumbers(getActivity(), contactId);
        empty.setVisibility(numbers.isEmpty() ? View.VISIBLE : View.GONE);
        NumberSelectionAdapter adapter = new NumberSelectionAdapter(numbers);
        adapter.setItemClickListener(this::onNumberSelected);
        list.setAdapter(adapter);
        if (contactName != null) {
            getActivity().setTitle(contactName);
        }
        return root;
    }

    private static long contactIdOf(Object contactUri) {
        if (!(contactUri instanceof Uri)) {
            return -1L;
        }
        try {
            return ContentUris.parseId((Uri) contactUri);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return -1L;
        }
    }

    private String nameOf(long contactId) {
        if (contactId < 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try (Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The vCard of the contact with the one number. */
    static String buildVcard(String name, String number) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        if (name != null) {
            String value = escapeVcardValue(name);
            card.append("N:;").append(value).append(";;;\r\nFN:").append(value).append("\r\n");
        }
        card.append("TEL;CELL:").append(number).append("\r\nEND:VCARD\r\n");
        return card.toString();
    }

    /** The text with backslashes and semicolons escaped and line breaks turned into spaces. */
    private static String escapeVcardValue(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\;")
                .replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
    }

    private void onNumberSelected(ContactPhoneInfo.PhoneNumberEntry entry) {
        Activity activity = getActivity();
        Uri target = getIntent().getData();
        if (activity == null || target == null || entry == null) {
            return;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(target)) {
            if (out == null) {
                return;
            }
            out.write(buildVcard(contactName, entry.getNumber()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            CspLog.e(TAG, "cannot write the card: " + e.getMessage());
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().setData(target));
        activity.finish();
    }

    /** Back: the page closes without a result. */
    public void handleBackInvoked() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackInvoked();
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
