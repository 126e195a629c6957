// Stand-in for FirebaseUI's database adapter: the options for FirebaseRecyclerAdapter.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

/** The query a FirebaseRecyclerAdapter lists, and the class each row is read as. */
public final class FirebaseRecyclerOptions<T> {
  private final Query query;
  private final Class<T> modelClass;

  private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
    this.query = query;
    this.modelClass = modelClass;
  }

  Query getQuery() {
    return query;
  }

  Class<T> getModelClass() {
    return modelClass;
  }

  public static final class Builder<T> {
    private Query query;
    private Class<T> modelClass;

    /**
     * FirebaseUI's builder also takes a parser, snapshot array or lifecycle owner; this one takes
     * only a query.
     */
    public Builder<T> setQuery(Query query, Class<T> modelClass) {
      this.query = query;
      this.modelClass = modelClass;
      return this;
    }

    public FirebaseRecyclerOptions<T> build() {
      if (query == null) {
        throw new IllegalStateException("Snapshot array cannot be null. Call setQuery or"
            + " setSnapshotArray.");
      }
      return new FirebaseRecyclerOptions<T>(query, modelClass);
    }
  }
}
