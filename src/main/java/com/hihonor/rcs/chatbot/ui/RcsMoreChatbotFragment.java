/*
 * Lists the chatbots passed in the launching intent and opens a conversation with the one tapped.
 * onCreateView inflates the layout, lets initView set up the action bar, list padding and adapter,
 * and then builds the fragment's own action bar, whose title and back arrow are set in
 * onActivityCreated. mIsLandPrevState records the last orientation, so onConfigurationChanged
 * changes padding only on a real rotation: the list's bottom padding on phones, and the split bar
 * background's top padding on tablets.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.EditModeActionBar;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.cspcommon.CspLog;

import chatbot.ChatbotInfo;
import safe.util.SafeInterfaceUtils;

import java.util.List;

public class RcsMoreChatbotFragment extends BaseComposeFragment {
    private static final String TAG = "RcsMoreChatbotFragment";
    /**
     * Intent key under which the launcher supplies the chatbots as a parcelable ArrayList.
     */
    public static final String EXTRA_CHATBOT_LIST = "chatbots";
    private RecyclerViewEx mChatbotRecyclerView;
    private ChatbotRecyclerAdapter mRecyclerAdapter;
    private List<ChatbotInfo> mChatbotList;

    private boolean mIsLandStateChanged = false;
    private boolean mIsLandPrevState = false;
    private MagicActionBar mActionBarWhenSplit;
    private View mActionBarWhenSplitView;

    /**
     * Passed to LayoutUtils.setListPadding for every side other than the bottom.
     */
    private static final int INVALID_MARGIN = -1;

    /**
     * Without split mode or without a view, the bar is created with no anchor view. In split mode
     * the split background first gets the top padding for the current window mode, and the bar is
     * then anchored to the list's top container.
     */
    private MagicActionBar createMagicActionBar(View view) {
        if (!HwMessageUtils.isSplitOn() || view == null) {
            return new EditModeActionBar(getActivity(), null, null);
        }
        // Sets the top padding of the split action bar background.
        View actionBarBg = view.findViewById(R.id.split_actionbar_bg);
        if (actionBarBg != null) {
            actionBarBg.setPaddingRelative(0, LayoutUtils.getTopPadding(isInMultiWindowMode()), 0, 0);
        }
        return new EditModeActionBar(getActivity(), view.findViewById(R.id.rcs_more_chatbot_list_top), null);
    }

    private void initView(View view) {
        // Requires the activity to have an action bar; a null result here throws.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        int bgColor = getResources().getColor(R.color.magic_color_bg_cardview, getContext().getTheme());
        ActionBarEx.setAppbarBackground(actionBar, new ColorDrawable(bgColor));

        mChatbotRecyclerView = (RecyclerViewEx) view.findViewById(R.id.chatbot_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mChatbotRecyclerView.setLayoutManager(layoutManager);

        mIsLandPrevState = isInLandscape();

        // Applies only to phones. Portrait padding is the split bar height plus the bottom
        // navigation padding, and landscape uses the bar height alone; with a 56 px bar and 24 px
        // of navigation padding, that is 80 px and 56 px.
        if (!MmsConfig.isPad()) {
            int bottomPadding = INVALID_MARGIN;
            if (!isInLandscape()) {
                bottomPadding = ThemeDrawableCache.getOrCreate(getContext()).getSplitActionBarHeight()
                        + LayoutUtils.getBottomNavPadding();
            } else {
                bottomPadding = ThemeDrawableCache.getOrCreate(getContext()).getSplitActionBarHeight();
            }
            LayoutUtils.setListPadding(mChatbotRecyclerView, INVALID_MARGIN, bottomPadding, INVALID_MARGIN, INVALID_MARGIN);
        }

        Intent intent = getIntent();
        mChatbotList = SafeInterfaceUtils.getIntentParcelableArrayListExtra(
              intent, EXTRA_CHATBOT_LIST, TAG, "initView");
        // With a missing or empty list no adapter is attached, so the list stays blank and has no
        // click handling.
        if (mChatbotList == null || mChatbotList.size() == 0) {
            CspLog.i(TAG, "initview chatbot list is null");
            return;
        }
        mRecyclerAdapter = new ChatbotRecyclerAdapter(getContext());
        mChatbotRecyclerView.enableOverScroll(false);
        mChatbotRecyclerView.setAdapter(mRecyclerAdapter);
        if (mChatbotList != null) {
            mRecyclerAdapter.updateChatbots(mChatbotList);
        }
        mChatbotRecyclerView.setSelectorEnable(true);
        mRecyclerAdapter.setItemClickListener(
                new ChatbotRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Positions past the end of the list are ignored, and isFastClick filters
                        // out repeated taps before a conversation is started.
                        if (position >= mChatbotList.size()) {
                            CspLog.i(TAG, "onItemClick position exception");
                            return;
                        }
                        if (isFastClick()) {
                            return;
                        }
                        ChatbotUtils.startChatbotConversation(getContext(), mChatbotList.get(position));
                    }
                });
    }

    /**
     * This runs after onCreateView, so the bar already exists. The back arrow calls the activity's
     * back callback only when the activity is an HwBaseActivity.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActionBarWhenSplit != null) {
            mActionBarWhenSplit.setTitle(getResources().getString(R.string.rcs_chatbot));
            mActionBarWhenSplit.setBackNavigation(true, R.drawable.ic_public_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity instanceof HwBaseActivity) {
                        ((HwBaseActivity) activity).onBackInvokedCallback();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final boolean isLandScape = isInLandscape();
        // mIsLandStateChanged is true only when the orientation differs from the recorded one. For
        // example, going from portrait to landscape sets it to true and records landscape, and a
        // second change while still in landscape sets it back to false.
        if (mIsLandPrevState == isLandScape) {
            mIsLandStateChanged = false;
        } else {
            mIsLandStateChanged = true;
            mIsLandPrevState = isLandScape;
        }

        // On turning to landscape, phones shrink the list padding to the bar height. Tablets
        // remove the split background's top padding unless it is already 0 or the app is in a
        // magic window.
        if (mIsLandStateChanged && isLandScape) {
            if (!MmsConfig.isPad()) {
                int bottomPadding = ThemeDrawableCache.getOrCreate(getContext()).getSplitActionBarHeight();
                LayoutUtils.setListPadding(mChatbotRecyclerView, INVALID_MARGIN, bottomPadding, INVALID_MARGIN, INVALID_MARGIN);
            } else {
                if (mActionBarWhenSplitView != null && mActionBarWhenSplitView.getPaddingTop() != 0
                        && !MmsConfig.isInMagicWindow(getActivity())) {
                    mActionBarWhenSplitView.setPaddingRelative(0, 0, 0, 0);
                }
            }
        }

        // On turning to portrait, phones add the navigation padding back. Tablets restore the
        // split background's top padding only if it is currently 0.
        if (mIsLandStateChanged && !isLandScape) {
            if (!MmsConfig.isPad()) {
                int bottomPadding = ThemeDrawableCache.getOrCreate(getContext()).getSplitActionBarHeight()
                        + LayoutUtils.getBottomNavPadding();
                LayoutUtils.setListPadding(mChatbotRecyclerView, INVALID_MARGIN, bottomPadding, INVALID_MARGIN, INVALID_MARGIN);
            } else {
                if (mActionBarWhenSplitView != null && mActionBarWhenSplitView.getPaddingTop() == 0) {
                    mActionBarWhenSplitView.setPaddingRelative(0, LayoutUtils.getTopPadding(isInMultiWindowMode()), 0, 0);
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Returns no view when there is no inflater.
        if (inflater == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.rcs_more_chatbot_fragment, container, false);
        // initView runs before the custom bar is built. The split background is looked up last, so
        // mActionBarWhenSplitView stays null until this method has returned.
        initView(view);
        LayoutUtils.setupActionBarStyle(getActivity());
        mActionBarWhenSplit = createMagicActionBar(view);
        View magicActionBarView = mActionBarWhenSplit.getView();
        if (magicActionBarView != null && getContext() != null) {
            magicActionBarView.setBackgroundColor(getContext().getResources().getColor(
                    R.color.magic_color_bg_cardview, getContext().getTheme()));
        }
        mActionBarWhenSplit.setShowing(true);
        mActionBarWhenSplitView = view.findViewById(R.id.split_actionbar_bg);
        return view;
    }
}
