/*
 * Shows the user agreement through the base contract page and lets a user who has accepted it
 * withdraw. The disagree button found in initViews is wired by the base only after acceptance
 * outside setup; tapping it opens a confirmation dialog, and confirming clears the accepted flag
 * and closes the page. After the base setup, onCreate applies the window, status bar, navigation
 * and style helpers and restyles the root and navigation bar, which repeats on each configuration
 * change.
 */
package com.hihonor.mms.contract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.PrivacyDisagreeDialog;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwMmsButtonBarLayout;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import app.notice.NoticeContent;
import app.notice.UserAgreementNotice;

public class LocationUserAgreementActivity extends BaseContractActivity {
    private static final String TAG = "LocationUserAgreementActivity";
    /**
     * Holds at most one disagree dialog; a new tap dismisses the previous one before creating
     * another, so dialogs do not stack.
     */
    private AlertDialog agreementDialog;

    /**
     * Positive-button callback of the disagree dialog: records the service notice as not accepted,
     * then finishes this page.
     */
    private void onDisagreeConfirmed(DialogInterface dialog, int which) {
        UserAgreementNotice.setServiceNoticeAccepted(this, false);
        finish();
    }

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
        intent.setClassName("com.hihonor.mms", LocationUserAgreementActivity.class.getName());
        intent.setPackage("com.hihonor.mms");
        ActivityLauncher.launchActivity(context, intent);
    }

    /**
    * 显示不同意对话框
    */
    private void showDisagreeDialog() {
        // An earlier dialog is dismissed and dropped first so only one is ever on screen.
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }
        PrivacyDisagreeDialog dialog = new PrivacyDisagreeDialog();
        // createDisagreeDialog returns an Optional; when it is empty nothing is shown and the
        // field stays null.
        agreementDialog = dialog.createDisagreeDialog(this, this::onDisagreeConfirmed).orElse(null);
        if (agreementDialog != null) {
            agreementDialog.show();
            // AlertDialog buttons exist only after show(), so the confirm button is coloured with
            // the error colour afterwards.
            agreementDialog.getButton(DialogInterface.BUTTON_POSITIVE).
                    setTextColor(getResources().getColor(R.color.color_error, getTheme()));
        }
    }
    @Override
    protected void onDisagree() {
        showDisagreeDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window, status bar, navigation and style helpers run after the base setup, and the
        // navigation bar handling runs last.
        LayoutUtils.applyWindowStyle(this);
        LayoutUtils.applyStatusBarStyle(this);
        LayoutUtils.applyNavigationStyle(this);
        LayoutUtils.applyHwStyle(this);
        updateNavigationBarForE2E();
    }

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
     * Same pattern as the privacy statement page: the background follows dark mode, the root is
     * null-checked, and the bar is registered under the user agreement activity type.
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
                .attachInsetListener(NavigationBarController.ActivityType.LOCATION_USER_AGREEMENT_ACTIVITY,
                barParams);
    }

    @Override
    protected NoticeContent createContract() {
        return new UserAgreementNotice();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Finds the bar again and the disagree button the base leaves to subclasses; without the
        // button, bindContent never wires the disagree tap.
        buttonBarLayout = (HwMmsButtonBarLayout) findViewById(R.id.disagree_layout);
        disagreeButton = (HwButton) findViewById(R.id.disagree);
    }
}
