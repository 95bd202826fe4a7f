/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import java.util.LinkedHashMap;
import java.util.Map;

/** The rendering parameters of one item (a colour, callback data, a drill-down...). */
public class ItemRenderer {
  final Map<String, String> parameters = new LinkedHashMap<>();

  public void addParameter(String name, String value) {
    parameters.put(name, value);
  }
}
