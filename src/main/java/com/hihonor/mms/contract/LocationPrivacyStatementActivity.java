/*
 * Shows the privacy notice through the base contract page, adding a see-more button that opens the
 * system privacy center, and restyles the toolbar, root background and navigation bar. launch
 * starts it by explicit class and package and does nothing for a null context. The base onCreate
 * runs initViews before bindContent, so the see-more button assigned here is ready when the base
 * decides whether to show and wire it.
 */
package com.hihonor.mms.contract;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import app.notice.NoticeContent;
import app.notice.PrivacyNotice;

public class LocationPrivacyStatementActivity extends BaseContractActivity {

    private static final String TAG = "LocationPrivacyStatementActivity";

    /**
     * A null context only logs; otherwise the explicit intent names both this class and its
     * package.
     */
    public static void launch(Context context) {
        if (context == null) {
            CspLog.info(TAG, "showLocationUserAgreement: context is null!");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.hihonor.mms", LocationPrivacyStatementActivity.class.getName());
        intent.setPackage("com.hihonor.mms");
        ActivityLauncher.launchActivity(context, intent);
    }

    /**
     * Starts the privacy center's main activity by explicit component; if it is absent, the
     * ActivityNotFoundException is caught and logged at debug level, so the tap simply does
     * nothing.
     */
    private void openSeeMore() {
        Intent intent = new Intent();
        intent.setClassName("com.hihonor.systemmanager",
                "com.hihonor.dataprivacycenter.MainActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.debug(TAG, "See more activity not found.");
        }
    }

    @Override
    protected void onSeeMore() {
        openSeeMore();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the navigation bar handling again once the base setup, including the layout, is
        // complete.
        updateNavigationBarForE2E();
    }

    /**
     * Pads the toolbar top by the value LayoutUtils gives for the current multi-window state;
     * without a toolbar in the layout nothing changes.
     */
    @Override
    public void onWindowInsetsChanged(WindowInsets windowInsets) {
        View toolBar = findViewById(R.id.hwtoolbar);
        if (toolBar == null) {
            return;
        }
        int toolBarPaddingTop = LayoutUtils.getToolbarTopPadding(isInMultiWindowMode());
        toolBar.setPadding(0, toolBarPaddingTop, 0, 0);
    }

    /**
     * The root background follows dark mode (translucent when dark, card colour when light), then
     * the controller registers the root, this activity, the card navigation colour and true under
     * this page's activity type; if the root is absent, only the registration runs, with a null
     * view.
     */
    @Override
    protected void updateNavigationBarForE2E() {
        boolean isDarkMode = LayoutUtils.isDarkMode(getResources());
        View contentViewChild = getWindow().getDecorView().findViewById(R.id.contract_layout_root);
        if (contentViewChild != null) {
            contentViewChild.setBackgroundColor(getColor(isDarkMode ? R.color.magic_color_bg_translucent
                    : R.color.magic_color_bg_cardview));
        }
        NavigationBarController.BarParams barParams = new NavigationBarController.BarParams(
                contentViewChild,
                this,
                getNavigationBarColor(),
                true
        );
        // 设置本页面导航栏样式
        NavigationBarController.getInstance()
                .attachInsetListener(NavigationBarController.ActivityType.LOCATION_PRIVACY_STATEMENT_ACTIVITY,
                barParams);
    }

    @Override
    protected NoticeContent createContract() {
        return new PrivacyNotice();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only this page finds the see-more button; bindContent still shows it only when the
        // permission check passes outside setup.
        seeMoreButton = (HwButton) findViewById(R.id.see_more);
    }
}
