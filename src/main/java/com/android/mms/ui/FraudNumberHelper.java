/*
 * Checks whether a sender number is marked as fraud by querying a content provider. It also warns
 * the user in a dialog that names the number, and passes a number to an external anti-fraud
 * service for reporting. All methods are static, the last dialog built is kept in a shared static
 * field, and the dialog theme follows the stored theme preference. Each public action returns
 * quietly when the context, recipients or number are missing, and the lookup turns any query
 * failure into false.
 */
package com.android.mms.ui;

import localsearch.QueryUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.android.mms.data.Recipients;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * 诈骗短信检测的帮助类，判断是否为诈骗短信，诈骗短信弹框，举报诈骗短信
 */
public class FraudNumberHelper {
    /**
     * Holds the most recently shown warning dialog; each showFraudDialog call replaces it.
     */
    private static AlertDialog fraudDialog;

    /**
     * Base provider URI; the number to check is appended to it as a path segment.
     */
    private static final Uri NUMBER_MARK_URI = Uri
            .parse("content://com.hihonor.systemmanager.BlockCheckProvider/sms_query_numbermark");

    /**
     * 获取对话框的主题id
     *
     * @param mContext 上下文对象
     * @return 对话框的主题id
     */
    public static int getDialogThemeId(Context mContext) {
        int theme;
        String themeStr = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("theme", "");
        // Only the exact stored value AppThemeMagicDark selects the first theme. A missing
        // preference reads as the empty default and gets the other one.
        if ("AppThemeMagicDark".equals(themeStr)) {
            theme = 0x020601b2;
        } else {
            theme = 0x020601ae;
        }
        return theme;
    }

    /**
     * 判断是否为诈骗号码
     *
     * @param context     上下文对象
     * @param mainAddress 手机号码（诈骗短信或其他）
     * @return true: 诈骗号码 false： 正常的
     */
    public static boolean isFraudNumber(Context context, String mainAddress) {
        // The number becomes the last path segment, so for 12345 the query goes to
        // .../sms_query_numbermark/12345.
        Uri uri = Uri.withAppendedPath(NUMBER_MARK_URI, mainAddress);
        try (Cursor cursor = QueryUtils.query(context, uri,
                null, null, null, null)) {
            CspLog.i("Mms_Number_Check", "isFraudNumber, queryUri");
            if (cursor == null) {
                return false;
            }
            // This throws if the provider returns no result column; the catch below turns that
            // into false.
            int columnIndex = cursor.getColumnIndexOrThrow(
                    "result");
            // Only the first row is read, and only a result of exactly 1 counts as fraud. No rows,
            // or any other value, give false.
            if (cursor.moveToNext()) {
                int queryResult = cursor.getInt(columnIndex);
                CspLog.i("Mms_Number_Check", "isFraudNumber, result: " + queryResult);
                if (queryResult == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            CspLog.i("Mms_Number_Check", "isFraudNumber, get error");
        }
        return false;
    }

    /**
     * 显示诈骗消息对话框
     *
     * @param context   上下文对象
     * @param recipient 诈骗号码的接收者
     * @param listener  确认对话框的监听器
     */
    @SuppressLint("ResourceType")
    public static void showFraudDialog(Context context, Recipients recipient,
            DialogInterface.OnClickListener listener) {
        if (context == null || recipient == null || recipient.size() < 1) {
            return;
        }
        String contactNumber = recipient.get(0).getNumber();
        if (contactNumber == null) {
            return;
        }
        View view = View.inflate(context, R.layout.fraud_notification_layout, null);
        // The number is inserted into the localized template, then its first occurrence in the
        // finished text is made bold.
        String notice = String.format(Locale.ROOT,
                context.getString(R.string.fraud_check_service_notice), contactNumber);
        int index = notice.indexOf(contactNumber);
        SpannableStringBuilder builder = new SpannableStringBuilder(notice);
        StyleSpan foregroundColorSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(foregroundColorSpan, index,
                (index + contactNumber.length()), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        HwTextView describeTextView = view.findViewById(R.id.describe_view);
        describeTextView.setText(builder);

        // The caller's listener is attached only to the negative button; the positive button just
        // reports a statistic event and closes the dialog.
        fraudDialog = new AlertDialog.Builder(context,
                getDialogThemeId(context))
                .setView(view).setNegativeButton(
                        R.string.confirm_send, listener)
                .setPositiveButton(R.string.confirm_cancel,
                    (DialogInterface dialog, int which) -> StatisticalHelper
                        .reportMmsKeyState(context, 2722, false))
                .create();
        fraudDialog.show();
    }

    /**
     * 启动家长控制服务，举报诈骗短信号码
     *
     * @param context   上下文对象
     * @param recipient 诈骗号码的接收者
     */
    public static void reportFraudNumber(Context context, Recipients recipient) {
        if (context == null || recipient == null || recipient.size() < 1) {
            return;
        }
        Intent intent = new Intent();
        // Only the first recipient's number is reported.
        String contactNumber = recipient.get(0).getNumber();
        try {
            // The service is started only when the secure setting guide_choose exists and is not
            // -1, and the number is non-null. A missing setting throws SettingNotFoundException,
            // and startService can throw IllegalStateException when the app may not start
            // services; both are caught below.
            if (Settings.Secure.getInt(context.getContentResolver(),
                    "guide_choose") != -1 && contactNumber != null) {
                intent.setPackage("com.hihonor.parentcontrol");
                intent.setAction("com.hihonor.parentcontrol.action.ANTI_FRAUD");
                // The intent is made explicit by package and action, and carries the type and the
                // phone number as extras.
                intent.putExtra("type", 2);
                intent.putExtra("phoneNumber", contactNumber);
                context.startService(intent);
            }
        } catch (Settings.SettingNotFoundException | IllegalStateException e) {
            CspLog.d("Mms_Number_Check",
                    "Setting guide_choose NotFound");
        }
    }
}
