/*
 * Reports A2P messaging statistics. Most methods build an Android Bundle of string values under
 * the short keys in StatisticKey, always add the messaging package name, and send it through
 * EventReporter with a fixed numeric event id. executeComposeStatistics and xyJfStatistic hand
 * scene events to the IpEventController singleton instead. executeComposeStatistics also calls
 * onComposeEnter, so one compose page entry yields both kinds of report. No state is kept between
 * calls.
 */
package com.dortavia.hwcontroller;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.mms.util.EventReporter;
import com.dortavia.linker.entry.api.ICustStatisticsEventProcessor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class A2pEventReporter {

    /**
     * Sent as the string "1", both for page visibility in onComposeEnter and for the flag in
     * onSettingPrivacyDisagreed.
     */
    private static final int VISIBLE = 1;
    private static final String MMS_PACKAGE_NAME = "com.hihonor.mms";

    /**
     * Parameter keys used in the bundles built here; onComposeCardClick also reads its input map
     * with these same keys.
     */
    public interface StatisticKey {
        String KEY_PACKAGE_NAME = "pkgName";
        String KEY_PAGE_VISIBLE = "pv";
        String KEY_PORT_NUMBER = "po";
        String KEY_MSG_TYPE = "mgft";
        String KEY_MENU_NAME = "mn";
        String KEY_MSG_BUTTON_ACTION_TYPE = "mga";
        String KEY_A2P_TIPS_ACTION_TYPE = "tt";
        String KEY_A2P_SWITCH_STATUS = "ch";
        String KEY_A2P_AGREEMENT_STATUS = "agc";
        String KEY_A2P_SETTING_AGREEMENT_STATUS = "sagc";
        String KEY_INFORMATION = "info";
    }

    /**
     * Tips choice values: opening sends "1" and ignoring sends "0".
     */
    private static final int A2P_TIPS_IGNORE = 0;
    private static final int A2P_TIPS_OPEN = 1;

    /**
     * Status codes for switch and agreement reports: true sends "2" and false sends "1", so "0"
     * never appears for these keys.
     */
    private static final int A2P_ENHANCE_CLOSED = 1;
    private static final int A2P_ENHANCE_OPEN = 2;

    /**
     * A null or empty port number produces no report at all. Otherwise the number goes out as a
     * behavior event, a page-show scene event and a list exposure, followed by a visibility report
     * through onComposeEnter.
     */
    public static void executeComposeStatistics(String portNumber) {
        if (TextUtils.isEmpty(portNumber)) {
            return;
        }
        DortaViaUtilControl.onBehaviorEventByPhone(10002, portNumber);
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_PORT_NUMBER, portNumber);
        IpEventController.getInstance().onEvent("scene_compose_msg_page_show", null, bundle);
        IpEventController.getInstance().onExposure("scene_compose_msg_list_exposure",
                ICustStatisticsEventProcessor.EventType.TYPE_PAGE_START, null, null, null);
        onComposeEnter(portNumber);
    }

    public static void onA2pTipsClick(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_A2P_TIPS_ACTION_TYPE,
                String.valueOf(isOpen ? A2P_TIPS_OPEN : A2P_TIPS_IGNORE));
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        EventReporter.reportEventMultiParams(MmsApp.getApplication(), 2616, bundle);
    }

    /**
     * Port and message type are always written, and String.valueOf turns a missing value into the
     * text "null". Menu name and button action are written only as a pair, when both are present.
     */
    public static void onComposeCardClick(Map<String, Object> statisticsParams) {
        if (statisticsParams == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_PORT_NUMBER,
                String.valueOf(statisticsParams.get(StatisticKey.KEY_PORT_NUMBER)));
        bundle.putString(StatisticKey.KEY_MSG_TYPE, String.valueOf(statisticsParams.get(StatisticKey.KEY_MSG_TYPE)));
        Object objectMenu = statisticsParams.get(StatisticKey.KEY_MENU_NAME);
        Object objectButton = statisticsParams.get(StatisticKey.KEY_MSG_BUTTON_ACTION_TYPE);
        if (objectMenu != null && objectButton != null) {
            bundle.putString(StatisticKey.KEY_MENU_NAME,
                    String.valueOf(statisticsParams.get(StatisticKey.KEY_MENU_NAME)));
            bundle.putString(StatisticKey.KEY_MSG_BUTTON_ACTION_TYPE,
                    String.valueOf(statisticsParams.get(StatisticKey.KEY_MSG_BUTTON_ACTION_TYPE)));
        }
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        EventReporter.reportEventMultiParams(MmsApp.getApplication(), 2622, bundle);
    }

    public static void onComposeEnter(String portNumber) {
        if (TextUtils.isEmpty(portNumber)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_PAGE_VISIBLE, String.valueOf(VISIBLE));
        bundle.putString(StatisticKey.KEY_PORT_NUMBER, portNumber);
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        EventReporter.reportEventMultiParams(MmsApp.getApplication(), 2617, bundle);
    }

    /**
     * The whole JSON object is flattened into a single string under the info key.
     */
    public static void onComposeMenuClick(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        bundle.putString(StatisticKey.KEY_INFORMATION, jsonObject.toString());
        EventReporter.reportEventMultiParams(MmsApp.getApplication(), 2623, bundle);
    }

    public static void onComposeMenuShow(String portNumber) {
        if (TextUtils.isEmpty(portNumber)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_PORT_NUMBER, portNumber);
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        EventReporter.reportEventMultiParams(MmsApp.getApplication(), 2621, bundle);
    }

    /**
     * Reports the switch state shown on the settings page, using the two-valued codes above.
     */
    public static void onSettingPageShow(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_A2P_SWITCH_STATUS,
                String.valueOf(isOpen ? A2P_ENHANCE_OPEN : A2P_ENHANCE_CLOSED));
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        EventReporter.reportEventMultiParams(MmsApp.getApplication(), 2613, bundle);
    }

    public static void onSettingPrivacyDisagreed() {
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_A2P_SETTING_AGREEMENT_STATUS, String.valueOf(VISIBLE));
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        EventReporter.reportEventMultiParams(MmsApp.getApplication(),
                2615, bundle);
    }

    public static void onUserAgreementClick(boolean isAgree) {
        Bundle bundle = new Bundle();
        bundle.putString(StatisticKey.KEY_A2P_AGREEMENT_STATUS,
                String.valueOf(isAgree ? A2P_ENHANCE_OPEN : A2P_ENHANCE_CLOSED));
        bundle.putString(StatisticKey.KEY_PACKAGE_NAME, MMS_PACKAGE_NAME);
        EventReporter.reportEventMultiParams(MmsApp.getApplication(),
                2614, bundle);
    }

    /**
     * Forwards a statistics map only when linker is "type_a2p" and the map holds both an event key
     * and a version key. Returns true when it forwards and false otherwise. The map is copied
     * before those two keys are removed, so the caller's map is unchanged and the remaining
     * entries travel as event_detail.
     */
    public static boolean xyJfStatistic(String linker, Map<String, Object> statistics) {
        if (!TextUtils.isEmpty(linker) && "type_a2p".equals(linker) && statistics != null
                && statistics.containsKey("event") && statistics.containsKey("version")) {
            HashMap<String, Object> map = new HashMap<>(statistics);
            map.remove("event");
            map.remove("version");
            Bundle statisticsParams = new Bundle();
            String event = null;
            // A non-String event is sent as null and a non-Integer version as 0, instead of
            // failing the cast.
            if (statistics.get("event") instanceof String) {
                event = (String) statistics.get("event");
            }
            int version = 0;
            if (statistics.get("version") instanceof Integer) {
                version = (int) statistics.get("version");
            }
            statisticsParams.putString("event", event);
            statisticsParams.putInt("version", version);
            statisticsParams.putSerializable("event_detail", map);
            IpEventController.getInstance().onEvent("scene_xy_statistic_event", null, statisticsParams);
            return true;
        }
        return false;
    }
}
