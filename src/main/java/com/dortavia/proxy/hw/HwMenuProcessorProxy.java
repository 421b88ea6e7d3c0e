/*
 * Null-tolerant wrapper around an IMenuProcessor: each method forwards when a processor exists and
 * otherwise returns a fixed fallback or does nothing. Listeners are wrapped in HwMenuEventProxy
 * before registration, so a null listener passed here is harmless when events later fire.
 */
package com.dortavia.proxy.hw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.hihonor.linker.entry.api.IMenuProcessor;

import java.util.Map;

import org.json.JSONObject;

public class HwMenuProcessorProxy implements IMenuProcessor {
    private final com.hihonor.linker.entry.api.IMenuProcessor processor;

    public HwMenuProcessorProxy(com.hihonor.linker.entry.api.IMenuProcessor processor) {
        this.processor = processor;
    }

    @Override
    public int init(Context context, String number, String iccid, View editToMenu, ViewGroup editRoot, ViewGroup menuGroup, Map<String, String> map) {
        if (processor != null) {
            return processor.init(context, number, iccid, editToMenu, editRoot, menuGroup, map);
        }
        // With no processor, init returns -201 instead of delegating; callers checking the init
        // result see this fixed value whenever the wrapped processor is null.
        return -201;
    }

    @Override
    public void setMenuEventListener(IMenuEvent iMenuEvent) {
        if (processor != null) {
            // The wrapper is created even for a null iMenuEvent, and HwMenuEventProxy then
            // swallows the events.
            processor.setMenuEventListener(new HwMenuEventProxy(iMenuEvent));
        }
    }

    @Override
    public void initMenuAnimation(Animation showAnimation, Animation hideAnimation) {
        if (processor != null) {
            processor.initMenuAnimation(showAnimation, hideAnimation);
        }
    }

    @Override
    public void showMenuWithAnim() {
        // Without a processor, the show, hide and reshow calls all become silent no-ops, so no
        // menu state changes.
        if (processor != null) {
            processor.showMenuWithAnim();
        }
    }

    @Override
    public void showMenu() {
        if (processor != null) {
            processor.showMenu();
        }
    }

    @Override
    public void hideMenuWithAnim() {
        if (processor != null) {
            processor.hideMenuWithAnim();
        }
    }

    @Override
    public void hideMenu() {
        if (processor != null) {
            processor.hideMenu();
        }
    }

    @Override
    public void reShowMenu() {
        if (processor != null) {
            processor.reShowMenu();
        }
    }

    @Override
    public boolean isPopMenuShow() {
        if (processor != null) {
            return processor.isPopMenuShow();
        }
        // With no processor there is no menu, so it is reported as hidden.
        return false;
    }

    @Override
    public Object callChannelAction(Context context, String method, JSONObject jsonObject) {
        if (processor != null) {
            return processor.callChannelAction(context, method, jsonObject);
        }
        // Null is the no-processor result, and callers cannot tell it apart from a processor that
        // itself returned null.
        return null;
    }
}
