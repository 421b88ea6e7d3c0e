/*
 * Shows the chatbot entry in the conversation list and opens the chatbot list screen when tapped.
 * bind must be called with a context to set up the unread state, icon, image and click handling.
 * The view consumes every touch itself, so its children never receive any.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.android.mms.MmsFeatures;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class RcsConversationChatbotView extends AvatarWidget {
    private static final String TAG = "RcsConversationChatbotView";
    private Context mContext;

    public RcsConversationChatbotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentResId() {
        return R.id.content;
    }

    /**
     * Stores the context even when it is null, because the click listener later uses it to start
     * the list screen; with a null context nothing else is set up. The image is set only when the
     * context is an Activity.
     */
    public void bind(Context context) {
        mContext = context;
        if (context == null) {
            LogUtils.log(TAG, "bind context is null");
            return;
        }
        updateUnreadIcon(false);
        setChatbotIconInConversationList();
        if (context instanceof Activity) {
            setChatbotImg((Activity) context);
        }
        setOnClickListener(v -> {
            // Repeated taps in quick succession are dropped so the list opens once.
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, ChatbotListActivity.class);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.d(TAG, "ActivityNotFoundException go chatbot list");
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        HwTextView tilteTextView = (HwTextView) findViewById(R.id.rcs_chatbot_title);
        // Large title mode enlarges the title to 21.5 sp; otherwise the layout's size stands.
        if (MmsFeatures.isLargeTitleMode()) {
            tilteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.5f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public RcsConversationChatbotView(Context context) {
        super(context);
    }

    public RcsConversationChatbotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
