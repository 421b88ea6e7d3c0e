package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mms.data.Contact;
import com.android.mms.data.Recipients;
import com.hihonor.mms.R;

/**
 * A list row with an avatar before its content: a contact's photo stand-in (a letter tile, see
 * LetterTitleDrawable), the user's own, a group's, or the chatbot and satellite entrances' icons,
 * with an unread mark. The layout gives the avatar (id avatar) and unread mark (id unread_icon);
 * subclasses name their content view.
 */
public abstract class AvatarWidget extends LinearLayout {
    private static final long FAST_CLICK_INTERVAL = 800L;

    protected Context mContext;
    /**
     * The context of the pane the row is shown in, in split mode.
     */
    protected Context mSplitContext;
    protected ImageView avatarView;
    protected View unreadIconView;
    private final int itemType;
    private int entranceIconId;
    private boolean isMe;
    private String groupId;
    private long threadId;
    private long rcsThreadId;
    private long lastClickTime;

    public AvatarWidget(Context context) {
        this(context, null);
    }

    public AvatarWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AvatarWidget);
        itemType = array.getInt(R.styleable.AvatarWidget_itemType, 0);
        array.recycle();
    }

    /**
     * The id of the row's content view.
     */
    protected abstract int getContentResId();

    /**
     * The kind of row the layout declares (its itemType attribute).
     */
    public int getItemType() {
        return itemType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.avatar);
        unreadIconView = findViewById(R.id.unread_icon);
    }

    /**
     * Shows the letter tile of the contact with this number.
     */
    public void updateAvatarIcon(String number) {
        Contact contact = number == null ? null : Contact.get(number, false);
        String name = contact == null ? number : contact.getName();
        setAvatar(LetterTitleDrawable.getDefaultImageForContact(mContext,
                LetterTitleDrawable.getAvtarLetter(name), number));
    }

    /** Shows the avatar of a conversation's recipients, a group's tile for a group chat. */
    public void updateAvatarIcon(Recipients recipients, boolean isGroup) {
        updateAvatarIcon(recipients, isGroup, true, null, 0);
    }

    /**
     * Shows the avatar of a conversation: the one contact's tile, or a group's.
     *
     * @param isGroup whether the recipients are a group chat's
     * @param showAvatar false hides the avatar
     * @param defaultIcon shown for no recipients, when given
     * @param position the row's position, which picks a group tile's colour
     */
    public void updateAvatarIcon(Recipients recipients, boolean isGroup, boolean showAvatar,
            Drawable defaultIcon, int position) {
        if (avatarView != null) {
            avatarView.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        }
        if (!showAvatar) {
            return;
        }
        if (recipients == null || recipients.isEmpty()) {
            setAvatar(defaultIcon);
        } else if (isGroup || recipients.size() > 1) {
            String identifier = groupId != null ? groupId : String.valueOf(threadId + position);
            setAvatar(LetterTitleDrawable.getDefaultImageForContact(mContext,
                    LetterTitleDrawable.getAvtarLetter(recipients.joinNames(",")), identifier));
        } else {
            updateAvatarIcon(recipients.get(0).getNumber());
        }
    }

    /**
     * Shows the user's own avatar.
     */
    public void updateMyAvatarIcon() {
        setAvatar(LetterTitleDrawable.getDefaultImageForContact(mContext,
                mContext.getColor(R.color.profile_avatar_color), null));
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
        if (avatarView != null) {
            avatarView.setContentDescription(isMe ? mContext.getString(R.string.me) : null);
        }
    }

    /**
     * In edit mode the avatar is dimmed and does not take taps, which select the row instead.
     */
    public void updateIconStyle(boolean isEditMode) {
        if (avatarView != null) {
            avatarView.setAlpha(isEditMode ? 0.4f : 1.0f);
            avatarView.setClickable(!isEditMode);
        }
    }

    public void hideAvatarIcon() {
        if (avatarView != null) {
            avatarView.setVisibility(View.GONE);
        }
    }

    public void updateUnreadIcon(boolean hasUnread) {
        if (unreadIconView != null) {
            unreadIconView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The chatbot entrance of the conversation list.
     */
    public void setChatbotIconInConversationList() {
        setEntranceIcon(R.drawable.rcs_chatbot_icon);
    }

    /**
     * The satellite messages entrance of the conversation list.
     */
    public void setSatelliteIconInConversationList() {
        setEntranceIcon(R.drawable.ic_satellite_entrance);
    }

    /**
     * Loads the entrance icon again in the activity's theme, so it follows the page's day or night
     * look.
     */
    public void setChatbotImg(Activity activity) {
        if (activity != null && entranceIconId != 0) {
            setAvatar(activity.getDrawable(entranceIconId));
        }
    }

    protected void setEntranceIcon(int drawableId) {
        entranceIconId = drawableId;
        setAvatar(mContext.getDrawable(drawableId));
    }

    private void setAvatar(Drawable drawable) {
        if (avatarView != null) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageDrawable(drawable);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setRcsThreadId(long rcsThreadId) {
        this.rcsThreadId = rcsThreadId;
    }

    /** The time of a message: the time alone for today, else with the date. */
    public String buildTime(long date) {
        return buildTime(date, false);
    }

    /** The time of a message; with fullFormat the date is shown for today's messages too. */
    public String buildTime(long date, boolean fullFormat) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(date) || fullFormat) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        return DateUtils.formatDateTime(getContext(), date, flags);
    }

    /**
     * True for a tap that follows the last one too closely to be meant.
     */
    protected boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
