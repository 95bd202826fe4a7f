/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaRoot;

/** A property page; the launcher makes it from its settings (see stubs/README.md). */
public class MegaPropertyPageStandard {
  public MegaCOMObject basedObj;
  private final MegaRoot root;
  private final MegaCOMObject control;

  public MegaPropertyPageStandard(MegaRoot root, MegaCOMObject control, MegaCOMObject basedObj) {
    this.root = root;
    this.control = control;
    this.basedObj = basedObj;
  }

  public MegaRoot getRoot() {
    return root;
  }

  public MegaCOMObject currentControl() {
    return control;
  }
}
