/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis;

import com.pribenia.modeling.api.MegaObject;
import java.util.List;

/** One report parameter: the values it was given (repository objects or plain values). */
public class AnalysisParameter {
  private final List<Object> values;

  public AnalysisParameter(List<Object> values) {
    this.values = values;
  }

  public List<Object> getValues() {
    return values;
  }

  /** The first value that is a repository object, or null. */
  public MegaObject getParameterObject() {
    for (Object v : values) {
      if (v instanceof MegaObject) return (MegaObject) v;
    }
    return null;
  }
}
