package app.conversation;

/**
 * A channel of a conversation, kept by Conversation under its id.
 */
public class ChannelInfo {
}
