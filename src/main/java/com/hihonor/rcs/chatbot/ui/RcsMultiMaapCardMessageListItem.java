/*
 * Renders one chatbot message that holds several rich cards as a row in the conversation list,
 * including time, message-type label, SIM slot icon and a selection checkbox. bind() takes a
 * RcsCardMessageItem, sizes the message block to the screen width and hands the cards, listener,
 * scroll state and stored scroll positions to RcsMultiCardView. Edit mode is keyed on the checkbox
 * being visible: setEditAble toggles that visibility and swaps long-click handling on the
 * registered widgets, and the touch overrides read it to decide who gets events. The setNeed*,
 * setMultiChoice, setScroll and setListener setters only store flags that the next bind() reads,
 * so they should be called before binding.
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

import app.rcs3.FeatureFlags;

import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.util.MessageLoadCallback;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.SimUtils;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.dortavia.linker.entry.SmartConstants;
import com.dortavia.util.SmartStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RcsMultiMaapCardMessageListItem extends AvatarWidget implements MultiModeRecycleView.EditableCheckable,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Alpha applied by setCheckBoxEnable(false) to dim an item that cannot be selected; the 1.0
     * value below restores it.
     */
    private static final float MULTI_CHOICE_MMS_ALPHA = 0.5F;

    private static final float MULTI_RESET_CHOICE_MMS_ALPHA = 1.0F;

    private static final String TAG = "RcsMultiMaapCardMessageListItem";

    /**
     * Set only by bind() and only for RcsCardMessageItem instances; getItemId and the time and
     * type helpers read it, so they assume bind() has run.
     */
    private RcsCardMessageItem mCardMessageItem;

    private HwCheckBox mCheckBox;

    private HwTextView mDateView;

    private RcsMaapCardMessageListItem.SuggestionClickListener mListener;

    private LinearLayout mMessageBlock;

    private View mMessageStatusParent;

    private RcsMultiCardView mRcsMultiCardView;

    private HwImageView mSubscriptionNetworkTypeView;

    private RelativeLayout mSuperLayout;

    private HwTextView mTextMsgType;

    private HwTextView mTextTimePhase;

    private boolean mIsNeedShowTimePhase = false;

    private boolean mIsNeedShowMsgType = false;

    private boolean mIsMultiChoice = false;

    private Context mContext;

    /**
     * Each view given a long-click listener through setViewLongClickListener, kept so that
     * setEditAble(false) can put the listener back after edit mode disabled long clicks.
     */
    private Map<View, OnLongClickListener> mLongClickWidgets = new HashMap<>();

    private boolean mIsScroll = false;

    /**
     * Original bottom margin of the message-type label, captured on first use so it can be
     * restored after being set to 0; null until then.
     */
    private Integer mMsgTypeBottomMargin = null;

    /**
     * Optional hook told about the bound item 50 ms after each bind().
     */
    private transient MessageLoadCallback<MessageItem> mItemLayoutCallback = null;

    public RcsMultiMaapCardMessageListItem(Context context) {
        super(context);
        mContext = context;

    }

    public RcsMultiMaapCardMessageListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RcsMultiMaapCardMessageListItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Uses the full screen width; in multi-choice mode it subtracts the checkbox column and
     * padding_xl on both sides, e.g. 1080 - 120 - 2*24 = 912 px when those dimensions resolve to
     * 120 and 24.
     */
    private int getMaxWidth() {
        int maxImageWidth = ChatbotUtils.getScreenWidth();
        if (mIsMultiChoice) {
            maxImageWidth -= (int) mContext.getResources().getDimension(R.dimen.checkbox_wapper_width);
            maxImageWidth -= (int) mContext.getResources().getDimension(R.dimen.padding_xl) * 2;
        }
        return maxImageWidth;
    }

    private boolean isNeedShowMsgType() {
        return this.mIsNeedShowMsgType;
    }

    private boolean isNeedShowTimePhase() {
        return this.mIsNeedShowTimePhase;
    }

    /**
     * Only the message block is wired; null entries are skipped. In multi-choice mode the block is
     * made unclickable instead of getting the click listener, while the long-click listener is
     * registered in both modes.
     */
    private void setItemClickListener() {
        List<View> onClickArr = new ArrayList<>();
        onClickArr.add(this.mMessageBlock);
        int viewSize = onClickArr.size();
        for (int i = 0; i < viewSize; i++) {
            View view =  onClickArr.get(i);
            if (view == null) {
                continue;
            }
            if (mIsMultiChoice) {
                view.setClickable(false);
            } else {
                view.setOnClickListener(this);
            }
            setViewLongClickListener(view, this);
        }
    }

    /**
     * Only in right-to-left layouts: the date and SIM icon margins are moved to the start side and
     * the status row is forced left-to-right. Returns early without changes if either child lacks
     * LinearLayout params.
     */
    private void setMessageStatusParent() {
        if (this.mMessageStatusParent == null || !LayoutUtils.isRtlLayout()) {
            return;
        }
        ViewGroup.LayoutParams dateParams = this.mDateView.getLayoutParams();
        ViewGroup.MarginLayoutParams dateMlp = null;
        if (dateParams != null && (dateParams instanceof LinearLayout.LayoutParams)) {
            dateMlp = (LinearLayout.LayoutParams) dateParams;
        } else {
            return;
        }
        ViewGroup.LayoutParams typeParams = this.mSubscriptionNetworkTypeView.getLayoutParams();
        ViewGroup.MarginLayoutParams subTypeMlp = null;
        if (typeParams != null && (typeParams instanceof LinearLayout.LayoutParams)) {
            subTypeMlp = (LinearLayout.LayoutParams) typeParams;
        } else {
            return;
        }
        int messageMargin = (int) getContext().getResources().getDimension(R.dimen.margin_s);
        int netMargin = (int) getContext().getResources().getDimension(R.dimen.under_pop_view_margin);
        dateMlp.setMarginStart(messageMargin);
        subTypeMlp.setMarginStart(netMargin);
        dateMlp.setMarginEnd(0);
        subTypeMlp.setMarginEnd(0);
        this.mMessageStatusParent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void setReceiveTime() {
        String date = buildTime(this.mCardMessageItem.mDate);
        this.mDateView.setText(date);
        this.mDateView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when isCard is false. Sub id 0 shows the SIM 1 icon and label, any other valid
     * id the SIM 2 ones; an invalid id hides the icon.
     */
    private void setSubscriptionNetworkTypeIcon(RcsCardMessageItem rcsInfo, boolean isCard) {
        if (!isCard) {
            return;
        }
        if (this.mSubscriptionNetworkTypeView.getVisibility() == View.GONE) {
            this.mSubscriptionNetworkTypeView.setVisibility(View.VISIBLE);
        }
        if (SimUtils.isValidSubId(rcsInfo.mSubId)) {
            int resId = 0;
            String text = null;
            if (rcsInfo.mSubId == 0) {
                resId = R.drawable.icon_card_sim1;
                text = getContext().getString(R.string.folder_sim_1);
            } else {
                resId = R.drawable.icon_card_sim2;
                text = getContext().getString(R.string.folder_sim_2);
            }
            this.mSubscriptionNetworkTypeView.setImageResource(resId);
            this.mSubscriptionNetworkTypeView.setContentDescription(text);
            this.mSubscriptionNetworkTypeView.setVisibility(View.VISIBLE);
        } else {
            CspLog.warn(TAG, "mSubId invalid! Set mSubcription view invisible!");
            this.mSubscriptionNetworkTypeView.setVisibility(View.GONE);
        }
    }

    /**
     * The time-phase header and type label are shown only when their flags are set; the label also
     * needs transType to return a resource id other than -1.
     */
    private void setTypeAndShowTime() {
        if (isNeedShowTimePhase()) {
            this.mTextTimePhase.setVisibility(View.VISIBLE);
            this.mTextTimePhase.setText(buildTime(this.mCardMessageItem.mDate, true));
        } else {
            this.mTextTimePhase.setVisibility(View.GONE);
        }

        int msgTypeResId = transType(this.mCardMessageItem.mType,
                this.mCardMessageItem.getEnrichedCallingType(), this.mCardMessageItem.getProtocol());
        if (isNeedShowMsgType() && msgTypeResId != -1) {
            this.mTextMsgType.setVisibility(View.VISIBLE);
            this.mTextMsgType.setText(msgTypeResId);
            if (this.mTextMsgType.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mTextMsgType.getLayoutParams();
                if (mMsgTypeBottomMargin == null) {
                    mMsgTypeBottomMargin = params.bottomMargin;
                }
                // With the time phase shown the label keeps its original bottom margin, otherwise
                // the margin drops to 0.
                params.bottomMargin = isNeedShowTimePhase() ? mMsgTypeBottomMargin : 0;
                this.mTextMsgType.setLayoutParams(params);
            }
        } else {
            this.mTextMsgType.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is recorded even in edit mode so it can be reattached when edit mode ends;
     * while editing the view is just made not long-clickable.
     */
    private void setViewLongClickListener(View view, OnLongClickListener longClickListener) {
        mLongClickWidgets.put(view, longClickListener);
        if (!isEditAble()) {
            view.setOnLongClickListener(longClickListener);
        } else {
            view.setLongClickable(false);
        }
    }

    /**
     * Maps the message type to a label string id: "mms" and "sms" share one label; "chat" gets the
     * A2P service-number label for A2P protocols, else a themed text label when isEnriched is 0
     * and the call-message label otherwise; any other type yields -1, which hides the label.
     */
    private int transType(String messageType, int isEnriched, int protocol) {
        if ("mms".equals(messageType) || "sms".equals(messageType)) {
            return R.string.message_type_entries_mms;
        } else if ("chat".equals(messageType)) {
            if (SmartConstants.isA2PChannel(protocol)) {
                return SmartStringUtil.getA2pServiceNumberMsgId();
            }
            return (isEnriched == 0)
                    ? ThemeDrawableCache.getThemedResId(R.string.type_to_compose_im_text_enter_to_send_new_rcs2)
                    : R.string.list_call_message;
        } else {
            return -1;
        }
    }

    /**
     *渲染item
     * @param messageItem 消息类
     */
    public void bind(MessageItem messageItem, final boolean isCard, Map<String, Boolean> isHighlight,
                     Map<String, int[]> scrollPostion,Map<String, Integer> scrollXPostion) {
        // Null or non-card items are ignored and leave the previous binding in place.
        if (messageItem == null) {
            return;
        }
        if (!(messageItem instanceof RcsCardMessageItem)) {
            return;
        }
        mCardMessageItem = (RcsCardMessageItem) messageItem;
        // 点击事件
        setItemClickListener();
        // 类型
        setTypeAndShowTime();
        // 宽度
        ViewGroup.LayoutParams params = mMessageBlock.getLayoutParams();
        // Overrides the block width every bind so toggling multi-choice mode resizes the cards.
        params.width = getMaxWidth();
        mMessageBlock.setLayoutParams(params);
        // 时间
        setReceiveTime();
        // 卡槽信息
        setSubscriptionNetworkTypeIcon(mCardMessageItem, isCard);
        // 头像
        hideAvatarIcon();
        // 渲染卡片
        mRcsMultiCardView.setListener(mListener);
        mRcsMultiCardView.setScroll(mIsScroll);
        mRcsMultiCardView.setScrollPostion(scrollPostion);
        // Card-level highlight state and horizontal scroll offsets come from the caller's maps, so
        // they survive view recycling.
        mRcsMultiCardView.bindMultiCardMessage(mCardMessageItem.getHighlight(), null, mCardMessageItem.getRcsMultiCard(), isHighlight,scrollXPostion);
        // 布局回调
        if (mItemLayoutCallback != null) {
            // Delayed by 50 ms on the main handler, giving the new layout time to settle before
            // the callback fires.
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mItemLayoutCallback.onLoaded(messageItem, null);
                }
            }, 50);
        }

    }

    @Override
    public long getItemId() {
        return mCardMessageItem.getItemGroupId();
    }

    public View getMessageBlock() {
        return this.mMessageBlock;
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
        // Edit mode is defined solely by checkbox visibility, which setEditAble controls.
        return (this.mCheckBox != null && this.mCheckBox.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        CspLog.i(TAG, "onClick, view=" + v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mRcsMultiCardView = findViewById(R.id.rcs_multi_card);
        this.mCheckBox = findViewById(R.id.select);
        this.mTextTimePhase = findViewById(R.id.time_phase);
        this.mTextMsgType = findViewById(R.id.msg_type);
        this.mMessageStatusParent = findViewById(R.id.message_resend_ll);
        this.mDateView = findViewById(R.id.date_view);
        this.mSuperLayout = findViewById(R.id.mms_layout_view_super_parent);
        this.mSubscriptionNetworkTypeView = findViewById(R.id.subscriptionnetworktype);
        setMessageStatusParent();
        this.mMessageBlock = findViewById(R.id.message_block);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the row takes every touch so children such as the cards cannot react to it.
        if (isEditAble()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside edit mode the event is consumed without the default handling; in edit mode the
        // normal view handling runs.
        if (isEditAble()) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * Disabling marks the row activated and drops its alpha to 0.5; enabling clears activation and
     * restores full opacity.
     */
    public void setCheckBoxEnable(boolean enable) {
        mCheckBox.setEnabled(enable);
        setActivated(!enable);
        if(enable){
            setAlpha(MULTI_RESET_CHOICE_MMS_ALPHA);
        }else{
            setAlpha(MULTI_CHOICE_MMS_ALPHA);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.mCheckBox == null) {
            return;
        }
        // With an item bound and multi-select supported, the current multi-choice flag decides
        // whether the check is applied; otherwise multi-choice is forced on so the checkbox always
        // follows the request.
        if(mCardMessageItem!=null&&FeatureFlags.isMultiSelectSupported()){
            setChecked(mIsMultiChoice, checked);
        }else {
            setChecked(true, checked);
        }
        refreshDrawableState();
    }

    @Override
    public void setEditAble(boolean value) {
        // Entering edit mode shows the checkbox and disables long clicks on every registered
        // widget; leaving it hides the checkbox and reattaches each stored listener.
        if (value) {
            this.mCheckBox.setVisibility(View.VISIBLE);

            Iterator<View> iterator = this.mLongClickWidgets.keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().setLongClickable(false);
            }
            setEnabled(true);
        } else {
            this.mCheckBox.setVisibility(View.GONE);

            Set<Map.Entry<View, OnLongClickListener>> entries = this.mLongClickWidgets.entrySet();
            Iterator<Map.Entry<View, OnLongClickListener>> iterable = entries.iterator();
            while (iterable.hasNext()) {
                Map.Entry<View, OnLongClickListener> entry = iterable.next();
                if (entry == null) {
                    continue;
                }
                View widget = entry.getKey();
                OnLongClickListener listener = entry.getValue();
                widget.setOnLongClickListener(listener);
            }
            setEnabled(false);
        }

        // Lets the avatar base class adjust its icon for the new mode.
        updateIconStyle(value);
    }

    @Override
    public void setEditAble(boolean editable, boolean isSingle) {
        // Only a single-item edit start pre-checks this row; the check is applied before the
        // checkbox visibility changes.
        setChecked(editable && isSingle);
        setEditAble(editable);
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean isCheckBoxNeedAnimation) {

    }

    public void setItemLayoutCallback(MessageLoadCallback<MessageItem> callback) {
        this.mItemLayoutCallback = callback;
    }

    public void setListener(RcsMaapCardMessageListItem.SuggestionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected int getContentResId() {
        return R.id.mms_layout_view_super_parent;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.mIsMultiChoice = multiChoice;
    }

    public void setNeedShowMsgType(boolean needShow) {
        this.mIsNeedShowMsgType = needShow;
    }

    public void setNeedShowTimePhase(boolean needShow) {
        this.mIsNeedShowTimePhase = needShow;
    }

    /**
     * Also forwarded immediately when the card view exists, besides being applied on the next
     * bind().
     */
    public void setScroll(boolean mIsScroll) {
        this.mIsScroll = mIsScroll;
        if (mRcsMultiCardView != null) {
            mRcsMultiCardView.setScroll(mIsScroll);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
        refreshDrawableState();
    }

    /**
     * Stores the multi-choice flag; when it is off the row is just deselected and the checkbox is
     * left as it is.
     */
    public void setChecked(boolean isMultiChoice, boolean checked) {
        this.mIsMultiChoice = isMultiChoice;
        if (!this.mIsMultiChoice) {
            this.mSuperLayout.setSelected(false);
        } else {
            this.mSuperLayout.setSelected(checked);
            this.mCheckBox.setChecked(checked);
        }
    }

}
