/*
 * Conversation-list entry widget that, once bound, clears the unread mark, shows the satellite
 * icon and opens the satellite message list on tap.
 */
package com.android.mms.ui.satellitemessage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;

public class SatelliteMsgEntranceView extends AvatarWidget {

    private Context context;

    public SatelliteMsgEntranceView(Context context) {
        super(context);
    }

    public SatelliteMsgEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SatelliteMsgEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null context is logged and returns before any icon or click listener is set. The chatbot
     * image is set only for an Activity context.
     */
    public void bind(Context context) {
        this.context = context;
        if (context == null) {
            CspLog.d("AvatarWidget", "bind context is null");
            return;
        }
        updateUnreadIcon(false);
        setSatelliteIconInConversationList();
        if (context instanceof Activity) {
            setChatbotImg((Activity) context);
        }
        setOnClickListener(view -> {
            // The listener reads the stored context field at click time, so a later bind changes
            // which context starts the list.
            SatelliteMessageList.startMessageList(this.context, 5);
        });
    }

    @Override
    protected int getContentResId() {
        return R.id.content;
    }
}
