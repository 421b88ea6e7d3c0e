/*
 * Routes a voice-search deep link, such as those built by HwHiVoiceSearchService, to a messaging
 * screen and then finishes. onCreate hands the launching intent to onNewIntent, so a first launch
 * and a redelivered intent take the same path. A link with more=true opens the search screen for
 * its searchString, or the conversation list when that is empty. Any other link is parsed for
 * threadId, table, rowId and date and opens that conversation or message. A usage counter is
 * reported for each of the two branches before navigating.
 */
package com.hihonor.hivoice.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ConversationEditor;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.DialogStyler;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.MessageNavigator;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.SafeNumberParser;
import safe.util.SafeInterfaceUtils;

public class HwHiVoiceSearchDeepLinkActivity extends Activity {
    /**
     * Opens the conversation list as a MAIN action; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
     * list in the task and drops the activities above it.
     */
    private void gotoConversationList() {
        Intent intent = new Intent(this, ConversationList.class);
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityLauncher.launch(this, intent, false);
    }

    /**
     * Opens ConversationEditor in search mode prefilled with searchString, flagged as a search
     * started from a voice link.
     */
    private void gotoSearchActivity(String searchString) {
        CspLog.i("HiVoiceSearchDeepLinkActivity", "gotoSearchActivity");
        Bundle b = new Bundle();
        b.putInt("running_mode", 1);
        b.putInt("search_running_mode", 0);
        b.putString("search_string", searchString);
        b.putBoolean("search_from_hivoice", true);
        HwBaseActivity.startMmsActivity(this, ConversationEditor.class, b, true);
    }

    /**
     * Table 10 opens the whole thread. When split mode is on, that is a ComposeMessageActivity
     * intent flagged fromSearch; otherwise it goes through MessageNavigator. Every other table
     * opens the single message at rowId and date and passes searchString along.
     */
    private void gotoTargetActivity(int table, int threadId, int rowId, long date, String searchString) {
        CspLog.i("HiVoiceSearchDeepLinkActivity", "gotoTargetActivity:table = " + table);
        if (table == 10) {
            if (HwMessageUtils.isSplitOn()) {
                Intent intent = ComposeMessageActivity.createIntent(this, threadId);
                intent.putExtra("fromSearch", true);
                intent.putExtra("table_to_use", 10);
                ActivityLauncher.launch(this, intent, false);
            } else {
                new MessageNavigator(this).openConversation(threadId);
            }
        } else {
            new MessageNavigator(this).openMessage(table, rowId, threadId, date, searchString);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogStyler.applyStyle(this);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link without data cannot be routed, so the activity just closes.
        if (intent == null || intent.getData() == null) {
            SafeInterfaceUtils.finishSafely(this);
            return;
        }
        Uri oriUri = intent.getData();
        // Boolean.valueOf yields true only for "true" in any letter case, so a missing "more"
        // parameter (default "") means a link to one message.
        boolean forMore = Boolean.valueOf(SafeInterfaceUtils.getUriQueryParameter(oriUri, "more", "")).booleanValue();
        String searchString = SafeInterfaceUtils.getUriQueryParameter(oriUri, "searchString", "");
        if (forMore) {
            EventReporter.reportIncrementCount(this, 2608);
            if (TextUtils.isEmpty(searchString)) {
                gotoConversationList();
            } else {
                gotoSearchActivity(searchString);
            }
        } else {
            EventReporter.reportIncrementCount(this, 2607);
            if (oriUri != null) {
                int threadId;
                int table;
                int rowId;
                long date;
                try {
                    // All four parameters must parse. If any is missing or malformed, the catch
                    // below falls back to a plain search; e.g. a link carrying only
                    // searchString=abc opens the search screen for abc.
                    threadId = SafeNumberParser.parseIntOrThrow(oriUri.getQueryParameter("threadId"));
                    table = SafeNumberParser.parseIntOrThrow(oriUri.getQueryParameter("table"));
                    rowId = SafeNumberParser.parseIntOrThrow(oriUri.getQueryParameter("rowId"));
                    date = SafeNumberParser.parseLongOrThrow(oriUri.getQueryParameter("date"));
                } catch (IllegalArgumentException | UnsupportedOperationException e) {
                    CspLog.d("HiVoiceSearchDeepLinkActivity", "Exception while handling deeplink.");
                    gotoSearchActivity(searchString);
                    // Finishing and returning here keeps the closing finishSafely below from
                    // running a second time.
                    SafeInterfaceUtils.finishSafely(this);
                    return;
                }
                gotoTargetActivity(table, threadId, rowId, date, searchString);
            } else {
                gotoSearchActivity(searchString);
            }
        }
        // Every handled link ends by finishing this activity, so it only acts as a router and does
        // not stay on screen.
        SafeInterfaceUtils.finishSafely(this);
    }

}
