package com.dortavia.proxy.hw;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.webkit.GeolocationPermissions;

import com.hihonor.linker.entry.api.stub.ISdkCallBack;
import com.hihonor.linker.entry.api.stub.ISdkDoAction;
import com.hihonor.linker.entry.model.SdkInfo;
import com.dortavia.util.DortaViaSdkDoAction;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter that exposes the delegate under the hihonor ISdkDoAction interface. Apart from the two
 * no-op callbacks and getSdkInfo, which returns null, each method passes its arguments, in the
 * order received, to the delegate and returns its result unchanged. Nothing is checked or
 * converted here, so nulls and exceptions pass straight through.
 */
public class HwSdkDoActionProxy implements ISdkDoAction {
    /**
     * Each proxy creates its own DortaViaSdkDoAction, so two proxies never share this field.
     * Chaining links these delegates, not the proxies.
     */
    private final com.hihonor.linker.entry.api.stub.ISdkDoAction action = new DortaViaSdkDoAction();

    /**
     * Call phone.
     *
     * @param context The context info
     * @param number The phone number
     * @param sim SIM card number
     */
    @Override
    public void callPhone(Context context, String number, int sim) {
        action.callPhone(context, number, sim);
    }

    /**
     * CallPhoneSuper.
     *
     * @param context The context info
     * @param number The phone number
     * @param sim SIM card number
     */
    @Override
    public void callPhoneSuper(Context context, String number, int sim) {
        action.callPhoneSuper(context, number, sim);
    }

    /**
     * CallWebActivity.
     *
     * @param context The context info
     * @param index The index info
     * @param url The url info
     * @param callerName string
     * @param extra The extra info
     * @return boolean
     */
    @Override
    public boolean callWebActivity(Context context, JSONObject index, String url, String callerName,
                                   Map<String, String> extra) {
        return action.callWebActivity(context, index, url, callerName, extra);
    }

    /**
     * callWebActivitySuper.
     *
     * @param context The context info
     * @param index The index info
     * @param url The url info
     * @param callerName The caller name
     * @param extra The extra info
     * @return boolean
     */
    @Override
    public boolean callWebActivitySuper(Context context, JSONObject index, String url, String callerName,
                                        Map<String, String> extra) {
        return action.callWebActivitySuper(context, index, url, callerName, extra);
    }

    /**
     * CheckHasAppName.
     *
     * @param context Context
     * @param appName The app name
     * @return boolean
     */
    @Override
    public boolean checkHasAppName(Context context, String appName) {
        return action.checkHasAppName(context, appName);
    }

    /**
     * checkHasAppNameSuper.
     *
     * @param context The context info
     * @param appName String
     * @return boolean
     */
    @Override
    public boolean checkHasAppNameSuper(Context context, String appName) {
        return action.checkHasAppNameSuper(context, appName);
    }

    /**
     * Delete messages from the database.
     *
     * @param context The context info
     * @param data Object
     */
    @Override
    public void deleteMsgForDatabase(Context context, String data) {
        action.deleteMsgForDatabase(context, data);
    }

    /**
     * DeleteMsgForDatabaseSuper.
     *
     * @param context The context info
     * @param data Object
     */
    @Override
    public void deleteMsgForDatabaseSuper(Context context, String data) {
        action.deleteMsgForDatabaseSuper(context, data);
    }

    /**
     * DeletePushToken.
     *
     * @param token Object
     * @param automicFactor Object
     */
    @Override
    public void deletePushToken(String token, String automicFactor) {
        action.deletePushToken(token, automicFactor);
    }

    /**
     * DoExAction.
     *
     * @param context The context info
     * @param index The index info
     * @param json The json info
     * @param map The map info
     */
    @Override
    public void doExAction(Context context, String index, JSONObject json, Map map) {
        action.doExAction(context, index, json, map);
    }

    /**
     * DoExActionSuper.
     *
     * @param context The context info
     * @param index The index info
     * @param json The json info
     * @param map The map info
     */
    @Override
    public void doExActionSuper(Context context, String index, JSONObject json, Map map) {
        action.doExActionSuper(context, index, json, map);
    }

