/*
 * Deletes selected favorite MMS rows: collect() records each row's id and deleteItems() issues a
 * single delete with token 1003 matching all of them. getIds() isn't overridden, so these rows
 * take no part in the locked-message query.
 */
package app.batchdelete;

import android.database.Cursor;

import com.hihonor.mms.util.FavoritesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the row ids, since collect is overridden and the base rows map stays empty.
 */
public class SearchFavMmsItem extends SearchItem {
    private final List<Long> ids = new ArrayList<>();

    @Override
    public void collect(Cursor c, int id) {
        ItemRow row = new ItemRow(c);
        ids.add(row.rowId);
    }

    @Override
    public void deleteItems() {
        // Skipping here also keeps the IN list from being empty.
        if (ids.isEmpty()) {
            return;
        }
        this.deleteHelper.setDeleteToken(1003);
        this.deleteHelper.startDelete(1003, null,
                FavoritesUtils.URI_FAV_MMS, this.buildIdSelection(), null);
    }

    private String buildIdSelection() {
        // Example: ids [2, 5] give " _id IN ( 2, 5)".
        StringBuilder idList = new StringBuilder(" _id IN ( ");
        int index = 0;
        for (long id : this.ids) {
            if (index++ > 0) {
                idList.append(", ");
            }
            idList.append(id);
        }
        idList.append(")");
        return idList.toString();
    }
}
