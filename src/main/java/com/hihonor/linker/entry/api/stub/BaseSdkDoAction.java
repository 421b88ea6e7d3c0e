/*
 * Forms one link in a chain of ISdkDoAction handlers. Most public entry methods log their name at
 * verbose level and call the matching *Super method. Each *Super method passes the same arguments
 * to the *Super method of the next handler set through setNextDoAction. When no next handler is
 * set, the *Super methods fall back to fixed defaults: null for objects, 0 for most ints, -1 for
 * the URL type, false for booleans, and nothing at all for void calls. A few methods answer
 * locally without consulting the next handler, notably getSdkInfo, which builds a version and
 * module report from the plugin registry. The nextSdkDoAction field is the only state, and calls
 * reach no real behaviour until it is set.
 */
package com.hihonor.linker.entry.api.stub;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.webkit.GeolocationPermissions;

import com.hihonor.linker.entry.model.SdkInfo;
import com.hihonor.linker.framework.LinkerInfo;
import com.hihonor.linker.framework.PluginService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sdk层ISdkDoAction,base层实现类
 */
public class BaseSdkDoAction implements ISdkDoAction {
    /**
     * Log tag shared by every Log.v and Log.e call in this class, so all entries from this handler
     * can be filtered together.
     */
    private static final String TAG = "BaseSdkDoAction";
    /**
     * The handler that every *Super method forwards to. It is null until setNextDoAction runs, and
     * while it is null each *Super method returns its default instead of doing any work.
     */
    private ISdkDoAction nextSdkDoAction;

    /**
     * executeAction is the only entry method wrapped in try/catch. Because executeActionSuper
     * declares throws Exception, a failure anywhere further down the chain lands here. It is
     * logged without its message or stack trace and then swallowed, so the caller gets no signal
     * that the action failed.
     */
    @Override
    public void executeAction(Context context, JSONObject actionParam, Map map) {
        try {
            Log.v(TAG, "executeAction");
            executeActionSuper(context, actionParam, map);
        } catch (Exception e) {
            Log.e(TAG, "executeAction error.");
        }
    }

    /**
     * The location result is not returned here; any answer has to come back through the handler,
     * and only if a next handler posts to it. With no next handler, mHandle is never touched.
     */
    @Override
    public void getLocation(Context context, Handler mHandle) {
        Log.v(TAG, "getLocation");
        getLocationSuper(context, mHandle);
    }

    /**
     * Returns exactly what the next handler's getContactNameSuper returns, or null when the chain
     * has no next handler.
     */
    @Override
    public String getContactName(Context context, String mobile) {
        Log.v(TAG, "getContactName");
        return getContactNameSuper(context, mobile);
    }

    @Override
    public JSONObject getContactObj(Context context, String mobile) {
        Log.v(TAG, "getContactObj");
        return getContactObjSuper(context, mobile);
    }

    /**
     * Answered here without consulting the next handler. The arguments are ignored and null is
     * always returned, so a handler further down never sees these requests unless a subclass
     * overrides this method.
     */
    @Override
    public Object getData(Context context, String name, JSONObject request, Map<String, Object> requestMap) {
        Log.v(TAG, "getData");
        return null;
    }

    /**
     * simCarId is passed through unchanged, and no range check happens at this level.
     */
    @Override
    public void sendSms(Context context, String mobile, String message, int simCarId, Map<String, String> requestMap) {
        Log.v(TAG, "sendSms");
        sendSmsSuper(context, mobile, message, simCarId, requestMap);
    }

    @Override
    public void openSms(Context context, String mobile, Map<String, String> sendSmsParams) {
        Log.v(TAG, "openSms");
        openSmsSuper(context, mobile, sendSmsParams);
    }

    @Override
    public void callPhone(Context context, String phone, int simId) {
        Log.v(TAG, "callPhone");
        callPhoneSuper(context, phone, simId);
    }

    @Override
    public void startWizardService(Context context, JSONObject wizardMessage, Map callMap) {
        Log.v(TAG, "startWizardService");
        startWizardServiceSuper(context, wizardMessage, callMap);
    }

    @Override
    public int getWifiType(Context context) {
        Log.v(TAG, "getWifiType");
        return getWifiTypeSuper(context);
    }

    /**
     * Falls back to 0 when no next handler is set, so a caller cannot tell a missing handler apart
     * from a real SIM index of 0.
     */
    @Override
    public int getDefaultSimCardIndex() {
        Log.v(TAG, "getDefaultSimCardIndex");
        return getDefaultSimCardIndexSuper();
    }

