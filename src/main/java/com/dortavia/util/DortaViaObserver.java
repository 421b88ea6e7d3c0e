package com.dortavia.util;

/**
 * Receives the service-message events that DortaViaObservable.notifyObservers sends: the event
 * type and its data.
 */
public interface DortaViaObserver {
    void update(int which, Object... datas);
}
