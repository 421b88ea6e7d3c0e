/*
 * Drives the compose screen's dual-SIM selector. It tracks three slot indices (main, current and
 * last) and keeps the selector's visibility, icon and accessibility text in step with card, RCS
 * and Beidou satellite state. Tapping the selector builds a popup listing the two cards, and
 * picking one runs onCardSelected, which pushes the slot to MmsConfig and the fragment and
 * refreshes RCS and send controls. init should run before initSimIconBg, because it sets the main
 * slot and the follow-default flag, and bindView must run before the view-driven updates do
 * anything. While satellite mode is set, every state handler hides the selector and returns.
 */
package app.conversation2;

import app.satellite.BeidouMessageManager;
import app.satellite.SatelliteUtils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.DialogStyler;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.satellitemessage.SatelliteComposeMessageFragment;
import com.android.mms.util.AccessibilityUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwSimUtils;
import com.hihonor.mms.util.SimInfoManager;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwspinner.widget.HwListPopupWindow;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import app.rcs3.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

import selleza.SelleZaManager;

public class ComposeMultiSimView {
    /**
     * Selector container found by bindView; it stays null until then, and the public handlers
     * check it before use.
     */
    private LinearLayout simSelectorView = null;
    /**
     * Slot 0 or 1 chosen by init from the default 4G slot or the fixed slot; it is the fallback
     * whenever a recent slot cannot be read.
     */
    private int mainCardSlot;
    /**
     * Written only by init and setLastSlot and read only by getLastSlot; selecting a card does not
     * change it.
     */
    private int lastCardSlot;
    /**
     * Slot the user sends from; after init, onCardSelected is its only writer.
     */
    private int currentCardSlot;
    private HwImageView simCardIcon = null;
    private HwListPopupWindow simPopupWindow = null;
    /**
     * Popup rows, rebuilt on each show and released by onPopupDismiss.
     */
    private List<SimCardItem> simCardItems = null;
    private SimCardAdapter simCardAdapter = null;
    /**
     * Set by init. When true, icons stay plain SMS, selection also moves the Beidou slot, and
     * visibility follows Beidou account validity.
     */
    private boolean followSystemDefault;
    private boolean satelliteMode;
    /**
     * Per-slot icons, indexed by slot and replaced by refreshCardIcons; they start as the plain
     * SMS pair.
     */
    private int[] simCardIcons = new int[]{R.drawable.ic_sms_card1, R.drawable.ic_sms_card2};

    private void updateSelectorDescription() {
        if (simSelectorView == null) {
            return;
        }
        Context context = MmsApp.getApplication().getApplicationContext();
        // The resource gets the 1-based slot number, so currentCardSlot 1 is shown as 2.
        String des = context.getResources()
                .getString(R.string.switch_sim_Description, currentCardSlot + 1);
        simSelectorView.setContentDescription(des);
    }

    private void showPopupWindow(View sourceView, ComposeMessageFragment cmf, Activity activity) {
        // Slot 0 is added first and slot 1 second, so a row's position equals its slot index,
        // which onPopupItemClick relies on.
        simCardItems = new ArrayList<>(2);
        int[] icons = getCardIcons(cmf);

        simCardItems.add(new SimCardItem(icons[0], SimInfoManager.getInstance().getCardName(0),
                DialogStyler.getCardNumber(0)));

        simCardItems.add(new SimCardItem(icons[1], SimInfoManager.getInstance().getCardName(1),
                DialogStyler.getCardNumber(1)));

        simCardAdapter = new SimCardAdapter(activity, simCardItems);
        simPopupWindow = new HwListPopupWindow(activity);
        simPopupWindow.setAdapter(simCardAdapter);
        simPopupWindow.setOnItemClickListener((parent, view, position, id) ->
                onPopupItemClick(cmf, activity, parent, view, position, id));
        simPopupWindow.setOnDismissListener(this::onPopupDismiss);
        simPopupWindow.setAnchorView(sourceView);
        // The popup width is set to the widest measured row, so names and numbers are not clipped.
        int wrapWidth = measureMaxItemWidth(simCardAdapter, activity);
        simPopupWindow.setContentWidth(wrapWidth);
        simPopupWindow.setModal(true);
        int hOffset = activity.getResources().getDimensionPixelSize
                (R.dimen.multi_sim_pop_window_horizontal_offset);
        // In right-to-left layouts the popup shifts left by its whole width; otherwise it shifts
        // by a fixed dimension.
        if (DialogStyler.isRtlLayout()) {
            simPopupWindow.setHorizontalOffset(-wrapWidth);
        } else {
            simPopupWindow.setHorizontalOffset(-hOffset);
        }
        // The dimension depends on whether the attachment or smiley panel is showing, and it is
        // negated to lift the popup above the anchor.
        int vOffset = activity.getResources().getDimensionPixelSize(cmf.isAttachOrSmileyShow()
                ? R.dimen.multi_sim_pop_window_portrait_offset :
                R.dimen.multi_sim_pop_window_default_portrait_offset);
        simPopupWindow.setVerticalOffset(-vOffset);
        // The popup is marked as not needing the soft keyboard, so it can overlap the keyboard.
        simPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        simPopupWindow.show();
    }

