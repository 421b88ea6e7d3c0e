/*
 * Receives a shared stream URI, loads it as a bitmap, saves it through CacheManager as a profile
 * picture and opens the compose screen with the saved URI in EXTRA_STREAM, reusing the incoming
 * intent. onCreate posts that work to the main handler instead of running it inline, and onStop
 * finishes the activity.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.android.mms.util.CacheManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.MainHandler;

import java.io.IOException;

import safe.util.SafeInterfaceUtils;

public class ShareActivity extends HwBaseActivity {
    private void composeWithImage(Uri uri, Intent intent) {
        // An IOException is logged and the compose screen is not started.
        try {
            Bitmap bitmap = CacheManager.loadBitmap(getContentResolver(), uri).orElse(null);
            Uri dataUri = CacheManager.saveProfilePic(this, bitmap, true);
            intent.putExtra(Intent.EXTRA_STREAM, dataUri);
            // The incoming intent is redirected to the compose screen, so its other extras travel
            // with it.
            intent.setClass(this, ComposeMessageActivity.class);
            startActivity(intent);
        } catch (IOException e) {
            CspLog.error("ContactShareActivity", "get bitmap fail");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutUtils.applyContentLayout(this);
        Intent intent = getIntent();
        // With no intent or no stream extra, nothing is posted and the activity shows only its
        // layout.
        Bundle extra = intent != null ? SafeInterfaceUtils.getIntentExtras(intent) : null;
        if (extra != null && extra.containsKey(Intent.EXTRA_STREAM)) {
            Uri uri = (Uri) SafeInterfaceUtils.getBundleParcelable(
                    extra, Intent.EXTRA_STREAM);
            // The URI and intent are captured by the posted task, which runs after onCreate
            // returns.
            MainHandler.getHandler().post(() -> composeWithImage(uri, intent));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes whenever the activity stops, so it is not kept once hidden.
        SafeInterfaceUtils.finishSafely(this);
    }
}
