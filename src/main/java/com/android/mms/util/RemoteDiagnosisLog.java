/*
 * A process-wide singleton that appends diagnostic lines to a log file under the app's external
 * "log/hsmslog" directory on a dedicated HandlerThread. ensureThreadStarted must run before
 * writeLog, because messages are dropped while no handler exists. stopThread posts the file
 * deletion first and then quits the thread safely, so already-queued writes and the delete run
 * before the thread exits.
 */
package com.android.mms.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RemoteDiagnosisLog {
    /**
     * Fixed once per process when the class loads, so every write and the delete target the same
     * file.
     */
    private static final String LOG_FILE_NAME = "sms." + FileUtils.getCurrentTimeString();

    private static final Object LOCK = new Object();

    /**
     * volatile so that double-checked locking in getInstance never exposes a partly built
     * instance.
     */
    private static volatile RemoteDiagnosisLog instance;

    private Context context = MmsApp.getApplication().getApplicationContext();

    /**
     * Null while logging is stopped; startThread sets it together with handler, and stopThread
     * clears both.
     */
    private HandlerThread workerThread;

    private Handler handler;

    private RemoteDiagnosisLog() {
    }

    public static RemoteDiagnosisLog getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RemoteDiagnosisLog();
                }
            }
        }
        return instance;
    }

    private void startThread() {
        workerThread = new HandlerThread("remote_diagnosis_thread");
        workerThread.start();
        // Binding the handler to the worker's looper moves the file I/O off the calling thread.
        handler = new Handler(workerThread.getLooper());
        CspLog.log("RemoteDiagnosisLog", "initThread");
    }

    private void deleteLogFile() {
        if (context == null) {
            return;
        }
        String filePath = FileUtils.getExternalSubDirPath(context, "log")
                + File.separator + "hsmslog";
        File logFile = new File(filePath, LOG_FILE_NAME);
        // Without a running thread, no deletion is queued and the file stays.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Returns false when the file was never created; that result is only logged.
                    boolean result = logFile.delete();
                    CspLog.logFormat("RemoteDiagnosisLog", "deleteFile result: %{public}s", result);
                }
            });
        }
    }

    private void writeToFile(String msg) {
        if (context == null) {
            return;
        }
        if (!FileUtils.isExternalStorageMounted()) {
            CspLog.log("RemoteDiagnosisLog", "write msg stop for sdcard is null");
            return;
        }
        String filePath = FileUtils.getExternalSubDirPath(context, "log")
                + File.separator + "hsmslog";
        CspLog.log("RemoteDiagnosisLog", "write logToFile: %s" + msg);
        File filePathIsExist = new File(filePath);
        // The directory is created on the first write; if that fails, the message is lost.
        if (!filePathIsExist.exists()) {
            if (!filePathIsExist.mkdirs()) {
                CspLog.log("RemoteDiagnosisLog", "make directory fail");
                return;
            }
        }
        File logFile = new File(filePath + File.separator + LOG_FILE_NAME);
        // Opened in append mode, and each message is followed by a line separator, so each message
        // occupies one or more whole lines.
        try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
            fos.write(msg.getBytes(StandardCharsets.UTF_8));
            fos.write(System.lineSeparator().getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            CspLog.d("RemoteDiagnosisLog", "writeFile FileNotFoundException");
        } catch (IOException e) {
            CspLog.d("RemoteDiagnosisLog", "writeFile IOException");
        }
    }

    public void stopThread() {
        // Must come before the handler is cleared, since deleteLogFile posts through the handler
        // and does nothing once it is null.
        deleteLogFile();
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
            handler = null;
        }
    }

    public void ensureThreadStarted() {
        // Repeated calls while running keep the existing thread.
        if (workerThread == null) {
            startThread();
        }
    }

    public void writeLog(String msg) {
        // Messages sent before ensureThreadStarted or after stopThread are dropped silently.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeToFile(msg);
                }
            });
        }
    }
}
