package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.transaction.MmsSendTransaction;
import com.android.mms.transaction.SatelliteMessageSender;
import com.android.mms.transaction.SmsSender;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.EditTextWithSmiley;

import app.satellite.BeidouMessageManager;
import app.satellite.SatelliteUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import model.AudioSlideModel;
import model.ConversationEntry;
import model.MediaPart;
import model.PictureSlideModel;
import model.Slideshow;
import model.TextModel;
import model.VcardSlideModel;
import model.VideoSlideModel;

/**
 * The message being written: its text in the editor, the slides of its attachments over it, and
 * the numbers it goes to. It sends itself as a text message, or as a multimedia message once it
 * holds attachments, and keeps its text as the draft of its thread while it is not sent.
 */
public class RichMessageEditor extends LinearLayout {
    private static final String TAG = "RichMessageEditor";

    /** The bytes of a satellite message, and those a location takes of them. */
    private static final int BEIDOU_MAX_BYTES = 78;
    private static final int BEIDOU_LOCATION_BYTES = 18;
    private static final int BEIDOU_RECIPIENT_BYTES = 6;
    private static final int BEIDOU_MAX_ATTACHMENT_KB = 20;
    private static final String BEIDOU_CHARSET = "GB18030";

    private EditTextWithSmiley textEditor;

    private LinearLayout slidesLayout;

    private Slideshow slideshow;

    private final List<String> workingRecipients = new ArrayList<>();

    private final HwCustRichMessageEditor custEditor;

    private Runnable contentChangedListener;

