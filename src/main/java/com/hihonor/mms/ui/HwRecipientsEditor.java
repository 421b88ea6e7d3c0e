package com.hihonor.mms.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.android.mms.data.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The "To" field of a new message. Each recipient is a chip: the text "name <number>, " (or
 * "number, ") covered by a RecipientChip span. The text typed after the last chip becomes a chip
 * when it is committed.
 */
public class HwRecipientsEditor extends MultiAutoCompleteTextView {
    private static final String SEPARATOR = ", ";

    public HwRecipientsEditor(Context context) {
        this(context, null);
    }

    public HwRecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
    }

    /**
     * The numbers of all recipients, chips and the text typed after them, in order.
     */
    public List<String> getNumbers() {
        List<String> numbers = new ArrayList<>();
        for (String token : getText().toString().split("[,;]")) {
            String number = numberOf(token);
            if (!number.isEmpty()) {
                numbers.add(number);
            }
        }
        return numbers;
    }

    private static String numberOf(String token) {
        String text = token.trim();
        int start = text.indexOf('<');
        int end = text.lastIndexOf('>');
        return start >= 0 && end > start ? text.substring(start + 1, end).trim() : text;
    }

    /**
     * Removes a chip, given by its span's range.
     */
    public void deleteChip(int start, int end) {
        Editable text = getText();
        if (start < 0 || end > text.length() || start >= end) {
            return;
        }
        for (RecipientChip chip : text.getSpans(start, end, RecipientChip.class)) {
            text.removeSpan(chip);
        }
        text.delete(start, end);
    }

    /**
     * Puts an edited recipient after the chips, to be committed.
     */
    public void updateEditedChip(String name, String number) {
        Editable text = getText();
        int start = chipsEnd(text);
        String entry = TextUtils.isEmpty(name) || name.equals(number) ? number : name + " <" + number + ">";
        text.replace(start, text.length(), entry == null ? "" : entry);
        setSelection(text.length());
    }

    /**
     * Makes a chip of the text typed after the last chip.
     */
    public void commitChip() {
        Editable text = getText();
        int start = chipsEnd(text);
        String entry = text.subSequence(start, text.length()).toString().trim();
        if (entry.isEmpty()) {
            return;
        }
        String number = numberOf(entry);
        Contact contact = Contact.get(number, false);
        String name = contact == null ? null : contact.getName();
        String shown = TextUtils.isEmpty(name) || name.equals(number) ? number : name + " <" + number + ">";
        text.replace(start, text.length(), shown + SEPARATOR);
        text.setSpan(new RecipientChip(name), start, start + shown.length() + SEPARATOR.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(text.length());
    }

    /**
     * Rebuilds every chip from its number, so names follow the contacts.
     */
    public void updateRecipients() {
        List<String> numbers = getNumbers();
        Editable text = getText();
        for (RecipientChip chip : text.getSpans(0, text.length(), RecipientChip.class)) {
            text.removeSpan(chip);
        }
        text.clear();
        for (String number : numbers) {
            text.append(number);
            commitChip();
        }
    }

    private static int chipsEnd(Editable text) {
        int end = 0;
        for (RecipientChip chip : text.getSpans(0, text.length(), RecipientChip.class)) {
            end = Math.max(end, text.getSpanEnd(chip));
        }
        return end;
    }

    /**
     * The span that marks a recipient's text.
     */
    public static class RecipientChip implements EditDialogCallback {
        private final String name;

        RecipientChip(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
