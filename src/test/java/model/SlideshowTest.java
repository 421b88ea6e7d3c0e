package model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.MessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.data.SlideshowModel;
import com.android.mms.util.PduLoader;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Host.installProviders();
    }

    private TextModel text(Slideshow show, String src, String text) {
        return new TextModel(context, "text/plain", src, CharacterSets.UTF_8,
                text.getBytes(StandardCharsets.UTF_8), show.getSlideshowSize().getTextRegion());
    }

    private Uri pictureFile() throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PICTURE);
        }
        return Uri.fromFile(file);
    }

    /** A slideshow attached to a message is stored, and loads back with the same slides to view. */
    @Test
    public void storedSlideshowLoadsBackSlideBySlide() throws Exception {
        Slideshow show = Slideshow.create(context);
        ConversationEntry first = new ConversationEntry(show);
        first.add(text(show, "text_0.txt", "hello"));
        first.add(new PictureSlideModel(context, "image/png", "photo.png", pictureFile(),
                show.getSlideshowSize().getImageRegion()));
        show.add(first);
        ConversationEntry second = new ConversationEntry(show);
        second.add(text(show, "text_1.txt", "world"));
        show.add(second);

        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue("5551234"));
        req.setBody(show.getPduBody());
        Uri uri = PduPersister.getPduPersister(context).persist(req, Telephony.Mms.Draft.CONTENT_URI,
                true, false, null);

        PduLoader.LoadedPdu loaded = MmsApp.getApplication().getPduLoaderManager().loadPdu(uri, true);
        Slideshow back = loaded.getSlideshow();
        assertEquals(2, back.size());
        assertEquals("hello", back.get(0).getTextModel().getText());
        assertArrayEquals(PICTURE, back.get(0).getImage().getData());
        assertEquals("world", back.get(1).getTextModel().getText());
        assertFalse(back.get(1).hasImage());
        assertSame(loaded, MmsApp.getApplication().getPduLoaderManager().loadPdu(uri, true));
    }

    /** Without a SMIL part, a picture opens a slide and the text after it joins that slide. */
    @Test
    public void bodyWithoutSmilPutsEachPictureOnItsOwnSlide() {
        PduBody body = new PduBody();
        body.addPart(part("image/jpeg", "a.jpg", PICTURE));
        body.addPart(part("text/plain", "a.txt", "first".getBytes(StandardCharsets.UTF_8)));
        body.addPart(part("image/jpeg", "b.jpg", PICTURE));
        Slideshow show = Slideshow.createFromBody(context, body);
        assertEquals(2, show.size());
        assertEquals("first", show.get(0).getTextModel().getText());
        assertTrue(show.get(1).hasImage());
        assertFalse(show.get(1).hasText());
    }

    private static PduPart part(String type, String location, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes(StandardCharsets.US_ASCII));
        part.setContentLocation(location.getBytes(StandardCharsets.US_ASCII));
        part.setCharset(CharacterSets.UTF_8);
        part.setData(data);
        return part;
    }

    /** A slide that would make the message larger than the largest one is refused. */
    @Test
    public void addingPastTheLargestMessageIsRefused() {
        Slideshow show = Slideshow.create(context);
        ConversationEntry slide = new ConversationEntry(show);
        show.add(slide);
        byte[] big = new byte[310 * 1024];
        try {
            slide.add(new TextModel(context, "text/plain", "big.txt", CharacterSets.UTF_8, big,
                    show.getSlideshowSize().getTextRegion()));
            fail("a part past the largest message was added");
        } catch (MessageSizeException expected) {
            assertTrue(slide.isEmpty());
        }
        ArrayList<MediaPart> parts = new ArrayList<>();
        parts.add(text(show, "t.txt", "fits"));
        assertEquals(1, new ConversationEntry(0, parts).size());
    }

    /** The draft of a conversation's message is stored in that conversation's thread. */
    @Test
    public void draftIsStoredInTheConversationsThread() throws Exception {
        Conversation.clearCache();
        Conversation conversation = Conversation.get(context,
                Recipients.fromNumbers(Collections.singletonList("5551234"), false), true);
        Slideshow show = Slideshow.create(context);
        ConversationEntry slide = new ConversationEntry(show);
        slide.add(text(show, "text_0.txt", "hello"));
        show.add(slide);
        SlideshowModel model = SlideshowModel.create(context, null);
        model.setConversation(conversation);
        model.setSlideshow(show);
        model.saveDraft();
        for (int i = 0; i < 500 && SlideshowModel.isPending(); i++) {
            Thread.sleep(10);
        }
        try (Cursor cursor = context.getContentResolver().query(Telephony.Mms.Draft.CONTENT_URI,
                new String[] {Telephony.Mms.THREAD_ID}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(conversation.getThreadId(), cursor.getLong(0));
        }
    }
}
