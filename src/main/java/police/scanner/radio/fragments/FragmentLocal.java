/*
 * Shows radio stations near a chosen location in a list, with native ad rows mixed in. A location
 * is either reloaded from preferences in init() or found by geocoding text typed into a dialog,
 * stored as "lat,lng", and passed to getLocationData, which runs a GeoFire query over the "w_geo"
 * node. Entered and exited keys are collected in geos; once the query reports ready, the list is
 * sorted, cut to 50 rows, given ad placeholders and handed to the recycler adapter. The adapter
 * reads each station once from "w_all" and caches it in geoKeyMap, which the context menu also
 * reads. Rows toggle favorites in a local database or start playback through a service.
 */
package police.scanner.radio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.geofire.util.GeoUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.adapters.NativeAdViewHolder;
import police.scanner.radio.adapters.StationViewHolder;
import police.scanner.radio.models.Geo;
import police.scanner.radio.models.Station;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

/**
 * View fields can be null once the view is destroyed (the subclass clears them), so the UI methods
 * check them before use.
 */
public class FragmentLocal extends Fragment {

    TextView locationText;
    RecyclerView listView;
    TextView titleText;
    ProgressBar loadingBar;
    TextView loadingText;
    Preferences_ prefs;
    DatabaseReference geoRef;
    GeoQuery geoQuery;

    /**
     * Rows for the list in display order: station keys with their distance and layout type, plus
     * ad placeholders once the query is ready. Recreated in init() and cleared before each new
     * query.
     */
    List<Geo> geos;
    MyRecyclerAdapter adapter;

    /**
     * Cache of stations already read from "w_all", by key. It lets a row rebind without another
     * read and gives the context menu the station for the selected row.
     */
    Map<String, Station> geoKeyMap;

    ProgressDialog progressDialog;

    /**
     * Activity captured in onCreate; callbacks check that it is still present and not finishing
     * before touching the UI or showing toasts.
     */
    private WeakReference<Activity> weakReference;
    TelephonyManager telephonyManager;

    DatabaseHandler databaseHandler;

    /**
     * False while the first batch of keys arrives. It is set once onGeoQueryReady has built the
     * list, and after that each key entering or leaving resorts geos and refreshes the adapter.
     */
    boolean geoQueryReady = false;
    boolean mSubscribedToPremium = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The weak reference and the fragment's database handler are set once per fragment, not
        // once per view.
        weakReference = new WeakReference<>(getActivity());

        databaseHandler = new DatabaseHandler(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinding rereads each row's favorite state from the database, so changes made while
        // paused show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view's init() queries the saved location again.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
    }

    /**
     * searchFromTitle and searchFromButton both open the same location dialog, one wired to the
     * title and the other to the search button.
     */
    protected void searchFromTitle() {

        createLocationDialog();

    }

    protected void searchFromButton() {
        createLocationDialog();

    }

    /**
     * Called once the views are bound, and resets list state for the new view. With no saved
     * location nothing is queried until the user searches.
     */
    protected void init() {

        // Long presses on the list lead to onContextItemSelected.
        registerForContextMenu(listView);

        geoQueryReady = false;
        geos = new ArrayList<>();
        geoKeyMap = new HashMap<>();

        //reload stations for the saved location, if there is one
        if (prefs.locationData().exists()) {
            locationText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            getLocationData(prefs.locationData().get());
        }
    }