    /**
     * DoRemind.
     *
     * @param context The context info
     * @param title The title
     * @param content The content info
     * @param senderName The sender name
     * @param remindTimeMills The remindtimemills
     * @param reprotObj The reprot obj
     * @param callBackInfo The callbackInfo
     * @param messageType The message type
     * @param map The map info
     */
    @Override
    public void doRemind(Context context, String title, String content, String senderName, String remindTimeMills,
                         String reprotObj, String callBackInfo, String messageType, Map<String, String> map) {
        action.doRemind(context, title, content, senderName, remindTimeMills, reprotObj, callBackInfo, messageType,
            map);
    }

    /**
     * DoRemindSuper.
     *
     * @param context The context info
     * @param title The title
     * @param content The content
     * @param senderName The sender name
     * @param remindTimeMills The remindtimemills
     * @param reprotObj The reprot obj
     * @param callBackInfo The callBackInfo
     * @param messageType The message type
     * @param map The map info
     */
    @Override
    public void doRemindSuper(Context context, String title, String content, String senderName, String remindTimeMills,
                              String reprotObj, String callBackInfo, String messageType, Map<String, String> map) {
        action.doRemindSuper(context, title, content, senderName, remindTimeMills, reprotObj, callBackInfo,
            messageType, map);
    }

    /**
     * Download the app to the local device.
     *
     * @param context The context
     * @param packageName The package name
     * @param appName The app name
     * @param phoneNumbers The phone numbers
     */
    @Override
    public void downLoadApp(Context context, String packageName, String appName, Map<String, String> phoneNumbers) {
        action.downLoadApp(context, packageName, appName, phoneNumbers);
    }

    /**
     * DownLoadAppSuper.
     *
     * @param context The context
     * @param packageName The package name
     * @param appName The app name
     * @param phoneNumbers The phone numbers
     */
    @Override
    public void downLoadAppSuper(Context context, String packageName, String appName,
                                 Map<String, String> phoneNumbers) {
        // super downLoadApp
        action.downLoadAppSuper(context, packageName, appName, phoneNumbers);
    }

    /**
     * DownLoadUrl.
     *
     * @param context Context
     * @param url Download url
     */
    @Override
    public void downLoadUrl(Context context, String url) {
        action.downLoadUrl(context, url);
    }

    /**
     * DownLoadUrlSuper.
     *
     * @param context The context
     * @param url The url
     */
    @Override
    public void downLoadUrlSuper(Context context, String url) {
        action.downLoadUrlSuper(context, url);
    }

    /**
     * Execute action.
     *
     * @param context The context
     * @param action The action info
     * @param map The map value info
     * @throws Exception The exception info
     */
    @Override
    public void executeAction(Context context, JSONObject action, Map map) throws Exception {
        // The parameter named action shadows the field, so this.action is required. Without the
        // qualifier the call would target the JSONObject argument, which has no executeAction
        // method, and would not compile.
        this.action.executeAction(context, action, map);
    }

    /**
     * ExecuteActionSuper.
     *
     * @param context The context
     * @param action The action info
     * @param map The map value
     * @throws Exception The exception info
     */
    @Override
    public void executeActionSuper(Context context, JSONObject action, Map map) throws Exception {
        // As in executeAction, this.action is needed because the parameter shadows the field.
        this.action.executeActionSuper(context, action, map);
    }

    /**
     * Parsing the sms body.
     *
     * @param content SMS content
     * @param sender To whom
     * @param subject Subject
     * @param type Type
     * @param extra The extra info
     * @return List<String> The extracted urls
     */
    @Override
    public List<String> extractUrlFromMsgBody(String content, String sender, String subject, String type,
                                              Map<String, String> extra) {
        return action.extractUrlFromMsgBody(content, sender, subject, type, extra);
    }

    /**
     * extractUrlFromMsgBodySuper.
     *
     * @param content SMS content
     * @param sender To whom
     * @param subject Subject
     * @param type Type
     * @param extra The extra info
     * @return List<String> The extracted urls
     */
    @Override
    public List<String> extractUrlFromMsgBodySuper(String content, String sender, String subject, String type,
                                                   Map<String, String> extra) {
        return action.extractUrlFromMsgBodySuper(content, sender, subject, type, extra);
    }

    /**
     * Returns the live delegate held by this proxy, not a copy. Changes made through it, such as
     * setting its next action, affect this proxy.
     */
    public com.hihonor.linker.entry.api.stub.ISdkDoAction getAction() {
        return action;
    }

    /**
     * getContactName.
     *
     * @param context The context
     * @param mobileNumber The mobile number
     * @return String
     */
    @Override
    public String getContactName(Context context, String mobileNumber) {
        return action.getContactName(context, mobileNumber);
    }

