package com.android.mms.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.mms.MmsApp;
import com.android.mms.util.ContactPhoneInfo;
import com.android.mms.util.ErrorCallback;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.service.NameMatchResult;

import app.rcs.api.GroupChatService;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A party of a conversation, by its number or e-mail address, with what the contacts provider
 * knows about it. Contacts are kept per address; one found out of date is loaded again.
 */
public class Contact {
    private static final String TAG = "Contact";
    public static final boolean IS_CHINA_REGION = "CN".equalsIgnoreCase(
            SystemPropertiesEx.get("ro.product.locale.region", Locale.getDefault().getCountry()));

    private static final String[] PHONE_LOOKUP_PROJECTION = {
        ContactsContract.PhoneLookup._ID,
        ContactsContract.PhoneLookup.DISPLAY_NAME,
        ContactsContract.PhoneLookup.LOOKUP_KEY,
        ContactsContract.PhoneLookup.SEND_TO_VOICEMAIL,
        ContactsContract.PhoneLookup.PHOTO_URI
    };
    private static final String[] EMAIL_LOOKUP_PROJECTION = {
        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
        ContactsContract.Contacts.SEND_TO_VOICEMAIL,
        ContactsContract.CommonDataKinds.Email.PHOTO_URI
    };

    private static final Map<String, Contact> CACHE = new HashMap<>();
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private static final ChangeMoniter CHANGE_MONITER = new ChangeMoniter();

    private final String number;
    private String name;
    private long personId;
    private String lookupKey;
    private String photoUri;
    private boolean sendToVoicemail;
    private boolean isMe;
    private volatile boolean isStale = true;
    private String rcsGroupAddr;
    private String peerName;
    private String originNumber;
    private boolean isA2PData;
    private String a2pSubTitle;
    private String purpose;
    private String classifyCode;
    private boolean isVipContact;
    private boolean isDortaViaContact;
    private long loadXyPubInfoTime;

    /**
     * Told when a contact changes, such as after its details were loaded.
     */
    public interface UpdateListener {
        void onUpdate(Contact updated);
    }

    /**
     * Holds the listeners told of contact changes, weakly, and tells them.
     */
    public static class ChangeMoniter {
        private final List<WeakReference<UpdateListener>> listeners = new ArrayList<>();

        public synchronized void addListener(UpdateListener listener) {
            listeners.add(new WeakReference<>(listener));
        }

        public synchronized void removeListener(UpdateListener listener) {
            Iterator<WeakReference<UpdateListener>> it = listeners.iterator();
            while (it.hasNext()) {
                UpdateListener held = it.next().get();
                if (held == null || held == listener) {
                    it.remove();
                }
            }
        }

        public List<WeakReference<UpdateListener>> getListeners() {
            return listeners;
        }

        /** Tells the listeners that the contact changed, on the main thread. */
        void notifyUpdate(final Contact contact) {
            final List<UpdateListener> current = new ArrayList<>();
            synchronized (this) {
                for (WeakReference<UpdateListener> ref : listeners) {
                    UpdateListener listener = ref.get();
                    if (listener != null) {
                        current.add(listener);
                    }
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                for (UpdateListener listener : current) {
                    listener.onUpdate(contact);
                }
            });
        }

        /**
         * The contacts or the conversations changed: every kept contact is loaded again, and the
         * listeners are told of each.
         */
        public void notifyChange() {
            List<Contact> contacts;
            synchronized (CACHE) {
                contacts = new ArrayList<>(CACHE.values());
            }
            for (Contact contact : contacts) {
                contact.isStale = true;
                contact.loadLater();
            }
        }

        public void notifyChanged() {
            notifyChange();
        }
    }

    private Contact(String number) {
        this.number = number == null ? "" : number;
    }

    public static ChangeMoniter getChangeMoniter() {
        return CHANGE_MONITER;
    }

    private static String keyOf(String number) {
        if (number == null) {
            return "";
        }
        if (isEmailAddress(number)) {
            return number.toLowerCase(Locale.ROOT);
        }
        String normalized = PhoneNumberUtils.normalizeNumber(number);
        return TextUtils.isEmpty(normalized) ? number : normalized;
    }

    /**
     * The contact of the address; when it is not known yet or out of date it is loaded, at once
     * when canBlock, else in the background and the listeners are told when it is.
     */
    /** The RCS contact feature (mass-message ids of group chats); never null. */
    public static GroupChatService getHwCustContact() {
        return FeatureManager.getRcsContact();
    }

    public static Contact get(String number, boolean canBlock) {
        Contact contact;
        synchronized (CACHE) {
            String key = keyOf(number);
            contact = CACHE.get(key);
            if (contact == null) {
                contact = new Contact(number);
                CACHE.put(key, contact);
            }
        }
        if (contact.isStale) {
            if (canBlock) {
                contact.load();
            } else {
                contact.loadLater();
            }
        }
        return contact;
    }

