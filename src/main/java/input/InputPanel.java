/*
 * Base class for a panel that can be shown or hidden, holding a showing flag and a PanelListener.
 * Subclasses implement show, hide and showWithType, returning whether the change took effect.
 * setShowing reports each real change of the flag to the listener.
 */
package input;

public abstract class InputPanel {
    /**
     * A listener to get notified when a panel is brought up and when it animates away.
     */
    public interface PanelListener {

        void onTransitionBegin();
        void onTransitionEnd();
        void onPanelShown(InputPanel panel);

    }
    protected boolean showing = false;
    protected PanelListener listener;
    public InputPanel(PanelListener listener, boolean currentlyShowing) {
        this.listener = listener;
        this.showing = currentlyShowing;
    }

    public abstract boolean show(boolean animated);
    public abstract boolean hide(boolean animated);
    public abstract boolean showWithType(boolean animated , int type);
    /**
     * An unchanged value does nothing. A change runs inside one begin/end pair, and onPanelShown
     * is called between them only when the panel becomes shown.
     */
    protected void setShowing(boolean showing) {
        if (this.showing != showing) {
            this.listener.onTransitionBegin();
            this.showing = showing;
            if (showing) {
                this.listener.onPanelShown(this);
            }
            this.listener.onTransitionEnd();
        }
    }
}
