package com.android.mms.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.util.FavoritesUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The messages kept as favorites, text and multimedia ones together, newest first. Tapping one
 * opens its conversation; pressing one long selects it, taps then add others to the selection or take them out, and
 * the selected ones are taken out of the favorites together.
 */
public class FavoritesActivity extends HwBaseActivity {
    private static final String TAG = "FavoritesActivity";

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageRecyclerView listView;

    private TextView emptyView;

    private FavoritesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        setTitle(R.string.favorites_title);
        listView = findViewById(R.id.favorites_list);
        emptyView = findViewById(R.id.favorites_empty);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavoritesListAdapter(this, null, listView, false, null);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setMultiModeClickListener(new MultiModeRecycleView.MultiModeClickListener() {
            // The rows hand their taps straight to the list's click handling: in edit mode a tap checks or unchecks the
            // row first, which the selection then follows.
            @Override
            public boolean interceptItemClick(View view, int position, long id, int viewMode) {
                listView.setItemChecked(position, !listView.isItemChecked(position));
                return false;
            }

            @Override
            public void onItemClick(View view, int position, long id) {
                openConversation(position);
            }
        });
        listView.setOnItemLongClickListener((view, position, id) -> {
            if (!listView.isInEditMode()) {
                listView.enterEditMode(1);
                listView.selectPosition(position);
                invalidateOptionsMenu();
            }
            return true;
        });
        listView.setSelectionChangeLisenter((selected, total) -> setTitle(listView.isInEditMode()
                ? getResources().getQuantityString(R.plurals.selected_count, selected, selected)
                : getString(R.string.favorites_title)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (listView.isInEditMode()) {
            menu.add(Menu.NONE, BaseSelectionMenu.MENU_ID_DELETE, Menu.NONE, R.string.menu_del_favorites);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != BaseSelectionMenu.MENU_ID_DELETE) {
            return super.onOptionsItemSelected(item);
        }
        List<MessageItem> selected = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            MessageItem message = listView.isItemChecked(position) ? itemAt(position) : null;
            if (message != null) {
                selected.add(message);
            }
        }
        confirmRemove(selected);
        return true;
    }

    @Override
    public void onBackInvokedCallback() {
        if (listView.isInEditMode()) {
            exitEditMode();
        } else {
            super.onBackInvokedCallback();
        }
    }

    private void exitEditMode() {
        listView.exitEditMode();
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }

    private void load() {
        ContentResolver resolver = getContentResolver();
        LOADER.execute(() -> {
            Cursor cursor = queryFavorites(resolver);
            mainHandler.post(() -> {
                if (isDestroyed()) {
                    cursor.close();
                    return;
                }
                adapter.changeCursor(cursor);
                emptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
            });
        });
    }

    /**
     * The favorite text and multimedia messages in one cursor of the columns of a conversation's
     * messages, newest first.
     */
    static Cursor queryFavorites(ContentResolver resolver) {
        String[] columns = MessageListCursorAdapter.PROJECTION;
        List<Object[]> rows = new ArrayList<>();
        readRows(resolver, FavoritesUtils.URI_FAV_SMS, "sms", columns, rows);
        readRows(resolver, FavoritesUtils.URI_FAV_MMS, "mms", columns, rows);
        int dateColumn = indexOf(columns, Telephony.Sms.DATE);
        rows.sort(Comparator.comparingLong((Object[] row) -> dateOf(row[dateColumn], row[0])).reversed());
        MatrixCursor cursor = new MatrixCursor(columns, rows.size()) {
            // Numbers read as SQLite reads them: text that is no number reads as 0.
            @Override
            public long getLong(int column) {
                String value = getString(column);
                try {
                    return value == null ? 0L : Long.parseLong(value);
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }

            @Override
            public int getInt(int column) {
                return (int) getLong(column);
            }
        };
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    private static long dateOf(Object date, Object type) {
        long value = date instanceof Number ? ((Number) date).longValue() : 0L;
        return "mms".equals(type) ? value * 1000L : value;
    }

    private static int indexOf(String[] columns, String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void readRows(ContentResolver resolver, Uri uri, String type, String[] columns,
            List<Object[]> rows) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                Object[] row = new Object[columns.length];
                row[0] = type;
                for (int i = 1; i < columns.length; i++) {
                    int index = cursor.getColumnIndex(columns[i]);
                    if (index < 0) {
                        continue;
                    }
                    row[i] = cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(index)
                            : cursor.getString(index);
                }
                rows.add(row);
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "no favorites at " + uri + ": " + e.getMessage());
        }
    }

    private MessageItem itemAt(int position) {
        Object item = adapter.getItem(position);
        return item instanceof MessageItem ? (MessageItem) item : null;
    }

    private void openConversation(int position) {
        MessageItem item = itemAt(position);
        if (item != null && item.mThreadId > 0) {
            startActivity(ComposeMessageActivity.createIntent(this, item.mThreadId));
        }
    }

    private void confirmRemove(List<MessageItem> items) {
        if (items.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.menu_del_favorites)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    for (MessageItem item : items) {
                        Uri uri = ContentUris.withAppendedId(item.isMms() ? FavoritesUtils.URI_FAV_MMS
                                : FavoritesUtils.URI_FAV_SMS, item.mMsgId);
                        getContentResolver().delete(uri, null, null);
                    }
                    exitEditMode();
                    load();
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
