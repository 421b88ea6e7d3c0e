/*
 * Supplies the text, buttons and click actions for a tip about failed RCS registration, by filling
 * in TipsHelper's hooks. Each text getter returns an empty string when there is no context. The
 * primary button opens the RCS settings screen and then hides the tip, while the secondary button
 * only hides it. showTips displays nothing unless both a context and a tip view exist.
 */
package app.fileloader;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.mms.ui.TipsHelper;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.rcs.ui.RcsSettingsPreferenceActivity;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

public class RcsRegisterFailedTips extends TipsHelper {
    public RcsRegisterFailedTips(Context context, View tipsView, HwTextView title, HwTextView summary,
            HwButton secondary, HwButton primary) {
        super(context, tipsView, title, summary, secondary, primary);
    }

    @Override
    public String getSecondaryButtonText() {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.function_tips_no_thanks);
    }

    @Override
    public View.OnClickListener getSecondaryButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal only hides the view. Nothing in this class records it, so the tip can
                // be shown again by a later showTips call.
                setTipsVisibility(View.GONE);
            }
        };

    }

    @Override
    public String getPrimaryButtonText() {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.cass_rcs_register_failed_tips_setting);

    }

    @Override
    public View.OnClickListener getPrimaryButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open before the tip is hidden. Without a context, openRcsSettings
                // returns early, but the tip is still hidden.
                openRcsSettings();
                setTipsVisibility(View.GONE);
            }
        };
    }

    @Override
    public CharSequence getSummary() {
        if (context == null) {
            return "";
        } else {
            return context.getString(R.string.cass_rcs_register_failed_tips_summary);
        }
    }

    @Override
    public CharSequence getTitle() {
        if (context == null) {
            return "";
        } else {
            return context.getString(R.string.cass_rcs_register_failed_tips_title);
        }

    }

    @Override
    public void showTips() {
        if (context == null || tipsView == null) {
            return;
        }
        displayTips();
    }

    @Override
    public int getTipType() {
        return 0;
    }

    private void openRcsSettings() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RcsSettingsPreferenceActivity.class);
        // Boolean extra that the settings activity can read. The key is a string literal and must
        // match the key used on the reading side.
        intent.putExtra("param_from_tips", true);
        ActivityLauncher.startActivitySafely(context, intent);
    }
}
