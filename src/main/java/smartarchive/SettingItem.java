package smartarchive;

/**
 * One switch of the smart archive settings: its preference key and whether it is on.
 */
public class SettingItem {
    private final String key;
    private final boolean enabled;

    public SettingItem(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