    /**
     * Maps a row icon to the selector-button icon. The RCS card 1 and card 2 icons get their RCS
     * variants and SMS card 2 gets plain 2; anything else, SMS card 1 included, falls to plain 1.
     */
    private int getSwitchIconRes(int slotIcon) {
        switch (slotIcon) {
            case R.drawable.ic_rcs_card1:
                return R.drawable.ic_message_switchsimcard_1_rcs;
            case R.drawable.ic_rcs_card2:
                return R.drawable.ic_message_switchsimcard_2_rcs;
            case R.drawable.ic_sms_card2:
                return R.drawable.ic_message_switchsimcard_2;
            default:
                return R.drawable.ic_message_switchsimcard_1;
        }
    }

    private void onCardSelected(int cardIndex, ComposeMessageFragment cmf) {
        // The statistic and the log run before the equality check, so reselecting the current slot
        // is still counted but changes nothing.
        StatisticalHelper.reportIncrementCount(cmf.getContext(), 2394);

        CspLog.infoFormatted("ComposeMessageMultiSimView",
                " menuItemClick slotId: %{public}s, mCurrentCardSlot: %{public}s"
                        + " isRcsMode: %{public}s, mMainCardSlot: %{public}s",
                cardIndex, currentCardSlot,
                FeatureManager.getBackgroundRcseMmsExt().isRcsMode(), mainCardSlot);

        if (currentCardSlot == cardIndex) {
            return;
        }
        // The slot is stored globally and on the fragment before the RCS, send-button and menu
        // refreshes run.
        currentCardSlot = cardIndex;
        MmsConfig.setCurrentSlot(currentCardSlot);
        cmf.setCurrentCardSlot(currentCardSlot);
        // updateRcsMode is called only when shouldUseRcs holds; the send button and RCS menu are
        // refreshed on every real change.
        if (shouldUseRcs(cardIndex, cmf)) {
            cmf.updateRcsMode();
        }
        cmf.updateSendButtonView();
        cmf.updateRcsMenu();

        // With follow-default, the Beidou slot tracks the user's choice, and a satellite compose
        // fragment is told the setting changed.
        if (followSystemDefault) {
            BeidouMessageManager.setSlotId(currentCardSlot);
            if (cmf instanceof SatelliteComposeMessageFragment) {
                SatelliteComposeMessageFragment scmf = (SatelliteComposeMessageFragment) cmf;
                scmf.onBeidouSettingChanged();
            }
        }
    }

