/*
 * Keeps one process-wide set of observers and forwards each notification, an int type plus
 * optional data, to every registered observer. attach and detach ignore null, and all three
 * methods lock the same set.
 */
package com.dortavia.util;

import com.hihonor.cspcommon.CspLog;

import java.util.HashSet;
import java.util.Set;

public class DortaViaObservable {
    /**
     * Hash-based, so attaching one observer twice keeps a single entry, and delivery order is
     * unspecified.
     */
    private static final Set<DortaViaObserver> SMART_SMS_OBSERVERS = new HashSet<>();

    public static void attach(DortaViaObserver observer) {
        CspLog.i(DortaViaConstant.TAG, "DortaViaObservable attach observer=" + observer);
        if (observer != null) {
            synchronized (SMART_SMS_OBSERVERS) {
                SMART_SMS_OBSERVERS.add(observer);
            }
        }
    }

    public static void detach(DortaViaObserver observer) {
        CspLog.i(DortaViaConstant.TAG, "DortaViaObservable detach observer=" + observer);
        if (observer != null) {
            synchronized (SMART_SMS_OBSERVERS) {
                SMART_SMS_OBSERVERS.remove(observer);
            }
        }
    }

    public static void notifyObservers(int which, Object... datas) {
        CspLog.i(DortaViaConstant.TAG, "DortaViaObservable notifyObservers type=" + which);
        synchronized (SMART_SMS_OBSERVERS) {
            if (SMART_SMS_OBSERVERS.size() == 0) {
                return;
            }
            // update runs while the lock is held, so calling attach or detach inside update would
            // change the set mid-iteration.
            for (DortaViaObserver observer : SMART_SMS_OBSERVERS) {
                observer.update(which, datas);
            }
        }
    }
}
