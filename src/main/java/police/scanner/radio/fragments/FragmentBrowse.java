/*
 * Lets the user drill down through countries, states, counties and stations stored in Firebase
 * Realtime Database, showing one level at a time in a single RecyclerView. Each level has its own
 * FirebaseRecyclerAdapter. Tapping a row records its id and name in the curr* fields, advances
 * searchLevel, builds the next level's adapter from a query keyed by that id and swaps it into the
 * list. backButton walks back up by reattaching the cached parent adapter. Adapters stop listening
 * in onPause, and onResume restarts or rebuilds them. Rows whose layoutType2 is not 1 render as
 * native ads, and tapping a station starts MyService_ with that station's details.
 */
package police.scanner.radio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.lang.ref.WeakReference;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.adapters.NativeAdViewHolder;
import police.scanner.radio.adapters.StationRecyclerAdapter;
import police.scanner.radio.listeners.StationClickListener;
import police.scanner.radio.models.Country;
import police.scanner.radio.models.County;
import police.scanner.radio.models.State;
import police.scanner.radio.models.Station;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

public class FragmentBrowse extends Fragment {
    /**
     * Holds the activity captured in onCreate without a strong reference. get() yields null once
     * the activity has been collected, and the layout-manager and service code below dereference
     * it directly.
     */
    private WeakReference<Activity> weakReference;
    Preferences_ prefs;
    StationRecyclerAdapter adapter;
    CountyRecyclerAdapter countyAdapter;
    StateRecyclerAdapter stateAdapter;
    CountryRecyclerAdapter countryAdapter;
    RecyclerView listView;
    TextView titleText;
    DatabaseHandler databaseHandler;
    ProgressDialog progressDialog;
    TelephonyManager telephonyManager;

    /**
     * Which list is on screen. It starts at COUNTRY, row clicks move it down one level, and
     * backButton moves it up one level. onResume reads it to decide which adapters to restore.
     */
    SearchLevel searchLevel = SearchLevel.COUNTRY;
    /**
     * Ids of the most recently tapped country, state and county. The populate methods substitute
     * these when passed 0, which is how onResume rebuilds a level without knowing its id.
     */
    int currCountryId;
    int currStateId;
    int currCountyId;
    /**
     * Names shown as the list title. backButton restores currState when leaving RADIO and
     * currCountry when leaving COUNTY.
     */
    String currCountry;
    String currCounty;
    String currState;

    private enum SearchLevel {
        COUNTRY, STATE, COUNTY, RADIO
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakReference = new WeakReference<>(getActivity());
        // Created once per fragment instance. onContextItemSelected uses it to store favorites.
        databaseHandler = new DatabaseHandler(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each level's Firebase listener is detached while paused. The null checks cover levels
        // the user never opened.
        if (adapter != null)
            adapter.stopListening();
        if (countyAdapter != null)
            countyAdapter.stopListening();
        if (stateAdapter != null)
            stateAdapter.stopListening();
        if (countryAdapter != null)
            countryAdapter.stopListening();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls through so every level above the current one is restored as well
        switch (searchLevel) {
            // An existing adapter only needs to start listening again. Otherwise, passing 0 makes
            // the populate method use the stored id; for example, resuming at COUNTY with no
            // county adapter rebuilds it from currStateId.
            case RADIO:
                if (adapter != null) {
                    adapter.startListening();
                } else {
                    populateRadioAdapter(0);
                }
            case COUNTY:
                if (countyAdapter != null) {
                    countyAdapter.startListening();
                } else {
                    populateCountyAdapter(0);
                }
            case STATE:
                if (stateAdapter != null) {
                    stateAdapter.startListening();
                } else {
                    populateStateAdapter(0);
                }
            case COUNTRY:
                if (countryAdapter != null) {
                    countryAdapter.startListening();
                } else {
                    populateCountryAdapter();
                }
            default:
        }


    }


    protected void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Moves up one level by reattaching the parent adapter already held in its field, not by
     * rebuilding it, so the parent list keeps its query. At COUNTRY the switch reaches the empty
     * default and nothing changes.
     */
    protected void backButton() {
        switch (searchLevel) {
            case RADIO:
                listView.setAdapter(countyAdapter);
                searchLevel = SearchLevel.COUNTY;
                titleText.setText(currState);
                break;
            case COUNTY:
                listView.setAdapter(stateAdapter);
                searchLevel = SearchLevel.STATE;
                titleText.setText(currCountry);
                break;
            case STATE:
                listView.setAdapter(countryAdapter);
                searchLevel = SearchLevel.COUNTRY;
                titleText.setText("Browse");
            default:


        }
    }

