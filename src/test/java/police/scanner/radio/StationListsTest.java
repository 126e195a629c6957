/*
 * Robolectric tests that seed the database with a JSON tree, launch the main activity and then
 * drive the station lists through clicks, long presses and menu items. After each action they
 * check the resulting intents, favorites and titles. Each test seeds before it launches, so the
 * lists load the seeded data. Work the app posts to the main looper only runs inside idle(), and
 * row(), page() and contextMenu() call it for their callers. Started services and activities are
 * taken from Robolectric's queues one at a time, so each check consumes the next intent in the
 * order it was started.
 */
package police.scanner.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static police.scanner.radio.StartApp.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import police.scanner.radio.activities.ActivityRadioByCategory_;
import police.scanner.radio.activities.ActivityRadioCodes_;
import police.scanner.radio.activities.MainActivity_;
import police.scanner.radio.fragments.FragmentBrowse_;
import police.scanner.radio.fragments.FragmentCategory_;
import police.scanner.radio.fragments.FragmentListRadio_;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

/** The station lists: top stations, categories, browse, codes. */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest {

    /**
     * Every seed begins with these members, with the three native ad flags off; the last test
     * depends on nativeList starting false.
     */
    static final String BASE = "\"w_ads\": {\"nativeList\": false, \"nativeFaves\": false, \"nativeLocal\": false},"
            + " \"app_settings\": {\"minVersion\": 1}";

    /**
     * Builds one keyed member, e.g. station(7, "Harbor Police", 1) gives "7": {"id": 7, "descr":
     * "Harbor Police", ..., "url": "stream-7", "source": "src-7", "layoutType2": 1}, so
     * assertPlays can predict url and source from the id alone; the name is inserted unescaped and
     * must not contain a quote.
     */
    static String station(int id, String name, int layoutType2) {
        return "\"" + id + "\": {\"id\": " + id + ", \"descr\": \"" + name + "\", \"genre\": \"Rail\", \"url\": \"stream-" + id
                + "\", \"source\": \"src-" + id + "\", \"layoutType2\": " + layoutType2 + "}";
    }

    /**
     * On the top stations tab, a tap plays the row's station, the star toggles a favorite on and
     * off, and the long-press menu adds a favorite and shares.
     */
    @Test
    public void topStationsTabPlaysStarsAndSharesARow() throws Exception {
        // Stand-in database: two top stations.
        Seed.tree("{" + BASE + ", \"w_top_stations\": {" + station(7, "Harbor Police", 1) + ", " + station(9, "Airport Tower", 1) + "}}");
        MainActivity_ main = launch();
        // Tab 0 holds the top stations list.
        RecyclerView list = page(main, 0, FragmentListRadio_.class).getView().findViewById(R.id.list_radio);
        DatabaseHandler favorites = new DatabaseHandler(main);

        // Station 9 is the second row, so the check proves the tapped row is played, not simply
        // the first.
        row(list, "Airport Tower").performClick();
        assertPlays(9, "Airport Tower");

        // The star is a toggle: the first click stores station 9, and the second leaves getFavRow
        // with an empty list rather than null.
        View star = row(list, "Airport Tower").findViewById(R.id.row_fav);
        star.performClick();
        assertEquals("Airport Tower", favorites.getFavRow("9").get(0).getDescr());
        star.performClick();
        assertEquals(0, favorites.getFavRow("9").size());

        row(list, "Airport Tower").performLongClick();
        contextMenu(main, R.id.menu_context_favorite);
        // Exactly one entry shows the earlier star toggle left nothing behind before the menu
        // added station 9.
        assertEquals(1, favorites.getAllData().size());
        assertEquals(9, favorites.getAllData().get(0).getId());
        contextMenu(main, R.id.menu_context_share);
        assertShares(main, "Airport Tower");
    }

    /**
     * A category card opens a separate screen listing that category's stations, with the same
     * play, favorite and share actions plus the toolbar menu; without a category the screen closes
     * itself.
     */
    @Test
    public void categoryCardOpensItsStationsWithMenusAndClosesWithoutCategory() throws Exception {
        // Stand-in database: one station under w_cat_stations/Rail.
        Seed.tree("{" + BASE + ", \"w_cat_stations\": {\"Rail\": {" + station(4, "Union Yard", 1) + "}}}");
        MainActivity_ main = launch();
        RecyclerView cards = page(main, 1, FragmentCategory_.class).getView().findViewById(R.id.list_category);
        // Eight cards although the seed holds only Rail, so the card list is not built from the
        // w_cat_stations children.
        assertEquals(8, cards.getAdapter().getItemCount());

        row(cards, "Rail").performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRadioByCategory_.class.getName(), opened.getComponent().getClassName());
        // The screen is built from the captured intent so it receives the extras the card click
        // set; setup() takes it through create, start and resume.
        ActivityRadioByCategory_ screen = Robolectric.buildActivity(ActivityRadioByCategory_.class, opened).setup().get();
        assertEquals("Rail", screen.getSupportActionBar().getTitle());

        RecyclerView list = screen.findViewById(R.id.list_radio);
        row(list, "Union Yard").performClick();
        assertPlays(4, "Union Yard");
        row(list, "Union Yard").performLongClick();
        contextMenu(screen, R.id.menu_context_favorite);
        assertEquals("Union Yard", new DatabaseHandler(screen).getFavRow("4").get(0).getDescr());
        contextMenu(screen, R.id.menu_context_share);
        assertShares(screen, "Union Yard");

        // An absent flag is ignored; a new one rebuilds the list, and the old list stops following the data.
        RecyclerView.Adapter<?> before = list.getAdapter();
        FirebaseDatabase.getInstance().getReference("w_ads/nativeList").setValue(null);
        // Lets the database change reach its listeners before the adapter is compared.
        idle();
        assertEquals(before, list.getAdapter());
        FirebaseDatabase.getInstance().getReference("w_ads/nativeList").setValue(true);
        idle();
        // The replaced adapter now reports no rows, and row() below proves the new one still lists
        // Union Yard.
        assertEquals(0, before.getItemCount());
        row(list, "Union Yard");

        shadowOf(screen).clickMenuItem(R.id.action_codes);
        assertEquals(ActivityRadioCodes_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.action_sleep);
        // The sleep dialog is added by a fragment transaction, which commits only once the looper
        // runs.
        idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_sleep"));

        Intent noCategory = new Intent(main, ActivityRadioByCategory_.class);
        // With no category extra the screen finishes during setup instead of showing an empty
        // list.
        assertTrue(Robolectric.buildActivity(ActivityRadioByCategory_.class, noCategory).setup().get().isFinishing());
    }

    /**
     * Browse walks country, state, county and then stations; w_states is keyed by country id,
     * w_counties by state id and w_stations by county id (1 to 5 to 8 in the seed). The title
     * tracks the level, and back climbs one level at a time.
     */
    @Test
    public void browseDrillsDownToAStationAndTheBackButtonClimbsOneLevelAtATime() throws Exception {
        // Stand-in database: one country, its state, the state's county and the county's station.
        Seed.tree("{" + BASE + ", \"w_countries\": {\"1\": {\"id\": 1, \"name\": \"Canada\", \"layoutType2\": 1}},"
                + " \"w_states\": {\"1\": {\"5\": {\"id\": 5, \"name\": \"Ontario\", \"layoutType2\": 1}}},"
                + " \"w_counties\": {\"5\": {\"8\": {\"id\": 8, \"name\": \"York\", \"layoutType2\": 1}}},"
                + " \"w_stations\": {\"8\": {" + station(3, "York Fire", 1) + "}}}");
        MainActivity_ main = launch();
        View browse = page(main, 2, FragmentBrowse_.class).getView();
        RecyclerView list = browse.findViewById(R.id.list_radio);
        TextView title = browse.findViewById(R.id.title_text);
        View back = browse.findViewById(R.id.back_button);

        assertEquals("Browse", title.getText().toString());
        row(list, "Canada").performClick();
        assertEquals("Canada", title.getText().toString());
        row(list, "Ontario").performClick();
        assertEquals("Ontario", title.getText().toString());
        row(list, "York").performClick();
        assertEquals("York", title.getText().toString());
        row(list, "York Fire").performClick();
        assertPlays(3, "York Fire");

        back.performClick();
        assertEquals("Ontario", title.getText().toString());
        // Checking a row, not only the title, proves the list itself was reloaded for the level.
        row(list, "York");
        back.performClick();
        assertEquals("Canada", title.getText().toString());
        row(list, "Ontario");
        back.performClick();
        assertEquals("Browse", title.getText().toString());
        row(list, "Canada");
        // Back at the top level changes nothing; the title and Canada's row remain.
        back.performClick();
        assertEquals("Browse", title.getText().toString());
        row(list, "Canada");
    }

    /**
     * The codes screen lists every code with its description and category, and the action bar's up
     * item closes it.
     */
    @Test
    public void codesMenuListsTheCodesAndUpLeaves() throws Exception {
        // Stand-in database: two codes.
        Seed.tree("{" + BASE + ", \"w_codes\": {"
                + "\"0\": {\"code\": \"10-4\", \"descr\": \"Acknowledged\", \"category\": \"Police\", \"layoutType2\": 1},"
                + "\"1\": {\"code\": \"10-8\", \"descr\": \"In service\", \"category\": \"Police\", \"layoutType2\": 1}}}");
        MainActivity_ main = launch();
        shadowOf(main).clickMenuItem(R.id.action_codes);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityRadioCodes_ codes = Robolectric.buildActivity(ActivityRadioCodes_.class, opened).setup().get();

        // Code rows are matched by row_descr, since they are looked up by description rather than
        // by the default row_label.
        View row = row(codes.findViewById(R.id.list_codes), R.id.row_descr, "In service");
        assertEquals("10-8", ((TextView) row.findViewById(R.id.row_code)).getText().toString());
        assertEquals("Police", ((TextView) row.findViewById(R.id.row_category)).getText().toString());
        assertEquals(2, ((RecyclerView) codes.findViewById(R.id.list_codes)).getAdapter().getItemCount());

        // android.R.id.home is the id the action bar gives its up button.
        shadowOf(codes).clickMenuItem(android.R.id.home);
        assertTrue(codes.isFinishing());
    }

    /**
     * Rows with layoutType2 2 stay hidden until w_ads/nativeList turns true, which swaps in a new
     * adapter that shows them with their own view type.
     */
    @Test
    public void adRowsAreFilteredOutUntilNativeListIsSwitchedOn() throws Exception {
        // Stand-in database: a station and an ad row (layoutType2 2) in w_top_stations, native list off.
        Seed.tree("{" + BASE + ", \"w_top_stations\": {" + station(7, "Harbor Police", 1) + ", \"8\": {\"id\": 8, \"layoutType2\": 2}}}");
        MainActivity_ main = launch();
        RecyclerView list = page(main, 0, FragmentListRadio_.class).getView().findViewById(R.id.list_radio);
        RecyclerView.Adapter<?> filtered = list.getAdapter();
        // Two children are seeded but one is listed: the ad row is dropped.
        assertEquals(1, filtered.getItemCount());

        FirebaseDatabase.getInstance().getReference("w_ads/nativeList").setValue(true);
        idle();
        assertEquals(0, filtered.getItemCount());
        assertEquals(2, list.getAdapter().getItemCount());
        // View type 1 belongs to the station row at position 0; the ad row at position 1 gets a
        // different type.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertNotEquals(1, list.getAdapter().getItemViewType(1));
    }

    // --- helpers

    static void idle() {
        // Runs every task already queued on the main looper; callers need it after any click or
        // write whose effect is posted rather than run at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches the tab pager to a page and returns that page's fragment. */
    static <T extends Fragment> T page(MainActivity_ main, int index, Class<T> type) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Lets the pager create and attach the page fragment before it is searched for.
        idle();
        // The tab pages are children of the fragment in frame_container, so they are found through
        // its child fragment manager; the first fragment of the requested class wins.
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static View row(RecyclerView list, String label) {
        // Station and browse rows show their text in row_label.
        return row(list, R.id.row_label, label);
    }

    /** Lays the list out and returns the row whose text view shows the label. */
    static View row(RecyclerView list, int textId, String label) {
        idle();
        // Measuring and laying out by hand makes the RecyclerView bind its rows now; the 480 by
        // 8000 pixel size leaves room for every row in these small seeds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        // Only attached children are searched, so a row laid out past the 8000-pixel height would
        // not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Exact equality, so searching for "York" does not match "York Fire".
            if (text != null && label.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + label);
        // Never reached, because fail throws; the return satisfies the compiler.
        return null;
    }

    /** Picks an item of the long-press menu, as the window hands it to the activity. */
    static void contextMenu(Activity activity, int itemId) {
        // Activity.onMenuItemSelected with FEATURE_CONTEXT_MENU is the path to
        // onContextItemSelected in the activity and its fragments; RoboMenuItem carries only the
        // item id.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId));
        idle();
    }

    static void assertPlays(int id, String name) {
        // getNextStartedService removes the intent it returns, so each play can be asserted only
        // once and in start order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService_.class.getName(), intent.getComponent().getClassName());
        assertEquals("ACTION_START", intent.getAction());
        // Ids travel as string extras, so for id 9 the extras are "9", "stream-9" and "src-9".
        assertEquals("" + id, intent.getStringExtra("stationId"));
        assertEquals("stream-" + id, intent.getStringExtra("stationUrl"));
        assertEquals("src-" + id, intent.getStringExtra("stationSource"));
        assertEquals(name, intent.getStringExtra("stationName"));
    }

    static void assertShares(Activity activity, String name) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The share intent is started as ACTION_SEND itself; a chooser wrapped around it would
        // carry ACTION_CHOOSER instead.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // Contains rather than equals, so the shared text may hold more than the station name.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains(name));
    }
}
