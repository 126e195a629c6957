/*
 * The layout is set and the views are bound through ActivityRadioCodes_, which fills prefs and the
 * view fields and then calls init(); init() sets up the action bar and an adapter backed by a
 * Firebase query. The adapter listens for database changes only between onStart and onStop.
 * onCreate may load an interstitial, which its callback stores; onBackPressed shows it if one was
 * loaded, and the toolbar's home button goes through that same path.
 */
package police.scanner.radio.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.adapters.CodeRecyclerAdapter;
import police.scanner.radio.models.Code;

/**
 * Lists the radio codes stored under "w_codes", ordered by key.
 */
@EActivity(R.layout.activity_radio_codes)
public class ActivityRadioCodes extends AppCompatActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.list_codes)
    RecyclerView listView;

    @Pref
    Preferences_ prefs;

    /**
     * Built in init(), which ActivityRadioCodes_ triggers from setContentView inside its onCreate,
     * so it already exists when onStart calls startListening.
     */
    CodeRecyclerAdapter adapter;
    private InterstitialAd mInterstitialAd;

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.codes);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Children under this path are requested in key order, and each child is mapped to a Code
        // by the options below.
        Query query = FirebaseDatabase.getInstance().getReference("w_codes").orderByKey();
        FirebaseRecyclerOptions<Code> options = new FirebaseRecyclerOptions.Builder<Code>()
                .setQuery(query, Code.class)
                .build();

        adapter = new CodeRecyclerAdapter(options);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // prefs is already set at this point because ActivityRadioCodes_ creates it before it
        // calls this method.
        super.onCreate(bundle);

        // Without the flag mInterstitialAd stays null and onBackPressed shows nothing.
        if (prefs.showInterstitialCodes().get()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                    new InterstitialAdListener());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening is tied to the started state, so the list gets live updates only while the
        // screen is visible.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button is routed through onBackPressed so that leaving this way can also
            // show the interstitial.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mInterstitialAd != null) {
            // After show the code does not wait for the ad to close; the superclass call below
            // finishes the activity straight away.
            mInterstitialAd.show(this);
        }
        super.onBackPressed();
    }

    /**
     * A non-static inner class, so its callbacks write straight into the enclosing activity's
     * mInterstitialAd.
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
            // Keeps the field null on failure, so back navigation skips the ad.
            mInterstitialAd = null;
        }
    }
}
