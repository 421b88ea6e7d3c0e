/*
 * Default slideshow fragment hooks that change nothing. updateForwardSubject returns the subject
 * it was given, and the menu and toast methods return without touching the menu, message item or
 * slideshow.
 */
package com.android.mms.ui;

import android.content.Context;

import com.hihonor.mms.ui.BaseSelectionMenu;

import model.Slideshow;

public class HwCustSlideSmootShowFragment {

    public HwCustSlideSmootShowFragment(Context context) {
    }

    public String updateForwardSubject(String subject, String forwordString) {
        return subject;
    }

    public void prepareReplyMenu(BaseSelectionMenu menu, int itemId, MessageItem item) {
        return;
    }

    public void handleReplyMenu(MessageItem mMsgItem) {
        return;
    }

    public void showToastInSlideshowWithVcardOrVcal(Slideshow slideshow, int position) {
        return;
    }
}
