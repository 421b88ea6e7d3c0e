package data;

/**
 * The settings service of the app container.
 */
public class NotificationHelper {
}