    /**
     * getContactNameSuper.
     *
     * @param context The context
     * @param mobileNumber The mobile number
     * @return String
     */
    @Override
    public String getContactNameSuper(Context context, String mobileNumber) {
        return action.getContactNameSuper(context, mobileNumber);
    }

    /**
     * getContactObj.
     *
     * @param context The context
     * @param recipient The recipient
     * @return JSONObject
     */
    @Override
    public JSONObject getContactObj(Context context, String recipient) {
        return action.getContactObj(context, recipient);
    }

    /**
     * getContactObjSuper.
     *
     * @param context The context
     * @param recipient The recipient
     * @return JSONObject
     */
    @Override
    public JSONObject getContactObjSuper(Context context, String recipient) {
        return action.getContactObjSuper(context, recipient);
    }

    /**
     * GetData.
     *
     * @param context The context
     * @param path The path
     * @param option The option
     * @param map The map
     * @return Object The data
     */
    @Override
    public Object getData(Context context, String path, JSONObject option, Map<String, Object> map) {
        return action.getData(context, path, option, map);
    }

    /**
     * The index comes straight from the delegate, with no range check here.
     */
    @Override
    public int getDefaultSimCardIndex() {
        // Default slot
        return action.getDefaultSimCardIndex();
    }

    @Override
    public int getDefaultSimCardIndexSuper() {
        // super getDefaultSimCardIndex
        return action.getDefaultSimCardIndexSuper();
    }

    /**
     * GetDrawableByNumber.
     *
     * @param context The context
     * @param senderNumber The sender number
     * @param map The map
     * @return Drawable
     */
    @Override
    public Drawable getDrawableByNumber(Context context, String senderNumber, Map<String, Object> map) {
        return action.getDrawableByNumber(context, senderNumber, map);
    }

    /**
     * GetDrawableByNumberSuper.
     *
     * @param context The context
     * @param senderNumber The senderNumber
     * @param map The map
     * @return Drawable
     */
    @Override
    public Drawable getDrawableByNumberSuper(Context context, String senderNumber, Map<String, Object> map) {
        return action.getDrawableByNumberSuper(context, senderNumber, map);
    }

    /**
     * getExtendConfig.
     *
     * @param type The type
     * @param map The map info
     * @return String
     */
    @Override
    public String getExtendConfig(int type, Map map) {
        return action.getExtendConfig(type, map);
    }

    /**
     * getExtendConfigSuper.
     *
     * @param type The type
     * @param map The map info
     * @return String
     */
    @Override
    public String getExtendConfigSuper(int type, Map map) {
        return action.getExtendConfigSuper(type, map);
    }

    /**
     * getExtendValue.
     *
     * @param type The type
     * @param option The option info
     * @return JSONObject
     */
    @Override
    public JSONObject getExtendValue(int type, JSONObject option) {
        return action.getExtendValue(type, option);
    }

    /**
     * getExtendValueSuper.
     *
     * @param type The type
     * @param option The option info
     * @return JSONObject
     */
    @Override
    public JSONObject getExtendValueSuper(int type, JSONObject option) {
        return action.getExtendValueSuper(type, option);
    }

    @Override
    public String getIccIdBySimIndexSuper(int type) {
        return action.getIccIdBySimIndexSuper(type);
    }

    @Override
    public String getIccidBySimIndex(int type) {
        return action.getIccidBySimIndex(type);
    }

    @Override
    public void getLocation(Context context, Handler handler) {
        action.getLocation(context, handler);
    }

    /**
     * Access to the location.
     *
     * @param context The context
     * @param handler The handler
     */
    @Override
    public void getLocationSuper(Context context, Handler handler) {
        action.getLocationSuper(context, handler);
    }

    /**
     * Get the notify action pending intent.
     *
     * @param context Context Context
     * @param requestCode Notify request code
     * @param intentMap Notification identifier intent
     * @return PendingIntent pending objects
     */
    @Override
    public PendingIntent getNotifyActionIntent(Context context, int requestCode, Intent intentMap) {
        return action.getNotifyActionIntent(context, requestCode, intentMap);
    }

    /**
     * Obtaining a mobile number.
     *
     * @param type The type info
     * @return String type
     */
    @Override
    public String getPhoneNumberBySimIndex(int type) {
        return action.getPhoneNumberBySimIndex(type);
    }

