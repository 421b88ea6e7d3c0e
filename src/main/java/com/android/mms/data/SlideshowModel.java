package com.android.mms.data;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.hihonor.cspcommon.CspLog;

import model.MediaPart;
import model.Slideshow;
import model.ConversationEntry;

/**
 * The multimedia message being written in a conversation: its slideshow, and its draft in the
 * provider.
 */
public class SlideshowModel {
    private static final String TAG = "SlideshowModel";
    private static volatile boolean sPending;
    private static int sSaveCount;

    private final Context context;
    private Slideshow slideshow;
    private Conversation conversation;
    private Uri draftUri;
    private boolean modified;

    private SlideshowModel(Context context, Uri draftUri) {
        this.context = context;
        this.draftUri = draftUri;
    }

    /** A new message; draftUri names its stored draft, or is null. */
    public static SlideshowModel create(Context context, Uri draftUri) {
        return new SlideshowModel(context, draftUri);
    }

    /** Whether a draft is being saved. */
    public static boolean isPending() {
        return sPending;
    }

    public static void clearPending() {
        sPending = false;
    }

    /** Stops whatever of the slideshow plays, as its message goes away. */
    public static void release(Slideshow slideshow) {
        if (slideshow == null) {
            return;
        }
        for (ConversationEntry slide : slideshow) {
            for (MediaPart part : slide) {
                if (part.getState() == MediaPart.MediaAction.START || part.getState() == MediaPart.MediaAction.SEEK) {
                    part.stop();
                }
            }
        }
    }

    public Slideshow getSlideshow() {
        return slideshow;
    }

    public void setSlideshow(Slideshow slideshow) {
        this.slideshow = slideshow;
        this.modified = true;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public long getThreadId() {
        return conversation == null ? 0 : conversation.getThreadId();
    }


    public void setModified(boolean modified) {
        this.modified = modified;
    }


    /**
     * Stores the message as a draft of its conversation, on a background thread; isPending tells
     * while it is being saved.
     */
    public void saveDraft() {
        if (slideshow == null || conversation == null) {
            return;
        }
        final SendReq req = new SendReq();
        String[] numbers = conversation.getRecipients().getNumbers();
        if (numbers.length > 0) {
            req.setTo(EncodedStringValue.encodeStrings(numbers));
        }
        req.setBody(slideshow.getPduBody());
        final long threadId = getThreadId();
        synchronized (SlideshowModel.class) {
            sSaveCount++;
            sPending = true;
        }
        new Thread(() -> {
            try {
                PduPersister persister = PduPersister.getPduPersister(context);
                synchronized (SlideshowModel.this) {
                    if (draftUri == null) {
                        draftUri = persister.persist(req, Telephony.Mms.Draft.CONTENT_URI, true, false, null);
                    } else {
                        persister.updateParts(draftUri, req.getBody(), null);
                    }
                    modified = false;
                }
                CspLog.i(TAG, "saveDraft: thread " + threadId);
            } catch (MmsException e) {
                CspLog.e(TAG, "saveDraft failed", e);
            } finally {
                synchronized (SlideshowModel.class) {
                    sSaveCount--;
                    sPending = sSaveCount > 0;
                }
            }
        }, "SlideshowModel.saveDraft").start();
    }
}
