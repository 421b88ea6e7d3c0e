/*
 * Mediates multi-select on a message list, gated by feature flags. attachRecycleView must run
 * before selections are reported: it stores the view and its SelectionCache and registers this
 * controller as the cache helper's change listener. Each change then triggers onChanged, which
 * forwards counts to the DimensionListener from setCallback. setItemSelected and setAllSelected
 * edit ids through a cache's helper. With multi-select disabled, attaching, setting the callback
 * and single-item selection do nothing and the query methods return false; select-all is governed
 * by its own flag.
 */
package app.fileloader;

import android.content.Context;
import android.view.View;

import com.android.mms.ui.ComposeMessageActivity;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.mms.util.SelectionCache;

import java.util.HashSet;

import app.file.ObservableIntSet;
import app.rcs3.FeatureFlags;

public class MultiSelectController implements ObservableIntSet.OnChangeListener {
    private Context context;
    private DimensionListener callback = null;
    private SelectionCache recorder;
    private MultiModeRecycleView recycleView;

    public MultiSelectController(Context context2) {
        this.context = context2;
    }

    // Reports the selected count and the total message count while the list is in edit mode
    @Override
    public void onChanged(int i) {
        MultiModeRecycleView multiModeRecycleView;
        // Every link must be present and the view in edit mode, otherwise the change is ignored;
        // for example, changes made before setCallback are not reported.
        if (this.callback != null && this.recorder != null && (multiModeRecycleView = this.recycleView) != null && multiModeRecycleView.getAdapter() != null && this.recycleView.isInEditMode()) {
            this.callback.onSizeChanged(this.recorder.getIdList().size(), this.recycleView.getMessageCount());
        }
    }

    public boolean canSelect(View view) {
        if (FeatureFlags.isMultiSelectEnabled()) {
            // Views that are themselves EditableCheckable are excluded, so with the flag on any
            // other view can be selected.
            return !(view instanceof MultiModeRecycleView.EditableCheckable);
        }
        return false;
    }

    public boolean isInComposeMode() {
        return FeatureFlags.isMultiSelectEnabled() && (this.context instanceof ComposeMessageActivity);
    }

    public boolean isMultiModeEnabled() {
        return FeatureFlags.isMultiSelectEnabled();
    }

    public void setAllSelected(boolean selected, MultiModeRecycleView multiModeRecycleView) {
        if (FeatureFlags.isSelectAllEnabled() && multiModeRecycleView != null && multiModeRecycleView.getRecorder() != null) {
            if (!selected) {
                // Deselecting all clears every id at once rather than removing them one by one.
                multiModeRecycleView.getRecorder().getHelper().clearIds();
                return;
            }
            // Ids are positions 0 to count-1: a count of 3 gives the set {0, 1, 2}, and a count of
            // 0 gives an empty set.
            HashSet<Integer> hashSet = new HashSet<>();
            int count = multiModeRecycleView.getCount();
            for (int i = 0; i < count; i++) {
                hashSet.add(i);
            }
            multiModeRecycleView.getRecorder().getHelper().setIds(hashSet);
        }
    }

    public void attachRecycleView(MultiModeRecycleView multiModeRecycleView) {
        if (FeatureFlags.isMultiSelectEnabled() && multiModeRecycleView != null) {
            this.recycleView = multiModeRecycleView;
            // The cache may be null; the view is still kept, but no listener is registered, so no
            // selection change reaches onChanged.
            SelectionCache selectionCache = multiModeRecycleView.getRecorder();
            this.recorder = selectionCache;
            if (selectionCache != null) {
                selectionCache.getHelper().setListener(this);
            }
        }
    }

    public void setItemSelected(int i, boolean selected, SelectionCache selectionCache) {
        if (FeatureFlags.isMultiSelectEnabled() && selectionCache != null) {
            if (selected) {
                // The id is passed through unchanged; the helper decides what a duplicate add or a
                // remove of an absent id does.
                selectionCache.getHelper().addId(i);
            } else {
                selectionCache.getHelper().removeId(i);
            }
        }
    }

    public void setCallback(DimensionListener dimensionListener) {
        if (FeatureFlags.isMultiSelectEnabled()) {
            // With the flag off the callback stays null, so onChanged never reports anything.
            this.callback = dimensionListener;
        }
    }
}
