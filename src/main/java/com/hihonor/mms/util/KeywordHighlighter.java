package com.hihonor.mms.util;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Optional;

/**
 * A single span object, created on first use, is reused for every highlighted result.
 */
public class KeywordHighlighter {
    private final int color;
    private int lastStart = -1;
    private ForegroundColorSpan span;

    public KeywordHighlighter(int highlightColor) {
        this.color = highlightColor;
    }

    // Matches the keyword while ignoring separator characters in the source
    private Optional<CharSequence> findHighlightSpan(String srcString, String keyword) {
        int keywordLength = keyword.length();
        if (keywordLength == 0) {
            return Optional.empty();
        }
        int index = srcString.indexOf(keyword.charAt(0));
        if (index == -1) {
            return Optional.empty();
        }
        int sourceLength = srcString.length();
        int keywordPos = 0;
        int end = 0;
        int rangStart = index;
        do {
            char current = srcString.charAt(index);
            if (current == keyword.charAt(keywordPos)) {
                keywordPos++;
                end = index;
            } else if (!isSkippableChar(current)) {
                // Restart the match at the next occurrence of the keyword's first character
                rangStart++;
                // Searches from one past the previous start, so each retry moves forward and the
                // loop ends.
                int nextStart = srcString.substring(rangStart).indexOf(keyword.charAt(0));
                if (nextStart == -1) {
                    return Optional.empty();
                }
                rangStart += nextStart;
                keywordPos = 0;
                index = rangStart;
                continue;
            }
            index++;
        } while (index < sourceLength && keywordPos < keywordLength);
        // end held the last matched index; the span end is exclusive.
        end++;
        // Rejects an empty or out-of-range span.
        if (rangStart >= end || rangStart <= -1 || end > sourceLength) {
            return Optional.empty();
        }
        if (this.span == null) {
            this.span = new ForegroundColorSpan(this.color);
        }
        SpannableString spannableString = new SpannableString(srcString);
        spannableString.setSpan(this.span, rangStart, end, 0);
        return Optional.ofNullable(spannableString);
    }

    private boolean isSkippableChar(char keyChar) {
        if (keyChar == '-' || keyChar == '(' || keyChar == ')' || keyChar == ' ') {
            return true;
        }
        return false;
    }

    /**
     * A null source or an empty keyword returns the source as is. An exact normalized match is
     * tried first; the separator-skipping search is the fallback. With no match, the original text
     * is returned.
     */
    public CharSequence highlight(CharSequence srcString, char[] keyChar) {
        CharSequence charSequence = srcString;
        if (keyChar == null || keyChar.length == 0) {
            return srcString;
        }
        if (charSequence == null) {
            return srcString;
        }
        int startPos = TextSearchUtils.indexOfNormalized(charSequence, keyChar);
        if (startPos != -1) {
            if (this.span == null) {
                this.span = new ForegroundColorSpan(this.color);
            }
            SpannableString spannableString = new SpannableString(charSequence);
            // The span is as long as the keyword, starting where the normalized match was found.
            spannableString.setSpan(this.span, startPos, keyChar.length + startPos, 0);
            return spannableString;
        }
        CharSequence result = findHighlightSpan(charSequence.toString(), String.copyValueOf(keyChar)).orElse(null);
        if (result != null) {
            return result;
        }
        return charSequence;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Null or empty keywords show the plain text. A null view is ignored.
     */
    public void setHighlightedText(HwTextView textView, String fullString, char[] keyChar) {
        CharSequence displayText = fullString;
        if (!isSkippedCode(this.lastStart) && keyChar != null && keyChar.length != 0) {
            displayText = highlight(fullString, String.copyValueOf(keyChar).toCharArray());
        }
        if (textView != null) {
            textView.setText(displayText);
        }
    }

    private boolean isSkippedCode(int keyCode) {
        if (keyCode == 40 || keyCode == 32) {
            return true;
        }
        return false;
    }
}
