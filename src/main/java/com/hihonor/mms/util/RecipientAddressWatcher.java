/*
 * Phone-number formatter for a recipient field that also keeps the text as the user typed it, so
 * typed e-mail addresses can be restored after formatting. beforeTextChanged snapshots the old
 * text, onTextChanged has AddressTracker diff it against the new text to find one inserted or
 * removed segment and mirror it into an unformatted copy, and afterTextChanged hands that result
 * to the listeners before the platform formatter runs. A static depth counter marks edits made
 * from inside afterTextChanged, so those nested changes are neither diffed nor reported. The one
 * listener, EmailAddressFixer, rewrites the last entry in unformatted form once an inserted
 * segment holds an '@'.
 */
package com.hihonor.mms.util;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Vector;

public class RecipientAddressWatcher extends PhoneNumberFormattingTextWatcher {
    /**
     * Static, so the nesting depth is shared by every instance of this watcher.
     */
    private static EditGuard guard = new EditGuard();
    private Vector<EditListener> watchers = new Vector();
    private StringBuffer previousText = new StringBuffer();
    private AddressTracker tracker = new AddressTracker();
    /**
     * Set in onTextChanged from AddressTracker.update: 1 for an insertion, -1 for a removal, 0 for
     * nested, rejected or untrackable changes; afterTextChanged reports only nonzero values.
     */
    private int changeDirection = 0;

    // Tracks nested text-change callbacks so only the outermost edit is handled
    private static class EditGuard {
        int depth = 0;

        void increment() {
            this.depth++;
        }

        void decrement() {
            this.depth--;
        }

        boolean isActive() {
            return this.depth != 0;
        }
    }

    interface EditListener {
        void onDelete(String result, CharSequence charSequence, Editable editable);

        void onInsert(String result, CharSequence charSequence, Editable editable);
    }

    static class AddressTracker {
        /**
         * Unformatted copy of the field; null until the first update and after reset.
         */
        private StringBuffer formattedText = null;
        private boolean mIsValid = true;
        /**
         * The segment found by the last update: the whole text on a restart, otherwise the
         * inserted or removed characters.
         */
        private StringBuffer result = new StringBuffer();

        public AddressTracker() {
        }

        String getResult() {
            return this.result.toString();
        }

        CharSequence getDisplayText() {
            StringBuffer stringBuffer;
            // Empty while tracking is invalid or nothing is stored.
            if (this.mIsValid && (stringBuffer = this.formattedText) != null) {
                return stringBuffer.toString();
            }
            return "";
        }

        /**
         * Called when the field is empty so the next update starts over from the new text.
         */
        void reset() {
            this.mIsValid = true;
            this.formattedText = null;
        }

        boolean isValid() {
            return this.mIsValid;
        }

        int update(CharSequence newText, CharSequence oldText) {
            int status = 1;
            this.result.delete(0, this.result.length());
            StringBuffer stringBuffer = this.formattedText;
            // Starts over when nothing is stored or the old text was empty: the new text becomes
            // both the copy and the result, reported as an insertion.
            if (stringBuffer == null || stringBuffer.length() == 0 || TextUtils.isEmpty(oldText)) {
                this.formattedText = new StringBuffer(newText);
                this.result.delete(0, this.result.length()).append(this.formattedText);
                this.mIsValid = true;
            } else if (newText.toString().contains(";") || newText.toString().contains(",")) {
                status = 0;
                this.mIsValid = false;
            } else {
                status = applyDiff(newText, oldText);
            }
            return status;
        }

