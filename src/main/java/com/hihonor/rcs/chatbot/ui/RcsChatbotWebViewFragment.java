/*
 * Hosts a chatbot web page in a WebView built at runtime, under a custom action bar whose overflow
 * menu can report the chatbot and share the current page address. onCreateView inflates the layout
 * and builds the action bar. onActivityCreated then reads the URL and chatbot from the launching
 * intent's extras, builds the menu, and creates and configures the WebView before adding it to the
 * frame. App-launch links and links that are not http or https are handed to other activities, but
 * only while the fragment is resumed, as tracked by onResume and onPause. Location requests from
 * the page go through a consent dialog whose answer can be remembered per chatbot, and top spacing
 * is adjusted whenever the orientation flips.
 */
package com.hihonor.rcs.chatbot.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import chatbot.ChatbotInfo;
import com.android.mms.MmsFeatures;
import com.android.mms.ui.MessageUiUtils;
import com.android.mms.util.ShareUtils;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseActionBar;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.HwBaseFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.OptionMenu;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.IntentUtils;
import com.hihonor.mms.util.ScreenInfo;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.net.URISyntaxException;

import safe.util.SafeInterfaceUtils;

public class RcsChatbotWebViewFragment extends HwBaseFragment {
    public static final int DIGATAL_NUMBER_NINETEEN = 19;
    public static final String TAG = "RcsChatbotWebViewFragment";
    private static final int INVALID_MARGIN = -1;
    private WebView mWebView;
    private BaseActionBar mActionBarWhenSplit;
    /**
     * Extras of the launching intent, kept so reportChatbot can pass them on with extra keys
     * added.
     */
    private Bundle mBundle;
    private AlertDialog mShareLocationDialog;
    private FrameLayout mFrameLayout;
    private ChatbotInfo mChatbot;
    private OptionMenu mNormalMenu;
    /**
     * True between onResume and onPause; startIntentToBrowser refuses to launch anything while it
     * is false.
     */
    private boolean mIsFragmentVisible;
    /**
     * Split action bar background, whose top padding onConfigurationChanged clears in landscape
     * and restores in portrait.
     */
    private View mActionBarWhenSplitView;
    private boolean mIsLandStateChanged = false;
    /**
     * Orientation last seen, first recorded in initView, so onConfigurationChanged acts only when
     * portrait and landscape actually swap, not on every configuration change.
     */
    private boolean mIsLandPrevState = false;

    /**
     * Without split mode or a view, the bar gets no view to bind to. Otherwise the split
     * background gets a top padding that depends on multi-window mode, and the bar is bound to the
     * layout's top area.
     */
    private BaseActionBar createMagicActionBar(View view) {
        if (!HwMessageUtils.isSplitOn() || view == null) {
            return new MagicActionBar(getActivity(), null,
                    null);
        }
        View splitBackground = view.findViewById(R.id.split_actionbar_bg);
        if (splitBackground != null) {
            splitBackground.setPaddingRelative(0,
                    MessageUiUtils.getSplitActionBarPaddingTop(isInMultiWindowMode()), 0, 0);
        }
        return new MagicActionBar(getActivity(),
                view.findViewById(R.id.rcs_chatbot_webview_top), null);
    }

    private void initView(View view) {
        // Replaces the activity's home display with a custom view only, so this needs the host
        // activity to have an action bar.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.web_frame);
        mIsLandPrevState = isInLandscape();
        // In split action bar layouts the frame keeps its layout margins; otherwise its top margin
        // is set to clear the screen's top offset.
        if (!MmsFeatures.isSplitActionBarLayout()) {
            int margin;
            // portrait mode needs the extra top margin
            if (!isInLandscape()) {
                margin = ScreenInfo.getInstance(getContext()).getTopOffset() + MessageUiUtils.getExtraTopMargin();
            } else {
                margin = ScreenInfo.getInstance(getContext()).getTopOffset();
            }
            MessageUiUtils.setViewMargins(mFrameLayout, INVALID_MARGIN, margin, INVALID_MARGIN, INVALID_MARGIN);
        }
    }

