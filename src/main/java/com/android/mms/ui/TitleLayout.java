/*
 * Keeps an action-bar title from crowding out the views after it. When the title, its end margin
 * and the trailing layout no longer fit, the title switches to weight 1 and width 0 so it takes
 * only the space left over. A text watcher set in onFinishInflate calls onTitleChanged. That
 * method undoes the weighting when the text differs from the last measured title, then schedules
 * adjustTitleWeight 10 ms later on the main handler. titleText remembers the text seen at the last
 * adjustment.
 */
package com.android.mms.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.media.R;

import com.hihonor.mms.util.MainHandler;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class TitleLayout extends LinearLayout {
    private HwTextView titleView;

    private LinearLayout afterTitleLayout;

    private String titleText = "";

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            adjustTitleWeight();
        }
    };

    public TitleLayout(Context context) {
        super(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: a layout width of 400 with a title of 300, a margin of 16 and a trailing layout of
     * 100 gives 400 <= 416, so a title still at weight 0 is switched to weight 1.
     */
    private void adjustTitleWeight() {
        if (!(titleView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
        int titleMarginEnd = titleLayoutParams.getMarginEnd();
        int afterTitleViewWidth = afterTitleLayout.getWidth();
        int layoutWidth = getWidth();
        int titleWidth = titleView.getWidth();
        // A layout width of 0 means no layout pass has happened yet, so no decision is made.
        if (layoutWidth != 0 && layoutWidth <= titleWidth + titleMarginEnd + afterTitleViewWidth &&
                titleLayoutParams.weight == 0) {
            titleLayoutParams.weight = 1.0f;
            titleLayoutParams.width = 0;
            titleView.setLayoutParams(titleLayoutParams);
        }

        titleText = titleView.getText().toString();
    }

    public void onTitleChanged() {
        if (!(titleView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
        String title = titleView.getText().toString();
        // Weight 1 is only set by adjustTitleWeight. A new title goes back to wrap content so it
        // can be measured at its natural width before the next adjustment.
        if (titleLayoutParams.weight == 1 && !TextUtils.equals(title, titleText)) {
            titleLayoutParams.weight = 0;
            titleLayoutParams.width = LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(titleLayoutParams);
        }

        // Removing the pending runnable first means quick successive changes lead to a single
        // adjustment.
        MainHandler.getHandler().removeCallbacks(updateRunnable);
        MainHandler.getHandler().postDelayed(updateRunnable, 10);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The other methods use both fields without null checks, so both views must exist among
        // the inflated children.
        titleView = findViewById(R.id.title);
        afterTitleLayout = findViewById(com.hihonor.mms.R.id.action_bar_after_title_layout);

        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onTitleChanged();
            }
        });
    }

}