    @Override
    public List<String> extractUrlFromMsgBody(String msgBody, String linkText, String source, String position,
        Map<String, String> urlMap) {
        Log.v(TAG, "extractUrlFromMsgBody");
        return extractUrlFromMsgBodySuper(msgBody, linkText, source, position, urlMap);
    }

    /**
     * The default here is -1, unlike the other int-returning methods in this class, which default
     * to 0.
     */
    @Override
    public int getUrlType(String url, String hitSource, Map<String, String> urlTypeMap) {
        Log.v(TAG, "getUrlType");
        return getUrlTypeSuper(url, hitSource, urlTypeMap);
    }

    @Override
    public void openUrl(Context context, String url, JSONObject openUrlParams) {
        Log.v(TAG, "openUrl");
        openUrlSuper(context, url, openUrlParams);
    }

    @Override
    public void downLoadUrl(Context context, String url, JSONObject customParams) {
        Log.v(TAG, "downLoadUrl");
        downLoadUrlSuper(context, url, customParams);
    }

    /**
     * This two-argument overload routes only to the two-argument downLoadUrlSuper. A next handler
     * must therefore override both overloads for both paths to work.
     */
    @Override
    public void downLoadUrl(Context context, String url) {
        Log.v(TAG, "downLoadUrl");
        downLoadUrlSuper(context, url);
    }

    @Override
    public void startWebActivity(Context context, Intent intent) {
        Log.v(TAG, "startWebActivity");
        startWebActivitySuper(context, intent);
    }

    @Override
    public void nearSite(Context context, String sourceLabel, String keyword, String token,
        Map<String, String> nearSiteParams) {
        Log.v(TAG, "nearSite");
        nearSiteSuper(context, sourceLabel, keyword, token, nearSiteParams);
    }

    @Override
    public void openMap(Context context, String name, String address, double longitude, double latitude) {
        Log.v(TAG, "openMap");
        openMapSuper(context, name, address, longitude, latitude);
    }

    /**
     * Sends the call to doExActionSuper, which is a separate route from doExActionCallback; a next
     * handler has to implement each route it wants to serve.
     */
    @Override
    public void doExAction(Context context, String actionName, JSONObject param, Map requestMap) {
        Log.v(TAG, "doExAction");
        doExActionSuper(context, actionName, param, requestMap);
    }

    @Override
    public void doRemind(Context context, String remindType, String title, String sender, String content,
        String phoneNum, String smsId, String labelName, Map<String, String> param) {
        Log.v(TAG, "doRemind");
        doRemindSuper(context, remindType, title, sender, content, phoneNum, smsId, labelName, param);
    }

