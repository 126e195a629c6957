/*
 * Plays a radio station's audio stream in a background service, and first works out the stream
 * address. A start intent stores the station fields and runs StartStationTask. Off the main
 * thread, that task reads the station's Firebase "w_cache" url list, scrapes the station page when
 * the list gives nothing, records a newly found url, and hands the result to play on the main
 * thread. ExoPlayer state changes become PlaybackStatus strings, which are copied into static
 * fields read through the static getters, pushed to the media session and notification, and
 * broadcast locally as "play-event". Phone calls, audio focus and media-session commands all lead
 * into the same play, pause, stop and resume methods.
 */
package police.scanner.radio.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import police.scanner.radio.Preferences_;
import police.scanner.radio.models.Cache;

public class MyService extends Service implements Player.Listener, AudioManager.OnAudioFocusChangeListener {
    private static final String CHANNEL_ID = "112233";

    /**
     * Actions handled by onStartCommand; ACTION_START is matched case-sensitively, the others
     * ignoring case.
     */
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_CHANGE_SOURCE = "ACTION_CHANGE_SOURCE";

    private static final String TAG = MyService.class.getName();

    /**
     * onBind returns null, so other components see the service only through these static fields
     * and getters. currentUrl is the last url handed to play, and resume, playOrPause and a source
     * switch all start from it.
     */
    private static String currentUrl;
    private static boolean active = false;
    private static boolean playing = false;

    protected AudioManager audioManager;
    WifiManager.WifiLock wifiLock = null;
    WifiManager wifiManager;
    TelephonyManager telephonyManager;

    private ExoPlayer exoPlayer;

    private MediaSessionCompat mediaSession;

    private MediaControllerCompat.TransportControls transportControls;
    private static String staticStatus;
    private String status;
    private static String playingRadioStation;
    /**
     * sources is the number of cached urls for the station and source is the 1-based position of
     * the chosen one. Both are copied from totalSources and currentSource at the end of each
     * lookup, while the database callbacks update those instance fields.
     */
    private static int sources;
    private static int source;
    int currentSource;
    int totalSources;

    private String stationId;
    private String stationUrl;
    private String stationSource;
    String stationName;
    String url;
    /**
     * The Firebase callbacks write these on the main thread while the background task polls them
     * in a sleep loop, hence volatile. timeout is both the poll counter and the callback's way to
     * end the wait early by setting it to 2000.
     */
    private volatile String cacheUrl;
    private volatile int timeout;

    private DatabaseReference reference;

    private boolean skipsDone;

    private MyNotificationManager myNotificationManager;
    private Handler handler;
    Preferences_ prefs;
    NotificationManager notificationManager;

    // State of the phone call (temporary override)
    private boolean onGoingCall = false;

    /**
     * Ringing or off-hook stops playback only if something was playing, and notes that it did.
     * Going idle then resumes only a stream the call interrupted. The listener is registered in
     * onCreate and removed in onDestroy.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying()) {
                        onGoingCall = true;
                        stop();
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    if (onGoingCall) {
                        onGoingCall = false;
                        resume();
                    }
                    break;
            }
        }
    };

    /**
     * Media-button and session commands arrive here. stop also removes the notification, while
     * pause leaves it.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPause() {
            super.onPause();
            pause();
        }

        @Override
        public void onStop() {
            super.onStop();
            stop();
            myNotificationManager.cancelNotify();
        }

        @Override
        public void onPlay() {
            super.onPlay();

            resume();

        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Needs prefs and telephonyManager to be set already. MyService_ assigns them in init_ before
     * calling this; without that, telephonyManager is still null at the listen call.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        onGoingCall = false;
        myNotificationManager = new MyNotificationManager(this);

        mediaSession = new MediaSessionCompat(this, this.getClass().getSimpleName());
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        mediaSession.setMetadata(metadataBuilder.build());
        mediaSession.setCallback(mediaSessionCallback);
        // Media buttons reach the callback only for the actions the session's state allows.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP).build());
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        handler = new Handler();
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        // Cross-protocol redirects let a stream that redirects between http and https still open.
        HttpDataSource.Factory factory =
                new DefaultHttpDataSource.Factory()
                        .setAllowCrossProtocolRedirects(true);
        // Each HTTP source the player opens reads the userAgent pref at that moment and decorates
        // it again, so #uuid and #rand tokens get fresh values on every connection.
        DataSource.Factory dataSourceFactory =
                () -> {
                    HttpDataSource dataSource = factory.createDataSource();
                    dataSource.setRequestProperty("User-Agent", processDecoratedString(prefs.userAgent().get()));
                    return dataSource;
                };
        exoPlayer = new ExoPlayer.Builder(this)
                .setBandwidthMeter(bandwidthMeter)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory)).build();
        exoPlayer.addListener(this);
        // Both status copies start as IDLE, so isPlaying and issPlaying have a string to compare
        // before the first player event.
        status = PlaybackStatus.IDLE;
        staticStatus = PlaybackStatus.IDLE;
    }

    /**
     * Fetches the database root once, on first use, and reuses it for every cache read and write.
     */
    private DatabaseReference getDbRef() {
        if (reference == null) {
            reference = FirebaseDatabase.getInstance().getReference();
        }
        return reference;
    }

