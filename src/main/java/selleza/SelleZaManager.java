/*
 * Singleton that decides whether SMS, calls and notification threads belong to the para-space
 * user, and builds notification names and intents for that user. init stores the context, reads
 * three Settings.Global isolation values into volatile fields and registers an observer. Later
 * changes are re-read on the work handler and pushed to the UI callback on the UI handler as card
 * states. When simIsolationMode is not -1 and both SIM slots are ready, decisions compare slot or
 * subscription ids. Otherwise the sender's number is looked up in user 0's privacy contact
 * backups, which needs the context stored by init.
 */
package selleza;

import localsearch.QueryUtils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.mms.data.Contact;
import com.android.mms.data.NotificationInfo;
import com.android.mms.transaction.NotificationIntents;
import com.android.mms.ui.views.ComposeBottomView;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.app.PendingIntentEx;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.android.telephony.SmsMessageEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.CursorHelper;
import com.hihonor.mms.util.MainHandler;

import java.util.List;

import app.conversation2.ComposeMultiSimView;

/**
 * Manager class for SelleZa
 */
public class SelleZaManager {
    private static final String TAG = "SelleZaMgr";

    private static final String IS_PARA_SPACE = "is_para_space";

    /**
     * Created eagerly with the private constructor, so every caller shares one set of settings,
     * callbacks and stored context.
     */
    private static SelleZaManager sInstance = new SelleZaManager();

    /**
     * -1 means SIM isolation is off; any other value is the slot index compared in
     * matchesSimIsolation and passed to LayoutUtils.getSubIdBySlot. Volatile so callers on other
     * threads see what loadConfig last wrote on the work handler.
     */
    private volatile int simIsolationMode = -1;

    private ComposeMultiSimView mListener;

    private Context context;

    private ContentObserver mSimIsolationObserver;

    private volatile int callIsolationMode = 0;

    /**
     * Loaded from "parallel_sim_isolation_mss" with default 0; isMssIsolationEnabled reports true
     * only for 1.
     */
    private volatile int msisolationMode = 0;

    /**
     * Refreshed by refreshCardStates; on a single-SIM device only mCard1State is rewritten, so
     * mCard2State keeps its previous value.
     */
    private volatile int mCard1State = 0;

    private volatile int mCard2State = 0;

    /**
     * Set by setCallbacks and nulled by clearCallbacks; readers copy it into a local first so a
     * clear between the null check and the call cannot cause a NullPointerException.
     */
    private ComposeBottomView.ComposeHost mUiCallback;

    private SelleZaManager() {}

    /**
     * Get SelleZaManager instance
     */
    public static SelleZaManager getInstance() {
        return sInstance;
    }

    /**
     * Append is_para_space query parameter of SelleZa for given uri
     */
    public static Uri appendParaSpaceFlag(Uri uri) {
        if (null == uri) {
            return null;
        }
        return uri.buildUpon()
                .appendQueryParameter(IS_PARA_SPACE, "true")
                .build();
    }

    /**
     * Check is_para_space parameter for given uri
     */
    public static boolean isParaSpaceUri(Uri uri) {
        if (null == uri) {
            return false;
        }
        // A missing parameter gives false, and so do the values "false" or "0".
        return uri.getBooleanQueryParameter(IS_PARA_SPACE, false);
    }

    /**
     * Get current user id of SelleZa
     */
    public int getParaSpaceUserId(Context context) {
        if (context == null) {
            CspLog.d(TAG, "isPsRunning execute error, context is null");
            // -10000 is the "no para-space user" value that isParaSpaceRunning and
            // isParaSpaceEnabled compare against.
            return -10000;
        }
        // Users are enumerated on every call and the first one passing isParaSpaceUserId wins, so
        // isParaSpaceEnabled repeats this scan each time it is asked.
        List<UserInfoEx> list = UserManagerEx.getUsers(UserManagerEx.get(context));
        for (UserInfoEx user : list) {
            int userId = user.getUserInfoId();
            if (isParaSpaceUserId(userId)) {
                return userId;
            }
        }
        return -10000;
    }

