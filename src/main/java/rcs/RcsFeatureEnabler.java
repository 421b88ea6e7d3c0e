package rcs;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.android.os.SystemPropertiesEx;

public class RcsFeatureEnabler {
    /**
     * Created lazily under lock in getInstance and never reset afterwards.
     */
    private static RcsFeatureEnabler instance;
    private static final Object lock = new Object();
    /**
     * Both of these flags must be true before isRcsEnabled, isRcsProductAndVendorEnabled or
     * isVolteUceEnabled can return true.
     */
    private boolean rcsProductEnabled = false;
    private boolean rcsVendorEnabled = false;
    /**
     * These result flags start false and are written only when a call returns a non-null Bundle,
     * so a later failed check keeps the previous value.
     */
    private boolean conversationIdColumnExists = false;
    private boolean mentionListColumnExists = false;
    private boolean peerNameColumnExists = false;
    private boolean chatbotUpdateResult = false;

    private RcsFeatureEnabler() {
        this.rcsProductEnabled = SystemPropertiesEx.getBoolean("msc.config.rcs_product", false);
        this.rcsVendorEnabled = SystemPropertiesEx.getBoolean("msc.config.rcs_vendor", false);
        RcsLog.info("RcsFeatureEnabler", "rcsProductEnabled: " + this.rcsProductEnabled + " rcsVendorEnabled: " + this.rcsVendorEnabled);
    }

    public static RcsFeatureEnabler getInstance() {
        RcsFeatureEnabler rcsFeatureEnabler;
        synchronized (lock) {
            if (instance == null) {
                instance = new RcsFeatureEnabler();
            }
            rcsFeatureEnabler = instance;
        }
        return rcsFeatureEnabler;
    }

    /**
     * Calls the provider method column_exists with the column name as the arg and the table name
     * in the extras, then reads the reply Bundle under that same column-name key. A null context
     * returns at once and leaves the flag unchanged.
     */
    public void checkConversationIdColumn(Context context) {

        if (context == null) {
            return;
        }
        Uri uri = Uri.parse("content://rcsim/");
        Bundle extras = new Bundle();
        extras.putString("table", "rcs_groups");
        Bundle result = null;

        try {
            result = context.getContentResolver().call(uri, "column_exists", "conversation_id", extras);
        } catch (IllegalArgumentException e) {
            RcsLog.error("RcsFeatureEnabler", "Unknown URI");
        } catch (SQLiteException e2) {
            RcsLog.error("RcsFeatureEnabler", "exception occured when query for conversation id");
        }

        if (result != null) {
            this.conversationIdColumnExists = result.getBoolean("conversation_id", false);
        }
    }

    /**
     * Runs the same column_exists query as checkConversationIdColumn, here for mention_list in
     * rcs_group_message.
     */
    public void checkMentionListColumn(Context context) {

        if (context == null) {
            return;
        }
        Uri uri = Uri.parse("content://rcsim/");
        Bundle extras = new Bundle();
        extras.putString("table", "rcs_group_message");
        Bundle result = null;
        try {
            result = context.getContentResolver().call(uri, "column_exists", "mention_list", extras);
        } catch (IllegalArgumentException e) {
            RcsLog.error("RcsFeatureEnabler", "Unknown URI content://rcsim/: ");
        } catch (SQLiteException e2) {
            RcsLog.error("RcsFeatureEnabler", "exception occured when query for mention list");
        }

        if (result != null) {
            this.mentionListColumnExists = result.getBoolean("mention_list", false);
        }
        RcsLog.info("RcsFeatureEnabler", "checkRcsTpMentionListAdd: " + this.mentionListColumnExists);
    }

    /**
     * Runs the same query for peer_name in canonical_addresses.
     */
    public void checkPeerNameColumn(Context context) {

        if (context == null) {
            return;
        }
        Uri uri = Uri.parse("content://rcsim/");
        Bundle extras = new Bundle();
        extras.putString("table", "canonical_addresses");
        Bundle result = null;
        try {
            result = context.getContentResolver().call(uri, "column_exists", "peer_name", extras);
        } catch (IllegalArgumentException e) {
            RcsLog.error("RcsFeatureEnabler", "Unknown URI content://rcsim/: ");
        } catch (SQLiteException e2) {
            RcsLog.error("RcsFeatureEnabler", "exception occured when query for mention list");
        }

        if (result != null) {
            this.peerNameColumnExists = result.getBoolean("peer_name", false);
        }
        RcsLog.info("RcsFeatureEnabler", "checkRcsTpPeerNameAdd: " + this.peerNameColumnExists);
    }

    public void checkUpdateForChatbot(Context context) {

        if (context == null) {
            return;
        }
        Uri uri = Uri.parse("content://rcsim/");
        Bundle extras = new Bundle();
        Bundle result = null;
        try {
            // Uses a different provider method, with a null arg and empty extras, and reads
            // success from the call_result key instead of a column-name key.
            result = context.getContentResolver().call(uri, "update_for_chatbot", null, extras);
        } catch (IllegalArgumentException e) {
            RcsLog.error("RcsFeatureEnabler", "Unknown URI content://rcsim/: ");
        } catch (SQLiteException e2) {
            RcsLog.error("RcsFeatureEnabler", "exception occured when query for update chatbot");
        }

        if (result != null) {
            this.chatbotUpdateResult = result.getBoolean("call_result", false);
        }
        RcsLog.info("RcsFeatureEnabler", "checkRcsTpUpdateForChatbot: " + this.chatbotUpdateResult);
    }

    /**
     * Returns true only when the config string equals "1"; null or any other value, such as
     * "true", gives false.
     */
    public boolean isRcsSwitchOn() {
        String rcsSwitch = ConfigReader.getString("hn_rcs_switcher");
        int i = 1;
        if (!"1".equals(rcsSwitch)) {
            i = 0;
        }
        return i == 1;
    }

    public boolean isConversationIdColumnExists() {
        return this.conversationIdColumnExists;
    }

    /**
     * The config value must be exactly "true". For example, "1" or "TRUE" makes this false even
     * when both properties are set.
     */
    public boolean isRcsEnabled() {
        return "true".equals(ConfigReader.getString("hn_rcs_enabler")) && this.rcsProductEnabled && this.rcsVendorEnabled;
    }

    public boolean isRcsProductAndVendorEnabled() {
        return this.rcsProductEnabled && this.rcsVendorEnabled;
    }

    public boolean isMentionListColumnExists() {
        return this.mentionListColumnExists;
    }

    public boolean isPeerNameColumnExists() {
        return this.peerNameColumnExists;
    }

    public boolean isChatbotUpdateResult() {
        return this.chatbotUpdateResult;
    }

    /**
     * Needs both system properties, plus CONFIG_MAJOR_RCS_SUPPORT_VOLTE_UCE equal to "true";
     * unlike isRcsEnabled, it ignores hn_rcs_enabler.
     */
    public boolean isVolteUceEnabled() {
        boolean enabled = false;
        if (isRcsProductAndVendorEnabled() && "true".equals(ConfigReader.getString("CONFIG_MAJOR_RCS_SUPPORT_VOLTE_UCE"))) {
            enabled = true;
        }
        return enabled;
    }
}
