package app.conversation2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.ConversationListTest;
import com.android.mms.ui.SearchMessageListItem;
import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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

        SearchView search = activity.findViewById(R.id.inner_search_view);
        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        search.setQuery("keys", false);
        // The messages are searched off the main thread.
        for (int i = 0; i < 20 && resultCount(activity) == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(1, resultCount(activity));
        RecyclerView results = activity.findViewById(R.id.recycler_search);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (results.getChildAt(i) instanceof SearchMessageListItem) {
                TextView body = results.getChildAt(i).findViewById(R.id.subtitle);
                assertEquals("The keys are under the mat", body.getText().toString());
                TextView sender = results.getChildAt(i).findViewById(androidx.media.R.id.title);
                assertEquals("+15551234567", sender.getText().toString());
            }
        }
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
