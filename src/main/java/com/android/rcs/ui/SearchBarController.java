/*
 * Drives a search bar made of a custom edit text, its inner layout and a clear button, all found
 * inside a parent view. The constructor stores the Activity and the input method manager and reads
 * the character limit. bind must then locate and wire the views. setListener must also be called
 * before any text changes, since the text watcher forwards every change to the listener. Releasing
 * a touch on the field shows the soft keyboard, the clear button empties the text and shows the
 * keyboard again, and releasing Back hides it after a short delay. setSearchEnabled dims and
 * disables the bar.
 */
package com.android.rcs.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.CustEditText;

public class SearchBarController implements View.OnTouchListener, View.OnClickListener {
    private View rootView;
    private Activity activity;
    private CustEditText searchText;
    private LinearLayout innerLayout;
    private View clearButton;
    private SearchTextListener listener;
    private InputMethodManager inputMethodManager = null;
    /**
     * This default of 100 is replaced in the constructor by the search_editor_char_limit integer
     * resource.
     */
    private int charLimit = 100;
    /**
     * Restores focusability and a visible cursor before asking for the keyboard, which makes
     * isSearchFocused report true afterwards. The window is set to keep the keyboard visible and
     * to pan rather than resize.
     */
    private void showKeyboard(){
        if(activity == null || inputMethodManager == null){
            return;
        }
        if(searchText != null){
            searchText.setFocusableInTouchMode(true);
            searchText.setFocusable(true);
            searchText.requestFocus();
            searchText.setCursorVisible(true);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            inputMethodManager.showSoftInput(searchText, 0);
            inputMethodManager.showSoftInputFromInputMethod(searchText.getWindowToken(), 0);
        }
    }
    public void clearText(){
        if(searchText!=null){
            searchText.setText("");
        }
    }
    public String getKeyword(){
        // Trims the text, so "  ab " gives "ab"; returns null only while bind has not found the
        // field.
        return searchText!=null ? searchText.getText().toString().trim():null;
    }
    public void hideKeyboard(){
        if(activity == null || inputMethodManager == null || searchText==null || rootView==null){
            return;
        }
        // Drops the always-visible state set by showKeyboard and keeps only panning, so the window
        // no longer forces the keyboard to show.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        // Turning off touch focus and hiding the cursor make isSearchFocused false, so the next
        // tap in onTouch brings the keyboard back.
        searchText.setFocusableInTouchMode(false);
        rootView.clearFocus();
        searchText.setCursorVisible(false);
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final boolean isEmptyText = TextUtils.isEmpty(s);
            // clearButton, searchText, activity and listener are used without null checks here, so
            // bind and setListener must have run before any text is entered.
            clearButton.setVisibility(isEmptyText ? View.GONE : View.VISIBLE);
            // The error appears at or above the limit: with a limit of 100, 99 characters clear it
            // and 100 show it.
            if (!isEmptyText && s.length() >= charLimit){
                searchText.setError(activity.getString(R.string.entered_too_many_characters));
            } else {
                searchText.setError(null);
            }
            // Called on every change, including clearing to empty, after the error state is
            // updated.
            listener.onSearchTextChanged(s, start, before, count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    public interface SearchTextListener {
        void onSearchTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * With a null activity every field keeps its default, so showKeyboard, hideKeyboard and
     * setSearchEnabled return early.
     */
    public SearchBarController(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        inputMethodManager = activity.getSystemService(InputMethodManager.class);
        charLimit = this.activity.getResources().getInteger(R.integer.search_editor_char_limit);
    }
    /**
     * hint is a string resource id. A null parent leaves the controller unbound but still returns
     * it for chaining.
     */
    public SearchBarController bind(View parentView,int hint) {
        if (parentView == null) {
            return this;
        }
        rootView = parentView;
        parentView.setEnabled(true);
        /* Bind Search text */
        searchText = (CustEditText) parentView.findViewById(R.id.rcs_group_search_text);
        searchText.setHint(activity.getString(hint));
        searchText.setCursorVisible(false);
        innerLayout = parentView.findViewById(R.id.rcs_group_inner_searchlayout);
        searchText.setOnTouchListener(this);
        searchText.setCustOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                // Only the release of Back is consumed. hideKeyboard is posted 100 ms later on the
                // field, and returning true keeps the up event from further handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    searchText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                        }
                    }, 100);
                    return true;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(textWatcher);
        /* Bind clear button */
        clearButton = parentView.findViewById(R.id.rcs_group_clearSearchResult);
        clearButton.setOnClickListener(this);
        searchText.setEnabled(true);
        searchText.setFocusable(true);
        searchText.setFocusableInTouchMode(true);
        return this;
    }

    public boolean isSearchFocused(){
        if(searchText==null){
            return false;
        }
        // Requires both focus and a visible cursor; showKeyboard sets both, while hideKeyboard
        // hides the cursor.
        return searchText.hasFocus() && searchText.isCursorVisible();
    }
    public void setSearchEnabled(boolean enabled){
        if(innerLayout!=null && searchText!=null && rootView!=null && activity!=null){
            // Acts only after the constructor and bind have set all four fields. Enabled uses full
            // alpha, and disabled dims the inner layout to 0.3.
            if(enabled){
                innerLayout.setAlpha(1.0f);
                searchText.setEnabled(true);
                rootView.setEnabled(true);
                return;
            }
            innerLayout.setAlpha(0.3f);
            searchText.setEnabled(false);
            rootView.setEnabled(false);
        }

    }
    public void setListener(SearchTextListener listener){
        this.listener = listener;
    }
    public void requestSearchFocus(){
        // Skips the request when the field already has focus and a visible cursor, so repeated
        // taps do not ask for the keyboard again.
        if(isSearchFocused()){
            return;
        }
        showKeyboard();
    }

    @Override
    public void onClick(View v) {
        if(v==null){
            return;
        }
        final int vid = v.getId();
        switch (vid){
            // The clear button is the only view handled here; clicks from any other view are
            // ignored.
            case R.id.rcs_group_clearSearchResult:{
                clearText();
                showKeyboard();
                return;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event==null || v==null){
            return false;
        }
        final int action = event.getAction();
        // Only finger lift acts. Returning false in every case lets the edit text still handle the
        // touch itself.
        if(action!=MotionEvent.ACTION_UP){
            return false;
        }
        final int vId = v.getId();
        switch (vId){
            case R.id.rcs_group_search_text:{
                requestSearchFocus();
                return false;
            }
        }
        return false;
    }
}
