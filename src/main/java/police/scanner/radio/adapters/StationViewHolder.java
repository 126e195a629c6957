/*
 * Holds one station row's views, found once by id in either constructor, and fills them from a
 * Station in bindToStation. It also builds the row's context menu, which offers a favorite toggle
 * and a share option; the favorite label depends on the favoritesActivity flag set through its
 * setter.
 */
package police.scanner.radio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import police.scanner.radio.R;
import police.scanner.radio.models.Station;

public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    private TextView rowLabel;
    private TextView rowLocation;
    private TextView rowCategory;
    private TextView rowListeners;
    private ImageView rowIcon;
    private ImageView rowFav;
    private CardView rowCard;
    private Activity activity;

    /**
     * False by default, so the menu offers to set a favorite unless a caller marks the holder as
     * part of a favorites list.
     */
    private boolean favoritesActivity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFavoritesActivity(boolean favoritesActivity) {
        this.favoritesActivity = favoritesActivity;
    }

    public StationViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        // Registering here makes a long press on the row build its menu through
        // onCreateContextMenu.
        itemView.setOnCreateContextMenuListener(this);
        rowCard = itemView.findViewById(R.id.row_card);
        rowLabel = itemView.findViewById(R.id.row_label);
        rowLocation = itemView.findViewById(R.id.row_location);
        rowCategory = itemView.findViewById(R.id.row_category);
        rowListeners = itemView.findViewById(R.id.row_listeners);
        rowIcon = itemView.findViewById(R.id.row_logo);
        rowFav = itemView.findViewById(R.id.row_fav);
    }


    public StationViewHolder(View itemView) {
        super(itemView);
        itemView.setOnCreateContextMenuListener(this);
        rowCard = itemView.findViewById(R.id.row_card);
        rowLabel = itemView.findViewById(R.id.row_label);
        rowLocation = itemView.findViewById(R.id.row_location);
        rowCategory = itemView.findViewById(R.id.row_category);
        rowListeners = itemView.findViewById(R.id.row_listeners);
        rowIcon = itemView.findViewById(R.id.row_logo);
        rowFav = itemView.findViewById(R.id.row_fav);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int favoriteResId = favoritesActivity ? R.string.option_unset_favorite : R.string.option_set_favorite;

        // Orders 1 and 2 keep favorite above share; a menu-selection handler must match these item
        // ids.
        menu.add(Menu.NONE, R.id.menu_context_favorite, 1, favoriteResId);
        menu.add(Menu.NONE, R.id.menu_context_share, 2, R.string.option_set_share);
    }

    public CardView getRowCard() {
        return rowCard;
    }

    public TextView getRowLabel() {
        return rowLabel;
    }

    public TextView getRowLocation() {
        return rowLocation;
    }

    public TextView getRowCategory() {
        return rowCategory;
    }

    public TextView getRowListeners() {
        return rowListeners;
    }

    public ImageView getRowIcon() {
        return rowIcon;
    }

    public ImageView getRowFav() {
        return rowFav;
    }

    public void bindToStation(Context context, Station station, View.OnClickListener starClickListener) {
        rowLabel.setText(station.getDescr());

        rowLocation.setText(station.getLocation());
        rowCategory.setText(station.getGenre());
        // The listeners line is filled only for a positive count with a context to format it.
        // Otherwise it is blanked, so a reused row doesn't show another station's count.
        if (station.getListeners() > 0 && context != null) {
            rowListeners.setText(context.getString(R.string.listeners, station.getListeners()));
        } else {
            rowListeners.setText("");
        }
        // getIcon is used directly as a drawable resource id.
        rowIcon.setImageResource(station.getIcon());
        // The star's listener is replaced on each bind, which ties it to the station now shown.
        rowFav.setOnClickListener(starClickListener);
    }
}
