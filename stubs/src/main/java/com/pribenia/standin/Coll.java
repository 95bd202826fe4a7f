/* Stand-in for the host platform's API (see stubs/README.md): a collection of the in-memory repository. */
package com.pribenia.standin;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The objects an owner holds under an association end (add/create/remove change the links), all objects of a metaclass,
 * or a selection (a plain list to fill).
 */
final class Coll extends Com implements MegaCollection {
  final Repository r;
  final Obj owner;
  final String end, cls;
  final List<Item> items = new ArrayList<>();

  Coll(Repository r, Obj owner, String end, String cls) {
    this.r = r;
    this.owner = owner;
    this.end = end;
    this.cls = cls;
  }

  /** Sorts by the attributes given (numbers compare as numbers); a negative number makes the next key descending. */
  Coll sort(Object[] attrs) {
    Comparator<Item> cmp = null;
    boolean desc = false;
    for (Object a : attrs == null ? new Object[0] : attrs) {
      if (a instanceof Number) {
        desc = ((Number) a).intValue() < 0;
        continue;
      }
      String k = r.attr(a);
      Comparator<Item> c = (x, y) -> compare(x.getProp(k), y.getProp(k));
      if (desc) c = c.reversed();
      cmp = cmp == null ? c : cmp.thenComparing(c);
      desc = false;
    }
    if (cmp != null) items.sort(cmp);
    return this;
  }

  private static int compare(String x, String y) {
    try {
      return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
    } catch (NumberFormatException e) {
      return x.compareTo(y);
    }
  }

  @Override
  public MegaObject get(Object positionOrId) {
    if (positionOrId instanceof Number) {
      int i = ((Number) positionOrId).intValue();
      return i >= 1 && i <= items.size() ? items.get(i - 1) : r.item(null);
    }
    String k = r.key(positionOrId);
    for (Item i : items) if (i.o.id.abs.equals(k)) return i;
    return r.item(null);
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public Iterator<MegaObject> iterator() {
    return new ArrayList<MegaObject>(items).iterator();
  }

  @Override
  public Object next() {
    return get(1);
  }

  /** Adds an object, an id, or every object of a collection. */
  @Override
  public void insert(Object objectOrCollection) {
    if (objectOrCollection instanceof Coll) {
      for (Item i : new ArrayList<>(((Coll) objectOrCollection).items)) add(i);
    } else if (objectOrCollection != null) {
      add(objectOrCollection);
    }
  }

  /** Links the object to the owner (both ends), or adds it to the list; returns it as held here. */
  @Override
  public MegaObject add(Object objectOrId) {
    Obj o = r.find(objectOrId);
    if (o == null) throw new IllegalArgumentException("no object " + objectOrId + " to add");
    for (Item i : items) if (i.o == o) return i;
    Item i = new Item(r, o, owner != null && end != null ? r.link(owner, end, o) : null, this);
    items.add(i);
    return i;
  }

  /** A new object of the collection's metaclass, added to it; a first String argument is its name. */
  @Override
  public MegaObject create(Object... args) {
    if (cls == null) throw new UnsupportedOperationException("create on a collection without a metaclass: " + (end == null ? "selection" : r.ref(end)));
    Obj o = r.create(cls);
    if (args.length > 0 && args[0] instanceof String && !((String) args[0]).isEmpty()) o.props.put(Repository.NAME, (String) args[0]);
    return add(o.id);
  }

  /** Removes the object from the collection, and its link from the repository. */
  @Override
  public void remove(Object object) {
    String k = r.key(object);
    for (Item i : new ArrayList<>(items)) {
      if (!i.o.id.abs.equals(k)) continue;
      if (i.link != null) r.unlink(i.link);
      items.remove(i);
    }
  }

  @Override
  public MegaObject getTypeObject() {
    return r.item(cls == null ? null : r.find(Id.of(cls)));
  }

  @Override
  public MegaRoot getRoot() {
    return r;
  }

  @Override
  protected Object call(String name, Object[] args) {
    throw unsupported(name + " on a collection");
  }

  /** Its objects, as "~abs[Name]" fields separated by blanks (what the launcher prints). */
  @Override
  public String toString() {
    return items.stream().map(Item::megaField).reduce((a, b) -> a + " " + b).orElse("");
  }
}
