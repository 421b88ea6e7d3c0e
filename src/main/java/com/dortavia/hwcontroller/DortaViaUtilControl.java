/*
 * Routes the messaging app's smart-message and A2P features to a plugin processor, which is
 * fetched afresh from DortaViaProcessorFactory's holder on every call. Because of that, most
 * methods fall back to false, -1, an empty Optional, the given default or a no-op while no
 * processor is present. Setting values are cached in static fields: initSettingParam loads them
 * and sets sHasInitParams, after which the getters return the cached values instead of reading
 * their sources again. initDortaViaPlugin loads those settings and then hands the processor its
 * resource helper and action proxy before calling its init, while initA2pPlugin starts push
 * handling, IP-message preloading and the init report. Switch state is mirrored across the
 * processor's key/value config, app preferences and Settings.Global, and agreement HTML is turned
 * into clickable spans that dispatch back into these helpers.
 */
package com.dortavia.hwcontroller;

import localsearch.BackgroundExecutor;
import localsearch.LocalSearchExecutor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.util.LruCache;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.entry.api.ICache;
import com.hihonor.linker.entry.api.IDortaViaUtilProcessor;
import com.hihonor.linker.entry.api.stub.ISdkCallBack;
import com.hihonor.linker.entry.api.stub.ISdkDoAction;
import com.hihonor.linker.push.LinkerPushAgent;
import com.hihonor.linker.utils.ThreadUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.util.SharedPrefsHelper;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.mms.util.MainHandler;
import com.dortavia.proxy.LinkerAssistantProxy;
import com.dortavia.proxy.LinkerProxy;
import com.dortavia.proxy.LinkerPushAgentProxy;
import com.dortavia.proxy.PermissionNoticeDialogProxy;
import com.dortavia.proxy.SdkDoActionProxy;
import com.dortavia.receiver.AppInstallReceiver;
import com.dortavia.util.EnvUtils;
import com.dortavia.util.IpMessageDbUtil;
import com.dortavia.util.LoadPreFixCallBack;
import com.dortavia.util.ResourceImpl;
import com.dortavia.util.DortaViaConstant;
import com.dortavia.util.DortaViaSwitcher;
import com.dortavia.util.DortaViaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能短信和国际Linker插件交互控制类
 */
public class DortaViaUtilControl {
    /**
     * JSON key under which deleteBubbleDataFromDbByMsgIds hands the list of message ids to the
     * processor's channel action.
     */
    public static final String DEL_KEY = "delKey";
    private static final int DELAY_INIT_PLUGIN_TIME = 1000;
    /**
     * Values of the Settings.Global switches: -1 is what getIntelligentIpMessageEnable returns
     * when its key is unset or the context is null, while isIntelligentMessageEnable treats only 1
     * as on and an unset key as 0.
     */
    private static final int INTELLIGENT_MESSAGE_SWITCH_DEFAULT = -1;
    private static final int INTELLIGENT_MESSAGE_SWITCH_DISABLE = 0;
    private static final int INTELLIGENT_MESSAGE_SWITCH_ENABLE = 1;
    private static final String INTELLIGENT_MESSAGE_SWITCH = "intelligent_message_enabled";
    /**
     * Number prefix checked by isPubPortByLocal; the comparison is a plain startsWith on the
     * number text.
     */
    private static final String IP_MSG_TAG = "000001";
    /**
     * Keys read from the params map in backToComposeIfOnPubPortal.
     */
    private static final String KEY_IS_PUB_PORTAL = "isPubPortal";
    /**
     * Processor config keys read through getConfigValueByKeyBySafe, so a failing lookup yields the
     * empty default rather than an exception.
     */
    private static final String KEY_MSG_DETAIL_MSG_TYPE_TEXT = "mms_msg_detail_top_msg_type_text";
    private static final String KEY_INPUT_HINT = "mms_msg_detail_input_hint_text";
    private static final String KEY_THREAD_ID = "threadId";
    /**
     * Link targets carried in agreement HTML; AgreementClickSpan compares each link URL against
     * these four, and any other URL is opened as a web agreement page.
     */
    private static final String SERVICE = "service";
    private static final String PERSONALISE = "personalise";
    private static final String REQUIRE_PERMISSIONS = "require_permissions";
    private static final String AGREEMENT = "agreement";
    /**
     * Remembers the addresses seen per conversation thread so clearSdkCache can clear each of
     * them; it holds at most 10 thread ids, and once the least recently used one is evicted its
     * numbers are forgotten.
     */
    private static final LruCache<Integer, List<String>> CONVERSATION_NUMBERS = new LruCache<>(10);
    /**
     * Initial capacity for the small HashMaps built in this class.
     */
    private static final int DEFAULT_CAPACITY_SIZE = 10;
    /**
     * Becomes true at the end of initSettingParam; from then on getEnhance, getBubbleStyle and
     * getUpdateType return the static values below instead of reading config or preferences.
     */
    private static boolean sHasInitParams = false;
    /**
     * Cached settings with their defaults: enhance off, bubble style 2 (the valid styles are 1 and
     * 2) and update type 1.
     */
    private static boolean sSettingDortaViaEnhance = false;
    private static int sSettingDortaViaBubble = 2;
    private static int sSettingDortaViaUpdateType = 1;

    /**
     * Theme tracking for isChangeTheme; -1 means no mode has been recorded or set yet.
     */
    private static int sLastThemeMode = -1;
    private static int sCurrentThemeMode = -1;
    /**
     * Action proxy created in initDortaViaPlugin; downLoadApp does nothing while this is still
     * null.
     */
    private static ISdkDoAction sISdkDoAction = null;
    /**
     * Set when checkSimCardChange fires and never cleared in this class, so the SIM-change action
     * is sent at most once per process.
     */
    private static boolean sIsCallSimChange = false;
    /**
     * Guards initDortaViaPlugin against overlapping runs; it is read and written under the class
     * lock.
     */
    private static volatile boolean sIsInitializing = false;
    private static Boolean sIsOnlyHaveTelecomCard = null;
    /**
     * Bound to the main looper, so the init report posted by initA2pPlugin runs on the UI thread
     * whichever thread called it.
     */
    private static Handler initHandler = new Handler(Looper.getMainLooper());

