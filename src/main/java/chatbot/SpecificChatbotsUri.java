/*
 * Holds one parsed content URI constant, named for specific chatbots.
 */
package chatbot;

import android.net.Uri;

public class SpecificChatbotsUri {
    public static final Uri specificChatbotsUri = Uri.parse("content://com.android.mms.maap.specific_chatbots");
}
