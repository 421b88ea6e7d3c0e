/*
 * Supplies the conversation screen's action bar with a title, a subtitle number, a call action and
 * a people-info action. Each is derived from the compose fragment's current conversation and from
 * sender extras on the fragment's intent. The intent extras are read lazily, once, and contactId
 * leaving its Long.MIN_VALUE sentinel marks that they have been read. refreshContactMatch may
 * later replace contactId and contactName from a background name match. For a known contact,
 * makeCall loads the contact's numbers on a background executor, then shows a picker whose choice
 * is dialed through placeCall.
 */
package app.conversation2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.HwCustComposeMessage;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.RecipientListActivity;
import com.android.mms.ui.RecipientListFragment;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.service.NameMatchResult;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.DeviceUtils;
import com.hihonor.mms.util.HwCustHwMessageUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.IntentFilterMatchLogger;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.util.ArrayList;
import java.util.Optional;

import localsearch.BackgroundExecutor;
import config.BuildFlags;
import person.PersonUtils;
import app.policy.PackageNames;
import safe.util.SafeInterfaceUtils;

public class ConversationActionBarAdapter implements ActionBarCallback {
    private ComposeMessageFragment composeFragment;
    /**
     * Long.MIN_VALUE means the intent has not been read yet. loadSenderFromIntent then sets -1
     * when no sender extra is present, and any value above zero is a contact row used to open the
     * contact and load its numbers.
     */
    private long contactId;
    private String contactName;
    /**
     * Shared by every number picker: it dials the entry at the tapped index of phoneNumbers,
     * ignores indexes outside the list, and does nothing before the list exists.
     */
    private DialogInterface.OnClickListener numberPickerListener;
    /**
     * Written by loadPhoneNumbers on a background thread and read on the main thread by the picker
     * and its listener; the two must keep the same order so indexes match.
     */
    private ArrayList<String> phoneNumbers;
    private String senderName;
    /**
     * Stays null when the customization factory returns no matching object, so each use checks for
     * null first.
     */
    private HwCustHwMessageUtils custUtils;

