/*
 * Limits an edit field to a byte count in the platform default charset, which is UTF-8 on Android,
 * rather than a char count. The framework calls filter for each edit. It works out how many bytes
 * the text would hold after the edit, and if that passes mMax it shows a toast and keeps only the
 * part of the new input that fits, as cut by truncateToBytes.
 */
package app.file;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import java.nio.charset.Charset;

public class ByteLengthInputFilter implements InputFilter {

    /**
     * Byte budget for the whole field, counted with charset.
     */
    private int mMax;
    private int mToastResId;
    private Charset charset = Charset.defaultCharset();
    /**
     * The last toast shown, kept so the next overflow cancels it first instead of queueing another
     * one.
     */
    private Toast mToast = null;
    public ByteLengthInputFilter(int max, int toastId) {
        mMax = max;
        mToastResId = toastId;
    }

    private void showToast() {
        if (mToast != null) {
            mToast.cancel();
        }
        CspLog.debug("RcsInputLengthFilter", "showToast mMax=" +  mMax);
        // The application context is used, so the toast holds no reference to the screen that owns
        // the field.
        mToast = Toast.makeText(MmsApp.getApplication().getApplicationContext(), mToastResId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Returns the longest prefix that fits in maxBytes. The first cut is an estimate: 100 chars of
     * 300 bytes with maxBytes 60 gives ratio 5, so round(100/5)+1 = 21 chars. The cut is then grown
     * while the next char still fits, and one char is dropped at a time until it fits and does not
     * end inside a surrogate pair. If maxBytes is 0 or less, the result is "".
     */
    protected CharSequence truncateToBytes(CharSequence source, int maxBytes) {
        if (source == null) {
            return "";
        }
        String orgInput = source.toString();
        int byteSize = orgInput.getBytes(charset).length;
        // Returning source itself keeps any spans on input that already fits.
        if (byteSize <= maxBytes) {
            return source;
        }

        int srcStrLen = orgInput.length();
        float ratio = 1;
        // When maxBytes is 0 or less, ratio stays 1, so the estimate is skipped and the loop below
        // trims the text to empty.
        if (byteSize > maxBytes && maxBytes > 0) {
            ratio = (float)byteSize / maxBytes;
        }

        if (ratio > 1 && srcStrLen > 0) {
            int len = orgInput.length();
            int startPos = Math.round(len / ratio)+ 1;
            // Caps the estimate so that substring(0, startPos + 1) in the loop never runs past the
            // end.
            if (startPos >= len) {
                startPos = len - 1;
            }
            String full = source.toString();
            while (startPos < len - 1
                    && full.substring(0, startPos + 1).getBytes(charset).length <= maxBytes) {
                startPos++;
            }
            orgInput = full.substring(0, startPos);
            srcStrLen = orgInput.length();
        }

        while (srcStrLen > 0) {
            // A prefix ending on a high surrogate has split a pair, so that char is dropped too,
            // even when the bytes fit.
            if (orgInput.getBytes(charset).length <= maxBytes
                    && !Character.isHighSurrogate(orgInput.charAt(srcStrLen - 1))) {
                return orgInput;
            } else {
                orgInput = orgInput.substring(0, orgInput.length() - 1);
                srcStrLen--;
            }
        }

        return orgInput;
    }

    @Override
    public CharSequence filter(CharSequence source, int newStart, int newEnd, Spanned dest,
                               int destStart, int destEnd) {
        if (source == null || dest == null) {
            CspLog.debug("RcsInputLengthFilter", "filter source or dest is null");
            return null;
        }

        // By the InputFilter contract, null keeps the edit as typed, "" rejects it and any other
        // text replaces it. Out-of-range indexes fall through to null.
        int dlen = dest.toString().getBytes(charset).length;
        if (destStart <= dest.length() && destEnd <= dest.length() && destEnd >= destStart) {
            int pad = dest.subSequence(destStart, destEnd).toString().getBytes(charset).length;
            if (newStart <= source.length() && newEnd <= source.length() && newEnd >= newStart) {
                CharSequence newInput = source.subSequence(newStart, newEnd);
                int insertSize = newInput.toString().getBytes(charset).length;

                // dlen - pad is the size left once the replaced range goes. Example: mMax 10, dest
                // 8 bytes, a replaced range of 2 bytes and new input of 6 bytes give 8 - 2 + 6 =
                // 12 > 10, so max = 10 - 6 = 4 and only the first 4 bytes of input are kept.
                if (dlen - pad + insertSize > mMax) {
                    showToast();
                    int max = mMax - (dlen - pad);
                    if (max <= 0) {//already full, not add
                        return "";
                    }
                    return truncateToBytes(newInput, max);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
