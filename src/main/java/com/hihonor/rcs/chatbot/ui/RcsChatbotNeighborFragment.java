/*
 * Shows a list of chatbots near the device. Once the activity is created and fine-location
 * permission is granted, it reads the GPS provider's last known fix on the worker thread, falls
 * back to the network provider, and sends the coordinates with a result count to the background
 * chatbot request service. When a provider has no cached fix, a listener is registered, and its
 * first fix triggers the same request. Replies come back through NeighborChatbotListener and are
 * posted to the UI thread, which fills the adapter or shows the empty view. mIsDestroyed and the
 * shared mLocationManager let onDestroy stop queued work and remove both listeners.
 */
package com.hihonor.rcs.chatbot.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.rcs.api.ChatbotRequestCallback;

import chatbot.ChatbotInfo;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.EditModeActionBar;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.NoMessageView;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;
import com.hihonor.mms.util.MainHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * This API applies to chatbot neighbor fragment
 */
public class RcsChatbotNeighborFragment extends BaseComposeFragment {
    public static final String TAG = "ChatbotNeighbor";

    public static final int DIGATAL_NUMBER_ONE = -1;

    public static final int DIGATAL_NUMBER_HUNDRED = 100;

    /**
     * Minimum interval in milliseconds between network-provider updates.
     */
    private static final int MIN_TIME = 1000;

    /**
     * Sent as the "num" option in requestChatbot. It starts at DIGATAL_NUMBER_HUNDRED (100) and is
     * not changed in this class.
     */
    private int mNum = DIGATAL_NUMBER_HUNDRED;

    private RecyclerViewEx mRecyclerView;

    private MagicActionBar mActionBarWhenSplit;

    private NoMessageView mNoChatbotView;

    private RelativeLayout mLoadingProgress;

    private LocationManager mLocationManager;

    /**
     * Boxed so that null can mean no fix yet; startLocationQuery tests both coordinates for null
     * after each provider lookup.
     */
    private Double mCurrentLatitude = null;

    private Double mCurrentLongitude = null;

    private View mActionBarRootView;

    private ChatbotRecyclerAdapter mChatbotRecyclerAdapter;

    /**
     * Volatile because onDestroy sets it on the main thread while the lookup posted to the worker
     * handler reads it.
     */
    private volatile boolean mIsDestroyed = false;

