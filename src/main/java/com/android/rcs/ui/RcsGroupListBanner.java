/*
 * Drives the status banner above the group chat list from three inputs: the background group sync
 * state, the RCS login state and network connectivity. init must run first, because it binds the
 * banner views and click listeners that every show method touches. onStart then reads the sync and
 * login states, checks the network, draws the banner and registers a connectivity receiver. Later
 * changes arrive through onGroupSyncStateChanged, onLoginStatusChanged and that receiver, and each
 * redraws through showBanner using the last stored sync state. A sync state of 0 fires the
 * SyncReadyCallback and sets syncComplete, and the search bar is enabled or disabled along with
 * the banner.
 */
package com.android.rcs.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import app.rcs3.FeatureFlags;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

public class RcsGroupListBanner {
    private static final String TAG = "RcsGroupListBanner";

    private RelativeLayout bannerLayout;
    private HwImageView arrowView;
    private HwTextView settingNetworkText;
    private HwImageView failIcon;
    private HwTextView descriptionText;
    private HwProgressBar loadingBar;

    private Activity activity;
    /**
     * Last group sync state read from the background transaction, in the codes described at
     * showServiceErrorBanner; the receiver and the login handler reuse it when they redraw.
     */
    private int serviceStatus;
    /**
     * Cached login state; while true, showBanner shows the sync state instead of the network
     * state.
     */
    private boolean logOn;
    private boolean netConnected;
    /**
     * Set to true once a sync state of 0 is seen; setSyncComplete can also set it from outside.
     */
    private boolean syncComplete = false;

    private SyncReadyCallback syncCallback;
    private SearchBarController statusListener;
    private NetStateChangeReceiver netStateReceiver;

    private View.OnClickListener settingsClickListener;
    private View.OnClickListener retryClickListener;

    public interface SyncReadyCallback {
        void onSyncReady();
    }

    /**
     * True only when an active network exists and reports both available and connected; a null
     * active network gives false.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo networkInfo = activity.getSystemService(ConnectivityManager.class)
                .getActiveNetworkInfo();
        return networkInfo != null && (networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /**
     * The refresh is requested, search is disabled and the loading banner is shown only when the
     * background transaction is present; without it nothing changes on screen.
     */
    private void retryRefreshGroupList() {
        CspLog.info(TAG, "--SERVICE: refreshGroupList");
        if (FeatureManager.getBackgroundRcsTransaction() != null) {
            FeatureManager.getBackgroundRcsTransaction().refreshGroupList();
            CspLog.info(TAG, "Retry");
            if (statusListener != null) {
                statusListener.setSearchEnabled(false);
            }
            showLoadingBanner();
        }
    }

    /**
     * An existing receiver object is reused, but each call registers it again, so every onStart
     * needs a matching unregisterListeners.
     */
    private void registerNetStateReceiver() {
        if (netStateReceiver == null) {
            netStateReceiver = new NetStateChangeReceiver();
        }
        CspLog.info(TAG, "register NetStateChange");
        activity.registerReceiver(netStateReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"),
                Context.RECEIVER_EXPORTED);
    }

    // Sync states: -2 server error, -1 unstable connection, 0 complete, 1 loading
    private void showServiceErrorBanner(int status) {
        // Search is disabled only while loading (state 1); state -2, for example, leaves it
        // enabled. This runs even for unknown states.
        if (statusListener != null) {
            statusListener.setSearchEnabled(status != 1);
        }
        // States -2 and -1 draw the same error layout with different text and make the description
        // tappable for retry; 0 hides the banner; any other value leaves the views unchanged.
        switch (status) {
            case -2:
                bannerLayout.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.VISIBLE);

                descriptionText.setText(R.string.subtitle_servererror);
                descriptionText.setTextColor(activity.getResources().getColor(R.color.color_error,
                        activity.getTheme()));
                descriptionText.setOnClickListener(retryClickListener);

                loadingBar.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                settingNetworkText.setVisibility(View.GONE);
                break;
            case -1:
                bannerLayout.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.VISIBLE);

