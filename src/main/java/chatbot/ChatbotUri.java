package chatbot;

import android.net.Uri;

public class ChatbotUri {

    /**
     * Base content URI whose authority selects the chatbot content provider.
     */
    public static final Uri chatbotUri = Uri.parse("content://com.android.mms.maap.chatbot");

    /**
     * The same URI, under the name the database code uses.
     */
    public static final Uri CONTENT_URI = chatbotUri;
}
