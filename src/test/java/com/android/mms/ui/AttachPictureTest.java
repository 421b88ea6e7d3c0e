package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import start.Host;

/** Job 5: a picture attached in the compose screen makes a multimedia message that is sent and stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h860dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachPictureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static View find(View view, java.util.function.Predicate<View> wanted) {
        if (view.isShown() && wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View waitFor(Activity activity, String what, java.util.function.Predicate<View> wanted)
            throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(activity.getWindow().getDecorView(), wanted);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + what);
    }

    private Uri picture() throws Exception {
        // The provider keeps the folders of the first app data it saw; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        File file = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return FileProvider.getUriForFile(app, "com.android.mms.fileprovider", file);
    }

    @Test
    public void pictureFromTheFileChooserIsSentAsMultimediaMessage() throws Exception {
        Host.installProviders();
        Host.installSmsService();
        long thread = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, "5551234");
        values.put(Telephony.Sms.BODY, "Send me the photo");
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.THREAD_ID, thread);
        app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        Intent open = new Intent(app, ComposeMessageActivity.class).putExtra("thread_id", thread);
        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get();
        waitFor(compose, "message", v -> v instanceof TextView && "Send me the photo".equals(((TextView) v).getText().toString()));

        compose.findViewById(R.id.add_attach).performClick();
        String fileTab = app.getString(R.string.attach_file);
        waitFor(compose, "file tab", v -> fileTab.contentEquals(String.valueOf(v.getContentDescription()))).performClick();
        waitFor(compose, "file button", v -> v instanceof TextView && fileTab.equals(((TextView) v).getText().toString()))
                .performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        shadowOf(Looper.getMainLooper()).idle();

        compose.findViewById(R.id.button_singlesim_model_parent).performClick();
        int parts = 0;
        for (int i = 0; i < 60 && parts == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://mms/part"), null,
                    "ct = ?", new String[] {"image/png"}, null)) {
                parts = cursor == null ? 0 : cursor.getCount();
            }
        }
        assertEquals(1, parts);
        try (Cursor mms = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[] {"thread_id"}, null, null, null)) {
            assertTrue(mms.moveToFirst());
            assertEquals(thread, mms.getLong(0));
        }
    }

    /**
     * The picker opens on the pictures; the add cell of their grid lets another app pick the
     * picture, which is attached.
     */
    @Test
    public void pictureFromAnotherAppIsAttached() throws Exception {
        Host.installProviders();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_EXTERNAL_STORAGE");
        Intent open = new Intent(app, ComposeMessageActivity.class).putExtra("address", "5551234");
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        compose.findViewById(R.id.add_attach).performClick();
        android.widget.GridView grid = (android.widget.GridView) waitFor(compose, "picture grid",
                v -> v.getId() == R.id.gallery_grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertNotNull(pick);
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        shadowOf(Looper.getMainLooper()).idle();

        RichMessageEditor editor = ((ComposeMessageFragment) compose.getFragment()).getRichEditor();
        assertTrue(editor.isMms());
        assertTrue(editor.getSlideshow().get(0).hasImage());
    }
}
