package com.hihonor.linker.entry.api.stub;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.webkit.GeolocationPermissions;

import com.hihonor.linker.entry.model.SdkInfo;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ISdkDoAction:
 *
 */
public interface ISdkDoAction {
    /**
     * 默认亮主题
     */
    int THEME_DEFAULT = 0;

    /**
     * 黑色主题
     */
    int THEME_BLACK = 1;

    /**
     * 荣耀主题
     */
    int THEME_HONOR = 2;

    /**
     * doExAction: 执行收集到的数据
     *
     * @param context params context
     * @param srcNumber 来源号码
     * @param allInfo   执行内容
     * @param iBindConfig params
     */
    void doExAction(Context context, String srcNumber, JSONObject allInfo, Map iBindConfig);

    /**
     * doExAction: 执行收集到的数据
     *
     * @param context params context
     * @param srcNumber 来源号码
     * @param allInfo   执行内容
     * @param iBindConfig params
     */
    void doExActionSuper(Context context, String srcNumber, JSONObject allInfo, Map iBindConfig);

    /**
     * doExAction: 执行收集到的数据
     *
     * @param context params context
     * @param srcNumber 来源号码
     * @param allInfo   执行内容
     * @param iBindConfig params
     * @param callBack 执行回调
     */
    void doExActionCallback(Context context, String srcNumber, JSONObject allInfo,
                            Map iBindConfig, ISdkCallBack callBack);

    /**
     * openAppByAppName: 打开第三方APP
     *
     * @param context params context
     * @param appName  应用名称
     */
    void openAppByAppName(Context context, String appName);

    /**
     * openAppByAppName: 打开第三方APP
     *
     * @param context params context
     * @param appName  应用名称
     */
    void openAppByAppNameSuper(Context context, String appName);

    /**
     * openAppByAppName: 打开第三方APP
     *
     * @param context params context
     * @param appName  应用名称
     * @param isWap   是否是wap链接
     */
    void openAppByAppName(Context context, String appName, String isWap);

    /**
     * openAppByAppName: 打开第三方APP
     *
     * @param context params context
     * @param appName  应用名称
     * @param isWap   是否是wap链接
     */
    void openAppByAppNameSuper(Context context, String appName, String isWap);

    /**
     * openUrl: 打开URL
     *
     * @param context params context
     * @param url       url
     * @param infoData  infoData
     */
    void openUrl(Context context, String url, JSONObject infoData);

    /**
     * openUrl: 打开URL
     *
     * @param context params context
     * @param url       url
     * @param infoData  infoData
     */
    void openUrlSuper(Context context, String url, JSONObject infoData);

    /**
     * startWebActivity: 启动WebActivity
     *
     * @param context params context
     * @param wIntent  界面意图
     */
    void startWebActivity(Context context, Intent wIntent);

    /**
     * startWebActivity: 启动WebActivity
     *
     * @param context params context
     * @param wIntent  界面意图
     */
    void startWebActivitySuper(Context context, Intent wIntent);

    /**
     * nearSite: 查询附近地点
     *
     * @param context params context
     * @param sendNumber 来源号码
     * @param content    查询内容
     * @param address    当前地点
     * @param params     参数
     */
    void nearSite(Context context, String sendNumber, String content, String address, Map<String, String> params);

    /**
     * 查询附近地点
     *
     * @param context params context
     * @param sendNumber 来源号码
     * @param content    查询内容
     * @param address    当前地点
     * @param params     参数
     */
    void nearSiteSuper(Context context, String sendNumber, String content, String address, Map<String, String> params);

    /**
     * openMap: 打开地图功能
     *
     * @param context params context
     * @param name       名称
     * @param address    地址
     * @param lat        纬度
     * @param lon        经度
     */
    void openMap(Context context, String name, String address, double lat, double lon);

    /**
     * openMap: 打开地图功能
     *
     * @param context params context
     * @param name       名称
     * @param address    地址
     * @param lat        纬度
     * @param lon        经度
     */
    void openMapSuper(Context context, String name, String address, double lat, double lon);

    /**
     * openMapOnBrowser: 打开H5地图功能
     *
     * @param context params context
     * @param name       名称
     * @param address    地址
     * @param lat        纬度
     * @param lon        经度
     */
    void openMapOnBrowser(Context context, String name, String address, double lat, double lon);

    /**
     * openMapOnBrowser: 打开H5地图功能
     *
     * @param context params context
     * @param name       名称
     * @param address    地址
     * @param lat        纬度
     * @param lon        经度
     */
    void openMapOnBrowserSuper(Context context, String name, String address, double lat, double lon);

