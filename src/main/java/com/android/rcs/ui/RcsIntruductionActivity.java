/*
 * Shows an introduction screen after RCS login, with a warning text and one button that closes it.
 * The layout depends on the fold state, and on large screens the content width follows a column
 * system. On cutout screens without safe insets, the right padding of the root is adjusted for one
 * rotation. Insets, configuration, notch-setting and navigation-bar changes all re-run that
 * padding logic. The observers registered in onCreate are removed in onDestroy.
 */
package com.android.rcs.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.feature.FeatureManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.NotchSettingsObserver;
import com.hihonor.mms.util.NotchUtil;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import app.rcs3.FeatureFlags;

public class RcsIntruductionActivity extends HwBaseActivity implements
        NotchSettingsObserver.NotchStatusListener {
    private static final String TAG = "RcsIntruductionActivity";

    private HwButton knowButton;
    private HwTextView warningText;
    private LinearLayout rootLayout;
    private NotchSettingsObserver statusHelper = null;
    private RelativeLayout columnSystemView;

    /**
     * Only on cutout screens without safe insets does it install a listener that records the
     * multi-window direction from rotation and cutout, reapplies padding and consumes stable
     * insets; rootLayout must already be assigned.
     */
    private void applyCutoutInsets() {
        LayoutUtils.setCutoutLayoutMode(this);
        if (MmsConfig.isCutoutScreen() && !SafeInsetsUtils
            .isSafeInsetsEnabled()) {
            rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    // Null insets are passed on as null without touching padding.
                    if (insets == null) {
                        return null;
                    }

                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    int rotation = HwCutoutUtil.getDisplayRotate(RcsIntruductionActivity.this
                        .getBaseContext());

                    NotchUtil.initMultiWindowDirection(RcsIntruductionActivity.this
                        .isInMultiWindowMode(), rotation, displayCutout);
                    updateContentPadding();
                    return insets.consumeStableInsets();
                }
            });
        }
    }

    /**
     * 注册成功弹框
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // A null context is ignored; the screen starts only when logged in and the introduction
        // flag is on for that context, and a missing activity is logged rather than thrown.
        if (context == null) {
            return;
        }
        CspLog.infoFormat(TAG, "start RootstapActivity logon = %{public}s",
            FeatureManager.getBackgroundRcsProfile().rcsIsLogin());
        if (FeatureManager.getBackgroundRcsProfile().rcsIsLogin()) {
            if (FeatureFlags.isIntroductionEnabled(context)) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, RcsIntruductionActivity.class);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CspLog.error(TAG, "posBootstrap startAcitivity is error");
                }
            }
        }
    }

    /**
     * With a traffic prompt limit, the themed string is formatted with limit plus one, e.g. limit
     * 2 gives "3"; otherwise the plain themed string is used.
     */
    private String buildWarningText() {
        String intruduceContainer;
        if (LayoutUtils.hasTrafficPromptLimit()) {
            int limitCount = LayoutUtils.getTrafficPromptLimit();

            String remindTime = String.valueOf(limitCount + 1);
            intruduceContainer = getResources().getString(ThemeDrawableCache
                .getThemedResId(R.string.text_trafficprompt_chat_002_new), remindTime);
        } else {
            intruduceContainer = getString(ThemeDrawableCache
                .getThemedResId(R.string.text_trafficprompt_chat_001_new));
        }
        return intruduceContainer;
    }

    /**
     * Same card background color as the status bar set in onCreate.
     */
    @Override
    protected int getNavigationBarColor(){
       return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    /**
     * Acts only on cutout screens without safe insets: right padding equals the cutout padding
     * when rotation is 3, the navigation bar is not minimized and not in multi-window; any other
     * state resets padding to zero.
     */
    protected void updateContentPadding() {
        if (MmsConfig.isCutoutScreen() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            int rightMargin = LayoutUtils.getCutoutPadding();
            if (HwCutoutUtil.getDisplayRotate(this) == 3
                && !NavigationBarUtils.isNavBarMinimized() && !isInMultiWindowMode()) {
                // 只保留右边的空间
                rootLayout.setPaddingRelative(0, 0, rightMargin, 0);
            } else {
                // 恢复竖屏状态
                rootLayout.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation and window mode can change with configuration, so padding and navigation bar
        // are recomputed.
        super.onConfigurationChanged(newConfig);
        updateContentPadding();
        updateNavigationBarForE2E();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A foldable in fold state 1 gets the fold layout; every other case uses the standard one.
        boolean isSimOne = MmsConfig.isFoldableScreen() && MmsConfig.getFoldState() == 1;

        if (isSimOne) {
            setContentView(R.layout.rcs_cmcc_registered_sucesful_fold);
        } else {
            setContentView(R.layout.rcs_cmcc_registered_sucesful);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.magic_color_bg_cardview, getTheme()));
        LayoutUtils.setStatusBarStyle(this);

        knowButton = (HwButton) findViewById(R.id.registered_know);
        rootLayout = findViewById(R.id.rela_super);
        columnSystemView = findViewById(R.id.column_system_view);

        // On full fold screens or pads the column view width becomes the column system's suggested
        // width for type -1; it is skipped if the view or its layout params are missing.
        if (HwMessageUtils.isFullFoldScreenOrDeviceForPad()) {
            int columnType = -1;
            HwColumnSystem columnSystem = new HwColumnSystem(this);
            columnSystem.setColumnType(columnType);
            if (columnSystemView != null && columnSystemView.getLayoutParams() != null) {
                columnSystemView.getLayoutParams().width = columnSystem.getSuggestWidth();
            }
        }

        warningText = (HwTextView) findViewById(R.id.rcs_registered_sucesful_warning_text);
        warningText.setText(buildWarningText());
        TextView title = (HwTextView) findViewById(R.id.message_communication_title);
        if (title != null) {
            title.setText(ThemeDrawableCache.getThemedResId(R.string.rich_communications_title_new));
        }

        // Needs rootLayout, so it runs after the view lookups.
        applyCutoutInsets();
        knowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CspLog.debug(TAG,"onClick finish");
                finish();
            }

        });

        // Both registrations are undone in onDestroy; statusHelper must be set here for that to
        // work.
        statusHelper = new NotchSettingsObserver(this);
        statusHelper.registerDiggingObserver(this);
        NavigationBarUtils.addOnNavigationBarChangedListener(navigationBarListener);
        // 屏幕方向进行适配
        updateContentPadding();
        updateNavigationBarForE2E();
    }

    /**
     * A single instance is kept so the same object is passed to add and remove.
     */
    private NavigationBarUtils.NavigationBarListener navigationBarListener  = 
            new NavigationBarUtils.NavigationBarListener() {

        @Override
        public void onNavigationBarChanged() {
            updateContentPadding();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statusHelper.unregisterDiggingObserver(this);
        NavigationBarUtils.removeOnNavigationBarChangedListener(navigationBarListener);
    }

    @Override
    public void onDiggingStatusChanged() {
        // 屏幕方向进行适配
        updateContentPadding();
    }

    @Override
    public void onNarStatusChanged() {

    }

    /**
     * Mini fold screens get a translucent background and others the card color; the inset listener
     * is attached with these params even if the layout is not found.
     */
    @Override
    protected void updateNavigationBarForE2E() {
        boolean isMiniFold = LayoutUtils.isMiniFoldScreen(getResources());
        View intruductionLayout = getWindow().getDecorView().findViewById(R.id.intruduction_layout);
        if(intruductionLayout != null){
            intruductionLayout.setBackgroundColor(getColor(isMiniFold ?
                R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview));
        }

        NavigationBarController.BarParams params = new NavigationBarController.BarParams(intruductionLayout, this,getNavigationBarColor(), true);
        NavigationBarController.getInstance().attachInsetListener(NavigationBarController.ActivityType.RCS_INTRUDUCTION_ACTIVITY,params);
    }
}