    /**
     * Any exception here, including one from a null intent or action, is printed and swallowed.
     * ACTION_CHANGE_SOURCE reuses the station fields stored by the last ACTION_START, so a start
     * must come first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent.getAction().equals(ACTION_START)) {

                stationId = intent.getStringExtra("stationId");
                stationUrl = intent.getStringExtra("stationUrl");
                stationSource = intent.getStringExtra("stationSource");
                stationName = intent.getStringExtra("stationName");

                mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stationName).build());

                playingRadioStation = stationName;
                // The lookup sleeps and does network I/O, so it runs in an AsyncTask. The wifi
                // lock below is taken at once, before the url is known.
                new StartStationTask().execute(stationSource, stationUrl, stationId);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
                wifiLock.acquire();
            } else if (intent.getAction().equalsIgnoreCase(ACTION_PAUSE)) {
                // With the current url, playOrPause pauses if playing and otherwise restarts the
                // stream. The broadcast below always carries play=true.
                playOrPause(currentUrl);

                Log.d("sender", "Broadcasting message");
                Intent playEvent = new Intent("play-event");
                playEvent.putExtra("play", true);
                LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(playEvent);
            } else if (intent.getAction().equalsIgnoreCase(ACTION_STOP)) {
                stop();
                // stop halts the player; stopForegroundService then releases the player and
                // session and ends the service.
                stopForegroundService();
            } else if (intent.getAction().equalsIgnoreCase(ACTION_CHANGE_SOURCE)) {
                new SwitchStationTask().execute(stationSource, stationUrl, stationId, currentUrl);
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                MediaButtonReceiver.handleIntent(mediaSession, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only the "bc" source type is resolved. Any other type returns null, which StartStationTask
     * reports with a failure toast.
     */
    private String getStationUrl(String source, String stationUrl, String stationId) {
        if ("bc".equalsIgnoreCase(source)) {
            return processBcSource(stationUrl, stationId);
        }
        return null;
    }

    /**
     * Runs on the background thread. Resets the lookup state and tries the cache first; the chosen
     * position and count are then published through the static source and sources fields.
     */
    private String processBcSource(String stationUrl, String stationId) {
        cacheUrl = null;
        timeout = 0;
        totalSources = 0;
        currentSource = 0;

        String cUrl = getCacheUrl(currentUrl);
        // The test is on cacheUrl, so the station page is scraped and its url added to the cache
        // only when the cache gave no entry at all. In that case cUrl becomes the scraped url.
        if (cacheUrl == null && (cUrl = getWebUrl(stationUrl)) != null) {
            addUrlToCache(cUrl);
        }
        source = currentSource;
        sources = totalSources;
        return cUrl;
    }

    private String switchStationUrl(String source, String stationUrl, String stationId, String currentUrl) {
        if ("bc".equalsIgnoreCase(source)) {
            return switchBcSource(stationUrl, stationId, currentUrl);
        }
        return null;
    }

    /**
     * A cache-only version of processBcSource. getCacheUrl moves from currentUrl to the next
     * cached entry, wrapping to the first, and nothing is scraped or added.
     */
    private String switchBcSource(String stationUrl, String stationId, String currentUrl) {
        cacheUrl = null;
        timeout = 0;
        totalSources = 0;
        currentSource = 0;
        String cUrl = getCacheUrl(currentUrl);
        source = currentSource;
        sources = totalSources;
        return cUrl;
    }