    /**
     * Each *Super method calls the same-named *Super method on the next handler, never its plain
     * entry method. As a result, the next handler's verbose log line is skipped. A next handler
     * that overrides only the entry method and not the *Super variant is bypassed entirely.
     */
    @Override
    public void startWebActivitySuper(Context context, Intent intent) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.startWebActivitySuper(context, intent);
        }
    }

    @Override
    public void doRemindSuper(Context context, String remindType, String title, String sender, String content,
                              String phoneNum, String smsId, String labelName, Map<String, String> param) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.doRemindSuper(context, remindType, title, sender, content, phoneNum, smsId,
                labelName, param);
        }
    }

    /**
     * This method has no logging entry wrapper and goes straight to the next handler. When no next
     * handler exists, the callback is never invoked, so a caller waiting on it receives nothing.
     */
    @Override
    public void doExActionCallback(Context context, String actionName, JSONObject param, Map requestMap,
        ISdkCallBack callback) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.doExActionCallback(context, actionName, param, requestMap, callback);
        }
    }

    @Override
    public void doExActionSuper(Context context, String actionName, JSONObject param, Map requestMap) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.doExActionSuper(context, actionName, param, requestMap);
        }
    }

    @Override
    public void statisticAction(String callerSign, String description, Map<String, Object> map) {
        Log.v(TAG, "statisticAction");
        statisticActionSuper(callerSign, description, map);
    }

    @Override
    public void statisticActionSuper(String callerSign, String description, Map<String, Object> map) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.statisticActionSuper(callerSign, description, map);
        }
    }

    @Override
    public void getLocationSuper(Context context, Handler mHandle) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.getLocationSuper(context, mHandle);
        }
    }

    /**
     * This is the only *Super method that logs, and it does so only when a next handler exists.
     * The throws clause lets exceptions from further down reach executeAction's catch block.
     */
    @Override
    public void executeActionSuper(Context context, JSONObject actionParam, Map map) throws Exception {
        if (nextSdkDoAction != null) {
            Log.v(TAG, "executeActionSuper");
            nextSdkDoAction.executeActionSuper(context, actionParam, map);
        }
    }

    @Override
    public String getContactNameSuper(Context context, String mobile) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getContactNameSuper(context, mobile);
        }
        // Returned when no next handler is set. Callers must handle null, because an empty name is
        // never produced here.
        return null;
    }

    @Override
    public JSONObject getContactObjSuper(Context context, String mobile) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getContactObjSuper(context, mobile);
        }
        return null;
    }

    @Override
    public void sendSmsSuper(Context context, String mobile, String message,
        int simCarId, Map<String, String> requestMap) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.sendSmsSuper(context, mobile, message, simCarId, requestMap);
        }
    }

    @Override
    public void openSmsSuper(Context context, String mobile, Map<String, String> sendSmsParams) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.openSmsSuper(context, mobile, sendSmsParams);
        }
    }

    @Override
    public void callPhoneSuper(Context context, String phone, int simCarId) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.callPhoneSuper(context, phone, simCarId);
        }
    }

    @Override
    public void startWizardServiceSuper(Context context, JSONObject wizardMessage, Map callMap) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.startWizardServiceSuper(context, wizardMessage, callMap);
        }
    }

    @Override
    public int getWifiTypeSuper(Context context) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getWifiTypeSuper(context);
        }
        // Zero is the fallback Wi-Fi type when the chain is empty.
        return 0;
    }

    @Override
    public int getDefaultSimCardIndexSuper() {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getDefaultSimCardIndexSuper();
        }
        return 0;
    }

    @Override
    public List<String> extractUrlFromMsgBodySuper(String msgBody, String linkText, String source,
        String position, Map<String, String> urlMap) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.extractUrlFromMsgBodySuper(msgBody, linkText, source, position, urlMap);
        }
        return null;
    }

    @Override
    public int getUrlTypeSuper(String url, String hitSource, Map<String, String> urlTypeMap) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getUrlTypeSuper(url, hitSource, urlTypeMap);
        }
        // Returns -1 when nothing is chained, so the URL has no type.
        return -1;
    }

    @Override
    public void openUrlSuper(Context context, String url, JSONObject openUrlParams) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.openUrlSuper(context, url, openUrlParams);
        }
    }

    @Override
    public void downLoadUrlSuper(Context context, String url, JSONObject customParams) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.downLoadUrlSuper(context, url, customParams);
        }
    }

    @Override
    public void downLoadUrlSuper(Context context, String url) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.downLoadUrlSuper(context, url);
        }
    }

    @Override
    public void nearSiteSuper(Context context, String sourceLabel, String keyword, String token,
        Map<String, String> nearSiteParams) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.nearSiteSuper(context, sourceLabel, keyword, token, nearSiteParams);
        }
    }

    @Override
    public void openMapSuper(Context context, String name, String address, double longitude, double latitude) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.openMapSuper(context, name, address, longitude, latitude);
        }
    }

    /**
     * This is the only place nextSdkDoAction changes. A second call replaces the previous link
     * instead of appending to it, and passing null ends the chain. To build a longer chain, each
     * handler must receive its own next handler through its own call.
     */
    @Override
    public void setNextDoAction(ISdkDoAction linkerSdkAction) {
        Log.v(TAG, "setNextDoAction");
        this.nextSdkDoAction = linkerSdkAction;
    }

    @Override
    public boolean checkHasAppName(Context context, String appName) {
        Log.v(TAG, "checkHasAppName");
        return checkHasAppNameSuper(context, appName);
    }

    /**
     * The && short-circuits, so with no next handler the result is false and the next handler is
     * never queried.
     */
    @Override
    public boolean checkHasAppNameSuper(Context context, String appName) {
        // With a next handler present, its checkHasAppNameSuper decides the result unchanged.
        return nextSdkDoAction != null && nextSdkDoAction.checkHasAppNameSuper(context, appName);
    }

    @Override
    public void toService(Context context, String serviceName, JSONObject serviceParam) {
        Log.v(TAG, "toService");
        toServiceSuper(context, serviceName, serviceParam);
    }

    @Override
    public void openMapOnBrowser(Context context, String key, String keyword, double latitude, double longitude) {
        Log.v(TAG, "openMapOnBrowser");
        openMapOnBrowserSuper(context, key, keyword, latitude, longitude);
    }

    @Override
    public void downLoadAppSuper(Context context, String url, String packageName, Map<String, String> customParams) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.downLoadAppSuper(context, url, packageName, customParams);
        }
    }

    /**
     * getPushToken has an empty body and is not forwarded, so push-token requests stop at this
     * handler.
     */
    @Override
    public void getPushToken(String serviceTag, String phoneNumber) {
    }

    /**
     * deletePushToken has an empty body as well and likewise is not passed down the chain.
     */
    @Override
    public void deletePushToken(String serviceTag, String phoneNumber) {
    }

    /**
     * Marking happens only if a next handler implements markAsReadForDatabaseSuper; this class
     * does no database work of its own.
     */
    @Override
    public void markAsReadForDatabase(Context context, String smsId) {
        Log.v(TAG, "markAsReadForDatabase");
        markAsReadForDatabaseSuper(context, smsId);
    }

    @Override
    public void markAsReadForDatabaseSuper(Context context, String smsId) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.markAsReadForDatabaseSuper(context, smsId);
        }
    }

    /**
     * As with marking, deletion is carried out only by a next handler; without one, the message is
     * left as it is.
     */
    @Override
    public void deleteMsgForDatabase(Context context, String smsId) {
        Log.v(TAG, "deleteMsgForDatabase");
        deleteMsgForDatabaseSuper(context, smsId);
    }

    @Override
    public void deleteMsgForDatabaseSuper(Context context, String smsId) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.deleteMsgForDatabaseSuper(context, smsId);
        }
    }

    @Override
    public void openMapOnBrowserSuper(Context context, String key, String keyword, double latitude, double longitude) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.openMapOnBrowserSuper(context, key, keyword, latitude, longitude);
        }
    }

    @Override
    public void toServiceSuper(Context context, String serviceName, JSONObject serviceParam) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.toServiceSuper(context, serviceName, serviceParam);
        }
    }

    /**
     * Goes to downLoadAppSuper with the URL, package name and custom parameters unchanged.
     */
    @Override
    public void downLoadApp(Context context, String url, String packageName, Map<String, String> customParams) {
        Log.v(TAG, "downLoadApp");
        downLoadAppSuper(context, url, packageName, customParams);
    }

    @Override
    public void onEventCallback(int eventId, Map<String, Object> param) {
        Log.v(TAG, "onEventCallback");
        onEventCallbackSuper(eventId, param);
    }

    @Override
    public void onEventCallbackSuper(int eventId, Map<String, Object> param) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.onEventCallbackSuper(eventId, param);
        }
    }

    /**
     * Returns the next handler's configuration string, or null when no next handler is set.
     */
    @Override
    public String getExtendConfig(int configType, Map param) {
        Log.v(TAG, "getExtendConfig");
        return getExtendConfigSuper(configType, param);
    }

    @Override
    public String getExtendConfigSuper(int configType, Map param) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getExtendConfigSuper(configType, param);
        }
        return null;
    }

    @Override
    public String getPhoneNumberBySimIndex(int simIndex) {
        Log.v(TAG, "getPhoneNumberBySimIndex");
        return getPhoneNumberBySimIndexSuper(simIndex);
    }

    /**
     * Routes to getIccIdBySimIndexSuper, whose name differs in letter case from this method's own.
     * A next handler must override that exact spelling to be reached.
     */
    @Override
    public String getIccidBySimIndex(int simIndex) {
        Log.v(TAG, "getIccIdBySimIndex");
        return getIccIdBySimIndexSuper(simIndex);
    }

    @Override
    public JSONObject getTelephonyInfoBySimIndex(int simIndex) {
        Log.v(TAG, "getTelephonyInfoBySimIndex");
        return getTelephonyInfoBySimIndexSuper(simIndex);
    }

    /**
     * There are two openAppByAppName overloads, and each one calls its own matching *Super
     * overload. A next handler that implements only one of them leaves the other path doing
     * nothing.
     */
    @Override
    public void openAppByAppName(Context context, String packageName, String hitSource) {
        Log.v(TAG, "openAppByAppName");
        openAppByAppNameSuper(context, packageName, hitSource);
    }

    @Override
    public void openAppByAppNameSuper(Context context, String packageName, String hitSource) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.openAppByAppNameSuper(context, packageName, hitSource);
        }
    }

    @Override
    public void openAppByAppName(Context context, String packageName) {
        Log.v(TAG, "openAppByAppName");
        openAppByAppNameSuper(context, packageName);
    }

    @Override
    public void openAppByAppNameSuper(Context context, String packageName) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.openAppByAppNameSuper(context, packageName);
        }
    }

    /**
     * actionParam and hitSource are forwarded untouched; this class does not parse the JSON
     * itself.
     */
    @Override
    public void openAppView(Context context, JSONObject actionParam, String hitSource) {
        Log.v(TAG, "openAppView");
        openAppViewSuper(context, actionParam, hitSource);
    }

    @Override
    public void openAppViewSuper(Context context, JSONObject actionParam, String hitSource) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.openAppViewSuper(context, actionParam, hitSource);
        }
    }

    @Override
    public String getPhoneNumberBySimIndexSuper(int simIndex) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getPhoneNumberBySimIndexSuper(simIndex);
        }
        return null;
    }

    @Override
    public String getIccIdBySimIndexSuper(int simIndex) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getIccIdBySimIndexSuper(simIndex);
        }
        return null;
    }

    @Override
    public JSONObject getTelephonyInfoBySimIndexSuper(int simIndex) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getTelephonyInfoBySimIndexSuper(simIndex);
        }
        return null;
    }

    /**
     * The consumer is never invoked and no cursor is produced, whether or not a next handler
     * exists.
     */
    @Override
    public void readIpMsg(Consumer<Cursor> consumer) {
    }

    /**
     * The int result comes from the next handler's orderTrafficSuper, or is 0 when the chain is
     * empty.
     */
    @Override
    public int orderTraffic(Context context, JSONObject parmasJson, Map<String, String> cardMap) {
        Log.v(TAG, "orderTraffic");
        return orderTrafficSuper(context, parmasJson, cardMap);
    }

    @Override
    public int recharge(Context context, JSONObject parmasJson, Map<String, String> cardMap) {
        Log.v(TAG, "recharge");
        return rechargeSuper(context, parmasJson, cardMap);
    }

    /**
     * Unlike most entry methods here, getExtendValue writes no log line before delegating.
     */
    @Override
    public JSONObject getExtendValue(int valueType, JSONObject param) {
        return getExtendValueSuper(valueType, param);
    }

    @Override
    public JSONObject getExtendValueSuper(int valueType, JSONObject param) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getExtendValueSuper(valueType, param);
        }
        return null;
    }

    /**
     * Same pattern as recharge: the result comes from the next handler, with 0 as the fallback.
     */
    @Override
    public int payWaterGas(Context context, JSONObject parmasJson, Map<String, String> cardMap) {
        Log.v(TAG, "payWaterGas");
        return payWaterGasSuper(context, parmasJson, cardMap);
    }

    @Override
    public int orderTrafficSuper(Context context, JSONObject parmasJson, Map<String, String> cardMap) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.orderTrafficSuper(context, parmasJson, cardMap);
        }
        return 0;
    }

    @Override
    public int rechargeSuper(Context context, JSONObject parmasJson, Map<String, String> cardMap) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.rechargeSuper(context, parmasJson, cardMap);
        }
        return 0;
    }

    @Override
    public int payWaterGasSuper(Context context, JSONObject parmasJson, Map<String, String> cardMap) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.payWaterGasSuper(context, parmasJson, cardMap);
        }
        return 0;
    }

    /**
     * Returns null rather than an empty list when no next handler is set, so callers must check
     * before iterating.
     */
    @Override
    public List<JSONObject> getReceiveMsgByReceiveTime(String number, long beginTime, long endTime, int pageSize) {
        Log.v(TAG, "getReceiveMsgByReceiveTime");
        return getReceiveMsgByReceiveTimeSuper(number, beginTime, endTime, pageSize);
    }

    @Override
    public List<JSONObject> getReceiveMsgByReceiveTimeSuper(String number, long beginTime, long endTime,
        int pageSize) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getReceiveMsgByReceiveTimeSuper(number, beginTime, endTime, pageSize);
        }
        return null;
    }

    @Override
    public JSONArray getTimeSubInfo(String number, long beginTimestamp) {
        Log.v(TAG, "getTimeSubInfo");
        return getTimeSubInfoSuper(number, beginTimestamp);
    }

    /**
     * Returns the next handler's JSONArray, or null when the chain is empty.
     */
    @Override
    public JSONArray getTimeSubInfoSuper(String number, long beginTimestamp) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getTimeSubInfoSuper(number, beginTimestamp);
        }
        return null;
    }

    /**
     * Returns the next handler's Drawable for the number, or null when no next handler exists.
     */
    @Override
    public Drawable getDrawableByNumber(Context context, String number, Map<String, Object> param) {
        Log.v(TAG, "getDrawableByNumber");
        return getDrawableByNumberSuper(context, number, param);
    }

    @Override
    public Drawable getDrawableByNumberSuper(Context context, String number, Map<String, Object> param) {
        if (nextSdkDoAction != null) {
            return nextSdkDoAction.getDrawableByNumberSuper(context, number, param);
        }
        return null;
    }

    /**
     * Answered locally: the next handler is never consulted. The method builds a fresh SdkInfo on
     * each call, sets a fixed number through setSdkVersion, sets a feature value derived from a
     * binary string, and adds one Module per plugin reported by the LinkerInfo from PluginService.
     */
    @Override
    public SdkInfo getSdkInfo() {
        // 模块化信息、插件化
        LinkerInfo linkerInfo = PluginService.getInstance().getLinkerInfo();
        //版本信息
        SdkInfo sdkInfo = new SdkInfo();
        sdkInfo.setSdkVersion(802307);
        // Worked example: removing the "0b" prefix leaves "1111111", and parsing that as base 2
        // gives 127, which is passed to setLinkerUiFeature.
        String bin = "0b1111111";
        bin = bin.replace("0b", "");
        int value = Integer.valueOf(bin, 2);
        sdkInfo.setLinkerUiFeature(value);
        ArrayList<SdkInfo.Module> pluginList = new ArrayList<>();
        // Modules are added in the iteration order of getPluginInfos. Each one copies a plugin's
        // name, package name and version, and an empty plugin list gives an empty module list.
        for (LinkerInfo.PluginInfo pluginInfo : linkerInfo.getPluginInfos()) {
            SdkInfo.Module module = new SdkInfo.Module();
            module.setName(pluginInfo.getName());
            module.setPackageName(pluginInfo.getPackageName());
            module.setVersion(pluginInfo.getVersion());
            pluginList.add(module);
        }
        sdkInfo.setModules(pluginList);
        return sdkInfo;
    }

    /**
     * Answered here without forwarding: the arguments are ignored and null is always returned.
     */
    @Override
    public PendingIntent getNotifyActionIntent(Context context, int flag, Intent intent) {
        Log.v(TAG, "getNotifyActionIntent");
        return null;
    }

    /**
     * Always returns 0, whatever any next handler would report.
     */
    @Override
    public int getThemeStyle() {
        return 0;
    }

    /**
     * updateIpParams, onInitUrl and onRefreshUrl have empty bodies and are not forwarded, so these
     * notifications end at this handler.
     */
    @Override
    public void updateIpParams(int type, String params) {}

    @Override
    public void onInitUrl(int type, String url) {}

    @Override
    public void onRefreshUrl(int type, String url) {}

    @Override
    public boolean callWebActivity(Context context, JSONObject currentIntentParam, String url, String hitSource,
            Map<String, String> param) {
        Log.v(TAG, "callWebActivity");
        return callWebActivitySuper(context, currentIntentParam, url, hitSource, param);
    }

    /**
     * Returns false when no next handler is set. Otherwise the next handler's callWebActivitySuper
     * decides whether the web activity call is reported as handled.
     */
    @Override
    public boolean callWebActivitySuper(Context context, JSONObject currentIntentParam, String url, String hitSource,
            Map<String, String> param) {
        return nextSdkDoAction != null && nextSdkDoAction.callWebActivitySuper(
                context, currentIntentParam, url, hitSource, param);
    }

    /**
     * Forwarded directly, without a logging entry wrapper. With no next handler,
     * geolocationPermissionsCallback is never invoked, so the pending prompt gets no answer from
     * this chain.
     */
    @Override
    public void doExActionWebGeolocationPermissionsShowPrompt(Context context, String origin,
            String callback, GeolocationPermissions.Callback geolocationPermissionsCallback) {
        if (nextSdkDoAction != null) {
            nextSdkDoAction.doExActionWebGeolocationPermissionsShowPrompt(
                    context, origin, callback, geolocationPermissionsCallback);
        }
    }

    /**
     * Always returns false without consulting the next handler, so no number is ever reported as
     * blocked at this level.
     */
    @Override
    public boolean isNumberBlocked(String mobile) {
        return false;
    }
}
