/*
 * Shows one notice document (icon, title, update time and HTML body) in a WebView, with optional
 * disagree and see-more buttons, for subclasses that pick the notice through createContract.
 * onCreate reads whether the device has finished setup, then runs initViews, bindContent and
 * applyWindowSettings in that order, so bindContent relies on the views initViews found and on the
 * contract field already being set. While the device is not provisioned, the page locks down: text
 * is not selectable, every link request is swallowed, long presses are consumed and the navigation
 * bar is hidden in sticky immersive mode. Otherwise link taps go to in-app list pages or a
 * browser, and subclasses react to button taps by overriding onDisagree and onSeeMore.
 */
package com.hihonor.mms.contract;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Space;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.HwMmsButtonBarLayout;
import com.hihonor.mms.util.GrsUtil;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.PrivacyUtils;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import app.notice.NoticeContent;
import app.notice.UserAgreementNotice;

import app.rcs.map.RcsMapLoaderFactory;

import safe.util.SafeInterfaceUtils;

/**
 * 合同显示的基类
 *
 */
public abstract class BaseContractActivity extends HwBaseActivity {
    protected HwImageView iconView;
    protected HwTextView titleView;
    protected HwTextView dateView;
    protected WebView contentWebView;
    protected View scrollView;
    protected HwMmsButtonBarLayout buttonBarLayout;
    /**
     * Set from createContract in onCreate before bindContent and setupWebView read its icon,
     * update time and HTML; both use it without a null check.
     */
    protected NoticeContent contract;
    /**
     * True when the global device_provisioned setting reads 0; set once in onCreate and read by
     * setImmersiveUi, bindContent, setupWebView and both button initialisers to switch between
     * setup-time and normal behaviour.
     */
    protected boolean notProvisioned;

    /**
     * setupWebView blocks focus for this layout's descendants during setup; it is used there
     * without a null check, so the layout must provide it whenever a WebView exists.
     */
    private HwColumnLinearLayout slideProhibitLayout;
    private static final String TAG = "BaseContractActivity";
    /**
     * Exact strings the normal link handler compares against to open local list pages; any URL
     * that differs even slightly takes the browser path instead.
     */
    private String shareListUrl = "intent://share_list";
    private String locationNoticeUrl = "intent://location_notice_privacy";
    /**
     * initViews does not find the buttons; subclasses assign the ones they show in their own
     * initViews, and bindContent skips each one left null.
     */
    protected HwButton seeMoreButton;
    protected HwButton disagreeButton;
    protected Space spaceView;

    /**
     * Only during setup are the hide-navigation and sticky-immersive flags ORed into the current
     * decor flags, so flags already set are kept; in normal use the window is left as it is.
     */
    private void setImmersiveUi() {
        if (!notProvisioned) {
            return;
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Matches the View.OnClickListener signature so it can be passed as a method reference, while
     * subclasses override the no-argument hook.
     */
    private void onDisagreeClick(View view) {
        onDisagree();
    }

    private void onSeeMoreClick(View view) {
        onSeeMore();
    }

    /**
     * Default hooks only log; a subclass that wires the matching button overrides them with the
     * real action.
     */
    protected void onDisagree() {
        CspLog.info(TAG, "onDisagree do nothing");
    }

    protected  void onSeeMore() {
        CspLog.info(TAG, "onSeeMore do nothing");
    }

    @Override
    protected int getNavigationBarColor() {
        // Card background colour from the current theme; the subclasses pass this value to their
        // navigation bar parameters.
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    /**
     * 拒绝按钮初始化
     */
    protected void initDisagreeButton() {
        // The bar is shown and the button wired only when the service notice is accepted and setup
        // is finished; in every other case the bar keeps its layout visibility and the button gets
        // no listener.
        if (UserAgreementNotice.isServiceNoticeAccepted(this) && !notProvisioned) {
            buttonBarLayout.setVisibility(View.VISIBLE);
            disagreeButton.setOnClickListener(this::onDisagreeClick);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Subclass overrides of updateNavigationBarForE2E run here, so the root background and
        // navigation bar follow a dark-mode change.
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 marks the device as still in setup; this is read before the view work
        // because bindContent and applyWindowSettings branch on it.
        notProvisioned = SafeInterfaceUtils.getGlobalSettingInt(getContentResolver(),
                "device_provisioned", 0) == 0;

        // The contract must be in place before bindContent reads it.
        contract = createContract();
        initViews();
        createContract();
        // setupWebView inside this call may finish the activity when the HTML is empty; the window
        // settings below still run on the finishing activity.
        bindContent();
        applyWindowSettings();
        updateNavigationBarForE2E();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentWebView != null) {
            // Loads an empty page and clears history, then detaches the WebView from its parent
            // before destroy; the field is nulled so later code sees no WebView.
            contentWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            contentWebView.clearHistory();
            contentWebView.removeAllViews();

            // 从父容器移除
            ViewParent parent = contentWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentWebView);
            }

            contentWebView.destroy();
            contentWebView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow acts as back; a null item falls through to the superclass.
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initSeeMoreButton() {
        // See more appears only when this app holds the privacy-center launch permission and setup
        // is finished; otherwise the button keeps its layout visibility and gets no listener.
        if (checkSelfPermission("com.hihonor.dataprivacycenter.permission.LAUNCH_DATA_PRIVACY_CENTER") ==
                PackageManager.PERMISSION_GRANTED && !notProvisioned) {
            seeMoreButton.setVisibility(View.VISIBLE);
            seeMoreButton.setOnClickListener(this::onSeeMoreClick);
        }
    }

    /**
     * Fills each view initViews found, skipping null ones, then loads the HTML and wires whichever
     * buttons the subclass assigned; the spacer is hidden whenever present, so a subclass that
     * wants it must show it after super.onCreate.
     */
    protected void bindContent() {
        if (iconView != null) {
            iconView.setImageDrawable(contract.getIcon(this));
        }

        if (titleView != null) {
            // Selection is off during setup, matching the blocked links and consumed long presses
            // in setupWebView.
            titleView.setTextIsSelectable(!notProvisioned);
            titleView.setText(getTitle());
        }
        if (dateView != null) {
            dateView.setTextIsSelectable(!notProvisioned);
            dateView.setText(contract.getUpdateTime(this));
        }

        setupWebView();

        if (seeMoreButton != null) {
            initSeeMoreButton();
        }

        if (disagreeButton != null) {
            initDisagreeButton();
        }

        if (spaceView != null) {
            spaceView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化WebView
     */
    protected void setupWebView() {
        if (contentWebView == null) {
            return;
        }

        // During setup, focus is blocked for the prohibit layout's children and long presses on
        // the WebView are consumed by returning true, so no selection or context menu starts; the
        // listener also turns haptic feedback off.
        if (notProvisioned) {
            slideProhibitLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            contentWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    contentWebView.setHapticFeedbackEnabled(false);
                    return true;
                }
            });
        }
        contentWebView.setBackgroundColor(Color.TRANSPARENT);
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setLongClickable(true);

        // The notice builds its HTML with the setup state passed in; null or empty content closes
        // the page at once, before any load or link handler is attached.
        String htmlData = contract.getHtmlContent(this, notProvisioned);
        if (TextUtils.isEmpty(htmlData)) {
            CspLog.info(TAG, "The contract content is empty.");
            finish();
            return;
        }

        // Relative references in the HTML resolve against the fonts folder in the app assets.
        contentWebView.loadDataWithBaseURL("file:///android_asset/fonts/",
                htmlData, "text/html", "utf-8", null);

        // Normal use routes link taps through the URL client; during setup every navigation
        // request is swallowed.
        if (!notProvisioned) {
            contentWebView.setWebViewClient(createUrlWebViewClient());
        } else {
            contentWebView.setWebViewClient(createBlockingWebViewClient());
        }
    }

    /**
     * Returning true for every request tells WebView the app handled it, so no link opens anywhere
     * and the notice stays on screen.
     */
    protected WebViewClient createBlockingWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        };
    }

