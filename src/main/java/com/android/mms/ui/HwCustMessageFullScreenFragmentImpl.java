/*
 * Limits how much text the full-screen SMS editor accepts when long-SMS alerts are enabled,
 * swapping the default input filter for one that cuts insertions to the remaining room and shows a
 * toast when input is cut. On each edit the filter recomputes the limit from the encoding the
 * whole message would need, with one page size for 7-bit and another for 16-bit text, and a
 * carrier-specific size can override it. The limit lives in a field of the outer object, so it
 * carries over between edits and is shared by every filter made from that object.
 */
package com.android.mms.ui;

import android.content.Context;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.MmsConfig;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.EditTextWithSmiley;
import com.hihonor.mms.util.ActivityLauncher;

import java.util.Optional;

public class HwCustMessageFullScreenFragmentImpl extends HwCustMessageFullScreenFragment {
    private static final int SMS_16BIT_PER_PAGE = 70;
    private static final int SMS_7BIT_PER_PAGE = 160;
    private static final int SOURCE_ENCODE_TYPE = 3;
    private Context mContext;
    private Toast mExceedMessageSizeToast = null;
    /**
     * Current character limit; set from the configured maximum when a filter is built and
     * overwritten on each filter call.
     */
    private int mMaxLength;
    private EditTextWithSmiley mSmsEditorText = null;

    public HwCustMessageFullScreenFragmentImpl() {
    }

    public HwCustMessageFullScreenFragmentImpl(Context context) {
        this.mContext = context;
    }

    @Override // com.android.mms.ui.HwCustMessageFullScreenFragment
    public InputFilter createInputFilter(EditTextWithSmiley editor, InputFilter defaultInputFilter) {
        // Without the long-SMS alert setting the caller's filter is returned untouched.
        if (HwCustMmsConfigImpl.getEnableAlertLongSms()) {
            return new TextLengthFilter(editor, MmsConfig.getMaxTextLength());
        }
        return defaultInputFilter;
    }

    private class TextLengthFilter implements InputFilter {
        TextLengthFilter(EditTextWithSmiley editor, int maxLength) {
            HwCustMessageFullScreenFragmentImpl.this.mMaxLength = maxLength;
            HwCustMessageFullScreenFragmentImpl.this.mSmsEditorText = editor;
            if (HwCustMessageFullScreenFragmentImpl.this.mSmsEditorText != null && HwCustMessageFullScreenFragmentImpl.this.mContext != null) {
                HwCustMessageFullScreenFragmentImpl.this.mExceedMessageSizeToast = Toast.makeText(HwCustMessageFullScreenFragmentImpl.this.mContext, R.string.exceed_editor_size_limitation, Toast.LENGTH_SHORT);
            }
        }

        @Override // android.text.InputFilter
        public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
            // Returning an empty string rejects the insertion when either text is missing.
            if (source == null || spanned == null) {
                return "";
            }
            HwCustMessageFullScreenFragmentImpl.this.mMaxLength = getCustMessageLengthForJp(source, HwCustMessageFullScreenFragmentImpl.this.mSmsEditorText);
            // The carrier check runs second, so when it applies its limit replaces the one just
            // chosen; when it does not, it returns the field the first check already set.
            HwCustMessageFullScreenFragmentImpl.this.mMaxLength = getCustMessageLengthForDocomo(source, HwCustMessageFullScreenFragmentImpl.this.mSmsEditorText);
            // The room left is the limit minus the text that survives the edit: with a limit of
            // 160, 150 characters present and a pure insert (dend equals dstart), keep is 10, so
            // pasting 15 characters shows the toast and keeps the first 10; a null result tells
            // the framework to accept the source as is.
            return filterInput(source, start, end, HwCustMessageFullScreenFragmentImpl.this.mMaxLength - (spanned.length() - (dend - dstart))).orElse(null);
        }

        // keep is the number of characters that still fit; empty result means accept the input unchanged
        private Optional<CharSequence> filterInput(CharSequence source, int start, int end, int keep) {
            int length = end - start;
            // The toast is shown whenever anything is cut, including when nothing fits at all.
            if (keep < length && HwCustMessageFullScreenFragmentImpl.this.mExceedMessageSizeToast != null) {
                HwCustMessageFullScreenFragmentImpl.this.mExceedMessageSizeToast.show();
            }
            if (keep <= 0) {
                return Optional.of("");
            }
            if (keep >= length) {
                return Optional.empty();
            }
            // Only the first keep characters of the inserted range are accepted, less the high half
            // of a surrogate pair that the cut would split.
            if (Character.isHighSurrogate(source.charAt(start + keep - 1))) {
                keep--;
            }
            return Optional.ofNullable(source.subSequence(start, keep + start));
        }

        private int getCustMessageLengthForJp(CharSequence source, EditTextWithSmiley mSmsEditorText) {
            if (mSmsEditorText == null || mSmsEditorText.getText() == null || !HwCustMmsConfigImpl.getEnableAlertLongSms()) {
                return HwCustMessageFullScreenFragmentImpl.this.mMaxLength;
            }
            String smsMessage = mSmsEditorText.getText().toString();
            // Index 3 of the array from calculateLength is the encoding code unit size; it is
            // computed on the current editor text with the new input appended, so a single
            // character that needs 16-bit encoding moves the whole message to the 70-character
            // page.
            int encodeType = SmsMessage.calculateLength(new StringBuffer().append(smsMessage).append(source), false)[SOURCE_ENCODE_TYPE];
            if (encodeType == SmsMessage.ENCODING_7BIT) {
                HwCustMessageFullScreenFragmentImpl.this.mMaxLength = HwCustMessageFullScreenFragmentImpl.SMS_7BIT_PER_PAGE;
            }
            if (encodeType == SmsMessage.ENCODING_16BIT) {
                HwCustMessageFullScreenFragmentImpl.this.mMaxLength = HwCustMessageFullScreenFragmentImpl.SMS_16BIT_PER_PAGE;
            }
            return HwCustMessageFullScreenFragmentImpl.this.mMaxLength;
        }

        private int getCustMessageLengthForDocomo(CharSequence source, EditTextWithSmiley mSmsEditorText) {
            // Same encoding test as above, but only on the carrier build, with both page sizes
            // read from the configuration.
            if (mSmsEditorText == null || mSmsEditorText.getText() == null || !ActivityLauncher.isDocomo()) {
                return HwCustMessageFullScreenFragmentImpl.this.mMaxLength;
            }
            String smsMessage = mSmsEditorText.getText().toString();
            int encodeType = SmsMessage.calculateLength(new StringBuffer().append(smsMessage).append(source), false)[SOURCE_ENCODE_TYPE];
            if (encodeType == SmsMessage.ENCODING_7BIT) {
                HwCustMessageFullScreenFragmentImpl.this.mMaxLength = HwCustMmsConfigImpl.getCust7BitSmsLengthForDocomo();
            }
            if (encodeType == SmsMessage.ENCODING_16BIT) {
                HwCustMessageFullScreenFragmentImpl.this.mMaxLength = HwCustMmsConfigImpl.getCust16BitSmsLengthForDocomo();
            }
            return HwCustMessageFullScreenFragmentImpl.this.mMaxLength;
        }
    }
}
