/*
 * Routes statistics from message-list screens to two sinks: a statistics event processor fetched
 * from DortaViaProcessorFactory on every call, and an EventManagerProxy created once with the
 * singleton. Exposure reports first check that the caller's scene matches the screen code. They
 * then build a key from the scene, contact number, view hash and source, tag the view with it and
 * forward the event. Scroll states and screen codes are turned into event types and scene names
 * before they reach the proxy. Monitor calls made off the main thread are posted to the main
 * looper.
 */
package com.dortavia.hwcontroller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.mms.data.Contact;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.event.IEvent;
import com.dortavia.linker.entry.api.ICustStatisticsEventProcessor;
import com.dortavia.proxy.EventManagerProxy;
import com.dortavia.util.DortaViaConstant;
import com.dortavia.util.DortaViaUtils;

import java.io.File;
import java.util.Optional;

/**
 * Singleton that forwards statistics events to the processor from DortaViaProcessorFactory. The
 * monitor and view-manager paths do nothing unless the A2P function is supported and the proxy
 * exists.
 */
public class IpEventController {
    private EventManagerProxy mEventManager;
    /**
     * Bound to the main looper, so monitor calls posted from worker threads run on the main
     * thread.
     */
    private Handler mMonitorHandler = new Handler(Looper.getMainLooper());

    private IpEventController() {
        this.mEventManager = EventManagerProxy.create();
    }

    public static IpEventController getInstance() {
        return EventManagerControllerInner.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes sure the constructor runs once.
     */
    private static class EventManagerControllerInner {
        private static final IpEventController INSTANCE = new IpEventController();

        private EventManagerControllerInner() {
        }
    }

    /**
     * Screen code 0 gives the conversation-list scene and 2 gives the notification-list scene. Any
     * other code, including 1, gives empty, which callers turn into null.
     */
    private Optional<String> getCurScene(int from) {
        if (from == 0) {
            return Optional.ofNullable("scene_conversation_list_exposure");
        }
        if (from == 2) {
            return Optional.ofNullable("scene_notification_list_exposure");
        }
        return Optional.empty();
    }

    /**
     * The A2P check comes before the contact-type check, so a contact that passes both is reported
     * as "a2p". A null contact or one that passes neither gives "default".
     */
    public String getFrom(Contact contact) {
        String from = "default";
        if (contact == null) {
            return from;
        }
        if (contact.isA2PData()) {
            return "a2p";
        }
        if (contact.isDortaViaContact()) {
            return "xiaoyuan";
        }
        return from;
    }

    public void monitor(IEvent event) {
        if (IpMessageController.isSupportA2pFunction() && this.mEventManager != null) {
            if (DortaViaUtils.isMainThread()) {
                this.mEventManager.monitor(event);
            } else {
                // The lambda reads mEventManager when it runs on the main thread, not when it is
                // posted.
                this.mMonitorHandler.post(() -> this.mEventManager.monitor(event));
            }
        }
    }

    public void onEvent(String eventName, View view, Bundle extras) {
        IStatisticsEventProcessor eventProcessor = DortaViaProcessorFactory.getStatisticsEventProcessor().orElse(null);
        if (eventProcessor == null) {
            return;
        }
        eventProcessor.onEvent(eventName, view, extras);
    }

    public void onEventForClick(String eventName, boolean status) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", status);
        onEvent(eventName, null, bundle);
    }

    public void onExposure(String eventName, ICustStatisticsEventProcessor.EventType type, View view, String key, Bundle extras) {
        // The view is tagged only when both view and key are non-null. The processor is still
        // called when the view is null.
        if (!(view == null || key == null)) {
            view.setTag(View.MEASURED_STATE_MASK, key);
        }
        IStatisticsEventProcessor eventProcessor = DortaViaProcessorFactory.getStatisticsEventProcessor().orElse(null);
        // A null type drops the report, but a tag set above stays on the view.
        if (!(eventProcessor == null || type == null)) {
            eventProcessor.onExposure(eventName, type.getIEventType(), view, extras);
        }
    }

    public void onPubInfoExposure(int from, Contact contact, String scene, ICustStatisticsEventProcessor.EventType type, View view) {
        if (contact != null && view != null) {
            String curScene = getCurScene(from).orElse(null);
            // A scene that does not match the screen code is ignored. For example, from 0 with
            // scene_notification_list_exposure reports nothing, and any code other than 0 or 2
            // gives a null curScene, which never matches.
            if (scene != null && scene.equals(curScene)) {
                String source = getFrom(contact);
                String exposureAddr = contact.getNumber();
                int uniqueId = view.hashCode();
                Bundle extras = new Bundle();
                extras.putString("portNum", contact.getNumber());
                extras.putString("source", source);
                // With "/" as the separator, the key reads scene/number/viewHash/source, for
                // example "scene_conversation_list_exposure/<number>/<hash>/a2p". The view hash
                // keeps the key distinct for each view instance.
                onExposure(scene, type, view, curScene + File.separator + exposureAddr + File.separator + uniqueId + File.separator + source, extras);
            }
        }
    }

    public void onViewManagerEvent(String eventId, ICustStatisticsEventProcessor.EventType eventType) {
        if (IpMessageController.isSupportA2pFunction() && this.mEventManager != null && eventType != null) {
            this.mEventManager.onEvent(eventId, eventType.getIEventType());
        }
    }

    /**
     * Scroll states 2 and 1000 both map to TYPE_SCROLL. An unknown screen code still sends the
     * event, with a null eventId.
     */
    public void onViewManagerEventInScroll(int from, int scrollState) {
        String curScene = getCurScene(from).orElse(null);
        if (scrollState == 0) {
            onViewManagerEvent(curScene, ICustStatisticsEventProcessor.EventType.TYPE_IDLE);
        } else if (scrollState == 1) {
            onViewManagerEvent(curScene, ICustStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL);
        } else if (scrollState == 2) {
            onViewManagerEvent(curScene, ICustStatisticsEventProcessor.EventType.TYPE_SCROLL);
        } else if (scrollState == 1000) {
            onViewManagerEvent(curScene, ICustStatisticsEventProcessor.EventType.TYPE_SCROLL);
        } else {
            CspLog.debug(DortaViaConstant.TAG_A2P_MESSAGE, "IpEventController: scrollState is not support.");
        }
    }
}
