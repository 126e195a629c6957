// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location plus an optional order (by key or by a child's value) and optional bounds on the
 * ordered value. Each method returns a new query; a query itself never changes.
 */
public class Query {
  static final int ORDER_NONE = 0;
  static final int ORDER_KEY = 1;
  static final int ORDER_CHILD = 2;

  final FirebaseDatabase db;
  final String path;
  final int orderBy;
  final String orderChild;
  final boolean hasStart;
  final Object start;
  final boolean hasEnd;
  final Object end;

  Query(FirebaseDatabase db, String path) {
    this(db, path, ORDER_NONE, null, false, null, false, null);
  }

  private Query(FirebaseDatabase db, String path, int orderBy, String orderChild,
      boolean hasStart, Object start, boolean hasEnd, Object end) {
    this.db = db;
    this.path = path;
    this.orderBy = orderBy;
    this.orderChild = orderChild;
    this.hasStart = hasStart;
    this.start = start;
    this.hasEnd = hasEnd;
    this.end = end;
  }

  public Query orderByKey() {
    checkNoOrder();
    return new Query(db, path, ORDER_KEY, null, hasStart, start, hasEnd, end);
  }

  public Query orderByChild(String childPath) {
    if (childPath == null) {
      throw new NullPointerException("Key can't be null");
    }
    // Only null is rejected here; the real client also refuses child paths such as "$key" and
    // paths with invalid characters.
    checkNoOrder();
    return new Query(db, path, ORDER_CHILD, Nodes.cleanPath(childPath), hasStart, start, hasEnd,
        end);
  }

  public Query startAt(String value) {
    return withStart(value);
  }

  public Query endAt(String value) {
    return withEnd(value);
  }

  public Query equalTo(String value) {
    return withStart(value).withEnd(value);
  }

  public Query equalTo(double value) {
    return withStart(value).withEnd(value);
  }

  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    db.addRegistration(this, listener, FirebaseDatabase.Registration.VALUE);
    return listener;
  }

  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    db.addRegistration(this, listener, FirebaseDatabase.Registration.SINGLE);
  }

  public ChildEventListener addChildEventListener(ChildEventListener listener) {
    db.addRegistration(this, listener, FirebaseDatabase.Registration.CHILD);
    return listener;
  }

  public void removeEventListener(ValueEventListener listener) {
    db.removeRegistrations(this, listener);
  }

  public void removeEventListener(ChildEventListener listener) {
    db.removeRegistrations(this, listener);
  }

  public DatabaseReference getRef() {
    return new DatabaseReference(db, path);
  }

  private void checkNoOrder() {
    if (orderBy != ORDER_NONE) {
      throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
    }
  }

  private Query withStart(Object value) {
    if (hasStart) {
      throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
    }
    checkBound(value);
    return new Query(db, path, orderBy, orderChild, true, Nodes.normalize(value), hasEnd, end);
  }

  private Query withEnd(Object value) {
    if (hasEnd) {
      throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
    }
    checkBound(value);
    return new Query(db, path, orderBy, orderChild, hasStart, start, true, Nodes.normalize(value));
  }

  private void checkBound(Object value) {
    if (orderBy == ORDER_KEY && !(value instanceof String)) {
      throw new IllegalArgumentException("You must use startAt(String value), endAt(String value)"
          + " or equalTo(String value) in combination with orderByKey(). Other type of values"
          + " or using the version with 2 parameters is not supported");
    }
  }

  /** True when this query reads the location as it is, with no order or bounds. */
  boolean isDefault() {
    return orderBy == ORDER_NONE && !hasStart && !hasEnd;
  }

  boolean sameSpec(Query other) {
    return path.equals(other.path) && orderBy == other.orderBy
        && equal(orderChild, other.orderChild)
        && hasStart == other.hasStart && equal(start, other.start)
        && hasEnd == other.hasEnd && equal(end, other.end);
  }

  private static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * What this query sees of the node stored at its location: the node itself for a plain
   * location, otherwise the children that pass the bounds in query order (null if none).
   */
  Object view(Object node) {
    if (isDefault()) {
      return node;
    }
    if (!(node instanceof Map)) {
      return (hasStart || hasEnd) ? null : node;
    }
    List<Map.Entry<String, Object>> children = new ArrayList<Map.Entry<String, Object>>();
    for (Map.Entry<String, Object> e : Nodes.asMap(node).entrySet()) {
      Object value = orderValue(e);
      if (hasStart && compareBound(e.getKey(), value, start) < 0) {
        continue;
      }
      if (hasEnd && compareBound(e.getKey(), value, end) > 0) {
        continue;
      }
      children.add(e);
    }
    if (orderBy == ORDER_CHILD) {
      // The stored map is already in key order, and the sort is stable, so ties stay by key.
      Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
        @Override
        public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
          return Nodes.compareValues(orderValue(a), orderValue(b));
        }
      });
    }
    LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
    for (Map.Entry<String, Object> e : children) {
      out.put(e.getKey(), e.getValue());
    }
    return out.isEmpty() ? null : out;
  }

  /** The value a child is ordered by: its child at orderChild, or nothing (no priorities). */
  private Object orderValue(Map.Entry<String, Object> child) {
    return orderBy == ORDER_CHILD ? Nodes.childAt(child.getValue(), orderChild) : null;
  }

  private int compareBound(String key, Object value, Object bound) {
    if (orderBy == ORDER_KEY) {
      return Nodes.KEY_ORDER.compare(key, (String) bound);
    }
    return Nodes.compareValues(value, bound);
  }

  @Override
  public String toString() {
    return "Query(/" + path + ")";
  }
}
