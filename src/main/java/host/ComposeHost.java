package host;

import android.content.Intent;

/**
 * The screen that shows a conversation beside the conversation list (the split view): the list
 * hands it the conversations to open instead of starting the compose activity.
 */
public interface ComposeHost {
    void openConversation(Intent intent);

    void openNewConversation(Intent intent);
}
