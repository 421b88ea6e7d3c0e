package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An edit text whose owner sees the keys before the input method does, the back key included.
 */
public class CustEditText extends EditText {
    private OnKeyListener custOnKeyListener;

    public CustEditText(Context context) {
        super(context);
    }

    public CustEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCustOnKeyListener(OnKeyListener listener) {
        this.custOnKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (custOnKeyListener != null && custOnKeyListener.onKey(this, keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
