package com.android.rcs.ui;

import android.content.Context;
import android.net.Uri;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.fileloader.SendController;

import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.attachment.ui.mediapicker.GalleryGridView;
import com.android.mms.ui.EmojiAdapter;
import com.android.mms.ui.RichMessageEditorListener;
import com.android.mms.util.SignatureUtils;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.EditTextWithSmiley;
import com.hihonor.mms.util.ThemeDrawableCache;

import input.ConversationInputManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import model.AudioSlideModel;
import model.MediaPart;
import model.PictureSlideModel;
import model.VideoSlideModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input area of an RCS group conversation: the text being typed and the files attached to
 * it (pictures 2, sounds 3, videos 5, locations 8), each kept with its uri, its media part and
 * the draft entry the draft is saved from. It tells the compose screen of every change.
 */
public class RcsGroupChatRichMessageEditor extends LinearLayout implements View.OnTouchListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "RcsGroupChatRichMessageEditor";

    /**
     * What the compose screen does for the editor: it sends the message typed and lays itself out
     * again when an attachment of a kind changed.
     */
    public interface EditorCallback {
        void sendGroupMessage();

        void scheduleLayoutUpdate(int type);
    }

    private final EditTextWithSmiley textEditor;

    private final ArrayList<Uri> uris = new ArrayList<>();

    private final ArrayList<Integer> types = new ArrayList<>();

    private final List<MediaPart> mediaParts = new ArrayList<>();

    private final ArrayList<JSONObject> draftEntries = new ArrayList<>();

    private final List<EditorCallback> callbacks = new ArrayList<>();

    private RcsGroupChatComposeMessageFragment fragment;

    private RichMessageEditorListener listener;

    private ConversationInputManager.ConversationInputHost inputHost;

    private SendController sendController;

    private GalleryGridView galleryGrid;

    private boolean fullSize;

    private boolean sendEnabled = true;

    public RcsGroupChatRichMessageEditor(Context context) {
        this(context, null);
    }

    public RcsGroupChatRichMessageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textEditor = new EditTextWithSmiley(context);
        textEditor.setId(R.id.embedded_text_editor);
        textEditor.setMaxLines(4);
        // Until the conversation gives another hint (an attachment's note), the field reads as
        // the kind of message the group sends.
        textEditor.setHint(ThemeDrawableCache.getString(R.string.type_to_compose_im_text_enter_to_send_new_rcs2));
        addView(textEditor, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.afterTextChanged();
                }
            }
        });
        // Each typed piece reaches the listener as the source and the range it replaces, so it
        // can tell a typed '@'.
        textEditor.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                    int dend) {
                if (listener != null) {
                    listener.onTextChanged(source, start, end, dstart, dend);
                }
                return null;
            }
        }});
        textEditor.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditorClicked();
            }
        });
        textEditor.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                listener.onFocusChanged(hasFocus);
            }
        });
    }

    public void setFragment(RcsGroupChatComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(RichMessageEditorListener listener) {
        this.listener = listener;
    }

    public void setCallback(EditorCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeEditorCallback(EditorCallback callback) {
        callbacks.remove(callback);
    }

    public void setInputHost(ConversationInputManager.ConversationInputHost host) {
        inputHost = host;
    }

    /** The gallery grid whose picks are cleared when the attachments are dropped. */
    public void setHostInterface(GalleryGridView grid) {
        galleryGrid = grid;
    }

    public void setSendController(SendController controller) {
        sendController = controller;
    }

    // ---------------------------------------------------------------- text

    public Editable getText() {
        return textEditor.getText();
    }

    public void setText(CharSequence text) {
        textEditor.setText(text);
        textEditor.setSelection(textEditor.getText().length());
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(textEditor.getText());
    }

    /** Inserts the text at the cursor, replacing a selection. */
    public void insertText(CharSequence text) {
        if (text == null) {
            return;
        }
        Editable editable = textEditor.getText();
        int start = Math.max(textEditor.getSelectionStart(), 0);
        int end = Math.max(textEditor.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /** A common phrase picked by the user goes in where the cursor is. */
    public void insertPhrase(CharSequence phrase) {
        insertText(phrase);
    }

    /**
     * The user's signature is added to an editor that holds no text yet: as the conversation opens
     * (append) and again once its text is cleared after a send (not append).
     */
    public void appendSignature(boolean append) {
        if (hasText() || !SignatureUtils.isSignatureEnabled(getContext())) {
            return;
        }
        String signature = SignatureUtils.getSignature(getContext(), "");
        if (!TextUtils.isEmpty(signature)) {
            setText(System.lineSeparator() + signature);
            textEditor.setSelection(0);
        }
    }

    public int getLineNumber() {
        return textEditor.getLineCount();
    }

    public void setmSmsEditorTextHint(int resId) {
        textEditor.setHint(resId);
    }

    public void setmSmsEditorTextHint(CharSequence hint) {
        textEditor.setHint(hint);
    }

    // ---------------------------------------------------------------- focus and state

    public void requestInputFocus() {
        textEditor.requestFocus();
    }

    public void setFocusInput(boolean focus) {
        if (focus) {
            textEditor.requestFocus();
        } else {
            textEditor.clearFocus();
        }
    }

    public boolean isInputActive() {
        return textEditor.hasFocus();
    }

    public void setCursorVisible(boolean visible) {
        textEditor.setCursorVisible(visible);
    }

    /** Input is possible only while sending to the group is. */
    public void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
        textEditor.setEnabled(enabled);
    }

    public void setGroupChatEnabled(boolean enabled) {
        setSendEnabled(enabled);
    }

    /** Starts a conversation: no file is attached and the text is editable as far as sending is. */
    public void initEditorState() {
        resetAttachment();
        textEditor.setEnabled(sendEnabled);
    }

    /** Applies the editable state again and tells the listener, so the send button follows. */
    public void refreshEditor() {
        textEditor.setEnabled(sendEnabled);
        if (listener != null) {
            listener.afterTextChanged();
        }
    }

    /** After a panel switched, the text keeps the focus and shows its cursor. */
    public void refreshEditorState() {
        if (sendEnabled) {
            textEditor.requestFocus();
            textEditor.setCursorVisible(true);
        }
    }

    public void updateKeyboardState(boolean enabled, boolean focusable, boolean cursorVisible) {
        textEditor.setEnabled(enabled && sendEnabled);
        textEditor.setFocusableInTouchMode(focusable);
        textEditor.setCursorVisible(cursorVisible);
    }

    /** The subscription the message would leave by when it is not sent over RCS. */
    public int getSubId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    // ---------------------------------------------------------------- attachments

    public boolean getFullSizeFlag() {
        return fullSize;
    }

    public void setFullSizeFlag(boolean fullSize) {
        this.fullSize = fullSize;
    }

    public boolean hasAttachment() {
        return !uris.isEmpty();
    }

    /** Files are attached that would be sent with the text. */
    public boolean hasPendingMedia() {
        return !getMediaModelData().isEmpty();
    }

    public Optional<ArrayList<Uri>> getUriData() {
        return Optional.of(uris);
    }

    /** The draft entries of the attachments, in the order of getUriData. */
    public Optional<ArrayList<JSONObject>> getDraftListDatas() {
        return Optional.of(draftEntries);
    }

    public List<MediaPart> getMediaModelData() {
        List<MediaPart> parts = new ArrayList<>();
        for (MediaPart part : mediaParts) {
            if (part != null) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** Files of a kind picked elsewhere (calendar events, pictures of the gallery). */
    public void setUriData(ArrayList<Uri> list) {
        addAttachments(list, 2);
    }

    public void addAttachments(ArrayList<Uri> list, int type) {
        if (list == null) {
            return;
        }
        for (Uri uri : list) {
            insertAttachment(uri, type);
        }
    }

    public void addItems(ArrayList list, int type) {
        if (list == null) {
            return;
        }
        for (Object item : list) {
            if (item instanceof Uri) {
                insertAttachment((Uri) item, type);
            }
        }
    }

    public void addCalendarEvents(ArrayList<Uri> events) {
        attachCalendarEvents(events, true);
    }

    /** Calendar events are attached as files; without canAdd the ones attached are replaced. */
    public void attachCalendarEvents(ArrayList<Uri> events, boolean canAdd) {
        if (!canAdd) {
            resetAttachment();
        }
        addAttachments(events, 20);
    }

    /** Attaches the file of the uri, with the media part its kind gives. */
    public void insertAttachment(Uri uri, int type) {
        if (uri == null || uris.contains(uri)) {
            return;
        }
        MediaPart part = createMediaPart(uri, type);
        if (part == null) {
            return;
        }
        addAttachment(uri, type);
        try {
            attachMediaPart(uri, part);
        } catch (MmsException e) {
            CspLog.w(TAG, "insertAttachment: the file cannot be read");
        }
    }

    /** Attaches a media part picked from the preview of the picker. */
    public void insertMediaPart(MediaPart part, Uri uri, String mimeType, String path) {
        if (part == null || uri == null || uris.contains(uri)) {
            return;
        }
        CspLog.i(TAG, "insertMediaPart " + mimeType);
        if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(part.getPath())) {
            part.setPath(path);
        }
        int type = part.isVideo() ? 5 : part.isAudio() ? 3 : 2;
        addAttachment(uri, type);
        try {
            attachMediaPart(uri, part);
        } catch (MmsException e) {
            CspLog.w(TAG, "insertMediaPart: the part cannot be read");
        }
    }

    public void addAttachmentUri(Uri uri, int type) {
        insertAttachment(uri, type);
    }

    /** Records the uri and its draft entry; attachMediaPart gives it its media part. */
    public void addAttachment(Uri uri, int type) {
        if (uri == null || uris.contains(uri)) {
            return;
        }
        uris.add(uri);
        types.add(type);
        draftEntries.add(draftEntry(uri, null));
        mediaParts.add(null);
    }

    /**
     * The media part of an attached uri; a location part also updates the draft entry. A part
     * whose content cannot be read (its file is gone) is dropped with its uri.
     */
    public void attachMediaPart(Uri uri, MediaPart part) throws MmsException {
        int index = uris.indexOf(uri);
        if (index < 0 || part == null) {
            return;
        }
        if (!part.exists()) {
            uris.remove(index);
            types.remove(index);
            mediaParts.remove(index);
            draftEntries.remove(index);
            throw new MmsException("the attachment cannot be read: " + uri);
        }
        mediaParts.set(index, part);
        if (part.getExtras() != null && !part.getExtras().isEmpty()) {
            draftEntries.set(index, draftEntry(uri, part.getExtras()));
        }
        notifyAttachmentChanged(types.get(index));
    }

    /** Drops every attachment. */
    public void resetAttachment() {
        boolean had = !uris.isEmpty();
        uris.clear();
        types.clear();
        mediaParts.clear();
        draftEntries.clear();
        if (had) {
            if (galleryGrid != null) {
                galleryGrid.setSlideshow(null);
            }
            notifyAttachmentChanged(0);
        }
    }

    /** Shows that no more files of the kind can be attached. */
    public void showAttachmentLimit(int type) {
        Toast.makeText(getContext(), R.string.exceed_message_size_limitation, Toast.LENGTH_SHORT).show();
        CspLog.i(TAG, "attachment limit reached for type " + type);
    }

    /** The preview shows the attachments while there are some; the editor background follows. */
    public void refreshAttachmentPreview(AttachmentPreview preview, View background) {
        if (preview == null) {
            return;
        }
        preview.showAttachments(getMediaModelData());
        boolean visible = hasAttachment();
        preview.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (background != null) {
            background.setBackgroundResource(R.drawable.shape_editor_background);
        }
    }

    private MediaPart createMediaPart(Uri uri, int type) {
        Context context = getContext();
        switch (type) {
            case 2:
            case 8:
                return new PictureSlideModel(context, uri, null);
            case 3:
                return new AudioSlideModel(context, uri);
            case 5:
                return new VideoSlideModel(context, uri, null);
            default:
                return new MediaPart(context, MediaPart.TAG_VCALENDAR, null, uri.getLastPathSegment(), uri);
        }
    }

    private static JSONObject draftEntry(Uri uri, java.util.Map<String, String> location) {
        JSONObject entry = new JSONObject();
        try {
            entry.put(uri.toString(), location == null ? "{}" : new JSONObject(location).toString());
        } catch (JSONException e) {
            CspLog.d(TAG, "draftEntry JSONException");
        }
        return entry;
    }

    private void notifyAttachmentChanged(int type) {
        for (EditorCallback callback : new ArrayList<>(callbacks)) {
            callback.scheduleLayoutUpdate(type);
        }
        if (inputHost != null) {
            inputHost.setAttachmentsUpdating(false);
        }
    }

    // ---------------------------------------------------------------- sending

    /** Hands the text and the attachments to the compose screen to send. */
    public void sendMessage() {
        if (!sendEnabled || (!hasText() && !hasAttachment())) {
            return;
        }
        for (EditorCallback callback : new ArrayList<>(callbacks)) {
            callback.sendGroupMessage();
        }
        setText("");
        resetAttachment();
        if (sendController != null) {
            SendController.setSendState(1);
        }
    }

    // ---------------------------------------------------------------- smiley panel

    /** The delete key of the smiley panel removes the character before the cursor. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            textEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            textEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        return true;
    }

    /** A smiley picked in the panel goes in where the cursor is. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent == null ? null : parent.getItemAtPosition(position);
        if (item instanceof EmojiAdapter.EmojiItem) {
            insertText(((EmojiAdapter.EmojiItem) item).getText());
        }
    }
}
