/*
 * Fills the rows of a ListView from three arrays that share the same positions, reusing a row view
 * when one is passed in and otherwise inflating a new one, then setting its icon, title and
 * subtitle.
 */
package police.scanner.radio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import police.scanner.radio.R;

/**
 * Rows of the about list. The three arrays are paired by position and must be the same length.
 */
public class AdapterAbout extends ArrayAdapter<String> {

    private final String[] title;
    private final String[] subtitle;
    private final Integer[] imageId;

    public AdapterAbout(Context context, String[] title, String[] subtitle, Integer[] imageId) {
        // Only title goes to the superclass, so its length sets the row count; for example, 3
        // titles with 2 subtitles would make row 2 throw ArrayIndexOutOfBoundsException.
        super(context, R.layout.lsv_item_about, title);
        this.title = title;
        this.subtitle = subtitle;
        this.imageId = imageId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as is, and all three views are set on every call, so no values
        // carry over from an earlier position.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.lsv_item_about, parent, false);
        }
        ((ImageView) rowView.findViewById(R.id.row_icon)).setImageResource(imageId[position]);
        ((TextView) rowView.findViewById(R.id.row_title)).setText(title[position]);
        ((TextView) rowView.findViewById(R.id.row_subtitle)).setText(subtitle[position]);
        return rowView;
    }
}
