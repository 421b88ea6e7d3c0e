/*
 * Creates and maintains up to four notification channels: two per-SIM message channels, a
 * do-not-disturb channel and an "other" channel. It also hands out Notification.Builder instances
 * bound to those channels. Channel creation runs under channelLock, then SIM ringtones are
 * reconciled and default vibrator types are pushed only to channels created in that round.
 * Ringtone and vibration changes are not set on channels directly: they are packed into a Bundle
 * and posted to the main handler, which calls a system notification-database content provider.
 * Legacy vibration preferences are migrated once, and a ringtone-checked flag is mirrored between
 * a static field and shared preferences.
 */
package com.hihonor.mms.util;

import localsearch.QueryUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.VibratorEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.systemmanager.preventmode.HwPreventModeHelper;
import com.dortavia.util.ReflectHelper;

public class NotificationChannelUtils {

    /**
     * Serializes the existence checks and creations in createNotificationChannels, so concurrent
     * callers do not both find a channel missing and both report it as newly created.
     */
    private static final Object channelLock = new Object();

    /**
     * Guards ringtoneChecked, which markRingtoneChecked, loadRingtoneChecked and isRingtoneChecked
     * read or write.
     */
    private static final Object ringtoneLock = new Object();

    /**
     * In-memory copy of the persisted ringtone_checked preference; it stays false until
     * loadRingtoneChecked reads it or checkChannelsRingtone completes.
     */
    private static boolean ringtoneChecked = false;

    /**
     * Read once at class load from a system property, defaulting to false; when true,
     * getDefaultVibratorType picks the standard ticking type even on devices with a linear motor.
     */
    private static final boolean vibrateReserve = SystemPropertiesEx.getBoolean("msc.vibrate.reserve", false);

    /**
     * The flag is set before persisting so readers see it at once. The preference write uses the
     * synchronous commit. When no preferences are available the write is skipped and only the
     * in-memory flag is set.
     */
    private static void markRingtoneChecked() {
        synchronized (ringtoneLock) {
            ringtoneChecked = true;
        }

        SharedPreferences sp = LayoutUtils.getSharedPreferences(MmsApp.getApplication());
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ringtone_checked", true);
        editor.commit();
    }

    /**
     * Returns false without writing when context is null, key is empty or no preferences exist;
     * otherwise the write is an asynchronous apply and true is returned before it reaches disk.
     */
    public static boolean saveVibratorType(Context context, String key, String type) {
        if (context == null || TextUtils.isEmpty(key)) {
            CspLog.debug("NotificationChannelUtils", "setNotificationVibratorType params error.");
            return false;
        }

        SharedPreferences sp = LayoutUtils.getSharedPreferences(context);
        if (sp == null) {
            CspLog.debug("NotificationChannelUtils", "setNotificationVibratorType sp is null.");
            return false;
        }

        sp.edit().putString(key, type).apply();
        return true;
    }

    /**
     * Calls Notification.Builder.setAllowSystemGeneratedContextualActions(false) through
     * reflection, so builders from this class opt out of system-suggested contextual actions.
     */
    private static void disableSystemGeneratedActions(Notification.Builder builder) {
        ReflectHelper.callReflectMethod(builder, "setAllowSystemGeneratedContextualActions",
                new Class[]{boolean.class}, new Object[]{Boolean.FALSE});
    }

    /**
     * Pushes the vibrator types stored under the per-card preference keys onto the SIM channels
     * and forces the do-not-disturb and other channels to no vibration.
     */
    private static void updateChannelAfterClone(Context context) {
        if(context == null) {
            CspLog.debug("NotificationChannelUtils", "updateChannelAfterClone context is null.");
            return;
        }
        SharedPreferences sp = LayoutUtils.getSharedPreferences(context);
        if (sp == null) {
            CspLog.debug("NotificationChannelUtils", "updateChannelAfterClone sp is null.");
            return;
        }

        // Nothing is pushed unless at least one per-card key exists; if only card 1's key is
        // stored, card 2's channel still receives getDefaultVibratorType().
        if(!sp.contains("message_vibrator_card1") && !sp.contains("message_vibrator_card2")) {
            CspLog.info("NotificationChannelUtils", "updateChannelAfterClone do not need clone update.");
            return;
        }

        String sub1VibratorType = sp.getString("message_vibrator_card1", getDefaultVibratorType());
        CspLog.info("NotificationChannelUtils", "updateChannelAfterClone sub1VibratorType: " + sub1VibratorType);
        setVibratorTypeByChannel(context, "mms_sim1_channel", sub1VibratorType);

        String sub2VibratorType = sp.getString("message_vibrator_card2", getDefaultVibratorType());
        CspLog.info("NotificationChannelUtils", "updateChannelAfterClone sub1VibratorType: " + sub2VibratorType);
        setVibratorTypeByChannel(context, "mms_sim2_channel", sub2VibratorType);

        setVibratorTypeByChannel(context, "do_not_disturb_channel", "null_vibrator");
        setVibratorTypeByChannel(context, "other_channel", "null_vibrator");
    }

