/*
 * Gates map location features behind a consent notice, the fine-location permission and a
 * notice-update dialog, then passes request parameters to the map loader's showLocation.
 * handleLocationAction is the entry point: without permission it hands the parameters to the
 * fragment tagged with the command and requests permission. With permission, handleLocationRequest
 * shows the consent dialog if the service notice is not accepted, otherwise an update dialog when
 * update flags are set, otherwise calls the loader directly. The consent text is a SpannableString
 * whose spans open the agreement, privacy statement and permission-reason screens. One static
 * noticeDialog field holds the dialog last shown by showNoticeDialog or showDialog, which
 * dismissNotice closes.
 */
package app.alvavio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.window.OnBackInvokedCallback;

import com.android.mms.MmsApp;
import com.android.mms.ui.FragmentLookup;
import com.android.mms.util.BackInvokedUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.contract.LocationPrivacyStatementActivity;
import com.hihonor.mms.contract.LocationUserAgreementActivity;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.LocationUpdateDialogs;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.HashMap;
import java.util.Locale;

import app.notice.PrivacyNotice;
import app.notice.UserAgreementNotice;
import config.BuildFlags;
import app.rcs.map.RcsMapLoaderFactory;

/**
 * 位置通知工具类，处理位置功能的统一入口
 */
public class LocationNoticeUtil {
    /**
     * Each new consent or update dialog replaces this reference, but only showNoticeDialog
     * dismisses the previous one first. It is cleared only by dismissNotice and showNoticeDialog,
     * not when a dialog closes on its own.
     */
    private static AlertDialog noticeDialog;

    /**
     * 关闭位置功能通知提示弹窗
     */
    public static void dismissNotice() {
        // Clearing the field after dismissing makes a second call a no-op.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
    }

