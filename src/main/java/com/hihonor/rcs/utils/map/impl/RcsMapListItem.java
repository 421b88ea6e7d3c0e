/*
 * A list row that shows one location entry: it highlights the search text in the title, shows the
 * title again when the subtitle is empty, hides the divider on the last row and gives the selected
 * row the activated text colour. The child views are looked up in onFinishInflate, so the row must
 * be inflated from a layout before bind is called.
 */
package com.hihonor.rcs.utils.map.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.TextViewSnippet;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.rcs.map.MapBaseFragment;

public class RcsMapListItem extends LinearLayout {
    private final String logTag =  "RcsMapListItem";
    private Context context;
    private TextViewSnippet titleView;
    private HwTextView subtitleView;
    private HwImageView dividerView;

    public RcsMapListItem(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public RcsMapListItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns empty both for null or empty text and for text that is not a valid regular
     * expression, so the caller gets no pattern instead of an exception. For example, "caf(" fails
     * to compile and yields empty, while "cafe" matches "CAFE" because case is ignored.
     */
    private Optional<Pattern> compilePattern(String matchesText) {
        if (TextUtils.isEmpty(matchesText)) {
            return Optional.empty();
        }

        Pattern pattern = null;
        try {
            pattern = Pattern.compile(matchesText, Pattern.CASE_INSENSITIVE);
        } catch(PatternSyntaxException pse) {
            CspLog.d(logTag,"Can't get pattern and occur error");
        }
        return Optional.ofNullable(pattern);
    }

    /**
     * The index selects the row's entry in items, size is used only to spot the last row, and
     * selectPos picks the activated colour. A null list or an index outside items returns early
     * and leaves whatever the row showed before.
     */
    public final void bind(int index, int size, ArrayList<MapBaseFragment.LocationInfo> items, int selectPos, String sourceData) {
        if (items == null) {
            return;
        }
        MapBaseFragment.LocationInfo locationInfo = (index >= 0 && index < items.size()) ? items.get(index) : null;
        if (locationInfo == null) {
            return;
        }
        SafeInsetsUtils.applySafeInsets(this, true, true);
        if (index < items.size()) {
            String title = locationInfo.getTitle();
            String sub = locationInfo.getSubtitle();
            titleView.setHighlightText(title, sourceData, compilePattern(sourceData).orElse(null));
            // Only the exact empty string falls back to the title; any other value, null included,
            // is passed to setText unchanged.
            if ("".equals(sub)) {
                subtitleView.setText(title);
            } else {
                subtitleView.setText(sub);
            }
        }

        // With size 5, index 4 hides the divider. INVISIBLE keeps the divider's space, so the last
        // row keeps the same height as the others.
        if (index == (size - 1)) {
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }

        if (index == selectPos) {
            titleView.setTextColor(context.getResources().getColor(R.color.text_color_primary_activated,
                    context.getTheme()));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.text_color_primary,
                    context.getTheme()));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind uses these fields without null checks, so these lookups must have run first.
        titleView = findViewById(R.id.mapitem_title);
        subtitleView = findViewById(R.id.mapitem_sub);
        dividerView = findViewById(R.id.mapitem_divider);
    }
}
