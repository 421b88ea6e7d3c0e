/*
 * Adjusts conversation list rows for RCS conversations, using the RCS feature flag read once per
 * instance. addConversationSmileySpans chooses how preview text is appended to a
 * SpannableStringBuilder: plainly, through EmojiUtils, or as DimensionUtils smiley spans. The
 * not-disturb icon must first be found with findNotDisturbImage on the row view. After that,
 * updateNotDisturbIcon shows it only for group conversations whose cust object reports them as not
 * disturbed. resolveTopic and getTopicOrDefault choose the title text and fall back to the
 * chat_topic_default string, and a group conversation is one whose cust mode is 4 and whose topic
 * is not fixed.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.android.mms.data.Conversation;
import com.android.mms.util.EmojiUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import app.file.DimensionUtils;
import app.rcs3.FeatureFlags;

public class HwCustConversationListItem {
    /**
     * When false, updateNotDisturbIcon and findNotDisturbImage do nothing and resolveTopic returns
     * the subject unchanged.
     */
    private boolean custEnabled = FeatureFlags.isRcsEnabled();

    private Context context;

    /**
     * Set only by findNotDisturbImage; it stays null until that runs, or if the view has no
     * rcs_group_not_disturb_image.
     */
    private HwImageView notDisturbImage;

    /**
     * Plain types append the text as is, skipped when buf is null; other types go through
     * EmojiUtils, skipped when instance is null.
     */
    private void appendText(boolean isconvType, SpannableStringBuilder buf, String text,
                            EmojiUtils.TextScene textScene, EmojiUtils instance) {
        if (isconvType) {
            if (buf != null) {
                buf.append(text);
            }
        } else {
            if (instance != null) {
                instance.appendEmojiText(text, textScene, buf);
            }
        }
    }

    public HwCustConversationListItem(Context context) {
        this.context = context;
    }

    /**
     * True when the RCS flag is off or any argument is null; resolveTopic then returns the subject
     * unchanged.
     */
    private boolean isInvalidInput(Context context2, String subject, Conversation conversation) {
        return !custEnabled
                || context2 == null
                || subject == null
                || conversation == null;
    }

    public void addConversationSmileySpans(CharSequence sequence,
                                           SpannableStringBuilder buf, Conversation conv,
                                           boolean isI18nSmileysSupported,
                                           boolean emojiSearchSwitch) {
        EmojiUtils instance = EmojiUtils.getInstance();
        EmojiUtils.TextScene textScene = EmojiUtils.TextScene.CONV_LIST_TEXTVIEW;
        // This branch runs for RCS conversations and also whenever EmojiUtils is unavailable; in
        // that second case a conversation without a cust object reaches the null check below and
        // nothing is appended.
        if ((custEnabled && conv != null && conv.getHwCust() != null) || instance == null) {
            String addEmoji = DimensionUtils.toSmileyString(sequence, conv, context);
            if (conv == null || conv.getHwCust() == null) {
                CspLog.logDebug("HwCustConversationListItemImpl",
                        "addConversationSmileySpans: conversation or cust is null");
                return;
            }
            int custType = conv.getHwCust().getCustType();
            // With any of these four cust type codes, appendText adds the text plainly; the flag
            // is also passed on to appendSmileySpans.
            boolean isconvType = custType == 109
                    || custType == 111
                    || custType == 108
                    || custType == 110;
            // Mode 4 with international smileys supported gets the original sequence as spans;
            // every other case appends the converted addEmoji string.
            if (conv.getHwCust().getCustMode() == 4 && isI18nSmileysSupported) {
                DimensionUtils.appendSmileySpans(
                        sequence, textScene, buf, conv, instance,
                        context, isconvType, emojiSearchSwitch
                );
            } else {
                appendText(isconvType, buf, addEmoji, textScene, instance);
            }
        } else {
            // Conversations outside the cust branch get the sequence rendered with emoji directly.
            instance.appendEmojiText(sequence, textScene, buf);
        }
    }

    public void updateNotDisturbIcon(View removeItem,Conversation conversation) {
        if (!custEnabled || conversation == null || conversation.getHwCust() == null) {
            return;
        }
        // Without an earlier findNotDisturbImage the field is null and the row is left unchanged.
        HwImageView hwImageView = notDisturbImage;
        if (hwImageView != null) {
            // Hiding first resets a recycled row, so a conversation that is not a group never
            // keeps an icon left from an earlier binding.
            hwImageView.setVisibility(View.GONE);
            if (isGroupConversation(conversation)) {
                long threadId = conversation.getThreadId();
                if (conversation.getHwCust().isNotDisturbed(context, threadId)) {
                    notDisturbImage.setVisibility(View.VISIBLE);
                } else {
                    notDisturbImage.setVisibility(View.GONE);
                }
            }
        }
    }

    public String getTopicOrDefault(Context context, String subject, Resources resources,
                                    String sublistPersonalTopic, long threadId) {
        // A non-empty subject comes back as is; the default topic is used only for a null or empty
        // subject when both context and resources are present.
        if (context == null || resources == null || !TextUtils.isEmpty(subject)) {
            return subject;
        }
        return resources.getString(R.string.chat_topic_default);
    }

    public String resolveTopic(Context context, String subject, Conversation conversation,
                               Resources res) {
        if (!isInvalidInput(context, subject, conversation)) {
            if (res != null && conversation.getHwCust() != null) {
                String rcsSubject = conversation.getHwCust().getCustTopic();
                // A mode 4 topic that does not start with Mass_ is replaced by the first
                // recipient's name; for example a group with a null topic shows its first member's
                // name, or chat_topic_default when there are no recipients or the name is empty.
                if (conversation.getHwCust().getCustMode() == 4
                        && (rcsSubject == null || !rcsSubject.startsWith("Mass_"))) {
                    String name = conversation.getRecipients().isEmpty()
                            ? null : (conversation.getRecipients().get(0)).getOnlyName();
                    if (TextUtils.isEmpty(name)) {
                        return res.getString(R.string.chat_topic_default);
                    }
                    return name;
                }
            }
        }
        return subject;
    }

    public boolean isNotDisturb(Conversation conversation) {
        // Uses the cust muted flag, while updateNotDisturbIcon instead asks isNotDisturbed with
        // the thread id.
        return isGroupConversation(conversation)
                && conversation.getHwCust().isMuted();
    }

    public void findNotDisturbImage(View view) {
        if (!custEnabled || view == null) {
            return;
        }
        notDisturbImage = view.findViewById(R.id.rcs_group_not_disturb_image);
        if (notDisturbImage == null) {
            CspLog.logWarning("HwCustConversationListItemImpl",
                    "rcs group not disturb img cant findviewby");
        }
    }

    public boolean isGroupConversation(Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        // Mode 4 with a fixed topic does not count as a group, so such conversations get neither
        // the icon nor a true isNotDisturb.
        return conversation.getHwCust().getCustMode() == 4
                && !conversation.getHwCust().isTopicFixed();
    }

    public boolean getCustEnabled() {
        return custEnabled;
    }
}
