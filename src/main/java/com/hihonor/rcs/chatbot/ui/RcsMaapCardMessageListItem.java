/*
 * Draws one chatbot rich-card message row in a conversation list and switches it between normal
 * use and multi-select editing. Child views are found once in onFinishInflate, and bind later
 * fills them from a card item: it sets the block width, the card view and its suggestion listener,
 * the type label, the time and the SIM icon, then posts a delayed layout callback. Each view given
 * a long-click listener through setViewLongClickListener is recorded in a map, so setEditAble can
 * turn long presses off while the checkbox is visible and put the listeners back when it hides.
 * The item counts as being in editing mode whenever the checkbox is visible, and that state also
 * decides how touches are intercepted.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.util.MessageLoadCallback;
import com.android.rcs.ui.MessageListHost;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.SubscriptionUtils;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.dortavia.linker.entry.SmartConstants;
import com.dortavia.util.SmartStringUtil;

import app.rcs3.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcsMaapCardMessageListItem extends AvatarWidget implements MultiModeRecycleView.EditableCheckable,
        View.OnLongClickListener {
    /**
     * Handed to the single-card view in bind, so taps on card suggestions reach whoever called
     * setListener.
     */
    public interface SuggestionClickListener {
        void onActionClick(Suggestion suggestion);
    }

    private static final String TAG = "RcsMaapCardMessageListItem";

    private static final String IDOT_STRING = ",";
    private static final float MULTI_RESET_CHOICE_MMS_ALPHA = 1.0f;
    private static final float MULTI_CHOICE_MMS_ALPHA = 0.5f;
    private Context mContext;
    private HwCheckBox mCheckBox;
    private HwTextView mTextTimePhase;

    private boolean mIsNeedShowTimePhase = false;
    private boolean mIsNeedShowMsgType = false;
    private boolean mIsMultiChoice = false;
    private HwTextView mTextMsgType;
    /**
     * Stays null until the type label is first laid out, then holds the label's original bottom
     * margin so it can be restored after a bind sets it to zero.
     */
    private Integer mMsgTypeBottomMargin = null;
    private RcsCardMessageItem mCardMessageItem;
    private HwTextView mDateView;
    private View mMessageStatusParent;
    private RelativeLayout mSuperLayout;
    /**
     * Maps each view to the listener it should have outside editing mode; because the view is the
     * key, registering a view again replaces its entry instead of adding a second one.
     */
    private Map<View, OnLongClickListener> mLongClickWidgets = new HashMap<>();
    private RcsSingleCardView mRcsSingleCardView;
    private LinearLayout mMessageBlock;
    /**
     * Receives the bound item 50 ms after each bind that passes its null and type checks.
     */
    private transient MessageLoadCallback<MessageItem> mItemLayoutCallback = null;
    private SuggestionClickListener mListener;
    private MessageListHost.ItemCallback mMessageListItemCallback;
    private HwImageView mSubscriptionNetworkTypeView;

    public RcsMaapCardMessageListItem(final Context context) {
        super(context);
        mContext = context;
    }

    public RcsMaapCardMessageListItem(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RcsMaapCardMessageListItem(final Context context, @Nullable final AttributeSet attrs,
                                      final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private void dissmiss() {
        CspLog.d(TAG, "dismiss for finbugs");
    }
    @Override
    public boolean onLongClick(final View view) {
        return false;
    }

    @Override
    protected int getContentResId() {
        return R.id.mms_layout_view_super_parent;
    }

    /**
     * Starts from the vertical single-card width, uses the horizontal width for a horizontal card,
     * and subtracts the checkbox wrapper width in multi-choice; with a 300 px card and a 40 px
     * wrapper, multi-choice gives 260 px. It reads mCardMessageItem, so bind must set that field
     * first.
     */
    private int getMaxWidth() {
        int maxWidth = (int) mContext.getResources().getDimension(
                R.dimen.chatbot_vert_single_max_width);
        if (mCardMessageItem.getRcsSingleCard() != null) {
            maxWidth = mCardMessageItem.getRcsSingleCard().isHorizntalOrientation()
                    ? (int) mContext.getResources().getDimension(R.dimen.chatbot_hori_single_max_width)
                    : (int) mContext.getResources().getDimension(R.dimen.chatbot_vert_single_max_width);
        }
        if (mIsMultiChoice) {
            maxWidth -= (int) mContext.getResources().getDimension(R.dimen.checkbox_wapper_width);
        }
        return maxWidth;
    }

    private boolean isNeedShowMsgType() {
        return mIsNeedShowMsgType;
    }

    private boolean isNeedShowTimePhase() {
        return mIsNeedShowTimePhase;
    }

    /**
     * The message block and the card view become non-clickable in multi-choice so that taps go to
     * selection. Each view also gets this row's onLongClick, which returns false, and this
     * replaces the card view's entry from onFinishInflate both in the map and on the view.
     */
    private void setItemClickListener() {
        List<View> widthClickEventListeners = new ArrayList<>();
        widthClickEventListeners.add(mMessageBlock);
        widthClickEventListeners.add(mRcsSingleCardView);
        int widthClickEventListenersSize = widthClickEventListeners.size();
        for (int i = 0; i < widthClickEventListenersSize; i++) {
            View view = widthClickEventListeners.get(i);
            // Skips a view the inflated layout did not provide.
            if (view == null) {
                continue;
            }
            if (mIsMultiChoice) {
                view.setClickable(false);
            } else {
                view.setClickable(true);
            }
            setViewLongClickListener(view, this);
        }
    }

    /**
     * Acts only in right-to-left layouts: it puts start margins on the date and SIM icon, clears
     * their end margins, and forces the status row to left-to-right. onFinishInflate calls it
     * after the date and SIM views have been found, and it stops early if either view's params are
     * not LinearLayout params.
     */
    private void setMessageStatusParent() {
        if (mMessageStatusParent == null || !LayoutUtils.isRtl()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mDateView.getLayoutParams();
        if (layoutParams == null || !(layoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams timeStamp = (LinearLayout.LayoutParams) layoutParams;
        ViewGroup.LayoutParams subViewLayoutParams = mSubscriptionNetworkTypeView.getLayoutParams();
        if (subViewLayoutParams == null || !(subViewLayoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams cspParams = (LinearLayout.LayoutParams) subViewLayoutParams;
        int leftMarginSpace = (int) getContext().getResources().getDimension(R.dimen.margin_s);
        int leftMarginCsp = (int) getContext().getResources().getDimension(R.dimen.under_pop_view_margin);
        timeStamp.setMarginStart(leftMarginSpace);
        cspParams.setMarginStart(leftMarginCsp);
        timeStamp.setMarginEnd(0);
        cspParams.setMarginEnd(0);
        mMessageStatusParent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * The date view is shown on every bind, using the item's stored date.
     */
    private void setReceiveTime() {
        String date = buildTime(mCardMessageItem.mDate);
        mDateView.setText(date);
        mDateView.setVisibility(View.VISIBLE);
    }

    /**
     * On a single-SIM device this returns without changing visibility, so the icon keeps the state
     * it already had. A valid sub id of 0 shows the SIM 1 icon and any other valid id shows SIM 2;
     * an invalid id hides the icon.
     */
    private void setSubscriptionNetworkTypeIcon(RcsCardMessageItem msgItem, boolean isMultiSim) {
        if (!isMultiSim) {
            return;
        }
        if (mSubscriptionNetworkTypeView.getVisibility() == View.GONE) {
            mSubscriptionNetworkTypeView.setVisibility(View.VISIBLE);
        }
        if (SubscriptionUtils.isValidSubId(msgItem.mSubId)) {
            int iconResId;
            String contentDesSim;
            if (msgItem.mSubId == 0) {
                iconResId = R.drawable.icon_card_sim1;
                contentDesSim = getContext().getString(R.string.folder_sim_1);
            } else {
                iconResId = R.drawable.icon_card_sim2;
                contentDesSim = getContext().getString(R.string.folder_sim_2);
            }
            mSubscriptionNetworkTypeView.setImageResource(iconResId);
            mSubscriptionNetworkTypeView.setContentDescription(contentDesSim);
            mSubscriptionNetworkTypeView.setVisibility(View.VISIBLE);
        } else {
            CspLog.w(TAG, "mSubId invalid! Set mSubcription view invisible!");
            mSubscriptionNetworkTypeView.setVisibility(View.GONE);
        }
    }

    /**
     * The time-phase header appears only when its flag is set. The type label is hidden when its
     * flag is off or when transType returns -1.
     */
    private void setTypeAndShowTime() {
        if (isNeedShowTimePhase()) {
            mTextTimePhase.setVisibility(View.VISIBLE);
            mTextTimePhase.setText(buildTime(mCardMessageItem.mDate, true));
        } else {
            mTextTimePhase.setVisibility(View.GONE);
        }
        int typeRes = transType(mCardMessageItem.mType, mCardMessageItem.getEnrichedCallingType(), mCardMessageItem.getProtocol());
        if (!isNeedShowMsgType() || typeRes == -1) {
            mTextMsgType.setVisibility(View.GONE);
            return;
        }

        mTextMsgType.setVisibility(View.VISIBLE);
        mTextMsgType.setText(typeRes);

        ViewGroup.LayoutParams layoutParams = mTextMsgType.getLayoutParams();
        if (layoutParams == null || !(layoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams paramsForDate = (LinearLayout.LayoutParams) layoutParams;
        // Captured only once, because a later bind on a recycled row may already have set the
        // margin to 0.
        if (mMsgTypeBottomMargin == null) {
            mMsgTypeBottomMargin = paramsForDate.bottomMargin;
        }
        // For example, with an original margin of 8 px the label gets 0 while the time phase is
        // hidden and 8 again once it is shown.
        paramsForDate.bottomMargin = isNeedShowTimePhase() ? mMsgTypeBottomMargin : 0;
        mTextMsgType.setLayoutParams(paramsForDate);
    }

    /**
     * The listener is always recorded. In editing mode the view is only made non-long-clickable,
     * and setEditAble(false) attaches the listener from the map later.
     */
    private void setViewLongClickListener(View view, OnLongClickListener onLongClickListener) {
        mLongClickWidgets.put(view, onLongClickListener);
        if (!isEditAble()) {
            view.setOnLongClickListener(onLongClickListener);
        } else {
            view.setLongClickable(false);
        }
    }

    /**
     * "mms" and "sms" map to the MMS label. "chat" maps to the A2P service label on an A2P
     * protocol, to the themed chat label when enrichedCallingType is 0, and otherwise to the
     * call-message label. Any other type, including null, gives -1.
     */
    private int transType(String type, int enrichedCallingType, int protocol) {
        if ("mms".equals(type) || "sms".equals(type)) {
            return R.string.message_type_entries_mms;
        } else if ("chat".equals(type)) {
            if (SmartConstants.isA2PChannel(protocol)) {
                return SmartStringUtil.getA2pServiceNumberMsgId();
            } else if (enrichedCallingType == 0) {
                return ThemeDrawableCache.getThemedResId(R.string.type_to_compose_im_text_enter_to_send_new_rcs2);
            } else {
                return R.string.list_call_message;
            }
        }
        return -1;
    }

    /**
     * Returns without changes when any argument is null or the item is not a card item, so the row
     * keeps its previous contents. The field is assigned before any helper runs because those
     * helpers read it.
     */
    public void bind(final MessageItem item, final boolean isMultiSim, final Map<String, Integer> sizeCache, final Map<String, Boolean> imageCache) {
        if (item == null || sizeCache == null || imageCache == null) {
            return;
        }
        if (!(item instanceof RcsCardMessageItem)) {
            return;
        }
        mCardMessageItem = (RcsCardMessageItem) item;
        setItemClickListener();
        if (mMessageListItemCallback != null) {
            mMessageListItemCallback.onSizeChanged(View.GONE);
        }
        // getMaxWidth depends on mIsMultiChoice, so setMultiChoice has to be called before bind
        // for the width to match the mode.
        ViewGroup.LayoutParams params = mMessageBlock.getLayoutParams();
        params.width = getMaxWidth();
        mMessageBlock.setLayoutParams(params);
        mRcsSingleCardView.setSuggestionListener(mListener);
        mRcsSingleCardView.bindCardMessage(mCardMessageItem.getHighlight(), null, mCardMessageItem.getRcsSingleCard(), imageCache);
        mRcsSingleCardView.reSizeCardView(sizeCache);
        setTypeAndShowTime();
        setReceiveTime();
        setSubscriptionNetworkTypeIcon(mCardMessageItem, isMultiSim);
        hideAvatarIcon();
        if (mItemLayoutCallback != null) {
            // The post goes to the main handler after 50 ms and passes the original item with a
            // null second argument.
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mItemLayoutCallback.onMessageLoaded(item, null);
                }
            }, 50);
        }

        // A String tag skips only the asynchronous image loading; the card content bound above
        // stays in place.
        if (getTag() != null && getTag() instanceof String) {
            return;
        }
        if (mCardMessageItem.getRcsSingleCard() != null) {
            mRcsSingleCardView.asyncLoadImageIcon(mCardMessageItem.getRcsSingleCard().getCardItem(), true);
        }
    }

    /**
     * Needs an earlier successful bind; until then mCardMessageItem is null and this call throws a
     * NullPointerException.
     */
    @Override
    public long getItemId() {
        return mCardMessageItem.getItemGroupId();
    }

    public View getMessageBlock() {
        return mMessageBlock;
    }

    public RcsCardMessageItem getMessageItem() {
        return mCardMessageItem;
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public boolean isEditAble() {
        // Returns false before inflation has found the checkbox.
        return mCheckBox != null && mCheckBox.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean isNeedAnim) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRcsSingleCardView = findViewById(R.id.rcs_single_card);
        // This runs before mCheckBox is looked up, so isEditAble is false here and the listener is
        // attached to the card view directly.
        setViewLongClickListener(mRcsSingleCardView, mLongClickListener);

        mCheckBox = (HwCheckBox) findViewById(R.id.select);
        mTextTimePhase = (HwTextView) findViewById(R.id.time_phase);
        mTextMsgType = (HwTextView) findViewById(R.id.msg_type);
        mMessageStatusParent = findViewById(R.id.message_resend_ll);
        mDateView = (HwTextView) findViewById(R.id.date_view);
        mSuperLayout = (RelativeLayout) findViewById(R.id.mms_layout_view_super_parent);
        mSubscriptionNetworkTypeView = (HwImageView) findViewById(R.id.subscriptionnetworktype);
        setMessageStatusParent();
        mMessageBlock = (LinearLayout) findViewById(R.id.message_block);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // In editing mode every touch is taken from the child views, so a tap selects the row
        // instead of acting on the card.
        if (isEditAble()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Outside editing mode the event is consumed without the default View handling; in editing
        // mode the superclass handles it as a normal click.
        if (isEditAble()) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }
    public void setCastMessageListItemCallback(final MessageListHost.ItemCallback listItemCallback) {
        mMessageListItemCallback = listItemCallback;
    }

    /**
     * A disabled checkbox marks the row as activated and drops it to half opacity; enabling it
     * restores full opacity.
     */
    public void setCheckBoxEnable(boolean enable) {
        mCheckBox.setEnabled(enable);
        setActivated(!enable);
        if (enable) {
            setAlpha(MULTI_RESET_CHOICE_MMS_ALPHA);
        } else {
            setAlpha(MULTI_CHOICE_MMS_ALPHA);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckBox == null) {
            return;
        }
        // With a bound item and the feature flag on, the current multi-choice mode is kept;
        // otherwise multi-choice is forced on, and that also sets mIsMultiChoice to true.
        if (mCardMessageItem != null && FeatureFlags.isEnabled()) {
            setChecked(mIsMultiChoice, checked);
        } else {
            setChecked(true, checked);
        }
        refreshDrawableState();
    }

    @Override
    public void setEditAble(boolean isEditAble) {
        // Entering editing mode makes every recorded view non-long-clickable. Leaving it
        // reattaches the stored listeners, and setting a listener makes the view long-clickable
        // again.
        if (isEditAble) {
            mCheckBox.setVisibility(VISIBLE);
            for (View view : mLongClickWidgets.keySet()) {
                view.setLongClickable(false);
            }
            setEnabled(true);
        } else {
            mCheckBox.setVisibility(GONE);
            for (Map.Entry<View, OnLongClickListener> item : mLongClickWidgets.entrySet()) {
                if (item == null) {
                    continue;
                }
                item.getKey().setOnLongClickListener(item.getValue());
            }
            setEnabled(false);
        }
        updateIconStyle(isEditAble);
    }

    public void setIsNeedShowTimePhase(boolean isNeedTime) {
        mIsNeedShowTimePhase = isNeedTime;
    }

    public void setItemLayoutCallback(MessageLoadCallback<MessageItem> changeCallback) {
        mItemLayoutCallback = changeCallback;
    }

    public void setListener(SuggestionClickListener listener) {
        this.mListener = listener;
    }

    public void setMultiChoice(boolean isMultiChoice) {
       this.mIsMultiChoice = isMultiChoice;
    }

    public void setNeedShowMsgType(boolean isNeedShowMsgType) {
        this.mIsNeedShowMsgType = isNeedShowMsgType;
    }

    @Override
    public void setEditAble(boolean isEditAble, boolean isAddItem) {
        // The row is checked only when editing starts for an item being added, and this happens
        // before the checkbox becomes visible.
        setChecked(isEditAble && isAddItem);
        setEditAble(isEditAble);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
        refreshDrawableState();
    }

    /**
     * Stores the mode. Outside multi-choice it clears the layout's selected state and leaves the
     * checkbox as it was; in multi-choice the checked value is copied to both the layout selection
     * and the checkbox.
     */
    public void setChecked(boolean isMultiChoice, boolean bChecked) {
        this.mIsMultiChoice = isMultiChoice;
        if (!isMultiChoice) {
            mSuperLayout.setSelected(false);
            return;
        } else {
            mSuperLayout.setSelected(bChecked);
        }
        mCheckBox.setChecked(bChecked);
    }

    /**
     * Any view other than the card opens its context menu. The card view returns false, so the
     * long press is not consumed.
     */
    private OnLongClickListener mLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view == null) {
                return false;
            }
            if (view.getId() != R.id.rcs_single_card) {
                dissmiss();
                return view.showContextMenu();
            } else {
                dissmiss();
                return false;
            }
        }
    };
}
