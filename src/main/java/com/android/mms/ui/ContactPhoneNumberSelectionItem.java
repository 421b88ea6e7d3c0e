/*
 * A list row that shows one phone number and its label. The two text views are looked up when
 * inflation finishes, and bindPhoneNumber later fills them from a PhoneNumberEntry.
 */
package com.android.mms.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.android.mms.util.ContactPhoneInfo;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class ContactPhoneNumberSelectionItem extends FrameLayout {

    private HwTextView phoneNumberView;

    private HwTextView phoneLabelView;

    public ContactPhoneNumberSelectionItem(@NonNull Context context,
            @NonNull AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public ContactPhoneNumberSelectionItem(@NonNull Context context) {
        super(context);
    }

    public void bindPhoneNumber(ContactPhoneInfo.PhoneNumberEntry phoneNumberEntry) {
        // If either the number or the label is empty, both views are left unchanged and keep any
        // earlier text. Call this only after inflation has finished, since the views are null
        // before then.
        if (TextUtils.isEmpty(phoneNumberEntry.getNumber()) || TextUtils.isEmpty(
                phoneNumberEntry.getLabel())) {
            return;
        }

        phoneNumberView.setText(phoneNumberEntry.getNumber());

        phoneLabelView.setText(phoneNumberEntry.getLabel());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        CspLog.i("ContactPhoneNumberSelectionItem", "onFinishInflate");
        // These lookups run once per inflation, and bindPhoneNumber relies on both views being
        // present in the inflated layout.
        phoneNumberView = findViewById(R.id.contacts_phone_number);
        phoneLabelView = findViewById(R.id.contacts_phone_label);
    }
}
