package app.conversation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.batchdelete.SearchDeleteHandler;

import com.android.mms.MmsApp;
import com.android.mms.ui.ConversationListTest;
import com.android.mms.ui.SearchMessageListItem;
import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import localsearch.LocalSearchManager;

import start.Host;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SearchCursorAdapterTest {
    @Test
    public void searchingTheListShowsTheMessagesThatHoldTheText() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "The keys are under the mat");
        ConversationListTest.receiveSms("+15557654321", "Lunch tomorrow?");
        Activity activity = StartApp.launch().get();

        search(activity, "keys", "The keys are under the mat");

        assertEquals(1, resultCount(activity));
        assertEquals("+15551234567", shown(activity, androidx.media.R.id.title));

        // Back closes the search: the list shows its conversations again under an empty search box.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(StartApp.find(activity.getWindow().getDecorView(), "Lunch tomorrow?"));
        SearchView search = activity.findViewById(R.id.inner_search_view);
        assertTrue(search.isShown());
        assertEquals("", search.getQuery().toString());
    }

    /**
     * On a phone of the China region with the phone's search service, the list asks the service
     * (LocalSearchManager), which finds a message by its text and by its sender's number.
     */
    @Test
    @Config(application = SearchServicePhone.class)
    public void onAPhoneWithTheSearchServiceTheListFindsMessagesByTextAndByNumber() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15553331234", "Dinner at eight");
        ConversationListTest.receiveSms("+15557654321", "Lunch tomorrow?");
        Activity activity = StartApp.launch().get();

        search(activity, "dinner", "Dinner at eight");
        assertEquals(1, resultCount(activity));
        assertEquals("+15553331234", shown(activity, androidx.media.R.id.title));

        search(activity, "7654321", "Lunch tomorrow?");
        assertEquals(1, resultCount(activity));
        assertEquals("+15557654321", shown(activity, androidx.media.R.id.title));
    }

    /** The app on a phone that was set up with the search service before the app started. */
    public static class SearchServicePhone extends MmsApp {
        @Override
        public void onCreate() {
            // The app's singletons live on from test to test; this phone's app makes its own, and the
            // threads that earlier tests deleted from a search are other threads than this store's.
            ReflectionHelpers.setStaticField(LocalSearchManager.class, "mInstance", null);
            SearchDeleteHandler.clearDeletedThreads();
            Host.installSearchService(this);
            super.onCreate();
        }
    }

    /**
     * Taps the list's search box where it shows, types the text into it and waits until the first
     * message found shows the body, below the box.
     */
    public static void search(Activity activity, String text, String body) throws InterruptedException {
        SearchView search = activity.findViewById(R.id.inner_search_view);
        assertTrue(search.isShown());
        tap(activity, search);
        search.setQuery(text, false);
        // The messages are searched off the main thread.
        for (int i = 0; i < 20 && !body.equals(shown(activity, R.id.subtitle)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(body, shown(activity, R.id.subtitle));
        assertEquals(text, search.getQuery().toString());
        assertTrue(top(first(activity)) >= top(search) + search.getHeight());
    }

    /** A finger's tap at the middle of the view, through the window. */
    private static void tap(Activity activity, View view) {
        float x = left(view) + view.getWidth() / 2f;
        float y = top(view) + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The search opens in an animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int left(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /** The first message found; null when none is shown. */
    private static View first(Activity activity) {
        RecyclerView results = activity.findViewById(R.id.recycler_search);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (results.getChildAt(i) instanceof SearchMessageListItem) {
                return results.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the view in the first message found; null when none is shown. */
    private static String shown(Activity activity, int id) {
        View first = first(activity);
        return first == null ? null : ((TextView) first.findViewById(id)).getText().toString();
    }

    /** The messages the search results show. */
    private static int resultCount(Activity activity) {
        RecyclerView results = activity.findViewById(R.id.recycler_search);
        int count = 0;
        for (int i = 0; i < results.getChildCount(); i++) {
            if (results.getChildAt(i) instanceof SearchMessageListItem) {
                count++;
            }
        }
        return count;
    }
}
