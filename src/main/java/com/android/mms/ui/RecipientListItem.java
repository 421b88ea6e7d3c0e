/*
 * A list row showing one contact's name, number and avatar, with a divider under every row but the
 * last of a group. onFinishInflate finds the name, number and divider views, so bindContact must
 * run only after inflation. bindContact shows the number alone when the contact has no name or the
 * name equals the number, and both lines otherwise. When an ECID lookup helper is given and
 * enabled and the contact has person id 0, the name line is replaced by the lookup result.
 */
package com.android.mms.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.util.HwCustEcidLookup;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.AvatarWidget;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class RecipientListItem extends AvatarWidget {
    private HwTextView nameView;
    private HwTextView numberView;

    private HwImageView dividerView;

    public RecipientListItem(
            Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecipientListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipientListItem(Context context) {
        super(context);
    }

    /**
     * A null entry returns at once, leaving the row as it was last bound. Example: groupSize 3
     * shows the divider at positions 0 and 1 and hides it at 2.
     */
    public final void bindContact(int position, int groupSize, Contact entry,
            HwCustEcidLookup mHwCustEcidLookup) {
        if (entry == null) {
            return;
        }
        if (position == groupSize - 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        // The large-font test reads the current configuration's font scale; the name text is then
        // 21.5 when large, 16 otherwise.
        boolean isLargeFont = MmsConfig.isLargeFontScale(
                this.mContext.getResources().getConfiguration().fontScale);
        String labelName = entry.getName();
        String number = entry.getNumber();
        if (labelName == null || labelName.equals(number)) {
            nameView.setText(number);
            numberView.setVisibility(View.GONE);
        } else {
            nameView.setText(labelName);
            numberView.setText(number);
            numberView.setVisibility(View.VISIBLE);
        }

        updateIconStyle(false);
        // The avatar is chosen from the number, not the name.
        updateAvatarIcon(number);
        if (isLargeFont) {
            nameView.setTextSize(21.5f);
        } else {
            nameView.setTextSize(16);
        }
        if (mHwCustEcidLookup != null && mHwCustEcidLookup.getNameIdFeatureEnable()
                && entry.getPersonId() == 0) {
            ContentResolver cr = this.mContext.getContentResolver();
            String ecidNumberName = mHwCustEcidLookup.getEcidName(cr, number, labelName);
            nameView.setText(ecidNumberName);
            // Only when the looked-up name differs from the number is the number line shown;
            // otherwise the visibility set above stays.
            if (!ecidNumberName.equals(number)) {
                numberView.setText(number);
                numberView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getContentResId() {
        // Tells the base widget which view holds this row's content.
        return R.id.recipient_list_item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (HwTextView) findViewById(R.id.name);
        numberView = (HwTextView) findViewById(R.id.number);
        dividerView = (HwImageView) findViewById(R.id.recipient_list_item_divider);
    }
}
