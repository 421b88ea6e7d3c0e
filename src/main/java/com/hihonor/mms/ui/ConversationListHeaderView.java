/*
 * Manages the optional rows above the conversation list: tip bars, an RCS disconnect bar, a
 * chatbot entry, a swipeable satellite message entry, and headers for picking or searching
 * conversations. Each row sits in a ViewStub and is inflated only when asked. Most inflate methods
 * first compare currentHeaderType, so setCurrentHeaderType must run before them. Visibility
 * setters change a row and then call updatePadding, which works out the container's top and bottom
 * padding from which rows are visible. TipsHelper instances send their own visibility changes back
 * through that same path, and swipe events on the satellite entry update swipeOpen and
 * closeRequested before being passed to a SatelliteSwipeListener.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import app.fileloader.RcsRegisterFailedTips;
import app.alvavio.ViewUtils;
import app.rcs3.FeatureFlags;
import app.satellite.SatelliteUtils;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.ui.A2pFunctionTipsView;
import com.android.mms.ui.EnhanceTipsPresenter;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.PermissionTipsHelper;
import com.android.mms.ui.TipsHelper;
import com.android.mms.ui.satellitemessage.SatelliteMsgEntranceView;
import com.android.mms.util.AccessibilityUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.rcs.chatbot.ui.RcsConversationChatbotView;
import com.hihonor.uikit.hnswipelayout.widget.SimpleSwipeListener;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hnswipelayout.widget.HnSwipeLayout;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.dortavia.util.EnvUtils;

/**
 * 会话列表头部View管理类，负责管理所有头部View的显示、更新、查询等
 */
