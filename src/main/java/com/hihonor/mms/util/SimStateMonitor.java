package com.hihonor.mms.util;

import com.android.mms.ui.LayoutUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the SIM cards: when it changes, the listeners hear the names of the cards in both
 * slots.
 */
public final class SimStateMonitor {
    private static final SimStateMonitor INSTANCE = new SimStateMonitor();

    private final List<OnSimInfoChangedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int simState = -1;

    /** Hears the names of the SIM cards (slot 0 first) after their state changed. */
    public interface OnSimInfoChangedListener {
        void onSimInfoChanged(String[] simInfo);
    }

    private SimStateMonitor() {
    }

    public static SimStateMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(OnSimInfoChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnSimInfoChangedListener listener) {
        listeners.remove(listener);
    }

    public int getSimState() {
        return simState;
    }

    /** Records the new state (-1 after a reset) and tells the listeners. */
    public void setSimState(int state) {
        simState = state;
        String[] simInfo = {LayoutUtils.getSimCardInfo(0), LayoutUtils.getSimCardInfo(1)};
        for (OnSimInfoChangedListener listener : listeners) {
            listener.onSimInfoChanged(simInfo);
        }
    }
}
