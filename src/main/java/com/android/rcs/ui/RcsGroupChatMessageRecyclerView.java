package com.android.rcs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.MessageRecyclerView;
import com.hihonor.mms.ui.ConversationListListener;
import com.hihonor.mms.ui.MultiModeRecycleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The list of the messages of a group chat, with its edit mode in which messages are selected.
 * The selection holds the row ids of the messages (and their positions); the actions of the edit
 * bar hand them to the screen's listener.
 */
public class RcsGroupChatMessageRecyclerView extends MultiModeRecycleView {
    private static final float MIN_SCALE = 0.5f;

    private static final float MAX_SCALE = 3.0f;

    /** Told when the list changes its size (the keyboard or a panel came or went). */
    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    /** Gets the selected messages of an action of the edit bar (delete, favorite). */
    public interface OnEditModeListener {
        /** ids: the row ids; types: the kind of each message; allIds: the ids of every message acted on. */
        void onMenuAction(long[] ids, String[] types, long[] allIds);
    }

    /** Gets the selected messages of the recycle bin's edit bar. */
    public interface EditModeListener {
        void onRestoreRequested(List<Long> msgIdList);

        void onDeleteRequested(List<Long> msgIds);
    }

    /** Told of the text size a pinch asks for (1 the normal size). */
    public interface OnScaleListener {
        void onScale(float scale);
    }

    private OnSizeChangedListener sizeChangedListener;

    private ConversationListListener editModeCallback;

    private OnEditModeListener editModeListener;

    private EditModeListener recycleEditModeListener;

    private ScaleGestureDetector scaleDetector;

    private float scale = 1.0f;

    private int displayState;

    private boolean autoScroll;

    private int deleteMode;

    private final Set<Integer> markedForDelete = new HashSet<>();

    public RcsGroupChatMessageRecyclerView(Context context) {
        super(context);
    }

    public RcsGroupChatMessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsGroupChatMessageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
        if (autoScroll && getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    /** Told when the list enters and leaves its edit mode. */
    public void setRecyclerViewListener(ConversationListListener listener) {
        editModeCallback = listener;
    }

    @Override
    public void enterEditMode(int mode) {
        super.enterEditMode(mode);
        if (editModeCallback != null) {
            editModeCallback.onEnterEditMode();
        }
    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
        markedForDelete.clear();
        if (editModeCallback != null) {
            editModeCallback.onExitEditMode();
        }
    }

    /** The shown messages take their edit look (check boxes) once the screen entered edit mode. */
    public void onEnterEditMode() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnEditModeListener(OnEditModeListener listener) {
        editModeListener = listener;
    }

    public void setOnRecycleEditModeListener(EditModeListener listener) {
        recycleEditModeListener = listener;
    }

    /** The list shows its last message (it cannot scroll further down). */
    public boolean isAtBottom() {
        return !canScrollVertically(1);
    }

    /** The state of the screen the list is shown in (edit, keyboard, panel). */
    public void setDisPlayState(int state) {
        displayState = state;
    }

    public int getDisPlayState() {
        return displayState;
    }

    /** The list keeps its last message shown when its size changes. */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /** The adapter of the messages, which gives the id of a position; with refresh, it shows its rows again. */
    public GroupChatAdapter getIdProvider(boolean refresh) {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter instanceof HeaderFooterAdapter) {
            adapter = ((HeaderFooterAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof GroupChatAdapter)) {
            return null;
        }
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
        return (GroupChatAdapter) adapter;
    }

    /** Selects the message at the position. */
    public void setItemSelected(int position) {
        GroupChatAdapter adapter = getIdProvider(false);
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        onItemSelectionChanged(adapter.getItemId(position), true, position);
    }

    /** Selects (or clears) the positions of all the messages. */
    public void setAllSelectedPosition(boolean selected) {
        GroupChatAdapter adapter = getIdProvider(false);
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            if (selected) {
                recorder.addPosition(position);
            } else {
                recorder.removePosition(position);
            }
        }
    }

    /** The number of messages selected. */
    public int getSelectedMsgItemsSize() {
        return recorder.getIdCount();
    }

    /** The selection after the messages were read again: what is gone leaves it, and the count shows again. */
    public void refreshEditState() {
        GroupChatAdapter adapter = getIdProvider(false);
        if (adapter == null || !isInEditMode()) {
            return;
        }
        Set<Long> shown = new HashSet<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            shown.add(adapter.getItemId(position));
        }
        for (Long id : recorder.getIds()) {
            if (!shown.contains(id)) {
                recorder.removeId(id);
            }
        }
        Set<Long> selected = new HashSet<>();
        for (Long id : recorder.getIds()) {
            selected.add(id);
        }
        Integer[] oldPositions = recorder.getPositions();
        if (oldPositions != null) {
            for (Integer position : oldPositions) {
                recorder.removePosition(position);
            }
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (selected.contains(adapter.getItemId(position))) {
                recorder.addPosition(position);
            }
        }
        updateActionBar();
    }

    /** Shows the selection count again. */
    public void updateActionBar() {
        onChanged();
    }

    /**
     * Runs an action of the edit bar on the selected messages: in the recycle bin, delete for good
     * or put back; else the screen's listener deletes them or adds them to the favorites.
     */
    public void performMenuAction(int itemId) {
        GroupChatAdapter adapter = getIdProvider(false);
        List<Long> ids = new ArrayList<>();
        List<String> types = new ArrayList<>();
        Integer[] positions = recorder.getPositions();
        if (adapter != null && positions != null) {
            for (Integer position : positions) {
                CancelableMessage message = adapter.getMessage(position, adapter.getCursor());
                if (message != null && !ids.contains(message.getMessageId())) {
                    ids.add(message.getMessageId());
                    types.add(message.getType());
                }
            }
        }
        for (Long id : recorder.getIds()) {
            if (!ids.contains(id)) {
                ids.add(id);
                types.add(null);
            }
        }
        if (recycleEditModeListener != null) {
            if (itemId == MessageRecyclerView.MENU_ID_RECYCLE_DELETE) {
                recycleEditModeListener.onDeleteRequested(ids);
            } else {
                recycleEditModeListener.onRestoreRequested(ids);
            }
            return;
        }
        if (editModeListener != null) {
            long[] idArray = new long[ids.size()];
            for (int i = 0; i < idArray.length; i++) {
                idArray[i] = ids.get(i);
            }
            editModeListener.onMenuAction(idArray, types.toArray(new String[0]), idArray.clone());
        }
    }

    /** Marks the message at the position for the next deleteItem. */
    public void markItemForDelete(int position) {
        markedForDelete.add(position);
    }

    /** The marked messages become the selection that the delete acts on. */
    public void prepareDelete() {
        recorder.clearAll();
        GroupChatAdapter adapter = getIdProvider(false);
        for (Integer position : markedForDelete) {
            if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
                recorder.addPosition(position);
                recorder.addId(adapter.getItemId(position));
            }
        }
    }

    /** The menu action (delete 278925315) that deleteItem runs. */
    public void setDeleteMode(int menuAction) {
        deleteMode = menuAction;
    }

    /** Runs the delete of the message marked at the position. */
    public void deleteItem(int position) {
        if (!markedForDelete.contains(position)) {
            markItemForDelete(position);
            prepareDelete();
        }
        performMenuAction(deleteMode);
        markedForDelete.clear();
        recorder.clearAll();
    }

    /** A pinch on the list changes the text size; the listener gets it. */
    public void setSupportScale(OnScaleListener listener) {
        if (listener == null) {
            scaleDetector = null;
            return;
        }
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                listener.onScale(scale);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
