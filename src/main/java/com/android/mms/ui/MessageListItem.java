package com.android.mms.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.provider.Telephony.Sms;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.mms.ui.views.MmsViewSuperLayout;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.SpandTextCallbacks;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.CommonGatherLinks;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import app.alvavio.ViewUtils;

/**
 * One message of a conversation: its text (and the slides of a multimedia message) in a bubble,
 * on the right when sent and on the left when received, with its time, status and lock, the day
 * over it when a new day starts, and a check box while messages are selected.
 */
public class MessageListItem extends AvatarWidget implements SpandTextCallbacks.SpandTouchListener,
        MultiModeRecycleView.EditableCheckable {
    /** Item types of a received and a sent message; they place the status row. */
    protected static final int ITEM_TYPE_RECEIVED = 7;
    protected static final int ITEM_TYPE_SENT = 8;

    protected SpandTextView messageTextView;
    protected HwCheckBox selectCheckBox;
    protected HwTextView dateView;
    protected HwImageView lockedIndicator;
    protected HwTextView statusView;
    protected RelativeLayout layoutViewSuperParent;
    protected LinearLayout msgTypeAndTimeLayout;
    protected View messageBlockSuper;
    protected View messageBlock;
    protected HwImageView networkTypeIcon;
    protected HwImageView failedIndicator;
    protected HwTextView timePhaseView;
    protected HwTextView msgTypeView;
    protected MmsViewSuperLayout slideShowModeView;
    protected View resendLayout;
    /** The warning under a text that holds risky links. */
    protected HwTextView riskUrlTips;

    protected int mItemType;
    protected HwCustMessageListItem custMessageListItem;
    protected MessageItem message;
    protected int position;
    protected boolean isSameMessage;
    protected boolean isGroupEnd;
    protected boolean showAvatar;
    protected boolean isLeftAligned;
    protected boolean isSatelliteMessage;
    protected boolean isDelayedRefresh;
    protected float fontScale = 1.0f;
    protected final ItemRefresher itemRefresher = new ItemRefresher();
    protected MessageLoadCallback messageLoadCallback;
    protected MmsViewSuperLayout.OnLoadImageCompleteListener imageLoadCompleteListener;
    protected ResendListener resendListener;

    private TextSpanLinkingCache textSpanCache;
    private SpannableStringBuilder cachedLinkingMessage;
    private MessageRecyclerView listView;
    private Handler msgListItemHandler;
    private ItemLayoutCallback itemLayoutCallback;
    private View.OnClickListener mmsLongClickListener;
    private String searchString;
    private boolean needShowTimePhase;
    private boolean needShowMsgType;
    private boolean fromNotification;
    private boolean editable;
    private boolean multiChoice;
    private boolean checked;
    private boolean checkBoxEnabled = true;
    private boolean checkBoxAnimation;
    private int flingState;
    private boolean previewForward;
    private ForwardDialogRefresher previewDialogCallback;

    /** Told when a message of the list is shown. */
    public interface MessageLoadCallback {
        void onMessageLoaded(MessageItem item, View view);
    }

    /** Told when a shown message changed its height. */
    public interface ItemLayoutCallback {
        void onItemLayoutChanged(MessageListItem item);
    }

    /**
     * Gives the item the text of its message with its links found, and brings its check box and
     * status up to date.
     */
    public class ItemRefresher {
        public SpannableStringBuilder getLinkingMessage(long key) {
            return textSpanCache == null ? null : textSpanCache.get(key);
        }

        public void refresh(MessageListItem item) {
            item.updateCheckState();
        }
    }

    /** Sends a message that failed again. */
    protected class ResendListener implements View.OnClickListener {
        public ResendListener() {
        }

        @Override
        public void onClick(View v) {
            if (message != null && msgListItemHandler != null) {
                msgListItemHandler.obtainMessage(MSG_RESEND, message).sendToTarget();
            }
        }
    }

    /** The message of the handler of the list that resends the message in its obj. */
    public static final int MSG_RESEND = 1;

    public MessageListItem(Context context) {
        super(context);
        init(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Sets up what the item needs before it is shown. */
    protected void init(Context context) {
        Object custObj = HwCustUtils.createObj(HwCustMessageListItem.class, context);
        if (custObj instanceof HwCustMessageListItem) {
            custMessageListItem = (HwCustMessageListItem) custObj;
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.message_block;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /** Finds the views of the layout; a layout may leave some out. */
    protected void findViews() {
        messageTextView = findViewById(R.id.text_view);
        if (messageTextView != null) {
            messageTextView.setSpandTouchMonitor(this);
        }
        selectCheckBox = findViewById(R.id.select);
        dateView = findViewById(R.id.date_view);
        lockedIndicator = findViewById(R.id.locked_indicator);
        statusView = findViewById(R.id.status);
        layoutViewSuperParent = findViewById(R.id.mms_layout_view_super_parent);
        msgTypeAndTimeLayout = findViewById(R.id.msg_type_and_time_phase);
        messageBlockSuper = findViewById(R.id.message_block_super);
        messageBlock = findViewById(R.id.message_block);
        networkTypeIcon = findViewById(R.id.subscriptionnetworktype);
        failedIndicator = findViewById(R.id.failed_indicator);
        timePhaseView = findViewById(R.id.time_phase);
        msgTypeView = findViewById(R.id.msg_type);
        slideShowModeView = findViewById(R.id.slide_show_mode_view);
        resendLayout = findViewById(R.id.message_resend_ll);
        riskUrlTips = findViewById(R.id.risk_url_tips);
    }

    // ---------------------------------------------------------------- binding

    /**
     * Shows the message.
     *
     * @param convHasMultiSubs whether the avatar is shown (a conversation with several senders)
     * @param position the row of the message
     * @param isGroupEnd whether the message ends a run of messages from one sender
     * @param defaultAvatarName the name the avatar shows without an address
     */
    public void bind(MessageItem msgItem, boolean convHasMultiSubs, int position, boolean isGroupEnd,
            String defaultAvatarName) {
        if (msgItem == null) {
            return;
        }
        isSameMessage = message != null && message.mMsgId == msgItem.mMsgId;
        this.isGroupEnd = isGroupEnd;
        this.position = position;
        message = msgItem;
        showAvatar = convHasMultiSubs && msgItem.isInComingMessage();
        if (msgItem.mThreadId > 0) {
            setThreadId(msgItem.mThreadId);
        }
        if (showAvatar) {
            updateAvatarIcon(msgItem.mAddress != null ? msgItem.mAddress : defaultAvatarName);
        } else {
            hideAvatarIcon();
        }
        isLeftAligned = msgItem.isInComingMessage();
        mItemType = isLeftAligned ? ITEM_TYPE_RECEIVED : ITEM_TYPE_SENT;
        updateTimePhase();
        bindCommonMessage(msgItem, isGroupEnd);
        onBindComplete();
    }

    private void updateTimePhase() {
        if (timePhaseView != null) {
            boolean show = isNeedShowTimePhase() && !previewForward;
            timePhaseView.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                timePhaseView.setText(buildTime(message.mDate, true));
            }
        }
        if (msgTypeView != null) {
            msgTypeView.setVisibility(needShowMsgType && message.isMms() ? VISIBLE : GONE);
            msgTypeView.setText(R.string.mms_message_type);
        }
    }

    /** Binds the parts every kind of message has: its body, click handling and state. */
    protected void bindCommonMessage(MessageItem msgItem, boolean isGroupEnd) {
        setGravity(isLeftAligned ? Gravity.START : Gravity.END);
        if (messageBlockSuper instanceof LinearLayout) {
            ((LinearLayout) messageBlockSuper).setGravity(isLeftAligned ? Gravity.START : Gravity.END);
        }
        if (messageBlock != null) {
            messageBlock.setBackgroundResource(isLeftAligned ? R.drawable.message_pop_incoming_bg
                    : R.drawable.message_pop_send_bg);
        }
        adjustMarginsByItemType();
        bindMessageBody(isSameMessage, isGroupEnd);
        setItemClickListener();
        refreshState();
    }

    /** Shows the slides of a multimedia message under its text; other messages have none. */
    protected void bindAttachment(MessageItem msgItem, boolean isGroupEnd) {
        if (slideShowModeView == null) {
            return;
        }
        if (msgItem != null && msgItem.isMms()) {
            slideShowModeView.setVisibility(VISIBLE);
            slideShowModeView.setOnLoadImageComplete(imageLoadCompleteListener);
            slideShowModeView.setOnSlideClickListener(this::onMmsClick);
            slideShowModeView.bindMessageItem(msgItem);
            if (custMessageListItem != null) {
                custMessageListItem.setSearchString(slideShowModeView, searchString);
            }
        } else {
            slideShowModeView.setVisibility(GONE);
        }
    }

    /** Binds the text of the message and, for a multimedia message, its slides. */
    protected void bindMessageBody(boolean isSameMessage, boolean isGroupEnd) {
        setCacheLinkingMessage(itemRefresher.getLinkingMessage(
                MessageListCursorAdapter.getMessageThreadId(message.mType, message.mMsgId)));
        if (!isSameMessage) {
            messageTextView.resetSpanList();
        }
        CharSequence formatted = message.getCachedFormattedMessage();
        if (formatted == null) {
            String body = message.isMms() && !TextUtils.isEmpty(message.mSubject)
                    ? getContext().getString(R.string.inline_subject_new, message.mSubject)
                            + (TextUtils.isEmpty(message.mBody) ? "" : "\n" + message.mBody)
                    : message.mBody;
            formatted = LayoutUtils.formatMessage(body, message.mSubId, message.getHighlight(),
                    message.getTextContentType(), fontScale);
            message.setCachedFormattedMessage(formatted);
        }
        if (TextUtils.isEmpty(formatted)) {
            messageTextView.setVisibility(GONE);
            messageTextView.setText("");
        } else {
            messageTextView.setVisibility(VISIBLE);
            setTextContent(isSameMessage, true, formatted);
        }
        ViewUtils.bindHintText(riskUrlTips,
                message.mRiskUrlPosInBody != null && message.mRiskUrlPosInBody.length > 0);
        bindAttachment(message, isGroupEnd);
        if (dateView != null) {
            dateView.setVisibility(VISIBLE);
            dateView.setText(message.mTimestamp);
        }
        setLockedIconVisibility(message.isLocked());
        if (failedIndicator != null) {
            boolean failed = message.isFailedMessage();
            failedIndicator.setVisibility(failed ? VISIBLE : GONE);
            if (failed) {
                if (resendListener == null) {
                    resendListener = new ResendListener();
                }
                bindResendClick(failedIndicator, resendListener);
            }
        }
        if (messageLoadCallback != null) {
            messageLoadCallback.onMessageLoaded(message, this);
        }
    }

    /**
     * Shows the text: the one with its links found when it is cached for the message, else the
     * text given, whose links are then found and cached.
     */
    public void setTextContent(boolean isSameMessage, boolean showText, CharSequence text) {
        if (!showText) {
            messageTextView.setText(text);
            return;
        }
        if (cachedLinkingMessage != null && isSameMessage) {
            messageTextView.setText(cachedLinkingMessage);
            return;
        }
        // The links: the addresses, dates and risky links whose places the message keeps, then the
        // web addresses, e-mail addresses and numbers found in the text.
        messageTextView.setText(text, message == null ? null : CommonGatherLinks.getTextSpans(message.mAddrPosInBody,
                message.mDatePosInBody, message.mRiskUrlPosInBody, text, message.mDate));
        SpannableStringBuilder linked = new SpannableStringBuilder(messageTextView.getText());
        setCacheLinkingMessage(linked);
        if (textSpanCache != null && message != null) {
            textSpanCache.put(MessageListCursorAdapter.getMessageThreadId(message.mType, message.mMsgId), linked);
        }
        messageTextView.setText(linked);
        if (custMessageListItem != null) {
            custMessageListItem.highlightWord(messageTextView, messageTextView.getCurrentTextColor());
        }
    }

    public void setCacheLinkingMessage(SpannableStringBuilder linkingMessage) {
        cachedLinkingMessage = linkingMessage;
    }

    /** The status row sits on the inner side of the bubble. */
    protected void adjustMarginsByItemType() {
        if (msgTypeAndTimeLayout != null) {
            msgTypeAndTimeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (resendLayout instanceof LinearLayout) {
            ((LinearLayout) resendLayout).setGravity(mItemType == ITEM_TYPE_RECEIVED ? Gravity.START : Gravity.END);
        }
    }

    /** Whether the views of the status row are laid out in a row of their own. */
    protected boolean hasLinearLayoutParams() {
        return dateView != null && dateView.getLayoutParams() instanceof LinearLayout.LayoutParams;
    }

    /** The binding is done; a multimedia message asks the list to lay it out again. */
    public void onBindComplete() {
        if (itemLayoutCallback != null && message != null && message.isMms()) {
            itemLayoutCallback.onItemLayoutChanged(this);
        }
    }

    /** Long texts wrap at most at a part of the screen's width. */
    protected void setChatBodyMaxWidth(MessageItem msgItem) {
        int width = getResources().getDisplayMetrics().widthPixels;
        messageTextView.setMaxWidth(isLandsacpe() ? width / 2 : width * 3 / 4);
    }

    /** Shows whether the message is being sent, failed, or was delivered. */
    protected void setMsgStatus(MessageItem item) {
        if (item.isFailedMessage()) {
            setMessageStatusTextAndColor(R.string.message_send_failed);
        } else if (item.isOutgoingMessage()) {
            setMessageStatusTextAndColor(R.string.message_sending);
        } else if (item.getBoxId() == Sms.MESSAGE_TYPE_SENT && item.mDeliveryStatus == Sms.STATUS_COMPLETE) {
            setMessageStatusTextAndColor(R.string.message_delivered);
        } else {
            clearMessageStatus();
        }
    }

    protected void setMessageStatusTextAndColor(int textId) {
        if (statusView == null) {
            return;
        }
        statusView.setVisibility(VISIBLE);
        statusView.setText(textId);
        statusView.setTextColor(getContext().getColor(textId == R.string.message_send_failed
                ? R.color.error_text : R.color.list_secondary_text));
    }

    public void clearMessageStatus() {
        if (statusView != null) {
            statusView.setText("");
            statusView.setVisibility(GONE);
        }
    }

    /** Brings the check box, the width and the status of the message up to date. */
    protected void refreshState() {
        if (isDelayedRefresh) {
            postDelayed(() -> itemRefresher.refresh(this), 500L);
        } else {
            itemRefresher.refresh(this);
        }
        setChatBodyMaxWidth(message);
        setMsgStatus(message);
        if (needsStatusUpdate()) {
            updateStatusView();
        }
    }

    /** A message still going out keeps changing its status. */
    public boolean needsStatusUpdate() {
        return message != null && message.isOutgoingMessage();
    }

    public void updateStatusView() {
        if (message != null) {
            setMsgStatus(message);
        }
    }

    protected void setLockedIconVisibility(boolean locked) {
        setViewVisibility(lockedIndicator, locked ? VISIBLE : GONE);
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void bindResendClick(View view, ResendListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * Taps on the item select it while the list is edited, else a tap on a multimedia message opens
     * its slides; a long press on a multimedia message opens its menu.
     */
    public void setItemClickListener() {
        View target = messageBlock != null ? messageBlock : this;
        if (messageBlock != null) {
            messageBlock.setOnClickListener(this::onMmsClick);
        }
        target.setOnLongClickListener(mmsLongClickListener == null ? null : v -> {
            mmsLongClickListener.onClick(this);
            return true;
        });
    }

    /**
     * While selecting, the tap selects the item. Else a picture of a multimedia message opens the
     * preview of its slides and the rest of its bubble plays them.
     */
    private void onMmsClick(View view) {
        if (editable) {
            performClick();
        } else if (message != null && message.isMms() && !previewForward) {
            if (view instanceof ImageView) {
                DialogStyler.openSlideshowPreview(getContext(), message.getSlideshow());
            } else {
                LayoutUtils.viewSlideshow(getContext(), message.mMessageUri, message.mSlideshow, 132, null);
            }
        }
    }

    /** The check box follows edit mode and selection. */
    void updateCheckState() {
        if (selectCheckBox != null) {
            selectCheckBox.setVisibility(editable && multiChoice && !previewForward ? VISIBLE : GONE);
            selectCheckBox.setEnabled(checkBoxEnabled);
            selectCheckBox.setChecked(checked);
        }
    }

    public boolean isNeedShowTimePhase() {
        return needShowTimePhase;
    }

    public boolean isLandsacpe() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public MessageItem getMessageItem() {
        return message;
    }

    // ---------------------------------------------------------------- set by the adapter

    public void setListView(MessageRecyclerView listView) {
        this.listView = listView;
    }

    public void setTextSpanLinkingCache(TextSpanLinkingCache cache) {
        textSpanCache = cache;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setItemLayoutCallback(ItemLayoutCallback callback) {
        itemLayoutCallback = callback;
    }

    public void setOnLoadImageComplete(MmsViewSuperLayout.OnLoadImageCompleteListener listener) {
        imageLoadCompleteListener = listener;
    }

    public void setMessageLoadCallback(MessageLoadCallback callback) {
        messageLoadCallback = callback;
    }

    public void setTextScale(float scale) {
        fontScale = scale;
        if (messageTextView != null) {
            messageTextView.setTextScaleX(1.0f);
            messageTextView.setTextSize(getResources().getDimension(R.dimen.message_text_size)
                    / getResources().getDisplayMetrics().scaledDensity * scale);
        }
    }

    public void setMmsLongLongClickListener(View.OnClickListener listener) {
        mmsLongClickListener = listener;
    }

    public void setFlingState(int state) {
        flingState = state;
    }

    public void setNeedShowTimePhase(boolean show) {
        needShowTimePhase = show;
    }

    public void setNeedShowMsgType(boolean show) {
        needShowMsgType = show;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public void setMsgListItemHandler(Handler handler) {
        msgListItemHandler = handler;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
        updateCheckState();
    }

    public void setCheckBoxEnable(boolean enabled) {
        checkBoxEnabled = enabled;
        updateCheckState();
    }

    /** Shows the check box while editable, checked as given. */
    public void setChecked(boolean isEditable, boolean isChecked) {
        editable = isEditable;
        checked = isChecked;
        updateCheckState();
    }

    // ---------------------------------------------------------------- EditableCheckable

    @Override
    public void setEditAble(boolean isEditable) {
        editable = isEditable;
        updateCheckState();
    }

    @Override
    public void setEditAble(boolean isEditable, boolean animate) {
        checkBoxAnimation = animate;
        setEditAble(isEditable);
    }

    @Override
    public boolean isEditAble() {
        return editable;
    }

    @Override
    public long getItemId() {
        return message == null ? -1L : MessageListCursorAdapter.getCacheKey(message.mType, message.mMsgId);
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean animate) {
        checkBoxAnimation = animate;
    }

    @Override
    public void setChecked(boolean isChecked) {
        checked = isChecked;
        updateCheckState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    // ---------------------------------------------------------------- touches on the text

    @Override
    public void onTouchLink(ClickableSpan link) {
        if (!editable) {
            link.onClick(messageTextView);
        }
    }

    @Override
    public boolean onDoubleTapUp(boolean isLink) {
        return false;
    }

    @Override
    public void onTouchOutsideSpanText() {
        if (editable && listView != null) {
            performClick();
        }
    }

    @Override
    public void onSpanTextPressed(boolean pressed) {
        setPressed(pressed);
    }

    @Override
    public boolean isEditTextClickable() {
        return !editable;
    }

    // ---------------------------------------------------------------- forward preview

    /** The forward dialog the item is previewed in. */
    public void setPreviewForwardDialogCallBack(ForwardDialogRefresher callback) {
        previewDialogCallback = callback;
    }

    /**
     * Shows the message as it will be forwarded: its edited text, or its text with the line of
     * its source when that is sent, else its text; dimmed when it will not be sent.
     */
    public void bindForPreview(MessageItem item, int position, boolean sendEnabled, String forwardSource) {
        previewForward = true;
        bind(item, false, position, true, null);
        String text;
        if (item.isForwardMessageEdited()) {
            text = item.getForwardTextBodyEdited();
        } else if (item.isSendForwardSource() && item.getForwardTextBodyWithForwardSource() != null) {
            text = item.getForwardTextBodyWithForwardSource();
        } else {
            text = item.getForwardTextBodyOriginal();
        }
        if (text != null) {
            messageTextView.setText(text);
        }
        setAlpha(sendEnabled && item.isNeedSendWhenForward() ? 1.0f : 0.4f);
    }

    /** The item shows in the preview of a forward: without date and check box. */
    public void setPreviewForwardMessageListItem(boolean isPreview) {
        previewForward = isPreview;
    }

    public boolean isPreviewForwardMessageListItem() {
        return previewForward;
    }
}
