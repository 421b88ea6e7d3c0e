package draft;

/**
 * The draft of the group chat screen, kept while the user is away.
 */
public class DraftManager {
}
