/*
 * Drives the conversation screen's media picker panel on behalf of a host. showMediaPicker and the
 * select-panel methods wrap each change in onTransitionBegin and onTransitionEnd, so
 * host.onPanelIdle fires only when the nesting count returns to zero. Inside that pair they ask
 * the inner MediaPickerToggle to show or hide, and they tell the host whether input is available.
 * The toggle finds or creates a MediaPickerView fragment tagged "mediapicker" and gives it a
 * listener. That listener forwards picker events to the host and reports a type code for the
 * current chooser. Picker height is always the larger of the two stored heights, and several query
 * methods simply return isShowing().
 */
package input;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import app.rcs3.FeatureFlags;
import attachment.PendingAttachment;
import com.android.mms.attachment.ui.conversation.HwCustConversationInputManager;
import com.android.mms.attachment.ui.mediapicker.AttachmentChooser;
import com.android.mms.attachment.ui.mediapicker.GalleryMediaChooser;
import com.android.mms.attachment.ui.mediapicker.ImageChooserFragment;
import com.android.mms.attachment.ui.mediapicker.LocationChooser;
import com.android.mms.attachment.ui.mediapicker.MediaChooserBase;
import com.android.mms.attachment.ui.mediapicker.MediaPickerPanel;
import com.android.mms.attachment.ui.mediapicker.MediaPickerView;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.util.HwMessageUtils;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

import config.BuildFlags;

public class ConversationInputManager implements InputPanel.PanelListener {
    private static final String TAG = "ConversationInputManager";

    /**
     * getPanelHeight reads these two heights and uses the larger one.
     */
    private int heightPrimary;
    private int heightSecondary;
    /**
     * Counts open transitions. Each onTransitionBegin must be matched by an onTransitionEnd for
     * the host to see onPanelIdle.
     */
    private int busyCount;
    /**
     * Set to true only by a user-initiated hideMediaPicker or by setPickerDismissed. Nothing else
     * in this class clears it.
     */
    private boolean pickerDismissed = false;
    /**
     * Passed to the picker each time show or showWithType runs, so a change takes effect on the
     * next show.
     */
    private boolean allowDraft = false;
    private Context context;

    /**
     * Built through HwCustUtils.createObj and may be null. hide() checks it before use.
     */
    private HwCustConversationInputManager customInputManager = null;

    /**
     * Interface for objects that know how to deal with a ConversationInputManager
     */
    public interface ConversationInputHost {

        /**
         * Prompt to temporarily set or reset the "loading" state.
         *
         * @param loading a flag indicating if the attached media is currently loading or not
         */
        void setLoading(boolean loading);

        /**
         * Create a new media picker.
         */
        MediaPickerView createMediaPicker();

        /**
         * Notify the host that a pending attachment is about to be added.
         */
        void onAttachmentSelected(PendingAttachment attachment);

        void onChooserSelected(MediaChooserBase chooser);

        /**
         * Notify the host that a pending attachment has updated.
         *
         * @param index the index of the changed attachment
         * @param attachment the changed attachment
         */
        void onAttachmentChanged(int index, PendingAttachment attachment);

        /**
         * Mark the attachments as doing work.
         *
         * @param updating {@code true} if the attachments needs to show the "updating" state
         */
        void setAttachmentsUpdating(boolean updating);

        /**
         * Notify the host that a set of pending attachments has been selected.
         */
        void onAttachmentsSelected(Collection<PendingAttachment> attachments);

        /**
         * Notify the host that a chooser of the given type is shown or hidden.
         */
        void onPanelShown(boolean keyboardShowing, int selectType);

        /**
         * Indicate that all panel transitions have finished.
         */
        void onPanelIdle();

        /**
         * Toggle the visibility of the input bar.
         */
        void setInputBarVisible(boolean visible);

        /**
         * Update the input availability as a panel is shown or hidden.
         *
         * @param available true when a panel is being shown, false otherwise
         */
        void setInputAvailable(boolean available);
    }

