// Stand-in for the vendor platform SDK's com.hihonor.android.widget.ErrorTipTextLayout: a vertical
// LinearLayout around an edit field that shows an error text under it.
package com.hihonor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorTipTextLayout extends LinearLayout {
    private TextView errorView;

    public ErrorTipTextLayout(Context context) {
        this(context, null);
    }

    public ErrorTipTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorTipTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Shows the error under the field; null or empty hides it. */
    public void setError(CharSequence error) {
        if (TextUtils.isEmpty(error)) {
            if (errorView != null) {
                errorView.setText(null);
                errorView.setVisibility(View.GONE);
            }
            return;
        }
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

}