    public ConversationActionBarAdapter(@NonNull ComposeMessageFragment fragment) {
        this.senderName = null;
        this.contactName = null;
        this.contactId = Long.MIN_VALUE;
        this.numberPickerListener = new DialogInterface.OnClickListener() {

            @Override
            // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (ConversationActionBarAdapter.this.phoneNumbers == null) {
                    return;
                }
                if (which >= 0 && which < ConversationActionBarAdapter.this.phoneNumbers.size()) {
                    ConversationActionBarAdapter conversationActionBarAdapter = ConversationActionBarAdapter.this;
                    conversationActionBarAdapter.placeCall(conversationActionBarAdapter.phoneNumbers.get(which));
                }
            }
        };
        this.composeFragment = fragment;
        // Checking with instanceof rather than casting means a missing or different customization
        // leaves custUtils null instead of throwing.
        Object object = HwCustUtils.createObj(HwCustHwMessageUtils.class, new Object[0]);
        if (object instanceof HwCustHwMessageUtils) {
            this.custUtils = (HwCustHwMessageUtils) object;
        }
    }

    /**
     * Returns true whenever an intent contact id exists, even if no activity could be started, so
     * viewPeopleInfo stops here rather than trying other destinations.
     */
    private boolean openContactPerson() {
        if (this.contactId > 0) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, this.contactId);
            Intent intent = new Intent("android.intent.action.VIEW", contactUri);
            IntentExEx.addHwFlags(intent, 16);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            Intent intentFinal = ActivityLauncher.buildTargetIntent(this.composeFragment.getContext(), intent, PackageNames.getContactsPackage());
            IntentFilterMatchLogger.logActivityMatch(this.composeFragment.getContext(), intentFinal);
            try {
                this.composeFragment.startActivity(intentFinal);
            } catch (ActivityNotFoundException ignored) {
                CspLog.d("ConversationActionBarAdapter", "ActivityNotFoundException when view people.");
            }
            return true;
        }
        return false;
    }

    /**
     * Applies only to a saved thread (id not -1), passing the thread id to the list. When split
     * mode is on and the host is ConversationList, the list is pushed as a fragment next to the
     * compose fragment instead of starting a new activity.
     */
    private boolean openThreadRecipients() {
        if (getThreadId() != -1) {
            Intent intent = new Intent(this.composeFragment.getContext(), RecipientListActivity.class);
            intent.putExtra("thread_id", getThreadId());
            if (!HwMessageUtils.isSplitOn() || !(this.composeFragment.getActivity() instanceof ConversationList)) {
                try {
                    this.composeFragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CspLog.d("ConversationActionBarAdapter", "ActivityNotFoundException when go to recipient list ");
                }
            } else {
                RecipientListFragment listFragment = new RecipientListFragment();
                listFragment.setIntent(intent);
                ((ConversationList) this.composeFragment.getActivity()).changeRightAddToStack(listFragment, this.composeFragment);
            }
            return true;
        }
        return false;
    }

    /**
     * Fallback used when there is no thread id: it passes the serialized recipients instead. A
     * single recipient or none returns false.
     */
    private boolean openRecipientList(Recipients recipients) {
        if (recipients == null || recipients.size() <= 1) {
            return false;
        }
        Intent intent = new Intent(this.composeFragment.getContext(), RecipientListActivity.class);
        intent.putExtra("recipients", recipients.serialize());
        if (!HwMessageUtils.isSplitOn() || !(this.composeFragment.getActivity() instanceof ConversationList)) {
            try {
                this.composeFragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CspLog.d("ConversationActionBarAdapter", "ActivityNotFoundException when go to recipient list");
            }
        } else {
            RecipientListFragment listFragment = new RecipientListFragment();
            listFragment.setIntent(intent);
            ((ConversationList) this.composeFragment.getActivity()).changeRightAddToStack(listFragment, this.composeFragment);
        }
        return true;
    }

    /**
     * The customization gets the first chance, and this returns without dialing when it reports
     * video calling for the number. Without CALL_PHONE, it records the time, requests the
     * permission with request code 147 and returns, and the call is not retried here.
     */
    private void placeCall(String number) {
        HwCustHwMessageUtils hwCustHwMessageUtils = this.custUtils;
        if (hwCustHwMessageUtils != null && hwCustHwMessageUtils.isAttVideoCallEnable(this.composeFragment.getContext(), number)) {
            return;
        }
        if (!BuildFlags.hasPermission("android.permission.CALL_PHONE")) {
            MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
            BuildFlags.requestPermissions(this.composeFragment.getActivity(), new String[]{"android.permission.CALL_PHONE"}, 147);
            return;
        }
        ActivityLauncher.prepareForCall(this.composeFragment.getActivity());
        // A configured slot that is not skipped takes the call directly; otherwise the call menu
        // setting or the SIM slot states decide.
        if (!MmsConfig.useConfiguredCallSlot() || MmsConfig.skipConfiguredCallSlot()) {
            if (ActivityLauncher.shouldShowCallMenus(this.composeFragment.getContext())) {
                CspLog.i("ConversationActionBarAdapter", "call menus condition turns true, will show call menus");
                ActivityLauncher.showCallMenus(this.composeFragment.getActivity(), number, getName(), false);
            } else if (LayoutUtils.isMultiSimEnabled()) {
                int slot1State = LayoutUtils.getSlotState(0);
                int slot2State = LayoutUtils.getSlotState(1);
                // Slot state 1 counts as usable. Both usable shows the menu so the user picks;
                // exactly one, e.g. states (1, 0), calls from the available slot; neither falls
                // back to slot 0.
                if (slot1State == 1 && slot2State == 1) {
                    ActivityLauncher.showCallMenus(this.composeFragment.getActivity(), number, getName(), false);
                } else if (slot1State == 1 || slot2State == 1) {
                    ActivityLauncher.callFromAvailableSlot("tel:" + number, this.composeFragment.getActivity());
                } else {
                    ActivityLauncher.callWithSlot(this.composeFragment.getContext(), "tel:" + number, 0);
                }
            } else {
                ActivityLauncher.callNumber(this.composeFragment.getContext(), "tel:" + number);
            }
        } else {
            ActivityLauncher.callWithSlot(this.composeFragment.getContext(), "tel:" + number, MmsConfig.getConfiguredCallSlot());
        }
    }

    /**
     * Sets contactId to -1 before reading, so later calls return early even when the sender extra
     * is absent. contact_id defaults to 0, so the name is read only for a positive id, and an
     * empty sender name leaves senderName unchanged.
     */
    private void loadSenderFromIntent() {
        if (this.contactId != Long.MIN_VALUE) {
            return;
        }
        this.contactId = -1;
        Intent intent = this.composeFragment.getIntent();
        String extraSenderName = null;
        if (ActivityLauncher.hasExtra(intent, "sender_for_honor_message")) {
            extraSenderName = SafeInterfaceUtils.getStringExtra(intent, "sender_for_honor_message");
            this.contactId = SafeInterfaceUtils.getLongExtra(intent, "contact_id", 0);
            if (this.contactId > 0) {
                this.contactName = SafeInterfaceUtils.getStringExtra(intent, "name");
            }
        }
        if (!TextUtils.isEmpty(extraSenderName)) {
            this.senderName = extraSenderName;
        }
    }

    /**
     * Runs on PhoneNumberTask's background thread. A null lookup becomes an empty list so the
     * conversation number can still be inserted. The result is true only when the contact added at
     * least one number: two contact numbers give three entries and true, none gives one entry and
     * false.
     */
    private boolean loadPhoneNumbers() {
        this.phoneNumbers = Contact.getPhoneNnumbers(this.composeFragment.getContext(), this.contactId);
        if (this.phoneNumbers == null) {
            this.phoneNumbers = new ArrayList<>();
        }
        // The conversation's own number is always offered first.
        this.phoneNumbers.add(0, getNumber());
        return this.phoneNumbers.size() > 1;
    }

    /**
     * Entry 0 is shown as the bare conversation number, and later entries pair the contact name
     * with the number, keeping phoneNumbers' order for the listener.
     */
    private String[] buildNumberLabels() {
        ArrayList<String> numbers = this.phoneNumbers;
        if (numbers == null) {
            return new String[0];
        }
        int count = numbers.size();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                items[i] = this.phoneNumbers.get(i);
            } else {
                items[i] = Contact.formatNameAndNumber(this.contactName, this.phoneNumbers.get(i));
            }
        }
        return items;
    }

    private Optional<String> optNumber(Contact contact) {
        return contact == null ? Optional.empty() : Optional.ofNullable(contact.getNumber());
    }

    /**
     * Used by getNumber for group conversations, so the subtitle shows a count, e.g. the
     * recipient_count plural for 3. A customization that asks for the title to follow recipient
     * changes supplies its own text instead.
     */
    private String recipientCountTitle(Recipients recipients) {
        Object object = HwCustUtils.createObj(HwCustComposeMessage.class, new Object[]{this.composeFragment});
        if (object instanceof HwCustComposeMessage) {
            HwCustComposeMessage hwCustComposeMessage = (HwCustComposeMessage) object;
            if (hwCustComposeMessage.getIsTitleChangeWhenRecipientsChange()) {
                return hwCustComposeMessage.getRecipientCountStr(recipients, MmsApp.getApplication().getApplicationContext());
            }
        }
        return MmsApp.getApplication().getApplicationContext().getResources().getQuantityString(R.plurals.recipient_count, recipients.size(), Integer.valueOf(recipients.size()));
    }

    /**
     * -1 stands for no conversation, which openThreadRecipients uses to skip the thread-based
     * list.
     */
    private long getThreadId() {
        if (this.composeFragment.getConversation() != null) {
            return this.composeFragment.getConversation().getThreadId();
        }
        return -1;
    }

    /**
     * Shows a list dialog titled with the call label, built from buildNumberLabels; the tapped
     * item is handled by numberPickerListener.
     */
    private void showNumberPicker() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.composeFragment.getContext());
        AlertDialog choiceDialog = dialogBuilder.create();
        if (!choiceDialog.isShowing()) {
            dialogBuilder.setItems(buildNumberLabels(), this.numberPickerListener);
            AlertDialog dialog = dialogBuilder.create();
            dialog.setTitle(R.string.menu_call);
            dialog.show();
        }
    }

    /**
     * Applies only when person info is enabled, there is exactly one recipient, and that recipient
     * has a person record.
     */
    private boolean openPersonDetail(Recipients recipients) {
        if (!MmsConfig.isPersonInfoEnabled() || recipients == null || recipients.size() != 1 || !PersonUtils.hasPerson(recipients.get(0).getPersonId())) {
            return false;
        }
        PersonUtils.showPersonDetail(this.composeFragment.getContext(), recipients.get(0));
        return true;
    }

    /**
     * Applies to a single recipient saved in contacts, opened by its lookup URI. A failed start
     * shows a not-found notice but still returns true, ending the viewPeopleInfo chain.
     */
    private boolean viewContact(Recipients recipients) {
        if (recipients == null || recipients.size() != 1 || !recipients.get(0).existsInDatabase()) {
            return false;
        }
        Uri lookupUri = recipients.get(0).getUri();
        Intent intent = new Intent("android.intent.action.VIEW", lookupUri);
        IntentExEx.addHwFlags(intent, 16);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            IntentFilterMatchLogger.logActivityMatch(this.composeFragment.getActivity(), intent);
            Intent newItent = ActivityLauncher.buildTargetIntent(this.composeFragment.getContext(), intent, PackageNames.getContactsPackage());
            this.composeFragment.startActivity(newItent);
        } catch (ActivityNotFoundException e) {
            CspLog.d("ConversationActionBarAdapter", "ActivityNotFoundException when view contact");
            LayoutUtils.notifyActivityNotFound(this.composeFragment.getContext());
        }
        return true;
    }

    /**
     * Loads numbers off the main thread, then on the main thread either shows the picker or, when
     * the contact added no numbers, dials the fragment's call number directly.
     */
    private class PhoneNumberTask extends AsyncTask<Void, Void, Boolean> {
        private PhoneNumberTask() {
        }

        @Override
        // android.os.AsyncTask
        protected Boolean doInBackground(Void... params) {
            return Boolean.valueOf(ConversationActionBarAdapter.this.loadPhoneNumbers());
        }

        @Override
        // android.os.AsyncTask
        protected void onPostExecute(Boolean result) {
            if (result.booleanValue()) {
                ConversationActionBarAdapter.this.showNumberPicker();
            } else {
                ConversationActionBarAdapter conversationActionBarAdapter = ConversationActionBarAdapter.this;
                conversationActionBarAdapter.placeCall(conversationActionBarAdapter.composeFragment.getCallNumber());
            }
        }
    }

    @Override
    // com.hihonor.mms.ui.ActionBarCallback
    public void makeCall() {
        // Without a positive contact id and a contact name there is nothing to look up. Chatbot
        // service ids are mapped to their call number, and other numbers are dialed as they are.
        if (this.contactId <= 0 || TextUtils.isEmpty(this.contactName)) {
            String chatbotNumber = getNumber();
            placeCall(ChatbotUtils.isChatbotServiceId(getNumber()) ? ChatbotUtils.getChatbotCallNumber(getNumber()) : chatbotNumber);
            return;
        }
        new PhoneNumberTask().executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
    }

    @Override
    // com.hihonor.mms.ui.ActionBarCallback
    public boolean hasContactDetail() {
        // Matches the conditions of openContactPerson and viewContact: a positive intent contact
        // id, or one recipient saved in contacts.
        if (this.contactId > 0) {
            return true;
        }
        Recipients recipients = getRecipients();
        return recipients != null && recipients.size() == 1 && recipients.get(0).existsInDatabase();
    }

    @Override
    // com.hihonor.mms.ui.ActionBarCallback
    public void viewPeopleInfo() {
        // Tries, in order: intent contact, person detail, contact card, thread recipient list,
        // serialized recipient list. The first that returns true ends the chain, and if none
        // applies the call is only logged.
        if (openContactPerson()) {
            return;
        }
        Recipients recipients = getRecipients();
        if (openPersonDetail(recipients) || viewContact(recipients)) {
            return;
        }
        if (openThreadRecipients() || openRecipientList(recipients)) {
            return;
        }
        CspLog.i("ConversationActionBarAdapter", "viewPeopleInfo with unknown contact.");
    }

    @Override
    // com.hihonor.mms.ui.ActionBarCallback
    public Recipients getRecipients() {
        if (this.composeFragment.getConversation() != null) {
            return this.composeFragment.getConversation().getRecipients();
        }
        return null;
    }

    @Override
    // com.hihonor.mms.ui.ActionBarCallback
    public boolean isEmailRecipient() {
        return Contact.isEmailAddress(getNumber());
    }

    @Override
    // com.hihonor.mms.ui.ActionBarCallback
    public String getName() {
        // A non-empty sender name from the intent takes precedence over anything derived from the
        // recipients.
        loadSenderFromIntent();
        if (!TextUtils.isEmpty(this.senderName)) {
            return this.senderName;
        }
        Recipients recipients = getRecipients();
        if (recipients == null) {
            return null;
        }
        if (recipients.size() > 1) {
            String separator = MmsApp.getApplication().getApplicationContext().getString(R.string.groupchat_member_name_separate);
            String name = recipients.joinNames(separator, true);
            // When the joined names are present they are returned; otherwise display names are
            // tried.
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            return recipients.joinDisplayNames(separator, true);
        }
        // For one recipient, the chatbot-aware name is used unless sender names are supported and
        // the number is a service number. In that case the thread's nickname is preferred when it
        // is not empty.
        if (recipients.size() == 1) {
            if (!DeviceUtils.isSenderNameSupported(MmsApp.getApplication().getApplicationContext()) || !NumberFormatter.isServiceNumber(getNumber())) {
                return ChatbotUtils.getChatbotName(recipients.get(0).getNumber(), recipients.get(0).getName());
            }
            String chiefRcsChatNickName = Conversation.getFromNumberForHw(getThreadId());
            if (TextUtils.isEmpty(chiefRcsChatNickName)) {
                return ChatbotUtils.getChatbotName(recipients.get(0).getNumber(), recipients.get(0).getName());
            }
            return chiefRcsChatNickName;
        }
        return null;
    }

    @Override
    // com.hihonor.mms.ui.ActionBarCallback
    public String getNumber() {
        Recipients recipients = getRecipients();
        if (recipients == null) {
            return null;
        }
        // For groups this returns the count text rather than a number, and an empty recipient list
        // gives null.
        if (recipients.size() > 1) {
            return recipientCountTitle(recipients);
        }
        if (recipients.size() == 1) {
            return optNumber(recipients.get(0)).orElse(null);
        }
        return null;
    }

    /**
     * Does nothing without a sender name. It matches the name to a contact off the main thread,
     * and onPostExecute replaces contactId and contactName only when a result exists and its id
     * differs. A null result leaves both fields untouched, since the temporary 0 is never stored.
     */
    public void refreshContactMatch() {
        if (TextUtils.isEmpty(this.senderName)) {
            return;
        }
        new AsyncTask<Void, Void, NameMatchResult>() {

            @Override
            // android.os.AsyncTask
            protected NameMatchResult doInBackground(Void... params) {
                return Contact.getNameMatchedContact(ConversationActionBarAdapter.this.composeFragment.getContext(), ConversationActionBarAdapter.this.senderName, ConversationActionBarAdapter.this.contactId);
            }

            @Override
            // android.os.AsyncTask
            protected void onPostExecute(NameMatchResult result) {
                long contactIdTmp;
                if (result == null) {
                    contactIdTmp = 0;
                } else {
                    contactIdTmp = result.getContactId();
                }
                if (result != null && ConversationActionBarAdapter.this.contactId != contactIdTmp) {
                    ConversationActionBarAdapter.this.contactId = contactIdTmp;
                    ConversationActionBarAdapter.this.contactName = result.getContactName();
                    CspLog.i("ConversationActionBarAdapter", "ActionBarAdapter check contact changed");
                }
            }
        }.executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
    }

    /**
     * Reads the intent first. A missing sender extra leaves -1 and gives false, while a sender
     * extra without contact_id stores 0 and gives true.
     */
    public boolean hasSender() {
        loadSenderFromIntent();
        return this.contactId >= 0;
    }
}
