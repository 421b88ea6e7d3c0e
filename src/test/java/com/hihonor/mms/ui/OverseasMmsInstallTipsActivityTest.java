package com.hihonor.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.widget.TextView;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OverseasMmsInstallTipsActivityTest {
    @Test
    public void tipIsShownAndAcknowledgingItClosesThePage() {
        ActivityController<OverseasMmsInstallTipsActivity> controller =
                Robolectric.buildActivity(OverseasMmsInstallTipsActivity.class).setup();
        OverseasMmsInstallTipsActivity activity = controller.get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.message_can_not_be_ussed), message.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** The page, started as the manifest declares it, has the tip's title; Back on the tip leaves no page of its own showing. */
    @Test
    public void backOnTheTipLeavesNoPageShowing() {
        OverseasMmsInstallTipsActivity activity = Robolectric.buildActivity(OverseasMmsInstallTipsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.mms_remind_title), activity.getTitle().toString());

        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();

        TypedArray window = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        assertTrue(window.getBoolean(0, false));
        window.recycle();
        assertEquals(PixelFormat.TRANSPARENT, activity.getWindow().getDecorView().getBackground().getOpacity());
    }
}
