/*
 * Builds the menu for a tapped phone number in message text. buildMenuItems assembles string
 * resource ids for call, edit, message, copy and contact actions. The choice depends on the
 * device's voice and SMS capability, an optional customization helper and a contact lookup. As it
 * runs, it also stores the number, contact id and name that getPhoneNumber, getPersonId and
 * getDisplayText return, so those give null or -1 until it has run.
 */
package com.hihonor.mms.ui;

import android.content.Context;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwCustHwMessageUtils;
import com.hihonor.mms.util.NumberCallUtils;

import java.util.ArrayList;

public class TelephoneClickableSpan extends SpanMenuBase {
    private String contactName = null;
    private HwCustHwMessageUtils custHelper;
    private long personId = -1;
    private String phoneNumber = null;

    public TelephoneClickableSpan(Context context, String code) {
        super(context, code, 1);
        // The helper comes from a factory and stays null when the factory returns another type;
        // each use below checks for null.
        Object custObj = HwCustUtils.createObj(HwCustHwMessageUtils.class, new Object[0]);
        if (custObj instanceof HwCustHwMessageUtils) {
            this.custHelper = (HwCustHwMessageUtils) custObj;
        }
    }

    @Override
    protected long getPersonId() {
        return this.personId;
    }

    @Override
    protected String getTrimmedAddress() {
        // Drops the first four characters of url, so url must be at least four characters long or
        // substring throws.
        return this.url.substring(4, this.url.length());
    }

    @Override
    protected String getPhoneNumber() {
        return this.phoneNumber;
    }

    @Override
    protected ArrayList<Integer> buildMenuItems() {
        // Example: a voice- and SMS-capable device with no helper and no video calling, given an
        // unknown number, yields call, edit call, send message, copy, new contact, save contact.
        ArrayList<Integer> items = new ArrayList<>(4);
        if (MmsConfig.isVoiceCapable()) {
            HwCustHwMessageUtils hwCustHwMessageUtils = this.custHelper;
            // When the helper adds its own call entries, the default call entry is skipped; the
            // edit-call entry is added either way.
            if (hwCustHwMessageUtils == null || !hwCustHwMessageUtils.addMenuItemBasedOnAttScenario(this.context, items)) {
                if (NumberCallUtils.isVideoCallEnabled(this.context)) {
                    items.add(Integer.valueOf(R.string.clickspan_voice_call));
                } else {
                    items.add(Integer.valueOf(R.string.clickspan_call));
                }
            } else {
                CspLog.info("TelephoneClickableSpan", "Menu items added based on ATT video call scenario");
            }
            items.add(Integer.valueOf(R.string.clickspan_edit_call));
        }
        if (MmsConfig.isSmsCapable(this.context)) {
            items.add(Integer.valueOf(R.string.clickspan_send_message));
        }
        items.add(Integer.valueOf(R.string.clickspan_copy));
        this.phoneNumber = this.url.substring(4, this.url.length());
        // Runs after copy is added and before the contact entries, so the helper can remove the
        // send-message entry from the list built so far.
        if (this.custHelper != null && MmsConfig.isVoiceCapable()) {
            this.custHelper.removeSendMsgMenu(this.context, this.phoneNumber, items);
        }
        // A positive person id marks a saved contact, which gets a view entry and keeps its name
        // for getDisplayText; any other id offers new-contact and save-contact entries instead.
        Contact person = Contact.get(this.phoneNumber, true);
        this.personId = person.getPersonId();
        if (this.personId > 0) {
            items.add(Integer.valueOf(R.string.clickspan_view_contact));
            this.contactName = person.getName();
        } else {
            items.add(Integer.valueOf(R.string.clickspan_new_contact));
            items.add(Integer.valueOf(R.string.clickspan_save_contact));
        }
        return items;
    }

    @Override
    protected String getDisplayText() {
        if (this.personId > 0) {
            return Contact.formatNumberAndName(this.phoneNumber, this.contactName);
        }
        return this.phoneNumber;
    }
}
