package localsearch;

import java.util.ArrayList;

/**
 * The rows a search found, all of one row type.
 */
public class TypedResultList<T extends ResultCursor.Row> extends ArrayList<T> {
    private final Class<T> rowType;

    public TypedResultList(Class<T> rowType) {
        this.rowType = rowType;
    }

    public Class<T> getRowType() {
        return rowType;
    }
}
