/*
 * Builds and shows a modal permission-use notice from a layout inflated over the given activity.
 * Text colors come from a host-supplied IResourcesUtil, which is set once for all instances
 * through the static setter. When that lookup fails, the plugin's own color resources are used
 * instead. The title wording depends on a bit in the Linker feature mask. The created dialog is
 * kept so that dismiss() can close it later, and any failure while building it is reported rather
 * than thrown.
 */
package com.hihonor.linker.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorRes;

import com.hihonor.android.widget.HwTextView;
import com.hihonor.linker.Logger;
import com.hihonor.linker.R;
import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.stub.IResourcesUtil;
import com.hihonor.linker.utils.ExceptionReport;

import java.util.Arrays;
import java.util.List;

/**
 * PermissionNoticeDialog
 *
 */
public class PermissionNoticeDialog {
    private static final String TAG = "PermissionNoticeDialog";
    /**
     * Text views recolored with the primary color, alongside the title and the first content line.
     */
    private static final List<Integer> PRIMARY_TEXT_LIST = Arrays.asList(
            R.id.dialog_agreement_agree_content4, R.id.dialog_agreement_agree_content6);

    /**
     * Text views recolored with the secondary color.
     */
    private static final List<Integer> SECONDARY_TEXT_LIST = Arrays.asList(
            R.id.dialog_agreement_agree_content5, R.id.dialog_agreement_agree_content7);

    /**
     * Static and shared by every dialog instance; it stays null until setIResourcesUtil is called.
     */
    private static IResourcesUtil sIResourcesUtil;

    /**
     * Only assigned once showDialog reaches create(), so dismiss() before that is a no-op.
     */
    private AlertDialog mDialog;

    /**
     * getColorIgnoreTheme
     *
     * @param context context
     * @param id      id
     * @param defId   defId
     * @return int color
     */
    private int getColorIgnoreTheme(Context context, int id, @ColorRes int defId) {
        // Asks the host to map the given id to a resource id, and uses that color only when the
        // result is positive. A null util, a non-positive id or any thrown error falls through to
        // the local defId color.
        try {
            if (sIResourcesUtil != null) {
                int resId = sIResourcesUtil.getResourceId(id);
                if (resId > 0) {
                    return context.getResources().getColor(resId, context.getTheme());
                }
            }
        } catch (Throwable throwable) {
            Logger.i(TAG, "getColorIgnoreTheme error:" + throwable.getMessage());
        }
        Logger.i(TAG, "getColorIgnoreTheme from host fail");
        return context.getColor(defId);
    }

    /**
     * setIResourcesUtil
     *
     * @param iResourcesUtil iResourcesUtil
     */
    public static void setIResourcesUtil(IResourcesUtil iResourcesUtil) {
        sIResourcesUtil = iResourcesUtil;
    }

    /**
     * dismiss
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * showDialog
     *
     * @param activity activity
     */
    public void showDialog(Activity activity) {
        try {
            // A finishing or destroyed activity cannot host a window, so nothing is shown.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Log.i(TAG, "activity is not valid");
                return;
            }
            View inflate = View.inflate(activity, R.layout.honor_dialog_permission_layout, null);
            HwTextView def =
                    (HwTextView) inflate.findViewById(R.id.dialog_agreement_agree_title);

            // 152 and 200070 are ids handed to the host lookup, each paired with a local fallback
            // color.
            int primaryId = getColorIgnoreTheme(activity, 152,
                    R.color.hihonor_smart_sms_color_text_primary);
            int secondaryId = getColorIgnoreTheme(activity, 200070,
                    R.color.hihonor_smart_sms_color_text_secondary);
            // Tests bit value 4 of the feature mask. For example, feature 5 (binary 101) picks the
            // new title, while feature 2 (binary 010) picks the old one.
            if ((Linker.getInstance().getFeature() & 4) == 4) {
                def.setText(R.string.a2p_dialog_permission_use_title_new);
            } else {
                def.setText(R.string.a2p_dialog_permission_use_title);
            }
            def.setTextColor(primaryId);

            def = (HwTextView) inflate.findViewById(R.id.dialog_agreement_agree_content1);
            // Quantity 2 selects the plural form and also fills the format argument with 2.
            def.setText(activity.getResources().getQuantityString(R.plurals
                    .a2p_dialog_permission_use_content1, 2, 2));
            def.setTextColor(primaryId);

            PRIMARY_TEXT_LIST.forEach(id -> ((HwTextView) inflate.findViewById(id))
                    .setTextColor(primaryId));

            SECONDARY_TEXT_LIST.forEach(id -> ((HwTextView) inflate.findViewById(id))
                    .setTextColor(secondaryId));

            // A theme id of 0 lets the builder use the activity's default alert-dialog theme.
            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(activity, 0);
            alertDialog.setView(inflate).setPositiveButton(R.string.a2p_dialog_permission_use_buttontext,
                    (dialog, which) -> dialog.dismiss());

            mDialog = alertDialog.create();
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
        } catch (Throwable throwable) {
            // Any failure, including a ClassCastException from a layout view of an unexpected
            // type, is reported and swallowed.
            ExceptionReport.reportException(throwable);
        }
    }
}
