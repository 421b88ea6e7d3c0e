package model;

import java.util.ArrayList;

/**
 * Base of the slideshow models: tells the registered observers, such as a presenter, when the
 * model changes.
 */
public class RecipientsTitle {
    private final ArrayList<ModelChangedObserver> observers = new ArrayList<>();

    public interface ModelChangedObserver {
        void onModelChanged(RecipientsTitle model, boolean dataChanged);
    }

    public void registerModelChangedObserver(ModelChangedObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregisterModelChangedObserver(ModelChangedObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * dataChanged tells whether the content itself changed or only its state, such as playback.
     */
    protected void notifyModelChanged(boolean dataChanged) {
        ArrayList<ModelChangedObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (ModelChangedObserver observer : copy) {
            observer.onModelChanged(this, dataChanged);
        }
    }
}
