package com.dortavia.proxy.hw;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.linker.entry.api.IBindMsgItemViewEvent;
import com.hihonor.linker.entry.api.IMsgItemViewProcessor;

import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps a com.huawei message-item view processor that may be null. With none, binds are no-ops and
 * queries return fallbacks.
 */
public class HwMsgItemViewProcessorProxy implements IMsgItemViewProcessor {
    private final com.hihonor.linker.entry.api.IMsgItemViewProcessor processor;

    public HwMsgItemViewProcessorProxy(com.hihonor.linker.entry.api.IMsgItemViewProcessor processor) {
        this.processor = processor;
    }

    @Override
        public void init(Context context, String s, String s1, String s2, long l, int i, String s3, Map<String, String> map) {
        if (processor != null) {
            processor.init(context, s, s1, s2, l, i, s3, map);
        }
    }

    @Override
    public void bindCard(ViewGroup viewGroup, boolean b, boolean b1, IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
            processor.bindCard(viewGroup, b, b1, new HwBindMsgItemViewEvent(iBindMsgItemViewEvent));
        }
    }

    @Override
    public void bindCardWithFromName(TextView textView, TextView textView1) {
        if (processor != null) {
            processor.bindCardWithFromName(textView, textView1);
        }
    }

    @Override
    public void bindTextAction(ViewGroup viewGroup, boolean b, boolean b1, IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
            processor.bindTextAction(viewGroup, b, b1, new HwBindMsgItemViewEvent(iBindMsgItemViewEvent));
        }
    }

    @Override
    public void updateRecogniseValue(String s, String s1, String s2, long l, JSONObject jsonObject) {
        if (processor != null) {
            processor.updateRecogniseValue(s, s1, s2, l, jsonObject);
        }
    }

    @Override
    public Object callChannelAction(Context context, String s, JSONObject jsonObject) {
        if (processor != null) {
            return processor.callChannelAction(context, s, jsonObject);
        }
        return null;
    }

    @Override
    public void bindUrlPreview(ViewGroup viewGroup, boolean b, IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
            processor.bindUrlPreview(viewGroup, b, new HwBindMsgItemViewEvent(iBindMsgItemViewEvent));
        }
    }

    @Override
    public void parseFeatureData(IBindMsgItemViewEvent iBindMsgItemViewEvent) {
        if (processor != null) {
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
        return 0;
    }
}
