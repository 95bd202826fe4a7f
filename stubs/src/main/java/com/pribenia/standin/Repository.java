/* Stand-in for the host platform's API (see stubs/README.md): the in-memory repository and its root. */
package com.pribenia.standin;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/** The repository: objects loaded from one JSON file plus every classpath host-system.json; the root object. */
public final class Repository extends Com implements MegaRoot {
  static final String NAME = "210000000900", SHORT = "Z20000000D60", COMMENT = "f10000000b20", ORDER = "410000000H00",
      ABS = "310000000D00", HEX = "H20000000550", METACLASS = "P20000000c10";
  static final ObjectMapper JSON = new ObjectMapper();
  private static final Pattern SELECT =
      Pattern.compile("(?is)\\s*select\\s+(~?[0-9A-Za-z()]{12}(?:\\[[^\\]]*\\])?)\\s*(?:where\\s+(.*))?");

  /** An association end: the metaclasses it goes from and to, its opposite end, the attributes held on its links; a
   * derived end lists the ends it follows (path). */
  static final class End {
    String from, to, opposite;
    final Set<String> linkAttributes = new HashSet<>();
    final List<String> path = new ArrayList<>();
  }

  final File file;
  final Map<String, Obj> objs = new LinkedHashMap<>();
  final Map<String, End> ends = new HashMap<>();
  final Map<String, List<String>> queries = new HashMap<>();
  final Map<String, String> labels = new HashMap<>(), types = new HashMap<>(), settings = new LinkedHashMap<>(),
      linkingAttributes = new HashMap<>(), defaults = new HashMap<>();
  private final Set<String> schema = new HashSet<>();
  private final Map<String, String> hexes = new HashMap<>();
  private final Random random = new Random(1);
  final Env env = new Env(this);
  ObjectNode doc, state;
  String name = "";
  Id id = Id.of("R00000000000");

  private Repository(File file) {
    this.file = file;
    labels.putAll(Map.of(NAME, "Name", SHORT, "Short Name", COMMENT, "Comment", ORDER, "Order"));
  }

  /** Loads the repository file, the classpath host-system.json files and the state file beside it. */
  public static Repository load(File file, Map<String, String> settings) throws IOException {
    Repository r = new Repository(file);
    for (URL u : new LinkedHashSet<>(Collections.list(Thread.currentThread().getContextClassLoader().getResources("host-system.json")))) {
      try (InputStream in = u.openStream()) {
        r.read(JSON.readTree(in), true);
      }
    }
    r.doc = (ObjectNode) JSON.readTree(file);
    r.read(r.doc, false);
    r.settings.putAll(settings);
    File sf = r.stateFile();
    r.state = sf.exists() ? (ObjectNode) JSON.readTree(sf) : JSON.createObjectNode();
    return r;
  }

  File stateFile() {
    return new File(file.getAbsoluteFile().getParentFile(), file.getName().replaceAll("\\.json$", "") + ".state.json");
  }

