package localsearch;

import android.content.Context;
import android.database.sqlite.SQLiteException;

/**
 * Another name of {@link QueryUtils}.
 */
public final class ProviderAccess extends QueryUtils {
    private ProviderAccess() {
    }

    public static void handleSqliteException(Context context, SQLiteException e) {
        logError(context, e);
    }
}