    private final ConversationInputHost host;
    private final FragmentManager fragmentManager;
    /**
     * Created once in the constructor and never reassigned here.
     */
    private MediaPickerToggle mediaPicker;


    public ConversationInputManager(Context context,
            final FragmentManager fragmentManager,
            final ConversationInputHost host) {
        this.context = context;
        this.host = host;
        this.fragmentManager = fragmentManager;

        // The toggle gets this manager as its PanelListener. Its setShowing calls therefore move
        // busyCount and can trigger onPanelIdle.
        this.mediaPicker = new MediaPickerToggle(this);
        customInputManager = (HwCustConversationInputManager) HwCustUtils.createObj(HwCustConversationInputManager.class,
                new Object[0]);
    }

    /**
     * The instanceof checks run in order and the first match wins. Any chooser that matches none
     * of them is reported as 103. With a null chooser or host, nothing is reported.
     */
    private void reportPickerType(boolean show, @Nullable MediaChooserBase item) {
        if (null == item || null == host) {
            return;
        }
        // Report the type code of the chooser to the host
        if (item instanceof ImageChooserFragment) {
            host.onPanelShown(show, 102);
        } else if (item instanceof GalleryMediaChooser) {
            host.onPanelShown(show, 101);
        } else if (item instanceof LocationChooser) {
            host.onPanelShown(show, 104);
        } else if (item instanceof AttachmentChooser) {
            host.onPanelShown(show, 105);
        } else {
            host.onPanelShown(show, 103);
        }
    }

    public void showMediaPicker(boolean show, boolean animate) {
        CspLog.infoWithArgs(TAG, "showHideMediaPicker show : %{public}b animate : %{public}b", show, animate);
        showHideInternal(mediaPicker, show, animate);
    }

    /**
     * Shows or hides the panel view directly. It skips busyCount, the host's input-availability
     * calls and the showing flag, and does nothing if the panel is already in the requested state.
     */
    public void setMediaPickerShown(boolean show, boolean animate) {
        if (mediaPicker == null || mediaPicker.getPanel() == null ) {
            return;
        }
        if (mediaPicker.getPanel().isPanelShown() == show) {
            return;
        }
        mediaPicker.getPanel().setShown(show, animate);
    }

    /**
     * Unlike showHideInternal, this runs even when panel.showing already equals show, so a shown
     * panel can switch to another chooser type. It returns true for any non-null panel.
     */
    public boolean showSelectPanel(InputPanel panel, boolean show, boolean animate, int selectType) {
        if (panel == null) {
            return false;
        }
        CspLog.debug(TAG, "showSelectByType mShowing : %{public}b show : %{public}b animate : %{public}b selectType : %{public}d", panel.showing,show,animate,selectType);
        // This outer pair keeps busyCount above zero while setShowing nests its own pair. For
        // example, the count goes 0 to 1 here, 1 to 2 in setShowing, 2 to 3 and back to 2 in
        // onPanelShown, and 2 to 1 at setShowing's end. onTransitionEnd below then takes it to 0
        // and onPanelIdle fires once.
        onTransitionBegin();
        boolean shouldAnimate = false;
        if (!show) {
            shouldAnimate = panel.hide(animate);
            host.setInputAvailable(false);
        } else {
            shouldAnimate = panel.showWithType(animate, selectType);
            host.setInputAvailable(true);
        }
        // setShowing runs only when the panel reports success, so the flag follows the picker's
        // real active state.
        if (shouldAnimate) {
            panel.setShowing(show);
        }
        onTransitionEnd();
        return true;
    }

    public void showSelectLocation(boolean show, boolean animate, int selectType) {
        CspLog.infoWithArgs(TAG, "showSelectLocation show : %{public}b animate : %{public}b selectType : %{public}d", show, animate, selectType);
        showSelectPanel(mediaPicker, show, animate, selectType);
    }

