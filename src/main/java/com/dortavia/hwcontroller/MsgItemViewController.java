/*
 * Binds one message row of a conversation list to a plugin processor that renders the message
 * either as a rich card (mode 2) or as a plain bubble with an optional action strip (mode 1), and
 * animates between the two. bindBubbleView stores the message, resolves the mode from a static
 * per-screen cache of user choices, and asks the processor to bind. The processor answers later
 * through onBindSuccess, onBindFail, getMsgData and setChangeViewVisibility, and callBackCheck
 * drops any answer whose msgId is not the message currently bound, because rows are reused.
 * mIsAnimRunning is shared by clicks, bind callbacks and animator callbacks so that a bind result
 * cannot change visibility during a switch. With no processor or an idle plugin, the entry points
 * return early or fall back to the default SMS rendering.
 */
package com.dortavia.hwcontroller;

import app.alvavio.ViewUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.util.AccessibilityUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.Constants;
import com.hihonor.linker.entry.api.IBindMsgItemViewEvent;
import com.hihonor.linker.entry.api.IMsgItemViewProcessor;
import com.hihonor.linker.entry.api.stub.ISdkCallBack;
import com.hihonor.linker.entry.model.MessageData;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.CommonGatherLinks;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.HwUiStyleUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.anim.CardAnimUtil;
import com.dortavia.holder.IDortaViaListItemHolder;
import com.dortavia.holder.IDortaViaUIHolder;
import com.dortavia.util.DortaViaUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Serves as the animator listener for the switch animation, the click listener for both switch
 * controls, and the callback object handed to the processor as this.
 */
