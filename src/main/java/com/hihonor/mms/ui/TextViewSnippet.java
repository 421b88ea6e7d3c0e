package com.hihonor.mms.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hihonor.mms.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view for search results: it shows a text with the parts that match the search in the
 * highlight colour.
 */
public class TextViewSnippet extends TextView {
    public TextViewSnippet(Context context) {
        super(context);
    }

    public TextViewSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewSnippet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows text with every match highlighted.
     *
     * @param text the text shown; null shows nothing
     * @param query the search words, matched ignoring case when no pattern is given
     * @param pattern the pattern to match, or null
     */
    public void setHighlightText(String text, String query, Pattern pattern) {
        if (text == null) {
            setText("");
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        highlight(builder, 0, text, matcherPattern(query, pattern));
        setText(builder);
    }

    public void setHighlightedText(String text, String query, Pattern pattern) {
        setHighlightText(text, query, pattern);
    }

    public void setSnippetText(String text, String query, Pattern pattern) {
        setHighlightText(text, query, pattern);
    }

    public void setTextWithHighlight(String text, String query, Pattern pattern) {
        setHighlightText(text, query, pattern);
    }

    /**
     * Shows a contact's title with its matches highlighted. When the search matched the contact's
     * numbers but not the title, the numbers are shown after the title with their matches.
     *
     * @param text the title
     * @param numbers the contact's numbers, as one string
     */
    public void setHighlightTextWithNumber(String text, String numbers, String query, Pattern pattern) {
        String title = text == null ? "" : text;
        Pattern match = matcherPattern(query, pattern);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        boolean titleMatched = highlight(builder, 0, title, match);
        if (!titleMatched && match != null && !TextUtils.isEmpty(numbers) && !numbers.equals(title)
                && match.matcher(numbers).find()) {
            int start = builder.length();
            if (start > 0) {
                builder.append(' ');
                start++;
            }
            builder.append(numbers);
            highlight(builder, start, numbers, match);
        }
        setText(builder);
    }

    private static Pattern matcherPattern(String query, Pattern pattern) {
        if (pattern != null) {
            return pattern;
        }
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            return null;
        }
        return Pattern.compile(Pattern.quote(query.trim()), Pattern.CASE_INSENSITIVE);
    }

    private boolean highlight(SpannableStringBuilder builder, int offset, String text, Pattern pattern) {
        if (pattern == null) {
            return false;
        }
        boolean found = false;
        int color = getContext().getColor(R.color.search_highlight_text);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (matcher.end() > matcher.start()) {
                builder.setSpan(new ForegroundColorSpan(color), offset + matcher.start(),
                        offset + matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
        }
        return found;
    }
}
