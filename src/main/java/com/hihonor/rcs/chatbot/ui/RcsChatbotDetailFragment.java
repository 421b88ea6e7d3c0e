/*
 * Shows the detail page of one chatbot, chosen by the "service_id" intent extra, with header,
 * verification badge, description rows, and menu actions to start a conversation or change the
 * favourite state. onCreateView inflates the layout and builds the split action bar, onViewCreated
 * finds the views through initViews, and onActivityCreated builds the menu, loads the chatbot,
 * fills the views through setChatbotDetail and then asks for fresh data when MAAP is enabled.
 * Later data arrives through chatbotListener and the cache listener registered in onCreate; both
 * replace mChatbot and post the view refresh to the main handler. The fill methods share the
 * mNeedShowDivide flag, and MenuEx rebuilds the options menu from mChatbot each time it is
 * prepared.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import app.rcs.api.ChatbotRequestCallback;

import chatbot.ChatbotInfo;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.ui.AvatarView;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.foldscreen.FoldDeviceUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.EditModeActionBar;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.AvatarUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.ValidCheckUtils;
import com.hihonor.rcs.chatbot.entitiy.DownLoadFile;
import com.hihonor.rcs.chatbot.manager.ChatbotCacheManager;
import com.hihonor.rcs.chatbot.manager.ChatbotFileManager;
import com.hihonor.rcs.chatbot.manager.ChatbotIconManager;
import com.hihonor.rcs.chatbot.popu.BubblePopupWindow;
import com.hihonor.rcs.chatbot.util.BubblePhotoUtils;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.ui.IconLoader;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import app.file.MessageTypeUtils;

import app.rcs3.FeatureFlags;

import fileclick.FileClickHandler;
import fileclick.FileClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import safe.util.SafeInterfaceUtils;

public class RcsChatbotDetailFragment extends BaseComposeFragment implements View.OnClickListener {
    public static final String TAG = "RcsChatbotDetailFragment";
    public static final String REPORT_ID = "_id";

    public static final String REPORT_TYPE = "reportType";

    /**
     * Key in the device-protected default SharedPreferences; once setAlreadyShowVerifyTip stores
     * true, initViewTips stops installing the pre-draw listener, so the verification bubble pops
     * up by itself at most until it has been shown once.
     */
    private static final String CHATBOT_TIP_VERIFYED_KEY = "need_tip_verify_key";

    /**
     * Resource type used with the two namespaces below when updateFooterViewHeight looks up the
     * split action bar id, trying the internal namespace first and "android" second.
     */
    private static final String ID = "id";

    private static final String NAME_SPACE_INTERNAL = "com.android.internal";

    private static final String NAME_SPACE_ANDROID = "android";

    private static final String SPLIT_ACTION_BAR = "split_action_bar";

    /**
     * Divisor applied to the screen width in initScroller: with a 1080 px wide screen the header
     * height becomes 540 whenever 540 is below the screen height.
     */
    private static final int HALF_HEIGHT = 2;

    private static final int SUB_NUMBER_LENGTH = 3;

    /**
     * Stays null unless the detail header animation feature is enabled and the layout holds a
     * MultiShrinkScroller under R.id.multiscroller; every use checks it first.
     */
    private MultiShrinkScroller mScroller;

    /**
     * Chatbot currently shown; replaced by the cache listener and by network replies, and read by
     * the click handlers, the menu, the icon callback and the favourite action.
     */
    private ChatbotInfo mChatbot = null;

    private AvatarView mAvatarView;

    private HwTextView mServiceNameView;

    private HwTextView mServiceNumberView;

    /**
     * Separate verification badge, visible only outside the Cmcc version for verified chatbots;
     * tapping it shows the verification bubble and the first-time tip is anchored on it.
     */
    private HwImageView mVdfVerifyIcon;

    private View mHeaderContainer;

    /**
     * Receives the downloaded background bitmap in onIconLoaded; mBackgroundImageAlpha is made
     * visible only after that bitmap is set.
     */
    private HwImageView mBackgroundImage;

    private HwImageView mBackgroundImageAlpha;

    private LinearLayout mServiceIntroduce;

    private HwTextView mServiceDescriptionView;

    private HwTextView mServiceTypeContent;

    private HwTextView mServiceTypeTitle;

    private LinearLayout mServiceTypeLayout;

    private ViewGroup mVerificationAuthorityLayout;

    // 实体认证机构父视图布局
    private View mVerificationAuthorityParentLayout;

    private HwTextView mVerificationInfo;

    private RelativeLayout mCallBackLayout;

    //电话号码
    private HwTextView mCallBackPhoneNumberView;

    private LinearLayout mSmsLayout;

    //短信号码
    private HwTextView mSmsNumberView;

    //电话和短信的父视图布局
    private View mSmsParentLayout;

    private LinearLayout mEmailLayout;

    //Email
    private HwTextView mServiceEmail;

    private View mEmailLine;

    private LinearLayout mWebsiteLayout;

    //网站
    private HwTextView mServiceWebsite;

    private View mWebLine;

    private LinearLayout mAddressLayout;

    //地址
    private HwTextView mAddress;

    private View mAddressLine;

    private LinearLayout mProviderLayout;

    //第三方提供商
    private HwTextView mProvider;

    private View mProviderLine;

    /**
     * Created lazily in showVerifyInfo and reused for later taps; onDestroy dismisses it and drops
     * the reference.
     */
    private BubblePopupWindow mVerifyTips;

    /**
     * Anchor view and listener cached by TipsPreDrawListener once the anchor is on screen;
     * popTipsView acts only when both are set and then unregisters that listener.
     */
    private View mCacheTipsView = null;

    /**
     * Built in onCreateView by createMagicActionBar; the options menu, back icon and portrait flag
     * are all applied to it.
     */
    private MagicActionBar mActionBarWhenSplit;

    private BaseSelectionMenu mNormalMenu;

    /**
     * Created in onActivityCreated; the fragment's menu callbacks forward to it only when it is
     * non-null, so menu calls before then do nothing.
     */
    private MenuEx mMenuEx;

    /**
     * Service id from the intent; it is the lookup key for the cache listener and the id passed to
     * the favourite add and remove calls.
     */
    private String mServiceId;

    private IconLoader.IconLoadedCallback mIconLoadedCaback;

    private TipsPreDrawListener mCacheTipsPreDrawListener = null;

    /**
     * Cleared at the start of setChatbotDetail and set by each section that becomes visible; the
     * email and website divider lines show only when an earlier section set it. Example: with only
     * a summary and a website, the summary sets it, so the website line shows; with only a
     * website, that line stays hidden.
     */
    private boolean mNeedShowDivide = false;
    private FileClickListener mFileClickListener;
    /**
     * The cache manager is given only a weak reference; the strong mChatbotUpdateListener field
     * keeps the listener alive for the fragment's lifetime, and onDestroy passes this same
     * reference to removeListener.
     */
    private WeakReference<ChatbotCacheManager.ChatbotUpdateListener> mWeakChatbotListener;

    /**
     * On any cache update, rereads the chatbot for mServiceId. mChatbot is replaced right away on
     * the calling thread, while the views are refreshed in a Runnable on the main handler, which
     * does nothing once isFragmentValid fails. A null lookup leaves the views as they are, and
     * switchToEdit then returns early because mChatbot is null.
     */
    private ChatbotCacheManager.ChatbotUpdateListener mChatbotUpdateListener = new ChatbotCacheManager.ChatbotUpdateListener() {
        @Override
        public void onChatbotUpdate() {
            if (TextUtils.isEmpty(mServiceId)) {
                return;
            }
            mChatbot = ChatbotCacheManager.getWithServiceId(mServiceId);
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentValid()) {
                        return;
                    }
                    if (mChatbot != null) {
                        setChatbotDetail(mChatbot);
                    }
                    setFavChatbotStatus();
                }
            });
        }
    };

    {
        // Receives background bitmaps requested by setBackgroudBitmap through IconLoader, whether
        // the file was cached or just downloaded.
        mIconLoadedCaback = new IconLoader.IconLoadedCallback() {

            @Override
            public void onIconLoaded(String iconKey, Bitmap bitmap, boolean isDefaultAvatar) {
                // Results are dropped when the activity is gone or finishing, the fragment is
                // detached, the key is empty, the bitmap is null or only the default avatar came
                // back.
                if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
                    CspLog.i(TAG, "onIconLoaded fragment is destory");
                    return;
                }
                if (TextUtils.isEmpty(iconKey) || (bitmap == null) || isDefaultAvatar) {
                    CspLog.i(TAG, "onIconLoaded param error");
                    return;
                }

                if (mChatbot == null || mBackgroundImage == null) {
                    CspLog.i(TAG, "onIconLoaded chatbot is null");
                    return;
                }

                MainHandler.getHandler().post(() -> {
                    // The key must contain the current chatbot's display name, so a late bitmap
                    // requested for a chatbot that has since been replaced is not shown.
                    if (mChatbot != null && iconKey.contains(mChatbot.getDisplayName())) {
                        mBackgroundImage.setImageBitmap(bitmap);
                        mBackgroundImageAlpha.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
    }

    /**
     * Only onRequestChatbotSucceed acts on its reply; the list, recommendation and failure
     * callbacks only log.
     */
    private ChatbotRequestCallback chatbotListener = new ChatbotRequestCallback() {
        @Override
        public void onRequestChatbotListSucceed(List<ChatbotInfo> chatbotLists, List<ChatbotInfo> publicChatbotList, int actionType, int pageNum) {
            CspLog.i(TAG, "onRequestChatbotListSucceed ");
        }

        @Override
        public void onRequestChatbotSucceed(ChatbotInfo chatbotInfo) {

            // A reply that arrives after the fragment left its activity is ignored.
            if (getActivity() == null || isAdded() == false) {
                return;
            }
            CspLog.i(TAG, "onRequestChatbotSucceed ");

            if (chatbotInfo != null) {
                // The reply does not overwrite the active and visible flags held locally;
                // isVisible is read as the favourite state by setChatbotFavorite and switchToEdit.
                if (mChatbot != null) {
                    chatbotInfo.setActive(mChatbot.isActive());
                    chatbotInfo.setVisible(mChatbot.isVisible());
                }
                mChatbot = chatbotInfo;
                setChatbotIcon();
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted Runnable because the fragment can be
                        // detached between posting and running.
                        if (getActivity() == null || isAdded() == false) {
                            return;
                        }
                        setChatbotDetail(mChatbot);
                        setFavChatbotStatus();
                    }
                });
            }
        }

        @Override
        public void requestAllRecommendChatbotsSucceed(List<ChatbotInfo> allRecommend) {
            CspLog.i(TAG, "requestAllRecommendChatbotsSucceed ");
        }

        @Override
        public void onRequestFailed(int cateGory) {
            CspLog.i(TAG, "onRequestFailed ");
        }
    };

    /**
     * Clears the split action bar and header backgrounds to transparent so the header image shows
     * through, and gives the bar the top padding LayoutUtils reports for the current multi-window
     * state. It always returns an EditModeActionBar, so onCreateView can call setImmersive on the
     * result without a check; with no parent view the bar gets no header view.
     */
    private MagicActionBar createMagicActionBar(View parentView) {
        View actionBarView;
        MagicActionBar magicActionBar;
        if (parentView != null) {
            actionBarView = parentView.findViewById(com.hihonor.mms.R.id.split_actionbar_bg);
            if (actionBarView != null) {
                // 设置actionBar背景透明
                actionBarView.setBackground(null);
                actionBarView.setBackgroundColor(Color.TRANSPARENT);
                actionBarView.setPaddingRelative(0, LayoutUtils.getActionBarTopPadding(isInMultiWindowMode()), 0, 0);
            }
            View headerParentView = parentView.findViewById(com.hihonor.mms.R.id.rcs_chatbot_detail_top);
            if (headerParentView != null) {
                headerParentView.setBackground(null);
                headerParentView.setBackgroundColor(Color.TRANSPARENT);
            }
            magicActionBar = new EditModeActionBar(getActivity(), headerParentView, null);
        } else {
            magicActionBar = new EditModeActionBar(getActivity(), null, null);
        }
        return magicActionBar;
    }

    /**
     * Opens the compose screen for the chatbot's key, creating the thread if needed, with
     * CLEAR_TOP and the key passed as service id and address. The BeiDou flag is cleared before
     * the thread lookup, and the hosting activity is finished after the launch so this page does
     * not stay under the conversation. Nothing happens while mChatbot is null.
     */
    private void goToConversation() {
        if (mChatbot != null) {
            String chatbotKey = mChatbot.getKey();
            Conversation.setIsBeiDouMessage(false);
            final long threadId = Conversation.getOrCreateThreadId(getContext(), chatbotKey);

            Intent intent = ComposeMessageActivity.createIntent(getContext(), threadId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("chatbot_service_id", chatbotKey);
            intent.putExtra("is_honor_forward_message", true);
            intent.putExtra("address", chatbotKey);
            ActivityLauncher.safeStartActivity(getContext(), intent);
            getActivity().finish();
        }
    }

    /**
     * Registered by initViewTips on the verification badge's view tree. On each pre-draw, once the
     * badge is on screen above getMenuTop, it caches itself and the view in the fragment and calls
     * popTipsView, which shows the bubble and unregisters it; otherwise it clears that cache. It
     * always returns true so drawing goes on, and holds the view only weakly.
     */
    private class TipsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private WeakReference<View> mWeakRef;

        private TipsPreDrawListener(View v) {
            mWeakRef = new WeakReference<>(v);
        }

        @Override
        public boolean onPreDraw() {
            if (isVisible()) {
                View v = mWeakRef.get();
                if (v == null) {
                    return true;
                }
                mCacheTipsView = v;
                mCacheTipsPreDrawListener = this;
                popTipsView();
            } else {
                mCacheTipsView = null;
                mCacheTipsPreDrawListener = null;
            }
            return true;
        }

        /**
         * Real display height, minus the status bar height in portrait. Example: 2400 px tall with
         * a 100 px status bar gives 2300, so a badge whose bottom lies at 2350 does not count as
         * visible; without a WindowManager it returns 0.
         */
        private int getMenuTop() {
            //获取系统高度
            Object service = getContext().getSystemService(Context.WINDOW_SERVICE);
            if (!(service instanceof WindowManager)) {
                return 0;
            }
            WindowManager windowManager = (WindowManager) service;
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
            int menuTop = outMetrics.heightPixels;
            if (!isInLandscape()) {
                menuTop -= getContext().getResources()
                        .getDimensionPixelSize(com.hihonor.mms.R.dimen.status_bar_height);//状态栏高度
            }
            return menuTop;
        }

        /**
         * True only when the view still exists, has a visible rectangle on screen, has been
         * measured taller than zero and its bottom does not pass getMenuTop.
         */
        private boolean isVisible() {
            View view = mWeakRef.get();
            if (view == null) {
                return false;
            }
            Rect rect = new Rect();
            return view.getGlobalVisibleRect(rect) && view.getMeasuredHeight() > 0 && getMenuTop() >= rect.bottom;
        }
    }

    /**
     * Finds the header views; it must run before initDetailView, which sets a click listener on
     * mAvatarView. The setPhotoBackground call returns early while mChatbot is still null.
     */
    private void initContainer() {
        mAvatarView = (AvatarView) getView().findViewById(com.hihonor.mms.R.id.big_photo);
        mVdfVerifyIcon = (HwImageView) getView().findViewById(com.hihonor.mms.R.id.vdf_vcertify);
        mVdfVerifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyInfo(mChatbot, false);
            }
        });
        initViewTips(mVdfVerifyIcon);

        mHeaderContainer = getView().findViewById(com.hihonor.mms.R.id.detail_header_container);

        mBackgroundImage = getView().findViewById(com.hihonor.mms.R.id.detail_background);
        mBackgroundImageAlpha = getView().findViewById(com.hihonor.mms.R.id.detail_background_alpha);
        mServiceNameView = (HwTextView) getView().findViewById(com.hihonor.mms.R.id.name);
        mServiceNumberView = (HwTextView) getView().findViewById(com.hihonor.mms.R.id.sub_title);
        setPhotoBackground();
    }

    /**
     * Needs a chatbot with a non-empty key. It shows the number cached for that key, or the key
     * itself when none is cached, and resets mNeedShowDivide before the summary and the getHours
     * section. Those two run before setChatbotType and setChatbotDetailAction because the later
     * rows read the flag they set.
     */
    private void setChatbotDetail(ChatbotInfo chatbotInfo) {
        if (chatbotInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(chatbotInfo.getKey())) {
            CspLog.e(TAG, "setChatbotDetail serviceId is null");
            return;
        }

        mServiceNameView.setText(chatbotInfo.getLabel());
        showVerifyIcon(chatbotInfo);

        if (mScroller != null) {
            // 设置标题名称
            mScroller.setTitleName();
        }
        String phone = ChatbotCacheManager.getNumber(chatbotInfo.getKey());
        mServiceNumberView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(phone)) {
            mServiceNumberView.setText(chatbotInfo.getKey());
        } else {
            mServiceNumberView.setText(phone);
        }
        setPhotoBackground();

        mNeedShowDivide = false;
        if (TextUtils.isEmpty(chatbotInfo.getSummary())) {
            mServiceIntroduce.setVisibility(View.GONE);
        } else {
            mNeedShowDivide = true;
            mServiceIntroduce.setVisibility(View.VISIBLE);
            mServiceDescriptionView.setText(chatbotInfo.getSummary());
        }

        if (TextUtils.isEmpty(chatbotInfo.getHours())) {
            // The parent layout can be missing from the layout, so only it is null-checked;
            // mVerificationAuthorityLayout is always dereferenced.
            if (mVerificationAuthorityParentLayout != null) {
                mVerificationAuthorityParentLayout.setVisibility(View.GONE);
            }
            mVerificationAuthorityLayout.setVisibility(View.GONE);
        } else {
            if (mVerificationAuthorityParentLayout != null) {
                mVerificationAuthorityParentLayout.setVisibility(View.VISIBLE);
            }
            mNeedShowDivide = true;
            mVerificationAuthorityLayout.setVisibility(View.VISIBLE);
            mVerificationInfo.setText(chatbotInfo.getHours());
        }

        setChatbotType(chatbotInfo);
        setChatbotDetailAction(chatbotInfo);
        setFavChatbotStatus();
    }

    /**
     * Fills the contact rows: getDescription feeds the call-back row that onClick dials, getNote
     * the SMS row, getAddress and getMetadata the address and provider rows, getWelcomeText the
     * email row and getPhone the website row that onClick opens. Each row is hidden when its text
     * is empty.
     */
    private void setChatbotDetailAction(ChatbotInfo chatbotInfo) {
        String callBackPhoneNumber = chatbotInfo.getDescription();
        if (TextUtils.isEmpty(callBackPhoneNumber)) {
            mCallBackLayout.setVisibility(View.GONE);
        } else {
            mNeedShowDivide = true;
            mCallBackPhoneNumberView.setText(callBackPhoneNumber);
            mCallBackLayout.setVisibility(View.VISIBLE);
        }

        String smsNumber = chatbotInfo.getNote();
        if (TextUtils.isEmpty(smsNumber)) {
            mSmsLayout.setVisibility(View.GONE);
        } else {
            mNeedShowDivide = true;
            mSmsNumberView.setText(smsNumber);
            mSmsLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(chatbotInfo.getAddress())) {
            mAddressLine.setVisibility(View.GONE);
            mAddressLayout.setVisibility(View.GONE);
            mAddress.setVisibility(View.GONE);
        } else {
            mAddressLine.setVisibility(View.VISIBLE);
            mAddressLayout.setVisibility(View.VISIBLE);
            mAddress.setVisibility(View.VISIBLE);
            mAddress.setText(chatbotInfo.getAddress());
        }

        if (TextUtils.isEmpty(chatbotInfo.getMetadata())) {
            mProviderLine.setVisibility(View.GONE);
            mProviderLayout.setVisibility(View.GONE);
            mProvider.setVisibility(View.GONE);
        } else {
            mProviderLine.setVisibility(View.VISIBLE);
            mProviderLayout.setVisibility(View.VISIBLE);
            mProvider.setVisibility(View.VISIBLE);
            mProvider.setText(chatbotInfo.getMetadata());
        }

        String welcomeText = chatbotInfo.getWelcomeText();
        if (TextUtils.isEmpty(welcomeText)) {
            mEmailLayout.setVisibility(View.GONE);
            mEmailLine.setVisibility(View.GONE);
        } else {
            // The email divider follows sections shown before it; setting the flag afterwards lets
            // the website divider show whenever email is shown.
            mEmailLine.setVisibility(mNeedShowDivide ? View.VISIBLE : View.GONE);
            mNeedShowDivide = true;
            mServiceEmail.setText(welcomeText);
            mEmailLayout.setVisibility(View.VISIBLE);
        }

        String url = chatbotInfo.getPhone();
        if (TextUtils.isEmpty(url)) {
            mWebsiteLayout.setVisibility(View.GONE);
            mWebLine.setVisibility(View.GONE);
        } else {
            mWebLine.setVisibility(mNeedShowDivide ? View.VISIBLE : View.GONE);
            mServiceWebsite.setText(url);
            mWebsiteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the tags with ", " into the type row, so ["News", "Sport"] becomes "News, Sport"; a
     * null or empty tag list hides the content view. The critical check uses mChatbot's key, not
     * the argument: for a critical chatbot the verification parent and type title are shown,
     * otherwise an empty type layout is hidden and the title's drawables are cleared.
     */
    private void setChatbotType(ChatbotInfo chatbotInfo) {

        StringBuilder stringBuilder = new StringBuilder();
        int i;
        List<String> tags = chatbotInfo.getTags();

        if (tags != null) {
            int size = tags.size();
            for (i = 0; i < size; i++) {
                stringBuilder.append(tags.get(i));

                if (i + 1 < size) {
                    stringBuilder.append(", ");
                }
            }
        }

        if (TextUtils.isEmpty(stringBuilder)) {
            setViewVisibility(mServiceTypeContent, View.GONE);
        } else {
            mNeedShowDivide = true;
            setViewVisibility(mServiceTypeLayout, View.VISIBLE);
            if (mServiceTypeContent != null) {
                mServiceTypeContent.setText(stringBuilder);
            }
        }

        if (mChatbot != null) {
            if (FeatureManager.getBackgroundMaapDatabase().isCriticalChatbotFromServiceId(mChatbot.getKey())) {
                setViewVisibility(mVerificationAuthorityParentLayout, View.VISIBLE);
                setViewVisibility(mServiceTypeTitle, View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(stringBuilder)) {
                    setViewVisibility(mServiceTypeLayout, View.GONE);
                }
                if (mServiceTypeTitle != null) {
                    mServiceTypeTitle.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    /**
     * Ignores null views and skips setVisibility when the state already matches, so optional views
     * need no null check at the call site.
     */
    private void setViewVisibility(View view, int visibility) {

        if (view == null) {
            return;
        }

        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * When isVisible is true, asks with a yes/no dialog before removing the chatbot from
     * favourites; otherwise adds it straight away. Both use mServiceId, and nothing here refreshes
     * the views or the menu.
     */
    private void setChatbotFavorite() {

        if (mChatbot == null) {
            return;
        }

        if (mChatbot.isVisible()) {
            AlertDialog.Builder addDialog = new AlertDialog.Builder(getContext());
            addDialog.setMessage(getContext().getString(com.hihonor.mms.R.string.rcs_remove_favourite_chatbot, mChatbot.getLabel()));
            addDialog.setNegativeButton(com.hihonor.mms.R.string.no, null);
            addDialog.setPositiveButton(com.hihonor.mms.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FeatureManager.getBackgroundMaapDatabase().removeChatbotFromFavorite(mServiceId);
                }
            });
            addDialog.create().show();
        } else {
            FeatureManager.getBackgroundMaapDatabase().setChatbotFavorite(mServiceId);
        }
    }

    /**
     * Binds the avatar view to the chatbot key; nothing is bound while mChatbot is null.
     */
    private void setChatbotIcon() {
        if (mChatbot == null) {
            return;
        }

        mAvatarView.bindChatbotAvatar(mChatbot.getKey(), mChatbot, true);
    }

    /**
     * Outside the Cmcc version the separate badge follows isVerified and the name loses any end
     * drawable. In the Cmcc version the badge is hidden and the verification mark is drawn at the
     * end of the name instead.
     */
    private void showVerifyIcon(ChatbotInfo chatbotInfo) {
        if (!FeatureFlags.isCmccVersion()) {
            if (!chatbotInfo.isVerified()) {
                mVdfVerifyIcon.setVisibility(View.GONE);
            } else {
                mVdfVerifyIcon.setVisibility(View.VISIBLE);
            }
            mServiceNameView.setCompoundDrawables(null, null, null, null);
        } else {
            mVdfVerifyIcon.setVisibility(View.GONE);
            setCmccVerifyIcon(chatbotInfo);
        }
    }

    /**
     * The mark drawable needs an activity; when detached and verified, the name's drawables are
     * left unchanged.
     */
    private void setCmccVerifyIcon(ChatbotInfo chatbotInfo) {
        if (!chatbotInfo.isVerified()) {
            mServiceNameView.setCompoundDrawables(null, null, null, null);
        } else if (getActivity() != null) {
            mServiceNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getActivity().getDrawable(com.hihonor.mms.R.drawable.rcs_chatbot_certification), null);
        }
    }

    private void setDefaultBackground() {
        String backgroundKey = AvatarUtils.getBackgroundKey(
                Contact.getChatbotContact(ChatbotUtils.getNumber(mChatbot.getKey()), mChatbot.getLabel()));
        Drawable drawable = BubblePhotoUtils.getInstance(getContext()).getBigBg(backgroundKey).orElse(null);
        if (drawable != null) {
            mHeaderContainer.setBackground(drawable);
        }
    }

    private void setPhotoBackground() {
        if (mChatbot == null) {
            return;
        }

        String color = mChatbot.getPublisher();
        // The publisher string is used as a colour when Color.parseColor accepts it, such as
        // #RRGGBB, and is ignored otherwise. This is skipped when isCmccVersion() is true.
        if (!FeatureFlags.isCmccVersion() && !TextUtils.isEmpty(color)) {
            try {
                mHeaderContainer.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                CspLog.e(TAG, "setPhotoBackground color is invalid");
            }
        }

        // The background image is requested only when the display name is non-empty, since that
        // name keys both the download and the cached file.
        if (!TextUtils.isEmpty(mChatbot.getDisplayName())) {
            //网络加载背景图
            setBackgroudBitmap();
        }
    }


    /**
     * Sizes the request like the header: with a 1080 x 2340 screen, 1080 / 2 = 540 is below 2340,
     * so the key gets {2340, 540}, otherwise the header dimension is used as height. It loads the
     * image from the icon directory when the file exists, else downloads it and loads it on
     * completion; either way the bitmap reaches mIconLoadedCaback.
     */
    private void setBackgroudBitmap() {
        if (mChatbot == null) {
            return;
        }
        int smallRound = LayoutUtils.getScreenWidth(getActivity());
        int bigRound = LayoutUtils.getScreenHeight(getActivity());

        int height = (int) getResources().getDimension(com.hihonor.mms.R.dimen.chatbot_detail_header_view_height);
        if ((smallRound / 2) < bigRound) {
            height = smallRound / 2;
        }

        String key = mChatbot.getDisplayName();
        String downloadKey = ChatbotUtils.getLoadImageKey(key, new int[]{bigRound, height})
                .orElse(null);

        if (TextUtils.isEmpty(downloadKey)) {
            CspLog.i(TAG, "setBackgroudBitmap downloadKey is null");
            return;
        }

        String file = ChatbotIconManager.getIconPathFromDir(key);

        Uri fileUri = null;
        if (null != file) {
            fileUri = Uri.fromFile(new File(file));
        }

        // An empty or null path stops here; the Uri above is only built for a non-null path.
        if (TextUtils.isEmpty(file)) {
            return;
        }

        if (ValidCheckUtils.isFileExist(file)) {
            CspLog.i(TAG, "setBackgroudBitmap file exists");
            IconLoader.getInstance().loadIcon(downloadKey, file, fileUri, mIconLoadedCaback);
            return;
        }
        CspLog.i(TAG, "setBackgroudBitmap download file");
        // 文件不存在去下载
        final Uri loadUri = fileUri;
        ChatbotFileManager.getInstance().downLoadFile(key, key,
                file, new DownLoadFile.DownLoadListener() {
                    @Override
                    public void onComplete(String messageId, String path) {
                        CspLog.i(TAG, "setBackgroudBitmap onComplete");
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }

                        // The download was started with the display name as its first two
                        // arguments, and only a completion reporting that same name as path
                        // triggers loading; failures and progress are ignored.
                        if (TextUtils.equals(path, key)) {
                            IconLoader.getInstance().loadIcon(downloadKey, file, loadUri, mIconLoadedCaback);
                        }
                    }

                    @Override
                    public void onFailure(String messageId, String path) {

                    }

                    @Override
                    public void getProgress(String messageId, int progress) {

                    }
                });
    }

    /**
     * Does nothing in the Cmcc version, when the fragment is detached or finishing, or for a
     * chatbot that is unverified or has no getIconUrl text; that text is inserted into the
     * explanation string. needMenu is true only for the automatic first-time tip, which also
     * records that the tip was shown.
     */
    private void showVerifyInfo(ChatbotInfo chatbotInfo, boolean needMenu) {
        if (FeatureFlags.isCmccVersion()) {
            return;
        }
        if (getActivity() == null || isAdded() == false || getActivity().isFinishing()) {
            CspLog.e(TAG, "showVerifyInfo fragment is null");
            return;
        }

        if (chatbotInfo == null || !chatbotInfo.isVerified() || TextUtils.isEmpty(chatbotInfo.getIconUrl())) {
            CspLog.e(TAG, "showVerifyInfo chatbot null or not verified");
            return;
        }

        String url;
        url = chatbotInfo.getIconUrl();

        if (mVerifyTips == null) {
            mVerifyTips = new BubblePopupWindow(getContext());
        }
        if (needMenu) {
            setAlreadyShowVerifyTip();
        }
        mVerifyTips.showBySelfAdaption(mVdfVerifyIcon, Gravity.TOP
                , getContext().getString(com.hihonor.mms.R.string.rcs_chatbot_verified_explain, url));
    }

    /**
     * Uses the device-protected storage context, the same one isAlreadyShowVerifyTip reads; commit
     * writes synchronously, so the flag is stored before the method returns.
     */
    private void setAlreadyShowVerifyTip() {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getContext().createDeviceProtectedStorageContext()).edit();
        editor.putBoolean(CHATBOT_TIP_VERIFYED_KEY, true);
        editor.commit();
    }

    private boolean isAlreadyShowVerifyTip() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext().createDeviceProtectedStorageContext());
        return prefs.getBoolean(CHATBOT_TIP_VERIFYED_KEY, false);
    }

    /**
     * Installs the pre-draw listener only until the tip has been recorded as shown; a null anchor
     * is ignored.
     */
    private void initViewTips(final View anchorView) {
        if (anchorView == null) {
            return;
        }
        if (isAlreadyShowVerifyTip()) {
            return;
        }
        anchorView.getViewTreeObserver().addOnPreDrawListener(new TipsPreDrawListener(anchorView));
    }

    /**
     * Shows the bubble and then unregisters the listener, so it pops at most once per view. If
     * showVerifyInfo returned early, for example with mChatbot still null, the flag stays false
     * and the next opening of the page tries again.
     */
    private void popTipsView() {
        if (mCacheTipsView == null || mCacheTipsPreDrawListener == null) {
            return;
        }
        showVerifyInfo(mChatbot, true);
        mCacheTipsView.getViewTreeObserver().removeOnPreDrawListener(mCacheTipsPreDrawListener);
    }

    /**
     * A view under R.id.multiscroller of another type throws ClassCastException, and then the
     * activity is finished. The header height follows the same rule as setBackgroudBitmap, and
     * initValue must run before initView.
     */
    private void initScroller() {
        if (MultiShrinkScroller.isDetailHeaderAnimationFeatureEnable(getContext())) {
            try {
                mScroller = (MultiShrinkScroller) getView().findViewById(com.hihonor.mms.R.id.multiscroller);
                if (mScroller == null) {
                    return;
                }
            } catch (ClassCastException e) {
                CspLog.d(TAG, "bad R.id.multiscroller");
                if (isAdded()) {
                    getActivity().finish();
                }
                return;
            }
            mScroller.setFragment(this);
            int wight = LayoutUtils.getScreenWidth(getActivity());
            int high = LayoutUtils.getScreenHeight(getActivity());

            int height = (int) getResources().getDimension(com.hihonor.mms.R.dimen.chatbot_detail_header_view_height);
            if ((wight / HALF_HEIGHT) < high) {
                height = wight / HALF_HEIGHT;
            }

            mScroller.initValue(height, getActivity());
            mScroller.initView();
        }
    }

    /**
     * Switches the platform action bar to custom display only, then finds views in a fixed order:
     * initContainer first because initDetailView uses mAvatarView.
     */
    private void initViews() {

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        initContainer();
        initDetailView();
        initScroller();
        initContactDetailListBackground();
    }

    /**
     * Finds the detail rows and routes taps on the website, avatar, SMS, call-back and
     * verification authority views to this fragment's onClick, which dispatches by view id.
     */
    private void initDetailView() {
        mServiceIntroduce = getView().findViewById(com.hihonor.mms.R.id.service_introduce);
        setBackgroundInTheme(mServiceIntroduce);
        mServiceDescriptionView = getView().findViewById(com.hihonor.mms.R.id.serviceDescription);
        mServiceTypeContent = getView().findViewById(com.hihonor.mms.R.id.serviceTypeContent);
        mServiceTypeTitle = getView().findViewById(com.hihonor.mms.R.id.serviceTypeTitle);
        mServiceTypeLayout = getView().findViewById(com.hihonor.mms.R.id.serviceTypeLayout);
        mCallBackPhoneNumberView = getView().findViewById(com.hihonor.mms.R.id.callBackPhoneNumber);
        mCallBackLayout = getView().findViewById(com.hihonor.mms.R.id.callBackLayout);

        setBackgroundInTheme(mCallBackLayout);

        mSmsNumberView = getView().findViewById(com.hihonor.mms.R.id.smsNumber);
        mSmsLayout = getView().findViewById(com.hihonor.mms.R.id.smsLayout);
        mSmsParentLayout = getView().findViewById(com.hihonor.mms.R.id.smsParentLayout);
        setBackgroundInTheme(mSmsParentLayout);
        mServiceEmail = getView().findViewById(com.hihonor.mms.R.id.email);
        mEmailLayout = getView().findViewById(com.hihonor.mms.R.id.emailLayout);
        mEmailLine = getView().findViewById(com.hihonor.mms.R.id.emailLine);
        mServiceWebsite = getView().findViewById(com.hihonor.mms.R.id.website);
        mWebsiteLayout = getView().findViewById(com.hihonor.mms.R.id.websiteLayout);
        mWebLine = getView().findViewById(com.hihonor.mms.R.id.webSiteline);
        mWebsiteLayout.setOnClickListener(this);
        mAddressLine = getView().findViewById(com.hihonor.mms.R.id.addressline);
        mAddressLayout = getView().findViewById(com.hihonor.mms.R.id.address_layout);
        mAddress = getView().findViewById(com.hihonor.mms.R.id.address_textview);
        mProviderLine = getView().findViewById(com.hihonor.mms.R.id.providerline);
        mProviderLayout = getView().findViewById(com.hihonor.mms.R.id.provider_layout);
        mProvider = getView().findViewById(com.hihonor.mms.R.id.provider_textview);
        mVerificationAuthorityLayout = getView().findViewById(com.hihonor.mms.R.id.verificationAuthorityLayout);
        mVerificationAuthorityParentLayout =
                getView().findViewById(com.hihonor.mms.R.id.verificationAuthorityParentLayout);
        setBackgroundInTheme(mVerificationAuthorityParentLayout);
        mVerificationInfo = getView().findViewById(com.hihonor.mms.R.id.verification_info);

        mAvatarView.setOnClickListener(this);
        mSmsLayout.setOnClickListener(this);
        mCallBackLayout.setOnClickListener(this);
        mVerificationAuthorityLayout.setOnClickListener(this);
    }

    /**
     * Only in dark mode and only for a view whose background is a GradientDrawable, it recolours
     * that drawable to the translucent background colour; the parameter can be any view.
     */
    private void setBackgroundInTheme(View mServiceIntroduce) {
        if (!LayoutUtils.isDarkMode(getResources())) {
            return;
        }
        if (mServiceIntroduce == null || mServiceIntroduce.getBackground() == null
                || !(mServiceIntroduce.getBackground() instanceof GradientDrawable)) {
            return;
        }

        ((GradientDrawable) mServiceIntroduce.getBackground())
                .setColor(getResources().getColor(com.hihonor.mms.R.color.magic_color_bg_translucent, getContext()
                        .getTheme()));
    }

    /**
     * On a foldable device in landscape the content gets the status bar height as top padding; its
     * background colour is chosen by dark mode.
     */
    private void initContactDetailListBackground() {
        View container = (FrameLayout) getView().findViewById(com.hihonor.mms.R.id.detail_content_container);
        if (container == null) {
            return;
        }

        if (MmsConfig.isFoldableDevice() && isInLandscape()) {
            container.setPaddingRelative(0, LayoutUtils.getStatusBarHeight(), 0, 0);
        }

        if (LayoutUtils.isDarkMode(getContext().getResources())) {
            container.setBackgroundColor(getResources()
                    .getColor(com.hihonor.mms.R.color.background_transparent, getContext().getTheme()));
        } else {
            container.setBackgroundColor(getResources()
                    .getColor(com.hihonor.mms.R.color.magic_color_bg_cardview, getContext().getTheme()));
        }
    }

    /**
     * With MAAP enabled, rebuilds the overflow menu on the action bar's option menu with the
     * settings entry 278925317, which the custom listener below turns into a launch of
     * RcsChatbotSettingActivity with the chatbot. Preparing the menu forwards to mMenuEx.
     */
    private void showChatbotDetailTopMenu() {
        if (mActionBarWhenSplit == null) {
            return;
        }

        if (FeatureFlags.isMaapEnabled()) {
            if (mNormalMenu != null) {
                mNormalMenu.resetOptionMenu(mActionBarWhenSplit.getOptionMenu());
                mNormalMenu.clear();
                mNormalMenu.addOverflowMenu(278925317, R.string.menu_settings);
            }
        }

        mActionBarWhenSplit.refreshMenu();
        mActionBarWhenSplit.setMenuVisible(true);
        mActionBarWhenSplit.getSplitActionBarView().setOnCustomMenuListener(new SplitActionBarView.OnCustomMenuListener() {
            @Override
            public boolean onCustomMenuItemClick(MenuItem item) {
                if (item == null) {
                    return true;
                }
                if (item.getItemId() == 278925317) {
                    Intent settingsIntent = new Intent(getContext(), RcsChatbotSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Chatbot_key", mChatbot);
                    settingsIntent.putExtras(bundle);
                    ActivityLauncher.safeStartActivity(getContext(), settingsIntent);
                }
                return false;
            }

            public void onPrepareOptionsMenu(Menu menu) {
                if (mMenuEx != null) {
                    mMenuEx.onPrepareOptionsMenu();
                }
            }
        });
    }

    /**
     * Tells the split action bar whether the screen is in portrait, then redraws its menu; it runs
     * at creation and on each configuration change.
     */
    private void refreshMoreBackgroundColor() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mActionBarWhenSplit.setPortrait(true);
        } else {
            mActionBarWhenSplit.setPortrait(false);
        }
        mActionBarWhenSplit.refreshMenu();
    }

    /**
     * Rebuilds the menu so the favourite item matches mChatbot's current visible flag.
     */
    private void setFavChatbotStatus() {
        if (mMenuEx != null) {
            mMenuEx.switchToEdit(true);
        }
    }

    /**
     * MenuEx is created before showChatbotDetailTopMenu because that method's listener forwards to
     * it. The chatbot comes from ChatbotUtils first, then from the background MAAP database; with
     * MAAP enabled a fresh copy is requested and arrives in chatbotListener. An empty service id
     * stops here, leaving the page unfilled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mActionBarWhenSplit != null) {
            mActionBarWhenSplit.setSplitEnabled(true);
            refreshMoreBackgroundColor();
            mActionBarWhenSplit.setStartIcon(true, com.hihonor.mms.R.drawable.ic_public_back,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The back icon forwards only when the host is an HwBaseActivity;
                            // other hosts get no action.
                            final Activity activity = getActivity();

                            if (activity instanceof HwBaseActivity) {
                                ((HwBaseActivity) activity).onBackInvokedCallback();
                            }
                        }
                    });
        }

        mMenuEx = new MenuEx();
        mMenuEx.setContext(getContext());
        mMenuEx.setMenuEnabled(true);

        mNormalMenu = new BaseSelectionMenu(null);

        showChatbotDetailTopMenu();

        mServiceId = SafeInterfaceUtils.getIntentStringExtra(getIntent(), "service_id");
        if (TextUtils.isEmpty(mServiceId)) {
            CspLog.i(TAG, "service id is null");
            return;
        }
        mChatbot = ChatbotUtils.getChatbot(mServiceId);
        if (mChatbot == null) {
            mChatbot = FeatureManager.getBackgroundMaapDatabase().getChatbotFromServiceId(mServiceId);
            if (mChatbot != null) {
                setChatbotDetail(mChatbot);
            }
        } else {
            setChatbotDetail(mChatbot);
        }
        setChatbotIcon();

        //请求Chatbot状态
        if (FeatureFlags.isMaapEnabled()) {
            FeatureManager.getBackgroundMaapRequest().requestChatbot(mServiceId, chatbotListener);
        }
    }

    /**
     * Taps are ignored with no chatbot or when isFastClick reports a repeated tap. The call-back
     * row dials "tel:" plus getDescription, the SMS row opens the conversation, the verification
     * and website rows open a web view with getHours or getPhone as URL, and R.id.more opens
     * settings.
     */
    @Override
    public void onClick(View v) {
        if (v == null || mChatbot == null) {
            return;
        }

        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == com.hihonor.mms.R.id.callBackLayout) {

            final Intent dialIntent = new Intent();
            dialIntent.setAction(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + mChatbot.getDescription()));
            ActivityLauncher.safeStartActivity(getContext(), dialIntent);
        } else if (id == com.hihonor.mms.R.id.smsLayout) {
            goToConversation();
        } else if (id == com.hihonor.mms.R.id.verificationAuthorityLayout) {
            final Bundle mBundle = new Bundle();
            mBundle.putString("URL", mChatbot.getHours());
            mBundle.putParcelable("Chatbot_key", mChatbot);
            HwBaseActivity.startMmsActivity(getContext(), RcsChatbotWebViewActivity.class, mBundle);
        } else if (id == com.hihonor.mms.R.id.big_photo) {
            // While the fold screen's "not supported" tip shows, the tap is handed to FoldDeviceUtils
            // instead of opening the avatar.
            if (FoldDeviceUtils.isNotSupportShowing()) {
                FoldDeviceUtils.bindNotSupportService();
                return;
            }

            if (mChatbot == null || TextUtils.isEmpty(mChatbot.getAvatarUrl())) {
                CspLog.e(TAG, "onclick icon but chatbot null");
                return;
            }

            // The avatar is opened only when its file is already in the icon directory; nothing is
            // downloaded here.
            final String chatbotIconPath = ChatbotIconManager.getIconPathFromDir(mChatbot.getAvatarUrl());
            if (!ValidCheckUtils.isFileExist(chatbotIconPath)) {
                CspLog.e(TAG, "onclick icon but file path is null");
                return;
            }

            MessageTypeUtils.openFile(getContext(), chatbotIconPath, null, mFileClickListener);
        } else if (id == com.hihonor.mms.R.id.websiteLayout) {
            final Bundle mBundle = new Bundle();
            mBundle.putString("URL", mChatbot.getPhone());
            mBundle.putParcelable("Chatbot_key", mChatbot);

            HwBaseActivity.startMmsActivity(getContext(), RcsChatbotWebViewActivity.class, mBundle);
        } else if (id == com.hihonor.mms.R.id.more) {
            Intent settingsIntent = new Intent(getContext(), RcsChatbotSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("Chatbot_key", mChatbot);
            settingsIntent.putExtras(bundle);
            ActivityLauncher.safeStartActivity(getContext(), settingsIntent);
        } else {
            CspLog.e(TAG, "onclick not correct layout");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshMoreBackgroundColor();
    }

    /**
     * Registers the weak cache listener reference kept in mWeakChatbotListener so onDestroy can
     * remove the same object; the FileClickHandler is passed when the avatar file is opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ChatbotCacheManager.addListener(mWeakChatbotListener = new WeakReference<>(mChatbotUpdateListener));
        mFileClickListener = new FileClickHandler(getContext());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (mMenuEx != null) {
            mMenuEx.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mMenuEx != null) {
            mMenuEx.setOptionMenu(menu).onCreateOptionsMenu();
        }
    }

    /**
     * Returns null for a null inflater; in dark mode the layout's own background is removed. The
     * split action bar is built from the new view here, so it exists before onActivityCreated uses
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }

        View parentView = inflater.inflate(R.layout.chatbot_unfold_land_detail_activity,
                container, false);
        boolean darkmode = LayoutUtils.isDarkMode(getContext().getResources());
        if (parentView != null && darkmode) {
            parentView.setBackground(null);
        }

        mActionBarWhenSplit = createMagicActionBar(parentView);
        mActionBarWhenSplit.setImmersive(true);

        return parentView;
    }

    /**
     * Removes the cache listener, clears the menu and dismisses any verification bubble still
     * showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatbotCacheManager.removeListener(mWeakChatbotListener);
        if (mMenuEx != null) {
            mMenuEx.clear();
        }

        if (mVerifyTips != null) {
            mVerifyTips.dismiss();
            mVerifyTips = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mMenuEx == null) {
            return false;
        }
        return mMenuEx.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        if (mMenuEx != null) {
            mMenuEx.setOptionMenu(menu).onPrepareOptionsMenu();
        }
    }

    /**
     * initViews reads getView, so it runs here once the inflated view is attached to the fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Menu helper that stores the framework menu in the inherited mOptionMenu through
     * setOptionMenu and rebuilds its items in switchToEdit; mIsEnabled is consulted only in
     * onCreateOptionsMenu.
     */
    public class MenuEx extends BaseSelectionMenu implements View.OnCreateContextMenuListener,
            MenuItem.OnMenuItemClickListener {

        public MenuEx() {
            super(null);
        }

        public MenuEx(Menu menu) {
            super(menu);
        }

        private MenuEx setOptionMenu(Menu menu) {
            mOptionMenu = menu;
            return this;
        }

        private boolean mIsEnabled;

        public void setMenuEnabled(boolean isEnabled) {
            mIsEnabled = isEnabled;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return false;
        }

        public boolean onCreateOptionsMenu() {
            if (mOptionMenu != null && mIsEnabled) {
                switchToEdit(true);
            }
            return true;
        }

        public boolean onPrepareOptionsMenu() {
            switchToEdit(true);

            return true;
        }

        /**
         * Needs a chatbot and an option menu; otherwise, or when isShow is false, the menu is just
         * cleared. It always adds start conversation and, with MAAP enabled, a favourite item
         * under id 278925318 whose text and icon depend on isVisible; getDrawableId receives the
         * landscape state. It then adjusts the scroller's bottom padding.
         */
        public void switchToEdit(boolean isShow) {
            if (mChatbot == null) {
                return;
            }
            if (!isShow || mOptionMenu == null) {
                clear();
                return;
            }

            boolean isDarkmode = isInLandscape();
            clear();
            addMenu(278925337, R.string.rcs_chatbot_start_conversation, getDrawableId(278925337, isDarkmode));
            if (FeatureFlags.isMaapEnabled()) {

                if (mChatbot.isVisible()) {//已关注
                    BaseSelectionMenu.resetMenu(mOptionMenu, 278925318,
                            com.hihonor.mms.R.string.menu_del_favorites, getMenuDrawable(getDrawableId(278925433, isDarkmode))
                            , true);
                } else {
                    addMenu(278925318, com.hihonor.mms.R.string.pop_menu_multy_add_favorites, getDrawableId(278925318, isDarkmode));
                }
            }
            updateFooterViewHeight();
        }

        /**
         * Both favourite variants share id 278925318, so one case serves them and
         * setChatbotFavorite chooses add or remove; it returns true for every item.
         */
        private boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case 278925318: {
                    setChatbotFavorite();
                    break;
                }
                case 278925337: {
                    goToConversation();
                    break;
                }
                default: {
                    break;
                }
            }

            return true;
        }
    }

    /**
     * In landscape outside multi-window the scroller's bottom padding is zero. Otherwise it waits
     * for the decor view to lay out, then uses the height of the split action bar found by id,
     * such as 168 px, as bottom padding, or zero in split mode; with no bar or zero height the
     * padding is left unchanged.
     */
    private void updateFooterViewHeight() {
        // 滚动控件已经销毁或者销毁中不处理
        if ((mScroller == null) || !isFragmentValid()) {
            return;
        }
        // 判断是否横竖屏
        boolean isLandSpace = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if ((isLandSpace) && !isInMultiWindowMode()) {
            mScroller.setPadding(mScroller.getPaddingStart(), mScroller.getPaddingTop(), mScroller.getPaddingEnd(), 0);
        } else {
            Window window = getActivity().getWindow();
            View view = window.getDecorView();
            view.post(() -> {
                // 再次判断View是否已经销毁或者销毁中
                if (!isFragmentValid()) {
                    return;
                }
                // 获取分屏actionbar id
                int idSplitActionBar = getResources()
                        .getIdentifier(SPLIT_ACTION_BAR, ID, NAME_SPACE_INTERNAL);
                if (idSplitActionBar <= 0) {
                    idSplitActionBar = getResources().getIdentifier(SPLIT_ACTION_BAR, ID, NAME_SPACE_ANDROID);
                }
                // 判断是否存在分屏actionbar
                View splitActionBar = view.findViewById(idSplitActionBar);
                if ((splitActionBar == null) || (splitActionBar.getHeight() <= 0)) {
                    // 不需要处理
                    return;
                }
                int bottomPadding;
                if (LayoutUtils.isSplitMode(getContext())) {
                    bottomPadding = 0;
                } else {
                    //  设置分屏菜单高度
                    bottomPadding = splitActionBar.getHeight();
                }
                mScroller.setPadding(mScroller.getPaddingStart(), mScroller.getPaddingTop(), mScroller.getPaddingEnd(),
                        bottomPadding);
            });
        }
    }
}
