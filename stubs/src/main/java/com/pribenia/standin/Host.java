/* Stand-in for the host platform's API (see stubs/README.md): the host functions called by name, in their plainest form. */
package com.pribenia.standin;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.codehaus.jackson.node.ObjectNode;

/** Host functions reached through callFunction / invokeFunction / callMethod on the root, the environment and objects. */
final class Host {
  private static final String DAY = "(\\d{4}-\\d\\d-\\d\\d(?:[ T]\\d\\d:\\d\\d)?)";
  private static final Pattern SCHEDULE = Pattern.compile("(?i)\\s*(?:once\\s+" + DAY + "|every\\s+(\\d+)\\s+(minute|hour|day|week|month|year)s?"
      + "(?:\\s+from\\s+" + DAY + ")?(?:\\s+times\\s+(\\d+))?(?:\\s+until\\s+" + DAY + ")?)\\s*");
  private static final Pattern COMPARE = Pattern.compile("(?s)(.+?)\\s*(<>|!=|=)\\s*(.*)");

  private Host() {
  }

  /** True when name is the function's id (any label) or its plain word (any case). */
  private static boolean is(String name, String abs, String word) {
    return abs != null && abs.equals(Id.abs(name)) || name.trim().equalsIgnoreCase(word);
  }

  private static Object arg(Object[] a, int i) {
    return a != null && a.length > i ? a[i] : null;
  }

  static Object onRoot(Repository r, String name, Object[] a) {
    if (is(name, "U7afnoxbAPw0", "MessageBox")) {
      String caption = a.length > 1 ? String.valueOf(a[1]) : "";
      System.out.println("[MessageBox] " + (caption.isEmpty() ? "" : caption + ": ") + a[0]);
      return Integer.valueOf(r.setting("answer.MessageBox", "6"));
    }
    if (is(name, "R2mHVReGFP46", "WFQuery")) return rights(r, r.find(arg(a, 1)));
    if (is(name, "EM5uQHEcGvTL", "ProcessNextScheduledDateTime")) return nextSchedule((String) a[0], (Date) a[1], ((Number) a[3]).intValue());
    if (is(name, "qPOxU((5G1V7", "DateTimeToString")) return dateToString((Date) a[0], (String) a[1]);
    if (is(name, null, "RequestQuery")) {
      System.out.println("[RequestQuery] " + names(a[0]));
      String ids = r.setting("answer.RequestQuery", "");
      if (ids.isBlank()) return null;
      Coll c = new Coll(r, null, null, null);
      for (String id : ids.trim().split("[\\s,]+")) c.add(id);
      return c;
    }
    if (is(name, null, "SessionContextSetDesktop")) {
      r.settings.put("session.desktop", String.valueOf(a[0]));
      return null;
    }
    if (is(name, "Y1wjJfRHGnJB", "GetJSONCommand")) {
      ObjectNode cmd = Repository.JSON.createObjectNode();
      cmd.putObject("button").put("action", describe(r, a[0]));
      ObjectNode n = Repository.JSON.createObjectNode();
      n.putArray("commands").add(cmd);
      return n.toString();
    }
    if (is(name, "r1wjamRHGnNB", "GetJSONParameterizedTool") || is(name, "U86Gxp60LLuE", "GetJSONMacro")
        || is(name, "(XWh0Yh1LLDO", "GetJSONCodeTemplate")) return describe(r, a[0]).toString();
    return byFunctionObject(r, null, name, a);
  }

  static Object onEnv(Repository r, String name, Object[] a) {
    if (is(name, null, "isAvailable")) return available(r, a[0]) ? 1 : 0;
    if (is(name, null, "SuspensionManager")) return Com.of((n, x) -> {
      if (!n.equalsIgnoreCase("Discard")) throw Com.unsupported(n + " on the suspension manager");
      return null;
    });
    if (is(name, null, "getlocalestring")) return localeString((String) a[0], ((Number) a[1]).intValue());
    throw Com.unsupported(name + " on the environment");
  }

