package person;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.android.mms.data.Contact;
import com.hihonor.mms.util.ActivityLauncher;

/**
 * The contact (person) behind a conversation: whether there is one, its card, and whether it lives
 * in the work profile.
 */
public final class PersonUtils {
    private PersonUtils() {
    }

    public static boolean hasPerson(long personId) {
        return personId > 0;
    }

    /** Opens the contact's card. */
    public static void showPersonDetail(Context context, Contact contact) {
        if (context == null || contact == null || !hasPerson(contact.getPersonId())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getPersonId()));
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /** The contact id is one of the work profile's (the contacts provider sets them apart). */
    public static boolean isWorkProfileContact(Long contactId) {
        return contactId != null && ContactsContract.Contacts.isEnterpriseContactId(contactId);
    }
}
