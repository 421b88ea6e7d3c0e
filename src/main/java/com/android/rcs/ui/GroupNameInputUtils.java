package com.android.rcs.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.hihonor.android.widget.ErrorTipTextLayout;
import com.hihonor.mms.R;

import java.nio.charset.StandardCharsets;

/**
 * Input rules of the group name dialog: its OK button is enabled only for a name that is not blank
 * and fits the byte limit, and a name longer than the limit is cut with an inline error.
 */
public final class GroupNameInputUtils {
    private static final int MAX_NAME_LENGTH = 32;

    private GroupNameInputUtils() {
    }

    static int byteLength(CharSequence text) {
        return text.toString().getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Enables the dialog's OK button while the name is not blank and its UTF-8 length stays within
     * the limit, and reports each change to the callback.
     */
    public static class LimitTextWatcher implements TextWatcher {
        /**
         * Clears the inline error once the text changes.
         */
        public interface ErrorTipCallback {
            void clearError();
        }

        private final AlertDialog dialog;
        private final int limit;
        private final ErrorTipCallback callback;

        public LimitTextWatcher(AlertDialog dialog, int limit) {
            this(dialog, limit, null);
        }

        public LimitTextWatcher(AlertDialog dialog, int limit, ErrorTipCallback callback) {
            this.dialog = dialog;
            this.limit = limit;
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (callback != null) {
                callback.clearError();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Button button = dialog == null ? null : dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(s.toString().trim().length() > 0 && byteLength(s) <= limit);
            }
        }
    }

    /**
     * Keeps a name to 32 characters; input cut at the limit shows the inline error of the dialog.
     */
    public static class GroupNameFilter extends InputFilter.LengthFilter {
        private final AlertDialog dialog;

        public GroupNameFilter(AlertDialog dialog) {
            super(MAX_NAME_LENGTH);
            this.dialog = dialog;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);
            if (result != null && dialog != null) {
                View view = dialog.findViewById(R.id.common_modify_counter_error);
                if (view instanceof ErrorTipTextLayout) {
                    ((ErrorTipTextLayout) view).setError(
                            dialog.getContext().getString(R.string.group_name_too_long, MAX_NAME_LENGTH));
                }
            }
            return result;
        }
    }
}
