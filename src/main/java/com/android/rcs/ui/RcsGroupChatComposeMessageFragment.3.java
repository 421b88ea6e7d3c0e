package com.android.rcs.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.android.mms.MmsApp;
import com.android.mms.ui.SignView;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.views.ListTouchHelper;
import com.android.mms.util.EmojiUtils;
import com.google.android.mms.MmsException;
import com.hihonor.android.widget.TabWidget;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.ComposeActionBar;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsFileTransGroupMessageListItem;
import com.hihonor.rcs.ui.RcsFileTransMessage;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

import compose.AudioPicker;
import compose.MessageScrollListener;
import app.rcs3.FeatureFlags;
import app.insets.ImeTranslateListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import mime.MimeTypeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import permission.BuildFlags;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import rcs.filetrans.GeoLocation;
import rcs.filetrans.RcsFileTransMessageData;
import app.file.RcsConversationUtils;
import rcsutil.RcsUtils;
import app.file.ReflectUtils;
import safe.util.SafeInterfaceUtils;
import slide.AudioSlideModel;
import slide.MediaPart;
import slide.PictureSlideModel;
import slide.VideoSlideModel;
import stats.StatsReporter;

import inputhelper.NotificationHelper;

public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements
        View.OnClickListener, RcsGroupChatRichMessageEditor.OnEditorChangeListener, TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback,
        ImeTranslateListener.AnimationListener {

    protected GroupChatAdapter msgAdapter;

    private ViewGroup rootLayout;

    // emoji pager use
    private HwViewPager emojiPager;

    private View emojiPagerView;

    private com.hihonor.android.widget.TabHost mPagerTabHost;

    private View mTabStartFixSpace;

    private int currentTabIndex;

    private SharedPreferences sharedPreferences;

    private AudioPicker audioPicker;

    private boolean mIsPaused;

    private boolean mIsRcsEnabled;

    private boolean mIsForwarding;

    protected ComposeActionBar actionBar;

    private boolean mIsFirstLoad;

    private boolean mIsSending;

    protected View textCounter;

    private HwTextView mTextCounter;

    private HwImageView attachIcon;

    private boolean mIsFirstQuery = true;

    private boolean mHasPendingScroll = false;

    private boolean mIsContactComposing;

    private boolean hasDraft3;

    private HashMap<Long, String> mMessageIdMap;

    private boolean isPageSelecting;

    private DraftCache draftCache;

    private ListTouchHelper.TouchListener mTouchListener;

    // Views
    protected RcsGroupChatMessageRecyclerView mMessageRecyclerView;
    private RcsGroupChatRichMessageEditor mEditor;
    private ImeTranslateListener mAttachmentHelper;
    private View rootView;
    private ContentObserver mContentObserver;

    private boolean mIsLogin;

    private boolean mIsOwner;

    protected String mOwnerHandle;

    /**
     * Returns false for a null or empty index array or cursor, and when the cursor cannot move to
     * its first row. The adapter must be non-null whenever both inputs are non-empty.
     */
    public static boolean hasNonTextMessages(Cursor cursor, Integer[] cs, GroupChatAdapter adapter) {
        if(cs == null || cs.length == 0 || cursor == null || cursor.getCount() == 0) {
            return false;
        }
        int len = cs.length;
        if(!cursor.moveToFirst()) {
            return false;
        }
        for(int i = 0; i < len; i++) {
            CancelableMessage cancelableMessage = adapter.getCachedMessageItem(cs[i], cursor);
            // A message counts as non-text only if it is not a text message and its content type
            // is also not a text type.
            if(cancelableMessage != null && !cancelableMessage.isTextMessage() && !MimeTypeUtils.isTextType(cancelableMessage.getContentType())) {
                return true;
            }
        }

         return false;
    }

    // group chat feature variables

    protected long mThreadId;

    protected String mGroupID;

    protected int mConversationState;

    protected String mGroupSubject;

    protected boolean mDraftSuppressed = false;

    private boolean isDraftLoaded;

    protected boolean mGroupDisabled = false;

    private static final int MODE_TYPE_VOICE = 1;

    private static final int MODE_TYPE_INPUT_BACK = 2;

    private static final int MODE_TYPE_SEND = 3;

    private boolean mIsLoading;

    private void updateTextCounter() {
        if (mTextCounter == null) {
            CspLog.p("RcsGroupChatComposeMessageFragment","updateTextCounter:: mTextCounter is null, return");
            return;
        }
        // Shows the editor's character count, for example "hello" gives "5".
        final String text = String.valueOf(mEditor.getText().length());
        mTextCounter.setText(text);
    }

    private void refreshFullScreenState() {
        updateFullSrteenButtonState();
    }

    private void refreshComposeState() {
        updateSendIcon();

    }

    private void initComposeView() {
        initMessageList();
        mIsFirstLoad = true;
        getActivity().invalidateOptionsMenu();
        updateEditMode(false);
        if (!mIsFirstLoad) {
            restoreDraft();
        }
        mEditor.initEditorState();
        // Extra text from the intent is applied after the editor is initialised, and it clears
        // mIsFirstLoad.
        if (getIntent() != null && ActivityLauncher.hasExtra(getIntent(), "bundle_ext_msg")) {
            String extMessage = SafeInterfaceUtils.getIntentStringExtra(getIntent(), "bundle_ext_msg");
            mEditor.setText(extMessage);
            mIsFirstLoad = false;
        }
        NotificationHelper.bindEditor(getActivity(), mEditor);
    }

    private void queryMessagesIfActive() {
        // Skips the query when the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            startMsgListQuery();
            return;
        }
        CspLog.i("RcsGroupChatComposeMessageFragment", "not need query for the activity is null or finishing.");
    }

    private void refreshFromAdapter() {
        updateInfoFromAdapter();
        updateComposeStartIcon();
    }

    private void reportEvent(HashMap map) {
        StatsReporter.report(getContext(), map);
    }

    private void refreshLoginAndOwnerState() {
        mIsLogin = FeatureManager.getBackgroundRcsProfile().rcsIsLogin();
        // Depends on mGroupID and mOwnerHandle being set before this is called.
        mIsOwner = FeatureManager.getBackgroundRcsTransaction().isGroupOwner(mGroupID, mOwnerHandle);
        CspLog.i("RcsGroupChatComposeMessageFragment", " mIsLogin = " + mIsLogin + ", mIsOwner = " + mIsOwner);
    }

    private void initMessageRecyclerView() {
        mMessageRecyclerView = rootView.findViewById(R.id.history);
        mMessageRecyclerView.setClipToPadding(false);
        mMessageRecyclerView.setOnSizeChangedListener((w, h, oldW, oldH)
                -> handleSizeChanged(w, h, oldW, oldH));
        mMessageRecyclerView.setOnTouchListener(mTouchListener);
        mMessageRecyclerView.setClipChildren(false);
        mMessageRecyclerView.setScrollTopEnable(false);
        HwScrollbarView hwList =  rootView.findViewById(R.id.scrollbar_group_compose_message);
        // The scrollbar view is optional. It is bound only when the layout contains it.
        if(hwList != null){
            HwScrollbarHelper.bindRecyclerView(mMessageRecyclerView,hwList);
        }


    }

    private void scrollOnNavigationChange(int status, int position) {
        int navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(getContext(), false);
        // A status equal to the navigation bar height is treated as the bar being dismissed, and
        // no scroll is done.
        if(status == navigationBarHeight) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "navigation bar dismiss event, skip");
            return;
        }

        mMessageRecyclerView.scrollToPosition(position);
    }

    private void initRecyclerListeners() {
        // One controller serves as recycler, selection and long-click listener, so all three share
        // the same multi-select state.
        MultiSelectController multiSelectController = createItemLongClickListener();
        if(mMessageRecyclerView != null) {
            mMessageRecyclerView.setRecyclerViewListener(multiSelectController);
            mMessageRecyclerView.setSelectionChangeLisenter(multiSelectController);
            mMessageRecyclerView.setOnItemLongClickListener(multiSelectController);
            mMessageRecyclerView.setOnScrollListener(new MessageScrollListener(msgAdapter));
            mMessageRecyclerView.setOnTouchListener(mTouchListener);
            mMessageRecyclerView.setMultiModeClickListener(mMessageRecyclerView.getMultiModeClickListener());
        }
    }

    private void requestKeyboard() {
        showKeyboard();
    }

    private boolean isDraftChanged;

    private void readLocationData(Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializableExtra(intent, "bundle_loc_data", "RcsGroupChatComposeMessageFragment", "setLocationData");
        // Only a GeoLocation is accepted. Any other value leaves mLocationData unchanged.
        if(serializable instanceof GeoLocation) {
            mLocationData = (GeoLocation)serializable;
        }
    }

    private GeoLocation mLocationData;

    private int mImmerHeightPx = 0;

    /** Highlights the selected emoji tab and resets the previously selected one. */
    private void updateEmojiPagerState(int currentItem) {
        if(mPagerTabHost == null) {
            return;
        }
        TabWidget tabWidget = ReflectUtils.castOrNull(TabWidget.class, mPagerTabHost.getTabWidget());
        if(tabWidget == null) {
            return;
        }
        // Clamps the stored index when the tab widget now has fewer tabs than before.
        if(currentTabIndex >= tabWidget.getChildCount()) {
            currentTabIndex = tabWidget.getChildCount() - 1;
        }

        // The previous tab is reset before the new one is highlighted. If currentItem equals the
        // old index, the tab therefore ends up selected. tabIconsNormal and tabIconsSelected need
        // an entry for every tab index.
        HwImageView tabIcon = (HwImageView)tabWidget.getChildTabViewAt(currentTabIndex);
        if(tabIcon != null) {
            tabIcon.setImageResource(tabIconsNormal[currentTabIndex]);
            tabIcon.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    LayoutUtils.isNightMode(getContext()) ? R.color.background_transparent : R.color.color_gray_one, MmsApp.getThemeContext().getTheme())));
        }
        tabIcon = (HwImageView)tabWidget.getChildTabViewAt(currentItem);
        if(tabIcon != null) {
            tabIcon.setImageResource(tabIconsSelected[currentItem]);
            tabIcon.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    LayoutUtils.isNightMode(getContext()) ? R.color.background_transparent : R.color.color_gray_one, MmsApp.getThemeContext().getTheme())));
        }
        // Remembered so the next call can reset this tab.
        currentTabIndex = currentItem;

        if (mTabStartFixSpace != null) {
            ColorDrawable tabStartFixspaceBackground = new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    !LayoutUtils.isNightMode(getContext()) ? R.color.color_gray_one : R.color.background_transparent, MmsApp.getThemeContext().getTheme()));
            mTabStartFixSpace.setBackground(tabStartFixspaceBackground);
        }
    }

    private void handleVCalendarIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without extras are ignored.
        if(bundle == null) {
            return;
        }

        String mimeType = SafeInterfaceUtils.getIntentStringExtra(intent, "mimeType");

        // The mime type is compared case-insensitively.
        if("text/x-vCalendar".equalsIgnoreCase(mimeType)) {
            // Without calendar permission, the sync time is recorded and permission is requested
            // with code 157. The event URIs are not attached on this pass.
            if(!BuildFlags.hasCalendarPermission()) {
                MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
                BuildFlags.requestPermissions(getActivity(), new String[]{"android.permission.READ_CALENDAR"}, 157);
            }else{
                ArrayList<Uri> uriArrayList = getUriListFromBundle(bundle, "hw_eventsurl_list");
                if(uriArrayList != null) {
                    mEditor.setUriData(uriArrayList);
                }
            }
        }
    }

    private void scrollToPosition(int position) {
        CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ",  "group handleScrollToPosition = " + position);
        // Skips the scroll once the fragment is detached.
        if(isDetached()) {
            return;
        }
        mMessageRecyclerView.scrollToPosition(position);
    }

    public interface OnAttachmentReadyListener {
        void onAttachmentReady(Uri uri);
    }

    public interface EditorListener {
        boolean handleAction(int action);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }

    private void setupEmojiPager(int tab) {
        if (rootLayout == null || emojiPager == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        // false jumps straight to the page without smooth scrolling.
        emojiPager.setCurrentItem(tab, false);
        com.hihonor.uikit.hwviewpager.widget.HwViewPager.SimpleOnPageChangeListener onPageChangeListener =
                new com.hihonor.uikit.hwviewpager.widget.HwViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // isPageSelecting stays true only while updateEmojiTabs runs, so code reached from
                // it can tell that the change came from a page swipe.
                emojiPagerView.setVisibility(View.GONE);
                isPageSelecting = true;
                updateEmojiTabs(position);

                SharedPreferences settings = sharedPreferences;
                // The last page is persisted under "emoji_pager" so it can be restored later.
                settings.edit().putInt("emoji_pager", position).apply();
                isPageSelecting = false;
            }
        };
        emojiPager.addOnPageChangeListener(onPageChangeListener);

    }

    private void updateEmojiTabs(int currentItem) {
        int pageIndex = EmojiUtils.getTabIndex(currentItem,
                false, getContext());
        // Tab 0 also resets the pager before the tab switch.
        if (pageIndex == 0) {
            resetEmojiPager();
        }
        int count = EmojiUtils.getPageCount(
                pageIndex, getContext());
        mPagerTabHost.setCurrentTab(pageIndex);
        updateEmojiPagerState(pageIndex);
        if (rootLayout != null) {
            // Indicators are rebuilt from scratch each time, so they never accumulate.
            rootLayout.removeAllViews();
            // Page dots are shown only for tabs with at least two pages. Example: count 3 and
            // selectIndex 1 give three SignViews, with the second marked selected.
            if (count >= 2) {
                Resources res = getResources();
                float mIndicatorHeight = res
                        .getDimension(R.dimen.attachment_signview_height);
                float mIndicatorWidth = res
                        .getDimension(R.dimen.attachment_signview_width);
                int selectIndex = EmojiUtils.getPageIndexInTab(
                        pageIndex, currentItem, getContext());
                for (int i = 0; i < count; i++) {
                    rootLayout.addView(new SignView(getContext(), i == selectIndex),
                            (int) mIndicatorWidth, (int) mIndicatorHeight);
                }
            }
        }
    }

    private void updateSubtitle(String subject, boolean isTopic) {
        if (getActivity() == null || actionBar == null) {
            return;
        }
        actionBar.setTitleText(subject);
        // With drafts suppressed in compact or privacy mode, or while a contact is composing in a
        // topic, the subtitle shows a count of 0. Otherwise mImmerHeightPx is used as both the
        // plural selector and the shown number.
        if (mDraftSuppressed && (FeatureFlags.isCompactMode() || FeatureFlags.isPrivacyMode())) {
            actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, 0, 0));
        } else {
            if (isTopic) {
                if (mIsContactComposing) {
                    actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, 0, 0));
                } else {
                    actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, mImmerHeightPx, mImmerHeightPx));
                }
            } else {
                actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, mImmerHeightPx, mImmerHeightPx));
            }
        }
    }

    private void hideProgress() {
        textCounter.setVisibility(View.GONE);
    }

    private String composingContactName;

    private void updateComposingStatus(String composingContactName, boolean isComposing) {
        // Composing updates are ignored while the list is in edit mode, so the stored name and
        // flag keep their old values.
        if(mMessageRecyclerView != null && mMessageRecyclerView.isInEditMode()) {
            return;
        }
        mIsContactComposing = isComposing;
        this.composingContactName = composingContactName;
        // State is stored before this check, so it is kept even when there is no action bar yet.
        if (actionBar == null) {
            return;
        }
        // The regular subtitle is restored first. The composing label then overrides it only while
        // someone is composing.
        updateSubtitle(TextUtils.isEmpty(mGroupSubject)?getResources().getString(R.string.chat_topic_default):mGroupSubject,false);
        if (isComposing) {
            String subB = getContext().getResources().getString(R.string.label_contact_is_composing);
            actionBar.setSubtitle(String.format(subB, composingContactName));
        }
    }

    private Pair<RcsGroupChatMessageListItem, RcsFileTransGroupMessageListItem> findListItemPair(long teMsgId, RcsGroupChatMessageRecyclerView recyclerView) {
        // Only children currently laid out are scanned, so null is returned for messages that are
        // off screen.
        for(int i = 0, size = recyclerView.getChildCount(); i < size; i++) {
            RcsGroupChatMessageListItem groupChatMessageListItem = null;
            if(recyclerView.getChildAt(i) instanceof RcsGroupChatMessageListItem) {
                groupChatMessageListItem = (RcsGroupChatMessageListItem) recyclerView.getChildAt(i);
            }
            if(groupChatMessageListItem != null && groupChatMessageListItem.fileTransItem != null) {

                if(groupChatMessageListItem.fileTransItem.getMessageItem() != null && groupChatMessageListItem.fileTransItem.getMessageItem().msgId == teMsgId) {
                    return new Pair<>(groupChatMessageListItem, groupChatMessageListItem.fileTransItem);
                }
            }
        }

        return null;
    }

    private void hideProgressForGroup() {
        // The hide is posted to the UI thread because this may run on another thread. It runs only
        // when updateGroupStatus returns true.
        if(RcsConversationUtils.updateGroupStatus(mGroupID)) {
            Activity activity = getActivity();
            if(activity != null) {
                activity.runOnUiThread(() -> hideProgress());
            }
        }
    }

    /**
     * Note the argument order: second is the transferred size and first is the total file size.
     */
    private void refreshMessageItem(long second, long first, RcsFileTransGroupMessageListItem groupMessageListItem) {
        if(groupMessageListItem == null) {
            return;
        }
        if(groupMessageListItem.getMessageItem() == null) {
            return;
        }
        RcsFileTransMessageData msgData = groupMessageListItem.getMessageItem().getFileTransData();
        if(msgData == null) {
            return;
        }
        // Only items whose attachment status is 1000 are updated. The status is written back with
        // the same value, and the item is handed back to the list item after the sizes change.
        if(msgData.getAttachmentStatus() != 1000) {
            return;
        }
        RcsFileTransMessage messageItem = groupMessageListItem.getMessageItem();
        msgData.setFileSize(first);
        msgData.setTransferredSize(second);
        msgData.setAttachmentStatus(1000);
        groupMessageListItem.setMessageItem(messageItem);
    }

    private void updateSendButtonDescription() {
        if(audioPicker == null || attachIcon == null || getContext() == null) {
            return;
        }
        // Sets the TalkBack description for the current button mode. Any other mode leaves the
        // description unchanged.
        switch (audioPicker.getButtonMode()){
            case MODE_TYPE_VOICE:
                /**
                 * Voice button shows this is voice button
                 */
                attachIcon.setContentDescription(getContext().getString(R.string.touch_voice_button_for_talkback));
                return;
            case MODE_TYPE_INPUT_BACK:
                /**
                 * back button show this button will return to input bar
                 * which also means remove duoqu view from input bar
                 */
                attachIcon.setContentDescription(getContext().getString(R.string.duoqu_back_to_input_bar));
                return;
            case MODE_TYPE_SEND:
                /**
                 * Check if edit text is empty and Mms attachment is empty
                 */
                if(mEditor != null &&
                        ( mEditor.getText().length() != 0 ||
                                (mEditor.getUriData() != null && !mEditor.getUriData().orElse(null).isEmpty()))){
                    attachIcon.setContentDescription(getContext().getString(R.string.send));
                }else{
                    attachIcon.setContentDescription(getContext().getString(R.string.send_button_disable));
                }
                return;
        }
    }

    private void refreshMessageViews() {
        // State 34 only refreshes the subtitle. The compose bar, attachments and editor are left
        // as they are.
        if(mConversationState == 34) {
            updateSubtitle();
        } else {
            updateComposeBar();
            updateAddAttachView();
            refreshEditorEnabled();
            refreshOnResume();
        }

        // For non-owners, the whole list is rebound on every refresh.
        if(!mIsOwner) {
            msgAdapter.notifyDataSetChanged();
        }
    }

    private RcsFileTransGroupMessageListItem findFileTransItem(long id, RcsGroupChatMessageRecyclerView recyclerView) {
        // Same visible-children scan as findListItemPair. Returns null when the message is not on
        // screen.
        for(int i = 0, size = recyclerView.getChildCount(); i < size; i++) {
            RcsGroupChatMessageListItem groupChatMessageListItem = null;
            if(recyclerView.getChildAt(i) instanceof RcsGroupChatMessageListItem) {
                groupChatMessageListItem = (RcsGroupChatMessageListItem)recyclerView.getChildAt(i);
            }

            if(groupChatMessageListItem != null && groupChatMessageListItem.fileTransItem != null && groupChatMessageListItem.fileTransItem.getMessageItem() != null && groupChatMessageListItem.fileTransItem.getMessageItem().msgId == id) {
                return groupChatMessageListItem.fileTransItem;
            }
        }
        return null;
    }

    private Set<Integer> collectMediaIds() {
        // The set removes duplicate media ids. Without an editor it is empty.
        Set<Integer> set = new HashSet<>();
        if(mEditor != null) {
            for (MediaPart mediaPart : mEditor.getMediaModelData()) {
                set.add(mediaPart.getMediaId());
            }
        }

        return set;
    }

    private boolean isCursorValid(){
        final Cursor cursor = msgAdapter.getCursor();
        // The cursor must be open and positioned on a row. The RuntimeException is logged only to
        // capture a stack trace and is never thrown.
        if (cursor == null || cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            CspLog.e("RcsGroupChatComposeMessageFragment", "Bad cursor.", new RuntimeException());
            return false;
        }
        return true;
    }

    private void loadDraftAndAttachments(OnAttachmentReadyListener listener) {
        final long draftThreadId = mThreadId;
            // The thread id is copied before the task starts, so the draft read in the background
            // belongs to the thread that was current when loading began, even if mThreadId changes
            // meanwhile.
            new  AsyncTask<Void, Void, String>() {
                @SuppressLint("NewApi")
                @Override
                protected String doInBackground(Void... params) {
                    // A non-empty draft is converted before caching. Null or empty text is cached
                    // and returned unchanged.
                    final String newDraft = readDraftBody(draftThreadId);

                    String newDraftTemp = "";
                    if (!TextUtils.isEmpty(newDraft)) {
                        newDraftTemp = convertDraftText(newDraft);
                    } else {
                        newDraftTemp = newDraft;
                    }
                    draftCache.updateDraft(newDraftTemp);
                    return newDraftTemp;
                }

                @Override
                protected void onPostExecute(String newDraft) {
                    // A null draft or a detached editor returns here without calling the listener.
                    // An empty draft string is not caught here: it fails JSON parsing below, and
                    // the listener is still called.
                    if (newDraft == null || mEditor == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(newDraft);
                        if (json.has("edittext")) {

                            String draftbasic = json.getString("edittext");
                            // isDraftChanged is reset whenever the edittext key is present, even
                            // if its text is empty.
                            isDraftChanged = false;

                            if (!TextUtils.isEmpty(draftbasic)) {
                                hasDraft3 = true;
                                mEditor.setText(draftbasic);
                            }

                        }
                        // groupChatBody and groupChatBodyMap are parallel arrays. Entry i of the
                        // map is an object keyed by path i, and its value is either empty JSON (a
                        // plain media file) or a JSON object describing a location.
                        if (json.has("groupChatBody") && json.has("groupChatBodyMap")) {
                            JSONArray pathArray = json.getJSONArray("groupChatBody");
                            JSONArray pathMapArray = json.getJSONArray("groupChatBodyMap");
                            if (pathArray != null && pathArray.length() > 0) {
                                hasDraft3 = true;
                                final int count2 = pathArray.length();
                                for (int i = 0; i < count2; i++) {
                                    final String path = pathArray.getString(i);
                                    String mapText = pathMapArray.getJSONObject(i).getString(path);
                                    int type = RcsUtils.getMediaType(path);
                                    Uri uri = Uri.parse(path);
                                    if (isEmptyJson(mapText)) {
                                        // Only media types 7, 8 and 9 are restored, with
                                        // attachment kinds 2, 5 and 3 respectively. Any other type
                                        // is skipped silently.
                                        if (type == 7) {
                                            MediaPart item = new PictureSlideModel(getContext(), uri, null);
                                            item.setPath(uri.getPath());
                                            mEditor.addAttachment(uri, 2);
                                            mEditor.attachMediaPart(uri, item);
                                        } else if (type == 8) {
                                            MediaPart item = new VideoSlideModel(getContext(), uri, null);
                                            item.setPath(uri.getPath());
                                            mEditor.addAttachment(uri, 5);
                                            mEditor.attachMediaPart(uri, item);
                                        } else if (type == 9) {
                                            AudioSlideModel item = new AudioSlideModel(getContext(), uri);
                                            mEditor.addAttachment(uri, 3);
                                            mEditor.attachMediaPart(uri, item);
                                        }
                                    } else {
                                        JSONObject mapTextItem = new JSONObject(mapText);
                                        String title = mapTextItem.getString("title");
                                        HashMap<String, String> keys = new HashMap<>();
                                        keys.put("title", title);
                                        String subtitle = mapTextItem.getString("subtitle");
                                        keys.put("subtitle", subtitle);
                                        String latitude = mapTextItem.getString("latitude");
                                        keys.put("latitude", latitude);
                                        String longitude = mapTextItem.getString("longitude");
                                        keys.put("longitude", longitude);
                                        // Example: title "Park", subtitle "Main St", latitude
                                        // "12.5" and longitude "45.3" give "Park\nMain St\n" +
                                        // prefix + "12.5,45.3".
                                        keys.put("locationinfo", title + "\n" +
                                                subtitle + "\n" + LayoutUtils.getCoordinatePrefix(getContext()) + latitude + "," + longitude);
                                        MediaPart item = new PictureSlideModel(getContext(), uri, null);
                                        item.setPath(uri.getPath());
                                        item.setLocationMode(true);
                                        item.setLocationData(keys);

                                        mEditor.addAttachment(uri, 8);
                                        mEditor.attachMediaPart(uri, item);
                                    }
                                }

                            }
                        }
                    } catch (JSONException e) {
                        CspLog.d("RcsGroupChatComposeMessageFragment", "onPostExecute occurs JSONException");
                    } catch (MmsException e) {
                        CspLog.d("RcsGroupChatComposeMessageFragment", "onPostExecute occurs MmsException");
                    }
                    // The listener always receives null, not the uri of a restored attachment.
                    if (listener != null) {
                        listener.onAttachmentReady(null);
                    }
                }
            }.execute();
    }
}
