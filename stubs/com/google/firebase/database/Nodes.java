// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers for the stored tree. A stored node is null (no data), a String, Boolean, Long or
 * Double leaf, or a non-empty TreeMap of child nodes in key order. Stored maps are never changed
 * after they are built, so snapshots can share them.
 */
final class Nodes {

  /** Firebase key order: keys that are 32-bit integers first, numerically, then the others. */
  static final Comparator<String> KEY_ORDER = new Comparator<String>() {
    @Override
    public int compare(String a, String b) {
      Integer ia = intKey(a);
      Integer ib = intKey(b);
      if (ia != null && ib != null) {
        return ia.compareTo(ib);
      }
      if (ia != null) {
        return -1;
      }
      if (ib != null) {
        return 1;
      }
      return a.compareTo(b);
    }
  };

  private Nodes() {
  }

  static Integer intKey(String key) {
    if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
      return null;
    }
    long n = Long.parseLong(key);
    if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) {
      return null;
    }
    return (int) n;
  }

  /** Splits a path on '/', dropping empty parts, and joins it back: " /a//b/" becomes "a/b". */
  static String cleanPath(String path) {
    StringBuilder sb = new StringBuilder();
    for (String part : path.split("/")) {
      if (part.isEmpty()) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append('/');
      }
      sb.append(part);
    }
    return sb.toString();
  }

  static String[] segments(String path) {
    return path.isEmpty() ? new String[0] : path.split("/");
  }

  static String join(String path, String child) {
    String clean = cleanPath(child);
    if (path.isEmpty()) {
      return clean;
    }
    return clean.isEmpty() ? path : path + "/" + clean;
  }

  /** The node at a relative path below node, or null. */
  static Object childAt(Object node, String path) {
    for (String part : segments(path)) {
      if (!(node instanceof Map)) {
        return null;
      }
      node = ((Map<?, ?>) node).get(part);
    }
    return node;
  }

  /** A copy of node with the node at path replaced by value (null deletes). */
  static Object setAt(Object node, String[] path, int index, Object value) {
    if (index == path.length) {
      return value;
    }
    TreeMap<String, Object> copy = new TreeMap<String, Object>(KEY_ORDER);
    if (node instanceof Map) {
      copy.putAll(asMap(node));
    }
    Object child = setAt(copy.get(path[index]), path, index + 1, value);
    if (child == null) {
      copy.remove(path[index]);
    } else {
      copy.put(path[index], child);
    }
    return copy.isEmpty() ? null : copy;
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> asMap(Object node) {
    return (Map<String, Object>) node;
  }

  /**
   * Turns a value given to setValue into a stored node. Maps, Lists (stored under keys "0", "1",
   * ...), Strings, Booleans, Numbers (whole numbers become Long), enums (their name) and other
   * objects (their public getters and public fields) are accepted. Null entries and empty maps
   * are dropped.
   */
  static Object normalize(Object value) {
    if (value == null || value instanceof String || value instanceof Boolean) {
      return value;
    }
    if (value instanceof Number) {
      return normalizeNumber((Number) value);
    }
    if (value instanceof Character) {
      throw new DatabaseException("Characters are not supported, please use Strings");
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value.getClass().isArray()) {
      throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
    }
    TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
    if (value instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        if (!(e.getKey() instanceof String)) {
          throw new DatabaseException("Maps with non-string keys are not supported");
        }
        putChild(map, (String) e.getKey(), e.getValue());
      }
    } else if (value instanceof List) {
      List<?> list = (List<?>) value;
      for (int i = 0; i < list.size(); i++) {
        putChild(map, String.valueOf(i), list.get(i));
      }
    } else if (value instanceof java.util.Collection) {
      throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
    } else {
      for (Map.Entry<String, Object> e : beanToMap(value).entrySet()) {
        putChild(map, e.getKey(), e.getValue());
      }
    }
    return map.isEmpty() ? null : map;
  }

  private static void putChild(TreeMap<String, Object> map, String key, Object value) {
    String clean = cleanPath(key);
    // Only keys that are empty or hold an inner '/' are rejected here, and outer slashes are
    // trimmed away; the real client rejects any key containing '/', '.', '#', '$', '[' or ']'.
    if (clean.isEmpty() || clean.contains("/")) {
      throw new DatabaseException("Invalid key in object: " + key);
    }
    Object node = normalize(value);
    if (node != null) {
      map.put(clean, node);
    }
  }

  private static Object normalizeNumber(Number n) {
    if (n instanceof Double || n instanceof Float) {
      double d = n.doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d)) {
        throw new DatabaseException("Invalid number: " + d);
      }
      if (d == Math.rint(d) && Math.abs(d) < 9.0E18) {
        return (long) d;
      }
      return d;
    }
    return n.longValue();
  }

  /** An object's properties as Firebase writes them: public getters, then public fields. */
  private static Map<String, Object> beanToMap(Object bean) {
    // Annotations such as @Exclude and @PropertyName are not read in this stub, though the real
    // client honours them when it serializes an object.
    Map<String, Object> out = new HashMap<String, Object>();
    try {
      for (Field f : bean.getClass().getFields()) {
        int mod = f.getModifiers();
        if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
          out.put(f.getName(), f.get(bean));
        }
      }
      for (Method m : bean.getClass().getMethods()) {
        String name = getterProperty(m);
        if (name != null) {
          out.put(name, m.invoke(bean));
        }
      }
    } catch (Exception e) {
      throw new DatabaseException("Could not serialize object of type "
          + bean.getClass().getName(), e);
    }
    return out;
  }

  /** The property a public getter reads, or null if the method is not a getter. */
  static String getterProperty(Method m) {
    String name = m.getName();
    String prefix = name.startsWith("get") ? "get" : name.startsWith("is") ? "is" : null;
    if (prefix == null || name.length() == prefix.length()
        || m.getDeclaringClass() == Object.class
        || Modifier.isStatic(m.getModifiers())
        || m.getParameterTypes().length != 0
        || m.getReturnType() == Void.TYPE) {
      return null;
    }
    return propertyName(name.substring(prefix.length()));
  }

  /** "LayoutType2" becomes "layoutType2" and "URL" becomes "url", as Firebase names them. */
  static String propertyName(String rest) {
    char[] chars = rest.toCharArray();
    for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
      chars[i] = Character.toLowerCase(chars[i]);
    }
    return new String(chars);
  }

  /**
   * A stored node as DataSnapshot.getValue returns it: leaves as they are, maps as HashMaps,
   * except that a map whose keys are all non-negative integers, with the largest below twice
   * the number of keys, becomes an ArrayList (null where a key is missing).
   */
  static Object toPlain(Object node) {
    if (!(node instanceof Map)) {
      return node;
    }
    Map<String, Object> map = asMap(node);
    int max = -1;
    boolean array = true;
    for (String key : map.keySet()) {
      Integer i = intKey(key);
      if (i == null || i < 0) {
        array = false;
        break;
      }
      max = Math.max(max, i);
    }
    if (array && max < 2 * map.size()) {
      List<Object> list = new ArrayList<Object>();
      for (int i = 0; i <= max; i++) {
        list.add(toPlain(map.get(String.valueOf(i))));
      }
      return list;
    }
    Map<String, Object> out = new HashMap<String, Object>();
    for (Map.Entry<String, Object> e : map.entrySet()) {
      out.put(e.getKey(), toPlain(e.getValue()));
    }
    return out;
  }

  /** Firebase value order: null, false, true, numbers, strings, then objects (all equal). */
  static int compareValues(Object a, Object b) {
    int ra = rank(a);
    int rb = rank(b);
    if (ra != rb) {
      return ra < rb ? -1 : 1;
    }
    if (a instanceof Boolean) {
      return ((Boolean) a).compareTo((Boolean) b);
    }
    if (a instanceof Number) {
      if (a instanceof Long && b instanceof Long) {
        return ((Long) a).compareTo((Long) b);
      }
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    if (a instanceof String) {
      return ((String) a).compareTo((String) b);
    }
    return 0;
  }

  private static int rank(Object v) {
    if (v == null) {
      return 0;
    }
    if (v instanceof Boolean) {
      return 1;
    }
    if (v instanceof Number) {
      return 2;
    }
    if (v instanceof String) {
      return 3;
    }
    return 4;
  }
}