    /**
     * Sets up the country level. The list view must already be assigned, because the context-menu
     * registration and adapter setup both use it. Registering the list for context menus is what
     * routes long-press menu choices to onContextItemSelected.
     */
    protected void init() {
        registerForContextMenu(listView);
        populateCountryAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(weakReference.get());
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(countryAdapter);
        if (countryAdapter != null) {
            countryAdapter.startListening();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context action always refers to the station adapter. If that adapter is null or
        // getPosition throws, the resulting exception is caught and the item goes to default
        // handling instead.
        int position;
        try {
            position = adapter.getPosition();
        } catch (Exception e) {
            return super.onContextItemSelected(item);
        }
        Station s = adapter.getItem(position);
        switch (item.getItemId()) {
            case R.id.menu_context_favorite:
                // Stores a new Station built from the selected one's fields, with -1 passed as the
                // second constructor argument, rather than the adapter's own object.
                Station favStation = new Station(s.getId(), -1, s.getDescr(), s.getGenre(), s.getLocation(), s.getUrl(), s.getSource());
                databaseHandler.AddtoFavorite(favStation);
                Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_context_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The shared text is the share title, the station description, the share content,
                // and then a Play Store details link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title) + " "
                        + s.getDescr() + ".\n"
                        + getString(R.string.share_content)
                        + " https://play.google.com/store/apps/details?id="
                        + getActivity().getPackageName());
                intent.setType("text/plain");
                startActivity(intent);
                break;
        }
        // Returns true for any item id once a position was found, including ids neither case
        // matches.
        return true;
    }

    private void populateCountryAdapter() {

        // Countries are read from the w_countries node, ordered by key, which returns every entry,
        // ads included.
        DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference("w_countries");

        Query query = mFirebaseDatabaseReference.orderByKey();

        // When the native-list preference is off, the query is replaced by one matching
        // layoutType2 == 1 only, so ad rows are never loaded. The value is passed as the double 1d
        // because equalTo takes a numeric argument.
        if (!prefs.showNativeList().get()) {

            query = mFirebaseDatabaseReference.orderByChild("layoutType2").equalTo(1d);
        }


        FirebaseRecyclerOptions<Country> options = new FirebaseRecyclerOptions.Builder<Country>()
                .setQuery(query, Country.class)
                .build();

        countryAdapter = new CountryRecyclerAdapter(options);
        // Listening starts here, so loading begins before the adapter is attached to the list.
        countryAdapter.startListening();
    }

    class CountryRecyclerAdapter extends FirebaseRecyclerAdapter<Country, RecyclerView.ViewHolder> {

