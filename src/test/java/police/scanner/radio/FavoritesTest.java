/*
 * Robolectric tests of favourites, using helpers from StationListsTest. The first test adds two
 * stations and opens the screen from the drawer, then plays, shares and removes favourites until
 * the list is empty. The second watches where ad rows go as the stored count grows and as the
 * nativeFaves flag changes. The third uses DatabaseHandler alone to check lookup, ordering and
 * removal.
 */
package police.scanner.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static police.scanner.radio.StationListsTest.BASE;
import static police.scanner.radio.StationListsTest.assertPlays;
import static police.scanner.radio.StationListsTest.assertShares;
import static police.scanner.radio.StationListsTest.contextMenu;
import static police.scanner.radio.StationListsTest.idle;
import static police.scanner.radio.StationListsTest.row;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import police.scanner.radio.activities.ActivityFavorite_;
import police.scanner.radio.activities.MainActivity_;
import police.scanner.radio.models.Station;
import police.scanner.radio.utilities.DatabaseHandler;

/** The favourites: the drawer's favourites screen and the local store under it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Every field is derived from the id, so a lookup can check each column; listeners is always
     * 12 and genre is always Aviation.
     */
    static Station fav(int id, String name) {
        return new Station(id, 12, name, "Aviation", "Dock " + id, "stream-" + id, "src-" + id);
    }

    @Test
    public void favoritesFromTheDrawerPlaySharesAndRemoveUntilEmpty() throws Exception {
        // Stand-in database: only the ad flags (native favourites off).
        Seed.tree("{" + BASE + "}");
        MainActivity_ main = StartApp.launch();
        // Uses the same favorites.db that the screen reads, so rows added here appear in its list.
        DatabaseHandler favorites = new DatabaseHandler(main);
        favorites.AddtoFavorite(fav(7, "Harbor Police"));
        favorites.AddtoFavorite(fav(9, "Airport Tower"));

        ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.drawer_favorites, 0);
        // The drawer action only records an intent; the screen is built from that recorded intent.
        ActivityFavorite_ screen = Robolectric.buildActivity(ActivityFavorite_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_radio);
        View empty = screen.findViewById(R.id.message_no_faves);
        // With two favourites stored, the empty message stays hidden.
        assertEquals(View.INVISIBLE, empty.getVisibility());

        row(list, "Airport Tower").performClick();
        assertPlays(9, "Airport Tower");
        row(list, "Airport Tower").performLongClick();
        contextMenu(screen, R.id.menu_context_share);
        assertShares(screen, "Airport Tower");

        // Tapping the favourite icon on Harbor Police removes id 7 from both the store and the
        // list, so the list goes from 2 rows to 1.
        row(list, "Harbor Police").findViewById(R.id.row_fav).performClick();
        assertEquals(0, favorites.getFavRow("7").size());
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, "Airport Tower").performLongClick();
        contextMenu(screen, R.id.menu_context_favorite);
        // Removing the last favourite through the context menu leaves both the store and the list
        // at 0, and the empty message then shows.
        assertEquals(0, favorites.getAllData().size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void nativeRowsGoAt1And8And16FromThreeFavoritesWhileNativeFavesIsOn() throws Exception {
        // Stand-in database: native favourites on; the screen reads the flag from w_ads/nativeFaves.
        Seed.tree("{\"w_ads\": {\"nativeFaves\": true}}");
        DatabaseHandler favorites = new DatabaseHandler(RuntimeEnvironment.getApplication());
        favorites.AddtoFavorite(fav(1, "S1"));
        favorites.AddtoFavorite(fav(2, "S2"));
        ActivityController<ActivityFavorite_> controller = Robolectric.buildActivity(ActivityFavorite_.class).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.list_radio);
        // Two favourites produce two rows and no ad row yet.
        assertEquals(2, list.getAdapter().getItemCount());

        favorites.AddtoFavorite(fav(3, "S3"));
        // The test expects a pause-resume cycle to pick up the row added to the store.
        controller.pause().resume();
        idle();
        // Three favourites plus one ad row at index 1 make 4 rows.
        assertAdRowsAt(list, 4, 1);

        // Ids 4 through 14 bring the total to 14 favourites; 14 plus ad rows at 1, 8 and 16 make
        // 17 rows.
        for (int id = 4; id <= 14; id++) {
            favorites.AddtoFavorite(fav(id, "S" + id));
        }
        controller.pause().resume();
        idle();
        assertAdRowsAt(list, 17, 1, 8, 16);

        // Turning the flag off in the database removes all ad rows without a resume, leaving the
        // 14 favourites.
        FirebaseDatabase.getInstance().getReference("w_ads/nativeFaves").setValue(false);
        idle();
        assertAdRowsAt(list, 14);
    }

    @Test
    public void favoriteStoreAddsFindsRemovesAndListsByStationId() {
        DatabaseHandler favorites = new DatabaseHandler(RuntimeEnvironment.getApplication());
        favorites.AddtoFavorite(fav(7, "Harbor Police"));
        favorites.AddtoFavorite(fav(9, "Airport Tower"));
        // Storing id 7 again replaces its row and moves it after 9, which the ordering checks
        // below depend on.
        favorites.AddtoFavorite(fav(7, "Harbor Police"));

        Station found = favorites.getFavRow("9").get(0);
        assertEquals(9, found.getId());
        assertEquals(12, found.getListeners());
        assertEquals("Airport Tower", found.getDescr());
        assertEquals("Aviation", found.getGenre());
        assertEquals("Dock 9", found.getLocation());
        assertEquals("stream-9", found.getUrl());
        assertEquals("src-9", found.getSource());
        // 1 comes from the seven-argument Station constructor that the store uses for every row.
        assertEquals(1, found.getLayoutType2());
        assertEquals(0, favorites.getFavRow("5").size());

        List<Station> all = favorites.getAllData();
        assertEquals(2, all.size());
        assertEquals(9, all.get(0).getId());
        assertEquals(7, all.get(1).getId());

        // A Station carrying only an id is enough, because removal matches on the id alone.
        favorites.RemoveFav(new Station(7));
        assertEquals(0, favorites.getFavRow("7").size());
        assertEquals(1, favorites.getAllData().size());
        assertEquals(9, favorites.getAllData().get(0).getId());
    }

    /**
     * Checks the total row count, then walks every row: rows listed in adRows must not be view
     * type 1, and every other row must be. For example, rows 4 with adRows {1} expects type 1 at
     * rows 0, 2 and 3.
     */
    private static void assertAdRowsAt(RecyclerView list, int rows, int... adRows) {
        assertEquals(rows, list.getAdapter().getItemCount());
        int next = 0;
        for (int i = 0; i < rows; i++) {
            // adRows must be in ascending order; an index out of order is never matched, so the
            // check fails at that row.
            if (next < adRows.length && adRows[next] == i) {
                assertNotEquals("row " + i, 1, list.getAdapter().getItemViewType(i));
                next++;
            } else {
                assertEquals("row " + i, 1, list.getAdapter().getItemViewType(i));
            }
        }
    }
}