    /**
     * getPhoneNumberBySimIndexSuper.
     *
     * @param type The type info
     * @return String
     */
    @Override
    public String getPhoneNumberBySimIndexSuper(int type) {
        return action.getPhoneNumberBySimIndexSuper(type);
    }

    /**
     * Get push token.
     *
     * @param bundle The bundle
     * @param token The token
     */
    @Override
    public void getPushToken(String bundle, String token) {
        action.getPushToken(bundle, token);
    }

    /**
     * Get receiveMsg By RecieveTime.
     *
     * @param phoneNumber String
     * @param startReceiveTimeMills long
     * @param endReceiveTimeMills long
     * @param phoneNumbers int
     * @return List<JSONObject> List<JSONObject>
     */
    @Override
    public List<JSONObject> getReceiveMsgByReceiveTime(String phoneNumber, long startReceiveTimeMills,
                                                       long endReceiveTimeMills, int phoneNumbers) {
        return action.getReceiveMsgByReceiveTime(phoneNumber, startReceiveTimeMills, endReceiveTimeMills, phoneNumbers);
    }

    /**
     * Access to text messages.
     *
     * @param phoneNumber The message address
     * @param startReceiveTimeMills The startReceiveTimeMills
     * @param endReceiveTimeMills The endReceiveTimeMills
     * @param phoneNumbers The message handle number of parameters
     * @return List<JSONObject> The message
     */
    @Override
    public List<JSONObject> getReceiveMsgByReceiveTimeSuper(String phoneNumber, long startReceiveTimeMills,
                                                            long endReceiveTimeMills, int phoneNumbers) {
        return action.getReceiveMsgByReceiveTimeSuper(phoneNumber, startReceiveTimeMills, endReceiveTimeMills,
            phoneNumbers);
    }

    /**
     * Gets the telephony info of a SIM index.
     *
     * @param type The simType
     * @return JSONObject The telephony info
     */
    @Override
    public JSONObject getTelephonyInfoBySimIndex(int type) {
        return action.getTelephonyInfoBySimIndex(type);
    }

    /**
     * Gets information of the telephone access.
     *
     * @param type The simType
     * @return JSONObject The JSONObject
     */
    @Override
    public JSONObject getTelephonyInfoBySimIndexSuper(int type) {
        return action.getTelephonyInfoBySimIndexSuper(type);
    }

    /**
     * GetThemeStyle.
     */
    @Override
    public int getThemeStyle() {
        return action.getThemeStyle();
    }

    /**
     * GetTimeSubInfo.
     *
     * @param extraString The extra string
     * @param startTime The start time
     * @return JSONArray
     */
    @Override
    public JSONArray getTimeSubInfo(String extraString, long startTime) {
        return action.getTimeSubInfo(extraString, startTime);
    }

    /**
     * GetTimeSubInfoSuper.
     *
     * @param extraString The extra string
     * @param startTime The start time
     * @return JSONArray
     */
    @Override
    public JSONArray getTimeSubInfoSuper(String extraString, long startTime) {
        return action.getTimeSubInfoSuper(extraString, startTime);
    }

    /**
     * Gets link type.
     *
     * @param callBackInfo The callBackInfo
     * @param scene The scene
     * @param id The id
     * @return int The url type
     */
    @Override
    public int getUrlType(String callBackInfo, String scene, Map<String, String> id) {
        return action.getUrlType(callBackInfo, scene, id);
    }

    /**
     * GetUrlTypeSuper.
     *
     * @param url The url
     * @param scene The scene
     * @param id The id
     * @return int
     */
    @Override
    public int getUrlTypeSuper(String url, String scene, Map<String, String> id) {
        return action.getUrlTypeSuper(url, scene, id);
    }

    @Override
    public int getWifiType(Context context) {
        // get wifi type
        return action.getWifiType(context);
    }

    @Override
    public int getWifiTypeSuper(Context context) {
        // super getWifiType
        return action.getWifiTypeSuper(context);
    }

    /**
     * Is number blocked.
     *
     * @param number String
     * @return boolean boolean
     */
    @Override
    public boolean isNumberBlocked(String number) {
        return action.isNumberBlocked(number);
    }

    @Override
    public void markAsReadForDatabase(Context context, String message) {
        // mark message as read update database
        action.markAsReadForDatabase(context, message);
    }

