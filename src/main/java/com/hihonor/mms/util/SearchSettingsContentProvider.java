/*
 * Answers through call() whether a settings title found by search should be offered, returning the
 * verdict under IS_SUPPORT in a Bundle. isSearchResultSupported first checks the className extra,
 * then matches the title against localized resource strings in a chain: the advanced messaging and
 * display report titles, then isAvatarSettingAvailable, isSmartSettingAvailable,
 * isSettingAvailable, isSimConflict and isFeatureAvailable. Each stage decides for the titles it
 * knows and hands the rest to the next stage. A title that no stage recognises ends up reported as
 * supported. The query, insert, update and delete methods do nothing.
 */
package com.hihonor.mms.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.dortavia.util.SmartStringUtil;

import config.BuildFlags;
import app.rcs3.FeatureFlags;
import safe.util.SafeInterfaceUtils;

/**
 * SearchSettingsContentProvider add filter for search.
 *
 */

public class SearchSettingsContentProvider extends ContentProvider {

    /**
     * query.
     *
     * @param uri Uri
     * @param projection projection
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @param sortOrder sortOrder
     * @return null
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull final Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        return null;
    }

    /**
     * getType.
     *
     * @param uri Uri
     * @return null
     */
    @Nullable
    @Override
    public final String getType(@NonNull final Uri uri) {
        return null;
    }

    /**
     * insert.
     *
     * @param uri Uri
     * @param values ContentValues
     * @return null
     */
    @Nullable
    @Override
    public final Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    /**
     * delete.
     *
     * @param uri Uri
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @return 0
     */
    @Override
    public final int delete(@NonNull final Uri uri, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * update.
     *
     * @param uri Uri
     * @param values ContentValues
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @return 0
     */
    @Override
    public final int update(@NonNull final Uri uri, @Nullable final ContentValues values,
            @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Stays null for any other method name or an empty arg, so callers get no Bundle at all
        // rather than IS_SUPPORT false.
        Bundle bundle = null;
        if (method != null && "checkResIsSupportToSearch".equals(method)
                && !TextUtils.isEmpty(arg)) {
            boolean isSupport = isSearchResultSupported(arg, extras);
            bundle = new Bundle();
            bundle.putBoolean("IS_SUPPORT", isSupport);
        }
        return bundle;
    }

    /**
     * Returns false when the title or className is empty, or when className is not the messaging
     * preference activity; all other titles go through the matching chain below.
     */
    protected boolean isSearchResultSupported(@Nullable String title, @Nullable Bundle extras) {
        Context context = MmsApp.getApplication().getApplicationContext();

        String className = SafeInterfaceUtils.getString(extras, "className");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(className)
                || !"com.android.mms.ui.MessagingPreferenceActivity".equals(className)) {
            return false;
        }

        String advanceMsgName = context.getResources().getString(
                R.string.setting_advancedmessaging_new);
        String advanceMsgName5G = context.getResources().getString(
                R.string.setting_advancedmessaging_new_5g);
        // Splits the two advanced messaging titles so that at most one is supported at a time;
        // with SIM not 5G only the plain title can pass, otherwise only the 5G one can.
        boolean is5gSimActive = ThemeDrawableCache.isFiveGOperator();
        boolean rcsActive = PreferenceUtils.isAdditionalServicesRcs(context);
        if (title.equals(advanceMsgName)) {
            return isAdvancedMessagingActive() && !is5gSimActive;
        } else if (title.equals(advanceMsgName5G)) {
            return isAdvancedMessagingActive() && is5gSimActive;
        } else if (title.equals(
                context.getResources().getString(R.string.im_enable_display_report_title))) {
            // The display report title needs the RCS feature, smart mode, a non-5G SIM, RCS
            // service type 1 and the RCS additional service all at once; any one missing gives
            // false.
            return FeatureFlags.isRcsFeatureOn() && isSmartModeEnabled() && !is5gSimActive
                    && FeatureFlags.getRcsServiceType() == 1
                    && rcsActive;
        }
        // All other titles go on to the RCS, smart, general and avatar checks in that order.
        return isAvatarSettingAvailable(context, title);
    }

    private boolean isSmartSettingAvailable(Context context, String regularStr) {
        // The A2P service number title is checked first and depends only on DortaVia being
        // supported and not restricted.
        if (regularStr.equals(SmartStringUtil.getString(context, SmartStringUtil.getA2pServiceNumberMsgId()))) {
            return MmsConfig.isDortaViaSupported() && !MmsConfig.isDortaViaRestricted();
        }
        String duoqu = context.getResources().getString(R.string.duoqu_dortavia_enhance_title_2);
        String bubbleStyle = context.getResources().getString(R.string.duoqu_pre_bubble_style);
        String versionUpdate = context.getResources().getString(R.string.duoqu_pre_version_update_2);

        // These three titles also need smart enhance not to be restricted, on top of the DortaVia
        // conditions above.
        if (regularStr.equals(duoqu)
                || regularStr.equals(bubbleStyle)
                || regularStr.equals(versionUpdate)) {
            return MmsConfig.isDortaViaSupported() && !MmsConfig.isSmartEnhanceRestricted()
                    && !MmsConfig.isDortaViaRestricted();
        }
        return isSettingAvailable(context, regularStr);
    }

