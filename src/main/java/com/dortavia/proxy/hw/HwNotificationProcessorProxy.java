/*
 * Null-tolerant wrapper around an INotificationProcessor that supplies the title, logo, content,
 * scene id and actions for a message notification. load passes the message fields to the processor
 * and returns its answer, or false when there is none. Without a processor, the getters return
 * null, false or an empty list.
 */
package com.dortavia.proxy.hw;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.hihonor.linker.entry.api.INotificationProcessor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HwNotificationProcessorProxy implements INotificationProcessor {

    private final com.hihonor.linker.entry.api.INotificationProcessor processor;

    public HwNotificationProcessorProxy(com.hihonor.linker.entry.api.INotificationProcessor processor) {
        this.processor = processor;
    }

    @Override
    public String getTitle() {
        if (processor != null) {
            return processor.getTitle();
        }
        return null;
    }

    @Override
    public Bitmap getLogo() {
        if (processor != null) {
            return processor.getLogo();
        }
        return null;
    }

    @Override
    public String getContent() {
        if (processor != null) {
            return processor.getContent();
        }
        return null;
    }

    @Override
    public String getNotifySmsSceneId() {
        if (processor != null) {
            return processor.getNotifySmsSceneId();
        }
        return null;
    }

    @Override
    public String getVerifyCode() {
        // Answered here without consulting the processor: the result is an empty string whether or
        // not one is wrapped.
        return "";
    }

    @Override
    public boolean needAddQuickReplyAction() {
        if (processor != null) {
            return processor.needAddQuickReplyAction();
        }
        return false;
    }

    @Override
    public List<Notification.Action> getActionList(Map<String, String> map) {
        if (processor != null) {
            return processor.getActionList(map);
        }
        // Collections.emptyList() is immutable, so a caller that adds actions to this result gets
        // UnsupportedOperationException unless it copies the list first.
        return Collections.emptyList();
    }

    @Override
    public List<Object> getCompatActionList(Map<String, String> map) {
        if (processor != null) {
            return processor.getCompatActionList(map);
        }
        // Same immutable empty list as in getActionList.
        return Collections.emptyList();
    }

    @Override
    public boolean load(Context context, String phoneNum, String msgId, String msgText, long msgTime, int simIndex, String centerNumber, Map<String, String> map) {
        if (processor != null) {
            return processor.load(context, phoneNum, msgId, msgText, msgTime, simIndex, centerNumber, map);
        }
        // With no processor, load reports false, and the getters above then yield only null, false
        // or empty lists.
        return false;
    }

    @Override
    public Object callChannelAction(Context context, String method, JSONObject jsonObject) {
        if (processor != null) {
            return processor.callChannelAction(context, method, jsonObject);
        }
        return null;
    }
}
