package com.android.mms.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;

import model.TextSlideModel;

/**
 * A contact card (vCard) attached to a message: what a message bubble shows of it, and opening it.
 */
public class VcardMessageHelper {
    private static final String TAG = "VcardMessageHelper";

    private final Context context;
    private final Uri uri;
    private final String displayName;
    private final String mimeType;

    public VcardMessageHelper(Context context, Uri uri, String displayName, String mimeType) {
        this.context = context;
        this.uri = uri;
        this.displayName = displayName;
        this.mimeType = mimeType;
    }

    /** The card's name and its first telephone number; either may be empty. */
    public String[] getDetails() {
        TextSlideModel card = new TextSlideModel(context, mimeType, displayName, uri);
        String name = card.getDisplayName();
        String number = card.getFirstNumber();
        return new String[] {name == null ? "" : name, number == null ? "" : number};
    }

    /** Opens the card in the app that shows contact cards. */
    public void openVcard() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "text/x-vcard" : mimeType.toLowerCase());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "openVcard: no app shows contact cards");
        }
    }

    /** A vCard entry with its lines ended as a vCard file wants: CR LF. */
    public static String toVcardText(String entry) {
        if (entry == null) {
            return "";
        }
        String text = entry.replace("\r\n", "\n").replace("\n", "\r\n");
        return text.endsWith("\r\n") ? text : text + "\r\n";
    }

    /** The number of a card without what cannot be dialled, such as spaces and brackets. */
    public static String filterVcardNumbers(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (PhoneNumberUtils.isReallyDialable(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
