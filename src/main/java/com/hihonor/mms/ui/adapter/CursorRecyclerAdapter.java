package com.hihonor.mms.ui.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter over a cursor: one row a cursor row, bound by bindView with the cursor moved to
 * it. Like the platform's CursorAdapter it can watch the cursor's content (onContentChanged).
 */
public abstract class CursorRecyclerAdapter extends RecyclerViewEx.RecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Requery the cursor when its content changes.
     */
    public static final int FLAG_AUTO_REQUERY = 1;
    /**
     * Watch the cursor's content and call onContentChanged.
     */
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 2;

    protected Context mContext;
    protected Cursor mCursor;
    protected boolean mDataValid;
    protected int mRowIdColumn = -1;
    private final int flags;
    private final ContentObserver changeObserver;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    public CursorRecyclerAdapter(Context context, Cursor cursor, int flags) {
        this.mContext = context;
        this.flags = flags;
        this.changeObserver = (flags & FLAG_REGISTER_CONTENT_OBSERVER) != 0
                ? new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public boolean deliverSelfNotifications() {
                        return true;
                    }

                    @Override
                    public void onChange(boolean selfChange) {
                        onContentChanged();
                    }
                } : null;
        swapCursor(cursor);
    }

    /**
     * Binds a row.
     *
     * @param holder the row's holder
     * @param cursor the cursor, moved to the row
     */
    public abstract void bindView(RecyclerView.ViewHolder holder, Cursor cursor);

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * The cursor moved to a row.
     *
     * @return the cursor, or null for a row it does not hold
     */
    public Cursor getCursorAt(int position) {
        if (mDataValid && mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            return mCursor;
        }
        return null;
    }

    public Object getItem(int position) {
        return getCursorAt(position);
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    /**
     * The row's _id, or NO_ID.
     */
    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursorAt(position);
        return cursor != null && mRowIdColumn >= 0 ? cursor.getLong(mRowIdColumn) : RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Cursor cursor = getCursorAt(position);
        if (cursor != null) {
            bindView(holder, cursor);
        }
    }

    /**
     * Shows another cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null && old != cursor) {
            old.close();
        }
    }

    /**
     * Shows another cursor.
     *
     * @return the old cursor, not closed
     */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        if (old != null && changeObserver != null) {
            old.unregisterContentObserver(changeObserver);
        }
        mCursor = cursor;
        if (cursor != null) {
            if (changeObserver != null) {
                cursor.registerContentObserver(changeObserver);
            }
            mRowIdColumn = cursor.getColumnIndex("_id");
            mDataValid = true;
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
        }
        notifyDataSetChanged();
        return old;
    }

    /**
     * The cursor's content changed: it is requeried when the adapter was made with
     * FLAG_AUTO_REQUERY, and the rows are bound again.
     */
    protected void onContentChanged() {
        if ((flags & FLAG_AUTO_REQUERY) != 0 && mCursor != null && !mCursor.isClosed()) {
            mDataValid = mCursor.requery();
        }
        notifyDataSetChanged();
    }
}
