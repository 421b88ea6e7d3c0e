package com.hihonor.mms.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.ComposeMessageActivityTest;
import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import start.Host;

/**
 * The links of a message's text: the address and time positions stored with an SMS, then web
 * addresses, e-mail addresses and numbers, none overlapping another.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonGatherLinksTest {
    private static int[] parse(String positions) {
        if (positions.isEmpty()) {
            return new int[0];
        }
        String[] parts = positions.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    @Test
    public void storedPositionsAndPatternsGiveOrderedSpans() {
        String body = "Meet at 12 Main Street at 9:30, see www.example.com, mail ann@example.org or call 0123456789";
        int[] addresses = parse(HwMessageUtils.getAddressPos(body));
        int[] times = parse(HwMessageUtils.getTimePosString(body));

        List<CallbackNumberInfo> spans = CommonGatherLinks.getTextSpans(addresses, times, null, body, 0L);

        List<String> found = new ArrayList<>();
        for (CallbackNumberInfo span : spans) {
            found.add(span.getType() + ":" + body.substring(span.getStart(), span.getEnd()));
        }
        assertEquals(List.of(CallbackNumberInfo.TYPE_ADDRESS + ":12 Main Street",
                CallbackNumberInfo.TYPE_DATE + ":9:30",
                CallbackNumberInfo.TYPE_URL + ":www.example.com",
                CallbackNumberInfo.TYPE_EMAIL + ":ann@example.org",
                CallbackNumberInfo.TYPE_PHONE + ":0123456789"), found);
    }

    /** A received text whose risky link the phone stored shows the link marked and the risk notice under it. */
    @Test
    public void aStoredRiskyLinkIsMarkedWithTheNotice() {
        Host.installProviders();
        String body = "Claim your prize at win-prize.example today";
        ContentValues values = new ContentValues();
        values.put("address", "+15550001111");
        values.put("body", body);
        values.put("type", 1);
        values.put("date", System.currentTimeMillis());
        values.put("risk_url_body", "20,37");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

        Activity compose = ComposeMessageActivityTest.openTappedConversation();

        View message = ((RecyclerView) compose.findViewById(R.id.history)).getChildAt(0);
        Spanned text = (Spanned) ((TextView) message.findViewById(R.id.text_view)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("win-prize.example", body.substring(text.getSpanStart(links[0]), text.getSpanEnd(links[0])));
        // A risky link is marked, not opened as a web address.
        assertEquals(false, links[0] instanceof URLSpan);
        TextView notice = message.findViewById(R.id.risk_url_tips);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(true, notice.getText().toString().endsWith(compose.getString(R.string.risk_url_notice)));
    }
}
