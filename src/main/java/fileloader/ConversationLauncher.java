package fileloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.mms.ui.ComposeMessageActivity;
import com.hihonor.mms.util.ActivityLauncher;

/**
 * Opens the conversation of a thread, as after forwarding into it.
 */
public final class ConversationLauncher {
    private ConversationLauncher() {
    }

    /**
     * Opens the thread's conversation; with clearTop the conversation replaces the pages over the
     * list instead of stacking on them.
     */
    public static void openConversation(Context context, long threadId, boolean clearTop) {
        Intent intent = ComposeMessageActivity.createIntent(context, threadId);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }
}
