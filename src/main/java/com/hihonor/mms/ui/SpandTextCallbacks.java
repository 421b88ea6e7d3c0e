package com.hihonor.mms.ui;

import android.text.style.ClickableSpan;

/**
 * Callbacks of SpandTextView.
 */
public class SpandTextCallbacks {
    /**
     * Told what a touch on a SpandTextView hit.
     */
    public interface SpandTouchListener {
        /**
         * A link was tapped.
         */
        void onTouchLink(ClickableSpan link);

        /**
         * The text was tapped twice in a row.
         *
         * @param isLink whether the second tap was on a link
         * @return true when the double tap was consumed
         */
        boolean onDoubleTapUp(boolean isLink);

        /**
         * The text was tapped beside its links.
         */
        void onTouchOutsideSpanText();

        /**
         * A link was pressed or released.
         */
        void onSpanTextPressed(boolean pressed);

        /**
         * Whether taps on the text are taken at all.
         */
        boolean isEditTextClickable();
    }
}