    /**
     * POSTs to the station page with the configured user agent, headers and form fields, and takes
     * the src of the first audio element. If the reply is not HTML, Jsoup throws
     * UnsupportedMimeTypeException, and its url (after any redirects) is taken as the stream
     * itself. Any other failure gives null.
     */
    private String getWebUrl(String stationUrl) {
        String wUrl = null;
        try {
            Connection connection = Jsoup.connect(stationUrl);
            if (!TextUtils.isEmpty(prefs.webUserAgent().get().trim())) {
                connection.userAgent(processDecoratedString(prefs.webUserAgent().get()));
            }

            // The prefs hold name~!~value entries joined by _!_: "A~!~x_!_B~!~y" gives two
            // headers, and each value passes through processDecoratedString. An entry without ~!~
            // throws, and the catch turns that into a null result.
            String headers[] = prefs.webHeaders().get().split("_!_");
            for (int i = 0; i < headers.length; i++) {
                String header[] = headers[i].split("~!~");
                connection.header(header[0], processDecoratedString(header[1]));
            }

            String formData[] = prefs.webFormData().get().split("_!_");
            for (int i = 0; i < formData.length; i++) {
                String header[] = formData[i].split("~!~");
                connection.data(header[0], processDecoratedString(header[1]));
            }

            Document doc = connection
                    .timeout(3000)
                    .post();

            Elements el = doc.getElementsByTag("audio");

            if (el.size() > 0) {
                wUrl = el.get(0).attr("src");
            }
        } catch (Exception e) {
            if (e instanceof UnsupportedMimeTypeException) {
                UnsupportedMimeTypeException ume = (UnsupportedMimeTypeException) e;
                wUrl = ume.getUrl();
            } else {
                e.printStackTrace();
            }
        }

        return wUrl;
    }

    /**
     * Requests the relay address with the player's user agent and headers only to find where it
     * leads. A non-HTML reply raises UnsupportedMimeTypeException carrying the final url, which is
     * returned; an HTML reply or any other error gives null.
     */
    private String getRelayUrl(String stationUrl) {
        try {

            Connection connection = Jsoup.connect(stationUrl);
            if (!TextUtils.isEmpty(prefs.userAgent().get().trim())) {
                connection.userAgent(processDecoratedString(prefs.userAgent().get()));
            }

            String headers[] = prefs.headers().get().split("_!_");
            for (int i = 0; i < headers.length; i++) {
                String header[] = headers[i].split("~!~");
                connection.header(header[0], processDecoratedString(header[1]));
            }

            connection
                    .timeout(3000)
                    .execute();

        } catch (Exception e) {
            if (e instanceof UnsupportedMimeTypeException) {
                UnsupportedMimeTypeException ume = (UnsupportedMimeTypeException) e;
                return ume.getUrl();
            }

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the station's cached url list once and picks the entry after currentUrl. It blocks the
     * calling thread, checking the volatile cacheUrl every 100 ms for about a second, because the
     * database answers asynchronously. A missing list sets timeout to 2000 so the wait ends after
     * one pass, and a cancelled read just lets it run out.
     */
    private String getCacheUrl(final String currentUrl) {

        final List<Cache> cacheList = new ArrayList<>();

        getDbRef().child("w_cache").child(stationId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot sn : snapshot.getChildren()) {
                        Cache c = sn.getValue(Cache.class);
                        cacheList.add(c);
                        totalSources++;
                        if (c.getUrl().equalsIgnoreCase(currentUrl)) {
                            currentSource = totalSources;
                        }
                    }

                    // Positions are 1-based. If currentUrl is not found, 0 is raised to 1 and then
                    // advanced, so the second entry is chosen. With three entries: current is 2nd,
                    // so 2 becomes 3; current is 3rd, so it wraps to 1; not found, so 0 goes to 1
                    // and then 2. With a single entry the result is always 1.
                    if (currentSource == 0) {
                        currentSource++;
                    }

                    if (currentSource < totalSources) {
                        currentSource++;
                    } else {
                        currentSource = 1;
                    }

                    // If the index is out of range, the catch falls back to the first entry.
                    try {
                        cacheUrl = cacheList.get(currentSource - 1).getUrl();
                    } catch (Exception exc) {
                        if (cacheList != null && cacheList.size() > 0) {
                            cacheUrl = cacheList.get(0).getUrl();
                        }
                    }
                } else {
                    timeout = 2000;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Poll until the database callback has delivered a url or the wait runs out
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeout += 100;
        } while (cacheUrl == null && timeout < 1000);

        if (cacheUrl != null) {
            // A url containing "relay" after its first character is replaced by the address the
            // relay leads to, which may be null.
            if (cacheUrl.indexOf("relay") > 0) {
                return getRelayUrl(cacheUrl);
            }
        }

        return cacheUrl;
    }

    /**
     * Counts the station's cached urls and looks for this one, then adds it if it was absent.
     * timeout is not reset here, so the wait continues from where getCacheUrl's loop stopped. It
     * ends when the callback sets timeout to 2000 or the count reaches that value.
     */
    private void addUrlToCache(final String url) {

        getDbRef().child("w_cache").child(stationId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot sn : snapshot.getChildren()) {
                        Cache c = sn.getValue(Cache.class);
                        totalSources++;
                        if (url.equalsIgnoreCase(c.getUrl())) {
                            currentSource = totalSources;
                        }
                    }
                    timeout = 2000;
                } else {
                    timeout = 2000;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeout += 100;
            Log.d("switchBcSource", "Waiting for cache url - " + timeout);
        } while (cacheUrl == null && timeout < 2000);

        // A new entry is keyed by the current count, which is the next free index when the keys
        // run 0, 1, 2. With three entries it is written under "3" and currentSource becomes 4.
        // blockedUrls is matched as a substring of the stored pref string.
        if (currentSource == 0) {
            if (!prefs.blockedUrls().get().contains(url)) {
                Cache c = new Cache();
                c.setUrl(url);
                getDbRef().child("w_cache").child(stationId).child("" + totalSources).setValue(c);

                currentSource = ++totalSources;
            }
        }

    }

