/*
 * Shows the personal data collection checklist in the base contract page, hiding the icon, title
 * and update date after the base has bound them, so only the HTML body remains. It pads the
 * toolbar for window insets and restyles the root background and navigation bar for dark mode
 * under its own activity type. It assigns no buttons, so the base leaves both the disagree and
 * see-more actions unwired.
 */
package com.hihonor.mms.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.NavigationBarController;

import app.notice.MmsChecklistCollectionNotice;
import app.notice.NoticeContent;

public class PersonalCollectionListActivity extends BaseContractActivity {
    /**
     * A null context only logs; otherwise the activity starts by explicit class and package.
     */
    public static void launch(Context context) {
        if (context == null) {
            CspLog.info("PersonalCollectionListActivity", "showPersonalCollectionList: " + "context is null!");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.hihonor.mms", PersonalCollectionListActivity.class.getName());
        intent.setPackage("com.hihonor.mms");
        ActivityLauncher.launchActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding runs after super.onCreate, when bindContent has already filled these views; each
        // is null-checked because the layout may lack it.
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (dateView != null) {
            dateView.setVisibility(View.GONE);
        }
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
     * The root view is used without a null check, so contract_layout_root must exist in the
     * window; dark mode picks the translucent background and light mode the card colour.
     */
    @Override
    public void updateNavigationBarForE2E() {
        // 判断当前是否为深色模式
        boolean isDarkMode = LayoutUtils.isDarkMode(getResources());
        View contentViewChild = getWindow().getDecorView().findViewById(R.id.contract_layout_root);
        contentViewChild.setBackgroundColor(getColor(isDarkMode ? R.color.magic_color_bg_translucent
                : R.color.magic_color_bg_cardview));
        NavigationBarController.BarParams barParams =
                new NavigationBarController.BarParams(contentViewChild, this, getNavigationBarColor(), true);
        // 设置本页面导航栏样式
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.PERSONAL_COLLECTIONLIST_ACTIVITY, barParams);
    }

    @Override
    protected NoticeContent createContract() {
        return new MmsChecklistCollectionNotice();
    }

    /**
     * Adds nothing to the base lookup, so seeMoreButton and disagreeButton stay null and
     * bindContent skips them.
     */
    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void onSeeMore() {
        // 个人信息收集清单无查看更多按钮
    }
}
