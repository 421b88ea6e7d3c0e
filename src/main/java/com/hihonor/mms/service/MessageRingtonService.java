/*
 * Bound service that lets other apps change the message ringtone and vibration through the IPC
 * interface. Each call on the shared RingBinder first checks WRITE_SETTINGS, returning -1 when it
 * is denied. It then validates its arguments, returning -2 when they are bad, and finally persists
 * the choice and applies it to the per-SIM notification channel. Notification channels are created
 * on demand before a channel is updated. In-chat and out-chat default tones go through an optional
 * customization object. canSetDefaultRingtone checks that object before it is used.
 */
package com.hihonor.mms.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.preference.PreferenceManager;

import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.HwCustRingToneAndVibrateSettings;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.NotificationChannelUtils;
import com.hihonor.mms.util.SafeNumberParser;

public class MessageRingtonService extends Service {
    public static final String APP_CATEGORY_NAME = "message";
    public static final String EXTRA_APP_CATEGORY = "app_category";
    public static final String EXTRA_MMS_RINGTONE_TYPE = "app_sub_category";
    /**
     * Return codes of the RingBinder methods. The permission branches return the literal -1, which
     * equals RESULT_SECURITY_EXCEPTION.
     */
    public static final int RESULT_ILLEGAL_PARAMETER = -2;
    public static final int RESULT_SECURITY_EXCEPTION = -1;
    public static final int RESULT_SUCCESS = 0;
    private static final String TAG = "MessageRingtonService";
    /**
     * One binder per service instance, handed to every client that binds.
     */
    private RingBinder mBinder = new RingBinder();
    private HwCustRingToneAndVibrateSettings mHwRingToneAndVibrateSettings;

