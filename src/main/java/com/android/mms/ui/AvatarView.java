/*
 * A QuickContactBadge that shows a chatbot avatar and swallows clicks. bindChatbotAvatar either
 * sets a default icon at once, or records the avatar URL and accept-file flag and asks
 * ChatbotIconManager to load the icon. The load callback goes through scheduleIconUpdate, which
 * moves to the UI thread through the host activity, the view's own post, or MainHandler. Every
 * path applies the drawable only if its key and flag still match the latest bind, so stale loads
 * on a reused view are dropped. Drawing exceptions are logged instead of thrown.
 */
package com.android.mms.ui;

import app.alvavio.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

import chatbot.ChatbotInfo;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.transaction.MessagingNotification;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.rcs.chatbot.manager.ChatbotIconManager;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

/**
 * AvatarView include Chatbot and contact
 *
 */
public class AvatarView extends QuickContactBadge {

    /**
     * Avatar URL of the latest bind. It is set to null after a bind without chatbot info, so every
     * pending load then fails the match.
     */
    private String iconKey;
    /**
     * The acceptFile value of the latest bind. It is the second half of the match, so an icon for
     * the same URL loaded with the other flag is not applied.
     */
    private boolean chatbotFlag;
    
    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the two- and three-argument constructors reach this line. It routes clicks to the
        // no-op onClick below instead of the badge's default handling.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are consumed without any action.
    }
    
    /**
     * Returns false if the activity is null, finishing or destroyed.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (activity.isFinishing()) {
            return false;
        }

        if (activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    private void applyIconIfActive(Activity activity, String key, boolean chatbotFlag, Drawable icon) {
        if (!isActivityAlive(activity)) {
            return;
        }
        // Example: a bind to URL A starts a load, then a rebind to URL B changes iconKey. When A's
        // icon arrives, A does not equal B, and it is ignored.
        if (TextUtils.equals(key, iconKey) && this.chatbotFlag == chatbotFlag) {
            setImageDrawable(icon);
        }
    }

    private void applyIconIfMatches(String key, boolean chatbotFlag, Drawable icon) {
        if (TextUtils.equals(key, iconKey) && this.chatbotFlag == chatbotFlag) {
            setImageDrawable(icon);
        }
    }

    private void applyIconFallback(String key, boolean chatbotFlag, Drawable icon) {
        if (TextUtils.equals(key, iconKey) && this.chatbotFlag == chatbotFlag) {
            setImageDrawable(icon);
        }
    }

    private void scheduleIconUpdate(Drawable avatarIcon, String iconKey, boolean chatbotFlag) {
        if (avatarIcon == null) {
            return;
        }
        // Empty keys are never applied, which matches bindChatbotAvatar only requesting loads for
        // non-empty URLs.
        if (TextUtils.isEmpty(iconKey)) {
            return;
        }
        try {
            // If the view has an Activity, its UI thread is used. Otherwise the view's own post is
            // used. A RuntimeException from either path falls back to MainHandler's handler below.
            Activity activity = ViewUtils.getActivityFromView(this);
            if (activity != null) {
                activity.runOnUiThread(() -> applyIconIfActive(activity, iconKey, chatbotFlag, avatarIcon));
            } else {
                post(() -> applyIconIfMatches(iconKey, chatbotFlag, avatarIcon));
            }
        } catch (RuntimeException ex) {
            CspLog.warning("AvatarView", "runOnUiThread RuntimeException");
            MainHandler.getHandler().post(() -> applyIconFallback(iconKey, chatbotFlag, avatarIcon));
        }
    }
    
    public void bindChatbotAvatar(String number, ChatbotInfo chatbotInfo, boolean acceptFile) {

        // If both are absent, nothing changes: the previous image and iconKey stay as they were.
        if (TextUtils.isEmpty(number) && chatbotInfo == null) {
            return;
        }

        // With no chatbot info, a default icon built from the cleaned number is set at once,
        // and iconKey is cleared so that earlier icon loads no longer match.
        if (chatbotInfo == null) {
            iconKey = null;
            String chatbotCleanNumber = ChatbotUtils.getNumber(number);
            Contact contact = Contact.getChatbotContact(chatbotCleanNumber, chatbotCleanNumber);
            Drawable defaultChatbotIcon = MessagingNotification.getDefaultChatbotIcon(MmsApp.getApplication(), contact, null, false);
            setImageDrawable(defaultChatbotIcon);
        } else {
            // An empty Optional yields null, and a null drawable passed to setImageDrawable clears
            // the image.
            Drawable defaultAvatar = ChatbotUtils.getChatbotDefaultDrawable(chatbotInfo).orElse(null);
            String url = chatbotInfo.getAvatarUrl();
            // The flag and key are stored before the request so the callback can be matched
            // against this bind.
            chatbotFlag = acceptFile;
            iconKey = url;
            if (TextUtils.isEmpty(url)) {
                setImageDrawable(defaultAvatar);
            } else {
                ChatbotIconManager.setChatbotIcon(url, acceptFile, defaultAvatar, (avatarIcon, key, chatbotFlag) -> scheduleIconUpdate(avatarIcon, key, chatbotFlag));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A RuntimeException while drawing is caught and logged, so this view's draw error does
        // not propagate.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            CspLog.logError("AvatarView", e.getMessage());
        }
    }
}
