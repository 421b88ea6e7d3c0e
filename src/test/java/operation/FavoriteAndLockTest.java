package operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.Checkable;

import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageActivityTest;
import com.android.mms.ui.FavoritesActivity;
import com.android.mms.ui.MessageRecyclerView;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.util.FavoritesUtils;

import app.recycle.ui.RecycleBinTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.StartApp;

/**
 * Job 9: the selection menu of a conversation adds messages to the favorites, which the list's menu opens, and locks
 * the messages selected; favorites selected together are taken out of the favorites together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h860dp-port-xhdpi")
public class FavoriteAndLockTest {
    private static long waitForValue(Context context, Uri uri, String column, long expected) throws InterruptedException {
        long value = -1;
        for (int i = 0; i < 60 && value != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
                value = cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
            }
            Thread.sleep(50);
        }
        return value;
    }

    /** Selects the conversation's message at the position and runs the selection menu's item. */
    private static void runOnMessage(Activity compose, int position, int itemId) {
        MessageRecyclerView history = compose.findViewById(R.id.history);
        history.enterEditMode(1);
        history.selectPosition(position);
        compose.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compose).getOptionsMenu().performIdentifierAction(itemId, 0);
    }

    /** The list's row that holds the view. */
    private static View rowOf(View view, View list) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** How many of the list's messages show the lock. */
    private static int shownLocks(MessageRecyclerView history) {
        int shown = 0;
        for (int i = 0; i < history.getChildCount(); i++) {
            View lock = history.getChildAt(i).findViewById(R.id.locked_indicator);
            shown += lock != null && lock.isShown() ? 1 : 0;
        }
        return shown;
    }

    @Before
    public void setUp() throws Exception {
        RecycleBinTest.startWithEmptyBin();
    }

    @Test
    public void selectedMessageIsKeptInFavoritesAndLocked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity list = StartApp.launch().get();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, "5551234");
        values.put(Telephony.Sms.BODY, "Keep this recipe");
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        Uri message = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        long threadId = Telephony.Threads.getOrCreateThreadId(context, "5551234");
        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, threadId)).setup().get();
        waitFor(compose, "Keep this recipe");

        runOnMessage(compose, 0, BaseSelectionMenu.MENU_ID_FAVORITE);
        assertEquals(Long.parseLong(message.getLastPathSegment()),
                waitForValue(context, FavoritesUtils.URI_FAV_SMS, FavoritesUtils.COLUMN_ORIGIN_ID,
                        Long.parseLong(message.getLastPathSegment())));

        // A second message arrives; in edit mode a tap on it adds it to the selection, and both are locked, as the open
        // conversation shows.
        values.put(Telephony.Sms.BODY, "And the shopping list");
        Uri second = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        assertTrue(ComposeMessageActivityTest.waitUntilShown(compose, "And the shopping list", true));
        MessageRecyclerView history = compose.findViewById(R.id.history);
        View secondRow = rowOf(StartApp.find(compose.getWindow().getDecorView(), "And the shopping list"), history);
        history.enterEditMode(1);
        history.selectPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(compose, "1 selected");
        secondRow.performClick();
        waitFor(compose, "2 selected");
        compose.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compose).getOptionsMenu().performIdentifierAction(com.hihonor.android.internal.R.id.hwsms_menu_lock, 0);
        assertEquals(1, waitForValue(context, message, "locked", 1));
        assertEquals(1, waitForValue(context, second, "locked", 1));
        for (int i = 0; i < 40 && shownLocks(history) < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(20);
        }
        assertEquals(2, shownLocks(history));
        runOnMessage(compose, 1, BaseSelectionMenu.MENU_ID_FAVORITE);
        long secondId = Long.parseLong(second.getLastPathSegment());
        assertEquals(secondId, waitForValue(context, FavoritesUtils.URI_FAV_SMS, "max(origin_id)", secondId));

        list.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.mms_favorite_common, 0);
        Intent favorites = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        Activity kept = Robolectric.buildActivity(FavoritesActivity.class, favorites).setup().get();
        MessageRecyclerView keptList = kept.findViewById(R.id.favorites_list);
        View recipe = rowOf(waitFor(kept, "Keep this recipe"), keptList);
        View shopping = rowOf(waitFor(kept, "And the shopping list"), keptList);

        // A long press selects a favorite, a tap adds another; both are taken out of the favorites.
        recipe.performLongClick();
        waitFor(kept, "1 selected");
        shopping.performClick();
        waitFor(kept, "2 selected");
        assertTrue(((Checkable) shopping).isChecked());
        kept.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(kept).getOptionsMenu().performIdentifierAction(BaseSelectionMenu.MENU_ID_DELETE, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(-1, waitForValue(context, FavoritesUtils.URI_FAV_SMS, FavoritesUtils.COLUMN_ORIGIN_ID, -1));
        waitFor(kept, "No favorite messages");
    }
}
