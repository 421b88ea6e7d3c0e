package com.android.mms.attachment.ui.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.MagicActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import attachment.PendingAttachment;

/**
 * The media picker of the compose screen: a panel under the editor with a tab for each chooser
 * (pictures, camera, files, location) over the chooser shown. What the choosers pick goes to the
 * listener, at once or, while the action bar collects several, when the user confirms them.
 */
public class MediaPickerView extends MediaPickerFragment {
    /** The choosers a picker offers: pictures of the gallery, the camera, files, a location. */
    public static final int MEDIA_TYPE_IMAGE = 0x01;
    public static final int MEDIA_TYPE_CAMERA = 0x02;
    public static final int MEDIA_TYPE_FILE = 0x04;
    public static final int MEDIA_TYPE_LOCATION = 0x08;
    public static final int MEDIA_TYPE_ALL = 0xFFFF;

    private static final String TAG = "MediaPickerView";

    /**
     * Told what happens in the picker.
     */
    public interface Listener {
        void onPickerOpened(boolean anyChooserSelected);

        void onPickerClosed();

        void onAttachmentsSelected(Collection<PendingAttachment> attachments, boolean containsWork);

        void onAttachmentChanged(int index, PendingAttachment attachment);

        void onAttachmentSelected(PendingAttachment attachment);

        void onChooserSelected(MediaChooserBase chooser);

        void onDismissed();

        void onVisibilityChanged(boolean isVisible);
    }

    private final int supportedTypes;

    private final List<MediaChooserBase> choosers = new ArrayList<>();

    private final List<PendingAttachment> selection = new ArrayList<>();

    private Listener listener;

    private MagicActionBar actionBar;

    private MediaPickerPanel panel;

    private LinearLayout tabStrip;

    private int containerId;

    private MediaChooserBase currentChooser;

    private int pendingChooser = -1;

    private boolean open;

    private boolean allowDraft;

    private int panelHeight;

    public MediaPickerView() {
        this(MEDIA_TYPE_ALL);
    }

    public MediaPickerView(Context context) {
        this(MEDIA_TYPE_ALL);
    }

    protected MediaPickerView(int supportedTypes) {
        this.supportedTypes = supportedTypes == 0 ? MEDIA_TYPE_ALL : supportedTypes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = (MediaPickerPanel) createView(container);
        return panel;
    }

