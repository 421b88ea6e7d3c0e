/*
 * Holds one conversation's state: ChannelInfo objects looked up by channel id, an ordered list of
 * ThreadInfo members, and an id and title that are set after construction.
 */
package app.conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Conversation {
    private Map<String, ChannelInfo> channels;

    private List<ThreadInfo> members;

    private String id;
    private String title;

    public Conversation() {
        this.channels = new HashMap<>(16);
        this.members = new ArrayList<>(16);
    }

    /**
     * Returns null for any id never passed to putChannel.
     */
    public ChannelInfo getChannel(String channelId) {
        return channels.get(channelId);
    }

    /**
     * Returns the same list object held here, so changes made by callers alter this conversation's
     * members.
     */
    public List<ThreadInfo> getMembers() {
        return members;
    }

    /**
     * Putting an id that is already present replaces its earlier channel.
     */
    public void putChannel(String channelId, ChannelInfo channel) {
        channels.put(channelId, channel);
    }

    public void setMembers(List<ThreadInfo> members) {
        this.members = members;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