        public CountryRecyclerAdapter(@NonNull FirebaseRecyclerOptions<Country> options) {
            super(options);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Only view type 1 gets a country row; every other type gets a native ad holder.
            // onBindViewHolder tests layoutType2 != 1 in the same way, so its casts to
            // CountryViewHolder or NativeAdViewHolder match what was created here.
            if (viewType != 1) {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_2, parent, false);
                return new NativeAdViewHolder(inflatedView, parent.getContext());
            } else {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_list_country, parent, false);
                return new CountryViewHolder(inflatedView);
            }
        }


        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Country country) {

            if (country.getLayoutType2() != 1) {

                populateAdType((NativeAdViewHolder) viewHolder);

            } else {
                populateCountryType((CountryViewHolder) viewHolder, country, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Country country = getItem(position);

            // Values 1, 2 and 3 map to the same view type. Any other value falls back to the
            // inherited type, which also leads to an ad holder.
            switch (country.getLayoutType2()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
            }
            return super.getItemViewType(position);
        }


        protected void populateCountryType(CountryViewHolder viewHolder, Country country, final int position) {

            // The listener captures this row's country. A tap stores its id and name, sets the
            // level to STATE, shows the name as title, builds the state adapter for that country
            // and attaches it with a fresh layout manager.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currCountryId = country.getId();
                    searchLevel = SearchLevel.STATE;
                    currCountry = country.getName();
                    titleText.setText(currCountry);
                    populateStateAdapter(country.getId());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(weakReference.get());
                    listView.setLayoutManager(mLayoutManager);
                    listView.setAdapter(stateAdapter);
                    if (stateAdapter != null) {
                        stateAdapter.startListening();
                    }
                }
            });
            viewHolder.bindToCountry(country);
        }


        private void populateAdType(NativeAdViewHolder viewHolder) {
            viewHolder.bindAd();
        }


    }


    static class CountryViewHolder extends RecyclerView.ViewHolder {
        private CardView rowCard;
        private TextView rowLabel;
        private ImageView rowIcon;


        public CountryViewHolder(View itemView) {
            super(itemView);
            rowCard = itemView.findViewById(R.id.row_card);
            rowLabel = itemView.findViewById(R.id.row_label);
            rowIcon = itemView.findViewById(R.id.row_logo);

        }

        /**
         * Only the label is filled, with the country's display text.
         */
        public void bindToCountry(Country country) {
            rowLabel.setText(country.getDisplay());
        }
    }


    private void populateStateAdapter(int countryId) {
        // 0 means "reuse the last selected country", as onResume passes. Children are keyed by the
        // id as a string; for example, countryId 5 reads w_states/5.
        if (countryId == 0) {
            countryId = currCountryId;
        }
        DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference("w_states");
        DatabaseReference myRef = mFirebaseDatabaseReference.child("" + countryId);
        Query query = myRef.orderByKey();
        if (!prefs.showNativeList().get()) {

            query = myRef.orderByChild("layoutType2").equalTo(1d);
        }

        FirebaseRecyclerOptions<State> options = new FirebaseRecyclerOptions.Builder<State>()
                .setQuery(query, State.class)
                .build();

        // The previous state adapter is stopped before being replaced, so its Firebase listener
        // does not stay attached to the old country's node.
        if (stateAdapter != null)
            stateAdapter.stopListening();
        stateAdapter = new StateRecyclerAdapter(options);
        stateAdapter.startListening();
    }

    class StateRecyclerAdapter extends FirebaseRecyclerAdapter<State, RecyclerView.ViewHolder> {

        public StateRecyclerAdapter(@NonNull FirebaseRecyclerOptions<State> options) {
            super(options);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // This follows the same split as the country adapter: type 1 gets a state row, and
            // anything else gets a native ad holder, matching the layoutType2 != 1 test in
            // onBindViewHolder.
            if (viewType != 1) {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_2, parent, false);
                return new NativeAdViewHolder(inflatedView, parent.getContext());
            } else {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_list_state, parent, false);
                return new StateViewHolder(inflatedView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            State type = getItem(position);

            switch (type.getLayoutType2()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
            }

            return super.getItemViewType(position);
        }


        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, State state) {

            if (state.getLayoutType2() != 1) {

                populateAdType((NativeAdViewHolder) viewHolder);

            } else {
                populateStateType((StateViewHolder) viewHolder, state, position);
            }
        }


        protected void populateStateType(StateViewHolder viewHolder, State state, final int position) {

            // A tap stores the state's id and name, sets the level to COUNTY, shows the name as
            // title, builds the county adapter for that state and attaches it.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currStateId = state.getId();
                    searchLevel = SearchLevel.COUNTY;
                    currState = state.getName();
                    titleText.setText(currState);
                    populateCountyAdapter(state.getId());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(weakReference.get());
                    listView.setLayoutManager(mLayoutManager);
                    listView.setAdapter(countyAdapter);
                    if (countyAdapter != null) {
                        countyAdapter.startListening();
                    }

                }
            });
            viewHolder.bindToState(state);
        }


        private void populateAdType(NativeAdViewHolder viewHolder) {
            viewHolder.bindAd();
        }


    }


    static class StateViewHolder extends RecyclerView.ViewHolder {
        private CardView rowCard;
        private TextView rowLabel;
        private ImageView rowIcon;


        public StateViewHolder(View itemView) {
            super(itemView);
            rowCard = itemView.findViewById(R.id.row_card);
            rowLabel = itemView.findViewById(R.id.row_label);
            rowIcon = itemView.findViewById(R.id.row_logo);

        }

        /**
         * Only the label is filled, with the state's display text.
         */
        public void bindToState(State state) {
            rowLabel.setText(state.getDisplay());
        }
    }


    private void populateCountyAdapter(int stateId) {
        // 0 falls back to currStateId. For example, stateId 12 reads w_counties/12, filtered to
        // layoutType2 == 1 when native rows are disabled.
        if (stateId == 0) {
            stateId = currStateId;
        }
        DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference("w_counties");
        DatabaseReference myRef = mFirebaseDatabaseReference.child("" + stateId);
        Query query = myRef.orderByKey();

        if (!prefs.showNativeList().get()) {

            query = myRef.orderByChild("layoutType2").equalTo(1d);
        }


        FirebaseRecyclerOptions<County> options = new FirebaseRecyclerOptions.Builder<County>()
                .setQuery(query, County.class)
                .build();
        // The old county adapter stops listening before the new one replaces it.
        if (countyAdapter != null)
            countyAdapter.stopListening();
        countyAdapter = new CountyRecyclerAdapter(options);
        countyAdapter.startListening();
    }

    class CountyRecyclerAdapter extends FirebaseRecyclerAdapter<County, RecyclerView.ViewHolder> {

        public CountyRecyclerAdapter(@NonNull FirebaseRecyclerOptions<County> options) {
            super(options);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 gets a county row; other types get the native ad layout, in step with
            // onBindViewHolder.
            if (viewType != 1) {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_2, parent, false);
                return new NativeAdViewHolder(inflatedView, parent.getContext());
            } else {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_list_county, parent, false);
                return new CountyViewHolder(inflatedView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            County type = getItem(position);

            switch (type.getLayoutType2()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
            }

            return super.getItemViewType(position);
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, County county) {

            if (county.getLayoutType2() != 1) {

                populateAdType((NativeAdViewHolder) viewHolder);

            } else {
                populateCountyType((CountyViewHolder) viewHolder, county, position);
            }
        }

        protected void populateCountyType(CountyViewHolder viewHolder, County county, final int position) {

            // A tap stores the county's id and name, sets the level to RADIO, builds the station
            // adapter for that county and attaches it, so the station list replaces the county
            // list.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currCountyId = county.getId();
                    searchLevel = SearchLevel.RADIO;
                    currCounty = county.getName();
                    titleText.setText(currCounty);
                    populateRadioAdapter(county.getId());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(weakReference.get());
                    listView.setLayoutManager(mLayoutManager);
                    listView.setAdapter(adapter);
                    if (adapter != null) {
                        adapter.startListening();
                    }
                }
            });
            viewHolder.bindToCounty(county);
        }


        private void populateAdType(NativeAdViewHolder viewHolder) {
            viewHolder.bindAd();
        }
    }

    static class CountyViewHolder extends RecyclerView.ViewHolder {
        private CardView rowCard;
        private TextView rowLabel;
        private ImageView rowIcon;


        public CountyViewHolder(View itemView) {
            super(itemView);
            rowCard = itemView.findViewById(R.id.row_card);
            rowLabel = itemView.findViewById(R.id.row_label);
            rowIcon = itemView.findViewById(R.id.row_logo);

        }

        /**
         * Only the label is filled, with the county's display text.
         */
        public void bindToCounty(County county) {
            rowLabel.setText(county.getDisplay());
        }

    }


    private void populateRadioAdapter(int countyId) {
        // 0 falls back to currCountyId. Stations for county 7, for example, are read from
        // w_stations/7.
        if (countyId == 0) {
            countyId = currCountyId;
        }
        DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference("w_stations");
        DatabaseReference myRef = mFirebaseDatabaseReference.child("" + countyId);
        Query query = myRef.orderByKey();
        if (!prefs.showNativeList().get()) {

            query = myRef.orderByChild("layoutType2").equalTo(1d);
        }
        FirebaseRecyclerOptions<Station> options = new FirebaseRecyclerOptions.Builder<Station>()
                .setQuery(query, Station.class)
                .build();

        // The old station adapter is stopped so only the current county's stations keep updating.
        if (adapter != null)
            adapter.stopListening();
        adapter = new StationRecyclerAdapter(options, getActivity());
        // Station taps go straight to startStationService. The key argument is not used.
        adapter.setListener(new StationClickListener() {
            @Override
            public void onClick(String key, Station station) {
                startStationService(station);
            }


        });
        adapter.startListening();

    }


    private void startStationService(Station station) {
        // Any open progress dialog is dismissed first. Exceptions from dismiss are ignored so the
        // station still starts.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (final Exception ignored) {
            }
        }


        // Both branches send ACTION_START with the station id as a string plus its url, source and
        // name. On Android 8.0 and later, startForegroundService is used, and the started service
        // must then call startForeground shortly afterward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent startIntent = MyService_.intent(weakReference.get()).action("ACTION_START")
                    .extra("stationId", station.getId() + "")
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr()).get();
            weakReference.get().startForegroundService(startIntent);
        } else {
            // Below Android 8.0, the intent builder's start() launches the service directly.
            MyService_.intent(weakReference.get()).action("ACTION_START")
                    .extra("stationId", station.getId() + "")
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr()).start();
        }
    }


}