  private void read(JsonNode d, boolean system) {
    if (!system) {
      name = d.path("name").asText();
      if (d.has("id")) id = Id.of(abs(d.get("id").asText()));
    }
    for (Iterator<Map.Entry<String, JsonNode>> it = d.path("settings").getFields(); it.hasNext();) {
      Map.Entry<String, JsonNode> e = it.next();
      settings.put(e.getKey(), e.getValue().asText());
    }
    for (Iterator<Map.Entry<String, JsonNode>> it = d.path("attributes").getFields(); it.hasNext();) {
      Map.Entry<String, JsonNode> e = it.next();
      JsonNode v = e.getValue();
      String t = (v.isObject() ? v.path("type") : v).asText();
      if (v.has("default")) defaults.put(abs(e.getKey()), v.get("default").asText());
      if (t.startsWith("links ")) linkingAttributes.put(abs(e.getKey()), abs(t.substring(6)));
      else if (!t.isEmpty()) types.put(abs(e.getKey()), t.toLowerCase());
    }
    for (JsonNode m : d.path("metaclasses")) {
      Obj o = put(m, METACLASS, system);
      for (JsonNode s : m.path("super")) o.supers.add(abs(s.asText()));
      for (JsonNode a : m.path("attributes")) o.attributes.add(abs(a.asText()));
      schema.add(o.id.abs);
    }
    for (JsonNode e : d.path("ends")) {
      Obj o = put(e, optAbs(e, "class"), system);
      End end = new End();
      end.from = optAbs(e, "from");
      end.to = optAbs(e, "to");
      end.opposite = optAbs(e, "opposite");
      for (JsonNode a : e.path("linkAttributes")) end.linkAttributes.add(abs(a.asText()));
      for (JsonNode a : e.path("path")) end.path.add(abs(a.asText()));
      ends.put(o.id.abs, end);
      schema.add(o.id.abs);
    }
    for (Map.Entry<String, End> e : new ArrayList<>(ends.entrySet())) {
      End end = e.getValue();
      if (end.opposite == null || ends.containsKey(end.opposite)) continue;
      End opp = new End();
      opp.from = end.to;
      opp.to = end.from;
      opp.opposite = e.getKey();
      opp.linkAttributes.addAll(end.linkAttributes);
      ends.put(end.opposite, opp);
      objs.computeIfAbsent(end.opposite, k -> new Obj(Id.of(k), null)).system = true;
    }
    for (JsonNode n : d.path("objects")) {
      Obj o = put(n, optAbs(n, "class"), system);
      for (Iterator<Map.Entry<String, JsonNode>> it = n.path("props").getFields(); it.hasNext();) {
        Map.Entry<String, JsonNode> e = it.next();
        o.props.put(abs(e.getKey()), e.getValue().asText());
      }
      o.rights = opt(n, "rights");
      o.condition = opt(n, "condition");
      o.confidential = n.path("confidential").asBoolean();
    }
    for (JsonNode n : d.path("objects")) {
      Obj o = objs.get(abs(n.get("id").asText()));
      for (Iterator<Map.Entry<String, JsonNode>> it = n.path("links").getFields(); it.hasNext();) {
        Map.Entry<String, JsonNode> e = it.next();
        for (JsonNode t : e.getValue()) {
          String tid = t.isObject() ? t.path("id").asText() : t.asText();
          Obj target = objs.get(abs(tid));
          if (target == null) throw new IllegalArgumentException("unknown object " + tid + " in the links of " + n.get("id"));
          Obj.Link l = link(o, abs(e.getKey()), target);
          for (Iterator<Map.Entry<String, JsonNode>> p = t.path("props").getFields(); p.hasNext();) {
            Map.Entry<String, JsonNode> pe = p.next();
            l.props.put(abs(pe.getKey()), pe.getValue().asText());
          }
        }
      }
    }
    for (Iterator<Map.Entry<String, JsonNode>> it = d.path("queries").getFields(); it.hasNext();) {
      Map.Entry<String, JsonNode> e = it.next();
      List<String> ids = new ArrayList<>();
      for (JsonNode t : e.getValue()) ids.add(abs(t.asText()));
      queries.put(abs(e.getKey()), ids);
    }
  }

  private Obj put(JsonNode n, String cls, boolean system) {
    Obj o = new Obj(Id.of(abs(n.path("id").asText())), cls);
    if (n.has("name")) o.props.put(NAME, n.get("name").asText());
    o.java = opt(n, "java");
    o.system = system;
    objs.put(o.id.abs, o);
    hexes.clear();
    return o;
  }

  private static String opt(JsonNode n, String field) {
    return n.has(field) ? n.get(field).asText() : null;
  }

  private String optAbs(JsonNode n, String field) {
    return n.has(field) ? abs(n.get(field).asText()) : null;
  }

  /** The 12 characters of an id text; a label is remembered for saving. Fails on a text that is no id. */
  String abs(String text) {
    String a = Id.abs(text);
    if (a == null) throw new IllegalArgumentException("not an id: " + text);
    String label = Id.label(text);
    if (label != null && !label.isEmpty() && !label.equals("X")) labels.putIfAbsent(a, label);
    return a;
  }

  /** Writes the repository back (to `out`, or to its own file): objects made, changed and deleted by the run. */
  public void save(File out) throws IOException {
    ArrayNode arr = JSON.createArrayNode();
    for (Obj o : objs.values()) {
      if (o.system || schema.contains(o.id.abs)) continue;
      ObjectNode n = arr.addObject();
      n.put("id", ref(o.id.abs));
      if (o.cls != null) n.put("class", ref(o.cls));
      if (!o.name().isEmpty()) n.put("name", o.name());
      if (o.java != null) n.put("java", o.java);
      if (o.rights != null) n.put("rights", o.rights);
      if (o.condition != null) n.put("condition", o.condition);
      if (o.confidential) n.put("confidential", true);
      ObjectNode props = JSON.createObjectNode();
      o.props.forEach((k, v) -> {
        if (!k.equals(NAME)) props.put(ref(k), v);
      });
      if (props.size() > 0) n.put("props", props);
      ObjectNode links = JSON.createObjectNode();
      for (Map.Entry<String, List<Obj.Link>> e : o.links.entrySet()) {
        ArrayNode targets = JSON.createArrayNode();
        for (Obj.Link l : e.getValue()) {
          if (!writtenBy(o, l)) continue;
          Obj t = l.other(o);
          if (l.props.isEmpty()) {
            targets.add(ref(t.id.abs));
          } else {
            ObjectNode tn = targets.addObject();
            tn.put("id", ref(t.id.abs));
            ObjectNode lp = tn.putObject("props");
            l.props.forEach((k, v) -> lp.put(ref(k), v));
          }
        }
        if (targets.size() > 0) links.put(ref(e.getKey()), targets);
      }
      if (links.size() > 0) n.put("links", links);
    }
    doc.put("objects", arr);
    JSON.writerWithDefaultPrettyPrinter().writeValue(out == null ? file : out, doc);
  }

