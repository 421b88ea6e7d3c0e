/*
 * Handles A2P IP messages for the messaging app. The shared parse callback stores an incoming
 * message in the RCS chat table and, through the private showA2pNotification overloads, loads a
 * notification, classifies it and dispatches a group event. Sending is moved off the main thread,
 * and each outcome is written back to the chat row keyed by uri. The static flag
 * sIsSupportA2pFeature, set by initA2pConfigFeature or setIsSupportA2pFeature, feeds
 * isSupportA2pFunction. That method is the gate other classes, such as IpEventController, check
 * before doing A2P work.
 */
package com.dortavia.hwcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.entry.model.IpMsgData;
import com.hihonor.linker.utils.ThreadUtils;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.mms.util.StatisticalHelper;
import com.dortavia.util.EnvUtils;
import com.dortavia.util.IpMessageDbUtil;
import com.dortavia.util.DortaViaConstant;
import com.dortavia.util.DortaViaUtils;

import app.rcs3.FeatureFlags;
import safe.util.SafeInterfaceUtils;

import java.util.HashMap;
import java.util.Map;

import groupevent.GroupEventRegistry;

/**
 * Static entry points for A2P/IP messages. They delegate to the IpMsgProcessor from
 * DortaViaProcessorFactory, and each call degrades to a log line when no processor is available.
 */
public class IpMessageController {
    private static final int CHAT_TYPE_IM = 1;
    public static final int IP_PUB_MSG = 12;
    public static final String IS_A2P_MESSAGE = "IS_A2P_MESSAGE";
    public static final String IS_VERIFICATION_SMS = "IS_VERIFICATION_SMS";
    /**
     * 20000 ms, so the diagnostic line in isSupportA2pFunction is written at most once every 20
     * seconds.
     */
    private static final long LOG_INTERVAL = 20000;
    /**
     * storeIpMsg returns whatever insertIpMsgToRcsChat returns. showNotification hands its uri and
     * message to the private notification path.
     */
    static final IIpMsgProcessor.IParseCallback IP_MSG_CALLBACK = new IIpMsgProcessor.IParseCallback() {
        @Override // com.hihonor.linker.entry.api.IIpMsgProcessor.IParseCallback
        public String storeIpMsg(IpMsgData msgData) {
            return IpMessageDbUtil.insertIpMsgToRcsChat(msgData);
        }

        @Override // com.hihonor.linker.entry.api.IIpMsgProcessor.IParseCallback
        public void showNotification(String uri, IpMsgData msgData) {
            IpMessageController.showA2pNotification(uri, msgData);
        }
    };
    /**
     * Starts false and is changed only by initA2pConfigFeature and setIsSupportA2pFeature. In
     * non-merge style, isSupportA2pFunction returns false while it is false.
     */
    private static boolean sIsSupportA2pFeature = false;
    /**
     * Last elapsedRealtime at which the diagnostic was logged. Starting from 0, the first check
     * logs once the device has been up for 20 seconds.
     */
    private static long sLogTime = 0;

    /**
     * Classification and statistics happen only when the notification loads. Event 2164 is
     * reported only for verification messages, and 2308 for every loaded notification.
     */
    private static void showA2pNotification(String uri, IpMsgData msgData) {
        Map<String, String> sceneParams = new HashMap<>(8);
        sceneParams.put("channelType", String.valueOf(msgData.getProtocol()));
        boolean loadSuccess = NotificationControll.load(MmsApp.getApplication(), msgData.getAddress(), uri, msgData.getMsgBody(), msgData.getReceiveTime(), msgData.getSubId(), "ipmessage.a2p", sceneParams);
        CspLog.debug(EnvUtils.TAG, "IpMessageController showA2pNotification load ip notification result:" + loadSuccess);
        if (loadSuccess) {
            boolean isVerificationSms = true;
            // Only a parse result of exactly 1 keeps the message marked as a verification SMS.
            if (1 != DortaViaUtilControl.parseSmsType(MmsApp.getApplication(), msgData.getAddress(), msgData.getMsgBody(), "ipmessage.a2p", msgData.getSubId(), null, 1)) {
                isVerificationSms = false;
            }
            if (isVerificationSms) {
                StatisticalHelper.reportEvent(MmsApp.getApplication(), 2164);
            }
            showA2pNotification(uri, isVerificationSms);
            NotificationControll.reportSceneId(uri, "ipmessage.a2p");
            StatisticalHelper.reportEvent(MmsApp.getApplication(), 2308);
        }
    }

