/*
 * Builds statistics events for the ad-interception engine and hands them to the Linker statistics
 * processor. Each report method packs its values as strings into a Bundle with an eventName and
 * passes it to reportEvent. reportEvent initialises Linker first and drops the event with a
 * warning when no processor is available. reportAdIntercept records each verdict from
 * InterceptorManager, reportPluginAdIntercept each engine call from LitePluginManager, and
 * reportAdInterceptResult each engine initialisation.
 */
package com.hihonor.linker.Interceptor;

import android.os.Bundle;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.cspcommon.LogUtils;

public class InterceptorReport {
    private static final String TAG = "InterceptorReport";
    /**
     * 广告拦截引擎初始化 KEY_INIT_SCENE value
     */
    public static final int INIT_SCENE_LOAD = 0;
    public static final int INIT_SCENE_CALL = 1;
    /**
     * 广告拦截引擎初始化 KEY_INIT_RESULT value
     */
    public static final int ENGIN_INIT_SUCCESS = 0;
    public static final int ENGIN_INIT_FAIL = 1;
    public static final String KEY_IS_WHITE_LIST = "isWhitelist";
    private static final String KEY_RESULT = "result";
    private static final String KEY_SCENE = "scene";
    private static final String KEY_EVENT_NAME = "eventName";
    private static final String KEY_TENCENT_SDK_MARK_AD_TYPE = "tencentSDKMarkAdType";
    private static final String KEY_AD_INTERCEPT_SWITCH_STATUS = "adInterceptSwitchStatus";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_IS_PASS = "isPass";
    private static final String KEY_PASS_RATE = "passRate";
    private static final String KEY_PASS_REASON = "passReason";
    private static final String KEY_INTERCEPT_REASON = "interceptReason";
    private static final String KEY_CONSUME_TIME = "consumeTime";
    private static final String KEY_FAIL_MSG = "failMsg";
    private static final String KEY_EXCEPTION_TYPE = "exceptionType";
    private static final String KEY_IS_REQUEST_TIMEOUT = "isRequestTimeout";
    private static final String KEY_AD_PASS_REQUEST_TIMEOUT = "adPassRequestTimeout";

    /** LiteSecretary拦截流程的引擎拦截结果打点*/
    public static void reportAdIntercept(String IMSI, boolean isPass, double passRate, int reason, long consumeTime, boolean isAdSwitch, int adType, int exceptionType, String failMsg){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EVENT_NAME, "ad_intercept_engine");
        bundle.putString(KEY_IMSI, IMSI);
        // isPass is inverted when sent: 0 means passed and 1 means intercepted. Example: a pass
        // gives isPass "0" plus passReason, and an interception gives "1" plus interceptReason,
        // never both reason keys.
        bundle.putString(KEY_IS_PASS, String.valueOf(isPass? 0 : 1));
        bundle.putString(KEY_PASS_RATE, String.valueOf(passRate));
        if (isPass) {
            bundle.putString(KEY_PASS_REASON, String.valueOf(reason));
        } else {
            bundle.putString(KEY_INTERCEPT_REASON, String.valueOf(reason));
        }
        bundle.putString(KEY_CONSUME_TIME, String.valueOf(consumeTime));
        // The switch status is also inverted: 1 when the ad switch is off, 0 when it is on.
        bundle.putString(KEY_AD_INTERCEPT_SWITCH_STATUS, String.valueOf((!isAdSwitch)? 1 : 0));
        bundle.putString(KEY_TENCENT_SDK_MARK_AD_TYPE, String.valueOf(adType));
        bundle.putString(KEY_EXCEPTION_TYPE, String.valueOf(exceptionType));
        bundle.putString(KEY_FAIL_MSG, failMsg);
        reportEvent("ad_intercept_engine", bundle);
    }

    /** LiteSecretary包加载广告拦截引擎初始化后&调用引擎前的打点*/
    public static void reportAdInterceptResult(int scene, long consumeTime, int result, String failMsg) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EVENT_NAME, "ad_intercept_engine_result");
        // scene is INIT_SCENE_LOAD or INIT_SCENE_CALL and result is ENGIN_INIT_SUCCESS or
        // ENGIN_INIT_FAIL, both sent as decimal strings.
        bundle.putString(KEY_SCENE, String.valueOf(scene));
        bundle.putString(KEY_CONSUME_TIME, String.valueOf(consumeTime));
        bundle.putString(KEY_RESULT, String.valueOf(result));
        bundle.putString(KEY_FAIL_MSG, failMsg);
        reportEvent("ad_intercept_engine_result", bundle);
    }

    /**
     * Synchronized, so events are handed over one at a time. Linker.tryInit(true) is invoked
     * before every lookup of the processor factory. The event name goes both as eventID and inside
     * the bundle under eventName.
     */
    public static synchronized void reportEvent(String eventID, Bundle globalTransParam) {
        Linker.getInstance().tryInit(true);
        IProcessorFactory processorFactory = Linker.getInstance().getProcessorFactory();
        if (processorFactory == null || processorFactory.getStatisticsEventProcessor() == null) {
            LogUtils.warn(TAG, "reportEvent, processor is null");
        } else {
            processorFactory.getStatisticsEventProcessor().onEvent(eventID, null, globalTransParam);
        }
    }

    /** 插件广告拦截引擎埋点（插件/lite插件）*/
    public static void reportPluginAdIntercept(String IMSI, boolean isPass, double passRate, int reason,
                                               long consumeTime, int isRequestTimeOut, long adPassRequestTimeout, int isWhitelist){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EVENT_NAME, "plugin_ad_intercept_engine");
        bundle.putString(KEY_IMSI, IMSI);
        // Uses the same isPass inversion and reason-key split as reportAdIntercept.
        // isRequestTimeOut and isWhitelist arrive as ints from the engine bundle and are -1 when
        // the engine left them out.
        bundle.putString(KEY_IS_PASS, String.valueOf(isPass? 0 : 1));
        bundle.putString(KEY_PASS_RATE, String.valueOf(passRate));
        if (isPass) {
            bundle.putString(KEY_PASS_REASON, String.valueOf(reason));
        } else {
            bundle.putString(KEY_INTERCEPT_REASON, String.valueOf(reason));
        }
        bundle.putString(KEY_CONSUME_TIME, String.valueOf(consumeTime));
        bundle.putString(KEY_IS_REQUEST_TIMEOUT, String.valueOf(isRequestTimeOut));
        bundle.putString(KEY_AD_PASS_REQUEST_TIMEOUT, String.valueOf(adPassRequestTimeout));
        bundle.putString(KEY_IS_WHITE_LIST, String.valueOf(isWhitelist));
        reportEvent("plugin_ad_intercept_engine", bundle);
    }

}