    /**
     * Get contact name from SelleZa contact database
     */
    private String getContactName(Context context, String address) {
        // content://<userId>@com.android.contacts/data/phones/filter/<number>
        Uri relativeUri = Uri.parse("content://" + getParaSpaceUserId(context) + "@com.android.contacts/data/phones/filter");
        // appendPath encodes the address as one path segment, so characters such as '+' are
        // percent-encoded rather than breaking the URI.
        Uri uri = relativeUri.buildUpon().appendPath(address).build();
        try (Cursor cursor =
                     QueryUtils.query(context, uri, new String[]{"display_name"}, null, null, null)) {
            if (null != cursor && cursor.moveToFirst()) {
                // Only the first matching row's display_name is used; a null cursor, no rows or an
                // SQLException all fall back to returning the raw address.
                return cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
            }
        } catch (SQLException e) {
            CspLog.d(TAG, "getNameFromParaSpaceContacts error");
        }
        return address;
    }

    /**
     * Check if address is person contact
     */
    private boolean hasPersonContact(String address) {
        // Spaces are removed before lookup; a personId of 0 means no linked contact record, and so
        // does a null Contact.
        address = address.replaceAll(" ", "");
        Contact contact = Contact.get(address, false);
        if (contact == null) {
            return false;
        }
        return contact.getPersonId() != 0;
    }

    /**
     * Check whether given user id is SelleZa user id
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public boolean isParaSpaceUserId(int userId) {
        return UserHandleEx.getCustomLabel(userId) == 1;
    }

    /**
     * Determine whether the parallel space user is opened
     */
    public boolean isParaSpaceRunning(Context context) {
        if (context == null) {
            CspLog.d(TAG, "isPsRunning execute error, context is null");
            return false;
        }
        int paraSpaceUserId = getParaSpaceUserId(context);
        if (paraSpaceUserId == -10000) {
            return false;
        }
        // Returns false early when no para-space user exists, since a handle for the -10000 value
        // would be meaningless.
        return UserManagerEx.get(context)
                       .isUserRunning(UserHandleEx.getUserHandle(paraSpaceUserId));
    }

    /**
     * Determine whether the received SMS belongs to the parallel space
     */
    public static boolean isParaSpaceMessage(SmsMessage[] msgs) {
        // Null or empty arrays, or no para-space user, give false; isParaSpaceEnabled also gives
        // false while init has not stored a context.
        if (null == msgs || msgs.length == 0
                || !isParaSpaceEnabled(getInstance().context)) {
            return false;
        }

        SmsMessage msg = msgs[0];
        // Only the first message part is examined: with isolation active the subscription decides,
        // otherwise the sender number does.
        if (getInstance().isSimIsolationActive()) {
            return getInstance().matchesParaSpaceSubId(msg);
        } else {
            return getInstance().matchesParaSpaceSms(msg);
        }

    }

    private boolean matchesParaSpaceSms(SmsMessage msg) {
        String address = msg.getOriginatingAddress();
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (!isParaSpaceNumber(address)) {
            return false;
        }
        // A privacy-listed number with no linked contact always counts as para space; one with a
        // contact counts only while the para-space user is running.
        if (!hasPersonContact(address)) {
            return true;
        }
        return isParaSpaceRunning(context);
    }

    private boolean matchesParaSpaceSubId(SmsMessage msg) {
        int subId = 0;
        try {
            // If the subscription cannot be read, subId stays 0 and is still compared with the
            // isolated subscription.
            subId = SmsMessageEx.getSubId(msg);
        } catch (Exception exception) {
            CspLog.d(TAG, "get subId error");
        }
        return subId == getInstance().getIsolatedSubId();
    }

    private boolean isParaSpaceConversation(NotificationInfo info) {
        Contact contact = info.getContact();
        if (contact != null && !TextUtils.isEmpty(contact.getNumber())) {
            return isParaSpaceNumber(contact.getNumber());
        }
        return false;
    }

