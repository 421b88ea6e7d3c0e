/*
 * Wraps an IComInfoProcessor that may be null and forwards each call only when it is present. With
 * no processor, void calls do nothing, object-returning calls give null and int-returning calls
 * give 0, so callers cannot tell a missing processor from a real zero result. The two bind methods
 * wrap the caller's event in a new HwBindComInfoEvent on every call, so success data passes
 * through ModelProxy before it reaches the caller.
 */
package com.dortavia.proxy.hw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.hihonor.linker.entry.api.IBindComInfoEvent;
import com.hihonor.linker.entry.api.IComInfoProcessor;

import java.util.List;

import org.json.JSONObject;

public class HwComInfoProcessorProxy implements IComInfoProcessor {

    /**
     * May be null. Each method checks it before use instead of the constructor rejecting it.
     */
    private final com.hihonor.linker.entry.api.IComInfoProcessor processor;

    public HwComInfoProcessorProxy(com.hihonor.linker.entry.api.IComInfoProcessor processor) {
        this.processor = processor;
    }

    /**
     * A new wrapper is created per call. The event itself is not checked, so a null event only
     * fails, with NullPointerException, once the processor fires a callback on the wrapper.
     */
    @Override
    public void bindComInfoLogo(String address, View view, boolean isPub, IBindComInfoEvent event) {
        if (processor != null) {
            processor.bindComInfoLogo(address, view, isPub, new HwBindComInfoEvent(event));
        }
    }

    @Override
    public void bindListItemData(String utils, String address) {
        if (processor != null) {
            processor.bindListItemData(utils, address);
        }
    }

    @Override
    public void bindNameAndPurpose(String address, TextView viewPurpose, TextView viewName, boolean isPub, IBindComInfoEvent event) {
        if (processor != null) {
            processor.bindNameAndPurpose(address, viewPurpose, viewName, isPub, new HwBindComInfoEvent(event));
        }
    }

    @Override
    public Object callChannelAction(Context context, String method, JSONObject msg) {
        if (processor != null) {
            return processor.callChannelAction(context, method, msg);
        }
        return null;
    }

    /**
     * Returns the processor's result unchanged, or 0 when there is no processor.
     */
    @Override
    public int clearComInfoCache() {
        if (processor != null) {
            return processor.clearComInfoCache();
        }
        return 0;
    }

    @Override
    public Drawable getLogoByNumberFromCache(String address) {
        if (processor != null) {
            return processor.getLogoByNumberFromCache(address);
        }
        return null;
    }

    @Override
    public Drawable getNotificationVipLogo(String address) {
        if (processor != null) {
            return processor.getNotificationVipLogo(address);
        }
        return null;
    }

    @Override
    public Drawable getVipLogo(String address) {
        if (processor != null) {
            return processor.getVipLogo(address);
        }
        return null;
    }

    @Override
    public int loadComInfoToCache(String address) {
        if (processor != null) {
            return processor.loadComInfoToCache(address);
        }
        return 0;
    }

    @Override
    public void queryComInfoNow(Context utils, String address) {
        if (processor != null) {
            processor.queryComInfoNow(utils, address);
        }
    }

    /**
     * List overload with the same fallback: the processor's result, or 0 without a processor.
     */
    @Override
    public int loadComInfoToCache(List<String> addresses) {
        if (processor != null) {
            return processor.loadComInfoToCache(addresses);
        }
        return 0;
    }

}
