/*
 * Adapts one IDortaViaUtilProcessor by forwarding every call to a wrapped processor that may be
 * null. With no processor, void methods do nothing, boolean methods return false, int methods
 * return -1 and object methods return null. Callback arguments are converted on the way in:
 * doAction unwraps an SdkCallBackHw2Honor to its inner callback and wraps any other non-null
 * callback in SdkCallBackHonor2Hw, while the other callback-taking methods always wrap. Resource
 * utilities are wrapped in HwResourcesUtilProxy, and SDK actions are unwrapped from
 * HwSdkDoActionProxy.
 */
package com.dortavia.proxy.hw;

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

public class HwSmartUtilProcessorProxy implements com.hihonor.linker.entry.api.IDortaViaUtilProcessor {

    /**
     * May be null; every method tests it before delegating, so a proxy built around null acts as a
     * no-op processor.
     */
    private final com.hihonor.linker.entry.api.IDortaViaUtilProcessor processor;

    public HwSmartUtilProcessorProxy(com.hihonor.linker.entry.api.IDortaViaUtilProcessor processor) {
        this.processor = processor;
    }

    @Override
    public Object callChannelAction(Context context, String channel, JSONObject jsonObj) {
        // Null stands for "no processor" here, as it does in the other object-returning methods.
        return processor != null ? processor.callChannelAction(context, channel, jsonObj) : null;
    }

    @Override
    public int checkNetWork(Context context, int msg) {
        // -1 is the fallback when there is no processor; parseSmsType uses the same value.
        return processor != null ? processor.checkNetWork(context, msg) : -1;
    }

    @Override
    public void cleanAppInstallStatusCache() {
        if (processor != null) {
            processor.cleanAppInstallStatusCache();
        }
    }

    @Override
    public void cleanBubbleViewCache() {
        if (processor != null) {
            processor.cleanBubbleViewCache();
        }
    }

    @Override
    public void cleanSdkBubbleDataFromCache(String channel, String key) {
        if (processor != null) {
            processor.cleanSdkBubbleDataFromCache(channel, key);
        }
    }

    @Override
    public void clearCacheByNum(Context context, String number) {
        if (processor != null) {
            processor.clearCacheByNum(context, number);
        }
    }

    /**
     * The callback is converted before delegating. If back is an SdkCallBackHw2Honor, its inner
     * callback is passed straight through, so it is not wrapped twice. A callback of any other
     * type gets a new SdkCallBackHonor2Hw, and a null back stays null.
     */
    @Override
    public void doAction(Context context, String action, Object object,
            ISdkCallBack back, HashMap<String, Object> map) {
        if (processor != null) {
            com.hihonor.linker.entry.api.stub.ISdkCallBack c = null;
            if (back instanceof SdkCallBackHw2Honor) {
                c = ((SdkCallBackHw2Honor) back).getCallBack();
            } else if (back != null) {
                c = new SdkCallBackHonor2Hw(back);
            }
            processor.doAction(context, action, object, c, map);
        }
    }

    @Override
    public String getAlgorithmVersion() {
        return processor != null ? processor.getAlgorithmVersion() : null;
    }

    @Override
    public String getConfigValueByKey(String support, String key) {
        return processor != null ? processor.getConfigValueByKey(support, key) : null;
    }

    @Override
    public ContentProvider getProviderProxy(ContentProvider contentProvider) {
        return processor != null ? processor.getProviderProxy(contentProvider) : null;
    }

    @Override
    public void handleRejectOrReceiveIpMsg(Activity activity, String msg) {
        if (processor != null) {
            processor.handleRejectOrReceiveIpMsg(activity, msg);
        }
    }

    @Override
    public boolean hasPubPortal(String content) {
        // The && short-circuit gives false without calling anything when processor is null; each
        // boolean method here follows that pattern.
        return processor != null && processor.hasPubPortal(content);
    }

    @Override
    public void init(Context context) {
        if (processor != null) {
            processor.init(context);
        }
    }

    @Override
    public boolean isEnterpriseSms(String content, String server, Map<String, String> map) {
        return processor != null && processor.isEnterpriseSms(content, server, map);
    }

    @Override
    public boolean isPubPort(String content) {
        return processor != null && processor.isPubPort(content);
    }

    @Override
    public boolean isShowCornerMenuItem(int itemId, Bundle bundle) {
        return processor != null && processor.isShowCornerMenuItem(itemId, bundle);
    }

    @Override
    public boolean isShowPortNum() {
        return processor != null && processor.isShowPortNum();
    }

