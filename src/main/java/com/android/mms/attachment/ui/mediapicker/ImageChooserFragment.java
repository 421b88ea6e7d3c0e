/*
 * Shows the device's images and videos in a grid as a media picker tab, gated behind runtime
 * read-media permission and a first-use privacy notice. createView inflates the grid, binds a
 * GalleryCursorAdapter to it and wires the grid into the active compose fragment. When permission
 * is held it calls loadMediaOrShowNotice, which either shows the notice or starts loader 1;
 * onLoadFinished prepends a placeholder row and hands the merged cursor to the adapter and
 * PickerCursorCache. Grid callbacks become PendingAttachment objects or action codes sent to
 * hostFragment, and clearView undoes the adapter, cache, listener and loader setup.
 */
package com.android.mms.attachment.ui.mediapicker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.android.mms.MmsFeatures;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.FragmentLookup;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseDialogFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;

import java.util.Optional;

import cache.PickerCursorCache;
import config.BuildFlags;
import attachment.PendingAttachment;
import picker.PickerColumns;
import picker.MediaPickerLoader;

/**
 * Media chooser that shows the gallery images and videos.
 */
public class ImageChooserFragment extends MediaChooserBase implements
        GalleryGridView.HostInterface, MediaPickerLoader.LoaderCallbacks {
    private GalleryGridView gridView;
    private GalleryCursorAdapter adapter = null;
    /**
     * Passed to initLoader in loadMediaOrShowNotice, so a change through setColumnCount only takes
     * effect the next time the loader is started.
     */
    private int columnCount = 3;
    /**
     * Shown in place of the grid while read-media permission is missing; see
     * updatePermissionViews.
     */
    private View missingPermissionView;
    /**
     * Container of the first-use notice; recolored by updateBackground and hidden once the user
     * gets past the notice.
     */
    private View firstUseNoticeView;
    private View firstUseNoticeInsetsView;
    private View firstUseNoticeTextView;
    private View firstUseNoticeButton;

    /**
     * insetPadding starts as the navigation bar height; refreshOnResume and
     * onUserVisibilityChanged later overwrite it with the value returned by
     * LayoutUtils.applyLayoutPadding.
     */
    public ImageChooserFragment(ChooserHost host) {
        super(host);
        insetPadding = NavigationBarUtils.getNavigationBarHeight(getContext());
    }

    /**
     * Builds an attachment for the given media, or empty when the content type is unknown.
     *
     * @param uri uri
     * @param contentName contentName
     * @param contentType contentType
     */
    private Optional<PendingAttachment> createPickerItem(Uri uri, String contentName,
        String contentType) {
        // A null or empty content type yields empty, so onMediaOpened and onMediaSelected then
        // pass null to the host.
        if (TextUtils.isEmpty(contentType)) {
            return Optional.empty();
        }
        PendingAttachment item;
        // Any type starting with "video", e.g. "video/mp4", gets PendingAttachment(5); every other
        // non-empty type, e.g. "image/jpeg", gets PendingAttachment(2).
        if (contentType.startsWith("video")) {
            item = new PendingAttachment(5);
        } else {
            item = new PendingAttachment(2);
        }
        item.setUri(uri);
        item.setName(contentName);
        return Optional.ofNullable(item);
    }

    /**
     * Builds an image attachment that only carries a grid position.
     *
     * @param position position
     */
    private PendingAttachment createPositionItem(final int position) {
        // Uses the same constructor argument as non-video media but sets no uri or name, only the
        // grid position; onItemSelected sends it with action 1002.
        final PendingAttachment pendingAttachment = new PendingAttachment(2);
        pendingAttachment.setPosition(position);
        return pendingAttachment;
    }

    /**
     * Registers the grid view with the compose fragment that receives the picked media.
     */
    private void attachMediaUpdateListener() {
        // Three cases: in split mode under ConversationList the compose fragment is the activity's
        // right pane and may be either kind; a group chat activity is searched by tag
        // "Mms_UI_GCCMF"; anything else by tag "Mms_UI_CMF". Group chat fragments get the editor
        // listener and the grid as editor host, regular ones get the media update listener and
        // hand the grid their slideshow.
        if (HwMessageUtils.isSplitOn() && hostFragment.getActivity() instanceof ConversationList) {
            BaseComposeFragment baseComposeFragment = ((ConversationList) hostFragment.getActivity())
                .getRightFragment();
            if (baseComposeFragment != null) {
                if (baseComposeFragment instanceof RcsGroupChatComposeMessageFragment) {
                    RcsGroupChatComposeMessageFragment rcsGroupMsgfragment =
                        ((RcsGroupChatComposeMessageFragment) baseComposeFragment);
                    rcsGroupMsgfragment
                        .addEditorListener(gridView.getRcsGroupMediaUpdateListener());
                    rcsGroupMsgfragment.getMessageEditor().setHostInterface(gridView);
                } else if (baseComposeFragment instanceof ComposeMessageFragment) {
                    ComposeMessageFragment fragment = ((ComposeMessageFragment) baseComposeFragment);
                    fragment.addMediaUpdateListener(gridView.getMediaUpdateListener());
                    gridView.setSlideshow(fragment.getRichEditor().getSlideshow());
                } else {
                    // Reached when the split-mode right pane is neither compose fragment type, so
                    // the grid receives no listener from it.
                    CspLog.info("GalleryMediaChooser", "initFragmentAndGalleryView:no fragment found.");
                }
            }
        } else if (hostFragment.getActivity() instanceof RcsGroupChatComposeMessageActivity) {
            Fragment fragment = FragmentLookup.findFragmentByTag(
                hostFragment.getActivity(), "Mms_UI_GCCMF").orElse(null);
            if (fragment != null) {
                RcsGroupChatComposeMessageFragment rcsGroupMsgfragment =
                        ((RcsGroupChatComposeMessageFragment) fragment);
                rcsGroupMsgfragment.addEditorListener(gridView.getRcsGroupMediaUpdateListener());
                rcsGroupMsgfragment.getMessageEditor().setHostInterface(gridView);
            }
        } else {
            Fragment fragment = FragmentLookup.findFragmentByTag(
                hostFragment.getActivity(), "Mms_UI_CMF").orElse(null);
            if (fragment != null) {
                ComposeMessageFragment composeFragment = ((ComposeMessageFragment) fragment);
                composeFragment.addMediaUpdateListener(gridView.getMediaUpdateListener());
                gridView.setSlideshow(composeFragment.getRichEditor().getSlideshow());
            }
        }
    }

    /**
     * Inset padding applies only when safe insets are supported and not ignored and the activity
     * is not in split state; split state is only queried when split mode is on and the host
     * activity is ConversationList, otherwise it counts as false.
     */
    private boolean shouldApplyPadding() {
        boolean isSplit = false;
        boolean isSplitOn = HwMessageUtils.isSplitOn();
        if (isSplitOn && hostFragment != null && hostFragment.getActivity() instanceof ConversationList) {
            ConversationList activity = (ConversationList) hostFragment.getActivity();
            isSplit = activity.isSplitState();
        }
        return MmsFeatures.isSafeInsetsSupported() && !SafeInsetsUtils.isInsetsIgnored() && !isSplit;
    }

    /**
     * Clearing the first-show preference before calling loadMediaOrShowNotice makes that call
     * start the loader instead of showing the notice again.
     */
    private void onPrivacyConfirmed(DialogInterface dialog, int which) {
        PreferenceUtils.setGalleryFirstShow(getContext(), false);
        firstUseNoticeView.setVisibility(View.GONE);
        loadMediaOrShowNotice();
    }

    /**
     * While the first-show preference is still set, the privacy dialog must be confirmed first;
     * otherwise the notice is hidden and media loads directly.
     */
    private void onFirstUseNoticeClicked(View v) {
        if (PreferenceUtils.isGalleryFirstShow(getContext())) {
            PrivacyConfirmDialog dialog = new PrivacyConfirmDialog();
            dialog.setOnClickListener(this::onPrivacyConfirmed);
            dialog.show(getFragmentManager(), "MediaPickerPrivacyDialog");
        } else {
            firstUseNoticeView.setVisibility(View.GONE);
            loadMediaOrShowNotice();
        }
    }

    /**
     * Setting the click listener each time the notice is shown replaces any earlier one, so
     * repeated calls do not stack handlers.
     */
    private void showFirstUseNotice() {
        firstUseNoticeView.setVisibility(View.VISIBLE);
        firstUseNoticeButton.setOnClickListener(this::onFirstUseNoticeClicked);
    }

    /**
     * The grid and the missing-permission view are shown mutually exclusively; both checks return
     * early when createView has not yet found the views.
     */
    private void updatePermissionViews(boolean havePermission) {
        if (gridView == null) {
            return;
        }
        gridView.setVisibility(havePermission ? View.VISIBLE : View.GONE);
        if (missingPermissionView == null) {
            return;
        }
        missingPermissionView.setVisibility(havePermission ? View.GONE : View.VISIBLE);
    }

    /**
     * Non-cancelable dialog: the positive button forwards to the listener set through
     * setOnClickListener and then dismisses, while the negative button only dismisses, leaving the
     * notice visible.
     */
    public static class PrivacyConfirmDialog extends BaseDialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_text_request_media_permissions)
                    .setPositiveButton(R.string.mediapicker_perimission_request, this::onButtonClicked)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setCancelable(false);
            return builder.create();
        }

        private void onButtonClicked(DialogInterface dialog, int which) {
            if (clickListener != null) {
                clickListener.onClick(dialog, which);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public void setOnClickListener(DialogInterface.OnClickListener listener) {
            clickListener = listener;
        }

        private DialogInterface.OnClickListener clickListener;
    }

    /**
     * Releases the adapter before the base class does its own release.
     */
    @Override
    public void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
        }
        super.releaseAdapter();
    }

    /**
     * An empty result array is logged and ignored. Only the first grant result is read, which
     * corresponds to READ_MEDIA_IMAGES, the first permission requested under code 4 in
     * onUserVisibilityChanged.
     */
    @Override
    protected void onPermissionResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            CspLog.error("GalleryMediaChooser", "Request permission returns an empty result : " + requestCode + ", permissions:"
            + (permissions == null ? "empty" : permissions.length));
            return;
        }
        if (requestCode == 4) {
            final boolean havePermissions = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (havePermissions) {
                loadMediaOrShowNotice();
            }
            // Runs whether or not the grant succeeded, so a denial shows the missing-permission
            // view instead of the grid.
            updatePermissionViews(havePermissions);
        }
    }

    /**
     * With permission held this reloads media or re-shows the notice, then re-applies inset
     * padding and keeps the returned value for later calls.
     */
    @Override
    public void refreshOnResume() {
        if (BuildFlags.isPermissionGranted()) {
            loadMediaOrShowNotice();
        }
        if (shouldApplyPadding()) {
            insetPadding = LayoutUtils.applyLayoutPadding(gridView, insetPadding,
                    paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    /**
     * Skipped before the notice is inflated or when the fragment has no context; dark mode uses
     * the card background color, light mode the gray used elsewhere in createView.
     */
    @Override
    protected void updateBackground(boolean isDarkMode) {
        if (firstUseNoticeView == null || getContext() == null) {
            return;
        }
        if (isDarkMode) {
            firstUseNoticeView.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.magic_color_bg_cardview));
        } else {
            firstUseNoticeView.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.color_gray_one));
        }
    }

    /**
     * Each time the tab becomes visible without permission, both image and video read permissions
     * are requested with code 4, whose result arrives in onPermissionResult.
     */
    @Override
    protected void onUserVisibilityChanged(boolean visibleToUser) {
        super.onUserVisibilityChanged(visibleToUser);
        if (visibleToUser && !BuildFlags.isPermissionGranted()) {
            BuildFlags.requestPermissions(hostFragment.getActivity(),
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                    4);
        }
        if (shouldApplyPadding()) {
            insetPadding = LayoutUtils.applyLayoutPadding(gridView, insetPadding, paddingStart, paddingTop, paddingEnd,
                    paddingBottom);
        }
    }

    @Override
    void setColumnCount(int count) {
        columnCount = count;
    }

    /**
     * In multi-select mode the action bar shows the grid's selection count and enables Done only
     * for a count above zero; with no grid the count is 0 and the Done state is left unchanged.
     */
    @Override
    protected void updateSelectionState(final MagicActionBar actionBar) {
        super.updateSelectionState(actionBar);
        if (actionBar == null) {
            return;
        }
        if (hostFragment.isMultiSelect()) {
            if (gridView == null) {
                actionBar.setSelectedCount(0);
            } else {
                actionBar.setSelectedCount(gridView.getSelectionCount());
                actionBar.setDoneEnabled(gridView.getSelectionCount() > 0);
            }
        }
    }

    /**
     * This tab adds no menu items.
     */
    @Override
    public void populateMenu(MenuInflater inflater, Menu menu) {}

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        // Returning false leaves every menu item unconsumed.
        return false;
    }

    @Override
    public boolean canSwipeDown() {
        // Returns false until createView has built the grid; afterwards the answer comes from the
        // grid itself.
        if (gridView == null) {
            CspLog.info("GalleryMediaChooser", "canSwipeDown: mGalleryGridView is null");
            return false;
        }
        return gridView.canSwipeDown();
    }

    @Override
    public void applyPadding() {
        // When inset padding does not apply, the plain relative padding is set on the grid;
        // otherwise applyLayoutPadding adds insetPadding, and its return value is not stored here,
        // unlike in refreshOnResume.
        if (gridView != null && !shouldApplyPadding()) {
            ((View)gridView).setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        } else {
            LayoutUtils.applyLayoutPadding(gridView, insetPadding, paddingStart, paddingTop, paddingEnd,
                    paddingBottom);
        }
    }

    /**
     * Called from createView, refreshOnResume and onPermissionResult once permission is held, and
     * from the notice flow. The loader id 1 started here is the same id clearView destroys, and
     * this fragment is the callback that receives onLoadFinished.
     */
    public void loadMediaOrShowNotice() {
        if (PreferenceUtils.isGalleryFirstShow(getContext())) {
            // The notice is shown only once it has been inflated; before createView this call does
            // nothing in the first-show case.
            if (firstUseNoticeView != null) {
                showFirstUseNotice();
            }
        } else {
            if (loaderHolder != null) {
                loaderHolder.getLoader().initLoader(
                        1, loaderHolder, null, this, columnCount);
                CspLog.logPermissionUsage("startMediaPickerDataLoader", R.string.permission_get_mediaData, null);
            }
        }
    }

    @Override
    protected void onReset() {
        // Do nothing
    }

    /**
     * Fixed position of this chooser among the picker tabs.
     */
    @Override
    protected int getTabIndex() {
        return 1;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_attachment_tab_picture_selector;
    }

    @Override
    protected int getTitleResId() {
        return R.string.attach_image;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public void onAddClicked() {
        // The add button sends action 1001 with no payload.
        hostFragment.notifyAction(1001, null);
    }

    @Override
    public void onMediaOpened(Uri uri, String contentName, String contentType) {
        hostFragment.openMedia(createPickerItem(uri, contentName, contentType).orElse(null));
    }

    @Override
    public void onMediaSelected(Uri uri, String contentName, String contentType) {
        // The second argument is true when the grid's selection is non-empty at the time of this
        // call.
        hostFragment.addMediaAttachment(
                createPickerItem(uri, contentName, contentType).orElse(null), !gridView.isSelectionEmpty());
    }

    @Override
    public void onLoadFinished(final MediaPickerLoader loader, final Object data,
            final int loaderId) {
        // Keeps the loader instance that delivered the data, so later initLoader and destroyLoader
        // calls through loaderHolder go to it.
        if (loaderHolder != null) {
            loaderHolder.setLoader(loader);
        }
        Cursor cursor = null;
        // Data that is not a Cursor leaves cursor null; MergeCursor skips null entries, so the
        // result then holds only the placeholder row.
        if (data instanceof Cursor) {
            cursor = ((Cursor) data);
        }

        // One placeholder row with "-1" values is put ahead of the media, so grid position 0 is
        // this row and media start at position 1; e.g. 10 loaded items give an 11-row cursor. The
        // row must have as many values as PickerColumns.getColumns() has columns, or addRow
        // throws.
        final MatrixCursor matrixCursor = new MatrixCursor(PickerColumns.getColumns());
        matrixCursor.addRow(new String[]{"-1", "-1"});

        MergeCursor cursorWithTitleItem = new MergeCursor(new Cursor[]{matrixCursor, cursor});
        // The cache and the adapter receive the same cursor instance, and clearView clears the
        // cache.
        PickerCursorCache.getInstance().setCursor(cursorWithTitleItem);
        if (adapter != null) {
            adapter.swapCursor(cursorWithTitleItem);
        }
    }

    @Override
    public View clearView() {
        // Teardown order: detach the adapter from the grid, clear the cached cursor, unbind the
        // adapter's container, remove the grid's listener from the compose fragment found by tag,
        // and only then let the base class clear the view.
        gridView.setAdapter(null);
        PickerCursorCache.getInstance().clear();
        if (adapter != null) {
            adapter.bindToContainer(null);
        }
        if (hostFragment.getActivity() instanceof RcsGroupChatComposeMessageActivity) {
            Fragment fragment = FragmentLookup.findFragmentByTag(
                hostFragment.getActivity(), "Mms_UI_GCCMF").orElse(null);
            if (fragment != null) {
                RcsGroupChatComposeMessageFragment rcsGroupMsgfragment =
                        ((RcsGroupChatComposeMessageFragment) fragment);
                rcsGroupMsgfragment.removePanelListener(gridView.getRcsGroupMediaUpdateListener());
            }
        } else {
            Fragment fragment = FragmentLookup.findFragmentByTag(
                hostFragment.getActivity(), "Mms_UI_CMF").orElse(null);
            if (fragment != null) {
                ((ComposeMessageFragment) fragment).removeMediaUpdateListener(
                        gridView.getMediaUpdateListener());
            }
        }
        // Loader 1 is only started when permission is held, so it is destroyed only under the same
        // condition.
        if (BuildFlags.isPermissionGranted()) {
            if (loaderHolder != null) {
                loaderHolder.getLoader().destroyLoader(1);
            }
        }
        return super.clearView();
    }

    @Override
    protected View createView(final ViewGroup container) {
        // Both the root and the grid get the light gray background here; updateBackground later
        // recolors only the notice.
        final View view = getLayoutInflater().inflate(R.layout.mediapicker_image_chooser, container, false);
        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme()));
        gridView = (GalleryGridView) view.findViewById(R.id.gallery_grid_view);
        gridView.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_one,
                getContext().getTheme()));
        // The adapter starts without a cursor and receives one when onLoadFinished swaps in the
        // merged cursor.
        adapter = new GalleryCursorAdapter(getContext(), null);
        adapter.bindToContainer(gridView);
        gridView.setAdapter(adapter);
        gridView.setHostInterface(this);
        if (MmsFeatures.isSafeInsetsSupported() && !SafeInsetsUtils.isInsetsIgnored()) {
            applyInsets(gridView);
        }
        if (shouldApplyPadding()) {
            LayoutUtils.applyLayoutPadding(gridView,
                    insetPadding, paddingStart, paddingTop, paddingEnd,
                    paddingBottom);
        }

        // Needs gridView assigned above, since the compose fragment listeners come from the grid.
        attachMediaUpdateListener();

        // The notice views must be found before loadMediaOrShowNotice runs below; otherwise
        // firstUseNoticeView would be null and the first-use notice would be skipped.
        firstUseNoticeView = view.findViewById(R.id.first_use_notice_view);
        firstUseNoticeInsetsView = view.findViewById(R.id.first_use_notice_view_insets);
        firstUseNoticeTextView = view.findViewById(R.id.first_use_notice_text_view);
        firstUseNoticeButton = view.findViewById(R.id.first_use_notice_btn);

        if (BuildFlags.isPermissionGranted()) {
            loadMediaOrShowNotice();
        }

        missingPermissionView = view.findViewById(R.id.missing_permission_view);
        // Syncs the grid and missing-permission views with the current permission state on every
        // view creation.
        updatePermissionViews(BuildFlags.isPermissionGranted());
        if (HwMessageUtils.isSplitOn()) {
            // Posting defers adjustToContainer to a later main-loop turn, after createView has
            // returned the view.
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.adjustToContainer(container);
                }
            });
        }
        return view;
    }

    @Override
    public void onUpdate() {
        // Grid updates are forwarded so the host rebuilds its chooser state.
        hostFragment.refreshChooser();
    }

    @Override
    public void onItemSelected(int position) {
        // A grid selection sends action 1002 with an attachment that carries only the position.
        hostFragment.notifyAction(1002,
                createPositionItem(position));
    }
}
