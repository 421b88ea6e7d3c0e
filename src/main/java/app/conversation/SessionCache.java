/*
 * Caches Conversation objects by name, alongside a label and a timestamp; a lookup returns null
 * for a name that was never put.
 */
package app.conversation;

import java.util.HashMap;
import java.util.Map;

public class SessionCache {
    private String label;
    private Map<String, Conversation> conversations;
    private long timestamp;

    public SessionCache() {
        this.conversations = new HashMap<>(16);
    }

    public Conversation getConversation(String name) {
        return conversations.get(name);
    }

    /**
     * Empties only the conversation map; label and timestamp keep their values.
     */
    public void clear() {
        if (conversations != null) {
            conversations.clear();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Putting a channelName that is already stored replaces the conversation held under it.
     */
    public void putConversation(String channelName, Conversation conversation) {
        conversations.put(channelName, conversation);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
