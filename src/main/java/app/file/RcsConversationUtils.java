/*
 * Helpers for RCS conversation screens. They show the mobile-data prompt before a data-using
 * action, load conversation lists and matching group chats from content providers, and mark a
 * group with status 3 while writing a notice row into its thread. Both dialogs report the user's
 * choice through DialogClickListener, and the data-warning variant also records its not-show-again
 * checkbox. When RCS is supported or on, each provider read first initializes the background RCS
 * profile with a lazily cached application context. Every query closes its cursor in a finally
 * block.
 */
package app.file;

import localsearch.QueryUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.rcs.ui.RcsGroupSearchDataLoader;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import app.rcs3.FeatureFlags;
import rcs.group.ContactCache;
import rcs.group.RcsGroup;

import java.util.ArrayList;
import java.util.Collection;

public class RcsConversationUtils {
    private static Context appContext;
    /**
     * Read once when the class loads; the query methods combine it with the live isRcsOn check.
     */
    private static boolean rcsSupported = FeatureFlags.isRcsSupported();

    static {
        // Starts unset; getAppContext fills it on first use.
        appContext = null;
    }

    /**
     * Called by both data-warning buttons. Only a checked box has an effect, so an unchecked box
     * leaves an earlier saved choice untouched.
     */
    static void applyDataWarningChecked(boolean checked) {
        markDataWarningRemind(checked);
    }

