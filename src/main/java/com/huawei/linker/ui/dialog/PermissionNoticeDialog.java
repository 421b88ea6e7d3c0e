/*
 * Builds a notice dialog from an inflated layout, colors its title, text rows and dividers, and
 * shows it on a given activity. Colors come from getColorIgnoreTheme, which first asks the
 * statically injected IResourcesUtil for a resource id and falls back to local color resources.
 * Because that util is static, setIResourcesUtil affects every instance and must run before
 * showDialog for host colors to apply. The created dialog is kept in mDialog so that dismiss can
 * close it later.
 */
package com.huawei.linker.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.huawei.linker.entry.Linker;
import com.huawei.linker.entry.api.stub.IResourcesUtil;
import com.huawei.linker.utils.OsUtils;
import com.huawei.linker.wrapper.R;

import java.util.Arrays;
import java.util.List;

public class PermissionNoticeDialog {
    /**
     * Rows listed here get the primary color, while the odd-numbered rows in SECONDARY_TEXT_LIST
     * and content1 get the secondary color.
     */
    private static final List<Integer> PRIMARY_TEXT_LIST = Arrays.asList(
            R.id.dialog_agreement_agree_content2,
            R.id.dialog_agreement_agree_content4,
            R.id.dialog_agreement_agree_content6,
            R.id.dialog_agreement_agree_content8
    );
    private static final List<Integer> SECONDARY_TEXT_LIST = Arrays.asList(
            R.id.dialog_agreement_agree_content3,
            R.id.dialog_agreement_agree_content5,
            R.id.dialog_agreement_agree_content7,
            R.id.dialog_agreement_agree_content9
    );

    private static final List<Integer> DIVIDER_LIST = Arrays.asList(
            R.id.dialog_agreement_agree_divider1,
            R.id.dialog_agreement_agree_divider2,
            R.id.dialog_agreement_agree_divider3
    );

    /**
     * Refers only to the dialog created by the latest showDialog call, which is the one dismiss
     * closes.
     */
    private AlertDialog mDialog;
    private static final String TAG = "PermissionNoticeDialog";
    private static final String HW_FLAVOR = "Huawei";
    private static IResourcesUtil sIResourcesUtil;

    /**
     * Falls back to the local defaultId color when the util is unset, when getResourceId returns 0
     * or a negative id, or when any Throwable is raised; only a positive id is resolved, using the
     * context's theme.
     */
    private int getColorIgnoreTheme(Context context, int attrId, @ColorRes int defaultId) {
        try {
            if (sIResourcesUtil != null) {
                int colorId = sIResourcesUtil.getResourceId(attrId);
                if (colorId > 0) {
                    return context.getResources().getColor(colorId, context.getTheme());
                }
            }
        } catch (Throwable e) {
            Log.i(TAG, "getColorIgnoreTheme error:" + e.getMessage());
        }
        Log.i(TAG, "getColorIgnoreTheme from host fail");
        return context.getColor(defaultId);
    }

    public static void setIResourcesUtil(IResourcesUtil resUtil) {
        sIResourcesUtil = resUtil;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void showDialog(Activity activity) {
        // Showing a dialog on a finishing or destroyed activity would fail to attach its window,
        // so nothing is shown in that case.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.i(TAG, "activity is not valid");
            return;
        }

        View contentView = View.inflate(activity, R.layout.dialog_permission_instruction_layout, null);
        TextView dialogTitle = contentView.findViewById(R.id.dialog_agreement_agree_title);
        int primaryColor = getColorIgnoreTheme(activity, 152,
                R.color.emui_color_text_primary);
        int secondaryColor = getColorIgnoreTheme(activity, 200070,
                R.color.emui_color_text_secondary);
        // Tests the feature bit with value 4 to pick between the two title strings.
        if ((Linker.getInstance().getFeature() & 4) ==
                4) {
            dialogTitle.setText(R.string.a2p_dialog_permission_use_title_new);
        } else {
            dialogTitle.setText(R.string.a2p_dialog_permission_use_title);
        }
        dialogTitle.setTextColor(primaryColor);
        TextView dialogContent1 = contentView.findViewById(R.id.dialog_agreement_agree_content1);
        // Quantity 4 selects the plural form and also fills the format argument.
        dialogContent1.setText(activity.getResources().getQuantityString(
                R.plurals.a2p_dialog_permission_use_content1, 4, 4));
        dialogContent1.setTextColor(secondaryColor);
        // Every id in these lists must exist in the inflated layout, because findViewById would
        // return null and the color call would then throw.
        PRIMARY_TEXT_LIST.forEach(id -> {
            TextView textView = contentView.findViewById(id);
            textView.setTextColor(primaryColor);
        });
        SECONDARY_TEXT_LIST.forEach(id -> {
            TextView textView = contentView.findViewById(id);
            textView.setTextColor(secondaryColor);
        });
        int dividerColor = getColorIgnoreTheme(activity, 1000007,
                R.color.emui_color_list_divider);
        DIVIDER_LIST.forEach(id -> {
            View divider = contentView.findViewById(id);
            divider.setBackgroundColor(dividerColor);
        });

        OsUtils.isOsMagicSixMore();
        // raw theme resource id
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 33947691);
        builder.setView(contentView).setPositiveButton(R.string.a2p_dialog_permission_use_buttontext, (dialog, which) ->
        {
            dialog.dismiss();
        });
        mDialog = builder.create();
        // Besides the button, the dialog can also close via the back key or a touch outside it.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
    }
}
