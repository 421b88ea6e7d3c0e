package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import start.Host;

/** Job 10: a picture shared into the app, the members of a group conversation, a contact's number picked as a card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndRecipientsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        // The file provider keeps the folders of the first app data it saw; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    private long contact(String name, String... numbers) {
        Uri raw = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long rawId = ContentUris.parseId(raw);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.Data.DATA1, name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        for (String number : numbers) {
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        try (android.database.Cursor cursor = app.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, new String[] {"contact_id"}, "_id = " + rawId, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** A picture shared from another app opens the compose screen with a copy of it attached. */
    @Test
    public void sharedPictureOpensComposeWithACopy() throws Exception {
        File file = new File(app.getCacheDir(), "shared.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        Activity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertNotNull(compose);
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        Uri copy = compose.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotEquals(Uri.fromFile(file), copy);
        try (InputStream in = app.getContentResolver().openInputStream(copy)) {
            Bitmap copied = BitmapFactory.decodeStream(in);
            assertEquals(40, copied.getWidth());
            assertEquals(30, copied.getHeight());
        }
        ComposeMessageActivity screen = Robolectric.buildActivity(ComposeMessageActivity.class, compose).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RichMessageEditor editor = ((ComposeMessageFragment) screen.getFragment()).getRichEditor();
        assertTrue(editor.isMms());
        assertTrue(editor.getSlideshow().get(0).hasImage());
    }

    /** A second picture too big for the message is refused, and the shared picture stays attached. */
    @Test
    public void tooBigPictureLeavesTheSharedOneAttached() throws Exception {
        File file = new File(app.getCacheDir(), "small.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File big = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[400 * 1024]);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Activity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ComposeMessageActivity screen = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RichMessageEditor editor = ((ComposeMessageFragment) screen.getFragment()).getRichEditor();

        editor.setNewAttachment(screen, Uri.fromFile(big), 2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getSlideSize());
        assertTrue(editor.getSlideshow().get(0).hasImage());
    }

    /**
     * A tap on the title of a group conversation lists its members, a contact under its name (numbers no
     * other test uses: the contact cache lives as long as the process).
     */
    @Test
    public void groupMembersAreListedByName() throws Exception {
        contact("Ann Lee", "5550202");
        ContentValues sent = new ContentValues();
        sent.put("address", "5550202");
        sent.put("body", "Hi both");
        sent.put("type", 2);
        sent.put("date", System.currentTimeMillis());
        sent.put("thread_id", Telephony.Threads.getOrCreateThreadId(app, new HashSet<>(Arrays.asList("5550202", "5559876"))));
        app.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
        Activity compose = ComposeMessageActivityTest.openTappedConversation();

        // The bar shows the conversation's title.
        compose.findViewById(compose.getResources().getIdentifier("action_bar", "id", "android")).performClick();
        Intent members = shadowOf(compose).getNextStartedActivity();
        assertEquals(RecipientListActivity.class.getName(), members.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(RecipientListActivity.class, members).setup().get();
        assertEquals(activity.getString(com.hihonor.mms.R.string.check_recipient_list_activity), activity.getTitle().toString());

        waitFor(activity, "Ann Lee");
        waitFor(activity, "5559876");
    }

    /** The number tapped among a contact's numbers is written as a card to send, and handed back. */
    @Test
    public void pickedNumberIsWrittenAsACard() throws Exception {
        long id = contact("Bo Chen", "5550001", "5550002");
        File card = new File(app.getFilesDir(), "vcard_temp.vcf");
        Intent pick = new Intent().setData(Uri.fromFile(card))
                .putExtra("contact_uri", ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));

        Activity activity = Robolectric.buildActivity(ContactItemPickActivity.class, pick).setup().get();
        View row = waitFor(activity, "5550002");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.fromFile(card), shadow.getResultIntent().getData());
        String written = new String(java.nio.file.Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("FN:Bo Chen") && written.contains("TEL;CELL:5550002"));
        assertTrue(activity.isFinishing());
    }
}
