/*
 * Adds an edit mode to a recycler view with header and footer rows. In edit mode, taps toggle
 * checked state, and a SelectionCache records the selected positions and ids. The listener
 * installed in init routes each tap: a pending long press swallows it, an optional
 * MultiSelectController may claim it, and the rest go either to the edit-mode path or to the
 * client's MultiModeClickListener, with positions reduced by the header count. Selection changes
 * pass through onItemSelectionChanged into updateSelection, which filters out excluded ids,
 * notifies the SelectItemCallback and updates the cache. The cache calls back into onChanged,
 * which reports the checked count and the row count to the DimensionListener.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.fileloader.MultiSelectController;
import app.rcs3.FeatureFlags;
import com.android.mms.data.Conversation;
import com.android.mms.ui.SlideSmootShowActivity;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.mms.util.SelectionCache;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import config.BuildFlags;

import java.util.HashSet;

public abstract class MultiModeRecycleView extends HeaderRecyclerView implements MultiModeView, SelectionCache.ChangeListener {

    private static final String TAG = "Mms_View";

    /**
     * Receives taps outside edit mode and may veto taps inside it; when null, a tap outside edit
     * mode is only logged.
     */
    private MultiModeClickListener multiModeClickListener = null;

    /**
     * Null unless multi-select was supported at construction; every use below checks for null
     * first.
     */
    protected MultiSelectController selectionHelper = null;

    /**
     * Set from outside through setHasLongPressed; the next item tap clears it and is otherwise
     * ignored, so a long press is not also handled as a click.
     */
    private boolean longPressed = false;

    /**
     * Read and written only inside blocks synchronized on lock.
     */
    private volatile boolean imeAnimationRunning = false;

    private Object lock = new Object();

    protected DimensionListener selectionListener;

    /**
     * Created in init with this view registered as its listener, which is how the cache reaches
     * onChanged.
     */
    protected SelectionCache recorder;

    public SelectItemCallback selectItemCallBack = null;

    /**
     * 0 means normal mode; any positive value is an edit mode, and that value is passed to
     * interceptItemClick.
     */
    protected int viewMode;

    /**
     * Wraps a plain item listener as a MultiModeClickListener that never intercepts, so edit-mode
     * taps still toggle selection; it replaces any listener set before.
     */
    public void setOnItemClickListener(@NonNull final HwRecyclerView.OnItemClickListener onItemClickListener) {
        setMultiModeClickListener(new MultiModeClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                onItemClickListener.onItemClick(view, position, id);
            }

            @Override
            public boolean interceptItemClick(View view, int position, long id, int mode) {
                return false;
            }
        });
    }

    public MultiModeRecycleView(Context context) {
        this(context, null);
    }

    public MultiModeRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MultiModeRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The controller has to exist before init runs, because init attaches it to this view.
        if (FeatureFlags.isMultiSelectSupported()) {
            this.selectionHelper = new MultiSelectController(context);
        }
        init();
    }

    /**
     * Expects a position already reduced by the header count. The id is read from the wrapped
     * adapter, so data row 0 maps to the first real item rather than to a header; with no adapter
     * the result is -1.
     */
    private long getItemIdAt(int position) {
        RecyclerView.Adapter listAdapter = getAdapter();
        if (listAdapter instanceof HeaderRecyclerView.HeaderFooterAdapter) {
            listAdapter = ((HeaderRecyclerView.HeaderFooterAdapter) listAdapter).getWrappedAdapter();
        }
        return (listAdapter != null) ? listAdapter.getItemId(position) : -1L;
    }

    private void init() {
        this.viewMode = 0;
        this.recorder = new SelectionCache();
        this.recorder.setListener(this);
        if (this.selectionHelper != null)
            this.selectionHelper.attachRecycleView(this);
        // Uses super so that the installed listener is the dispatcher from getClickListener, not a
        // client listener wrapped by this class's setOnItemClickListener.
        super.setOnItemClickListener(getClickListener());
    }

    // Reserved ids of special entries; they are only checked by select-all when asked for
    private boolean isSpecialConversation(long id) {
        return (id == -10000000011L || id == -10000000012L || id == -10000000013L);
    }

    private boolean isInSlideShow() {
        return getContext() instanceof SlideSmootShowActivity;
    }

    /**
     * Touches only the children currently attached; rows that are not EditableCheckable are
     * skipped.
     */
    private void setAllChildrenEditable(boolean paramBoolean1, boolean paramBoolean2) {
        int j = getChildCount();
        for (int i = 0; i < j; i++) {
            View view = getChildAt(i);
            if (view instanceof EditableCheckable)
                ((EditableCheckable) view).setEditAble(paramBoolean1, paramBoolean2);
        }
    }

    private void setAllViewsEditable(boolean editable) {
        int j = getChildCount();
        for (int i = 0; i < j; i++) {
            View view = getChildAt(i);
            if (view instanceof EditableCheckable)
                ((EditableCheckable) view).setEditAble(editable);
        }
    }

    public SelectionCache getRecorder() {
        return this.recorder;
    }

    /**
     * Called by the recorder; the second count leaves out header and footer rows.
     */
    @Override
    public void onChanged() {
        if (this.selectionListener != null)
            this.selectionListener.onSizeChanged(getCheckedItemCount(), getMessageCount());
    }

    /**
     * A null counter returns 0 without reading the cache; otherwise the counter gets the cached
     * ids plus whether every data row is checked.
     */
    public int countMatching(CountingInterface counter) {
        if (counter == null)
            return 0;
        return counter.countEntries(this.recorder.getIds(), isAllSelected());
    }

    /**
     * Unlike countMatching, this always passes false as the all-selected flag.
     */
    public int countMatchingIds(CountingInterface counter, Long[] ids) {
        if (counter == null)
            return 0;
        return counter.countEntries(ids,false);
    }

    /**
     * Only a positive mode makes isInEditMode true; mode 0 still makes the children editable and
     * clears the selection. Choice mode 2 and auto scroll apply only when the build flag is on.
     */
    public void enterEditMode(int mode) {
        if (BuildFlags.isMultiChoiceModeEnabled()) {
            setChoiceMode(2);
            setMultiSelectAutoScrollEnable(true);
        }
        this.viewMode = mode;
        setAllViewsEditable(true);
        // Both the helper's id list and the cache are cleared, so each session starts with nothing
        // selected.
        this.recorder.getHelper().clearIds();
        this.recorder.clearAll();
    }

    /**
     * Resets the mode to 0, clears both selection stores and the view's choices, then makes the
     * attached children non-editable before it tells the callback.
     */
    public void exitEditMode() {
        if (BuildFlags.isMultiChoiceModeEnabled()) {
            setChoiceMode(0);
            setMultiSelectAutoScrollEnable(false);
        }
        this.viewMode = 0;
        this.recorder.getHelper().clearIds();
        this.recorder.clearAll();
        clearChoices();
        setAllChildrenEditable(false, false);
        if (this.selectItemCallBack != null) {
            this.selectItemCallBack.onExitEditMode2();
        }
    }

    public HwRecyclerView.OnItemClickListener getClickListener() {
        return new OnItemClickListener() {

            // The position is already header-adjusted, so the header count is added back to read
            // the checked state; with 1 header, data row 3 is list row 4. This method only reads
            // the view's checked state and never toggles it.
            public void onItemClickEditMode(View view, int position, long id) {
                if (view == null || !(view instanceof EditableCheckable)) {
                    CspLog.warn(TAG, "MultiModeRecyclerView onItemClickEditMode with invalid view: " + view);
                    return;
                }
                MultiModeRecycleView.EditableCheckable editableCheckable = (MultiModeRecycleView.EditableCheckable) view;
                if (multiModeClickListener != null) {
                    // A true return from the client ends the tap before any selection bookkeeping.
                    if (multiModeClickListener.interceptItemClick(view, position, id, viewMode))
                        return;
                }
                // Rows that are not editable update neither the controller nor the cache.
                if (selectionHelper != null && editableCheckable.isEditAble())
                    selectionHelper.setItemSelected(position, isItemChecked(position + getHeaderViewsCount()), recorder);
                if (editableCheckable.isEditAble()) {
                    onItemSelectionChanged(id, isItemChecked(position + getHeaderViewsCount()), position);
                    editableCheckable.setChecked(isItemChecked(position + getHeaderViewsCount()));
                }
            }

            // Every path returns false. With 2 headers, raw position 5 becomes data row 3, and the
            // id is read from wrapped adapter row 3.
            public boolean onItemClick(View view, int position, long id) {
                if (longPressed) {
                    longPressed = false;
                    return false;
                }
                // When the controller can select this view, the tap is left entirely to it.
                if (selectionHelper != null && selectionHelper.canSelect(view))
                    return false;
                position -= getHeaderViewsCount();
                long itemId = getItemIdAt(position);
                if (isInEditMode()) {
                    onItemClickEditMode(view, position, itemId);
                    return false;
                }
                if (multiModeClickListener != null) {
                    multiModeClickListener.onItemClick(view, position, itemId);
                } else {
                    CspLog.info(MultiModeRecycleView.TAG, "click callback is null");
                }
                return false;
            }
        };
    }

    /**
     * For example, 12 rows with 1 header and 1 footer give 10.
     */
    public int getMessageCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    public MultiModeClickListener getMultiModeClickListener() {
        return this.multiModeClickListener;
    }

    /**
     * In the controller's compose mode, this counts the helper's list; otherwise it counts the ids
     * in the cache.
     */
    public int getSelectedCount() {
        return (this.selectionHelper != null && this.selectionHelper.isInComposeMode()) ? this.recorder
                .getHelper().size() : this.recorder.getIdCount();
    }

    public int getViewMode() {
        return this.viewMode;
    }

    /**
     * Compares the base view's checked count with the number of data rows; with no data rows and
     * nothing checked it returns true.
     */
    public boolean isAllSelected() {
        return (getCheckedItemCount() == getMessageCount());
    }

    public boolean isImeAnimationRunning() {
        synchronized (this.lock) {
            return this.imeAnimationRunning;
        }
    }

    // True when the id has to be left out of the selection
    public boolean isExcludedFromSelection(long id) {
        // Id 0 is excluded unless the host is the slide show activity. Id -1 is excluded unless a
        // controller exists with multi mode enabled. Any other id passes; for example, id 7 gives
        // false.
        return (!isInSlideShow() && id == 0L) ? true :
                (
                        (id == -1L && (this.selectionHelper == null || !this.selectionHelper.isMultiModeEnabled()))
                );
    }

    public boolean isIdSelected(long id) {
        return this.recorder.containsId(id);
    }

    public boolean isInEditMode() {
        return (this.viewMode > 0);
    }

    public boolean isLongPressed() {
        return this.longPressed;
    }

    /**
     * The callback's exit hook runs first, for both selecting and clearing. Clearing empties the
     * view's choices and the cache. Selecting builds a new id set from the checked rows and
     * replaces the cached ids. Either way, the attached editable rows then show the new state.
     */
    public void applySelectAll(boolean selectAll, boolean includeSpecial) {
        if (this.selectItemCallBack != null) {
            this.selectItemCallBack.onExitEditMode2();
        }
        if (!selectAll) {
            clearChoices();
            this.recorder.clearAll();
        } else {
            HashSet hashSet = new HashSet();
            checkItems(includeSpecial, hashSet);
            this.recorder.setIds(hashSet);
        }
        setAllViewsChecked(selectAll);
    }

    /**
     * Rows are checked only when the adapter is a HeaderFooterAdapter; with any other adapter
     * nothing is checked or added. Reserved special ids are included only when isChecked is true,
     * and each selected id that is not pinned fires onSelectionChanged(true) once.
     */
    private void checkItems(boolean isChecked, HashSet<Long> selectedSet) {
        int count = getMessageCount();
        for (int i = 0; i < count; i++) {
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter instanceof HeaderRecyclerView.HeaderFooterAdapter) {
                RecyclerView.Adapter realAdapter = ((HeaderRecyclerView.HeaderFooterAdapter) adapter).getWrappedAdapter();
                long id = realAdapter.getItemId(i);
                if (!isSpecialConversation(id)) {
                    if (!Conversation.isPinned(id) && selectItemCallBack != null) {
                        selectItemCallBack.onSelectionChanged(true);
                    }
                    // Data row i sits at list row i plus the header count.
                    setItemChecked(i + getHeaderViewsCount(), true);
                    selectedSet.add(id);
                } else if (isChecked) {
                    if (!Conversation.isPinned(id) && selectItemCallBack != null) {
                        selectItemCallBack.onSelectionChanged(true);
                    }
                    setItemChecked(i + getHeaderViewsCount(), true);
                    selectedSet.add(id);
                }
            }
        }
    }

    /**
     * This path always includes the reserved special ids.
     */
    public void setAllSelected(boolean selected) {
        applySelectAll(selected, true);
    }

    /**
     * Only children that are EditableCheckable and editable get the new mark; others are skipped.
     */
    protected void setAllViewsChecked(boolean checked) {
        int j = getCount();
        for (int i = 0; i < j; i++) {
            View view = getChildAt(i);
            if (!(view instanceof EditableCheckable))
                continue;
            EditableCheckable editableCheckable = (EditableCheckable) view;
            if (editableCheckable.isEditAble())
                editableCheckable.setChecked(checked);
        }
    }

    public void setHasLongPressed(boolean pressed) {
        this.longPressed = pressed;
    }

    /**
     * Writes under the same lock that isImeAnimationRunning reads under.
     */
    public void setImeAnimationRunning(boolean running) {
        synchronized (this.lock) {
            this.imeAnimationRunning = running;
            return;
        }
    }

    public void setMultiModeClickListener(MultiModeClickListener listener) {
        this.multiModeClickListener = listener;
    }

    /**
     * The listener receives counts from onChanged and is also handed to the controller when one
     * exists.
     */
    public void setSelectionChangeLisenter(DimensionListener listener) {
        this.selectionListener = listener;
        if (this.selectionHelper != null)
            this.selectionHelper.setCallback(listener);
    }

    public void setSelectItemCallBack(SelectItemCallback callBack) {
        selectItemCallBack = callBack;
    }

    /**
     * Ids that isExcludedFromSelection flags never reach the cache. Pinned ids update the cache
     * without notifying the callback.
     */
    public void updateSelection(long id, boolean selected) {
        if (isExcludedFromSelection(id))
            return;
        if (selected) {
            if (!Conversation.isPinned(id) && this.selectItemCallBack != null) {
                this.selectItemCallBack.onSelectionChanged(true);
            }
            this.recorder.addId(id);
        } else {
            if (!Conversation.isPinned(id) && this.selectItemCallBack != null) {
                this.selectItemCallBack.onSelectionChanged(false);
            }
            this.recorder.removeId(id);
        }
    }

    /**
     * The position is recorded before updateSelection filters the id, so for an excluded id such
     * as 0 the position is kept while the id is not.
     */
    public void onItemSelectionChanged(long id, boolean selected, int position) {
        if (selected) {
            this.recorder.addPosition(position);
        } else {
            this.recorder.removePosition(position);
        }
        updateSelection(id, selected);
    }

    /**
     * interceptItemClick is asked only in edit mode, with the current viewMode; onItemClick is
     * called only outside edit mode.
     */
    public interface MultiModeClickListener {
        boolean interceptItemClick(View view, int position, long id, int viewMode);

        void onItemClick(View view, int position, long id);
    }

    /**
     * Row views take part in edit mode only through this interface; the edit-mode tap handler
     * rejects rows without it and logs a warning.
     */
    public interface EditableCheckable extends Checkable {
        void setEditAble(boolean editable);

        void setEditAble(boolean param1Boolean1, boolean param1Boolean2);

        long getItemId();

        boolean isEditAble();

        void setIsCheckBoxNeedAnimation(boolean needAnimation);
    }

    /**
     * onExitEditMode2 runs both on exitEditMode and at the start of applySelectAll;
     * onSelectionChanged fires only for ids that are not pinned.
     */
    public interface SelectItemCallback {
        void onExitEditMode2();

        void onSelectionChanged(boolean selected);
    }
}