    /**
     * MarkAsReadForDatabaseSuper.
     *
     * @param context The context
     * @param message The message
     */
    @Override
    public void markAsReadForDatabaseSuper(Context context, String message) {
        // super markAsReadForDatabase
        action.markAsReadForDatabaseSuper(context, message);
    }

    /**
     * Access to nearby locations.
     *
     * @param context The context
     * @param cleared The cleared
     * @param tipsString The getTipsString
     * @param smsTag The smstag
     * @param position The position
     */
    @Override
    public void nearSite(Context context, String cleared, String tipsString, String smsTag,
                         Map<String, String> position) {
        // nearSiteSuper declares tipsString and cleared in the opposite order from this method.
        // Each method forwards its own order unchanged.
        action.nearSite(context, cleared, tipsString, smsTag, position);
    }

    /**
     * NearSiteSuper.
     *
     * @param context The context
     * @param tipsString The getTipsString
     * @param cleared The cleared
     * @param iconPos The iconPos
     * @param position The position
     */
    @Override
    public void nearSiteSuper(Context context, String tipsString, String cleared,
                              String iconPos, Map<String, String> position) {
        // super nearSite
        action.nearSiteSuper(context, tipsString, cleared, iconPos, position);
    }

    @Override
    public void onEventCallback(int type, Map<String, Object> map) {
        action.onEventCallback(type, map);
    }

    /**
     * Event callback.
     *
     * @param type The type
     * @param map The map info
     */
    @Override
    public void onEventCallbackSuper(int type, Map<String, Object> map) {
        action.onEventCallbackSuper(type, map);
    }

    @Override
    public void onInitUrl(int type, String url) {
        action.onInitUrl(type, url);
    }

    /**
     * Refresh url.
     *
     * @param type The type
     * @param url The url
     */
    @Override
    public void onRefreshUrl(int type, String url) {
        action.onRefreshUrl(type, url);
    }

    /**
     * Open app by app name.
     *
     * @param context The context
     * @param url The url
     */
    @Override
    public void openAppByAppName(Context context, String url) {
        action.openAppByAppName(context, url);
    }

    /**
     * OpenAppByAppNameSuper.
     *
     * @param context The context
     * @param url The url
     */
    @Override
    public void openAppByAppNameSuper(Context context, String url) {
        action.openAppByAppNameSuper(context, url);
    }

    /**
     * OpenAppView.
     *
     * @param context The context
     * @param data The data
     * @param obj The obj
     */
    @Override
    public void openAppView(Context context, JSONObject data, String obj) {
        action.openAppView(context, data, obj);
    }

    /**
     * OpenAppViewSuper.
     *
     * @param context The context
     * @param data The data
     * @param obj The obj
     */
    @Override
    public void openAppViewSuper(Context context, JSONObject data, String obj) {
        action.openAppViewSuper(context, data, obj);
    }

    /**
     * Open map.
     *
     * @param context The context
     * @param name The name
     * @param address The address
     * @param x The x
     * @param y The y
     */
    @Override
    public void openMap(Context context, String name, String address, double x, double y) {
        action.openMap(context, name, address, x, y);
    }

    /**
     * OpenMapOnBrowser.
     *
     * @param context The context
     * @param name The name
     * @param address The address
     * @param x The x
     * @param y The y
     */
    @Override
    public void openMapOnBrowser(Context context, String name, String address, double x, double y) {
        action.openMapOnBrowser(context, name, address, x, y);
    }

    /**
     * OpenMapOnBrowserSuper.
     *
     * @param context The context
     * @param name The name
     * @param address The address
     * @param x The x
     * @param y The y
     */
    @Override
    public void openMapOnBrowserSuper(Context context, String name, String address, double x, double y) {
        action.openMapOnBrowserSuper(context, name, address, x, y);
    }

    /**
     * OpenMapSuper.
     *
     * @param context The context
     * @param name The name
     * @param address The address
     * @param x The x
     * @param y The y
     */
    @Override
    public void openMapSuper(Context context, String name, String address, double x, double y) {
        action.openMapSuper(context, name, address, x, y);
    }

    /**
     * Start to write messages.
     *
     * @param context The context
     * @param name The name
     * @param message The message
     */
    @Override
    public void openSms(Context context, String name, Map<String, String> message) {
        action.openSms(context, name, message);
    }

