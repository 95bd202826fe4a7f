/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api;

public interface MegaObject extends MegaCOMObject {
  MegaCollection getCollection(Object id, Object... sortAttributes);
  boolean exists();
  String getProp(Object attributeId);
  Object getProp(Object attributeId, String format);
  void setProp(Object attributeId, Object value);
  void setProp(Object attributeId, Object value, String format);
  Object getPropID(Object attributeId);
  String megaUnnamedField();
  String megaField();
  MegaObject getType(Object metaclassId);
  MegaObject getType();
  MegaObject getTypeObject();
  MegaObject getClassObject();
  Object getClassID();
  Object getTypeID();
  MegaObject getTarget();
  MegaRoot getRoot();
  Object getID();
  boolean sameID(Object id);
  Object callFunction(String name, Object... args);
  void callMethod(String name, Object... args);
  void remove();
  void delete(String options);
  boolean isConfidential();
}
