/*
 * A LinearLayout subclass that adds no behaviour of its own; each of its three constructors only
 * passes its arguments to the matching LinearLayout constructor.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ActionbarLinearLayout extends LinearLayout {

    public ActionbarLinearLayout(Context context) {
        super(context);
    }

    public ActionbarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionbarLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
