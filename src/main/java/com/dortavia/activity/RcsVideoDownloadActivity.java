/*
 * Hosts a full-screen screen for downloading an RCS video. It reads a JSON string from the
 * launching intent, builds the download fragment from it and places that fragment as the whole
 * content view. getData feeds onCreate. A missing, empty or unparseable extra yields no data, and
 * the fragment is then created with null.
 */
package com.dortavia.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.android.mms.ui.FragmentActivityController;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.dortavia.fragment.RcsVideoDownloadFragment;
import com.dortavia.util.DortaViaUtils;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import safe.util.SafeInterfaceUtils;

public class RcsVideoDownloadActivity extends Activity {
    /**
     * Set in onCreate so that this one fragment both receives the controller and is placed by the
     * transaction.
     */
    private BaseComposeFragment mFragment;

    /**
     * Returns the parsed intent extra. It is empty when the extra is absent, which defaults to an
     * empty string, or when the text is not valid JSON; parse errors are logged and not thrown.
     */
    private Optional<JSONObject> getData() {
        Intent intent = getIntent();
        String data = SafeInterfaceUtils.getIntentStringExtraOrDefault(intent,
                "RCS_VIDEO_DOWNLOAD_INFO", "");
        if (!DortaViaUtils.isStringNull(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                return Optional.ofNullable(jsonObject);
            } catch (JSONException e) {
                CspLog.d("xiaoyuan", "RcsVideoDownloadActivity getData error:" + e);
            }
        }
        return Optional.empty();
    }

    /**
     * Re-adds the full-screen flag after a configuration change the activity handles itself, so
     * the window keeps hiding the status bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // On a fresh activity instance the field is null, so a new fragment is built here from the
        // intent data.
        if (mFragment == null) {
            mFragment = RcsVideoDownloadFragment.newInstance(getData().orElse(null));
        }
        mFragment.setController(new FragmentActivityController(this, mFragment));
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // replace removes any fragment already in the content container, including one restored
        // from saved state, and then adds this one under the tag.
        transaction.replace(android.R.id.content, mFragment, "IMAGE_RECEIVE_PREVIEW");
        transaction.commit();
    }
}
