/* Stand-in for the host platform's API (see stubs/README.md): the COM bridge to a Java object (macros, wrapped objects). */
package com.pribenia.standin;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls the wrapped object's public method of the invoked name (matched by name and argument count). */
public final class Bridge extends Com {
  private static final Object NO = new Object();
  final Object target;
  final Repository r;
  final String what;

  /** what = the macro's id, named in errors when target is null (the macro names no Java class). */
  public Bridge(Object target, Repository r, String what) {
    this.target = target;
    this.r = r;
    this.what = what;
  }

  @Override
  protected Object call(String name, Object[] args) {
    if (target == null) throw unsupported(name + " (" + what + " names no Java class)");
    return invoke(target, name, args, r);
  }

  /** A method, else a getter get<Name>, else a public field. */
  @Override
  public Object invokePropertyGet(String name, Object... args) {
    if (target != null && !has(target, name)) {
      if (has(target, "get" + name)) return invoke(target, "get" + name, args, r);
      try {
        return target.getClass().getField(name).get(target);
      } catch (ReflectiveOperationException e) {
        throw unsupported(name + " on " + target.getClass().getName());
      }
    }
    return call(name, args);
  }

  /** A method, else a setter set<Name>, else a public field. */
  @Override
  public void invokePropertyPut(String name, Object... args) {
    if (target != null && !has(target, name)) {
      if (has(target, "set" + name)) {
        invoke(target, "set" + name, args, r);
        return;
      }
      try {
        Field f = target.getClass().getField(name);
        f.set(target, convert(args[0], f.getType(), r));
        return;
      } catch (ReflectiveOperationException e) {
        throw unsupported(name + " on " + target.getClass().getName());
      }
    }
    call(name, args);
  }

  @Override
  public boolean isMemberName(String name) {
    return target != null && has(target, name);
  }

  @Override
  public boolean isEmpty() {
    return target == null;
  }

  static boolean has(Object target, String name) {
    for (Method m : target.getClass().getMethods()) if (m.getName().equals(name)) return true;
    return false;
  }

  /** Calls target.name(args): the first public method of that name and arity whose parameters take the arguments. */
  static Object invoke(Object target, String name, Object[] args, Repository r) {
    Object[] a = args == null ? new Object[0] : args;
    for (int lenient = 0; lenient < 2; lenient++) {
      for (Method m : target.getClass().getMethods()) {
        if (!m.getName().equals(name) || m.getParameterCount() != a.length) continue;
        Object[] conv = new Object[a.length];
        boolean ok = true;
        for (int i = 0; i < a.length && ok; i++) {
          conv[i] = lenient == 0 ? strict(a[i], m.getParameterTypes()[i]) : convert(a[i], m.getParameterTypes()[i], r);
          ok = conv[i] != NO;
        }
        if (!ok) continue;
        try {
          m.setAccessible(true);
          return m.invoke(target, conv);
        } catch (InvocationTargetException e) {
          Throwable c = e.getCause();
          if (c instanceof RuntimeException) throw (RuntimeException) c;
          if (c instanceof Error) throw (Error) c;
          throw new IllegalStateException(c);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw unsupported(name + " with " + a.length + " argument(s) on " + target.getClass().getName());
  }

  private static Object strict(Object v, Class<?> t) {
    if (v == null) return t.isPrimitive() ? NO : null;
    if (t.isInstance(v) || t.isPrimitive() && box(t).isInstance(v)) return v;
    return NO;
  }

  /** Lenient: unwraps bridges, numbers to any numeric type, texts to numbers/booleans, ids to objects. */
  static Object convert(Object v, Class<?> t, Repository r) {
    if (v instanceof Bridge && !t.isInstance(v)) v = ((Bridge) v).target;
    if (v == null) {
      if (!t.isPrimitive()) return null;
      return t == boolean.class ? Boolean.FALSE : t == char.class ? NO : convert(0, t, r);
    }
    Class<?> b = t.isPrimitive() ? box(t) : t;
    if (b.isInstance(v)) return v;
    String s = v.toString().trim();
    try {
      if (Number.class.isAssignableFrom(b) || b == Number.class) {
        Number n = v instanceof Number ? (Number) v : v instanceof String ? Double.valueOf(s) : null;
        if (n == null) return NO;
        if (b == Integer.class) return n.intValue();
        if (b == Short.class) return n.shortValue();
        if (b == Long.class) return n.longValue();
        if (b == Double.class || b == Number.class) return n.doubleValue();
        if (b == Float.class) return n.floatValue();
        if (b == Byte.class) return n.byteValue();
        return NO;
      }
    } catch (NumberFormatException e) {
      return NO;
    }
    if (b == Boolean.class) return v instanceof Number ? ((Number) v).intValue() != 0 : s.equals("1") || s.equalsIgnoreCase("true");
    if (b == String.class && (v instanceof Number || v instanceof Boolean || v instanceof Id || v instanceof CharSequence)) return s;
    if (MegaObject.class.isAssignableFrom(b) && r != null && b.isAssignableFrom(Item.class) && (v instanceof String || v instanceof Id)) return r.getObjectFromID(v);
    if (b == Object.class || b == MegaCOMObject.class && v instanceof MegaCOMObject) return v;
    return NO;
  }

  private static Class<?> box(Class<?> t) {
    if (t == int.class) return Integer.class;
    if (t == short.class) return Short.class;
    if (t == long.class) return Long.class;
    if (t == double.class) return Double.class;
    if (t == float.class) return Float.class;
    if (t == boolean.class) return Boolean.class;
    if (t == byte.class) return Byte.class;
    return Character.class;
  }

  /** Wraps a plain Java object in a bridge; host objects, texts, numbers, dates and the like pass as they are. */
  static Object wrap(Object v, Repository r) {
    if (v == null || v instanceof MegaCOMObject || v.getClass().getName().startsWith("java.")) return v;
    return new Bridge(v, r, v.getClass().getName());
  }
}
