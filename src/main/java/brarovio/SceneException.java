package brarovio;

/**
 * A scene or one of its parameters cannot be read: missing, malformed or of the wrong type.
 */
public class SceneException extends Exception {
    public SceneException(String message) {
        super(message);
    }
}
