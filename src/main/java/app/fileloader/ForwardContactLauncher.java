/*
 * Launches a contact picker that forwards one contact's number, using the contact given to
 * setContact and the compose host's recipients. forwardContact does nothing until setContact has
 * supplied a non-null contact. It packs that contact's number as a one-element list plus a
 * self-chat flag, then starts the picker from the fragment with request code 123, so the picked
 * targets come back to the fragment's result handling. If no activity matches the intent, a toast
 * is shown instead.
 */
package app.fileloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.android.mms.data.Recipients;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.ComposeHost;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.util.IntentFilterMatchLogger;
import com.hihonor.mms.util.NumberFormatter;

import java.util.ArrayList;

public class ForwardContactLauncher {
    private ActionBarCallback contact;
    private Context context;
    private ComposeMessageFragment fragment;
    private ComposeHost host;

    public ForwardContactLauncher(Context context2, ComposeMessageFragment composeMessageFragment, ComposeHost composeHost) {
        this.context = context2;
        this.host = composeHost;
        this.fragment = composeMessageFragment;
    }

    // True when the only recipient is the currently logged-in RCS user
    private boolean isSelfChat() {
        // A match needs a positive comparator result on both normalized numbers; null recipients,
        // a null number, or any recipient count other than one leaves this false, so group chats
        // never count as self chat.
        boolean selfChat = false;
        Recipients recipients = this.host.getRecipients();
        if (recipients != null && recipients.getNumbers().length == 1) {
            String number = recipients.getNumbers()[0];
            String currentLoginUserNumber = FeatureManager.getBackgroundRcsTransaction().getCurrentLoginUserNumber();
            if (currentLoginUserNumber != null && number != null && NumberFormatter.PhoneNumberComparator.match(NumberFormatter.normalize(number), NumberFormatter.normalize(currentLoginUserNumber)) > 0) {
                selfChat = true;
            }
        }
        return selfChat;
    }

    public void forwardContact() {
        // No-op when setContact was never called or was given null.
        if (this.contact != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.PICK");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setType("vnd.android.cursor.item/rcs_contacts_for_message");
            intent.putExtra("com.hihonor.community.action.MULTIPLE_PICK", true);
            intent.putExtra("from_activity_key", 1);
            // Only one number is sent, wrapped in a list because the extra is a string list.
            ArrayList<String> numbers = new ArrayList<>();
            numbers.add(this.contact.getNumber());
            intent.putStringArrayListExtra("list_phonenumber_from_forward", numbers);
            intent.putExtra("is_self_chat", isSelfChat());
            try {
                // Logs which activity the intent resolves to before launching; both the log call
                // and the launch sit inside the try.
                IntentFilterMatchLogger.logActivityMatch(this.fragment.getActivity(), intent);
                // Request code 123 identifies this pick when the result returns to the fragment.
                this.fragment.startActivityForResult(intent, 123);
            } catch (ActivityNotFoundException unused) {
                // Catching ActivityNotFoundException turns a missing picker into a toast rather
                // than a crash.
                LayoutUtils.showNoActivityToast(this.context);
            }
        }
    }

    public void setContact(ActionBarCallback actionBarCallback) {
        this.contact = actionBarCallback;
    }
}
