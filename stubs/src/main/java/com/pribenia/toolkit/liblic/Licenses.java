/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.toolkit.liblic;

import com.pribenia.modeling.api.MegaRoot;

/** Stands for the licence server: it always refuses, so no licence is ever set. */
public final class Licenses {
  private Licenses() {
  }

  public static void setAsposeCellsLicense(MegaRoot root) {
    System.err.println("[licence] refused: the stand-in has no licence server; no licence is set");
  }
}
