/*
 * Decides whether an incoming message may pass the ad-interception engine, within a time limit.
 * analysesSms parses the request bundle into InterceptData, runs the engine call built by getTask
 * on a single worker thread and waits up to three seconds. Timeouts, failures and invalid input
 * become a fallback verdict from handleException. That fallback intercepts when the ad switch is
 * on and otherwise passes by a random draw against the cloud pass rate. Every call reports its
 * verdict and timing through InterceptorReport.
 */
package com.hihonor.linker.Interceptor;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.utils.ExceptionReport;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorManager {
    /**
     * 异常情况的常量
     */
    public static final int ENGIN_INIT_EXCEPTION = 0;
    public static final int RUN_EXCEPTION = 1;
    public static final int TIMEOUT_EXCEPTION = 2;
    /**
     * DEFAULT (-1) is the read fallback for reason and exceptionType, and an adType of -1 makes
     * InterceptData invalid.
     */
    public static final int DEFAULT = -1;

    /**
     * 上报给拦截引擎的baudle的DEFAULT_KEY
     */
    public static final String KEY_EXCEPTION_TYPE = "exceptionType";
    public static final String KEY_FAIL_MSG = "failMsg";
    /**
     * 拦截引擎通过bundle返回给拦截流程的key
     */
    private static final String KEY_SUB_ID = "subId";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_IS_AD_SWITCH = "isAdSwitch";
    private static final String KEY_AD_TYPE = "adType";
    public static final String KEY_IS_PASS = "isPass";
    public static final String KEY_REASON = "reason";
    public static final String KEY_PASS_RATE = "passRate";
    public static final String KEY_IS_REQUEST_TIMEOUT = "isRequestTimeout";
    public static final String KEY_IS_WHITE_LIST = "isWhitelist";

    /**
     * 放行规则（reason值）
     */
    public static final int RATE_PASS = 0;
    public static final int WHITE_LIST_PASS = 1;
    /**
     * 拦截规则（reason值）
     */
    public static final int RATE_INTERCEPT = 0;
    /**
     * Both lists start at 0, so reason 0 means a rate decision either way and 1 means a whitelist
     * pass or a switch interception; isPass tells which.
     */
    public static final int SWITCH_INTERCEPT = 1;
    private static InterceptorManager sInstance = null;
    /**
     * One worker thread, so tasks run one at a time; a task that outlives the timeout is
     * cancelled and its thread interrupted.
     */
    private final ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();
    private static final String TAG = "InterceptorManager";

    private InterceptorManager() {
    }

    /**
     * Example: with adPassRate 0.3, Math.random() falls below it about 30% of the time, so roughly
     * three in ten messages pass. A rate of 0, which is also what a missing or unparsable config
     * gives, never passes; a rate of 1 always passes.
     */
    private void getCloudConfig(Bundle bundle) {
        //获取广告拦截引擎的云侧配置
        String adConfigStr = SpHelper.getAdRemoteConfig(ContextUtils.getHostContext());
        LogUtils.debug(TAG, "getCloudConfig adConfigStr: " + adConfigStr);
        AdRemoteConfig adRemoteConfig = new AdRemoteConfig(adConfigStr);
        bundle.putBoolean(KEY_IS_PASS, (Math.random() < adRemoteConfig.adPassRate));
        bundle.putInt(KEY_REASON, RATE_PASS);
    }

    public static synchronized InterceptorManager getInstance() {
        if (sInstance == null) {
            sInstance = new InterceptorManager();
        }
        return sInstance;
    }

    @NonNull
    private Callable<Bundle> getTask(InterceptData data) {
        return () -> {
            Bundle bundle;
            if (data.isValid()) {
                bundle = LitePluginManager.getInstance()
                    .isSmsAllowed(data.subId, data.content, data.isAdSwitch, data.adType);
            } else {
                LogUtils.warn(TAG, "analysesSms content or adType is empty");
                bundle = handleException(data.isAdSwitch, RUN_EXCEPTION, "content or adType is empty");
            }
            return bundle;
        };
    }

    /**
     * The returned bundle carries only KEY_IS_PASS and KEY_REASON; exceptionType and failMsg from
     * a fallback are used for reporting and then dropped.
     */
    public Bundle analysesSms(Bundle bundle) {
        LogUtils.info(TAG, "analysesSms start");
        long startTime = System.currentTimeMillis();
        Bundle resBundle = new Bundle();
        //解析核心类
        InterceptData data = new InterceptData(bundle);
        Bundle bundleResult;
        Future<Bundle> future = null;
        try {
            Callable<Bundle> task = getTask(data);
            //执行拦截任务
            future = mSingleExecutor.submit(task);
            // The three seconds count from submission, so time spent queued behind an earlier
            // message on the single worker counts against this one.
            bundleResult = future.get(3, TimeUnit.SECONDS);
        } catch (Throwable pluginException) {
            if (future != null) {
                future.cancel(true);
            }
            ExceptionReport.reportException(pluginException);
            String pluginExceptionMsg = "analysesSms error:" + pluginException;
            LogUtils.error(TAG, pluginExceptionMsg);
            // Only a timeout is marked TIMEOUT_EXCEPTION; any other throwable, including an
            // ExecutionException from the task, counts as RUN_EXCEPTION.
            if (pluginException instanceof TimeoutException) {
                bundleResult = handleException(data.isAdSwitch, TIMEOUT_EXCEPTION, pluginExceptionMsg);
            } else {
                bundleResult = handleException(data.isAdSwitch, RUN_EXCEPTION, pluginExceptionMsg);
            }
        }
        String IMSI = TelephonyManagerUtil.getImsiBySubId(data.subId);
        boolean isPass = bundleResult.getBoolean(KEY_IS_PASS, false);
        int reason = bundleResult.getInt(KEY_REASON, DEFAULT);
        long consumeTime = System.currentTimeMillis() - startTime;
        int exceptionType = bundleResult.getInt(KEY_EXCEPTION_TYPE, DEFAULT);
        String failMsg = bundleResult.getString(KEY_FAIL_MSG, "");
        //打点
        String adConfigStr = SpHelper.getAdRemoteConfig(ContextUtils.getHostContext());
        AdRemoteConfig adRemoteConfig = new AdRemoteConfig(adConfigStr);
        InterceptorReport.reportAdIntercept(IMSI, isPass, adRemoteConfig.adPassRate, reason, consumeTime, data.isAdSwitch, data.adType, exceptionType, failMsg);
        //返回拦截结果
        resBundle.putBoolean(KEY_IS_PASS, bundleResult.getBoolean(KEY_IS_PASS, false));
        resBundle.putInt(KEY_REASON, bundleResult.getInt(KEY_REASON, DEFAULT));
        LogUtils.info(TAG, "analysesSms end, resBundle: " + resBundle + " consumeTime:" + consumeTime);
        return resBundle;
    }

    /**
     * Public because LitePluginManager uses it for its own failures. Example: isAdSwitch true
     * gives isPass false with SWITCH_INTERCEPT; isAdSwitch false with adPassRate 1 gives isPass
     * true and reason 0.
     */
    public Bundle handleException(boolean isAdSwitch, int exceptionType, String failMsg) {
        Bundle res = new Bundle();
        res.putInt(KEY_EXCEPTION_TYPE, exceptionType);
        res.putString(KEY_FAIL_MSG, failMsg);
        if (isAdSwitch) {
            res.putBoolean(KEY_IS_PASS, false);
            res.putInt(KEY_REASON, SWITCH_INTERCEPT);
        } else {
            getCloudConfig(res);
        }
        return res;
    }

    /**
     * 广告拦截引擎的云侧配置
     */
    public static class AdRemoteConfig {
        /**
         * All three keep these defaults unless adConfigStr parses as a JSON object; a missing or
         * non-numeric key falls back to the default given to its opt* call.
         */
        long recordTime = 0;
        double adPassRate = 0;
        long adPassRequestTimeout = 1000;

        public AdRemoteConfig(String adConfigStr) {
            if (adConfigStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(adConfigStr);
                    recordTime = jsonObject.optLong("recordTime", 0);
                    adPassRate = jsonObject.optDouble("adPassRate", 0);
                    adPassRequestTimeout = jsonObject.optLong("adPassRequestTimeout", 1000);
                } catch (JSONException e) {
                    LogUtils.error(TAG, "AdRemoteConfig error: " + e);
                }
            }
        }
    }

    /**
     * Missing keys give subId -1, empty content, isAdSwitch true and adType -1; a null bundle
     * leaves the Java field defaults instead.
     */
    private static class InterceptData {
        int subId;
        String content;
        boolean isAdSwitch;
        int adType;

        private boolean isValid() {
            return (!TextUtils.isEmpty(content) && adType != -1);
        }

        private InterceptData(Bundle bundle) {
            if (bundle != null) {
                subId = bundle.getInt(KEY_SUB_ID, -1);
                content = bundle.getString(KEY_CONTENT, "");
                isAdSwitch = bundle.getBoolean(KEY_IS_AD_SWITCH, true);
                adType = bundle.getInt(KEY_AD_TYPE, DEFAULT);
            }
        }
    }
}
