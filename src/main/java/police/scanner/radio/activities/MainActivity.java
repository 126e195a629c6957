/*
 * Hosts the main screen: a navigation drawer, a fragment container, an optional banner, and a "now
 * playing" bar that mirrors MyService state and sends it actions through MyService_ intents. The
 * views and the app, prefs and notificationHelper fields are not set here; the subclass
 * MainActivity_ fills the fields before onCreate and calls init() only once the layout is bound.
 * While resumed, the activity shows or hides the bar on local "play-event" broadcasts. After an
 * anonymous Firebase sign-in it also keeps three database listeners that copy remote ad flags,
 * blocked URLs and settings into prefs, and onPause removes them. onCreate makes sure the periodic
 * job or alarm is scheduled and adds the splash on a fresh launch that did not come from a
 * notification.
 */
package police.scanner.radio.activities;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.Set;

import police.scanner.radio.AppOpenManager;
import police.scanner.radio.MyApplication;
import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.fragments.FragmentAbout;
import police.scanner.radio.fragments.FragmentTabLayout;
import police.scanner.radio.fragments.RateDialog;
import police.scanner.radio.fragments.RateDialog_;
import police.scanner.radio.fragments.SleepDialog;
import police.scanner.radio.fragments.SleepDialog_;
import police.scanner.radio.fragments.Splash;
import police.scanner.radio.fragments.Splash_;
import police.scanner.radio.listeners.SplashListener;
import police.scanner.radio.models.Ads;
import police.scanner.radio.models.AppSettings;
import police.scanner.radio.models.Cache;
import police.scanner.radio.services.AlarmJobService;
import police.scanner.radio.services.AlarmService;
import police.scanner.radio.services.MyService;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.NotificationHelper;

/**
 * Implements SplashListener so the splash can report back through splashFinished, which takes no
 * action here.
 */
public class MainActivity extends AppCompatActivity implements SplashListener {

    static final String TAG = "MainActivity";
    /**
     * Both are assigned by MainActivity_.init_ before super.onCreate runs, so onCreate can already
     * use them.
     */
    MyApplication app;
    Preferences_ prefs;

    /**
     * These views, like adLayout and mAdView, are looked up in MainActivity_.onViewChanged and
     * stay null until the layout is set.
     */
    Toolbar toolbar;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    LinearLayout mainBar;
    TextView mainBarStation;
    ImageView mainBarPause;
    TextView mainBarSources;
    TextView mainBarNext;

    private FragmentManager mFragmentManager;
    /**
     * Used only for the first tab fragment in init; later swaps open their own transactions.
     */
    private FragmentTransaction mFragmentTransaction;