    /**
     * downLoadUrl: 下载URL
     *
     * @param context params context
     * @param url       URL
     */
    void downLoadUrl(Context context, String url);

    /**
     * downLoadUrl: 下载URL
     *
     * @param context params context
     * @param url       URL
     */
    void downLoadUrlSuper(Context context, String url);

    /**
     * downLoadUrl: 下载URL
     *
     * @param context     params context
     * @param downloadUrl URL
     * @param infoData    infoData
     */
    void downLoadUrl(Context context, String downloadUrl, JSONObject infoData);

    /**
     * downLoadUrl: 下载URL
     *
     * @param context     params context
     * @param downloadUrl URL
     * @param infoData    infoData
     */
    void downLoadUrlSuper(Context context, String downloadUrl, JSONObject infoData);

    /**
     * callPhone: 调用电话功能
     *
     * @param context params context
     * @param sendNumber   电话号码
     * @param phoneName    参数
     */
    void callPhone(Context context, String sendNumber, int phoneName);

    /**
     * callPhone: 调用电话功能
     *
     * @param context params context
     * @param sendNumber   电话号码
     * @param phoneName    参数
     */
    void callPhoneSuper(Context context, String sendNumber, int phoneName);

    /**
     * sendSms: 调用短信功能
     *
     * @param context params context
     * @param number   电话号码
     * @param message  短信内容
     * @param subId    subId
     * @param infoData infoData
     */
    void sendSms(Context context, String number, String message, int subId, Map<String, String> infoData);

    /**
     * 调用短信功能
     *
     * @param context params context
     * @param number   电话号码
     * @param content  短信内容
     * @param subId    subId
     * @param infoData infoData
     */
    void sendSmsSuper(Context context, String number, String content, int subId, Map<String, String> infoData);

    /**
     * openSms: 打开短信
     *
     * @param context params context
     * @param number   电话号码
     * @param infoData infoData
     */
    void openSms(Context context, String number, Map<String, String> infoData);

    /**
     * openSms: 打开短信
     *
     * @param context params context
     * @param number   电话号码
     * @param infoData infoData
     */
    void openSmsSuper(Context context, String number, Map<String, String> infoData);

    /**
     * doRemind: 添加提醒事项
     *
     * @param context     params context
     * @param phoneNumber 电话号码
     * @param type        类型
     * @param title       消息名称
     * @param content     消息内容
     * @param address     地址
     * @param intOneData  intOneData
     * @param longTwoData longTwoData
     * @param extMap      extMap
     */
    void doRemind(Context context, String phoneNumber, String type, String title,
                  String content, String address, String intOneData, String longTwoData,
                  Map<String, String> extMap);

    /**
     * doRemind: 添加提醒事项
     *
     * @param context     params context
     * @param phoneNumber 电话号码
     * @param type        类型
     * @param title       消息名称
     * @param content     消息内容
     * @param address     地址
     * @param intOneData  intOneData
     * @param longTwoData longTwoData
     * @param extMap      extMap
     */
    void doRemindSuper(Context context, String phoneNumber, String type, String title,
                       String content, String address, String intOneData, String longTwoData,
                       Map<String, String> extMap);

    /**
     * downLoadApp: 下载app
     *
     * @param context params context
     * @param title           app名字
     * @param url           app下载URL
     * @param iBindConfig     iBindConfig
     */
    void downLoadApp(Context context, String title, String url, Map<String, String> iBindConfig);

    /**
     * downLoadApp: 下载app
     *
     * @param context params context
     * @param title           app名字
     * @param url           app下载URL
     * @param iBindConfig     iBindConfig
     */
    void downLoadAppSuper(Context context, String title, String url, Map<String, String> iBindConfig);

    /**
     * getLocation: 获取定位信息
     *
     * @param context  context
     * @param msgQueue 消息队列
     */
    void getLocation(Context context, Handler msgQueue);

    /**
     * getLocation: 获取定位信息
     *
     * @param context  context
     * @param msgQueue 消息队列
     */
    void getLocationSuper(Context context, Handler msgQueue);

    /**
     * extractUrlFromMsgBody: 从短信息内容中提取URL
     *
     * @param scWebType  解析类型
     * @param keyData    消息检索值
     * @param msgInfo    消息内容
     * @param phone      电话号码
     * @param iBindConfig iBindConfig
     * @return 提取的URL列表
     */
    List<String> extractUrlFromMsgBody(String scWebType, String keyData, String msgInfo,
                                       String phone,
                                       Map<String, String> iBindConfig);

