package app.alvavio;

/**
 * The log service of the app container.
 */
public class LogManager {
}