        // Returns 1 for an insertion, -1 for a removal and 0 when the change cannot be tracked
        private int applyDiff(CharSequence newText, CharSequence oldText) {
            int status = 0;
            int diff = newText.length() - oldText.length();
            int oldLength = oldText.length();
            int newLength = newText.length();
            int start = -1;
            int end = -1;
            int startChange = 0;
            int endChange = 0;
            // Walk both texts in parallel to locate a single inserted or removed segment
            while (this.mIsValid && startChange < newLength && endChange < oldLength) {
                if (newText.charAt(startChange) != oldText.charAt(endChange)) {
                    // A second mismatch after the segment has closed, or any mismatch when both
                    // lengths are equal, means several changes or a replacement, which are not
                    // tracked.
                    if (diff == 0 || end >= 0) {
                        this.mIsValid = false;
                    } else {
                        int next;
                        // For an insertion only the new-text index steps past the extra character;
                        // for a removal the old-text index steps and start records the old-text
                        // position.
                        if (diff > 0) {
                            next = startChange + 1;
                        } else {
                            next = startChange;
                            startChange = endChange;
                            endChange++;
                        }
                        if (start < 0) {
                            start = startChange;
                        }
                        startChange = next;
                    }
                } else if (start < 0 || end != -1) {
                    startChange++;
                    endChange++;
                } else {
                    // The first match after a mismatch closes the segment, in new-text positions
                    // for an insertion and old-text positions for a removal.
                    if (diff > 0) {
                        end = startChange;
                    } else {
                        end = endChange;
                    }
                    startChange++;
                    endChange++;
                }
            }
            int scanned = startChange;
            if (startChange == endChange) {
                // No mismatch found: the changed segment is at the tail
                start = startChange;
                if (diff > 0) {
                    scanned = newText.length();
                    end = scanned;
                } else {
                    endChange = oldText.length();
                    end = endChange;
                }
            }
            boolean valid = true;
            // Both texts must be consumed to their ends and the range must be non-empty. Old "123"
            // and new "1293": the mismatch at index 2 opens the segment, the match of '3' closes
            // it at 3, both indices end at the text lengths, so "9" is inserted and 1 returned.
            if (!this.mIsValid || !isValidRange(start, end) || scanned != newText.length() || endChange != oldText.length()) {
                valid = false;
            }
            this.mIsValid = valid;
            if (!valid) {
                return 0;
            }
            if (diff > 0) {
                this.mIsValid = insertSegment(newText, start, end);
                this.result.append(newText, start, end);
                status = this.mIsValid ? 1 : 0;
            } else if (diff < 0) {
                this.mIsValid = removeSegment(oldText, start, end);
                this.result.append(oldText, start, end);
                if (this.mIsValid) {
                    status = -1;
                } else {
                    status = 0;
                }
            }
            return status;
        }

        private boolean isValidRange(int start, int end) {
            return start != -1 && start < end;
        }

        /**
         * Maps the position in the displayed text to one in the copy: only characters equal to the
         * next stored one advance matchIndex, so characters added by the formatter are skipped.
         * Stored "1234" shown as "123-4" and grown to "123-45" puts "5" at index 4.
         */
        private boolean insertSegment(CharSequence newText, int start, int end) {
            int matchIndex = 0;
            for (int i = 0; i < start; i++) {
                // Fails when the displayed prefix holds more matching characters than the copy
                // has.
                if (matchIndex >= this.formattedText.length()) {
                    return false;
                }
                if (this.formattedText.charAt(matchIndex) == newText.charAt(i)) {
                    matchIndex++;
                }
            }
            this.formattedText.insert(matchIndex, newText, start, end);
            return true;
        }

        /**
         * Aligns the same way, then requires the removed characters to sit one for one in the copy
         * at that spot; deleting a character the copy lacks, such as one the formatter added,
         * returns false.
         */
        private boolean removeSegment(CharSequence oldText, int start, int end) {
            int j = 0;
            for (int i = 0; i < start; i++) {
                if (this.formattedText.charAt(j) == oldText.charAt(i)) {
                    j++;
                }
                if (j >= this.formattedText.length()) {
                    return false;
                }
            }
            int endSubStr = (j + end) - start;
            // Rejects a removal that would run past the end of the copy.
            if (endSubStr > this.formattedText.length()) {
                return false;
            }
            int next = j;
            int i = start;
            while (i < end) {
                if (this.formattedText.charAt(next) != oldText.charAt(i)) {
                    return false;
                }
                i++;
                next++;
            }
            this.formattedText.delete(j, endSubStr);
            return true;
        }

