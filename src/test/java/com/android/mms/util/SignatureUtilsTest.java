package com.android.mms.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.android.mms.ui.ComposeMessageActivityTest;
import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {
    /** With the signature on, a text written in a conversation goes out with it on a line of its own. */
    @Test
    public void signatureIsAppliedOnlyWhenEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        SignatureUtils.setSignature(context, "Sent from my phone");
        assertEquals("fallback", SignatureUtils.getSignature(context, "fallback"));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_key_signature", true).commit();
        assertEquals("Sent from my phone", SignatureUtils.getSignature(context, "fallback"));

        Activity compose = ComposeMessageActivityTest.openFirstConversation();
        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        editor.getText().insert(editor.getSelectionStart(), "On my way");
        shadowOf(Looper.getMainLooper()).idle();
        compose.findViewById(R.id.button_singlesim_model_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On my way" + System.lineSeparator() + "Sent from my phone",
                String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void normalizeDropsLineBreaksAndTrailingSpacesOnly() {
        assertEquals(" a b", SignatureUtils.normalizeSignature(" a" + System.lineSeparator() + " b  "));
        assertEquals("", SignatureUtils.normalizeSignature("   "));
    }
}
