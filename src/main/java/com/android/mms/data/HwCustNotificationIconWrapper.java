/*
 * Mutable holder that bundles a contact, a conversation, a notification info object and a group
 * flag so they can travel together; each field can be replaced through its setter after
 * construction.
 */
package com.android.mms.data;

public class HwCustNotificationIconWrapper {
    private Contact mContact;
    private Conversation mConversation;
    private NotificationInfo mInfo;
    private boolean mIsGroup;

    public HwCustNotificationIconWrapper(Contact contact, Conversation conversation, NotificationInfo info, boolean isGroup) {
        // Stores the four references as given, with no copying or checks.
        this.mContact = contact;
        this.mConversation = conversation;
        this.mInfo = info;
        this.mIsGroup = isGroup;
    }

    public Contact getContact() {
        return this.mContact;
    }

    public Conversation getConversation() {
        return this.mConversation;
    }

    public NotificationInfo getInfo() {
        return this.mInfo;
    }

    public boolean isGroup() {
        return this.mIsGroup;
    }

    public void setContact(Contact con) {
        this.mContact = con;
    }

    public void setConversation(Conversation conversation) {
        this.mConversation = conversation;
    }

    public void setGroup(boolean group) {
        this.mIsGroup = group;
    }

    public void setInfo(NotificationInfo info) {
        this.mInfo = info;
    }
}
