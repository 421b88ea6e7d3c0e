/*
 * Length filter for a topic description. Like the standard LengthFilter, it cuts input off at the
 * maximum. It also shows an error tip when the edited text would exceed that maximum and clears
 * the tip otherwise.
 */
package com.hihonor.mms.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.android.mms.MmsApp;
import com.hihonor.android.widget.ErrorTipTextLayout;
import com.hihonor.mms.R;

/**
 * 话题描述长度过滤器
 */
public class TopicLengthFilter extends InputFilter.LengthFilter {
    private ErrorTipTextLayout errorTipLayout;
    private int maxLength;

    public TopicLengthFilter(int max, ErrorTipTextLayout layout) {
        super(max);
        maxLength = max;

        errorTipLayout = layout;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (null == source || null == dest) {
            // A null source or destination drops the input entirely.
            return "";
        }

        if (null != errorTipLayout) {
            // Builds the text as it would read after this edit. With max 10, a 9-character dest
            // and 3 inserted characters gives 12, so the tip is shown.
            SpannableStringBuilder ssb = new SpannableStringBuilder(dest);
            ssb.replace(dstart, dend, source.subSequence(start, end));

            if (ssb.length() > maxLength) {
                errorTipLayout.setError(MmsApp.getApplication().getApplicationContext().getString(R.string.topic_max_tips));
            } else {
                errorTipLayout.setError(null);
            }
        }

        // The parent does the actual cutting. In the example above it keeps only 1 of the 3
        // characters.
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
