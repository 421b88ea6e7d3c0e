/*
 * Builds request messages for the platform anti-sniffing call and handles the replies on one
 * background thread. createRequest stamps each request with the package name and slot id, and sets
 * replyTo to a lazily created Messenger whose handler is an instance of this class. handleMessage
 * drops replies carrying any other package name and dispatches the rest on msg.what. A successful
 * open or close is reported through EventReporter, while a failed open or a successful close
 * cancels that slot's timer. The reply thread and Messenger are static, guarded by one lock, and
 * torn down by release.
 */
package sms.antisniffing;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.antisniffing.SmsAntiSniffingReceiver;

import javax.annotation.Nonnull;

import safe.util.SafeInterfaceUtils;

public class AntiSniffingHandler extends Handler {
    private static final String TAG = "SmsAntiSniffingHandler";

    private static final String KEY_ANTI_OTC = "otc";
    private static final String KEY_ANTI_RTM = "rtm";
    private static final String KEY_ANTI_PKG_NAME = "package_name";
    private static final String KEY_ANTI_SID = "sid";
    private static final String KEY_RESULT = "result";
    private static final String KEY_RESULT_CAUSE = "result_cause";
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_ANTI_CTM = "ctm";
    private static final String KEY_ANTI_IS_SUPPORT = "is_support";
    private static final String KEY_ANTI_IS_SUPPORT_CAUSE = "is_support_cause";
    private static final String KEY_ANTI_SLOT_ID = "slot_id";

    /**
     * Guards messenger and handlerThread so concurrent requests share one reply thread and release
     * cannot interleave with its creation.
     */
    private static final Object lock = new Object();
    private static Messenger messenger = null;
    private static HandlerThread handlerThread;

