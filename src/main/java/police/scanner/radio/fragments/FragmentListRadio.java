/*
 * Lists stations from the Firebase node w_top_stations through a StationRecyclerAdapter. A remote
 * boolean at w_ads/nativeList is copied into prefs. When it is false, only stations whose
 * layoutType2 equals 1 are shown; otherwise all stations are shown, ordered by key. Both the
 * adapter and the flag listener start in onResume and stop in onPause. Tapping a station starts
 * MyService_ with the station's details, and the context menu either saves a favorite or shares a
 * store link.
 */
package police.scanner.radio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.adapters.StationRecyclerAdapter;
import police.scanner.radio.listeners.StationClickListener;
import police.scanner.radio.models.Station;
import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.DatabaseHandler;

public class FragmentListRadio extends Fragment
{


    static final String TAG = "FragmentListRadio";

    Preferences_ prefs;

    RecyclerView listView;

    ProgressBar progressBar;

    ProgressDialog progressDialog;

    DatabaseHandler databaseHandler;

    private WeakReference<Activity> weakReference;
    StationRecyclerAdapter adapter;
    AudioManager audioManager;

    DatabaseReference nativeListRef = FirebaseDatabase.getInstance().getReference("w_ads").child("nativeList");

    // Stores the remote "nativeList" flag and reloads the list with it
    ValueEventListener postListener = new ValueEventListener()
    {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
        {
            // A missing or non-boolean value is ignored: prefs stay as they are and the list is
            // not rebuilt.
            if (dataSnapshot != null && dataSnapshot.getValue() instanceof Boolean)
            {
                boolean bool = (boolean) dataSnapshot.getValue();
                // Stores the flag first, because populateRadioAdapter reads it from prefs to
                // choose the query.
                prefs.edit().showNativeList().put(bool).apply();
                populateRadioAdapter();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError)
        {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        weakReference = new WeakReference<Activity>(getActivity());
        databaseHandler = new DatabaseHandler(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Skipped when no adapter exists yet.
        if (adapter != null)
        {
            adapter.startListening();
        }

        // Firebase delivers the current value right after registration, so each resume stores the
        // flag and rebuilds the list once.
        nativeListRef.addValueEventListener(postListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (adapter != null)
        {
            adapter.stopListening();
        }
        // Paired with the registration in onResume, so flag changes do not rebuild the list while
        // the fragment is paused.
        nativeListRef.removeEventListener(postListener);
    }

    protected void init()
    {
        // Long-presses on rows then open a context menu, which onContextItemSelected handles.
        registerForContextMenu(listView);

        populateRadioAdapter();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position;
        try
        {
            // The row is taken from the adapter's stored position. If reading it throws, the item
            // is passed to the default handling.
            position = adapter.getPosition();
        }
        catch (Exception e)
        {
            return super.onContextItemSelected(item);
        }

        final Station station = adapter.getItem(position);

        switch (item.getItemId())
        {
            case R.id.menu_context_favorite:

                // Stores a copy built from the shown station's fields, with -1 in the second
                // constructor slot.
                Station s = new Station(station.getId(), -1, station.getDescr(), station.getGenre(), station.getLocation(), station.getUrl(), station.getSource());
                databaseHandler.AddtoFavorite(s);

                Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                // Redraws the rows after the favorite is saved.
                adapter.notifyDataSetChanged();
                break;

            case R.id.menu_context_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is share_title, the station name and ".\n", followed by
                // share_content and a store link built from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title) + " " + station.getDescr() + ".\n" +
                        getString(R.string.share_content) + " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }
        // Returns true for every item id, so unmatched ids are consumed as well.
        return true;
    }

    private void populateRadioAdapter()
    {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("w_top_stations");
        FirebaseRecyclerOptions<Station> options;
        // By default every station is listed, ordered by key. When showNativeList is false, this
        // is replaced by a filter on layoutType2 equal to 1.
        Query query = dbRef.orderByKey();

        if (!prefs.showNativeList().get())
        {
            query = dbRef.orderByChild("layoutType2").equalTo(1);
        }

        options = new FirebaseRecyclerOptions.Builder<Station>()
                .setQuery(query, Station.class)
                .build();

        LinearLayoutManager manager = new LinearLayoutManager(weakReference.get());
        listView.setLayoutManager(manager);

        if (adapter != null)
        {
            // Stops the old adapter's Firebase listening before replacing it, so two adapters
            // never update at the same time.
            adapter.stopListening();
        }
        // A new adapter is built on every call, because the query is fixed in the options it is
        // given.
        adapter = new StationRecyclerAdapter(options, getActivity());

        adapter.setListener(new StationClickListener()
        {
            @Override
            public void onClick(String action, Station station)
            {
                startStationService(station);
            }
        });

        listView.setAdapter(adapter);
        // Starts listening now. After that, onResume and onPause start and stop it.
        adapter.startListening();
    }

    private void startStationService(Station station)
    {
        Intent i;
        // Any leftover dialog is closed, and errors from dismissing it are ignored.
        if (progressDialog != null)
        {
            try { progressDialog.dismiss();}
            catch (Exception e) {}
        }

        // From Android O on, a foreground service start is required. The service must then call
        // startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The station id is turned into a string by concatenation. The same four extras are
            // sent on both branches.
            i = MyService_.intent(weakReference.get()).action("ACTION_START")
                    .extra("stationId", station.getId() + "")
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr()).get();
            weakReference.get().startForegroundService(i);
        }
        else
        {
            MyService_.intent(weakReference.get()).action("ACTION_START")
                    .extra("stationId", station.getId() + "")
                    .extra("stationUrl", station.getUrl())
                    .extra("stationSource", station.getSource())
                    .extra("stationName", station.getDescr())
                    .start();
        }
    }

}