    public MessageRingtonService() {
        // createObj may yield null or an object of another type. In either case the field stays
        // null, which canSetDefaultRingtone checks before it is used.
        Object customization = HwCustUtils.createObj(HwCustRingToneAndVibrateSettings.class, new Object[0]);
        if (customization instanceof HwCustRingToneAndVibrateSettings) {
            this.mHwRingToneAndVibrateSettings = (HwCustRingToneAndVibrateSettings) customization;
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    public class RingBinder extends IMessageRingtonInterface.Stub {

        /**
         * Saves the vibrator type for the card first and keeps that result. The channel update
         * runs whatever the save returned: card2 maps to the sim2 channel and any other card to
         * sim1. The method returns 0 only when the save succeeded, otherwise -2.
         */
        private int setVibratorType(String type, String card) {
            boolean changeVibratorTypeResult = NotificationChannelUtils.saveVibratorType(MessageRingtonService.this.getApplicationContext(), card, type);
            if (!NotificationChannelUtils.isChannelCreated(MessageRingtonService.this.getApplicationContext())) {
                NotificationChannelUtils.createNotificationChannels(MessageRingtonService.this.getApplicationContext());
            }
            NotificationChannelUtils.setVibratorTypeByChannel(MessageRingtonService.this.getApplicationContext(), "message_vibrator_card2".equals(card) ? "mms_sim2_channel" : "mms_sim1_channel", type);
            return changeVibratorTypeResult ? 0 : MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
        }

        @Override // com.hihonor.mms.service.IMessageRingtonInterface
        public int setMessageVibrator(String vibratorType, String card) throws RemoteException {
            CspLog.infoFormat(MessageRingtonService.TAG, "start setMessageVibrator vibratorType: %s, card: %s", vibratorType, card);
            // Inside a binder call this checks the calling process's permission; a call made from
            // within this process passes if this app holds it.
            if (MessageRingtonService.this.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_DENIED) {
                CspLog.d(MessageRingtonService.TAG, "setMessageVibrator fail due to PERMISSION_DENIED");
                return -1;
            } else if (!"message_vibrator_card1".equals(card) && !"message_vibrator_card2".equals(card)) {
                return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
            } else {
                return setVibratorType(vibratorType, card);
            }
        }

        @Override // com.hihonor.mms.service.IMessageRingtonInterface
        public int setRingtone(String ringtone, String tab, boolean isFollowSystem) throws RemoteException {
            CspLog.infoFormat(MessageRingtonService.TAG, "start setRingtone, tab = %{public}s, isFollowSystem = %{public}s", tab, Boolean.valueOf(isFollowSystem));
            if (MessageRingtonService.this.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_DENIED) {
                CspLog.d(MessageRingtonService.TAG, "setRingtone fail due to PERMISSION_DENIED");
                return -1;
            } else if (tab == null) {
                return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
            } else {
                int dualSlot;
                try {
                    // tab carries the slot number as text. Text that does not parse, such as "a",
                    // yields -2.
                    dualSlot = SafeNumberParser.parseIntOrThrow(tab);
                } catch (IllegalArgumentException e) {
                    return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
                }
                String isFollowKey;
                // On multi-SIM, slot 0 uses the sub0 key and the sim1 channel, and any other slot,
                // such as 1 or 5, uses sub1 and sim2. On a single SIM, the generic key and the
                // sim1 channel are used whatever the slot.
                boolean isDualChannel = LayoutUtils.isMultiSimEnabled();
                String targetChannel = "mms_sim1_channel";
                if (isDualChannel) {
                    if (dualSlot == 0) {
                        isFollowKey = "pref_mms_is_follow_notification_sub0";
                    } else {
                        isFollowKey = "pref_mms_is_follow_notification_sub1";
                        targetChannel = "mms_sim2_channel";
                    }
                } else {
                    isFollowKey = "pref_mms_is_follow_notification";
                }
                // Preferences are committed before the channel is touched, so the stored choice
                // exists even if channel creation misbehaves.
                saveRingToneToDb(isFollowSystem, isFollowKey, ringtone, dualSlot);
                if (!NotificationChannelUtils.isChannelCreated(MessageRingtonService.this.getApplicationContext())) {
                    NotificationChannelUtils.createNotificationChannels(MessageRingtonService.this.getApplicationContext());
                }
                // The ringtone string is pushed to the channel even when isFollowSystem is true.
                NotificationChannelUtils.updateRingtoneToChannel(MessageRingtonService.this.getApplicationContext(), targetChannel, ringtone);
                CspLog.infoFormat(MessageRingtonService.TAG, "setRingtone for channel %{public}s success", targetChannel);
                return 0;
            }
        }

        @Override // com.hihonor.mms.service.IMessageRingtonInterface
        public int setVibration(int type, String card, boolean isAvailable) throws RemoteException {
            CspLog.infoFormat(MessageRingtonService.TAG, "start setVibration, type = %{public}s, card = %{public}s, isAvailable = &{public}s", Integer.valueOf(type), card, Boolean.valueOf(isAvailable));
            if (MessageRingtonService.this.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_DENIED) {
                CspLog.d(MessageRingtonService.TAG, "setVibration fail due to PERMISSION_DENIED");
                return -1;
            } else if (card == null) {
                return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
            } else {
                int slot;
                try {
                    slot = SafeNumberParser.parseIntOrThrow(card);
                } catch (IllegalArgumentException e) {
                    return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
                }
                // Stays "null_vibrator" when type is 101 and isAvailable is false.
                String vibratorType = "null_vibrator";
                // Type 101 toggles vibration for a card: slot 1 maps to card2, and anything else,
                // such as "0" or "2", maps to card1. Types 102 and 103 set the in-chat and
                // out-chat default tone, passing the negated isAvailable. Any other type returns
                // -2.
                switch (type) {
                    case 101:
                        if (isAvailable) {
                            vibratorType = "standard_vibrator_ticking";
                        }
                        return setVibratorType(vibratorType, slot == 1 ? "message_vibrator_card2" : "message_vibrator_card1");
                    case 102:
                        // Guards the dereference of mHwRingToneAndVibrateSettings on the next
                        // line, which may be null.
                        if (!canSetDefaultRingtone()) {
                            return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
                        }
                        MessageRingtonService.this.mHwRingToneAndVibrateSettings.setDefaultInChatTone(MessageRingtonService.this.getApplicationContext(), !isAvailable);
                        CspLog.i(MessageRingtonService.TAG, "setVibration success");
                        return 0;
                    case 103:
                        if (!canSetDefaultRingtone()) {
                            return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
                        }
                        MessageRingtonService.this.mHwRingToneAndVibrateSettings.setDefaultOutChatTone(MessageRingtonService.this.getApplicationContext(), !isAvailable);
                        CspLog.i(MessageRingtonService.TAG, "setVibration success");
                        return 0;
                    default:
                        return MessageRingtonService.RESULT_ILLEGAL_PARAMETER;
                }
            }
        }

        /**
         * Follow mode stores true under the key. Otherwise the ringtone string is stored for the
         * slot in MmsConfig and false is stored under the key. A different event id is reported
         * for follow mode, a null ringtone and a non-null ringtone. commit writes synchronously,
         * so the value is saved before the binder call returns.
         */
        private void saveRingToneToDb(boolean isFollow, String key, String ringtone, int slot) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MessageRingtonService.this.getApplicationContext()).edit();
            if (isFollow) {
                editor.putBoolean(key, true);
                EventReporter.reportEvent(MessageRingtonService.this.getApplicationContext(), 2069);
            } else {
                // The parsed Uri only selects which event to report; MmsConfig receives the raw
                // string.
                Uri uri = ringtone == null ? null : Uri.parse(ringtone);
                MmsConfig.setRingtoneUri(MessageRingtonService.this.getApplicationContext(), ringtone, slot);
                editor.putBoolean(key, false);
                if (uri == null) {
                    EventReporter.reportEvent(MessageRingtonService.this.getApplicationContext(), 2068);
                } else {
                    EventReporter.reportEvent(MessageRingtonService.this.getApplicationContext(), 2070);
                }
            }
            editor.commit();
        }

        /**
         * False when no customization object exists, when it reports no smart ringtone support, or
         * when multi-SIM is enabled.
         */
        private boolean canSetDefaultRingtone() {
            if (MessageRingtonService.this.mHwRingToneAndVibrateSettings == null || !MessageRingtonService.this.mHwRingToneAndVibrateSettings.isSmartRingtoneSupported() || LayoutUtils.isMultiSimEnabled()) {
                return false;
            }
            return true;
        }
    }
}
