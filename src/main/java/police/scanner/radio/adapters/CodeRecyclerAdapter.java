/*
 * Shows Firebase-backed Code items in a RecyclerView that mixes two kinds of rows. getItemViewType
 * returns each item's getLayoutType2, onCreateViewHolder inflates a code row for 1 and a native-ad
 * row for any other value, and onBindViewHolder casts the holder by the same value.
 */
package police.scanner.radio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import police.scanner.radio.R;
import police.scanner.radio.models.Code;

public class CodeRecyclerAdapter extends FirebaseRecyclerAdapter<Code, RecyclerView.ViewHolder> {


    public CodeRecyclerAdapter(FirebaseRecyclerOptions<Code> options) {
        super(options);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native, parent, false);
            // The ad holder receives the parent's context, which bindAd needs to build its ad
            // loader.
            return new NativeAdViewHolder(view, parent.getContext());
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_list_code, parent, false);
            return new CodeViewHolder(view);
        }

    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Code model) {
        // This reads the same field as getItemViewType for the same item, so a value of 1 meets a
        // CodeViewHolder here and any other value meets an ad holder.
        if (model.getLayoutType2() != 1) {
            populateAdType((NativeAdViewHolder) viewHolder);
        } else {
            populateCodeType((CodeViewHolder) viewHolder, model, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayoutType2();
    }

    protected void populateCodeType(CodeViewHolder viewHolder, Code model, int position) {

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        viewHolder.bindToCode(model);
    }

    private void populateAdType(NativeAdViewHolder viewHolder) {
        viewHolder.bindAd();
    }

}
