/*
 * Tests the main screen under Robolectric: remote settings copied into Preferences_ and their
 * effect on banners, drawer and About navigation, back-button handling with the notification under
 * id 1111, and the sleep timer from dialog to alarm to stopping playback. Each test seeds a
 * database tree through Seed and launches the activity with StartApp.launch; BASE is the smallest
 * tree the main screen needs. The main looper is idled after actions whose effects are posted
 * rather than run at once. openSleep and setTime are shared helpers for the sleep-timer tests,
 * which read the picker's hours and minutes as a duration from now.
 */
package police.scanner.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static police.scanner.radio.StartApp.launch;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import police.scanner.radio.activities.ActivityFavorite_;
import police.scanner.radio.activities.MainActivity_;
import police.scanner.radio.fragments.FragmentAbout;
import police.scanner.radio.fragments.RateDialog_;
import police.scanner.radio.fragments.SleepDialog_;
import police.scanner.radio.receivers.StopServiceReceiver;
import police.scanner.radio.services.MyService_;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Native ads in the list off and a minimum version of 1, the settings the remaining tests take
     * for granted.
     */
    static final String BASE = "\"w_ads\": {\"nativeList\": false}, \"app_settings\": {\"minVersion\": 1}";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteSettingsAreStoredAndBannersShowWhenOn() throws Exception {
        Seed.tree("{\"w_ads\": {\"banners\": true, \"rewards\": false, \"interstitialSplash\": false,"
                + " \"interstitialCodes\": true, \"interstitialCategory\": false, \"interstitialFaves\": true,"
                + " \"nativeList\": false, \"nativeFaves\": true, \"nativeLocal\": true},"
                + "\"blockingUrls\": {\"a\": {\"url\": \"http://bad/1\"}, \"b\": {\"url\": \"http://bad/2\"}},"
                + "\"app_settings\": {\"minVersion\": 7, \"userAgent2\": \"Stream/2\", \"webUserAgent\": \"Web/1\","
                + " \"headers\": {\"H\": \"1\"}, \"webHeaders\": {\"W\": \"2\"}, \"webFormData\": {\"F\": \"3\"},"
                + " \"upgradeUrl\": \"http://upgrade\"}}");
        MainActivity_ first = launch();
        // The first launch already stores the remote settings, yet the banner stays hidden; the
        // second launch, at the end, shows it, so the flag takes effect on the next start.
        assertEquals(View.GONE, first.findViewById(R.id.bannerLayout).getVisibility());

        Preferences_ prefs = new Preferences_(first);
        // The booleans are listed in the same order as the seeded keys, with nativeList mapped to
        // showNativeList and nativeFaves to showNativeFavorites.
        assertEquals(Arrays.asList(true, false, false, true, false, true, false, true, true),
                Arrays.asList(prefs.showBanners().get(), prefs.showRewards().get(), prefs.showInterstitialSplash().get(),
                        prefs.showInterstitialCodes().get(), prefs.showInterstitialCategory().get(),
                        prefs.showInterstitialFaves().get(), prefs.showNativeList().get(),
                        prefs.showNativeFavorites().get(), prefs.showNativeLocal().get()));
        assertEquals(new HashSet<>(Arrays.asList("http://bad/1", "http://bad/2")), prefs.blockedUrls().get());
        assertEquals("Stream/2", prefs.userAgent().get());
        assertEquals("Web/1", prefs.webUserAgent().get());
        // A one-entry map is stored as key, "~!~", value.
        assertEquals("H~!~1", prefs.headers().get());
        assertEquals("W~!~2", prefs.webHeaders().get());
        assertEquals("F~!~3", prefs.webFormData().get());
        assertEquals(7, (int) prefs.minVersion().get());
        assertEquals("http://upgrade", prefs.upgradeUrl().get());

        assertEquals(View.VISIBLE, launch().findViewById(R.id.bannerLayout).getVisibility());
    }

    @Test
    public void settingsJoinEachMapOnItsOwnAndEmptyValuesClear() throws Exception {
        Seed.tree("{\"w_ads\": {\"banners\": false}, \"blockingUrls\": {\"a\": {\"url\": \"http://bad/1\"}},"
                + "\"app_settings\": {\"webHeaders\": {\"A\": \"1\", \"B\": \"2\"}, \"headers\": {\"C\": \"3\"},"
                + " \"webFormData\": {\"k\": \"v\", \"k2\": \"v2\"}, \"upgradeUrl\": \"http://upgrade\"}}");
        MainActivity_ activity = launch();
        Preferences_ prefs = new Preferences_(activity);
        // Several entries are joined with "_!_" in no fixed order, so they are compared as sets;
        // each map is stored in its own preference.
        assertEquals(new HashSet<>(Arrays.asList("A~!~1", "B~!~2")), new HashSet<>(Arrays.asList(prefs.webHeaders().get().split("_!_"))));
        assertEquals("C~!~3", prefs.headers().get());
        assertEquals(new HashSet<>(Arrays.asList("k~!~v", "k2~!~v2")), new HashSet<>(Arrays.asList(prefs.webFormData().get().split("_!_"))));
        assertEquals(1, prefs.blockedUrls().get().size());

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // Changes after launch are followed live: removing blockingUrls empties the blocked set,
        // and an empty upgradeUrl removes the preference rather than storing "".
        ref.child("blockingUrls").setValue(null);
        ref.child("app_settings/upgradeUrl").setValue("");
        // Delivers the database change callbacks before the preferences are read.
        idle();
        assertTrue(prefs.blockedUrls().get().isEmpty());
        assertFalse(prefs.upgradeUrl().exists());
    }

    @Test
    public void drawerItemsAndAboutRowsOpenTheirTargets() throws Exception {
        Seed.tree("{" + BASE + "}");
        MainActivity_ activity = launch();
        Application app = RuntimeEnvironment.getApplication();
        NavigationView drawer = activity.findViewById(R.id.main_drawer);

        drawer.getMenu().performIdentifierAction(R.id.drawer_favorites, 0);
        assertEquals(ActivityFavorite_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.drawer_rate, 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_rate") instanceof RateDialog_);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_rate")).dismiss();
        idle();

        drawer.getMenu().performIdentifierAction(R.id.drawer_share, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_main_content)
                + "https://play.google.com/store/apps/details?id=police.scanner.radio", share.getStringExtra(Intent.EXTRA_TEXT));

        drawer.getMenu().performIdentifierAction(R.id.drawer_more, 0);
        assertEquals(activity.getString(R.string.play_more_apps), shadowOf(app).getNextStartedActivity().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.drawer_privacy, 0);
        assertEquals(activity.getString(R.string.privacy_link), shadowOf(app).getNextStartedActivity().getDataString());

        drawer.getMenu().performIdentifierAction(R.id.drawer_about, 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentAbout);
        ListView rows = activity.findViewById(R.id.list);
        // About rows 2, 3 and 4 open the email chooser, the rate dialog and the more-apps page.
        rows.performItemClick(null, 2, 2);
        // Row 2 starts a chooser, so the email intent is the one wrapped in EXTRA_INTENT.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("apps@developer.example", email.getData().getSchemeSpecificPart());
        rows.performItemClick(null, 3, 3);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_rate") instanceof RateDialog_);
        rows.performItemClick(null, 4, 4);
        assertEquals(activity.getString(R.string.play_more_apps), shadowOf(app).getNextStartedActivity().getDataString());

        drawer.getMenu().performIdentifierAction(R.id.drawer_recent, 0);
        idle();
        // Choosing the recent entry swaps About out for the tabbed screen again, which has four
        // tabs.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void backClosesTheDrawerFirstThenPostsTheRatingNotificationUntilRated() throws Exception {
        Seed.tree("{" + BASE + "}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity_ activity = launch();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it: the activity stays and no notification is
        // posted.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(nm).getNotification(1111));

        drawerLayout.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(nm).getNotification(1111));

        nm.cancelAll();
        // A fresh launch whose ratingShown flag is set must finish on back without posting the
        // notification; cancelAll first removes the one posted above.
        MainActivity_ rated = launch();
        new Preferences_(rated).edit().ratingShown().put(true).apply();
        rated.onBackPressed();
        assertNull(shadowOf(nm).getNotification(1111));
    }

    static SleepDialog_ openSleep(MainActivity_ activity) {
        // Opens the sleep timer from the options menu; the dialog fragment is found by its tag
        // after the looper runs the transaction.
        shadowOf(activity).clickMenuItem(R.id.action_sleep);
        idle();
        return (SleepDialog_) activity.getSupportFragmentManager().findFragmentByTag("fragment_sleep");
    }

    static void setTime(SleepDialog_ dialog, int hour, int minute) {
        TimePicker picker = dialog.getView().findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /**
     * A fixed screen size and native graphics give real text measurement, so the OK button's width
     * and placement can be checked.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sleepTimerStopsPlaybackAndPostsTheSleepNotification() throws Exception {
        Seed.tree("{" + BASE + "}");
        MainActivity_ activity = launch();
        Application app = RuntimeEnvironment.getApplication();
        SleepDialog_ dialog = openSleep(activity);
        Button ok = dialog.getView().findViewById(R.id.positive);
        // The OK button must sit inside its parent and be wide enough for its whole label.
        assertTrue(ok.getRight() <= ((View) ok.getParent()).getWidth());
        assertTrue(ok.getWidth() - ok.getTotalPaddingLeft() - ok.getTotalPaddingRight()
                >= ok.getPaint().measureText(ok.getText().toString()));
        assertTrue(((TimePicker) dialog.getView().findViewById(R.id.timePicker)).is24HourView());
        // 1:30 on the picker means 90 minutes from now, not a clock time.
        setTime(dialog, 1, 30);
        long before = System.currentTimeMillis();
        dialog.getView().findViewById(R.id.positive).performClick();
        idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Allows 5 s of slack between reading the clock and the dialog scheduling the alarm.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 90 * 60000L) < 5000);
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a");
        String toast = ShadowToast.getTextOfLatestToast();
        // Either time is accepted because the minute may turn over between before and the check.
        assertTrue(toast.equals(app.getString(R.string.sleep_set, clock.format(new Date(before + 90 * 60000L))))
                || toast.equals(app.getString(R.string.sleep_set, clock.format(new Date(System.currentTimeMillis() + 90 * 60000L)))));
        assertFalse(dialog.isAdded());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StopServiceReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is called directly, since Robolectric does not fire alarms on its own; it
        // must start the service with ACTION_STOP and post the sleep notification.
        new StopServiceReceiver().onReceive(app, fired);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(MyService_.class.getName(), stop.getComponent().getClassName());
        assertEquals("ACTION_STOP", stop.getAction());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notif_sleep_title),
                shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
    }

    @Test
    public void sleepMinutesCountHoursAndZeroIsRefusedAndCancelRemovesTheAlarm() throws Exception {
        Seed.tree("{" + BASE + "}");
        MainActivity_ activity = launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        SleepDialog_ dialog = openSleep(activity);
        // With the picker left as it opens, the duration is taken as zero: the dialog refuses it
        // with a toast, stays open and schedules nothing.
        dialog.getView().findViewById(R.id.positive).performClick();
        idle();
        assertEquals(activity.getString(R.string.sleep_set_none), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertNull(alarms.peekNextScheduledAlarm());

        setTime(dialog, 2, 5);
        long before = System.currentTimeMillis();
        dialog.getView().findViewById(R.id.positive).performClick();
        idle();
        // 2:05 counts as 2 × 60 + 5 = 125 minutes.
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - before - 125 * 60000L) < 5000);

        // Cancel in a newly opened dialog must remove the alarm already scheduled.
        openSleep(activity).getView().findViewById(R.id.cancel).performClick();
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
