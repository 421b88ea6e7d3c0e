package com.android.providers.telephony;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.Cursor;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-ins for the phone's telephony and contacts providers (other programs on a
 * phone, not built here). The phone's providers hold many vendor columns beyond the core ones; the
 * stand-ins create their tables with the core columns and add any other column the first time a
 * caller writes or names it (as a column without a value, NULL), so that each caller's own columns
 * are kept and answered from the database.
 */
public final class DynamicSchema {
    private static final Pattern NO_SUCH_COLUMN = Pattern.compile("no such column: (?:\\w+\\.)?(\\w+)");

    private static final int MAX_RETRIES = 16;

    private final SQLiteDatabase db;

    private final Map<String, Set<String>> columns = new HashMap<>();

    public DynamicSchema(SQLiteDatabase db) {
        this.db = db;
    }

    public synchronized Set<String> columns(String table) {
        Set<String> names = columns.get(table);
        if (names == null) {
            names = new LinkedHashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            columns.put(table, names);
        }
        return names;
    }

    public synchronized void ensure(String table, Collection<String> names) {
        for (String name : names) {
            if (name.matches("\\w+") && !columns(table).contains(name)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
                columns(table).add(name);
            }
        }
    }

    public void ensure(String table, ContentValues values) {
        if (values != null) {
            ensure(table, values.keySet());
        }
    }

    /**
     * Runs the operation; when SQLite names a column that the tables lack, adds it to each of the
     * tables and runs it again.
     */
    public <T> T run(Supplier<T> operation, String... tables) {
        for (int attempt = 0; ; attempt++) {
            try {
                return operation.get();
            } catch (SQLiteException e) {
                Matcher matcher = NO_SUCH_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (attempt >= MAX_RETRIES || !matcher.find()) {
                    throw e;
                }
                for (String table : tables) {
                    ensure(table, java.util.Collections.singleton(matcher.group(1)));
                }
            }
        }
    }
}
