package insets;

/**
 * The names of what covers the bottom of a compose screen: nothing (0), the smiley panel (1), the
 * keyboard (2) or the media picker (3).
 */
public final class DisplayState {
    public static final int IDLE = 0;
    public static final int EMOJI = 1;
    public static final int KEYBOARD = 2;
    public static final int MEDIA_PICKER = 3;

    private DisplayState() {
    }

    public static String getName(int state) {
        switch (state) {
            case IDLE:
                return "IDLE";
            case EMOJI:
                return "EMOJI";
            case KEYBOARD:
                return "KEYBOARD";
            case MEDIA_PICKER:
                return "MEDIA_PICKER";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
