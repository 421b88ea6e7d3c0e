package com.hihonor.mms.ui;

import com.android.mms.data.Recipients;

/**
 * What the compose page's action bar asks of the conversation: who it is with, and the call and
 * contact details actions.
 */
public interface ActionBarCallback {
    void makeCall();

    boolean hasContactDetail();

    void viewPeopleInfo();

    Recipients getRecipients();

    boolean isEmailRecipient();

    String getName();

    String getNumber();
}
