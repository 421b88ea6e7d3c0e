package com.android.rcs.ui;

import rcsconfig.RcsConfig;
import app.insets.ImeTranslateListener;
import app.alvavio.ViewUtils;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs3.FeatureFlags;
import rcs.filetrans.GeoLocation;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import com.android.mms.data.Conversation;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.ui.BackgroundTaskRunner;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import java.util.HashMap;
import java.util.List;

public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements
        View.OnClickListener, RcsGroupChatRichMessageEditor.EditorCallback, TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener, ChatViewCallback, FileTransferCallback, ImeTranslateListener.AnimationListener {

    protected Cursor cursor;

    protected ContentResolver contentResolver;

    protected String groupId;

    private ContentObserver contentObserver;

    protected String ownerAddress;

    protected int groupStatus;

    private boolean hasPendingSend;

    protected boolean accountReady;

    protected boolean draftSuppressed = false;

    protected boolean groupDisabled = false;

    private boolean draftLoaded = false;

    protected GroupChatConversationListener queryHandler;

    private int screenHeight;
    private int mLastPosition;
    private long lastItemId;
    private boolean fullScreenMode;
    private boolean hasDraft3;
    private int landKeyboardHeightPx = 0;
    private int categoryPaddingBottom;

    private boolean mNeedsOwnerCheck = false;

    private boolean needsRefresh = true;

    private int keyboardHeightPortrait = 0;

    protected MagicActionBar actionBar;

    private int displayState;

    private ImeTranslateListener attachmentHelper;

    private BackgroundTaskRunner asyncDialog;

    private List<String> mMassRecipients;

    private ActionCallback actionCallback = null;

    protected GroupChatAdapter messageAdapter;

    protected RcsGroupChatMessageRecyclerView messageRecyclerView;

    private LinearLayout bottomLayout3;

    /**
     * Maps member address to nickname, filled from the member query with empty names left out.
     */
    private HashMap<String, String> mMemberNames = new HashMap<String, String>();
    private ActionBarCallback draftHelper1;

    public interface ActionCallback {
        void onAction();
    }

    private GeoLocation attachmentLoader;

    public interface EditorListener {
        void onEditorAttached(RcsGroupChatRichMessageEditor editor);

        boolean handleAction(int actionId);
    }

    public final class GroupChatConversationListener extends Conversation.ConversationQueryHandler {
        public GroupChatConversationListener(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            int count;
            // Rejects every file transfer listed in the cursor. A null or empty cursor rejects
            // nothing, and a non-null cursor is closed on every path, even after a logged query
            // error.
            if (token == 9701) {
                try {
                    try {
                        if (!(cursor == null || cursor.getCount() == 0)) {
                            boolean isRcsApiWithId = FeatureFlags.isRcsApiWithId();
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                if (isRcsApiWithId) {
                                    long id2 = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                    FeatureManager.getBackgroundRcsTransaction().rejectFile(id2, 2L);
                                } else {
                                    // Without the id-based API the transfer is addressed by the
                                    // negated group message id, so a stored value of 15 is passed
                                    // as -15.
                                    long messageItemId = -cursor.getLong(cursor.getColumnIndexOrThrow("sdk_rcs_group_message_id"));
                                    FeatureManager.getBackgroundRcsTransaction().rejectFile(messageItemId, 2L);
                                }
                                cursor.moveToNext();
                            }
                        }
                        // A null cursor leaves here so that the close below is only reached with a
                        // real cursor.
                        if (cursor == null) {
                            return;
                        }
                    } catch (SQLiteException | IllegalArgumentException e) {
                        CspLog.d("RcsGroupChatComposeMessageFragment", "cursor unknowable error");
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
                cursor.close();
            } else if (token != 9702) {
                switch (token) {
                    case 9526:
                        // The cursor is handed over unclosed, so the callee takes charge of
                        // closing it.
                        RcsGroupChatComposeMessageFragment.this.onCursorLoaded(cursor);
                        return;
                    case 9527:
                        // The fragment keeps this cursor in its field, so it must not be closed
                        // here.
                        RcsGroupChatComposeMessageFragment.this.cursor = cursor;
                        RcsGroupChatComposeMessageFragment.this.onCursorCached();
                        return;
                    case 9528:
                        if (cursor != null) {
                            try {
                                try {
                                    // With no suppression the stored value is the row count plus
                                    // one, so three member rows give 4. Under suppression it is 0,
                                    // and an empty member list also triggers a fresh group status
                                    // query.
                                    int count3 = cursor.getCount();
                                    if (!RcsGroupChatComposeMessageFragment.this.draftSuppressed) {
                                        if (count3 == 0) {
                                            RcsGroupChatComposeMessageFragment.this.queryGroupStatus();
                                        }
                                        count = count3 + 1;
                                    } else {
                                        count = 0;
                                    }
                                    // The screen is refreshed only when the stored value changes,
                                    // so a repeated identical result does no extra work.
                                    if (RcsGroupChatComposeMessageFragment.this.landKeyboardHeightPx != count) {
                                        RcsGroupChatComposeMessageFragment.this.landKeyboardHeightPx = count;
                                        RcsGroupChatComposeMessageFragment.this.refreshOnResume();
                                        CspLog.i("RcsGroupChatComposeMessageFragment", "after query mGroupNumber = " + RcsGroupChatComposeMessageFragment.this.landKeyboardHeightPx);
                                    }
                                    int indexMember = cursor.getColumnIndex("rcs_id");
                                    int indexName = cursor.getColumnIndex("nickName");
                                    // The name map is rebuilt from scratch on each result. Rows
                                    // with an empty nickname are skipped, and for a repeated
                                    // address the later row wins.
                                    RcsGroupChatComposeMessageFragment.this.mMemberNames.clear();
                                    // Rewinding to before the first row lets the moveToNext loop
                                    // start at row 0 whatever position earlier calls left.
                                    cursor.moveToPosition(-1);
                                    while (cursor.moveToNext()) {
                                        String address = cursor.getString(indexMember);
                                        String name = cursor.getString(indexName);
                                        if (!TextUtils.isEmpty(name)) {
                                            RcsGroupChatComposeMessageFragment.this.mMemberNames.put(address, name);
                                        }
                                    }
                                    if (RcsGroupChatComposeMessageFragment.this.messageAdapter != null) {
                                        RcsGroupChatComposeMessageFragment.this.messageAdapter.setMemberNames(RcsGroupChatComposeMessageFragment.this.mMemberNames);
                                    }
                                    // In display state 2 the list is shifted up when its blank
                                    // height has shrunk below the stored height. For example, 300
                                    // against 400 gives a translation of -100. A change of 2 px or
                                    // less is ignored to avoid jitter.
                                    int newHeight = ViewUtils.getBlankHeight(RcsGroupChatComposeMessageFragment.this.messageRecyclerView);
                                    int diff = Math.abs(newHeight - RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait);
                                    if (RcsGroupChatComposeMessageFragment.this.displayState == 2 && newHeight < RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait && diff > 2) {
                                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setTranslationY(newHeight - RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait);
                                    }
                                } catch (RuntimeException e2) {
                                    CspLog.d("RcsGroupChatComposeMessageFragment", "onQueryComplete GROUP_MEMBER_INFO_QUERY_TOKEN error");
                                }
                            } catch (Throwable th2) {
                                cursor.close();
                                throw th2;
                            }
                            cursor.close();
                            return;
                        } else {
                            return;
                        }
                    case 9529:
                        // The old state is captured so that transitions can be detected after the
                        // row is read.
                        boolean originSuppressed = RcsGroupChatComposeMessageFragment.this.draftSuppressed;
                        int originStatus = RcsGroupChatComposeMessageFragment.this.groupStatus;
                        // A null cursor skips the read, but the transition and status checks below
                        // still run on the unchanged values.
                        if (cursor != null) {
                            try {
                                try {
                                    // Only the first row is read. The name column is optional, but
                                    // a missing status column throws and is logged.
                                    if (cursor.moveToFirst()) {
                                        int columnStatus = cursor.getColumnIndexOrThrow("status");
                                        int nameColumn = cursor.getColumnIndex("name");
                                        RcsGroupChatComposeMessageFragment.this.groupStatus = cursor.getInt(columnStatus);
                                        if (nameColumn >= 0) {
                                            RcsGroupChatComposeMessageFragment.this.groupId = cursor.getString(nameColumn);
                                        }
                                        // Input is suppressed for an invalid status, and also when
                                        // group chat is restricted and unsupported while the
                                        // account is not ready.
                                        RcsGroupChatComposeMessageFragment.this.draftSuppressed = RcsConfig.isInvalidGroupStatus(RcsGroupChatComposeMessageFragment.this.groupStatus);
                                        if (FeatureFlags.isGroupChatRestricted() && !FeatureFlags.isGroupChatSupported() && !RcsGroupChatComposeMessageFragment.this.accountReady) {
                                            RcsGroupChatComposeMessageFragment.this.draftSuppressed = true;
                                        }
                                        CspLog.i("RcsGroupChatComposeMessageFragment", " UPDATE_GROUP_STATUS mIsInvalidGroupStatus = " + RcsGroupChatComposeMessageFragment.this.draftSuppressed);
                                    }
                                } catch (SQLiteException | IllegalArgumentException e3) {
                                    CspLog.d("RcsGroupChatComposeMessageFragment", "onQueryComplete UPDATE_GROUP_STATUS error");
                                }
                            } catch (Throwable th3) {
                                cursor.close();
                                throw th3;
                            }
                            cursor.close();
                        }
                        // The compose area is disabled only on the change from unsuppressed to
                        // suppressed. Nothing here turns it back on.
                        if (!originSuppressed && RcsGroupChatComposeMessageFragment.this.draftSuppressed) {
                            RcsGroupChatComposeMessageFragment.this.updateComposeLayout();
                            RcsGroupChatComposeMessageFragment.this.updateSendButton();
                            RcsGroupChatComposeMessageFragment.this.updateAddAttachView();
                            RcsGroupChatComposeMessageFragment.this.updateComposeBar();
                            RcsGroupChatComposeMessageFragment.this.refreshEditorEnabled();
                            if (RcsGroupChatComposeMessageFragment.this.actionBar != null) {
                                RcsGroupChatComposeMessageFragment.this.actionBar.setEndButton(false, RcsGroupChatComposeMessageFragment.this.getActivity().getResources().getDrawable(R.drawable.ic_contact_no_group_unenable), new View.OnClickListener() {

                                    @Override
                                    public final void onClick(View view) {
                                        RcsGroupChatComposeMessageFragment.GroupChatConversationListener.this.onAddButtonClick(view);
                                    }
                                });
                            }
                        }
                        if (RcsGroupChatComposeMessageFragment.this.mNeedsOwnerCheck) {
                            // handleOwnerGroupStatus runs only when the owner check is pending,
                            // this address owns the group, and the status stays 34. Any other
                            // result refreshes the views and member list instead.
                            if (!FeatureManager.getBackgroundRcsTransaction().isGroupOwner(RcsGroupChatComposeMessageFragment.this.groupId, RcsGroupChatComposeMessageFragment.this.ownerAddress) || RcsGroupChatComposeMessageFragment.this.groupStatus != originStatus || RcsGroupChatComposeMessageFragment.this.groupStatus != 34) {
                                RcsGroupChatComposeMessageFragment.this.refreshMessageViews();
                                RcsGroupChatComposeMessageFragment.this.queryGroupMembers();
                                return;
                            }
                            RcsGroupChatComposeMessageFragment.this.handleOwnerGroupStatus();
                            return;
                        } else if (RcsGroupChatComposeMessageFragment.this.groupStatus == 34) {
                            RcsGroupChatComposeMessageFragment.this.checkGroupSyncState();
                            return;
                        } else {
                            return;
                        }
                    case 9530:
                        if (cursor != null) {
                            try {
                                try {
                                    cursor.moveToPosition(-1);
                                    while (cursor.moveToNext()) {
                                        // Column 1 of each row is appended. The list is not
                                        // cleared first, so each completion adds to what is
                                        // already there, and it must be non-null before this query
                                        // returns.
                                        RcsGroupChatComposeMessageFragment.this.mMassRecipients.add(cursor.getString(1));
                                    }
                                } catch (SQLiteException | IllegalArgumentException e4) {
                                    CspLog.d("RcsGroupChatComposeMessageFragment", "onQueryComplete MASS_RECIPIENT_QUERY_TOKEN error");
                                }
                            } catch (Throwable th5) {
                                cursor.close();
                                throw th5;
                            }
                        } else {
                            return;
                        }
                        cursor.close();
                        return;
                    default:
                        return;
                }
            } else {
                cancelGroupMessages(cursor);
            }
        }

        /**
         * Cancels every transfer in the cursor. With the id-based API the item is also deleted by
         * _id; otherwise the cancel uses the negated group message id. Compression is always
         * stopped by _id. The cursor is closed unless it is null.
         */
        private void cancelGroupMessages(Cursor cursor) {
            try {
                try {
                    if (!(cursor == null || cursor.getCount() == 0)) {
                        boolean isRcsApiWithId = FeatureFlags.isRcsApiWithId();
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long id2 = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            if (isRcsApiWithId) {
                                FeatureManager.getBackgroundRcsTransaction().deleteMessageItem(id2, "2");
                                FeatureManager.getBackgroundRcsTransaction().cancelFileTransfer(id2, true, 2L);
                            } else {
                                long encode = -cursor.getLong(cursor.getColumnIndexOrThrow("sdk_rcs_group_message_id"));
                                FeatureManager.getBackgroundRcsTransaction().cancelFileTransfer(encode, true, 2L);
                            }
                            FeatureManager.getBackgroundRcsTransaction().stopCompressing(id2, 2);
                            cursor.moveToNext();
                        }
                    }
                    if (cursor == null) {
                        return;
                    }
                } catch (SQLiteException | IllegalArgumentException e) {
                    CspLog.d("RcsGroupChatComposeMessageFragment", "cursor unknowable error");
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
            cursor.close();
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            CspLog.i("RcsGroupChatComposeMessageFragment", "token " + token + " uri " + uri);
            // Token 9799 also hides the progress bar. Both tokens show the failure toast only when
            // the insert returned no uri.
            if (token == 9799) {
                RcsGroupChatComposeMessageFragment.this.getActivity().setProgressBarVisibility(false);
                if (uri == null) {
                    ThemeDrawableCache.showToast(R.string.add_favorite_failed_Toast, 0);
                }
            } else if (token == 9798 && uri == null) {
                ThemeDrawableCache.showToast(R.string.add_favorite_failed_Toast, 0);
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            // A Boolean true cookie clears the last item id. The notification is updated for the
            // group conversation id -2.
            if (token == 9700) {
                if (cookie instanceof Boolean && ((Boolean) cookie).booleanValue()) {
                    RcsGroupChatComposeMessageFragment.this.lastItemId = 0;
                }
                MessagingNotification.updateNotification(RcsGroupChatComposeMessageFragment.this.getContext(), -2L, false);
            }
            if (token == 9700) {
                // After the delete the list is reloaded when the account is ready; otherwise a
                // fresh message list query is started.
                if (RcsGroupChatComposeMessageFragment.this.accountReady) {
                    RcsGroupChatComposeMessageFragment.this.reloadMessages();
                } else {
                    RcsGroupChatComposeMessageFragment.this.startMsgListQuery();
                }
            }
        }

        private void onAddButtonClick(View v) {
            RcsGroupChatComposeMessageFragment.this.draftHelper1.onIconClick();
        }
    }

    /**
     * Only message 1, which sends the composing state, is handled. Every other message is ignored.
     */
    private class ComposeHandler extends Handler {
        public ComposeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                RcsGroupChatComposeMessageFragment.this.sendComposingState();
            }
        }
    }

    public interface OnAttachmentReadyListener {
        void onAttachmentReady(Uri uri);
    }
}
