package com.hihonor.mms.util;

import android.app.ActivityThread;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.mms.data.Contact;
import com.android.mms.util.ErrorCallback;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.LetterTitleDrawable;

import java.util.Optional;

/**
 * Contact pictures: the avatar colour of a contact, round and tinted avatar drawables, bitmaps
 * from drawables, and opening the contact behind a conversation.
 */
public class MessagingManager {
    private static final String TAG = "MessagingManager";
    private static final MessagingManager INSTANCE = new MessagingManager();

    private MessagingManager() {
    }

    public static MessagingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the contact's new avatar to the callback on the main thread: code 0 with the drawable,
     * code 1 when there is none.
     */
    public void updateAvatar(Contact contact, Drawable avatar, ErrorCallback<Drawable, Contact> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(avatar, avatar != null ? 0 : 1, contact, null));
    }

    /** The key the avatar colour of the contact is picked by: its contact id, or else its number. */
    public static String getContactKey(Contact contact) {
        if (contact == null) {
            return "";
        }
        if (contact.getPersonId() > 0) {
            return String.valueOf(contact.getPersonId());
        }
        return contact.getNumber() == null ? "" : contact.getNumber();
    }

    /** The avatar colour of the contact; a negative type (notification, service...) has its own. */
    public static int getAvatarColor(Contact contact, int type) {
        if (type < 0) {
            return getAvatarColorById(type);
        }
        return colorAt(LetterTitleDrawable.pickColorIndex(getContactKey(contact)));
    }

    public static int getAvatarColorById(long id) {
        return colorAt(LetterTitleDrawable.pickColorIndex(String.valueOf(id)));
    }

    private static int colorAt(int index) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return 0;
        }
        TypedArray colors = context.getResources().obtainTypedArray(R.array.gradient_start_colors);
        try {
            return colors.length() == 0 ? 0 : colors.getColor(index % colors.length(), 0);
        } finally {
            colors.recycle();
        }
    }

    /**
     * The icon on a round background of the colour, with an outline of the given width when asked.
     */
    public static Drawable wrapDrawable(Context context, Drawable icon, int color, boolean withStroke, float strokeWidth) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        if (withStroke && strokeWidth > 0) {
            circle.setStroke(Math.round(strokeWidth), context.getColor(R.color.letter_font_color));
        }
        if (icon == null) {
            return circle;
        }
        return new LayerDrawable(new Drawable[] {circle, icon.mutate()});
    }

    public static Drawable createRoundDrawable(Context context, Bitmap bitmap, boolean hasBorder) {
        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        round.setCircular(true);
        if (!hasBorder) {
            return round;
        }
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.OVAL);
        border.setStroke(1, context.getColor(R.color.letter_font_color));
        return new LayerDrawable(new Drawable[] {round, border});
    }

    /** The drawable drawn into a bitmap of its own size (1 pixel when it has none). */
    public static Optional<Bitmap> drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return Optional.empty();
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Optional.of(((BitmapDrawable) drawable).getBitmap());
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return Optional.of(bitmap);
    }

    public static Bitmap decodeBitmap(Drawable drawable) {
        return drawableToBitmap(drawable).orElse(null);
    }

    /** Opens the contact card of the saved contact (or of the user's own profile). */
    public static void updateContactPhoto(boolean isMe, long personId, Contact contact) {
        Uri uri = isMe ? ContactsContract.Profile.CONTENT_URI
                : ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
        open(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Opens the card of a number the yellow pages know: shown, or offered to be saved. */
    public static void updateYpContactPhoto(long ypContactId, String photoUri, Contact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getNumber())) {
            CspLog.w(TAG, "updateYpContactPhoto no number for " + ypContactId);
            return;
        }
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.fromParts("tel", contact.getNumber(), null));
        open(intent);
    }

    private static void open(Intent intent) {
        ActivityLauncher.startActivitySafely(ActivityThread.currentApplication(), intent);
    }
}
