package com.hihonor.mms.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the links in a message's text: web addresses, e-mail addresses and phone numbers by their
 * patterns, and the street addresses, dates and risky web addresses whose positions the message
 * carries (start and end of each, one after the other). Where two would overlap, the one found
 * first stays: positions the message carries, then e-mail addresses, web addresses, numbers.
 */
public final class CommonGatherLinks {
    /** At least five digits, so that prices and times are not taken for numbers. */
    private static final int MIN_PHONE_DIGITS = 5;

    private CommonGatherLinks() {
    }

    public static List<CallbackNumberInfo> getTextSpans(int[] addrPos, int[] datePos, int[] riskUrlPos,
            CharSequence text, long date) {
        List<CallbackNumberInfo> spans = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return spans;
        }
        String body = text.toString();
        addPositions(spans, riskUrlPos, CallbackNumberInfo.TYPE_RISK_URL, body);
        addPositions(spans, addrPos, CallbackNumberInfo.TYPE_ADDRESS, body);
        addPositions(spans, datePos, CallbackNumberInfo.TYPE_DATE, body);
        addMatches(spans, body);
        spans.sort(Comparator.comparingInt(CallbackNumberInfo::getStart));
        return spans;
    }

    /** The links of a chatbot's message: its text carries no positions. */
    public static List<CallbackNumberInfo> getChatbotTextSpans(int[] addrPos, int[] datePos, int[] riskUrlPos,
            CharSequence text, long date) {
        return getTextSpans(null, null, null, text, date);
    }

    /** The web addresses in the text, in order. */
    public static List<String> getUrlData(String text) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    private static void addMatches(List<CallbackNumberInfo> spans, String body) {
        addPattern(spans, Patterns.EMAIL_ADDRESS, CallbackNumberInfo.TYPE_EMAIL, body);
        addPattern(spans, Patterns.WEB_URL, CallbackNumberInfo.TYPE_URL, body);
        Matcher matcher = Patterns.PHONE.matcher(body);
        while (matcher.find()) {
            int digits = 0;
            for (char ch : matcher.group().toCharArray()) {
                if (Character.isDigit(ch)) {
                    digits++;
                }
            }
            if (digits >= MIN_PHONE_DIGITS) {
                add(spans, CallbackNumberInfo.TYPE_PHONE, matcher.start(), matcher.end(), body);
            }
        }
    }

    private static void addPattern(List<CallbackNumberInfo> spans, Pattern pattern, int type, String body) {
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            add(spans, type, matcher.start(), matcher.end(), body);
        }
    }

    private static void addPositions(List<CallbackNumberInfo> spans, int[] positions, int type, String body) {
        if (positions == null) {
            return;
        }
        for (int i = 0; i + 1 < positions.length; i += 2) {
            add(spans, type, positions[i], positions[i + 1], body);
        }
    }

    private static void add(List<CallbackNumberInfo> spans, int type, int start, int end, String body) {
        if (start < 0 || end > body.length() || start >= end) {
            return;
        }
        for (CallbackNumberInfo span : spans) {
            if (start < span.getEnd() && span.getStart() < end) {
                return;
            }
        }
        spans.add(new CallbackNumberInfo(type, start, end, body.substring(start, end)));
    }
}
