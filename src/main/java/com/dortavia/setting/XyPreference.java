/*
 * Shows a status line in a card preference's item view, inside the view with id report_state. Each
 * time the preference is bound to a new item view, it finds and styles that text view. It then
 * fills the text from the current update type, picked from a string array loaded at construction,
 * or else from a fixed closed-status string. Callers can also set the text through setState, but
 * it has no effect until a bind has found the text view.
 */
package com.dortavia.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceViewHolder;

import com.hihonor.mms.R;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.hwcontroller.DortaViaUtilControl;

import java.util.Locale;

public class XyPreference extends HnCardPreference {
    private ViewGroup mView;
    private HwTextView mReportState;
    /**
     * Loaded by init from every constructor; when the key matches, onBindViewHolder reads indexes
     * 0 to 2, so the array needs at least three entries.
     */
    private String[] mUpdateTypes;
    public XyPreference(Context context) {
        super(context);
        init();
    }
    public XyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public XyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        // 获取数组
        mUpdateTypes = getContext().getResources().getStringArray(R.array.duoqu_update_type_arr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Views are looked up again whenever the preference is bound to a different item view;
        // binds to the same item view return here without re-reading the update type.
        if (mView != null && mView == holder.itemView) {
            return;
        }
        View view = holder.itemView;
        if (!(view instanceof ViewGroup)) {
            return;
        }
        mView = (ViewGroup) view;
        // Kept in a field so the setState overloads can update the text after binding.
        mReportState = mView.findViewById(R.id.report_state);
        mReportState.setMaxLines(3);
        mReportState.setGravity(Gravity.END);
        mReportState.setPaddingRelative(0, 0, 0, 0);
        String summary = "";
        if ("dortavia_update_type".equals(getKey())) {
            int typeIndex = DortaViaUtilControl.getUpdateType();
            String value = "";
            // update type order is the reverse of the string array order
            switch (typeIndex) {
                // For example, index 0 shows mUpdateTypes[2] and index 2 shows mUpdateTypes[0].
                case 0:
                    value = mUpdateTypes[2];
                    break;
                case 1:
                    value = mUpdateTypes[1];
                    break;
                case 2:
                    value = mUpdateTypes[0];
                    break;
                // Any other index leaves value empty, and that empty value still goes to
                // getSummary.
                default:
                    break;
            }
            summary = DortaViaSettingFragment.getSummary(value);
        } else {//默认状态（开启、未开启）
            summary = getContext().getString(R.string.smart_sms_setting_status_close);
        }
        setState(summary);
    }

    /**
     * set preference status
     *
     * @param status str status
     */
    public void setState(String status) {
        if (mReportState != null) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Only for language ug is the alignment set to view end; other languages keep the END
            // gravity set during binding.
            if ("ug".equals(language)) {
                mReportState.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            }
            mReportState.setText(status);
        }
    }

    /**
     * set preference status
     *
     * @param state int status
     */
    public void setState(int state) {
        // The int goes to setText as a string resource id; calls made before the first bind are
        // ignored.
        if (mReportState != null) {
            mReportState.setText(state);
        }
    }
}