    private void refreshCardIcon() {
        // Does nothing before bindView has found the icon, or when multi-SIM is not active.
        if (simCardIcon == null || !DialogStyler.isMultiSimActive()) {
            return;
        }
        simCardIcon.setBackgroundResource(
                getSwitchIconRes(getIconForSlot(currentCardSlot)));
        updateSelectorDescription();
        // Only the main slot's row is refreshed in an open popup, after its index is
        // bounds-checked against the row list (0 to size-1).
        if (simPopupWindow != null && simPopupWindow.isShowing()
                && mainCardSlot >= 0 && simCardItems != null && mainCardSlot < simCardItems.size()) {
            simCardItems.get(mainCardSlot).setSlotIcon(getIconForSlot(mainCardSlot));
            if (simCardAdapter != null) {
                simCardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Needs simSelectorView to be set whenever followSystemDefault is true and satellite mode is
     * off, because the branches below use it unchecked.
     */
    private void updateVisibilityForSims(Context context) {
        if (satelliteMode) {
            CspLog.info("ComposeMessageMultiSimView", "bdsatellite updateViewForBeidou Ip msg hide");
            if (simSelectorView != null) {
                simSelectorView.setVisibility(View.GONE);
            }
            return;
        }
        // Without follow-default, visibility is left to bindView and the state-change handlers.
        if (!followSystemDefault) {
            return;
        }
        boolean beidou0 = SatelliteUtils.isBeidouAccountValid(context, 0);
        boolean beidou1 = SatelliteUtils.isBeidouAccountValid(context, 1);
        // Neither Beidou account valid hides the selector; both valid shows it and syncs the
        // Beidou slot to the current slot.
        if (!beidou0 && !beidou1) {
            simSelectorView.setVisibility(View.GONE);
        } else if (beidou0 && beidou1) {
            BeidouMessageManager.setSlotId(currentCardSlot);
            simSelectorView.setVisibility(View.VISIBLE);
        } else {
            // Only one slot qualifies: hide the selector and pin that slot
            simSelectorView.setVisibility(View.GONE);
            // For example, only slot 1 valid hides the selector and sets the Beidou slot to 1.
            BeidouMessageManager.setSlotId(beidou0 ? 0 : 1);
        }
    }

    private int getIconForSlot(int slot) {
        // Any slot other than 1, including -1, reads index 0, so the two-entry array is never
        // indexed out of range.
        return simCardIcons[slot == 1 ? 1 : 0];
    }

    /**
     * Tries the saved last choice when the fragment asks for it, then the message at the adapter's
     * last position, and otherwise falls back to the main slot.
     */
    private int getRecentSimCard(ComposeMessageFragment cmf) {
        int cardIndex = mainCardSlot;
        if (cmf == null) {
            return cardIndex;
        }
        if (cmf.isNeedUseLastChooseSimCard()) {
            int cardValue = PreferenceUtils.getLastOperationSimSubId(cmf.getContext());
            // A negative saved value means nothing was saved. The saved value is the popup
            // position, which equals the slot index.
            return cardValue < 0 ? mainCardSlot : cardValue;
        }

        MessageListCursorAdapter adapter = cmf.getListAdapter();
        if (adapter == null) {
            return cardIndex;
        }
        int itemCount = adapter.getMessageCount();
        if (itemCount <= 0) {
            return cardIndex;
        }
        Object item = adapter.getItem(itemCount - 1);
        if (!(item instanceof Cursor)) {
            return cardIndex;
        }
        Cursor cursor = (Cursor) item;
        try {
            // Column 0 holds the message type and column 5 the subscription id. A chat row with
            // the RCS menu shown picks the main slot; otherwise the slot comes from the
            // subscription id, and any result other than 0 or 1 falls back to the main slot.
            String msgType = cursor.getString(0);
            if ("chat".equals(msgType) && cmf.isNeedShowRcsMenu()) {
                cardIndex = mainCardSlot;
            } else {
                cardIndex = DialogStyler.getSlotIdBySubId(cursor.getInt(5));
                if (cardIndex != 0 && cardIndex != 1) {
                    cardIndex = mainCardSlot;
                }
            }
        } catch (IllegalArgumentException e) {
            // If reading a column throws, cardIndex still holds the main slot, and that is
            // returned.
            CspLog.error("ComposeMessageMultiSimView", "getRecentSimCard has exception.");
        }
        return cardIndex;
    }

    private int[] getCardIcons(ComposeMessageFragment cmf) {
        int[] icons = new int[2];
        // RCS off or follow-default gives the plain SMS pair. Otherwise at most one RCS icon
        // appears, and only on the main slot.
        if (!FeatureManager.getBackgroundRcsProfile().isRcsServiceEnabledAndUserLogin()
                || followSystemDefault) {
            icons[0] = R.drawable.ic_sms_card1;
            icons[1] = R.drawable.ic_sms_card2;
            return icons;
        }
        switch (currentCardSlot) {
            case 0:
                // When the current slot is the main slot, its RCS icon needs global RCS mode. When
                // the current slot is the other slot, the main slot gets the icon if
                // isRcsAvailable holds. For example, current 0, main 1 and RCS available give {SMS
                // 1, RCS 2}.
                if (mainCardSlot == 0 && FeatureManager.getBackgroundRcseMmsExt().isRcsMode()) {
                    icons[0] = R.drawable.ic_rcs_card1;
                    icons[1] = R.drawable.ic_sms_card2;
                } else if (mainCardSlot == 1 && isRcsAvailable(cmf)) {
                    icons[0] = R.drawable.ic_sms_card1;
                    icons[1] = R.drawable.ic_rcs_card2;
                } else {
                    icons[0] = R.drawable.ic_sms_card1;
                    icons[1] = R.drawable.ic_sms_card2;
                }
                break;
            case 1:
                if (mainCardSlot == 1 && FeatureManager.getBackgroundRcseMmsExt().isRcsMode()) {
                    icons[0] = R.drawable.ic_sms_card1;
                    icons[1] = R.drawable.ic_rcs_card2;
                } else if (mainCardSlot == 0 && isRcsAvailable(cmf)) {
                    icons[0] = R.drawable.ic_rcs_card1;
                    icons[1] = R.drawable.ic_sms_card2;
                } else {
                    icons[0] = R.drawable.ic_sms_card1;
                    icons[1] = R.drawable.ic_sms_card2;
                }
                break;
            // A current slot outside 0 and 1 uses only isRcsAvailable to pick the main slot's
            // icon.
            default:
                if (mainCardSlot == 0 && isRcsAvailable(cmf)) {
                    icons[0] = R.drawable.ic_rcs_card1;
                    icons[1] = R.drawable.ic_sms_card2;
                } else if (mainCardSlot == 1 && isRcsAvailable(cmf)) {
                    icons[0] = R.drawable.ic_sms_card1;
                    icons[1] = R.drawable.ic_rcs_card2;
                } else {
                    icons[0] = R.drawable.ic_sms_card1;
                    icons[1] = R.drawable.ic_sms_card2;
                }
        }
        return icons;
    }

    private boolean isRcsAvailable(ComposeMessageFragment cmf) {
        if (cmf == null) {
            return false;
        }
        // With the RCS feature on and the user logged in, RCS is available unless the contact is
        // an email address or the conversation is multi-party. Otherwise the fragment's RCS-menu
        // flags decide.
        if (FeatureFlags.isRcsFeatureEnabled()
                && FeatureManager.getBackgroundRcsProfile().isRcsServiceEnabledAndUserLogin()) {
            return !cmf.isEmailContact() && !cmf.isMultiXmsConv();
        }
        return cmf.isNeedShowRcsMenu() || cmf.isNeedShowRcsMenuInNew();
    }

    private boolean shouldUseRcs(int cardIndex, ComposeMessageFragment cmf) {
        // Already being in RCS mode is enough, so switching away from the main slot still
        // refreshes the mode. Otherwise only the main slot with RCS available qualifies.
        if (FeatureManager.getBackgroundRcseMmsExt().isRcsMode()) {
            return true;
        }
        return cardIndex == mainCardSlot && isRcsAvailable(cmf);
    }

    /**
     * True if either card is absent, either state is 0, or the slot is fixed with switching
     * disallowed; for example, states (5, 0) give true.
     */
    private boolean needsSingleSimDisplay(int state0, int state1) {
        return !(DialogStyler.isCardPresent(0)
                && DialogStyler.isCardPresent(1))
                || (state0 == 0)
                || (state1 == 0)
                || (MmsConfig.isFixedSlotMode() && !MmsConfig.isFixedSlotSwitchAllowed());
    }

    private void onSelectorClick(ComposeMessageFragment cmf, View selectorView) {
        Activity activity = cmf.getActivity();
        showPopupWindow(selectorView, cmf, activity);
    }

    private void onPopupItemClick(ComposeMessageFragment cmf, Activity activity,
                                  AdapterView<?> parent, View view, int position, long id) {
        if (simPopupWindow == null) {
            return;
        }
        onCardSelected(position, cmf);
        PreferenceUtils.setLastOperationSimSubId(activity, position);
        // dismiss fires onPopupDismiss, which clears the rows; the popup field itself is nulled
        // here.
        simPopupWindow.dismiss();
        simPopupWindow = null;
    }

    /**
     * Only the rows and the adapter are released; callers null the popup field.
     */
    private void onPopupDismiss() {
        if (simCardItems != null) {
            simCardItems.clear();
            simCardItems = null;
        }
        simCardAdapter = null;
    }

    private int measureMaxItemWidth(SimCardAdapter adapter, Activity activity) {
        // UNSPECIFIED specs let each row report its natural width, and the temporary FrameLayout
        // serves as the parent during inflation. With no rows the width is 0.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        int itemCount = adapter.getCount();
        int itemViewType = 0;
        FrameLayout tempParent = null;
        View itemView = null;
        for (int i = 0; i < itemCount; i++) {
            int type = adapter.getItemViewType(i);
            // A cached row view is dropped whenever the view type changes, so a row is never
            // reused across types.
            if (type != itemViewType) {
                itemViewType = type;
                itemView = null;
            }
            if (tempParent == null) {
                tempParent = new FrameLayout(activity);
            }
            itemView = adapter.getView(i, itemView, tempParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(itemView.getMeasuredWidth(), maxWidth);
        }
        return maxWidth;
    }

    /**
     * Neither setter refreshes the view or the icons.
     */
    public void setLastSlot(int slot) {
        this.lastCardSlot = slot;
    }

    public void setMainSlot(int slot) {
        this.mainCardSlot = slot;
    }

    /**
     * The selector is hidden for either value. Turning the mode off does not show it again; the
     * next state handler decides.
     */
    public void setSatelliteMode(boolean mode) {
        satelliteMode = mode;
        if (simSelectorView != null) {
            simSelectorView.setVisibility(View.GONE);
        }
    }

    public void dismissPopup() {
        // Dismissing runs onPopupDismiss, which clears the rows too.
        if (simPopupWindow != null && simPopupWindow.isShowing()) {
            simPopupWindow.dismiss();
            simPopupWindow = null;
        }
    }

    public int getLastSlot() {
        return lastCardSlot;
    }

    public int getMainSlot() {
        return mainCardSlot;
    }

    public void init(boolean followDefault) {
        mainCardSlot = HwSimUtils.getDefault4GSlotId2();
        // A fixed slot with switching disallowed overrides the default 4G slot; all three slot
        // fields then start equal.
        if (MmsConfig.isFixedSlotMode() && !MmsConfig.isFixedSlotSwitchAllowed()) {
            mainCardSlot = MmsConfig.getFixedSlot();
        }
        currentCardSlot = lastCardSlot = mainCardSlot;
        followSystemDefault = followDefault;
    }

    /**
     * The parameter shadows the field: the hide check uses the argument, but
     * updateVisibilityForSims reads the field set in init.
     */
    public void bindView(ComposeMessageFragment cmf, boolean followSystemDefault) {
        if (cmf == null || cmf.getActivity() == null) {
            return;
        }
        simSelectorView =
                cmf.getActivity().findViewById(R.id.compose_multi_simcard_selector);
        AccessibilityUtils.applyAccessibility(cmf.getActivity(), simSelectorView);
        simSelectorView.setOnClickListener(v -> onSelectorClick(cmf, v));
        updateSelectorDescription();
        // This check only hides the selector; showing it is left to the layout, or to
        // updateVisibilityForSims when both Beidou accounts are valid.
        if (SatelliteUtils.isTianTongSatelliteModeOn()
                || !DialogStyler.isCardPresent(0)
                || !DialogStyler.isCardPresent(1)
                || followSystemDefault
                || (MmsConfig.isFixedSlotMode() && !MmsConfig.isFixedSlotSwitchAllowed())) {
            simSelectorView.setVisibility(View.GONE);
        }
        updateVisibilityForSims(cmf.getContext());
        // The icon is looked up last, so refreshCardIcon does nothing until here.
        simCardIcon = simSelectorView.findViewById(R.id.compose_simcard_icon);
    }

    /**
     * The selector's taps go to the compose screen given, and its icons follow that screen's
     * cards.
     */
    public void setSimListener(ComposeMessageFragment cmf) {
        if (simSelectorView == null || cmf == null) {
            return;
        }
        simSelectorView.setOnClickListener(v -> onSelectorClick(cmf, v));
        // Icons are recomputed from this fragment's RCS state right away.
        refreshCardIcons(cmf);
    }

    public void initSimIconBg(ComposeMessageFragment cmf) {
        // Runs only when multi-SIM is enabled and switching is allowed. With follow-default, the
        // Beidou slot overrides the recent slot.
        if (DialogStyler.isMultiSimEnabled()
                && (!MmsConfig.isFixedSlotMode() || MmsConfig.isFixedSlotSwitchAllowed())) {
            int recentSimCard = getRecentSimCard(cmf);
            if (followSystemDefault
                    && recentSimCard != BeidouMessageManager.getSlotId()) {
                recentSimCard = BeidouMessageManager.getSlotId();
            }
            CspLog.info("ComposeMessageMultiSimView",
                    "initSimIconBg recentSimCard: " + recentSimCard);
            // After init the current slot equals the main slot, so if the recent slot is also the
            // main slot, onCardSelected only counts and logs.
            onCardSelected(recentSimCard, cmf);
        }
    }

    public boolean isMainSlotSelected() {
        return currentCardSlot == mainCardSlot;
    }

    public boolean isSelectorFocused() {
        // simCardIcon is set after simSelectorView in bindView, so a non-null icon implies the
        // container is set.
        return simCardIcon != null && simSelectorView.hasFocus();
    }

    public void logSlotState() {
        CspLog.infoFormatted("ComposeMessageMultiSimView",
                "mMainCardSlot: %{public}s, mCurrentCardSlot: %{public}s",
                mainCardSlot, currentCardSlot);
    }

    public void onSimStateChanged(Context context, int slot0State, int slot1State) {
        // Satellite mode returns before dismissPopup, so an open popup stays open; every other
        // path dismisses it, even without a bound view.
        if (satelliteMode) {
            CspLog.info("ComposeMessageMultiSimView",
                    "bdsatellite onSimStateChanged Ip msg hide");
            if (simSelectorView != null) {
                simSelectorView.setVisibility(View.GONE);
            }
            return;
        }
        if (simSelectorView != null) {
            if (followSystemDefault) {
                updateVisibilityForSims(context);
                refreshCardIcon();
            } else {
                // Without follow-default, the selector is hidden for the TianTong satellite mode,
                // a single-SIM condition or active SIM isolation, and shown otherwise.
                if (SatelliteUtils.isTianTongSatelliteModeOn()
                        || needsSingleSimDisplay(slot0State, slot1State)) {
                    simSelectorView.setVisibility(View.GONE);
                } else if (SelleZaManager.getInstance().isSimIsolationActive()) {
                    simSelectorView.setVisibility(View.GONE);
                } else {
                    simSelectorView.setVisibility(View.VISIBLE);
                }
            }
        }
        dismissPopup();
    }

    public void refreshCardIcons(ComposeMessageFragment cmf) {
        // The icons must be replaced before refreshCardIcon, which reads simCardIcons.
        simCardIcons = getCardIcons(cmf);
        refreshCardIcon();
    }

    public void onVoWifiChanged(Context context, int oldSubId) {
        if (satelliteMode) {
            CspLog.info("ComposeMessageMultiSimView",
                    "bdsatellite onVoWifiChanged Ip msg hide");
            if (simSelectorView != null) {
                simSelectorView.setVisibility(View.GONE);
            }
            return;
        }
        if (simSelectorView != null && DialogStyler.isMultiSimAvailable(context)) {
            if (followSystemDefault) {
                updateVisibilityForSims(context);
                refreshCardIcon();
            } else {
                if (SatelliteUtils.isTianTongSatelliteModeOn()) {
                    simSelectorView.setVisibility(View.GONE);
                    CspLog.info("ComposeMessageMultiSimView", "sSatelliteModeOn on");
                    return;
                }
                // An oldSubId of 1 or 2 marks slot 0 or slot 1 active whatever isSlotActive says;
                // for example, oldSubId 2 makes slot2Active true.
                boolean slot1Active = (oldSubId == 1) || DialogStyler.isSlotActive(context, 0);
                boolean slot2Active = (oldSubId == 2) || DialogStyler.isSlotActive(context, 1);
                // Both slots must be active, switching allowed and SIM isolation off for the
                // selector to show. Unlike onSimStateChanged, no popup is dismissed.
                if (slot1Active && slot2Active && (!MmsConfig.isFixedSlotMode()
                        || MmsConfig.isFixedSlotSwitchAllowed()) && !SelleZaManager.getInstance()
                        .isSimIsolationActive()) {
                    CspLog.info("ComposeMessageMultiSimView", "onReceive both active");
                    simSelectorView.setVisibility(View.VISIBLE);
                } else {
                    CspLog.info("ComposeMessageMultiSimView", "onReceive not both active");
                    simSelectorView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only the icon can change after construction; refreshCardIcon uses this to update the main
     * slot's row in place.
     */
    public static class SimCardItem {
        private int slotIcon;
        private String cardName;
        private String cardNumber;

        public SimCardItem(int slotIcon, String cardName, String cardNumber) {
            this.slotIcon = slotIcon;
            this.cardName = cardName;
            this.cardNumber = cardNumber;
        }

        private String getCardName() {
            return cardName;
        }

        private String getCardNumber() {
            return cardNumber;
        }

        private int getSlotIcon() {
            return slotIcon;
        }

        public void setSlotIcon(int newIcon) {
            this.slotIcon = newIcon;
        }
    }

    /**
     * The item list is shared with the outer class, so in-place icon changes followed by
     * notifyDataSetChanged redraw the rows.
     */
    public static class SimCardAdapter extends BaseAdapter {
        private List<SimCardItem> cardItems;
        private Context context;

        private SimCardAdapter(@NonNull Context context, @NonNull List<SimCardItem> items) {
            this.cardItems = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return cardItems.size();
        }

        @Override
        public Object getItem(int position) {
            return cardItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not used.
            View view = View.inflate(context, R.layout.simcard_selector_item, null);
            if (view != null) {
                HwImageView cardIcon = view.findViewById(R.id.semcard_selector_icon);
                cardIcon.setImageResource(cardItems.get(position).getSlotIcon());
                HwTextView cardName = view.findViewById(R.id.simcard_selector_cardname);
                cardName.setText(cardItems.get(position).getCardName());
                HwTextView cardPhoneNumber = view.findViewById(R.id.simcard_selector_cardnumber);
                String phoneNumber = cardItems.get(position).getCardNumber();
                // An empty or null number hides the number field.
                if (TextUtils.isEmpty(phoneNumber)) {
                    cardPhoneNumber.setVisibility(View.GONE);
                } else {
                    cardPhoneNumber.setText(phoneNumber);
                }
                // Position 0 gets the card 1 text, and any other position gets the card 2 text.
                String simText = position == 0
                        ? context.getResources().getString(R.string.send_by_card1_Description)
                        : context.getResources().getString(R.string.send_by_card2_Description);
                String cardNameString = cardItems.get(position).getCardName();
                // A null number becomes empty in the description, and the name is joined to the
                // number with no separator.
                String phoneNumberString = phoneNumber == null ? "" : phoneNumber;
                view.setContentDescription(simText + " "
                        + cardNameString + phoneNumberString);
            }
            return view;
        }
    }
}