                descriptionText.setText(R.string.subtitle_unstableconnection);
                descriptionText.setTextColor(activity.getResources().getColor(R.color.color_error,
                        activity.getTheme()));
                descriptionText.setOnClickListener(retryClickListener);

                loadingBar.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                settingNetworkText.setVisibility(View.GONE);
                break;
            case 0:
                bannerLayout.setVisibility(View.GONE);
                break;
            case 1:
                showLoadingBanner();
                break;
            default:
                break;
        }
    }

    /**
     * Takes priority over login and network in showBanner; the settings listeners are cleared so
     * the hidden arrow and text do nothing.
     */
    private void showGroupChatDisabledBanner() {
        bannerLayout.setVisibility(View.VISIBLE);
        failIcon.setVisibility(View.VISIBLE);

        descriptionText.setText(R.string.group_chat_disabled);
        descriptionText.setTextColor(activity.getResources().getColor(R.color.color_error,
                activity.getTheme()));

        arrowView.setVisibility(View.GONE);
        settingNetworkText.setVisibility(View.GONE);
        arrowView.setOnClickListener(null);
        settingNetworkText.setOnClickListener(null);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The description's click listener is not touched here, so a retry listener from an earlier
     * error banner stays attached; retryClickListener acts only in states -2 and -1.
     */
    private void showLoadingBanner() {
        CspLog.info(TAG, "showLoadingBanner");
        bannerLayout.setVisibility(View.VISIBLE);
        descriptionText.setText(R.string.subtitle_synchronize);
        descriptionText.setTextColor(activity.getResources().getColor(R.color.text_color_primary,
                activity.getTheme()));
        loadingBar.setVisibility(View.VISIBLE);

        failIcon.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        settingNetworkText.setVisibility(View.GONE);
    }

    /**
     * The arrow and the settings text both open airplane-mode settings through
     * settingsClickListener.
     */
    private void showNoNetworkBanner() {
        bannerLayout.setVisibility(View.VISIBLE);
        failIcon.setVisibility(View.VISIBLE);
        descriptionText.setText(R.string.subtitle_nonetworkconnection);
        descriptionText.setTextColor(activity.getResources().getColor(R.color.color_error,
                activity.getTheme()));

        arrowView.setVisibility(View.VISIBLE);
        settingNetworkText.setVisibility(View.VISIBLE);
        arrowView.setOnClickListener(settingsClickListener);
        settingNetworkText.setOnClickListener(settingsClickListener);
        loadingBar.setVisibility(View.GONE);
    }

    private void notifySyncCallback(SyncReadyCallback syncReadyCallback) {
        if (syncReadyCallback != null) {
            syncReadyCallback.onSyncReady();
        }
    }

    /**
     * The receiver is unregistered only if one exists, and is then cleared, so a second call skips
     * it; the sync callback is dropped and the caller's content observer is removed from the
     * activity's content resolver.
     */
    public void unregisterListeners(ContentObserver observer) {
        if (netStateReceiver != null && activity != null) {
            CspLog.info(TAG, "unRegister NetStateChange");
            activity.unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
        }
        syncCallback = null;

        if (observer != null && activity != null) {
            CspLog.info(TAG, "unRegister DatabaseChange");
            activity.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public boolean isSyncComplete() {
        return syncComplete;
    }

    /**
     * A nonzero state redraws through showBanner; state 0 does not redraw, but notifies the
     * callback and sets syncComplete.
     */
    public void onGroupSyncStateChanged() {
        int lastState = serviceStatus;
        serviceStatus = FeatureManager.getBackgroundRcsTransaction().getGroupSyncState();
        CspLog.infoFormat(TAG, "LISTENED SERVICE from %d to %{public}d", lastState, serviceStatus);
        if (serviceStatus == 0) {
            CspLog.info(TAG, "COMPLETE, inspire database querying");
            notifySyncCallback(syncCallback);
            syncComplete = true;
        } else {
            showBanner(serviceStatus);
        }
    }

    /**
     * Redraws only when the login state actually flips; for example, false to true switches
     * showBanner from network mode to sync-state mode.
     */
    public void onLoginStatusChanged() {
        CspLog.info(TAG, "handleRcsLoginStatusChanged");
        boolean preLoginOn = logOn;
        logOn = FeatureManager.getBackgroundRcsProfile().rcsIsLogin();
        if (preLoginOn != logOn) {
            CspLog.infoFormat(TAG, "LISTENED LOGIN from %b to %{public}b", preLoginOn, logOn);
            showBanner(serviceStatus);
        }
    }

    /**
     * On each connectivity broadcast it re-reads the network, redraws, and retries the refresh
     * automatically if the user is logged in and the state is -2 or -1.
     */
    public class NetStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            netConnected = isNetworkAvailable();
            showBanner(serviceStatus);
            if (logOn && (serviceStatus == -2 || serviceStatus == -1)) {
                CspLog.info(TAG, "showRetry netOn");
                retryRefreshGroupList();
            }
        }
    }

    /**
     * A null host stores null in activity and returns at once, leaving the callbacks, views and
     * listeners unset.
     */
    public void init(Activity host, ContentObserver obser,
            SearchBarController listener, SyncReadyCallback callback) {
        CspLog.info(TAG, "init Banner");
        activity = host;
        if (activity == null) {
            return;
        }
        syncCallback = callback;
        statusListener = listener;

        bannerLayout = activity.findViewById(R.id.display_banner);
        arrowView = activity.findViewById(R.id.arrow);
        settingNetworkText = activity.findViewById(R.id.setting_network);
        failIcon = activity.findViewById(R.id.ic_public_fail);
        descriptionText = activity.findViewById(R.id.description);
        loadingBar = activity.findViewById(R.id.loading_bar);

        settingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Targets airplane-mode settings in the system settings package; if no
                    // activity matches, the exception is caught and logged.
                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.setPackage("com.android.settings");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    CspLog.error(TAG, "AndroidRuntimeException cannot goto setting");
                }
            }
        };
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries only when logged in and the last state is an error (-2 or -1); taps in
                // other states are ignored.
                if (logOn) {
                    if (serviceStatus == -2 || serviceStatus == -1) {
                        CspLog.info(TAG, "showRetry failDescription");
                        retryRefreshGroupList();
                    }
                }
            }
        };
    }

    public void setSyncComplete(boolean isSyncComplete) {
        this.syncComplete = isSyncComplete;
    }

    /**
     * Precedence: feature flag off gives the disabled banner; logged in gives the sync-state
     * banner; logged out enables search and hides the banner when online. When offline, states 0
     * and 1 hide it and any other state shows the no-network banner, so logged out, offline and
     * state -1 gives the no-network banner.
     */
    public void showBanner(int status) {
        CspLog.info(TAG, "showBanner serviceStatus =" + status
                + " netStatus =" + netConnected + " mIsLogOn =" + logOn);
        if (!FeatureFlags.isGroupChatEnabled()) {
            showGroupChatDisabledBanner();
            return;
        } else if (logOn) {
            showServiceErrorBanner(status);
            return;
        }
        if (statusListener != null) {
            statusListener.setSearchEnabled(true);
        }
        if (netConnected) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            if (status == 0 || status == 1) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                showNoNetworkBanner();
            }
        }
    }

    /**
     * Both states are read before showBanner so the first draw is current; an already finished
     * sync (0) notifies the callback here; the receiver is registered last.
     */
    public void onStart() {
        CspLog.info(TAG, "ONSTART SERVICE "
                + " getGroupSyncState, getLoginState");
        serviceStatus = FeatureManager.getBackgroundRcsTransaction().getGroupSyncState();
        logOn = FeatureManager.getBackgroundRcsProfile().rcsIsLogin();
        if (serviceStatus == 0) {
            notifySyncCallback(syncCallback);
            syncComplete = true;
        }
        netConnected = isNetworkAvailable();
        showBanner(serviceStatus);
        registerNetStateReceiver();
    }
}
