// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts plain values (as DataSnapshot.getValue() gives them) to a requested type, following
 * the real client's rules: numbers convert between int, long, double and float (an int must be
 * in range); String and Boolean must already have that type; an object is built with its
 * no-argument constructor and filled through setters (any visibility), public fields, or other
 * fields that a public getter names. Keys with no setter or field are ignored.
 */
final class ClassMapper {

  private ClassMapper() {
  }

  static Object convert(Object value, Type type) {
    if (value == null) {
      return null;
    }
    if (type instanceof Class) {
      return convertToClass(value, (Class<?>) type);
    }
    if (type instanceof ParameterizedType) {
      ParameterizedType pt = (ParameterizedType) type;
      Class<?> raw = (Class<?>) pt.getRawType();
      Type[] args = pt.getActualTypeArguments();
      if (List.class.isAssignableFrom(raw)) {
        if (!(value instanceof List)) {
          throw new DatabaseException("Expected a List while deserializing, but got a "
              + value.getClass());
        }
        List<Object> out = new ArrayList<Object>();
        for (Object item : (List<?>) value) {
          out.add(convert(item, args[0]));
        }
        return out;
      }
      if (Map.class.isAssignableFrom(raw)) {
        if (args[0] != String.class) {
          throw new DatabaseException("Only Maps with string keys are supported, but found Map"
              + " with key type " + args[0]);
        }
        if (!(value instanceof Map)) {
          throw new DatabaseException("Expected a Map while deserializing, but got a "
              + value.getClass());
        }
        Map<String, Object> out = new HashMap<String, Object>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
          out.put((String) e.getKey(), convert(e.getValue(), args[1]));
        }
        return out;
      }
      return convertToClass(value, raw);
    }
    if (type instanceof WildcardType) {
      return convert(value, ((WildcardType) type).getUpperBounds()[0]);
    }
    if (type instanceof TypeVariable) {
      return value;
    }
    throw new DatabaseException("Unsupported type: " + type);
  }

  static Object convertToClass(Object value, Class<?> cls) {
    if (cls == Object.class) {
      return value;
    }
    if (cls == Integer.class || cls == int.class) {
      return toInt(value);
    }
    if (cls == Long.class || cls == long.class) {
      return toLong(value);
    }
    if (cls == Double.class || cls == double.class) {
      return toDouble(value, "double");
    }
    if (cls == Float.class || cls == float.class) {
      return (float) toDouble(value, "float");
    }
    if (cls == Boolean.class || cls == boolean.class) {
      if (value instanceof Boolean) {
        return value;
      }
      throw cannot(value, "boolean");
    }
    if (cls == String.class) {
      if (value instanceof String) {
        return value;
      }
      throw cannot(value, "String");
    }
    if (cls.isPrimitive() || cls == Short.class || cls == Byte.class
        || cls == Character.class) {
      throw new DatabaseException("Deserializing values to " + cls.getSimpleName()
          + " is not supported");
    }
    if (cls.isEnum()) {
      return toEnum(value, cls);
    }
    if (cls.isArray()) {
      throw new DatabaseException("Converting to Arrays is not supported, please use Lists"
          + " instead");
    }
    if (List.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls)) {
      if (cls.isInstance(value)) {
        return value;
      }
      throw new DatabaseException("Expected a " + cls.getSimpleName()
          + " while deserializing, but got a " + value.getClass());
    }
    if (!(value instanceof Map)) {
      throw new DatabaseException("Can't convert object of type " + value.getClass().getName()
          + " to type " + cls.getName());
    }
    return toBean(Nodes.asMap(value), cls);
  }

  private static DatabaseException cannot(Object value, String target) {
    return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
        + " to " + target);
  }

  private static int toInt(Object value) {
    if (value instanceof Integer) {
      return (Integer) value;
    }
    if (value instanceof Long || value instanceof Double) {
      double d = ((Number) value).doubleValue();
      if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
        return ((Number) value).intValue();
      }
      throw new DatabaseException("Numeric value out of 32-bit integer range: " + value
          + ". Did you mean to use a long or double instead of an int?");
    }
    throw cannot(value, "int");
  }

  private static long toLong(Object value) {
    if (value instanceof Integer || value instanceof Long) {
      return ((Number) value).longValue();
    }
    if (value instanceof Double) {
      double d = (Double) value;
      if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
        return (long) d;
      }
      throw new DatabaseException("Numeric value out of 64-bit long range: " + value
          + ". Did you mean to use a double instead of a long?");
    }
    throw cannot(value, "long");
  }

  private static double toDouble(Object value, String target) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    throw cannot(value, target);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object toEnum(Object value, Class cls) {
    if (!(value instanceof String)) {
      throw new DatabaseException("Expected a String while deserializing to enum " + cls
          + " but got a " + value.getClass());
    }
    try {
      return Enum.valueOf(cls, (String) value);
    } catch (IllegalArgumentException e) {
      throw new DatabaseException("Could not find enum value of " + cls.getName()
          + " for value \"" + value + "\"");
    }
  }

  private static Object toBean(Map<String, Object> values, Class<?> cls) {
    Object bean;
    try {
      Constructor<?> constructor = cls.getDeclaredConstructor();
      constructor.setAccessible(true);
      bean = constructor.newInstance();
    } catch (NoSuchMethodException e) {
      throw new DatabaseException("Class " + cls.getName()
          + " does not define a no-argument constructor.");
    } catch (Exception e) {
      throw new DatabaseException("Could not create an instance of " + cls.getName(), e);
    }

    // Properties a public getter or public field exposes, in lower case.
    Set<String> exposed = new HashSet<String>();
    for (Method m : cls.getMethods()) {
      String name = Nodes.getterProperty(m);
      if (name != null) {
        exposed.add(name.toLowerCase());
      }
    }
    for (Field f : cls.getFields()) {
      exposed.add(f.getName().toLowerCase());
    }

    Map<String, Method> setters = new HashMap<String, Method>();
    Map<String, Field> fields = new HashMap<String, Field>();
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        String name = m.getName();
        if (name.startsWith("set") && name.length() > 3 && !Modifier.isStatic(m.getModifiers())
            && m.getReturnType() == Void.TYPE && m.getParameterTypes().length == 1) {
          String property = Nodes.propertyName(name.substring(3));
          if (!setters.containsKey(property)) {
            setters.put(property, m);
          }
        }
      }
      for (Field f : c.getDeclaredFields()) {
        int mod = f.getModifiers();
        if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
            && exposed.contains(f.getName().toLowerCase()) && !fields.containsKey(f.getName())) {
          fields.put(f.getName(), f);
        }
      }
    }

    // A key with neither setter nor field is skipped silently, where the real client logs a
    // warning, or throws when the class has @ThrowOnExtraProperties.
    for (Map.Entry<String, Object> e : values.entrySet()) {
      String key = e.getKey();
      try {
        Method setter = setters.get(key);
        if (setter != null) {
          setter.setAccessible(true);
          setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
          continue;
        }
        Field field = fields.get(key);
        if (field != null) {
          field.setAccessible(true);
          field.set(bean, convert(e.getValue(), field.getGenericType()));
        }
      } catch (DatabaseException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new DatabaseException("Could not set property " + key + " on " + cls.getName(), ex);
      }
    }
    return bean;
  }
}
