/*
 * Shows a fixed set of eight category names as a two-column grid of cards. Tapping a card opens
 * ActivityRadioByCategory_ with that category's name. init() expects listView to be bound already
 * and builds the list and adapter from the cats array. The activity is captured in onCreate
 * through a weak reference and used as the context for the adapter and layout manager.
 */
package police.scanner.radio.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import police.scanner.radio.R;
import police.scanner.radio.activities.ActivityRadioByCategory_;
import police.scanner.radio.models.Category;

public class FragmentCategory extends Fragment
{

    protected RecyclerView listView;
    /**
     * Array order sets each category's id: position i gets id i+1, so "Aviation" gets 2. Only the
     * name is passed on a tap.
     */
    private String cats[] = new String[]{"Public Safety", "Aviation", "Rail","Amateur Radio", "Marine", "Other", "Special Event", "Disaster Event"};
    /**
     * Captured in onCreate. get() returns null once the activity has been collected.
     */
    private WeakReference<Activity> weakReference;
    private CategoryRecyclerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        weakReference = new WeakReference<Activity>(getActivity());
    }

    protected void init()
    {
        // Called after listView is bound; FragmentCategory_ calls it from onViewChanged.
        populateCategories();
    }

    public void populateCategories()
    {
        // Each call builds a new list and a new adapter, replacing the previous ones.
        List<Category> list = new ArrayList<>();

        for (int i=0; i<cats.length; i++)
        {
            Category cat = new Category();
            cat.setName(cats[i]);
            cat.setId(i+1);
            list.add(cat);
        }

        adapter = new CategoryRecyclerAdapter(weakReference.get(), list);
        // Two columns, so the eight names form four rows.
        listView.setLayoutManager(new GridLayoutManager(weakReference.get(), 2));
        listView.setAdapter(adapter);
    }

    class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        Context mContext;
        private List<Category> categoryItemList;

        public CategoryRecyclerAdapter(Context context, List<Category> itemList)
        {
            this.categoryItemList = itemList;
            this.mContext = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Reads the item at the holder's current adapter position rather than the position
            // argument.
            final Category categoryItem = categoryItemList.get(holder.getAdapterPosition());
            final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            categoryHolder.rowLabel.setText(categoryItem.getName());
            categoryHolder.rowLogo.setImageResource(categoryItem.getIcon());
            // The listener is replaced on every bind, so a recycled card always opens the category
            // it is showing now.
            categoryHolder.rowCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the fragment's current activity, not the weak reference. The category
                    // is identified by its name string alone.
                    ActivityRadioByCategory_.intent(getActivity())
                            .category(categoryItem.getName())
                            .start();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // A null list yields zero rows instead of throwing.
            return categoryItemList != null ? categoryItemList.size() : 0;
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public CardView rowCard;
        public TextView rowLabel;
        public ImageView rowLogo;

        public CategoryViewHolder(View itemView)
        {
            super(itemView);

            // These ids come from lsv_item_category, the layout inflated in onCreateViewHolder.
            rowCard = itemView.findViewById(R.id.row_card);
            rowLabel = itemView.findViewById(R.id.row_label);
            rowLogo = itemView.findViewById(R.id.row_logo);
        }
    }
}