    /**
     * Tells listeners that playback ended, stops watching call state, then pauses and releases the
     * player, notification and media session.
     */
    @Override
    public void onDestroy() {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("play-event");
        intent.putExtra("play", false);
        LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);

        active = false;

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        pause();
        exoPlayer.release();
        exoPlayer.removeListener(this);

        myNotificationManager.cancelNotify();
        mediaSession.release();

        super.onDestroy();
    }

    /**
     * Full shutdown for ACTION_STOP. Clears the static flags, broadcasts play=false, releases the
     * player and session, removes the foreground notification and stops the service, which then
     * passes through onDestroy.
     */
    private void stopForegroundService() {
        Log.d(TAG, "Stop foreground service.");
        pause();
        active = false;
        playing = false;
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("play-event");
        intent.putExtra("play", false);
        LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);

        exoPlayer.release();
        exoPlayer.removeListener(this);
        myNotificationManager.cancelNotify();
        mediaSession.release();

        stopForeground(true);

        stopSelf();

    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Static counterpart of isPlaying; it reads the status that onPlayerStateChanged copies.
     */
    public static boolean issPlaying() {
        return staticStatus.equals(PlaybackStatus.PLAYING);
    }

    public static String getPlayingRadioStation() {
        return playingRadioStation;
    }

    public static int getSources() {
        return sources;
    }

    public static int getSource() {
        return source;
    }

    /**
     * Expands tokens in header, form-data and user-agent templates. #model, #build and #feedid
     * become the device model, the OS release and the station id. The digits after #uuid or #rand
     * are read greedily by parsing ever longer substrings until parsing fails: "#uuid12;" parses
     * "1", then "12", then fails on "12;", giving n = 12.
     */
    private String processDecoratedString(String dec) {
        String newField = dec.replaceAll("#model", getModel())
                .replaceAll("#build", getOsBuild())
                .replaceAll("#feedid", getFeedId());


        while (newField.indexOf("#uuid") >= 0) {

            int start = newField.indexOf("#uuid") + 5;
            int n = 1;
            int len = 1;
            boolean readLen = true;
            while (readLen) {
                try {
                    n = Integer.parseInt(newField.substring(start, start + len));
                    len++;
                } catch (Exception e) {
                    readLen = false;
                }
            }

            // Every "#uuid" occurrence, with or without digits, gets this one value. In
            // "#uuid8-#uuid4", both become the same 8 characters, since n comes from the first
            // occurrence; a bare "#uuid" alone gives 1 character.
            newField = newField.replaceAll("#uuid[0-9]*", getRandomUUID(n));
        }

        while (newField.indexOf("#rand") >= 0) {

            int start = newField.indexOf("#rand") + 5;
            int n = 1;
            int len = 1;
            boolean readLen = true;
            while (readLen) {
                try {
                    n = Integer.parseInt(newField.substring(start, start + len));
                    len++;
                } catch (Exception e) {
                    readLen = false;
                }
            }
            // "#rand5" becomes a random integer from 0 to 4, not five digits, and a bare "#rand"
            // becomes 0. N must be positive or nextInt throws.
            newField = newField.replaceAll("#rand[0-9]*", getRandomNumber(n));


        }

        return newField;
    }

    private String getOsBuild() {
        return Build.VERSION.RELEASE;
    }

    private String getModel() {
        return Build.MODEL;
    }

    /**
     * Joins three random UUIDs, without dashes and in upper case, into 96 hex characters and
     * returns the first len of them. Any len above 96 gets all 96.
     */
    private String getRandomUUID(int len) {
        String uniq = UUID.randomUUID().toString().toUpperCase().replaceAll("-", "")
                + UUID.randomUUID().toString().toUpperCase().replaceAll("-", "");

        uniq = uniq + UUID.randomUUID().toString().toUpperCase().replaceAll("-", "");

        if (uniq.length() > len) {
            uniq = uniq.substring(0, len);
        }

        return uniq;
    }

    private String getRandomNumber(int len) {
        Random r = new Random();
        return "" + r.nextInt(len);
    }

    private String getFeedId() {
        return stationId;
    }

    /**
     * Ignores any url contained in the blockedUrls pref. Otherwise it records the url, requests
     * music focus, takes the wifi lock again if pause or stop released it, and loads the item from
     * scratch, so every call reconnects to the stream.
     */
    public void play(String url) {

        if (prefs.blockedUrls().get().contains(url)) {
            return;
        }

        currentUrl = url;
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.play();

    }

    /**
     * Restarts the last url; before any url is known it does nothing.
     */
    public void resume() {
        if (currentUrl != null) {
            play(currentUrl);
        }
    }

    /**
     * Keeps the loaded item but stops output, and gives up audio focus and the wifi lock.
     */
    public void pause() {

        exoPlayer.setPlayWhenReady(false);
        audioManager.abandonAudioFocus(this);

        wifiLockRelease();
    }

    /**
     * Unlike pause, this drops the player's loaded media; in both cases resume reloads the url
     * through play.
     */
    public void stop() {

        exoPlayer.stop();
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    /**
     * Same url: toggles between pause and play. A different url pauses whatever is playing and
     * then starts the new one.
     */
    public void playOrPause(String url) {
        if (currentUrl != null && currentUrl.equals(url)) {
            if (isPlaying()) {
                pause();
            } else {
                play(currentUrl);
            }
        } else {
            if (isPlaying()) {
                pause();
            }
            play(url);
        }
    }

    /**
     * Ducking lowers the volume to 0.1, and a later gain sets it to 0.8 and reloads the stream
     * through resume. A permanent loss stops playback; a transient loss pauses only if playing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_NONE: {
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN: {
                exoPlayer.setVolume(0.8f);
                resume();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                stop();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                if (isPlaying()) {
                    pause();
                }
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                if (isPlaying()) {
                    exoPlayer.setVolume(0.1f);
                }
                break;
            }
        }
    }

    /**
     * READY counts as PLAYING only when playWhenReady is set, and otherwise as PAUSED. The status
     * goes to the static copy, to the media session as playing or paused, to the notification
     * unless it is IDLE, and into a "play-event" broadcast. active is set on every state change.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_ENDED:
                status = PlaybackStatus.STOPPED;
                break;
            case Player.STATE_BUFFERING:
                status = PlaybackStatus.LOADING;
                break;
            case Player.STATE_IDLE:
                status = PlaybackStatus.IDLE;
                break;
            case Player.STATE_READY:
                status = playWhenReady ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED;
                break;
            default:
                status = PlaybackStatus.IDLE;
                break;
        }

        staticStatus = status;
        // Building from the current state keeps the actions set in onCreate.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder(mediaSession.getController().getPlaybackState())
                .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, 0, 1f).build());
        if (!staticStatus.equals(PlaybackStatus.IDLE)) {
            myNotificationManager.startNotify(status, playingRadioStation);
        }
        active = true;

        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("play-event");
        intent.putExtra("play", true);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);

    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public boolean isPlaying() {
        return status.equals(PlaybackStatus.PLAYING);
    }

    private void wifiLockRelease() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Resolves the url in the background. Back on the main thread it shows "Connecting..." and
     * plays the url, or shows a failure toast when the lookup returned null.
     */
    private class StartStationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            return getStationUrl(url[0], url[1], url[2]);
        }

        @Override
        protected void onPostExecute(String url) {
            try {
                if (url != null) {
                    Toast.makeText(MyService.this, "Connecting...", Toast.LENGTH_LONG).show();

                    currentUrl = url;
                    play(currentUrl);
                } else {
                    Toast.makeText(MyService.this, "Problem starting station, try again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }
    }

    /**
     * On success it plays the next cached source. On failure it shows a toast and plays the
     * previous currentUrl again.
     */
    private class SwitchStationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            return switchStationUrl(url[0], url[1], url[2], url[3]);
        }

        @Override
        protected void onPostExecute(String url) {
            try {
                if (url != null) {
                    currentUrl = url;
                } else {
                    Toast.makeText(MyService.this, "Problem switching, try again", Toast.LENGTH_SHORT).show();
                }

                play(currentUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }
    }
}
