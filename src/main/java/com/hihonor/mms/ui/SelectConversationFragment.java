/*
 * A conversation list used to pick where to forward messages. A target can come from a tap on a
 * conversation (open mode 4), from search (request 104), from the contacts picker (103, or 106 in
 * overseas chatbot mode), or from the group chat list (101). Each ends either in
 * forwardDialogHelper.onForwardRequest, which shows a preview, or in an activity result followed
 * by finishSelf. While RCS is available and the device is offline, a banner offers network
 * settings. A connectivity receiver registered in onActivityCreated and unregistered in onDestroy
 * keeps that banner in sync, and fakeSearchView in the header is resized to the banner's height.
 * createForwardIntent turns a Conversation into the extras of such a result.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.ui.ConversationEditor;
import com.android.mms.ui.ConversationListFragment;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.ChatbotForwarder;
import com.android.rcs.ui.RcsGroupListActivity;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.IntentFilterMatchLogger;
import com.hihonor.mms.util.NumberNormalizer;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import localsearch.BackgroundExecutor;
import app.rcs3.FeatureFlags;
import app.policy.PackageNames;
import app.file.NetworkUtils;
import safe.util.SafeInterfaceUtils;
import security.SecurityExceptionHandler;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

/**
 * The select conversation list fragment.
 */
public class SelectConversationFragment extends ConversationListFragment {
    private static final String TAG = "Mms_UI_CLFrag";

    private View bannerView = null;

    private View fakeSearchView = null;

    /**
     * Registered with rcsRegistry in onCreate and again in updateRcsEnable; only message 0 is
     * acted on, by handing it to handleDelayedRefresh.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == 0) {
                handleDelayedRefresh();
            }
        }
    };

    private ChatbotForwarder forwarder;

    /**
     * Null until setupBanner runs and reset to null after unregistering, so the unregister body
     * runs at most once per registration.
     */
    private ConnectivityReceiver connectivityReceiver = null;

    private static class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Passed to updateNotOpenRcsBanner so it can tell the first delivery apart from later
         * ones; it is cleared on every path, including ignored broadcasts.
         */
        private boolean firstEvent = true;

        private SelectConversationFragment owner;

        private ConnectivityReceiver(@NonNull SelectConversationFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A different action, or chatbot support being off, leaves the UI unchanged but still
            // uses up the first event.
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || !FeatureFlags.isChatbotEnabled()) {
                firstEvent = false;
                return;
            }

            owner.refreshBannerState();
            owner.updateNotOpenRcsBanner(firstEvent);

