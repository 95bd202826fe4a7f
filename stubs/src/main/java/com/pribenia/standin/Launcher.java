/* Stand-in for the host platform's API (see stubs/README.md): the launcher that runs one job the way the host does. */
package com.pribenia.standin;

import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaGenerationContext;
import com.pribenia.modeling.api.util.MegaPropertyPageStandard;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a repository, makes the named class (no-argument constructor), calls the named method with arguments bound by
 * parameter type, prints what comes back and saves the repository.
 *
 * <pre>
 * Launcher &lt;repo.json&gt; &lt;class&gt; &lt;method&gt; [--object ID] [--arg VALUE]... [--input TEXT] [--param KEY=VALUE[,VALUE...]]...
 *          [--set NAME=VALUE]... [--out FILE]
 * </pre>
 */
public final class Launcher {
  private Launcher() {
  }

  public static void main(String[] args) {
    try {
      job(args);
    } catch (Throwable e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  /** Runs one job and returns everything it printed (stdout and stderr); a failing job throws with that output. */
  public static String run(String... args) {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream capture = new PrintStream(buf, true, StandardCharsets.UTF_8);
    System.setOut(capture);
    System.setErr(capture);
    try {
      job(args);
    } catch (Exception e) {
      capture.flush();
      throw new IllegalStateException("job failed: " + e + "\n" + buf.toString(StandardCharsets.UTF_8), e);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buf.toString(StandardCharsets.UTF_8);
  }

  private static void job(String[] args) throws Exception {
    if (args.length < 3) throw new IllegalArgumentException("usage: <repo.json> <class> <method> [--object ID] [--arg VALUE]... "
        + "[--input TEXT] [--param KEY=VALUE[,VALUE...]]... [--set NAME=VALUE]... [--out FILE]");
    Map<String, String> settings = new LinkedHashMap<>();
    Deque<String> values = new ArrayDeque<>();
    List<String[]> params = new ArrayList<>();
    String object = null, out = null;
    for (int i = 3; i < args.length; i++) {
      String a = args[i], v = i + 1 < args.length ? args[i + 1] : null;
      if (v == null) throw new IllegalArgumentException(a + " needs a value");
      switch (a) {
        case "--object": object = v; break;
        case "--arg": case "--input": values.add(v); break;
        case "--param": params.add(v.split("=", 2)); break;
        case "--set": settings.put(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1)); break;
        case "--out": out = v; break;
        default: throw new IllegalArgumentException("unknown option " + a);
      }
      i++;
    }
    Repository r = Repository.load(new File(args[0]), settings);
    Object target = Class.forName(args[1], true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
    Method m = choose(target.getClass(), args[2], values.size());
    File data = new File(r.env.getLocalApplicationDataPath());
    Map<String, Long> before = files(data);

    List<Object> outputs = new ArrayList<>();
    Class<?>[] types = m.getParameterTypes();
    Object[] call = new Object[types.length];
    boolean objectUsed = false;
    for (int i = 0; i < types.length; i++) {
      Class<?> t = types[i];
      if (MegaObject.class.isAssignableFrom(t)) {
        call[i] = r.getObjectFromID(!objectUsed && object != null ? object : next(values, t));
        objectUsed = true;
        if (!((MegaObject) call[i]).exists()) throw new IllegalArgumentException("no object for parameter " + (i + 1) + " of " + m);
      } else if (t == MegaRoot.class) {
        call[i] = r;
      } else if (t == MegaCollection.class) {
        Coll c = new Coll(r, null, null, null);
        String ids = values.isEmpty() ? "" : values.poll();
        if (!ids.isBlank()) for (String id : ids.trim().split("[\\s,]+")) c.add(id);
        outputs.add(call[i] = c);
      } else if (t == MegaPropertyPageStandard.class) {
        call[i] = page(r);
      } else if (t == MegaGenerationContext.class) {
        call[i] = new MegaGenerationContext() {
        };
      } else if (t == MegaCOMObject.class) {
        call[i] = context(r);
      } else if (t == Analysis.class) {
        call[i] = new Analysis(context(r), r.setting("format", "HTML"));
      } else if (t == Map.class) {
        call[i] = parameters(r, params);
      } else if (t == StringBuffer.class) {
        outputs.add(call[i] = new StringBuffer(m.getName().equals("setAttributeValue") && !values.isEmpty() ? values.poll() : ""));
      } else if (t == Integer[].class) {
        outputs.add(call[i] = new Integer[] {0});
      } else if (t == Object.class) {
        call[i] = value(r, values.poll());
      } else if (t == java.util.Date.class) {
        String v = values.isEmpty() ? "@null" : values.poll().trim();
        call[i] = v.equals("@null") ? null : new java.text.SimpleDateFormat(Item.DATE.substring(0, Math.min(v.length(), Item.DATE.length()))).parse(v);
      } else {
        Object v = Bridge.convert(values.isEmpty() ? (t == String.class ? "" : 0) : values.poll(), t, r);
        if (v != null && v.getClass() == Object.class) throw new IllegalArgumentException("cannot pass a value as " + t.getName() + " to " + m);
        call[i] = v;
      }
    }

    Object result;
    try {
      result = m.invoke(target, call);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
    if (m.getReturnType() != void.class) System.out.println("result: " + (result instanceof Object[] ? Arrays.toString((Object[]) result)
        : result instanceof ReportContent ? ((ReportContent) result).toText(r) : result));
    for (Object o : outputs) {
      if (o instanceof StringBuffer) System.out.println("out:\n" + o);
      else if (o instanceof Coll) System.out.println("collection: " + o);
      else System.out.println("flag: " + ((Integer[]) o)[0]);
    }
    files(data).forEach((f, t) -> {
      if (!t.equals(before.get(f))) System.out.println("file: " + f);
    });
    File saved = out == null ? r.file : new File(out);
    r.save(saved);
    System.out.println("saved: " + saved);
  }

  /** The public method of that name; among overloads, the one whose value parameters match the --arg count, else the longest. */
  private static Method choose(Class<?> c, String name, int nValues) {
    Method best = null;
    for (Method m : c.getMethods()) {
      if (m.getName().equals(name) && (best == null || score(m, nValues) > score(best, nValues))) best = m;
    }
    if (best == null) throw new IllegalArgumentException("no public method " + name + " in " + c.getName());
    return best;
  }

  private static int score(Method m, int nValues) {
    long n = Arrays.stream(m.getParameterTypes()).filter(t -> t == Object.class || t == String.class || t == MegaCollection.class
        || t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class).count();
    return (n == nValues ? 100 : 0) + m.getParameterCount();
  }

  private static String next(Deque<String> values, Class<?> t) {
    if (values.isEmpty()) throw new IllegalArgumentException("missing --object or --arg for a " + t.getSimpleName() + " parameter");
    return values.poll();
  }

  /** "@wizard", "@page", "@context", "@null"; an existing object's id gives the object; "short:N", "int:N", "bool:B" typed; else the text. */
  private static Object value(Repository r, String v) {
    if (v == null || v.equals("@null")) return null;
    if (v.equals("@wizard")) return wizard(r);
    if (v.equals("@page")) return page(r);
    if (v.equals("@context")) return context(r);
    if (r.find(v) != null) return r.getObjectFromID(v);
    return typed(v);
  }

  static Object typed(String v) {
    if (v == null) return null;
    if (v.startsWith("short:")) return Short.valueOf(v.substring(6));
    if (v.startsWith("int:")) return Integer.valueOf(v.substring(4));
    if (v.startsWith("bool:")) return Boolean.valueOf(v.substring(5));
    return v;
  }

  /** The settings under a prefix, found by name or by the 12 characters of an id. */
  private static Object setting(Repository r, String prefix, String name) {
    for (Map.Entry<String, String> e : r.settings.entrySet()) {
      if (!e.getKey().startsWith(prefix)) continue;
      String k = e.getKey().substring(prefix.length()), a = Id.abs(k);
      if (k.equals(name) || a != null && a.equals(Id.abs(name))) return typed(e.getValue());
    }
    return null;
  }

  /** The wizard information: getID = setting wizard.id; Cookie(...) = an object reading the settings cookie.<attribute>. */
  private static Com wizard(Repository r) {
    Com cookie = new Com() {
      @Override
      protected Object call(String name, Object[] args) {
        return setting(r, "cookie.", name);
      }
    };
    return Com.of((name, a) -> {
      if (name.equals("getID")) return r.setting("wizard.id", "");
      if (name.equals("Cookie")) return cookie;
      throw Com.unsupported(name + " on the wizard information");
    });
  }

  /** The analysis or generation context: property <Name> = setting context.<Name>. */
  private static Com context(Repository r) {
    return new Com() {
      @Override
      protected Object call(String name, Object[] args) {
        if (!isMemberName(name)) throw unsupported(name + " on the context (set context." + name + ")");
        return setting(r, "context.", name);
      }

      @Override
      public boolean isMemberName(String name) {
        return r.settings.containsKey("context." + name);
      }
    };
  }

  /** The property page: Component().PushedButton() = setting page.button, Value() = page.value; basedObj template() = page.template. */
  private static MegaPropertyPageStandard page(Repository r) {
    Com component = Com.of((name, a) -> {
      if (name.equals("PushedButton")) return r.setting("page.button", "");
      throw Com.unsupported(name + " on the page component");
    });
    Com control = Com.of((name, a) -> {
      if (name.equals("Component")) return component;
      if (name.equals("Value")) return r.setting("page.value", "");
      throw Com.unsupported(name + " on the page control");
    });
    Com based = Com.of((name, a) -> {
      if (name.equals("template")) return r.getObjectFromID(r.setting("page.template", ""));
      throw Com.unsupported(name + " on the page");
    });
    return new MegaPropertyPageStandard(r, control, based);
  }

  /** --param KEY=V1,V2: one AnalysisParameter of those values (objects for ids) added under KEY. */
  private static Map<String, List<AnalysisParameter>> parameters(Repository r, List<String[]> params) {
    Map<String, List<AnalysisParameter>> map = new HashMap<>();
    for (String[] p : params) {
      List<Object> vals = new ArrayList<>();
      for (String v : p.length > 1 ? p[1].split(",(?![^\\[]*\\])") : new String[0]) vals.add(value(r, v.trim()));
      map.computeIfAbsent(p[0], k -> new ArrayList<>()).add(new AnalysisParameter(vals));
    }
    return map;
  }

  private static Map<String, Long> files(File dir) {
    Map<String, Long> m = new HashMap<>();
    File[] fs = dir.listFiles();
    if (fs != null) for (File f : fs) if (f.isFile()) m.put(f.getPath(), f.lastModified());
    return m;
  }
}
