package com.hihonor.linker.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.hihonor.linker.R;
import com.hihonor.linker.entry.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeDialogTest {
    /**
     * The notice of what service messages use is built from the library's fixed resource ids.
     */
    @Test
    public void noticeShowsWhatServiceMessagesUse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextUtils.setHostContext(activity.getApplication());

        new PermissionNoticeDialog().showDialog(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Service messages",
                ((TextView) dialog.findViewById(R.id.dialog_agreement_agree_title)).getText().toString());
        assertEquals("To show service messages, 2 kinds of information are used:",
                ((TextView) dialog.findViewById(R.id.dialog_agreement_agree_content1)).getText().toString());
    }
}
