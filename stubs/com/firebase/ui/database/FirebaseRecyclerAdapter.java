// Stand-in for FirebaseUI's database adapter: a RecyclerView adapter over a query's children.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the children of a query, in query order, while listening. Every change to the query's
 * data replaces the rows and calls notifyDataSetChanged.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  private final Query query;
  private final Class<T> modelClass;
  private final List<DataSnapshot> snapshots = new ArrayList<DataSnapshot>();
  private ValueEventListener listener;

  public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
    this.query = options.getQuery();
    this.modelClass = options.getModelClass();
  }

  /** Starts following the query; calling it again while listening does nothing. */
  public void startListening() {
    if (listener != null) {
      return;
    }
    // Follows whole values and rebinds every row on each change, where FirebaseUI follows child
    // events and notifies only the rows inserted, changed, moved or removed.
    listener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        snapshots.clear();
        for (DataSnapshot child : snapshot.getChildren()) {
          snapshots.add(child);
        }
        notifyDataSetChanged();
      }

      @Override
      public void onCancelled(DatabaseError error) {
        onError(error);
      }
    };
    query.addValueEventListener(listener);
  }

  /** Stops following the query and empties the list. */
  public void stopListening() {
    if (listener != null) {
      query.removeEventListener(listener);
      listener = null;
    }
    snapshots.clear();
    notifyDataSetChanged();
  }

  /** The row at position, read with DataSnapshot.getValue(modelClass). */
  public T getItem(int position) {
    return snapshots.get(position).getValue(modelClass);
  }

  public DatabaseReference getRef(int position) {
    return snapshots.get(position).getRef();
  }

  @Override
  public int getItemCount() {
    return snapshots.size();
  }

  @Override
  public final void onBindViewHolder(VH holder, int position) {
    onBindViewHolder(holder, position, getItem(position));
  }

  protected abstract void onBindViewHolder(VH holder, int position, T model);

  /** Called when the query is cancelled. Does nothing unless overridden. */
  public void onError(DatabaseError error) {
  }
}
