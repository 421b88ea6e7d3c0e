package com.hihonor.mms.ui;

import com.android.mms.data.ContactInfo;

/**
 * What a conversation title shows, given by the conversation page: the peer's name and number,
 * whether it is a single chat or a service number, and what a tap on the title does.
 */
public interface TitleInfoProvider {
    void onTitleClicked();

    String getName();

    String getNumber();

    /**
     * The title should be read again.
     */
    void onRefresh();

    boolean isSingleChat();

    ContactInfo getContact();

    boolean isServiceNumber();
}