  private boolean saved(Obj o) {
    return !o.system && !schema.contains(o.id.abs);
  }

  /** A link is written once: by the object holding it under its own end, or by the other when that one is not saved. */
  private boolean writtenBy(Obj o, Obj.Link l) {
    return o == l.a || !saved(l.a);
  }

  String ref(String abs) {
    Obj o = objs.get(abs);
    String label = o != null && !o.name().isEmpty() ? o.name() : labels.get(abs);
    return "~" + abs + (label == null ? "" : "[" + label + "]");
  }

  void saveState() {
    try {
      JSON.writerWithDefaultPrettyPrinter().writeValue(stateFile(), state);
    } catch (IOException e) {
      throw new IllegalStateException("cannot write " + stateFile(), e);
    }
  }

  // ---- lookups

  /** The 12 characters of any id form (an Id, an object, "~abs[Label]", "abs", 16 hex digits), or null. */
  String key(Object x) {
    if (x instanceof Id) return ((Id) x).abs;
    if (x instanceof Item) return ((Item) x).o == null ? Id.NULL.abs : ((Item) x).o.id.abs;
    if (!(x instanceof String)) return null;
    String s = (String) x;
    if (Id.isHex(s)) {
      if (hexes.isEmpty()) for (String a : objs.keySet()) hexes.put(Id.of(a).hex(), a);
      return s.trim().equalsIgnoreCase(Id.NULL.hex()) ? Id.NULL.abs : hexes.get(s.trim().toUpperCase());
    }
    return Id.abs(s);
  }

  Obj find(Object x) {
    String k = key(x);
    Obj o = k == null ? null : objs.get(k);
    return o == null || o.deleted ? null : o;
  }

  /** An attribute id: any id form, or the plain words name, shortname, comment, order. */
  String attr(Object a) {
    if (a instanceof String) {
      switch (((String) a).trim().toLowerCase()) {
        case "name": return NAME;
        case "shortname": return SHORT;
        case "comment": return COMMENT;
        case "order": return ORDER;
        default:
      }
    }
    String k = key(a);
    if (k == null) throw new IllegalArgumentException("not an attribute id: " + a);
    return k;
  }

  Item item(Obj o) {
    return new Item(this, o, null, null);
  }

  boolean isA(Obj o, String mc) {
    return o != null && o.cls != null && subClass(o.cls, mc, 0);
  }

  boolean subClass(String cls, String mc, int depth) {
    if (cls.equals(mc)) return true;
    Obj c = objs.get(cls);
    if (c == null || depth > 50) return false;
    for (String s : c.supers) if (subClass(s, mc, depth + 1)) return true;
    return false;
  }

  /** True when the metaclass (with its super-classes) lists the attribute, or lists none. */
  boolean hasAttribute(String cls, String attr) {
    Set<String> all = new HashSet<>();
    collectAttributes(cls, all, 0);
    return all.isEmpty() || all.contains(attr);
  }

  private void collectAttributes(String cls, Set<String> all, int depth) {
    Obj c = cls == null || depth > 50 ? null : objs.get(cls);
    if (c == null) return;
    all.addAll(c.attributes);
    for (String s : c.supers) collectAttributes(s, all, depth + 1);
  }

