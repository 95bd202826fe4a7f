/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api;

public interface MegaRoot extends MegaCOMObject {
  MegaCurrentEnvironment currentEnvironment();
  MegaCollection getSelection(String query, Object... args);
  MegaObject getObjectFromID(Object id);
  MegaCollection getCollection(Object metaclassId, Object... sortAttributes);
  MegaObject getCollectionDescription(Object id);
  MegaObject getClassDescription(Object id);
  Object callFunction(String name, Object... args);
  void callMethod(String name, Object... args);
  MegaRoot getSystemRoot();
  MegaRoot getRoot();
  Object getID();
  String getProp(Object attributeId);
  void setDefault(String option);
}
