// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One in-memory tree shared by the whole process, with its listeners. Listeners are always called
 * later on the main thread, through the main Looper, in the order the events arose; data is
 * captured when an event arises. Writes may come from any thread.
 */
public class FirebaseDatabase {
  private static FirebaseDatabase instance;

  /** The stored tree (see Nodes). Replaced on every write, never changed in place. */
  private Object root;
  /** Active listeners, in the order they were added. */
  private final List<Registration> registrations = new ArrayList<Registration>();

  private FirebaseDatabase() {
  }

  public static synchronized FirebaseDatabase getInstance() {
    if (instance == null) {
      instance = new FirebaseDatabase();
    }
    return instance;
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(this, "");
  }

  public DatabaseReference getReference(String path) {
    // The path is only trimmed of empty parts in this stub; the real client throws on invalid
    // characters such as '.', '#', '$', '[' or ']'.
    return new DatabaseReference(this, Nodes.cleanPath(path));
  }

  /** A listener attached to a query. */
  static final class Registration {
    static final int VALUE = 0;
    static final int SINGLE = 1;
    static final int CHILD = 2;

    final Query query;
    final Object listener;
    final int kind;
    /** False once removed; events already posted are then dropped. */
    volatile boolean active = true;
    /** The view last reported: the node for value listeners, the children for child ones. */
    Object last;

    Registration(Query query, Object listener, int kind) {
      this.query = query;
      this.listener = listener;
      this.kind = kind;
    }
  }

  synchronized void addRegistration(Query query, Object listener, int kind) {
    if (listener == null) {
      throw new NullPointerException("listener must not be null");
    }
    Registration reg = new Registration(query, listener, kind);
    registrations.add(reg);
    Object view = viewOf(query);
    if (kind == Registration.CHILD) {
      Map<String, Object> children = childrenOf(view);
      reg.last = children;
      post(reg, childEvents(reg, Collections.<String, Object>emptyMap(), children));
    } else {
      reg.last = view;
      post(reg, Collections.singletonList(valueEvent(reg, view)));
    }
  }

  /**
   * Detaches value and child listeners equal to listener at the query's location: those on the
   * same query, or on any query there when called on a plain location. Listeners added with
   * addListenerForSingleValueEvent are not matched, as in the real client.
   */
  synchronized void removeRegistrations(Query query, Object listener) {
    for (int i = registrations.size() - 1; i >= 0; i--) {
      Registration reg = registrations.get(i);
      if (reg.kind != Registration.SINGLE && reg.listener.equals(listener)
          && reg.query.path.equals(query.path)
          && (query.isDefault() || reg.query.sameSpec(query))) {
        reg.active = false;
        registrations.remove(i);
      }
    }
  }

  synchronized void write(String path, Object value, final DatabaseReference.CompletionListener
      done, final DatabaseReference ref) {
    Object node = Nodes.normalize(value);
    root = Nodes.setAt(root, Nodes.segments(path), 0, node);
    if (path.isEmpty() && node == null) {
      // Test reset: nothing is left to listen to, and no stale listener hears about it.
      for (Registration reg : registrations) {
        reg.active = false;
      }
      registrations.clear();
    }
    for (Registration reg : new ArrayList<Registration>(registrations)) {
      if (reg.kind == Registration.SINGLE) {
        continue;
      }
      Object view = viewOf(reg.query);
      if (reg.kind == Registration.VALUE) {
        if (!same(view, reg.last)) {
          reg.last = view;
          post(reg, Collections.singletonList(valueEvent(reg, view)));
        }
      } else {
        Map<String, Object> children = childrenOf(view);
        @SuppressWarnings("unchecked")
        Map<String, Object> old = (Map<String, Object>) reg.last;
        List<Runnable> events = childEvents(reg, old, children);
        reg.last = children;
        if (!events.isEmpty()) {
          post(reg, events);
        }
      }
    }
    if (done != null) {
      mainHandler().post(new Runnable() {
        @Override
        public void run() {
          // The error passed here is always null, so every write is reported as succeeding; the
          // real client can pass an error, such as a denied permission.
          done.onComplete(null, ref);
        }
      });
    }
  }

  private Object viewOf(Query query) {
    return query.view(Nodes.childAt(root, query.path));
  }

  private static Map<String, Object> childrenOf(Object view) {
    if (view instanceof Map) {
      return new LinkedHashMap<String, Object>(Nodes.asMap(view));
    }
    return Collections.emptyMap();
  }

  private static boolean same(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  private Runnable valueEvent(final Registration reg, Object view) {
    final DataSnapshot snapshot = new DataSnapshot(reg.query.getRef(), view);
    return new Runnable() {
      @Override
      public void run() {
        if (reg.kind == Registration.SINGLE) {
          reg.active = false;
          synchronized (FirebaseDatabase.this) {
            registrations.remove(reg);
          }
        }
        ((ValueEventListener) reg.listener).onDataChange(snapshot);
      }
    };
  }

  /**
   * The child events that turn old into now, in the real client's order: removed, added, moved,
   * changed. Each carries the key of the child before it in the new order (null if first). A
   * child moves when the value it is ordered by changes its place.
   */
  private List<Runnable> childEvents(Registration reg, Map<String, Object> old,
      Map<String, Object> now) {
    final ChildEventListener listener = (ChildEventListener) reg.listener;
    DatabaseReference ref = reg.query.getRef();
    Map<String, String> oldPrev = previousKeys(old);
    Map<String, String> newPrev = previousKeys(now);
    List<Runnable> events = new ArrayList<Runnable>();

    for (Map.Entry<String, Object> e : old.entrySet()) {
      if (!now.containsKey(e.getKey())) {
        final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
        events.add(new Runnable() {
          @Override
          public void run() {
            listener.onChildRemoved(s);
          }
        });
      }
    }
    for (Map.Entry<String, Object> e : now.entrySet()) {
      if (!old.containsKey(e.getKey())) {
        final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
        final String prev = newPrev.get(e.getKey());
        events.add(new Runnable() {
          @Override
          public void run() {
            listener.onChildAdded(s, prev);
          }
        });
      }
    }
    List<Runnable> changed = new ArrayList<Runnable>();
    for (Map.Entry<String, Object> e : now.entrySet()) {
      String key = e.getKey();
      if (old.containsKey(key) && !e.getValue().equals(old.get(key))) {
        final DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
        final String prev = newPrev.get(key);
        if (reg.query.orderBy == Query.ORDER_CHILD && !same(prev, oldPrev.get(key))
            && !same(Nodes.childAt(e.getValue(), reg.query.orderChild),
                Nodes.childAt(old.get(key), reg.query.orderChild))) {
          events.add(new Runnable() {
            @Override
            public void run() {
              listener.onChildMoved(s, prev);
            }
          });
        }
        changed.add(new Runnable() {
          @Override
          public void run() {
            listener.onChildChanged(s, prev);
          }
        });
      }
    }
    events.addAll(changed);
    return events;
  }

  private static Map<String, String> previousKeys(Map<String, Object> children) {
    Map<String, String> prev = new HashMap<String, String>();
    String last = null;
    for (String key : children.keySet()) {
      prev.put(key, last);
      last = key;
    }
    return prev;
  }

  /** Runs the events on the main thread, stopping if the listener is removed meanwhile. */
  private static void post(final Registration reg, final List<Runnable> events) {
    mainHandler().post(new Runnable() {
      @Override
      public void run() {
        for (Runnable event : events) {
          if (!reg.active) {
            return;
          }
          event.run();
        }
      }
    });
  }

  private static Handler mainHandler() {
    return new Handler(Looper.getMainLooper());
  }
}
