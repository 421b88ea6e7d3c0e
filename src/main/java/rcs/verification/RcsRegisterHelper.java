/*
 * Drives an SMS-verified registration for a phone number. A start request is queued onto a worker
 * looper, which picks the number the user typed or else the SIM's number. It asks RcsServiceCaller
 * to send a verification SMS, registers itself with VerificationSmsManager and arms a 20-second
 * timeout. When the manager hands over the code, the timeout is dropped and the code is sent back
 * with a binder callback; that callback's result event, or running out of retries, ends in success
 * or failure. Outcomes reach the RegistrationCallback on the main looper, and failures are also
 * dispatched as event 105.
 */
package rcs.verification;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.rcs.api.RcsRegistrationService;
import rcs.event.RcsEventDispatcher;
import com.android.mms.util.FilePathUtil;
import media.LogUtils;
import app.media.SafeExtrasUtils;
import app.media.TelephonyUtils;
import app.rcs2.RcsServiceCaller;

import com.hihonor.rcs.commonInterface.IfMsgplusCb;

public class RcsRegisterHelper implements VerificationSmsManager.VerificationSmsHandler,
        RcsRegistrationService {

    private static final String TAG = "CaasRcsRegisterHelper";

    private static final int MSG_START_REGISTER = 3001;

    private static final int MSG_WAIT_VERIFY_MMS_TIME_OUT = 3002;

    /**
     * Timeout for the code SMS, 20 * 1000 = 20000 ms, counted from each request sent in
     * handleStartRegister.
     */
    private static final int VERIFY_MESSAGE_TIME_OUT_TIME = 20 * 1000;

    /**
     * Timeouts at retryCount 0, 1 and 2 each restart registration, so after the first request up
     * to three more are made before the fourth timeout reports failure 103.
     */
    private static final int MAX_RETRY_COUNTS = 3;

    /**
     * Static, so every instance shares one worker thread; it is started on first construction, and
     * all AccountHandler messages run one at a time on it.
     */
    private static HandlerThread handlerThread;
    private final Handler mainHandler;
    /**
     * Counts timeout-driven restarts; it is reset only in handleStartRegister when a timeout is
     * still pending, not on success or failure.
     */
    private int retryCount = 0;
    private IfMsgplusCb msgplusCallback;
    private Handler handler;
    private String userInputPhoneNumber;
    /**
     * Number the current request was sent for; it labels this handler in logs and is the only
     * number whose result event counts as a match.
     */
    private String verifyNumber;
    private RegistrationCallback callback;

    /**
     * Each instance gets its own handler on the shared worker looper, so removeMessages calls
     * touch only this instance's messages.
     */
    public RcsRegisterHelper() {
        if (handlerThread == null) {
            LogUtils.logInfo(TAG, "initHandlerThread");
            handlerThread = new HandlerThread("RcsAccountThread");
            handlerThread.start();
        }
        handler = new AccountHandler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        msgplusCallback = new RegisterCallback();
    }

    @Override
    public void setCallback(RegistrationCallback registrationCallback) {
        callback = registrationCallback;
    }

    @Override
    public String getHandlerName() {
        // Shows only the last three digits, e.g. "5551234" gives "Verification Handler:234";
        // numbers of three digits or fewer, or no number yet, fall back to toString().
        if (verifyNumber != null) {
            int length = verifyNumber.length();
            if (length > 3) {
                return "Verification Handler:" + verifyNumber.substring((length - 3));
            } else {
                return this.toString();
            }
        }

        LogUtils.logWarn(TAG, "getHandlerName but verify number is null");
        return this.toString();
    }

    @Override
    public void setUserInputPhoneNumber(String number) {
        this.userInputPhoneNumber = number;
    }

    @Override
    public void handleVerificationSms(String code) {
        LogUtils.logInfoFormat(TAG, "%{public}s :handleVerificationSms begin", getHandlerName());
        // Cancelling the timeout first keeps handleVerifyMmsTimeOut from retrying while the code
        // is being checked; the result then arrives through msgplusCallback.handleEvent.
        handler.removeMessages(MSG_WAIT_VERIFY_MMS_TIME_OUT);
        LogUtils.logInfoFormat(TAG, "%{public}s :handleVerificationSms mHandler "
                + "remove MSG_WAIT_VERIFY_MMS_TIME_OUT", getHandlerName());
        RcsServiceCaller.getInstance()
                .requestSmsVerificationWithCallback(verifyNumber, code, msgplusCallback);
    }

    @Override
    public void startRegisterRcs() {
        LogUtils.logInfo(TAG, "startRegisterRcs");
        // Registration work always runs on the worker thread; retries reuse this path, so every
        // attempt rereads the number.
        handler.sendMessage(handler.obtainMessage(MSG_START_REGISTER));
    }

    /**
     * Both sides are normalized before PhoneNumberUtils.compare, so formatting such as spaces or
     * dashes does not cause a mismatch; an empty or null side returns false.
     */
    private boolean compareNumbers(String number, String anotherNumber) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(anotherNumber)) {
            LogUtils.logWarn(TAG, "enter function [compareNumbers], invalid input");
            return false;
        }
        number = PhoneNumberUtils.normalizeNumber(number);
        anotherNumber = PhoneNumberUtils.normalizeNumber(anotherNumber);
        return PhoneNumberUtils.compare(number, anotherNumber);
    }

    private void handleStartRegister() {
        boolean isAutoRead = false;
        String number = null;
        // A number typed by the user wins; only when it is empty is the SIM's number read, and
        // only that source sets isAutoRead.
        if (!TextUtils.isEmpty(userInputPhoneNumber)) {
            number = userInputPhoneNumber;
        } else {
            number = TelephonyUtils.getCurrentSimNumber();
            if (!TextUtils.isEmpty(number)) {
                isAutoRead = true;
            }
        }

        // callback.onVerifyResult learns whether the number came from the SIM only when a callback
        // exists and reports slot 0.
        boolean isFirstAttempt = (callback != null && callback.getSimSlot() == 0);
        if (isFirstAttempt) {
            callback.onVerifyResult(isAutoRead);
        }
        // A pending timeout means an earlier request is still waiting; it and this helper's
        // manager entry are dropped so the new request starts with retryCount back at 0.
        if (handler.hasMessages(MSG_WAIT_VERIFY_MMS_TIME_OUT)) {
            LogUtils.logVerbose(TAG, "handleStartRegister remove old requests");
            // 如果仍有来自旧handler的Msgplus接口调用，需重置本次鉴权的retry次数
            retryCount = 0;
            VerificationSmsManager.getInstance().removeHandler(this);
            handler.removeMessages(MSG_WAIT_VERIFY_MMS_TIME_OUT);
        }
        LogUtils.logVerboseFormat(TAG,
                "handleStartRegister isAutoRead: %{public}b ,isFirstAttempt: %{public}b",
                isAutoRead, isFirstAttempt);
        if (!TextUtils.isEmpty(number)) {
            // A SIM-read number is tried only when isFirstAttempt holds; otherwise it fails with
            // 101 at once, as does having no number at all.
            if (isAutoRead && !isFirstAttempt) {
                LogUtils.logVerbose(TAG, "auto read second attempt");
                onRegisterFailed(101);
            } else {
                LogUtils.logVerboseFormat(TAG, "start register %{public}s ",
                        FilePathUtil.maskPhoneNumber(number));
                setVerifyNumber(number);
                // The handler is added before the SMS is requested so a quick reply finds it in
                // the manager's list, and the timeout is armed last.
                VerificationSmsManager.getInstance().addHandler(this);
                RcsServiceCaller.getInstance().requestSmsVerification(number);
                handler.sendMessageDelayed(
                        handler.obtainMessage(MSG_WAIT_VERIFY_MMS_TIME_OUT),
                        VERIFY_MESSAGE_TIME_OUT_TIME);
            }
        } else {
            LogUtils.logInfo(TAG, "cant find number from sim");
            onRegisterFailed(101);
        }
    }

    private void setVerifyNumber(String verifyNumber) {
        this.verifyNumber = verifyNumber;
    }

    /**
     * The manager entry is removed so a code arriving after the timeout does not reach this stale
     * request; retryRegister then re-queues MSG_START_REGISTER or gives up.
     */
    private void handleVerifyMmsTimeOut() {
        LogUtils.logInfo(TAG, "handleVerfiyMmsTimeOut retry");
        VerificationSmsManager.getInstance().removeHandler(this);
        retryRegister();
    }

    private void retryRegister() {
        LogUtils.logInfoFormat(TAG, "retry current retry time is %{public}d", retryCount);
        if (retryCount < MAX_RETRY_COUNTS) {
            // startRegisterRcs only queues a message, so retryCount is already incremented when
            // the next attempt runs on this same thread.
            startRegisterRcs();
            retryCount++;
        } else {
            LogUtils.logInfo(TAG, "register failed for three times!");
            onRegisterFailed(103);
        }
    }

    private void onRegisterFailed(int reason) {
        LogUtils.logInfoFormat(TAG, "register failed reason is %{public}d", reason);
        // The callback is notified on the main looper, while event 105 with the reason under
        // "register_failed_reason" is dispatched from the calling thread.
        mainHandler.post(() -> notifyError(reason));
        Bundle bundle = new Bundle();
        bundle.putInt("register_failed_reason", reason);
        RcsEventDispatcher.getInstance().dispatchEvent(105, bundle);

    }

    private void onRegisterSuccess(String phoneNumber) {
        LogUtils.logInfoFormat(TAG, "register success for %{public}s ",
                FilePathUtil.maskPhoneNumber(phoneNumber));
        mainHandler.post(() -> notifySuccess(phoneNumber));
    }

    private void notifyError(int error) {
        if (callback != null) {
            callback.onStatusChanged(error);
        }
    }

    private void notifySuccess(String phoneNumber) {
        if (callback != null) {
            callback.onPhoneNumberReady(phoneNumber);
        }
    }

    /**
     * Binder callback passed with each code check; only event 2002 with a bundle is handled. A
     * result of 0 for the number being verified reports success; a nonzero result or an event for
     * another number reports failure 102 without retrying.
     */
    private class RegisterCallback extends IfMsgplusCb.Stub {

        @Override
        public void handleEvent(int eventType, Bundle bundle) throws RemoteException {
            if (eventType != 2002 || bundle == null) {
                return;
            }
            String phoneNumber = SafeExtrasUtils.getBundleStringNoDefault(bundle,
                    "phone_number");
            if (compareNumbers(phoneNumber, verifyNumber)) {
                int result = SafeExtrasUtils.getBundleIntNoDefault(bundle,
                        "register_result");
                if (result == 0) {
                    LogUtils.logInfoFormat(TAG,
                            "register callback, register success %{public}s",
                            FilePathUtil.maskPhoneNumber(phoneNumber));
                    onRegisterSuccess(phoneNumber);
                } else {
                    LogUtils.logInfoFormat(TAG,
                            "register callback, register failed, retry %{public}s ",
                            FilePathUtil.maskPhoneNumber(phoneNumber));
                    onRegisterFailed(102);
                }
            } else {
                LogUtils.logInfoFormat(TAG, " register callback, not current phone number"
                                + " phoneNumber %s and VerifyPhoneNumber is %{public}s ",
                        FilePathUtil.maskPhoneNumber(phoneNumber),
                        FilePathUtil.maskPhoneNumber(verifyNumber));
                onRegisterFailed(102);
            }
        }

    }

    private class AccountHandler extends Handler {
        AccountHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            super.handleMessage(msg);
            LogUtils.logInfoFormat(TAG, "AccountHandler handle message : %{public}d", msg.what);
            // Only the two message codes are acted on; any other code is ignored.
            switch (msg.what) {
                case MSG_START_REGISTER:
                    handleStartRegister();
                    break;
                case MSG_WAIT_VERIFY_MMS_TIME_OUT:
                    handleVerifyMmsTimeOut();
                    break;
                default:
                    break;
            }
        }
    }

}