    @Override
    public boolean isShowRejectIpMsg(String address) {
        return processor != null && processor.isShowRejectIpMsg(address);
    }

    @Override
    public boolean isSimpleMsg(String body) {
        return processor != null && processor.isSimpleMsg(body);
    }

    @Override
    public void loadDataToCacheByNum(Context context, String key) {
        if (processor != null) {
            processor.loadDataToCacheByNum(context, key);
        }
    }

    @Override
    public void observerFontSizeChange(float size) {
        if (processor != null) {
            processor.observerFontSizeChange(size);
        }
    }

    @Override
    public void observerTheme() {
        if (processor != null) {
            processor.observerTheme();
        }
    }

    @Override
    public void onBehaviorEvent(int event, Bundle bundle) {
        if (processor != null) {
            processor.onBehaviorEvent(event, bundle);
        }
    }

    @Override
    public void onEnterSms(Activity activity) {
        if (processor != null) {
            processor.onEnterSms(activity);
        }
    }

    @Override
    public void openDortaViaPage(Context context, int type, Bundle bundle) {
        if (processor != null) {
            processor.openDortaViaPage(context, type, bundle);
        }
    }

    @Override
    public int parseSmsType(Context context, String something, String smsBody,
                String number, Map<String, String> map,
                int subId) {
        // When no processor is set, -1 comes back as the SMS type whatever the inputs are.
        return processor != null ? processor.parseSmsType(context, something, smsBody, number, map, subId) : -1;
    }

    @Override
    public void printPluginVersion() {
        if (processor != null) {
            processor.printPluginVersion();
        }
    }

    /**
     * Unlike doAction, the callback is always wrapped. A null back becomes a non-null wrapper
     * whose execute does nothing, because SdkCallBackHonor2Hw checks its inner callback before
     * calling it.
     */
    @Override
    public void queryNewNumRules(String number, int type, int num, Map<String, String> map, ISdkCallBack back) {
        if (processor != null) {
            processor.queryNewNumRules(number, type, num, map, new SdkCallBackHonor2Hw(back));
        }
    }

    @Override
    public void setConfigValueByKey(String support, String key) {
        if (processor != null) {
            processor.setConfigValueByKey(support, key);
        }
    }

    @Override
    public void setResourceUtil(IResourcesUtil util) {
        if (processor != null) {
            // The processor receives an HwResourcesUtilProxy around util rather than util itself.
            processor.setResourceUtil(new HwResourcesUtilProxy(util));
        }
    }

    @Override
    public void setSdkDoAction(ISdkDoAction action) {
        if (processor != null) {
            // The cast requires action to be an HwSdkDoActionProxy; the processor receives the
            // action held inside it, not the proxy.
            processor.setSdkDoAction(((HwSdkDoActionProxy) action).getAction());
        }
    }

    @Override
    public void showMyPositionDialog(Context context, int type, int num, int indexOfTemplate, ISdkCallBack back, Map<String, Object> map) {
        if (processor != null) {
            // Wraps back in SdkCallBackHonor2Hw on every call, even when back is null, just as
            // queryNewNumRules does.
            processor.showMyPositionDialog(context, type, num, indexOfTemplate, new SdkCallBackHonor2Hw(back), map);
        }
    }

    @Override
    public void showSendSmsDialog(Context context, int type, int num, int indexOfTemplate, int subId, int flags, String key, String value, int callBack, Map<String, Object> map) {
        if (processor != null) {
            // callBack in this overload is an int and is passed through unchanged, so no wrapping
            // takes place.
            processor.showSendSmsDialog(context, type, num, indexOfTemplate, subId, flags, key, value, callBack, map);
        }
    }

    @Override
    public boolean startWebActivity(Context context, JSONObject jsonObj, String key, String value, Map<String, String> map) {
        return processor != null && processor.startWebActivity(context, jsonObj, key, value, map);
    }

    /**
     * This overload reports a result, and it is false when there is no processor. The void
     * overload above returns nothing.
     */
    @Override
    public boolean loadDataToCacheByNum(Context context, String key, HashMap<String, Object> map) {
        return processor != null && processor.loadDataToCacheByNum(context, key, map);
    }

    @Override
    public void showSendSmsDialog(Context context, int type, int num, int indexOfTemplate, int subId, int flags, ISdkCallBack back) {
        if (processor != null) {
            // Wraps back the same way as the other dialog and query methods do.
            processor.showSendSmsDialog(context, type, num, indexOfTemplate, subId, flags, new SdkCallBackHonor2Hw(back));
        }
    }
}
