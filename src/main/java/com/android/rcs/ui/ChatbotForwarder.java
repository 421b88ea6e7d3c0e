package com.android.rcs.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.Recipients;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import safe.util.SafeInterfaceUtils;

/**
 * Reads what the contact picker answered when a message is forwarded to picked contacts: the
 * phone entries ("SelItemData_KeyValue"), the call log entries ("SelItemCalls_KeyValue") and the
 * numbers typed in (Intent.EXTRA_PHONE_NUMBER).
 */
public class ChatbotForwarder {
    private static final String TAG = "ChatbotForwarder";

    /** The picked recipients, each number once; null when the answer holds none. */
    public AbstractCollection<Contact> extractContacts(Intent data) {
        Context context = MmsApp.getApplication();
        List<String> numbers = new ArrayList<>();
        numbers.addAll(numbersOf(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                SafeInterfaceUtils.getIntentIntegerArrayListExtra(data, "SelItemData_KeyValue", TAG, "data")));
        numbers.addAll(numbersOf(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER,
                SafeInterfaceUtils.getIntentIntegerArrayListExtra(data, "SelItemCalls_KeyValue", TAG, "calls")));
        String[] typed = SafeInterfaceUtils.getIntentStringArrayExtra(data, Intent.EXTRA_PHONE_NUMBER, TAG, "extra");
        if (typed != null) {
            Collections.addAll(numbers, typed);
        }
        Recipients recipients = new Recipients();
        List<String> seen = new ArrayList<>();
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number) && !seen.contains(number)) {
                seen.add(number);
                recipients.add(Contact.get(number, false));
            }
        }
        return recipients.isEmpty() ? null : recipients;
    }

    private static List<String> numbersOf(Context context, Uri uri, String column, List<Integer> ids) {
        List<String> numbers = new ArrayList<>();
        if (context == null || ids == null || ids.isEmpty()) {
            return numbers;
        }
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        String selection = "_id IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            com.hihonor.cspcommon.CspLog.w(TAG, "picked entries can't be read");
        }
        return numbers;
    }
}
