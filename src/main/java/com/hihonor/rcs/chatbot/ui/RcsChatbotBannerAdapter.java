/*
 * Supplies the chatbot banner grid with one tile per chatbot, capped at MAX_BANNER_COUNT tiles;
 * when the list is longer, the last tile becomes a "more" entry. The adapter keeps its own copy of
 * the list, which updateParticipants replaces, and getCount, getItem and getView all apply the
 * same cap rule. When a keyword is set, each title is highlighted with a case-insensitive pattern
 * that is compiled once per keyword text and kept in mRegCache.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.mms.ui.AvatarView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.TextViewSnippet;
import com.hihonor.mms.util.HwMessageUtils;

import chatbot.ChatbotInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RcsChatbotBannerAdapter extends BaseAdapter {
    private static final String TAG = "RcsChatbotBannerAdapter";

    /**
     * Search text used for highlighting. setKeyword does not refresh the grid, so a new keyword
     * takes effect on the next getView call.
     */
    String mKeyword;
    public static final int MAX_BANNER_COUNT = 12;
    /**
     * Compiled patterns keyed by regex text. A text that fails to compile is stored with a null
     * value, so it is not compiled again.
     */
    private Map<String, Pattern> mRegCache = new HashMap<>();
    private List<ChatbotInfo> mChatbotList = new ArrayList<>();
    Context mContext;
    private AdapterView.OnItemClickListener mItemClickListener;

    static class BannerHolder {
        TextViewSnippet titleView;
        AvatarView avatarView;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter until
     * updateParticipants is called.
     */
    public RcsChatbotBannerAdapter(Context context, List<ChatbotInfo> list) {
        mContext = context;
        mChatbotList.clear();
        mChatbotList.addAll(list);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Optional<ChatbotInfo> getItem(int position) {
        // With more than MAX_BANNER_COUNT chatbots, the slot at MAX_BANNER_COUNT - 1 is the "more"
        // tile and has no chatbot. For example, 15 chatbots give positions 0 to 10 as chatbots and
        // an empty result at position 11.
        if (mChatbotList.size() > MAX_BANNER_COUNT && position >= MAX_BANNER_COUNT - 1) {
            return Optional.empty();
        }

        return Optional.ofNullable(mChatbotList.get(position));
    }

    @Override
    public int getCount() {
        if (mChatbotList.size() == 0) {
            return 0;
        }
        // Exactly 12 chatbots show all 12 tiles with no "more" tile, while 13 or more are cut to
        // 12.
        if (mChatbotList.size() <= MAX_BANNER_COUNT) {
            return mChatbotList.size();
        }
        return MAX_BANNER_COUNT;
    }

    private Optional<Pattern> getPattern(String text) {
        if (TextUtils.isEmpty(text)) {
            return Optional.empty();
        }

        Pattern compile = mRegCache.get(text);
        if (compile == null) {
            try {
                compile = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                CspLog.d(TAG, "Pattern getPattern: PatternSyntaxException");
            }
            mRegCache.put(text, compile);
        }
        return Optional.ofNullable(compile);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BannerHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.rcs_chatbot_banner_item, null, false);
            holder = new BannerHolder();
            holder.avatarView = convertView.findViewById(R.id.chatbot_avater);
            holder.titleView = convertView.findViewById(R.id.chatbot_title);
            convertView.setTag(holder);
        } else {
            if (convertView.getTag() instanceof BannerHolder) {
                holder = (BannerHolder) convertView.getTag();
            }
        }

        // A recycled view whose tag is not a BannerHolder is returned as it is, without binding.
        if (holder == null) {
            return convertView;
        }

        ChatbotInfo chatbotInfo = mChatbotList.get(position);
        if (chatbotInfo == null) {
            return convertView;
        }

        int size = mChatbotList.size();
        // Matches the empty result from getItem: the last capped slot shows the "more" icon and
        // text instead of chatbot data.
        if (position == MAX_BANNER_COUNT - 1 && size > MAX_BANNER_COUNT) {
            holder.avatarView.setImageResource(R.drawable.chatbot_more);
            holder.titleView.setText(R.string.menu_add_rcs_more);
        } else {
            holder.titleView.setText(chatbotInfo.getLabel());
            if (!TextUtils.isEmpty(mKeyword)) {
                // Highlights matches of the trimmed keyword in the label. The pattern is built
                // from the formatted keyword, and null is passed when it cannot be compiled.
                holder.titleView.setHighlightText(chatbotInfo.getLabel(),
                        TextUtils.isEmpty(mKeyword) ? mKeyword : mKeyword.trim(),
                        getPattern(HwMessageUtils.formatRegexString(mKeyword)).orElse(null));
            }
            holder.avatarView.bindChatbotAvatar(chatbotInfo.getKey(), chatbotInfo, false);
        }
        // Set after binding so the avatar ends up not clickable and taps on it fall through to the
        // grid item.
        holder.avatarView.setClickable(false);

        return convertView;
    }

    public void updateParticipants(List<ChatbotInfo> chatbotList) {
        mChatbotList.clear();
        mChatbotList.addAll(chatbotList);
        // Makes the grid query the count again and rebuild its tiles from the new list.
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