    /**
     * extractUrlFromMsgBody: 从短信息内容中提取URL
     *
     * @param scWebType  解析类型
     * @param keyData    消息检索值
     * @param msgInfo    消息内容
     * @param phone      电话号码
     * @param iBindConfig iBindConfig
     * @return 提取的URL列表
     */
    List<String> extractUrlFromMsgBodySuper(String scWebType, String keyData, String msgInfo, String phone,
                                            Map<String, String> iBindConfig);

    /**
     * checkHasAppName: 检查该APP是否已安装
     *
     * @param context params context
     * @param title       App名称
     * @return boolean
     */
    boolean checkHasAppName(Context context, String title);

    /**
     * checkHasAppName: 检查该APP是否已安装
     *
     * @param context params context
     * @param name        App名称
     * @return boolean
     */
    boolean checkHasAppNameSuper(Context context, String name);

    /**
     * isNumberBlocked
     *
     * @param phone 电话号码
     * @return boolean
     */
    boolean isNumberBlocked(String phone);

    /**
     * 初始化URL
     */
    void onInitUrl(int iUrl, String url);

    /**
     * 刷新URL
     */
    void onRefreshUrl(int iUrl, String url);

    /**
     * 设置下一个处理者
     */
    void setNextDoAction(ISdkDoAction iSdkDoAction);

    /**
     * 获取支持主题
     */
    int getThemeStyle();

    /**
     * 获取网络类型
     */
    int getWifiType(Context context);

    /**
     * 获取网络类型
     */
    int getWifiTypeSuper(Context context);

    /**
     * 获取联系人名称
     */
    String getContactName(Context context, String phone);

    /**
     * 获取联系人名称
     */
    String getContactNameSuper(Context context, String phone);

    /**
     * 获取联系人信息
     */
    JSONObject getContactObj(Context context, String phone);

    /**
     * 获取联系人信息
     */
    JSONObject getContactObjSuper(Context context, String phone);

    /**
     * 根据号码获取图片
     */
    Drawable getDrawableByNumber(Context context, String phone, Map<String, Object> map);

    /**
     * 根据号码获取图片
     */
    Drawable getDrawableByNumberSuper(Context context, String phone, Map<String, Object> map);

    /**
     * 统计行为上报
     */
    void statisticAction(String target, String method, Map<String, Object> data);

    /**
     * 统计行为上报
     */
    void statisticActionSuper(String target, String method, Map<String, Object> data);

    /**
     * 事件回调
     */
    void onEventCallback(int methodTag, Map<String, Object> data);

    /**
     * 事件回调
     */
    void onEventCallbackSuper(int methodTag, Map<String, Object> data);

    /**
     * 读取ip消息
     */
    void readIpMsg(Consumer<Cursor> consumer);

    /**
     * 获取URL类型
     */
    int getUrlType(String url, String appName, Map<String, String> map);

    /**
     * 获取URL类型
     */
    int getUrlTypeSuper(String url, String appName, Map<String, String> map);

    /**
     * 获取对象
     */
    Object getData(Context context, String methodName, JSONObject msgInfo, Map<String, Object> map);

    /**
     * 执行操作
     */
    void executeAction(Context context, JSONObject info, Map map) throws Exception;

    /**
     * 执行操作
     */
    void executeActionSuper(Context context, JSONObject info, Map map) throws Exception;

    /**
     * 删除数据库中的消息
     */
    void deleteMsgForDatabase(Context context, String msgKey);

    /**
     * 删除数据库中的消息
     */
    void deleteMsgForDatabaseSuper(Context context, String msgKey);

    /**
     * 标记已读
     */
    void markAsReadForDatabase(Context context, String msgKey);

    /**
     * 标记已读
     */
    void markAsReadForDatabaseSuper(Context context, String msgKey);

    /**
     * getDefaultSimCardIndex
     *
     * @return int
     */
    int getDefaultSimCardIndex();

    /**
     * 获取默认卡位
     */
    int getDefaultSimCardIndexSuper();

    /**
     * 获取电话号码
     */
    String getPhoneNumberBySimIndex(int subId);

    /**
     * 获取电话号码
     */
    String getPhoneNumberBySimIndexSuper(int subId);

    /**
     * 查询
     */
    JSONObject getTelephonyInfoBySimIndex(int seeId);

    /**
     * 查询
     */
    JSONObject getTelephonyInfoBySimIndexSuper(int seeId);

    /**
     * 查询
     */
    String getIccidBySimIndex(int simIndex);

