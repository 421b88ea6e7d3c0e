package localsearch;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A search that runs in the background and hands its result, as a cursor, to its listener on the
 * main thread. A subclass starts requests through its loader and turns each result into a cursor.
 */
public abstract class SearchJob {
    /**
     * Hears the cursor of each finished search, with the token of the source that made it.
     */
    public interface SearchJobListener {
        void onLoadComplete(int token, Cursor cursor);
    }

    /** Another name of SearchJobListener. */
    public interface OnLoadCompleteListener extends SearchJobListener {
    }

    /**
     * What a search loads: a source implements load or runQuery (one stands for the other), and
     * names its result by key, token and uri.
     */
    public interface SearchSource {
        default Object load() {
            return runQuery();
        }

        default Object runQuery() {
            return load();
        }

        String getKey();

        int getToken();

        Uri getUri();
    }

    protected final Context context;
    private final SearchJobListener listener;
    private volatile boolean busy;

    protected SearchJob(Context context, SearchJobListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected BackgroundExecutor.Loader createLoader() {
        return new BackgroundExecutor.Loader(this);
    }

    protected LocalSearchExecutor getExecutor() {
        return LocalSearchExecutor.getInstance();
    }

    /** A search is waiting or running. */
    public boolean isBusy() {
        return busy;
    }

    void setBusy(boolean busy) {
        this.busy = busy;
    }

    void deliver(int token, Cursor cursor) {
        if (listener != null) {
            listener.onLoadComplete(token, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Turns the data a source loaded into the cursor handed to the listener; runs on the search
     * thread.
     */
    protected abstract Cursor buildCursor(Uri uri, int token, String key, Object data);
}
