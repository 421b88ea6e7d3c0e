/*
 * Shows a chatbot multi-card message as a horizontally scrolling strip of cards inside a
 * FrameLayout. onFinishInflate sets up the HwRecyclerView with a horizontal LinearLayoutManager,
 * right-side spacing and a scroll listener. When scrolling stops, that listener records the first
 * visible card's position and left offset in a caller-owned map keyed by message id.
 * bindMultiCardMessage restores that position, then either refreshes the existing MultiCardAdapter
 * or creates one wired to this view's callbacks. The callbacks open a downloaded file by type,
 * start the download preview activity (possibly after a mobile-data prompt) or show a
 * download-failed dialog. onInterceptTouchEvent tracks one pointer so a horizontal drag keeps the
 * parent from taking the gesture and cancels any pending long-click runnable.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.chatbot.entitiy.ChatbotCardItem;
import com.hihonor.rcs.chatbot.entitiy.RcsMultiCard;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import listener.DefaultFileClickListener;
import listener.FileClickListener;

import mime.MimeTypeUtils;

import app.file.MessageTypeUtils;
import app.file.RcsConversationUtils;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

public class RcsMultiCardView extends FrameLayout {

    private static final String TAG = "RcsMultiCardView";

    /**
     * Prefix matched against the MIME type of "other" files to decide whether to report a
     * statistics event.
     */
    private static final String TYPE_AUDIO = "audio";

    /**
     * Forwarded to the adapter by setScroll, but only when an adapter already exists.
     */
    private boolean mIsScroll = false;

    /**
     * Set in init; horizontal movement must exceed this many pixels before the parent is told not
     * to intercept.
     */
    private int mTouchSlop;

    private RcsMultiCard mRcsMultiCard;

    private Pattern mPattern;

    /**
     * Added before each int cast so touch coordinates round to the nearest pixel instead of
     * truncating, e.g. 10.6 becomes 11 rather than 10.
     */
    private float mDefaultOffest = 0.5f;

    /**
     * Pointer whose movement drives drag detection; replaced by each new pointer down, so the most
     * recent finger wins.
     */
    private int mScrollPointerId;

    private int mInitialTouchX;

    private int mInitialTouchY;

    /**
     * Cached scroll entries are int arrays of {adapter position, left offset}; these three values
     * give the expected length and the index of each part.
     */
    private int mScrollPostionSize = 2;

    private int mScrollPostionIndex = 0;

    private int mScollOffestIndex = 1;

    /**
     * Receives whatever is passed to setOnClickListener and is handed to the adapter only when the
     * adapter is first created.
     */
    private View.OnClickListener mOpenSearchThreadListener;

    private HwRecyclerView mChatbotMessageListView;

    private RelativeLayout mParentView;

    private MultiCardAdapter mChatbotCardMessageAdapter;

    /**
     * Shared map from message id string to {position, offset}, supplied through setScrollPostion;
     * written when scrolling goes idle and read on bind.
     */
    private Map<String, int[]> mScrollCache;

    /**
     * Posted on ACTION_DOWN with the long-press timeout and removed on drag, pointer loss, up or
     * cancel, so it runs only for a held, still touch.
     */
    private Runnable mLongClickRunnable = null;

    /**
     * Kept so that only one failed-download dialog shows at a time and so it can be dismissed on
     * detach.
     */
    private AlertDialog mDownFailedDialog;

    private RcsMaapCardMessageListItem.SuggestionClickListener mListener;

    private Context mContext;

    private FileClickListener mFileClickListener;

    /**
     * All four constructors keep the given context (used for adapters, dialogs and intents) and
     * call init before inflation completes.
     */
    public RcsMultiCardView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RcsMultiCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RcsMultiCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public RcsMultiCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Binds one card message into this view, which may be reused for another message. It does
     * nothing until onFinishInflate has found the list view. Listener, height map and click
     * callbacks reach the adapter only when it is created here; later binds just replace its data.
     */
    public void bindMultiCardMessage(Pattern pattern, String address,
            RcsMultiCard rcsMultiCard, Map<String, Boolean> cardDownLoadMap,
            Map<String, Integer> cardTextHeightMap) {
        if (rcsMultiCard == null || mChatbotMessageListView == null) {
            CspLog.log(TAG, "rcsMultiCard is null return");
            return;
        }
        CspLog.i(TAG, "bindMultiCardMessage" + rcsMultiCard.getMsgId());
        mPattern = pattern;
        mRcsMultiCard = rcsMultiCard;
        // mParentView comes from onFinishInflate; resetting it to wrap content lets the height
        // follow the newly bound cards.
        ViewGroup.LayoutParams layoutParams = mParentView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParentView.setLayoutParams(layoutParams);
        // Must follow the assignment of mRcsMultiCard, because the cache lookup uses its message
        // id.
        scrollToLastPosition();
        // Reused view: the adapter is already wired, so only the cards, pattern, address and
        // download map are replaced.
        if (mChatbotMessageListView.getAdapter() instanceof MultiCardAdapter) {
            mChatbotCardMessageAdapter =
                    (MultiCardAdapter) mChatbotMessageListView.getAdapter();
            mChatbotCardMessageAdapter.updateCardItems(mPattern,
                    address, mRcsMultiCard, cardDownLoadMap);
        } else {
            mChatbotCardMessageAdapter =
                    new MultiCardAdapter(mContext, mPattern,
                            address, mRcsMultiCard,
                            mChatbotMessageListView, cardDownLoadMap);
            mChatbotCardMessageAdapter.setCardHeightMap(cardTextHeightMap);
            mChatbotCardMessageAdapter.setListener(mListener);
            mChatbotCardMessageAdapter.setOpenThreadListener(mOpenSearchThreadListener);
            mChatbotCardMessageAdapter.setClickDownListener(
                    new MultiCardAdapter.ClickDownloadFileListener() {
                        @Override
                        public void openLoadFile(ChatbotCardItem cardItem) {
                            handleWhenClickFile(cardItem);
                        }

                        @Override
                        public void downLoadFile(ChatbotCardItem cardItem) {
                            downLoadByCmcc(cardItem);
                        }

                        @Override
                        public void showFailedDialog() {
                            showDownloadFailedDialog();
                        }
                    });
            mChatbotMessageListView.setAdapter(mChatbotCardMessageAdapter);
        }
    }

    /**
     * Builds a Bundle describing the card's file (cache key, message id, content type, download
     * URL, local path and size) and opens RcsChatbotPreViewActivity with it. The thumbnail path is
     * added only when the card has a thumbnail icon and that file already exists. When the
     * background RCS profile requires a warning, the start is deferred to the mobile-data prompt
     * instead.
     */
    private void downLoadByCmcc(ChatbotCardItem cardItem) {
        Bundle bundle = new Bundle();
        bundle.putString("rcs_item_cache_key",
                ChatbotUtils.getCardCacheKey(cardItem, false));
        bundle.putLong("rcs_item_msgid", cardItem.getMsgId());
        bundle.putString("rcs_item_file_type", cardItem.getContentType());
        bundle.putString("rcs_item_file_url", cardItem.getDownloadUrl());
        bundle.putString("rcs_item_file_path", cardItem.getSaveLocalPath());
        bundle.putLong("rcs_item_totalsize", cardItem.getFileSize());
        if (cardItem.getThumbnailIcon() != null
                && new File(cardItem.getSaveLocalThumbPath()).exists()) {
            bundle.putString(
                    "rcs_item_thumbnail", cardItem.getSaveLocalThumbPath());
        }
        Intent preview = new Intent();
        preview.putExtras(bundle);
        preview.setClass(mContext, RcsChatbotPreViewActivity.class);
        boolean isNeedShowWarningDialog =
                FeatureManager.getBackgroundRcsProfile().isNeedShowWarningDialog(
                        getContext(), LayoutUtils.getWarningDialogParam());
        if (isNeedShowWarningDialog) {
            // With a non-Activity context this passes null, and showMobileWarningDialog then
            // returns without starting the preview.
            showMobileWarningDialog(getActivityContext().orElse(null), preview);
        } else {
            try {
                // A missing activity is only logged; the click has no other effect.
                getContext().startActivity(preview);
            } catch (ActivityNotFoundException e) {
                CspLog.d(TAG, "start RcsReceivePreViewActivity error");
            }
        }
    }

    /**
     * Yields the Activity only when the constructor's context is itself an Activity instance; any
     * other context, including a wrapper around an Activity, gives an empty result.
     */
    public Optional<Activity> getActivityContext() {
        if (mContext == null) {
            return Optional.empty();
        }
        if (mContext instanceof Activity) {
            return Optional.ofNullable((Activity) mContext);
        }
        return Optional.empty();
    }

    /**
     * Dispatches by file type in a fixed order: audio first, then image; video and all other files
     * share the generic ACTION_VIEW path. A null item is ignored.
     */
    public void handleWhenClickFile(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        if (cardItem.isAudioFileType()) {
            handleWhenClickAudioFile(cardItem);
        } else if (cardItem.isImageFileType()) {
            handleWhenClickImageFile(cardItem);
        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            handleStartActivityIntent(cardItem, intent);
        }
    }

    /**
     * Points the intent at a content URI for the saved local path, with the MIME type derived from
     * that path. Video goes through the video-player intent builder, and everything else through
     * buildViewIntent by content type. The built intent is then started with
     * ActivityLauncher.startActivitySafely.
     */
    private void handleStartActivityIntent(ChatbotCardItem cardItem, Intent intent) {
        File file = new File(cardItem.getSaveLocalPath());
        Intent innerIt;
        if (cardItem.isVideoFileType()) {
            intent.setDataAndType(MessageTypeUtils.getFileUri(mContext, file),
                    MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath()));
            innerIt =
                    ActivityLauncher.buildVideoIntent(mContext, intent, ActivityLauncher.getVideoPlayerTarget());
        } else {
            Uri contentUri =
                    MessageTypeUtils.getFileUri(mContext, file);
            String contentType =
                    MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath());
            intent.setDataAndType(contentUri, contentType);
            innerIt =
                    ActivityLauncher.buildViewIntent(mContext, intent, contentType);
            // For "other" files whose MIME type starts with "audio", a statistics event is
            // reported before launch, e.g. "audio/flac" reports and "application/pdf" does not.
            if (cardItem.isOtherFileType()) {
                if (!TextUtils.isEmpty(contentType)
                        && contentType.startsWith(TYPE_AUDIO)) {
                    StatisticalHelper.reportEvent(mContext, 2606);
                }
            }
        }
        // setFlags replaces any flags the builder set, leaving the read-URI grant so the receiving
        // app can open the file URI.
        innerIt.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        innerIt.putExtra("SingleItemOnly", true);
        IntentExEx.addHwFlags(innerIt, 16);
        ActivityLauncher.startActivitySafely(mContext, innerIt);
    }

    /**
     * Opens the saved image through MessageTypeUtils using the default file click listener created
     * in init.
     */
    private void handleWhenClickImageFile(ChatbotCardItem cardItem) {
        Bundle bundle = new Bundle();
        bundle.putLong("thread_id", cardItem.getThreadId());
        bundle.putInt("chat_type", 1);
        MessageTypeUtils.openImageFile(
                mContext, cardItem.getSaveLocalPath(), null, mFileClickListener);
    }

    /**
     * Builds an ACTION_VIEW intent for the saved audio file with a read grant and the
     * SingleItemOnly extra, wraps it by MIME type through buildViewIntent, and starts it.
     */
    private void handleWhenClickAudioFile(ChatbotCardItem cardItem) {
        final Intent viewAudio = new Intent(android.content.Intent.ACTION_VIEW);
        File audioFile = new File(cardItem.getSaveLocalPath());
        viewAudio.setDataAndType(MessageTypeUtils.getFileUri(mContext,
                audioFile), MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath()));
        viewAudio.putExtra("SingleItemOnly", true);
        viewAudio.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String dataPath = MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath());
        Intent intent = ActivityLauncher.buildViewIntent(mContext, viewAudio, dataPath);
        ActivityLauncher.startActivitySafely(mContext, intent);
    }

    /**
     * Runs from every constructor, so mTouchSlop and mFileClickListener are set before any touch
     * or file click can reach this view.
     */
    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mFileClickListener = new DefaultFileClickListener(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps a dialog from outliving the window it was shown in; clearing the
        // field lets the next failure build a new one.
        if (mDownFailedDialog != null) {
            if (mDownFailedDialog.isShowing()) {
                mDownFailedDialog.dismiss();
            }
            mDownFailedDialog = null;
        }
    }

    /**
     * Without a map, positions are neither restored on bind nor recorded on scroll, and every bind
     * starts at card 0.
     */
    public void setScrollPostion(Map<String, int[]> scrollCache) {
        this.mScrollCache =  scrollCache;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mParentView = findViewById(R.id.recycle_parent);
        mChatbotMessageListView = findViewById(R.id.card_message_list);
        // Layout manager, spacing and scroll listener are attached once per inflation, not per
        // bind, so reuse across messages keeps a single listener.
        mChatbotMessageListView.setExtensible(true);
        mChatbotMessageListView.setItemViewCacheSize(-1);
        int interval = (int) mContext.getResources()
                .getDimension(R.dimen.margin_m);
        mChatbotMessageListView.addItemDecoration(new SpacesItemDecoration(interval));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mChatbotMessageListView.setLayoutManager(linearLayoutManager);
        mChatbotMessageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView == null || mRcsMultiCard == null) {
                    return;
                }
                // Records only when scrolling settles. The left edge is negative when a card is
                // partly scrolled off, e.g. card 2 with 40 px hidden stores {2, -40}, which
                // scrollToPositionWithOffset later reproduces.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrollCache != null) {
                    RecyclerView.LayoutManager layoutManager =
                            mChatbotMessageListView.getLayoutManager();
                    // In this horizontal layout, child 0 is the leftmost laid-out card, which is
                    // not necessarily adapter position 0.
                    View firstChild = layoutManager.getChildAt(0);
                    if (firstChild == null) {
                        return;
                    }
                    int offest = firstChild.getLeft();
                    int position = layoutManager.getPosition(firstChild);
                    mScrollCache.put(String.valueOf(mRcsMultiCard.getMsgId()),
                            new int[] {
                            position, offest
                    });
                }
            }
        });
    }

    /**
     * Puts a fixed gap to the right of every card, including the last, and none on the left.
     */
    private static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int mSpace;

        SpacesItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            outRect.right = mSpace;
        }
    }

    /**
     * Restores the saved scroll for the current message. It falls back to position 0 when there is
     * no cache, no entry, an entry of the wrong length or a non-linear layout manager, so a reused
     * view never keeps another message's scroll.
     */
    private void scrollToLastPosition() {
        if (mScrollCache == null) {
            mChatbotMessageListView.scrollToPosition(0);
            return;
        }
        int[] postions =
                mScrollCache.get(String.valueOf(mRcsMultiCard.getMsgId()));
        if (postions == null || postions.length != mScrollPostionSize) {
            mChatbotMessageListView.scrollToPosition(0);
            return;
        }
        LinearLayoutManager layoutManager = null;
        if (mChatbotMessageListView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager =
                    (LinearLayoutManager) mChatbotMessageListView.getLayoutManager();
        }
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(
                    postions[mScrollPostionIndex], postions[mScollOffestIndex]);
        } else {
            mChatbotMessageListView.scrollToPosition(0);
        }
    }

    public void setLongClickRunnable(Runnable longClickRunnable) {
        this.mLongClickRunnable = longClickRunnable;
    }

    /**
     * The flag is stored even before an adapter exists, but a newly created adapter is not given
     * it; it reaches the adapter only on a call made after creation.
     */
    public void setScroll(boolean scroll) {
        mIsScroll = scroll;
        if (mChatbotCardMessageAdapter == null) {
            return;
        }
        mChatbotCardMessageAdapter.setScorll(mIsScroll);
    }

    /**
     * Never intercepts for itself on a move; it only steers whether the parent may intercept and
     * leaves scrolling to the child RecyclerView. On every other path it falls through to the
     * FrameLayout default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        final int actionMasked = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // Starts tracking the first pointer, rounding its start coordinates, and arms the
                // long-click timer.
                mScrollPointerId = MotionEventCompat.getPointerId(ev, 0);
                mInitialTouchX = (int) (ev.getX() + mDefaultOffest);
                mInitialTouchY = (int) (ev.getY() + mDefaultOffest);
                if (mLongClickRunnable != null) {
                    postDelayed(mLongClickRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger becomes the tracked pointer, and distances are measured from
                // where it touched down.
                mScrollPointerId = MotionEventCompat.getPointerId(ev, actionIndex);
                mInitialTouchX =
                        (int) (MotionEventCompat.getX(ev, actionIndex) + mDefaultOffest);
                mInitialTouchY =
                        (int) (MotionEventCompat.getY(ev, actionIndex) + mDefaultOffest);
                break;
            case MotionEvent.ACTION_MOVE:
                final int index = MotionEventCompat.findPointerIndex(ev, mScrollPointerId);
                // The tracked pointer is gone from this event, so the long click is cancelled and
                // the event is not intercepted.
                if (index < 0) {
                    if (mLongClickRunnable != null) {
                        removeCallbacks(mLongClickRunnable);
                    }
                    return false;
                }
                final int x = (int) (MotionEventCompat.getX(ev, index) + mDefaultOffest);
                final int y = (int) (MotionEventCompat.getY(ev, index) + mDefaultOffest);
                int dx = x - mInitialTouchX;
                int dy = y - mInitialTouchY;
                // Horizontal drag beyond touch slop: keep the parent from taking the gesture
                boolean shouldIntercept = Math.abs(dx) > mTouchSlop && Math.abs(dx) >= Math.abs(dy);
                // Example with a slop of 24: dx=30 and dy=10 claims the gesture; dx=30 and dy=35,
                // or dx=20, lets the parent intercept again.
                if (shouldIntercept) {
                    ViewParent parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(true);
                    if (mLongClickRunnable != null) {
                        removeCallbacks(mLongClickRunnable);
                    }
                    return false;
                }
                ViewParent parent = getParent();
                parent.requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancelling here keeps a tap released before the timeout from triggering the long
            // click.
            case MotionEvent.ACTION_UP:
                if (mLongClickRunnable != null) {
                    removeCallbacks(mLongClickRunnable);
                }
                break;
            default:
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setListener(RcsMaapCardMessageListItem.SuggestionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Skips creating a second dialog while one is showing. The only button has no listener, so it
     * just closes the dialog.
     */
    private void showDownloadFailedDialog() {
        if (mDownFailedDialog != null && mDownFailedDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(ThemeDrawableCache.getString(R.string.cannot_download_image_dialog_message));
        builder.setTitle(R.string.download_failed);
        builder.setPositiveButton(R.string.requires_sms_permissions_close_button, null);
        mDownFailedDialog = builder.create();
        mDownFailedDialog.show();
    }

    /**
     * Does not register a click on this FrameLayout; the listener is stored for the adapter, which
     * receives it only when it is created.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.mOpenSearchThreadListener = l;
    }

    /**
     * Callback for the traffic prompt: confirming starts the held preview intent from the held
     * Activity, logging only if no activity matches; declining does nothing.
     */
    private static class MobileWaringDialog implements RcsConversationUtils.DialogClickListener {

        private Activity mActivity;

        private Intent mIntent;

        @Override
        public void positiveClick() {
            try {
                mActivity.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                CspLog.d(TAG, "start RcsReceivePreViewActivity error");
            }
        }

        @Override
        public void negativeClick() {
        }

        public MobileWaringDialog(Activity activity, Intent intent) {
            this.mActivity = activity;
            this.mIntent = intent;
        }
    }

    /**
     * Shows the mobile-data prompt, which launches the intent only when the user confirms; a null
     * Activity skips both the prompt and the launch.
     */
    public void showMobileWarningDialog(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        RcsConversationUtils.showTrafficPrompt(
                activity, new MobileWaringDialog(activity, intent), false);
    }
}
