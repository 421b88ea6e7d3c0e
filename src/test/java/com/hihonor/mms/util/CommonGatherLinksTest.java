package com.hihonor.mms.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a message's text: the address and time positions stored with an SMS, then web
 * addresses and numbers, none overlapping another.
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
        String body = "Meet at 12 Main Street at 9:30, see www.example.com or call 0123456789";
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
                CallbackNumberInfo.TYPE_PHONE + ":0123456789"), found);
    }
}
