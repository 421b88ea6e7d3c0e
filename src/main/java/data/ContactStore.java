package data;

/**
 * The contacts service of the app container.
 */
public class ContactStore {
}
