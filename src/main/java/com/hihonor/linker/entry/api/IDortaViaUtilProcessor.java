package com.hihonor.linker.entry.api;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.os.Bundle;

import com.hihonor.linker.entry.api.stub.IResourcesUtil;
import com.hihonor.linker.entry.api.stub.ISdkCallBack;
import com.hihonor.linker.entry.api.stub.ISdkDoAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 智能短信工具处理器
 */
public interface IDortaViaUtilProcessor extends ICache {
    /**
     * 调用业务类，做业务处理
     *
     * @param context 上下文
     * @param method 执行方法
     * @param param 参数
     * @return 结果
     */
    Object callChannelAction(Context context, String method, JSONObject param);

    /**
     * 设置sdk的doAction实现
     */
    void setSdkDoAction(ISdkDoAction sdkDoAction);

    /**
     * 打开智能短信页面
     *
     * @param context 上下文
     * @param method 要打开的页面标识
     * @param extendNumber 扩展参数
     */
    void openDortaViaPage(Context context, int method, Bundle extendNumber);

    /**
     * 检测联网状态
     */
    int checkNetWork(Context context, int method);

    /**
     * 查询号码规则
     *
     * @param phoneNumber 号码
     * @param method 方法
     * @param netType 网络类型
     * @param extendMap 扩展参数
     * @param airCallBack 回调
     */
    void queryNewNumRules(String phoneNumber, int method, int netType, Map<String, String> extendMap, ISdkCallBack airCallBack);

    /**
     * 将请求转发给智能短信SDK处理
     *
     * @param context 上下文
     * @param method 方法
     * @param data 数据对象
     * @param callback 回调
     * @param extendMap 扩展参数
     */
    void doAction(Context context, String method, Object data, ISdkCallBack callback, HashMap<String, Object> extendMap);

    /**
     * 处理进入短信事件
     */
    void onEnterSms(Activity activity);

    /**
     * 行为事件
     *
     * @param layoutId 事件id
     * @param extendMap 扩展参数
     */
    void onBehaviorEvent(int layoutId, Bundle extendMap);

    /**
     * 是否展示角落菜单项
     */
    boolean isShowCornerMenuItem(int method, Bundle bundle);

    /**
     * 处理拒收智能短信
     *
     * @param context 上下文
     * @param number 号码
     */
    void handleRejectOrReceiveIpMsg(Activity context, String number);

    /**
     * 查询是否显示拒收IP消息的图标
     *
     * @param number 发短信的号码
     * @return true:显示拒收IP消息的图标；false：不显示拒收IP消息的图标
     */
    boolean isShowRejectIpMsg(String number);

    /**
     * 打开网页
     */
    boolean startWebActivity(Context context, JSONObject remoteViews, String address, String messageType, Map<String, String> extendMap);

    /**
     * 是否是机构号码
     *
     * @param phoneNumber 号码
     * @return boolean
     */
    boolean isPubPort(String phoneNumber);

    /**
     * 是否显示机构号码
     *
     * @return boolean true需要展示，false不需要展示
     */
    boolean isShowPortNum();

    /**
     * 是否有机构门户
     *
     * @param phoneNumber 号码
     * @return boolean
     */
    boolean hasPubPortal(String phoneNumber);

    /**
     * 解析短信类型
     */
    int parseSmsType(Context context, String number, String type, String msgId, Map<String, String> extendMap, int subscription);

    /**
     * 设置配置值
     */
    void setConfigValueByKey(String key, String value);

    /**
     * 设置资源工具类
     */
    void setResourceUtil(IResourcesUtil resourcesUtil);

    /**
     * 获取配置值
     */
    String getConfigValueByKey(String value, String methodKey);

    /**
     * 是否是简单短信
     */
    boolean isSimpleMsg(String address);

    /**
     * 获取ContentProvider的代理
     *
     * @param iContentProvider 被代理的ContentProvider
     * @return 代理ContentProvider
     */
    ContentProvider getProviderProxy(ContentProvider iContentProvider);

    /**
     * 监听字体大小变化
     */
    void observerFontSizeChange(float fontSize);

    /**
     * 监听主题变化
     */
    void observerTheme();

    /**
     * 是否是企业短信
     */
    boolean isEnterpriseSms(String address, String bodyList, Map<String, String> extendMap);

    /**
     * 初始化
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 显示发送短信对话框
     */
    void showSendSmsDialog(Context context, int method, int type, int y, int top, int bottom, String phoneNumber,
            String psd, int extendType, Map<String, Object> extendMap);

    /**
     * 显示发送短信对话框
     */
    void showSendSmsDialog(Context context, int method, int type, int y, int width, int height, ISdkCallBack airCallBack);

    /**
     * 显示我的位置对话框
     */
    void showMyPositionDialog(Context context, int method, int y, int width, ISdkCallBack airCallBack, Map<String, Object> extendMap);

    /**
     * 获取算法版本
     */
    String getAlgorithmVersion();

    /**
     * 打印插件以及插件接口的版本号
     */
    void printPluginVersion();

    /**
     * 加载数据到缓存
     */
    boolean loadDataToCacheByNum(Context context, String number, HashMap<String, Object> extendMap);
}
