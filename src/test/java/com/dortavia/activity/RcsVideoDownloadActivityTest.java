package com.dortavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dortavia.fragment.RcsVideoDownloadFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RcsVideoDownloadActivityTest {
    private static Fragment open(String info) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, RcsVideoDownloadActivity.class).putExtra("RCS_VIDEO_DOWNLOAD_INFO", info);
        RcsVideoDownloadActivity activity = Robolectric.buildActivity(RcsVideoDownloadActivity.class, intent).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("IMAGE_RECEIVE_PREVIEW");
        assertTrue(fragment instanceof RcsVideoDownloadFragment);
        assertNotNull(fragment.getView());
        return fragment;
    }

    /**
     * The big video page opens full screen with the video's download info handed to its page; info
     * that is not JSON reaches it as none.
     */
    @Test
    public void videoInfoReachesDownloadPage() throws Exception {
        Fragment page = open("{\"url\":\"https://example.com/v.mp4\",\"size\":2048}");
        assertEquals("https://example.com/v.mp4",
                new JSONObject(page.getArguments().getString("DATA")).getString("url"));

        assertNull(open("not json").getArguments());
    }
}