    /**
     * 将HTML文字中的超链接替换为可点击的协议链接
     * @param context 上下文
     * @param uri HTML文字
     * @return 设置超链接后的文字
     */
    public static CharSequence getAgreementSpannableText(Context context, String uri) {
        // Null or empty input is returned unchanged, so null in gives null out.
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        CharSequence spantext = Html.fromHtml(uri);
        // Only a Spannable result can carry URLSpans; any other parse result is returned as it is.
        if (!(spantext instanceof Spannable)) {
            return spantext;
        }
        int end = spantext.length();
        Spannable sp = (Spannable) spantext;
        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        // Spans are changed on a copy while start and end positions are read from the original sp,
        // whose spans stay intact; removing each URLSpan from the copy keeps the default link
        // click from firing alongside the agreement span.
        SpannableStringBuilder style = new SpannableStringBuilder(spantext);

        for (URLSpan url : urls) {
            style.removeSpan(url);
            if (url != null) {
                // The link's URL becomes the span's type: an anchor whose href is "agreement"
                // yields a span that opens the permission notice dialog, and an href matching none
                // of the four known values opens the web page with agreement_type set to that
                // href.
                style.setSpan(new TypefaceSpan("HnChinese-medium"), sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(new AgreementClickSpan(context, url.getURL()), sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }

    /**
     * 协议超链接的点击处理
     */
    private static class AgreementClickSpan extends ClickableSpan {
        final Context context;
        final String type;

        public AgreementClickSpan(Context context, String type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // require_permissions links are styled but clicking them does nothing.
            if (REQUIRE_PERMISSIONS.equals(type)) {
                return;
            } else if (SERVICE.equals(type)) {
                // The service link needs the add-service feature flag; without it the click only
                // writes a log line.
                if (!EnvUtils.sIsAddedServiceFeature) {
                    CspLog.info(EnvUtils.TAG, "Not support add service feature");
                    return;
                }
                // Each Optional.map step yields empty when the factory or its processor is null,
                // so the call is skipped instead of failing.
                Optional.of(LinkerProxy.getInstance()).map(LinkerProxy::getProcessorFactory).map(cspProcessorFactory ->
                        cspProcessorFactory.getLinkerProcessor())
                        .ifPresent(linkerProcessor -> linkerProcessor.call("onLinkerAddServiceClick", new HashMap<>()));
                return;
            } else if (AGREEMENT.equals(type)) {
                // The dialog needs an Activity to show on; with any other context the click is
                // ignored.
                if (context instanceof Activity) {
                    PermissionNoticeDialogProxy.createDialog().showDialog((Activity) context);
                }
                return;
            } else if (PERSONALISE.equals(type)) {
                Optional.of(LinkerProxy.getInstance()).map(LinkerProxy::getProcessorFactory).map(cspProcessorFactory ->
                        cspProcessorFactory.getLinkerProcessor())
                        .ifPresent(linkerProcessor -> linkerProcessor.call("personalise", new HashMap<>()));
                return;
            }
            // Fallback for every other type: the processor opens a web page for channel type
            // open_ip_privacy_web, with the type as agreement_type and no JSON data or channel
            // code.
            Map<String, String> args = new HashMap<>(DEFAULT_CAPACITY_SIZE);
            args.put("agreement_type", type);
            startWebActivity(context, null, "open_ip_privacy_web", null, args);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            // super is not called, so the default link styling (link colour and underline) is not
            // applied; require_permissions text looks like normal primary text while the other
            // links use the activated colour.
            if (REQUIRE_PERMISSIONS.equals(type)) {
                textPaint.setColor(context.getResources().getColor(R.color.text_color_primary, context.getTheme()));
            } else {
                textPaint.setColor(context
                        .getResources().getColor(R.color.text_color_primary_activated, context.getTheme()));
            }
        }
    };

    /**
     * 国际linker打开web页面方法
     * @param context 上下文
     * @param data 打开web页面的数据
     * @param channelType 渠道类型
     * @param channelCode 渠道编码
     * @param params 扩展参数
     * @return 是否打开web页面成功
     */
    public static boolean startWebActivity(Context context,
                                            JSONObject data,
                                            String channelType,
                                            String channelCode,
                                            Map<String, String> params) {
        // Returns false when no processor is registered, otherwise whatever the processor reports
        // about opening the page.
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.startWebActivity(context, data, channelType, channelCode, params);
        }
        return false;
    }

    /**
     * 更改消息详情界面的itemMenu是否显示
     * @param menuId itemMenu的id
     * @param orgPhoneNum 电话号码
     * @return 是否可以显示
     */
    public static boolean isShowMenuItem(int menuId, String orgPhoneNum) {
        // The number is passed in a Bundle under "orgPhoneNum"; without a processor the menu item
        // is hidden.
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            Bundle b = new Bundle();
            b.putString("orgPhoneNum", orgPhoneNum);
            return dortaViaUtilProcessor.isShowCornerMenuItem(menuId, b);
        }
        return false;
    }

    /**
     * Unlike most checks here this defaults to true, so port numbers stay visible when no
     * processor is present.
     */
    public static boolean isShowPortNumber() {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.isShowPortNum();
        }
        return true;
    }

    /**
     * 打开号码对应的A2P短信页面
     * @param context 上下文
     * @param contact 联系人
     * @return 是否打开页面
     */
    public static boolean startHomeActivity(Context context, Contact contact) {
        // Page type 1 is opened only when the processor reports either a public portal or a public
        // port for the contact's number.
        if (context == null || contact == null) {
            return false;
        }
        String number = contact.getNumber();
        if (hasA2PPubPortal(number) || isPubPort(number)) {
            startA2PSmsPage(context, 1, number);
            return true;
        }
        return false;
    }

    /**
     * 打开号码对应的A2P短信页面
     * @return 是否打开页面
     */
    public static boolean startHomeActivity(Context context, String number, boolean canOpen) {
        if (context == null) {
            return false;
        }
        // The two processor checks are evaluated before canOpen, so they still run, and log when
        // the processor is missing, even when canOpen alone would open the page.
        if (hasA2PPubPortal(number) || isPubPort(number) || canOpen) {
            startA2PSmsPage(context, 1, number);
            return true;
        }
        return false;
    }

    /**
     * Puts the number under "address" and lets the processor open the page of the given type;
     * startHomeActivity passes 1 and startComplaintActivity passes 2. Without a processor nothing
     * is opened.
     */
    private static void startA2PSmsPage(Context context, int pageType, String number) {
        IDortaViaUtilProcessor dortaViaUtilProcessor =
                DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            Bundle bundle = new Bundle();
            bundle.putString("address", number);
            dortaViaUtilProcessor.openDortaViaPage(context, pageType, bundle);
        }
    }

