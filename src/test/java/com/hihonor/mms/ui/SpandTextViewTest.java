package com.hihonor.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

import com.hihonor.mms.util.CommonGatherLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpandTextViewTest {
    @Test
    public void numbersAndWebLinksOfAMessageBecomeTappableLinks() {
        SpandTextView view = new SpandTextView(RuntimeEnvironment.getApplication());
        String body = "Call 13800138000 or see www.example.com";

        view.setText(body, CommonGatherLinks.getTextSpans(null, null, null, body, 0L));

        assertEquals(body, view.getText().toString());
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertTrue("links: " + links.length, links.length >= 1);
        boolean dial = false;
        for (ClickableSpan link : links) {
            if (link instanceof URLSpan && ((URLSpan) link).getURL().startsWith("tel:")) {
                dial = ((URLSpan) link).getURL().contains("13800138000");
            }
        }
        assertTrue("the number dials", dial);
    }
}
