/*
 * Declares what a message list item holder must provide: formatting receive times, finding views,
 * reaching its activity and list view, reading scroll and edit state, and setting the bubble width
 * and card long-click handling.
 */
package com.dortavia.holder;

import android.app.Activity;
import android.view.View;

import com.android.mms.ui.MessageRecyclerView;

public interface IDortaViaListItemHolder {
    CharSequence buildReceiveTime(long date);

    View findViewByID(int i);

    Activity getActivityContext();

    MessageRecyclerView getListView();

    void setListView(MessageRecyclerView messageRecyclerView);

    boolean isNotifyComposeMessage();

    boolean isScrollFing();

    boolean showDefaultListItem();

    boolean isEditAble();

    void setChatBodyMaxWidth(int maxWidth);

    void setCardViewLongClick(View view);


}