            if (owner.getListHeaderView() != null && owner.getListHeaderView().hasSelectConversationHeader()) {
                // Only hides the group chat entry; making it visible again is left to
                // onLoginStatusChanged.
                if (!NetworkUtils.isNetworkConnected(owner.getContext())) {
                    owner.getListHeaderView().setSelectGroupChatVisible(View.GONE);
                }
            }
            firstEvent = false;
        }
    }

    /**
     * Create forward intent.
     *
     * @param conversation the conversation
     * @return the intent
     */
    public static Intent createForwardIntent(Conversation conversation) {
        Intent intent = new Intent();
        // A null conversation yields an empty intent with no extras.
        if (conversation == null) {
            return intent;
        }
        Recipients recipients = conversation.getRecipients();
        String groupId = null;
        if (conversation.getHwCust() != null) {
            groupId = conversation.getHwCust().getGroupId();
        }
        // The group chat branch needs both a non-empty group id and a recipients object; otherwise
        // the conversation is treated as an ordinary thread.
        if (!TextUtils.isEmpty(groupId) && recipients != null) {
            intent.putExtra("Rcs_fwd_is_groupchat", true);
            intent.putExtra("thread_id", conversation.getThreadId());
            intent.putExtra("Rcs_fwd_groupid", groupId);
            // Group ids starting with "Group" carry one display name: the first recipient's name,
            // or their number when the name is empty. An empty recipient list falls to the list
            // branch below and produces empty lists.
            if (groupId.startsWith("Group") && recipients.size() > 0) {
                if (TextUtils.isEmpty(recipients.get(0).getOnlyName())) {
                    intent.putExtra("Rcs_fwd_name", recipients.get(0).getNumber());
                } else {
                    intent.putExtra("Rcs_fwd_name", recipients.get(0).getOnlyName());
                }
            } else {
                // The two lists stay parallel: name i belongs to number i.
                ArrayList<String> nameList = new ArrayList<>(4);
                ArrayList<String> numberList = new ArrayList<>(4);
                for (Contact contact : recipients) {
                    nameList.add(contact.getName());
                    numberList.add(contact.getNumber());
                }
                intent.putStringArrayListExtra("fwd_target_name", nameList);
                intent.putStringArrayListExtra("fwd_target_number", numberList);
            }
        } else {
            // With no group id and no recipients, the intent stays empty.
            if (recipients != null && recipients.size() > 0) {
                intent.putExtra("Rcs_fwd_is_groupchat", false);
                ArrayList<String> nameList = new ArrayList<>(4);
                ArrayList<String> numberList = new ArrayList<>(4);
                for (Contact contact : recipients) {
                    nameList.add(contact.getName());
                    numberList.add(contact.getNumber());
                }
                // Example: one recipient outside overseas chatbot mode gives only the name and
                // number lists; two recipients also add thread_id.
                if ((FeatureFlags.isOverseasRcs() && MmsConfig.isChatbotMode()) || numberList.size() > 1) {
                    intent.putExtra("thread_id", conversation.getThreadId());
                }
                intent.putStringArrayListExtra("fwd_target_name", nameList);
                intent.putStringArrayListExtra("fwd_target_number", numberList);
            }
        }
        return intent;
    }

    /**
     * The click handler for new message and new group chat.
     *
     * @param view View
     */
    private void onHeaderItemClicked(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.sele_conv_new_message:
                pickContacts();
                break;
            case R.id.sele_conv_group_chat:
                pickGroupChat();
                break;
            default:
                break;
        }
    }

    @Override
    public void setupHeaderClickListener() {
        View.OnClickListener listener = view -> onHeaderItemClicked(view);
        listController.initSelectConversationHeader(this, listener);
    }

    @Override
    public void onLoginStatusChanged(boolean isLogin) {
        super.onLoginStatusChanged(isLogin);
        if (getListHeaderView() == null) {
            return;
        }
        if (getListHeaderView().hasSelectConversationHeader()) {
            // The group chat entry follows the login state.
            getListHeaderView().setSelectGroupChatVisible(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner and the connectivity receiver are set up once the fragment's view exists.
        setupBanner(getView());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each code matches a picker started here: 101 group list, 103 contacts, 104 search, 106
        // overseas contacts. For 101 and 104 the result code is not checked; the presence of data
        // decides.
        switch (requestCode) {
            case 101:
                handleGroupChatResult(data);
                break;
            case 103:
                handleSelectContactsResult(resultCode, data);
                break;
            case 104:
                if (data == null) {
                    break;
                }
                // The search result is passed on unchanged as this activity's result.
                getActivity().setResult(Activity.RESULT_OK, data);
                finishSelf(false);
                break;
            case 106:
                handleOverseasSelectContacts(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only when a banner is showing does a rotation or resize re-sync the fake search view.
        if (isBannerShown()) {
            updateBannerVisibility();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderLayout(null);
        // This list picks where to forward: a tap on a conversation picks it (open mode 4).
        openMode = 4;
        // Must exist before contact results arrive: both contact result handlers skip their work
        // while it is null.
        forwarder = new ChatbotForwarder();
        if (rcsRegistry != null) {
            rcsRegistry.register(handler);
        }
    }

    /** The conversation picked is previewed with the messages to forward; confirming returns it as the result. */
    @Override
    public void onForwardTargetSelected(Intent target) {
        forwardDialogHelper.onForwardRequest(getActivity(), target);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConnectivityReceiver();
        // Forward messages still waiting are discarded together with the receiver.
        ForwardMessageUtils.removeUnsentMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBannerState();
    }

    @Override
    public void invalidateMenuAndPanel() {
        // no op.
    }

    @Override
    public void onViewRestored() {
        if (getListHeaderView() != null) {
            getListHeaderView().setCurrentHeaderType(3);
        }
        if (composeCallback != null) {
            composeCallback.notifyRestored();
        }
    }

    @Override
    public void startConversationSearch() {
        // The search screen receives the same preview settings as the group picker, and its pick
        // comes back through request 104.
        Intent intent = new Intent(getContext(), ConversationEditor.class);
        intent.putExtra("is_from_sele_conv", true);
        Bundle bundle = new Bundle();
        bundle.putInt("running_mode", 1);
        bundle.putInt("search_running_mode", 4);
        intent.putExtras(bundle);
        intent.putExtra("preview_dialog_mode", forwardDialogHelper.getPreviewDialogMode());
        intent.putExtra("shared_message_count", forwardDialogHelper.getSharedMessageCount());
        intent.putExtra("forward_conversation_info", forwardDialogHelper.getForwardInfo());
        try {
            startActivityForResult(intent, 104);
        } catch (ActivityNotFoundException e) {
            CspLog.d(TAG, "start Mms activity failed ");
        } catch (SecurityException e) {
            // When the handler reports the exception as handled, the method returns without
            // logging.
            if (SecurityExceptionHandler.handle(null)) {
                return;
            }
            CspLog.d(TAG, "start activity for result fail before SecurityException ");
        }
    }

    /**
     * Names are looked up per number with Contact.get. A null or empty list still issues a forward
     * request, with both lists empty.
     */
    private void openNewMessage(List<String> recipients) {
        ArrayList<String> nameList = new ArrayList<>(4);
        ArrayList<String> numberList;
        if (recipients != null && !recipients.isEmpty()) {
            numberList = new ArrayList<>(recipients);
            for (String number : recipients) {
                nameList.add(Contact.get(number, false).getName());
            }
        } else {
            numberList = new ArrayList<>(4);
        }

        Intent intent = new Intent();
        intent.putExtra("Rcs_fwd_new_message", true);
        intent.putStringArrayListExtra("fwd_target_name", nameList);
        intent.putStringArrayListExtra("fwd_target_number", numberList);

        forwardDialogHelper.onForwardRequest(getActivity(), intent);
    }

    private void handleSelectContactsResult(int resultCode, Intent data) {
        CspLog.i(TAG, "handleOnActivityResultSelectContacts, result: " + resultCode);
        if (data != null && forwarder != null) {
            // Contact extraction runs on the background executor, so handlePickedContacts, and the
            // openNewMessage call it makes, run on that executor's thread.
            BackgroundExecutor.execute(() -> this.handlePickedContacts(data));
        }
    }

    private void handleGroupChatResult(Intent data) {
        if (data == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("thread_id",
                SafeInterfaceUtils.getIntentLongExtra(data, "thread_id", -1L));
        intent.putExtra("Rcs_fwd_is_groupchat", true);
        intent.putExtra("Rcs_fwd_groupid",
                SafeInterfaceUtils.getIntentStringExtra(data, "Rcs_fwd_groupid"));
        // Assumes the fragment is still attached; a null activity here would throw.
        getActivity().setResult(Activity.RESULT_OK, intent);
        finishSelf(false);
    }

    // User start to select a recipient, contacts picker will be shown.
    private void pickContacts() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(Phone.CONTENT_TYPE);
        intent.putExtra("com.hihonor.community.action.ADD_EMAIL", true);
        intent.putExtra("com.hihonor.community.action.MULTIPLE_PICK", true);
        intent.putExtra("com.hihonor.community.action.MAX_SELECT_COUNT", MmsConfig.getMaxSelectCount());
        // Wraps the pick intent in a chooser aimed at the contacts package; the extras above ride
        // along on the wrapped intent.
        intent = ActivityLauncher.createChooserIntent(getContext(),
                intent,
                PackageNames.getContactsPackage());
        IntentFilterMatchLogger.logActivityMatch(getContext(), intent);
        try {
            // Overseas chatbot mode uses 106, so the result goes to forwardDialogHelper.onForwardRequest
            // instead of local contact extraction.
            if (FeatureFlags.isOverseasRcs() && MmsConfig.isChatbotMode()) {
                startActivityForResult(intent, 106);
            } else {
                startActivityForResult(intent, 103);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            // When no picker can be found, the dialog for setting the default SMS app is shown.
            CspLog.d(TAG, "ActivityNotFoundException when launch contacts picker");
            LayoutUtils.showSetDefaultSmsDialog(getContext());
        }
    }

    private void pickGroupChat() {
        Intent intent = new Intent();
        intent.setClass(getContext(), RcsGroupListActivity.class);
        intent.putExtra("caller", 1);
        intent.putExtra("fromSelectConversation", true);
        intent.putExtra("preview_dialog_mode", forwardDialogHelper.getPreviewDialogMode());
        intent.putExtra("shared_message_count", forwardDialogHelper.getSharedMessageCount());
        intent.putExtra("forward_conversation_info", forwardDialogHelper.getForwardInfo());
        try {
            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            CspLog.d(TAG, "ActivityNotFoundException when select groupchat");
        }
    }

    private void handleOverseasSelectContacts(int resultCode, Intent data) {
        CspLog.i(TAG, "handleOverseasSelectContacts, result: " + resultCode);
        // The result code is not checked: any non-null data is forwarded, provided the forwarder
        // exists.
        if (data == null || forwarder == null) {
            CspLog.i(TAG, "handleOverseasSelectContacts, data or mChatbotForwarder is null.");
        } else {
            forwardDialogHelper.onForwardRequest(getActivity(), data);
        }
    }

    private void inflateBanner(Activity owner, View root) {
        if ((owner == null) || (root == null)) {
            return;
        }
        // Without the stub, bannerView stays null, and every later banner method returns early.
        ViewStub viewStub = root.findViewById(R.id.banner_sms_no_netpromo);
        if (viewStub == null) {
            return;
        }
        viewStub.setLayoutResource(R.layout.banner_sms_promo);
        View banner = viewStub.inflate();
        if (banner == null) {
            return;
        }
        // Both the banner itself and its button open the network settings.
        banner.setOnClickListener(bannerClickListener);
        HwTextView setAsDefaultButton = banner.findViewById(R.id.set_as_default_sms);
        setAsDefaultButton.setText(R.string.rcs_netset_text);
        setAsDefaultButton.setOnClickListener(bannerClickListener);
        HwTextView bannerTitle = banner.findViewById(R.id.banner_sms_promo_title);
        bannerTitle.setText(R.string.rcs_neterror_text);
        bannerView = banner;
    }

    private void closeClicked(View view) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            SafeInterfaceUtils.finishSafely(activity);
        }
    }

    private void handlePickedContacts(Intent data) {
        List<String> recipients = new ArrayList<>(4);
        AbstractCollection<Contact> contacts = forwarder.extractContacts(data);
        if (contacts == null) {
            return;
        }
        for (final Contact c : contacts) {
            String number = c.getNumber();
            boolean isEmail = Contact.isEmailAddress(NumberNormalizer.normalize(number));
            if (!isEmail) {
                recipients.add(number);
            }
        }
        if (recipients.size() > 0) {
            openNewMessage(recipients);
        }
    }

    private void openAirplaneSettings(View view) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            CspLog.d(TAG, "mSmsNoNetClickListener set default sms failed "
                    + "because activity is null or finishing!");
            return;
        }
        try {
            Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
            // Pinned to the system settings package; if that activity is missing, only a log entry
            // results.
            intent.setPackage("com.android.settings");
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            CspLog.d(TAG, "ActivityNotFoundException when enter setting to set network");
        }
    }

    private void syncBannerHeight() {
        // Needs both views non-null; its only caller posts it after checking fakeSearchView, and
        // the poster is bannerView itself.
        ViewGroup.LayoutParams fakeSearchParams = fakeSearchView.getLayoutParams();
        fakeSearchParams.height = bannerView.getHeight();
        fakeSearchView.setLayoutParams(fakeSearchParams);
    }

    private void setupBanner(View root) {
        inflateBanner(getActivity(), root);
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every onActivityCreated and paired with the unregister in onDestroy.
        getContext().registerReceiver(connectivityReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            try {
                getContext().unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException exception) {
                CspLog.d(TAG, "unregisterConnectionChangeReceiver has exception.");
            }
            connectivityReceiver = null;
        }
    }

    private void updateBannerVisibility() {
        // The fake search view mirrors the banner: visible with it, gone without it.
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            if (fakeSearchView != null) {
                fakeSearchView.setVisibility(View.VISIBLE);
                // The height is read after a short delay rather than immediately, since a banner
                // that was just shown may not have been measured yet.
                bannerView.postDelayed(() -> syncBannerHeight(), 50L);
            }
        } else {
            if (fakeSearchView != null) {
                fakeSearchView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshBannerState() {
        if (bannerView == null) {
            return;
        }
        ConversationListHeaderView headerView = getListHeaderView();
        // The network banner gives way to a visible SMS promo banner and is hidden while RCS is
        // unavailable; otherwise it shows only when offline.
        if ((headerView != null && headerView.isSmsPromoBannerVisible()) || !isRcsAvailable()) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        boolean networkAvailable = NetworkUtils.isNetworkConnected(getContext());
        bannerView.setVisibility(networkAvailable ? View.GONE : View.VISIBLE);
        if (getListHeaderView() != null) {
            // fakeSearchView is fetched only on this path, so it stays null until the banner has
            // passed the checks above at least once.
            fakeSearchView = getListHeaderView().getFakeSearchOtherView();
        }
        updateBannerVisibility();
    }

    /**
     * Built as a field, so it already exists when inflateBanner attaches it.
     */
    private View.OnClickListener bannerClickListener = (v) -> {
        openAirplaneSettings(v);
    };

    @Override
    protected void updateRcsEnable() {
        super.updateRcsEnable();
        if (rcsRegistry != null) {
            // Registers the handler again once RCS availability has been recomputed.
            rcsRegistry.register(handler);
        }
    }

    @Override
    protected boolean isBannerShown() {
        // Reports true for this fragment's own network banner or for any banner the base class
        // shows.
        return (bannerView != null && bannerView.getVisibility() == View.VISIBLE) || super.isBannerShown();
    }

    @Override
    public MagicActionBar createMagicActionBar(View actionBarCustomView) {
        // An edit-mode bar with an inflated custom view and no menu stub; its cancel end icon
        // finishes the activity.
        MagicActionBar magicActionBar = new EditModeActionBar(getActivity(), null, null);
        magicActionBar.setEndIcon(true, R.drawable.ic_public_cancel, (v) -> {
            closeClicked(v);
        });
        magicActionBar.setTitle(getString(R.string.no));
        return magicActionBar;
    }
}