    /**
     * OpenSmsSuper.
     *
     * @param context The context
     * @param message The message
     * @param name The name
     */
    @Override
    public void openSmsSuper(Context context, String message, Map<String, String> name) {
        // The names message and name are swapped relative to openSms, but values are forwarded by
        // position. The String still goes second and the map third.
        action.openSmsSuper(context, message, name);
    }

    /**
     * Open url.
     *
     * @param context The context
     * @param message The message
     * @param name The name
     */
    @Override
    public void openUrl(Context context, String message, JSONObject name) {
        action.openUrl(context, message, name);
    }

    /**
     * OpenUrlSuper.
     *
     * @param context The context
     * @param message The message
     * @param name The name
     */
    @Override
    public void openUrlSuper(Context context, String message, JSONObject name) {
        action.openUrlSuper(context, message, name);
    }

    /**
     * Order traffic.
     *
     * @param context The context
     * @param message The message
     * @param name The name
     * @return int object
     */
    @Override
    public int orderTraffic(Context context, JSONObject message, Map<String, String> name) {
        return action.orderTraffic(context, message, name);
    }

    /**
     * OrderTrafficSuper.
     *
     * @param context The context
     * @param message The message
     * @param name The name
     * @return int int
     */
    @Override
    public int orderTrafficSuper(Context context, JSONObject message, Map<String, String> name) {
        return action.orderTrafficSuper(context, message, name);
    }

    /**
     * Pay water gas.
     *
     * @param context The context
     * @param message The message
     * @param name The name
     * @return int int
     */
    @Override
    public int payWaterGas(Context context, JSONObject message, Map<String, String> name) {
        return action.payWaterGas(context, message, name);
    }

    @Override
    public int payWaterGasSuper(Context context, JSONObject message, Map<String, String> name) {
        return action.payWaterGasSuper(context, message, name);
    }

    /**
     * Read IpMsg.
     *
     * @param callback The callback
     */
    @Override
    public void readIpMsg(Consumer<Cursor> callback) {
        action.readIpMsg(callback);
    }

    /**
     * Recharge.
     *
     * @param context The context
     * @param paramsObj The paramsObj
     * @param callerName The callerName
     * @return int
     */
    @Override
    public int recharge(Context context, JSONObject paramsObj, Map<String, String> callerName) {
        return action.recharge(context, paramsObj, callerName);
    }

    /**
     * RechargeSuper.
     *
     * @param context The context
     * @param paramsObj The paramsObj
     * @param callerName The callerName
     * @return int
     */
    @Override
    public int rechargeSuper(Context context, JSONObject paramsObj, Map<String, String> callerName) {
        return action.rechargeSuper(context, paramsObj, callerName);
    }

    /**
     * Send sms.
     *
     * @param context The context
     * @param number The number
     * @param message The message
     * @param simType The simType
     * @param simTags The simTags
     */
    @Override
    public void sendSms(Context context, String number, String message, int simType, Map<String, String> simTags) {
        action.sendSms(context, number, message, simType, simTags);
    }

    /**
     * SendSmsSuper.
     *
     * @param context The context
     * @param message The message
     * @param number The number
     * @param simType The simType
     * @param simTags The simTags
     */
    @Override
    public void sendSmsSuper(Context context, String message, String number, int simType, Map<String, String> simTags) {
        // The first two parameter names are in the reverse order from sendSms, but arguments go by
        // position. The first String received is passed first, whatever it is called.
        action.sendSmsSuper(context, message, number, simType, simTags);
    }

    /**
     * Only another HwSdkDoActionProxy can be chained: its delegate becomes the next action of this
     * delegate, so the whole chain stays on the huawei interface. Null and any other ISdkDoAction
     * are ignored without error, and the delegate is not touched.
     */
    @Override
    public void setNextDoAction(ISdkDoAction doAction) {
        if (doAction instanceof HwSdkDoActionProxy) {
            HwSdkDoActionProxy doActionProxy = (HwSdkDoActionProxy)doAction;
            // Reads the other proxy's private field directly, which Java permits inside the same
            // class. This is the same object that getAction would return.
            action.setNextDoAction(doActionProxy.action);
        }
    }

    @Override
    public void startWebActivity(Context context, Intent intent) {
        // open browser activity
        action.startWebActivity(context, intent);
    }

    /**
     * StartWebActivitySuper.
     *
     * @param context The context
     * @param intent The intent
     */
    @Override
    public void startWebActivitySuper(Context context, Intent intent) {
        // super startWebActivity
        action.startWebActivitySuper(context, intent);
    }

