/*
 * Binds chatbot entries to list rows, showing each label and optional summary with the current
 * search keyword highlighted. updateChatbots replaces the data list wholesale and triggers a full
 * refresh, while the keyword set by setKeyword is read at bind time. Each bound row gets two click
 * handlers: the avatar opens the chatbot detail screen and the name area starts a conversation.
 * Both handlers sit behind one shared debounce timestamp.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.AvatarView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.TextViewSnippet;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import chatbot.ChatbotInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ChatbotRecyclerAdapter extends RecyclerView.Adapter {

    private final static String TAG = "ChatbotRecyclerAdapter";

    private List<ChatbotInfo> mChatbots = new ArrayList<>();

    private OnItemClickListener mItemClickListener;

    private Context mContext;

    private String mKeyword = null;

    /**
     * Compiled, case-insensitive patterns keyed by the formatted keyword, so rebinding rows for
     * the same search reuses one Pattern.
     */
    private Map<String, Pattern> regCache = new HashMap<>();

    /**
     * Time of the last accepted click, shared by every row and both click targets.
     */
    private long lastClickedTimestamp = 0;

    public ChatbotRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns null for an empty regex or for one that fails to compile; that null is also stored
     * under the regex.
     */
    private Pattern getPattern(String regex) {
        if (TextUtils.isEmpty(regex)) {
            return null;
        }
        Pattern pattern = regCache.get(regex);
        if (pattern == null) {
            try {
                pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                CspLog.d(TAG, "Pattern getPattern: " + "PatternSyntaxException");
            }
            regCache.put(regex, pattern);
        }
        return pattern;
    }

    private boolean isFastClick() {
        long timestamp = System.currentTimeMillis();
        // Only accepted clicks move the timestamp, so taps within 800 ms of the last accepted one
        // are dropped: if a click is accepted at 1000, a tap at 1500 is ignored and one at 1900
        // goes through. abs also treats a clock set back by less than 800 ms as a fast click.
        if (Math.abs(timestamp - lastClickedTimestamp) < 800) {
            CspLog.log(TAG, "Fast click.");
            return true;
        }
        lastClickedTimestamp = timestamp;
        return false;
    }

    private void setTextContent(ChatbotHolder holder, ChatbotInfo item) {
        String name = item.getLabel();
        // The pattern is built from the untrimmed keyword, while the highlight text is trimmed; an
        // empty or null keyword is passed through as is.
        String formatRegexString = HwMessageUtils.formatRegexString(mKeyword);
        holder.mNameTextView.setTextWithHighlight(name, TextUtils.isEmpty(mKeyword) ? mKeyword : mKeyword.trim(),
            getPattern(formatRegexString));
        String sub = item.getSummary();
        // Rows without a summary remove the line from layout with GONE.
        if (TextUtils.isEmpty(sub)) {
            holder.mSubTextView.setVisibility(View.GONE);
        } else {
            holder.mSubTextView.setVisibility(View.VISIBLE);
            holder.mSubTextView.setTextWithHighlight(sub, TextUtils.isEmpty(mKeyword) ? mKeyword : mKeyword.trim(),
                getPattern(formatRegexString));
        }
    }

    public Optional<ChatbotInfo> getItem(int position) {
        // Empty Optional for a null or empty list, or a position past the end.
        if (mChatbots == null || mChatbots.size() == 0 || position >= mChatbots.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mChatbots.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items when the data
        // changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return mChatbots == null ? 0 : mChatbots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatbotInfo item = getItem(position).orElse(null);
        if (item == null || !(holder instanceof ChatbotHolder)) {
            CspLog.i(TAG, "getView item or holder is null");
            return;
        }
        ChatbotHolder chatbotHolder = (ChatbotHolder) holder;
        setTextContent(chatbotHolder, item);
        // The last row's divider is INVISIBLE rather than GONE, so it keeps its space in the row.
        if (position == getItemCount() - 1) {
            chatbotHolder.mDivider.setVisibility(View.INVISIBLE);
        } else {
            chatbotHolder.mDivider.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind so they capture this row's current item, not one
        // left over from a recycled holder.
        chatbotHolder.mContactIconView.setOnClickListener((v) -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(mContext, RcsChatbotDetailActivity.class);
            // The detail screen receives the chatbot key under service_id.
            intent.putExtra("service_id", item.getKey());
            ActivityLauncher.startActivity(mContext, intent);
        });
        chatbotHolder.mNameContainer.setOnClickListener((v) -> {
            if (isFastClick()) {
                return;
            }
            ChatbotUtils.startChatbotConversation(mContext, item);
        });
        chatbotHolder.mContactIconView.bindChatbotAvatar(item.getKey(), item, false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
            LayoutInflater.from(mContext).inflate(R.layout.chatbot_item_view, parent, false);
        return new ChatbotHolder(view);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setKeyword(String keyword) {
        // Only affects rows bound after this call; existing rows change once the adapter is
        // refreshed, for example by updateChatbots.
        mKeyword = keyword;
    }

    public void updateChatbots(List<ChatbotInfo> data) {
        // The data is copied into the adapter's own list, so later changes to the passed list are
        // not reflected; null sets the list to null, which getItemCount treats as zero rows.
        if (data != null) {
            if (mChatbots == null) {
                mChatbots = new ArrayList<>();
            }
            mChatbots.clear();
            mChatbots.addAll(data);
        } else {
            mChatbots = null;
        }
        // Always a full refresh, with no per-item change events.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ChatbotHolder extends RecyclerView.ViewHolder {
        private TextViewSnippet mNameTextView;

        private TextViewSnippet mSubTextView;

        private AvatarView mContactIconView;

        private HwImageView mDivider;

        private LinearLayout mNameContainer;

        public ChatbotHolder(@NonNull View itemView) {
            super(itemView);
            if (itemView == null) {
                return;
            }
            // Child views are looked up once per holder and reused on every bind.
            mNameTextView = itemView.findViewById(R.id.chatbot_title);
            mSubTextView = itemView.findViewById(R.id.chatbot_sub);
            mContactIconView = itemView.findViewById(R.id.chatbot_avatar);
            mDivider = itemView.findViewById(R.id.chatbot_divider);
            mNameContainer = itemView.findViewById(R.id.item_layout);
        }
    }
}
