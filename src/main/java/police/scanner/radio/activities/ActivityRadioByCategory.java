/*
 * Lists the radio stations of one category from a realtime database and drives playback through a
 * service. onCreate may begin loading an interstitial ad, while init sets up the toolbar, banner
 * and context menu and builds the list adapter. populateRadioAdapter builds the adapter again
 * whenever the remote nativeList flag changes. onResume and onPause pair up adapter listening, the
 * flag listener and a local receiver for "play-event", which shows or hides the playback bar.
 * Tapping a station starts the service with that station's details, and the bar's buttons send
 * stop, pause and source-change actions to it.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.adapters.StationRecyclerAdapter;
import police.scanner.radio.fragments.SleepDialog;
import police.scanner.radio.fragments.SleepDialog_;
import police.scanner.radio.listeners.StationClickListener;
import police.scanner.radio.models.Station;
import police.scanner.radio.services.MyService;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

public class ActivityRadioByCategory extends AppCompatActivity {

    /**
     * prefs, the view fields and category are read but never assigned in this class. prefs must
     * exist before onCreate runs, and the rest before init runs.
     */
    Preferences_ prefs;
    RecyclerView listView;
    Toolbar toolbar;
    ProgressBar progressBar;

    LinearLayout mainBar;
    TextView mainBarStation;
    ImageView mainBarPause;
    TextView mainBarSources;
    TextView mainBarNext;

    RelativeLayout adLayout;
    AdView mAdView;

    /**
     * Used as the child key under w_cat_stations and as the toolbar title. If it is null,
     * populateRadioAdapter finishes the activity.
     */
    String category;

    /**
     * Within this class it is only ever dismissed, in startStationService.
     */
    ProgressDialog progressDialog;
    /**
     * Provides the activity as a context for the layout manager, toasts and service intents.
     */
    private WeakReference<Activity> weakReference;
    /**
     * Stays null until an ad loads, and is reset to null when loading fails. onBackPressed shows
     * it only when it is non-null.
     */
    private InterstitialAd mInterstitialAd;
    private DatabaseHandler databaseHandler;
    private StationRecyclerAdapter adapter;

    /**
     * Remote boolean that chooses between the full station list and the filtered one. It is
     * listened to only between onResume and onPause.
     */
    DatabaseReference nativeListRef = FirebaseDatabase.getInstance().getReference("w_ads").child("nativeList");

    /**
     * Each change to nativeList stores the flag and rebuilds the adapter. Flipping the remote
     * value switches between the full query and the filtered one while the screen is open. A
     * value that is absent or not a boolean is ignored.
     */
    ValueEventListener postListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if(snapshot != null && snapshot.getValue() instanceof Boolean){

                boolean booleanSnapshot = (Boolean) snapshot.getValue();

                // The flag is stored before the rebuild because populateRadioAdapter reads it back
                // from prefs to choose its query.
                prefs.edit().showNativeList().put(booleanSnapshot).apply();
                populateRadioAdapter();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weakReference = new WeakReference<Activity>(this);
        databaseHandler = new DatabaseHandler(this);


        // Loading runs asynchronously, and the result arrives in InterstitialAdListener.
        if(prefs.showInterstitialCategory().get()){
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this,getString(R.string.admob_interstitial_id), adRequest,new InterstitialAdListener());
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until init has built it. On later resumes this restarts the listening
        // that onPause stopped.
        if (adapter != null) {
            adapter.startListening();
            adapter.notifyDataSetChanged();
        }
        // Added on every resume and removed on every pause, so at most one registration is active.
        // The database delivers the current value right after registration, so each resume
        // rebuilds the adapter once.
        nativeListRef.addValueEventListener(postListener);


        // Applied again on resume because the banner preference may change while the activity is
        // in the background.
        if(prefs.showBanners().get()){
            adLayout.setVisibility(View.VISIBLE);
        }else {
            adLayout.setVisibility(View.GONE);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("play-event"));


        // Broadcasts are not received while paused, so the bar is synced with the service on every
        // resume.
        if (MyService.isActive()) {
            notifyShowBar();
        } else
            mainBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.stopListening();
        nativeListRef.removeEventListener(postListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    protected void init() {
        setSupportActionBar(toolbar);
        // Non-null once the toolbar is installed as the action bar; the title is the category
        // name.
        getSupportActionBar().setTitle(category);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (prefs.showBanners().get()) {
            adLayout.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // Long-pressing a row opens the context menu. The row's position is read back from the
        // adapter in onContextItemSelected.
        registerForContextMenu(listView);

        populateRadioAdapter();
    }


    protected void actionCodes() {
        ActivityRadioCodes_.intent(this).start();
    }

    protected void actionSleep() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SleepDialog dialog = SleepDialog_.builder().build();
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        ft.add(dialog, "fragment_sleep").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position;
        try {
            // Any exception, including one from an adapter that is still null, hands the item to
            // super without acting on a station.
            position = adapter.getPosition();
        } catch (Exception e) {
            return super.onContextItemSelected(item);
        }

        Station station = adapter.getItem(position);

        switch (item.getItemId()) {
            case R.id.menu_context_favorite:
                // Copies the seven station fields into a new Station before saving it as a
                // favourite, then redraws the rows.
                databaseHandler.AddtoFavorite(new Station(station.getId(), station.getListeners(), station.getDescr(), station.getGenre(), station.getLocation(), station.getUrl(), station.getSource()));
                Toast.makeText(this, getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_context_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text is share_title, then the station name, a newline, share_content and a
                // store link built from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title) + " " + station.getDescr() + ".\n" + getString(R.string.share_content) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }
        // Returns true even for items the switch does not handle.
        return true;
    }


    private void populateRadioAdapter() {

        if (category == null) {
            finish();
        } else {

            try {
                DatabaseReference w_stations = FirebaseDatabase.getInstance().getReference("w_cat_stations").child(category);
                // Ordering by key gives every child of the category. For example, with the flag
                // true all stations appear; with it false only children whose layoutType2 equals 1
                // appear.
                Query query = w_stations.orderByKey();

                // Without native list ads, only entries with layoutType2 == 1 are queried
                Query listQuery = !prefs.showNativeList().get()
                        ? w_stations.orderByChild("layoutType2").equalTo(1.0) : query;

                // Binds the chosen query to Station, so each matching child is mapped into a
                // Station row.
                FirebaseRecyclerOptions<Station> options =
                        new FirebaseRecyclerOptions.Builder<Station>()
                                .setQuery(listQuery, Station.class)
                                .build();

                // A new layout manager is attached on every rebuild.
                LinearLayoutManager llm = new LinearLayoutManager(weakReference.get());
                listView.setLayoutManager(llm);

                // The old adapter is stopped before it is replaced, so it stops receiving database
                // updates.
                if (adapter != null) {
                    adapter.stopListening();
                }
                adapter = new StationRecyclerAdapter(options, this);

                adapter.setListener(new StationClickListener() {
                    @Override
                    public void onClick(String id, Station station) {
                        startStationService(station);
                    }
                });
                listView.setAdapter(adapter);

                adapter.startListening();

            } catch (Exception e) {
                // Any failure while building the query, such as a category string that is not a
                // valid database path, closes the screen and shows a toast.
                finish();
                Toast.makeText(weakReference.get(), "There was an issue getting this category", Toast.LENGTH_SHORT).show();
            }


        }
    }



    public void stop() {
        MyService_.intent(this).action("ACTION_STOP").start();
    }

    public void pause() {
        // The icon shows the state after the toggle. If nothing is playing now, it shows pause,
        // because playback is about to resume.
        if (!MyService.issPlaying()) {
            mainBarPause.setImageResource(R.drawable.ic_action_pause);
        } else {
            mainBarPause.setImageResource(R.drawable.ic_action_play);
        }

        MyService_.intent(this).action("ACTION_PAUSE").start();
    }

    public void sourceToggle() {
        MyService_.intent(this)
                .action("ACTION_CHANGE_SOURCE")
                .start();
        // With fewer than two sources the action reloads the only source. For example, 1 source
        // shows "Refreshing..." and 3 sources show "Switching...".
        if (MyService.getSources() < 2) {
            mainBarSources.setText("Refreshing...");
        } else {
            mainBarSources.setText("Switching...");
        }
    }

    public void play(boolean playing) {
        if (playing) {
            notifyShowBar();
        } else {
            mainBar.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, which hides the bar.
            boolean play = intent.getBooleanExtra("play", false);
            play(play);
        }
    };

    public void notifyShowBar() {
        String playingRadioStation = MyService.getPlayingRadioStation();
        mainBarStation.setText(playingRadioStation);
        // The sources string is filled with the current source and the total number of sources.
        mainBarSources.setText(getString(R.string.sources, MyService.getSource(), MyService.getSources()));
        // Uses the same threshold as sourceToggle so the label matches the action a tap will send.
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
        int id = item.getItemId();
        // The up arrow acts like back, so it can also show the interstitial.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before super, so it opens as this activity finishes.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ActivityRadioByCategory.this);
        }
        super.onBackPressed();
    }

    private void startStationService(Station station) {

        // Any open dialog is dismissed first, and errors from dismissing it are ignored.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {

            }
        }

        // From API 26 the service is started as a foreground service, which must then call
        // startForeground promptly. Earlier versions start it plainly with the same extras, and
        // the station id is passed as a string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(MyService_.intent(weakReference.get())
                    .action("ACTION_START")
                    .extra("stationId", "" + station.getId())
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr()).get());
        }else {
            MyService_.intent(weakReference.get())
                    .action("ACTION_START")
                    .extra("stationId", "" + station.getId())
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr()).start();
        }


    }


    /**
     * Stores the loaded ad, or clears it on failure, for onBackPressed to use.
     */
    class InterstitialAdListener extends InterstitialAdLoadCallback {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            mInterstitialAd = interstitialAd;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            mInterstitialAd = null;
        }
    }
}