    /**
     * Applies the shared layout and action-bar styles to the scroll view and window, then adds the
     * setup-only immersive flags on top of whatever those steps left.
     */
    protected void applyWindowSettings() {
        LayoutUtils.setupContentLayout(this, false, scrollView);
        LayoutUtils.setActionBarStyle(getActionBar(), true);
        LayoutUtils.applyHwStyle(this);
        setImmersiveUi();
    }

    /**
     * Finds the shared views of contract_layout; any view absent from the layout stays null, which
     * bindContent checks for its view fields.
     */
    protected void initViews() {
        setContentView(R.layout.contract_layout);
        iconView = (HwImageView) findViewById(R.id.contract_icon);
        titleView = (HwTextView) findViewById(R.id.contract_title);
        dateView = (HwTextView) findViewById(R.id.update_date);
        contentWebView = (WebView) findViewById(R.id.content_webview);
        scrollView = findViewById(R.id.scroll_view);
        buttonBarLayout = (HwMmsButtonBarLayout) findViewById(R.id.disagree_layout);
        slideProhibitLayout = (HwColumnLinearLayout) findViewById(R.id.contract_oobe_prohibit_slide);
        spaceView = findViewById(R.id.space);
    }

    protected WebViewClient createUrlWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL returns false so WebView handles it itself; an empty URL
                // string defers to the default handling.
                if (request == null || request.getUrl() == null) {
                    return false;
                }
                String url = request.getUrl().toString();
                if (TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // The two exact in-app URLs open the share list or location privacy page inside
                // this app instead of a browser.
                if (url.equals(shareListUrl)) {
                    Intent intent = new Intent(BaseContractActivity.this, PersonalShareListActivity.class);
                    ActivityLauncher.launchActivity(BaseContractActivity.this, intent);
                } else if (url.equals(locationNoticeUrl)) {
                    Intent intent = new Intent(BaseContractActivity.this, LocationPrivacyStatementActivity.class);
                    ActivityLauncher.launchActivity(BaseContractActivity.this, intent);
                } else {
                    // The brand name in the link is resolved first; when isInChinaNetwork is false
                    // the result goes through GrsUtil.getGrsHtml before parsing, otherwise it is
                    // parsed as is, and either way it opens in a browser.
                    String resolvedUrl = PrivacyUtils.resolveBrandName(url);
                    Uri uri = Uri.parse(!RcsMapLoaderFactory.isInChinaNetwork(BaseContractActivity.this)
                            ? GrsUtil.getGrsHtml(resolvedUrl) : resolvedUrl);
                    PrivacyUtils.openLinkInBrowser(contentWebView, uri);
                }
                // Every non-empty URL returns true, so the WebView itself never navigates away
                // from the notice.
                return true;
            }
        };
    }

    /**
     * Called from onCreate to choose the notice shown; it must return a non-null notice since
     * bindContent and setupWebView use it unchecked.
     */
    protected abstract NoticeContent createContract();
}
