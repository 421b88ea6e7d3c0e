/*
 * Builds the notice dialogs shown when the location service's user agreement, privacy statement or
 * both have changed. getPrivacyUpdateFlags turns the two needsUpdate checks into a value, and
 * createUpdateDialog uses it to pick one of three builders. Each builder inflates the same layout,
 * fills or hides its two summaries and turns the document names in the details text into links.
 * Those links, plus an optional click on the whole details view, open the matching document
 * activity. The caller supplies the button listeners and gets an empty Optional when no dialog
 * fits.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hihonor.mms.R;
import com.hihonor.mms.contract.LocationPrivacyStatementActivity;
import com.hihonor.mms.contract.LocationUserAgreementActivity;
import com.hihonor.mms.util.PrivacyUpdateGate;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.util.DortaViaUtils;

import java.util.Optional;

import app.notice.PrivacyNotice;
import app.notice.UserAgreementNotice;

public class LocationUpdateDialogs {
    /**
     * Platform line separator, putting each heading and item on its own line.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * A tap opens the privacy statement activity; drawing keeps the default span state but then
     * applies the theme's link colour, no underline and a medium sans-serif face.
     */
    private ClickableSpan createPrivacyLinkSpan(Activity activity) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LocationPrivacyStatementActivity.launch(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.text_color_link, activity.getTheme()));
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                }
            }
        };
    }

    /**
     * Heading followed by three item lines; each item string gets its position (1, 2, 3) as its
     * format argument.
     */
    private String buildPrivacyUpdateText(Context context) {
        return context.getString(R.string.privacy_statement_update_follow) + LINE_SEPARATOR + context.getString(R.string.update_privacy_statement_content_1, 1) + LINE_SEPARATOR + context.getString(R.string.update_privacy_statement_content_2, 2) + LINE_SEPARATOR + context.getString(R.string.update_privacy_statement_content_3, 3);
    }

    /**
     * Adds 1 when the user agreement needs an update and 2 when the privacy statement does, so
     * both give 3 and neither gives 0. Example: only the privacy statement outdated gives 0 + 2 =
     * 2, which createUpdateDialog maps to the privacy-only dialog.
     */
    public static int getPrivacyUpdateFlags(Context context) {
        int flags = 0;
        if (UserAgreementNotice.needsUpdate(context)) {
            flags = 0 + 1;
        }
        if (PrivacyNotice.needsUpdate(context)) {
            return flags + 2;
        }
        return flags;
    }

    /**
     * Same styling as the privacy span, but a tap opens the user agreement activity.
     */
    private ClickableSpan createUserAgreementLinkSpan(Activity activity) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LocationUserAgreementActivity.launch(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.text_color_link, activity.getTheme()));
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                }
            }
        };
    }

    /**
     * Heading plus one item, formatted with 1 as its number and the agreement's display name.
     */
    private String buildUserAgreementText(Context context) {
        String serviceAgreementName = context.getString(R.string.location_service_user_agreement);
        return context.getString(R.string.user_agreement_update_follow) + LINE_SEPARATOR + context.getString(R.string.update_user_agreement_content_1, 1, serviceAgreementName);
    }

    /**
     * Each click handler below launches its document activity for the given activity; the dialog
     * builders bind them through lambdas.
     */
    private static void openUserAgreementClick(Activity activity, View view) {
        LocationUserAgreementActivity.launch(activity);
    }

    private static void openPrivacyStatementClick(Activity activity, View view) {
        LocationPrivacyStatementActivity.launch(activity);
    }

    private static void openUserAgreementDialogClick(Activity activity, View view) {
        LocationUserAgreementActivity.launch(activity);
    }

    /**
     * Dialog for both documents: both summaries are filled and the tips text links both names; it
     * is empty only if inflation yields null.
     */
    private Optional<AlertDialog> createFullUpdateDialog(Activity activity, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        View dialogView = View.inflate(activity, R.layout.message_location_privacy_update_layout, null);
        if (dialogView == null) {
            return Optional.empty();
        }
        ((HwTextView) dialogView.findViewById(R.id.update_overview)).setText(R.string.update_notice_sub_title);
        ((HwTextView) dialogView.findViewById(R.id.update_agreement_summary)).setText(buildUserAgreementText(activity));
        ((HwTextView) dialogView.findViewById(R.id.update_privacy_summary)).setText(buildPrivacyUpdateText(activity));
        String userAgreementName = activity.getString(R.string.location_service_user_agreement);
        String privacyName = activity.getString(R.string.location_privacy_statement_new);
        String details = activity.getString(R.string.update_notice_tips, userAgreementName, privacyName);
        SpannableString spannableString = new SpannableString(details);
        // Each span covers the first occurrence of the name in the formatted tips, so the resource
        // text must contain that exact name; otherwise indexOf returns -1 and the span range is
        // invalid.
        spannableString.setSpan(createUserAgreementLinkSpan(activity), details.indexOf(userAgreementName), details.indexOf(userAgreementName) + userAgreementName.length(), 33);
        spannableString.setSpan(createPrivacyLinkSpan(activity), details.indexOf(privacyName), details.indexOf(privacyName) + privacyName.length(), 33);
        HwTextView detailsView = (HwTextView) dialogView.findViewById(R.id.update_details);
        detailsView.setText(spannableString);
        detailsView.setTextColor(activity.getResources().getColor(R.color.text_color_primary, activity.getTheme()));
        // LinkMovementMethod is what routes taps on the spans to their onClick.
        detailsView.setMovementMethod(LinkMovementMethod.getInstance());
        // With the gate enabled, a click on the details view itself also opens the user agreement.
        if (PrivacyUpdateGate.isEnabled()) {
            detailsView.setOnClickListener(clickedView -> openUserAgreementClick(activity, clickedView));
        }
        return Optional.ofNullable(new AlertDialog.Builder(activity).setTitle(R.string.update_notice_title).setView(dialogView).setPositiveButton(R.string.message_agree, positiveListener).setNegativeButton(R.string.duoqu_setting_cancel, negativeListener).create());
    }

    /**
     * Privacy-only dialog: the agreement summary is hidden and only an acknowledgement button is
     * added, so no negative listener is taken.
     */
    private Optional<AlertDialog> createPrivacyOnlyDialog(Activity activity, DialogInterface.OnClickListener positiveListener) {
        View dialogView = View.inflate(activity, R.layout.message_location_privacy_update_layout, null);
        if (dialogView == null) {
            return Optional.empty();
        }
        ((HwTextView) dialogView.findViewById(R.id.update_overview)).setText(R.string.location_privacy_update_statement_sub_title);
        ((HwTextView) dialogView.findViewById(R.id.update_agreement_summary)).setVisibility(View.GONE);
        ((HwTextView) dialogView.findViewById(R.id.update_privacy_summary)).setText(buildPrivacyUpdateText(activity));
        String privacyName = activity.getString(R.string.location_privacy_statement_new);
        String details = activity.getString(R.string.location_privacy_update_statement_content, privacyName);
        SpannableString spannableString = new SpannableString(details);
        spannableString.setSpan(createPrivacyLinkSpan(activity), details.indexOf(privacyName), details.indexOf(privacyName) + privacyName.length(), 33);
        HwTextView detailsView = (HwTextView) dialogView.findViewById(R.id.update_details);
        detailsView.setText(spannableString);
        detailsView.setTextColor(activity.getResources().getColor(R.color.text_color_primary, activity.getTheme()));
        detailsView.setMovementMethod(LinkMovementMethod.getInstance());
        if (PrivacyUpdateGate.isEnabled()) {
            detailsView.setOnClickListener(clickedView -> openPrivacyStatementClick(activity, clickedView));
        }
        return Optional.ofNullable(new AlertDialog.Builder(activity).setTitle(R.string.location_notice_update_title).setView(dialogView).setPositiveButton(R.string.I_know, positiveListener).create());
    }

    /**
     * Agreement-only dialog: the privacy summary is hidden, the agreement name is linked in its
     * tips, and it has agree and cancel buttons.
     */
    private Optional<AlertDialog> createAgreementUpdateDialog(Activity activity, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        View dialogView = View.inflate(activity, R.layout.message_location_privacy_update_layout, null);
        if (dialogView == null) {
            return Optional.empty();
        }
        ((HwTextView) dialogView.findViewById(R.id.update_overview)).setText(R.string.update_user_agreement_notice_sub_title);
        ((HwTextView) dialogView.findViewById(R.id.update_agreement_summary)).setText(buildUserAgreementText(activity));
        ((HwTextView) dialogView.findViewById(R.id.update_privacy_summary)).setVisibility(View.GONE);
        String serviceAgreementName = activity.getString(R.string.location_service_user_agreement);
        String details = activity.getString(R.string.update_user_agreement_notice_tips, serviceAgreementName);
        SpannableString spannableString = new SpannableString(details);
        spannableString.setSpan(createUserAgreementLinkSpan(activity), details.indexOf(serviceAgreementName), details.indexOf(serviceAgreementName) + serviceAgreementName.length(), 33);
        HwTextView detailsView = (HwTextView) dialogView.findViewById(R.id.update_details);
        detailsView.setText(spannableString);
        detailsView.setTextColor(activity.getResources().getColor(R.color.text_color_primary, activity.getTheme()));
        detailsView.setMovementMethod(LinkMovementMethod.getInstance());
        if (PrivacyUpdateGate.isEnabled()) {
            detailsView.setOnClickListener(clickedView -> openUserAgreementDialogClick(activity, clickedView));
        }
        return Optional.ofNullable(new AlertDialog.Builder(activity).setTitle(R.string.update_user_agreement_notice_title).setView(dialogView).setPositiveButton(R.string.message_agree, positiveListener).setNegativeButton(R.string.duoqu_setting_cancel, negativeListener).create());
    }

    public Optional<AlertDialog> createUpdateDialog(Activity activity, int flags, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // No dialog for a missing or destroyed activity.
        if (activity == null || DortaViaUtils.activityIsDestroy(activity)) {
            return Optional.empty();
        }
        // Flags are matched exactly: 1 is the agreement, 2 is privacy and 3 is both, while any
        // other value, including 0, gives an empty result.
        if (flags == 1) {
            return createAgreementUpdateDialog(activity, positiveListener, negativeListener);
        }
        if (flags == 2) {
            return createPrivacyOnlyDialog(activity, positiveListener);
        }
        if (flags != 3) {
            return Optional.empty();
        }
        return createFullUpdateDialog(activity, positiveListener, negativeListener);
    }
}