  static Object onObject(Item it, String name, Object[] a) {
    Repository r = it.r;
    if (is(name, null, "IsSubClassOf")) return it.o != null && r.subClass(it.o.id.abs, r.key(a[0]), 0);
    if (is(name, null, "ConditionEvaluate")) return condition(it, (String) a[0]);
    if (is(name, null, "getFormated")) return escape(it.getProp(a[0]));
    if (is(name, "R2mHVReGFP46", "WFQuery")) return rights(r, it.o);
    if (is(name, "CGYo4iVuFz7S", "ToString")) {
      String s = it.getProp("~iUhj4likEzJQ[Scheduling]");
      return s.isEmpty() ? it.getProp(Repository.NAME) : s;
    }
    if (is(name, "2pGyZ5)wCf30", "AddPanel") || is(name, null, "open")) {
      List<String> w = new ArrayList<>();
      for (Object x : a) w.add(x instanceof Item ? ((Item) x).megaField() : String.valueOf(x));
      System.out.println("[" + (is(name, null, "open") ? "open" : "AddPanel") + "] " + it.megaField() + (w.isEmpty() ? "" : ": " + String.join(", ", w)));
      return null;
    }
    if (is(name, null, "GetPath")) return it.megaField();
    if (is(name, "laMHhw49DLjG", "GetImage")) {
      String moniker = it.getClassID().toString();
      return Com.of((n, x) -> {
        if (!n.equalsIgnoreCase("GetMoniker")) throw Com.unsupported(n + " on an image");
        return moniker;
      });
    }
    if (is(name, null, "ContextObject")) {
      if (a.length > 1) return it.o.context.put(String.valueOf(a[0]), a[1]);
      return it.o.context.get(String.valueOf(a[0]));
    }
    Object target = it.o == null ? null : instance(r, it.o);
    String m = methodName(r, name);
    if (target != null && Bridge.has(target, m)) return invoke(target, m, it, a, r);
    return byFunctionObject(r, it, name, a);
  }

  /** A function id naming a repository object with a Java class: its method named after the object, given (caller, args...) or (args...). */
  private static Object byFunctionObject(Repository r, Item caller, String name, Object[] a) {
    Obj f = r.find(name);
    if (f == null && Id.abs(name) == null) {
      for (Obj o : r.objs.values()) if (o.java != null && o.name().equalsIgnoreCase(name.trim())) f = o;
    }
    if (f == null || f.java == null) throw Com.unsupported(name + (caller == null ? " on the root" : " on " + caller.megaField()));
    return invoke(newInstance(f.java), methodName(r, f.name().isEmpty() ? name : f.name()), caller == null ? r : caller, a, r);
  }

  private static Object invoke(Object target, String method, Object first, Object[] a, Repository r) {
    Object[] with = new Object[a.length + 1];
    with[0] = first;
    System.arraycopy(a, 0, with, 1, a.length);
    for (java.lang.reflect.Method m : target.getClass().getMethods()) {
      if (m.getName().equals(method) && m.getParameterCount() == with.length) return Bridge.invoke(target, method, with, r);
    }
    return Bridge.invoke(target, method, a, r);
  }

  /** The Java method name for a function name: an id's label (or object name), or the word, without other characters. */
  private static String methodName(Repository r, String name) {
    Obj f = Id.abs(name) == null ? null : r.find(name);
    String n = f != null && !f.name().isEmpty() ? f.name() : Id.abs(name) != null ? String.valueOf(Id.label(name)) : name;
    return n.replaceAll("[^A-Za-z0-9_$]", "");
  }

  static java.lang.reflect.Method javaMethod(Item it, String name) {
    Object target = it.o == null ? null : instance(it.r, it.o);
    if (target == null) return null;
    for (java.lang.reflect.Method m : target.getClass().getMethods()) if (m.getName().equals(methodName(it.r, name))) return m;
    return null;
  }

  /** The object's Java instance: its own "java" class, else its metaclass's (nearest first); made once per run. */
  static Object instance(Repository r, Obj o) {
    if (o.instance != null) return o.instance;
    String java = o.java;
    for (Obj c = o.cls == null ? null : r.objs.get(o.cls); java == null && c != null; c = c.supers.isEmpty() ? null : r.objs.get(c.supers.get(0))) java = c.java;
    return java == null ? null : (o.instance = newInstance(java));
  }

