/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.standin.Com;

/** An undo point; nothing is ever undone. */
public class MegaUndoCollection {
  private static int tags;
  /** invokeFunction("undotag") = a new Integer tag, counting from 1. */
  public MegaCOMObject basedObj = Com.of((name, a) -> {
    if (!name.equals("undotag")) throw Com.unsupported(name + " on an undo collection");
    return ++tags;
  });

  public MegaUndoCollection(MegaRoot root) {
  }
}
