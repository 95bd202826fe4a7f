/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.toolkit.errmngt;

import com.pribenia.modeling.api.MegaRoot;
import java.util.LinkedHashMap;
import java.util.Map;

/** A log session written to stderr; each line names the session's information. */
public class ErrorLogFormater {
  private final Map<String, String> info = new LinkedHashMap<>();

  public void openSession(MegaRoot root) {
    info.clear();
  }

  public void addSessionInfo(String key, String value) {
    info.put(key, value);
  }

  public void logMessage(String text) {
    System.err.println("[log] " + (info.isEmpty() ? "" : info + " ") + text);
  }

  public void logError(Exception e) {
    System.err.println("[log] " + (info.isEmpty() ? "" : info + " ") + e);
  }

  public void closeSession() {
  }
}
