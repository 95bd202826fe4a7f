/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaRoot;

/** Writes the error log to stderr. */
public class MegaErrorManager {
  public static MegaErrorManager getErrorManager(MegaRoot root) {
    return new MegaErrorManager();
  }

  public void logWrite(String text) {
    System.err.println("[error log] " + text);
  }

  public void exceptionReport(Exception e) {
    System.err.println("[error log] " + e);
  }
}