    /**
     * 查询
     */
    String getIccIdBySimIndexSuper(int simIndex);

    /**
     * 获取业务重定向
     */
    void toService(Context context, String service_name, JSONObject info_data);

    /**
     * 获取业务重定向
     */
    void toServiceSuper(Context context, String service_name, JSONObject info_data);

    /**
     * 更新ip参数
     */
    void updateIpParams(int match_feature, String value);

    /**
     * 删除推送token
     */
    void deletePushToken(String pushType, String networkType);

    /**
     * 获取推送token
     */
    void getPushToken(String pushType, String cellHole);

    /**
     * 获取扩展值
     */
    JSONObject getExtendValue(int extendId, JSONObject value);

    /**
     * 获取扩展值
     */
    JSONObject getExtendValueSuper(int extendId, JSONObject value);

    /**
     * 获取扩展配置
     */
    String getExtendConfig(int extendId, Map config);

    /**
     * 获取扩展配置
     */
    String getExtendConfigSuper(int extendId, Map config);

    /**
     * 打开预约打车页面
     */
    int orderTraffic(Context context, JSONObject data, Map<String, String> map);

    /**
     * 打开预约打车页面
     */
    int orderTrafficSuper(Context context, JSONObject data, Map<String, String> map);

    /**
     * 缴水电费逻辑
     */
    int payWaterGas(Context context, JSONObject data, Map<String, String> map);

    /**
     * 缴水电费逻辑
     */
    int payWaterGasSuper(Context context, JSONObject data, Map<String, String> map);

    /**
     * 打开话费充值页面
     */
    int recharge(Context context, JSONObject data, Map<String, String> map);

    /**
     * 打开话费充值页面
     */
    int rechargeSuper(Context context, JSONObject data, Map<String, String> map);

    /**
     * 构造通知的PendingIntent
     *
     * @param context       context
     * @param uniqueNo      消息Id
     * @param intent        意图
     */
    PendingIntent getNotifyActionIntent(Context context, int uniqueNo, Intent intent);

    /**
     * 启动向导服务
     */
    void startWizardService(Context context, JSONObject data, Map map);

    /**
     * 启动向导服务
     */
    void startWizardServiceSuper(Context context, JSONObject data, Map map);

    /**
     * 打开应用
     */
    void openAppView(Context context, JSONObject item, String bId);

    /**
     * 打开应用
     */
    void openAppViewSuper(Context context, JSONObject item, String bId);

    /**
     * 批量查询 数据
     */
    JSONArray getTimeSubInfo(String appName, long startTime);

    /**
     * Declared with exactly the same parameters and return type as getTimeSubInfo, like the other
     * "Super" twins in this interface. Keep the two signatures identical when changing either one.
     * Every implementation has to provide both, because this is an interface and neither has a
     * default body. Many methods here come in such pairs, and setNextDoAction links another
     * ISdkDoAction. Not every method has a twin, though: readIpMsg, getData, updateIpParams, the
     * push token methods, getNotifyActionIntent, the geolocation prompt handler and getSdkInfo
     * have none. A new method therefore needs an explicit choice about whether to add its Super
     * counterpart.
     */
    JSONArray getTimeSubInfoSuper(String appName, long startTime);

    /**
     * 批量查询 数据
     */
    List<JSONObject> getReceiveMsgByReceiveTime(String book_number, long startTime, long endTime, int subId);

    /**
     * Twin of getReceiveMsgByReceiveTime, with the same book number, the time range startTime to
     * endTime as longs, the subId and the List of JSONObject result. Changing the parameter order
     * or types here without changing the plain method breaks the pairing that the rest of the
     * interface follows. Both methods are abstract, so any implementing class must supply both
     * bodies.
     */
    List<JSONObject> getReceiveMsgByReceiveTimeSuper(String book_number, long startTime, long endTime, int subId);

    /**
     * 调用Web页面
     */
    boolean callWebActivity(Context context, JSONObject widgetInfo,
                            String pkgName, String className, Map<String, String> params);

    /**
     * 调用Web页面
     */
    boolean callWebActivitySuper(Context context, JSONObject widgetInfo,
                                 String pkgName, String className, Map<String, String> params);

    /**
     * 处理网页定位权限请求
     */
    void doExActionWebGeolocationPermissionsShowPrompt(Context context, String url, String action,
                                                       GeolocationPermissions.Callback callback);

    /**
     * 获取集成sdk信息
     *
     * @return 集成sdk信息
     */
    SdkInfo getSdkInfo();
}
