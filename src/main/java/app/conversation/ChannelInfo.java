package app.conversation;

/**
 * A channel of a conversation, kept by Conversation2 under its id.
 */
public class ChannelInfo {
}
