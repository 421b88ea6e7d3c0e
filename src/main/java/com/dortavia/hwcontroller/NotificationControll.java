/*
 * Caches per-message notification processors built by parsing incoming SMS or RCS messages, then
 * uses them to rewrite a notification's title, text and actions. parseMsg and
 * parseRcsNormalChatMsg feed load, which runs a ParseMsgTask, saves the processor's verification
 * code and stores the processor under a key from makeKey. The bind methods look that key up: on a
 * hit they set a big-text style and merge the processor's actions with the caller's, and on a miss
 * they add the caller's actions unchanged. Every lookup evicts the entry and misses while the
 * plugin is idle. All members are static and share the one cache.
 */
package com.dortavia.hwcontroller;

import android.app.Notification;
import android.content.Context;
import androidx.core.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.LruCache;

import com.android.mms.MmsApp;
import com.android.mms.transaction.TransactionManager;
import com.android.mms.util.VerifyCodeManager;
import com.hihonor.android.telephony.SmsMessageEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.INotificationProcessor;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.EventReporter;
import com.dortavia.util.ParseMsgTask;
import com.dortavia.util.DortaViaUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class NotificationControll {
    private static final String TAG = "NotificationControll";

    /**
     * Holds at most 10 entries, each counting as one under the default sizing; the least recently
     * used entry is evicted first.
     */
    private static final LruCache<String, INotificationProcessor> SMART_NOTIFY_RESULT_CACHE = new LruCache<>(10);

    private static void addActions(Notification.Builder builder, List<Notification.Action> list) {
        // With a null builder or list nothing is added.
        if (builder == null || list == null) {
            CspLog.d(TAG, "NotificationControll addActions is fail");
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            builder.addAction(list.get(i));
        }
    }

    private static void bindAction(Context context, Notification.Builder builder, INotificationProcessor iNotificationProcessor, Map<String, String> map, List<Notification.Action> list) {
        // When the processor offers no actions for this map, the caller's full list is used
        // instead.
        List<Notification.Action> actionList = iNotificationProcessor.getActionList(map);
        if (actionList == null || actionList.isEmpty()) {
            addActions(builder, list);
            return;
        }
        // Of the caller's actions only the last and the third-from-last are kept: with 4 actions
        // indexes 3 and 1, with 2 only index 1, since size-3 is -1; the processor's non-null
        // actions follow them.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i == size - 1 || i == size - 3) {
                builder.addAction(list.get(i));
            }
        }
        int actionCount = actionList.size();
        for (int i = 0; i < actionCount; i++) {
            Notification.Action action = actionList.get(i);
            if (action != null) {
                builder.addAction(action);
            }
        }
    }

    private static void bindDropAction(Context context, Notification.Builder builder, INotificationProcessor iNotificationProcessor, Map<String, String> map, List<Notification.Action> list) {
        // Same selection as bindAction, but the processor returns plain objects and only
        // NotificationCompat.Action entries are added, through their icon, title and intent;
        // anything else is logged and skipped.
        List<Object> compatActionList = iNotificationProcessor.getCompatActionList(map);
        if (compatActionList == null || compatActionList.isEmpty()) {
            addActions(builder, list);
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i == size - 1 || i == size - 3) {
                builder.addAction(list.get(i));
            }
        }
        int actionCount = compatActionList.size();
        for (int i = 0; i < actionCount; i++) {
            Object compatAction = compatActionList.get(i);
            if (compatAction instanceof NotificationCompat.Action) {
                NotificationCompat.Action action = (NotificationCompat.Action) compatAction;
                if (action != null) {
                    builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
                }
            } else {
                CspLog.d(TAG, "NotificationControll bindDropAction failed , the return action is not support 4");
            }
        }
    }

    public static boolean bindDropSmartNotifyView(Context context, Notification.Builder builder, String msgId, Map<String, String> map, List<Notification.Action> list) {
        // The channel comes from the "smsCenterNum" entry, so the same value builds the cache key
        // here as in load.
        String centerNumber = null;
        if (map != null) {
            centerNumber = map.get("smsCenterNum");
        }
        INotificationProcessor notificationProcessorFromCache = getNotificationProcessorFromCache(makeKey(msgId, centerNumber));
        // With a null builder addActions also does nothing, so the call only returns false.
        if (notificationProcessorFromCache == null || builder == null) {
            addActions(builder, list);
            return false;
        }
        // RCS notifications keep their own title and text; only the actions are merged.
        if (!"rcs.im".equals(centerNumber)) {
            String title = notificationProcessorFromCache.getTitle();
            String content = notificationProcessorFromCache.getContent();
            // Both title and content must be present before anything is rewritten; otherwise the
            // caller's actions are added as they are.
            if (DortaViaUtils.isStringNull(title) || DortaViaUtils.isStringNull(content)) {
                addActions(builder, list);
                return false;
            }
            builder.setContentTitle(HwMessageUtils.getLTRString(title));
            builder.setContentText(content);
            builder.setStyle(new Notification.BigTextStyle().bigText(content));
        }
        bindDropAction(context, builder, notificationProcessorFromCache, map, list);
        return true;
    }

    public static void bindRcsAction(Context context, int notifyId, Notification.Builder builder, long threadId, long msgId, List<Notification.Action> list) {
        if (builder == null) {
            return;
        }
        // RCS entries are keyed on the "rcs.im" prefix plus msgId, matching the key load
        // builds for that channel.
        INotificationProcessor notificationProcessorFromCache = getNotificationProcessorFromCache(makeKey(String.valueOf(msgId), "rcs.im"));
        if (notificationProcessorFromCache == null) {
            addActions(builder, list);
            return;
        }
        // The processor sees only the thread and notification ids here, not a map from the caller.
        Map<String, String> hashMap = new HashMap<>(2);
        hashMap.put("thread_id", String.valueOf(threadId));
        hashMap.put("notify_id", String.valueOf(notifyId));
        bindAction(context, builder, notificationProcessorFromCache, hashMap, list);
    }

    public static void bindRcsDropAction(Context context, long notifyId, Notification.Builder builder, long threadId, long msgId, List<Notification.Action> list) {
        if (builder == null) {
            return;
        }
        // Same as bindRcsAction, but actions come from the processor's compat list through
        // bindDropAction.
        INotificationProcessor notificationProcessorFromCache = getNotificationProcessorFromCache(makeKey(String.valueOf(msgId), "rcs.im"));
        if (notificationProcessorFromCache == null) {
            addActions(builder, list);
            return;
        }
        Map<String, String> hashMap = new HashMap<>(2);
        hashMap.put("thread_id", String.valueOf(threadId));
        hashMap.put("notify_id", String.valueOf(notifyId));
        bindDropAction(context, builder, notificationProcessorFromCache, hashMap, list);
    }

    public static boolean bindSmartNotifyView(Context context, Notification.Builder builder, String msgId, Map<String, String> map, List<Notification.Action> list) {
        // The lookup runs before the builder check, so with the plugin idle the entry is evicted
        // even when the builder is null.
        INotificationProcessor notificationProcessorFromCache = getNotificationProcessorFromCache(makeKey(msgId, map != null ? map.get("smsCenterNum") : null));
        if (builder == null) {
            return false;
        }
        if (notificationProcessorFromCache == null) {
            addActions(builder, list);
            return false;
        }
        String title = notificationProcessorFromCache.getTitle();
        String content = notificationProcessorFromCache.getContent();
        if (DortaViaUtils.isStringNull(title) || DortaViaUtils.isStringNull(content)) {
            addActions(builder, list);
            return false;
        }
        builder.setContentTitle(HwMessageUtils.getLTRString(title));
        builder.setContentText(content);
        builder.setStyle(new Notification.BigTextStyle().bigText(content));
        bindAction(context, builder, notificationProcessorFromCache, map, list);
        return true;
    }

    public static String getMsgBodyText(SmsMessage[] smsMessageArr) {
        // A single part is formatted as is; for several parts only those SmsMessageEx reports as
        // valid are joined, and an empty array yields the formatted empty string.
        int length = smsMessageArr.length;
        if (length == 1) {
            return TransactionManager.formatMessageBody(smsMessageArr[0].getDisplayMessageBody());
        }
        StringBuilder sb = new StringBuilder();
        for (SmsMessage smsMessage : smsMessageArr) {
            if (SmsMessageEx.isWrappedSmsMessageValid(smsMessage)) {
                sb.append(smsMessage.getDisplayMessageBody());
            }
        }
        return TransactionManager.formatMessageBody(sb.toString());
    }

    public static Optional<String> getMsgNum(SmsMessage[] smsMessageArr) {
        // Address of the first part, or empty for a null or empty array or a null first part.
        if (smsMessageArr == null || smsMessageArr.length < 1) {
            return Optional.empty();
        }
        SmsMessage smsMessage = smsMessageArr[0];
        if (smsMessage == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(smsMessage.getOriginatingAddress());
    }

    public static INotificationProcessor getNotificationProcessorFromCache(String key) {
        // Empty keys never match, and an idle plugin evicts the entry so old results are not
        // served once it is active again.
        if (DortaViaUtils.isStringNull(key)) {
            return null;
        }
        if (DortaViaUtils.isPluginIdle()) {
            SMART_NOTIFY_RESULT_CACHE.remove(key);
            return null;
        }
        return SMART_NOTIFY_RESULT_CACHE.get(key);
    }

    private static Optional<String> getNotifySmsSceneId(String key) {
        INotificationProcessor notificationProcessorFromCache = getNotificationProcessorFromCache(key);
        if (notificationProcessorFromCache != null) {
            return Optional.ofNullable(notificationProcessorFromCache.getNotifySmsSceneId());
        }
        return Optional.empty();
    }

    public static boolean isNotificationProcessorExists(String msgId, String channel) {
        return getNotificationProcessorFromCache(makeKey(msgId, channel)) != null;
    }

    protected static boolean load(Context context, String phoneNum, String msgId, String msgText, long msgTime, int simIndex, String centerNumber, Map<String, String> map) {
        if (DortaViaUtils.isStringNull(msgId)) {
            return false;
        }
        String makeKey = makeKey(msgId, centerNumber);
        // The old entry goes first, so a failed parse leaves nothing cached for this message.
        SMART_NOTIFY_RESULT_CACHE.remove(makeKey);
        INotificationProcessor iNotificationProcessor = DortaViaProcessorFactory.getNotificationProcessor()
                .orElse(null);
        if (iNotificationProcessor == null) {
            CspLog.d("xiaoyuan", "NotificationControll load error notificationProcessor is null");
            return false;
        }
        // The processor is cached only when the task's start reports true.
        boolean start = new ParseMsgTask(context, iNotificationProcessor, phoneNum, msgId, msgText, msgTime, simIndex, centerNumber, map).start();
        if (start) {
            try {
                String verifyCode = iNotificationProcessor.getVerifyCode();
                // msgId must parse as a long; a non-numeric id throws, is caught below and the
                // processor is still cached. AbstractMethodError is an Error, not an Exception, so
                // it needs its own catch for a processor that lacks getVerifyCode.
                VerifyCodeManager.getInstance().saveVerifyCode(Long.parseLong(msgId), verifyCode, centerNumber);
            } catch (AbstractMethodError unused) {
                CspLog.d(TAG, "NotificationControll getVerifyCoded AbstractMethodError");
            } catch (Exception unused2) {
                CspLog.d(TAG, "NotificationControll getVerifyCoded exception");
            }
            SMART_NOTIFY_RESULT_CACHE.put(makeKey, iNotificationProcessor);
        }
        return start;
    }

    private static String makeKey(String msgId, String channel) {
        // Example: id "42" gives "rcs.im42" for "rcs.im", "ipmessage.a2p42" for "ipmessage.a2p",
        // and plain "42" for any other channel, including null or an SMS service centre address.
        if ("rcs.im".equals(channel)) {
            return "rcs.im" + msgId;
        } else if ("ipmessage.a2p".equals(channel)) {
            return "ipmessage.a2p" + msgId;
        } else {
            return msgId;
        }
    }

    public static boolean needAddQuickReplyAction(String msgId, String channel, boolean defaultValue) {
        INotificationProcessor notificationProcessorFromCache = getNotificationProcessorFromCache(makeKey(msgId, channel));
        if (notificationProcessorFromCache != null) {
            // The cached processor decides; the caller's default applies only when nothing is
            // cached.
            return notificationProcessorFromCache.needAddQuickReplyAction();
        }
        return defaultValue;
    }

    public static boolean parseMsg(String msgId, SmsMessage[] smsMessageArr, Map<String, String> map) {
        boolean canParse = !DortaViaUtils.isPluginIdle() && !DortaViaUtils.isStringNull(msgId);
        if (canParse) {
            // The cached result under the bare id, the bubble data and the install-status cache
            // are cleared before parsing, even if the parts below then turn out null.
            removeSmartNotifyResultCache(msgId, "");
            DortaViaUtilControl.cleanSdkBubbleDataFromCache("", msgId);
            DortaViaUtilControl.cleanAppInstallStatusCache();
            if (smsMessageArr != null && smsMessageArr.length >= 1) {
                // Address, service centre, timestamp and SIM slot all come from the first part;
                // only the body joins every part.
                SmsMessage smsMessage = smsMessageArr[0];
                if (smsMessage == null) {
                    return false;
                }
                String originatingAddress = smsMessage.getOriginatingAddress();
                String msgBodyText = getMsgBodyText(smsMessageArr);
                String serviceCenterAddress = smsMessage.getServiceCenterAddress();
                long timestampMillis = smsMessage.getTimestampMillis();
                int simIndex = DortaViaUtilControl.getSimIndex(smsMessage);
                boolean load = load(MmsApp.getApplication(), originatingAddress, msgId, msgBodyText, timestampMillis, simIndex, serviceCenterAddress, DortaViaUtilControl.getExtend(simIndex, true, map));
                if (load) {
                    reportSceneId(msgId, serviceCenterAddress);
                }
                // Behaviour event 10003 is sent whether or not the load succeeded.
                DortaViaUtilControl.onBehaviorEventByPhone(10003, originatingAddress);
                return load;
            }
        }
        return false;
    }

    public static boolean parseRcsNormalChatMsg(String msgId, String phoneNum, String msgText, int simIndex, long msgTime, Map<String, String> map) {
        boolean canParse = !DortaViaUtils.isPluginIdle() && !DortaViaUtils.isStringNull(msgId);
        if (canParse) {
            // "rcs.im" is passed as the centre number so the cache key gets the RCS prefix that
            // bindRcsAction looks up.
            boolean load = load(MmsApp.getApplication(), phoneNum, msgId, msgText, msgTime, simIndex, "rcs.im", DortaViaUtilControl.getExtend(simIndex, true, map));
            if (load) {
                reportSceneId(msgId, "rcs.im");
            }
            return load;
        }
        // canParse is false here, so an idle plugin or an empty id returns false.
        return canParse;
    }

    public static void removeSmartNotifyResultCache(String msgId, String channel) {
        String makeKey = makeKey(msgId, channel);
        // An empty id with a channel other than the two prefixed ones gives an empty key, so
        // nothing is removed.
        if (!DortaViaUtils.isStringNull(makeKey)) {
            SMART_NOTIFY_RESULT_CACHE.remove(makeKey);
        }
    }

    protected static void reportSceneId(String msgId, String channel) {
        String sceneId = getNotifySmsSceneId(makeKey(msgId, channel)).orElse(null);
        // Event 8003 is reported only when the cached processor supplies a non-empty scene id.
        if (!DortaViaUtils.isStringNull(sceneId)) {
            EventReporter.reportMmsKey(MmsApp.getApplication(), 8003, sceneId);
        }
    }
}
