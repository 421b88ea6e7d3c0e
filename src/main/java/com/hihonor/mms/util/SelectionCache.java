/*
 * Holds the ids and list positions the user has selected. Two independent locks guard the two
 * sets, so id and position operations do not block each other. Changes to the id set notify an
 * optional listener after the lock is released; position changes notify nobody. An
 * ObservableIntSet helper shares the id lock and is cleared together with the ids.
 */
package com.hihonor.mms.util;

import androidx.annotation.Nullable;

import app.rcs3.FeatureFlags;
import app.file.ObservableIntSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 一个选中的id缓存类
 *
 */
public class SelectionCache {

    /**
     * Shared zero-length array, so callers can avoid allocating one for an empty selection.
     */
    public static final Long[] EMPTY_LONG_ARRAY = new Long[0];

    /**
     * 当元素发生变化时，会执行此方法
     *
     */
    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Guarded by idLock; setIds swaps in a whole new set rather than copying into this one.
     */
    private HashSet<Long> selectedIds;

    /**
     * Guarded by positionLock and kept apart from the ids; changing it never fires the listener.
     */
    private HashSet<Integer> selectedPositions;

    private final Object idLock = new Object();

    private final Object positionLock = new Object();

    private ChangeListener listener;

    /**
     * Built at construction only when the feature flag is on; otherwise getHelper creates it on
     * first use. Either way it uses idLock.
     */
    private ObservableIntSet helper;

    /**
     * 构造方法
     */
    public SelectionCache() {
        selectedIds = new HashSet<>();
        selectedPositions = new HashSet<>();
        if (FeatureFlags.isEnabled()) {
            this.helper = new ObservableIntSet(this.idLock);
        }
    }

    /**
     * 回调
     */
    private void notifyChanged(long id) {
        // Runs on the caller's thread after the lock has been released, so the listener may safely
        // call back into this cache.
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * 添加id元素
     *
     * @return 是否成功
     */
    public boolean addId(long id) {
        boolean chg;
        synchronized (idLock) {
            // HashSet.add returns false for an id that is already present, yet the listener below
            // is still notified.
            chg = selectedIds.add(id);
        }
        notifyChanged(id);
        return chg;
    }

    /**
     * 添加位置id元素
     *
     */
    public void addPosition(int id) {
        synchronized (positionLock) {
            if (selectedPositions != null) {
                selectedPositions.add(id);
            }
        }
    }

    /**
     * 清空所有
     */
    public void clearAll() {
        synchronized (idLock) {
            selectedIds.clear();

            // The helper is cleared under the same lock as the ids, so no reader sees one cleared
            // without the other.
            if (this.helper != null) {
                this.helper.clearIds();
            }
        }

        synchronized (positionLock) {
            selectedPositions.clear();
        }
        // -1 marks a change to the whole set rather than to a single id.
        notifyChanged(-1);
    }

    /**
     * 是否包含该id
     *
     * @return 是否包含
     */
    public boolean containsId(long id) {
        synchronized (idLock) {
            return selectedIds.contains(id);
        }
    }

    /**
     * 获取全部id
     *
     * @return id数组
     */
    public Long[] getIds() {
        synchronized (idLock) {
            // Returns a snapshot copy; an empty selection gives a zero-length array.
            return selectedIds.toArray(new Long[selectedIds.size()]);
        }
    }

    public ObservableIntSet getHelper() {
        // A cache whose feature flag was off gets its helper here, bound to the same idLock.
        if (this.helper == null) {
            this.helper = new ObservableIntSet(idLock);
        }
        return helper;
    }

    public int getPositionCount() {
        synchronized (positionLock) {
            if (selectedPositions != null) {
                return selectedPositions.size();
            }
        }
        return 0;
    }

    /**
     * 获取某个位置id
     *
     * @return id
     */
    public int getFirstPosition() {
        synchronized (positionLock) {
            if (selectedPositions != null) {
                // HashSet order is arbitrary, so "first" means any selected position. For {5, 2},
                // either 5 or 2 may come back. An empty set falls through to -1.
                for (Integer i : selectedPositions) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取全部位置id
     *
     * @return position array
     */
    @Nullable
    public Integer[] getPositions() {
        synchronized (positionLock) {
            if (selectedPositions != null) {
                return selectedPositions.toArray(new Integer[0]);
            }
        }
        return null;
    }

    /**
     * 获取全部id列表
     *
     * @return id列表
     */
    public List<Object> getIdList() {
        synchronized (idLock) {
            return new ArrayList<>(this.selectedIds);
        }
    }

    /**
     * 移除某个id
     *
     * @return 是否成功
     */
    public boolean removeId(long id) {
        boolean chg = false;
        synchronized (idLock) {
            // Returns false when the id was absent; the listener is notified either way.
            chg = selectedIds.remove(id);
        }
        notifyChanged(id);
        return chg;
    }

    /**
     * 移除某个位置id
     *
     */
    public void removePosition(final int position) {
        synchronized (positionLock) {
            if (selectedPositions != null) {
                selectedPositions.remove(position);
            }
        }
    }

    /**
     * 设置全部id
     *
     */
    public void setIds(HashSet<Long> ids) {
        synchronized (idLock) {
            if (ids == null) {
                selectedIds = new HashSet<>();
            } else {
                // The caller's set is stored without copying, so later edits to it change the
                // selection silently.
                selectedIds = ids;
            }
        }
        notifyChanged(-1);
    }

    /**
     * 为选中id设置变换监听
     *
     */
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 获取id个数
     *
     * @return id个数
     */
    public int getIdCount() {
        synchronized (idLock) {
            return selectedIds.size();
        }
    }

    /**
     * The four methods that follow are plain aliases for addId, clearAll and getIds.
     */
    public boolean addItemId(long id) {
        return addId(id);
    }

    public void clear() {
        clearAll();
    }

    public void clearSelection() {
        clearAll();
    }

    public Long[] getSelectedIds() {
        return getIds();
    }

    /**
     * The selection itself, for callers that read its positions.
     */
    public SelectionCache getSelection() {
        return this;
    }

    /**
     * The live id set: a caller that adds to it changes the selection without a notification.
     */
    public HashSet<Long> getSelectionSet() {
        synchronized (idLock) {
            // The lock covers only fetching the reference; any later use of the set happens
            // outside idLock.
            return selectedIds;
        }
    }
}