    /**
     * Returns null and shows nothing when either argument is null. Both buttons save the checkbox
     * state before calling the listener, so not-show-again is kept whichever answer is picked. The
     * dialog is not cancelable, so one of the two buttons must close it.
     */
    public static AlertDialog showDataWarningDialog(Activity activity, final DialogClickListener listener) {
        if (activity == null || listener == null) {
            return null;
        }
        View header = View.inflate(activity, R.layout.dialog_mobile_warning_caas, null);
        final HwCheckBox checkBox = (HwCheckBox) header.findViewById(R.id.not_show_again);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.text_trafficprompttitle).setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RcsConversationUtils.applyDataWarningChecked(checkBox.isChecked());
                listener.positiveClick();
                DialogInterface dialogInterface = dialog;
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RcsConversationUtils.applyDataWarningChecked(checkBox.isChecked());
                listener.negativeClick();
                DialogInterface dialogInterface = dialog;
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        }).setView(header).create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * With data warning enabled, this delegates to showDataWarningDialog and ignores silent.
     * Otherwise it shows a cancelable prompt with a title and a message. Returns null when either
     * argument is null.
     */
    public static AlertDialog showTrafficPrompt(final Activity activity, final DialogClickListener listener, final boolean silent) {
        if (activity == null || listener == null) {
            return null;
        }
        if (FeatureFlags.isDataWarningEnabled()) {
            return showDataWarningDialog(activity, listener);
        }
        return new AlertDialog.Builder(activity).setTitle(R.string.text_trafficprompttitle).setMessage(R.string.text_trafficprompt).setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When silent is false, continuing stores the current time under
                // last_receive_time; commit writes synchronously on the calling thread.
                if (!silent) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("last_receive_time", System.currentTimeMillis()).commit();
                }
                listener.positiveClick();
                DialogInterface dialogInterface = dialog;
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining writes no preference.
                listener.negativeClick();
                DialogInterface dialogInterface = dialog;
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        }).show();
    }

    /**
     * Fetches the application context on first use and reuses it afterwards.
     */
    private static Context getAppContext() {
        if (appContext == null) {
            appContext = MmsApp.getApplication().getApplicationContext();
        }
        return appContext;
    }

    /**
     * Looks up the group's thread by name. If a row exists, inserts a group message of type 256
     * with that thread id and the current time. Null or empty names and unknown groups insert
     * nothing, and only the first matching row is used.
     */
    private static void insertGroupNotice(String groupName) {
        if (groupName == null || groupName.isEmpty()) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = QueryUtils.query(getAppContext(), Uri.parse("content://rcsim/rcs_groups"), new String[]{"thread_id"}, "name = ?", new String[]{groupName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long threadId = cursor.getLong(0);
                ContentValues values = new ContentValues(3);
                values.put("type", (Integer) 256);
                values.put("thread_id", Long.valueOf(threadId));
                values.put("date", Long.valueOf(System.currentTimeMillis()));
                QueryUtils.insert(getAppContext(), Uri.parse("content://rcsim/rcs_group_message"), values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the conversation URI from the arguments, then turns each returned row into a
     * Conversation. Rows are ordered by priority, then by date with the newest first. A null
     * cursor yields an empty list.
     */
    public static Collection<Conversation> getConversations(int numberType, boolean canSelectGroup) {
        Collection<Conversation> convList = new ArrayList<>();
        if (rcsSupported || FeatureFlags.isRcsOn()) {
            FeatureManager.getBackgroundRcsProfile().initContext(getAppContext());
        }
        Uri uri = ContactCache.CONVERSATIONS_URI;
        Cursor cursor = null;
        try {
            if (numberType > 0) {
                // For numberType 2 this appends number_type=2; zero or negative values leave the
                // filter off.
                uri = uri.buildUpon().appendQueryParameter("number_type", "" + numberType).build();
            }
            if (canSelectGroup) {
                String loginNumber = FeatureManager.getBackgroundRcsTransaction().getCurrentLoginUserNumber();
                // canSelectGroup adds the login number, a select-conversation search mode and the
                // login state. A null login number is appended as the text null through string
                // concatenation.
                uri = uri.buildUpon().appendQueryParameter("currentLoginNumber", "" + loginNumber).appendQueryParameter("searchMode", "search_select_conversation").appendQueryParameter("currentLoginStatue", "" + FeatureManager.getBackgroundRcsProfile().rcsIsLogin()).build();
            }
            cursor = QueryUtils.query(getAppContext(), uri, ContactCache.getProjection(), null, null, "priority DESC, date DESC");
            if (cursor != null) {
                // Rewinds before the loop so the first moveToNext lands on the first row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    convList.add(Conversation.from(getAppContext(), cursor));
                }
            }
            return convList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like getConversations, but every query carries isAFWEnable=true and subMode as
     * getSubMode, and the group-selection parameters are never added.
     */
    public static Collection<Conversation> getConversationsByMode(int subMode, int numberType) {
        Collection<Conversation> convList = new ArrayList<>();
        if (rcsSupported || FeatureFlags.isRcsOn()) {
            FeatureManager.getBackgroundRcsProfile().initContext(getAppContext());
        }
        Uri uri = ContactCache.CONVERSATIONS_URI.buildUpon().appendQueryParameter("isAFWEnable", "true").appendQueryParameter("getSubMode", String.valueOf(subMode)).build();
        if (numberType > 0) {
            uri = uri.buildUpon().appendQueryParameter("number_type", "" + numberType).build();
        }
        Cursor cursor = null;
        try {
            cursor = QueryUtils.query(getAppContext(), uri, ContactCache.getProjection(), null, null, "priority DESC, date DESC");
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    convList.add(Conversation.from(getAppContext(), cursor));
                }
            }
            return convList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an empty list for a null query without touching the provider. Otherwise it reads
     * every search row for the current login number, newest first, and builds an RcsGroup from
     * each row with the query. Only groups whose isMatched returns true are kept.
     */
    public static ArrayList<RcsGroup> searchConversations(String query) {
        Uri.Builder builder;
        ArrayList<RcsGroup> rcsGroupsList = new ArrayList<>();
        if (query == null) {
            return rcsGroupsList;
        }
        if (rcsSupported || FeatureFlags.isRcsOn()) {
            FeatureManager.getBackgroundRcsProfile().initContext(getAppContext());
        }
        String loginNumber = FeatureManager.getBackgroundRcsTransaction().getCurrentLoginUserNumber();
        // Called before any RcsGroup is built from the cursor.
        RcsGroupSearchDataLoader.clearMemberById();
        Cursor c = null;
        try {
            builder = ContactCache.CONVERSATION_SEARCH_URI.buildUpon().appendQueryParameter("currentLoginNumber", loginNumber);
            c = QueryUtils.query(getAppContext(), builder.build(), null, null, null, "date DESC");
            if (c != null) {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    RcsGroup rcsGroup = new RcsGroup(getAppContext(), c, query);
                    if (rcsGroup.isMatched()) {
                        rcsGroupsList.add(rcsGroup);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rcsGroupsList;
    }

    /**
     * Only a true value is written; false never clears an earlier choice.
     */
    private static void markDataWarningRemind(boolean checked) {
        if (checked) {
            FeatureManager.getBackgroundRcsTransaction().setDataWarningRemindChecked();
        }
    }

    /**
     * Sets status 3 on every group row with this name. When at least one row changed, it adds the
     * notice through insertGroupNotice. A name that matches nothing returns false and writes no
     * notice.
     */
    public static boolean updateGroupStatus(String name) {
        ContentValues values = new ContentValues(1);
        values.put("status", (Integer) 3);
        int count = QueryUtils.update(getAppContext(), Uri.parse("content://rcsim/rcs_groups"), values, "name = ?", new String[]{name});
        if (count > 0) {
            insertGroupNotice(name);
        }
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Receives the user's answer from either traffic dialog; each button calls its method before
     * the dialog is dismissed.
     */
    public interface DialogClickListener {
        void negativeClick();

        void positiveClick();
    }
}