    /**
     * Reads the channel, renames it for the current SIM configuration and re-registers it;
     * createNotificationChannel on an existing id updates its name rather than adding a channel,
     * and missing channels are left alone.
     */
    private static void updateChannelName(Context context, NotificationManager mgr, String channelId) {
        if (mgr.getNotificationChannel(channelId) != null) {
            NotificationChannel channel = mgr.getNotificationChannel(channelId);
            String channelName = getChannelName(context, channelId);
            channel.setName(channelName);
            mgr.createNotificationChannel(channel);
        }
    }

    /**
     * The provider call runs later on the main handler, so it completes after the caller returns;
     * the bundle carries packageName and channelId plus either the ringtone field or the vibrator
     * fields.
     */
    private static void postChannelVibratorUpdate(Context context, Bundle bundle) {
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                CspLog.info("NotificationChannelUtils", "updateChannelVibratorType");
                if (context == null || bundle == null) {
                    CspLog.debug("NotificationChannelUtils",
                            "updateChannelVibratorType but context or bundle is null.");
                    return;
                }
                // Failures are only logged: an IllegalArgumentException is read as the provider
                // being absent, and any other exception is caught so the posted task never throws
                // on the main thread.
                try {
                    QueryUtils.call(context, Uri.parse("content://com.hihonor.systemmanager.NotificationDBProvider"),
                            "setRingtoneAndVibrate", null, bundle);
                } catch (IllegalArgumentException e) {
                    CspLog.debug("NotificationChannelUtils",
                            "updateChannelVibratorType: HwSystemManager is not install");
                } catch (SecurityException e) {
                    CspLog.debug("NotificationChannelUtils", "updateChannelVibratorType: SecurityException");
                } catch (Exception e) {
                    CspLog.debug("NotificationChannelUtils", "updateChannelVibratorType: Exception");
                }
            }
        });
    }

    /**
     * Renames all four channels, so the first channel switches between the SIM-1 and single-card
     * names when the SIM count changes; nothing happens until setup has run.
     */
    public static void updateChannelNames(Context context) {
        if (context == null) {
            return;
        }

        // isChannelCreated checks only other_channel, which createNotificationChannels creates
        // last, as the marker that setup has run.
        if (!isChannelCreated(context)) {
            return;
        }

        Object service = context.getSystemService("notification");
        if (service == null || !(service instanceof NotificationManager)) {
            CspLog.warn("NotificationChannelUtils", "createNotificationChannels:invalid manager");
            return;
        }
        NotificationManager mgr = (NotificationManager) service;

        updateChannelName(context, mgr, "mms_sim1_channel");
        updateChannelName(context, mgr, "mms_sim2_channel");
        updateChannelName(context, mgr, "do_not_disturb_channel");
        updateChannelName(context, mgr, "other_channel");
    }

    /**
     * Posts a ringtone change for one channel; the change is applied asynchronously by the
     * provider.
     */
    public static void updateRingtoneToChannel(Context context, String channelId, String ringtoneType) {
        if (context == null || TextUtils.isEmpty(channelId)) {
            CspLog.debug("NotificationChannelUtils", "updateRingToneToChannel but params is error.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageName", "com.hihonor.mms");
        bundle.putString("channelId", channelId);
        // A null or empty ringtoneType is sent as a null Uri under ringtone_type rather than as a
        // parsed empty Uri.
        bundle.putParcelable("ringtone_type", TextUtils.isEmpty(ringtoneType) ? null : Uri.parse(ringtoneType));
        postChannelVibratorUpdate(context, bundle);
    }

    public static void setVibratorTypeByChannel(Context context, String channelId, String type) {
        if (context == null || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(type)) {
            CspLog.debug("NotificationChannelUtils", "setVibratorTypeByChannel but params is error.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageName", "com.hihonor.mms");
        bundle.putString("channelId", channelId);
        bundle.putString("vibrator_type", type);
        // Vibration is disabled only for the exact string null_vibrator; every other type,
        // including follow_system_ringtone, is sent with vibrator_enable true.
        bundle.putBoolean("vibrator_enable", "null_vibrator".equals(type) ? false : true);

        postChannelVibratorUpdate(context, bundle);
    }

    /**
     * Compares the ringtone stored for the slot with the channel's current sound and posts an
     * update only when they differ; an empty stored ringtone skips the sync. Slot 0 maps to
     * mms_sim1_channel and any other slot to mms_sim2_channel.
     */
    private static void syncRingtoneForSlot(Context context, NotificationManager mgr, int slot) {
        String ringTone = HwMessageUtils.getRingtoneString(context, slot);
        if (TextUtils.isEmpty(ringTone)) {
            return;
        }
        String channelId = slot == 0 ? "mms_sim1_channel" : "mms_sim2_channel";
        Uri sound = mgr.getNotificationChannel(channelId).getSound();
        // A channel with no sound compares as null, so any non-empty stored ringtone triggers an
        // update for it.
        String channelSound = sound != null ? sound.toString() : null;
        if (!TextUtils.equals(ringTone, channelSound)) {
            CspLog.error("NotificationChannelUtils",
                    "slotId=" + slot + ", ringTone=" + ringTone + ", channelSound=" + channelSound);
            updateRingtoneToChannel(context, channelId, ringTone);
        }
    }

    /**
     * Reconciles channel sounds with stored ringtones and then marks the check done. It returns
     * early without marking when channels are not yet created, when the follow-notification state
     * is 0, or when no notification manager is available.
     */
    public static void checkChannelsRingtone() {
        Context context = MmsApp.getApplication();
        if (!isChannelCreated(context)) {
            CspLog.warn("NotificationChannelUtils", "checkChannelsRingtone:mms channel not created");
            return;
        }

        // Returning here leaves ringtoneChecked unchanged, so a later call repeats the whole
        // check.
        if (HwMessageUtils.getDefaultFollowNotificationState(context) == 0) {
            CspLog.warn("NotificationChannelUtils", "checkChannelsRingtone:media scanning not complete, return");
            return;
        }

        Object service = context.getSystemService("notification");
        if (!(service instanceof NotificationManager)) {
            CspLog.warn("NotificationChannelUtils", "checkChannelsRingtone:invalid manager");
            return;
        }
        CspLog.warn("NotificationChannelUtils", "checkChannelsRingtone:start");

        NotificationManager mgr = (NotificationManager) service;
        syncRingtoneForSlot(context, mgr, 0);
        // The second slot is checked only on multi-SIM devices, matching createSim2Channel, which
        // creates that channel only then.
        if (LayoutUtils.isMultiSim()) {
            syncRingtoneForSlot(context, mgr, 1);
        }
        checkOtherChannelRingtone(context, mgr);
        // The flag is set once the updates are posted, not once the provider has applied them.
        markRingtoneChecked();
    }

    /**
     * Only fills a missing sound: if other_channel already has any sound it is kept, otherwise it
     * gets getDefaultRingtoneStr.
     */
    private static void checkOtherChannelRingtone(Context context,NotificationManager mgr) {
        Uri sound = mgr.getNotificationChannel("other_channel").getSound();
        if (sound != null) {
            return;
        }
        updateRingtoneToChannel(context, "other_channel", getDefaultRingtoneStr(context));
    }

    /**
     * Applies vibrator settings once channels exist. Legacy vibrateWhen preferences take priority,
     * and the per-card keys are read only when no legacy key was migrated.
     */
    public static void cloneCheckAndUpdateVibratorType() {
        Context context = MmsApp.getApplication().getApplicationContext();
        boolean channelExisted = isChannelCreated(context);
        if (!channelExisted) {
            CspLog.warn("NotificationChannelUtils", "cloneCheckAndUpdateVibratorType:channel not created, return");
            return;
        }
        boolean migrated = migrateVibratorSettings(context);
        if (!migrated) {
            updateChannelAfterClone(context);
        }

    }

    /**
     * Creates do_not_disturb_channel at default importance with no sound when absent and returns
     * true only in that case; an existing channel is not touched.
     */
    private static boolean createNotDisturbChannel(@NonNull Context context,
            @NonNull NotificationManager notificationManager) {
        boolean doNotDisChannelCreate = false;
        NotificationChannel doNotDisturbChannel = notificationManager
                .getNotificationChannel("do_not_disturb_channel");
        if (doNotDisturbChannel == null) {
            doNotDisturbChannel = initNotificationChannel("do_not_disturb_channel",
                    getChannelName(context, "do_not_disturb_channel"), NotificationManager.IMPORTANCE_DEFAULT, null);
            notificationManager.createNotificationChannel(doNotDisturbChannel);
            doNotDisChannelCreate = true;
            CspLog.info("NotificationChannelUtils", "createNotDisturbChannel, doNotDisturbChannel: " + doNotDisturbChannel);
        }
        return doNotDisChannelCreate;
    }

    /**
     * Returns early when context or preferences are missing. Otherwise it creates missing channels
     * under channelLock, always syncs SIM ringtones, and pushes default vibrator types only for
     * channels created by this call.
     */
    public static void createNotificationChannels(Context context) {
        if (context == null || LayoutUtils.getSharedPreferences(context) == null) {
            return;
        }
        boolean sub1ChannelCreate = false;
        boolean sub2ChannelCreate = false;
        boolean otherChannelCreate = false;
        boolean doNotDisChannelCreate = false;
        NotificationManager notificationManager;
        synchronized (channelLock) {
            notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                CspLog.debug("NotificationChannelUtils", "createNotificationChannels: notificationManager is null");
                return;
            }
            sub1ChannelCreate = createSim1Channel(context, notificationManager);

            sub2ChannelCreate = createSim2Channel(context, notificationManager);

            doNotDisChannelCreate = createNotDisturbChannel(context, notificationManager);

            otherChannelCreate = createOtherChannel(context, notificationManager);
        }
        //always fix ringtone after channel created
        syncRingtoneForSlot(context, notificationManager, 0);
        // The second slot is synced only on multi-SIM devices, where createSim2Channel has created
        // its channel.
        if (LayoutUtils.isMultiSim()) {
            syncRingtoneForSlot(context, notificationManager, 1);
        }
        // The flags are local to this call, so each channel's default vibration is pushed by
        // whichever call created it, and existing channels keep their settings.
        updateChannelsIfNeeded(context, sub1ChannelCreate, sub2ChannelCreate, doNotDisChannelCreate,
                otherChannelCreate);
    }

    /**
     * Creates other_channel at default importance with the default ringtone as its sound when
     * absent; returns true only when this call created it.
     */
    private static boolean createOtherChannel(@NonNull Context context,
            @NonNull NotificationManager notificationManager) {
        boolean otherChannelCreate = false;
        NotificationChannel otherChannel = notificationManager
                .getNotificationChannel("other_channel");
        if (otherChannel == null) {
            otherChannel = initNotificationChannel("other_channel",
                    getChannelName(context, "other_channel"), NotificationManager.IMPORTANCE_DEFAULT,
                    getDefaultRingtoneStr(context));
            notificationManager.createNotificationChannel(otherChannel);
            otherChannelCreate = true;
            CspLog.info("NotificationChannelUtils", "createOtherChannel, otherChannel: " + otherChannel);
        }
        return otherChannelCreate;
    }

    /**
     * Creates the first SIM channel at high importance with the slot-0 ringtone; the returned flag
     * tells updateChannelsIfNeeded to push its default vibration.
     */
    private static boolean createSim1Channel(@NonNull Context context,
            @NonNull NotificationManager notificationManager) {
        boolean sub1ChannelCreate = false;
        NotificationChannel channelSub1 = notificationManager.getNotificationChannel("mms_sim1_channel");
        if (channelSub1 == null) {
            channelSub1 = initNotificationChannel("mms_sim1_channel",
                    getChannelName(context, "mms_sim1_channel"), NotificationManager.IMPORTANCE_HIGH,
                    HwMessageUtils.getRingtoneString(context, 0));
            notificationManager.createNotificationChannel(channelSub1);
            sub1ChannelCreate = true;
            CspLog.info("NotificationChannelUtils", "createSim1Channel, channelSub1: " + channelSub1);
        }
        return sub1ChannelCreate;
    }

    private static boolean createSim2Channel(@NonNull Context context,
            @NonNull NotificationManager notificationManager) {
        boolean sub2ChannelCreate = false;
        NotificationChannel channelSub2 = notificationManager.getNotificationChannel("mms_sim2_channel");
        // On a single-SIM device the second channel is never created here, and false is returned
        // even though it is absent.
        if (channelSub2 == null && LayoutUtils.isMultiSim()) {
            channelSub2 = initNotificationChannel("mms_sim2_channel",
                    getChannelName(context, "mms_sim2_channel"), NotificationManager.IMPORTANCE_HIGH,
                    HwMessageUtils.getRingtoneString(context, 1));
            notificationManager.createNotificationChannel(channelSub2);
            sub2ChannelCreate = true;
            CspLog.info("NotificationChannelUtils", "createSim2Channel, channelSub2: " + channelSub2);
        }
        return sub2ChannelCreate;
    }

    /**
     * Maps a channel id to a localized name. The SIM-1 channel uses the single-card name when the
     * device is not multi-SIM, and an unknown id yields an empty string.
     */
    private static String getChannelName(Context context, String channelId) {
        String channelName = "";
        if ("mms_sim1_channel".equals(channelId)) {
            if (LayoutUtils.isMultiSim()) {
                channelName = context.getString(R.string.notification_channel_sim1);
            } else {
                channelName = context.getString(R.string.notification_channel_single_sim_card);
            }
        } else if ("mms_sim2_channel".equals(channelId)) {
            channelName = context.getString(R.string.notification_channel_sim2);
        } else if ("do_not_disturb_channel".equals(channelId)) {
            channelName = context.getString(R.string.notification_channel_do_not_disturb);
        } else if ("other_channel".equals(channelId)) {
            channelName = context.getString(R.string.notification_channel_other);
        }
        return channelName;
    }

    public static Notification.Builder newOtherChannelBuilder(Context context) {
        Notification.Builder builder = new Notification.Builder(context, "other_channel");
        disableSystemGeneratedActions(builder);
        return builder;
    }

    /**
     * Returns the configured message ringtone if its Uri is available. Otherwise it uses the theme
     * message path resolved to a ringtone path, and failing that the system default notification
     * sound. Returns empty for a null context.
     */
    private static String getDefaultRingtoneStr(Context context) {
        if (context == null) {
            CspLog.debug("NotificationChannelUtils","getDefaultRingtoneStr context is null.");
            return "";
        }
        String ringtoneStr = MmsConfig.getConfigString(context, "message");
        if (!MessagingNotification.isUriAvailable(context, ringtoneStr)) {
            CspLog.debug("NotificationChannelUtils", "getDefaultRingtoneStr isUriAvalible");
            String ringtonePath = MmsConfig.getConfigString(context, "theme_message_path");
            // A null theme path becomes empty, so the lookup falls through to the system default.
            ringtonePath = ringtonePath != null ? MessagingNotification.getRingtonePath(context,ringtonePath) : "";
            if (!TextUtils.isEmpty(ringtonePath)) {
                ringtoneStr = ringtonePath;
            } else {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // If the system default is also null, the original unavailable config string is
                // returned unchanged.
                if (uri != null) {
                    ringtoneStr = uri.toString();
                }
            }
        }
        return ringtoneStr;
    }

    /**
     * Example: with the reserve property false on a linear-motor device this is
     * follow_system_ringtone; if either condition fails it is standard_vibrator_ticking. Each call
     * queries the vibrator again through isSupportLineMotor.
     */
    public static String getDefaultVibratorType() {
        return !vibrateReserve && isSupportLineMotor() ?
                "follow_system_ringtone" : "standard_vibrator_ticking";
    }

    /**
     * Picks the channel for the notification. It uses do_not_disturb_channel when blackEnable is
     * false or the number is blacklisted in prevent mode. Otherwise it uses mms_sim2_channel when
     * the subscription type is 1 on a multi-SIM device, and mms_sim1_channel in all remaining
     * cases.
     */
    public static Notification.Builder newCallNotificationBuilder(
            Context context, int subscriptionId, String number, boolean blackEnable) {
        Notification.Builder builder = null;
        if (!blackEnable || HwPreventModeHelper.isBlackListNumInPreventMode(number)) {
            return new Notification.Builder(context, "do_not_disturb_channel");
        } else if (LayoutUtils.isMultiSim() && LayoutUtils.getSubscriptionType(subscriptionId)
                == 1) {
            builder = new Notification.Builder(context, "mms_sim2_channel");
        } else {
            builder = new Notification.Builder(context, "mms_sim1_channel");
        }
        disableSystemGeneratedActions(builder);
        return builder;
    }

    public static Notification.Builder newDoNotDisturbBuilder(Context context) {
        Notification.Builder builder = new Notification.Builder(context, "do_not_disturb_channel");
        disableSystemGeneratedActions(builder);
        return builder;
    }

    /**
     * Same channel choice as newCallNotificationBuilder without the blackEnable switch; returns
     * null for a null context.
     */
    public static Notification.Builder newSlotNotificationBuilder(Context context, int subId, String number) {
        Notification.Builder builder = null;
        if (context == null) {
            return null;
        }
        if (HwPreventModeHelper.isBlackListNumInPreventMode(number)) {
            return new Notification.Builder(context, "do_not_disturb_channel");
        } else if (LayoutUtils.isMultiSim() && LayoutUtils.getSubscriptionType(subId)
                == 1) {
            builder = new Notification.Builder(context, "mms_sim2_channel");
        } else {
            builder = new Notification.Builder(context, "mms_sim1_channel");
        }
        disableSystemGeneratedActions(builder);
        return builder;
    }

    /**
     * Converts the legacy boolean vibrateWhen preferences into vibrator-type strings, saves them
     * under the per-card keys and pushes them to the channels. It then deletes the legacy keys so
     * the migration happens once. Returns true only when it migrated.
     */
    public static boolean migrateVibratorSettings(Context context) {
        if (context == null) {
            CspLog.debug("NotificationChannelUtils", "hotaUpdateVibratorTypeCheck context is null.");
            return false;
        }
        SharedPreferences sp = LayoutUtils.getSharedPreferences(context);
        if (sp == null) {
            CspLog.debug("NotificationChannelUtils", "hotaUpdateVibratorTypeCheck sp is null.");
            return false;
        }

        // With no legacy key present there is nothing to migrate, and
        // cloneCheckAndUpdateVibratorType falls back to updateChannelAfterClone.
        if (!sp.contains("pref_key_vibrateWhen")
                && !sp.contains("pref_key_vibrateWhen_sub0")
                && !sp.contains("pref_key_vibrateWhen_sub1")) {
            CspLog.info("NotificationChannelUtils", "hotaUpdateVibratorTypeCheck do not need hota update.");
            return false;
        }

        String card1VibratorType = "standard_vibrator_ticking";
        String card2VibratorType = "standard_vibrator_ticking";
        // The keys read depend on the current SIM count. For example, a multi-SIM device holding
        // only pref_key_vibrateWhen reads both per-sub keys as their default true, which gives
        // standard_vibrator_ticking for both cards.
        if (LayoutUtils.isMultiSim()) {
            boolean isVibrate = sp.getBoolean("pref_key_vibrateWhen_sub0", true);
            CspLog.info("NotificationChannelUtils", "hotaUpdateVibratorTypeCheck isVibrateWhenRingSub1: "
                    + isVibrate);
            card1VibratorType = isVibrate ?
                    "standard_vibrator_ticking" : "null_vibrator";
            saveVibratorType(context, "message_vibrator_card1", card1VibratorType);
            setVibratorTypeByChannel(context, "mms_sim1_channel", card1VibratorType);

            isVibrate = sp.getBoolean("pref_key_vibrateWhen_sub1", true);
            CspLog.info("NotificationChannelUtils", "hotaUpdateVibratorTypeCheck isVibrateWhenRingSub2: "
                    + isVibrate);
            card2VibratorType = isVibrate ?
                    "standard_vibrator_ticking" : "null_vibrator";
            saveVibratorType(context, "message_vibrator_card2", card2VibratorType);
            setVibratorTypeByChannel(context, "mms_sim2_channel", card2VibratorType);
        } else {
            boolean isVibrate = sp.getBoolean("pref_key_vibrateWhen",  true);
            CspLog.info("NotificationChannelUtils","hotaUpdateVibratorTypeCheck isVibrateWhenRing: "
                    + isVibrate);
            card1VibratorType = isVibrate ?
                    "standard_vibrator_ticking" : "null_vibrator";
            saveVibratorType(context, "message_vibrator_card1", card1VibratorType);
            setVibratorTypeByChannel(context, "mms_sim1_channel", card1VibratorType);
        }
        setVibratorTypeByChannel(context, "do_not_disturb_channel",
                "null_vibrator");
        setVibratorTypeByChannel(context, "other_channel",
                "null_vibrator");
        // All three legacy keys are removed regardless of which were read, using an asynchronous
        // apply.
        sp.edit().remove("pref_key_vibrateWhen").remove("pref_key_vibrateWhen_sub0")
                .remove("pref_key_vibrateWhen_sub1").apply();
        return true;
    }

    /**
     * Builds but does not register the channel. Vibration is on only for the two SIM channels,
     * lights are on, lock-screen visibility is private, and a notification-usage sound is set when
     * ringtoneUri is non-empty.
     */
    private static NotificationChannel initNotificationChannel(String channelId,
            String channelName, int importance, String ringtoneUri) {
        CspLog.infoFormat("NotificationChannelUtils",
                "initNotificationChannel importance = %d, ringtoneUri = %s", importance, ringtoneUri);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

        if ("mms_sim1_channel".equals(channelId)
                || "mms_sim2_channel".equals(channelId)) {
            channel.enableVibration(true);
        } else {
            channel.enableVibration(false);
        }
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        if (!TextUtils.isEmpty(ringtoneUri)) {
            channel.setSound(Uri.parse(ringtoneUri), new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        } else {
            // An empty or null ringtone makes the channel silent rather than leaving the platform
            // default sound.
            channel.setSound(null, null);
        }
        return channel;
    }

    /**
     * Loads the persisted flag into memory; if preferences are unavailable the in-memory value is
     * left as it was.
     */
    public static void loadRingtoneChecked() {
        SharedPreferences sp = LayoutUtils.getSharedPreferences(MmsApp.getApplication());
        if (sp == null) {
            return;
        }
        synchronized (ringtoneLock) {
            ringtoneChecked = sp.getBoolean("ringtone_checked", false);
        }
    }

    /**
     * SIM channels receive getDefaultVibratorType() and the other two receive null_vibrator, each
     * only when created in this round, so existing channels keep any type the user chose.
     */
    private static void updateChannelsIfNeeded(Context context, boolean sub1ChannelCreate,
            boolean sub2ChannelCreate, boolean dndChannelCreate, boolean otherChannelCreate) {
        if (sub1ChannelCreate) {
            setVibratorTypeByChannel(context, "mms_sim1_channel", getDefaultVibratorType());
        }

        if (sub2ChannelCreate) {
            setVibratorTypeByChannel(context, "mms_sim2_channel", getDefaultVibratorType());
        }

        if (dndChannelCreate) {
            setVibratorTypeByChannel(context, "do_not_disturb_channel",
                    "null_vibrator");
        }

        if (otherChannelCreate) {
            setVibratorTypeByChannel(context, "other_channel", "null_vibrator");
        }
    }

    /**
     * Uses other_channel as the only marker that setup ran; the other three channels are not
     * checked individually.
     */
    public static boolean isChannelCreated(Context context) {
        if(context == null) {
            return false;
        }
        NotificationManager mgr = context.getSystemService(NotificationManager.class);
        boolean exists = mgr.getNotificationChannel("other_channel") != null;
        if (!exists) {
            CspLog.error("NotificationChannelUtils", "Mms channel not created!");
        }

        return exists;
    }

    public static boolean isInitialized() {
        return isChannelCreated(MmsApp.getApplication());
    }

    public static void initialize() {
        createNotificationChannels(MmsApp.getApplication());
    }

    public static boolean isRingtoneChecked() {
        synchronized (ringtoneLock) {
            return ringtoneChecked;
        }
    }

    /**
     * Creates a new VibratorEx on each call and asks whether the haptic audio-vibrate sync
     * capability is supported.
     */
    public static boolean isSupportLineMotor() {
        VibratorEx vibratorEx = new VibratorEx();
        boolean ret = vibratorEx.isSupportHwVibrator("haptic.audio_vibrate.sync");
        CspLog.info("NotificationChannelUtils", "isSupportLineMotor is " + ret);
        return ret;
    }

    /**
     * Logs the sound of the channel a notification uses. When no manager is passed it is looked up
     * from the context, and nothing is logged if the notification has no channel id or the channel
     * does not exist.
     */
    public static void printNotificationChannelInfo(Notification notification, Context context, NotificationManager mgr) {
        if (notification == null || context == null) {
            return;
        }
        if (mgr == null) {
            Object service = context.getSystemService("notification");
            if (service == null || !(service instanceof NotificationManager)) {
                CspLog.warn("NotificationChannelUtils", "createNotificationChannels:invalid manager");
                return;
            }
            mgr = (NotificationManager) service;
        }
        String channelId = notification.getChannelId();
        if (channelId != null) {
            NotificationChannel channel = mgr.getNotificationChannel(channelId);
            if (channel != null) {
                Uri sound = channel.getSound();
                CspLog.info("NotificationChannelUtils", "printNotificationChannelInfo sound = " + sound);
            }
        }
    }

    /**
     * Seeds each follow-notification preference with false only when it is missing, so existing
     * values are kept. Multi-SIM devices get the per-sub keys and single-SIM devices the shared
     * key. Writes go through PreferenceManager's default preferences with synchronous commit.
     */
    public static void initFollowNotificationPrefs() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(MmsApp.getApplication());
        if (LayoutUtils.isMultiSim()) {
            if (!prefs.contains("pref_mms_is_follow_notification_sub0")) {
                prefs.edit().putBoolean("pref_mms_is_follow_notification_sub0", false).commit();
            }
            if (!prefs.contains("pref_mms_is_follow_notification_sub1")) {
                prefs.edit().putBoolean("pref_mms_is_follow_notification_sub1", false).commit();
            }
        } else if (!prefs.contains("pref_mms_is_follow_notification")) {
            prefs.edit().putBoolean("pref_mms_is_follow_notification",false).commit();
        }
    }

    /**
     * Resets a SIM channel to defaults: it re-reads the slot's ringtone, stores it back, posts it
     * to the channel, and resets the matching card's vibrator type to the default. Ids other than
     * the two SIM channels are rejected.
     */
    public static void restoreRingToneAndVibratorType(Context context, String channelId, int slot) {
        if (!"mms_sim1_channel".equals(channelId)
                && !"mms_sim2_channel".equals(channelId)) {
            CspLog.debug("NotificationChannelUtils",
                    "restoreRingToneAndVibratorTypeByChannelId but channel id is error.");
            return;
        }
        String ringTone = LayoutUtils.getRingtoneForSlot(context, slot);
        // A slot equal to the invalid subscription id stores the ringtone as the default ringtone
        // instead of a per-slot one.
        if (slot == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            MmsConfig.setDefaultRingtone(context, ringTone);
        } else {
            MmsConfig.setRingtoneForSlot(context, ringTone, slot);
        }
        updateRingtoneToChannel(context, channelId, ringTone);

        // Only mms_sim2_channel maps to card 2; the first SIM channel maps to card 1.
        String vibratorTypeKey = ("mms_sim2_channel".equals(channelId))
                ? "message_vibrator_card2" : "message_vibrator_card1";
        saveVibratorType(context, vibratorTypeKey, getDefaultVibratorType());
        setVibratorTypeByChannel(context, channelId, getDefaultVibratorType());
    }
}