        public String toString() {
            return "OriginNumber mIsValid: " + this.mIsValid;
        }
    }

    public RecipientAddressWatcher(String countryCode) {
        // Formats for the given country code through the platform watcher; EmailAddressFixer is
        // registered as the only listener.
        super(countryCode);
        addListener(new EmailAddressFixer());
    }

    // Restores the unformatted text when an e-mail address is being typed
    static class EmailAddressFixer implements EditListener {
        EmailAddressFixer() {
        }

        public void onInsert(String result, CharSequence newText, Editable text) {
            // Acts only on insertions whose segment contains '@'; deletions are ignored.
            if (result != null && result.contains("@")) {
                replaceTail(newText, text);
            }
        }

        public void onDelete(String result, CharSequence newText, Editable text) {
        }

        void replaceTail(CharSequence input, Editable text) {
            if (input != null && text != null) {
                CharSequence in = stripSeparators(input);
                CharSequence tail = stripSeparators(text);
                // Compares the last entries of the tracked copy and of the field, and overwrites
                // the field's last entry only when they differ; that edit re-enters this watcher
                // at a deeper guard depth.
                if (!TextUtils.equals(in, tail)) {
                    text.replace(text.length() - tail.length(), text.length(), in);
                }
            }
        }

        // Returns the part after the last separator
        private CharSequence stripSeparators(CharSequence address) {
            // "a;b-c" gives "b-c", and text without ';' or ',' comes back whole.
            CharSequence end;
            StringBuffer chars = new StringBuffer();
            int len = address.length();
            for (int i = 0; i < len; i++) {
                if (!isSeparator(address.charAt(i))) {
                    chars.append(address.charAt(i));
                } else {
                    chars.delete(0, chars.length());
                }
            }
            end = chars;
            return end;
        }

        private boolean isSeparator(char c) {
            // True for ';' and ','.
            return ";,".lastIndexOf(c) >= 0;
        }
    }

    private void notifyListeners(Editable newText) {
        // Nothing is reported while the tracked copy is invalid.
        if (!this.tracker.isValid()) {
            return;
        }
        Iterator<EditListener> it = this.watchers.iterator();
        while (it.hasNext()) {
            EditListener listener = it.next();
            int i = this.changeDirection;
            if (i == 1) {
                listener.onInsert(this.tracker.getResult(), this.tracker.getDisplayText(), newText);
            } else if (i == -1) {
                listener.onDelete(this.tracker.getResult(), this.tracker.getDisplayText(), newText);
            }
        }
    }

    private void addListener(EditListener watcher) {
        this.watchers.add(watcher);
    }

    public void afterTextChanged(Editable newText) {
        guard.increment();
        // Depth 1 means this call is not nested in another afterTextChanged, so edits the
        // listeners make to newText arrive here at depth 2 and are not reported again.
        if (this.changeDirection != 0 && guard.depth == 1) {
            notifyListeners(newText);
        }
        // Formatting runs after the listeners and still inside the guard, so changes the formatter
        // makes are treated as nested too.
        super.afterTextChanged(newText);
        guard.decrement();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (s != null) {
            // An empty field restarts tracking.
            if (s.length() == 0) {
                this.tracker.reset();
            }
            // Copies the old text, because s can be the same Editable that is about to change.
            this.previousText.delete(0, this.previousText.length());
            this.previousText.append(s);
            super.beforeTextChanged(s, start, count, after);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int direction;
        // Changes made while afterTextChanged is running are not diffed and report 0.
        if (guard.isActive()) {
            direction = 0;
        } else {
            direction = this.tracker.update(s, this.previousText);
        }
        this.changeDirection = direction;
        super.onTextChanged(s, start, before, count);
    }
}