  static Object newInstance(String java) {
    if (java == null) return null;
    try {
      return Class.forName(java, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot make an instance of " + java, e);
    }
  }

  /** {"id":"~abs","name":...,"metaclass":"~abs"} of the object of that id (a tool, macro, command or code template). */
  private static ObjectNode describe(Repository r, Object id) {
    Obj o = r.find(id);
    if (o == null) throw new IllegalArgumentException("no object " + id);
    ObjectNode n = Repository.JSON.createObjectNode();
    n.put("id", o.id.toString());
    n.put("name", o.name());
    n.put("metaclass", r.item(o).getClassID().toString());
    return n;
  }

  /** The object's "rights" from the file, else the setting "rights", else "CRUDA"; "" for a missing object. */
  static String rights(Repository r, Obj o) {
    return o == null ? "" : o.rights != null ? o.rights : r.setting("rights", "CRUDA");
  }

  static boolean available(Repository r, Object id) {
    return rights(r, r.find(id)).contains("A");
  }

  private static String names(Object coll) {
    List<String> n = new ArrayList<>();
    if (coll instanceof Coll) for (Item i : ((Coll) coll).items) n.add(i.megaField());
    return String.join(", ", n);
  }

  static String escape(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // ---- conditions: clauses joined by "and"/"or", evaluated left to right

  static boolean condition(Item it, String expr) {
    List<String> parts = split(expr.trim());
    boolean v = clause(it, parts.get(0));
    for (int i = 1; i + 1 < parts.size(); i += 2) {
      boolean c = clause(it, parts.get(i + 1));
      v = parts.get(i).equals("and") ? v && c : v || c;
    }
    return v;
  }

  private static List<String> split(String s) {
    List<String> out = new ArrayList<>();
    int depth = 0, start = 0;
    char quote = 0;
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (quote != 0) {
        if (ch == quote) quote = 0;
      } else if (ch == '\'' || ch == '"') {
        quote = ch;
      } else if (ch == '(' || ch == '[') {
        depth++;
      } else if (ch == ')' || ch == ']') {
        depth--;
      } else if (depth == 0 && (s.regionMatches(true, i, " and ", 0, 5) || s.regionMatches(true, i, " or ", 0, 4))) {
        String op = s.regionMatches(true, i, " and ", 0, 5) ? "and" : "or";
        out.add(s.substring(start, i));
        out.add(op);
        i += op.length() + 1;
        start = i + 1;
      }
    }
    out.add(s.substring(start));
    return out;
  }

  private static boolean clause(Item it, String s) {
    s = s.trim();
    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) return Boolean.parseBoolean(s.toLowerCase());
    if (s.regionMatches(true, 0, "ApplyTest(", 0, 10) && s.endsWith(")")) {
      Obj test = it.r.find(s.substring(10, s.length() - 1));
      if (test == null) throw new IllegalArgumentException("unknown test in " + s);
      return test.condition == null || condition(it, test.condition);
    }
    if (s.startsWith("(") && s.endsWith(")")) return condition(it, s.substring(1, s.length() - 1));
    Matcher m = COMPARE.matcher(s);
    if (!m.matches() || it.r.key(m.group(1)) == null) throw new UnsupportedOperationException("condition form not available in the stand-in: " + s);
    String k = it.r.key(m.group(1)), value = m.group(3).trim().replaceAll("^['\"]|['\"]$", "");
    boolean eq = false;
    if (it.o != null && (it.r.ends.containsKey(k) || it.o.links.containsKey(k))) {
      for (Obj.Link l : it.o.links.getOrDefault(k, List.of())) eq |= l.other(it.o).id.abs.equals(it.r.key(value));
    } else {
      String pv = it.getProp(k), pk = it.r.key(pv), vk = it.r.key(value);
      eq = pk != null && vk != null ? pk.equals(vk) : pv.equals(value);
    }
    return m.group(2).equals("=") == eq;
  }

  // ---- schedules and dates