    /**
     * On the main thread the send is handed to a background thread and this returns at once. On
     * any other thread it runs inline.
     */
    public static void sendIpMsg(String addresss, String content, String uri) {
        if (ThreadUtils.isMainThread()) {
            ThreadUtils.runOnThread(() -> sendIpMsgExecute(addresss, content, uri), ThreadUtils.ThreadType.BACKGROUND_THREAD);
        } else {
            sendIpMsgExecute(addresss, content, uri);
        }
    }

    /**
     * If building the intent throws IllegalArgumentException, which also covers
     * NumberFormatException, nothing is dispatched and the failure is only logged. msgChatType 1
     * has the same value as CHAT_TYPE_IM.
     */
    private static void showA2pNotification(String uri, boolean isVerificationSms) {
        try {
            Intent notificationIntent = new Intent();
            notificationIntent.putExtra("msgChatType", 1);
            notificationIntent.putExtra("msgId", SafeNumberParser.parseNumber(uri));
            notificationIntent.putExtra("IS_A2P_MESSAGE", true);
            notificationIntent.putExtra("IS_VERIFICATION_SMS", isVerificationSms);
            GroupEventRegistry.dispatch(MmsApp.getApplication(), notificationIntent);
        } catch (IllegalArgumentException e) {
            CspLog.debug(DortaViaConstant.TAG_A2P_MESSAGE, "showA2pNotification number format.");
        }
    }

    public static void dealNewIpMsg(String addresss, String content, String uri) {
        IIpMsgProcessor ipMsgProcessor = DortaViaProcessorFactory.getIpMsgProcessor().orElse(null);
        if (ipMsgProcessor == null) {
            CspLog.debug(DortaViaConstant.TAG_A2P_MESSAGE, "IpMessageController dealNewIpMsg error:IpMsgProcessor is null");
        } else {
            ipMsgProcessor.newIpMsg(addresss, content, uri);
        }
    }

    /**
     * Returns false without asking the processor when the address or content is empty, and also
     * when no processor exists. In both cases the message counts as not duplicated.
     */
    public static boolean isDuplicatedSms(int subId, String addresss, String content) {
        if (!DortaViaUtils.isStringNull(addresss) && !DortaViaUtils.isStringNull(content)) {
            IIpMsgProcessor ipMsgProcessor = DortaViaProcessorFactory.getIpMsgProcessor().orElse(null);
            if (ipMsgProcessor != null) {
                return ipMsgProcessor.isDuplicatedSms(subId, addresss, content);
            }
            CspLog.debug(DortaViaConstant.TAG_A2P_MESSAGE, "call isDuplicatedSms error:IpMsgProcessor is null");
        }
        return false;
    }

    /**
     * Once the flag is true the method returns early, which also skips the simple-mode enhance
     * reset below. The preference switch is checked before the database query, so the query runs
     * only when the switch is off.
     */
    public static void initA2pConfigFeature() {
        if (sIsSupportA2pFeature) {
            CspLog.info(EnvUtils.TAG, "Support a2p by market channel");
            return;
        } else if (PreferenceUtils.isIntelligentMessageOpen(MmsApp.getApplication())) {
            sIsSupportA2pFeature = true;
            CspLog.info(EnvUtils.TAG, "Support a2p feature by switch open");
        } else if (IpMessageDbUtil.isContainA2pMsg()) {
            sIsSupportA2pFeature = true;
            CspLog.info(EnvUtils.TAG, "Support a2p feature by ip msg");
        } else {
            CspLog.info(EnvUtils.TAG, "Unsupported a2p feature.");
        }
        // Runs whenever the flag was not already true, even when no source enabled the feature.
        if (EnvUtils.sIsLinkerMergeStyle && MmsConfig.isSimpleMode()) {
            DortaViaUtilControl.setA2pEnhance(MmsApp.getApplication(), Boolean.FALSE);
        }
    }

    public static boolean isA2pMessage(Bundle bundle) {
        return SafeInterfaceUtils.getBundleBoolean(bundle, "IS_A2P_MESSAGE");
    }

