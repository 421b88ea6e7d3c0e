/*
 * Default hooks for a message list item: the constructor ignores its context and every other
 * method has an empty body, so report status, search highlighting and block visibility are left as
 * the caller set them.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.View;

import com.android.mms.ui.views.MmsViewSuperLayout;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HwCustMessageListItem {
    public HwCustMessageListItem(Context context) {
    }

    public void showMmsReportMoreStatus(Context context, MessageItem mMessageItem, HwTextView mMmsReportMoreStatus) {
    }

    public void setSearchString(MmsViewSuperLayout layout, String searchString) {
    }

    public void updateMessageBlockVisibility(MessageItem item, View messageBlock, View blockDivider) {
    }

    public void highlightWord(SpandTextView body, int bodyTextColor) {
    }
}
