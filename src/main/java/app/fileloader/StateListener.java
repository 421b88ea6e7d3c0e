package app.fileloader;

/**
 * Callback for an item's enabled and selected flags.
 */
public interface StateListener {

    /**
     * Invoked when an item's enablement changes.
     * @param enable The enablement state
     */
    void onEnabledChanged(boolean enable);

    /**
     * Invoked when an item's selection state changes.
     * @param select The selection state
     */
    void onSelectedChanged(boolean select);

}
