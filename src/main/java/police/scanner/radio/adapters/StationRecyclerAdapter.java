/*
 * Shows Firebase-backed Station items in a RecyclerView, mixing station rows (layout type 1) with
 * native-ad rows for other types. A station row passes taps to an optional StationClickListener
 * and records its position on long press. It also shows a star that toggles the station in the
 * local favorites store through DatabaseHandler, which the constructor builds from the given
 * activity along with an AudioManager.
 */
package police.scanner.radio.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseError;

import police.scanner.radio.R;
import police.scanner.radio.listeners.StationClickListener;
import police.scanner.radio.models.Station;
import police.scanner.radio.utilities.DatabaseHandler;

public class StationRecyclerAdapter extends FirebaseRecyclerAdapter<Station, RecyclerView.ViewHolder> {

    private Activity activity;
    private DatabaseHandler databaseHandler;
    /**
     * Adapter position of the last long-pressed row; it is 0 until a long press sets it.
     */
    private int position;

    public void setListener(StationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; taps on a row do nothing while it is null.
     */
    StationClickListener listener;

    AudioManager audioManager;


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public StationRecyclerAdapter(FirebaseRecyclerOptions<Station> options,
                                 Activity activity) {
        super(options);

        this.activity = activity;

        databaseHandler = new DatabaseHandler(activity);

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onError(@NonNull DatabaseError databaseError) {
        super.onError(databaseError);
        // The error is printed in addition to being passed to the base handler.
        databaseError.toException().printStackTrace();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type other than 1 gets an ad row, including 2 to 4 and the larger values that
        // getItemViewType returns.
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native, parent, false);
            return new NativeAdViewHolder(view, parent.getContext());
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_list_radio, parent, false);
            return new StationViewHolder(view);
        }

    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final Station model) {
        if (model.getLayoutType2() != 1) {
            populateAdType((NativeAdViewHolder) viewHolder);
        } else {
            populateStationType((StationViewHolder) viewHolder, model, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: type 3 returns 3 and type 7 returns 7, while 0 or a negative value falls back
        // to the base class's type, which onCreateViewHolder treats as an ad unless it is 1.
        switch (getItem(position).getLayoutType2()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                if (getItem(position).getLayoutType2() > 4) {
                    return getItem(position).getLayoutType2();
                } else {
                    return super.getItemViewType(position);
                }
        }
    }

    private void populateStationType(final StationViewHolder viewHolder, final Station model, final int position) {

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(model.getDescr(), model);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the holder's current adapter position instead of the captured one, which
                // can be stale after items move. Returning false leaves the long press unconsumed,
                // so the view's context menu still opens.
                setPosition(viewHolder.getAdapterPosition());
                return false;
            }
        });

        // An empty getFavRow result means the station is not a favorite; the star is set on every
        // bind so a reused row doesn't keep the previous station's state.
        if (databaseHandler.getFavRow("" + model.getId()).size() == 0) {
            viewHolder.getRowFav().setImageResource(R.drawable.ic_action_nonfavorite_item);
        } else {
            viewHolder.getRowFav().setImageResource(R.drawable.ic_action_favorite_item);
        }

        viewHolder.bindToStation(activity,model, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The store is checked again at click time instead of reusing the bind-time
                // result, so repeated taps alternate between add and remove.
                if (databaseHandler.getFavRow("" + model.getId()).size() == 0) {
                    // Saves a new Station built from the model's fields, with -1 as its second
                    // constructor argument.
                    databaseHandler.AddtoFavorite(new Station(model.getId(), -1, model.getDescr(), model.getGenre(),
                        model.getLocation(), model.getUrl(), model.getSource()));
                    Toast.makeText(activity, activity.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();

                    viewHolder.getRowFav().setImageResource(R.drawable.ic_action_favorite_item);
                } else {
                    // The station to remove is built from the model's id alone.
                    databaseHandler.RemoveFav(new Station(model.getId()));
                    Toast.makeText(activity, activity.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                    viewHolder.getRowFav().setImageResource(R.drawable.ic_action_nonfavorite_item);
                }
            }
        });



    }

    private void populateAdType(NativeAdViewHolder viewHolder) {
        viewHolder.bindAd();
    }

}
