/*
 * Shows the user's favourite stations, read from the local DatabaseHandler, in a RecyclerView that
 * may be interleaved with native ad rows, and lets the user play, share or unfavourite them. The
 * native-ad flag lives in the shared preferences and follows a Firebase Realtime Database node
 * while the screen is resumed; each change stores the flag and rebuilds the list through
 * populateRadioAdapter. Playback goes to MyService through intents. A bottom bar mirrors the
 * service's state from its static getters and from the local "play-event" broadcast, which is
 * listened for only between onResume and onPause. When enabled, an interstitial is loaded in
 * onCreate and shown when the user leaves with Back.
 */
package police.scanner.radio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.lang.ref.WeakReference;
import java.util.List;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.adapters.NativeAdViewHolder;
import police.scanner.radio.adapters.StationViewHolder;
import police.scanner.radio.fragments.SleepDialog;
import police.scanner.radio.fragments.SleepDialog_;
import police.scanner.radio.models.Station;
import police.scanner.radio.services.MyService;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

@EActivity(R.layout.activity_favorite)
@OptionsMenu(R.menu.main)
public class ActivityFavorite extends AppCompatActivity {


    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.list_radio)
    RecyclerView listView;
    @ViewById(R.id.message_no_faves)
    TextView messageNoFaves;
    @ViewById(R.id.bannerLayout)
    RelativeLayout adLayout;
    @ViewById(R.id.adView)
    AdView mAdView;
    @ViewById(R.id.main_bar)
    LinearLayout mainBar;
    @ViewById(R.id.main_bar_station)
    TextView mainBarStation;
    @ViewById(R.id.main_pause)
    ImageView mainBarPause;
    @ViewById(R.id.main_bar_sources)
    TextView mainBarSources;
    @ViewById(R.id.main_bar_next)
    TextView mainBarNext;
    @ViewById
    ProgressBar progressBar;

    /**
     * Its ad flags decide whether the banner, the native rows and the interstitial appear on this
     * screen.
     */
    @Pref
    Preferences_ prefs;

    ProgressDialog progressDialog;
    /**
     * Replaced by a new instance on every populateRadioAdapter call; onContextItemSelected reads
     * the last long-pressed row position from it.
     */
    RadioRecyclerAdapter adapter;
    DatabaseHandler databaseHandler;
    /**
     * Set by InterstitialAdListener when a load succeeds and cleared when one fails; it stays null
     * while the interstitial flag is off.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Points at the w_ads/nativeFaves node. postListener is attached in onResume and detached in
     * onPause, so remote changes are applied only while the screen is in front.
     */
    DatabaseReference nativeListRef = FirebaseDatabase.getInstance().getReference("w_ads").child("nativeFaves");
    /**
     * On a change, stores the remote flag and rebuilds the list so native rows follow it. A value
     * that is absent or not a boolean is ignored.
     */
    ValueEventListener postListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.getValue() instanceof Boolean) {
                boolean myValue = (boolean) dataSnapshot.getValue();
                // apply() updates the in-memory preferences at once, so the showNativeFavorites()
                // read inside populateRadioAdapter already sees the new value.
                prefs.edit().showNativeFavorites().put(myValue).apply();

                populateRadioAdapter();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Set in onCreate and used as the Context for the adapter, the layout manager and the service
     * intents.
     */
    private WeakReference<Activity> weakReference;


    @AfterViews
    protected void init() {

        // The toolbar must become the support action bar before getSupportActionBar() returns it;
        // the up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.favorite);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Ad Mob Banner
        if (prefs.showBanners().get()) {
            adLayout.setVisibility(View.VISIBLE);

            // The banner is requested only here; onResume afterwards only shows or hides its
            // layout according to the flag.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // A long press on a row opens the context menu. The row's long-click listener first
        // records its position and returns false, so the menu still appears.
        registerForContextMenu(listView);

        populateRadioAdapter();
    }

    @Click(R.id.action_codes)
    protected void actionCodes() {
        ActivityRadioCodes_.intent(this).start();
    }

    @Click(R.id.action_sleep)
    protected void actionSleep() {
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where a plain commit would throw.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        SleepDialog dialogFragment = SleepDialog_.builder().build();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        trans.add(dialogFragment, "fragment_sleep").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // populateRadioAdapter, called from init and onResume, needs both the reference and the
        // database handler to be set.
        weakReference = new WeakReference<Activity>(this);
        databaseHandler = new DatabaseHandler(this);

        // Loading runs asynchronously and InterstitialAdListener stores the ad when it arrives, so
        // a Back press before then leaves without showing one.
        if (prefs.showInterstitialFaves().get()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                    new InterstitialAdListener());
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position;
        // The position is the last long-pressed station row. If no adapter has been built yet the
        // call throws, and the menu item goes to the superclass unhandled.
        try {
            position = adapter.getPosition();
        } catch (Exception e) {
            return super.onContextItemSelected(item);
        }

        // The position indexes the same list the adapter holds, native rows included, so it maps
        // back to the pressed station.
        Station station = adapter.getItem(position);

        Intent sendIntent;

        switch (item.getItemId()) {

            case R.id.menu_context_share:
                // Builds plain text from the share title, the station description, the share
                // content and the app's store page, and lets the user pick the target app.
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title)
                        + " " + station.getDescr() + ".\n" + getString(R.string.share_content)
                        + " https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.menu_context_favorite:
                // Removal needs only the station id; the list is then rebuilt so the row
                // disappears.
                databaseHandler.RemoveFav(new Station(station.getId()));
                populateRadioAdapter();
                Toast.makeText(this, getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                break;
        }

        // Returns true for any item, including ones neither case handles.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Banner visibility follows the current flag every time the screen resumes.
        if (prefs.showBanners().get()) {
            adLayout.setVisibility(View.VISIBLE);

        } else {
            adLayout.setVisibility(View.GONE);
        }

        // Registered here and unregistered in onPause, so broadcasts sent while the screen is
        // hidden are missed; the isActive check below picks up the service state on resume.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, new IntentFilter("play-event"));

        if (MyService.isActive()) {
            notifyShowBar();
        } else {
            mainBar.setVisibility(View.GONE);
        }
        // Rebuilds from the database so favourites changed on other screens show on return.
        populateRadioAdapter();
        // Firebase calls onDataChange once with the current value after attaching and again on
        // each change, so the list may be rebuilt again right after resuming.
        nativeListRef.addValueEventListener(postListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Mirrors both registrations made in onResume.
        nativeListRef.removeEventListener(postListener);
    }

    private void populateRadioAdapter() {

        // Favourites are read fresh from the database on each call, and the returned list is
        // modified in place to add the ad slots.
        List<Station> values = databaseHandler.getAllData();

        // Insert Native
        if (prefs.showNativeFavorites().get() && values.size() >= 3) {
            // Ad slots go at indices 1, 8 and 16, each checked after the previous insert. For
            // example, 3 favourites become 4 rows with an ad at 1. With 7 favourites the first
            // insert makes 8 rows, so a second ad lands at 8, the end, giving 9. With 15
            // favourites the rows reach 17 and then 18 with a third ad at 16. Fewer than 3
            // favourites get no ads.
            values.add(1, new Station(0, 2));
            if (values.size() >= 8) {
                values.add(8, new Station(0, 2));
                if (values.size() >= 16) {
                    values.add(16, new Station(0, 2));
                }
            }
        }

        // A new adapter and layout manager are set on every call, which puts the list back at its
        // top.
        adapter = new RadioRecyclerAdapter(weakReference.get(), values);
        listView.setLayoutManager(new LinearLayoutManager(weakReference.get()));
        listView.setAdapter(adapter);

        // Only an empty favourites table gives zero, because ad slots are added only when there
        // are at least 3 stations.
        if (values.size() == 0) {
            messageNoFaves.setVisibility(View.VISIBLE);
        } else {
            messageNoFaves.setVisibility(View.INVISIBLE);
        }
    }

    @Click(R.id.main_stop)
    public void stop() {
        // This screen only sends the action; the bar changes when the service's "play-event"
        // broadcast arrives.
        MyService_.intent(this).action("ACTION_STOP").start();
    }

    @Click(R.id.main_pause)
    public void pause() {
        // The icon switches before the service acts, to the state the toggle should reach, so a
        // station that is playing now shows the play icon.
        if (!MyService.issPlaying()) {
            mainBarPause.setImageResource(R.drawable.ic_action_pause);
        } else {
            mainBarPause.setImageResource(R.drawable.ic_action_play);
        }
        MyService_.intent(this).action("ACTION_PAUSE").start();
    }

    @Click(R.id.main_bar_source_toggle)
    public void sourceToggle() {
        MyService_.intent(this).action("ACTION_CHANGE_SOURCE").start();
        // With fewer than 2 sources there is nothing to switch to, so the label reads as a
        // refresh; notifyShowBar uses the same threshold for its Next button.
        if (MyService.getSources() < 2) {
            mainBarSources.setText("Refreshing...");
        } else {
            mainBarSources.setText("Switching...");
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as not playing and hides the bar.
            boolean playing = intent.getBooleanExtra("play", false);
            play(playing);
        }
    };

    public void play(boolean isPlaying) {
        if (isPlaying) {
            notifyShowBar();
        } else {
            mainBar.setVisibility(View.GONE);
        }
    }

    public void notifyShowBar() {
        // All bar content is read from MyService's static getters at the moment of the call.
        String stationName = MyService.getPlayingRadioStation();
        mainBarStation.setText(stationName);
        // Fills R.string.sources with the current source and the source count, both taken from the
        // service.
        mainBarSources.setText(getString(R.string.sources, MyService.getSource(), MyService.getSources()));
        if (MyService.getSources() < 2) {
            mainBarNext.setText("Refresh");
            mainBarNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_refresh, 0);
        } else {
            mainBarNext.setText("Next");
            mainBarNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_skip_next, 0);
        }
        mainBar.setVisibility(View.VISIBLE);
        if (MyService.issPlaying()) {
            mainBarPause.setImageResource(R.drawable.ic_action_pause);
        } else {
            mainBarPause.setImageResource(R.drawable.ic_action_play);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial if one has loaded and then finishes as usual.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
        super.onBackPressed();
    }


    /**
     * Only a successful load makes mInterstitialAd non-null.
     */
    class InterstitialAdListener extends InterstitialAdLoadCallback {

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            mInterstitialAd = interstitialAd;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            mInterstitialAd = null;
        }
    }


    /**
     * Adapter over the stations and ad slots built by populateRadioAdapter; it also remembers the
     * last long-pressed position for the context menu.
     */
    class RadioRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Station> radioItemList;
        private Context mContext;

        /**
         * Set by a station row's long-click listener and read by onContextItemSelected; it stays 0
         * until a row has been long-pressed.
         */
        public int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public RadioRecyclerAdapter(Context context, List<Station> radioItemList) {
            this.radioItemList = radioItemList;
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder holder;
            // Only view type 1 gets a station row; every other type, 0 included, inflates the
            // native ad layout.
            if (viewType != 1) {
                View view = inflater.inflate(R.layout.ad_native, parent, false);
                holder = new NativeAdViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.lsv_item_list_radio, parent, false);
                holder = new StationViewHolder(view);
            }
            return holder;
        }

        // 1 for station rows, other values for native ad rows
        @Override
        public int getItemViewType(int position) {

            final Station station = getItem(position);

            // Layout types 1 to 4 and anything above 4 come back unchanged, so 7 gives view type 7
            // and an ad row. Zero or negative types fall to the default of 0, which also gets an
            // ad row.
            if (station.getLayoutType2() == 1)
                return 1;
            else if (station.getLayoutType2() == 2)
                return 2;
            else if (station.getLayoutType2() == 3)
                return 3;
            else if (station.getLayoutType2() == 4)
                return 4;
            else if (station.getLayoutType2() > 4)
                return station.getLayoutType2();
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The item is looked up by the holder's adapter position, while the long-click
            // listener below captures the position argument of this bind.
            final Station station = radioItemList.get(holder.getAdapterPosition());

            // Ad holders get the activity as their context before their ad is bound.
            if (holder.getItemViewType() != 1) {
                ((NativeAdViewHolder) holder).setContext(weakReference.get());
                ((NativeAdViewHolder) holder).bindAd();
            } else {
                final StationViewHolder stationViewHolder = (StationViewHolder) holder;
                stationViewHolder.setFavoritesActivity(true);
                stationViewHolder.getRowLabel().setText(station.getDescr());
                stationViewHolder.getRowLocation().setText(station.getLocation());
                stationViewHolder.getRowCategory().setText(station.getGenre());

                // The listener count shows only when it is positive; otherwise the text is cleared
                // so a reused view keeps no old count.
                if (station.getListeners() > 0) {
                    stationViewHolder.getRowListeners().setText(getString(R.string.listeners, station.getListeners()));
                } else {
                    stationViewHolder.getRowListeners().setText("");
                }

                stationViewHolder.getRowIcon().setImageResource(station.getIcon());

                stationViewHolder.getRowCard().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startStationService(station);
                    }
                });

                // Returning false leaves the long press unconsumed, so the context menu registered
                // in init still opens.
                stationViewHolder.getRowCard().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        setPosition(position);
                        return false;
                    }

                });


                // The favourite icon is set from a database lookup on every bind.
                if (databaseHandler.getFavRow("" + station.getId()).size() == 0) {
                    stationViewHolder.getRowFav().setImageResource(R.drawable.ic_action_nonfavorite_item);
                } else {
                    stationViewHolder.getRowFav().setImageResource(R.drawable.ic_action_favorite_item);
                }

                stationViewHolder.getRowFav().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database is checked again on click, so the toggle follows the stored
                        // state rather than the icon. Adding stores a copy with -1 as the second
                        // constructor argument. Removing rebuilds the list, which drops the row.
                        if (databaseHandler.getFavRow("" + station.getId()).size() == 0) {
                            databaseHandler.AddtoFavorite(new Station(station.getId(), -1, station.getDescr(), station.getGenre(), station.getLocation(),
                                    station.getUrl(), station.getSource()));
                            Toast.makeText(ActivityFavorite.this,
                                    getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                            stationViewHolder.getRowFav().setImageResource(R.drawable.ic_action_favorite_item);
                        } else {
                            databaseHandler.RemoveFav(new Station(station.getId()));
                            Toast.makeText(ActivityFavorite.this,
                                    getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            stationViewHolder.getRowFav().setImageResource(R.drawable.ic_action_nonfavorite_item);
                            populateRadioAdapter();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return (radioItemList != null) ? radioItemList.size() : 0;
        }

        public Station getItem(int position) {
            return (radioItemList.get(position));
        }

    }

    /**
     * Starts playback through MyService, passing the station id as a string, the stream URL, the
     * source and the name as extras.
     */
    private void startStationService(Station station) {
        // In case we already have a progress dialog for some other station, make sure it gets closed
        if (progressDialog != null) {
            // Any exception from dismissing is ignored so the service start below still happens.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        // NOTE: we are calling startForegroundService() on devices running Android 8.0+
        // NOTE: we have to startForeground() within a very short time after that or the service will be stopped
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both branches send the same intent; only the start call differs.
            startForegroundService(
                    MyService_.intent(weakReference.get())
                            .action("ACTION_START")
                            .extra("stationId", "" + station.getId())
                            .extra("stationUrl", station.getUrl())
                            .extra("stationSource", station.getSource())
                            .extra("stationName", station.getDescr()).get());
        } else {

            MyService_.intent(weakReference.get())
                    .action("ACTION_START")
                    .extra("stationId", "" + station.getId())
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr()).start();
        }
    }

}