    @Override
    protected View createView(ViewGroup container) {
        Context context = getActivity();
        MediaPickerPanel view = new MediaPickerPanel(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                panelHeight > 0 ? panelHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setBackgroundColor(context.getColor(R.color.color_gray_one));
        tabStrip = new LinearLayout(context);
        tabStrip.setGravity(Gravity.CENTER);
        view.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout chooserContainer = new FrameLayout(context);
        containerId = View.generateViewId();
        chooserContainer.setId(containerId);
        view.addView(chooserContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        createChoosers();
        return view;
    }

    private void createChoosers() {
        choosers.clear();
        tabStrip.removeAllViews();
        if ((supportedTypes & MEDIA_TYPE_IMAGE) != 0) {
            choosers.add(new ImageChooserFragment(this));
        }
        if ((supportedTypes & MEDIA_TYPE_CAMERA) != 0) {
            choosers.add(new GalleryMediaChooser(this));
        }
        if ((supportedTypes & MEDIA_TYPE_FILE) != 0) {
            choosers.add(new AttachmentChooser(this));
        }
        if ((supportedTypes & MEDIA_TYPE_LOCATION) != 0) {
            choosers.add(new LocationChooser(this));
        }
        int size = getResources().getDimensionPixelSize(R.dimen.mediapicker_tab_size);
        for (int i = 0; i < choosers.size(); i++) {
            MediaChooserBase chooser = choosers.get(i);
            ImageView tab = new ImageView(getActivity());
            tab.setImageResource(chooser.getIconResId());
            tab.setContentDescription(getString(chooser.getTitleResId()));
            final int index = i;
            tab.setOnClickListener(v -> selectChooser(index));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingChooser >= 0) {
            int index = pendingChooser;
            pendingChooser = -1;
            showChooser(index, false);
        }
    }

    @Override
    public void onDestroyView() {
        panel = null;
        currentChooser = null;
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- showing

    /**
     * Opens the picker on the chooser whose tab index is given (1 the pictures, 2 the camera, 3 the
     * files, 4 the location; a missing one gives the first); before the picker's view exists the
     * choice waits for it.
     */
    public void showChooser(int index, boolean animated) {
        if (panel == null) {
            pendingChooser = index;
            open = true;
            return;
        }
        int position = 0;
        for (int i = 0; i < choosers.size(); i++) {
            if (choosers.get(i).getTabIndex() == index) {
                position = i;
            }
        }
        selectChooser(position);
        setOpen(true, animated);
    }

    /**
     * Opens the picker on the chooser of a panel type: 101 and 102 the gallery, 103 the camera,
     * 104 the location, 105 the files.
     */
    public void showChooserWithType(int type, boolean animated) {
        Class<?> wanted;
        switch (type) {
            case 103:
                wanted = GalleryMediaChooser.class;
                break;
            case 104:
                wanted = LocationChooser.class;
                break;
            case 105:
                wanted = AttachmentChooser.class;
                break;
            default:
                wanted = ImageChooserFragment.class;
                break;
        }
        int index = 0;
        for (int i = 0; i < choosers.size(); i++) {
            if (wanted.isInstance(choosers.get(i))) {
                index = choosers.get(i).getTabIndex();
                break;
            }
        }
        showChooser(index, animated);
    }

    private void selectChooser(int index) {
        if (index < 0 || index >= choosers.size() || !isAdded()) {
            return;
        }
        MediaChooserBase chooser = choosers.get(index);
        if (chooser == currentChooser) {
            return;
        }
        if (currentChooser != null) {
            currentChooser.onUserVisibilityChanged(false);
        }
        currentChooser = chooser;
        getChildFragmentManager().beginTransaction().replace(containerId, chooser).commitAllowingStateLoss();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == index);
        }
        chooser.onUserVisibilityChanged(true);
        chooser.updateSelectionState(actionBar);
        if (listener != null) {
            listener.onChooserSelected(chooser);
        }
    }

    public void hideChooser(boolean animated) {
        setOpen(false, animated);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opens or closes the panel; closing drops what was picked and not yet added.
     */
    public void setOpen(boolean isOpen, boolean animated) {
        boolean changed = open != isOpen;
        open = isOpen;
        if (panel != null) {
            panel.setShown(isOpen, animated);
        }
        if (!changed && panel != null) {
            return;
        }
        if (listener != null) {
            listener.onVisibilityChanged(!isOpen);
            if (isOpen) {
                listener.onPickerOpened(currentChooser != null);
            } else {
                listener.onPickerClosed();
            }
        }
        if (!isOpen) {
            clearSelection();
            if (currentChooser != null) {
                currentChooser.onReset();
            }
        }
    }

    /**
     * The user closed the picker.
     */
    public void dismiss(boolean animated) {
        setOpen(false, animated);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public boolean isActive() {
        return open && isAdded();
    }

    /**
     * True while the camera chooser is shown, which keeps its own selection.
     */
    public boolean isChooserActive() {
        return open && currentChooser instanceof GalleryMediaChooser;
    }

    public MediaChooserBase getCurrentChooser() {
        return currentChooser;
    }

    public boolean isTransitioning() {
        return panel != null && panel.isAnimating();
    }

    public boolean isRemovalPending() {
        return isRemoving();
    }

    public MediaPickerPanel getPanelView() {
        return panel;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        if (panel != null) {
            panel.setPanelHeight(height);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAllowDraft(boolean allowDraft) {
        this.allowDraft = allowDraft;
    }

    public boolean isAllowDraft() {
        return allowDraft;
    }

    /**
     * With an action bar the picker collects several media, which the end icon adds together. As with
     * the group chat's chooser toolbars, it takes the bar only in landscape or multi-window mode; in
     * portrait the bar keeps the page's title and what is picked goes into the message at once.
     */
    public void setActionBar(MagicActionBar actionBar) {
        Activity activity = getActivity();
        this.actionBar = activity != null && (activity.isInMultiWindowMode()
                || LayoutUtils.isLandscapeLayout(activity.getResources())) ? actionBar : null;
        if (this.actionBar != null) {
            this.actionBar.setEndIcon(true, R.drawable.ic_public_ok, v -> commitSelection());
        }
        refreshChooser();
    }

    /**
     * The chooser shown takes the padding of the page again.
     */
    public void refresh() {
        if (currentChooser != null) {
            currentChooser.applyPadding();
        }
        refreshChooser();
    }

    // ---------------------------------------------------------------- what is picked

    public int getSelectedCount() {
        return selection.size();
    }

    public void clearSelection() {
        selection.clear();
    }

    private void commitSelection() {
        if (selection.isEmpty() || listener == null) {
            return;
        }
        List<PendingAttachment> picked = new ArrayList<>(selection);
        selection.clear();
        listener.onAttachmentsSelected(picked, false);
        setOpen(false, true);
    }

    @Override
    public boolean isMultiSelect() {
        return actionBar != null;
    }

    @Override
    public void notifyAction(int action, PendingAttachment attachment) {
        if (listener != null) {
            listener.onAttachmentChanged(action, attachment);
        }
    }

    @Override
    public void openMedia(PendingAttachment attachment) {
        if (attachment == null || attachment.getUri() == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(attachment.getUri(), attachment.getType() == 5 ? "video/*" : "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "no viewer for " + attachment.getUri());
        }
    }

    @Override
    public void addMediaAttachment(PendingAttachment attachment, boolean hasSelection) {
        if (attachment == null) {
            return;
        }
        if (isMultiSelect()) {
            selection.add(attachment);
            refreshChooser();
        } else if (listener != null) {
            listener.onAttachmentSelected(attachment);
        }
    }

    @Override
    public void refreshChooser() {
        if (currentChooser != null) {
            currentChooser.updateSelectionState(actionBar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentChooser != null) {
            currentChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------- as a chooser itself

    @Override
    public int getIconResId() {
        return R.drawable.ic_attachment_tab_picture_selector;
    }

    @Override
    protected int getTitleResId() {
        return R.string.attach_image;
    }

    @Override
    protected int getTabIndex() {
        return 0;
    }
}
