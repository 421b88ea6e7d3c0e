/*
 * Turns the card items of one carousel card message into RecyclerView rows. Each row is inflated
 * from chatbot_multi_expand_card and holds an expandable content view, a "more/less" toggle and a
 * divider. Binding fills the row's content and suggestions, then posts work that sizes the card
 * against mLimitHeight and resizes the RelativeLayout that holds the RecyclerView. Two maps
 * supplied by the caller keep state across rebinds: the height map holds measured card heights,
 * and the expand cache marks the cards the user opened. Both use keys built from the message id
 * and the card position. Per-card sizing only happens once setCardHeightMap has supplied a map,
 * and updateCardItems swaps the data and rebinds every row.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.entitiy.ChatbotCardItem;
import com.hihonor.rcs.chatbot.entitiy.RcsMultiCard;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcardview.widget.HwCardView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MultiCardAdapter extends RecyclerView.Adapter<MultiCardAdapter.CardViewHolder> {
    /**
     * Holds the views looked up from the row layout; the fields are package-visible so the adapter
     * and updateProgress can reach them directly.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        RcsCardExpandView mExpandView;
        LinearLayout mDividerLayout;
        HwTextView mExpandButton;
        HwImageView mExpandIndicate;
        LinearLayout mMoreLayout;
        private HwCardView mCardParent;

        CardViewHolder(View itemView) {
            super(itemView);
            mCardParent = itemView.findViewById(R.id.card_parent);
            mExpandView = itemView.findViewById(R.id.card_content);
            mDividerLayout = itemView.findViewById(R.id.mms_divider);
            mExpandButton = itemView.findViewById(R.id.control_card);
            mExpandIndicate = itemView.findViewById(R.id.indicate_card);
            mMoreLayout = itemView.findViewById(R.id.more);
        }
    }

    /**

     * set cardItem height size
     *
     * @param map map key:card item height key value:card item height
     */
    public void setCardHeightMap(Map<String, Integer> map) {
        // The map is kept by reference, so heights that layoutCardView caches into it are visible
        // to the caller and can outlive this adapter if the caller reuses the map.
        mItemHeights = map;
    }

    /**

     * set download file to open file listener
     *
     */
    public void setClickDownListener(ClickDownloadFileListener listener) {
        mClickDownListener = listener;
    }

    /**
     * Passed to each card's content view in bindView; the adapter itself never calls these
     * methods.
     */
    public interface ClickDownloadFileListener {
        void downLoadFile(ChatbotCardItem cardItem);
        void openLoadFile(ChatbotCardItem cardItem);
        void showFailedDialog();
    }

    public void setListener(RcsMaapCardMessageListItem.SuggestionClickListener listener) {
        this.mListener = listener;
    }

    public void setOpenThreadListener(View.OnClickListener listener) {
        mOpenSearchListener = listener;
    }

    public void setScorll(boolean isScroll) {
        // When true, bindView does not start the asynchronous image load; rows already bound are
        // not rebound when the flag changes.
        mIsScroll = isScroll;
    }

    private static final String TAG = "MultiCardAdapter";

    private boolean mIsAddFirstCard = true;
    /**
     * Maps ChatbotUtils.getCardItemHeightKey(msgId, false, position) to true for each expanded
     * card, and collapsing removes the key. It may be null, in which case expansion is not
     * remembered.
     */
    private Map<String, Boolean> mExpandCache;
    /**
     * Uses the same key scheme as mExpandCache; each value is the content's total height, filled
     * lazily by layoutCardView.
     */
    private Map<String, Integer> mItemHeights;
    private List<ChatbotCardItem> mCardItems = new ArrayList<ChatbotCardItem>();
    private RcsMultiCard mRcsMultiCardMessageItem;
    private Context mContext;
    private Pattern mPattern;
    private String mKeyWords;
    private int mLimitHeight;// limit height for more button
    /**
     * Added to the tallest expanded card's height when the container height is set.
     */
    private int mDivideHeight;// divide total height

    private RcsMaapCardMessageListItem.SuggestionClickListener mListener;
    private ClickDownloadFileListener mClickDownListener;
    private View.OnClickListener mOpenSearchListener;
    private boolean mIsScroll;

    private HwRecyclerView mRecycleView;
    /**
     * Holds 0 after construction or an update. Otherwise it is WRAP_CONTENT when no expanded card
     * has a cached height, or the tallest expanded height plus mDivideHeight.
     */
    private int mRecycleViewHeight;

    public MultiCardAdapter(Context context, Pattern pattern, String highLight,
                            RcsMultiCard multiCardMessageItem, HwRecyclerView recyclerView,
                            Map<String, Boolean> expandCache) {
        // The context, list view and limit heights are kept even on null input, so a later
        // updateCardItems can bind. On null input mCardItems stays empty until then.
        mRecycleView = recyclerView;
        mExpandCache = expandCache;
        if (context != null) {
            mContext = context;
            mLimitHeight = (int)mContext.getResources()
                    .getDimension(R.dimen.chatbot_single_limit_card);
            mDivideHeight = (int)mContext.getResources()
                    .getDimension(R.dimen.chatbot_show_more_height);
        }
        if (multiCardMessageItem == null ||
                (multiCardMessageItem.getChatbotCardItems() == null)
                || context == null) {
            CspLog.i(TAG, "MultiCardAdapter card message item is null");
            return;
        }
        CspLog.d(TAG, "MultiCardAdapter...constructor");
        mPattern = pattern;
        mKeyWords = highLight;
        mRcsMultiCardMessageItem = multiCardMessageItem;
        mCardItems.clear();
        mCardItems.addAll(mRcsMultiCardMessageItem.getChatbotCardItems());
        mRecycleViewHeight = 0;
    }

    /**
     * Sizing is deferred with post so it runs on a later main-thread turn, after the row has been
     * attached and measured, when getTotalHeight can report a real height.
     */
    private void bindView(final CardViewHolder holder, ChatbotCardItem cardItem, final int postion) {
        if (cardItem == null || holder == null) {
            CspLog.i(TAG, "bindView cardItem or holder is null");
            return;
        }
        CspLog.d(TAG, "bindView...postion=" + postion);
        holder.mExpandView.setOpenSearchListener(mOpenSearchListener);
        holder.mExpandView.setHighLightWords(mPattern, mKeyWords);
        holder.mExpandView.bindView(cardItem, mClickDownListener,
                mRcsMultiCardMessageItem.getImageCache(), mRcsMultiCardMessageItem.getMsgId(), false);
        holder.mExpandView.initSuggestion(cardItem, mListener,
                mRcsMultiCardMessageItem.getTrafficType(),
                mRcsMultiCardMessageItem.getContributionId(), false);
        // The prefix is shared by every card of this message, and both maps are matched against it
        // by substring.
        final String key = ChatbotUtils.getPreKey(mRcsMultiCardMessageItem.getMsgId());
        holder.mExpandView.post(new Runnable() {
            @Override
            public void run() {
                // The container is resized before the card is measured, so a height that
                // layoutCardView caches on this pass is not counted until the next resize.
                layoutRecycleViewHeight(key);
                layoutCardView(holder, cardItem, postion);
            }
        });
        // The listener is replaced on each bind, so it always captures the row's current item and
        // position.
        holder.mMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                expandOrHideMoreView(holder, cardItem, postion);
            }
        });

        //asyncload Image
        if (!mIsScroll && !TextUtils.isEmpty(cardItem.getDownloadUrl())) {
            holder.mExpandView.asyncLoadImageIcon(cardItem, mRcsMultiCardMessageItem.getImageCache(),
                    mRcsMultiCardMessageItem.getMsgId(), true);
        }

        // Only pad layouts change the card background here.
        if (LayoutUtils.isPadLayout(mContext.getResources())) {
            holder.mCardParent.setBackgroundResource(R.drawable.shape_corner_card);
        }
    }

    /**
     * The toggle reads the button's current label. A "more" label means the card is collapsed, so
     * it expands, records true in mExpandCache and switches to "less". Otherwise the card
     * collapses and its cache key is removed. In both branches the container is resized
     * afterwards, because the tallest expanded card may have changed.
     */
    private void expandOrHideMoreView(CardViewHolder holder, ChatbotCardItem cardItem, int position) {
        if (holder.mExpandButton.getText().equals(mContext.getString(R.string.vcalendar_collapse_more))) {
            ViewGroup.LayoutParams layoutParams = holder.mExpandView.getLayoutParams();
            holder.mExpandView.setExpand(true);
            // Re-applying the same layout params requests a new layout, so the changed expand
            // state takes effect.
            holder.mExpandView.setLayoutParams(layoutParams);

            if (mExpandCache != null) {
                mExpandCache.put(ChatbotUtils.getCardItemHeightKey(mRcsMultiCardMessageItem
                        .getMsgId(), false, position), true);
            }
            holder.mExpandButton.setText(R.string.vcalendar_collapse_less);
            holder.mExpandIndicate.setImageResource(R.drawable.chatbot_more_up);
            layoutRecycleViewHeight(ChatbotUtils.getPreKey(mRcsMultiCardMessageItem.getMsgId()));
        } else {
            ViewGroup.LayoutParams layoutParams = holder.mExpandView.getLayoutParams();
            holder.mExpandView.setExpand(false);
            holder.mExpandView.setLayoutParams(layoutParams);
            holder.mExpandButton.setText(R.string.vcalendar_collapse_more);
            holder.mExpandIndicate.setImageResource(R.drawable.chatbot_more_down);
            if (mExpandCache != null) {
                mExpandCache.remove(ChatbotUtils.getCardItemHeightKey(mRcsMultiCardMessageItem
                        .getMsgId(), false, position));
            }
            layoutRecycleViewHeight(ChatbotUtils.getPreKey(mRcsMultiCardMessageItem.getMsgId()));
        }
    }

    /**
     * Returns the largest cached height whose key contains the given prefix. It returns 0 when the
     * map is null or empty or when nothing matches. For example, with 120 and 300 cached under
     * matching keys it returns 300.
     */
    private int getMaxItemHeight(String key) {
        int height = 0;
        if (mItemHeights == null || mItemHeights.isEmpty()) {
            return height;
        }
        Iterator iterator = mItemHeights.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if (entry == null) {
                continue;
            }
            Integer value = (Integer)entry.getValue();
            if (value == null) {
                continue;
            }
            String keyStr = (String)entry.getKey();
            if (TextUtils.isEmpty(keyStr)) {
                continue;
            }
            if (keyStr.contains(key) && height < value) {
                height = value;
            }
        }
        return height;
    }

    /**
     * Nothing happens until setCardHeightMap has supplied a map. Cards taller than mLimitHeight
     * get the more/less toggle through showLimitView. Shorter cards are all given one common
     * height: the tallest cached sibling, raised to at least this card's height and capped at
     * mLimitHeight, with the divider hidden. For example, with a limit of 600 and this card at
     * 200, a tallest sibling of 350 gives 350, while a sibling of 900 gives 600.
     */
    private void layoutCardView(CardViewHolder holder, ChatbotCardItem cardItem, int postion) {
        if (mItemHeights == null) {
            return;
        }

        /*
         * calculate the card height
         */
        Integer cardContentHeight = mItemHeights.get(ChatbotUtils
                .getCardItemHeightKey(mRcsMultiCardMessageItem.getMsgId(), false, postion));


        if (cardContentHeight == null) {
            // The first measured height is cached and reused on later binds; it is not measured
            // again.
            cardContentHeight = holder.mExpandView.getTotalHeight();
            mItemHeights.put(ChatbotUtils.getCardItemHeightKey(mRcsMultiCardMessageItem.getMsgId(),
                    false, postion), cardContentHeight);
        }

        CspLog.i(TAG, "layoutCardView position=" + postion + ",cardContentHeight=" + cardContentHeight
                + ",mExpandCache=" + mExpandCache + ",limitHeght=" + mLimitHeight);
        if (cardContentHeight > mLimitHeight) {
            // this card item is larger than the biggest limit size, then limit it.
            showLimitView(holder, cardContentHeight, postion);
        } else {
            int maxItemHeight = getMaxItemHeight(ChatbotUtils
                    .getPreKey(mRcsMultiCardMessageItem.getMsgId()));
            maxItemHeight =
                    maxItemHeight < cardContentHeight ? cardContentHeight : maxItemHeight;
            // use the calculated max height
            maxItemHeight =
                    maxItemHeight > mLimitHeight ? mLimitHeight : maxItemHeight;
            CspLog.i(TAG, "mMaxItemHeight=" + maxItemHeight + ",cardContentHeight="
                    + cardContentHeight + ",mIsAddFirstCard=" + mIsAddFirstCard + ",position=" + postion);

            ViewGroup.LayoutParams layoutParams = holder.mExpandView.getLayoutParams();
            holder.mExpandView.setHeight(maxItemHeight);
            holder.mExpandView.setExpand(false);
            holder.mExpandView.setLayoutParams(layoutParams);
            holder.mDividerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Callers pass the prefix key from ChatbotUtils.getPreKey. The parent RelativeLayout is
     * resized, not the RecyclerView itself, and other parent types are left untouched. For
     * example, a tallest expanded card of 800 with mDivideHeight 48 gives 848.
     */
    private void layoutRecycleViewHeight(String msgId) {
        //set recycleview height
        int needHeight = getOpenMaxHeight(msgId);//max height of each expand
        if (needHeight > 0) {
            //needHeight is valid
            mRecycleViewHeight = needHeight + mDivideHeight;
        } else {
            mRecycleViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        CspLog.i(TAG,"layoutRecycleViewHeight=" + mRecycleViewHeight
                + ",needHeight=" + needHeight + ",mLimitHeight=" + mLimitHeight);

        ViewParent parent = mRecycleView.getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout container = (RelativeLayout) parent;
            if (container.getLayoutParams() instanceof ViewGroup.LayoutParams) {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Changes smaller than 2 px are treated as no change, which avoids a redundant
                // relayout. WRAP_CONTENT set again over WRAP_CONTENT also differs by 0 and returns
                // here.
                if (Math.abs(mRecycleViewHeight - params.height) < 2) {
                    //not changed
                    return;
                }
                params.height = mRecycleViewHeight;
                container.setLayoutParams(params);
            }
        }
    }

    private void showLimitView(CardViewHolder holder, Integer cardHeight, int postion) {
        // A stored true shows the card expanded with the "less" label. A missing key, false, or a
        // null cache shows it collapsed with "more", and the divider is made visible in both
        // cases. The null check comes before unboxing so that a missing key cannot throw.
        boolean opened = mExpandCache != null
                && mExpandCache.get(ChatbotUtils
                .getCardItemHeightKey(mRcsMultiCardMessageItem.getMsgId(),
                        false, postion)) != null
                && mExpandCache.get(ChatbotUtils.getCardItemHeightKey(mRcsMultiCardMessageItem
                .getMsgId(), false, postion));
        if (opened) {
            holder.mExpandView.setHeight(0);
            holder.mExpandView.setExpand(true);
            ViewGroup.LayoutParams layoutParams = holder.mExpandView.getLayoutParams();
            holder.mExpandView.setLayoutParams(layoutParams);
            holder.mExpandButton.setText(R.string.vcalendar_collapse_less);
            holder.mExpandIndicate.setImageResource(R.drawable.chatbot_more_up);
            holder.mDividerLayout.setVisibility(View.VISIBLE);
        } else {
            CspLog.d(TAG, "show limit size");
            holder.mExpandButton.setText(R.string.vcalendar_collapse_more);
            holder.mExpandIndicate.setImageResource(R.drawable.chatbot_more_down);
            holder.mDividerLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.mExpandView.getLayoutParams();
            holder.mExpandView.setHeight(0);
            holder.mExpandView.setExpand(false);
            holder.mExpandView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every position its own view type, so RecyclerView only
        // reuses a holder for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mCardItems.size();
    }

    /**
     * Returns the largest cached height among cards marked true under the given prefix. Expanded
     * cards with no cached height are skipped, and it returns 0 when either map is null or empty.
     */
    public int getOpenMaxHeight(String key) {
        if (mExpandCache == null || mExpandCache.size() == 0 || mItemHeights == null || mItemHeights.size() == 0) {
            return 0;
        }
        int maxHeight = 0;
        Iterator iterator = mExpandCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if (entry == null) {
                continue;
            }
            Boolean value = (Boolean)entry.getValue();
            if (value == null) {
                continue;
            }
            String keyStr = (String)entry.getKey();
            if (TextUtils.isEmpty(keyStr)) {
                continue;
            }
            if (keyStr.contains(key) && value) {
                if (mItemHeights.get(keyStr) == null) {
                    continue;
                }
                if (maxHeight < mItemHeights.get(keyStr)) {
                    maxHeight = mItemHeights.get(keyStr);
                }
            }
        }
        return maxHeight;
    }

    /**

     * update keywords and message item
     *
     */
    public void updateCardItems(Pattern pattern, String highLight,
                                RcsMultiCard multiCardMessageItem, Map<String, Boolean> expandCache) {
        // Unlike the constructor, this does not need a context. On a null item or null card list,
        // all state is left as it was.
        if (multiCardMessageItem == null ||
                (multiCardMessageItem.getChatbotCardItems() == null)) {
            CspLog.i(TAG, "MultiCardAdapter updateCardItems card message item is null");
            return;
        }
        CspLog.d(TAG, "MultiCardAdapter...updateCardItems");
        mPattern = pattern;
        mKeyWords = highLight;
        mRcsMultiCardMessageItem = multiCardMessageItem;
        mCardItems.clear();
        mCardItems.addAll(mRcsMultiCardMessageItem.getChatbotCardItems());
        // The expand cache is replaced, possibly with null, while the height map is kept.
        mExpandCache = expandCache;
        mRecycleViewHeight = 0;
        notifyDataSetChanged();
    }

    /**

     * for HwProgressBar
     *
     */
    public void updateProgress(CardViewHolder holder, int per, boolean isAttachment) {
        if (holder == null) {
            return;
        }
        // The bar is shown only for attachments and hidden otherwise; the progress value is set in
        // both cases.
        holder.mExpandView.mDownloadProgress.setVisibility(isAttachment ?
                View.VISIBLE : View.GONE);
        holder.mExpandView.mDownloadProgress.setProgress(per);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        // A position past the end of the list is ignored rather than throwing.
        if (holder == null || mCardItems == null || position >= mCardItems.size()) {
            CspLog.i(TAG, "onBindViewHolder or mCardItems or mCardItems length holder is null");
            return;
        }
        final ChatbotCardItem cardItem = mCardItems.get(position);
        bindView(holder, cardItem, position);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        LayoutInflater inflater =
                LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the root's layout params be resolved.
        View view = inflater.inflate(R.layout.chatbot_multi_expand_card,
                parent, false);
        return new CardViewHolder(view);
    }
}