    /**
     * Determines whether is a parallel space message through address field
     */
    private boolean isParaSpaceNumber(String address) {
        address = address.replaceAll(" ", "");
        boolean result = false;
        Context queryContext = context;
        // From a non-zero user a package context for user 0 is built so the privacy query runs
        // against user 0's contacts provider; if that fails the number is treated as not para
        // space.
        if (UserHandleEx.myUserId() != 0) {
            try {
                queryContext = ContextEx.createPackageContextAsUser(context, context.getPackageName(), 0, UserHandleEx.getUserHandle(
                        0));
            } catch (PackageManager.NameNotFoundException e) {
                CspLog.d(TAG, "isParaSpaceMsgByAddress check error");
                return result;
            }
        }
        Uri privacyUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                "privacy_contacts_backups");
        // min_match is queried with the reversed last 7 digits of the number
        int subIndex = address.length() - 7;
        // Example: "5551234567" has length 10, subIndex 3, substring "1234567", reversed "7654321"
        // for min_match; a 5-digit "12345" gives subIndex -2, clamped to 0, so all of it is
        // reversed to "54321".
        StringBuffer substrAddress = new StringBuffer(
                address.substring(subIndex > 0 ? subIndex : 0, address.length()));
        try (Cursor cursor = QueryUtils.query(queryContext, privacyUri,
                     null, "min_match = ? and privacy_code = ? ",
                     new String[]{substrAddress.reverse().toString(), "1"}, null)) {
            // min_match only narrows candidate rows; the full space-free address is passed to
            // CursorHelper.containsNumber for the final decision, and any exception yields false.
            result = CursorHelper.containsNumber(cursor, address);
        } catch (Exception e) {
            CspLog.d(TAG, "isParaSpaceNumber check error");
            return result;
        }
        return result;
    }

    /**
     * determines whether is entering a parallel space
     */
    public boolean isParaSpaceActive() {
        return isCurrentUserParaSpace();
    }

    /**
     * determine number is or not corresponding slotId
     */
    public boolean matchesSimIsolation(int slotId) {
        // With isolation off simIsolationMode is -1, so no non-negative slot matches.
        if (slotId < 0) {
            return false;
        }
        return slotId == simIsolationMode;
    }

    /**
     * Determine whether the given subscription is the isolated one of
     * parallel space
     *
     * @param subId : Subscription
     */
    public boolean matchesMssIsolation(int subId) {
        if (subId < 0) {
            return false;
        }
        // getIsolatedSubId returns -1 when isolation is inactive, and negative subIds are rejected
        // first, so an inactive isolation never matches.
        return subId == getInstance().getIsolatedSubId();
    }

    /**
     * Initialize SelleZaManager
     */
    public void init(Context context) {
        if (context == null) {
            CspLog.d(TAG, "SelleZaMgr init fail, param is invalid");
            return;
        }
        // The context must be stored before loadConfig, which returns early without one, and
        // before the observer is registered on its content resolver.
        this.context = context;
        loadConfig();
        registerSettingObserver(MainHandler.getWorkHandler());
    }

    /**
     * unregister SimIsolation settings oberver
     */
    public void unregisterSettingObserver() {
        if (null == context) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        // Unregisters the observer created in registerSettingObserver.
        cr.unregisterContentObserver(mSimIsolationObserver);
    }

    /**
     * save unread sms count to notify parallel space
     * @param context current context
     * @param count sms count
     */
    public void saveUnreadSmsCount(Context context, int count) {
        if (null == context) {
            return;
        }
        // Writes the count to the global "parallel_sim_isolation"-independent key
        // "parallel_space_unread_sms", visible across users.
        Settings.Global.putInt(context.getContentResolver(),
                "parallel_space_unread_sms", count);
    }

    public void setCallbacks(ComposeMultiSimView listener, ComposeBottomView.ComposeHost uiCallback) {
        mListener = listener;
        this.mUiCallback = uiCallback;
    }

    /**
     * Clear all callbacks
     */
    public void clearCallbacks() {
        mListener = null;
        mUiCallback = null;
    }

    /**
     * (SIM isolation) gets the corresponding card slot of current user
     *
     * @return int sim card slot, such as 0 / 1 / -1(no isolation)
     */
    public int getCurrentCardSlot() {
        int slot = -1;
        if (!isSimIsolationActive()) {
            return slot;
        }
        if (isCurrentUserParaSpace()) {
            // simIsolationMode is treated as the non-para-space user's slot: with mode 0 the
            // para-space user gets slot 1 and other users get slot 0.
            slot = (this.simIsolationMode == 0 ? 1 : 0);
        } else {
            slot = this.simIsolationMode;
        }
        return slot;
    }

    /**
     * (SIM isolation) gets the other card slot of current user
     *
     * @return card int slot, such as 0 / 1 / -1(no isolation)
     */
    public int getOtherCardSlot() {
        // Unlike getCurrentCardSlot this does not check isSimIsolationActive: with mode -1 a
        // para-space user gets -1 and any other user gets 1.
        int mode = this.simIsolationMode;
        int slot = -1;
        if (isCurrentUserParaSpace()) {
            slot = mode;
        } else {
            int other = 0;
            if (mode == 0) {
                other = 1;
            }
            slot = other;
        }
        return slot;
    }

    /**
     * get parallel space intent
     * @param context : context
     * @param intent : source intent
     * @return pending intent
     */
    public PendingIntent getParaSpaceIntent(Context context, Intent intent) {
        if (context == null) {
            return null;
        }
        PendingIntent pendingIntent;
        // When the para-space user is not running the default notification intent is used;
        // otherwise the activity is launched as that user.
        if (!isParaSpaceRunning(context)) {
            pendingIntent = NotificationIntents.getDefaultIntent(context);
        } else {
            int userId = getInstance().getParaSpaceUserId(context);
            // Also catches the -10000 "not found" value if the user disappears between the two
            // lookups.
            if (userId < 0) {
                return null;
            }

            pendingIntent = PendingIntentEx.getActivityAsUser(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                    null, UserHandleEx.getUserHandle(userId));
        }
        return pendingIntent;
    }

    /**
     * get display name of info
     *
     * @param context : context
     * @param info : notification info
     * @return info name
     */
    public String getDisplayName(Context context, NotificationInfo info) {
        if (info == null) {
            return null;
        }
        String from = info.getSenderName(context);
        // While the para-space user runs, the name comes from that user's contacts; with only SIM
        // isolation active the raw number is shown instead of the sender name.
        if (isParaSpaceRunning(context)) {
            from = getContactName(context, info.getNumber());
        } else if (isSimIsolationActive()) {
            from = info.getNumber();
        }
        return from;
    }

    /**
     * 多卡隔离: 获取当前空间隔离subId
     *
     * @return int subId: return -1 if the subId is not isolated
     */
    public int getIsolatedSubId() {
        if (!isSimIsolationActive()) {
            return -1;
        }
        // Maps the configured slot to its subscription id through LayoutUtils.
        return LayoutUtils.getSubIdBySlot(simIsolationMode);
    }

    private void notifyCardStates() {
        ComposeBottomView.ComposeHost uiCallback = mUiCallback;
        if (uiCallback != null) {
            uiCallback.onSimSelected(mCard1State, mCard2State);
        }
    }

    private void dispatchCardStates(int card1State, int card2State) {
        ComposeBottomView.ComposeHost uiCallback = mUiCallback;
        if (uiCallback != null) {
            uiCallback.onSimSelected(card1State, card2State);
        }
    }

    /**
     * Each getInt falls back to its own default when the key is absent; a RuntimeException
     * part-way leaves the remaining fields at their previous values.
     */
    private void loadConfig() {
        if (this.context == null) {
            CspLog.i(TAG, "initCfg fail, invalid params");
            return;
        }
        try {
            this.simIsolationMode = Settings.Global.getInt(this.context.getContentResolver(),
                    "parallel_sim_isolation",
                    -1);
            this.callIsolationMode = Settings.Global.getInt(this.context.getContentResolver(),
                    "parallel_sim_isolation_call", 0);
            this.msisolationMode = Settings.Global.getInt(this.context.getContentResolver(),
                    "parallel_sim_isolation_mss", 0);
        } catch (RuntimeException e) {
            CspLog.d(TAG, "updateCfg RuntimeException");
        }
        CspLog.i(TAG, "updateCfg simIsoLation:" + this.simIsolationMode + ",mssIsolation:" + this.msisolationMode);
    }

    private void refreshCardStates() {
        // Multi-SIM devices read both slots; otherwise only slot state for card 1 is refreshed.
        if (LayoutUtils.isMultiSimEnabled()) {
            this.mCard1State = LayoutUtils.getCardState(0);
            this.mCard2State = LayoutUtils.getCardState(1);
            return;
        }
        this.mCard1State = LayoutUtils.getSingleCardState();
    }

    private void onSimStateChanged() {
        // Runs on the work handler: settings are reloaded before card states so
        // isSimIsolationActive sees the new mode.
        loadConfig();
        refreshCardStates();
        if (!isSimIsolationActive()) {
            if (mUiCallback != null) {
                CspLog.i(TAG, "onSimStateChanged,mCard1State:" + mCard1State + ", mCard2State:" + mCard2State);
                // Without isolation the refreshed per-card states are posted to the UI handler as
                // they are.
                MainHandler.getUiHandler().post(() -> notifyCardStates());
            }
            return;
        }
        // With isolation the current slot gets 0 and the other 1: current slot 0 gives (0, 1),
        // slot 1 gives (1, 0).
        boolean isSim1 = getCurrentCardSlot() == 0;
        int card1State = isSim1 ? 0 : 1;
        int card2State = isSim1 ? 1 : 0;
        if (mUiCallback != null) {
            CspLog.i(TAG, "onSimStateChanged,card1State:" + card1State + ", card2State:" + card2State);
            MainHandler.getUiHandler().post(() -> dispatchCardStates(card1State, card2State));
        }
    }

    private void registerSettingObserver(Handler handler) {
        if (context == null || handler == null) {
            CspLog.d(TAG, "registerPSSettingObserver error, invalid params");
            return;
        }
        // onChange re-posts to the work handler, so the settings reload and card refresh never run
        // on the calling thread.
        this.mSimIsolationObserver = new ContentObserver(handler) {
            /**
             * Called from onChange method
             */
            private static void onConfigChanged(SelleZaManager selleZaManager) {
                selleZaManager.onSimStateChanged();
            }

            @Override
            public void onChange(boolean selfChange) {
                Handler workHandler = MainHandler.getWorkHandler();
                SelleZaManager selleZaManager = SelleZaManager.this;
                workHandler.post(() -> onConfigChanged(selleZaManager));
            }
        };
        try {
            // Watches a single change key without descendants; onSimStateChanged then re-reads all
            // three isolation values.
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("parallel_sim_isolation_cfg_change"), false,
                    this.mSimIsolationObserver);
        } catch (SecurityException e) {
            CspLog.d(TAG, "registerPSSettingObserver SecurityException");
        }
    }

    /**
     * (SIM isolation) check the state of isolation
     *
     * @return isolation state, true for isolation, false for non isolation
     */
    public boolean isSimIsolationActive() {
        // Requires both a configured mode and both slots ready; a single ready SIM disables
        // isolation behaviour.
        boolean isValid = this.simIsolationMode != -1;
        if (!isValid) {
            return false;
        }
        boolean isSim0Active = LayoutUtils.isSimReady(0);
        boolean isSim1Active = LayoutUtils.isSimReady(1);
        if (!isSim0Active || !isSim1Active) {
            return false;
        }
        return true;
    }

    /**
     * Judge whether the current user is SelleZa user
     *
     * @return the flag whether is SelleZa user
     */
    public boolean isCurrentUserParaSpace() {
        // Uses the calling process's user id, so the answer depends on which user this code runs
        // as.
        return isParaSpaceUserId(UserHandleEx.myUserId());
    }

    /**
     * Determine whether the MSS isolation of parallel space is turned on
     */
    public boolean isMssIsolationEnabled() {
        return this.msisolationMode == 1;
    }

    /**
     * Judge whether the telephone needs to be isolated
     *
     * @param slotId The SIM card that receives the call
     */
    public boolean matchesParaSpaceCall(int slotId, String address) {
        // Follows the same order as incoming SMS: SIM isolation decides by slot, otherwise by
        // privacy-listed number and contact state.
        if (!isParaSpaceEnabled(getInstance().context)) {
            return false;
        }
        if (getInstance().isSimIsolationActive()) {
            return getInstance().matchesSimIsolation(slotId);
        }
        if (!isParaSpaceNumber(address)) {
            return false;
        }
        if (!hasPersonContact(address)) {
            return true;
        }
        return isParaSpaceRunning(context);
    }

    /**
     * whether is or not parallel space thread in a conversation
     *
     * @param info : notification info
     * @return ture if is parallel space thread
     */
    public boolean isParaSpaceThread(NotificationInfo info) {
        // Null info or no para-space user gives false; with isolation the notification's
        // subscription decides, otherwise its contact number.
        if (info == null || !isParaSpaceEnabled(context)) {
            return false;
        }
        if (isSimIsolationActive()) {
            return matchesMssIsolation(info.getSubscriptionId());
        } else {
            return isParaSpaceConversation(info);
        }
    }

    /**
     * Determine whether the parallel space user exists
     */
    public static boolean isParaSpaceEnabled(Context context) {
        // True whenever a para-space user exists, running or not; a null context gives false.
        return getInstance().getParaSpaceUserId(context) != -10000;
    }
}
