/*
 * Holds a contact entry parsed from a vCard, together with the drawable shown for it. The drawable
 * is the contact photo when both photo and context are given, and otherwise a themed avatar built
 * from the name.
 */
package com.hihonor.rcs.chatbot.entitiy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.hihonor.mms.util.ThemeDrawableCache;

/**
 * Define vcard item's information to parse vcard
 *
 */
public class RcsVcardItemInfo {
    private Uri mUri;

    private String mName;

    private String mNumber;

    private Bitmap mPhoto;

    private Drawable mVcardDrawable = null;

    public RcsVcardItemInfo(Context context, Uri uri, String name, String number, Bitmap photo) {
        mUri = uri;
        mName = name;
        mNumber = number;
        mPhoto = photo;
        if (photo != null && context != null) {
            mVcardDrawable = new BitmapDrawable(context.getResources(), photo);
        } else {
            mVcardDrawable = ThemeDrawableCache.getInstance()
                    .getContactAvatarById(-1L, name, 0);
        }
    }

    public Drawable getVcardItemDrawable() {
        return mVcardDrawable;
    }

    /**
     * Builds a per-entry key from the URI and the index: index 2 gives the URI text followed by
     * "-2", and a null URI gives "null-2".
     */
    public String getKey(int index) {
        return mUri + "-" + index;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }
}