    public static boolean isA2pMessage(Intent intent) {
        // A null intent, or a missing extra, counts as not A2P.
        return intent != null && SafeInterfaceUtils.getIntentBooleanExtra(intent, "IS_A2P_MESSAGE", false);
    }

    public static boolean isSupportA2pOrRcsMessage() {
        return isSupportA2pMsg() || FeatureFlags.isRcsEnabled();
    }

    private static boolean isSupportA2pMsg() {
        return isSupportA2pFunction() && FeatureFlags.isA2pEnabled();
    }

    public static boolean isSupportA2pFunction() {
        // The throttle is only for logging and never changes the result.
        if (SystemClock.elapsedRealtime() - sLogTime >= LOG_INTERVAL) {
            CspLog.debug(EnvUtils.TAG, "isLinkerMergeStyle:" + EnvUtils.sIsLinkerMergeStyle + ",simpleMode:" + MmsConfig.isSimpleMode() + ",supportDortaVia:" + MmsConfig.isSupportDortaVia() + ",supportA2pFeature:" + isSupportA2pFeature() + ",isLinkerPluginAvailable:" + EnvUtils.isLinkerPluginAvailable());
            sLogTime = SystemClock.elapsedRealtime();
        }
        // In merge style, both the A2P flag and the feature flag are ignored. For example, a
        // supported build in simple mode returns false and in normal mode returns true.
        if (EnvUtils.sIsLinkerMergeStyle) {
            return MmsConfig.isSupportDortaVia() && !MmsConfig.isSimpleMode();
        }
        // Outside merge style, the feature flag, DortaVia support and sIsSupportA2pFeature must
        // all be true.
        if (!FeatureFlags.isA2pEnabled() || !MmsConfig.isSupportDortaVia() || !isSupportA2pFeature()) {
            return false;
        }
        return true;
    }

    public static boolean isSupportA2pFeature() {
        return sIsSupportA2pFeature;
    }

    public static void setIsSupportA2pFeature(boolean isSupport) {
        sIsSupportA2pFeature = isSupport;
        CspLog.info(EnvUtils.TAG, "isSupportA2PFeature " + isSupport);
    }

    private static void sendIpMsgExecute(final String addresse, String content, final String uri) {
        // Every early exit marks the uri as failed, so the stored send state always records the
        // failed send.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(addresse) || TextUtils.isEmpty(uri)) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "call sendIpMsg error");
            IpMessageDbUtil.updateIpMsgSendStateToRcsChat(uri, false);
            return;
        }
        IIpMsgProcessor ipMsgProcessor = DortaViaProcessorFactory.getIpMsgProcessor().orElse(null);
        if (ipMsgProcessor == null) {
            IpMessageDbUtil.updateIpMsgSendStateToRcsChat(uri, false);
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "call sendIpMsg error:IpMsgProcessor is null");
            return;
        }
        CspLog.debug(EnvUtils.TAG, "sendIpMsgExecute msgId: " + uri);
        // The callbacks set the final send state, keyed by uri. A Throwable thrown by sendIpMsg
        // itself is logged and marks the message failed.
        try {
            ipMsgProcessor.sendIpMsg(addresse, content, uri, new IIpMsgProcessor.IpMsgSendCallback() {
                @Override // com.hihonor.linker.entry.api.IIpMsgProcessor.IpMsgSendCallback
                public void onSendFail(String logTag, int errorCode, String description) {
                    CspLog.error(EnvUtils.TAG, "sendIpMsg fail resultMsgId: " + logTag + ", msgId: " + uri + ", code: " + errorCode);
                    IpMessageDbUtil.updateIpMsgSendStateToRcsChat(uri, false);
                }

                @Override // com.hihonor.linker.entry.api.IIpMsgProcessor.IpMsgSendCallback
                public void onSendSuccess(String logTag) {
                    CspLog.debug(EnvUtils.TAG, "sendIpMsg success resultMsgId: " + logTag + ", msgId: " + uri);
                    IpMessageDbUtil.updateIpMsgSendStateToRcsChat(uri, true);
                }
            });
        } catch (Throwable th) {
            CspLog.error(EnvUtils.TAG, "sendIpMsgExecute error");
            IpMessageDbUtil.updateIpMsgSendStateToRcsChat(uri, false);
        }
    }
}
