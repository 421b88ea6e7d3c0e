/*
 * Reads version and support numbers through ConfigReader.getInt and turns them into threshold
 * checks.
 */
package rcs;

public class RcsVersions {
    public static int getChatbotVersion() {
        return ConfigReader.getInt("chatbot_version", 1);
    }

    public static int getHnRcsVersion() {
        return ConfigReader.getInt("hn_rcs_version", 0);
    }

    public static boolean isGbaSupported() {
        return ConfigReader.getInt("config_major_type_sup_gba", 0) > 0;
    }

    public static boolean isRcsVersionSupported() {
        // Both thresholds must hold: hn_rcs_version 3 with chatbot_version 1 passes, while
        // hn_rcs_version 2 fails whatever the chatbot version.
        return getHnRcsVersion() >= 3 && getChatbotVersion() >= 1;
    }

    public static boolean isHnRcsVersionAtLeastTwo() {
        return ConfigReader.getInt("hn_rcs_version", 0) >= 2;
    }
}
