/*
 * Shows and hides a banner at the top of a message list, either with an offline notice while RCS
 * is open or with a prompt to turn RCS on while it is off. The host calls onViewCreated first to
 * inflate the stub, find the views and build the click listeners, then onStart on each start to
 * pick which banner applies. The offline banner follows connectivity broadcasts through
 * NetStateChangeReceiver and is held back by isCanceled, which saveState and restoreState carry
 * across recreation. The prompt is limited by a close counter kept in preferences and is dismissed
 * by RcsSwitcherObserver when the watched secure setting changes. Every visibility change goes
 * through setBannerVisible, which reports the result to the optional BannerVisibilityListener.
 */
package com.android.rcs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationListFragment;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.PrivacyUpdateGate;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.ui.RcsSettingsPreferenceActivity;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Locale;

import app.rcs3.FeatureFlags;
import app.file.NetworkUtils;
import rcs.RcsFeatureEnabler;

public class RcsNoNetBanner {
    private static final String TAG = "RcsNoNetBanner";
    private LinearLayout contentLayout;
    private View dismissButton;
    /**
     * Last connectivity result seen by refreshNetState or the receiver; it starts false until one
     * of them runs, so the first broadcast with a connection counts as a change from down to up.
     */
    private boolean hasNetwork;
    /**
     * Set when the offline banner's dismiss button is pressed; while true, showBanner keeps the
     * offline banner hidden. It is reset only when the receiver sees the network come back, and it
     * is saved under KEY_CANCELED.
     */
    private boolean isCanceled;
    private BannerVisibilityListener bannerVisibilityListener;
    private VisibilityCallback visibilityCallback;
    private View.OnClickListener closeClickListener;
    private View.OnClickListener dismissClickListener;
    private View.OnClickListener settingsClickListener;
    private NetStateChangeReceiver netStateReceiver;
    private HwTextView textView;
    private RcsSwitcherObserver switcherObserver = null;

    /**
     * Clearing the field after unregistering makes a second call a no-op and lets
     * registerSwitcherObserver create a new observer later.
     */
    private void unregisterSwitcherObserver(Context context) {
        if (switcherObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(switcherObserver);
            switcherObserver = null;
        }
    }

    /**
     * The count is read, raised by one and written back, so 0 becomes 1 after the first close, and
     * canShow then refuses the prompt from that point on.
     */
    private void incrementCloseTimes(Context context) {
        int closeTimes = PreferenceUtils.getRcsTipsCloseTimes(context) + 1;
        CspLog.info(TAG, "clickDismiss closeTimes=" + closeTimes);
        PreferenceUtils.setRcsTipsCloseTimes(context, closeTimes);
    }

    private void notifyCallbackDismissed() {
        VisibilityCallback callback = visibilityCallback;
        if (callback != null) {
            callback.onBannerDismissed();
        }
    }

    /**
     * The count is raised before hiding, so a later showNotOpenRcsBanner call already sees the
     * prompt as closed. Removing the observer afterwards means this runs once per registration,
     * whether it was started by the close button or by the setting changing.
     */
    private void dismissBanner(Context context) {
        incrementCloseTimes(context);
        setBannerVisible(false);
        notifyCallbackDismissed();
        unregisterSwitcherObserver(context);
    }