  /** "once <date>" or "every N minutes|hours|days|weeks|months|years [from <date>] [times M] [until <date>]". */
  private static Com nextSchedule(String schedule, Date last, int repeat) {
    Matcher m = SCHEDULE.matcher(schedule == null ? "" : schedule);
    if (!m.matches()) throw new IllegalArgumentException("schedule text not understood by the stand-in: " + schedule);
    Date next;
    boolean over;
    if (m.group(1) != null) {
      next = day(m.group(1));
      over = repeat > 0;
    } else {
      Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      if (repeat == 0) {
        c.setTime(m.group(4) != null ? day(m.group(4)) : last.getTime() > 0 ? last : new Date());
      } else {
        c.setTime(last);
        int unit = new int[] {Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR}[
            List.of("minute", "hour", "day", "week", "month", "year").indexOf(m.group(3).toLowerCase())];
        c.add(unit, Integer.parseInt(m.group(2)));
      }
      next = c.getTime();
      over = m.group(5) != null && repeat + 1 > Integer.parseInt(m.group(5)) || m.group(6) != null && next.after(day(m.group(6)));
    }
    Date n = next;
    boolean o = over;
    return Com.of((p, x) -> {
      switch (p) {
        case "NextScheduledDateTime": return n;
        case "NoMoreScheduled": return o;
        case "RepeatNumber": return (short) (repeat + 1);
        default: throw Com.unsupported(p + " on a schedule result");
      }
    });
  }

  private static Date day(String s) {
    SimpleDateFormat f = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      return f.parse(s.replace('T', ' '));
    } catch (java.text.ParseException e) {
      throw new IllegalArgumentException("not a date: " + s, e);
    }
  }

  /** SimpleDateFormat with the text in parentheses kept as is; in UTC when the pattern says UTC. */
  private static String dateToString(Date d, String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern.replaceAll("\\(([^)]*)\\)", "'($1)'"));
    if (pattern.contains("UTC")) f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return d == null ? "" : f.format(d);
  }

  // ---- locale strings

  private static Locale locale(int lcid) {
    switch (lcid) {
      case 1036: return Locale.FRANCE;
      case 1031: return Locale.GERMANY;
      case 1040: return Locale.ITALY;
      case 3082: return new Locale("es", "ES");
      case 2057: return Locale.UK;
      case 1041: return Locale.JAPAN;
      default: return Locale.US;
    }
  }

  /** S1159/S2359 = AM/PM text; phpdate/phptime/phpdatetime = the short patterns in PHP notation; phpseparator = the date separator. */
  private static String localeString(String key, int lcid) {
    Locale l = locale(lcid);
    String date = DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, null, IsoChronology.INSTANCE, l);
    String time = DateTimeFormatterBuilder.getLocalizedDateTimePattern(null, FormatStyle.SHORT, IsoChronology.INSTANCE, l);
    switch (key) {
      case "S1159": return DateFormatSymbols.getInstance(l).getAmPmStrings()[0];
      case "S2359": return DateFormatSymbols.getInstance(l).getAmPmStrings()[1];
      case "phpdate": return php(date);
      case "phptime": return php(time);
      case "phpdatetime": return php(date) + " " + php(time);
      case "phpseparator": return date.replaceAll("[A-Za-z']", "").substring(0, 1);
      default: throw Com.unsupported("getlocalestring(" + key + ")");
    }
  }

  private static String php(String p) {
    StringBuilder b = new StringBuilder();
    Matcher m = Pattern.compile("'([^']*)'|([A-Za-z])\\2*|.").matcher(p);
    while (m.find()) {
      String t = m.group();
      if (m.group(1) != null) {
        b.append(m.group(1));
        continue;
      }
      int n = t.length();
      switch (t.charAt(0)) {
        case 'y': b.append(n == 2 ? "y" : "Y"); break;
        case 'M': b.append(n == 1 ? "n" : n == 2 ? "m" : n == 3 ? "M" : "F"); break;
        case 'd': b.append(n == 1 ? "j" : "d"); break;
        case 'H': b.append(n == 1 ? "G" : "H"); break;
        case 'h': b.append(n == 1 ? "g" : "h"); break;
        case 'm': b.append("i"); break;
        case 's': b.append("s"); break;
        case 'a': b.append("A"); break;
        default: b.append(t);
      }
    }
    return b.toString();
  }
}
