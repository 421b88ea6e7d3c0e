package com.android.mms.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {
    @Test
    public void signatureIsAppliedOnlyWhenEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        SignatureUtils.setSignature(context, "Sent from my phone");
        assertEquals("fallback", SignatureUtils.getSignature(context, "fallback"));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_key_signature", true).commit();
        assertEquals("Sent from my phone", SignatureUtils.getSignature(context, "fallback"));
    }

    @Test
    public void normalizeDropsLineBreaksAndTrailingSpacesOnly() {
        assertEquals(" a b", SignatureUtils.normalizeSignature(" a" + System.lineSeparator() + " b  "));
        assertEquals("", SignatureUtils.normalizeSignature("   "));
    }
}
