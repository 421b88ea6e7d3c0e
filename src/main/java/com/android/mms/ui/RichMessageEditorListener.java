package com.android.mms.ui;

/**
 * What the compose screen hears from its message editor: taps on it, each typed piece, the text
 * after a change, and focus and selection changes.
 */
public interface RichMessageEditorListener {
    void onEditorClicked();

    void afterTextChanged();

    /**
     * A piece of text is put in: source[start, end) replaces the editor's dstart..dend.
     */
    void onTextChanged(CharSequence source, int start, int end, int dstart, int dend);

    void onFocusChanged(boolean hasFocus);

    void onSelectionChanged();
}
