package com.android.rcs.ui;

import app.alvavio.ViewUtils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.mms.TraceUtils;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.MmsConfig;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.SignatureUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.ValidCheckUtils;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.file.DimensionUtils;
import localsearch.QueryUtils;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileInfo;
import app.rcs.api.FileTransferCallback;
import rcse.filetrans.FileTransferContract;
import input.ConversationInputManager;
import insets.DisplayState;
import app.insets.ImeTranslateListener;
import app.insets.RecyclerViewInsetsListener;

/**
 * Compose screen for a group chat. It saves the draft, positions the bottom input area by keyboard
 * or panel state, scrolls the list to new messages, and handles cancel, read and file-send
 * actions.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment
        implements View.OnClickListener, RcsGroupChatRichMessageEditor.EditorCallback,
        TabHost.OnTabChangeListener, CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback,
        ImeTranslateListener.AnimationListener {

    /**
     * Every draft write, read-marking query, cancel update and delete below uses this URI.
     */
    public static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");

    public static final Uri GROUP_MESSAGE_URI2 = Uri.parse("content://rcsim/rcs_group_message");

    protected static final String THREAD_ID = "thread_id";

    private static final String TAG = "RcsGroupChatComposeMessageFragment";

    private static final String STATUS = "status";

    private static final String SELECTION = "_id = ?";

    /**
     * Counts unread rows of one thread. Used only to decide whether the notification needs
     * refreshing.
     */
    private static final String SELECTION_AND_UNREAD = "thread_id = ? and read = 0";

    private static final int COUNT_STATUS_ZERO = 0;

    private static final int START_TOKEN = 9700;

    private static final String STRING_JSON_EDIT_TEXT = "edittext";

    /**
     * Compared with the list height change, which is added to view bottoms, so it is in pixels.
     */
    private static final int THRESHOLD = 200;

    private static final String STRING_JSON_BODY = "groupChatBody";

    private static final String STRING_JSON_BODY_MAP = "groupChatBodyMap";

    private static final String FILE_TRANSFER_SELECTION = "msg_id = ? and chat_type = 2";


    private static final int STATUS_REQUESTED = 150222;

    protected GroupChatAdapter messageAdapter;

    private RcsGroupChatRichMessageEditor messageEditor;

    private ImeTranslateListener keyboardInsetsCallback;

    private RecyclerViewInsetsListener actionModeCallback;

    private ViewStub bottomViewStub;

    protected RcsGroupChatMessageRecyclerView messageRecyclerView;

    private Handler uiHandler;


    private DraftCache draftCache;

    private int lastSmoothScrollPosition;

    private int mode;

    private HwImageView fullScreenButton;

    private boolean fullScreenMode;
    private boolean hasDraft3;

    private boolean initialized;
    private HwTextView bannerText;

    private boolean inputLocked = false;

    /**
     * Zero means no keyboard height is known yet. The bottom stub's height is then the fallback
     * padding.
     */
    private int keyboardHeightPortrait = 0;

    private int displayState;

    /**
     * Always differs from displayState after a change, because setDisplayState returns early when
     * the state is unchanged.
     */
    private int mLastDisplayState;

    private ImeTranslateListener attachmentHelper;

    protected ContentResolver contentResolver;

    protected GroupChatCallback queryHandler;

    protected boolean draftSuppressed = false;

    private boolean draftLoaded = false;

    private LinearLayout bottomLayout3;

    private AlertDialog confirmDialog;

    protected View bottomImmersionParent;

    private View bottomContainer;

    private boolean refreshPending = true;

    protected String groupId;

    private AttachmentPreview attachmentPreview;

    private ContentObserver contentObserver;

    private ConversationInputManager inputPanel;

    protected long threadId;

    protected long conversationId;

    public interface EditorListener {
        boolean handleAction(int actionId);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }

    /**
     * Keeps one draft row per thread. An existing non-empty draft body is deleted before the
     * insert, so repeated saves replace the row. Rows written here carry type 112.
     */
    private void insertDraftGroupMessage(String body, long threadId, String rcsGroupId) {
        CspLog.i(TAG, "updateDraftGroupMessage threadId = " + threadId);
        // Thread ids of zero or below write nothing and leave hasDraft3 unchanged.
        if (threadId <= 0L) {
            return;
        }

        String draftGroupMessage = readDraftBody(threadId);

        if (!TextUtils.isEmpty(draftGroupMessage)) {
            deleteDraftGroupMessage(threadId);
        }

        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("body", body);
        values.put("thread_id", threadId);
        values.put("type", 112);

        QueryUtils.insert(contentResolver, GROUP_MESSAGE_URI, values);
        CspLog.i(TAG, "insert draft msg");
        hasDraft3 = true;
    }

    /**
     * Serialises the editor into one JSON object holding "edittext" (untrimmed text),
     * "groupChatBody" (uris) and "groupChatBodyMap" (file entries). A key is present only when its
     * part is non-empty. For example, text "hi" with one file gives all three keys, each array of
     * length 1.
     */
    private void saveDraft(boolean isStopping) {
        if (CspLog.isLoggable("Mms_app", 2)) {
            TraceUtils.trace("saveDraft");
        }
        CspLog.i(TAG, "saveDraft, isStopping = " + isStopping);

        String message = "";
        ArrayList<JSONObject> filepathList = null;
        ArrayList<Uri> uris = null;

        if (messageEditor != null) {
            message = messageEditor.getText().toString();
            uris = (ArrayList<Uri>) messageEditor.getUriData().orElse(null);
            filepathList = (ArrayList<JSONObject>) messageEditor.getDraftListDatas().orElse(null);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONArray arrayInJson = new JSONArray();

            // Emptiness is tested on the trimmed text, so whitespace-only input counts as no text.
            // The stored text is not trimmed.
            boolean isContentEmpty = TextUtils.isEmpty(message.trim());
            // With no uri list, including when there is no editor, this returns without saving,
            // clearing or reloading, and hasDraft3 keeps its old value.
            if (uris == null) return;
            boolean isFileEmpty = uris.isEmpty();

            if (!isFileEmpty) {
                int listSize = uris.size();
                // Both lists are read by the same index, so uris and file entries stay paired.
                // filepathList must be non-null and at least as long as uris.
                for (int i = 0; i < listSize; i++) {
                    jsonArray.put(uris.get(i));
                    arrayInJson.put(filepathList.get(i));
                }
                jsonObject.put(STRING_JSON_BODY, jsonArray);
                jsonObject.put(STRING_JSON_BODY_MAP, arrayInJson);
            }
            String normalizeSignature = SignatureUtils.normalizeSignature(message);
            String signature = SignatureUtils.getSignature(getContext(), "");
            // Text equal to the user's signature on its own is treated like empty text.
            boolean isSameSignature = normalizeSignature.equals(signature);
            if (!isContentEmpty) {
                jsonObject.put(STRING_JSON_EDIT_TEXT, message);
            }
            String savedContent = jsonObject.toString();
            // A draft is kept only when saving is not suppressed and there is real text or at
            // least one file. Otherwise the draft flag is cleared and the thread's messages are
            // reloaded.
            if (!draftSuppressed && ((!isContentEmpty && !isSameSignature) || !isFileEmpty)) {
                hasDraft3 = true;
                // The background write is skipped when the JSON matches the cached draft
                // (case-insensitive), unless the cache reports an empty draft.
                if (!savedContent.equalsIgnoreCase(draftCache.getSavedDraft()) || draftCache.isDraftEmpty()) {
                    sendInBackground(savedContent);
                }
            } else {
                hasDraft3 = false;
                runMessageLoadInBackground(threadId);
                CspLog.i(TAG, "saveDraft content is Empty");
            }
        } catch (JSONException e) {
            CspLog.d(TAG, "saveDraft occurs JSONException");
        } catch (Exception e) {
            CspLog.d(TAG, "saveDraft occurs Exception");
        }
    }

    private void sendComposeMessageStopPlayBroadcast() {
        Intent intent = new Intent("ACTION_COMPOSERESUME_STOPPLAYING)");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    private void setBottomViewPaddingForEmojiMode() {
        if (bottomContainer == null) {
            return;
        }
        int paddingHeight = getBottomViewPaddingForEmojiMode();
        bottomContainer.setPadding(0, 0, 0, paddingHeight);
    }

    /**
     * The padding starts at the media picker height, or the stub height while the keyboard height
     * is unknown. States 0 and 2 then force 0, and states 1 and 3 use the keyboard height. Any
     * other state keeps the earlier value.
     */
    private void setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(boolean animating) {
        int screenHeight = LayoutUtils.getScreenHeight(getActivity());
        int messagePadding = LayoutUtils.getMediaPickerHeight(getActivity(), screenHeight);

        if (bottomViewStub != null && keyboardHeightPortrait == 0) {
            messagePadding = bottomViewStub.getLayoutParams().height;
        }

        switch (displayState) {
            case 0:
                messagePadding = 0;
                break;
            case 1:
                messagePadding = keyboardHeightPortrait;
                break;
            case 2:
                messagePadding = 0;
                break;
            case 3:
                messagePadding = keyboardHeightPortrait;
                break;
            default:
                break;
        }

        // Padding is changed only when the container and input panel exist and input is not
        // locked.
        if (bottomContainer != null && inputPanel != null && !inputLocked) {
            // Landscape always has zero padding. In multi-window landscape the views are
            // translated by the keyboard height instead.
            if (isInLandscape()) {
                bottomContainer.setPadding(0, 0, 0, 0);
                if (isInMultiWindowMode()) {
                    setViewTranslation(getKeyboardHeight());
                }
            } else if (animating) {
                int currentMessagePadding = bottomContainer.getPaddingBottom();
                int pickerTargetPadding = getBottomViewTargetPadding();
                // No animator is created when the padding already equals the target.
                if (pickerTargetPadding - currentMessagePadding != 0) {
                    ValueAnimator bottomAreaAnim = ValueAnimator.ofInt(currentMessagePadding,
                            pickerTargetPadding);
                    bottomAreaAnim.setTarget(bottomContainer);
                    bottomAreaAnim.setDuration(ViewUtils.mediaPickerTransitionDuration);
                    bottomAreaAnim.setInterpolator(ViewUtils.enterInterpolator);
                    bottomAreaAnim.start();
                }
            } else {
                bottomContainer.clearAnimation();
                if (inputPanel.isShowing() && !isInMultiWindowMode()) {
                    bottomContainer.setPadding(0, 0, 0, messagePadding);
                } else if (initialized && isInMultiWindowMode()) {
                    bottomContainer.setPadding(0, 0, 0,
                            initialized && !HwMessageUtils.isInMultiWindowFloatingMode(
                                    getActivity()) ? mode : 0);
                } else {
                    bottomContainer.setPadding(0, 0, 0,
                            !initialized || HwMessageUtils.isInMultiWindowFloatingMode(getActivity()) ? 0 :
                            messagePadding);
                }
            }
        }
        // A locked input uses the emoji-mode padding in place of the values above.
        if (bottomContainer != null && inputLocked && bottomViewStub != null) {
            setBottomViewPaddingForEmojiMode();
        }
        // Runs on every call, whichever padding branch was taken.
        updateBottomViewState(!isPanelShowing() && !inputLocked);
    }

    /**
     * Does nothing when the state is unchanged. The list is told of the new state only outside
     * floating multi-window.
     */
    private void setDisplayState(int displayState) {
        if (this.displayState == displayState) {
            return;
        }
        if (messageRecyclerView != null
                && !HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            messageRecyclerView.setDisPlayState(displayState);
        }
        mLastDisplayState = this.displayState;
        this.displayState = displayState;
        CspLog.i(TAG, "setDisplayState = " + DisplayState.getName(mLastDisplayState)
                + " to " + DisplayState.getName(this.displayState));
        switch (displayState) {
            case 0:
                resetNestScroll(true);
                break;
            case 1:
                // Coming from state 2, any translation left from that state is reset to zero.
                if (mLastDisplayState == 2) {
                    setViewTranslation(0);
                }
                // States 1 and 3 are treated as a pair. Switching between them keeps the saved
                // offset, and entering either one from another state refreshes it.
                if (mLastDisplayState != 3) {
                    if (actionModeCallback != null) {
                        actionModeCallback.refreshSavedOffset();
                    }
                }
                resetNestScroll(false);
                break;
            case 2:
                // Leaving 1 or 3 for 2 sets animation type 2 on every inset listener.
                if (mLastDisplayState == 1 || mLastDisplayState == 3) {
                    setInsetsAnimationShowType(2);
                }
                resetNestScroll(true);
                break;
            case 3:
                if (mLastDisplayState == 2) {
                    setViewTranslation(0);
                }
                if (mLastDisplayState != 1) {
                    if (actionModeCallback != null) {
                        actionModeCallback.refreshSavedOffset();
                    }
                }
                resetNestScroll(false);
                break;
            default:
                break;
        }
    }

    private void setInsetsAnimationShowType(int type) {
        if (keyboardInsetsCallback != null) {
            keyboardInsetsCallback.setType(type);
        }
        if (attachmentHelper != null) {
            attachmentHelper.setType(type);
        }
        if (actionModeCallback != null) {
            actionModeCallback.setAnimationType(type);
        }
    }

    /**
     * Positive values take the keyboard-height path, which is skipped on full fold screens and
     * pads in real landscape. Zero or negative values move three views by -translateY. For
     * example, -30 gives translationY 30, and 0 resets them.
     */
    private void setViewTranslation(int translateY) {
        if (translateY > 0) {
            if (!(HwMessageUtils.isFullFoldScreenOrDeviceForPad()
                    && LayoutUtils.isRealLandscape(getContext()))) {
                setViewTranslationKeyboardHeight(translateY);
            }
        } else {
            if (messageRecyclerView != null) {
                messageRecyclerView.setTranslationY(-translateY);
            }
            if (bottomImmersionParent != null) {
                bottomImmersionParent.setTranslationY(-translateY);
            }
            if (attachmentPreview != null) {
                attachmentPreview.setTranslationY(-translateY);
            }
        }
    }

    /**
     * The list moves only by the part of translateY that its blank space cannot absorb. With blank
     * 100 and translateY 300 the offset is -200. With blank -50 it is -300. With blank 299 the gap
     * of 1 is within 2, so the offset is 0. The bottom area and preview always move by the full
     * amount. None of the three views is null-checked here.
     */
    private void setViewTranslationKeyboardHeight(int translateY) {
        int recyclerBlankHeight = ViewUtils.getBlankHeight(messageRecyclerView);
        int subtractor = Math.abs(recyclerBlankHeight - translateY);

        int offset = 0;
        if ((recyclerBlankHeight < translateY) && (subtractor > 2)) {
            offset = (recyclerBlankHeight < 0 ? 0 : recyclerBlankHeight) - translateY;
        }

        messageRecyclerView.setTranslationY(offset);
        bottomImmersionParent.setTranslationY(-translateY);
        attachmentPreview.setTranslationY(-translateY);
    }


    /**
     * In full-screen mode the current translation and display state are kept.
     */
    private void setViewTranslationZero() {
        if (!fullScreenMode) {
            setViewTranslation(0);
            setDisplayStateIDLEAndSetPaddingZero();
        }
    }

    private void showEnableFullScreenIcon() {
        if (isInMultiWindowMode()) {
            // In multi-window the refresh runs 60 ms later on uiHandler rather than at once.
            uiHandler.postDelayed(() -> refreshFullScreenState(), 60);
        } else {
            updateFullSrteenButtonState();
        }
    }

    private void showFullScreenButton() {
        if (fullScreenButton != null) {
            fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without changing the display state when the manager, activity or focused view is
     * missing. State 2 is set as soon as the request is made, without waiting for the keyboard to
     * appear.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = getContext().getSystemService(InputMethodManager.class);
        if (inputMethodManager == null) {
            CspLog.d(TAG, "showKeyboard can't get inputMethodManager.");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            CspLog.d(TAG, "showKeyboard getActivity return null, so can not show KeyBoard");
            return;
        }

        View focusedView = activity.getCurrentFocus();

        if (focusedView == null) {
            CspLog.d(TAG, "Can't show KeyBoard as no focus view.");
            return;
        }
        inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        setDisplayState(2);
    }


    /**
     * Works only with a LinearLayoutManager. Scrolls when forced, or when the list grew or a new
     * end item appeared while the last visible bottom plus the change still fits above the bottom
     * padding. Example: height 1000, padding 100, bottom 880, change 50 gives 930 ≤ 900, which is
     * false, so no scroll unless forced or already at the end.
     */
    private void smoothScrollToEnd(boolean force, int listSizeChange) {
        RecyclerView.LayoutManager layoutManager = messageRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int lastItemVisible = linearLayoutManager.findLastVisibleItemPosition();

        int newPosition = messageAdapter.getItemCount() - 1;
        if (!isItemPositionValid(force, lastItemVisible, newPosition)) {
            return;
        }

        // getChildAt takes an index among attached children, so the adapter position is made
        // relative to the first visible item.
        View lastView = messageRecyclerView
                .getChildAt(lastItemVisible - linearLayoutManager.findFirstVisibleItemPosition());
        int lastVisibleItemBottom = 0;
        int lastVisibleItemHeight = 0;
        if (lastView != null) {
            lastVisibleItemBottom = lastView.getBottom();
            lastVisibleItemHeight = lastView.getHeight();
        }
        if (CspLog.isLoggable("Mms_app", 2)) {
            CspLog.verbose(TAG, "smoothScrollToEnd newPosition: " + newPosition
                    + " mLastSmoothScrollPosition: " + lastSmoothScrollPosition
                    + " first: " + linearLayoutManager.findFirstVisibleItemPosition()
                    + " lastItemVisible: " + lastItemVisible
                    + " lastVisibleItemBottom: " + lastVisibleItemBottom
                    + " lastVisibleItemBottom + listSizeChange: "
                    + (lastVisibleItemBottom + listSizeChange)
                    + " mMsgListView.getHeight() - mMsgListView.getPaddingBottom(): "
                    + (messageRecyclerView.getHeight() - messageRecyclerView.getPaddingBottom())
                    + " listSizeChange: " + listSizeChange
            );
        }

        int recyclerViewHeight = messageRecyclerView.getHeight();
        boolean lastItemLargerThanListView = lastVisibleItemHeight > recyclerViewHeight;
        boolean shouldScrollToNew = force
                || ((listSizeChange != 0 || newPosition != lastSmoothScrollPosition)
                && ((lastVisibleItemBottom + listSizeChange) <= (recyclerViewHeight
                - messageRecyclerView.getPaddingBottom())));
        if (shouldScrollToNew || newPosition == lastItemVisible) {
            int newCount = newPosition - lastItemVisible;
            // A change over 200 px, such as the keyboard opening, jumps straight to the end
            // instead of animating.
            if (Math.abs(listSizeChange) > THRESHOLD) {
                if (CspLog.isLoggable("Mms_app", 2)) {
                    CspLog.verbose(TAG, "keyboard state changed. setSelection=" + newPosition);
                }
                // An item taller than the list is aligned by its bottom. For example, list 1000
                // and item 1400 give offset -400.
                if (lastItemLargerThanListView) {
                    linearLayoutManager.scrollToPositionWithOffset(newPosition,
                            recyclerViewHeight - lastVisibleItemHeight);
                } else {
                    messageRecyclerView.scrollToPosition(newPosition);
                }
            } else if (newCount > 1 && newCount <= 20) {
                // Only a few items behind the end.
                if (CspLog.isLoggable("Mms_app", 2)) {
                    CspLog.verbose(TAG, "smooth scroll to " + newPosition);
                }
                if (lastItemLargerThanListView) {
                    linearLayoutManager.scrollToPositionWithOffset(newPosition,
                            recyclerViewHeight - lastVisibleItemHeight);
                } else {
                    messageRecyclerView.post(() -> scrollToPosition(newPosition));
                }
                // Updated only on the smooth path. Recording it stops the same end position from
                // matching the "new position" test again.
                lastSmoothScrollPosition = newPosition;
            } else {
                if (CspLog.isLoggable("Mms_app", 2)) {
                    CspLog.verbose(TAG, "too many to scroll, setSelection=" + newPosition);
                }
                scrollOnNavigationChange(listSizeChange, newPosition);
            }
        }
    }

    /**
     * Codes 147 and 148 only log. Code 157 replays result 110 with the activity's intent as a
     * successful result.
     */
    private void switchPermissionRequestResult(int requestCode) {
        switch (requestCode) {
            case 145:
                LayoutUtils.openGallery(this, 101);
                break;
            case 2:
                CspLog.i(TAG, "switchPermissionRequestResult MediaPicker.LOCATION_PERMISSION_REQUEST_CODE");
                getLocationInfo().ifPresent(this::saveSettingsMap);
                break;
            case 147:
                CspLog.i(TAG, "switchPermissionRequestResult REQUEST_CODE_CALL_PERMISSION_SCENE_ONE");
                break;
            case 148:
                CspLog.i(TAG, "switchPermissionRequestResult REQUEST_CODE_CALL_PERMISSION_SCENE_TWO");
                break;
            case 158:
                startMessageEventsActivity();
                break;
            case 157:
                handleActivityResult(110, Activity.RESULT_OK, getIntent(), false);
                break;
            default:
                break;
        }
    }

    /**
     * A cancel id of 0 means nothing to cancel. Both rows are matched by the message item id, not
     * the cancel id. The message gets status 4, and its file-transfer row (chat_type 2 only) gets
     * 1010.
     */
    private void cancelGroupMessage(CancelableMessage needCancelMessage) {
        if (needCancelMessage == null || needCancelMessage.getCancelId() == 0L) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(STATUS, 4);
        String selection = SELECTION;
        QueryUtils.update(getContext(), GROUP_MESSAGE_URI, values,
                selection, new String[]{needCancelMessage.getMessageItemId()});
        values.clear();
        values.put("transfer_status", 1010);
        String fileTransferSelection = FILE_TRANSFER_SELECTION;
        QueryUtils.update(getContext(), FileTransferContract.fileTransferUri, values,
                fileTransferSelection, new String[]{needCancelMessage.getMessageItemId()});
    }

    /**
     * Unread rows are counted before markGroupMessagesRead, which the count must precede. A failed
     * query still marks the messages read but skips the notification update.
     */
    private void markGroupMessagesAsRead(boolean hasUnread, String text) {
        boolean needDismissNotification = false;
        if (hasUnread) {
            String[] selectionArgs = {String.valueOf(threadId)};
            Cursor unreadCursor = null;
            try {
                unreadCursor = QueryUtils.query(contentResolver, GROUP_MESSAGE_URI, null,
                        SELECTION_AND_UNREAD, selectionArgs, null);
                if (unreadCursor != null) {
                    needDismissNotification = unreadCursor.getCount() > COUNT_STATUS_ZERO;
                }
            } catch (SQLiteException sqle) {
                CspLog.d(TAG, "markRcsGroupMessageAsRead query error");
            } finally {
                if (unreadCursor != null) {
                    unreadCursor.close();
                }
            }
        }

        markGroupMessagesRead(text);
        if (needDismissNotification) {
            MessagingNotification.updateNotification(getContext(), threadId);
        }
    }

    private void showServerUnavailableDialog() {
        confirmDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.file_fail)
                .setMessage(R.string.CS_server_unavailable_message)
                .setPositiveButton(R.string.CS_retry,
                        (dialog, which) -> onConfirmDialogYes(dialog, which))
                .setNeutralButton(R.string.rate_limit_surpassed,
                        (dialog, which) -> onSecondaryDialogClick(dialog, which))
                .show();
        // Only the buttons close the dialog; a touch outside does not.
        confirmDialog.setCanceledOnTouchOutside(false);
    }

    private void refreshIfEligible() {
        if (MmsConfig.isEmojiPaddingEnabled()
                && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            applyEmojiPadding();
        }
    }

    /**
     * The delete is queued through queryHandler with token 9700. The text is restored and saved as
     * a draft right away, so the save can run before the row is gone.
     */
    private void deleteCancelledMessage(CancelableMessage needCancelMessage) {
        if (needCancelMessage == null || needCancelMessage.getCancelId() == 0L) {
            return;
        }
        queryHandler.startDelete(START_TOKEN, null, GROUP_MESSAGE_URI.buildUpon().appendPath(
                String.valueOf(needCancelMessage.getCancelId())).build(), null, null);
        messageEditor.setText(needCancelMessage.getBody());
        saveDraft(true);
    }

    private void handlePickedFile(Intent data, boolean isOriginal) {
        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        String dataStr = ValidCheckUtils.toSafeString(uri);
        String contactUriStaStr = ValidCheckUtils.toSafeString(ContactsContract.Contacts.CONTENT_LOOKUP_URI);

        // Contact picks are detected by the contacts lookup URI prefix and never reach the file
        // send path.
        if (dataStr.startsWith(contactUriStaStr)) {
            handlePickContacts(data);
            return;
        }

        FileInfo fileInfo = FeatureManager.getBackgroundRcsTransaction()
                .getFileInfoByData(getContext(), uri);

        // Files of type 10 go through sendFile with the group id and thread id bundled. Every
        // other file uses the group file send.
        if (fileInfo != null && DimensionUtils.getFileType(fileInfo.getName()) == 10) {
            Bundle bundle = new Bundle();
            bundle.putString("groupId", groupId);
            bundle.putLong(THREAD_ID, threadId);
            DimensionUtils.sendFile(null, null, uri, bundle, 2, getContext(), this);
        } else {
            // Unresolvable file info only shows a toast; the uri is still sent.
            if (fileInfo == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.rcs_invalid_file_info),
                        Toast.LENGTH_SHORT).show();
            }
            List<Uri> uriList = new ArrayList<>();
            uriList.add(uri);
            FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(getContext(),
                    uriList, threadId, groupId, STATUS_REQUESTED, isOriginal, this,
                    this, 2);
        }
    }

    private void setAdapterScale(float scale) {
        if (messageAdapter != null) {
            messageAdapter.setScale(scale);
        }
    }
}
