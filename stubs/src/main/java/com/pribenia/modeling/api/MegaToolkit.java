/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api;

public interface MegaToolkit extends MegaCOMObject {
  String getString64FromID(Object id);
  String getStringFromID(Object id);
  Object getIDFromString(String id);
  boolean sameID(Object id1, Object id2);
  String getWorkstationParameter(String section, String key);
  void setWorkstationParameter(String section, String key, String value);
  String convertAnsiToHTML(Object options, String text);
  void executeCmd(String path, String options);
  Object createMegaObject(String kind);
}
