package com.android.mms.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import com.hihonor.mms.R;

/**
 * The tip over the conversation list that asks to make this app the one for messages: without
 * it the app can't read or send them. Its tip type is 2.
 */
public class PermissionTipsHelper extends TipsHelper {
    private MessageListFragment messageListFragment;

    public PermissionTipsHelper(Context context, View tipsView, TextView titleView, TextView summaryView,
            TextView positiveView, TextView negativeView) {
        super(context, tipsView, titleView, summaryView, positiveView, negativeView);
    }

    public void setMessageListFragment(MessageListFragment fragment) {
        messageListFragment = fragment;
    }

    /** The app is the phone's messaging app and may read messages. */
    private boolean hasPermission() {
        boolean isDefault = context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
        return isDefault && context.checkSelfPermission(Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int getTipType() {
        return 2;
    }

    @Override
    public void checkAndShow() {
        if (context == null || tipsView == null) {
            return;
        }
        if (hasPermission()) {
            showNextTips();
            return;
        }
        displayTips();
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(R.string.permission_tips_title);
    }

    @Override
    public CharSequence getSummary() {
        return context.getString(R.string.permission_tips_summary);
    }

    @Override
    public String getPositiveText() {
        return context.getString(R.string.permission_tips_allow);
    }

    @Override
    public String getNegativeText() {
        return context.getString(android.R.string.cancel);
    }

    @Override
    public View.OnClickListener getPositiveListener() {
        return v -> {
            hideTips();
            LayoutUtils.showSetDefaultSmsDialog(messageListFragment != null && messageListFragment.getActivity() != null
                    ? messageListFragment.getActivity() : context);
        };
    }
}
