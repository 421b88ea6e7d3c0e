/*
 * Shows the third-party sharing checklist in the base contract page, and the base link handler
 * also opens it for the share-list URL. After the base setup it hides the header views, shows the
 * spacer the base hid, and adds a touch listener so mostly horizontal drags on the WebView are
 * kept from the parent while mostly vertical ones let the parent scroll. Toolbar padding and
 * dark-mode navigation styling follow the same pattern as the other contract pages, registered
 * under the share-list activity type.
 */
package com.hihonor.mms.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.NavigationBarController;

import app.notice.MmsChecklistShareNotice;
import app.notice.NoticeContent;

public class PersonalShareListActivity extends BaseContractActivity {
    /**
     * A null context only logs; otherwise the activity starts by explicit class and package.
     */
    public static void launch(Context context) {
        if (context == null) {
            CspLog.info("PersonalShareListActivity",
                    "showPersonalShareList: context is null!");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.hihonor.mms", PersonalShareListActivity.class.getName());
        intent.setPackage("com.hihonor.mms");
        ActivityLauncher.launchActivity(context, intent);
    }

    /**
     * Position of the latest ACTION_DOWN; each move is compared with it to decide the drag
     * direction.
     */
    private float touchStartX;
    private float touchStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (dateView != null) {
            dateView.setVisibility(View.GONE);
        }

        if (spaceView != null) {
            // The base bindContent hides the spacer; this page turns it back on after
            // super.onCreate.
            spaceView.setVisibility(View.VISIBLE);
        }

        // contentWebView is used unchecked, so the layout must provide it; the listener returns
        // false, so WebView still receives every event for its own scrolling and link taps.
        contentWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        // On press, the parent is told not to intercept until the direction of the
                        // drag is known.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float moveX = event.getX();
                        final float moveY = event.getY();
                        // For example, from (100, 100) a move to (140, 110) gives dx 40 over dy
                        // 10, so the parent stays blocked and the WebView scrolls sideways; a move
                        // to (105, 150) gives dx 5 under dy 50, so the parent may take the
                        // vertical scroll. Equal distances fall to the vertical branch.
                        if (Math.abs(moveX - touchStartX) > Math.abs(moveY - touchStartY)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release or cancel hands interception back to the parent for the next
                        // gesture.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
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
     * The root view must exist in the window because it is used unchecked; dark mode picks the
     * translucent background and light mode the card colour.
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
                NavigationBarController.ActivityType.PERSONAL_SHARELIST_ACTIVITY, barParams);
    }

    @Override
    protected NoticeContent createContract() {
        return new MmsChecklistShareNotice();
    }

    /**
     * Finds no buttons, so bindContent wires neither disagree nor see more.
     */
    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void onSeeMore() {
        // 第三方信息共享清单无查看更多按钮
    }
}