    @SuppressLint({"JavascriptInterface"})
    private void initWebView() {
        if (mWebView == null) {
            return;
        }
        // JavaScript, DOM storage and geolocation are on for the page, while file and content URL
        // access and password saving are off.
        WebSettings setting = mWebView.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setUseWideViewPort(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        // Geolocation requests still reach the WebChromeClient prompt installed in
        // setWebViewClient, which asks the user before answering.
        setting.setGeolocationEnabled(true);
        setting.setAllowContentAccess(false);
        setting.setSavePassword(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        setting.setTextZoom(100);
        setting.setBlockNetworkImage(false);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setLoadsImagesAutomatically(true);
        // Compatibility mode lets a secure page load some insecure subresources, such as images,
        // under the WebView's own rules.
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Clients are installed only after the settings are applied, and mWebView must already
        // exist, so this runs from onActivityCreated after the WebView is created.
        setWebViewClient();
    }

    /**
     * Opens the report screen for the current chatbot. The intent extras bundle is reused and
     * gains the report type and chatbot, so later reads of mBundle see them too.
     */
    private void reportChatbot() {
        if (mBundle == null) {
            return;
        }
        Intent intent = new Intent();
        mBundle.putInt("reportType", 100);
        mBundle.putParcelable("Chatbot_key", mChatbot);
        intent.putExtras(mBundle);
        HwBaseActivity.startMmsActivity(getActivity(), RcsChatbotReportActivity.class,
                mBundle);
    }

    private void setWebViewClient() {
        if (mWebView == null) {
            return;
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                LogUtils.i(TAG, "onReceivedSslError");
                // Defers to the default handling, which cancels the load on a certificate error;
                // only a log line is added.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView webView, WebResourceRequest webResourceRequest) {
                // Returning false lets the WebView load the address itself; true means it was
                // handled here.
                if (webResourceRequest == null || webResourceRequest.getUrl() == null) {
                    return false;
                }
                String url = webResourceRequest.getUrl().toString();
                if (webView == null || TextUtils.isEmpty(url)) {
                    return false;
                }
                // App-launch links are sent outside even over http or https. A URL containing
                // platformapi/startApp matches the first test, and one with platformapi and
                // startapp anywhere, say in the query, matches the second.
                if (url.contains("platformapi/startApp")
                        || url.contains("platformapi/startapp")) {
                    startIntentToBrowser(url);
                    return true;
                } else if (url.contains("platformapi")
                        && (url.contains("startApp") || url.contains("startapp"))) {
                    startIntentToBrowser(url);
                    return true;
                }
                // Ordinary web links stay in the WebView. Any other scheme, for example a tel:
                // link, falls through to the external launch below and is consumed even when no
                // activity takes it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                startIntentToBrowser(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                    GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // An empty origin or a missing callback leaves the request unanswered.
                if (TextUtils.isEmpty(origin) || callback == null) {
                    return;
                }
                LogUtils.i(TAG,
                        "onGeolocationPermissionsShowPrompt");
                shareLocationDialog(origin, callback);
            }
        });
    }

