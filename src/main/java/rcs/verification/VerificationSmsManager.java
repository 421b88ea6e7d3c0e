/*
 * Intercepts incoming SMS through a platform interception listener and, while any verification
 * handler is registered, extracts a six-digit code from verification messages and hands it to
 * those handlers. One lazily created instance holds the handler list, guarded by its own monitor
 * because handlers are added and removed from other threads while SMS callbacks arrive. A SIM
 * slot's listener must be registered and a handler added before a code can be delivered. Each
 * delivery empties the list, so a handler gets at most one code per add.
 */
package rcs.verification;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import app.rcs.api.AppContextHolder;
import app.rcs.api.SmsInterceptionService;
import app.rcs.api.StringResIds;
import media.LogUtils;
import app.media.SafeExtrasUtils;

import com.hihonor.android.telephony.HwSmsInterceptionCallBack;
import com.hihonor.android.telephony.HwSmsInterceptionListenerEx;
import com.hihonor.android.telephony.HwTelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationSmsManager implements SmsInterceptionService {

    private static VerificationSmsManager instance;

    private static final Object lock = new Object();
    /**
     * addHandler refuses duplicates, and the list is emptied on every delivered code, so each
     * registration is one-shot.
     */
    private final List<VerificationSmsHandler> handlers = new ArrayList<>();
    /**
     * Only SMS deliveries are inspected; the blocked-record and WAP push callbacks always answer
     * false and 0.
     */
    private HwSmsInterceptionListenerEx smsInterceptionListener =
            new HwSmsInterceptionListenerEx(new HwSmsInterceptionCallBack() {
                @Override
                public boolean sendNumberBlockedRecord(Bundle bundle) {
                    return false;
                }

                @Override
                public int handleSmsDeliverAction(Bundle bundle) {
                    return interceptVerificationSms(bundle);
                }

                @Override
                public int handleWapPushDeliverAction(Bundle bundle) {
                    return 0;
                }
            });

    private VerificationSmsManager() {
    }

    /**
     * Locking on every call keeps two threads from creating separate instances, at the cost of
     * taking the lock on each lookup.
     */
    public static VerificationSmsManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new VerificationSmsManager();

            }
            return instance;
        }
    }

    /**
     * Takes the last run of exactly six digits not touching other digits: "code 123456, ref
     * 9876543" yields "123456" because the seven-digit run is skipped, "111111 then 222222" yields
     * "222222", and text with no such run yields an empty string that is still passed on.
     */
    private String extractSmsCode(String sms) {
        LogUtils.logVerbose("CaasVerificationSmsManager",
                "getSmsCode smsCode is caas verification sms ");
        String smsCode = "";
        Pattern pattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
        Matcher matcher = pattern.matcher(sms);
        while (matcher.find()) {
            smsCode = matcher.group();
        }
        return smsCode;
    }

    /**
     * Returns 1 when the message is consumed as a verification SMS, 0 to let it through, and -1
     * when the bundle or its intent is missing; with no handlers waiting, every SMS passes
     * untouched.
     */
    private int interceptVerificationSms(Bundle smsInfo) {
        synchronized (handlers) {
            // The emptiness check releases the lock before parsing, so a handler removed meanwhile
            // just leaves notifyHandlers with an empty list.
            if (handlers.isEmpty()) {
                return 0;
            }
        }
        LogUtils.logError("CaasVerificationSmsManager",
                "-------InterceptCaasVerification Begin--------");
        if (smsInfo == null) {
            LogUtils.logWarn("CaasVerificationSmsManager",
                    "InterceptCaasVerification: fail to get smsInfo");
            return -1;
        }
        Intent intent = (Intent) SafeExtrasUtils.getBundleParcelable(smsInfo,
                "HANDLE_SMS_INTENT");
        if (intent == null) {
            LogUtils.logWarn("CaasVerificationSmsManager",
                    "InterceptCaasVerification: fail to get RegistResponse sms intent");
            return -1;
        }
        final SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs != null && msgs.length > 0) {
            // Only the first part's body is checked, so in a multipart message the prefix and code
            // must be in the first part.
            String smsBody = msgs[0].getMessageBody();
            // Both the resource prefix and the default data SIM slot must match; a verification
            // SMS arriving on another SIM is let through.
            if (isVerificationSms(smsBody) && isDefaultDataSimSms(intent)) {
                String smsCode = extractSmsCode(smsBody);
                LogUtils.logError("CaasVerificationSmsManager",
                        "-------InterceptCaasVerification -------- sms code ");
                notifyHandlers(smsCode);
                LogUtils.logError("CaasVerificationSmsManager",
                        "-------InterceptCaasVerification BLOCK the sms--------");
                return 1;
            } else {
                LogUtils.logError("CaasVerificationSmsManager",
                        "-------InterceptCaasVerification msg is not sms verification not "
                        + "BLOCK--------");
                return 0;
            }
        } else {
            LogUtils.logError("CaasVerificationSmsManager",
                    "-------InterceptCaasVerification msg is empty not BLOCK--------");
            return 0;
        }
    }

    private boolean isVerificationSms(String sms) {
        String caasContentPrefix = AppContextHolder.getContext().getString(
                StringResIds.caas_rcs_verification_sms_prefix);

        // A null body never matches, so it is treated as an ordinary SMS.
        boolean result = (sms != null && sms.contains(caasContentPrefix));
        LogUtils.logInfoFormat("CaasVerificationSmsManager", "isCaasVerificationSms %{public}b",
                result);
        return result;
    }

    private boolean isDefaultDataSimSms(Intent intent) {
        Bundle bundle = SafeExtrasUtils.getIntentExtras(intent);
        // With no extras the message is assumed to be on the default data SIM; otherwise the
        // "phone" extra must equal the default 4G slot id.
        boolean isCurrentDefaultDataSim = true;
        if (bundle != null) {
            int simId = SafeExtrasUtils.getBundleIntNoDefault(bundle,
                    "phone");
            LogUtils.logInfoFormat("CaasVerificationSmsManager",
                    "isCurrentDefaultDataSimCardSms  sms simId , %{public}d", simId);

            isCurrentDefaultDataSim =
                    simId == HwTelephonyManager.getDefault().getDefault4GSlotId();
        }
        LogUtils.logInfoFormat("CaasVerificationSmsManager",
                "isCurrentDefaultDataSimCardSms is %{public}b", isCurrentDefaultDataSim);
        return isCurrentDefaultDataSim;
    }

    private void notifyHandlers(String code) {
        LogUtils.logVerbose("CaasVerificationSmsManager",
                "receive sms verification notifyListener");
        List<VerificationSmsHandler> toNotify;
        synchronized (handlers) {
            // Copying and clearing under the lock, then calling outside it, lets
            // handleVerificationSms call addHandler or removeHandler without blocking on the lock
            // or changing the list being walked.
            toNotify = new ArrayList<>(handlers);
            handlers.clear();
        }
        Iterator<VerificationSmsHandler> iterator = toNotify.iterator();
        while (iterator.hasNext()) {
            VerificationSmsHandler item = iterator.next();
            item.handleVerificationSms(code);
            iterator.remove();
        }
    }

    public void addHandler(VerificationSmsHandler verificationSmsHandler) {
        if (verificationSmsHandler == null) {
            LogUtils.logInfo("CaasVerificationSmsManager",
                    "addVerificationSmsHandler, verificationSmsHandler is null");
            return;
        }

        // contains uses equality, so adding the same instance twice leaves it listed once.
        synchronized (handlers) {
            if (!handlers.contains(verificationSmsHandler)) {
                LogUtils.logInfoFormat("CaasVerificationSmsManager",
                        "addVerificationSmsHandler: %{public}s",
                        verificationSmsHandler.getHandlerName());
                handlers.add(verificationSmsHandler);
            } else {
                LogUtils.logInfoFormat("CaasVerificationSmsManager",
                        "VerificationSmsHandler: %{public}s has added",
                        verificationSmsHandler.getHandlerName());
            }
        }

    }

    public void removeHandler(VerificationSmsHandler verificationSmsHandler) {
        if (verificationSmsHandler == null) {
            LogUtils.logInfo("CaasVerificationSmsManager",
                    "remove VerificationSmsHandler, verificationSmsHandler is null");
            return;
        }
        LogUtils.logInfoFormat("CaasVerificationSmsManager",
                "removeVerificationSmsHandler: %{public}s",
                verificationSmsHandler.getHandlerName());
        synchronized (handlers) {
            // Removing a handler that is not listed leaves the list unchanged.
            handlers.remove(verificationSmsHandler);
        }
    }

    @Override
    public void registerSmsInterceptionListener(int slotId) {
        if (smsInterceptionListener != null) {
            smsInterceptionListener.registerListener(slotId);
        }
    }

    @Override
    public void unregisterSmsInterceptionListener(int slotId) {
        if (smsInterceptionListener != null) {
            smsInterceptionListener.unregisterListener(slotId);
        }
    }

    /**
     * Receivers get the extracted code, possibly empty, in handleVerificationSms, and
     * getHandlerName labels them in logs.
     */
    public interface VerificationSmsHandler {
        void handleVerificationSms(String caasVerificationCode);

        String getHandlerName();
    }
}
