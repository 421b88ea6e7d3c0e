package localsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The search jobs the group and member searches run on: a result reaches the listener on the main
 * thread, and a newer search replaces one still waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private static final class Source implements SearchJob.SearchSource {
        private final String word;
        private final int token;

        Source(String word, int token) {
            this.word = word;
            this.token = token;
        }

        @Override
        public Object runQuery() {
            MatrixCursor cursor = new MatrixCursor(new String[] {"match_word"});
            cursor.addRow(new Object[] {word});
            return cursor;
        }

        @Override
        public String getKey() {
            return "match:" + word;
        }

        @Override
        public int getToken() {
            return token;
        }

        @Override
        public Uri getUri() {
            return null;
        }
    }

    private static final class Job extends SearchJob {
        Job(List<String> results, List<Integer> tokens) {
            super(RuntimeEnvironment.getApplication(), (token, cursor) -> {
                tokens.add(token);
                cursor.moveToFirst();
                results.add(cursor.getString(0));
                cursor.close();
            });
        }

        @Override
        protected Cursor buildCursor(Uri uri, int token, String key, Object data) {
            return (Cursor) data;
        }

        void search(int delay, Source source) {
            createLoader().start(delay, getExecutor().createRequest(source));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void newerSearchReplacesTheWaitingOneAndResultComesOnMainThread() {
        List<String> results = new ArrayList<>();
        List<Integer> tokens = new ArrayList<>();
        Job job = new Job(results, tokens);
        BackgroundExecutor.Loader loader = job.createLoader();
        loader.start(300, job.getExecutor().createRequest(new Source("al", 1)));
        loader.start(0, job.getExecutor().createRequest(new Source("ali", 2)));

        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ali"), results);
        assertEquals(List.of(2), tokens);
        assertFalse(job.isBusy());
    }
}