    /**
     * Asks the user whether the chatbot page may use the location, unless sharing is always allowed.
     *
     * @param origin origin of the page asking for the location
     * @param callback geolocation permissions callback
     */
    private void shareLocationDialog(String origin, GeolocationPermissions.Callback callback) {
        // Without a chatbot there is no key to store consent under, so location is denied and not
        // remembered.
        if (mChatbot == null) {
            LogUtils.i(TAG, "shareLocationDialog chatbot is null");
            /** Restore whether to allow sharing next time is false permission */
            callback.invoke(origin, false, false);
            return;
        }
        // Reads the stored always-allow choice for this chatbot's key and share type 2. The Yes
        // button writes the same pair when the box is checked, so a remembered yes skips the
        // dialog.
        boolean isAllowShare = ChatbotUtils.isAllowShare(mChatbot.getKey(),
                2);
        if (isAllowShare) {
            LogUtils.i(TAG,
                    "alwyas Agree share location info isAllowShareLocation=" + isAllowShare);
            /** Restore whether to allow sharing next time is 'true' */
            callback.invoke(origin, true, isAllowShare);
            return;
        }
        // The dialog body is a custom view carrying the message with the chatbot's label and a
        // don't-show-again checkbox.
        View notShowAgainLayout = View.inflate(getContext(), R.layout.share_chatbot_info_not_show_again, null);
        HwCheckBox notShowAgainCheckBox = notShowAgainLayout.findViewById(R.id.not_show_again);
        HwTextView dialogMessage = notShowAgainLayout.findViewById(R.id.dialog_message_view);
        dialogMessage.setText(getContext().getString(
                R.string.rcs_share_location_message, mChatbot.getLabel()));
        // Three outcomes answer the callback: Yes allows, No denies, and cancelling denies without
        // retaining. The dialog is kept in a field so onDestroy can dismiss it.
        mShareLocationDialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Only a yes is saved to the database; a checked box on No is passed to the
                    // WebView as retain but is not stored here.
                    if (notShowAgainCheckBox.isChecked()) {
                        FeatureManager.getBackgroundMaapDatabase()
                                .updateChatbotShareValues(mChatbot.getKey(),
                                        2, true);
                    }
                    LogUtils.i(TAG, "Agree share location info.");
                    /** Restore whether to allow sharing next time is 'agree' */
                    callback.invoke(origin, true, notShowAgainCheckBox.isChecked());
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    /** Restore whether to allow sharing next time is 'disagree' */
                    callback.invoke(origin, false, notShowAgainCheckBox.isChecked());
                })
                .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                .setView(notShowAgainLayout)
                .create();
        mShareLocationDialog.setCanceledOnTouchOutside(true);
        mShareLocationDialog.show();
    }

    private void shareUrl() {
        if (mWebView == null) {
            LogUtils.i(TAG, "shareUrl mWebView is null");
            return;
        }
        // Shares, as plain text, the address of the page now shown, which may differ from the
        // starting URL after navigation.
        String writeText = mWebView.getUrl();
        ShareUtils.shareContent(getContext(), null, "text/plain", writeText);
    }

    /**
     * Rebuilds the overflow menu from scratch on each call so items are not duplicated. Report
     * appears only when a chatbot was passed in, and share always appears; the two item ids must
     * match the cases in the click listener below.
     */
    private void showWebviewTopMenu() {
        if (mActionBarWhenSplit == null) {
            return;
        }
        if (mNormalMenu != null) {
            mNormalMenu.resetOptionMenu(mActionBarWhenSplit.getMenuHost());
            mNormalMenu.clear();
            if (mChatbot != null) {
                mNormalMenu.addOverflowMenu(
                        278925435,
                        R.string.rcs_chatbot_report);
            }
            mNormalMenu.addOverflowMenu(278927472,
                    R.string.button_share);
        }
        mActionBarWhenSplit.refreshMenu();
        mActionBarWhenSplit.setCustomMenuEnabled(true);
        mActionBarWhenSplit.getSplitActionBarView()
                .setOnCustomMenuListener(new SplitActionBarView.OnCustomMenuListener() {
                    public void onPrepareOptionsMenu(Menu menu) {
                        return;
                    }

                    @Override
                    public boolean onCustomMenuItemClick(MenuItem item) {
                        if (item == null) {
                            return true;
                        }
                        switch (item.getItemId()) {
                            case 278925435:
                                reportChatbot();
                                break;
                            case 278927472:
                                shareUrl();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
    }

    /**
     * Turns a link into an intent: intent: URIs keep their extras and package, and other schemes
     * become a VIEW intent for the data. Nothing is launched while the fragment is paused.
     */
    private void startIntentToBrowser(String url) {
        if (!mIsFragmentVisible) {
            LogUtils.i(TAG,
                    "Not start intent, becase fragment not visible.");
            return;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Requiring BROWSABLE and dropping any explicit component and selector means the link
            // can only reach activities that declare themselves openable from web links, not a
            // specific component named in the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            IntentUtils.startActivitySafely(getContext(), intent);
        } catch (URISyntaxException e) {
            // Malformed URIs and unhandled links are only logged, since the WebView has already
            // been told the link was handled.
            LogUtils.d(TAG, "startIntentToBrowser exception");
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "startIntentToBrowser activity not found exception");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button forwards to the host's back handling when the host is an HwBaseActivity
        // and does nothing otherwise.
        if (mActionBarWhenSplit != null) {
            mActionBarWhenSplit.setBackButton(true, R.drawable.ic_public_back,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity activity = getActivity();
                            if (activity instanceof HwBaseActivity) {
                                ((HwBaseActivity) activity).onBackInvokedCallback();
                            }
                        }
                    });
        }
        mBundle = SafeInterfaceUtils.getIntentExtras(getIntent());
        String url = SafeInterfaceUtils.getBundleString(mBundle,
                "URL");
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = "http://" + url;
            }
        }
        mChatbot = (ChatbotInfo) SafeInterfaceUtils.getBundleParcelable(mBundle,
                "Chatbot_key");
        // The menu must exist before showWebviewTopMenu runs, because that method adds no items
        // when the menu is null. mChatbot is read first so the report item can appear.
        mNormalMenu = new OptionMenu(null);
        showWebviewTopMenu();
        // The WebView is built here rather than inflated. It is configured before loading and
        // added to the frame found in onCreateView, so onCreateView must have run first.
        mWebView = new WebView(getContext());
        initWebView();
        mWebView.loadUrl(url);
        mFrameLayout.addView(mWebView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isLandState = isInLandscape();
        // For example, rotating from portrait to landscape sets the flag and records landscape; a
        // later change that stays in landscape, such as a resize, clears the flag and changes
        // nothing.
        if (mIsLandPrevState == isLandState) {
            mIsLandStateChanged = false;
        } else {
            mIsLandStateChanged = true;
            mIsLandPrevState = isLandState;
        }
        // Landscape drops the extra top margin, or clears the split bar's top padding unless the
        // feature check says to keep it.
        if (mIsLandStateChanged && isLandState) {
            if (!MmsFeatures.isSplitActionBarLayout()) {
                int margin = ScreenInfo.getInstance(getContext()).getTopOffset();
                MessageUiUtils.setViewMargins(mFrameLayout, INVALID_MARGIN, margin, INVALID_MARGIN, INVALID_MARGIN);
            } else {
                if (mActionBarWhenSplitView != null
                        && mActionBarWhenSplitView.getPaddingTop() != 0
                        && !MmsFeatures.shouldKeepTopPadding(getActivity())) {
                    mActionBarWhenSplitView.setPaddingRelative(0, 0, 0, 0);
                }
            }
        }

        // Back in portrait, the extra margin returns, or the split padding is restored if it had
        // been cleared.
        if (mIsLandStateChanged && !isLandState) {
            if (!MmsFeatures.isSplitActionBarLayout()) {
                int margin = ScreenInfo.getInstance(getContext()).getTopOffset() + MessageUiUtils.getExtraTopMargin();
                MessageUiUtils.setViewMargins(mFrameLayout, INVALID_MARGIN, margin, INVALID_MARGIN, INVALID_MARGIN);
            } else {
                if (mActionBarWhenSplitView != null && mActionBarWhenSplitView.getPaddingTop() == 0) {
                    mActionBarWhenSplitView.setPaddingRelative(0,
                            MessageUiUtils.getSplitActionBarPaddingTop(isInMultiWindowMode()), 0, 0);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without an inflater, neither a view nor an action bar is created.
        if (inflater == null) {
            return null;
        }
        View view = inflater.inflate(
                R.layout.rcs_chatbot_webview_fragment, container, false);
        // initView must run first because it sets mFrameLayout, which onActivityCreated and
        // onConfigurationChanged use later.
        initView(view);
        MessageUiUtils.initActivityWindow(getActivity());
        mActionBarWhenSplit = createMagicActionBar(view);
        mActionBarWhenSplit.setVisible(true);
        mActionBarWhenSplitView = view.findViewById(R.id.split_actionbar_bg);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // Blanks the page and clears history, then detaches the WebView from its parent before
            // destroy, since a WebView should be removed from the view tree before it is
            // destroyed.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
                    null);
            mWebView.setTag(null);
            mWebView.clearHistory();

            ViewParent parent = mWebView.getParent();
            ViewGroup viewGroup = (parent instanceof ViewGroup)
                    ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(mWebView);
            }

            mWebView.destroy();
            mWebView = null;
        }

        // Dismissing the location dialog keeps it from outliving the fragment.
        if (mShareLocationDialog != null) {
            mShareLocationDialog.dismiss();
            mShareLocationDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag blocks external launches from links followed while paused; the WebView
        // also suspends its extra processing.
        mIsFragmentVisible = false;
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Being resumed re-enables external launches from links and resumes the WebView's
        // processing.
        mIsFragmentVisible = true;
        if (mWebView != null) {
            mWebView.onResume();
        }
    }
}