    /**
     * Builds three listeners over the given activity. Only the settings and dismiss listeners are
     * attached here; the close listener is attached by showNotOpenBanner when the prompt is shown,
     * so the dismiss button switches between the two behaviours.
     */
    private void setupClickListeners(final Activity activity) {
        this.settingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = activity;
                if (context == null) {
                    CspLog.error(RcsNoNetBanner.TAG, "click settings button activity is null");
                    return;
                }
                try {
                    CspLog.info(RcsNoNetBanner.TAG, "click setting");
                    // Opens the system airplane-mode settings screen in the settings package; if
                    // no activity handles the intent, the click only logs an error.
                    Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                    intent.setPackage("com.android.settings");
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CspLog.error(RcsNoNetBanner.TAG, "AndroidRuntimeException cannot goto setting");
                }
            }
        };
        // Unlike the close listener, this does not touch the close counter or the observer; it
        // only hides the offline banner until the network comes back or the flag is reset.
        this.dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CspLog.info(RcsNoNetBanner.TAG, "click dissmiss mIsCanceled = true");
                RcsNoNetBanner.this.isCanceled = true;
                RcsNoNetBanner.this.setBannerVisible(false);
                RcsNoNetBanner.this.notifyCallbackDismissed();
            }
        };
        this.closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity2 = activity;
                if (activity2 == null) {
                    CspLog.error(RcsNoNetBanner.TAG, "click close button activity is null");
                    return;
                }
                CspLog.info(RcsNoNetBanner.TAG, "hide rcs not open tips by click close");
                RcsNoNetBanner.this.dismissBanner(activity2);
            }
        };
        HwTextView hwTextView = this.textView;
        if (hwTextView != null) {
            hwTextView.setOnClickListener(this.settingsClickListener);
        }
        View view = this.dismissButton;
        if (view != null) {
            view.setOnClickListener(this.dismissClickListener);
        }
    }

    private void findViews(View root) {
        this.contentLayout = (LinearLayout) root.findViewById(R.id.swipeable_content);
        this.textView = (HwTextView) root.findViewById(androidx.media.R.id.text);
        this.dismissButton = root.findViewById(R.id.dismiss_button);
    }

    /**
     * Returns true only while the prompt has never been closed: a stored count of 0 shows it, 1 or
     * more hides it.
     */
    private boolean canShow(Context context) {
        int closedTimes = PreferenceUtils.getRcsTipsCloseTimes(context);
        if (closedTimes < 1) {
            CspLog.info(TAG, "canShow closedTimes=" + closedTimes);
            return true;
        }
        return false;
    }

    /**
     * With no callback registered, showing is allowed by default.
     */
    private boolean isCallbackAllowed() {
        VisibilityCallback callback = this.visibilityCallback;
        return callback == null || callback.isVisibilityAllowed();
    }

    /**
     * Needs an active network that is both available and connected; a missing connectivity service
     * or no active network gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetwork;
        Object systemService = context.getSystemService("connectivity");
        if ((systemService instanceof ConnectivityManager) &&
                (activeNetwork = (connectivityManager = (ConnectivityManager) systemService).getActiveNetworkInfo()) != null) {
            return activeNetwork.isAvailable() && activeNetwork.isConnected();
        }
        return false;
    }

    private static void openRcsSettings(Context context, View view) {
        ActivityLauncher.startActivitySafely(context, new Intent(context, RcsSettingsPreferenceActivity.class));
    }

    /**
     * A null bundle leaves isCanceled as it is, so a fresh start keeps false.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.isCanceled = savedInstanceState.getBoolean("KEY_CANCELED", false);
        }
    }

    private void registerNetReceiver(Context context) {
        if (this.netStateReceiver == null) {
            this.netStateReceiver = new NetStateChangeReceiver();
        }
        CspLog.info(TAG, "registerRcsNoNetStateChange");
        // The receiver is exported. Each call registers again, and
        // unregisterNetReceiver removes only the current instance.
        context.registerReceiver(this.netStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), Context.RECEIVER_EXPORTED);
    }

    /**
     * Watches the secure setting and its descendant URIs; the guard keeps at most one observer
     * registered, and the Handler ties callbacks to the looper of the thread that creates it.
     */
    private void registerSwitcherObserver(Context context) {
        if (context != null && this.switcherObserver == null) {
            this.switcherObserver = new RcsSwitcherObserver(context);
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("hn_rcs_switcher"), true, this.switcherObserver);
        }
    }

    /**
     * Fills the text with a prompt that embeds the touch-to-open phrase, then turns that phrase
     * into a link. With the message-plus flag on, the themed message name and the phrase are put
     * into the message-plus pattern; otherwise the phrase is passed as the format argument of the
     * themed RCS prompt.
     */
    private void showNotOpenBanner(Context context) {
        setBannerVisible(true);
        this.textView.setVisibility(View.VISIBLE);
        String subtitleTouchToOpen = context.getResources().getString(R.string.subtitle_touch_to_open);
        String subtitle = "";
        if (FeatureFlags.isMessagePlusEnabled()) {
            String mmsString = context.getResources().getString(ThemeDrawableCache.getThemedResId(R.string.rcs_message));
            String rcsTip = context.getResources().getString(R.string.subtitle_prompt_to_open_messageplus);
            subtitle = String.format(Locale.ENGLISH, rcsTip, mmsString, subtitleTouchToOpen);
        } else {
            int rcsTipId = ThemeDrawableCache.getThemedResId(R.string.subtitle_prompt_to_open_rcs);
            String rcsMessageString = context.getResources().getString(rcsTipId, subtitleTouchToOpen);
            subtitle = rcsMessageString;
        }
        this.textView.setText(subtitle);
        applySettingsLink(this.textView, subtitleTouchToOpen, new SettingsClickableSpan(context));
        // When updates are allowed, a tap anywhere on the text also opens the RCS settings, and
        // setClickable(true) undoes the false set by applySettingsLink.
        if (PrivacyUpdateGate.isUpdateAllowed()) {
            this.textView.setClickable(true);
            this.textView.setOnClickListener(clickedView -> openRcsSettings(context, clickedView));
        }
        this.dismissButton.setVisibility(View.VISIBLE);
        this.dismissButton.setOnClickListener(this.closeClickListener);
        notifyCallbackDismissed();
        registerSwitcherObserver(context);
    }

    // Makes the last occurrence of the link text clickable, opening the RCS settings.
    private void applySettingsLink(HwTextView target, String link, SettingsClickableSpan span) {
        SpannableString spannableString = new SpannableString(target.getText());
        // Example: for text length 40 with the phrase "Touch to open" at index 27, end is 13 + 27
        // = 40, which passes end <= length, so characters 27 to 40 get the span. A phrase not
        // found gives -1 and no span is set, but the text is still rewritten. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        int linkIndex = spannableString.toString().lastIndexOf(link);
        int end = link.length() + linkIndex;
        if (linkIndex >= 0 && linkIndex < end && end <= target.length()) {
            spannableString.setSpan(span, linkIndex, end, 33);
        }
        target.setText(spannableString);
        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setFocusable(true);
        // The link span receives taps through LinkMovementMethod, so the view itself is left
        // unclickable unless a caller sets it again.
        target.setClickable(false);
        target.setLongClickable(false);
    }

    /**
     * Stores the current state without showing or hiding anything; it only sets the baseline that
     * the receiver compares against.
     */
    public void refreshNetState(Context context) {
        this.hasNetwork = isNetworkAvailable(context);
    }

    /**
     * Does nothing before findViews has found the layout, so calls made before onViewCreated or
     * after a failed inflate change nothing and tell no listener.
     */
    public void setBannerVisible(boolean visible) {
        LinearLayout linearLayout = this.contentLayout;
        if (linearLayout != null) {
            int visibility = View.VISIBLE;
            // The listener receives the same value that was applied to the layout.
            linearLayout.setVisibility(!visible ? View.GONE : View.VISIBLE);
            BannerVisibilityListener bannerVisibilityListener = this.bannerVisibilityListener;
            if (bannerVisibilityListener != null) {
                if (!visible) {
                    visibility = View.GONE;
                }
                bannerVisibilityListener.onBannerVisibilityChanged(visibility);
            }
        }
    }

    public interface BannerVisibilityListener {
        void onBannerVisibilityChanged(int i);
    }

    /**
     * Controls the offline banner: isShow means there is no network and isOpen means RCS is open.
     * It is hidden when either is false, when it has been cancelled, when no callback is set, or
     * when the callback's running mode is 4 or 6; a privacy moment leaves the banner as it is.
     */
    public void showBanner(boolean isShow, boolean isOpen) {
        CspLog.info(TAG, "showBanner isOpen=" + isOpen + " mIsCanceled=" + this.isCanceled + " isShow=" + isShow);
        if (LayoutUtils.isInPrivacyMoment()) {
            CspLog.error(TAG, "showNoNetRcsBanner isInPrivacyMoment return");
        } else if (!isShow || !isOpen || this.isCanceled || this.visibilityCallback == null ||
                this.visibilityCallback.getRunningMode() == 4 ||
                this.visibilityCallback.getRunningMode() == 6) {
            if (this.contentLayout != null) {
                setBannerVisible(false);
                notifyCallbackDismissed();
            }
        } else {
            CspLog.info(TAG, "mOnVisibilityChangedCallBack.getRunningMode() = " +
                    this.visibilityCallback.getRunningMode());
            // The view checks and isCallbackAllowed() let the callback veto showing even after all
            // earlier conditions have passed.
            LinearLayout linearLayout = this.contentLayout;
            if (linearLayout != null &&
                    this.textView != null &&
                    this.dismissButton != null &&
                    isCallbackAllowed()) {
                setBannerVisible(true);
                this.textView.setVisibility(View.VISIBLE);
                this.dismissButton.setVisibility(View.VISIBLE);
                this.textView.setText(
                        ThemeDrawableCache.getThemedResId(R.string.subtitle_offline_new_1));
                // The settings listener is attached only when updates are allowed; otherwise the
                // text keeps whatever listener it already had.
                if (PrivacyUpdateGate.isUpdateAllowed()) {
                    this.textView.setOnClickListener(this.settingsClickListener);
                }
                this.dismissButton.setOnClickListener(this.dismissClickListener);
                this.textView.setFocusable(true);
                this.textView.setClickable(true);
                this.textView.setLongClickable(true);
                notifyCallbackDismissed();
            }
        }
    }

    /**
     * Controls the RCS-not-open prompt. Running mode 5 or 6 hides it; otherwise it is shown only
     * with the views present, display mode 1, the RCS feature on, an RCS mode other than 1, no
     * earlier close, and either RCS allowed outside SMS-only mode or message-plus enabled.
     */
    public void showNotOpenRcsBanner(Context context, boolean isUserVisible) {
        if (LayoutUtils.isInPrivacyMoment()) {
            CspLog.error(TAG, "showNotOpenRcsBanner isInPrivacyMoment return");
        } else if (this.visibilityCallback != null &&
                (this.visibilityCallback.getRunningMode() == 5 ||
                        this.visibilityCallback.getRunningMode() == 6)) {
            setBannerVisible(false);
            notifyCallbackDismissed();
        } else if (this.contentLayout != null &&
                this.textView != null &&
                this.dismissButton != null &&
                isCallbackAllowed() &&
                LayoutUtils.getDisplayMode() == 1 &&
                FeatureFlags.isRcsFeatureEnabled() &&
                FeatureFlags.getRcsMode() != 1 &&
                canShow(context) &&
                ((FeatureFlags.isRcsAllowed() && !MmsConfig.isSmsOnlyMode()) ||
                        FeatureFlags.isMessagePlusEnabled())) {
            showNotOpenBanner(context);
        }
    }

    /**
     * A shorter form of showNotOpenRcsBanner with no privacy-moment, running-mode, display-mode or
     * allowance checks; onStart uses it when the display mode is 4.
     */
    public void showNotOpenRcsBannerIfAllowed(Context context) {
        if (this.contentLayout != null &&
                this.textView != null &&
                this.dismissButton != null &&
                isCallbackAllowed() &&
                FeatureFlags.isRcsFeatureEnabled() &&
                FeatureFlags.getRcsMode() != 1 &&
                canShow(context)) {
            showNotOpenBanner(context);
        }
    }

    /**
     * Setting the field to null makes repeated calls safe and lets the next registerNetReceiver
     * create a new receiver.
     */
    public void unregisterNetReceiver(Context context) {
        if (this.netStateReceiver != null && context != null) {
            CspLog.info(TAG, "unRegisterRcsNoNetStateChange");
            context.unregisterReceiver(this.netStateReceiver);
            this.netStateReceiver = null;
        }
    }

    public int getBannerVisibility() {
        LinearLayout linearLayout = this.contentLayout;
        // Reports 8, the value of View.GONE, when the banner has not been inflated.
        return linearLayout != null ? linearLayout.getVisibility() : 8;
    }

    /**
     * Removes only the switcher observer; the network receiver is removed separately through
     * unregisterNetReceiver.
     */
    public void onDestroy(Context context) {
        unregisterSwitcherObserver(context);
    }

    public void setBannerVisibleChangeListener(BannerVisibilityListener listener) {
        this.bannerVisibilityListener = listener;
    }

    public void setOnVisibilityChangedCallBack(VisibilityCallback callback) {
        this.visibilityCallback = callback;
    }

    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("KEY_CANCELED", this.isCanceled);
        }
    }

    /**
     * Host hooks: getRunningMode is compared with fixed values to hide the banners,
     * isVisibilityAllowed can veto showing, and onBannerDismissed is called after each show or
     * hide that goes through the callback paths.
     */
    public interface VisibilityCallback {
        int getRunningMode();

        boolean isVisibilityAllowed();

        void onBannerDismissed();
    }

    /**
     * A null context returns without any change. A single-select pick, or preferences without RCS
     * as the additional service, hides the banner. With RCS open, the receiver is registered and
     * the offline banner follows the current connection; with RCS closed, the offline banner is
     * hidden and, if the RCS switch is on, the prompt is tried.
     */
    public void onStart(Context context,
                        boolean isOpen,
                        int displayMode,
                        boolean isSingleSelectPick) {
        if (context == null) {
            return;
        }
        if (isSingleSelectPick ||
                !PreferenceUtils.isAdditionalServicesRcs(MmsApp.getApplication())) {
            setBannerVisible(false);
            return;
        }
        if (isOpen) {
            registerNetReceiver(context);
            if (!NetworkUtils.isNetworkConnected(context)) {
                CspLog.info(TAG, "on start isOpen = true net= false mIsCanceled=" +
                        this.isCanceled);
                // No connection: showBanner(true, true) shows the offline banner unless it was
                // cancelled.
                showBanner(true, true);
            } else {
                CspLog.info(TAG, "on start isOpen = true net= true mIsCanceled=" +
                        this.isCanceled);
                showBanner(false, true);
            }
        } else {
            CspLog.info(TAG, "on start isOpen = false dismiss");
            showBanner(false, false);
            if (RcsFeatureEnabler.getInstance().isRcsSwitchOn()) {
                if (displayMode != 4) {
                    // Any display mode except 4 goes through the full checks in
                    // showNotOpenRcsBanner.
                    showNotOpenRcsBanner(context, true);
                } else {
                    showNotOpenRcsBannerIfAllowed(context);
                }
            }
        }
    }

    /**
     * The saved flag is restored before the null checks, so it survives even when view setup stops
     * early. The stub can only be inflated once, so a second call finds no stub and returns after
     * logging.
     */
    public void onViewCreated(Activity activity, View rootView, Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        if (activity == null || rootView == null) {
            CspLog.error(TAG, "onCreate context or rootview is null");
            return;
        }
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_rcs_no_net_banner);
        if (viewStub == null) {
            CspLog.error(TAG, "onViewCreated viewStub is null");
            return;
        }
        View inflatedView = viewStub.inflate();
        if (inflatedView == null) {
            CspLog.error(TAG, "onViewCreated view is null");
            return;
        }
        findViews(inflatedView);
        setupClickListeners(activity);
    }

    /**
     * Link span in the prompt text that opens the RCS settings screen and keeps a reference to the
     * context it was built with.
     */
    private class SettingsClickableSpan extends ClickableSpan {
        private Context context;

        private SettingsClickableSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            ActivityLauncher.startActivitySafely(this.context,
                    new Intent(this.context, RcsSettingsPreferenceActivity.class));
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            if (paint == null) {
                return;
            }
            super.updateDrawState(paint);
            paint.setColor(this.context.getResources().getColor(
                    R.color.text_color_primary_activated, this.context.getTheme()));
            paint.setUnderlineText(false);
        }
    }

    /**
     * Any change to the watched setting is treated as the user turning RCS on, so the prompt is
     * dismissed and counted as closed.
     */
    class RcsSwitcherObserver extends ContentObserver {
        private Context context;

        public RcsSwitcherObserver(Context context) {
            super(new Handler());
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            CspLog.info(RcsNoNetBanner.TAG, "hide rcs not open tips by open rcs");
            Context context = this.context;
            if (context != null) {
                RcsNoNetBanner.this.dismissBanner(context);
            }
        }
    }

    /**
     * Reacts to connectivity broadcasts; it only acts on the offline banner while the list reports
     * the RCS banner as on.
     */
    public class NetStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: with hasNetwork true and no connection now, the first branch stores false
            // and showBanner(true, true) shows the offline banner. Going from false to true also
            // clears isCanceled, so a banner that was dismissed can appear again at the next loss
            // of network.
            boolean m_hasNetWork_now = NetworkUtils.isNetworkConnected(context);
            if (ConversationListFragment.isRcsBannerOn()) {
                if (RcsNoNetBanner.this.hasNetwork && !m_hasNetWork_now) {
                    CspLog.info(RcsNoNetBanner.TAG, "NetShowBanner true to false isOpen= true");
                    RcsNoNetBanner.this.hasNetwork = m_hasNetWork_now;
                } else if (!RcsNoNetBanner.this.hasNetwork && m_hasNetWork_now) {
                    CspLog.info(RcsNoNetBanner.TAG,
                            "NetDismissBanner false to true, mIsCanceled reset false isOpen= true");
                    RcsNoNetBanner.this.isCanceled = false;
                    RcsNoNetBanner.this.hasNetwork = m_hasNetWork_now;
                } else {
                    CspLog.info(RcsNoNetBanner.TAG, "NetNoChange");
                }
                // Runs for all three branches, including an unchanged state, so each broadcast
                // shows or hides the banner again based on the current connection.
                RcsNoNetBanner.this.showBanner(!m_hasNetWork_now, true);
            } else {
                // While the list reports the RCS banner as off, each broadcast hides the offline
                // banner.
                CspLog.info(RcsNoNetBanner.TAG, "NetDismissBanner isOpen= false");
                RcsNoNetBanner.this.showBanner(false, false);
            }
        }
    }
}
