package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.hihonor.mms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import model.ConversationEntry;
import model.Slideshow;
import model.TextModel;
import start.Host;

/** Job 5: a stored multimedia message is played slide by slide, and shown with all its slides. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest {
    private Application app;
    private Uri message;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        Slideshow show = Slideshow.create(app);
        for (String text : new String[] {"first slide", "second slide"}) {
            ConversationEntry slide = new ConversationEntry(show);
            slide.add(new TextModel(app, "text/plain", text.replace(' ', '_') + ".txt", CharacterSets.UTF_8,
                    text.getBytes(StandardCharsets.UTF_8), show.getSlideshowSize().getTextRegion()));
            slide.setDuration(2000);
            show.add(slide);
        }
        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue("5551234"));
        req.setBody(show.getPduBody());
        message = PduPersister.getPduPersister(app).persist(req, Telephony.Mms.Sent.CONTENT_URI, true, false, null);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shows(activity.getWindow().getDecorView(), text)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + text);
    }

    /** Opening the message's slideshow plays its first slide, then the next once the first's time is up. */
    @Test
    public void openedSlideshowPlaysOneSlideAfterTheOther() throws Exception {
        LayoutUtils.viewSlideshow(app, message, null, 132, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(SlideshowActivity.class.getName(), open.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SlideshowActivity.class, open).setup().get();
        assertEquals(activity.getString(com.hihonor.mms.R.string.attachment_slideshow), activity.getTitle().toString());

        waitFor(activity, "first slide");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitFor(activity, "second slide");
    }

    /** From the start: the multimedia message's bubble, tapped in its conversation, plays its slides. */
    @Test
    public void tappedMessageInItsConversationPlaysItsSlides() throws Exception {
        Activity compose = ComposeMessageActivityTest.openTappedConversation();

        RecyclerView history = compose.findViewById(R.id.history);
        history.getChildAt(0).findViewById(R.id.message_block).performClick();
        Intent open = shadowOf(compose).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), open.getComponent().getClassName());
        waitFor(Robolectric.buildActivity(SlideshowActivity.class, open).setup().get(), "first slide");
    }

    /** The preview of a message item's slideshow lists every slide, one under the other. */
    @Test
    public void previewShowsAllSlides() throws Exception {
        DialogStyler.openSlideshowPreview(app, Slideshow.createFromMessageUri(app, message));
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(SlideSmootShowActivity.class, open).setup().get();
        assertEquals(activity.getString(com.hihonor.mms.R.string.attachment_slideshow), activity.getTitle().toString());

        waitFor(activity, "first slide");
        waitFor(activity, "second slide");
    }
}
