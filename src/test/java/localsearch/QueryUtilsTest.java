package localsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A provider that fails does not take the screen down: the failure comes back as no result.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryUtilsTest {
    /** A provider whose database can't be opened. */
    public static class BrokenProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            throw new SQLiteException("database is locked");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SQLiteException("disk full");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new SQLiteException("database is locked");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new SQLiteException("database is locked");
        }
    }

    @Test
    public void failingProviderGivesNoResult() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "broken";
        Robolectric.buildContentProvider(BrokenProvider.class).create(info);
        Uri uri = Uri.parse("content://broken/items");

        assertNull(QueryUtils.query(RuntimeEnvironment.getApplication(), uri, null, null, null, null));
        assertNull(QueryUtils.insert(RuntimeEnvironment.getApplication(), uri, new ContentValues()));
        assertEquals(-1, QueryUtils.update(RuntimeEnvironment.getApplication(), uri, new ContentValues(), null, null));
        assertEquals(-1, QueryUtils.delete(RuntimeEnvironment.getApplication(), uri, null, null));
    }
}