    public static void startComplaintActivity(Context context, String number) {
        if (context != null) {
            startA2PSmsPage(context, 2, number);
        }
    }

    /**
     * 检测号码是否有公众平台主页
     */
    public static boolean hasA2PPubPortal(String phoneNumber) {
        // Returns false and logs an error when no processor exists.
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.hasPubPortal(phoneNumber);
        } else {
            CspLog.error(EnvUtils.TAG, "hasA2PPubPortal dortaViaUtilProcessor=null");
        }
        return false;
    }

    /**
     * 检测号码是否为公众平台号码
     */
    public static boolean isPubPort(String number) {
        // Returns false and logs an error when no processor exists, as hasA2PPubPortal does.
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.isPubPort(number);
        } else {
            CspLog.error(EnvUtils.TAG, "isPubPort dortaViaUtilProcessor=null");
        }
        return false;
    }

    /**
     * 本地判断号码是否以IP消息标识开头
     */
    public static boolean isPubPortByLocal(String number) {
        // String.valueOf turns null into the text "null", so a null number returns false instead
        // of throwing; any number beginning with IP_MSG_TAG counts, with no processor involved.
        if (String.valueOf(number).startsWith(IP_MSG_TAG)) {
            CspLog.verbose(EnvUtils.TAG, "local check number is ip-msg-tag true");
            return true;
        }
        return false;
    }

    /**
     * Forwards the application's current font scale so the processor can react to a changed text
     * size.
     */
    public static void checkFontSizeChange() {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.observerFontSizeChange(MmsApp.getApplication().getResources().getConfiguration().fontScale);
        }
    }

    public static void checkThemeChange() {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.observerTheme();
        }
    }

    public static int getSimIndex(SmsMessage sms) {
        // In single-SIM mode every message maps to index 0 without asking LayoutUtils for the
        // message's slot.
        if (LayoutUtils.isSingleSimMode()) {
            return 0;
        }
        return LayoutUtils.getSimIndex(sms);
    }

    /**
     * Returns false when no processor exists.
     */
    public static boolean isSimpleMsg(String address) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return  dortaViaUtilProcessor.isSimpleMsg(address);
        }
        return false;
    }

    /**
     * Reports each new mode once: with sLastThemeMode at -1, setThemeMode(2) makes the next call
     * record 2, tell the processor through checkThemeChange and return true, and later calls
     * return false until a different mode is set. Before any setThemeMode call it always returns
     * false.
     */
    public static boolean isChangeTheme() {
        if (sCurrentThemeMode != -1) {
            if (sCurrentThemeMode != sLastThemeMode) {
                sLastThemeMode = sCurrentThemeMode;
                checkThemeChange();
                return true;
            }
        }
        return false;
    }

    public static void setThemeMode(int themeMode) {
        sCurrentThemeMode = themeMode;
    }

    /**
     * 国际Linker的协议信息发生变更处理
     */
    public static void checkAndNotifySwitchStatus() {
        // All values are read before anything is changed, so the log line and the agreement status
        // sent at the end reflect the state on entry.
        String a2pUserVersion = SharedPrefsHelper.getInstance(MmsApp.getApplication()).getA2pUserVersion();
        String a2pPrivacyVersion = SharedPrefsHelper.getInstance(MmsApp.getApplication()).getA2pPrivacyVersion();
        boolean a2pOldAgreementStatus = SharedPrefsHelper.getInstance(MmsApp.getApplication()).isA2pAgreeAgreement();
        boolean smartSwitch = getEnhance();
        boolean linkerSwitch = PreferenceUtils.isA2pEnhanceOpen(MmsApp.getApplication());
        CspLog.info(EnvUtils.TAG, "a2pUserVersion:" + a2pUserVersion + ",a2pPrivacyVersion:" + a2pPrivacyVersion
                + ",a2pOldAgreementStatus: " + a2pOldAgreementStatus + ",linkerSwitch:" + linkerSwitch + ",smartSwitch:" + smartSwitch);
        // In merge style the A2P preference wins: if it is on, enhance is set true through
        // setA2pEnhance; if both switches are off, both are set false; if only the smart switch is
        // on, dortavia_enhance stays true in config while the A2P preference and linker_enhance
        // are turned off.
        if (EnvUtils.sIsLinkerMergeStyle) {
            if (linkerSwitch) {
                setA2pEnhance(MmsApp.getApplication(), true);
            } else if (!smartSwitch) {
                setA2pEnhance(MmsApp.getApplication(), false);
            } else {
                setConfigValueBykey("dortavia_enhance", String.valueOf(true));
                PreferenceUtils.setA2pEnhanceOpen(MmsApp.getApplication(), false);
                setConfigValueBykey("linker_enhance", String.valueOf(false));
            }
        } else {
            // Outside merge style the A2P preference is copied into the linker_enhance config key
            // as "true" or "false".
            setConfigValueBykey("linker_enhance",
                    String.valueOf(PreferenceUtils.isA2pEnhanceOpen(MmsApp.getApplication())));
        }
        // Runs last, after the preference may have changed above, since
        // notifyAgreementVersionToPlugin includes the versions only when the A2P preference is on.
        notifyAgreementVersionToPlugin(a2pUserVersion, a2pPrivacyVersion, a2pOldAgreementStatus);
    }

    public static int parseSmsType(Context context, String smsBody, String phoneNum, String msgDate, int orginSimIndex,
        Map<String, String> eventExtend, int smsTypeInd) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        // -1 means no parse; it is returned when there is no processor or the feature is disabled
        // in MmsConfig.
        if (dortaViaUtilProcessor == null || !MmsConfig.isDortaViaEnabled()) {
            return -1;
        }
        // A caller's map is changed in place: the standard entries from getExtend (without "from")
        // are added and overwrite any same-named keys it already had.
        if (eventExtend == null) {
            eventExtend = getExtend(orginSimIndex, false, null);
        } else {
            eventExtend.putAll(getExtend(orginSimIndex, false, null));
        }
        return dortaViaUtilProcessor.parseSmsType(context, smsBody, phoneNum, msgDate, eventExtend, smsTypeInd);
    }

    public static void queryNewNumRules(String smscBodyInd, int orginSimIndex, int receivedTime, Map<String, String> pseudoCardNumMap, final LoadPreFixCallBack callback) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            // Adapts the app's LoadPreFixCallBack to the processor's ISdkCallBack, forwarding
            // every argument; a null callback is passed on as null.
            dortaViaUtilProcessor.queryNewNumRules(smscBodyInd, orginSimIndex, receivedTime, pseudoCardNumMap, callback == null ? null : new ISdkCallBack(){
                @Override
                public void execute(Object... object) {
                    callback.execute(object);
                }
            });
        }
    }

    public static void addConversationNumber(int threadId, String address) {
        // Addresses rejected by isStringNull are not recorded. Each thread's list keeps an address
        // once, in order of first sighting.
        if (DortaViaUtils.isStringNull(address)) {
            return;
        }
        LruCache<Integer, List<String>> conversationNumbers = CONVERSATION_NUMBERS;
        List<String> numbers = conversationNumbers.get(threadId);
        if (numbers == null) {
            List<String> items = new ArrayList<>();
            items.add(address);
            conversationNumbers.put(threadId, items);
        } else if (!numbers.contains(address)) {
            numbers.add(address);
        }
    }

    private static void clearConversationNumbers(int threadId) {
        CONVERSATION_NUMBERS.remove(threadId);
    }

    public static void clearSdkCache(Context context, int threadId, String address) {
        if (context == null) {
            return;
        }

        // With no recorded numbers only the given address is cleared; otherwise every recorded
        // number is cleared and the given address is not used, then the thread's entry is dropped
        // so the next call starts empty.
        List<String> numbers = CONVERSATION_NUMBERS.get(threadId);
        if (numbers == null || numbers.size() == 0) {
            clearCacheByNum(context, address);
            return;
        }
        int size = numbers.size();
        for (int i = 0; i < size; i++) {
            clearCacheByNum(context, numbers.get(i));
        }
        clearConversationNumbers(threadId);
    }

    private static void clearCacheByNum(Context context, String address) {
        // The processor is used here only through its ICache methods; a missing processor makes
        // this a no-op.
        ICache dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.clearCacheByNum(context, address);
        }
    }

    public static void loadDataToCacheByNum(Context context, String address, long time) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            // The processor check happens on the caller's thread, but the load runs later on
            // LocalSearchExecutor, where the runnable fetches the processor again.
            LocalSearchExecutor.submit(new LoadDataToCacheByNumRunnable(context, address, time));
        }
    }

    private static class LoadDataToCacheByNumRunnable implements Runnable {

        private Context mContext;

        private String mNum;
        private long mMsgReceiveTime;

        private static final String KEY_LOAD_DATA_CACHE_EXTEND_SMSTIME = "load_data_cache_extend_smstime";

        public LoadDataToCacheByNumRunnable(Context context, String num, long msgReceiveTime) {
            mContext = context;
            mNum = num;
            mMsgReceiveTime = msgReceiveTime;
        }

        @Override
        public void run() {
            // Skips the load when the context is an Activity that is already finishing, since the
            // work may run after the screen has closed.
            if (mContext instanceof Activity) {
                if (((Activity) mContext).isFinishing()) {
                    return;
                }
            }
            IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
            if (dortaViaUtilProcessor != null) {
                CspLog.info("xiaoyuan", "DortaViaUtilControl invoke New LoadDataToCacheByNum");
                // The newer API receives the message receive time in a params map; only if it
                // returns false is the older two-argument load called.
                HashMap<String, Object> params = new HashMap<>(DEFAULT_CAPACITY_SIZE);
                params.put(KEY_LOAD_DATA_CACHE_EXTEND_SMSTIME, mMsgReceiveTime);
                boolean invokeNewAPI = dortaViaUtilProcessor.loadDataToCacheByNum(mContext, mNum, params);
                if (!invokeNewAPI) {
                    CspLog.info("xiaoyuan", "DortaViaUtilControl LoadDataToCacheByNum");
                    dortaViaUtilProcessor.loadDataToCacheByNum(mContext, mNum);
                }
            }
        }
    }

    /**
     * 用户全局开关，开启或关闭“智能消息”总开关
     * @param context 上下文
     * @param isEnhance 是否开启“智能消息”总开关
     */
    public static void setEnhance(Context context, boolean isEnhance) {
        // Simple mode forces the cached value off whatever the caller asked.
        sSettingDortaViaEnhance = MmsConfig.isSimpleMode() ? false : isEnhance;
        // In merge style only the static field changes; the config write and the SIM-change check
        // happen only outside merge style.
        if (!EnvUtils.sIsLinkerMergeStyle) {
            setConfigValueBykey("dortavia_enhance", String.valueOf(sSettingDortaViaEnhance));
            if (sSettingDortaViaEnhance) {
                // The SIM-change action is sent at most once, and only when checkNetWork with type
                // 2 returns 0.
                if (!sIsCallSimChange && checkNetWork(context, 2) == 0) {
                    checkSimCardChange(context);
                }
            }
        }
    }

    /**
     * 设置“智能消息”总开关
     * @param context 上下文
     * @param isEnhance 是否开启“智能消息”总开关
     */
    private static void setLinkerSmartMsgEnhance(Context context, boolean isEnhance,
            boolean enableFromBehavior) {
        if (context == null) {
            return;
        }
        // The cached value respects simple mode, but the preference and config key below receive
        // the caller's raw value.
        sSettingDortaViaEnhance = MmsConfig.isSimpleMode() ? false : isEnhance;
        if (sSettingDortaViaEnhance) {
            if (!sIsCallSimChange && checkNetWork(context, 2) == 0) {
                checkSimCardChange(context);
            }
        }
        // Only behaviour-driven changes are mirrored into the A2P preference; setA2pEnhance passes
        // true.
        if (enableFromBehavior) {
            PreferenceUtils.setA2pEnhanceOpen(context, isEnhance);
        }
        setConfigValueBykey("linker_smart_message_enhance", String.valueOf(isEnhance));
    }

    public static boolean getEnhance() {
        // Simple mode always reports off, without touching the cached value.
        if (MmsConfig.isSimpleMode()) {
            CspLog.info(EnvUtils.TAG, "DortaVia enhance false for simple mode");
            return false;
        }
        if (sHasInitParams) {
            return sSettingDortaViaEnhance;
        }
        // Only the exact text "true" counts as on. The default passed is the bubble style as text,
        // so when no processor exists the default comes back and the result is false.
        sSettingDortaViaEnhance = Boolean.TRUE.toString().equals(getConfigValueByKey("dortavia_enhance", String.valueOf(sSettingDortaViaBubble)));
        return sSettingDortaViaEnhance;
    }

    public static Optional<Object> callChannelAction(Context context, String action, JSONObject params) {
        // Returns empty when the processor is missing, the context is null or the action is
        // rejected by isStringNull; otherwise the holder's result.
        DortaViaProcessorFactory.DortaViaUtilProcessorHolder processorHolder = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder();
        if (!processorHolder.isProcessorExists() || context == null || DortaViaUtils.isStringNull(action)) {
            return Optional.empty();
        }
        return processorHolder.callChannelAction(context, action, params);
    }

    /**
     * 对外接口提供：删除智能短信及其Bubble
     */
    public static void cleanSdkBubbleDataFromCache(String msgId, String from) {
        // Clears cached data for one message through the processor's ICache methods; a no-op
        // without a processor.
        ICache dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.cleanSdkBubbleDataFromCache(msgId, from);
        }
    }

    /**
     * 批量删除智能短信及其Bubble
     */
    public static void cleanSdkBubbleDataFromCache(List<Long> msgIds) {
        // Each id is cleared from the cache as the from argument with an empty msgId, then the
        // whole list is deleted from the database in one channel action.
        if (msgIds == null || msgIds.size() == 0) {
            return;
        }
        for (Long msgId : msgIds) {
            cleanSdkBubbleDataFromCache("", String.valueOf(msgId));
        }
        deleteBubbleDataFromDbByMsgIds(msgIds);
    }

    public static void deleteBubbleDataFromDbByMsgIds(List<Long> msgIds) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor == null) {
            CspLog.debug("xiaoyuan", "DortaViaUtilControl deleteBubbleDataFromDbByMsgIds error:DortaViaUtilProcessor is null");
            return;
        }
        try {
            // The list goes under DEL_KEY and is sent with a null context; a JSONException only
            // logs, and the cache entries cleared earlier stay cleared.
            JSONObject param = new JSONObject();
            param.put(DEL_KEY, msgIds);
            dortaViaUtilProcessor.callChannelAction(null, "xy.action_del_message_by_msgids", param);
        } catch (JSONException e) {
            CspLog.error("xiaoyuan", "DortaViaUtilControl deleteBubbleDataFromDbByMsgIds error:" + e.getMessage());
        }
    }

    /**
     * Unlike the Long-list variant, this clears cache entries only and deletes nothing from the
     * database.
     */
    public static void deleteTedDortaViaFromCache(List<String> messageIds) {
        if (messageIds == null || messageIds.size() == 0) {
            CspLog.error("xiaoyuan", "deleteTedDortaViaFromCache msgIds is null ");
            return;
        }
        for (String msgId : messageIds) {
            cleanSdkBubbleDataFromCache("", msgId);
        }
    }

    /**
     * 清除国际linker App安装状态缓存数据
     */
    public static void cleanAppInstallStatusCache() {
        ICache dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.cleanAppInstallStatusCache();
        }
    }

    /**
     * 清除国际linker Bubble View缓存数据
     */
    public static void cleanBubbleViewCache() {
        ICache dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.cleanBubbleViewCache();
        }
    }

    public static void onBehaviorEvent(int type, Bundle args) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.onBehaviorEvent(type, args);
        }
    }

    /**
     * A null phone sends null args instead of an empty Bundle.
     */
    public static void onBehaviorEventByPhone(int type, final String phone) {
        Bundle args = null;
        if (phone != null) {
            args = new Bundle();
            args.putString("phoneNum", phone);
        }
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.onBehaviorEvent(type, args);
        }
    }

    public static void onEnterSms(Activity activity) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        // Does nothing when either the activity or the processor is missing.
        if (activity != null && dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.onEnterSms(activity);
        }
    }

    /**
     * 国际linker插件初始化：推送初始化、预加载IP消息并上报初始化
     * @param context 上下文
     */
    public static void initA2pPlugin(Context context) {
        if (context == null) {
            return;
        }

        // onCreate runs in every process; push init, IP-message preload and the init report happen
        // only in the main process, while the app-install receiver is registered in every process.
        LinkerProxy.getInstance().onCreate();
        if (ContextUtils.isMainProcess(context)) {
            // Runs off the main thread at background priority: the push agent is initialised with
            // the IP-message callback first, then the chat rows without a port are preloaded.
            BackgroundExecutor.execute(() -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                LinkerPushAgentProxy.getInstance().init(context, IpMessageController.IP_MSG_CALLBACK);
                Cursor cursor = IpMessageDbUtil.getNoPortDataFromChat();
                // The finally block closes the cursor even if preloading throws.
                try {
                        LinkerAssistantProxy.getInstance().preLoadIpMsg(cursor);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            });
            // The init report is posted to the main looper: immediately for this DortaVia variant,
            // otherwise after DELAY_INIT_PLUGIN_TIME, which is 1000 ms.
            if (DortaViaSwitcher.isHihonorDortaVia()) {
                initHandler.post(() -> {
                    // The host context is reported, not the context passed to initA2pPlugin.
                    reportInit(ContextUtils.getHostContext());
                });
            } else {
                initHandler.postDelayed(() -> {
                    reportInit(ContextUtils.getHostContext());
                }, DELAY_INIT_PLUGIN_TIME);
            }
        }
        AppInstallReceiver.registerAppInstallReceiver();
    }

    /**
     * 初始化智能短信插件
     * @param context 上下文
     */
    public static void initDortaViaPlugin(Context context) {
        if (context == null) {
            CspLog.debug(DortaViaConstant.TAG_A2P_MESSAGE, "DortaViaUtilControl init, context is null");
            return;
        }
        // A second call made while one is running returns at once without waiting for it; because
        // the flag is cleared in finally, later calls run the whole initialisation again.
        synchronized (DortaViaUtilControl.class) {
            if (sIsInitializing) {
                return;
            }
            sIsInitializing = true;
        }
        try {
            CspLog.debug("xiaoyuan", "DortaViaUtilControl Smart SMS Plugin Init begin");
            // Settings are loaded first, so the cached values are in place even when no processor
            // exists and the method stops below.
            DortaViaUtilControl.initSettingParam(context);
            IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
            if (dortaViaUtilProcessor == null) {
                CspLog.debug("xiaoyuan", "DortaViaUtilControl Smart SMS Plugin Init fail DortaViaUtilProcessor is null");
                return;
            }
            // The resource helper and the action proxy are handed to the processor before init,
            // and the proxy is kept in sISdkDoAction for downLoadApp.
            dortaViaUtilProcessor.setResourceUtil(ResourceImpl.getInstance());
            sISdkDoAction = SdkDoActionProxy.create();
            dortaViaUtilProcessor.setSdkDoAction(sISdkDoAction);
            dortaViaUtilProcessor.init(context);

            boolean isA2pOpenEnhance = PreferenceUtils.isA2pEnhanceOpen(context);
            CspLog.info("xiaoyuan", "isA2pOpenEnhance:" + isA2pOpenEnhance);
            // A push token is requested only when the A2P preference is on.
            if (isA2pOpenEnhance) {
                LinkerPushAgent.getInstance().getTokenAsync(null, null);
            }
            CspLog.debug("xiaoyuan", "DortaViaUtilControl Smart SMS Plugin Init end");
        } finally {
            synchronized (DortaViaUtilControl.class) {
                sIsInitializing = false;
            }
        }
    }

    public static int getBubbleStyle(Context context) {
        // Before initSettingParam has run, the stored preference (default 2) replaces the cached
        // value; afterwards the cached value is used. Both paths validate the style before
        // returning it.
        if (!sHasInitParams && context != null) {
            SharedPreferences prefs = LayoutUtils.getPreferences(context);
            if (prefs != null) {
                sSettingDortaViaBubble = prefs.getInt("dortavia_bubble", 2);
            }
            checkBubbleStyle(context);
            return sSettingDortaViaBubble;
        }
        checkBubbleStyle(context);
        return sSettingDortaViaBubble;
    }

    public static void setBubbleStyle(Context context, int bubbleStyle) {
        // The cached value changes even when the context is null or preferences are unavailable;
        // apply writes the preference asynchronously.
        sSettingDortaViaBubble = bubbleStyle;
        if (context != null) {
            SharedPreferences prefs = LayoutUtils.getPreferences(context);
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("dortavia_bubble", bubbleStyle);
            editor.apply();
        }
    }

    private static void checkBubbleStyle(Context context) {
        // Only styles 1 and 2 are valid; any other value, for example 5 read from preferences, is
        // logged and replaced by 2, which is also persisted.
        int[] allowType = new int[] { 1, 2 };
        boolean isTypeValid = false;
        for (int type : allowType) {
            if (sSettingDortaViaBubble == type) {
                isTypeValid = true;
                break;
            }
        }
        if (!isTypeValid) {
            CspLog.error("xiaoyuan", "bubble style is not valid");
            setBubbleStyle(context, 2);
        }
    }

    public static int getUpdateType() {
        if (sHasInitParams) {
            return sSettingDortaViaUpdateType;
        }

        // Before initSettingParam the value comes from config key SUPPORT_NETWORK_TYPE with
        // default "1"; a value that fails to parse, such as "abc", is logged and the previous
        // cached value, initially 1, is kept.
        String updateType = getConfigValueByKey("SUPPORT_NETWORK_TYPE",
                String.valueOf(1));
        if (!DortaViaUtils.isStringNull(updateType)) {
            try {
                int updateTypeValue = SafeNumberParser.parseIntOrThrow(String.valueOf(updateType));
                sSettingDortaViaUpdateType = updateTypeValue;
            } catch (IllegalArgumentException e) {
                CspLog.error("xiaoyuan", "DortaViaUtilControl getUpdateType has exception value=" + updateType);
            }
        }
        return sSettingDortaViaUpdateType;
    }

    public static void setUpdateType(Context context, int updateType) {
        // Updates the cache and the SUPPORT_NETWORK_TYPE config key; the context argument is not
        // used.
        sSettingDortaViaUpdateType = updateType;
        setConfigValueBykey("SUPPORT_NETWORK_TYPE", String.valueOf(updateType));
    }

    public static void setNoShowAgain(Context context, boolean isNotPrompted) {
        PreferenceUtils.setNoShowAgain(context, isNotPrompted);
    }

    public static int checkNetWork(Context context, int type) {
        // -1 when no processor exists; the callers in this class act only on a result of 0.
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.checkNetWork(context, type);
        }
        return -1;
    }

    public static void downLoadApp(Context context, String packageName, String appLevel) {
        // Does nothing until initDortaViaPlugin has created sISdkDoAction.
        if (sISdkDoAction != null) {
            sISdkDoAction.downLoadApp(context, packageName, appLevel, null);
        }
    }

    private static void checkSimCardChange(Context context) {
        // The flag is set before sending, so the action is not sent again even if this send has no
        // effect.
        if (context == null || sIsCallSimChange) {
            return;
        }
        sIsCallSimChange = true;
        callChannelAction(context, "xy.action.sim_change", null);
    }

    public static void doAction(Context context, String action, JSONObject params, ISdkCallBack callBack, HashMap<String, Object> extend) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.doAction(context, action, params, callBack, extend);
        } else {
            CspLog.error("xiaoyuan", "DortaViaUtilControl doAction fail DortaViaUtilProcessor is null");
        }
    }

    public static String getConfigValueByKey(String key, String defValue) {
        // Without a processor the caller's default is returned unchanged.
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.getConfigValueByKey(key, defValue);
        }
        return defValue;
    }

    public static String getConfigValueByKeyBySafe(String key, String defValue) {
        // Catches any Throwable, including errors raised inside the plugin, and returns the
        // default.
        try {
            return getConfigValueByKey(key, defValue);
        } catch (Throwable e) {
            CspLog.error("xiaoyuan", "getConfigValueByKeyBySafe error:" + e);
            return defValue;
        }
    }

    public static void setConfigValueBykey(String key, String value) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.setConfigValueByKey(key, value);
        }
    }

    public static Optional<String> getAlgorithmVersion() {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        // Empty when there is no processor or the processor returns null.
        Optional<String> version = Optional.empty();
        if (dortaViaUtilProcessor != null) {
            version = Optional.ofNullable(dortaViaUtilProcessor.getAlgorithmVersion());
        }
        return version;
    }

    public static Optional<String> getAlgorithmVersionByConfig() {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        Optional<String> version = Optional.empty();
        if (dortaViaUtilProcessor != null) {
            // Reads the same SMART_ALGORITHM_PVER key that setAlgorithmVersion writes, with null
            // as the default, so an unset key gives empty.
            version = Optional.ofNullable(
                dortaViaUtilProcessor.getConfigValueByKey("SMART_ALGORITHM_PVER", null));
        }
        return version;
    }

    public static void setAlgorithmVersion(String version) {
        DortaViaUtilControl.setConfigValueBykey("SMART_ALGORITHM_PVER", version);
    }

    public static MutableLiveData<String> getAlgorithmVersionByObserver() {
        MutableLiveData<String> observer = new MutableLiveData<>();
        // The LiveData is returned at once while the lookup runs on a background thread; the value
        // is posted only if observers are attached when the lookup finishes, so a caller that
        // starts observing later never receives it.
        ThreadUtils.runOnThread(() -> {
            String version = DortaViaUtilControl.getAlgorithmVersion().orElse(null);
            if (observer != null && observer.hasObservers()) {
                CspLog.debug("xiaoyuan", "getAlgorithmVersionByObserver version=" + version);
                observer.postValue(version);
            } else {
                CspLog.error("xiaoyuan", "getAlgorithmVersionByObserver activity finish, hasObservers=false ");
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
        return observer;
    }

    public static void setA2pEnhance(Context context, Boolean a2pEnhance) {
        if (context == null) {
            return;
        }
        // In merge style the change goes through setLinkerSmartMsgEnhance with enableFromBehavior
        // true, which also updates the preference and the linker_smart_message_enhance key;
        // otherwise the preference and linker_enhance are written directly.
        if (EnvUtils.sIsLinkerMergeStyle) {
            setLinkerSmartMsgEnhance(context, a2pEnhance, true);
            return;
        }
        PreferenceUtils.setA2pEnhanceOpen(context, a2pEnhance);
        setConfigValueBykey("linker_enhance", String.valueOf(a2pEnhance));
    }

    private static void notifyAgreementVersionToPlugin(String userVersion, String privacyVersion, boolean a2pOldStatus) {
        // Versions are included only when the A2P preference is on, while linker_agreement is
        // always present; if a put fails, the partly built object is still saved under
        // linker_agreement_params.
        JSONObject changedJsonData = new JSONObject();
        try {
            if (PreferenceUtils.isA2pEnhanceOpen(MmsApp.getApplication())) {
                changedJsonData.put("user_version", userVersion);
                changedJsonData.put("privacy_version", privacyVersion);
            }
            changedJsonData.put("linker_agreement", a2pOldStatus);
        } catch (JSONException e) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "notifyAgreement JSONException");
        }

        DortaViaUtilControl.setConfigValueBykey("linker_agreement_params", changedJsonData.toString());
    }

    public static void saveAgreementParams(String agreementParams) {
        boolean a2pAgreeAgreement = false;
        // Empty input is ignored, and when LINKER_AGREEMENT_CHANGED is true nothing is stored or
        // reported.
        if (TextUtils.isEmpty(agreementParams)) {
            return;
        }
        try {
            JSONObject paramsData = new JSONObject(agreementParams);
            // optString yields "" for missing keys, so missing versions are saved as empty text
            // and count as no agreement.
            String userVersion = paramsData.optString("user_version");
            String privacyVersion = paramsData.optString("privacy_version");
            if (!paramsData.optBoolean("LINKER_AGREEMENT_CHANGED")) {
                SharedPrefsHelper.getInstance(MmsApp.getApplication()).setA2pUserVersion(userVersion);
                SharedPrefsHelper.getInstance(MmsApp.getApplication()).setA2pPrivacyVersion(privacyVersion);
                // Agreement counts as given only when both versions are non-empty and not "0":
                // user version "3" with privacy version "0" stores false, and that result is also
                // reported through A2pEventReporter.
                if (!TextUtils.isEmpty(userVersion) && !"0".equals(userVersion)
                        && !TextUtils.isEmpty(privacyVersion) && !"0".equals(privacyVersion)) {
                    a2pAgreeAgreement = true;
                }
                DortaViaUtilControl.setA2pAgreeAgreement(MmsApp.getApplication(), a2pAgreeAgreement);
                A2pEventReporter.onUserAgreementClick(a2pAgreeAgreement);
            }
        } catch (JSONException e) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "saveAgreementParams JSONException");
        }
    }

    public static void setA2pAgreeAgreement(Context context, Boolean a2pAgreeAgreement) {
        SharedPrefsHelper.getInstance(context).setA2pAgreeAgreement(a2pAgreeAgreement);
        // Agreeing stamps the current time in milliseconds; withdrawing resets the stored time to
        // 0.
        if (a2pAgreeAgreement) {
            SharedPrefsHelper.getInstance(context).setA2pAgreeTime(System.currentTimeMillis());
        } else {
            SharedPrefsHelper.getInstance(context).setA2pAgreeTime(0L);
        }
    }

    public static void initSettingParam(Context context) {
        // Without preferences nothing is loaded and sHasInitParams stays false, so the getters
        // keep reading their sources.
        SharedPreferences preferences = LayoutUtils.getPreferences(context);
        if (preferences == null) {
            return;
        }
        // The getters run while sHasInitParams is still false, so each reads its stored value into
        // the cache; the flag is set last to switch them over to the cached values.
        getEnhance();
        getBubbleStyle(context);
        getUpdateType();
        // initA2pParams overwrites the A2P frequency settings on every call.
        initA2pParams();
        sHasInitParams = true;
    }

    public static boolean isEnterpriseSms(String address, String body, Map<String, String> extend) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.isEnterpriseSms(address, body, extend);
        }
        return false;
    }

    public static int getIntelligentIpMessageEnable(Context context) {
        if (context == null) {
            return INTELLIGENT_MESSAGE_SWITCH_DEFAULT;
        }
        // Returns -1 when the key is unset or the context is null.
        return Settings.Global.getInt(context.getContentResolver(), "intelligent_message_ip_msg_enabled",
                INTELLIGENT_MESSAGE_SWITCH_DEFAULT);
    }

    public static void setIntelligentIpMessageEnable(Context context, int enable) {
        if (context == null) {
            return;
        }
        // Writing Settings.Global requires the WRITE_SECURE_SETTINGS permission; without it the
        // platform throws SecurityException.
        Settings.Global.putInt(context.getContentResolver(), "intelligent_message_ip_msg_enabled", enable);
    }

    public static boolean isIntelligentMessageEnable(Context context) {
        if (context == null) {
            return false;
        }
        // Only a stored 1 is on; an unset key reads as 0, so the switch is off by default.
        return Settings.Global.getInt(context.getContentResolver(), INTELLIGENT_MESSAGE_SWITCH,
                INTELLIGENT_MESSAGE_SWITCH_DISABLE) == INTELLIGENT_MESSAGE_SWITCH_ENABLE;
    }

    public static void setIntelligentMessageEnable(Context context, boolean isEnable) {
        if (context == null) {
            return;
        }
        Settings.Global.putInt(context.getContentResolver(), INTELLIGENT_MESSAGE_SWITCH, isEnable ?
                INTELLIGENT_MESSAGE_SWITCH_ENABLE : INTELLIGENT_MESSAGE_SWITCH_DISABLE);
    }

    private static void initA2pParams() {
        // Both values are written to the host context's preferences on every initSettingParam; the
        // time window is in milliseconds.
        PreferenceUtils.setA2pFrequencyCount(ContextUtils.getHostContext(), 1);
        // 30 天
        PreferenceUtils.setA2pFrequencyTime(ContextUtils.getHostContext(), 2592000000L);
    }

    public static void restoreSettingParam(Context context) {
        if (context == null) {
            return;
        }
        // Resets to defaults in this order: enhance off (which outside merge style also writes
        // config), bubble 2, update type 1, prompt shown again, and finally SharedPrefsHelper is
        // reset.
        setEnhance(context, false);
        setBubbleStyle(context, 2);
        setUpdateType(context, 1);
        setNoShowAgain(context, false);
        SharedPrefsHelper.getInstance(context).reset();
    }

    public static void showSendSmsDialog(Context context, ISdkCallBack callBack) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            // The dialog content comes from the string resources passed here; without a processor
            // only an error is logged and callBack is never invoked.
            dortaViaUtilProcessor.showSendSmsDialog(context, R.string.duoqu_send_sms_remind_content_2, R.string.duoqu_agree,
                    R.string.duoqu_setting_cancel, R.string.duoqu_send_sms_remind_title, -1, callBack);
        } else {
            CspLog.error("xiaoyuan", "DortaViaUtilControl showSendSmsDialog fail DortaViaUtilProcessor is null");
        }
    }

    public static void restoreA2PSettingParam(Context context) {
        if (context == null) {
            return;
        }
        // Restores prompting: the prompt is needed again, count and time are zeroed, and enhance
        // is switched off through setA2pEnhance so merge style also updates its keys.
        PreferenceUtils.setA2pNeedPrompt(context, true);
        setA2pEnhance(context, false);
        PreferenceUtils.setA2pPromptCount(context, 0);
        PreferenceUtils.setA2pPromptTime(context, 0L);
    }

    public static void backToComposeIfOnPubPortal(Map<String, String> params, Context context) {
        // Acts only when isPubPortal is "true" in any letter case and threadId is non-empty.
        if (params == null || params.isEmpty() || context == null) {
            return;
        }
        String isPubPortalValue = params.get(KEY_IS_PUB_PORTAL);
        if (!Boolean.TRUE.toString().equalsIgnoreCase(isPubPortalValue)) {
            return;
        }
        String threadId = params.get(KEY_THREAD_ID);
        if (TextUtils.isEmpty(threadId)) {
            return;
        }
        // The activity is started from the main handler; an unparsable thread id becomes 0 through
        // safeParseLong, and a missing activity is logged instead of thrown.
        MainHandler.getHandler().post(() -> {
            Intent mIntent = ComposeMessageActivity.createIntent(context,
                    SafeNumberParser.safeParseLong(threadId, 0L, DortaViaConstant.TAG_A2P_MESSAGE, KEY_THREAD_ID));
            IntentExEx.addHwFlags(mIntent, 16);
            try {
                context.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "backToComposeIfOnPubPortal ActivityNotFoundException");
            }
        });
    }

    public static String getIpMsgTypeText() {
        return getConfigValueByKeyBySafe(KEY_MSG_DETAIL_MSG_TYPE_TEXT, "");
    }

    public static String getIpMsgInputHint(Context context) {
        // Falls back to the built-in hint when config yields nothing and a context is given; with
        // a null context the empty string is returned.
        String iputHint = getConfigValueByKeyBySafe(KEY_INPUT_HINT, "");
        if (TextUtils.isEmpty(iputHint) && context != null) {
            iputHint = context.getString(R.string.service_message_input_hint_default);
        }
        return iputHint;
    }

    public static void reportInit(Context context) {
        // Skipped when the context is a ConversationList or the plugin is unavailable;
        // reportInitForReceiver differs only in passing true to tryInit.
        if ((context instanceof ConversationList) || !EnvUtils.isLinkerPluginAvailable()) {
            return;
        }
        LinkerProxy.getInstance().tryInit(false);
    }

    public static void reportInitForReceiver(Context context) {
        if ((context instanceof ConversationList) || !EnvUtils.isLinkerPluginAvailable()) {
            return;
        }
        LinkerProxy.getInstance().tryInit(true);
    }

    public static boolean isShowRejectIpMsg(String phoneNumber) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        // Returns false when no processor exists.
        if (dortaViaUtilProcessor != null) {
            return dortaViaUtilProcessor.isShowRejectIpMsg(phoneNumber);
        }
        return false;
    }

    public static void handleRejectOrReceiveIpMsg(Activity context, String phoneNum) {
        IDortaViaUtilProcessor dortaViaUtilProcessor = DortaViaProcessorFactory.getDortaViaUtilProcessorHolder().getProcessor();
        if (dortaViaUtilProcessor != null) {
            dortaViaUtilProcessor.handleRejectOrReceiveIpMsg(context, phoneNum);
        }
    }

    public static Map<String, String> getExtend(int orginSimIndex, boolean eventContainerExtend, Map<String, String> extend) {
        // Starts from a copy of the caller's map, so the argument itself is never changed.
        Map<String, String> exts = new HashMap<>(8);
        if (extend != null) {
            exts.putAll(extend);
        }

        // Only event containers get "from" = "1". The fixed entries written afterwards overwrite
        // same-named caller keys: getExtend(1, true, {"a":"b"}) yields 9 entries with simIndex
        // "1".
        if (eventContainerExtend) {
            exts.put("from", "1");
        }
        exts.put("HW_MEETING_WRAP", DortaViaConstant.VALUE_TRUE);
        exts.put("supportWeLink", DortaViaConstant.VALUE_TRUE);
        exts.put("VC_NO_LENGHT_LIMIT", DortaViaConstant.VALUE_TRUE);
        exts.put("simIndex", String.valueOf(orginSimIndex));
        exts.put("ALG_PRED_ENABLE", DortaViaConstant.VALUE_TRUE);
        exts.put("ALG_PREDCARD_ENABLE", DortaViaConstant.VALUE_TRUE);
        // "true" in simple mode, otherwise "false".
        exts.put("disableCommercializeBtn", String.valueOf(MmsConfig.isSimpleMode()));
        return exts;
    }
}
