package listener;

/**
 * Opens the file of a card the user tapped; the same as {@link fileclick.FileClickListener},
 * under the name the multi-card views use.
 */
public interface FileClickListener extends fileclick.FileClickListener {
}
