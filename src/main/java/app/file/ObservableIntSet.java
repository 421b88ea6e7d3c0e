/*
 * Keeps a set of integer ids guarded by a lock object supplied by the caller, and tells one
 * optional listener after each change. The listener gets the changed id, or -1 when the whole set
 * is cleared or replaced. Every public method first checks the RCS flag. While the flag is off,
 * changes are ignored, mutators return false, reads give an empty array or zero, and a new
 * listener is not stored.
 */
package app.file;

import app.rcs3.FeatureFlags;

import java.util.HashSet;

public class ObservableIntSet {
    private OnChangeListener listener;
    private HashSet<Integer> ids = new HashSet<>(10);
    /**
     * Comes from the constructor, so callers who synchronize on the same object can order their
     * own work with this set's updates.
     */
    private final Object lock;

    public interface OnChangeListener {
        void onChanged(int i);
    }

    public ObservableIntSet(Object lockObject) {
        this.lock = lockObject;
    }

    /**
     * Called after the synchronized block ends, so listener code never runs while the lock is
     * held.
     */
    private void notifyListener(int id) {
        if (this.listener != null && FeatureFlags.isRcsOn()) {
            this.listener.onChanged(id);
        }
    }

    public boolean addId(int id) {
        boolean added;
        if (FeatureFlags.isRcsOn()) {
            synchronized (this.lock) {
                added = this.ids.add(Integer.valueOf(id));
            }
            // The listener is notified even when the id was already present and add returned
            // false.
            notifyListener(id);
        } else {
            added = false;
        }
        return added;
    }

    public void clearIds() {
        if (FeatureFlags.isRcsOn()) {
            synchronized (this.lock) {
                this.ids.clear();
            }
            notifyListener(-1);
        }
    }

    public Integer[] getIds() {
        if (FeatureFlags.isRcsOn()) {
            synchronized (this.lock) {
                HashSet<Integer> hashSet = this.ids;
                // Copies the set into a new array under the lock, so callers can iterate the
                // result while other threads keep changing the set.
                return hashSet.toArray(new Integer[hashSet.size()]);
            }
        }
        return new Integer[0];
    }

    public int size() {
        if (FeatureFlags.isRcsOn()) {
            synchronized (this.lock) {
                return this.ids.size();
            }
        }
        return 0;
    }

    public boolean removeId(int id) {
        boolean remove;
        if (FeatureFlags.isRcsOn()) {
            synchronized (this.lock) {
                remove = this.ids.remove(Integer.valueOf(id));
            }
            notifyListener(id);
        } else {
            remove = false;
        }
        return remove;
    }

    public void setIds(HashSet<Integer> newIds) {
        if (FeatureFlags.isRcsOn()) {
            synchronized (this.lock) {
                // Keeps the given set itself rather than a copy, so later changes the caller makes
                // to that set show up here.
                this.ids = newIds;
            }
            notifyListener(-1);
        }
    }

    public void setListener(OnChangeListener newListener) {
        if (FeatureFlags.isRcsOn()) {
            this.listener = newListener;
        }
    }
}
