/*
 * Customizes a recipients editor: it trims the last typed recipient when it exceeds the configured
 * length, flags all-digit entries longer than a configured limit, and runs a two-stage dialog flow
 * for deleting or editing a chip. showEditDialog stores the editor, chip, span range and extracted
 * number in fields; the delete and edit listeners read them, and the edit path opens a text dialog
 * whose submit listener rewrites the editor text. A handler resets the overflow counter two
 * seconds after a warning toast, so only the first overflow in that window shows a toast. On
 * docomo models it rebuilds the list of invalid addresses, and it can refocus the editor after
 * invalid input.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwRecipientUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.util.Locale;

/**
 * HwRecipientEditor Customized interface
 *
 */
public class HwCustHwRecipientsEditorImpl extends HwCustHwRecipientsEditor {
    private static final int RESET_COUNT_OF_CONTACT_NUMBER = 0;
    private static final int DELAY_MILLIS = 2000;
    private static final int PASTE_NUMBER_START_OFFSET = 2;
    /**
     * The warning resource text is expected to contain the literal "32"; sendEmptyMessage swaps in
     * the configured maximum when it differs from this value.
     */
    private static final int MAX_LEN_LGU = 32;
    /**
     * Read once when the class loads, so later changes to MmsConfig do not affect this limit.
     */
    private static final int MAX_LEN_RECIPIENT_NUMBER =
            MmsConfig.getInstance().getMaxLengthOfRecipientNumber();
    private static final String TAG = "HwCustHwRecipientsEditorImpl";
    private static final String MODEL_NAME = SystemPropertiesEx.get("ro.product.custom", "NULL");
    /**
     * True only when both system properties match their expected values; it enables ignoring a
     * leading "+" in the length check.
     */
    private static final boolean IS_KT = "710".equals(SystemPropertiesEx
            .get("msc.config.opta", "0"))
            && "410".equals(SystemPropertiesEx.get("msc.config.optb", "0"));
    private static final String COMMA_VAL = ",";

    private static final int SPAN_OFFSET = 1;
    private static final int DEFAULT_VALUE = -1;

    private Dialog mTextDialog = null;
    private AlertDialog mDialog = null;
    private AlertDialog.Builder mEditDialog = null;
    /**
     * Counts overflows since the last reset; a toast is shown only when the count is exactly 1.
     */
    private int mContactNumberCountOfOverLength = 0;
    private EditDialogCallback mChip;

    /**
     * Span bounds of the chip being edited; -1 when the chip is not attached to the text.
     */
    private int mSpanStart = -1;
    private int mSpanEnd = -1;
    /**
     * End index past the chip and any spaces after it; the submit listener deletes up to here.
     */
    private int mToDeleteNew = 0;
    private Editable mEditable;
    private Spannable mSpannable;
    private String mNewText = "";
    /**
     * Set by hasNumberExceeds and cleared by showToastForExceededNumber once its toast is shown.
     */
    private boolean mIsNumberExceeded = false;

