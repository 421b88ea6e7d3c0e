package com.dortavia.proxy.honor;

import android.content.Context;
import android.content.DialogInterface;

import com.dortavia.dialog.OpenAppTipDialog;
import com.dortavia.util.DortaViaSdkDoAction;

import java.util.Map;

import org.json.JSONArray;

/**
 * The host's actions as the Honor smart message plug-in gets them; they do what
 * DortaViaSdkDoAction does, with the Honor click listener on the open-app hint.
 */
public class HonorDortaViaSdkDoAction extends DortaViaSdkDoAction {
    @Override
    public void openAppByAppNameSuper(Context context, String appName, String pkgName) {
        OpenAppTipDialog.getInstance().openThirdPartyAppHint(context, pkgName,
                new SdkDoActionClickListener(this, null, context, appName, pkgName, null, null, null));
    }

    /**
     * Same as DortaViaSdkDoAction.onDialogClick: name is the app, key its package, value an
     * address opened when the app has no launcher entry.
     */
    public static void handleDialogClick(HonorDortaViaSdkDoAction action, JSONArray params, Context context,
            String name, String key, String value, String label, Map extras, DialogInterface dialog, int which) {
        DortaViaSdkDoAction.onDialogClick(action, params, context, name, key, value, label, extras, dialog, which);
    }
}
