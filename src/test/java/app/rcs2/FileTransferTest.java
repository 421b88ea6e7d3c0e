package app.rcs2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import com.hihonor.caas.common.CaasMsgServiceWrapper;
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
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import start.Host;

/**
 * RCS file transfer (job 20): a file sent to a group is stored with its transfer and handed to
 * the RCS service, whose sent report reaches the stored message and the group conversation; a
 * file received is fetched through the service, which hands over its content.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private Application app;

    private CaasMsgServiceWrapper service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.turnOnRcs(app);
        Host.installProviders();
        service = Host.installRcsService(app);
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
    public void groupFileIsStoredAndSentAndReceivedFileFetched() throws IOException {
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
        long threadId;
        try (Cursor group = app.getContentResolver().query(Uri.parse("content://rcsim/rcs_groups"),
                new String[] {"thread_id"}, "name = ?", new String[] {groupId}, null)) {
            assertTrue(group.moveToFirst());
            threadId = group.getLong(0);
        }

        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        FileInfo info = feature.getFileInfoByData(app, Uri.fromFile(file));
        assertNotNull(info);
        assertEquals(2048L, info.getFileSize());
        assertEquals("image/jpeg", info.getMimeType());
        feature.preSendGroupFile(info, threadId, false, false, null);

        // Stored with its transfer; the service's sent report reaches both.
        try (Cursor message = app.getContentResolver().query(Uri.parse("content://rcsim/rcs_group_message"),
                new String[] {"_id", "type", "status"}, "thread_id = " + threadId, null, null);
                Cursor transfer = app.getContentResolver().query(Uri.parse("content://rcsim/file_trans"),
                        new String[] {"msg_id", "chat_type", "file_size", "transfer_status"}, null, null, null)) {
            assertTrue(message.moveToFirst());
            assertEquals(100, message.getInt(1));
            assertEquals(0, message.getInt(2));
            assertTrue(transfer.moveToFirst());
            assertEquals(message.getLong(0), transfer.getLong(0));
            assertEquals(2, transfer.getInt(1));
            assertEquals(2048L, transfer.getLong(2));
            assertEquals(1002, transfer.getInt(3));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("sent"), heard);
        heard.clear();

        // A file the group sends waits to be accepted; accepted, the service hands over its content.
        long received = service.receiveFile("+15550101", groupId, "map.png", "image/png", new byte[] {1, 2, 3});
        feature.acceptFile(77L, 2L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), heard);
        feature.acceptFile(received, 2L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("received"), heard);
        try (Cursor transfer = app.getContentResolver().query(Uri.parse("content://rcsim/file_trans"),
                new String[] {"transfer_status"}, "msg_id = " + received, null, null);
                InputStream in = app.getContentResolver().openInputStream(transferContent(received))) {
            assertTrue(transfer.moveToFirst());
            assertEquals(1002, transfer.getInt(0));
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }

    private Uri transferContent(long messageId) {
        try (Cursor transfer = app.getContentResolver().query(Uri.parse("content://rcsim/file_trans"),
                new String[] {"_id"}, "msg_id = " + messageId, null, null)) {
            transfer.moveToFirst();
            return Uri.parse("content://rcsim/file_trans_content/" + transfer.getLong(0));
        }
    }
}
