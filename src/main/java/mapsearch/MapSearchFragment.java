package mapsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.rcs.map.MapBaseFragment;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.rcs.utils.map.impl.RcsMapListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches places by name and returns the one the user picks to the page that asked: its
 * latitude, longitude, title and subtitle as result extras.
 */
public class MapSearchFragment extends BaseComposeFragment {
    private static final String TAG = "MapSearchFragment";

    private static final int MAX_RESULTS = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ArrayList<MapBaseFragment.LocationInfo> items = new ArrayList<>();

    private final ResultAdapter adapter = new ResultAdapter();

    private String query = "";

    private int selectPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map_search_fragment, container, false);
        EditText searchText = root.findViewById(R.id.map_search_text);
        ListView list = root.findViewById(R.id.map_search_list);
        list.setEmptyView(root.findViewById(R.id.map_search_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this::onItemClick);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        return root;
    }

    /**
     * Looks the text up off the main thread; only the answer to the latest text is shown.
     */
    private void search(String text) {
        query = text;
        if (TextUtils.isEmpty(text)) {
            showResults(text, new ArrayList<>());
            return;
        }
        Context context = getContext().getApplicationContext();
        Thread thread = new Thread(() -> {
            ArrayList<MapBaseFragment.LocationInfo> found = findPlaces(context, text);
            mainHandler.post(() -> showResults(text, found));
        }, "MAP_SEARCH_THREAD");
        thread.start();
    }

    private static ArrayList<MapBaseFragment.LocationInfo> findPlaces(Context context, String text) {
        ArrayList<MapBaseFragment.LocationInfo> found = new ArrayList<>();
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocationName(text, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            CspLog.error(TAG, "search failed: " + e.getClass().getSimpleName());
            return found;
        }
        if (addresses == null) {
            return found;
        }
        for (Address address : addresses) {
            if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
                continue;
            }
            MapBaseFragment.LocationInfo info = new MapBaseFragment.LocationInfo();
            info.setLatitude(address.getLatitude());
            info.setLongitude(address.getLongitude());
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
            String name = address.getFeatureName();
            info.setTitle(TextUtils.isEmpty(name) ? line : name);
            info.setSubtitle(line == null ? "" : line);
            found.add(info);
        }
        return found;
    }

    private void showResults(String text, ArrayList<MapBaseFragment.LocationInfo> found) {
        if (!text.equals(query) || !isFragmentValid()) {
            return;
        }
        items.clear();
        items.addAll(found);
        selectPos = -1;
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectPos = position;
        adapter.notifyDataSetChanged();
        MapBaseFragment.LocationInfo info = items.get(position);
        Activity activity = getActivity();
        Intent result = new Intent();
        result.putExtra("latitude", String.valueOf(info.getLatitude()));
        result.putExtra("longitude", String.valueOf(info.getLongitude()));
        result.putExtra("title", info.getTitle());
        result.putExtra("subtitle", info.getSubtitle());
        activity.setResult(Activity.RESULT_OK, result);
        finishSelf(true);
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RcsMapListItem item = convertView instanceof RcsMapListItem ? (RcsMapListItem) convertView
                    : (RcsMapListItem) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rcs_map_list_item, parent, false);
            item.bind(position, items.size(), items, selectPos, query);
            return item;
        }
    }
}