    /**
     * 应用链接样式（用于隐私相关的ClickableSpan）
     *
     * @param ds 文本画笔
     * @param context 上下文
     */
    private static void applyLinkStyle(TextPaint ds, Context context) {
        // The colour is resolved against the given context's theme, so link colour follows that
        // theme.
        int linkColor = context.getResources().getColor(R.color.text_color_link,context.getTheme());
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    /**
     * 创建返回键监听器
     *
     * @param context 上下文
     * @return 返回键监听器
     */
    private static OnBackInvokedCallback createBackCallback(Context context) {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                // This body is identical to the negative button's listener, so back and refuse
                // leave the same stored state; keep the two in step when changing either.
                CspLog.info("MapUtil", "onBackInvoked");
                // 返回即等效于拒绝，各通知位置功能管控为 “ 不允许”
                UserAgreementNotice.setServiceNoticeAccepted(context, false);
                UserAgreementNotice.markAccepted(context);
                PrivacyNotice.markAccepted(context);
            }
        };
    }

    /**
     * 创建拒绝按钮监听器
     *
     * @param context 上下文
     * @return 拒绝按钮监听器
     */
    private static DialogInterface.OnClickListener createNegativeListener(Context context) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 返回即等效于拒绝，各通知位置功能管控为 “ 不允许”
                UserAgreementNotice.setServiceNoticeAccepted(context, false);
                // Both notices are marked even on refusal, so refusal differs from agreement only
                // by the false service flag set above.
                UserAgreementNotice.markAccepted(context);
                PrivacyNotice.markAccepted(context);
            }
        };
    }

    /**
     * 创建确定按钮监听器
     *
     * @param context 上下文
     * @param params  参数
     * @return 确定按钮监听器
     */
    private static DialogInterface.OnClickListener createFallbackListener(Context context, HashMap<String, String> params) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Agreeing marks both notices and then calls the map loader with the captured
                // params. This is the same call handleLocationRequest makes when no update dialog
                // is needed.
                UserAgreementNotice.markAccepted(context);
                PrivacyNotice.markAccepted(context);
                RcsMapLoaderFactory.getLoader(context).showLocation(context, params);
            }
        };
    }

    /**
     * 创建加粗样式的StyleSpan
     *
     * @param context 上下文
     * @return 加粗样式的StyleSpan
     */

    private static StyleSpan createBoldSpan(Context context) {
        // The style passed is NORMAL; the bold look comes from setFakeBoldText and the medium
        // typeface set in updateDrawState, drawn in the primary text colour.
        return new StyleSpan(android.graphics.Typeface.NORMAL) {
            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds == null) {
                    return;
                }
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                int boldTextColor = context.getResources().getColor(R.color.text_color_primary, context.getTheme());
                ds.setColor(boldTextColor);
                ds.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }
        };
    }

    /**
     * 创建权限说明的ClickableSpan
     *
     * @param context 上下文
     * @return 权限说明的ClickableSpan
     */
    private static ClickableSpan createPermissionReasonSpan(Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // This opens a separate dialog that is not stored in noticeDialog, so
                // dismissNotice does not close it.
                showPermissionReason(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds == null) {
                    return;
                }
                // super applies the platform's default link colour and underline first, and
                // applyLinkStyle then overrides both.
                super.updateDrawState(ds);
                applyLinkStyle(ds, context);
            }
        };
    }

    /**
     * 创建隐私声明的ClickableSpan
     *
     * @param context 上下文
     * @return 隐私声明的ClickableSpan
     */
    private static ClickableSpan createPrivacySpan(Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LocationPrivacyStatementActivity.launch(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds == null) {
                    return;
                }
                super.updateDrawState(ds);
                applyLinkStyle(ds, context);
            }
        };
    }

    /**
     * 获取字符串资源
     *
     * @param resId 字符串资源ID
     * @return 字符串
     */
    private static String getAppString(int resId) {
        // Strings are resolved through the application context rather than a caller's context, so
        // this helper needs no context parameter.
        return MmsApp.getApplication().getApplicationContext().getResources().getString(resId);
    }

    /**
     * 创建协议的ClickableSpan
     *
     * @param context 上下文
     * @return 协议的ClickableSpan
     */
    private static ClickableSpan createAgreementSpan(Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LocationUserAgreementActivity.launch(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds == null) {
                    return;
                }
                super.updateDrawState(ds);
                applyLinkStyle(ds, context);
            }
        };
    }

    /**
     * 检查是否有位置权限
     *
     * @param context 上下文
     * @return 是否有位置权限
     */
    public static boolean hasLocationPermission(Context context) {
        // A null context counts as no permission. Only ACCESS_FINE_LOCATION is checked, so coarse
        // location alone returns false.
        if (context == null) {
            return false;
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 分发位置信息
     *
     * @param context  上下文
     * @param params   参数
     */
    private static void dispatchLocation(Context context, HashMap params) {
        // This runs as the deferred step of the consent dialog's agree button, with the map
        // captured by handleLocationRequest.
        RcsMapLoaderFactory.getLoader(context).showLocation(context, params);
    }

    /**
     * 显示对话框
     *
     * @param backCallback 返回键监听器
     * @param dialog       对话框
     */
    private static void showDialog(OnBackInvokedCallback backCallback, AlertDialog dialog) {
        // The back callback is unregistered on dismissal, whatever closed the dialog, pairing with
        // the registration below.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BackInvokedUtils.unregisterDialogCallback(dialog, backCallback);
            }
        });
        // The dialog is stored before it is shown, so dismissNotice can close an update dialog as
        // well as a consent dialog.
        noticeDialog = dialog;
        BackInvokedUtils.registerDialogCallback(dialog, backCallback);
        dialog.show();
    }

    /**
     * 处理位置功能请求
     *
     * @param context 上下文
     * @param params  参数
     */
    public static void handleLocationRequest(Context context, HashMap<String, String> params) {
        // A non-empty map and an Activity context are required; the Activity cast further down
        // depends on this check.
        if (context == null || params == null || params.isEmpty() || !(context instanceof Activity)) {
            return;
        }
        // Without service consent, only the consent dialog appears, and the location is dispatched
        // only after its agree button.
        if (!UserAgreementNotice.isServiceNoticeAccepted(context)) {
            showNoticeDialog(context, () -> dispatchLocation(context, params));
            return;
        }
        final DialogInterface.OnClickListener fallbackListener = createFallbackListener(context, params);
        final DialogInterface.OnClickListener negativeListener = createNegativeListener(context);
        final OnBackInvokedCallback backCallback = createBackCallback(context);
        // When showHonorDialog returns false, the location opens at once with no dialog at all.
        if (!showHonorDialog(
                (Activity) context,
                fallbackListener,
                negativeListener,
                backCallback
        )) {
            RcsMapLoaderFactory.getLoader(context).showLocation(context, params);
        }
    }

    /**
     * 请求位置权限
     *
     * @param activity Activity
     */
    public static void requestLocationPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
        // Only fine location is requested, matching the single permission that
        // hasLocationPermission checks.
        BuildFlags.requestPermissions(activity, new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION,
        }, 2);
    }

    /**
     * 显示通知提示弹窗
     *
     * @param context  上下文
     * @param runnable 用户同意后执行的回调
     */
    public static void showNoticeDialog(Context context, Runnable runnable) {
        if (context == null || runnable == null) {
            return;
        }
        // Any tracked dialog, consent or update, is closed first, so repeated calls do not stack
        // consent dialogs.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        String internet = getAppString(R.string.internet_access);
        String location = getAppString(R.string.location_information);
        String serviceDes = getAppString(R.string.location_service_user_agreement);
        String privacyDes = getAppString(R.string.location_privacy_statement_new);
        String permissionDesc = getAppString(R.string.permission_description);
        String formatString = MmsApp.getApplication().getApplicationContext().getResources().getString(R.string.location_service_opening_instructions);
        // Arguments fill the format in the order internet, location, agreement, permission
        // description, privacy statement. Locale.ROOT keeps number formatting independent of the
        // device locale.
        String hint = String.format(Locale.ROOT, formatString, internet, location, serviceDes, permissionDesc, privacyDes);
        SpannableString agreeDesString = new SpannableString(hint);
        // Each span covers the first occurrence of its piece, found with indexOf, so every piece
        // must appear in the formatted hint. Internet and location are bolded, and the other three
        // pieces become links.
        agreeDesString.setSpan(createBoldSpan(context), hint.indexOf(internet), hint.indexOf(internet) + internet.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeDesString.setSpan(createBoldSpan(context), hint.indexOf(location), hint.indexOf(location) + location.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeDesString.setSpan(createAgreementSpan(context), hint.indexOf(serviceDes), hint.indexOf(serviceDes) + serviceDes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeDesString.setSpan(createPrivacySpan(context), hint.indexOf(privacyDes), hint.indexOf(privacyDes) + privacyDes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeDesString.setSpan(createPermissionReasonSpan(context), hint.indexOf(permissionDesc), hint.indexOf(permissionDesc) + permissionDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        View customAgreeView = View.inflate(context, R.layout.message_location_notice_layout, null);
        HwTextView agreeDesView = customAgreeView.findViewById(R.id.agree_describe_view);
        agreeDesView.setText(agreeDesString);
        // A transparent highlight hides the tap highlight on the links. LinkMovementMethod is what
        // routes taps to the ClickableSpan onClick methods.
        agreeDesView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        agreeDesView.setMovementMethod(LinkMovementMethod.getInstance());
        showAgreementDialog(customAgreeView, context, runnable);
    }

    /**
     * 显示权限说明弹窗
     *
     * @param context 上下文
     */
    private static void showPermissionReason(Context context) {
        // The dialog has a single confirm button that just dismisses it, and no state is changed.
        View customView = View.inflate(context, R.layout.message_location_permission_reason, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(customView)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 显示位置功能更新弹窗
     *
     * @param activity               上下文
     * @param yesOnClickListener     同意按钮监听器
     * @param negativeOnClickListener 拒绝按钮监听器
     * @param backCallback           返回键监听器
     * @return 是否显示弹窗
     */
    public static boolean showHonorDialog(
            Activity activity,
            DialogInterface.OnClickListener yesOnClickListener,
            DialogInterface.OnClickListener negativeOnClickListener,
            OnBackInvokedCallback backCallback
    ) {
        // Nothing is shown when consent is missing or no update flags are set. The false result
        // tells handleLocationRequest to go straight to the loader.
        if (!UserAgreementNotice.isServiceNoticeAccepted(activity)) {
            return false;
        }
        int flags = LocationUpdateDialogs.getPrivacyUpdateFlags(activity);
        if (flags == 0) {
            return false;
        }
        // The result is true once flags are nonzero; the Optional decides only whether a dialog is
        // actually shown.
        new LocationUpdateDialogs()
                .createUpdateDialog(activity, flags, yesOnClickListener, negativeOnClickListener)
                .ifPresent(dialog -> {
                    showDialog(backCallback, dialog);
                });
        return true;
    }

    /**
     * 显示协议提示弹窗
     *
     * @param view     自定义视图
     * @param context  上下文
     * @param runnable 用户同意后执行的回调
     */
    private static void showAgreementDialog(View view, Context context, Runnable runnable) {

        // Only the positive button changes stored state. Cancel has a null listener, so the dialog
        // just closes and no location is dispatched.
        noticeDialog = (new AlertDialog.Builder(context).setTitle(R.string.location_service_notice_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.message_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserAgreementNotice.setServiceNoticeAccepted(context, true);
                        UserAgreementNotice.markAccepted(context);
                        PrivacyNotice.markAccepted(context);
                        // Removing the runnable before posting keeps at most one pending copy of
                        // it on the main handler; it runs 200 ms after the tap.
                        MainHandler.getHandler().removeCallbacks(runnable);
                        MainHandler.getHandler().postDelayed(runnable, 200L);
                    }
                }).setNegativeButton(R.string.duoqu_setting_cancel, null)).create();

        noticeDialog.show();
    }

    /**
     * 统一的位置功能处理方法，包含权限检查和位置获取的完整流程
     *
     * @param context    上下文
     * @param cmd        命令类型
     * @param locationInfo 位置信息参数
     */
    public static void handleLocationAction(Context context, String cmd, HashMap<String, String> locationInfo) {
        // All inputs must be present and the context must be an Activity, otherwise nothing
        // happens.
        if (!(context instanceof Activity) || locationInfo == null || locationInfo.isEmpty() || cmd == null || cmd.isEmpty()) {
            return;
        }
        if (!LocationNoticeUtil.hasLocationPermission(context)) {
            Activity activity = (Activity) context;
            // Without permission, the map is handed to the fragment whose tag equals cmd when that
            // fragment is a BaseComposeFragment. Otherwise the map is dropped and only the
            // permission request is made.
            Fragment fragment = FragmentLookup.findFragmentByTag(activity, cmd).orElse(null);
            if (fragment instanceof BaseComposeFragment) {
                ((BaseComposeFragment) fragment).setLocationInfo(locationInfo);
            }
            LocationNoticeUtil.requestLocationPermission(activity);
        } else {
            LocationNoticeUtil.handleLocationRequest(context, locationInfo);
        }
    }
}