    public RichMessageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Object cust = HwCustUtils.createObj(HwCustRichMessageEditor.class);
        custEditor = cust instanceof HwCustRichMessageEditor ? (HwCustRichMessageEditor) cust
                : new HwCustRichMessageEditor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textEditor = findViewById(R.id.embedded_text_editor);
        slidesLayout = findViewById(R.id.attachment_slides);
        InputFilter filter = custEditor.createInputFilter(textEditor, new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.max_message_text_length)));
        textEditor.setFilters(new InputFilter[] {filter});
        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyContentChanged();
            }
        });
    }

    /** Told whenever the text or the attachments change. */
    public void setOnContentChangedListener(Runnable listener) {
        contentChangedListener = listener;
    }

    private void notifyContentChanged() {
        if (contentChangedListener != null) {
            contentChangedListener.run();
        }
    }

    // ---------------------------------------------------------------- text

    public EditTextWithSmiley getEditText() {
        return textEditor;
    }

    public Editable getText() {
        return textEditor.getText();
    }

    public void setText(CharSequence text) {
        textEditor.setText(text);
        textEditor.setSelection(textEditor.getText().length());
    }

    public void setmSmsEditorTextHint(int resId) {
        textEditor.setHint(resId);
    }

    public void setEditTextFocus() {
        textEditor.requestFocus();
        textEditor.setSelection(textEditor.getText().length());
    }

    /**
     * Text can be written unless the message holds a sound, which a satellite message sends on
     * its own.
     */
    public boolean canEditText() {
        for (ConversationEntry slide : getSlideshow()) {
            if (slide.getAudio() != null) {
                return false;
            }
        }
        return true;
    }

    /** The editor is dimmed and locked while no text can be written. */
    public void changeEditorTextAlpha() {
        boolean editable = canEditText();
        textEditor.setEnabled(editable);
        textEditor.setAlpha(editable ? 1.0f : 0.4f);
    }

    public boolean hasText() {
        return textEditor.getText().toString().trim().length() > 0;
    }

    /** Whether there is anything to send or keep. */
    public boolean isWorthSaving() {
        return hasText() || getSlideSize() > 0;
    }

    public boolean hasContent() {
        return isWorthSaving();
    }

    /** A message with attachments goes out as a multimedia message. */
    public boolean isMms() {
        return getSlideSize() > 0;
    }

    // ---------------------------------------------------------------- recipients

    public void setWorkingRecipients(List<String> numbers) {
        workingRecipients.clear();
        if (numbers != null) {
            workingRecipients.addAll(numbers);
        }
    }

    public List<String> getWorkingRecipients() {
        return Collections.unmodifiableList(workingRecipients);
    }

    /** The numbers lose their spaces and doubles. */
    public void syncWorkingRecipients() {
        LinkedHashSet<String> numbers = new LinkedHashSet<>();
        for (String number : workingRecipients) {
            String trimmed = number == null ? "" : number.replace(" ", "").trim();
            if (!trimmed.isEmpty()) {
                numbers.add(trimmed);
            }
        }
        workingRecipients.clear();
        workingRecipients.addAll(numbers);
    }

    // ---------------------------------------------------------------- attachments

    public Slideshow getSlideshow() {
        if (slideshow == null) {
            slideshow = Slideshow.create(getContext());
        }
        return slideshow;
    }

    public int getSlideSize() {
        return slideshow == null ? 0 : slideshow.size();
    }

    /** Opens an empty slide for the next attachment. */
    public void addNewSlideForAttachment() {
        getSlideshow().add(new ConversationEntry(getSlideshow()));
    }

    /**
     * Adds the media of the uri as the kind given (2 picture, 3 sound, 5 video, 6 vCard) on a
     * slide of its own, or on the last slide when append is false and it has room for it.
     */
    public void setNewAttachment(Activity activity, Uri uri, int type, boolean append) {
        MediaPart part = createPart(activity == null ? getContext() : activity, uri, type);
        if (part == null) {
            CspLog.w(TAG, "setNewAttachment: unsupported type " + type);
            return;
        }
        Slideshow show = getSlideshow();
        boolean newSlide = append || show.isEmpty();
        if (newSlide) {
            addNewSlideForAttachment();
        }
        int last = show.size() - 1;
        try {
            show.get(last).add(part);
        } catch (RuntimeException e) {
            CspLog.w(TAG, "setNewAttachment: the message is full");
            if (newSlide) {
                show.remove(last);
            }
            Toast.makeText(getContext(), R.string.exceed_message_size_limitation, Toast.LENGTH_SHORT).show();
        }
        custEditor.createSlideShowModel(last, this, null);
        syncWorkingMessageToUI();
    }

    private static MediaPart createPart(Context context, Uri uri, int type) {
        switch (type) {
            case 2:
                return new PictureSlideModel(context, uri, null);
            case 3:
                return new AudioSlideModel(context, uri);
            case 5:
                return new VideoSlideModel(context, uri, null);
            case 6:
                return new VcardSlideModel(context, uri);
            default:
                return null;
        }
    }

    public void removeSlide(int index) {
        if (slideshow == null || index < 0 || index >= slideshow.size()) {
            return;
        }
        slideshow.remove(index);
        syncWorkingMessageToUI();
    }

    /** The slide views show the slides of the message again. */
    public void syncWorkingMessageToUI() {
        if (slidesLayout != null) {
            slidesLayout.removeAllViews();
            int count = getSlideSize();
            for (int i = 0; i < count; i++) {
                ConversationEntry slide = slideshow.get(i);
                HwSlidePage page = new HwSlidePage(getContext());
                final int index = i;
                page.bind(slide, i, count, v -> removeSlide(index));
                custEditor.hideEditorForVcardAndVcalendar(slide, page);
                slidesLayout.addView(page);
            }
            custEditor.hideSlidePageNumber(slidesLayout);
            slidesLayout.setVisibility(count > 0 ? VISIBLE : GONE);
        }
        changeEditorTextAlpha();
        notifyContentChanged();
    }

    // ---------------------------------------------------------------- sending

    /**
     * Sends the message to the numbers in the thread by the card of subId: a text message, or a
     * multimedia message with the attachments and the text.
     *
     * @return whether it was handed on to be sent
     */
    public boolean send(String[] numbers, long threadId, int subId) {
        if (numbers == null || numbers.length == 0 || !isWorthSaving()) {
            return false;
        }
        String text = getText().toString();
        try {
            boolean sent = isMms() ? sendMms(numbers, text, threadId, subId)
                    : new SmsSender(getContext(), numbers, text, 0L, subId).send(threadId);
            if (sent) {
                deleteDraft(threadId);
                resetMessage();
            }
            return sent;
        } catch (MmsException e) {
            CspLog.e(TAG, "send failed: " + e.getMessage());
            return false;
        }
    }

    private boolean sendMms(String[] numbers, String text, long threadId, int subId) throws MmsException {
        Context context = getContext();
        Slideshow show = getSlideshow();
        if (!TextUtils.isEmpty(text)) {
            ConversationEntry first = show.get(0);
            first.add(new TextModel(context, "text/plain", "text_0.txt", 106,
                    text.getBytes(StandardCharsets.UTF_8), null));
        }
        SendReq req = new SendReq();
        req.setTo(EncodedStringValue.encodeStrings(numbers));
        req.setBody(show.getPduBody());
        req.setDate(System.currentTimeMillis() / 1000L);
        int size = show.getCurrentMessageSize();
        req.setMessageSize(size);
        Uri draft = PduPersister.getPduPersister(context).persist(req, Telephony.Mms.Draft.CONTENT_URI,
                true, false, null);
        return new MmsSendTransaction(context, draft, size, subId).send(threadId);
    }

    /** Empties the editor and drops the attachments. */
    public void resetMessage() {
        textEditor.setText("");
        slideshow = null;
        syncWorkingMessageToUI();
    }

    // ---------------------------------------------------------------- drafts

    /**
     * Keeps the text as the draft of the thread, in place of the one before; an empty editor
     * deletes it.
     */
    public void saveDraft(long threadId) {
        if (threadId <= 0) {
            return;
        }
        deleteDraft(threadId);
        if (!hasText()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.THREAD_ID, threadId);
        values.put(Telephony.Sms.BODY, getText().toString());
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_DRAFT);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        getContext().getContentResolver().insert(Telephony.Sms.Draft.CONTENT_URI, values);
    }

    /**
     * Puts the draft of the thread into the editor and takes it out of the thread.
     *
     * @return whether there was one
     */
    public boolean loadDraft(long threadId) {
        if (threadId <= 0) {
            return false;
        }
        ContentResolver resolver = getContext().getContentResolver();
        String body = null;
        try (Cursor cursor = resolver.query(Telephony.Sms.Draft.CONTENT_URI, new String[] {Telephony.Sms.BODY},
                Telephony.Sms.THREAD_ID + " = ?", new String[] {String.valueOf(threadId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(0);
            }
        }
        if (TextUtils.isEmpty(body)) {
            return false;
        }
        setText(body);
        deleteDraft(threadId);
        return true;
    }

    private void deleteDraft(long threadId) {
        if (threadId > 0) {
            getContext().getContentResolver().delete(Telephony.Sms.Draft.CONTENT_URI,
                    Telephony.Sms.THREAD_ID + " = ?", new String[] {String.valueOf(threadId)});
        }
    }

    // ---------------------------------------------------------------- satellite messages

    private int beidouLimit(boolean withLocation, int recipientsSize) {
        return BEIDOU_MAX_BYTES - (withLocation ? BEIDOU_LOCATION_BYTES : 0)
                - Math.max(recipientsSize - 1, 0) * BEIDOU_RECIPIENT_BYTES;
    }

    private int beidouBytes() {
        return getText().toString().getBytes(beidouCharset()).length;
    }

    private static Charset beidouCharset() {
        return Charset.isSupported(BEIDOU_CHARSET) ? Charset.forName(BEIDOU_CHARSET) : StandardCharsets.UTF_8;
    }

    /** The bytes written and the bytes a satellite message holds, as "used/limit". */
    public String getTextCountForBEIDOU(boolean withLocation, int recipientsSize) {
        return beidouBytes() + "/" + beidouLimit(withLocation, recipientsSize);
    }

    /** The size of the attachment against the largest a satellite message takes, in KB. */
    public String getSizeRateForBEIDOU() {
        int size = slideshow == null ? 0 : slideshow.getCurrentMessageSize();
        return getContext().getString(R.string.beidou_attachment_size_rate,
                (size + 1023) / 1024, BEIDOU_MAX_ATTACHMENT_KB);
    }

    /** Satellite messages hold only characters of the satellite character set. */
    public boolean isBeidouMessageStrValid() {
        return beidouCharset().newEncoder().canEncode(getText().toString());
    }

    /**
     * A satellite message can go when it has content within its limits and someone to go to.
     */
    public boolean isBEIDOUMessageSupportSend(boolean withLocation, int recipientsSize) {
        if (recipientsSize <= 0 || !isWorthSaving()) {
            return false;
        }
        int size = slideshow == null ? 0 : slideshow.getCurrentMessageSize();
        return beidouBytes() <= beidouLimit(withLocation, recipientsSize)
                && size <= BEIDOU_MAX_ATTACHMENT_KB * 1024;
    }

    /** Sends the message by satellite to the numbers by the card of subId. */
    public void sendBeidouMessage(String[] numbers, int subId) {
        long threadId = numbers == null || numbers.length == 0 ? 0L
                : Conversation.getOrCreateThreadId(getContext(), Recipients.fromNumbers(
                        Arrays.asList(numbers), false));
        try {
            new SatelliteMessageSender(numbers, getText().toString(), new ArrayList<>(), threadId,
                    subId < 0 ? BeidouMessageManager.getSlotId() : subId).isExpired(threadId);
            deleteDraft(threadId);
            resetMessage();
        } catch (MmsException e) {
            CspLog.e(TAG, "sendBeidouMessage failed: " + e.getMessage());
        }
        SatelliteUtils.updateLocationState(false);
    }

    /**
     * Keeps the satellite draft: without recipients it cannot belong to a thread and is dropped,
     * unless force keeps the text in the editor for the page that comes back.
     */
    public void saveDraftForBeidou(boolean force, boolean noRecipients, boolean waitingForSubActivity,
            boolean showToast) {
        if (noRecipients || workingRecipients.isEmpty()) {
            if (!force && !waitingForSubActivity) {
                resetMessage();
            }
            return;
        }
        long threadId = Conversation.getOrCreateThreadId(getContext(),
                Recipients.fromNumbers(workingRecipients, false));
        saveDraft(threadId);
        if (showToast && hasText()) {
            Toast.makeText(getContext(), R.string.message_saved_as_draft, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean loadBeiDouDraft(Conversation conversation) {
        return conversation != null && loadDraft(conversation.getThreadId());
    }
}

