/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api;

import com.pribenia.modeling.api.util.MegaResources;

public interface MegaCurrentEnvironment extends MegaCOMObject {
  MegaToolkit toolkit();
  MegaResources resources();
  MegaSite site();
  Object getMacro(Object id);
  void enterBatchUpdate();
  void leaveBatchUpdate();
  Object getCurrentProfileID();
  Object getCurrentUserID();
  Object getCurrentLanguageID();
  MegaLanguage getCurrentLanguage();
  String getUserOption(String section, String key);
  boolean isAvailable(Object id);
  String getPath();
}
