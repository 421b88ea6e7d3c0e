/*
 * Forwards database calls to one SQLiteDatabase handed in by MessagingDatabase.getWrapper. For
 * endTransaction, insert, delete and update, a SQLiteFullException is logged and replaced by a
 * neutral result (nothing, -1 or 0), while other exceptions and all query failures still reach the
 * caller. Transactions follow the SQLiteDatabase pattern: beginTransaction, the work,
 * setTransactionSuccessful, then endTransaction in a finally block.
 */
package app.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.cspcommon.CspLog;

public class DatabaseWrapper {
    private static final String TAG = "DatabaseWrapper";

    private final Context context;
    private final SQLiteDatabase database;

    /**
     * Package-private: code outside app.message cannot construct one itself.
     */
    DatabaseWrapper(Context context, @NonNull SQLiteDatabase database) {
        this.database = database;
        this.context = context;
    }

    public void beginTransaction() {
        this.database.beginTransaction();
    }

    /**
     * A full database during endTransaction is only logged, so the caller carries on without an
     * exception.
     */
    public void endTransaction() {
        try {
            this.database.endTransaction();
        } catch (SQLiteFullException e) {
            CspLog.e(TAG, "Database full, unable to endTransaction", e);
        }
    }

    /**
     * Without this call before endTransaction, the transaction is rolled back.
     */
    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    /**
     * Every SQLException is logged and then rethrown, so a failed statement reaches the caller.
     */
    public void execSql(@NonNull String sql, @Nullable Object[] bindArgs) {
        try {
            this.database.execSQL(sql, bindArgs);
        } catch (SQLException exception) {
            CspLog.e(TAG, "execSQL error sqlException", exception);
            throw exception;
        }
    }

    /**
     * Exposes the raw database, whose calls bypass the full-database handling in this class.
     */
    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    public long insert(@NonNull String table, @Nullable String nullColumnHack,
                       @Nullable ContentValues values) {
        long insert;
        try {
            // Returning -1 on a full database matches what SQLiteDatabase.insert returns for its
            // other insert errors, so callers test for -1 either way.
            insert = this.database.insert(table, nullColumnHack, values);
        } catch (SQLiteFullException e) {
            CspLog.e(TAG, "Database full, unable to insert", e);
            insert = -1L;
        }
        return insert;
    }

    public Cursor query(@NonNull String tableName, @Nullable String[] columns,
                        @Nullable String query, @Nullable String[] args,
                        @Nullable String groupBy, @Nullable String having,
                        @Nullable String order) {
        // A null limit returns every matching row.
        return queryWithLimit(tableName, columns, query, args, groupBy, having, order, null);
    }

    public Cursor queryWithLimit(@NonNull String tableName, @Nullable String[] columns,
                                 @Nullable String query, @Nullable String[] args,
                                 @Nullable String groupBy, @Nullable String having,
                                 @Nullable String order, @Nullable String limit) {
        // Exceptions here are not caught, and the caller must close the returned Cursor.
        return this.database.query(tableName, columns, query, args, groupBy, having, order, limit);
    }

    public Cursor rawQuery(@NonNull String sql, @Nullable String[] selectionArgs) {
        return this.database.rawQuery(sql, selectionArgs);
    }

    public int delete(@NonNull String table, @Nullable String whereClause,
                      @Nullable String[] whereArgs) {
        int delete;
        try {
            delete = this.database.delete(table, whereClause, whereArgs);
        } catch (SQLiteFullException e) {
            CspLog.e(TAG, "Database full, unable to delete", e);
            // 0 is also what delete returns when no row matched, so callers cannot tell a full
            // database from an empty match.
            delete = 0;
        }
        return delete;
    }

    public int update(@NonNull String table, @Nullable ContentValues values,
                      @Nullable String whereClause, @Nullable String[] whereArgs) {
        int update;
        try {
            update = this.database.update(table, values, whereClause, whereArgs);
        } catch (SQLiteFullException e) {
            CspLog.e(TAG, "Database full, unable to update", e);
            // As with delete, 0 stands for both a full database and no matching row.
            update = 0;
        }
        return update;
    }
}
