/*
 * Lists chatbot suggestions as tappable text items and passes a tapped suggestion to a callback
 * supplied by the caller. The adapter keeps its own list: the constructor and updateSuggestionList
 * copy the given entries into it, and only updateSuggestionList notifies the view. Each bound item
 * shows the reply's display text, or the action's when there is no reply.
 */
package com.hihonor.rcs.chatbot.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionHolder> {
    private static final String TAG = "SuggestionAdapter";
    class SuggestionHolder extends RecyclerView.ViewHolder {
        private HwTextView mContentView;

        SuggestionHolder(View itemView) {
            super(itemView);
            mContentView = itemView.findViewById(R.id.media_container_item);
        }
    }

    public interface SuggestionClickCallback {
        void onSuggestionClick(Suggestion suggestion);
    }

    private SuggestionClickCallback mCallback;
    /**
     * The adapter's own list, so later changes to the caller's list object do not reach it until
     * updateSuggestionList is called.
     */
    private List<Suggestion> mSuggestions = new ArrayList<>();

    public SuggestionAdapter(List<Suggestion> suggestions) {
        mSuggestions.clear();
        mSuggestions.addAll(suggestions);
    }

    @Override
    public int getItemCount() {
        return mSuggestions.size();
    }

    public void setSuggestionClickCallback(SuggestionClickCallback callback) {
        mCallback = callback;
    }

    public void updateSuggestionList(List<Suggestion> sgs) {
        mSuggestions.clear();
        mSuggestions.addAll(sgs);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionAdapter.SuggestionHolder holder, int position) {
        // A position past the end of the list is skipped rather than throwing.
        if (holder == null || mSuggestions == null || position >= mSuggestions.size()) {
            return;
        }

        Suggestion suggestion = mSuggestions.get(position);

        // A reply takes precedence when both a reply and an action are set; with neither, only a
        // log line is written and the item's text is left unchanged.
        if (suggestion.getReply() != null) {
            holder.mContentView.setText(suggestion.getReply().getDisplayText());
        } else if (suggestion.getAction() != null) {
            holder.mContentView.setText(suggestion.getAction().getDisplayText());
        } else {
            CspLog.i(TAG, "not set text");
        }

        // A new listener is attached on each bind and captures this position's suggestion;
        // mCallback is read at click time, so a callback set after binding still takes effect.
        holder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onSuggestionClick(suggestion);
                    }
                }
            });
    }

    @NonNull
    @Override
    public SuggestionAdapter.SuggestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item_view = inflater.inflate(R.layout.chatbot_suggestion_list_item_view, parent, false);
        return new SuggestionHolder(item_view);
    }
}
