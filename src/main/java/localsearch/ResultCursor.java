package localsearch;

import android.database.AbstractCursor;

import java.util.List;

/**
 * A cursor over the rows a search found in memory; each row answers for its own columns.
 */
public class ResultCursor<T extends ResultCursor.Row> extends AbstractCursor {
    /**
     * One row of a ResultCursor; a column it does not hold reads as 0 or null.
     */
    public abstract static class Row {
        public long getLong(int columnIndex) {
            return 0;
        }

        public int getInt(int columnIndex) {
            return (int) getLong(columnIndex);
        }

        public String getString(int columnIndex) {
            return null;
        }
    }

    private final List<T> rows;
    private final String[] columns;

    public ResultCursor(List<T> rows, String[] columns) {
        this.rows = rows;
        this.columns = columns;
    }

    private T row() {
        return rows.get(getPosition());
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public String getString(int column) {
        return row().getString(column);
    }

    @Override
    public short getShort(int column) {
        return (short) row().getInt(column);
    }

    @Override
    public int getInt(int column) {
        return row().getInt(column);
    }

    @Override
    public long getLong(int column) {
        return row().getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return row().getLong(column);
    }

    @Override
    public double getDouble(int column) {
        return row().getLong(column);
    }

    @Override
    public boolean isNull(int column) {
        return row().getString(column) == null && row().getLong(column) == 0;
    }
}