    /**
     * Expects value as "lat,lng". For example, "40.7,-74.0" splits into two parts and queries
     * around (40.7, -74.0); any other count of comma parts goes to noData().
     */
    protected void getLocationData(String value) {

        String[] values = value.split(",");
        if (values.length == 2) {
            //get radio keys near location
            final double lat = Double.parseDouble(values[0]);
            final double lng = Double.parseDouble(values[1]);

            //clear lists before adding
            geos.clear();
            geoKeyMap.clear();

            //create geolocation point based on parts
            final GeoLocation queryLocation = new GeoLocation(lat, lng);

            //get reference to geoList
            geoRef = FirebaseDatabase.getInstance().getReference("w_geo");

            //our geoFire reference
            GeoFire geoFire = new GeoFire(geoRef);

            //start a geo query around the location, in place of the last one
            if (geoQuery != null) {
                geoQuery.removeAllListeners();
            }
            // GeoFire takes the radius in kilometres, so keys within 100 km of the point are
            // reported.
            geoQuery = geoFire.queryAtLocation(queryLocation, 100.0);

            geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {

                @Override
                public void onKeyEntered(final String key, final GeoLocation location) {

                    // Each entered key becomes a station row carrying its distance from the query
                    // centre, which the sort uses.
                    Geo geo = new Geo(key);
                    geo.setDistance(GeoUtils.distance(queryLocation, location));
                    //layout type 1 = station row, 2 = ad placeholder
                    geo.setLayoutType2(1);
                    geos.add(geo);

                    // Before the ready callback, keys are only gathered; sorting and the first
                    // adapter are left to onGeoQueryReady.
                    if (geoQueryReady && adapter != null) {
                        Collections.sort(geos);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onKeyExited(final String key) {
                    // Removal relies on Geo equality matching a Geo built from the key alone.
                    geos.remove(new Geo(key));

                    if (geoQueryReady && adapter != null) {
                        Collections.sort(geos);
                        adapter.notifyDataSetChanged();
                    }
                }

                // Moved keys are ignored, so a stored distance is not updated.
                @Override
                public void onKeyMoved(final String key, final GeoLocation location) {

                }

                @Override
                public void onGeoQueryReady() {

                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    // The list and views are touched only while the activity is alive.
                    if (weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing()) {

                        if (geos.size() > 0) {

                            //remove any ad placeholders before sorting
                            List<Geo> adList = new ArrayList<>();
                            for (Geo geo : geos) {
                                // Placeholders are taken out first so none is sorted among
                                // stations or counted in the 50-row cut.
                                if (geo.layoutType2 == 2) {
                                    adList.add(geo);
                                }
                            }
                            geos.removeAll(adList);

                            //now we re-order the results based on distance
                            Collections.sort(geos);

                            //take only the top specified results
                            if(geos.size() > 50){
                                // subList gives a view of the first 50 entries, and that view
                                // later becomes the adapter's list.
                                geos = geos.subList(0, 50);
                            }

                            if (prefs.showNativeLocal().get()) {
                                //add native ad placeholders at positions 1, 8, 16 and 25
                                int firstInt = 1;

                                // Each check uses the size after the previous insert. With 10
                                // stations: 10 ≥ 3 puts ad1 at index 1 (size 11), 11 ≥ 8 puts ad2
                                // at index 8 (size 12), and 12 < 16 stops there. Fewer than 3
                                // stations get no ads; 22 or more get all four.
                                if (geos.size() >= firstInt + 2) {
                                    Geo g1 = new Geo("ad1", 2);
                                    geos.add(firstInt, g1);

                                    //if we have 8 or more, add the 2nd placeholder
                                    if (geos.size() >= (firstInt + 7)) {
                                        Geo g2 = new Geo("ad2", 2);
                                        geos.add((firstInt + 7), g2);

                                        //if we have 16 or more, add the 3rd placeholder
                                        if (geos.size() >= (firstInt + 15)) {
                                            Geo g3 = new Geo("ad3", 2);
                                            geos.add((firstInt + 15), g3);

                                            //if we have 25 or more, add the 4th placeholder
                                            if (geos.size() >= (firstInt + 24)) {
                                                Geo g4 = new Geo("ad4", 2);
                                                geos.add((firstInt + 24), g4);
                                            }
                                        }
                                    }
                                }
                            }

                            //mark the query as ready so later key changes update the list directly
                            geoQueryReady = true;
                            // setupAdapter builds a new adapter over the final geos and shows the
                            // list.
                            setupAdapter();

                        } else {
                            //no stations found near the location
                            if (titleText != null && locationText != null && loadingBar != null && loadingText!= null && listView != null) {
                                titleText.setText(prefs.locationDisplay().getOr("Location"));
                                locationText.setVisibility(View.VISIBLE);
                                loadingBar.setVisibility(View.GONE);
                                loadingText.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                locationText.setText(R.string.location_text_noresults);
                            }
                        }

                    }
                }

                @Override
                public void onGeoQueryError(final DatabaseError error) {

                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    if (weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing()) {
                        //just show a toast for an error
                        Toast.makeText(weakReference.get(), "Error getting location data", Toast.LENGTH_SHORT).show();
                    }
                }

            });

        } else {
            //malformed location data
            noData();
        }
    }

    /**
     * Shows the prompt to pick a location and hides the list and loading views. Used when the
     * stored value is not in "lat,lng" form.
     */
    protected void noData() {

        if (weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing()) {

            if (titleText != null && prefs != null && listView != null && loadingText != null && loadingBar != null && locationText != null) {
                titleText.setText(prefs.locationDisplay().getOr("Location"));
                locationText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                locationText.setText(R.string.location_text);
            }
        }

    }

    /**
     * Replaces any earlier adapter, so each ready pass rebuilds the list from the current geos.
     */
    protected void setupAdapter() {

        if (weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing()) {

            if (titleText != null && prefs != null && listView != null && loadingText != null && loadingBar != null && locationText != null) {
                titleText.setText(prefs.locationDisplay().getOr("Location"));
                locationText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                adapter = new MyRecyclerAdapter(weakReference.get(), geos);
                listView.setLayoutManager(new LinearLayoutManager(weakReference.get()));
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Binds geos to rows: view type 1 is a station row, and any other type is an ad row. It holds
     * the same list object as geos at build time, so in-place changes to geos appear after
     * notifyDataSetChanged.
     */
    private class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Geo> keyList;
        /**
         * Position of the last long-pressed station row, read by onContextItemSelected.
         */
        private int position;
        private Context mContext;
        DatabaseReference allRef;
        private DatabaseHandler databaseHandler;

        MyRecyclerAdapter(Context context, List<Geo> keys) {
            this.keyList = keys;
            this.mContext = context;

            databaseHandler = new DatabaseHandler(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            RecyclerView.ViewHolder vh;

            if (viewType != 1) {
                View vi2 = inflater.inflate(R.layout.ad_native, parent, false);
                vh = new NativeAdViewHolder(vi2, parent.getContext());
            } else {
                // create a new view
                View v = inflater.inflate(R.layout.lsv_item_list_radio, parent, false);
                vh = new StationViewHolder(v);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (holder.getItemViewType() != 1) {
                //get the advertisementViewHolder
                NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;

                adHolder.bindAd();

            } else {

                final StationViewHolder viewHolder = (StationViewHolder)holder;
                // The row is looked up by the holder's current adapter position.
                final Geo geo = keyList.get(viewHolder.getAdapterPosition());
                // The tag records which key this holder now shows. A read that finishes later
                // compares against it.
                viewHolder.itemView.setTag(geo.getKey());

                // Cached stations bind at once. Otherwise the station is read once from
                // "w_all/<key>" and cached before binding. A null result or a cancelled read
                // leaves the row unbound, as does a read whose holder shows another key by then.
                if (geoKeyMap.containsKey(geo.getKey())) {
                    Station station = geoKeyMap.get(geo.getKey());
                    if (station != null) {
                        populateStationType(viewHolder, station, position);
                    }
                } else {

                    allRef = FirebaseDatabase.getInstance().getReference("w_all").child(geo.getKey());
                    allRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot snapshot) {

                            final Station station = snapshot.getValue(Station.class);

                            if (station != null) {
                                geoKeyMap.put(geo.getKey(), station);

                                if (geo.getKey().equals(viewHolder.itemView.getTag())) {
                                    populateStationType(viewHolder, station, position);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(final DatabaseError error) {
                        }
                    });
                }
            }
        }

        /**
         * Wires a station row: a tap starts playback, a long press records the row position for
         * the context menu, and the favorite icon reflects whether the database has a row for the
         * station id.
         */
        private void populateStationType(final StationViewHolder viewHolder, final Station station, final int pos) {

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startStationService(station);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    setPosition(pos);
                    // Returning false leaves the long press unconsumed here.
                    return false;
                }
            });

            //check db to see IsFavorite value
            if (databaseHandler.getFavRow("" + station.getId()).size() == 0) {
                viewHolder.getRowFav().setImageResource(R.drawable.ic_action_nonfavorite_item);

            } else {
                viewHolder.getRowFav().setImageResource(R.drawable.ic_action_favorite_item);
            }

            viewHolder.bindToStation(getActivity(), station, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (station != null) {
                        //check db to see IsFavorite value
                        if (databaseHandler.getFavRow("" + station.getId()).size() == 0) {
                            databaseHandler.AddtoFavorite(new Station(station.getId(), -1, station.getDescr(), station.getGenre(), station.getLocation(), station.getUrl(), station.getSource()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();

                            viewHolder.getRowFav().setImageResource(R.drawable.ic_action_favorite_item);

                        } else {
                            databaseHandler.RemoveFav(new Station(station.getId()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                            viewHolder.getRowFav().setImageResource(R.drawable.ic_action_nonfavorite_item);

                        }
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row's layout type: 1 for a station, 2 for an ad placeholder.
            return keyList.get(position).getLayoutType2();
        }

        @Override
        public int getItemCount() {
            return (null != keyList ? keyList.size() : 0);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Acts on the row last long-pressed. The position comes from the adapter and the station from
     * geoKeyMap.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int position;
        try {
            // If no adapter exists yet this call throws, and the item is left to the superclass.
            position = adapter.getPosition();
        } catch (Exception e) {
            return super.onContextItemSelected(item);
        }
        Geo geo = geos.get(position);

        Station station = geoKeyMap.get(geo.getKey());

        switch (item.getItemId()) {
            case R.id.menu_context_favorite:
                databaseHandler.AddtoFavorite(new Station(station.getId(), -1, station.getDescr(), station.getGenre(), station.getLocation(), station.getUrl(), station.getSource()));
                Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                // The refresh makes bound rows reread their favorite state, so the new favorite
                // shows.
                adapter.notifyDataSetChanged();

                break;

            case R.id.menu_context_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The share text is the station description between two string resources, followed
                // by a store listing link built from the package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title) + " " + station.getDescr() + ".\n" + getString(R.string.share_content) + " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts the playback service with ACTION_START, and passes the station id (as a string), url,
     * source and name as extras.
     */
    private void startStationService(Station station) {

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        // API 26 and up use startForegroundService for this service; older versions start it
        // directly through the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Intent to start the service
            Intent intent = MyService_.intent(weakReference.get())
                    .action("ACTION_START").extra("stationId", "" + station.getId())
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr())
                    .get();

            //start the service
            weakReference.get().startForegroundService(intent);

        } else {
            //start the service
            MyService_.intent(weakReference.get())
                    .action("ACTION_START").extra("stationId", "" + station.getId())
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr())
                    .start();
        }
    }

    /**
     * On OK, the dialog hides the keyboard and geocodes the typed text; cancel just closes it.
     */
    private void createLocationDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.location_dialog, null);
        final EditText locText = view.findViewById(R.id.locationLocation);
        TextView titleText = view.findViewById(R.id.locationTitle);

        alertDialog.setView(view);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {//hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(locText.getWindowToken(), 0);

                String search = locText.getText().toString();
                getLatLngData(search);
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.create().show();

    }

    /**
     * Geocodes search to one address, then stores it as "lat,lng" plus the address's first line
     * and reloads stations for it.
     */
    protected void getLatLngData(String search) {

        String location = null;
        String locationDisplay = null;

        try {

            Geocoder geocoder = new Geocoder(getContext());

            if (Geocoder.isPresent()) {
                List<Address> addressList = geocoder.getFromLocationName(search, 1);
                // An empty result list makes get(0) throw, which the catch below handles.
                Address address = addressList.get(0);
                // For example, latitude 40.7 and longitude -74.0 give "40.7,-74.0", the form that
                // getLocationData splits on the comma.
                location = address.getLatitude() + "," + address.getLongitude();

                locationDisplay = address.getAddressLine(0);

            } else {
                Toast.makeText(weakReference.get(), "This device cannot search for locations.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            //just show a toast for an error
            Toast.makeText(weakReference.get(), "Error searching for location.", Toast.LENGTH_SHORT).show();
        }

        if (location != null && locationDisplay != null) {
            //store location data
            prefs.edit().locationData().put(location).locationDisplay().put(locationDisplay).apply();

            titleText.setText(prefs.locationDisplay().getOr("Location"));

            // In FragmentLocal_ this call runs on a background thread.
            getLocationData(location);

        } else {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            //show a long toast message
            Toast.makeText(weakReference.get(), R.string.location_notfound_toast, Toast.LENGTH_LONG).show();
        }
    }
}
