package app.media;

import android.content.Context;
import android.provider.Settings;

import app.update.RcsSwitcherSettings;

import com.android.mms.MmsApp;

/**
 * The user's RCS settings: the RCS switch, and whether group invitations are accepted by
 * themselves.
 */
public class RcsSettings {
    private static final String GROUP_AUTO_ACCEPT = "group_invit_auto_accept_switcher";
    private static final RcsSettings INSTANCE = new RcsSettings();

    public static RcsSettings getInstance() {
        return INSTANCE;
    }

    public boolean isRcsSwitchEnabled() {
        return RcsSwitcherSettings.getSwitcherState() == 1;
    }

    public boolean isGroupAutoAccept() {
        Context context = MmsApp.getApplication();
        return Settings.System.getInt(context.getContentResolver(), GROUP_AUTO_ACCEPT, 0) == 1;
    }
}
