/*
 * Drives the Local tab end to end under Robolectric: each test seeds a database tree with stations
 * and GeoFire entries, launches the app, turns to the fourth tab and types a place into the
 * location dialog. PlacesGeocoder turns only the place names a test registers into coordinates, so
 * which places resolve is fixed per test. Because results reach the screen asynchronously, rows()
 * polls in real time while idling the main looper. The tests then check which stations are listed
 * and in what order, the ad rows, the row click and menu actions, and what the tab shows for
 * unknown, empty or malformed locations.
 */
package police.scanner.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.core.GeoHash;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import police.scanner.radio.activities.MainActivity_;
import police.scanner.radio.fragments.FragmentLocal_;
import police.scanner.radio.models.Station;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

/**
 * The Local tab: location search, GeoFire query on w_geo within 100 km, rows from w_all. The
 * screen is tall enough for the job's rows to be laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalTabTest.PlacesGeocoder.class, qualifiers = "h1000dp")
public class LocalTabTest {

    /** The geocoder answers only the places a test names (the stock shadow answers nothing). */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Place name to {latitude, longitude}; static, so names put here by one test stay for
         * later tests in the same JVM, which is why each test uses its own names.
         */
        static final Map<String, double[]> PLACES = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app go on to call getFromLocationName.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Returns at most one address and ignores max; an unknown name yields an empty list,
            // which the app treats as place not found.
            List<Address> found = new ArrayList<>();
            if (PLACES.containsKey(name)) {
                Address address = new Address(Locale.US);
                address.setLatitude(PLACES.get(name)[0]);
                address.setLongitude(PLACES.get(name)[1]);
                // The app shows this address line as the tab title, so a search for "Springfield"
                // is expected to title the tab "Springfield, PA".
                address.setAddressLine(0, name + ", PA");
                found.add(address);
            }
            return found;
        }
    }

    private MainActivity_ activity;
    /**
     * JSON entries for w_all and w_geo, built up by station() and sent to the database only when
     * open() seeds the tree.
     */
    private final StringBuilder all = new StringBuilder();
    private final StringBuilder geo = new StringBuilder();

    @Test
    public void searchedPlaceListsStationsWithin100KmNearestFirstAndReloadsOnReturn() throws Exception {
        PlacesGeocoder.PLACES.put("Springfield", new double[]{40.0, -75.0});
        // 33 km, 1 km, 67 km away (w_geo's order is not by distance); then 106 km and 167 km, outside
        station("a", 1, "County Fire", 40.3, -75.0);
        station("b", 2, "City Police", 39.99, -75.0);
        station("e", 5, "Valley Rail", 39.4, -75.0);
        station("c", 3, "Edge Rail", 40.95, -75.0);
        station("d", 4, "Far Airport", 41.5, -75.0);
        open(false);

        RecyclerView list = search(R.id.search_button, "Springfield", null);

        // The saved location is stored as "lat,lng" text, the form the third test breaks on
        // purpose.
        assertEquals("40.0,-75.0", prefs().locationData().get());
        assertEquals("Springfield, PA", ((TextView) tab().findViewById(R.id.title_text)).getText().toString());
        // Ordered nearest first (1, 33 and 67 km); the 106 and 167 km stations fall outside the
        // 100 km radius.
        assertRows(list, "City Police", "County Fire", "Valley Rail");

        // Row 0 is City Police, id 2, so the play intent must carry that name and the id as a
        // string.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService_.class.getName(), play.getComponent().getClassName());
        assertEquals("ACTION_START", play.getAction());
        assertEquals("City Police", play.getStringExtra("stationName"));
        assertEquals("2", play.getStringExtra("stationId"));

        // Row 1 is County Fire, id 1, favourited with the row's own button; row 2, Valley Rail, id
        // 5, is favourited through the long-press menu.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_fav).performClick();
        assertEquals(1, new DatabaseHandler(activity).getFavRow("1").size());
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.menu_context_favorite)));
        assertEquals(1, new DatabaseHandler(activity).getFavRow("5").size());
        // Lets the favourite write and any dialog finish before the next long-press opens a new
        // context menu.
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.menu_context_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("City Police"));

        // Away to the first tab and back: the saved place is queried again, once.
        turnTo(0);
        turnTo(3);
        // Passing null accepts any adapter once the list is visible, since the reload may reuse or
        // replace it.
        assertRows(rows(null), "City Police", "County Fire", "Valley Rail");

        // A station added 11 km away is listed once: the query from before the reload has stopped.
        FirebaseDatabase.getInstance().getReference("w_all/f").setValue(new Station(6, 0, "Mill Police", "Fire", "", "", "bc"));
        new GeoFire(FirebaseDatabase.getInstance().getReference("w_geo")).setLocation("f", new GeoLocation(40.1, -75.0));
        idle();
        // Mill Police at 11 km sits second; were the old query still live the station would be
        // added twice and the row count would be five.
        assertRows(rows(null), "City Police", "Mill Police", "County Fire", "Valley Rail");
    }

    @Test
    public void adRowsSitAt1And8And16And25ByStationCountAndAtMost50StationsShow() throws Exception {
        // Each place gets its own latitude band 10 degrees apart, so no group lies within 100 km
        // of another; stations within a group are 0.01 degrees (about 1 km) apart.
        int[] counts = {2, 3, 7, 60};
        for (int p = 0; p < counts.length; p++) {
            PlacesGeocoder.PLACES.put("P" + p, new double[]{10.0 * p, 20.0});
            for (int i = 0; i < counts[p]; i++) {
                station(p + "_" + i, 100 * p + i, "S" + i, 10.0 * p + 0.01 * (i + 1), 20.0);
            }
        }
        open(true);

        RecyclerView.Adapter<?> last = null;
        // Worked through: 2 stations give 2 rows and no ad, 3 give 4 rows with an ad at 1, 7 give
        // 9 rows with ads at 1 and 8, and 60 are cut to 50 plus 4 ads, 54 rows.
        String[] expected = {"", "1", "1 8", "1 8 16 25"};
        int[] rows = {2, 4, 9, 54};
        for (int p = 0; p < counts.length; p++) {
            // Passing the previous adapter makes rows() wait for a new one rather than returning
            // on the list from the last search.
            RecyclerView list = search(R.id.search_button, "P" + p, last);
            last = list.getAdapter();
            StringBuilder ads = new StringBuilder();
            for (int i = 0; i < last.getItemCount(); i++) {
                // View type 1 is taken to be a station row; every other type counts as an ad.
                if (last.getItemViewType(i) != 1) {
                    ads.append(ads.length() > 0 ? " " : "").append(i);
                }
            }
            assertEquals("stations: " + counts[p], rows[p], last.getItemCount());
            assertEquals("stations: " + counts[p], expected[p], ads.toString());
        }

        // Scrolled down before the rows there have read their stations, and back: each row keeps its own.
        RecyclerView list = tab().findViewById(R.id.list_radio);
        Map<Integer, String> shown = labels(list);
        // Scrolling far past the end and back rebinds recycled views, which would show another
        // row's station if a late read landed in a reused holder.
        list.scrollBy(0, 20000);
        list.scrollBy(0, -20000);
        idle();
        assertEquals(shown, labels(list));
    }

    /**
     * Maps each laid-out child's adapter position to its label text; children without a row label
     * are skipped.
     */
    private static Map<Integer, String> labels(RecyclerView list) {
        Map<Integer, String> labels = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.row_label);
            if (label != null) {
                labels.put(list.getChildAdapterPosition(list.getChildAt(i)), label.getText().toString());
            }
        }
        return labels;
    }

    @Test
    public void noStationNearShowsNoResultsUnknownPlaceKeepsSavedOneMalformedShowsPrompt() throws Exception {
        PlacesGeocoder.PLACES.put("Nowhere", new double[]{-40.0, 100.0});
        station("a", 1, "County Fire", 40.3, -75.0);
        open(false);

        // Opens the dialog from the title instead of the search button, so both openers are
        // covered across the tests.
        search(R.id.title_text, "Nowhere", null);
        TextView message = tab().findViewById(R.id.locationText);
        assertEquals(activity.getString(R.string.location_text_noresults), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, tab().findViewById(R.id.list_radio).getVisibility());

        // An unresolved name must leave the previously saved coordinates and display text
        // untouched.
        search(R.id.title_text, "Atlantis", null);
        assertEquals(activity.getString(R.string.location_notfound_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("-40.0,100.0", prefs().locationData().get());
        assertEquals("Nowhere, PA", prefs().locationDisplay().get());

        // A value with no comma cannot be split into latitude and longitude, so on reload the tab
        // should fall back to the prompt text.
        prefs().edit().locationData().put("40.3").apply();
        turnTo(0);
        turnTo(3);
        message = tab().findViewById(R.id.locationText);
        // Waits up to 15 s in real time, idling the main looper between sleeps, until the prompt
        // becomes visible.
        for (long end = System.currentTimeMillis() + 15000; message.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; idle()) {
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.location_text), message.getText().toString());
        assertEquals(View.GONE, tab().findViewById(R.id.loading_bar).getVisibility());
    }

    private void station(String key, int id, String name, double lat, double lng) {
        // Both builders grow together, one entry per call, so the same separator check serves
        // both.
        String sep = all.length() > 0 ? "," : "";
        all.append(sep).append(String.format(Locale.US, "\"%s\": {\"id\": %d, \"descr\": \"%s\", \"genre\": \"Fire\","
                + " \"url\": \"http://127.0.0.1:9/\", \"source\": \"bc\", \"layoutType2\": 1}", key, id, name));
        // Follows the GeoFire layout: "g" holds the geohash and "l" the latitude and longitude
        // pair, which the GeoFire query reads.
        geo.append(sep).append(String.format(Locale.US, "\"%s\": {\"g\": \"%s\", \"l\": [%s, %s]}",
                key, new GeoHash(lat, lng).getGeoHashString(), lat, lng));
    }

    /** Seeds the stations given so far, launches the app as the launcher does and opens the fourth tab. */
    private void open(boolean nativeLocal) throws Exception {
        // nativeLocal decides whether the Local tab mixes ad rows in; the ad-position test turns
        // it on, the others keep it off.
        Seed.tree("{\"w_ads\": {\"nativeList\": false, \"nativeFaves\": false, \"nativeLocal\": " + nativeLocal + "},"
                + " \"app_settings\": {\"minVersion\": 1}, \"w_all\": {" + all + "}, \"w_geo\": {" + geo + "}}");
        activity = StartApp.launch();
        turnTo(3);
    }

    /** Turns the pager to where a tab tap's scroll ends (Robolectric never draws, so a smooth scroll would not end). */
    private void turnTo(int page) {
        // Passing false jumps straight to the page instead of animating.
        pager().setCurrentItem(page, false);
        idle();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewpager);
    }

    private Preferences_ prefs() {
        return new Preferences_(activity);
    }

    private View tab() {
        // The tabs live in child fragments of the fragment in frame_container; only a local tab
        // that has a view counts.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentLocal_ && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("the local tab has no view");
    }

    /** Types the place into the location dialog that the title or the search button opens, and presses OK. */
    private RecyclerView search(int opener, String place, RecyclerView.Adapter<?> before) throws InterruptedException {
        tab().findViewById(opener).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.locationLocation)).setText(place);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return rows(before);
    }

    /** Waits for a new adapter, the no-result text or the not-found toast, then lets the rows read w_all. */
    private RecyclerView rows(RecyclerView.Adapter<?> before) throws InterruptedException {
        RecyclerView list = tab().findViewById(R.id.list_radio);
        TextView message = tab().findViewById(R.id.locationText);
        String none = activity.getString(R.string.location_text_noresults);
        long end = System.currentTimeMillis() + 15000;
        // Stops on whichever comes first: the list visible with an adapter other than before, the
        // no-results text, the not-found toast, or the 15 s limit.
        while (!(list.getVisibility() == View.VISIBLE && list.getAdapter() != before)
                && !none.contentEquals(message.getText()) && !ShadowToast.showedToast(activity.getString(R.string.location_notfound_toast))
                && System.currentTimeMillis() < end) {
            // Idling alone only runs what is already queued; sleeping gives results that arrive
            // later time to post to the main looper before the next idle.
            Thread.sleep(20);
            idle();
        }
        idle();
        return list;
    }

    private static void assertRows(RecyclerView list, String... names) {
        // Checks the exact row count first, so extra or duplicate rows fail even when the named
        // rows match.
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            TextView label = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_label);
            assertEquals(names[i], label.getText().toString());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
