package com.android.mms.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import file.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisReceiverTest {
    private static File logDir(Context context) {
        return new File(FileUtils.getExternalSubDirPath(context, "log"), "hsmslog");
    }

    private static File waitForLog(File dir, boolean present) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            File[] files = dir.listFiles();
            File found = files != null && files.length > 0 ? files[0] : null;
            if ((found != null) == present) {
                return found;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Remote diagnosis switched on logs the messaging events to a file; switched off, it is deleted. */
    @Test
    public void switchingDiagnosisOnLogsEventsAndOffDeletesTheLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent on = new Intent("com.hihonor.application.logCollect").putExtra("switch", 1);
        new RemoteDiagnosisReceiver().onReceive(context, on);
        RemoteDiagnosisLog.getInstance().writeLog("sent content://sms/1");

        File log = waitForLog(logDir(context), true);
        assertTrue(log != null);
        String content = "";
        for (int i = 0; i < 100 && !content.contains("content://sms/1"); i++) {
            content = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            Thread.sleep(20);
        }
        assertTrue(content.contains("sent content://sms/1"));

        Intent off = new Intent("com.hihonor.application.logCollect").putExtra("switch", 0);
        new RemoteDiagnosisReceiver().onReceive(context, off);
        assertTrue(waitForLog(logDir(context), false) == null);
        assertFalse(log.exists());
    }
}
