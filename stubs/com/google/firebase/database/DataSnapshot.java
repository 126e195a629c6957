// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data at a location (or seen by a query) at one moment. It never changes. */
public class DataSnapshot {
  private final DatabaseReference ref;
  private final Object node;

  DataSnapshot(DatabaseReference ref, Object node) {
    this.ref = ref;
    this.node = node;
  }

  public boolean exists() {
    return node != null;
  }

  public String getKey() {
    return ref.getKey();
  }

  public DatabaseReference getRef() {
    return ref;
  }

  /** The children, in key order, or in query order for a query's snapshot. */
  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<DataSnapshot>();
    if (node instanceof Map) {
      for (Map.Entry<String, Object> e : Nodes.asMap(node).entrySet()) {
        children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
      }
    }
    return children;
  }

  /**
   * The data as String, Boolean, Long (whole numbers), Double, Map&lt;String, Object&gt; or
   * List&lt;Object&gt; (for children keyed 0, 1, 2...), or null when there is none.
   */
  public Object getValue() {
    return Nodes.toPlain(node);
  }

  /** The data converted to a class (see ClassMapper for the rules), or null when there is none. */
  @SuppressWarnings("unchecked")
  public <T> T getValue(Class<T> valueType) {
    return (T) ClassMapper.convert(Nodes.toPlain(node), valueType);
  }

  /** The data converted to the type named by an anonymous GenericTypeIndicator subclass. */
  @SuppressWarnings("unchecked")
  public <T> T getValue(GenericTypeIndicator<T> t) {
    Type superclass = t.getClass().getGenericSuperclass();
    if (!(superclass instanceof ParameterizedType)
        || ((ParameterizedType) superclass).getRawType() != GenericTypeIndicator.class) {
      throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superclass);
    }
    Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    return (T) ClassMapper.convert(Nodes.toPlain(node), type);
  }

  @Override
  public String toString() {
    return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
  }
}
