/*
 * Puts a smart menu in place of a compose editor and falls back to the plain editor whenever the
 * menu cannot be used, handing all menu work to a processor taken from a factory at construction.
 * Callers pass the views through initView and the conversation data through init. init starts
 * initMenu, which calls the processor's init on a background thread, records the outcome in
 * mMenuStatus, then posts showMenu to the front of the main queue. showMenu picks menu or editor
 * from that status, child mode, editor content and a one-shot bind flag. As an observer, update
 * re-runs initMenu on the main thread when which is 3 or 5.
 */
package com.dortavia.hwcontroller;

import localsearch.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.IMenuProcessor;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.dortavia.holder.IDortaViaUIHolder;
import com.dortavia.util.DortaViaObserver;
import com.dortavia.util.DortaViaUtils;

import chatbot.ChatbotInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class MenuControll implements DortaViaObserver, IMenuProcessor.IMenuEvent {
    private Activity mActivity;
    private ViewGroup mEditRoot;
    private View mEditToMenu;
    /**
     * Extra parameters for the processor's init; init stores the caller's map reference as is, and
     * initMenu may create a one-entry map or add "sender_name" to the existing one.
     */
    private Map<String, String> mExtend;
    private String mIccid;
    private IDortaViaUIHolder mIDortaViaUIHolder;
    private String mNum;
    private IMenuProcessor mMenuProcessor;
    private ViewGroup mMenuGroup;
    // 11: not bound yet, 12: binding, 13: bound, 15: binding failed
    private volatile int mMenuStatus;
    /**
     * Set once showMenu gets past all of its early returns, so later showMenu calls do nothing;
     * update clears it before re-running initMenu so the menu can be bound again.
     */
    private boolean mMenuBindComplete;
    /**
     * When true, a successful bind still keeps the editor in front instead of showing the menu.
     */
    private boolean mShowEditLayout;

    public MenuControll(IDortaViaUIHolder iDortaViaUIHolder) {
        mMenuStatus = 11;
        mMenuBindComplete = false;
        mShowEditLayout = false;
        mEditRoot = null;
        mEditToMenu = null;
        mNum = null;
        mIccid = null;
        mExtend = null;
        mIDortaViaUIHolder = iDortaViaUIHolder;
        // With no processor, processor calls below are skipped, init logs and never starts
        // initMenu, and showMenu returns after logging.
        mMenuProcessor = DortaViaProcessorFactory.getMenuProcessor().orElse(null);
    }

    public Optional<View> getButtonToSmartMenu() {
        return Optional.ofNullable(mEditToMenu);
    }

    public Optional<View> getMenuRootView() {
        return Optional.ofNullable(mMenuGroup);
    }

    public void hideMenu() {
        // With the plugin idle the processor is not asked; the editor root is shown directly
        // instead.
        if (DortaViaUtils.isPluginIdle()) {
            showEditRoot();
            return;
        }
        if (mMenuProcessor != null) {
            mMenuProcessor.hideMenu();
        }
    }

    private void initMenu() {
        // Set before the background task so showMenu calls made in the meantime treat the menu as
        // pending; the early returns below leave it at 12, so the editor stays the fallback.
        mMenuStatus = 12;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMenuProcessor == null) {
                        CspLog.i("xiaoyuan", "MenuControll initMenu return menuProcessor is null");
                        return;
                    }
                    if (mActivity == null) {
                        CspLog.i("xiaoyuan", "MenuControll initMenu return context not activity");
                        return;
                    }
                    if (DortaViaUtils.activityIsFinish(mActivity)) {
                        CspLog.i("xiaoyuan", "MenuControll initMenu return activity isFinishing");
                        return;
                    }
                    CspLog.i("xiaoyuan", "MenuControll initMenu start");
                    // For chatbot service ids the chatbot's label is sent to the processor as
                    // "sender_name"; a one-entry map is created only when no extend map was
                    // supplied.
                    if (ChatbotUtils.isChatbotServiceId(mNum)) {
                        ChatbotInfo chatbot = ChatbotUtils.getChatbot(mNum);
                        if (chatbot != null) {
                            if (mExtend == null) {
                                mExtend = new HashMap<>(1);
                            }
                            mExtend.put("sender_name", chatbot.getLabel());
                        }
                    }
                    // This reads the views stored by initView, so initView must run before init. A
                    // return of 0 gives status 13; any other value, for example -1, gives 15, and
                    // showMenu then swaps back to the editor if the menu or its button is visible.
                    int init = mMenuProcessor.init(mActivity, mNum, mIccid, mEditToMenu, mEditRoot, mMenuGroup, mExtend);
                    if (init == 0) {
                        mMenuStatus = 13;
                    } else {
                        mMenuStatus = 15;
                    }
                    CspLog.i("xiaoyuan", "MenuControll initMenu result:" + init + " menuStatus=" + mMenuStatus);
                    // showMenu touches views, so it runs on the main thread, ahead of queued
                    // messages; the activity is checked again because it may finish while the
                    // background work runs.
                    MainHandler.getHandler().postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (DortaViaUtils.activityIsFinish(mActivity)) {
                                return;
                            }
                            CspLog.i("xiaoyuan", "MenuControll initMenu showMenu");
                            showMenu();
                        }
                    });
                } catch (Throwable th) {
                    // Any throwable, including one from the processor's init, marks the bind as
                    // failed, and no showMenu is posted in that case.
                    mMenuStatus = 15;
                    CspLog.i("xiaoyuan", "MenuControll initMenu error:" + th);
                }
            }
        });
    }

    private boolean isChildMode() {
        // Only the value 1 of the secure setting "childmode_status" counts as child mode; a
        // missing setting reads as 0.
        return Settings.Secure.getInt(mActivity.getContentResolver(), "childmode_status", 0) == 1;
    }

    private static void menuActionReport(String number, String menuName) {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putString("menuName", menuName);
        // Sends event 8001 with the number and menu name as bundle parameters.
        EventReporter.reportEventMultiParams(MmsApp.getApplication(), 8001, bundle);
    }

    private void setMenuEventListener() {
        if (mMenuProcessor != null) {
            // Registers this object so that processor events reach onMenuEvent, even when init
            // later skips initMenu.
            mMenuProcessor.setMenuEventListener(this);
        }
    }

    private void showEditRoot() {
        // Collapses the menu and its entry button and shows the editor root; the views may still
        // be unset if initView was not called.
        DortaViaUtils.setVisibility(mEditToMenu, View.GONE);
        DortaViaUtils.setVisibility(mMenuGroup, View.GONE);
        DortaViaUtils.setVisibility(mEditRoot, View.VISIBLE);
        isPopMenuShow();
    }

    public void init(Context context, String number, String iccid, Map<String, String> extend, boolean showEditLayout) {
        CspLog.i("xiaoyuan", "MenuControll init start");
        // A non-Activity context is ignored, so mActivity keeps its earlier value; if that is
        // null, initMenu returns early and the status stays 12.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        mNum = number;
        mIccid = iccid;
        mExtend = extend;
        mShowEditLayout = showEditLayout;
        setMenuEventListener();
        if (DortaViaUtils.isPluginIdle()) {
            CspLog.d("xiaoyuan", "MenuControll init fail: uninstall Plugin apk or Plugin not init");
        } else if (mMenuProcessor == null) {
            CspLog.d("xiaoyuan", "MenuControll init fail: mMenuProcessor is null");
        } else {
            initMenu();
        }
    }

    public void initAnimation(Animation showAnimation, Animation hideAnimation) {
        if (mMenuProcessor != null) {
            mMenuProcessor.initMenuAnimation(showAnimation, hideAnimation);
        }
    }

    public void initView(View editToMenu, ViewGroup editRoot, ViewGroup menuGroup) {
        mEditToMenu = editToMenu;
        mEditRoot = editRoot;
        mMenuGroup = menuGroup;
    }

    public boolean isPopMenuShow() {
        // Reports false without asking the processor when it is missing or the plugin is idle.
        return mMenuProcessor != null && !DortaViaUtils.isPluginIdle() ? mMenuProcessor.isPopMenuShow() : false;
    }

    public void onDestroy() {
        // After this, showMenu stops at the holder check, and holder events from onMenuEvent are
        // dropped.
        mActivity = null;
        mIDortaViaUIHolder = null;
    }

    @Override
    public void onMenuEvent(int eventId, Object info) {
        // Any event that arrives while the plugin is idle or the processor is missing just
        // restores the editor.
        if (mMenuProcessor == null || DortaViaUtils.isPluginIdle()) {
            CspLog.d("xiaoyuan", "MenuControll onMenuEvent showEditRoot");
            showEditRoot();
            return;
        }
        switch (eventId) {
            case 200:
                if (mIDortaViaUIHolder != null) {
                    mIDortaViaUIHolder.onDortaViaEvent((short) 1);
                    return;
                }
                return;
            // Event 201 bumps counter 2265 and sends holder event 3, the same event showMenu sends
            // when it keeps the editor.
            case 201:
                EventReporter.reportIncrementCount(MmsApp.getApplication(), 2265);
                if (mIDortaViaUIHolder != null) {
                    mIDortaViaUIHolder.onDortaViaEvent((short) 3);
                    return;
                }
                return;
            case 202:
                // optString gives "" for absent keys, so a payload missing both phoneNum and
                // menuName goes whole to the A2P click report, while one with either field goes to
                // menuActionReport; non-JSON info is ignored.
                if (info instanceof JSONObject) {
                    JSONObject infoJson = (JSONObject) info;
                    String phoneNum = infoJson.optString("phoneNum");
                    String menuName = infoJson.optString("menuName");
                    if (TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(menuName)) {
                        A2pEventReporter.onComposeMenuClick(infoJson);
                        return;
                    }
                    menuActionReport(phoneNum, menuName);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void reShowMenu() {
        if (!DortaViaUtils.isPluginIdle() && mMenuProcessor != null) {
            mMenuProcessor.reShowMenu();
        }
    }

    public void showMenu() {
        CspLog.i("xiaoyuan", "MenuControll do showMenu");
        if (DortaViaUtils.isPluginIdle()) {
            CspLog.d("xiaoyuan", "MenuControll showMenu return isPluginIdle");
            showEditRoot();
        } else if (mMenuProcessor == null) {
            CspLog.d("xiaoyuan", "MenuControll showMenu return menuProcessor is null");
        } else {
            // Not bound, binding or failed: the editor is restored only when the menu or its
            // button is visible, so an editor that is already showing is left alone.
            if (mMenuStatus == 12 || mMenuStatus == 15 || mMenuStatus == 11) {
                CspLog.i("xiaoyuan", "MenuControll showMenu return menuStatus=" + mMenuStatus);
                if ((mMenuGroup != null && mMenuGroup.getVisibility() == View.VISIBLE) || (mEditToMenu != null && mEditToMenu.getVisibility() == View.VISIBLE)) {
                    showEditRoot();
                }
            } else if (isChildMode()) {
                CspLog.i("xiaoyuan", "MenuControll showMenu return is ChildMode");
                // In child mode the processor hides the menu and the entry button is also hidden,
                // leaving the menu unreachable.
                hideMenu();
                DortaViaUtils.setVisibility(mEditToMenu, View.GONE);
            } else if (mIDortaViaUIHolder == null) {
                CspLog.i("xiaoyuan", "MenuControll showMenu return iDortaViaUIHolder == null");
            } else if (mMenuBindComplete) {
                CspLog.i("xiaoyuan", "MenuControll showMenu return menuBindComplete");
            } else {
                // The flag is set before the content check, so keeping the editor also counts as
                // the one allowed bind.
                mMenuBindComplete = true;
                // Typed text, an SMS body in the intent, or the caller's showEditLayout keeps the
                // editor: holder event 3 is sent and the menu hidden.
                if (mIDortaViaUIHolder.editorHasContent() || mIDortaViaUIHolder.isIntentHasSmsBody() || mShowEditLayout) {
                    mIDortaViaUIHolder.onDortaViaEvent((short) 3);
                    hideMenu();
                    CspLog.i("xiaoyuan", "MenuControll showMenu editor has content hideMenu");
                    return;
                }
                mMenuProcessor.showMenu();
                CspLog.i("xiaoyuan", "MenuControll showMenu MenuProcessor.showMenu()");
                mIDortaViaUIHolder.onDortaViaEvent((short) 2);
                // The show report is sent only when the processor actually left the menu group
                // visible.
                if (mMenuGroup != null && mMenuGroup.getVisibility() == View.VISIBLE) {
                    A2pEventReporter.onComposeMenuShow(mNum);
                }
            }
        }
    }

    @Override
    public void update(int which, Object... datas) {
        boolean isPluginRemoved = false;
        // Only 3 and 5 trigger a rebind; other values of which are ignored.
        if (which == 3 || which == 5) {
            isPluginRemoved = true;
        }
        if (isPluginRemoved && !DortaViaUtils.activityIsFinish(mActivity)) {
            MainHandler.getHandler().post(() -> {
                if (DortaViaUtils.activityIsFinish(mActivity)) {
                    return;
                }
                // Cleared on the main thread before initMenu so the showMenu that initMenu posts
                // can bind again.
                mMenuBindComplete = false;
                initMenu();
            });
        }
    }
}
