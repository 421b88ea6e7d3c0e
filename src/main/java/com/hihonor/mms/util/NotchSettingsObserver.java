/*
 * Watches two system settings, the secure notch status and the global navigation bar minimized
 * flag, and forwards each change to one NotchStatusListener. Each setting has its own
 * ContentObserver, which runs on the handler from MainHandler.getHandler() and calls the matching
 * listener method. The digging observer is only built when MmsConfig.isDiggingSupported() was true
 * at construction.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.android.mms.MmsConfig;

/**
 * 刘海异形、刘海控制Observer
 */
public class NotchSettingsObserver {
    private static final Uri NOTCH_STATUS_URI = Settings.Secure.getUriFor("display_notch_status");
    private static final Uri NAVBAR_MIN_URI = Settings.Global.getUriFor("navigationbar_is_min");
    /**
     * May be null; in that case both observers still receive changes but drop them.
     */
    private NotchStatusListener listener;
    /**
     * Stays null when notch digging is not supported, which the digging register and unregister
     * methods check before they touch the resolver.
     */
    private DiggingStatusObserver diggingObserver = null;
    //隐藏导航栏阔屏
    private NarStatusObserver narObserver = new NarStatusObserver();

    private class NarStatusObserver extends ContentObserver {
        public NarStatusObserver() {
            super(MainHandler.getHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener != null) {
                listener.onNarStatusChanged();
            }
        }
    }

    private class DiggingStatusObserver extends ContentObserver {
        public DiggingStatusObserver() {
            super(MainHandler.getHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener != null) {
                listener.onDiggingStatusChanged();
            }
        }
    }

    public interface NotchStatusListener {
        void onDiggingStatusChanged();

        void onNarStatusChanged();
    }

    public NotchSettingsObserver(NotchStatusListener listener) {
        this.listener = listener;
        if (MmsConfig.isDiggingSupported()) {
            diggingObserver = new DiggingStatusObserver();
        }
    }

    /**
     * registerDiggingObserver 注册全局挖孔适配开关监听。
     *
     * @param context 上下文
     */
    public void registerDiggingObserver(Context context) {
        // Support is checked again here as well as at construction, so nothing is registered when
        // the observer was never built.
        if (context != null && diggingObserver != null && MmsConfig.isDiggingSupported()) {
            // notifyForDescendants is true, so changes to URIs below the setting's URI also
            // trigger onChange.
            context.getContentResolver().registerContentObserver(NOTCH_STATUS_URI, true, diggingObserver);
        }
    }
    public void registerNarObserver(Context context) {
        if (context != null) {
            context.getContentResolver().registerContentObserver(NAVBAR_MIN_URI, true, narObserver);
        }
    }

    /**
     * unregisterDiggingObserver 取消注册全局挖孔适配开关。
     *
     * @param context 上下文
     */
    public void unregisterDiggingObserver(Context context) {
        if (context != null && diggingObserver != null && MmsConfig.isDiggingSupported()) {
            context.getContentResolver().unregisterContentObserver(diggingObserver);
        }
    }
    /**
     * Unlike the digging pair, this observer always exists, so only the context is checked.
     */
    public void unregisterNarObserver(Context context) {
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(narObserver);
        }
    }
}
