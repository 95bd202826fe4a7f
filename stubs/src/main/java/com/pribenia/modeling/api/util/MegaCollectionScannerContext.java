/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.standin.Com;
import com.pribenia.standin.Item;

/** The item being scanned: its object's properties, its link's properties; Abort() stops the scan. */
public class MegaCollectionScannerContext {
  /** invokeFunction("Text", attributeId, format) = the text property, read on the link first, then on the object. */
  public MegaCOMObject basedObj;
  final MegaObject item;
  boolean aborted;

  MegaCollectionScannerContext(MegaObject item) {
    this.item = item;
    basedObj = Com.of((name, a) -> {
      if (!name.equals("Text")) throw Com.unsupported(name + " on a scan context");
      return item.getProp(a[0]);
    });
  }

  public String targetProperty(String attributeId) {
    return item.getTarget().getProp(attributeId);
  }

  public String property(String attributeId) {
    return ((Item) item).linkProp(attributeId);
  }

  public void Abort() {
    aborted = true;
  }
}