    private Context mContext;
    private HwRecipientsEditor mRecipientsEditor;
    private HwEditText mNumberEdit;
    private Handler mRecipientHandler = new Handler();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESET_COUNT_OF_CONTACT_NUMBER) {
                mContactNumberCountOfOverLength = RESET_COUNT_OF_CONTACT_NUMBER;
            }
        }
    };

    /**
     * Posted rather than run directly, so focus is requested after the current message has been
     * handled.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mRecipientsEditor.requestFocus();
        }
    };

    /**
     * Removes the text between the stored span bounds, then moves the cursor to the end and
     * refocuses the editor.
     */
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        public void onClick(View view) {
            mDialog.dismiss();
            mEditDialog = null;
            mRecipientsEditor.deleteChip(mSpanStart, mSpanEnd);
            mRecipientsEditor.setSelection(mRecipientsEditor.length());
            mRecipientsEditor.requestFocus();
        }
    };

    /**
     * Replaces any text dialog already showing, and needs an Activity context for its inflater;
     * otherwise it returns after dismissing the action dialog.
     */
    private View.OnClickListener mEditListener = new View.OnClickListener() {
        public void onClick(View view) {
            mDialog.dismiss();
            mEditDialog = null;
            if (null != mTextDialog && mTextDialog.isShowing()) {
                mTextDialog.dismiss();
                mTextDialog = null;
            }
            if (!(mContext instanceof Activity)) {
                return;
            }
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View textDialogView = inflater.inflate(R.layout.edittext_dialog_layout, null);

            mTextDialog = new Dialog(mContext);
            mTextDialog.setTitle(R.string.recipient_compose);
            mTextDialog.setContentView(textDialogView);
            mTextDialog.setCancelable(true);
            mTextDialog.setCanceledOnTouchOutside(true);

            mNumberEdit = (HwEditText) textDialogView.findViewById(R.id.number_edit);
            mNumberEdit.setText(mNewText);

            HwButton submit = (HwButton) mTextDialog.findViewById(R.id.submit);
            HwButton cancel = (HwButton) mTextDialog.findViewById(R.id.cancel);
            submit.setOnClickListener(mSubmitListener);
            cancel.setOnClickListener(mCancelListener);
            mTextDialog.show();
        }
    };

    private View.OnClickListener mSubmitListener = new View.OnClickListener() {
        public void onClick(View view) {
            String newNumberText = mNumberEdit.getText().toString().trim();
            // An over-length entry keeps the dialog open so the user can correct it.
            if (newNumberText.length() > MAX_LEN_RECIPIENT_NUMBER) {
                Toast.makeText(mContext,
                        R.string.phonenum_exceed, Toast.LENGTH_SHORT).show();
                return;
            }
            mTextDialog.dismiss();
            mTextDialog = null;
            mSpannable.removeSpan(mChip);

            mRecipientsEditor.setCursorVisible(true);
            SpannableStringBuilder ssb = new SpannableStringBuilder(mRecipientsEditor.getText());
            String name = mChip.getName();
            // Takes the chip text without its final character, e.g. a span covering "555," gives
            // "555".
            String newNumStr = ssb.subSequence(mSpanStart,
                    mSpanEnd - SPAN_OFFSET).toString();
            mRecipientsEditor.updateEditedChip(name, newNumStr);
            // If the chip had no position or no end was recorded, only the chip update above is
            // applied.
            if (mSpanStart < 0 || mToDeleteNew <= 0) {
                return;
            }
            // Deletes the chip and its trailing spaces, then appends the edited number at the end
            // of the text, not at the chip's old position.
            mEditable.delete(mSpanStart, mToDeleteNew);
            mEditable.append(newNumberText);
            mRecipientsEditor.commitChip();
            mRecipientsEditor.updateRecipients();
            mRecipientsEditor.requestFocus();
        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        public void onClick(View view) {
            mTextDialog.dismiss();
            mTextDialog = null;
        }
    };


    public HwCustHwRecipientsEditorImpl() { }

    /**
     * Stores the chip's span range and the editor text in fields shared with the listeners;
     * returns the span end so the caller can scan past trailing spaces.
     */
    private int initSpanAttr(HwRecipientsEditor recipientsEditor,
                             EditDialogCallback chip) {
        // Record the span range of the chip
        mSpannable = recipientsEditor.getText();
        mSpanStart = mSpannable.getSpanStart(chip);
        mSpanEnd = mSpannable.getSpanEnd(chip);

        mEditable = recipientsEditor.getText();

        return mSpanEnd;
    }

    private boolean isDocomo() {
        return MODEL_NAME.contains("docomo");
    }

    /**
     * True if the text contains a comma or semicolon anywhere, e.g. "123;456".
     */
    private boolean isSeparatedByDelimiter(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        int strLength = number.length();
        for (int i = 0; i < strLength; i++) {
            if (number.charAt(i) == COMMA_VAL.charAt(0)
                    || number.charAt(i) == ';') {
                return true;
            }
        }
        return false;
    }

    private void sendEmptyMessage(Context context) {
        String strExceed;
        // Shows a toast only for the first overflow since the last reset, then schedules the reset
        // after DELAY_MILLIS.
        if (mContactNumberCountOfOverLength == SPAN_OFFSET && context != null) {
            strExceed = context.getResources().
                    getString(R.string.recipient_number_over_length);
            String maxLen = "" + MAX_LEN_RECIPIENT_NUMBER;
            if (MAX_LEN_LGU != MAX_LEN_RECIPIENT_NUMBER) {
                // For example, a configured maximum of 40 turns "32" in the message into "40".
                strExceed = strExceed.replace("32", maxLen);
            }
            Toast.makeText(context, strExceed, Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(RESET_COUNT_OF_CONTACT_NUMBER,
                    DELAY_MILLIS);
        }
    }

    private void setViewTextListener(EditDialogCallback chip, String number, View view) {
        HwTextView title = (HwTextView) view.findViewById(R.id.title);
        String name = chip.getName();
        // Shows name and number on two lines when they differ, otherwise the number alone.
        if (name != null && !name.equals(number)) {
            title.setText(name + System.lineSeparator() + number);
        } else {
            title.setText(number);
        }
        HwTextView delete = (HwTextView) view.findViewById(R.id.delete);
        HwTextView edit = (HwTextView) view.findViewById(R.id.edit);
        delete.setOnClickListener(mDeleteListener);
        edit.setOnClickListener(mEditListener);
    }

    @Override
    public String formatInvalidNumbersAndEmails(
            HwRecipientsEditor editor, boolean isRecipients,
            StringBuilder sb) {
        // On models other than docomo the caller's list is returned unchanged; a null builder
        // falls through to the rebuild below.
        if (!isDocomo() && sb != null) {
            return sb.toString();
        }

        StringBuilder formatInvalidNumbersAndEmailsSb = new StringBuilder();

        if (editor == null) {
            return formatInvalidNumbersAndEmailsSb.toString();
        }

        for (String invalidNumber : editor.getNumbers()) {
            // An entry is skipped only when it is valid, not an email address, and not a complex
            // invalid recipient, so every email address is listed.
            if (HwRecipientUtils.isValidAddress(invalidNumber, isRecipients)
                    && !Contact.isEmailAddress(invalidNumber)
                    && (Contact.isEmailAddress(invalidNumber)
                    || !HwRecipientUtils.isComplexInvalidRecipient(invalidNumber))) {
                continue;
            }
            if (!TextUtils.isEmpty(formatInvalidNumbersAndEmailsSb)) {
                formatInvalidNumbersAndEmailsSb.append(", ");
            }
            formatInvalidNumbersAndEmailsSb.append(invalidNumber);
        }
        return formatInvalidNumbersAndEmailsSb.toString();
    }

    @Override
    public void handleInvalidRecipient(HwRecipientsEditor recipientsEditor) {
        CspLog.i(TAG, "handleInvalidRecipent");
        // Does nothing unless the configuration asks for focus after an invalid address.
        if (!HwCustMmsConfigImpl.isInvalidAddressRequestFocus()) {
            return;
        }
        if (null == recipientsEditor) {
            return;
        }
        mRecipientsEditor = recipientsEditor;
        mRecipientHandler.post(mRunnable);
    }

    @Override
    public void handleTextChanged(Context context, Editable s) {
        if (s == null) {
            return;
        }

        // Examines only the last recipient segment, the text after the last ", " with semicolons
        // treated as commas.
        boolean isKTFeature = IS_KT;

        int length = s.toString().length();
        int linePos = s.toString().replaceAll(";", ",")
                .lastIndexOf(", ");
        boolean isKTSplit = false;
        boolean isExceedMaxLen = false;
        String newNumber;
        // With no separator the whole text is the segment and is cut at any line break before
        // measuring.
        if (linePos == -1) {
            newNumber = s.toString();
            // A segment that still contains a delimiter without a following space skips the length
            // check.
            if (!isSeparatedByDelimiter(newNumber)) {
                if (newNumber.contains(System.lineSeparator())) {
                    newNumber = newNumber.substring(0,
                            newNumber.indexOf(System.lineSeparator()));
                }
                // With the KT feature a leading "+" is not counted toward the limit.
                if (isKTFeature && newNumber.startsWith("+")) {
                    isKTSplit = true;
                    newNumber = newNumber.substring(SPAN_OFFSET);
                }
                isExceedMaxLen = newNumber.length() > MAX_LEN_RECIPIENT_NUMBER;
            }
        } else {
            newNumber = s.toString()
                    .substring(Math.min(linePos + PASTE_NUMBER_START_OFFSET, length - SPAN_OFFSET));
            if (!isSeparatedByDelimiter(newNumber)) {
                if (newNumber.contains(System.lineSeparator())) {
                    newNumber = newNumber.substring(0,
                            newNumber.indexOf(System.lineSeparator()));
                }
                if (isKTFeature && newNumber.startsWith("+")) {
                    isKTSplit = true;
                    newNumber = newNumber.substring(SPAN_OFFSET);
                }
                isExceedMaxLen = newNumber.length() > MAX_LEN_RECIPIENT_NUMBER;
            }
        }
        if (isExceedMaxLen) {
            int offset = MAX_LEN_RECIPIENT_NUMBER;
            if (isKTFeature && isKTSplit) {
                // Adds one so the stripped "+" is kept when truncating.
                offset += SPAN_OFFSET;
            }
            if (linePos == -1) {
                // With a limit of 20 and 25 characters typed, characters 20 to 24 are removed.
                s.delete(offset, length);
            } else {
                linePos = s.toString()
                        .replaceAll(";", COMMA_VAL)
                        .lastIndexOf(", ");
                // Keeps the ", " separator plus offset characters of the last segment, and deletes
                // the rest.
                s.delete(linePos + PASTE_NUMBER_START_OFFSET + offset,
                        length);
            }
            mContactNumberCountOfOverLength++;
            sendEmptyMessage(context);
        }
    }

    @Override
    public boolean hasNumberExceeds(Context context, String number) {
        int maxNumber = HwCustMmsConfigImpl.getMaxAllowedNumbersinTofield();
        if (context == null
                || DEFAULT_VALUE == maxNumber || number == null) {
            return false;
        }
        String regex = "[0-9]+";
        number = number.trim();
        if (number.matches(regex) && number.length() > maxNumber) {
            mIsNumberExceeded = true;
            return mIsNumberExceeded;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Context context,
            Editable s, HwRecipientsEditor recEdit) {
        int max = HwCustMmsConfigImpl.getMaxAllowedNumbersinTofield();
        if (context == null || DEFAULT_VALUE == max
                || recEdit == null || s == null) {
            return;
        }

        String noteStr = s.toString();
        if (TextUtils.isEmpty(noteStr)) {
            return;
        }
        int lastIndexSpace = noteStr.lastIndexOf(COMMA_VAL);
        if (lastIndexSpace != -1) {
            // With a limit of 5, "111, 123456" yields "123456", which is 6 digits, so the final
            // "6" is removed.
            noteStr = noteStr.substring(lastIndexSpace + SPAN_OFFSET);
        }
        noteStr = noteStr.trim();
        noteStr = noteStr.replace(" ", "");
        if (!TextUtils.isEmpty(noteStr)) {
            if (!noteStr.matches("[0-9]+") || noteStr.length() <= max) {
                return;
            }
            Toast.makeText(context,
                    String.format(Locale.ROOT,
                    context.getString(R.string.max_allowed_recipient_number),
                    max), Toast.LENGTH_SHORT).show();
            int length = s.length();
            recEdit.getText().delete(length - SPAN_OFFSET, length);
            recEdit.setSelection(recEdit.getText().length());
        }
    }

    @Override
    public void showEditDialog(Context context,
            HwRecipientsEditor recipientsEditor, EditDialogCallback chip) {
        if (context == null || null == recipientsEditor || null == chip) {
            return;
        }
        mRecipientsEditor = recipientsEditor;
        mChip = chip;
        mContext = context;
        int end = initSpanAttr(recipientsEditor, chip);
        // Skip the blanks following the chip to find the first non-whitespace
        while (end >= 0 && end < mEditable.length()
                && ' ' == mEditable.charAt(end)) {
            end++;
        }
        // Returns when the chip is not in the text, before any state for the dialog is updated.
        if (mSpanStart == -1 || mSpanEnd == -1) {
            return;
        }
        String chars = mEditable.toString().substring(mSpanStart,
                mSpanEnd).trim();
        int len = chars.length();
        String newNum;
        // Compatible text
        // contact<phoneNumber> or phoneNumber
        int startPos = chars.indexOf("<");
        int endPos = chars.lastIndexOf(">");
        // The text format cannot be "contact<phoneNumber" or "contact>phoneNumber"
        if (startPos == DEFAULT_VALUE && endPos == DEFAULT_VALUE) {
            newNum = chars.substring(0, len - SPAN_OFFSET);
        } else {
            if (startPos == DEFAULT_VALUE || endPos == DEFAULT_VALUE) {
                // A single unmatched bracket leaves no dialog shown.
                return;
            }
            newNum = chars.substring(startPos + SPAN_OFFSET, endPos);
        }
        mNewText = newNum;
        mToDeleteNew = end;
        // Inflating the layout needs an Activity; other contexts leave the fields set but show
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View editDialogView = inflater.inflate(R.layout.edit_dialog_layout, null);

        // Dialog has been displayed
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // The builder is kept in a field; the delete and edit listeners set it to null when
        // pressed.
        mEditDialog = new AlertDialog.Builder(context);
        mEditDialog.setView(editDialogView);
        mEditDialog.setCancelable(true);

        mDialog = mEditDialog.create();
        // Listeners are attached after create so they can dismiss mDialog.
        setViewTextListener(chip, newNum, editDialogView);
        mDialog.show();
    }

    @Override
    public void showToastForExceededNumber(Context context) {
        int maxAllowNum = HwCustMmsConfigImpl.getMaxAllowedNumbersinTofield();
        if (context == null || maxAllowNum == DEFAULT_VALUE
                || !mIsNumberExceeded) {
            return;
        }
        Toast.makeText(context,
                String.format(Locale.ROOT,
                context.getString(R.string.max_allowed_recipient_number),
                maxAllowNum), Toast.LENGTH_SHORT).show();
        // Clearing the flag keeps the toast to once per detected overflow.
        mIsNumberExceeded = false;
    }
}