public class ConversationListHeaderView extends LinearLayout implements
        HwRecyclerView.SelectionBoundsAdjuster {

    private static final String TAG = "ConversationListHeaderView";

    /**
     * Tips显示监听，当Tips显示高度发生变化的时候，需要更新paddingTop
     */
    private class TipsVisibleListenerImpl implements TipsHelper.TipsVisibleListener {
        /**
         * Every TipsHelper created in this class gets this shared listener, so a tip bar showing
         * or hiding always leads to updatePadding.
         */
        @Override
        public void onVisibilityChanged(int visibility) {
            updatePadding();
        }
    }

    /**
     * Pixel size read from R.dimen.padding_l in each constructor and truncated to int;
     * updatePadding uses it for both the top and the bottom padding of the header container, and
     * it stays 0 when the context passed in is null.
     */
    private int const_padding_left;

    // 会话列表头部可展示的view 其整体容器View
    private View listHeaderViewShow;

    // rcs无法连接提示条
    private View rcsDisconnView;

    // 短信推广提示条
    private View smsPromoBannerView;

    // 回收站提示条
    private View recycleTipsView;

    // 功能提示条
    private View mmsFunctionTipsView;

    private HwTextView tipsTitle;
    private HwTextView tipsSummary;
    private HwTextView tipsPrivacy;
    private HwTextView openFunctionView;
    private HwTextView cancelTipsView;

    private MmsOverScrollLayout overScrollLayout;

    private View fakeSearchOtherView;

    /**
     * 選擇短信 -- header
     */
    private SelectConversationHelper selectConversationHelper;

    /**
     * 选择短信搜索header
     */
    private SelectSearchHeaderHelper selectSearchHelper;

    // 无网络banner的可见性
    private int noNetBannerVisibility = View.GONE;

    /**
     * The function tip helpers are each created on the first showFunctionTips call and reused
     * afterwards, so they keep the fragment and context they were first built with.
     */
    private TipsHelper privacyTipsHelper;

    private TipsHelper enhanceTipsHelper;

    private PermissionTipsHelper permissionTipsHelper;

    /**
     * One instance is shared by every tip helper, so all of them report visibility changes to the
     * same updatePadding call.
     */
    private TipsVisibleListenerImpl tipsVisibleListener = new TipsVisibleListenerImpl();

    /**
     * Decides which rows may be inflated; it starts at EXPECT_TYPE_LIST, so the list rows are
     * allowed until setCurrentHeaderType says otherwise.
     */
    private int currentHeaderType = EXPECT_TYPE_LIST;

    /**
     * ChatBot
     */
    private View rcsMaapLayout;
    /**
     * Non-null means the chatbot row was inflated and bound; the chatbot methods below return
     * early while it is null.
     */
    private RcsConversationChatbotView chatbotView;

    /**
     * 卫星消息
     */
    private View satelliteMsgLayout;
    private SatelliteMsgEntranceView satelliteMsgView;
    /**
     * Assigned only after the satellite view has been bound in inflateSatelliteMsgView, so
     * hasSatelliteSwipeLayout also means the satellite row is ready.
     */
    private HwFrameLayoutListItem swipeLayout;
    /**
     * Set by the read-all tap and cleared by onSwipeStateReset; onClose starts the all-read update
     * only while it is true.
     */
    private boolean closeRequested = false;
    private HwTextView stepInText;
    private HwImageView readAllIcon;

    private View registerTipsView;
    private HwTextView registerTipsTitle;
    private HwTextView registerTipsSummary;
    private HwButton registerOpenButton;
    private HwButton registerCancelButton;
    private TipsHelper registerTipsHelper;

    // 滑动关闭时传给监听者的标记
    private boolean swipeDismissPending = false;
    // 滑动打开
    private boolean swipeOpen = false;

    /**
     * 構造函數
     *
     * @param context 上下文
     */
    public ConversationListHeaderView(Context context) {
        super(context);
        // Without a context the padding stays 0, and updatePadding then applies no top or bottom
        // padding even when a banner is shown.
        if (null != context) {
            const_padding_left = (int) context.getResources().getDimension(R.dimen.padding_l);
        }
    }

    /**
     * MmsConversationListHeaderView
     *
     * @param context 上下文
     * @param attrs AttributeSet
     * @param defStyleAttr int
     */
    public ConversationListHeaderView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != context) {
            const_padding_left = (int) context.getResources().getDimension(R.dimen.padding_l);
        }
    }

    /**
     * MmsConversationListHeaderView
     *
     * @param context 上下文
     * @param attrs AttributeSet
     */
    public ConversationListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null != context) {
            const_padding_left = (int) context.getResources().getDimension(R.dimen.padding_l);
        }
    }

    public View getFakeSearchOtherView() {
        return fakeSearchOtherView;
    }

    /**
     * Only the int from setRcsNoNetBannerVisible is stored here; the no-net banner itself is not
     * held as a view in this class.
     */
    private boolean isNoNetBannerShown() {
        return View.VISIBLE == noNetBannerVisibility;
    }

    /**
     * 判断短信功能提示条是否可见
     *
     * @return 可见返回true，else false
     */
    public boolean isMmsFunctionTipsVisible() {
        return mmsFunctionTipsView != null && mmsFunctionTipsView.getVisibility() == View.VISIBLE;
    }

    /**
     * 判断maap 是否可见
     *
     * @return boolean
     */
    public boolean isChatbotVisible() {
        return chatbotView != null && chatbotView.getVisibility() == View.VISIBLE;
    }

    /**
     * 判断Rcs无法连接通道提示条是否存在
     *
     * @return true存在，else false
     */
    public boolean hasRcsDisconnView() {
        // True as soon as inflateRcsDisconnNotify has inflated the bar, whatever its visibility.
        return rcsDisconnView != null;
    }

    /**
     * 判断无法连接栏是否可见
     *
     * @return 可见true，else false
     */
    public boolean isRcsDisconnVisible() {
        return rcsDisconnView != null && rcsDisconnView.getVisibility() == View.VISIBLE;
    }

    /**
     * 判断回收站头部是否可见
     *
     * @return 可见true，else false
     */
    public boolean isRecycleTipsVisible() {
        return recycleTipsView != null && recycleTipsView.getVisibility() == View.VISIBLE;
    }

    /**
     * 判断卫星消息滑动菜单是否打开
     *
     * @return true：打开 false：未打开
     */
    public boolean isSwipeOpen() {
        return swipeOpen;
    }

    /**
     * 选择短信 header是否存在
     *
     * @return 存在true，else false
     */
    public boolean hasSelectConversationHeader() {
        return selectConversationHelper != null;
    }

    /**
     * 选择短信搜索header是否存在
     *
     * @return 存在true
     */
    public boolean hasSelectSearchHeader() {
        return selectSearchHelper != null;
    }

    /**
     * 判断短信推广提示条是否可见
     *
     * @return 可见返回true
     */
    public boolean isSmsPromoBannerVisible() {
        return smsPromoBannerView != null && smsPromoBannerView.getVisibility() == View.VISIBLE;
    }

    /**
     * 标记下次滑动关闭需通知监听者
     */
    public void setSwipeDismissPending() {
        // The flag reaches the listener with the next onClose and is cleared after that.
        swipeDismissPending = true;
    }

    /**
     * 显示或隐藏 rcs 未激活提示
     *
     * @param context 上下文
     * @param visible 是否显示
     */
    public void showRegisterTips(Context context, boolean visible) {
        if (visible) {
            // Inflating first fills the register views that the helper is built from; a false
            // result, for example under a non-list header type, leaves the view and helper
            // untouched.
            if (!inflateRegisterTips()) {
                return;
            }
            // The helper is created only once, so the context passed on later calls is ignored.
            initRegisterTipsHelper(context);
            registerTipsHelper.showTips();
            registerTipsView.setVisibility(View.VISIBLE);
        } else {
            // Hiding changes only the view, not the helper, and does nothing if the tips were
            // never inflated.
            if (registerTipsView != null) {
                registerTipsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新chatbot图标
     */
    public void refreshChatbotIcon() {
        if (chatbotView == null) {
            return;
        }
        chatbotView.updateIconStyle(false);
    }

    /**
     * 更新padding info
     */
    public void updatePadding() {
        // The getter also caches listHeaderViewShow on first use, which the code below depends on
        // when it reads the field directly.
        if (getListHeaderViewShow() == null) {
            return;
        }
        int paddingTop = 0;
        int paddingBottom = 0;
        // Example: no-net banner shown and recycle tips hidden gives top = bottom =
        // const_padding_left; if the recycle tips are also visible, top goes back to 0 while
        // bottom keeps const_padding_left.
        if (isNoNetBannerShown() || isMmsFunctionTipsVisible() || isRcsDisconnVisible()) {
            paddingTop = const_padding_left;
            paddingBottom = const_padding_left;
        }
        // 回收站提示条或者引导条显示，不需要paddingTop
        if (isSmsPromoBannerVisible() || isRecycleTipsVisible()) {
            paddingTop = 0;
        }
        listHeaderViewShow.setPaddingRelative(0, paddingTop, 0, paddingBottom);
        // Clears the start and end padding of the chatbot and satellite rows but keeps their top
        // and bottom, so any horizontal inset comes from the adaptive branch below or stays 0.
        if (chatbotView != null) {
            chatbotView.setPaddingRelative(0, chatbotView.getPaddingTop(), 0, chatbotView.getPaddingBottom());
        }
        if (satelliteMsgView != null) {
            satelliteMsgView.setPaddingRelative(0, satelliteMsgView.getPaddingTop(), 0, satelliteMsgView.getPaddingBottom());
        }
        // 按窗口模式调整各视图内边距
        if (MmsConfig.isAdaptiveLayoutEnabled()) {
            if (LayoutUtils.needAdjustPadding(listHeaderViewShow)) {
                LayoutUtils.setWindowAdaptivePadding(listHeaderViewShow, LayoutUtils.getWindowLayoutType(getContext()), new int[] {
                        0, paddingTop, 0, paddingBottom }, false,
                        HwMessageUtils.isInMultiWindowFloatingMode(ViewUtils.getActivity(getContext())));
            }
            LayoutUtils.setWindowAdaptivePadding(chatbotView, LayoutUtils.getWindowLayoutType(getContext()), new int[]{0, 0, 0, 0}, false,
                    HwMessageUtils.isInMultiWindowFloatingMode(ViewUtils.getActivity(getContext())));
            LayoutUtils.setWindowAdaptivePadding(satelliteMsgView, LayoutUtils.getWindowLayoutType(getContext()), new int[]{0, 0, 0, 0}, false,
                    HwMessageUtils.isInMultiWindowFloatingMode(ViewUtils.getActivity(getContext())));
            if (recycleTipsView != null) {
                LayoutUtils.setWindowAdaptivePadding(recycleTipsView, LayoutUtils.getWindowLayoutType(getContext()), new int[]{0, 0, 0, 0}, false,
                        HwMessageUtils.isInMultiWindowFloatingMode(ViewUtils.getActivity(getContext())));
            }
        }
    }

    /** The whole header over the list shows or hides. */
    public void setHeaderVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** The rows of the header show their current state again: icons, then the padding around them. */
    public void refresh() {
        refreshChatbotIcon();
        refreshSatelliteIcon();
        updatePadding();
    }

    /**
     * 设置回收站提示的可见性
     *
     * @param visible 回收站是否可见
     */
    public void setRecycleTipsVisible(int visible) {
        // Padding is left as it is here; refresh or one of the other setters recomputes it.
        if (recycleTipsView == null) {
            return;
        }
        recycleTipsView.setVisibility(visible);
    }

    /**
     * 刷新 satellite msg view 图标
     */
    public void refreshSatelliteIcon() {
        if (satelliteMsgView == null) {
            return;
        }
        satelliteMsgView.updateIconStyle(false);
    }

    /**
     * 更新卫星消息未读数
     *
     * @param countNum 未读数
     */
    public void updateSatelliteMsgCount(int countNum) {
        if (stepInText == null || swipeLayout == null) {
            CspLog.d(TAG, "updateSatelliteMsgCount: mSatelliteMsgCountView or mSatelliteSwipeLayout is null");
            return;
        }
        // Swiping is allowed only when there is at least one unread message.
        swipeLayout.setSwipeEnabled(countNum > 0);
        // Examples: 5 shows the text "5" with the unread icon; 1 shows the unread icon with empty
        // text; 0 clears the text and the unread icon and turns swiping off.
        if (countNum > 1) {
            stepInText.setText(String.valueOf(countNum));
            satelliteMsgView.updateUnreadIcon(true);
        } else if (countNum > 0) {
            stepInText.setText("");
            satelliteMsgView.updateUnreadIcon(true);
        } else {
            stepInText.setText("");
            satelliteMsgView.updateUnreadIcon(false);
        }
    }

    /**
     * 加载chatbot小助手图片
     *
     * @param activity 上下文
     */
    public void loadChatbotImage(Activity activity) {
        if (chatbotView == null) {
            return;
        }
        chatbotView.setChatbotImg(activity);
    }

    @Override
    public void adjustListItemSelectionBounds(Rect rect) {
        // Empties the rectangle the list passes in, so the selection bounds for this header cover
        // no area.
        rect.setEmpty();
    }

    /**
     * 选择短信搜索header的可见性
     *
     * @return 可见性
     */
    public int getSelectSearchHeaderVisible() {
        // GONE when the search header was never inflated, so callers can treat a missing header as
        // hidden.
        if (selectSearchHelper == null) {
            return GONE;
        }
        return selectSearchHelper.getHeaderVisibility();
    }

    /**
     * 选择短信搜索header中的陌生号码文本
     *
     * @return 文本
     */
    public String getSelectSearchStrangNumberText() {
        // The empty string comes only from a missing helper; the helper itself returns null until
        // a text has been stored.
        if (selectSearchHelper == null) {
            return "";
        }
        return selectSearchHelper.getStrangeNumberText();
    }

    /**
     * 短信推广提示条View
     *
     * @return View
     */
    public View getSmsPromoBannerView() {
        return smsPromoBannerView;
    }

    /**
     * 显示功能提示条
     *
     * @param msgListFragment 会话列表Fragment
     */
    public void showFunctionTips(MessageListFragment msgListFragment) {
        // Runs only for the list header type; the helpers are built from the views that
        // inflateMmsFunctionTips looks up, so that call needs to succeed first.
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return;
        }
        // privacyTipsHelper shows first, with its next tip set to permissionTipsHelper when
        // EnvUtils.sIsLinkerMergeStyle is set, or otherwise to enhanceTipsHelper, whose own next
        // tip is permissionTipsHelper; outside this condition only the permission tip is shown.
        if (Contact.IS_CHINA_REGION && MmsConfig.isFunctionTipsSupported() && !MmsConfig.isLinkerSmsClosed()) {
            TipsHelper permissionTipsHelper = initPermissionTipsHelper(msgListFragment);
            TipsHelper enhanceTipsHelper = initEnhanceTipsHelper(msgListFragment);
            enhanceTipsHelper.setNextTips(permissionTipsHelper);
            TipsHelper privacyTipsHelper = initPrivacyTipsHelper(msgListFragment);
            privacyTipsHelper.setNextTips(EnvUtils.sIsLinkerMergeStyle ? permissionTipsHelper : enhanceTipsHelper);
            privacyTipsHelper.showTips();
        } else {
            TipsHelper permissionTipsHelper = initPermissionTipsHelper(msgListFragment);
            permissionTipsHelper.showTips();
        }
    }

    /**
     * 是否有滑动Satellite View
     *
     * @return boolean
     */
    public boolean hasSatelliteSwipeLayout() {
        return swipeLayout != null;
    }

    public HwFrameLayoutListItem getSatelliteSwipeLayout() {
        return swipeLayout;
    }

    /**
     * 初始化功能提示条
     *
     * @return 初始化成功true，else false
     */
    public boolean inflateMmsFunctionTips() {
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return false;
        }
        // 如果已经加载，不再加载
        if (mmsFunctionTipsView != null) {
            return true;
        }
        ViewStub functionStub = findViewById(R.id.stub_function_tips);
        if (functionStub == null) {
            CspLog.d(TAG, "initMmsFunctionTipsView but function stub id was wrong");
            return false;
        }
        mmsFunctionTipsView = functionStub.inflate();
        if (mmsFunctionTipsView == null) {
            return false;
        }
        // 提示条可以点击
        mmsFunctionTipsView.setClickable(true);
        tipsTitle = mmsFunctionTipsView.findViewById(R.id.tips_title);
        tipsSummary = mmsFunctionTipsView.findViewById(R.id.tips_summary);
        tipsPrivacy = mmsFunctionTipsView.findViewById(R.id.tips_privacy);
        openFunctionView = mmsFunctionTipsView.findViewById(R.id.open_function);
        cancelTipsView = mmsFunctionTipsView.findViewById(R.id.cancel_tips);
        // Marks the open and cancel texts as buttons for accessibility services.
        AccessibilityUtils.setButtonClassName(getContext(), openFunctionView);
        AccessibilityUtils.setButtonClassName(getContext(), cancelTipsView);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once the XML children exist; getFakeSearchOtherView returns null before this
        // runs or if the id is absent.
        fakeSearchOtherView = findViewById(R.id.fake_search_other_view);
    }

    /**
     * 初始化maap view
     *
     * @param context 上下文
     * @return 成功true，else false
     */
    public boolean inflateRcsMaapView(Context context) {
        // A null context or an existing chatbot view both return true without inflating, and this
        // check runs before the header type check, so an existing chatbot counts as success under
        // any header type.
        if (context == null || hasRcsChatbotView()) {
            return true;
        }
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return false;
        }
        ViewStub stubView = (ViewStub) findViewById(R.id.stub_rcs_maap_view_layout);
        if (stubView == null) {
            return false;
        }
        rcsMaapLayout = stubView.inflate();
        if (rcsMaapLayout == null) {
            return false;
        }
        chatbotView = rcsMaapLayout.findViewById(R.id.rcs_maap_view_layout);
        if (chatbotView == null) {
            return false;
        }
        // bind uses the caller's context, while the adaptive padding below uses this view's own
        // context.
        chatbotView.bind(context);
        if (MmsConfig.isAdaptiveLayoutEnabled()) {
            LayoutUtils.setWindowAdaptivePadding(chatbotView, LayoutUtils.getWindowLayoutType(getContext()), new int[]{0, 0, 0, 0}, false,
                    HwMessageUtils.isInMultiWindowFloatingMode(ViewUtils.getActivity(getContext())));
        }
        return true;
    }

    /**
     * 初始化rcs 连接栏View
     *
     * @return 成功true，else false
     */
    public boolean inflateRcsDisconnNotify() {
        // After a first successful inflate the stub has left the hierarchy, so a second call finds
        // null and returns false, leaving rcsDisconnView as it was.
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return false;
        }
        ViewStub stubView = (ViewStub) findViewById(R.id.stub_rcs_disconnect_notify);
        if (stubView == null) {
            return false;
        }
        // The layout is picked in code, which replaces whatever layout the stub names in XML.
        stubView.setLayoutResource(R.layout.rcs_disconnect_notify_layout);
        rcsDisconnView = stubView.inflate();
        return rcsDisconnView != null;
    }

    /**
     * 初始化回收站提示条
     */
    public void inflateRecycleTips() {
        // Not tied to the header type; a second call finds no stub and returns without a log.
        ViewStub recycleStub = (ViewStub) findViewById(R.id.recycle_tips);
        if (recycleStub == null) {
            return;
        }
        recycleTipsView = recycleStub.inflate();
        if (recycleTipsView == null) {
            CspLog.d(TAG, "initRecycleView but recycle stub id was wrong");
            return;
        }
        // Padding is recomputed as soon as the view exists, because isRecycleTipsVisible can now
        // be true, and that sets the top padding to 0.
        updatePadding();
        HwTextView recycleHintText = recycleTipsView.findViewById(R.id.recycle_hint_text);
        if (recycleHintText != null) {
            recycleHintText.setText(getContext().getString(R.string.recycle_no_conversations, 30));
        }
    }

    /**
     * 初始化卫星消息列表View
     *
     * @param context 上下文
     */
    public void inflateSatelliteMsgView(Context context) {
        // Guards run in this order: already inflated, null context, wrong header type, missing
        // stub, then failed lookups. Each one logs and returns, so hasSatelliteSwipeLayout stays
        // false after any of them.
        if (hasSatelliteSwipeLayout()) {
            CspLog.i(TAG, "satellite msg view has init");
            return;
        }
        if (context == null) {
            CspLog.d(TAG, "context is null");
            return;
        }
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            CspLog.d(TAG, "current header type is not list header");
            return;
        }
        ViewStub satelliteMsgLayoutViewStub = (ViewStub) findViewById(R.id.stub_satellite_message_view_layout);
        if (satelliteMsgLayoutViewStub == null) {
            CspLog.d(TAG, "satelliteMsgView is null");
            return;
        }
        satelliteMsgLayout = satelliteMsgLayoutViewStub.inflate();
        if (satelliteMsgLayout == null) {
            CspLog.d(TAG, "mSatelliteSafeInsetsLinearLayout is null");
            return;
        }
        satelliteMsgView = satelliteMsgLayout.findViewById(R.id.satellite_message_view_layout);
        if (satelliteMsgView == null) {
            CspLog.d(TAG, "mSatelliteMessageView is null");
            return;
        }
        satelliteMsgView.bind(context);

        // swipeLayout, bottom_wrapper, stepInText and readAllIcon are looked up in the whole
        // header, not inside satelliteMsgLayout.
        swipeLayout = findViewById(R.id.swipe);
        // swipeListener is added only when the layout reports no listener set by the user.
        if (!swipeLayout.hasUserSetSwipeListener()) {
            swipeLayout.addSwipeListener(swipeListener);
        }
        LinearLayout bottomWrapper = findViewById(R.id.bottom_wrapper);
        swipeLayout.setDragEdge(0, bottomWrapper);

        stepInText = findViewById(R.id.step_in_img);
        readAllIcon = findViewById(R.id.iv_read_all);
        // A read-all tap sets closeRequested and closes the swipe; the swipe listener's onClose
        // then starts the all-read update.
        readAllIcon.setOnClickListener(v -> {
            onReadAllClick(v);
        });

        if (MmsConfig.isAdaptiveLayoutEnabled()) {
            LayoutUtils.setWindowAdaptivePadding(satelliteMsgView, LayoutUtils.getWindowLayoutType(getContext()), new int[]{0, 0, 0, 0}, false,
                    HwMessageUtils.isInMultiWindowFloatingMode(ViewUtils.getActivity(getContext())));
        }
    }

    /**
     * 初始化选择短信header
     *
     * @param listener OnClickListener
     * @return 成功true，else false
     */
    public boolean inflateSelectConversationHeader(View.OnClickListener listener) {
        // Only for the select-conversation header type; a second call finds no stub and returns
        // false, keeping the first helper.
        if (currentHeaderType != EXPECT_TYPE_SELECT_CONVERSATION_LIST) {
            return false;
        }
        ViewStub stubView = findViewById(R.id.select_conversation_header);
        if (stubView == null) {
            return false;
        }
        View selectConvView = stubView.inflate();
        if (selectConvView == null) {
            return false;
        }
        // The helper attaches the listener to the group chat and new message entries and sets the
        // starting visibility of the group chat entry.
        selectConversationHelper = new SelectConversationHelper(selectConvView, listener);
        return true;
    }

    /**
     * 选择短信搜索 header
     *
     * @param listener OnClickListener
     * @return 成功true，else false
     */
    public boolean inflateSelectSearchHeader(View.OnClickListener listener) {
        if (currentHeaderType != EXPECT_TYPE_CONVERSATION_SEARCH_RESULT_LIST) {
            return false;
        }
        // 如果已经加载，不再加载
        if (selectSearchHelper != null) {
            return true;
        }
        ViewStub stubView = findViewById(R.id.select_conversation_search_header);
        if (stubView == null) {
            return false;
        }
        View selectConvView = stubView.inflate();
        if (selectConvView == null) {
            return false;
        }
        // The listener goes on the whole header view, and the helper keeps the strange_number text
        // view for later text updates.
        selectSearchHelper = new SelectSearchHeaderHelper(selectConvView, listener);
        return true;
    }

    /**
     * 功能提示条是否已初始化
     *
     * @return MmsFunctionTipsView 存在true，else false
     */
    public boolean hasMmsFunctionTipsView() {
        return mmsFunctionTipsView != null;
    }

    /**
     * maap view 是否被初始化
     *
     * @return true：已经初始化 false：未初始化
     */
    public boolean hasRcsChatbotView() {
        return chatbotView != null;
    }

    /**
     * 点击全部已读，关闭滑动菜单
     *
     * @param view 传入View
     */
    private void onReadAllClick(View view) {
        // closeRequested must be set before close(), because onClose reads it to decide whether to
        // start the all-read update.
        closeRequested = true;
        swipeLayout.close();
    }

    private void onSwipeStateReset() {
        // Clearing the flag means a later close not started by read-all skips the update; the
        // listener, if any, is then told to reset.
        closeRequested = false;
        if (satelliteSwipeListener != null) {
            satelliteSwipeListener.onSwipeReset();
        }
    }

    private void checkAndCloseSwipe() {
        // onSwipeStateReset is passed as the callback of
        // SatelliteUtils.updateBeidouMsgAllReadAsync, so closeRequested stays true until that
        // callback runs.
        SatelliteUtils.updateBeidouMsgAllReadAsync(getContext(), () -> onSwipeStateReset());
    }

    private View getListHeaderViewShow() {
        // Caches the container after the first lookup that finds it; a null result is looked up
        // again on the next call.
        if (listHeaderViewShow != null) {
            return listHeaderViewShow;
        }
        listHeaderViewShow = findViewById(R.id.list_header_view_show);
        return listHeaderViewShow;
    }

    private boolean inflateRegisterTips() {
        // Follows the same steps as inflateMmsFunctionTips but for the register stub, keeping its
        // views in separate fields from the function tip views.
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return false;
        }
        // 如果已经加载，不再加载
        if (registerTipsView != null) {
            return true;
        }
        ViewStub functionStub = findViewById(R.id.caas_rcs_register_tips);
        if (functionStub == null) {
            CspLog.d(TAG, "initMmsFunctionTipsView but function stub id was wrong");
            return false;
        }
        registerTipsView = functionStub.inflate();
        if (registerTipsView == null) {
            return false;
        }
        // 提示条可以点击
        registerTipsView.setClickable(true);
        registerTipsTitle = registerTipsView.findViewById(R.id.tips_title);
        registerTipsSummary = registerTipsView.findViewById(R.id.tips_summary);
        registerOpenButton = registerTipsView.findViewById(R.id.open_function);
        registerCancelButton = registerTipsView.findViewById(R.id.cancel_tips);
        return true;
    }

    private TipsHelper initRegisterTipsHelper(Context context) {
        // Built once from the register views, with the shared visibility listener attached so its
        // show and hide changes update the padding.
        if (registerTipsHelper == null) {
            registerTipsHelper = new RcsRegisterFailedTips(context, registerTipsView,
                    registerTipsTitle, registerTipsSummary, registerOpenButton, registerCancelButton);
            registerTipsHelper.setOnTipsViewVisibleChangeListener(tipsVisibleListener);
        }
        return registerTipsHelper;
    }

    private TipsHelper initPrivacyTipsHelper(MessageListFragment msgListFragment) {
        // The privacy, permission and enhance helpers are all built on the same function tip views
        // from inflateMmsFunctionTips, so they draw into one bar.
        if (privacyTipsHelper == null) {
            privacyTipsHelper = new A2pFunctionTipsView(msgListFragment.getContext(), mmsFunctionTipsView,
                    tipsTitle, tipsSummary, openFunctionView, cancelTipsView);
            privacyTipsHelper.setPrivacyView(tipsPrivacy);
            privacyTipsHelper.setOnTipsViewVisibleChangeListener(tipsVisibleListener);
        }
        return privacyTipsHelper;
    }

    private TipsHelper initPermissionTipsHelper(MessageListFragment msgListFragment) {
        if (permissionTipsHelper == null) {
            permissionTipsHelper = new PermissionTipsHelper(msgListFragment.getContext(), mmsFunctionTipsView,
                    tipsTitle, tipsSummary, openFunctionView, cancelTipsView);
            // Only the permission helper also keeps the fragment itself.
            permissionTipsHelper.setMessageListFragment(msgListFragment);
            permissionTipsHelper.setPrivacyView(tipsPrivacy);
            permissionTipsHelper.setOnTipsViewVisibleChangeListener(tipsVisibleListener);
        }
        return permissionTipsHelper;
    }

    private TipsHelper initEnhanceTipsHelper(MessageListFragment msgListFragment) {
        if (enhanceTipsHelper == null) {
            enhanceTipsHelper = new EnhanceTipsPresenter(msgListFragment.getContext(), mmsFunctionTipsView,
                    tipsTitle, tipsSummary, openFunctionView, cancelTipsView);
            enhanceTipsHelper.setPrivacyView(tipsPrivacy);
            enhanceTipsHelper.setOnTipsViewVisibleChangeListener(tipsVisibleListener);
        }
        return enhanceTipsHelper;
    }

    // 设置功能提示条可见性
    public void setMmsFunctionTipsViewVisible(int visible) {
        // Padding is recomputed even when the view was never inflated, so changes to the other
        // rows still take effect.
        if (mmsFunctionTipsView != null) {
            mmsFunctionTipsView.setVisibility(visible);
        }
        updatePadding();
    }

    /**
     * 设置会话列表无网提示栏是可见与否
     *
     * @param visible 可见性
     */
    public void setRcsNoNetBannerVisible(int visible) {
        // Only the int is stored; updatePadding reads it through isNoNetBannerShown.
        noNetBannerVisibility = visible;
        updatePadding();
    }

    /**
     * 设置chatbot layout是否可见
     *
     * @param visible 可见性
     * @description 在非会话列表的界面，不显示chatbot
     */
    public void setRcsChatbotVisible(int visible) {
        // Ignored outside the list header type, and also when the chatbot is missing or already
        // has the requested visibility.
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return;
        }
        if (chatbotView == null || chatbotView.getVisibility() == visible) {
            return;
        }
        chatbotView.setVisibility(visible);
    }

    /**
     * 设置chatbot view enable状态的变更
     *
     * @param enable boolean
     */
    public void setRcsChatbotEnable(boolean enable) {
        if (!hasRcsChatbotView()) {
            return;
        }
        // When disabled, the whole chatbot layout drops to 30 percent opacity and the chatbot view
        // stops taking clicks; when enabled, full opacity and clicks return.
        if (enable) {
            rcsMaapLayout.setAlpha(1f);
        } else {
            rcsMaapLayout.setAlpha(0.3f);
        }
        if (chatbotView != null) {
            chatbotView.setClickable(enable);
        }
    }

    /**
     * 设置rcs无法连接信息栏是可见与否
     *
     * @param visible 可见性
     */
    public void setRcsDisconnViewVisible(int visible) {
        if (rcsDisconnView != null) {
            rcsDisconnView.setVisibility(visible);
        }
        updatePadding();
    }

    /**
     * 设置最近标题的可见性
     *
     * @param visible 可见性
     */
    public void setRecentTitleVisible(int visible) {
        if (selectConversationHelper == null) {
            return;
        }
        // Sets the recent title and its divider together; see the helper's rule that both views
        // must exist.
        selectConversationHelper.setHeaderVisible(visible);
    }

    public void setSatelliteDividerVisible(int visible) {
        // convItemDivider is looked up inside the satellite view on each call; there is no effect
        // outside the list type or before the satellite row is inflated.
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return;
        }
        if (satelliteMsgView != null) {
            HwImageView satelliteDividerView = satelliteMsgView.findViewById(R.id.convItemDivider);
            if (null != satelliteDividerView) {
                satelliteDividerView.setVisibility(visible);
            }
        }
    }

    /**
     * 设置Satellite 默认小助手图标
     *
     * @param activity 上下文
     */
    public void setSatelliteIcon(Activity activity) {
        if (satelliteMsgView == null) {
            return;
        }
        satelliteMsgView.setChatbotImg(activity);
    }

    /**
     * 卫星消息入口启用状态变化
     *
     * @param enabled 状态
     */
    public void setSatelliteMessageViewEnable(boolean enabled) {
        // Skipped when the swipe layout is missing or SatelliteUtils.isBeidouMessageEnabled
        // returns false; otherwise it uses the same full versus 0.3 opacity and clickability
        // switch as the chatbot, applied to the swipe layout.
        if (swipeLayout == null || !SatelliteUtils.isBeidouMessageEnabled(getContext())) {
            return;
        }
        if (enabled) {
            swipeLayout.setAlpha(1f);
        } else {
            swipeLayout.setAlpha(0.3f);
        }
        if (swipeLayout != null) {
            swipeLayout.setClickable(enabled);
        }
    }

    public void setSatelliteMessageVisible(int visible) {
        if (currentHeaderType != EXPECT_TYPE_LIST) {
            return;
        }
        // Like the chatbot setter: list header type only, and nothing happens when the layout is
        // missing or already has that visibility.
        if (swipeLayout == null || swipeLayout.getVisibility() == visible) {
            return;
        }
        swipeLayout.setVisibility(visible);
    }

    /**
     * 设置选择短信的群聊按钮可见性
     *
     * @param visibility 按钮是否可见
     */
    public void setSelectGroupChatVisible(int visibility) {
        if (selectConversationHelper == null) {
            return;
        }
        // The divider next to the group chat entry gets the same visibility, so showing the entry
        // here overrides the hiding done in the helper's constructor.
        selectConversationHelper.setGroupChatVisible(visibility);
    }

    public void setSelectSearchHeaderVisible(int visible) {
        if (selectSearchHelper == null) {
            return;
        }
        selectSearchHelper.setHeaderVisibility(visible);
    }

    public void setSelectSearchStrangNumberText(String text) {
        // Ignored until inflateSelectSearchHeader has created the helper.
        if (selectSearchHelper == null) {
            return;
        }
        selectSearchHelper.setStrangeNumberText(text);
    }

    public void setSmsPromoBannerViewVisible(int visible) {
        if (smsPromoBannerView != null) {
            smsPromoBannerView.setVisibility(visible);
        }
        // Padding is recomputed afterwards because a visible promo banner forces the top padding
        // to 0.
        updatePadding();
    }

    // 当前头部类型:
    private static final int EXPECT_TYPE_LIST = 0;
    // 会话搜索结果列表
    private static final int EXPECT_TYPE_CONVERSATION_SEARCH_RESULT_LIST = 2;
    // 选择会话列表
    private static final int EXPECT_TYPE_SELECT_CONVERSATION_LIST = 3;

    /**
     * 设置头布局类型
     *
     * @param type 头部类型
     */
    public void setCurrentHeaderType(int type) {
        // Call this before the inflate methods, which compare against it; changing it later does
        // not remove rows that were already inflated.
        currentHeaderType = type;
    }

    /**
     * 选择短信搜索header的helper类
     */
    private static class SelectSearchHeaderHelper {
        // 模糊搜索banner
        private View rootView;
        // 模糊搜索bandtextID
        private HwTextView strangeNumberView;
        // 模糊搜索bandtext
        private String strangeNumberText;

        SelectSearchHeaderHelper(View view, View.OnClickListener listener) {
            rootView = view;
            // The listener is set on the header root, so a tap anywhere on it reaches the caller;
            // if strange_number is missing, text updates are dropped.
            rootView.setOnClickListener(listener);
            strangeNumberView = rootView.findViewById(R.id.strange_number);
        }

        public String getStrangeNumberText() {
            return strangeNumberText;
        }

        public int getHeaderVisibility() {
            if (null == rootView) {
                return View.GONE;
            }
            return rootView.getVisibility();
        }

        public void setHeaderVisibility(int visibility) {
            if (rootView == null) {
                return;
            }
            rootView.setVisibility(visibility);
        }

        public void setStrangeNumberText(String strangeNumberText) {
            if (strangeNumberView == null) {
                return;
            }
            // The text is stored only when the view exists, so getStrangeNumberText stays null
            // until a successful set.
            this.strangeNumberText = strangeNumberText;
            strangeNumberView.setText(strangeNumberText);
        }
    }

    /**
     * 选择短信header のhelper类
     *
     */
    private static class SelectConversationHelper {
        private View selectConversationView = null;
        private View divider = null;
        private View groupChatView = null;
        private View convDivider = null;

        SelectConversationHelper(
                View rootView, View.OnClickListener listener) {
            // With a null root or listener, all four fields stay null and every setter below does
            // nothing.
            if (rootView == null || listener == null) {
                CspLog.i(TAG, "SelectConversationHeaderHelper but rootView or listener is null");
                return;
            }
            selectConversationView = rootView.findViewById(R.id.select_conversation);
            divider = rootView.findViewById(R.id.divider);

            groupChatView = rootView.findViewById(R.id.sele_conv_group_chat);
            convDivider = rootView.findViewById(R.id.select_conv_divider);
            if (groupChatView != null) {
                groupChatView.setOnClickListener(listener);
                // 未开启群聊或RCS未登录时隐藏群聊入口
                if (!FeatureFlags.isGroupChatEnabled()
                        || !FeatureManager.getBackgroundRcsProfile().rcsIsLogin()) {
                    groupChatView.setVisibility(GONE);
                    if (convDivider != null) {
                        convDivider.setVisibility(GONE);
                    }
                }
                if (FeatureFlags.isLinkerEnabled() && MmsConfig.isLinkerSmsClosed()) {
                    groupChatView.setVisibility(GONE);
                    if (convDivider != null) {
                        convDivider.setVisibility(GONE);
                    }
                }
            }

            View newMessageView = rootView.findViewById(R.id.sele_conv_new_message);
            if (newMessageView != null) {
                newMessageView.setOnClickListener(listener);
            }
        }

        private void setConvDividerVisibility(int visibility) {
            if (convDivider == null) {
                return;
            }
            convDivider.setVisibility(visibility);
        }

        // 设置最近标题及分割线的可见性
        public void setHeaderVisible(int visible) {
            // Both views must exist; if either is missing, neither one changes.
            if (selectConversationView == null || divider == null) {
                return;
            }
            selectConversationView.setVisibility(visible);
            divider.setVisibility(visible);
        }

        // 设置群聊按钮是否隐藏
        public void setGroupChatVisible(int visibility) {
            if (groupChatView == null) {
                return;
            }
            groupChatView.setVisibility(visibility);
            setConvDividerVisibility(visibility);
        }
    }

    /**
     * Tracks the satellite entry's swipe state and passes it on; it is attached in
     * inflateSatelliteMsgView.
     */
    private final SimpleSwipeListener<HnSwipeLayout> swipeListener = new SimpleSwipeListener<HnSwipeLayout>() {
        @Override
        public void onClose(HnSwipeLayout layout) {
            // Only a close started by the read-all icon starts the all-read update; a plain swipe
            // close only updates state and tells the listener.
            if (closeRequested) {
                checkAndCloseSwipe();
            }
            swipeOpen = false;
            if (satelliteSwipeListener != null) {
                // swipeDismissPending is passed as it stands and then cleared, so it applies to
                // one close only.
                satelliteSwipeListener.onSwipeClosed(layout, swipeDismissPending);
                if (swipeDismissPending) {
                    swipeDismissPending = false;
                }
            }
        }

        @Override
        public void onOpen(HnSwipeLayout layout) {
            swipeOpen = true;
            if (satelliteSwipeListener != null) {
                satelliteSwipeListener.onSwipeOpened(layout);
            }
        }

        @Override
        public void onStartClose(HnSwipeLayout layout) {
            // Asks the over-scroll layout, when one was set, not to intercept touch events while
            // the swipe is moving.
            if (overScrollLayout != null) {
                overScrollLayout.setDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onStartOpen(HnSwipeLayout layout) {
            if (overScrollLayout != null) {
                overScrollLayout.setDisallowInterceptTouchEvent(true);
            }
            // Marks the swipe open as soon as opening starts, so isSwipeOpen is already true
            // before onOpen, and onSwipeOpened is called here as well as in onOpen.
            swipeOpen = true;
            if (satelliteSwipeListener != null) {
                satelliteSwipeListener.onSwipeOpened(layout);
            }
        }
    };

    /**
     * Optional: every call site checks for null first, so swipe handling works without a listener.
     */
    private SatelliteSwipeListener satelliteSwipeListener = null;

    public void setOnSatelliteSwipe(SatelliteSwipeListener listener) {
        satelliteSwipeListener = listener;
    }

    /**
     * onSwipeOpened can arrive at both the start and the end of an opening, onSwipeClosed carries
     * the pending dismiss flag, and onSwipeReset follows the all-read callback.
     */
    public interface SatelliteSwipeListener {
        void onSwipeOpened(HnSwipeLayout layout);
        void onSwipeClosed(HnSwipeLayout layout, boolean swipeDismissPending);
        void onSwipeReset();
    }

    public void setHwOverScrollLayout(MmsOverScrollLayout layout) {
        // Optional; while it is unset, the swipe start events skip the touch interception request.
        overScrollLayout = layout;
    }


}