    public void updateSelectPanel(boolean show, boolean animate, int selectType) {
        showSelectPanel(mediaPicker, show, animate, selectType);
    }

    public void setMediaListener(MagicActionBar actionBar) {
        mediaPicker.setPickerListener(actionBar);
    }

    /**
     * The picker is refreshed only when MMS is enabled and safe insets are disabled. With no
     * picker fragment yet, refreshPicker does nothing.
     */
    public void resetMediaPicker() {
        if (mediaPicker == null || !MmsConfig.isMmsEnabled()) {
            return;
        }
        if (!SafeInsetsUtils.isSafeInsetsEnabled()) {
            mediaPicker.refreshPicker();
        }
    }

    @Override
    public void onTransitionBegin() {
        busyCount++;
    }

    @Override
    public void onTransitionEnd() {
        // The count is decremented before the test, so idle is reported only on the exact step
        // back to zero.
        if (--busyCount == 0) {
            host.onPanelIdle();
        }
    }

    @Override
    public void onPanelShown(final InputPanel panel) {
        // Called from setShowing(true). The empty begin/end pair fires onPanelIdle here only if no
        // outer transition is still open.
        onTransitionBegin();
        onTransitionEnd();
    }

    public int getPanelHeight() {
        // For example, 800 and 600 give 800, and equal heights return that same value.
        return (heightPrimary <= heightSecondary) ? heightSecondary : heightPrimary;
    }

    public boolean isMediaPickerVisible() {
        // Reflects chooserVisible, which the listener sets, rather than the panel's showing flag.
        return mediaPicker.chooserVisible;
    }

    public int getSelectedCount() {
        return (mediaPicker != null) ? mediaPicker.getItemCount():0;
    }

    @Nullable
    public MediaChooserBase getCurrentItem() {
        return (mediaPicker != null && mediaPicker.picker != null)
                ? mediaPicker.picker.getCurrentChooser():null;
    }

    public boolean isShowing() {
        return mediaPicker.showing;
    }

    /**
     * Indicates if the media picker is open and a chooser other than the gallery is shown
     */
    public boolean isAttachmentPickerOpen() {
        // True only when a picker exists, a chooser is visible, and that chooser is not a
        // GalleryMediaChooser.
        return mediaPicker != null && mediaPicker.picker != null
                && mediaPicker.chooserVisible
                && !(mediaPicker.picker.getCurrentChooser() instanceof GalleryMediaChooser);
    }

    public boolean isPickerAnimating() {
        return mediaPicker.isPickerTransitioning();
    }

