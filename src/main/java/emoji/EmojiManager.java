package emoji;

/**
 * The emoji panel of the group chat screen.
 */
public class EmojiManager {
}