    /**
     * Each check below can only reject its own title; a title that passes all of them goes on to
     * isSimConflict and then isFeatureAvailable.
     */
    private boolean isSettingAvailable(Context context, String regularStr) {
        String safeSms = context.getResources().getString(R.string.safety_sms_dialog_title);
        String smartArchive = context.getResources().getString(R.string.smart_archive_title);
        String autoRetrieval = context.getResources().getString(R.string.mms_auto_retrieval_text);
        String wapPush = context.getResources().getString(R.string.pref_title_sms_wappush_enable);
        String smartArchiveAutoDelete = context.getResources()
                .getString(R.string.smart_archive_auto_delete_text);
        String smsCenterNumber = context.getResources().getString(R.string.sms_center_number);
        String manageSimMessage = context.getResources()
                .getString(R.string.pref_title_manage_sim_messages);

        if (regularStr.equals(safeSms)
                && (!MmsConfig.isSafetySmsSupported() || !MmsConfig.isDortaViaSupported())) {
            return false;
        }
        if ((regularStr.equals(smartArchive)
                || regularStr.equals(smartArchiveAutoDelete))
                && !MmsConfig.isSmartArchiveSupported()) {
            return false;
        }
        if (regularStr.equals(autoRetrieval)
                && !MmsConfig.isMmsAutoRetrievalSupported()) {
            return false;
        }
        // The WAP push title is reported as unsupported unconditionally.
        if (regularStr.equals(wapPush)) {
            return false;
        }
        if ((regularStr.equals(smsCenterNumber)
                || regularStr.equals(manageSimMessage))
                && !isSmartModeEnabled()) {
            return false;
        }
        if (regularStr.equals(context.getResources().getString(R.string.voice_broadcast_title))
                && !PreferenceUtils.isAdditionalServicesVoiceBroadcast(MmsApp.getApplication())) {
            return false;
        }
        // Only the SMS center number title can be rejected here, and only because of SIM slot
        // state.
        if (isSimConflict(regularStr, smsCenterNumber)) {
            return false;
        }
        return isFeatureAvailable(context, regularStr);
    }

    /**
     * Returns true only for the SMS center number title when the single ready SIM sits in a slot
     * whose SMS mode is 2. Example: with multi-SIM, slot 0 mode 2 and only SIM 1 ready gives true,
     * while both SIMs ready gives false.
     */
    private boolean isSimConflict(String regularStr, String smsCenterNumber) {
        int slot1SmsMode = LayoutUtils.getSmsSlotMode(0);
        int slot2SmsMode = LayoutUtils.getSmsSlotMode(1);
        boolean slot1UnlimitedsMs = (slot1SmsMode == 2);
        boolean slot2UnlimitedsMs = (slot2SmsMode == 2);
        boolean existSim1 = (LayoutUtils.getSimState(0) == TelephonyManager.SIM_STATE_READY);
        boolean existSim2 = (LayoutUtils.getSimState(1) == TelephonyManager.SIM_STATE_READY);
        if (LayoutUtils.isMultiSimEnabled()) {
            if (regularStr.equals(smsCenterNumber)) {
                if (slot1UnlimitedsMs && existSim1 && !existSim2) {
                    return true;
                }
            }
            if (regularStr.equals(smsCenterNumber)) {
                if (slot2UnlimitedsMs && !existSim1 && existSim2) {
                    return true;
                }
            }
        } else {
            // Without multi-SIM only slot 0 is considered, and it needs to be ready with SMS mode
            // 2.
            if (regularStr.equals(smsCenterNumber)) {
                if (slot1UnlimitedsMs && existSim1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires the new RCS style, while the RCS entries in isAvatarSettingAvailable require the
     * old one, so the two title groups are never both supported.
     */
    private boolean isAdvancedMessagingActive() {
        // if featureSwitch is off ,set the flag false
        Context context = MmsApp.getApplication().getApplicationContext();
        return FeatureFlags.isRcsFeatureOn() && FeatureFlags.isNewRcsStyle() && isSmartModeEnabled()
                && PreferenceUtils.isAdditionalServicesRcs(context);
    }

    private boolean isFeatureAvailable(Context context, String regularStr) {
        // Titles other than the contact avatar pass; the avatar title passes when the avatar build
        // flag is off or MmsConfig.showContactAvatar is set.
        return (!regularStr.equals(context.getResources().getString(R.string.message_settings_list_ContactAvatar)))
                || !BuildFlags.avatarRestricted
                || MmsConfig.showContactAvatar;
    }

    private boolean isAvatarSettingAvailable(Context context, String regularStr) {
        // Uses the themed resource id, so the match is against the title text the current theme
        // actually shows.
        String rcs = context.getResources().getString(ThemeDrawableCache.getThemedResId(R.string.rcs_message));

        boolean rcsActive = PreferenceUtils.isAdditionalServicesRcs(context);

        if (regularStr.equals(rcs)) {
            return FeatureFlags.isRcsFeatureOn() && !FeatureFlags.isNewRcsStyle() && isSmartModeEnabled()
                    && rcsActive;
        }
        String autoAvatar = context.getResources().getString(R.string.alias_title);
        String autoAcceptFile = context.getResources().getString(R.string.auto_accept_file_title);
        // The alias and auto-accept-file titles also need RCS service type 1, on top of the RCS
        // message title's conditions.
        if (regularStr.equals(autoAvatar) || regularStr.equals(autoAcceptFile)) {
            return FeatureFlags.isRcsFeatureOn() && !FeatureFlags.isNewRcsStyle() && isSmartModeEnabled()
                    && FeatureFlags.getRcsServiceType() == 1
                    && rcsActive;
        }
        return isSmartSettingAvailable(context, regularStr);
    }

    /**
     * Smart mode counts as on only when the default SIM state equals 5; the display report,
     * advanced messaging, RCS, SMS center and SIM message checks depend on it.
     */
    private boolean isSmartModeEnabled() {
        return LayoutUtils.getDefaultSimState() == 5;
    }
}
