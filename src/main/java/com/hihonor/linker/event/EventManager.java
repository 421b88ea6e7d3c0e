/*
 * Sends each statistics event to listeners held only by weak references, pruning listeners that
 * have been garbage-collected, and drops repeated scroll events while a touch scroll is in
 * progress. monitor registers listeners on the main thread. onEvent filters the event through
 * isIgnoreType, dispatches it over a copy of the list, then records touch-scroll or idle in
 * lastEventType for the next filter decision.
 */
package com.hihonor.linker.event;

import android.os.Handler;
import android.os.Looper;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.utils.ExceptionReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EventManager {
    private static final String TAG = "EventManager";

    private ArrayList<WeakReference<IEvent>> eventList = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private IStatisticsEventProcessor.EventType lastEventType = IStatisticsEventProcessor.EventType.TYPE_IDLE;

    /**
     * A scroll or touch scroll is dropped when the last recorded type is touch scroll, and only an
     * idle event resets that. Example: TOUCH_SCROLL, SCROLL, TOUCH_SCROLL, IDLE, SCROLL delivers
     * TOUCH_SCROLL, IDLE, SCROLL.
     */
    private boolean isIgnoreType(IStatisticsEventProcessor.EventType type) {
        if (type == IStatisticsEventProcessor.EventType.TYPE_SCROLL) {
            if (lastEventType == IStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL) {
                return true;
            }
        }
        if (type == IStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL) {
            if (lastEventType == IStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        try {
            eventList.clear();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }

    public void monitor(IEvent event) {
        try {
            // Off the main thread the add is posted and runs later, so an event dispatched right
            // after this call may not reach the new listener.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                mainHandler.post(() -> eventList.add(new WeakReference<IEvent>(event)));
            } else {
                eventList.add(new WeakReference<IEvent>(event));
            }
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }

    public void onEvent(String identifier, IStatisticsEventProcessor.EventType type) {

        if (isIgnoreType(type)) {
            return;
        }
        try {
            // Iterating a copy means a listener that calls monitor or clear during dispatch does
            // not disturb this loop.
            ArrayList<WeakReference<IEvent>> clone = (ArrayList<WeakReference<IEvent>>) eventList.clone();
            ArrayList<WeakReference<IEvent>> needRemove = new ArrayList<>();
            for (WeakReference<IEvent> weakReference : clone) {
                // Null entries and cleared references are both collected for removal.
                IEvent event = weakReference == null ? null : weakReference.get();
                if (event == null) {
                    needRemove.add(weakReference);
                } else {
                    event.onEvent(identifier, type);
                }
            }
            if (needRemove.size() > 0) {
                eventList.removeAll(needRemove);
            }
            // Only these two types change the filter state; a plain scroll leaves lastEventType as
            // it was.
            if (type == IStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL || type == IStatisticsEventProcessor.EventType.TYPE_IDLE) {
                lastEventType = type;
            }
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }
}
