/*
 * Keeps a cached flag that tells whether the screen reader secure setting is on, read through
 * isTalkBackEnabled. The singleton reads the setting when it is first built. registerObserver adds
 * a content observer whose onChange reads the setting again through getInstance, and
 * unregisterObserver removes that observer.
 */
package mms.drag;

import android.content.Context;
import android.database.ContentObserver;
import android.os.BadParcelableException;
import android.os.Handler;
import android.provider.Settings;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

/**
 * talk back state
 */
public class TalkBackManager {
    private boolean talkBackEnabled;
    private static TalkBackManager instance;
    private static final Object instanceLock = new Object();
    private TalkBackObserver observer;
    /**
     * Guards the observer field so registering and unregistering do not overlap.
     */
    private static final Object observerLock = new Object();

    /**
     * <p>get instance</p>
     */
    public static TalkBackManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new TalkBackManager();
            }
            return instance;
        }
    }

    private TalkBackManager() {
        refreshState();
    }

    /**
     * talk back is enable
     */
    public boolean isTalkBackEnabled() {
        return talkBackEnabled;
    }

    /**
     * <p>register content observer</p>
     */
    public void registerObserver() {
        synchronized (observerLock) {
            Context context = MmsApp.getApplication().getApplicationContext();
            observer = new TalkBackObserver();
            // Passing true also reports changes to uris below the setting's uri.
            context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("accessibility_screenreader_enabled"), true,
                observer);
        }
    }

    /**
     * refresh talk back state
     */
    public void refreshState() {
        Context context = MmsApp.getApplication().getApplicationContext();
        try {
            // Only the value 1 counts as on; a missing setting falls back to 0 and gives false. If
            // reading throws, the flag keeps its earlier value, which is false on first build.
            talkBackEnabled = Settings.Secure.getInt(context.getContentResolver(),
                "accessibility_screenreader_enabled", 0) == 1;
        } catch (BadParcelableException e) {
            CspLog.d("TalkBackServiceManager", "setTalkBackServiceState but bad parcelable error");
        } catch (SecurityException e) {
            CspLog.d("TalkBackServiceManager", "setTalkBackServiceState but error");
        }
        CspLog.i("TalkBackServiceManager", "tack back service enable: " + talkBackEnabled);
    }

    /**
     * <p>observes the screen reader setting</p>
     */
    private static class TalkBackObserver extends ContentObserver {
        TalkBackObserver() {
            // new Handler() binds to the Looper of the thread that builds it, which here is the
            // thread calling registerObserver, and that thread needs a Looper.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A static nested class has no outer reference, so it reaches the manager through the
            // singleton.
            TalkBackManager.getInstance().refreshState();
        }
    }

    /**
     * <p>unRegisterObserver</p>
     */
    public void unregisterObserver() {
        synchronized (observerLock) {
            // Does nothing if no observer is registered, so extra calls are harmless.
            if (observer != null) {
                Context context = MmsApp.getApplication().getApplicationContext();
                context.getContentResolver().unregisterContentObserver(observer);
                observer = null;
            }
        }
    }
}
