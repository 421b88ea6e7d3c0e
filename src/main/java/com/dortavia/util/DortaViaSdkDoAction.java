package com.dortavia.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dortavia.dialog.OpenAppTipDialog;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.stub.BaseSdkDoAction;

import java.util.Map;

import org.json.JSONArray;

/**
 * The host's side of the actions the smart message plug-in asks for: another app is opened only
 * after the user agrees in the open-app hint, and an app is downloaded from its address in the
 * browser. Every other action goes down the chain of BaseSdkDoAction.
 */
public class DortaViaSdkDoAction extends BaseSdkDoAction {
    private static final String TAG = "DortaViaSdkDoAction";

    /**
     * Asks the user first; the app is opened from the dialog's positive button.
     */
    @Override
    public void openAppByAppNameSuper(Context context, String appName, String pkgName) {
        OpenAppTipDialog.getInstance().openThirdPartyAppHint(context, pkgName,
                new DortaViaSdkDoActionClickListener(this, null, context, appName, pkgName, null, null, null));
    }

    @Override
    public void downLoadAppSuper(Context context, String title, String url, Map<String, String> config) {
        CspLog.i(TAG, "downLoadApp " + title);
        openUri(context, url);
    }

    /**
     * The click on the open-app hint: the positive button opens the app of package pkgName, or,
     * when it has no launcher entry, the address url if one was given. Other buttons do nothing.
     */
    public static void onDialogClick(DortaViaSdkDoAction doAction, JSONArray jsonArray, Context context,
            String appName, String pkgName, String url, String label, Map paramMap, DialogInterface dialog,
            int which) {
        if (which != DialogInterface.BUTTON_POSITIVE || context == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(context, launch);
        } else {
            CspLog.i(TAG, "no launcher entry for " + appName);
            openUri(context, url);
        }
    }

    private static void openUri(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            CspLog.w(TAG, "no address to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.e(TAG, "no activity for " + intent);
        }
    }
}
