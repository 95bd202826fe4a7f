/* Stand-in for the host platform's API (see stubs/README.md): one stored object of the in-memory repository. */
package com.pribenia.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A stored object: id, metaclass, properties by attribute id, links by association end (or query) id. */
final class Obj {
  final Id id;
  String cls;
  final Map<String, String> props = new LinkedHashMap<>();
  final Map<String, List<Link>> links = new LinkedHashMap<>();
  final List<String> supers = new ArrayList<>(), attributes = new ArrayList<>();
  String java, rights, condition;
  boolean confidential, system, deleted;
  /** ContextObject values set during the run (never saved). */
  final Map<String, Object> context = new HashMap<>();
  /** The Java object that the object's own "java" class gives, made on first use. */
  Object instance;

  Obj(Id id, String cls) {
    this.id = id;
    this.cls = cls;
  }

  String name() {
    return props.getOrDefault(Repository.NAME, "");
  }

  /** A link between two objects, held under `end` by `a` and under the opposite end by `b`. */
  static final class Link {
    final Obj a, b;
    final String end;
    final Map<String, String> props = new LinkedHashMap<>();

    Link(Obj a, String end, Obj b) {
      this.a = a;
      this.end = end;
      this.b = b;
    }

    Obj other(Obj o) {
      return o == a ? b : a;
    }
  }
}
