/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.standin.Com;
import java.util.LinkedHashMap;
import java.util.Map;

/** Creates objects in a collection with the properties given (the mode changes nothing). */
public class MegaInstanceCreator {
  public MegaCOMObject basedObj = Com.of((name, a) -> {
    throw Com.unsupported(name + " on an instance creator");
  });
  private final MegaCollection collection;
  private final Map<String, String> properties = new LinkedHashMap<>();

  public MegaInstanceCreator(MegaCollection collection) {
    this.collection = collection;
  }

  public void mode(int mode) {
  }

  public void property(String attributeId, String value) {
    properties.put(attributeId, value);
  }

  public MegaObject create() {
    MegaObject o = collection.create();
    properties.forEach(o::setProp);
    return o;
  }
}
