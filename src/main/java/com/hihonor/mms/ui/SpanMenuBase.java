package com.hihonor.mms.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hihonor.mms.R;

import java.util.ArrayList;

/**
 * A link in a message (a number, for one) that offers a menu of actions on it when tapped: call,
 * send a message, copy, view or save the contact.
 */
public abstract class SpanMenuBase extends ClickableSpan {
    /**
     * The kind of link: 1 a telephone number.
     */
    public static final int TYPE_TELEPHONE = 1;

    protected final Context context;
    /**
     * The link as found in the text, with its scheme ("tel:123").
     */
    protected final String url;
    protected final int type;

    protected SpanMenuBase(Context context, String url, int type) {
        this.context = context;
        this.url = url;
        this.type = type;
    }

    /**
     * The saved contact's id, or 0 or less for none.
     */
    protected abstract long getPersonId();

    /**
     * The link without its scheme.
     */
    protected abstract String getTrimmedAddress();

    protected abstract String getPhoneNumber();

    /**
     * The menu's entries, as their title strings' ids.
     */
    protected abstract ArrayList<Integer> buildMenuItems();

    /**
     * The menu's title.
     */
    protected abstract String getDisplayText();

    @Override
    public void onClick(View widget) {
        ArrayList<Integer> items = buildMenuItems();
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = context.getString(items.get(i));
        }
        new AlertDialog.Builder(context)
                .setTitle(getDisplayText())
                .setItems(titles, (dialog, which) -> onMenuItemSelected(items.get(which)))
                .show();
    }

    /**
     * Carries out a menu entry.
     *
     * @param titleId the entry's title string id
     */
    protected void onMenuItemSelected(int titleId) {
        String number = getPhoneNumber() != null ? getPhoneNumber() : getTrimmedAddress();
        Intent intent = null;
        if (titleId == R.string.clickspan_call || titleId == R.string.clickspan_voice_call) {
            intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        } else if (titleId == R.string.clickspan_edit_call) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        } else if (titleId == R.string.clickspan_send_message) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
        } else if (titleId == R.string.clickspan_copy) {
            ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, getTrimmedAddress()));
            }
        } else if (titleId == R.string.clickspan_view_contact) {
            intent = new Intent(Intent.ACTION_VIEW,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, getPersonId()));
        } else if (titleId == R.string.clickspan_new_contact) {
            intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, number);
        } else if (titleId == R.string.clickspan_save_contact) {
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT)
                    .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, number);
        }
        if (intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, R.string.activity_not_found, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