    /**
     * Registered by getGpsLocation only when the GPS provider has no cached fix. Once its fix has
     * sent a request, requestChatbot unregisters both listeners.
     */
    private LocationListener mGpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A null location counts as failure, so the empty view is shown and no request is
            // sent.
            if (location == null) {
                showNoChatbotView();
                return;
            }
            mCurrentLatitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();
            requestChatbot(mCurrentLatitude, mCurrentLongitude);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Handles fixes the same way as the GPS listener, but getDataLocation registers it on the
     * network provider with a MIN_TIME interval.
     */
    private LocationListener mWifiLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                showNoChatbotView();
                return;
            }
            mCurrentLatitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();
            requestChatbot(mCurrentLatitude, mCurrentLongitude);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Sets the action bar title and back icon, then starts the location lookup only if
     * fine-location permission is granted. Without the permission a toast is shown and no request
     * is made.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarWhenSplit.setTitle(getResources().getString(R.string.rcs_chatbot));
        mActionBarWhenSplit.setStartIcon(true, R.drawable.ic_public_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // The back icon uses the host's back handling only when the host is an
                // HwBaseActivity; otherwise the click does nothing.
                if (activity instanceof HwBaseActivity) {
                    ((HwBaseActivity) activity).onBackInvokedCallback();
                }
            }
        });
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(getContext(), R.string.enable_permission_procedure_location,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The lookup runs off the UI thread, and the destroyed check skips it if the fragment was
        // destroyed before the task ran.
        MainHandler.getWorkerHandler().post(() -> {
            if (mIsDestroyed) {
                return;
            }
            startLocationQuery();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no inflater there is no view to build, so initView and the action bar setup are
        // skipped.
        if (inflater == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.chatbot_neighbor_fragment, container, false);
        initView(view);
        LayoutUtils.setupActionBarStyle(getActivity());
        mActionBarWhenSplit = createMagicActionBar(view);
        View actionBarRootView = mActionBarWhenSplit.getActionBarView();
        boolean isTransBar = LayoutUtils.isTransparentBar(getContext().getResources());
        // The root view gets the same transparent-or-card colour choice that initView applies to
        // the activity's action bar.
        if (actionBarRootView != null && getContext() != null) {
            actionBarRootView.setBackgroundColor(getContext().getResources().getColor(isTransBar ? R.color.background_transparent : R.color.magic_color_bg_cardview, getContext().getTheme()));
        }
        mActionBarWhenSplit.setVisible(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the cleanup is posted, so a lookup still queued on the worker
        // handler returns without querying.
        mIsDestroyed = true;
        // Unregisters both listeners so that a fix arriving after destroy cannot start a request.
        // Posted to the worker handler so that it runs after any location lookup already queued.
        MainHandler.getWorkerHandler().post(() -> {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mGpsLocationListener);
                mLocationManager.removeUpdates(mWifiLocationListener);
            }
        });
    }

    private MagicActionBar createMagicActionBar(View actionBarView) {
        return new EditModeActionBar(getActivity(), null, null);
    }

    /**
     * Reply handler for requestChatbotList. Only the nearby list is displayed and the account list
     * is ignored. A failure logs the code and shows the empty view, and the other two callbacks do
     * nothing here.
     */
    class NeighborChatbotListener implements ChatbotRequestCallback {
        @Override
        public void onRequestChatbotListSucceed(List<ChatbotInfo> accountChatbotList,
                List<ChatbotInfo> nearbyChatbotList, int snippetsTypeFlags, int miscSetFlags) {
            displaySearchResult(nearbyChatbotList, snippetsTypeFlags, miscSetFlags);
        }

        @Override
        public void requestAllRecommendChatbotsSucceed(List<ChatbotInfo> chatbots) {
        }

        @Override
        public void onRequestFailed(int errorCode) {
            CspLog.error(TAG, "Query chatbot list fail, code=" + errorCode);
            showNoChatbotView();
        }

        @Override
        public void onRequestChatbotSucceed(ChatbotInfo chatbot) {
        }

    }

    /**
     * Needs a non-null view and an attached activity that has an action bar, since findViewById
     * and getActionBar are used without checks. The loading bar stays visible until a result or a
     * failure hides it.
     */
    private void initView(View view) {
        boolean isTransBar = LayoutUtils.isTransparentBar(getContext().getResources());
        if (view != null && isTransBar) {
            view.setBackground(null);
        }
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        int resourceColorId =
                isTransBar ? R.color.background_transparent : R.color.magic_color_bg_cardview;
        Drawable drawable = new ColorDrawable(
                getResources().getColor(resourceColorId, getContext().getTheme()));
        ActionBarEx.setAppbarBackground(actionBar, drawable);
        mRecyclerView = (RecyclerViewEx) view.findViewById(R.id.neighbor_searchList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mNoChatbotView = (NoMessageView) view.findViewById(R.id.no_search_chatbot_layout);
        // view type of the "no chatbot found" layout
        mNoChatbotView.setViewType(15);
        mLoadingProgress = (RelativeLayout) view.findViewById(R.id.loading_bar_parent);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mChatbotRecyclerAdapter = new ChatbotRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mChatbotRecyclerAdapter);
        mRecyclerView.setSelectorEnable(true);
    }

    /**
     * GPS is tried first, and the network provider only when either coordinate is still null. If
     * both fail, the empty view is shown, yet a listener registered by either getter may still
     * deliver a fix later and send a request.
     */
    private void startLocationQuery() {
        getGpsLocation();
        if (mCurrentLatitude != null && mCurrentLongitude != null) {
            requestChatbot(mCurrentLatitude, mCurrentLongitude);
        } else {
            getDataLocation();
            if (mCurrentLatitude != null && mCurrentLongitude != null) {
                requestChatbot(mCurrentLatitude, mCurrentLongitude);
            } else {
                CspLog.error(TAG,"location get error");
                showNoChatbotView();
            }
        }
    }

    private boolean hasPermission(String permission) {
        return (getContext().checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The reply arrives on a new NeighborChatbotListener. Removing both listeners afterwards stops
     * later fixes from sending more requests. Example: a fix at 39.9, 116.4 sends lat=39.9,
     * lon=116.4, num=100.
     */
    private void requestChatbot(double latitude, double longitude) {
        CspLog.info(TAG, "requestChatbot chatbot with location");
        Bundle neighborChatbotOption = new Bundle();
        neighborChatbotOption.putDouble("lat", latitude);
        neighborChatbotOption.putDouble("lon", longitude);
        neighborChatbotOption.putInt("num", mNum);
        FeatureManager.getBackgroundMaapRequest().requestChatbotList(neighborChatbotOption,
                new NeighborChatbotListener());
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mGpsLocationListener);
            mLocationManager.removeUpdates(mWifiLocationListener);
        }
    }

    /**
     * Stores the LocationManager in the shared field so that requestChatbot and onDestroy can
     * later remove listeners. It reads the network provider's last known fix into the coordinate
     * fields. With no cached fix, it registers mWifiLocationListener for updates at least MIN_TIME
     * ms apart, with no minimum distance. If the service or the provider is missing, it returns
     * and leaves the coordinates unchanged.
     */
    private void getDataLocation() {
        Object LocationService =
                getContext().getSystemService(Context.LOCATION_SERVICE);
        if (LocationService instanceof LocationManager) {
            mLocationManager = (LocationManager) LocationService;
        }
        if (mLocationManager == null) {
            CspLog.error(TAG, "getSystemService LOCATION_SERVICE : null");
            return;
        }
        LocationProvider networkProvider = mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        if (networkProvider == null) {
            CspLog.error(TAG, "getDataLocation getProvider : null");
            return;
        }
        String provider = networkProvider.getName();
        Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);
        if (lastKnownLocation == null) {
            mLocationManager.requestLocationUpdates(
                    provider, MIN_TIME, 0, mWifiLocationListener);
        }
        if (lastKnownLocation != null) {
            mCurrentLatitude = lastKnownLocation.getLatitude();
            mCurrentLongitude = lastKnownLocation.getLongitude();
        } else {
            CspLog.warn(TAG, "getDataLocation : currentLocation = null");
        }
    }

    /**
     * Follows the same steps for the GPS provider, but registers mGpsLocationListener with zero
     * time and distance limits, and reads the last known fix a second time before storing it.
     */
    private void getGpsLocation() {
        Object LocationService =
                getContext().getSystemService(Context.LOCATION_SERVICE);
        if (LocationService != null && LocationService instanceof LocationManager) {
            mLocationManager = (LocationManager) LocationService;
        }
        if (mLocationManager == null) {
            CspLog.error(TAG, "getGpsLocation getSystemService : null");
            return;
        }
        LocationProvider gpsProvider = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);
        if (gpsProvider == null) {
            CspLog.error(TAG, "getGpsLocation getProvider : null");
            return;
        }
        String provider = gpsProvider.getName();
        Location gpsLastKnownLocation = mLocationManager.getLastKnownLocation(provider);
        if (gpsLastKnownLocation == null) {
            mLocationManager.requestLocationUpdates(
                    provider, 0, 0, mGpsLocationListener);
        }
        Location currentLocation = mLocationManager.getLastKnownLocation(provider);
        if (currentLocation != null) {
            mCurrentLatitude = currentLocation.getLatitude();
            mCurrentLongitude = currentLocation.getLongitude();
        } else {
            CspLog.warn(TAG, "getGpsLocation : currentLocation = null");
        }
    }

    /**
     * Runs on the UI thread. A null or empty list hides the loading bar and shows the empty view.
     * Otherwise, only while the fragment is attached, it hides both status views and gives the
     * adapter a copy of the list.
     */
    private void displaySearchResult(final List<ChatbotInfo> chatbots,
            int snippetsTypeFlags, int miscSetFlags) {
        MainHandler.getUiHandler().post(() -> {
            if (chatbots == null || chatbots.size() == 0) {
                CspLog.error(TAG, "DisplaySearchResult chatbot list is null");
                if (mLoadingProgress != null) {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                if (mNoChatbotView != null) {
                    mNoChatbotView.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (getActivity() != null && isAdded()) {
                if (mChatbotRecyclerAdapter != null) {
                    mLoadingProgress.setVisibility(View.GONE);
                    mNoChatbotView.setVisibility(View.GONE);
                    List<ChatbotInfo> newChatbots = new ArrayList<>();
                    newChatbots.addAll(chatbots);
                    mChatbotRecyclerAdapter.updateChatbots(newChatbots);
                }
            }
        });
    }

    /**
     * Posted to the UI thread so that it can be called from the worker thread and from the
     * location and request callbacks.
     */
    private void showNoChatbotView() {
        MainHandler.getUiHandler().post(new Runnable() {
            public void run() {
                if (mLoadingProgress != null) {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                if (mNoChatbotView != null) {
                    mNoChatbotView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
