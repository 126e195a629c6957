/*
 * Tests the rating flow: the dialog opened from the drawer and the store page it opens, the
 * reminder job that posts notification 1111 and reschedules itself, and the boot and pre-Nougat
 * alarm paths. Helpers open the dialog on a freshly seeded main screen and submit star ratings.
 * Assertions read Robolectric's shadows of the notification manager, job scheduler, alarm manager
 * and started intents. Preferences_ holds the ratingShown, notificationsShown and nextAlarm values
 * that the flow checks and updates.
 */
package police.scanner.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.RatingBar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import police.scanner.radio.activities.MainActivity_;
import police.scanner.radio.activities.RateActivity_;
import police.scanner.radio.fragments.RateDialog_;
import police.scanner.radio.receivers.AlarmReceiver;
import police.scanner.radio.receivers.BootReceiver;
import police.scanner.radio.services.AlarmJobService;
import police.scanner.radio.services.AlarmService;
import police.scanner.radio.services.RateService_;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The scheduled job is read back by id 0 in pending().
     */
    final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    /**
     * Runs every task posted to the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the stars, presses the positive button, then idles so the toast, dismissal and
     * preference write happen before returning.
     */
    static RateDialog_ rate(RateDialog_ dialog, float stars) {
        ((RatingBar) dialog.getView().findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getView().findViewById(R.id.positive).performClick();
        idle();
        return dialog;
    }

    /**
     * Seeds the main-screen tree, launches the app, fires the drawer's rate item, and finds the
     * dialog by its "fragment_rate" tag.
     */
    RateDialog_ openFromDrawer() throws Exception {
        Seed.tree("{" + MainScreenTest.BASE + "}");
        MainActivity_ activity = StartApp.launch();
        ((NavigationView) activity.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.drawer_rate, 0);
        idle();
        return (RateDialog_) activity.getSupportFragmentManager().findFragmentByTag("fragment_rate");
    }

    /**
     * Registers only a browser for the http store URL and makes startActivity fail for intents
     * that nothing resolves, so a market: intent cannot start and the http page is used instead.
     */
    void webOnly() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=police.scanner.radio")), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void fiveStarsOpenTheStorePageAndMarkRatingShown() throws Exception {
        webOnly();
        // With only a browser, five stars open the http store page, show rate_toast, close the
        // dialog and set ratingShown.
        RateDialog_ dialog = rate(openFromDrawer(), 5);
        assertEquals("http://play.google.com/store/apps/details?id=police.scanner.radio",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(app.getString(R.string.rate_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        assertTrue(new Preferences_(app).ratingShown().get());
    }

    @Test
    public void ratingBranches() throws Exception {
        // Zero stars only prompt for stars; the dialog stays and ratingShown stays false.
        RateDialog_ dialog = rate(openFromDrawer(), 0);
        assertEquals(app.getString(R.string.rate_toast_stars), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertFalse(new Preferences_(app).ratingShown().get());

        // Three stars thank the user, close the dialog and set ratingShown, with no store page.
        rate(dialog, 3);
        assertEquals(app.getString(R.string.rate_toast_stars_thanks), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(new Preferences_(app).ratingShown().get());

        // Without webOnly, five stars open the market: URI directly.
        rate(openFromDrawer(), 5);
        assertEquals("market://details?id=police.scanner.radio", shadowOf(app).getNextStartedActivity().getDataString());

        // Back or a touch outside cancels the dialog, which leaves the screen.
        dialog = openFromDrawer();
        // cancel() acts like back or a touch outside.
        dialog.getDialog().cancel();
        idle();
        assertFalse(dialog.isAdded());
    }

    JobInfo pending() {
        return jobs.getPendingJob(0);
    }

    @Test
    public void reminderJobChainsAndItsNotificationOpensTheRatingDialog() throws Exception {
        Seed.tree("{" + MainScreenTest.BASE + "}");
        StartApp.launch();
        assertEquals(AlarmJobService.class.getName(), pending().getService().getClassName());
        // Launching the app schedules AlarmJobService with a 15-minute delay.
        assertEquals(TimeUnit.MINUTES.toMillis(15), pending().getMinLatencyMillis());

        // The run is over when it returns: nothing is left pending that would hold the job open.
        assertFalse(Robolectric.buildService(AlarmJobService.class).create().get().onStartJob(null));
        // The run posts the reminder and reschedules the job 80 hours ahead.
        assertEquals(TimeUnit.HOURS.toMillis(80), pending().getMinLatencyMillis());
        Notification notification = shadowOf(nm).getNotification(1111);
        assertEquals(app.getString(R.string.notif_rate_title), shadowOf(notification).getContentTitle().toString());

        // Tapping the notification starts RateService_.
        notification.contentIntent.send();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RateService_.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RateService_.class, service).create().startCommand(0, 1);
        Intent screen = null;
        // The service opens the rating screen off the main thread, so the loop polls for up to 10
        // s for the started activity.
        for (long end = System.currentTimeMillis() + 10000; screen == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
            screen = shadowOf(app).getNextStartedActivity();
        }
        // Turning the device recreates the screen, which gets back its one dialog.
        RateActivity_ activity = Robolectric.buildActivity(RateActivity_.class, screen).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        RateDialog_ dialog = (RateDialog_) activity.getSupportFragmentManager().findFragmentByTag("fragment_rate");
        assertTrue(dialog.getDialog().isShowing());
        // Declining closes the rating screen.
        dialog.getView().findViewById(R.id.negative).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reminderPostsAtMostTwiceAndNeverAfterRating() throws Exception {
        // Three runs in a row post only twice. cancelAll between runs makes each check see only
        // that run's post.
        for (int run = 1; run <= 3; run++) {
            Robolectric.buildService(AlarmJobService.class).create().get().onStartJob(null);
            assertEquals(run <= 2, shadowOf(nm).getNotification(1111) != null);
            nm.cancelAll();
        }
        Preferences_ prefs = new Preferences_(app);
        // With ratingShown true, nothing is posted even though the count is back at 0.
        prefs.edit().notificationsShown().put(0).ratingShown().put(true).apply();
        Robolectric.buildService(AlarmJobService.class).create().get().onStartJob(null);
        assertNull(shadowOf(nm).getNotification(1111));
    }

    @Test
    public void bootSchedulesTheBootJobOnlyWhenNoneIsPending() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With nothing pending, boot schedules a job 5 days out.
        assertEquals(TimeUnit.DAYS.toMillis(5), pending().getMinLatencyMillis());
        AlarmJobService.scheduleJob(app);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the 80-hour job already pending, boot leaves it in place.
        assertEquals(TimeUnit.HOURS.toMillis(80), pending().getMinLatencyMillis());
    }

    @Test
    public void preNougatAlarmStartsAlarmServiceWhichAdvancesAndNotifies() throws Exception {
        Preferences_ prefs = new Preferences_(app);
        // The stored nextAlarm of 1000 becomes the alarm's trigger time.
        prefs.edit().nextAlarm().put(1000L).apply();
        BootReceiver boot = new BootReceiver();
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        boot.setAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1000L, alarm.getTriggerAtMs());
        // The alarm repeats every 80 hours.
        assertEquals(AlarmManager.INTERVAL_HOUR * 80, alarm.getIntervalMs());
        assertTrue(AlarmService.isAlarmSet(app));

        // The PendingIntent's saved intent is what the alarm would broadcast.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        // AlarmService posts asynchronously, so the loop polls for notification 1111 for up to 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(nm).getNotification(1111) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(shadowOf(nm).getNotification(1111));
        // nextAlarm advances by 80 hours: 1000 + 288,000,000 = 288,001,000.
        assertEquals(1000L + TimeUnit.HOURS.toMillis(80), (long) prefs.nextAlarm().get());
    }
}
