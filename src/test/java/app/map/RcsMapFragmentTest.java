package app.map;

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
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.alvavio.LocationNoticeUtil;
import app.rcs.map.RcsMapLoader;

import com.hihonor.mms.R;
import com.hihonor.rcs.utils.map.impl.RcsGaodeLocationActivity;
import com.hihonor.rcs.utils.map.impl.RcsMapSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Sharing a location on a map: a received location opens on the map page once the location notice
 * is agreed to; the map page picks the user's own place, and the search page a place found by name, and
 * each returns it as the location to send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RcsMapFragmentTest.PlaceGeocoder.class)
public class RcsMapFragmentTest {
    /** The phone's geocoding service: every position lies at the places the test names. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static List<Address> places = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return places;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    private static final String SHARED = "Park\nMain St 1\nhttps://maps.google.com/maps?q=12.5,45.25";

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Nobody has agreed to the location notice yet.
        app.notice.UserAgreementNotice.setServiceNoticeAccepted(RuntimeEnvironment.getApplication(), false);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void agreedNoticeOpensSharedLocationOnMap() {
        Activity chat = Robolectric.setupActivity(Activity.class);
        HashMap<String, String> params = RcsMapLoader.getLocationParams(SHARED);
        LocationNoticeUtil.handleLocationAction(chat, "Mms_UI_GCCMF", params);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);

        Intent open = shadowOf(chat).getNextStartedActivity();
        assertNotNull(open);
        Activity map = Robolectric.buildActivity(RcsGaodeLocationActivity.class, open).setup().get();
        idle(100);
        assertEquals("Park", ((TextView) map.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Main St 1", ((TextView) map.findViewById(R.id.text_sub)).getText().toString());

        // Agreed once: the next location opens the map at once.
        LocationNoticeUtil.handleLocationAction(chat, "Mms_UI_GCCMF", params);
        assertNotNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void pickedOwnPlaceIsReturnedAsLocationToSend() throws Exception {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.ROOT);
        address.setCountryName("Utopia");
        address.setAddressLine(0, "Harbour Road 7");
        PlaceGeocoder.places = Collections.singletonList(address);

        Activity map = Robolectric.buildActivity(RcsGaodeLocationActivity.class).setup().get();
        idle(100);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        TextView title = map.findViewById(R.id.text_title);
        for (int i = 0; i < 40 && !"Utopia".contentEquals(title.getText()); i++) {
            idle(600);
            Thread.sleep(20);
        }
        assertEquals("Utopia", title.getText().toString());
        map.findViewById(R.id.address_view).performClick();

        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("31.5", result.getStringExtra(RcsMapLoader.KEY_LATITUDE));
        assertEquals("121.25", result.getStringExtra(RcsMapLoader.KEY_LONGITUDE));
        assertEquals("Utopia", result.getStringExtra(RcsMapLoader.KEY_TITLE));
        assertTrue(result.getStringExtra(RcsMapLoader.KEY_LOCATION_INFO).startsWith("Utopia\nHarbour Road 7"));
    }

    /** A place picked near the equator is handed on as the map page hands on every picked place. */
    @Test
    public void placeNearTheEquatorIsHandedOn() {
        String text = RcsMapLoader.buildLocationText(RuntimeEnvironment.getApplication(), "Buoy", "Gulf 1",
                0.0005, 9.25);
        HashMap<String, String> params = RcsMapLoader.getLocationParams(text);
        assertNotNull(params);
        assertEquals(0.0005, Double.parseDouble(params.get(RcsMapLoader.KEY_LATITUDE)), 0);
    }

    @Test
    public void withoutNetworkPickerShowsErrorAndSendsNothing() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Activity map = Robolectric.buildActivity(RcsGaodeLocationActivity.class).setup().get();
        idle(600);
        assertEquals(View.VISIBLE, map.findViewById(R.id.neterror_view).getVisibility());
        assertEquals(map.getString(R.string.net_no_connection),
                ((TextView) map.findViewById(R.id.neterror_text)).getText().toString());
        map.findViewById(R.id.address_view).performClick();
        assertFalse(map.isFinishing());
    }

    @Test
    public void searchedPlaceIsReturnedAsLocationToSend() throws Exception {
        Address station = new Address(Locale.ROOT);
        station.setFeatureName("Central Station");
        station.setAddressLine(0, "Station Square 1");
        station.setLatitude(52.5);
        station.setLongitude(13.25);
        PlaceGeocoder.places = Collections.singletonList(station);

        Activity search = Robolectric.buildActivity(RcsMapSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.map_search_text)).setText("station");
        ListView list = search.findViewById(R.id.map_search_list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("Central Station", result.getStringExtra(RcsMapLoader.KEY_TITLE));
        assertEquals("Station Square 1", result.getStringExtra(RcsMapLoader.KEY_SUBTITLE));
        assertEquals("52.5", result.getStringExtra(RcsMapLoader.KEY_LATITUDE));
        assertEquals("13.25", result.getStringExtra(RcsMapLoader.KEY_LONGITUDE));
    }
}