public class MsgItemViewController extends AnimatorListenerAdapter
        implements View.OnClickListener, IBindMsgItemViewEvent, ISdkCallBack {
    /**
     * Duration passed to CardAnimUtil for both directions of the card/text switch.
     */
    private static final int ANIM_DURATION = 200;

    /**
     * Outer key is the hash code of the screen's UI holder, inner key is getKey() for a message,
     * and the value is the mode the user last switched that message to. It is static, so it
     * outlives recycled controllers until clearCache removes a screen's entry.
     */
    private static final Map<Integer, Map<String, Integer>> MSG_ITEM_DISPLAY_MODE = new HashMap<>();

    private Activity mCtx;

    private IDortaViaListItemHolder mDortaViaListItemHolder;

    private IDortaViaUIHolder mDortaViaUIHolder;

    private IMsgItemViewProcessor mMsgItemViewProcessor;

    private MessageItem mMessageItem;

    private HwTextView mA2PMsgFromTip;

    private HwTextView mA2PMsgFromDetail;

    private ViewGroup mSimpleBubbleGroup;

    private ViewGroup mUnderPopViews;

    private ViewGroup mSmsViewSuperParent;

    private ViewGroup mMessageBlockSuper;

    private ViewGroup mMessageBlock;

    private SpandTextView mContentTextView;

    private HwTextView mCardDateTextView;

    private HwTextView mSwitchSmsText;

    private HwImageView mSubscriptionNetworkTypeView;

    private HwImageView mLockedIndicatorView;

    private HwImageView mCardSubscriptionNetworkTypeView;

    private HwImageView mCardLockedIndicatorView;

    private ViewGroup mSwitchCard;

    /**
     * True from a switch click until onAnimationEnd. Bind-success handlers skip their visibility
     * changes while it is set, and further clicks are ignored.
     */
    private boolean mIsAnimRunning;

    private ViewGroup mCardGroupSuper;

    private ViewGroup mCardGroup;

    /**
     * Guards the read, create and put sequence in putMsgItemDisplayMode.
     */
    private final Object mLock = new Object();

    private Handler mHandler;

    /**
     * Effective mode for the bound message: 2 binds the card container, 1 keeps the text bubble.
     * It is recomputed on every bindBubbleView and flipped by switchChangeBubbleView.
     */
    private Integer mCurrentMode = 2;

    /**
     * Default mode supplied by the caller of bindBubbleView. It is used whenever no cached user
     * choice exists.
     */
    private int mConfigBubbleMode = 2;

    /**
     * Built lazily and reused. The per-message entries are overwritten on each call to
     * getFeatureExtendMap.
     */
    private Map<String, String> mFeatureExtendMap = null;

    public MsgItemViewController(final Activity ctx,
            IDortaViaListItemHolder dortaViaListItemHolder,
            IDortaViaUIHolder dortaViaUIHolder, final Map<Integer, View> viewMap) {
        mCtx = ctx;
        mDortaViaListItemHolder = dortaViaListItemHolder;
        mDortaViaUIHolder = dortaViaUIHolder;
        // May be null when the factory has no processor, and nearly every method checks for that.
        mMsgItemViewProcessor = DortaViaProcessorFactory
                .getMsgItemViewProcessor().orElse(null);
        initView(viewMap);
        // Created after initView. It keeps only a weak reference to the activity, so a delayed
        // post does not pin it.
        mHandler = new BubbleHandler(ctx);
    }

    /**
     * Reads views from the map by fixed integer keys. A missing key leaves its field null, and
     * later code tolerates that. Keys 10 and 11 are ViewStubs: inflating one replaces it in the
     * hierarchy, so their children are looked up once here and cached in fields.
     */
    private void initView(final Map<Integer, View> viewMap) {
        mSmsViewSuperParent = (ViewGroup) viewMap.get(0);
        mMessageBlockSuper = (ViewGroup) viewMap.get(1);
        mMessageBlock = (ViewGroup) viewMap.get(2);
        mContentTextView = (SpandTextView) viewMap.get(3);
        mSimpleBubbleGroup = (ViewGroup) viewMap.get(6);
        mSubscriptionNetworkTypeView = (HwImageView) viewMap.get(8);
        mLockedIndicatorView = (HwImageView) viewMap.get(9);
        if (mSwitchCard == null) {
            ViewStub switchSmsBtnStub = (ViewStub) viewMap.get(10);
            if (switchSmsBtnStub != null) {
                View inflateView = switchSmsBtnStub.inflate();
                mSwitchCard = inflateView.findViewById(R.id.duoqu_right_change_btn_container);
                View btn = inflateView.findViewById(R.id.duoqu_right_change_btn);
                AccessibilityUtils.setButtonClassName(mCtx, btn);
                // In a forced left-to-right layout, the start margin is set, the end margin is
                // cleared, and the container is pinned to LTR. This keeps the button on the same
                // side in every locale.
                if (LayoutUtils.needForceLtrLayout() && btn != null) {
                    if (btn.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) btn.getLayoutParams();
                        layoutParams.setMarginStart((int) mCtx.getResources().getDimension(R.dimen.margin_s));
                        layoutParams.setMarginEnd(0);
                        mSwitchCard.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    }
                }
            }
        }
        // Inflates the card bubble and caches its footer views (time, network type, lock icon,
        // switch text, origin tips), which the card callbacks fill later.
        if (mCardGroup == null) {
            ViewStub dortaViaCardBubbleStub = (ViewStub) viewMap.get(11);
            if (dortaViaCardBubbleStub != null) {
                final View inflatedDortaViaCardBubble = dortaViaCardBubbleStub.inflate();
                mCardGroupSuper = inflatedDortaViaCardBubble.findViewById(R.id.bubble_layout);
                mCardGroup = inflatedDortaViaCardBubble.findViewById(R.id.duoqu_rich_item_group);
                mCardDateTextView = inflatedDortaViaCardBubble.findViewById(R.id.rich_info_time);
                mCardSubscriptionNetworkTypeView = inflatedDortaViaCardBubble.findViewById(R.id.rich_subscriptionnetworktype);
                mCardLockedIndicatorView = inflatedDortaViaCardBubble.findViewById(R.id.rich_locked_indicator);
                mSwitchSmsText = inflatedDortaViaCardBubble.findViewById(R.id.btn_switch_text);
                mA2PMsgFromTip = inflatedDortaViaCardBubble.findViewById(R.id.txt_msg_comefrom_tips);
                mA2PMsgFromDetail = inflatedDortaViaCardBubble.findViewById(R.id.txt_msg_comefrom_detail);
                mUnderPopViews = inflatedDortaViaCardBubble.findViewById(R.id.bubble_bottom_layout);
                if (mUnderPopViews != null) {
                    if (LayoutUtils.needForceLtrLayout()) {
                        mUnderPopViews.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    }
                }
                AccessibilityUtils.setButtonClassName(mCtx, mSwitchSmsText);
            }
        }
        // Both alternative renderings get the row's long-click behaviour, so they respond like the
        // default bubble.
        if (mDortaViaListItemHolder != null) {
            mDortaViaListItemHolder.setCardViewLongClick(mCardGroup);
            mDortaViaListItemHolder.setCardViewLongClick(mSimpleBubbleGroup);
        }
        // Both the container and the text label route to onClick, which starts the same switch.
        if (mSwitchCard != null) {
            mSwitchCard.setOnClickListener(this);
        }
        if (mSwitchSmsText != null) {
            mSwitchSmsText.setOnClickListener(this);
        }
    }

    /**
     * Precedence: edit mode forces 1, then the cached choice for this screen and message, then
     * mConfigBubbleMode. Example: if the user switched the message with key "15300" to text, the
     * inner map holds "15300" -> 1, and rebinding that row returns 1 even when the caller passes
     * 2.
     */
    private Integer getMsgItemDisplayMode() {
        if (mDortaViaListItemHolder != null && mDortaViaListItemHolder.isEditAble()) {
            return 1;
        }
        if (mDortaViaUIHolder == null) {
            return mConfigBubbleMode;
        }
        final Map<String, Integer> listMsgItemDisplayMode = MSG_ITEM_DISPLAY_MODE.get(mDortaViaUIHolder.hashCode());
        if (listMsgItemDisplayMode == null) {
            return mConfigBubbleMode;
        }
        final Integer intMode = listMsgItemDisplayMode.get(getKey());
        if (intMode == null) {
            return mConfigBubbleMode;
        }
        return intMode;
    }

    /**
     * Does nothing without a UI holder, because the holder's hash code is the outer key. The inner
     * map is created on the first write for a screen.
     */
    private void putMsgItemDisplayMode(int currentMode) {
        synchronized (mLock) {
            if (mDortaViaUIHolder == null) {
                return;
            }
            Map<String, Integer> listMsgItemDisplayMode = MSG_ITEM_DISPLAY_MODE.get(mDortaViaUIHolder.hashCode());
            if (listMsgItemDisplayMode == null) {
                listMsgItemDisplayMode = new HashMap<>();
                MSG_ITEM_DISPLAY_MODE.put(mDortaViaUIHolder.hashCode(), listMsgItemDisplayMode);
            }
            listMsgItemDisplayMode.put(getKey(), currentMode);
        }
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Fallback rendering: the holder restores its default row and text actions and features are
     * rebound. The card container is not hidden while an animation is running, so the running
     * scale animation can still show it.
     */
    private void showDefaultListItem() {
        if (mDortaViaListItemHolder != null) {
            mDortaViaListItemHolder.showDefaultListItem();
        }
        bindSmsText();
        if (!mIsAnimRunning) {
            DortaViaUtils.setVisibility(mCardGroupSuper, View.GONE);
        }
        DortaViaUtils.setVisibility(mMessageBlockSuper, View.VISIBLE);
        DortaViaUtils.setVisibility(mA2PMsgFromTip, View.GONE);
        DortaViaUtils.setVisibility(mA2PMsgFromDetail, View.GONE);
    }

    /**
     * Falls back to the default row when any prerequisite is missing. The card container is passed
     * only in card mode or for an A2P channel message; otherwise null is passed. The outcome
     * arrives later as onBindSuccess or onBindFail with type 1, and any Throwable thrown here also
     * leads to the fallback.
     */
    private void bindCard() {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle() || mCardGroup == null
                || mDortaViaListItemHolder == null) {
            showDefaultListItem();
            return;
        }
        try {
            // A2P渠道消息即便当前处于文本模式也展示成卡片
            ViewGroup cardContainerView = null;
            if (mCurrentMode == 2
                    || Constants.isA2PChannel(mMessageItem.getProtocol())) {
                cardContainerView = mCardGroup;
            }
            mMsgItemViewProcessor.bindCard(cardContainerView, mDortaViaListItemHolder.isEditAble(),
                    mDortaViaListItemHolder.isScrollFing(), this);
            mMsgItemViewProcessor.bindCardWithFromName(mA2PMsgFromTip, mA2PMsgFromDetail);
        } catch (Throwable t) {
            showDefaultListItem();
            CspLog.d("xiaoyuan",
                    "" + (mMessageItem == null ? "" : mMessageItem.mMsgId) + " MsgItemViewController bindCard "
                    + "error");
        }
    }

    /**
     * Rebinds both the text action strip and the feature data for the current message.
     */
    private void bindSmsText() {
        bindTextAction();
        bindFeature(mMessageItem);
    }

    /**
     * Hides the action strip when binding is impossible. Otherwise the strip's visibility is
     * decided later by the type 2 callbacks.
     */
    private void bindTextAction() {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle() || mSimpleBubbleGroup == null
                || mDortaViaListItemHolder == null) {
            DortaViaUtils.setVisibility(mSimpleBubbleGroup, View.GONE);
        } else {
            mMsgItemViewProcessor.bindTextAction(mSimpleBubbleGroup, mDortaViaListItemHolder.isEditAble(),
                    mDortaViaListItemHolder.isScrollFing(), this);
        }
    }

    /**
     * The message and the default mode are stored before the mode is resolved, because
     * getMsgItemDisplayMode reads both through getKey and mConfigBubbleMode.
     */
    public void bindBubbleView(MessageItem msgItem, int mode) {
        mMessageItem = msgItem;
        mConfigBubbleMode = mode;
        mCurrentMode = getMsgItemDisplayMode();
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle() || msgItem == null) {
            showDefaultListItem();
            CspLog.log("xiaoyuan", "" + (mMessageItem != null ? mMessageItem.mMsgId : "")
                    + " bindBubbleView showDefaultListItem msgItemViewProcessor=" + mMsgItemViewProcessor
                    + " isPluginIdle=" +  DortaViaUtils.isPluginIdle());
            return;
        }
        // Without an inflated card bubble or switch control, only the default rendering is
        // possible.
        if (mCardGroupSuper == null || mSwitchCard == null) {
            showDefaultListItem();
            CspLog.log("xiaoyuan", "" + (mMessageItem != null ? mMessageItem.mMsgId : "")
                    + " bindBubbleView showDefaultListItem cardGroupSuper=" + mCardGroupSuper);
            return;
        }

        bindCard();
    }

    /**
     * Joins the message id and date with no separator, so mMsgId 15 with mDate 300 gives "15300".
     * An empty string is returned when no message is bound.
     */
    private String getKey() {
        if (mMessageItem != null) {
            return mMessageItem.mMsgId + String.valueOf(mMessageItem.mDate);
        }
        return "";
    }

    /**
     * Scrolls the list so the bottom of this row becomes visible after the row's height has
     * changed.
     */
    public void showCompleteItemInListView() {
        if (mDortaViaListItemHolder == null || mSmsViewSuperParent == null) {
            CspLog.d("xiaoyuan", "MsgItemViewController showCompleteItemInListView fail");
            return;
        }
        MessageRecyclerView listView = mDortaViaListItemHolder.getListView();
        if (listView == null) {
            CspLog.d("xiaoyuan", "MsgItemViewController showCompleteItemInListView fail recy"
                    + "clerView is null");
            return;
        }
        // The same array receives both window positions; index 1 is the y coordinate of the top
        // edge.
        int[] pam = new int[2];
        listView.getLocationInWindow(pam);
        int listViewBottomToScreenBottom = pam[1] + listView.getMeasuredHeight();
        mSmsViewSuperParent.getLocationInWindow(pam);
        int currentItemBottom = pam[1] + mSmsViewSuperParent.getMeasuredHeight();
        // Example: the list is at y 100 with height 800, so its bottom is 900; the row is at y 850
        // with height 120, so its bottom is 970. The delta is 70, and with 16 px bottom padding
        // the list scrolls by 84. A row that already fits gives a delta of 0 or less and no
        // scroll.
        int delta = currentItemBottom - listViewBottomToScreenBottom;
        if (delta > 0) {
            //少滚动2个px
            listView.smoothScrollBy(delta + listView.getPaddingBottom() - 2, 0);
        }
    }

    /**
     * The processor's card animation runs only while the card is the active mode.
     */
    public void runCardAnim() {
        if (mCurrentMode == 2 && mMsgItemViewProcessor != null) {
            mMsgItemViewProcessor.runCardAnim();
        }
    }

    public Optional<ViewGroup> getCardGroupSuper() {
        return Optional.ofNullable(mCardGroupSuper);
    }

    public Optional<ViewGroup> getCardGroup() {
        return Optional.ofNullable(mCardGroup);
    }

    /**
     * Type 1 is the card result, 2 the text action result and 4 the feature result. Other types,
     * and callbacks for a message this row no longer shows, are ignored.
     */
    @Override
    public void onBindSuccess(int type, String msgId, int processStatus) {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle()) {
            return;
        }
        if (!callBackCheck(msgId)) {
            return;
        }
        switch (type) {
            case 1:
                handleBindCardSuccessCallBack(msgId, processStatus);
                break;
            case 2:
                handleBindTextActionSuccessCallBack(msgId, processStatus);
                break;
            case 4:
                handleBindFeatureSuccessCallBack(msgId, processStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Only card and text action failures are handled; a feature failure changes nothing.
     */
    @Override
    public void onBindFail(int type, String msgId, int processStatus) {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle()) {
            return;
        }
        if (!callBackCheck(msgId)) {
            return;
        }
        switch (type) {
            case 1:
                handleBindCardFailCallBack(msgId, processStatus);
                break;
            case 2:
                handleBindTextActionFailCallBack(msgId, processStatus);
                break;
            default:
                break;
        }
    }

    /**
     * After this call, every processor-guarded method returns early or falls back to default
     * rendering.
     */
    public void removeMsgItemViewProcessor() {
        mMsgItemViewProcessor = null;
    }

    /**
     * Static nested class with a weak reference, so queued work never keeps the activity alive.
     */
    private static class BubbleHandler extends Handler {
        private WeakReference<Activity> mReference = null;

        public BubbleHandler(Activity activity) {
            if (activity != null) {
                mReference = new WeakReference<>(activity);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mReference != null ? mReference.get() : null;
            if (DortaViaUtils.activityIsFinish(activity)) {
                return;
            }
            super.handleMessage(msg);
        }

        /**
         * Handler.postDelayed goes through sendMessageAtTime, so the runnable from onAnimationEnd
         * is refused once the activity counts as finished.
         */
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            Activity activity = mReference != null ? mReference.get() : null;
            if (DortaViaUtils.activityIsFinish(activity)) {
                return false;
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }

    /**
     * Ignored without a processor or while the plugin is idle, so the switch cannot reach a
     * disabled plugin.
     */
    @Override
    public void onClick(View view) {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle()) {
            return;
        }
        if (view == mSwitchCard || view == mSwitchSmsText) {
            switchChangeBubbleView();
        }
    }

    /**
     * Re-entry is blocked while an animation runs. The flag is set before binding so bind
     * callbacks that arrive during the switch leave visibility to the animation, and
     * onAnimationEnd clears it. The new mode is cached first, so a later rebind of this row keeps
     * the user's choice.
     */
    private void switchChangeBubbleView() {
        if (mIsAnimRunning) {
            return;
        }
        mIsAnimRunning = true;
        if (mCurrentMode == 2) {
            //切换成文本
            putMsgItemDisplayMode(1);
            mCurrentMode = 1;
            if (mDortaViaListItemHolder != null) {
                mDortaViaListItemHolder.showDefaultListItem();
            }
            bindSmsText();
            // The false argument animates from the card toward the text block. The last argument
            // is true only in landscape outside multi-window.
            CardAnimUtil.applyItemScaleAnim(mMessageBlockSuper, mCardGroupSuper, ANIM_DURATION, false, this,
                    this, ViewUtils.isLandscape() && !mCtx.isInMultiWindowMode());
            EventReporter.reportIncrementCount(mCtx, 2172);
        } else {
            //切换成卡片
            putMsgItemDisplayMode(2);
            mCurrentMode = 2;
            bindCard();
            // Runs after bindCard() because setDortaViaWidth only resizes a view that is already
            // VISIBLE.
            setDortaViaWidth(mCardGroup,
                    mCtx.getResources().getDimensionPixelOffset(R.dimen.duoqu_sms_horizontal_screen_width));
            CardAnimUtil.applyItemScaleAnim(mMessageBlockSuper, mCardGroupSuper, ANIM_DURATION, true, this,
                    this, ViewUtils.isLandscape() && !mCtx.isInMultiWindowMode());
            EventReporter.reportIncrementCount(mCtx, 2171);
        }
    }

    /**
     * Compares the callback's id with the string form of the current mMsgId, because a reused row
     * may be showing a different message when an asynchronous answer arrives. A finished activity
     * also rejects the callback.
     */
    private boolean callBackCheck(String msgId) {
        if (msgId == null || mMessageItem == null || !msgId.equals(String.valueOf(mMessageItem.mMsgId))
                || DortaViaUtils.activityIsFinish(mCtx)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the message body when the content view has no text yet. Any Throwable from the
     * processor is only logged, and the plain text stays as it is.
     */
    private void handleBindFeatureSuccessCallBack(String msgId, int processStatus) {
        try {
            CharSequence text = mContentTextView.getText() == null ? mMessageItem.mBody : mContentTextView.getText();
            mMsgItemViewProcessor.bindFeatureData(mContentTextView, text, getFeatureExtendMap());
        } catch (Throwable t) {
            CspLog.d("xiaoyuan",
                    "" + (mMessageItem == null ? "" : mMessageItem.mMsgId) + " MsgItemViewController "
                            + "handleBindFeatureSuccessCallBack error");
        }
    }

    private void handleBindCardFailCallBack(String msgId, int processStatus) {
        showDefaultListItem();
    }

    /**
     * The footer status views are refreshed even during an animation, but the swap from the text
     * block to the card is skipped then. The width is applied after the card is made visible,
     * because setDortaViaWidth ignores views that are not visible.
     */
    private void handleBindCardSuccessCallBack(String msgId, int processStatus) {
        setCardUnderStatusViews();
        if (mIsAnimRunning) {
            return;
        }
        DortaViaUtils.setVisibility(mMessageBlockSuper, View.GONE);
        DortaViaUtils.setVisibility(mCardGroupSuper, View.VISIBLE);
        DortaViaUtils.setVisibility(mCardGroup, View.VISIBLE);
        checkNeedShowLastItemComplete(processStatus);
        setDortaViaWidth(mCardGroup,
                mCtx.getResources().getDimensionPixelOffset(R.dimen.duoqu_sms_horizontal_screen_width));
    }

    /**
     * A fixed width applies only in landscape, outside multi-window, with split mode off; in every
     * other case the width is MATCH_PARENT. A null or non-visible view is left untouched.
     */
    private void setDortaViaWidth(ViewGroup view, int width) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (ViewUtils.isLandscape() && !mCtx.isInMultiWindowMode() && !HwMessageUtils.isSplitOn()) {
                layoutParams.width = width;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the action strip so a failed bind leaves no empty strip in the row.
     */
    private void handleBindTextActionFailCallBack(String msgId, int processStatus) {
        if (mMessageBlock != null && mSimpleBubbleGroup != null) {
            DortaViaUtils.setVisibility(mSimpleBubbleGroup, View.GONE);
        }
    }

    /**
     * The strip is shown even mid-animation. The scroll-to-last-item check runs only when no
     * animation is active.
     */
    private void handleBindTextActionSuccessCallBack(String msgId, int processStatus) {
        if (mMessageBlock != null && mSimpleBubbleGroup != null) {
            DortaViaUtils.setVisibility(mSimpleBubbleGroup, View.VISIBLE);
        }
        if (mIsAnimRunning) {
            return;
        }
        DortaViaUtils.setVisibility(mSimpleBubbleGroup, View.VISIBLE);
        checkNeedShowLastItemComplete(processStatus);
    }

    /**
     * Only processStatus 2 can trigger it, and the UI holder then decides whether the last item
     * must be scrolled fully into view.
     */
    private void checkNeedShowLastItemComplete(int processStatus) {
        if (processStatus == 2) {
            if (mDortaViaUIHolder != null && mDortaViaUIHolder.needShowLastItemComplete()) {
                mDortaViaUIHolder.showLastItemComplete();
            }
        }
    }

    /**
     * Copies the bubble's time, network type and lock indicators into the card footer, so the card
     * shows the same status as the text bubble it replaces.
     */
    private void setCardUnderStatusViews() {
        if (mCardDateTextView != null && mDortaViaListItemHolder != null) {
            mCardDateTextView.setText(mDortaViaListItemHolder.buildReceiveTime(mMessageItem.mDate));
        }
        cloneDisplayStatus(mCardSubscriptionNetworkTypeView, mSubscriptionNetworkTypeView);
        cloneDisplayStatus(mCardLockedIndicatorView, mLockedIndicatorView);
    }

    /**
     * The destination is shown only when the source is visible, and it then takes the source's
     * image, background and content description; otherwise the destination is hidden.
     */
    private void cloneDisplayStatus(HwImageView desView, HwImageView sourceView) {
        if (sourceView != null && sourceView.getVisibility() == View.VISIBLE) {
            setImageDrawableBySourceImageView(desView, sourceView);
            if (desView != null) {
                desView.setContentDescription(sourceView.getContentDescription());
            }
            DortaViaUtils.setVisibility(desView, View.VISIBLE);
        } else {
            DortaViaUtils.setVisibility(desView, View.GONE);
        }
    }

    /**
     * A null drawable or background is not copied, so the destination keeps whatever it showed
     * before.
     */
    private void setImageDrawableBySourceImageView(HwImageView desView, HwImageView sourceView) {
        if (desView == null || sourceView == null) {
            return;
        }
        Drawable durgSourceView = sourceView.getDrawable();
        if (durgSourceView != null) {
            desView.setImageDrawable(durgSourceView);
        }
        Drawable drawableBg = sourceView.getBackground();
        if (drawableBg != null) {
            desView.setBackground(drawableBg);
        }
    }

    private void setSmsViewMaxWidth(MessageData messageData) {
        if (messageData == null) {
            CspLog.d("xiaoyuan", "MsgItemViewController setChatBodyMaxWidth messageData is null");
            return;
        }
        if (mDortaViaListItemHolder == null) {
            CspLog.d("xiaoyuan", "MsgItemViewController setChatBodyMaxWidth dortaViaListItemHolder is "
                    + "null");
            return;
        }
        if (messageData.getExtendData().size() == 0) {
            CspLog.d("xiaoyuan", "MsgItemViewController setChatBodyMaxWidth extendData is empty");
        }
    }

    /**
     * Only the one action name is recognised; any other is just logged.
     */
    @Override
    public void doAction(String actionName, MessageData messageData) {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle()) {
            return;
        }
        if ("xy.sms.url.rcs_flag".equalsIgnoreCase(actionName)) {
            setSmsViewMaxWidth(messageData);
        } else {
            CspLog.i("xiaoyuan", "unexpected branch");
        }
    }

    @Override
    public void execute(Object... obj) {
        if (obj == null || obj.length < 1) {
            return;
        }

        if (obj[0] instanceof String) {
        }
    }

    /**
     * Answers the processor's queries about the bound message: edit state, URLs gathered from the
     * body, and the address position in the body. A stale msgId or an unknown action name returns
     * null.
     */
    @Override
    public Object getMsgData(String actionName, String msgId, Map<String, Object> paramsMap) {
        if (!callBackCheck(msgId)) {
            return null;
        }
        if ("TYPE_GET_ACTUAL_TIME_EDIT_STATUS".equals(actionName)) {
            return mDortaViaListItemHolder != null ? mDortaViaListItemHolder.isEditAble() : false;
        } else if ("TYPE_GET_SMS_URL".equals(actionName)) {
            return getUrls(mMessageItem).orElse(null);
        } else if ("TYPE_GET_ADDRESS_POS".equals(actionName)) {
            return mMessageItem != null ? mMessageItem.mAddrPosInBody : null;
        }
        return null;
    }

    /**
     * Empty when there is no message or when no URL data is gathered from the body.
     */
    private static Optional<List<String>> getUrls(MessageItem item) {
        if (item != null) {
            return Optional.ofNullable(CommonGatherLinks.getUrlData(item.mBody));
        }
        return Optional.empty();
    }

    /**
     * Clears the flag before scrolling. The scroll is posted 10 ms later instead of running
     * inline, so layout can apply the new row height before the heights are measured.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        mIsAnimRunning = false;
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCompleteItemInListView();
                }
            }, 10);
        }
    }

    /**
     * Sets the flag again and starts the processor's card animation together with the scale
     * animation.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle()) {
            return;
        }
        mIsAnimRunning = true;
        mMsgItemViewProcessor.runCardAnim();
    }

    /**
     * Underline and colours are stored once. The colours are added only when the control colour is
     * non-zero, as its decimal string. Clickability, the inverse of edit mode, is refreshed on
     * every call, as are id, phone and content when a message is bound. Because the map is reused,
     * these entries keep the previous message's values if none is bound.
     */
    private Map<String, String> getFeatureExtendMap() {
        if (mFeatureExtendMap == null) {
            mFeatureExtendMap = new HashMap<>();
            mFeatureExtendMap.put("under_line", Boolean.TRUE.toString());
            int primaryColor = HwUiStyleUtils.getControlColor(mCtx.getResources());
            if (primaryColor != 0) {
                String controlColor = String.valueOf(primaryColor);
                mFeatureExtendMap.put("normal_color", controlColor);
                mFeatureExtendMap.put("pressed_color", controlColor);
            }
        }
        mFeatureExtendMap.put("isClickAble", mDortaViaListItemHolder != null
                ? String.valueOf(!mDortaViaListItemHolder.isEditAble()) : Boolean.TRUE.toString());
        if (mMessageItem != null) {
            mFeatureExtendMap.put("msgId", String.valueOf(mMessageItem.mMsgId));
            mFeatureExtendMap.put("phone", mMessageItem.mAddress);
            mFeatureExtendMap.put("content", mMessageItem.mBody);
        }
        return mFeatureExtendMap;
    }

    /**
     * Restores the plain SMS block and hides every alternative view, including both switch
     * controls.
     */
    public void hideBubbleView() {
        DortaViaUtils.setVisibility(mSimpleBubbleGroup, View.GONE);
        DortaViaUtils.setVisibility(mCardGroupSuper, View.GONE);
        DortaViaUtils.setVisibility(mSwitchCard, View.GONE);
        DortaViaUtils.setVisibility(mSwitchSmsText, View.GONE);
        DortaViaUtils.setVisibility(mMessageBlockSuper, View.VISIBLE);
    }

    public boolean isShowTextAction() {
        return isVisible(mSimpleBubbleGroup);
    }

    public boolean isShowCard() {
        return isVisible(mCardGroupSuper);
    }

    /**
     * Lets the processor show or hide both switch controls, but only for the message this row
     * currently shows.
     */
    @Override
    public void setChangeViewVisibility(int visibility, String msgId) {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle()) {
            return;
        }
        if (!callBackCheck(msgId)) {
            return;
        }
        DortaViaUtils.setVisibility(mSwitchCard, visibility);
        DortaViaUtils.setVisibility(mSwitchSmsText, visibility);
    }

    /**
     * Takes the same holder hash code used as the outer key in MSG_ITEM_DISPLAY_MODE and drops
     * every cached mode for that screen.
     */
    public static void clearCache(int uiHolderHashCode) {
        MSG_ITEM_DISPLAY_MODE.remove(uiHolderHashCode);
    }

    /**
     * Adds the protocol as msgType and the owner address as msgBody to the message's extend map
     * when an owner address exists, then hands the processor the message fields it needs to parse.
     */
    public void init(MessageItem msgItem) {
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle() || msgItem == null) {
            return;
        }
        Map<String, String> map = msgItem.getExtendMap();
        if (!TextUtils.isEmpty(msgItem.getOwnerAddr())) {
            map.put("msgType", String.valueOf(msgItem.getProtocol()));
            map.put("msgBody", msgItem.getOwnerAddr());
        }
        mMsgItemViewProcessor.init(mCtx, msgItem.mAddress, String.valueOf(msgItem.mMsgId),
                msgItem.mBody, msgItem.mDate, msgItem.mSubId, msgItem.getSmsServiceCenter(),
                map);
    }

    /**
     * Stores the message even when the processor is absent, so getKey and callBackCheck still see
     * the current item. The parsed result returns through onBindSuccess with type 4.
     */
    public void bindFeature(MessageItem messageItem) {
        mMessageItem = messageItem;
        if (mMsgItemViewProcessor == null || DortaViaUtils.isPluginIdle()) {
            return;
        }
        mMsgItemViewProcessor.parseFeatureData(this);
    }
}