    /**
     * Launch the service page.
     *
     * @param context The context
     * @param pkgName The pkgName
     * @param jobArgs The jobArgs
     */
    @Override
    public void startWizardService(Context context, JSONObject pkgName, Map jobArgs) {
        action.startWizardService(context, pkgName, jobArgs);
    }

    /**
     * StartWizardServiceSuper.
     *
     * @param context The context
     * @param pkgName The pkgName
     * @param jobArgs The jobArgs
     */
    @Override
    public void startWizardServiceSuper(Context context, JSONObject pkgName, Map jobArgs) {
        action.startWizardServiceSuper(context, pkgName, jobArgs);
    }

    /**
     * Statistic action.
     *
     * @param statisticCategory The statisticCategory
     * @param statisticEvent The statisticEvent
     * @param map The map
     */
    @Override
    public void statisticAction(String statisticCategory, String statisticEvent, Map<String, Object> map) {
        action.statisticAction(statisticCategory, statisticEvent, map);
    }

    /**
     * StatisticActionSuper.
     *
     * @param statisticCategory The statisticCategory
     * @param statisticEvent The statisticEvent
     * @param map The map
     */
    @Override
    public void statisticActionSuper(String statisticCategory, String statisticEvent, Map<String, Object> map) {
        action.statisticActionSuper(statisticCategory, statisticEvent, map);
    }

    /**
     * To service.
     *
     * @param context The context
     * @param name The name
     * @param data The data
     */
    @Override
    public void toService(Context context, String name, JSONObject data) {
        action.toService(context, name, data);
    }

    /**
     * Start the service page.
     *
     * @param context The context
     * @param name The name
     * @param data The data
     */
    @Override
    public void toServiceSuper(Context context, String name, JSONObject data) {
        action.toServiceSuper(context, name, data);
    }

    /**
     * Update IP parameters.
     *
     * @param ipType The ipType
     * @param serviceType The serviceType
     */
    @Override
    public void updateIpParams(int ipType, String serviceType) {
        action.updateIpParams(ipType, serviceType);
    }

    /**
     * Start the direct download link.
     *
     * @param context The context
     * @param url The url
     * @param params The params
     */
    @Override
    public void downLoadUrl(Context context, String url, JSONObject params) {
        // Three-argument overload. The two-argument downLoadUrl forwards only to the delegate's
        // two-argument form, so params reach the delegate only through this method.
        action.downLoadUrl(context, url, params);
    }

    /**
     * Start the direct download link.
     *
     * @param context The context
     * @param url The url
     * @param params The params
     */
    @Override
    public void downLoadUrlSuper(Context context, String url, JSONObject params) {
        action.downLoadUrlSuper(context, url, params);
    }

    /**
     * Start the app.
     *
     * @param context The context
     * @param appName The appName
     * @param pkgName The pkgName
     */
    @Override
    public void openAppByAppName(Context context, String appName, String pkgName) {
        // Two-string overload. The single-string openAppByAppName forwards to the delegate's
        // one-string form, and a package name is passed only here.
        action.openAppByAppName(context, appName, pkgName);
    }

    /**
     * Start the app.
     *
     * @param context The context
     * @param appName The appName
     * @param pkgName The pkgName
     */
    @Override
    public void openAppByAppNameSuper(Context context, String appName, String pkgName) {
        action.openAppByAppNameSuper(context, appName, pkgName);
    }

    @Override
    public SdkInfo getSdkInfo() {
        return null;
    }

    /**
     * Do extended action back.
     *
     * @param context The context
     * @param statisCateGory The statisCateGory
     * @param statisticEvent The statisticEvent
     * @param map The map
     * @param iSdkCallBack The iSdkCallBack
     */
    @Override
    public void doExActionCallback(Context context, String statisCateGory, JSONObject statisticEvent, Map map,
                                   ISdkCallBack iSdkCallBack) {
        // no operation
    }

    /**
     * DoExActionWebGeolocationPermissionsShowPrompt.
     *
     * @param context The context
     * @param statisCateGory The statisCateGory
     * @param statisticEvent The statisticEvent
     * @param iSdkCallBack The geolocation permissions callback
     */
    @Override
    public void doExActionWebGeolocationPermissionsShowPrompt(Context context, String statisCateGory,
                                                              String statisticEvent,
                                                              GeolocationPermissions.Callback iSdkCallBack) {
        // no operation
    }
}
