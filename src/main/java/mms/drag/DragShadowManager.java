/*
 * Drags a message out of a conversation and takes content dropped onto the compose screen. Going
 * out, startDrag builds ClipData from a MessageItem, using the forward text if there is any and
 * otherwise a sharable uri for an RCS file or the first MMS attachment, and starts the drag with a
 * marker as local state. Coming in, setDragListener sends events to onDrag; on a drop the clip
 * items are split into texts and uris, texts are appended to the editor, and uris are sorted by
 * MIME type and passed to the compose fragment, the editor or the attachment listener. The drop
 * side does nothing useful until the setters have supplied the activity, editor, listener and
 * fragment. reset nulls all of these and the two lists and clears the singleton, so a fresh object
 * must then be fetched with getInstance.
 */
package mms.drag;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.RichMessageEditor;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.AttachmentUriUtils;
import com.google.android.mms.ContentType;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.control.ComposeMessageUtils;
import com.hihonor.rcs.ui.FileTransMessage;
import com.hihonor.uikit.hndragshadowbuilder.widget.HnDragShadowBuilder;

import model.MediaPart;
import model.TextSlideModel;

import app.file.RcsFileMessageHelper;

import panel.AttachmentPanel;

import rcs.filetrans.RcsFileTransMessageData;

import attachment.PendingAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DragShadowManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile DragShadowManager mInstance;

    private Activity mActivity;

    /**
     * Filled by handleDroppedData and emptied in onDrag after each drop, so each drop starts from
     * empty lists.
     */
    private List<Uri> mUris;

    /**
     * Dropped text items, buffered the same way as the uris and appended to the editor in the
     * order they appear in the clip.
     */
    private List<CharSequence> mTexts;

    private RichMessageEditor mMessageEditor;

    private AttachmentPanel.AttachmentCallback mAttachmentListener;

    /**
     * Only used when a PDF is dropped while RCS mode is on.
     */
    private ComposeMessageFragment mComposeFragment;

    /**
     * <p>Maps the MIME type of the uri to an attachment type, -1 if unsupported</p>
     */
    private int getAttachmentTypeFromMime(Uri uri) {
        // Without an activity there is no content resolver to ask for the type, so every uri
        // counts as unsupported.
        if (mActivity == null) {
            return -1;
        }
        // The codes 2, 3, 5 and 6 match the attachment-type cases used in fillAttachmentInfo; 100
        // and 200 are seen only by handleDroppedUris, where 100 sends the uri to the PDF path.
        String mimeType = mActivity.getContentResolver().getType(uri);
        if (ContentType.isImageType(mimeType)) {
            return 2;
        } else if (ContentType.isAudioType(mimeType)) {
            return 3;
        } else if (ContentType.isVideoType(mimeType)) {
            return 5;
        } else if ("text/x-vcard".equals(mimeType)) {
            return 6;
        } else if ("application/pdf".equals(mimeType)) {
            return 100;
        } else if ("*/*".equals(mimeType) || mimeType == null) {
            return 200;
        }
        return -1;
    }

    private boolean onDrag(View v, DragEvent event) {
        // Drags started by startDrag carry a string as local state and are refused here, so only
        // content dragged from outside reaches the drop handling.
        if (event.getLocalState() != null) {
            return false;
        }
        // ACTION_DRAG_STARTED takes the default branch and returns true, which Android requires
        // for this view to go on getting the later events of the same drag.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
            default:
                break;
            case DragEvent.ACTION_DROP:
                // Returning false reports the drop as not consumed when there is nothing to read
                // or no activity to grant uri access.
                if (event.getClipData() == null || event.getClipData().getItemCount() <= 0
                    || mActivity == null) {
                    return false;
                }
                // Grants this activity read access to content uris in the clip that come from
                // another app; handleDroppedData depends on it to resolve types and attach files.
                mActivity.requestDragAndDropPermissions(event);
                //解析Dragevent内容
                handleDroppedData(event.getClipData());
                // Cleared only after handleDroppedData has passed the lists on, so the next drop
                // does not repeat these items.
                mTexts.clear();
                mUris.clear();
                break;
        }
        return true;
    }

    private DragShadowManager() {
        mUris = new ArrayList<>();
        mTexts = new ArrayList<>();
    }

    /**
     * <p>get instance</p>
     */
    public static DragShadowManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two threads from each creating one.
        if (mInstance == null) {
            synchronized (DragShadowManager.class) {
                if (mInstance == null) {
                    mInstance = new DragShadowManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * <p>reset</p>
     */
    public void reset() {
        // After this the lists are null, so this object must not take another drop; getInstance
        // builds a new one with fresh lists.
        mTexts = null;
        mUris = null;
        mActivity = null;
        mMessageEditor = null;
        mAttachmentListener = null;
        mComposeFragment = null;
        mInstance = null;
    }

    /**
     * <p>set drag listener</p>
     */
    public void setDragListener(final View view) {
        // Every drag event on the view goes through onDrag, which decides whether the drop is
        // accepted.
        view.setOnDragListener((v, event) -> onDrag(v, event));
    }

    public void setComposeFragment(ComposeMessageFragment composeFragment) {
        mComposeFragment = composeFragment;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setAttachmentListener(ComposeMessageFragment.AttachmentSelectListener attachmentListener) {
        mAttachmentListener = attachmentListener;
    }

    public void setMessageEditor(RichMessageEditor editor) {
        mMessageEditor = editor;
    }

    /**
     * <p>View 是否可见</p>
     */
    public static boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        // A hidden view or one with zero width or height cannot serve as a drag source, so
        // startDrag refuses it.
        if (view.getVisibility() != View.VISIBLE || view.getHeight() <= 0
            || view.getWidth() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Starts from the forward text as text/plain with no uri, then lets fillRcsInfo or
     * fillAttachmentInfo change the text, uri and type. Text always wins: an MMS with both text
     * and an image gives a clip holding only the text. The result is null when neither text nor
     * uri remains.
     */
    private ClipData buildClipData(Context context, MessageItem msgItem) {
        CharSequence text;
        DragData mDragData = new DragData();
        text = ForwardMessageUtils.getForwardText(msgItem);
        mDragData.setText((String) text);
        mDragData.setMimeType("text/plain");
        mDragData.setUri(null);

        if (msgItem.isRcsChat()) {
            fillRcsInfo(context, mDragData, msgItem);
        } else {
            fillAttachmentInfo(context, mDragData, msgItem);
        }

        // Non-empty text gives a one-item plain-text clip, and any uri found is left out.
        if (!TextUtils.isEmpty(mDragData.getText())) {
            ClipDescription description = new ClipDescription("MMS_DRAG_DESCRIPTION",
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            return new ClipData(description, new Item(mDragData.getText()));
        } else if (mDragData.getUri() != null && mDragData.getUri().toString().length() > 0) {
            ClipDescription description = new ClipDescription("MMS_DRAG_DESCRIPTION",
                    new String[]{mDragData.getMimeType()});
            return new ClipData(description, new Item(mDragData.getUri()));
        }
        return null;
    }

    /**
     * Only file-transfer messages are changed here; any other RCS message keeps its forward text.
     */
    private void fillRcsInfo(Context context, DragData mDragData, MessageItem msgItem) {
        if (msgItem instanceof FileTransMessage) {
            FileTransMessage fileTransMessage = (FileTransMessage) msgItem;
            RcsFileTransMessageData mFileTransData = fileTransMessage.getFileTransData();
            // Transfer type 9 clears both text and uri, so buildClipData returns null and
            // startDrag cancels the drag.
            if (mFileTransData.getFileTransType() == 9) {
                mDragData.setUri(null);
                mDragData.setText(null);
                return;
            }
            // RcsFileMessageHelper.buildDragText builds the drag text from the forward text and
            // the transfer data; the result replaces the text set by buildClipData.
            CharSequence text =
                RcsFileMessageHelper.buildDragText(mDragData.getText(), mFileTransData);
            mDragData.setText((String) text);
            Uri fileUri = null;
            String suggestedFileName = null;
            // The File object is only used to get the last path segment as the suggested name for
            // the sharable uri.
            File file = new File(mFileTransData.getFilePath());
            fileUri = fileTransMessage.getFileUri();
            suggestedFileName = file.getName();
            Uri dragUri = AttachmentUriUtils.getSharableUri(context, fileUri,
                    suggestedFileName);
            mDragData.setUri(dragUri);
            // If no sharable uri was made, the MIME type stays text/plain from buildClipData.
            if (dragUri != null) {
                mDragData.setMimeType(context.getContentResolver()
                        .getType(dragUri));
            }
        }
    }

    private void fillAttachmentInfo(Context context, DragData mDragData, MessageItem msgItem) {
        String suggestedFileName = null;
        MediaPart composePart = null;
        // Each attachment case copies the first slide's matching part only when
        // ComposeMessageUtils reports the message as having copyable attachments; case 0 and
        // unknown types leave the uri null.
        switch (msgItem.mAttachmentType) {
            case 0:
                mDragData.setMimeType("text/plain");
                break;
            case 1:
                if (ComposeMessageUtils.hasCopyableAttachments(msgItem.mMsgId, context)) {
                    composePart = msgItem.mSlideshow.get(0).getMediaPart();
                }
                break;
            case 2:
                if (ComposeMessageUtils.hasCopyableAttachments(msgItem.mMsgId, context)) {
                    composePart = msgItem.mSlideshow.get(0).getImage();
                }
                break;
            case 3:
                if (ComposeMessageUtils.hasCopyableAttachments(msgItem.mMsgId, context)) {
                    composePart = msgItem.mSlideshow.get(0).getAudio();
                    // Audio for which LayoutUtils.isProtectedMedia returns true is cleared, so no
                    // uri is offered for it.
                    if (LayoutUtils.isProtectedMedia((composePart.getSrc()))) {
                        composePart = null;
                    }
                }
                break;
            case 5:
                if (ComposeMessageUtils.hasCopyableAttachments(msgItem.mMsgId, context)) {
                    composePart = msgItem.mSlideshow.get(0).getVideo();
                }
                break;
            case 6:
                if (ComposeMessageUtils.hasCopyableAttachments(msgItem.mMsgId, context)) {
                    composePart = msgItem.mSlideshow.get(0).getVcard();
                }
                break;
            default:
                break;
        }
        if (composePart != null) {
            mDragData.setUri(composePart.getUri());
            String mimeType = composePart.getContentType();
            mDragData.setMimeType(mimeType);
            // The type is lowercased so the clip description gets one casing no matter how the
            // part stored it.
            if (mimeType != null) {
                mDragData.setMimeType(mimeType.toLowerCase());
            }

            // For video the name is built only when the part is a TextSlideModel, as its name
            // prefix, an underscore and its source; otherwise the name stays null.
            if (5 == msgItem.mAttachmentType) {
                if (composePart instanceof TextSlideModel) {
                    suggestedFileName = ((TextSlideModel) composePart).getNamePrefix() + "_"
                            + composePart.getSrc();
                }
            } else {
                suggestedFileName = composePart.getSrc();
            }

        }
        // Called even when no part was picked, with the uri left null by buildClipData and a null
        // name.
        Uri dragUri = AttachmentUriUtils.getSharableUri(context, mDragData.getUri(),
                suggestedFileName);
        mDragData.setUri(dragUri);
    }

    /**
     * <p>开始拖拽功能</p>
     */
    public void startDrag(Context context, View view, MessageItem msgItem) {
        // A null context or message, or a view that fails isViewVisible, ends the call with only a
        // log line.
        if (context == null || msgItem == null || !isViewVisible(view)) {
            CspLog.r("DragShadowManager", "DragShadowManager startDrag invalid parameter!");
            return;
        }
        ClipData dragData = buildClipData(context, msgItem);
        if (dragData == null) {
            CspLog.r("DragShadowManager",
                "DragShadowManager Create drag clip data is null cancel drag event!");
            return;
        }
        // The string passed as local state is the value onDrag checks to refuse drags that begin
        // here.
        view.startDragAndDrop(dragData, new HnDragShadowBuilder(context, view,
                        1, 1),
                "MMS_DRAG_DESCRIPTION", 259);
    }

    private void handleDroppedData(ClipData clipData) {
        // An item that has text gives only its text; its uri is used only when the text is null.
        // Null items are skipped.
        for (int i = 0; i < clipData.getItemCount(); i++) {
            Item item = clipData.getItemAt(i);
            if (item == null) {
                continue;
            }
            CharSequence text = item.getText();
            Uri uri = item.getUri();
            if (text != null) {
                mTexts.add(text);
            } else if (uri != null) {
                mUris.add(uri);
            }
        }
        if (mTexts.size() > 0) {
            insertTexts(mTexts);
        }
        if (mUris.size() > 0) {
            handleDroppedUris(mUris);
        }
    }

    private void handleDroppedUris(List<Uri> uris) {
        List<PendingAttachment> pendingAttachments = new ArrayList<>();

        ArrayList<Uri> vcardList = new ArrayList<>();
        ArrayList<Uri> pdfList = new ArrayList<>();
        // Scanning stops at the first PDF or vCard, so uris after it are never looked at. Example:
        // image, PDF, video gives one pending image, one PDF, and the video is never read.
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            int type = getAttachmentTypeFromMime(uri);
            if (type == -1) {
                continue;
            }

            if (type == 100) {
                pdfList.add(uri);
                // With RCS mode on and a fragment set, the PDF path below returns early and any
                // attachments gathered before it are not delivered.
                break;
            }

            if (type == 6) {
                vcardList.add(uri);
                break;
            }
            // Every other supported type, including the generic 200, becomes a pending attachment
            // with an empty file path next to its uri.
            PendingAttachment pendingAttachment = new PendingAttachment(type);
            pendingAttachment.setUri(uri);
            pendingAttachment.setFilePath("");
            pendingAttachments.add(pendingAttachment);
        }

        boolean isRcsMode = FeatureManager.getBackgroundRcseMmsExt().isRcsMode();
        // The PDF is handed to the fragment as if it came back from an activity started with
        // request code 120.
        if (pdfList.size() > 0 && isRcsMode
            && mComposeFragment != null) {
            Intent intent = new Intent();
            intent.setData(pdfList.get(0));
            mComposeFragment.onActivityResult(120, Activity.RESULT_OK,
                    intent);
            return;
        }

        // Thanks to the break above, this list holds at most one vCard, and sending it also skips
        // the pending attachments.
        if (vcardList.size() > 0 && mMessageEditor != null && mActivity != null) {
            for (Uri uri : vcardList) {
                mMessageEditor.setNewAttachment(mActivity, uri, 6, true);
            }
            return;
        }

        // Reached when no PDF or vCard was handled, and runs even if the pending list is empty.
        if (mAttachmentListener != null) {
            mAttachmentListener.onAttachmentsSelected(pendingAttachments);
        }
    }

    private void insertTexts(List<CharSequence> texts) {
        if (mMessageEditor != null) {
            // A null editor text counts as empty. The dropped texts are appended with no
            // separator: "Hi" and drops "a" and "b" give "Hiab".
            CharSequence original = (mMessageEditor.getText() == null) ? "" : mMessageEditor.getText();
            StringBuilder builder = new StringBuilder();
            builder.append(original);
            for (CharSequence text : texts) {
                builder.append(text);
            }
            mMessageEditor.setText(builder);
        }
    }

    /**
     * Working values for one outgoing drag, set by buildClipData and then changed by the fill
     * methods before the clip is built.
     */
    private static class DragData {

        private String mText;

        private String mMimeType;

        private Uri mUri;

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getMimeType() {
            return mMimeType;
        }

        public void setMimeType(String mimeType) {
            mMimeType = mimeType;
        }

        public Uri getUri() {
            return mUri;
        }

        public void setUri(Uri uri) {
            mUri = uri;
        }
    }
}
