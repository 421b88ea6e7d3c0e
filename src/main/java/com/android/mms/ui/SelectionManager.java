package com.android.mms.ui;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps what the user selected in the search results while the search goes on.
 */
public class SelectionManager {
    private SelectionManager() {
    }

    /** The keys (row ids) of the search results selected, in the order they were picked. */
    public static final class Selection {
        private static final Selection INSTANCE = new Selection();

        private final Set<Long> selected = new LinkedHashSet<>();

        private Selection() {
        }

        public static Selection getInstance() {
            return INSTANCE;
        }

        public synchronized void add(long key) {
            selected.add(key);
        }

        public synchronized void remove(long key) {
            selected.remove(key);
        }

        public synchronized boolean contains(long key) {
            return selected.contains(key);
        }

        public synchronized int size() {
            return selected.size();
        }

        public synchronized Long[] toArray() {
            return selected.toArray(new Long[0]);
        }

        public synchronized void clear() {
            selected.clear();
        }
    }
}
