package com.hihonor.mms.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import app.alvavio.LocationNoticeUtil;
import app.notice.UserAgreementNotice;
import app.rcs.map.RcsMapLoader;

import com.hihonor.mms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The location privacy statement and user agreement, reached from the location notice, and the
 * personal information collection and share lists: each page shows its document, the agreement's
 * disagree withdraws the consent that the notice asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationContractTest {
    private static final HashMap<String, String> PLACE =
            RcsMapLoader.getLocationParams("Park\nMain St 1\nhttps://maps.google.com/maps?q=12.5,45.25");

    private Activity chat;

    @Before
    public void setUp() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "device_provisioned", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chat = Robolectric.setupActivity(Activity.class);
        // Nobody has agreed to the location notice yet.
        app.notice.UserAgreementNotice.setServiceNoticeAccepted(RuntimeEnvironment.getApplication(), false);
    }

    private static String shownDocument(Activity page) {
        WebView content = page.findViewById(R.id.content_webview);
        return shadowOf(content).getLastLoadDataWithBaseURL().data;
    }

    private void clickLink(AlertDialog notice, int linkText) {
        TextView text = notice.findViewById(R.id.agree_describe_view);
        Spanned spanned = (Spanned) text.getText();
        String link = chat.getString(linkText);
        int start = spanned.toString().indexOf(link);
        ClickableSpan[] spans = spanned.getSpans(start, start + link.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
    }

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void noticeLinksOpenStatementAndAgreementWhoseDisagreeWithdrawsConsent() {
        LocationNoticeUtil.handleLocationAction(chat, "Mms_UI_GCCMF", PLACE);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        clickLink(notice, R.string.location_privacy_statement_new);
        LocationPrivacyStatementActivity statement =
                open(LocationPrivacyStatementActivity.class, shadowOf(chat).getNextStartedActivity());
        assertTrue(shownDocument(statement).contains("Location Privacy Statement"));
        assertFalse(statement.isFinishing());

        clickLink(notice, R.string.location_service_user_agreement);
        LocationUserAgreementActivity agreement =
                open(LocationUserAgreementActivity.class, shadowOf(chat).getNextStartedActivity());
        assertTrue(shownDocument(agreement).contains("Location Service User Agreement"));
        // Not agreed yet: nothing to withdraw.
        assertEquals(View.GONE, agreement.findViewById(R.id.disagree_layout).getVisibility());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserAgreementNotice.isServiceNoticeAccepted(chat));

        agreement = open(LocationUserAgreementActivity.class, new Intent(chat, LocationUserAgreementActivity.class));
        agreement.findViewById(R.id.disagree).performClick();
        AlertDialog disagree = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        disagree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserAgreementNotice.isServiceNoticeAccepted(chat));
        assertTrue(agreement.isFinishing());

        // Consent withdrawn: the next location asks again.
        ShadowAlertDialog.reset();
        LocationNoticeUtil.handleLocationAction(chat, "Mms_UI_GCCMF", PLACE);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachDocumentIsHeadedByItsName() {
        LocationPrivacyStatementActivity statement = open(LocationPrivacyStatementActivity.class,
                new Intent(chat, LocationPrivacyStatementActivity.class));
        TextView title = statement.findViewById(R.id.contract_title);
        assertEquals(chat.getString(R.string.location_privacy_statement_new), title.getText().toString());

        LocationUserAgreementActivity agreement =
                open(LocationUserAgreementActivity.class, new Intent(chat, LocationUserAgreementActivity.class));
        title = agreement.findViewById(R.id.contract_title);
        assertEquals(chat.getString(R.string.location_service_user_agreement), title.getText().toString());
    }

    @Test
    public void shareListLinkOpensShareListAndCollectionListShowsItsDocument() {
        LocationUserAgreementActivity agreement =
                open(LocationUserAgreementActivity.class, new Intent(chat, LocationUserAgreementActivity.class));
        WebView content = agreement.findViewById(R.id.content_webview);
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("intent://share_list"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, request));
        PersonalShareListActivity share =
                open(PersonalShareListActivity.class, shadowOf(agreement).getNextStartedActivity());
        assertTrue(shownDocument(share).contains("Information Shared with Third Parties"));

        PersonalCollectionListActivity.launch(chat);
        PersonalCollectionListActivity collection =
                open(PersonalCollectionListActivity.class, shadowOf(chat).getNextStartedActivity());
        assertTrue(shownDocument(collection).contains("Personal Information Collected"));
        assertEquals(View.GONE, collection.findViewById(R.id.contract_title).getVisibility());
    }
}