    private RewardedAd rewardedAd;
    /**
     * Kept so onDestroy can dismiss the splash; stays null when onCreate added none.
     */
    private Splash splash;
    boolean showRewardAdFlag = false;
    /**
     * Called from MainActivity_.onViewChanged after the layout is bound, so every view field is
     * available; toolbar is still null-checked because the layout may lack it.
     */
    protected void init() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // The flag is written by the w_ads listener, so a remote change only affects the banner
        // the next time init runs.
        if (prefs.showBanners().get()) {
            adLayout.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        mFragmentManager = getSupportFragmentManager();

        // Each call replaces whatever the container holds with a new FragmentTabLayout, including
        // a fragment restored after recreation.
        mFragmentTransaction = mFragmentManager.beginTransaction();

        mFragmentTransaction.replace(R.id.frame_container, new FragmentTabLayout()).commit();

        mNavigationView
                .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        // The drawer is closed before any action, so it is shut even when the
                        // chosen item opens another activity.
                        mDrawerLayout.closeDrawers();

                        if (item.getItemId() == R.id.drawer_recent) {
                            // Not added to the back stack, so Back does not return to the previous
                            // fragment; the same holds for the About branch.
                            mFragmentManager
                                    .beginTransaction()
                                    .replace(R.id.frame_container, new FragmentTabLayout())
                                    .commit();
                        }

                        if (item.getItemId() == R.id.drawer_favorites) {
                            ActivityFavorite_.intent(MainActivity.this).start();
                        }

                        if (item.getItemId() == R.id.drawer_rate) {
                            // Added with a back-stack entry so Back removes the dialog;
                            // commitAllowingStateLoss lets the commit go through even if state was
                            // already saved.
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            RateDialog alert = RateDialog_.builder().build();
                            alert.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
                            fragmentTransaction
                                    .add(alert, "fragment_rate")
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                        }

                        if (item.getItemId() == R.id.drawer_share) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The shared text is the string resource followed by the store page
                            // built from this package's name.
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    getResources().getString(R.string.share_main_content)
                                            + "https://play.google.com/store/apps/details?id=" + getPackageName());
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }
                        if (item.getItemId() == R.id.drawer_more) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                        }

                        if (item.getItemId() == R.id.drawer_about) {
                            mFragmentManager
                                    .beginTransaction()
                                    .replace(R.id.frame_container, new FragmentAbout())
                                    .commit();
                        }

                        if (item.getItemId() == R.id.drawer_privacy) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link))));
                        }
                        // Returning false leaves the tapped item unmarked in the drawer.
                        return false;
                    }
                });
        // Links the toolbar's navigation icon to the drawer; syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        );
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Run from the options menu handled in MainActivity_.
     */
    protected void actionCodes() {
        ActivityRadioCodes_.intent(this).start();
    }

    /**
     * Same pattern as the rate dialog, under the tag "fragment_sleep".
     */
    protected void actionSleep() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SleepDialog alert = SleepDialog_.builder().build();
        alert.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        fragmentTransaction
                .add(alert, "fragment_sleep")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The bar is not hidden here; it only changes when a play-event broadcast arrives or onResume
     * runs.
     */
    public void stop() {
        MyService_.intent(this).action("ACTION_STOP").start();
    }

    /**
     * The icon is chosen from the state before the service handles ACTION_PAUSE: if nothing is
     * playing now, it shows pause, anticipating the toggle to playing, and the reverse when
     * playing.
     */
    public void pause() {

        if(!MyService.issPlaying()) {
            mainBarPause.setImageResource(R.drawable.ic_action_pause);
        } else {
            mainBarPause.setImageResource(R.drawable.ic_action_play);
        }
        MyService_.intent(this).action("ACTION_PAUSE").start();
    }

    public void sourceToggle() {
        MyService_.intent(this).action("ACTION_CHANGE_SOURCE").start();

        // With 0 or 1 source a toggle reloads the stream, so it reads "Refreshing..."; with 2 or
        // more it reads "Switching...". The label is overwritten by the next notifyShowBar.
        if(MyService.getSources() < 2) {
            mainBarSources.setText("Refreshing...");
        } else {
            mainBarSources.setText("Switching...");
        }
    }
    RelativeLayout adLayout;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are not bound yet at this point, so nothing below may touch them.
        super.onCreate(savedInstanceState);

        appOpenManager = app.getAppOpenManager();

        // Schedule the periodic background job (alarm on older API levels)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!AlarmJobService.isJobScheduled(getApplicationContext())) {
                AlarmJobService.scheduleFirstJob(getApplicationContext());
            }
        } else {
            if (!AlarmService.isAlarmSet(this)) {
                // The first trigger is the stored nextAlarm time, or now plus 15 minutes when the
                // stored value is 0; for example, at 10:00 with nothing stored it is 10:15.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.MINUTE, 15);

                long time = prefs.nextAlarm().get();
                if (time == 0) {
                    time = calendar.getTimeInMillis();
                }

                // Writing the time back makes later launches reuse the same first trigger instead
                // of pushing it forward.
                prefs.edit().nextAlarm().put(time).apply();

                AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                // RTC alarms do not wake the device; they are delivered when it is next awake.
                am.setRepeating(AlarmManager.RTC, time, 288000000L, AlarmService.getPendingIntent(this));
            }
        }

        // Launches from a notification carry this extra and skip the splash.
        boolean notif = getIntent().getBooleanExtra("notif", false);

        // A fresh start has a null bundle and gets a splash; the splash is added as a fragment
        // before the content view exists.
        if (!notif && (savedInstanceState == null || !savedInstanceState.getBoolean("AdShown"))) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            splash = Splash_.builder().build();
            ft.add(splash, "splash").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A splash still showing is restored with the fragments, so a recreation adds none.
        outState.putBoolean("AdShown", true);
    }
    /**
     * An instance field, so the count starts again from 0 whenever a new activity instance is
     * created.
     */
    private int numActivityRestarted=0;
    @Override
    protected void onRestart() {
        super.onRestart();
        //increment numActivityRestarted
        numActivityRestarted++;
        // With the modulo in canShowAppOpenAd, the ad is tried on the 3rd, 6th, 9th restart and so
        // on; restarts 1 and 2 show nothing.
        if (canShowAppOpenAd()){
            appOpenManager.showAdIfAvailable();
        }
    }

    private boolean canShowAppOpenAd() {
        return numActivityRestarted % 3 == 0;
    }

    @Override
    public void onDestroy() {
        // Only a visible splash is dismissed. After a turn its state is already saved, and the
        // restored splash carries on.
        if (splash != null && splash.isVisible()) {
            splash.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while paused are
     * missed; onResume resyncs the bar from MyService instead.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "play" extra counts as false and hides the bar; "status" may be null.
            boolean play = intent.getBooleanExtra("play", false);
            String status = intent.getStringExtra("status");
            play(play, status);
        }
    };

    /**
     * The status is forwarded but notifyShowBar does not read it.
     */
    public void play(boolean play, String status) {
        if (play) {
            notifyShowBar(status);
        } else {
            mainBar.setVisibility(View.GONE);
        }
    }

    NotificationHelper notificationHelper;
    /**
     * Everything shown comes from MyService's static getters, not from the broadcast that
     * triggered the call.
     */
    public void notifyShowBar(String status) {
        String name = MyService.getPlayingRadioStation();
        mainBarStation.setText(name);
        // The sources string resource is formatted with the current source and the total count.
        mainBarSources.setText(getString(R.string.sources, MyService.getSource(), MyService.getSources()));

        // Matches sourceToggle: fewer than 2 sources means the button reloads, so it reads
        // "Refresh" with a refresh icon.
        if(MyService.getSources() < 2) {
            mainBarNext.setText("Refresh");
            mainBarNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_refresh, 0);
        } else {
            mainBarNext.setText("Next");
            mainBarNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_skip_next, 0);
        }
        mainBar.setVisibility(View.VISIBLE);

        if(MyService.issPlaying()) {
            mainBarPause.setImageResource(R.drawable.ic_action_pause);
        } else {
            mainBarPause.setImageResource(R.drawable.ic_action_play);
        }
    }

    /**
     * The toolbar's home button behaves exactly like Back.
     */
    public void optionHome() {
        onBackPressed();
    }

    @Override
    public void splashFinished() {

    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first; only with the drawer closed does Back reach the default
        // handling.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Until ratingShown is set, the rating notification is posted each time Back gets past
            // the drawer.
            if (!prefs.ratingShown().get()) {
                notificationHelper.showRatingNotification();
            }
            super.onBackPressed();
        }
    }
    /**
     * Stored so onPause can remove them; they stay null until loadAdFlags has run.
     */
    ValueEventListener adListener, blockedListener, settingsListener;

    private AppOpenManager appOpenManager;

    @Override
    public void onResume() {
        super.onResume();

        // Remote flags load only after a signed-in user exists; a failed anonymous sign-in skips
        // them until the next resume. Passing the activity scopes the callback to its lifecycle.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                loadAdFlags();
                            }
                        }
                    });
        } else {
            loadAdFlags();
        }

        // Each onResume attaches a fresh set of listeners through loadAdFlags, and onPause removes
        // the current set.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("play-event"));
        // Resyncs the bar because play-events sent while paused were not received.
        if(MyService.isActive()) {
            notifyShowBar(null);
        } else {
            mainBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister receiver for messages
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Each removal has its own try so a failure in one still lets the others run.
        try {
            if (settingsListener != null)
                FirebaseDatabase.getInstance().getReference().child("app_settings").removeEventListener(settingsListener);
        } catch (Exception e) {}
        try {
            if (adListener != null)
                FirebaseDatabase.getInstance().getReference().child("w_ads").removeEventListener(adListener);
        } catch (Exception e) {}
        try {
            if (blockedListener != null)
                FirebaseDatabase.getInstance().getReference().child("blockingUrls").removeEventListener(blockedListener);
        } catch (Exception e) { }
    }

    /**
     * Value listeners fire once with the current data and again on each change; each result is
     * written to prefs for the rest of the app to read.
     */
    private void loadAdFlags() {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        adListener = ref.child("w_ads").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Ads ads = dataSnapshot.getValue(Ads.class);
                // All nine flags are overwritten in one editor and applied together.
                prefs.edit()
                        .showInterstitialSplash().put(ads.isInterstitialSplash())
                        .showInterstitialCodes().put(ads.isInterstitialCodes())
                        .showInterstitialFaves().put(ads.isInterstitialFaves())
                        .showInterstitialCategory().put(ads.isInterstitialCategory())

                        .showNativeList().put(ads.isNativeList())
                        .showNativeFavorites().put(ads.isNativeFaves())
                        .showNativeLocal().put(ads.isNativeLocal())
                        .showBanners().put(ads.isBanners())
                        .showRewards().put(ads.isRewards())
                .apply();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        blockedListener = ref.child("blockingUrls").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The set is rebuilt from scratch on every change, so removed entries disappear; a
                // missing node stores an empty set, and repeated URLs collapse to one.
                Set<String> blockedUrls = new ArraySet<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        blockedUrls.add(child.getValue(Cache.class).getUrl());
                    }
                }
                prefs.edit().blockedUrls().put(blockedUrls)
                .apply();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        settingsListener = ref.child("app_settings").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AppSettings settings = dataSnapshot.getValue(AppSettings.class);
                // An empty or missing value leaves the stored value unchanged.
                if (settings.getWebUserAgent() != null && !settings.getWebUserAgent().isEmpty())
                    prefs.edit().webUserAgent()
                            .put(settings.getWebUserAgent()).apply();

                // The stream user agent; the web user agent above is kept under its own key.
                if (settings.getUserAgent2() != null && !settings.getUserAgent2().isEmpty())
                    prefs.edit().userAgent()
                            .put(settings.getUserAgent2()).apply();

                // Entries are joined as key~!~value and separated by _!_; for example, headers A=1
                // and B=2 give "A~!~1_!_B~!~2". A null map keeps the previously stored string.
                String headers = "";
                if (settings.getWebHeaders() != null) {
                    for (String key : settings.getWebHeaders().keySet()) {
                        if (headers.length() > 0)
                            headers += "_!_";
                        headers += key + "~!~" + settings.getWebHeaders().get(key);
                    }
                    prefs.edit().webHeaders()
                            .put(headers).apply();
                }

                // Same encoding as the headers; nothing is written when the map is null.
                String formData = "";
                if (settings.getWebFormData() != null) {
                    for (String key : settings.getWebFormData().keySet()) {
                        if (formData.length() > 0)
                            formData += "_!_";
                        formData += key + "~!~" + settings.getWebFormData().get(key);
                    }
                    prefs.edit().webFormData()
                            .put(formData).apply();
                }

                // Reset so the stream headers do not pick up the web headers built above.
                headers = "";
                if (settings.getHeaders() != null) {
                    for (String key : settings.getHeaders().keySet()) {
                        if (headers.length() > 0)
                            headers += "_!_";
                        headers += key + "~!~" + settings.getHeaders().get(key);
                    }
                    prefs.edit().headers()
                            .put(headers).apply();
                }

                int versionCode = 0;
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Stored unconditionally, whatever value the settings hold.
                prefs.edit().minVersion().put(settings.getMinVersion()).apply();

                // A null or empty URL removes the stored key, so an old upgrade link does not
                // survive.
                if (!TextUtils.isEmpty(settings.getUpgradeUrl())) {
                    prefs.edit().upgradeUrl()
                            .put(settings.getUpgradeUrl())
                            .apply();
                } else {
                    prefs.edit().upgradeUrl().remove().apply();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }
}
