/*
 * Null-tolerant wrapper around an IMsgItemViewProcessor, which binds message cards, text actions,
 * URL previews and feature data into the views it is given. Every method forwards when a processor
 * exists. Each method that takes an IBindMsgItemViewEvent wraps it in HwBindMsgItemViewEvent
 * first. Without a processor, void methods do nothing, callChannelAction returns null and
 * bindFeatureData returns 0.
 */
package com.dortavia.proxy.hw;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.linker.entry.api.IBindMsgItemViewEvent;
import com.hihonor.linker.entry.api.IMsgItemViewProcessor;

import java.util.Map;

import org.json.JSONObject;

public class HwMsgItemViewProcessorProxy implements IMsgItemViewProcessor {
    private final com.hihonor.linker.entry.api.IMsgItemViewProcessor processor;

    public HwMsgItemViewProcessorProxy(com.hihonor.linker.entry.api.IMsgItemViewProcessor processor) {
        this.processor = processor;
    }

    @Override
        public void init(Context context, String address, String msgId, String body, long date, int subId, String serviceCenter, Map<String, String> map) {
        // Message fields are handed over unchanged; with no processor nothing is passed on, and
        // the later bind calls are no-ops too.
        if (processor != null) {
            processor.init(context, address, msgId, body, date, subId, serviceCenter, map);
        }
    }

    @Override
    public void bindCard(ViewGroup viewGroup, boolean isEditable, boolean isScrolling, IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
            // A fresh event wrapper is created on every bind, and only when a processor exists.
            processor.bindCard(viewGroup, isEditable, isScrolling, new HwBindMsgItemViewEvent(iBindMsgItemViewEvent));
        }
    }

    @Override
    public void bindCardWithFromName(TextView fromTip, TextView fromDetail) {
        if (processor != null) {
            processor.bindCardWithFromName(fromTip, fromDetail);
        }
    }

    @Override
    public void bindTextAction(ViewGroup viewGroup, boolean isEditable, boolean isScrolling, IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
            // Text actions use the same wrapping and the same editable and scrolling flags as
            // bindCard.
            processor.bindTextAction(viewGroup, isEditable, isScrolling, new HwBindMsgItemViewEvent(iBindMsgItemViewEvent));
        }
    }

    @Override
    public void updateRecogniseValue(String autoPageInfo, String isPdu, String messageId, long primaryKey, JSONObject jsonObject) {
        if (processor != null) {
            processor.updateRecogniseValue(autoPageInfo, isPdu, messageId, primaryKey, jsonObject);
        }
    }

    @Override
    public Object callChannelAction(Context context, String method, JSONObject jsonObject) {
        if (processor != null) {
            return processor.callChannelAction(context, method, jsonObject);
        }
        return null;
    }

    @Override
    public void bindUrlPreview(ViewGroup viewGroup, boolean isNewLayoutMsg, IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
            // Same wrapping as bindCard; isNewLayoutMsg passes through untouched.
            processor.bindUrlPreview(viewGroup, isNewLayoutMsg, new HwBindMsgItemViewEvent(iBindMsgItemViewEvent));
        }
    }

    @Override
    public void parseFeatureData(IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
            // parseFeatureData returns nothing, so any result can reach the caller only through
            // the wrapped event.
            processor.parseFeatureData(new HwBindMsgItemViewEvent(iBindMsgItemViewEvent));
        }
    }

    @Override
    public void runCardAnim() {
        if (processor != null) {
            processor.runCardAnim();
        }
    }

    @Override
    public int bindFeatureData(TextView textView, CharSequence charSequence, Map<String, String> map) {
        if (processor != null) {
            return processor.bindFeatureData(textView, charSequence, map);
        }
        // 0 is the no-processor result for bindFeatureData.
        return 0;
    }
}