  /** A new object of metaclass cls with a fresh id. */
  Obj create(String cls) {
    String a;
    do {
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < 12; i++) b.append(Id.ALPHABET.charAt(random.nextInt(64)));
      a = b.toString();
    } while (objs.containsKey(a));
    Obj o = new Obj(Id.of(a), cls);
    objs.put(a, o);
    hexes.clear();
    return o;
  }

  Obj.Link link(Obj a, String end, Obj b) {
    for (Obj.Link l : a.links.getOrDefault(end, List.of())) if (l.other(a) == b) return l;
    Obj.Link l = new Obj.Link(a, end, b);
    a.links.computeIfAbsent(end, k -> new ArrayList<>()).add(l);
    End e = ends.get(end);
    if (e != null && e.opposite != null) b.links.computeIfAbsent(e.opposite, k -> new ArrayList<>()).add(l);
    return l;
  }

  void unlink(Obj.Link l) {
    for (Obj o : new Obj[] {l.a, l.b}) for (List<Obj.Link> ls : o.links.values()) ls.removeIf(x -> x == l);
  }

  void delete(Obj o) {
    for (List<Obj.Link> ls : o.links.values()) for (Obj.Link l : new ArrayList<>(ls)) unlink(l);
    o.deleted = true;
    objs.remove(o.id.abs);
    hexes.clear();
  }

  /** What the object holds under an association end or query id (or an end's name); an empty collection otherwise. */
  Coll collection(Obj o, Object id, Object[] sort) {
    String k = key(id);
    if (k == null && id instanceof String && !((String) id).isBlank()) k = endNamed(o, ((String) id).trim());
    End e = k == null ? null : ends.get(k);
    Coll c = new Coll(this, o, k, e == null ? null : e.to);
    List<Obj.Link> ls = o == null || k == null ? null : o.links.get(k);
    if (ls != null && !ls.isEmpty()) {
      for (Obj.Link l : ls) c.items.add(new Item(this, l.other(o), l, c));
    } else if (e != null && !e.path.isEmpty() && o != null) {
      List<Obj> reached = List.of(o);
      for (String step : e.path) {
        List<Obj> next = new ArrayList<>();
        for (Obj x : reached) for (Obj.Link l : x.links.getOrDefault(step, List.of())) if (!next.contains(l.other(x))) next.add(l.other(x));
        reached = next;
      }
      for (Obj x : reached) c.items.add(new Item(this, x, null, c));
    } else if (k != null && queries.containsKey(k)) {
      for (String a : queries.get(k)) if (find(a) != null) c.items.add(new Item(this, find(a), null, c));
    }
    return c.sort(sort);
  }

  private String endNamed(Obj o, String word) {
    for (Map.Entry<String, End> e : ends.entrySet()) {
      Obj end = objs.get(e.getKey());
      if (end != null && end.name().equalsIgnoreCase(word) && (e.getValue().from == null || isA(o, e.getValue().from))) return e.getKey();
    }
    return null;
  }

  Coll ofClass(String mc, Object[] sort) {
    Coll c = new Coll(this, null, null, mc);
    for (Obj o : objs.values()) if (isA(o, mc)) c.items.add(new Item(this, o, null, c));
    return c.sort(sort);
  }

  // ---- MegaRoot

  @Override
  public MegaCurrentEnvironment currentEnvironment() {
    return env;
  }

  /** "" = an empty collection to fill; a metaclass id = an empty selection of that metaclass; "Select <metaclass> [Where <condition>]". */
  @Override
  public MegaCollection getSelection(String query, Object... args) {
    if (query == null || query.isBlank()) return new Coll(this, null, null, null);
    String k = key(query);
    if (k != null) return new Coll(this, null, null, k);
    Matcher m = SELECT.matcher(query);
    if (!m.matches()) throw new UnsupportedOperationException("query form not available in the stand-in: " + query);
    Coll all = ofClass(abs(m.group(1)), args);
    if (m.group(2) != null) all.items.removeIf(i -> !Host.condition(i, m.group(2)));
    return all;
  }

  @Override
  public MegaObject getObjectFromID(Object id) {
    return item(find(id));
  }

  @Override
  public MegaCollection getCollection(Object metaclassId, Object... sortAttributes) {
    String k = key(metaclassId);
    if (k == null) throw new IllegalArgumentException("not a metaclass id: " + metaclassId);
    return queries.containsKey(k) && !objs.containsKey(k) ? collection(null, k, sortAttributes) : ofClass(k, sortAttributes);
  }

  @Override
  public MegaObject getCollectionDescription(Object id) {
    return getObjectFromID(id);
  }

  @Override
  public MegaObject getClassDescription(Object id) {
    return getObjectFromID(id);
  }

  @Override
  protected Object call(String name, Object[] args) {
    return Host.onRoot(this, name, args);
  }

  @Override
  public Object callFunction(String name, Object... args) {
    return call(name, args);
  }

  @Override
  public void callMethod(String name, Object... args) {
    call(name, args);
  }

  @Override
  public MegaRoot getSystemRoot() {
    return this;
  }

  @Override
  public MegaRoot getRoot() {
    return this;
  }

  @Override
  public Object getID() {
    return id;
  }

  /** "name" = the repository's name. */
  @Override
  public String getProp(Object attributeId) {
    if (NAME.equals(attr(attributeId))) return name;
    throw new IllegalArgumentException("the root has no property " + attributeId);
  }

  /** Options such as "@skipConfidential" change nothing here. */
  @Override
  public void setDefault(String option) {
  }

  /** A launcher setting, or the default. */
  String setting(String name, String dflt) {
    return settings.getOrDefault(name, dflt);
  }
}
