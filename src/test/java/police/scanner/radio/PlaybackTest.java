/*
 * Runs the playback service under Robolectric against a loopback HTTP server that each test starts
 * fresh, and records every request so tests can check which stream URLs were fetched and which
 * headers they carried. Each test seeds the Firebase tree with Seed.tree, then starts playback
 * from a screen or with an ACTION_START intent. Robolectric only queues the intents the app
 * starts, so every start must be followed by deliverStartedService, which builds the service on
 * first use and reuses the same controller after that. waitFor polls a condition while idling the
 * main looper, because the player and the server run on other threads. stopAll destroys the
 * service and stops the server after each test.
 */
package police.scanner.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import police.scanner.radio.activities.ActivityFavorite_;
import police.scanner.radio.activities.ActivityRadioByCategory_;
import police.scanner.radio.activities.MainActivity_;
import police.scanner.radio.models.Station;
import police.scanner.radio.services.MyService;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

/**
 * Playback (MyService_) against a loopback server: /page/x answers a POST with a page whose audio
 * element names /x, /relay/x redirects to /x, any other path is an MP3 stream.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Spliced at the front of every seeded tree, so each test's JSON carries the w_ads node with
     * both flags false.
     */
    private static final String ADS = "\"w_ads\": {\"nativeList\": false, \"nativeFaves\": false}, ";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /** Each request as {method and path, User-Agent, X-Key, X-Web, body}. */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();
    /**
     * Null until the first deliverStartedService; after that the same controller receives every
     * later intent, so one service instance lasts the whole test until stopAll destroys it.
     */
    private ServiceController<MyService_> service;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0
        // keeps the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The single context "/" catches every path; the branches below choose the reply from the
        // path prefix.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is recorded before any reply is sent, so it shows up even when the
            // player drops the connection early. Reading the whole body captures a POST's form
            // data. The list is copy-on-write because the server thread appends while the test
            // thread streams over it.
            requests.add(new String[]{exchange.getRequestMethod() + " " + path,
                    exchange.getRequestHeaders().getFirst("User-Agent"), exchange.getRequestHeaders().getFirst("X-Key"),
                    exchange.getRequestHeaders().getFirst("X-Web"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // The default reply is 3000 frames of 417 bytes, 1,251,000 bytes in all, mostly zeros
            // apart from the frame headers written below.
            byte[] body = new byte[417 * 3000];
            String type = "audio/mpeg";
            if (path.startsWith("/relay/")) {
                // substring(6) keeps the leading slash, so "/relay/live" redirects to base +
                // "/live".
                exchange.getResponseHeaders().set("Location", base + path.substring(6));
                // A length of -1 sends the 302 with no body; the return then skips the
                // Content-Type and the body write below.
                exchange.sendResponseHeaders(302, -1);
                return;
            } else if (path.startsWith("/page/")) {
                // substring(5) turns "/page/web" into "/web", so the page's audio element points
                // at base + "/web", which the final branch serves as a stream.
                body = ("<html><body><audio src=\"" + base + path.substring(5) + "\"></audio></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                // MPEG-1 Layer III frame headers (128 kbit/s, 44.1 kHz), 417 bytes a frame.
                for (int i = 0; i < body.length; i += 417) {
                    body[i] = (byte) 0xFF;
                    body[i + 1] = (byte) 0xFB;
                    body[i + 2] = (byte) 0x90;
                    body[i + 3] = (byte) 0x64;
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            // The length is declared up front, so the reply is sent with a fixed length rather
            // than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (Exception ignored) {
                // the player may close the stream early
            }
        });
        server.start();
        // The handler reads base only when a request arrives, which is after this line sets it, so
        // relay and page replies can build absolute URLs.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopAll() {
        // Guarded because the controller exists only once an intent has been delivered.
        if (service != null) {
            service.destroy();
        }
        server.stop(0);
    }

    /**
     * Polls every 20 ms for up to 30 s and idles the main looper each round so callbacks posted
     * from other threads run. The final assert checks once more, so a condition that became true
     * in the last round still passes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the n-th matching request counting from 0, or null if there are not that many. For
     * example, n = 1 asks for the second fetch of the same path, which is how the tests check that
     * a stream was fetched again.
     */
    private String[] request(String methodAndPath, int n) {
        return requests.stream().filter(r -> r[0].equals(methodAndPath)).skip(n).findFirst().orElse(null);
    }

    private void waitForRequest(String methodAndPath, int n) throws InterruptedException {
        waitFor(() -> request(methodAndPath, n) != null);
    }

    /** Hands the service the intent the app started last, as the system would. */
    private void deliverStartedService() {
        // Each call takes the oldest queued start intent off the queue, so every start the app
        // makes needs exactly one delivery, in order.
        Intent intent = shadowOf(app).getNextStartedService();
        // The first delivery creates the service; later ones only swap the intent on the same
        // instance.
        service = service == null ? Robolectric.buildService(MyService_.class, intent).create()
                : service.withIntent(intent);
        // Flags 0 and start id 1 for every command.
        service.startCommand(0, 1);
    }

    private void startStation(String id, String url) {
        // Tests pass null for stationUrl when the source should come from w_cache; the name extra
        // is what the bar later shows as "Station " + id.
        MyService_.intent(app).action(MyService.ACTION_START).extra("stationId", id).extra("stationUrl", url)
                .extra("stationSource", "bc").extra("stationName", "Station " + id).start();
        deliverStartedService();
    }

    /** A service playing /a, the one cached source of station 2. */
    private void playing() throws Exception {
        Seed.tree("{" + ADS + "\"w_cache\": {\"2\": [{\"url\": \"" + base + "/a\"}]}}");
        startStation("2", null);
        // Blocks until the service's static playing flag turns true.
        waitFor(MyService::issPlaying);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View firstRow(Activity activity) {
        // A fixed measure and layout make the RecyclerView bind its rows; without a layout pass
        // getChildAt(0) would have no child to return.
        RecyclerView list = activity.findViewById(R.id.list_radio);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity) {
        // The drawable's source resource id lets tests compare the button against
        // R.drawable.ic_action_pause or ic_action_play.
        return shadowOf(((ImageView) activity.findViewById(R.id.main_pause)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        // The notification the service last passed to startForeground, which holds the pause/play
        // and stop actions.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /**
     * Blocks until a single-value read at path answers. The array holds the value and a done flag,
     * because a listener cannot assign local variables. onCancelled does nothing, so a cancelled
     * read ends in waitFor's timeout assertion.
     */
    private static Object read(String path) throws InterruptedException {
        Object[] value = {null, false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> (Boolean) value[1]);
        return value[0];
    }

    @Test
    public void tappedStationPlaysWithDecoratedAgentAndStopsFromTheBar() throws Exception {
        // Station 7 has two cached sources and a userAgent2 template whose placeholders the
        // request check below expects to be filled in.
        Seed.tree("{" + ADS + "\"app_settings\": {\"minVersion\": 1, \"userAgent2\": \"Scan/#model/#build feed#feedid #uuid8 #rand5\"},"
                + " \"w_top_stations\": {\"7\": {\"id\": 7, \"descr\": \"Harbor Police\", \"genre\": \"Public Safety\","
                + " \"source\": \"bc\", \"layoutType2\": 1}},"
                + " \"w_cache\": {\"7\": [{\"url\": \"" + base + "/a\"}, {\"url\": \"" + base + "/b\"}]}}");
        MainActivity_ activity = StartApp.launch();
        firstRow(activity).performClick();
        deliverStartedService();
        // Once playback has started, the request for /b must carry the template filled in as the
        // regex below expects: #model and #build become Build.MODEL and the release, #feedid the
        // station id 7, #uuid8 eight uppercase hex characters and #rand5 one digit from 0 to 4.
        waitFor(() -> MyService.issPlaying() && icon(activity) == R.drawable.ic_action_pause);

        // With no current URL among the cached ones, the entry after the first is played.
        assertTrue(request("GET /b", 0)[1], request("GET /b", 0)[1].matches(
                "Scan/" + Build.MODEL + "/" + Build.VERSION.RELEASE + " feed7 [0-9A-F]{8} [0-4]"));
        // /a is never fetched, so playback began at the second of the two cached URLs.
        assertNull(request("GET /a", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bar).getVisibility());
        assertEquals("Harbor Police", text(activity, R.id.main_bar_station));
        // /b is index 2 of the two cached sources.
        assertEquals("Source 2 of 2", text(activity, R.id.main_bar_sources));
        // With more than one source the bar button reads "Next"; the single-source test expects
        // "Refresh".
        assertEquals("Next", text(activity, R.id.main_bar_next));
        assertEquals("Harbor Police", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("pause", notification().actions[0].title);
        assertEquals("stop", notification().actions[1].title);

        activity.findViewById(R.id.main_stop).performClick();
        // The stop button queues a start intent that must be delivered before the bar hides.
        deliverStartedService();
        waitFor(() -> activity.findViewById(R.id.main_bar).getVisibility() == View.GONE);
        assertFalse(MyService.isActive());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // After the stop the service is inactive, out of the foreground, and has left no posted
        // notification.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void changeSourceMovesToTheNextCachedUrlAndWrapsRound() throws Exception {
        Seed.tree("{" + ADS + "\"w_cat_stations\": {\"Aviation\": {\"9\": {\"id\": 9, \"descr\": \"Airport Tower\","
                + " \"genre\": \"Aviation\", \"source\": \"bc\", \"layoutType2\": 1}}},"
                + " \"w_cache\": {\"9\": [{\"url\": \"" + base + "/a\"}, {\"url\": \"" + base + "/b\"},"
                + " {\"url\": \"" + base + "/c\"}]}}");
        Activity activity = launch(ActivityRadioByCategory_.class,
                ActivityRadioByCategory_.intent(app).category("Aviation").get());
        // Idles so the category list loads before its first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        firstRow(activity).performClick();
        deliverStartedService();
        // Playback starts on /b, the second of three sources.
        waitFor(() -> "Source 2 of 3".equals(text(activity, R.id.main_bar_sources)));
        assertEquals("Airport Tower", text(activity, R.id.main_bar_station));
        assertEquals("Next", text(activity, R.id.main_bar_next));

        // Each toggle moves one source forward: /b to /c (3 of 3), then past the end back to /a (1
        // of 3).
        String[][] steps = {{"/c", "Source 3 of 3"}, {"/a", "Source 1 of 3"}};
        for (String[] step : steps) {
            activity.findViewById(R.id.main_bar_source_toggle).performClick();
            // The label changes on click, before the service gets the intent.
            assertEquals("Switching...", text(activity, R.id.main_bar_sources));
            deliverStartedService();
            waitFor(() -> step[1].equals(text(activity, R.id.main_bar_sources)));
            waitForRequest("GET " + step[0], 0);
        }
        // /b was fetched only once, so the wrap went straight from /c to /a.
        assertNull(request("GET /b", 1));
    }

    @Test
    public void pauseTogglesAndASingleSourceRefreshes() throws Exception {
        Seed.tree("{" + ADS + "\"w_cache\": {\"5\": [{\"url\": \"" + base + "/a\"}]}}");
        // Station 5 exists only as a favorite in the local database, with /a as its one cached
        // source.
        new DatabaseHandler(app).AddtoFavorite(new Station(5, 0, "Rail Yard", "Railroad", "Here", null, "bc"));
        Activity activity = launch(ActivityFavorite_.class, ActivityFavorite_.intent(app).get());
        firstRow(activity).findViewById(R.id.row_card).performClick();
        deliverStartedService();
        waitFor(() -> MyService.issPlaying() && icon(activity) == R.drawable.ic_action_pause);
        assertEquals("Rail Yard", text(activity, R.id.main_bar_station));
        assertEquals("Source 1 of 1", text(activity, R.id.main_bar_sources));
        // A single source turns the bar button into "Refresh".
        assertEquals("Refresh", text(activity, R.id.main_bar_next));

        activity.findViewById(R.id.main_pause).performClick();
        deliverStartedService();
        // While paused, the first notification action and the bar icon both switch to play.
        waitFor(() -> "play".equals(notification().actions[0].title) && icon(activity) == R.drawable.ic_action_play);
        assertFalse(MyService.issPlaying());

        activity.findViewById(R.id.main_pause).performClick();
        deliverStartedService();
        // A second press resumes playback and the action goes back to pause.
        waitFor(() -> MyService.issPlaying() && "pause".equals(notification().actions[0].title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bar).getVisibility());

        activity.findViewById(R.id.main_bar_source_toggle).performClick();
        // With one source the toggle shows "Refreshing..." at once instead of "Switching...".
        assertEquals("Refreshing...", text(activity, R.id.main_bar_sources));
        deliverStartedService();
        // Waits for the GET of /a at index 2, the third one; the count includes the earlier
        // fetches of the same stream.
        waitForRequest("GET /a", 2);
        waitFor(() -> "Source 1 of 1".equals(text(activity, R.id.main_bar_sources)));
    }

    @Test
    public void relayAndWebPageLookupsUseTheAgentsHeadersAndFormDataFromSettings() throws Exception {
        // Relay streams take userAgent2 and headers; web page lookups take webUserAgent,
        // webHeaders and webFormData. Each template holds #feedid.
        Seed.tree("{" + ADS + "\"app_settings\": {\"minVersion\": 1, \"userAgent2\": \"Relay #feedid\","
                + " \"headers\": {\"X-Key\": \"r#feedid #uuid #rand\"}, \"webUserAgent\": \"Web #feedid\","
                + " \"webHeaders\": {\"X-Web\": \"w#feedid\"}, \"webFormData\": {\"feed\": \"#feedid\"}},"
                + " \"w_cache\": {\"3\": [{\"url\": \"" + base + "/relay/live\"}]}}");
        MainActivity_ activity = StartApp.launch();

        startStation("3", null);
        // Waits for the second GET of /live; the first reached /live through the /relay redirect.
        waitForRequest("GET /live", 1);
        String[] relay = request("GET /relay/live", 0);
        assertEquals("Relay 3", relay[1]);
        // The regex expects #feedid as 3, #uuid as one uppercase hex character and #rand as 0
        // here.
        assertTrue(relay[2], relay[2].matches("r3 [0-9A-F] 0"));
        // The redirected request and the later one both carry the relay agent.
        assertEquals("Relay 3", request("GET /live", 1)[1]);

        // Station 4 has nothing cached: its page gives the stream, which is then cached.
        startStation("4", base + "/page/web");
        waitForRequest("GET /web", 0);
        String[] page = request("POST /page/web", 0);
        assertEquals("Web 4", page[1]);
        assertEquals("w4", page[3]);
        // The POST body is the webFormData encoded as a form, with #feedid replaced by 4.
        assertEquals("feed=4", page[4]);
        // The stream URL found on the page is written under w_cache/4 as entry 0.
        assertEquals(base + "/web", read("w_cache/4/0/url"));
        // The bar shows the name from the start intent, "Station 4".
        waitFor(() -> "Station 4".equals(text(activity, R.id.main_bar_station)));
        assertEquals("Source 1 of 1", text(activity, R.id.main_bar_sources));
        assertEquals("Refresh", text(activity, R.id.main_bar_next));
    }

    @Test
    public void blockedUrlIsNeitherPlayedNorCached() throws Exception {
        // Both the cached source of station 6 and the page of station 8 resolve to the one URL
        // listed in blockingUrls.
        Seed.tree("{" + ADS + "\"app_settings\": {\"minVersion\": 1, \"webHeaders\": {\"X-Web\": \"w\"},"
                + " \"webFormData\": {\"feed\": \"f\"}}, \"blockingUrls\": [{\"url\": \"" + base + "/blocked\"}],"
                + " \"w_cache\": {\"6\": [{\"url\": \"" + base + "/blocked\"}]}}");
        StartApp.launch();

        startStation("6", null);
        // Station 6's only cached source is blocked; the test waits for the "Connecting..." toast.
        waitFor(() -> "Connecting...".equals(ShadowToast.getTextOfLatestToast()));
        startStation("8", base + "/page/blocked");
        waitForRequest("POST /page/blocked", 0);
        // The page lookup for station 8 happens, and a second toast follows once its blocked
        // result is refused.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // The blocked URL is neither written under w_cache/8 nor ever fetched, and nothing plays.
        assertNull(read("w_cache/8"));
        assertNull(request("GET /blocked", 0));
        assertFalse(MyService.issPlaying());
    }

    @Test
    public void audioFocusIsRequestedAndItsChangesPauseResumeAndStop() throws Exception {
        playing();
        ShadowAudioManager.AudioFocusRequest focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
        // The service itself is the focus listener, asking for permanent focus on the music
        // stream.
        assertSame(service.get(), focus.listener);
        assertEquals(AudioManager.STREAM_MUSIC, focus.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);

        // A transient loss pauses, a gain resumes, and a permanent loss leaves playback off.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> !MyService.issPlaying());
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(MyService::issPlaying);
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> !MyService.issPlaying());
    }

    @Test
    public void aCallStopsPlaybackAndItsEndResumesIt() throws Exception {
        playing();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops playback.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> !MyService.issPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Back at idle, playback resumes and fetches /a a second time.
        waitFor(MyService::issPlaying);
        waitForRequest("GET /a", 1);
    }

    /** Stands in for the system's session service, which hands a controller's key to its session. */
    @Implements(MediaController.class)
    public static class ShadowSessionService extends ShadowMediaController {
        /**
         * Set by the test once playing() has started, before any key is pressed.
         */
        static MediaSession session;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent key) {
            // Calls the session's hidden dispatchMediaButton by reflection, passing a
            // RemoteUserInfo for the "android" package and the key wrapped in an
            // ACTION_MEDIA_BUTTON intent.
            ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                    ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                            new MediaSessionManager.RemoteUserInfo("android", 0, 0)),
                    ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key)));
            // Reports the key as handled to the caller.
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowSessionService.class)
    public void mediaButtonsPauseAndTogglePlaybackThroughTheSession() throws Exception {
        playing();
        // Unwraps the service's session down to the platform MediaSession that the shadow
        // dispatches to.
        ShadowSessionService.session = (MediaSession) service.get().getMediaSession().getMediaSession();
        // PLAY_PAUSE toggles each way, while PAUSE only pauses, after which the notification
        // offers play.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> !MyService.issPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(MyService::issPlaying);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        waitFor(() -> !MyService.issPlaying());
        assertEquals("play", notification().actions[0].title);
    }

    private void press(int keyCode) {
        // The broadcast is limited to the app's own package, so only its media-button receiver
        // gets the key.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // Idling lets the receiver run and queue its start intent, which the next line then
        // delivers.
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedService();
        // The session holds a play/pause key for the double-tap timeout before acting on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }
}