    /**
     * getReplyMessenger binds the instance to the reply thread's looper, so the reply methods run
     * on that thread.
     */
    AntiSniffingHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            CspLog.d(TAG, "handleMessage msg is null.");
            return;
        }
        super.handleMessage(msg);
        CspLog.infoFormat(TAG, "handleMessage handle anti sniffing response. service type: %{public}s",
                msg.what);
        Bundle bundle = msg.getData();
        if (bundle == null) {
            CspLog.d(TAG, "handleMessage but bundle is null, please check.");
            return;
        }
        String pkgName = SafeInterfaceUtils.getBundleString(bundle, KEY_ANTI_PKG_NAME);
        // A reply must carry the same package name that createRequest writes, or it is ignored.
        if (!"com.hihonor.mms".equals(pkgName)) {
            CspLog.d(TAG, "handleMessage but package name is error, please check.");
            return;
        }
        // These are the same codes the manager passes as service types: 0 for the capability
        // query, 1 for open and 2 for close. Any other value is ignored.
        switch (msg.what) {
            case 0:
                handleCapResponse(bundle);
                break;
            case 1:
                handleOpenResponse(bundle);
                break;
            case 2:
                handleCloseResponse(bundle);
                break;
            default:
                break;
        }
    }

    private void handleCapResponse(@Nonnull Bundle bundle) {
        if (bundle == null) {
            CspLog.i(TAG, "handleCapResponse param is null");
            return;
        }
        // The capability reply is only logged here and no state changes.
        int isSupport = SafeInterfaceUtils.getBundleInt(bundle, KEY_ANTI_IS_SUPPORT, 0);
        int isSupportCause = SafeInterfaceUtils.getBundleInt(bundle, KEY_ANTI_IS_SUPPORT_CAUSE, 0);
        int slotId = SafeInterfaceUtils.getBundleIntNoDefault(bundle, KEY_ANTI_SLOT_ID);
        CspLog.infoFormat(TAG, "handleCapResponse slotId: %{public}s, capSupport: %{public}s,"
                + " capCause: %{public}s", slotId, isSupport, isSupportCause);
    }

    private void handleCloseResponse(@Nonnull Bundle bundle) {
        if (bundle == null) {
            CspLog.i(TAG, "handleCloseResponse param is null");
            return;
        }
        int result = SafeInterfaceUtils.getBundleInt(bundle, KEY_RESULT, 0);
        int resultCause = SafeInterfaceUtils.getBundleInt(bundle, KEY_RESULT_CAUSE, 0);
        int slotId = SafeInterfaceUtils.getBundleIntNoDefault(bundle, KEY_ANTI_SLOT_ID);
        CspLog.infoFormat(TAG, "handleCloseResponse close response slotId: %{public}s, closeResult: "
                        + "%{public}s, closeResultCause: %{public}s",
                slotId, result, resultCause);
        // A result of 0 means the close succeeded. The slot's timer is cancelled, and the event
        // id, ctm and otc read from the reply are reported. Any other result is only logged and
        // the timer keeps running.
        if (result == 0) {
            SmsAntiSniffingReceiver.cancelAntiSniffingTimer(slotId);
            int eventId = SafeInterfaceUtils.getBundleIntNoDefault(bundle, KEY_EVENT_ID);
            long ctm = SafeInterfaceUtils.getBundleLongNoDefault(bundle, KEY_ANTI_CTM);
            String otc = SafeInterfaceUtils.getBundleString(bundle, KEY_ANTI_OTC);
            EventReporter.reportEvent(MmsApp.getApplication()
                    .getApplicationContext(), eventId, buildCloseBundle(ctm, otc, slotId));
        }
    }

    private void handleOpenResponse(@Nonnull Bundle bundle) {
        if (bundle == null) {
            CspLog.i(TAG, "handleOpenResponse param is null");
            return;
        }
        int result = SafeInterfaceUtils.getBundleInt(bundle, KEY_RESULT, 0);
        int resultCause = SafeInterfaceUtils.getBundleInt(bundle, KEY_RESULT_CAUSE, 0);
        int slotId = SafeInterfaceUtils.getBundleIntNoDefault(bundle, KEY_ANTI_SLOT_ID);
        CspLog.infoFormat(TAG, "handleOpenResponse open response, slotId: %{public}s,"
                + " openResult: %{public}s, openResultCause: %{public}s", slotId, result,
                resultCause);
        // On success the open is reported with the rtm and ctm read from the reply. On any other
        // result, the slot's timer is cancelled; openSmsAntiSniffing starts that timer right after
        // sending the request.
        if (result == 0) {
            int eventId = SafeInterfaceUtils.getBundleIntNoDefault(bundle, KEY_EVENT_ID);
            String rtm = SafeInterfaceUtils.getBundleString(bundle, KEY_ANTI_RTM);
            long ctm = SafeInterfaceUtils.getBundleLongNoDefault(bundle, KEY_ANTI_CTM);
            EventReporter.reportEvent(MmsApp.getApplication()
                    .getApplicationContext(), eventId, buildOpenBundle(rtm, ctm, slotId));
        } else {
            SmsAntiSniffingReceiver.cancelAntiSniffingTimer(slotId);
        }
    }

    /**
     * Quits the reply thread's looper and drops the Messenger, so the next createRequest builds a
     * fresh thread. The manager calls this when the platform call is missing or not permitted.
     */
    public static void release() {
        synchronized (lock) {
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            messenger = null;
        }
    }

    public static Message createRequest(int serviceType, int slotId) {
        // Message.obtain reuses a message from the global pool, and getData creates an empty
        // Bundle when none is attached.
        Message msg = Message.obtain();
        msg.what = serviceType;
        Bundle bundle = msg.getData();
        if (bundle == null) {
            bundle = new Bundle();
            msg.setData(bundle);
        }
        bundle.putString(KEY_ANTI_PKG_NAME, "com.hihonor.mms");
        bundle.putInt(KEY_ANTI_SLOT_ID, slotId);
        // replyTo tells the receiving side where to send its answer, and the first call starts the
        // reply thread.
        msg.replyTo = getReplyMessenger();
        return msg;
    }

    public static Message createEventRequest(int serviceType, int slotId,
            @Nonnull AntiSniffingEvent event) {
        Message msg = createRequest(serviceType, slotId);
        // A null event yields the plain request, which carries only the package name and slot id.
        if (event == null) {
            return msg;
        }
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return msg;
        }
        // The event fields go under the same keys that handleOpenResponse and handleCloseResponse
        // read back from replies.
        bundle.putInt(KEY_EVENT_ID, event.getEventId());
        bundle.putString(KEY_ANTI_RTM, event.getRtm());
        bundle.putLong(KEY_ANTI_CTM, event.getCtm());
        bundle.putString(KEY_ANTI_OTC, event.getOtc());
        return msg;
    }

    /**
     * Every value, numeric ones included, is stored as a string for EventReporter: closeTime under
     * ctm, closeType under otc and the slot id under sid.
     */
    private static Bundle buildCloseBundle(long closeTime, String closeType, int slotId) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString(KEY_ANTI_CTM, String.valueOf(closeTime));
        eventBundle.putString(KEY_ANTI_OTC, closeType);
        eventBundle.putString(KEY_ANTI_SID, String.valueOf(slotId));
        return eventBundle;
    }

    /**
     * Uses the same string-only layout as buildCloseBundle, with the open's rtm in place of otc.
     */
    private static Bundle buildOpenBundle(String rtm, long openTime, int slotId) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString(KEY_ANTI_RTM, rtm);
        eventBundle.putString(KEY_ANTI_CTM, String.valueOf(openTime));
        eventBundle.putString(KEY_ANTI_SID, String.valueOf(slotId));
        return eventBundle;
    }

    // Lazily starts the reply thread whose handler receives the anti-sniffing responses.
    private static Messenger getReplyMessenger() {
        // Returns the live Messenger if there is one. Otherwise it starts a background-priority
        // thread; getLooper blocks until that thread's looper is ready, and only then is the
        // handler bound to it.
        synchronized (lock) {
            if (messenger != null) {
                return messenger;
            }
            handlerThread = new HandlerThread("Anti-Handler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            AntiSniffingHandler handler = new AntiSniffingHandler(handlerThread.getLooper());
            messenger = new Messenger(handler);
            return messenger;
        }
    }
}