    /** A chatbot's contact, named by its label; it is not looked up. */
    public static Contact getChatbotContact(String number, String label) {
        Contact contact = new Contact(number);
        contact.name = label;
        contact.isStale = false;
        return contact;
    }

    private void loadLater() {
        LOADER.execute(() -> {
            if (load()) {
                CHANGE_MONITER.notifyUpdate(this);
            }
        });
    }

    /**
     * Reads the contact from the contacts provider; true when what it knows changed.
     */
    private boolean load() {
        Context context = MmsApp.getApplication();
        if (context == null || TextUtils.isEmpty(number)) {
            isStale = false;
            return false;
        }
        String oldName = name;
        long oldPersonId = personId;
        String oldPhoto = photoUri;
        boolean email = isEmailAddress(number);
        Uri uri = email
                ? Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(number))
                : Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        long newPersonId = 0;
        String newName = null;
        String newLookupKey = null;
        String newPhoto = null;
        boolean voicemail = false;
        try (Cursor cursor = context.getContentResolver().query(uri,
                email ? EMAIL_LOOKUP_PROJECTION : PHONE_LOOKUP_PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                newPersonId = cursor.getLong(0);
                newName = cursor.getString(1);
                newLookupKey = cursor.getString(2);
                voicemail = cursor.getInt(3) == 1;
                newPhoto = cursor.getString(4);
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "load: the contacts cannot be read, " + e.getMessage());
            return false;
        }
        synchronized (this) {
            if (newPersonId > 0 || !isDortaViaContact) {
                name = newName;
            }
            personId = newPersonId;
            lookupKey = newLookupKey;
            photoUri = newPhoto;
            sendToVoicemail = voicemail;
            isMe = !email && isOwnNumber(context, number);
            isStale = false;
        }
        return !TextUtils.equals(oldName, name) || oldPersonId != personId || !TextUtils.equals(oldPhoto, photoUri);
    }

    private static boolean isOwnNumber(Context context, String number) {
        try {
            TelephonyManager tm = context.getSystemService(TelephonyManager.class);
            String own = tm == null ? null : tm.getLine1Number();
            return !TextUtils.isEmpty(own) && PhoneNumberUtils.compare(own, number);
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Loads the contact again when it is out of date, and tells the listeners. */
    public void checkAndUpdateContact() {
        if (isStale) {
            loadLater();
        }
    }

    /**
     * Copies the smart message details of updated onto the kept contact, and tells the listeners
     * of it when notify.
     */
    public void refreshContact(Contact cached, Contact updated, boolean notify) {
        if (cached == null || updated == null) {
            return;
        }
        if (cached != updated) {
            synchronized (cached) {
                cached.name = updated.name;
                cached.peerName = updated.peerName;
                cached.isA2PData = updated.isA2PData;
                cached.a2pSubTitle = updated.a2pSubTitle;
                cached.purpose = updated.purpose;
                cached.classifyCode = updated.classifyCode;
                cached.isVipContact = updated.isVipContact;
                cached.isDortaViaContact = updated.isDortaViaContact;
                cached.isStale = updated.isStale;
            }
        }
        if (cached.isStale) {
            cached.loadLater();
        } else if (notify) {
            CHANGE_MONITER.notifyUpdate(cached);
        }
    }

    /** Forgets the smart message details. */
    public synchronized void clearDortaViaData() {
        if (isDortaViaContact && personId <= 0) {
            name = null;
        }
        isA2PData = false;
        a2pSubTitle = null;
        purpose = null;
        classifyCode = null;
        isVipContact = false;
        isDortaViaContact = false;
    }

    /**
     * Loads the contact's photo, on a background thread when allowed, and hands it (or the default
     * one) to the callback with code 0 when the contact has a photo, else 1.
     */
    public void parseAvatarImage(final Context context, final Drawable defaultAvatar,
            final ErrorCallback<Drawable, Contact> callback, Object holder, boolean isCircle,
            boolean isQueryThreadEnable, boolean isForce) {
        Runnable task = () -> {
            Drawable avatar = null;
            Throwable error = null;
            String photo = photoUri;
            if (photo != null) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photo))) {
                    Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        avatar = new BitmapDrawable(context.getResources(), bitmap);
                    }
                } catch (Exception e) {
                    error = e;
                }
            }
            final Drawable result = avatar != null ? avatar : defaultAvatar;
            final int code = avatar != null ? 0 : 1;
            final Throwable loadError = error;
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(result, code, Contact.this, loadError));
        };
        if (isQueryThreadEnable) {
            LOADER.execute(task);
        } else {
            task.run();
        }
    }

    /** The phone numbers of the saved contact. */
    public static ArrayList<String> getPhoneNnumbers(Context context, long contactId) {
        ArrayList<String> numbers = new ArrayList<>();
        for (ContactPhoneInfo.PhoneNumberEntry entry : ContactPhoneInfo.getPhoneNumbers(context, contactId)) {
            numbers.add(entry.getNumber());
        }
        return numbers;
    }

    public static boolean isEmailAddress(String address) {
        return !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }

    public static boolean containEmailAddressStr(ArrayList<String> addresses) {
        if (addresses == null) {
            return false;
        }
        for (String address : addresses) {
            if (isEmailAddress(address)) {
                return true;
            }
        }
        return false;
    }

    /** "name number", or the number alone when there is no name. */
    public static String formatNameAndNumber(String name, String number) {
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, number)) {
            return number;
        }
        return name + " " + number;
    }

    /** "number (name)", or the number alone when there is no name. */
    public static String formatNumberAndName(String number, String name) {
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, number)) {
            return number;
        }
        return number + " (" + name + ")";
    }

    /**
     * The contact whose display name is the name; null when there is none.
     */
    public static NameMatchResult getNameMatchedContact(Context context, String name) {
        return getNameMatchedContact(context, name, 0);
    }

    /**
     * The contact whose display name is the name, that of the id first; null when there is none.
     */
    public static NameMatchResult getNameMatchedContact(Context context, String name, long contactId) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        NameMatchResult result = null;
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] {name}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (result == null || cursor.getLong(0) == contactId) {
                    result = new NameMatchResult();
                    result.setContactId(cursor.getLong(0));
                    result.setContactName(cursor.getString(1));
                }
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getNameMatchedContact: the contacts cannot be read");
        }
        return result;
    }

    public String getNumber() {
        return number;
    }

    /** The contact's name, else its number. */
    public synchronized String getName() {
        return TextUtils.isEmpty(name) ? number : name;
    }

    /** The contact's name, or an empty string when it has none. */
    public synchronized String getOnlyName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    public synchronized long getPersonId() {
        return personId;
    }

    /** The contact's uri in the contacts provider, or null when it is not a saved contact. */
    public synchronized Uri getUri() {
        if (personId <= 0) {
            return null;
        }
        return lookupKey == null ? ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId)
                : ContactsContract.Contacts.getLookupUri(personId, lookupKey);
    }

    public synchronized boolean existsInDatabase() {
        return personId > 0;
    }

    public synchronized boolean isMe() {
        return isMe;
    }

    public synchronized boolean getSendToVoicemail() {
        return sendToVoicemail;
    }

    public void setIsStale(boolean isStale) {
        this.isStale = isStale;
    }

    public String getRcsGroupAddr() {
        return rcsGroupAddr;
    }

    public void setRcsGroupAddr(String rcsGroupAddr) {
        this.rcsGroupAddr = rcsGroupAddr;
    }


    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }


    public void setOriginNumber(String originNumber) {
        this.originNumber = originNumber;
    }

    public boolean isA2PData() {
        return isA2PData;
    }

    public void setIsA2PData(boolean isA2PData) {
        this.isA2PData = isA2PData;
    }

    public String getA2pSubTitle() {
        return a2pSubTitle;
    }

    public void setA2pSubTitle(String a2pSubTitle) {
        this.a2pSubTitle = a2pSubTitle;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getClassifyCode() {
        return classifyCode;
    }

    public void setClassifyCode(String classifyCode) {
        this.classifyCode = classifyCode;
    }

    public boolean isVipContact() {
        return isVipContact;
    }

    public void setIsVipContact(boolean isVipContact) {
        this.isVipContact = isVipContact;
    }

    public boolean isDortaViaContact() {
        return isDortaViaContact;
    }

    public void setIsDortaViaContact(boolean isDortaViaContact) {
        this.isDortaViaContact = isDortaViaContact;
    }

    /** Whether the number is a public service known to the smart message engine. */
    public boolean isXyHwNumber() {
        return isDortaViaContact && isA2PData;
    }

    public long getLoadXyPubInfoTime() {
        return loadXyPubInfoTime;
    }

    public void setLoadXyPubInfoTime(long loadXyPubInfoTime) {
        this.loadXyPubInfoTime = loadXyPubInfoTime;
    }

    /** Whether the contact is a public service number that the smart message engine knows. */
    public boolean isYpContact() {
        return isDortaViaContact;
    }

    public synchronized long getYpContactId() {
        return personId;
    }

    public synchronized String getYpPhotoUri() {
        return photoUri;
    }

    @Override
    public String toString() {
        return "Contact{number=" + (number.length() > 4 ? "***" + number.substring(number.length() - 4) : number)
                + ", personId=" + personId + "}";
    }
}
