/*
 * Renders one conversation row for a satellite message, using the MessageListItem fields with its
 * own layout. bind stores the item and flags, sets the avatar and the type/time header, and calls
 * bindCommonMessage. That pads the header, runs bindMessageBody for text, attachment, status and
 * lock icon, then refreshState. bind then applies bubble styling, the coordinate line and
 * attachment padding. While the slideshow is not yet loaded, setAttachmentLoaded registers a
 * listener that rebinds the body when it arrives, but only if the row still shows the same message
 * id.
 */
package com.android.mms.ui.satellitemessage;

import android.content.Context;
import android.provider.Telephony.Sms;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.satellite.SatelliteUtils;

import com.android.mms.ui.HwCustMessageListItem;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.ui.MessageListItem;
import com.android.mms.ui.views.MmsViewSuperLayout;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwUiStyleUtils;
import com.hihonor.mms.util.LinkClickableSpan;
import com.hihonor.mms.util.MessageSizeUtils;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class SatelliteMessageListItem extends MessageListItem {

    /**
     * Shows the coordinates held in the satellite fields as one tappable line; bindLocationView
     * shows or hides it.
     */
    private HwTextView locationView;

    public SatelliteMessageListItem(Context context) {
        super(context);
    }

    public SatelliteMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        messageTextView = (SpandTextView) findViewById(R.id.text_view);
        messageTextView.setSpandTouchMonitor(this);
        selectCheckBox = (HwCheckBox) findViewById(R.id.select);
        dateView = (com.hihonor.uikit.hwtextview.widget.HwTextView) findViewById(R.id.date_view);
        lockedIndicator = (HwImageView) findViewById(R.id.locked_indicator);
        statusView = (com.hihonor.uikit.hwtextview.widget.HwTextView) findViewById(R.id.status);
        layoutViewSuperParent = (RelativeLayout) findViewById(R.id.mms_layout_view_super_parent);
        msgTypeAndTimeLayout = (LinearLayout) findViewById(R.id.msg_type_and_time_phase);
        messageBlockSuper = findViewById(R.id.message_block_super);
        messageBlock = findViewById(R.id.message_block);
        networkTypeIcon = (HwImageView) findViewById(R.id.subscriptionnetworktype);
        failedIndicator = (HwImageView) findViewById(R.id.failed_indicator);
        timePhaseView = (com.hihonor.uikit.hwtextview.widget.HwTextView) findViewById(R.id.time_phase);
        msgTypeView = (com.hihonor.uikit.hwtextview.widget.HwTextView) findViewById(R.id.msg_type);
        slideShowModeView = (MmsViewSuperLayout) findViewById(R.id.slide_show_mode_view);
        resendLayout = findViewById(R.id.message_resend_ll);
        // bindLocationView uses this view without a null check, so the layout must contain
        // location_view.
        locationView = (HwTextView) findViewById(R.id.location_view);
    }

    @Override
    protected void adjustMarginsByItemType() {
        // The guard and hasLinearLayoutParams protect the casts below: unless all four views carry
        // LinearLayout params, the method returns without changing any margin.
        if (resendLayout == null || !LayoutUtils.needAdjustStatusMargin() || !hasLinearLayoutParams()) {
            return;
        }
        LinearLayout.LayoutParams dateViewLayoutParams =
                (LinearLayout.LayoutParams) dateView.getLayoutParams();
        LinearLayout.LayoutParams statusViewLayoutParams =
                (LinearLayout.LayoutParams) statusView.getLayoutParams();
        LinearLayout.LayoutParams networkTypeIconParams =
                (LinearLayout.LayoutParams) networkTypeIcon.getLayoutParams();
        LinearLayout.LayoutParams lockedIndicatorParams =
                (LinearLayout.LayoutParams) lockedIndicator.getLayoutParams();
        int margin = (int) getContext().getResources().getDimension(R.dimen.margin_s);
        int lockedMargin = (int) getContext().getResources().getDimension(R.dimen.under_pop_view_margin);
        // Item type 7 puts the margins on the start side and zeros the end side, and type 8 does
        // the reverse. Any other type is only logged and keeps its current margins. Zeroing the
        // opposite side clears margins a reused row may carry from the other type.
        if (mItemType == 7) {
            networkTypeIconParams.setMarginStart(lockedMargin);
            lockedIndicatorParams.setMarginStart(lockedMargin);
            dateViewLayoutParams.setMarginStart(margin);
            statusViewLayoutParams.setMarginStart(margin);
            dateViewLayoutParams.setMarginEnd(0);
            statusViewLayoutParams.setMarginEnd(0);
            networkTypeIconParams.setMarginEnd(0);
            lockedIndicatorParams.setMarginEnd(0);
        } else if (mItemType == 8) {
            dateViewLayoutParams.setMarginEnd(margin);
            statusViewLayoutParams.setMarginEnd(margin);
            networkTypeIconParams.setMarginEnd(lockedMargin);
            lockedIndicatorParams.setMarginEnd(lockedMargin);
            dateViewLayoutParams.setMarginStart(0);
            statusViewLayoutParams.setMarginStart(0);
            networkTypeIconParams.setMarginStart(0);
            lockedIndicatorParams.setMarginStart(0);
        } else {
            CspLog.i("SatelliteMessageListItem", "mItemType:" + mItemType);
        }
    }

    @Override
    protected void init(Context context) {
        // The customisation object is kept only if the factory returns an HwCustMessageListItem;
        // otherwise custMessageListItem is left as it was.
        Object custObj = HwCustUtils.createObj(HwCustMessageListItem.class, new Object[] {context});
        if (custObj instanceof HwCustMessageListItem) {
            custMessageListItem = (HwCustMessageListItem) custObj;
        }
    }

    @Override
    public void bind(final MessageItem msgItem, boolean convHasMultiSubs, int position,
            boolean isGroupEnd, String defaultAvatarName) {
        if (msgItem == null) {
            return;
        }
        // Compared against the previously bound item before message is replaced. It later decides
        // whether the span list is reset and is passed into bindMessageBody.
        isSameMessage = (this.message != null && this.message.mMsgId == msgItem.mMsgId);
        this.isGroupEnd = isGroupEnd;
        message = msgItem;
        this.position = position;
        showAvatar = convHasMultiSubs;
        if (msgItem.mThreadId > 0) {
            setThreadId(msgItem.mThreadId);
        }
        // With several subscriptions the avatar uses the sender address, then the supplied default
        // name, else a blank avatar; otherwise it is hidden.
        if (showAvatar) {
            if (message.mAddress != null) {
                updateAvatarIcon(message.mAddress);
            } else if (defaultAvatarName != null) {
                updateAvatarIcon(defaultAvatarName);
            } else {
                updateAvatarIcon(null, false);
            }
        } else {
            hideAvatarIcon();
        }
        setLongClickable(false);
        setClickable(false);
        updateTimePhase();
        bindCommonMessage(msgItem, isGroupEnd);
        onBindComplete();

        // Styling, the location line and attachment padding run after the body is bound, so they
        // work on the text and slideshow views as bindMessageBody left them.
        applyStyles();
        bindLocationView();
        adjustPaddingForAttachment();
    }

    @Override
    protected void bindMessageBody(boolean isSameMessage, boolean isGroupEnd) {
        // The linking message is looked up by the thread id built from the message type and id,
        // and it is cached or cleared before the text is set.
        SpannableStringBuilder linkedMessage =
                itemRefresher.getLinkingMessage(
                        MessageListCursorAdapter.getMessageThreadId(message.mType, message.mMsgId));
        updateLinkingMessage(isSameMessage, linkedMessage);
        messageTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // The formatted body is cached on the item so rebinding a reused row skips formatting;
        // onAttachmentLoaded clears this cache to force a new format.
        CharSequence formattedMessage = message.getCachedFormattedMessage();
        if (formattedMessage == null) {
            formattedMessage = LayoutUtils.formatMessage(message.mBody,
                    message.mSubId, message.getHighlight(), message.getTextContentType(), fontScale);
            message.setCachedFormattedMessage(formattedMessage);
        }
        if (TextUtils.isEmpty(formattedMessage)) {
            messageTextView.setText("");
        }
        // showText is true only when the item has a satellite file id. Without one the slideshow
        // view is hidden; with one a layout pass is requested near the end.
        boolean showText =
                !TextUtils.isEmpty(((SatelliteMessageItem) message).satelliteFileId);
        if (!showText && slideShowModeView != null) {
            slideShowModeView.setVisibility(View.GONE);
        }
        bindText(isSameMessage, showText, formattedMessage);
        if (LayoutUtils.isAttachmentViewEnabled()) {
            bindAttachment(message, isGroupEnd);
        }
        setAttachmentLoaded(isGroupEnd);
        showFailedIndicator();
        if (dateView != null && dateView.getVisibility() != View.VISIBLE) {
            dateView.setVisibility(View.VISIBLE);
        }
        setLockedIconVisibility(message.isLocked());
        if (showText) {
            requestLayout();
        }
        // The load callback is told after status, date and lock icon are set, always with a null
        // error.
        if (messageLoadCallback != null) {
            messageLoadCallback.onMessageLoaded(message, null);
        }
    }

    protected void updateTimePhase() {
        // The time header shows only when isNeedShowTimePhase allows it, and the type label only
        // for satellite messages. Both are hidden in the other case because rows are reused.
        if (isNeedShowTimePhase()) {
            timePhaseView.setVisibility(VISIBLE);
            timePhaseView.setText(buildTime(message.mDate, true));
        } else {
            timePhaseView.setVisibility(GONE);
        }
        if (isSatelliteMessage) {
            msgTypeView.setVisibility(VISIBLE);
            msgTypeView.setText(R.string.bd_satellite_message);
        } else {
            msgTypeView.setVisibility(GONE);
        }
    }

    @Override
    protected void bindCommonMessage(final MessageItem msgItem, boolean isGroupEnd) {
        int top = mContext.getResources().getDimensionPixelSize(R.dimen.margin_l);
        int bottom = mContext.getResources().getDimensionPixelSize(R.dimen.margin_l);
        // The header gets top padding only when it shows a label or a time; the bottom padding is
        // applied in both cases.
        if (isSatelliteMessage || isNeedShowTimePhase()) {
            msgTypeAndTimeLayout.setPadding(0, top, 0, bottom);
        } else {
            msgTypeAndTimeLayout.setPadding(0, 0, 0, bottom);
        }
        bindMessageBody(isSameMessage, isGroupEnd);
        setItemClickListener();
        refreshState();
    }

    @Override
    public void onBindComplete() {
    }

    @Override
    protected void setChatBodyMaxWidth(MessageItem msgItem) {
        // Rows whose item has no address keep their current max width.
        if (msgItem.mAddress == null) {
            return;
        }
        int resId = MessageSizeUtils.getTextWidth(mContext, isLeftAligned, isLandsacpe(),
                LayoutUtils.isLargeScreen(mContext), showAvatar);
        messageTextView.setMaxWidth(resId);
    }

    @Override
    protected void setMsgStatus(final MessageItem item) {
        // Only satellite items get a status, in this order: failed, then sending, then missing
        // receipt, else cleared. The failed indicator is hidden first so it shows only in the
        // failed case.
        if (item instanceof SatelliteMessageItem) {
            setViewVisibility(statusView, View.VISIBLE);
            setViewVisibility(failedIndicator, View.GONE);
            if (item.isFailedSmsMessage()) {
                setMessageStatusTextAndColor(R.string.send_failed);
                setViewVisibility(failedIndicator, View.VISIBLE);
            } else if (item.isSendingSmsMessage()) {
                setMessageStatusTextAndColor(R.string.message_status_sending);
            } else if (((SatelliteMessageItem) item).hasSendError()) {
                setMessageStatusTextAndColor(R.string.beidou_msg_receipt_not_received);
            } else {
                clearMessageStatus();
            }
        }
    }

    @Override
    protected void refreshState() {
        // With delayed refresh the row refreshes 500 ms later through refreshItem, which skips a
        // null refresher; otherwise the refresher runs at once.
        if (isDelayedRefresh) {
            this.postDelayed(() -> {
                refreshItem(this);
            }, 500);
        } else {
            itemRefresher.refresh(this);
        }
        setChatBodyMaxWidth(message);
        setMsgStatus(message);
        if (needsStatusUpdate()) {
            updateStatusView();
        }
    }

    @Override
    protected boolean hasLinearLayoutParams() {
        // Returns true only when all four status-line views have LinearLayout params, the
        // precondition for the casts in adjustMarginsByItemType.
        if (!(dateView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return false;
        }
        if (!(statusView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return false;
        }
        if (!(networkTypeIcon.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return false;
        }
        if (!(lockedIndicator.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return false;
        }
        return true;
    }

    private void updateBubbleBackground() {
        // Outbox, sent and failed use the send bubble. Every other box uses the incoming bubble,
        // whose text color is set on every bind, so a reused row drops a send text color.
        if (message.getBoxId() == Sms.MESSAGE_TYPE_OUTBOX ||
                message.getBoxId() == Sms.MESSAGE_TYPE_SENT ||
                message.getBoxId() == Sms.MESSAGE_TYPE_FAILED) {
            messageBlock.setBackgroundResource(R.drawable.message_pop_send_bg);
            messageTextView.setTextColor(ThemeDrawableCache.getInstance().getSendSmsTextColor());
        } else {
            messageBlock.setBackgroundResource(R.drawable.message_pop_incoming_bg);
            messageTextView.setTextColor(mContext.getResources().getColor(
                LayoutUtils.isOnlineTheme(mContext) ? R.color.custom_text_oline_theme_rtl_color
                        : R.color.text_color_primary, getContext().getTheme()));
        }
    }

    private void applyBubbleTextStyle() {
        // The size is the bubble font size times the row's fontScale; for example 16 with a scale
        // of 1.25 gives 20.
        float fontSize = HwUiStyleUtils.getPopMessageFontSize(this.getResources());
        messageTextView.setTextSize(fontSize * fontScale);
        messageTextView.measure(0, 0);
        int horizontalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_l);
        int verticalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_m);
        // Relative padding, so start and end follow the layout direction: padding_l on the sides
        // and padding_m on top and bottom.
        messageBlock.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding,
                verticalPadding);
    }

    private void bindLocationView() {
        // Non-satellite items return before touching locationView, so its visibility stays as it
        // was.
        if (!(message instanceof SatelliteMessageItem)) {
            return;
        }
        SatelliteMessageItem msgItem = (SatelliteMessageItem) message;
        // Both coordinate fields must be non-empty, else the line is hidden.
        if (TextUtils.isEmpty(msgItem.satelliteFileName)
                || TextUtils.isEmpty(msgItem.satelliteFilePath)) {
            locationView.setVisibility(View.GONE);
            return;
        }
        try {
            // satelliteFileName holds the latitude and satelliteFilePath the longitude as decimal
            // strings. A negative value picks the south or west string, and zero or more picks
            // north or east; for example "-33.9" and "151.2" give south and east.
            double latitude = Double.parseDouble(msgItem.satelliteFileName);
            double longitude = Double.parseDouble(msgItem.satelliteFilePath);
            String latitudeStr = SatelliteUtils.formatCoordinate(latitude);
            String latitudePrint = latitude < 0
                    ? getResources().getString(R.string.satellite_south_latitude, latitudeStr)
                    : getResources().getString(R.string.satellite_north_latitude, latitudeStr);
            String longitudeStr = SatelliteUtils.formatCoordinate(longitude);
            String longitudePrint = longitude < 0
                    ? getResources().getString(R.string.satellite_west_longitude, longitudeStr)
                    : getResources().getString(R.string.satellite_east_longitude, longitudeStr);
            String showStr = getResources().getString(R.string.beidou_satellite_location_message,
                    latitudePrint, longitudePrint);
            SpannableString spanString = new SpannableString(showStr);
            // The whole text is one clickable span. A tap appends "latitude,longitude", for
            // example "39.9,116.4", to the map URL prefix and hands it to ActivityLauncher.openMap
            // with a fixed package name.
            spanString.setSpan(new LinkClickableSpan(getContext()) {
                @Override
                public void onClick(View widget) {
                    String baiduMapUrl = LayoutUtils.getMapUrlPrefix(SatelliteMessageListItem.this.getContext())
                            + latitude + "," + longitude;
                    ActivityLauncher.openMap(baiduMapUrl, SatelliteMessageListItem.this.mContext, false, false,
                            "com.baidu.BaiduMap");
                }
            }, 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationView.setText(spanString);
            locationView.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets the span receive taps.
            locationView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (NumberFormatException fe) {
            CspLog.d("SatelliteMessageListItem", "bindLocationView numberFormatException");
        }
    }

    private void refreshItem(MessageListItem item) {
        if (itemRefresher != null) {
            itemRefresher.refresh(item);
        }
    }

    private void onAttachmentLoaded(boolean isGroupEnd, MessageItem itemView) {
        // The listener can fire after the row has been reused, so the id check drops results for a
        // message the row no longer shows.
        if (itemView == null || message == null || itemView.getMessageId() != message.getMessageId()) {
            CspLog.p("SatelliteMessageListItem", "onAttachmentLoaded not bindCommonMessage");
            return;
        }
        // Clearing the cached text makes bindMessageBody format the body again. Passing true as
        // isSameMessage keeps the existing span list.
        message.setCachedFormattedMessage(null);
        setChatBodyMaxWidth(message);
        bindMessageBody(true, isGroupEnd);
        setItemClickListener();
    }

    private void adjustPaddingForAttachment() {
        // The slideshow padding is zeroed in two cases: attachment type 3 without coordinates, or
        // a coordinate-only item with no file id and no body. In every other case it is left
        // unchanged. The casts require the bound item to be a SatelliteMessageItem.
        if (message.mAttachmentType == 3
                && TextUtils.isEmpty(((SatelliteMessageItem) message).satelliteFileName)
                && TextUtils.isEmpty(((SatelliteMessageItem) message).satelliteFilePath)) {
            slideShowModeView.setPadding(0, 0, 0, 0);
            return;
        }
        if (TextUtils.isEmpty(((SatelliteMessageItem) message).satelliteFileId)
                && TextUtils.isEmpty(message.mBody)
                && !TextUtils.isEmpty(((SatelliteMessageItem) message).satelliteFileName)
                && !TextUtils.isEmpty(((SatelliteMessageItem) message).satelliteFilePath)) {
            slideShowModeView.setPadding(0, 0, 0, 0);
        }
    }

    private void showFailedIndicator() {
        // One ResendListener is created per row and reused on later binds.
        if (failedIndicator != null && message.isFailedMessage()) {
            failedIndicator.setVisibility(View.VISIBLE);
            if (resendListener == null) {
                resendListener = new ResendListener();
            }
            bindResendClick(failedIndicator, resendListener);
        }
    }

    private void applyStyles() {
        applyBubbleTextStyle();
        updateBubbleBackground();
    }

    private void bindText(boolean isSameMessage, boolean showText, CharSequence formattedMessage) {
        // Empty formatted text hides and clears the text view; otherwise setTextContent receives
        // showText and isSameMessage.
        if (TextUtils.isEmpty(formattedMessage)) {
            messageTextView.setVisibility(View.GONE);
            messageTextView.setText("");
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            setTextContent(isSameMessage, showText, formattedMessage);
        }
    }

    private void updateLinkingMessage(boolean isSameMessage, SpannableStringBuilder linkedMessage) {
        // An empty link result is stored as null, so no linking from a previous message remains.
        if (!TextUtils.isEmpty(linkedMessage)) {
            setCacheLinkingMessage(linkedMessage);
        } else {
            setCacheLinkingMessage(null);
        }
        // The span list is reset only when the row switches to another message.
        if (!isSameMessage) {
            messageTextView.resetSpanList();
        }
    }

    private void setAttachmentLoaded(boolean isGroupEnd) {
        // Without a satellite file id there is no attachment to bind.
        if (TextUtils.isEmpty(((SatelliteMessageItem) message).satelliteFileId)) {
            return;
        }
        if (slideShowModeView == null) {
            return;
        }
        slideShowModeView.setIsNotNeedSetViewMinSize(true);
        if (message instanceof SatelliteMessageItem) {
            slideShowModeView.setOnLoadImageComplete(imageLoadCompleteListener);
            slideShowModeView.bindMessageItem(message);
            // The listener is set only while the slideshow is still missing. It receives the
            // loaded item and passes it to onAttachmentLoaded with this bind's isGroupEnd.
            if (message.mSlideshow == null) {
                ((SatelliteMessageItem) message).setAttachmentListener(itemView ->
                        {
                            onAttachmentLoaded(isGroupEnd, itemView);
                        });
            }
        }
    }
}
