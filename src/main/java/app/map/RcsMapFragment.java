/*
 * Shows a map for picking or viewing a location and turns the map centre into an address shown in
 * a panel. When the intent's "type" extra is "look", the map centres on coordinates, a title and a
 * subtitle read from the intent, and gestures stay on. Otherwise a pin sits over the map centre,
 * and camera moves drive the flow. Each settled camera posts a delayed handler message; the
 * handler geocodes on a worker thread and posts the result back to itself. The shared fields
 * currentLatLng and locationInfo let the handler drop stale results. Device location comes from
 * the fused provider after a settings check, and the MapView must receive onCreate before
 * getMapAsync.
 */
package app.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.mms.attachment.ui.mediapicker.LocationChooser;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.FragmentLookup;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import app.rcs.map.MapBaseFragment;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import config.BuildFlags;
import safe.util.SafeInterfaceUtils;
import mapcache.LocationCache;

/**
 * Acts as the map's ready, camera-move and camera-idle listener. The map reference is only valid
 * between onMapReady and onDestroy.
 */
public class RcsMapFragment extends MapBaseFragment implements OnMapReadyCallback,
        HuaweiMap.OnCameraMoveListener, HuaweiMap.OnCameraIdleListener {
    /**
     * Zoom level used by every camera move and animation in this class.
     */
    private static final int ANIMATION_CAMERA_ZOOM = 15;

    /**
     * Delay in milliseconds before asking for location again after the settings resolution returns
     * RESULT_OK.
     */
    private static final int DELAY_RESULT = 1000;

    /**
     * Delay in milliseconds that debounces camera-idle geocoding and the retry after the
     * network-error text is tapped.
     */
    private static final int DELAY_UPDATE = 500;

    /**
     * Message code carrying a geocoded LocationInfo, or null, back from the worker thread.
     */
    private static final int GET_LOCATION_INFO = 2;

    /**
     * Message code for a settled camera centre; sendLocationDelayed keeps at most one of these
     * pending.
     */
    private static final int HANDLER_CAMERA_IDLE = 1;

    private static final int HANDLER_SHOW_NET_ERROR = 3;

    private static final int HANDLER_SHOW_RETRY = 4;

    private static final String INTENT_KEY_LATITUDE = "latitude";

    private static final String INTENT_KEY_LONGITUDE = "longitude";

    private static final String INTENT_KEY_SUBTITLE = "subtitle";

    private static final String INTENT_KEY_TITLE = "title";

    private static final String INTENT_KEY_TYPE = "type";

    private static final String KEY_MODE_LOOK = "look";

    /**
     * Request code for the location-settings resolution; onActivityResult reacts only to this
     * code.
     */
    private static final int REQUEST_CODE_CHECK_SETTING = 10001;

    /**
     * The only ApiException status code that leads to a settings resolution attempt; any other
     * failure is just logged.
     */
    private static final int STATUS_RESOLUTION_REQUIRED = 6;

    private static final String TAG = "RcsMapFragment";

    private static final String THREAD_NAME = "GET_LOCATION_INFO_THREAD";

    /**
     * When false, the next location fix skips the camera animation and resets this flag to true.
     * It is cleared after the camera has already been placed on a cached or intent location, so
     * the first fix does not pull the view away.
     */
    private boolean animateCameraEnabled = true;

    private MagicActionBar actionBar;

    private View addressView;

    /**
     * Set true once a location-settings check succeeds. requestLocationIfNeeded uses it to skip a
     * repeat request when the float window is selected.
     */
    private boolean hasRequest = false;

    /**
     * Latest camera centre. Geocoding results are applied only when their coordinates equal this
     * exactly.
     */
    private LatLng currentLatLng;

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the fragment.
     * It handles camera-idle geocoding, the geocoded result, and the two network refresh requests.
     */
    private Handler handler = new Handler() {
        /**
         * Handles camera idle, resolved address and retry messages.
         *
         * @param msg message to be handled.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CAMERA_IDLE:
                    Object latLngObj = msg.obj;
                    if (!(latLngObj instanceof LatLng)) {
                        return;
                    }
                    final LatLng latLng = (LatLng) latLngObj;
                    // Starts a fresh thread per idle message so the blocking Geocoder call stays
                    // off the handler thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips geocoding if the camera has moved on since this message was
                            // queued.
                            if (!isSameLatLng(latLng, currentLatLng)) {
                                return;
                            }
                            // A failed lookup yields null. The GET_LOCATION_INFO case then returns
                            // early, because null is not an instance of LocationInfo.
                            LocationInfo locationInfo = getAddressInfo(latLng).orElse(null);
                            Message getLocationInfo = Message.obtain();
                            getLocationInfo.what = GET_LOCATION_INFO;
                            getLocationInfo.obj = locationInfo;
                            handler.sendMessage(getLocationInfo);
                        }
                    });
                    thread.setName(THREAD_NAME);
                    thread.start();
                    break;
                case GET_LOCATION_INFO:
                    Object infoObj = msg.obj;
                    if (!(infoObj instanceof LocationInfo)) {
                        return;
                    }
                    LocationInfo locationInfo = (LocationInfo) infoObj;
                    LatLng msgLatLng =
                            new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
                    // Drops stale results. For example, if the user pans from A to B while A is
                    // being geocoded, currentLatLng is B and A's result is ignored.
                    if (isSameLatLng(msgLatLng, currentLatLng)) {
                        showAddress(locationInfo.getTitle(), locationInfo.getSubtitle());
                        setSendEnabled(true);
                        // Qualified because the local variable shadows the field. The stored value
                        // is what showDefaultImage and onConfigurationChanged read later.
                        RcsMapFragment.this.locationInfo = locationInfo;
                    }
                    break;
                // Both refresh codes re-check the network. Only the retry path clears the loading
                // view's click listener.
                case HANDLER_SHOW_NET_ERROR:
                    RcsMapFragment.this.refreshLocationState(false);
                    break;
                case HANDLER_SHOW_RETRY:
                    RcsMapFragment.this.refreshLocationState(true);
                    break;
                default:
                    break;
            }
        }
    };

    private HuaweiMap huaweiMap;

    private View loadingView;

    private HwImageView loadingImage;

    private HwProgressBar loadingBar;

    private HwTextView loadingText;

    private View myLocationContainer;

    private View myLocationView;

    private LocationCallback locationCallback;

    private FusedLocationProviderClient locationClient;

    /**
     * Last intent-supplied or geocoded location, kept for the default image and configuration
     * changes.
     */
    private LocationInfo locationInfo;

    /**
     * Marker at the intent location in look mode. It is anchored at (0, 1) wherever it is drawn.
     */
    private Marker locationMarker;

    private LocationRequest locationRequest;

    private MapView mapView;

    /**
     * Value of the intent's "type" extra. Only "look" has special meaning, via isLookMode.
     */
    private String mode;

    private View netErrorView;

    private HwTextView netErrorText;

    private View settingNetworkView;

    private HwTextView subText;

    private HwTextView titleText;

    /**
     * Marker at the latest device location fix.
     */
    private Marker roundMarker;

    /**
     * Attached to the address panel while gestures are disabled; a tap shows the default image
     * instead of the live map.
     */
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showDefaultImage();
        }
    };

    /**
     * Attached to the loading view only in the failure state, so tapping it retries through the
     * handler.
     */
    private OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(HANDLER_SHOW_RETRY);
        }
    };

    /**
     * Requests location only when build flags allow it, and when look mode is on or the media
     * picker shows the map. A selected float window additionally needs no earlier successful
     * request. Example: not look mode, map showing, selected true, hasRequest true gives false &&
     * ... = false, so nothing happens. With selected false, the second clause is true regardless
     * of hasRequest.
     */
    public void requestLocationIfNeeded(boolean isFloatWindowSelected) {
        if (!BuildFlags.isSupported()) {
            return;
        }

        boolean isLookMode = isLookMode();
        boolean isMediaPickerShowHwMap = isMapShowing();
        CspLog.infoFormat(TAG, "acme rcs location, request self "
                        + "isInLookMode: %{public}s, isMapShowing: %{public}s, isSelected: %{public}s, "
                        + "mHasRequest: %{public}s", isLookMode, isMediaPickerShowHwMap, isFloatWindowSelected,
                hasRequest);

        // request location rights when entering lookmode or composefragment notInLookMode and isMapShowing
        boolean canRequestLocation =
                (isLookMode || isMediaPickerShowHwMap) && (!isFloatWindowSelected || !hasRequest);
        if (canRequestLocation) {
            requestLocation();
        }
    }

    /**
     * Without network, shows the error and keeps currentLatLng unchanged. A missing map or camera
     * gives a null centre, which isValidLatLng rejects along with (0, 0).
     */
    @Override
    public void onCameraIdle() {
        if (!isNetworkAvailable()) {
            showNetError(false);
            return;
        }
        CameraPosition position = huaweiMap == null ? null : huaweiMap.getCameraPosition();
        LatLng center = position == null ? null : position.target;
        if (!isValidLatLng(center)) {
            CspLog.error(TAG, "onCameraIdle, invalid location");
            return;
        }
        // Stored before scheduling, so both handler stages compare against this centre.
        currentLatLng = center;
        sendLocationDelayed(currentLatLng);
    }

    /**
     * Switches to the plain loading state and disables sending while the centre changes.
     * showLoading returns early if the loading view is already visible, so repeated move events
     * cost little.
     */
    @Override
    public void onCameraMove() {
        if (!isNetworkAvailable()) {
            showNetError(false);
            return;
        }
        showLoading(false);
        setSendEnabled(false);
    }

    /**
     * Only acts while the picker shows the map and an address has been resolved. The resolved
     * position goes into LocationCache, which moveToCurrentLocation reads and clears once the map
     * is ready again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isMediaPickerShowingMap() || locationInfo == null) {
            return;
        }
        currentLatLng =
                new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        LocationCache.setLocation(currentLatLng);
    }

    /**
     * readIntentArgs must run here, before onCreateView, because init and onMapReady branch on the
     * mode it sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is created right after the client so that requestLocation and
        // removeLocationUpdates always pass the same instance.
        locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        getLocationCallback();
        readIntentArgs();
    }

    /**
     * Returns null when the inflater is null or the layout inflates to null; otherwise it binds
     * views via init and starts loading the map asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater == null ? null
                : inflater.inflate(R.layout.rcs_hw_map_fragment, container, false);
        if (root == null) {
            return null;
        }
        this.init(root);
        if (mapView != null) {
            // UnsatisfiedLinkError is caught so a missing native map library only logs; in that
            // case onMapReady is never called.
            try {
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(this);
            } catch (UnsatisfiedLinkError e) {
                CspLog.error(TAG, "UnsatisfiedLinkError: " + e);
            }
        }
        MapsInitializer.initialize(getActivity());
        // In floating multi-window mode the map is hidden unless the location chooser is the
        // picker's current chooser. In all other cases it is shown.
        if ((getMediaPicker() != null) && HwMessageUtils.isInMultiWindowFloatingMode(
                getHostActivity())) {
            if (!(getMediaPicker().getCurrentChooser() instanceof LocationChooser)) {
                CspLog.info(TAG, "onCreateView floating other chooser show, hide map.");
                setMapVisibility(View.GONE);
            } else {
                setMapVisibility(View.VISIBLE);
            }
        } else {
            setMapVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Location updates are removed before the client and callback fields are cleared, because
     * removal needs both. Everything else is nulled so callbacks arriving after destruction find
     * nothing to touch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        removeLocationUpdates();
        locationClient = null;
        backClickListener = null;
        retryClickListener = null;
        locationCallback = null;
        locationRequest = null;
        roundMarker = null;
        locationMarker = null;
        actionBar = null;
        currentLatLng = null;
        huaweiMap = null;
    }

    /**
     * Ignores a null map and an activity that is gone. The map is stored only after these checks,
     * so later calls that test huaweiMap for null stay inert on a dead fragment.
     */
    @Override
    public void onMapReady(HuaweiMap googleMap) {
        if (googleMap == null) {
            CspLog.error(TAG, "onMapReady AcmeMap is null.");
            return;
        }
        Activity activity = getActivity();
        if (!isAdded() || (activity == null) || activity.isFinishing() || activity
                .isDestroyed()) {
            CspLog.error(TAG, "onMapReady activity is finish.");
            return;
        }
        CspLog.info(TAG, "onMapReady.");
        huaweiMap = googleMap;
        // Look mode centres on the intent coordinates, draws the location marker and clears
        // animateCameraEnabled, so the first device fix does not animate away.
        if (isLookMode()) {
            setupLookMap();
            if (locationInfo != null) {
                currentLatLng = new LatLng(locationInfo.getLatitude(),
                        locationInfo.getLongitude());
            }
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(currentLatLng, ANIMATION_CAMERA_ZOOM));
            addLocationMarker(currentLatLng,
                    getContext().getDrawable(R.drawable.ic_sms_location_checked));
            if (locationMarker != null) {
                // Anchor (0, 1) puts the icon's bottom-left corner on the coordinate.
                locationMarker.setAnchor(0, 1);
            }
            animateCameraEnabled = false;
        } else {
            // Otherwise the centre pin goes over the map, gestures follow the selection state, and
            // the camera jumps to any cached location.
            addCenterPin();
            setupMap();
            moveToCurrentLocation();
            setMyLocationVisible(isSelected());
        }
        // Both modes end by asking for device location, subject to the checks in
        // requestLocationIfNeeded.
        requestLocationIfNeeded(false);
    }

    /**
     * Each lifecycle callback below is forwarded to the MapView when it exists; the view relies on
     * receiving them in step with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Draws the checked-location icon as a fixed overlay centred on the MapView, so it marks the
     * camera target while the map pans underneath. The bottom padding equals the bitmap height, so
     * the image sits in the top half of a view twice as tall. Example: a 48 px icon gives a 96 px
     * view centred on the map, so the icon's bottom edge lands at the centre.
     */
    private void addCenterPin() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        HwImageView imageView;
        Bitmap bitmap = toBitmap(context.getResources()
                .getDrawable(R.drawable.ic_sms_location_checked, context.getTheme()));
        if (bitmap == null) {
            return;
        }
        imageView = new HwImageView(getActivity());
        imageView.setImageBitmap(bitmap);
        imageView.setPadding(0, 0, 0, bitmap.getHeight());
        mapView.addView(imageView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Removes any earlier location marker first, so at most one exists. Without a map, the
     * reference stays null.
     */
    private void addLocationMarker(LatLng latLng, Drawable icon) {
        if (latLng == null) {
            CspLog.error(TAG, "addLocationMarker latLng is null");
            return;
        }
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
        if (huaweiMap != null) {
            locationMarker = huaweiMap.addMarker(createMarkerOptions(latLng, icon).orElse(null));
        }
    }

    /**
     * Same replace-then-add rule as addLocationMarker, for the device-location marker.
     */
    private void addRoundMarker(LatLng latLng, Drawable icon) {
        if (latLng == null) {
            CspLog.error(TAG, "addRoundMarker latLng is null");
            return;
        }
        if (roundMarker != null) {
            roundMarker.remove();
            roundMarker = null;
        }
        if (huaweiMap != null) {
            roundMarker = huaweiMap.addMarker(createMarkerOptions(latLng, icon).orElse(null));
        }
    }

    /**
     * Look mode never animates. Otherwise a cleared flag consumes exactly one call without
     * animating and turns animation back on. Example: after moveToCurrentLocation, the first fix
     * is skipped and the second animates.
     */
    private void animateCameraIfNeeded(LatLng latLng) {
        if (latLng == null) {
            CspLog.error(TAG, "animateCameraIfNeeeded latLng is null");
            return;
        }
        if (isLookMode()) {
            return;
        }
        if (animateCameraEnabled) {
            huaweiMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(latLng, ANIMATION_CAMERA_ZOOM));
        } else {
            animateCameraEnabled = true;
        }
    }

    /**
     * Returns empty only for a null Location.
     */
    private Optional<LatLng> toLatLng(Location location) {
        if (location == null) {
            return Optional.empty();
        }
        return Optional
                .ofNullable(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Finds the compose fragment by tag, choosing the tag by host activity type. It takes that
     * fragment's action bar and registers this fragment as its callback. If no matching fragment
     * is found, nothing is bound.
     */
    private void bindMediaPicker() {
        if (getMediaPicker() == null) {
            return;
        }
        if (getMediaPicker().getActivity() instanceof RcsGroupChatComposeMessageActivity) {
            Fragment fgt = FragmentLookup
                    .findFragmentByTag(getMediaPicker().getActivity(), "Mms_UI_GCCMF").orElse(null);
            if (!(fgt instanceof RcsGroupChatComposeMessageFragment)) {
                return;
            }
            RcsGroupChatComposeMessageFragment fragment =
                    (RcsGroupChatComposeMessageFragment) fgt;
            if (fragment != null) {
                setActionBar(fragment.getMagicActionBar());
                fragment.setActionCallback(this);
            }
        } else {
            Fragment fgt = FragmentLookup
                    .findFragmentByTag(getMediaPicker().getActivity(), "Mms_UI_CMF").orElse(null);
            if (!(fgt instanceof ComposeMessageFragment)) {
                return;
            }
            final ComposeMessageFragment fragment = (ComposeMessageFragment) fgt;
            if (fragment != null) {
                setActionBar(fragment.getActionbar());
                fragment.setMapClickCallback(this);
            }
        }
    }

    /**
     * Removes everything drawn on the map, including both markers, before a fix redraws them.
     */
    private void clearMap() {
        if (huaweiMap != null) {
            huaweiMap.clear();
        }
    }

    /**
     * Asks the geocoder for at most one result and fills both builders in place. Every address
     * line from index 0 through getMaxAddressLineIndex is appended to info, each followed by a
     * space. Country and admin area are concatenated into cityName with no separator. Example:
     * lines "X" and "Y" give info "X Y ". An IOException is logged and leaves the builders as they
     * were, which isAddressValid then rejects if empty.
     */
    private void fillAddress(Geocoder geocoder, LatLng latLng, StringBuilder cityName,
                             StringBuilder info) {
        try {
            List<Address> addresses =
                    geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if ((addresses == null) || (addresses.size() <= 0)) {
                return;
            }
            Address address = addresses.get(0);
            if (address == null) {
                return;
            }
            int numAddressLines = address.getMaxAddressLineIndex();
            for (int j = 0; j <= numAddressLines; j++) {
                info.append(address.getAddressLine(j));
                info.append(" ");
            }
            if (address.getCountryName() != null) {
                cityName.append(address.getCountryName());
            }
            if (address.getAdminArea() != null) {
                cityName.append(address.getAdminArea());
            }
        } catch (IOException e) {
            CspLog.error(TAG, "getAddressDetails IOException is caught.");
        }
    }

    /**
     * Reads the mode, defaulting to an empty string. In look mode it always creates a
     * LocationInfo, even without extras. A number format failure leaves the coordinates at their
     * defaults, but the title and subtitle are still read.
     */
    private void readIntentArgs() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            this.mode = SafeInterfaceUtils.getIntentStringExtraOrDefault(intent,
                    INTENT_KEY_TYPE, "");
        }
        if (isLookMode()) {
            Bundle bundle = SafeInterfaceUtils.getIntentExtras(intent);
            locationInfo = new LocationInfo();
            if (bundle != null) {
                try {
                    locationInfo.setLatitude(Double.valueOf(
                            SafeInterfaceUtils.getBundleString(bundle, INTENT_KEY_LATITUDE)));
                    locationInfo.setLongitude(Double.valueOf(
                            SafeInterfaceUtils.getBundleString(bundle, INTENT_KEY_LONGITUDE)));
                } catch (NumberFormatException e) {
                    CspLog.error(TAG, "getAddressInfo NumberFormatException is caught");
                }
                locationInfo
                        .setTitle(SafeInterfaceUtils.getBundleString(bundle, INTENT_KEY_TITLE));
                locationInfo.setSubtitle(
                        SafeInterfaceUtils.getBundleString(bundle, INTENT_KEY_SUBTITLE));
            }
        }
    }

    /**
     * Built once and reused. It asks for high accuracy updates every 5000 ms, and no more often
     * than every 1000 ms.
     */
    private LocationRequest getLocationRequest() {
        if (locationRequest != null) {
            return locationRequest;
        }
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Created once in onCreate; the field is what requestLocation registers and
     * removeLocationUpdates unregisters.
     */
    private LocationCallback getLocationCallback() {
        if (locationCallback != null) {
            return locationCallback;
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result switches the loading view to its failure state, which has a retry
                // tap.
                if (!isLocationResultValid(locationResult)) {
                    showLoading(true);
                    return;
                }
                // Stops updates on the first usable result, making each request a single fix. The
                // map is then cleared, markers redrawn and the camera possibly animated.
                removeLocationUpdates();
                clearMap();
                LatLng latLng = getLatLngFromResult(locationResult).orElse(null);
                updateMarkers(latLng);
                animateCameraIfNeeded(latLng);
            }
        };
        return locationCallback;
    }

    /**
     * Requires both the address lines and the city text to be non-empty.
     */
    private boolean isAddressValid(StringBuilder cityName, StringBuilder info) {
        if (TextUtils.isEmpty(info.toString()) || TextUtils.isEmpty(cityName.toString())) {
            CspLog.error(TAG, "title string is not valid");
            return false;
        }
        return true;
    }

    private boolean isLocationResultValid(LocationResult locationResult) {
        if (locationResult == null) {
            CspLog.error(TAG, "onLocationResult onLocationResult is null.");
            return false;
        }
        return true;
    }

    private boolean isLookMode() {
        return KEY_MODE_LOOK.equals(mode);
    }

    /**
     * True only when the picker exists, is open and shows the location chooser.
     */
    private boolean isMediaPickerShowingMap() {
        return getMediaPicker() != null && getMediaPicker().isOpen()
                && (getMediaPicker().getCurrentChooser() instanceof LocationChooser);
    }

    /**
     * Exact comparison through Double.compare, so any difference at all counts as a different
     * place. Null on either side gives false.
     */
    private boolean isSameLatLng(LatLng one, LatLng other) {
        return one != null && other != null
                && Double.compare(one.latitude, other.latitude) == 0
                && Double.compare(one.longitude, other.longitude) == 0;
    }

    /**
     * Treats the exact point (0, 0) as "no location", along with null.
     */
    private boolean isValidLatLng(LatLng latLng) {
        return latLng != null && (latLng.latitude != 0 || latLng.longitude != 0);
    }

    /**
     * Only runs when the picker's current chooser is the location chooser and a cached location
     * exists. The cache is read once and cleared, and the next fix is kept from animating the
     * camera.
     */
    private void moveToCurrentLocation() {
        if ((getMediaPicker() != null)
                && (getMediaPicker().getCurrentChooser() instanceof LocationChooser)) {
            LocationChooser mapFragment =
                    (LocationChooser) getMediaPicker().getCurrentChooser();
            if (mapFragment == null) {
                return;
            }
            if (LocationCache.getLocation() == null) {
                return;
            }
            currentLatLng = LocationCache.getLocation();
            if (huaweiMap != null) {
                huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, ANIMATION_CAMERA_ZOOM));
            }
            LocationCache.clear();
            animateCameraEnabled = false;
        }
    }

    /**
     * Uses the same callback instance that was registered, so updates actually stop.
     */
    private void removeLocationUpdates() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Checks the device location settings for the request before starting updates.
     * getLocationRequest is called first so the locationRequest field is set by the time the
     * success listener reads it.
     */
    private void requestLocation() {
        CspLog.info(TAG, "acme rcs location, requestLocation enter.");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(getLocationRequest());
        LocationSettingsRequest request = builder.build();
        if (getActivity() == null) {
            CspLog.info(TAG, "getActivity is null");
            return;
        }
        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(getActivity()).checkLocationSettings(request);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates are delivered on the main looper, so the callback can touch views and
                // the map directly.
                CspLog.info(TAG, "acme rcs location, onSuccess.");
                if (locationClient != null) {
                    locationClient
                            .requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                } else {
                    CspLog.info(TAG, "acme rcs location, client is null.");
                }
                // Marked as requested even when the client is null.
                hasRequest = true;
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                CspLog.info(TAG, "acme rcs location, onFailure.");
                // Only an ApiException carries a status code. Other failures stop here after the
                // log line.
                if (!(exception instanceof ApiException)) {
                    return;
                }
                int statusCode = ((ApiException) exception).getStatusCode();
                CspLog.infoFormat(TAG, "acme rcs location, onFailure statusCode: %{public}s",
                        statusCode);
                if (statusCode == STATUS_RESOLUTION_REQUIRED) {
                    handleResolvableException(exception);
                }
            }
        });
    }

    /**
     * Launches the system resolution flow for the host activity; the outcome arrives in
     * onActivityResult with REQUEST_CODE_CHECK_SETTING.
     */
    private void handleResolvableException(Exception exception) {
        if (!(exception instanceof ResolvableApiException)) {
            CspLog.error(TAG, "acme rcs location, exception is not resolvable api.");
            return;
        }
        Activity activity = getHostActivity();
        if (activity == null) {
            CspLog.error(TAG, "acme rcs location, activity is null.");
            return;
        }
        ResolvableApiException resolvable = (ResolvableApiException) exception;
        try {
            resolvable.startResolutionForResult(activity, REQUEST_CODE_CHECK_SETTING);
        } catch (IntentSender.SendIntentException sendExp) {
            CspLog.error(TAG, "startResolutionForResult has an exception.");
        }
    }

    /**
     * With network, shows loading and re-schedules geocoding of the current centre. The retry path
     * also removes the loading view's retry listener. Without network, shows the plain
     * no-connection text.
     */
    private void refreshLocationState(boolean isHandlerShowNetError) {
        if (isNetworkAvailable()) {
            showLoading(false);
            sendLocationDelayed(currentLatLng);
            if (isHandlerShowNetError) {
                loadingView.setOnClickListener(null);
            }
        } else {
            showNetError(false);
        }
    }

    private void setMyLocationVisible(boolean visible) {
        if (myLocationContainer == null) {
            return;
        }
        if (visible) {
            myLocationContainer.setVisibility(View.VISIBLE);
        } else {
            myLocationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Switches every gesture off, then turns scroll and zoom back on only when selected.
     * Registering the camera listeners here means only the non-look mode geocodes camera moves.
     */
    private void setupMap() {
        if (huaweiMap != null) {
            huaweiMap.setMapType(HuaweiMap.MAP_TYPE_NORMAL);
            huaweiMap.getUiSettings().setZoomControlsEnabled(false);
            huaweiMap.getUiSettings().setAllGesturesEnabled(false);
            boolean isSelected = isSelected();
            huaweiMap.getUiSettings().setScrollGesturesEnabled(isSelected);
            huaweiMap.getUiSettings().setZoomGesturesEnabled(isSelected);
            huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
            huaweiMap.setMyLocationEnabled(false);
            huaweiMap.setOnCameraIdleListener(this);
            huaweiMap.setOnCameraMoveListener(this);
        }
    }

    /**
     * Look mode keeps scroll and zoom gestures on but registers no camera listeners, so its
     * address never changes.
     */
    private void setupLookMap() {
        if (huaweiMap != null) {
            huaweiMap.getUiSettings().setZoomControlsEnabled(false);
            huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
            huaweiMap.getUiSettings().setZoomGesturesEnabled(true);
            huaweiMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    /**
     * The device fix gets the round marker. In look mode the intent marker is redrawn too, because
     * the callback has just cleared the map.
     */
    private void updateMarkers(LatLng latLng) {
        addRoundMarker(latLng, getContext().getDrawable(R.drawable.ic_sms_me_location));
        if (isLookMode()) {
            addLocationMarker(currentLatLng,
                    getContext().getDrawable(R.drawable.ic_sms_location_checked));
            if (locationMarker != null) {
                locationMarker.setAnchor(0, 1);
            }
        }
    }

    /**
     * Views are bound first because every later call here reads them. Look mode shows the intent
     * address immediately. Otherwise the panel starts in loading or network-error state, and the
     * compose screen is bound only when selected with a picker present.
     */
    private void init(View view) {
        initMapViews(view);
        if (isLookMode()) {
            initActionBar(view);
            if (locationInfo != null) {
                showAddress(locationInfo.getTitle(), locationInfo.getSubtitle());
            }
        } else {
            initNetViews(view);
            if (isNetworkAvailable()) {
                showLoading(false);
            } else {
                showNetError(false);
                setMyLocationVisible(isSelected());
            }
            if (isSelected() && getMediaPicker() != null) {
                bindMediaPicker();
            } else {
                addressView.setOnClickListener(backClickListener);
            }
        }
    }

    /**
     * The back button forwards to the host activity's back handling only when that activity is an
     * HwBaseActivity.
     */
    private void initActionBar(View view) {
        actionBar = createMagicActionBar(view);
        actionBar.setTitle(getString(R.string.attach_map_location));
        actionBar.setBackButton(true, R.drawable.ic_public_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() instanceof HwBaseActivity) {
                            ((HwBaseActivity) getActivity()).onBackInvokedCallback();
                        }
                    }
                });
    }

    /**
     * Cancels any pending idle message, so only the last centre within the delay is geocoded.
     * Example: idles at 0 ms and 300 ms lead to a single lookup at 800 ms.
     */
    private void sendLocationDelayed(LatLng latLng) {
        handler.removeMessages(HANDLER_CAMERA_IDLE);
        Message message = handler.obtainMessage(HANDLER_CAMERA_IDLE);
        message.obj = latLng;
        handler.sendMessageDelayed(message, DELAY_UPDATE);
    }

    /**
     * The my-location button re-runs the request checks rather than calling requestLocation
     * directly.
     */
    private void initMapViews(View view) {
        mapView = view.findViewById(R.id.map_view);
        loadingView = view.findViewById(R.id.loading_view);
        addressView = view.findViewById(R.id.address_view);
        netErrorView = view.findViewById(R.id.neterror_view);
        titleText = view.findViewById(R.id.text_title);
        subText = view.findViewById(R.id.text_sub);
        myLocationContainer = view.findViewById(R.id.my_location_container);
        myLocationView = view.findViewById(R.id.rcs_my_location);
        myLocationView.setOnClickListener(new OnClickListener() {
            /**
             * Click the location of mine.
             *
             * @param v currently selected view
             */
            @Override
            public void onClick(View v) {
                requestLocationIfNeeded(false);
            }
        });
    }

    /**
     * The settings button opens the airplane-mode settings screen of the settings package, and a
     * missing activity is only logged. Tapping the error text shows the messaging network text,
     * then rechecks the network after the debounce delay.
     */
    private void initNetViews(View view) {
        loadingImage = view.findViewById(R.id.loading_image);
        loadingText = view.findViewById(R.id.loading_text);
        loadingBar = view.findViewById(R.id.loading_bar);
        netErrorText = view.findViewById(R.id.neterror_text);
        settingNetworkView = view.findViewById(R.id.setting_network);
        settingNetworkView.setOnClickListener(new OnClickListener() {
            /**
             * Click setting icon to open setting.
             *
             * @param v currently selected view
             */
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.setPackage("com.android.settings");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CspLog.error(TAG, "initViewsNotInLookMode start Settings failed");
                }
            }
        });
        netErrorText.setOnClickListener(new OnClickListener() {
            /**
             * Click the error tag to show the error page.
             *
             * @param v currently selected view
             */
            @Override
            public void onClick(View v) {
                showNetError(true);
                handler.sendEmptyMessageDelayed(HANDLER_SHOW_NET_ERROR, DELAY_UPDATE);
            }
        });
    }

    /**
     * Uses only the first location in the result. An empty or null list also switches to the
     * failure state before returning empty.
     */
    private Optional<LatLng> getLatLngFromResult(LocationResult locationResult) {
        List<Location> locations = locationResult.getLocations();
        if ((locations == null) || (locations.size() == 0)) {
            CspLog.error(TAG, "getLatLng onLocationResult is invalid.");
            showLoading(true);
            return Optional.empty();
        }
        Location location = locations.get(0);
        return Optional.ofNullable(toLatLng(location).orElse(null));
    }

    /**
     * Runs on the worker thread started by the handler. It returns empty when the activity is gone
     * or either address part is empty, and otherwise stores the exact input coordinates so the
     * handler's equality check can match them.
     */
    private Optional<MapBaseFragment.LocationInfo> getAddressInfo(LatLng latLng) {
        // get city name and address info for a given lat and long
        Activity activity = getActivity();
        if (activity == null) {
            return Optional.empty();
        }
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

        StringBuilder info = new StringBuilder(10);
        StringBuilder cityName = new StringBuilder(10);
        fillAddress(geocoder, latLng, cityName, info);
        if (!isAddressValid(cityName, info)) {
            return Optional.empty();
        }

        MapBaseFragment.LocationInfo locationInfo = new MapBaseFragment.LocationInfo();
        locationInfo.setLatitude(latLng.latitude);
        locationInfo.setLongitude(latLng.longitude);
        locationInfo.setTitle(cityName.toString());
        locationInfo.setSubtitle(info.toString());
        return Optional.ofNullable(locationInfo);
    }

    /**
     * Empty strings keep whatever text was shown before. The panel is always switched to the
     * address view.
     */
    private void showAddress(String title, String subTitle) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            subText.setText(subTitle);
        }
        loadingView.setVisibility(View.GONE);
        addressView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the loading view is already visible, whichever state it shows. Passing
     * true shows the failure image and text, reports a statistics increment, hides the progress
     * bar and enables tap-to-retry.
     */
    private void showLoading(boolean isLoadingStateShow) {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        if (isLoadingStateShow) {
            StatisticalHelper.reportIncrementCount(getContext(), 2385);
            loadingBar.setVisibility(View.INVISIBLE);
            loadingImage.setImageResource(R.drawable.ic_public_fail_loadmap);
            loadingText.setText(R.string.rcs_loading_location_error);
            loadingView.setOnClickListener(retryClickListener);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            loadingImage.setImageResource(R.drawable.ic_sms_location);
            loadingText.setText(R.string.rcs_loading_location);
        }
    }

    /**
     * Passing true shows the messaging network text; false shows the generic no-connection text.
     */
    private void showNetError(boolean isRcsNetErrorShow) {
        loadingView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        if (isRcsNetErrorShow) {
            netErrorText.setText(R.string.rcs_netlink_text);
        } else {
            netErrorText.setText(R.string.net_no_connection);
        }
    }

    /**
     * Empty unless both position and icon are present; the icon is converted to a bitmap for the
     * marker.
     */
    private Optional<MarkerOptions> createMarkerOptions(LatLng latLng, Drawable icon) {
        if ((latLng != null) && (icon != null)) {
            MarkerOptions options = new MarkerOptions();
            Bitmap bitmap = toBitmap(icon);
            options.position(latLng);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            return Optional.ofNullable(options);
        }
        return Optional.empty();
    }

    /**
     * Sending is enabled only while the address panel is visible, which happens once an address is
     * shown.
     */
    @Override
    public void attachActionBar(MagicActionBar actionBars) {
        super.attachActionBar(actionBars);
        setActionBar(actionBars);
        if (addressView != null && addressView.getVisibility() == View.VISIBLE) {
            setSendEnabled(true);
        } else {
            setSendEnabled(false);
        }
    }

    /**
     * Locks the map, hides my-location and lets a tap on the address panel show the default image.
     */
    @Override
    public void disableMapGestures() {
        if (huaweiMap != null) {
            huaweiMap.getUiSettings().setZoomGesturesEnabled(false);
            huaweiMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        setMyLocationVisible(false);
        if (addressView != null) {
            addressView.setOnClickListener(backClickListener);
        }
    }

    /**
     * Reverses disableMapGestures and removes the address panel's tap handler.
     */
    @Override
    public void enableMapGestures() {
        if (huaweiMap != null) {
            huaweiMap.getUiSettings().setZoomGesturesEnabled(true);
            huaweiMap.getUiSettings().setScrollGesturesEnabled(true);
        }
        setMyLocationVisible(true);
        if (addressView != null) {
            addressView.setOnClickListener(null);
        }
    }

    /**
     * Only a RESULT_OK for the settings request retries, after a 1000 ms delay; a cancelled
     * resolution does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHECK_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                CspLog.info(TAG, "onActivityResult ok in hw location.");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLocationIfNeeded(false);
                    }
                }, DELAY_RESULT);
            }
        }
    }

    /**
     * Without a MapView this is a no-op.
     */
    public void setMapVisibility(int visibility) {
        if (mapView != null) {
            mapView.setVisibility(visibility);
        }
    }

    /**
     * Only replaces the map with the default image once the map is ready and a location is known.
     * The image gets rounded corners and is passed with locationInfo to showMapImage.
     */
    @Override
    public void showDefaultImage() {
        super.showDefaultImage();
        if (huaweiMap != null && locationInfo != null) {
            Bitmap mapBitmap = ThemeDrawableCache.roundBitmapCorners(
                    BitmapFactory
                            .decodeResource(getContext().getResources(),
                                    R.drawable.rcs_map_item_default_image), getContext());
            showMapImage(mapBitmap, locationInfo);
        }
    }
}
