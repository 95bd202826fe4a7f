/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api;

import java.util.Iterator;

public interface MegaCollection extends MegaCOMObject, Iterable<MegaObject> {
  /** A 1-based position, an id, or an object; a missing item is an object whose exists() is false. */
  MegaObject get(Object positionOrId);
  int size();
  Iterator<MegaObject> iterator();
  /** The first item. */
  Object next();
  void insert(Object objectOrCollection);
  MegaObject add(Object objectOrId);
  MegaObject create(Object... args);
  void remove(Object object);
  MegaObject getTypeObject();
  MegaRoot getRoot();
}
