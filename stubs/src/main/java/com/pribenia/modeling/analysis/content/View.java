/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaRoot;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A way of showing one dataset of the report (by its index), with renderers and parameters. */
public class View extends Item {
  private final int datasetIndex;
  /** The two flags of the three-argument form, kept as given (null for the one-argument form). */
  private final boolean[] options;
  private final List<String> renderers = new ArrayList<>();
  private final Map<String, String> parameters = new LinkedHashMap<>();

  public View(int datasetIndex) {
    this.datasetIndex = datasetIndex;
    this.options = null;
  }

  public View(int datasetIndex, boolean option1, boolean option2) {
    this.datasetIndex = datasetIndex;
    this.options = new boolean[] {option1, option2};
  }

  public void addRenderer(String renderer) {
    renderers.add(renderer);
  }

  public void addParameter(String name, String value) {
    parameters.put(name, value);
  }

  @Override
  String text(MegaRoot root) {
    return "View of dataset #" + datasetIndex + " renderers " + renderers
        + (parameters.isEmpty() ? "" : " parameters " + parameters)
        + (options == null ? "" : " options (" + options[0] + "," + options[1] + ")");
  }
}
