/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api;

public interface MegaCOMObject {
  void release();
  Object invokeFunction(String name, Object... args);
  Object invokePropertyGet(String name, Object... args);
  void invokePropertyPut(String name, Object... args);
  void invokeMethod(String name, Object... args);
  boolean isMemberName(String name);
  boolean isEmpty();
}
