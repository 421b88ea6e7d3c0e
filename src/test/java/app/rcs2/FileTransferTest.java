package app.rcs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.rcs.api.AppContextHolder;
import app.rcs.api.FileInfo;
import app.rcs.api.GroupMember;
import app.rcs.api.RcsMessageFeature;

import com.hihonor.feature.FeatureManager;
import com.hihonor.featurelayer.AppFeatureLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import start.Host;

/**
 * RCS file transfer (job 20): a file sent to a group is stored with its transfer and handed to
 * the RCS service, whose answers reach the group conversation; a received file is fetched through
 * the service.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.turnOnRcs(app);
        Host.installProviders();
        Host.installRcsService(app);
        AppContextHolder.setContext(app);
        AppFeatureLoader.init(app);
        FeatureManager.getBackgroundRcsProfile().init(app);
        // Binds are spaced two seconds apart, from the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static GroupMember member(String number) {
        return new GroupMember() {
            @Override
            public String getNumber() {
                return number;
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }

    @Test
    public void groupFileIsStoredAndSentAndReceivedFileAccepted() throws IOException {
        List<String> heard = new ArrayList<>();
        FeatureManager.getRcsEventRegister().registerReceiver("group_chat_view", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1101 && msg.obj instanceof Bundle) {
                    heard.add(((Bundle) msg.obj).getString("rcs.ft.status"));
                }
            }
        });
        RcsMessageFeature feature = FeatureManager.getBackgroundRcsTransaction();
        assertTrue(feature instanceof LoginSession);
        String groupId = feature.createGroup("Trip", Collections.singletonList(member("+15550101")));
        assertFalse(groupId.isEmpty());
        ContentValues group = new ContentValues();
        group.put("thread_id", 31);
        group.put("name", groupId);
        app.getContentResolver().insert(Uri.parse("content://rcsim/rcs_groups"), group);

        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        FileInfo info = feature.getFileInfoByData(app, Uri.fromFile(file));
        assertNotNull(info);
        assertEquals(2048L, info.getFileSize());
        assertEquals("image/jpeg", info.getMimeType());
        feature.preSendGroupFile(info, 31, false, false, null);

        try (Cursor message = app.getContentResolver().query(Uri.parse("content://rcsim/rcs_group_message"),
                new String[] {"_id", "type"}, "thread_id = 31", null, null);
                Cursor transfer = app.getContentResolver().query(Uri.parse("content://rcsim/file_trans"),
                        new String[] {"msg_id", "chat_type", "file_size"}, null, null, null)) {
            assertTrue(message.moveToFirst());
            assertEquals(100, message.getInt(1));
            assertTrue(transfer.moveToFirst());
            assertEquals(message.getLong(0), transfer.getLong(0));
            assertEquals(2, transfer.getInt(1));
            assertEquals(2048L, transfer.getLong(2));
        }
        // The service tells the group conversation how the transfer went, and of files it fetches.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("sent"), heard);
        heard.clear();
        feature.acceptFile(77L, 2L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("received"), heard);
    }
}