    public boolean isPickerDismissed() {
        return pickerDismissed;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mediaPicker) {
            mediaPicker.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the media picker if it is showing and removes it.
     *
     * @param animated whether to animate the hiding
     * @param isFromUser whether the picker is dismissed by the user
     */
    public void hideMediaPicker(final boolean animated, final boolean isFromUser) {
        // The cancel report goes out before hiding, and only if a chooser is visible. removePicker
        // runs even when the panel is not showing, so the fragment is dropped either way.
        if (isShowing()) {
            if (isFromUser) {
                pickerDismissed = true;
            }
            if (isMediaPickerVisible() && null != mediaPicker.picker) {
                reportPickerType(false, mediaPicker.picker.getCurrentChooser());
            }
            showHideInternal(mediaPicker, false, animated);
        }
        mediaPicker.removePicker();
    }

    /**
     * The new larger height is pushed to an existing picker at once. setHeights below stores
     * values without pushing them; they apply the next time a picker is found or created, or when
     * the height is set again.
     */
    public void setHeightPrimary(final int heightPrimary) {
        this.heightPrimary = heightPrimary;
        if (mediaPicker != null) {
            mediaPicker.setPickerHeight(getPanelHeight());
        }
    }

    public void setAllowDraft(final boolean allowDraft) {
        this.allowDraft = allowDraft;
    }

    public void setPickerDismissed(final boolean pickerDismissed) {
        this.pickerDismissed = pickerDismissed;
    }

    public void setHeights(int heightPrimary, int heightSecondary) {
        this.heightPrimary = heightPrimary;
        this.heightSecondary = heightSecondary;
    }

    /**
     * The chooser shown in the media picker, under the name the recycle bin's page uses.
     */
    @Nullable
    public MediaChooserBase getCurrentChooser() {
        return getCurrentItem();
    }

    /**
     * Whether the media picker panel is up.
     */
    public boolean isPanelShown() {
        return isShowing();
    }

    public boolean isMediaShowing() {
        return isShowing();
    }

    public boolean isMediaPickerShowing() {
        return isShowing();
    }

    public boolean isMediaPickerOpen() {
        return isShowing() && isMediaPickerVisible();
    }

    /**
     * Whether the picker's panel fills the page (it is taller than half of it).
     */
    public boolean isMediaPickerFullScreen() {
        // Integer halving: a 1300-pixel panel in a 2400-pixel root gives 1300 > 1200, so the
        // result is true. A hidden or missing panel gives false.
        MediaPickerPanel panel = mediaPicker == null ? null : mediaPicker.getPanel();
        if (panel == null || !panel.isPanelShown()) {
            return false;
        }
        return panel.getHeight() > panel.getRootView().getHeight() / 2;
    }

    /**
     * Whether the picker is shown taller than the keyboard it stands in for.
     */
    public boolean isExpanded() {
        MediaPickerPanel panel = mediaPicker == null ? null : mediaPicker.getPanel();
        // Compares the panel's current height against getPanelHeight, the larger of the two stored
        // heights.
        return panel != null && panel.isPanelShown() && panel.getHeight() > getPanelHeight();
    }

    /**
     * Brings an expanded picker back to the height of the keyboard.
     */
    public void collapse(boolean animate, boolean fromUser) {
        // Only the height is reset, and only when the panel is both shown and taller than
        // getPanelHeight.
        if (isExpanded()) {
            mediaPicker.setPickerHeight(getPanelHeight());
        }
    }

    /**
     * Hides the media picker.
     */
    public void hide(boolean animate, boolean fromUser) {
        hideMediaPicker(animate, fromUser);
    }

    public void setVisible(boolean visible, boolean animate) {
        showMediaPicker(visible, animate);
    }

    /**
     * The picker keeps clear of a display cutout: it takes its panel height again.
     */
    public void updateNotchPadding() {
        // Reapplies the panel height, then refreshes the picker; nothing happens before a picker
        // fragment exists.
        if (mediaPicker != null) {
            mediaPicker.setPickerHeight(getPanelHeight());
            mediaPicker.refreshPicker();
        }
    }

    /**
     * A special case InputPanel that handles the MediaPickerView. This hosts
     * the selection of an image, map, or other attachment types.
     */
    private class MediaPickerToggle extends InputPanel {
        /**
         * Set from the anyChooserSelected flag of onPickerOpened and cleared by onDismissed.
         */
        protected boolean chooserVisible = false;
        /**
         * Null until show or showWithType obtains a fragment, and cleared again by removePicker or
         * when a pending removal is seen.
         */
        private MediaPickerView picker;
        private MediaPickerView.Listener chooserListener = new MediaPickerView.Listener() {

            // Sets the toggle's showing flag from the picker's active state through setShowing,
            // which may nest a transition. It then calls host.onPanelIdle directly, whatever
            // busyCount is.
            private void syncShowing() {
                MediaPickerToggle.this.setShowing(isPickerActive());
                host.onPanelIdle();
            }

            @Override
            public void onPickerOpened(final boolean anyChooserSelected) {
                // chooserVisible is updated after syncShowing and before the type report, so the
                // report uses the current chooser and the new flag.
                host.setLoading(false);
                syncShowing();
                chooserVisible = anyChooserSelected;
                if (MediaPickerToggle.this.picker != null) {
                    reportPickerType(anyChooserSelected, MediaPickerToggle.this.picker.getCurrentChooser());
                }
            }

            @Override
            public void onPickerClosed() {
                syncShowing();
                host.setLoading(false);
            }

            @Override
            public void onAttachmentsSelected(final Collection<PendingAttachment> attachments,
                    final boolean containsWork) {
                // The host learns the updating state before it receives the attachments.
                host.setAttachmentsUpdating(containsWork);
                host.onAttachmentsSelected(attachments);
            }

            @Override
            public void onAttachmentChanged(final int index,
                    final PendingAttachment attachment) {
                host.onAttachmentChanged(index, attachment);
            }

            @Override
            public void onAttachmentSelected(final PendingAttachment attachment) {
                host.onAttachmentSelected(attachment);
            }

            @Override
            public void onChooserSelected(MediaChooserBase mediaChooser) {
                // A null chooser is ignored. For an image chooser with the build feature on, media
                // loading is started. An IllegalStateException from that call is logged and not
                // rethrown.
                if (mediaChooser != null) {
                    host.onChooserSelected(mediaChooser);
                    if ((mediaChooser instanceof ImageChooserFragment) &&
                            BuildFlags.isFeatureEnabled()) {
                        try {
                            ((ImageChooserFragment) mediaChooser).loadMediaOrShowNotice();
                        } catch (IllegalStateException e) {
                            CspLog.error(TAG, "onChooserSelected error, not bound.");
                        }
                    }
                }
            }

            @Override
            public void onDismissed() {
                // Inside this listener, mediaPicker refers to the enclosing manager's field, which
                // is this toggle. Hiding the panel here uses animation and marks input unavailable
                // after the cancel report.
                syncShowing();
                if (host != null) {
                    host.setLoading(false);
                }
                if (picker == null) {
                    return;
                }
                // If any chooser was selected but not chosen, report it has been canceled
                if (chooserVisible) {
                    reportPickerType(false, picker.getCurrentChooser());
                }
                chooserVisible = false;
                if (null != mediaPicker && null != mediaPicker.getPanel()) {
                    mediaPicker.getPanel().setShown(false, true);
                }
                host.setInputAvailable(false);
            }

            @Override
            public void onVisibilityChanged(final boolean isVisible) {
                host.setInputBarVisible(isVisible);
            }

        };

        MediaPickerToggle(InputPanel.PanelListener listener) {
            super(listener, false);
        }

        /**
         * A cached picker is returned as is. The fragment lookup is skipped when the feature flag
         * is off or split mode is on. A found picker that is still transitioning, or is pending
         * removal, is replaced by one from host.createMediaPicker. That new picker goes into the
         * split container only in split mode with a ConversationList context.
         * commitAllowingStateLoss lets the commit proceed after the activity state has been saved.
         * The panel height is applied on each non-cached path.
         */
        private Optional<MediaPickerView> findOrCreatePicker() {
            if (picker != null) {
                return Optional.ofNullable(picker);
            }

            MediaPickerView mediaPicker = FeatureFlags.isFeatureDisabled() || HwMessageUtils.isSplitOn() ? null
                    : (MediaPickerView) fragmentManager.findFragmentByTag(
                            "mediapicker");

            // Don't reuse a picker that is still transitioning.
            if (mediaPicker != null && mediaPicker.isTransitioning()) {
                mediaPicker = null;
            }

            // If we see a picker but it's being removed then create a new one.
            if (mediaPicker == null || mediaPicker.isRemovalPending()) {
                mediaPicker = host.createMediaPicker();
                if (mediaPicker == null) {
                    return Optional.empty();
                }

                fragmentManager.beginTransaction()
                        .replace(HwMessageUtils.isSplitOn() && context instanceof ConversationList ? R.id.mediapicker_container_split : R.id.mediapicker_container,
                                mediaPicker, "mediapicker")
                        .commitAllowingStateLoss();
            }
            mediaPicker.setPanelHeight(getPanelHeight());
            return Optional.ofNullable(mediaPicker);
        }

        private boolean isPickerActive() {
            return picker != null && picker.isActive();
        }

        @Override
        public boolean hide(final boolean animated) {
            if (picker != null) {
                if (picker.isChooserActive()) {
                    ((GalleryMediaChooser) picker.getCurrentChooser()).setSelectable(false);
                }
                picker.hideChooser(animated);
                if (customInputManager != null) {
                    customInputManager.handleBackPressed(picker);
                }
            }
            return !isPickerActive();
        }

        @Override
        public boolean show(final boolean animated) {
            if (picker != null && picker.isRemovalPending()) {
                fragmentManager.beginTransaction()
                        .remove(picker);
                picker = null;
            }
            if (picker == null && !fragmentManager.isDestroyed()) {
                picker = findOrCreatePicker().orElse(null);

                if (picker != null) {
                    picker.setListener(chooserListener);
                }
            }

            if (picker != null) {
                picker.setAllowDraft(allowDraft);
                picker.showChooser(1, animated);
            }
            return isPickerActive();
        }

        @Override
        public boolean showWithType(final boolean animated, int type) {
            if (picker != null && picker.isRemovalPending()) {
                fragmentManager.beginTransaction()
                        .remove(picker);
                picker = null;
            }
            if (picker == null && !fragmentManager.isDestroyed()) {
                picker = findOrCreatePicker().orElse(null);
                if (picker != null) {
                    picker.setListener(chooserListener);
                }
            }

            if (picker != null) {
                picker.setAllowDraft(allowDraft);
                picker.showChooserWithType(type, animated);
            }
            return isPickerActive();
        }

        public MediaPickerPanel getPanel() {
            // Returns null while no picker fragment exists; callers here check for that.
            return picker == null? null : picker.getPanelView();
        }

        public int getItemCount() {
            return picker != null? picker.getSelectedCount():0;
        }

        public boolean isPickerTransitioning() {
            return picker == null? false : picker.isTransitioning();
        }

        public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
            if (null != picker) {
                picker.onActivityResult(requestCode, resultCode, data);
            }
        }

        public void removePicker() {
            // Commits the removal and clears the field, so the next show looks up or creates a
            // fresh fragment.
            if (null != picker) {
                fragmentManager.beginTransaction().remove(picker).commitAllowingStateLoss();
                picker = null;
            }
        }

        public void setPickerHeight(int height) {
            if (null != picker) {
                picker.setPanelHeight(height);
            }
        }

        public boolean setPickerListener(MagicActionBar actionBar) {
            if (picker != null) {
                picker.setActionBar(actionBar);
            }
            // Always returns true, whether or not a picker received the action bar.
            return true;
        }

        public void refreshPicker() {
            if (picker != null) {
                picker.refresh();
            }
        }
    }

    /**
     * Returns false for a null panel or when the panel is already in the requested state, with no
     * transition started. Otherwise it returns true even if the panel failed to change, because
     * setShowing runs only when show or hide reports success.
     */
    public boolean showHideInternal(InputPanel panel, boolean show, final boolean animated) {
        if (panel == null) {
            return false;
        }
        CspLog.debug(TAG, "showHideInternal mShowing : %{public}b show : %{public}b animate : %{public}b", panel.showing, show, animated);
        if (panel.showing == show) {
            return false;
        }
        onTransitionBegin();
        boolean shouldAnimate = false;
        if (!show) {
            shouldAnimate = panel.hide(animated);
            host.setInputAvailable(false);
        } else {
            shouldAnimate = panel.show(animated);
            host.setInputAvailable(true);
        }
        if (shouldAnimate) {
            panel.setShowing(show);
        }
        onTransitionEnd();
        return true;
    }
}
