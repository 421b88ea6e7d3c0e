package com.hihonor.mms.util;

/**
 * A link found in a message's text: what it is (a number to call back, a web address, ...), where
 * it stands (start inclusive, end exclusive) and the text it links.
 */
public class CallbackNumberInfo {
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_URL = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_ADDRESS = 4;
    public static final int TYPE_DATE = 5;
    /** A web address the network flagged as risky: shown, but opened only after a warning. */
    public static final int TYPE_RISK_URL = 6;

    private final int type;
    private final int start;
    private final int end;
    private final String text;

    public CallbackNumberInfo(int type, int start, int end, String text) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }
}
