/*
 * Robolectric test of app start. It seeds a database tree, launches MainActivity_ with a launcher
 * intent and rotates the activity while the splash is showing. Once the splash ends, it checks the
 * tabs and the top-stations list. A rotation after that must not bring the splash back.
 */
package police.scanner.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import police.scanner.radio.activities.MainActivity_;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTabsAndTopStationsOnceTheSplashEnds() throws Exception {
        // Two top stations under keys 7 and 9, each marked as a content row, so the list below
        // expects exactly two rows in that order.
        Seed.tree("{\"w_ads\": {\"nativeList\": false}, \"app_settings\": {\"minVersion\": 1}, \"w_top_stations\": {"
                + "\"7\": {\"id\": 7, \"descr\": \"Harbor Police\", \"genre\": \"Public Safety\", \"source\": \"bc\", \"layoutType2\": 1},"
                + "\"9\": {\"id\": 9, \"descr\": \"Airport Tower\", \"genre\": \"Aviation\", \"source\": \"bc\", \"layoutType2\": 1}}}");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("police.scanner.radio", MainActivity_.class.getName());
        // Turned while the splash shows: the restored splash is the only one.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, launcher).setup().recreate();
        MainActivity_ activity = controller.get();
        // The splash is counted by tag rather than looked up, so a duplicate splash left by the
        // recreate would show as 2.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> "splash".equals(f.getTag())).count());

        StartApp.waitForSplash(activity);

        // Once waitForSplash returns, no fragment tagged splash may remain.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        RecyclerView list = activity.findViewById(R.id.list_radio);
        // Measuring and laying out the list gives it a size, so the RecyclerView creates the child
        // views that getChildAt reads below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 is key 7 and child 1 is key 9, matching the seeded order.
        assertEquals("Harbor Police", ((TextView) list.getChildAt(0).findViewById(R.id.row_label)).getText().toString());
        assertEquals("Airport Tower", ((TextView) list.getChildAt(1).findViewById(R.id.row_label)).getText().toString());

        // Turned once it has ended: no splash again.
        assertNull(controller.recreate().get().getSupportFragmentManager().findFragmentByTag("splash"));
    }
}
